/*
 * Opens the power-on-screen page of the online settings dialog when checkConnection yields a data
 * transfer.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

public class SetPowerOnScreenAction extends LogoAction
{
	private static final long	serialVersionUID		= 1L;

	static public final String	SUP_POWER_ON_SCREEN		= "supportSetPowerOnScreen";

	public SetPowerOnScreenAction()
	{
		super();

		putValue("Name", "setPowerOnScreen");
		putValue("textKey", "extra.setPowerOnScreen");
		putValue("SmallIcon", getPlaceholder());

		// A fixed single-entry list with only the online test tool, just as in SetClockAction.
		disabledContextVector = Collections.singletonList(OnlineTestTool.class);

	}

	@Override
	public boolean doIt()
	{
		DataTransfer dt = checkConnection();
		if (dt != null)
		{
			// Built from the inherited connection type, target and mask fields, and only after a
			// transfer has been obtained.
			LogoSettingPanel panel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
			panel.setNavigationTreeStatus(true);
			panel.setOnlineSetting(LogoSettingPanel.TREENODE_ONLINE_TDPOWERON);
			panel.displayDialogPanel();
		}

		// The result reports whether a connection was available; without one, no dialog is shown.
		return dt != null;
	}
}
