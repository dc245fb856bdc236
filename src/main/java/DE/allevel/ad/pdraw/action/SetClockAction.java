/*
 * Opens the clock-setting page of the online settings dialog once checkConnection has returned a
 * data transfer.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

public class SetClockAction extends LogoAction
{
	private static final long	serialVersionUID	= 2787689556891265580L;

	public SetClockAction()
	{
		super();

		putValue("Name", "setClock");
		putValue("textKey", "extra.setClock");
		putValue("SmallIcon", getPlaceholder());

		// A singleton list cannot be changed, so no further disabled context can be added later.
		disabledContextVector = Collections.singletonList(OnlineTestTool.class);

	}

	@Override
	public boolean doIt()
	{
		DataTransfer dt = checkConnection();
		if (dt != null)
		{
			// The panel uses the inherited connection fields only after checkConnection has
			// returned a transfer.
			LogoSettingPanel panel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
			panel.setNavigationTreeStatus(true);
			panel.setOnlineSetting(LogoSettingPanel.TREENODE_ONLINE_SETCLOCK);
			panel.displayDialogPanel();
		}

		// Returns false when no connection was obtained, and no dialog is shown in that case.
		return dt != null;
	}
}
