/*
 * Opens the online settings dialog on its user-profile page when checkConnection returns a data
 * transfer.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Vector;

public class SetPasswordsAction extends LogoAction
{
	public SetPasswordsAction()
	{
		super();

		putValue("Name", "userProfile");
		putValue("textKey", "extra.userProfile");

		// Only the online test tool disables this action, and since the list is a Vector it can be
		// extended.
		disabledContextVector = new Vector<Object>();
		disabledContextVector.add(OnlineTestTool.class);
	}

	@Override
	public boolean doIt()
	{
		// With no connection, no dialog opens and doIt returns false.
		DataTransfer dt = checkConnection();
		if (dt != null)
		{
			LogoSettingPanel panel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
			panel.setNavigationTreeStatus(true);
			panel.setOnlineSetting(LogoSettingPanel.TREENODE_ONLINE_PROFILE);
			panel.displayDialogPanel();
		}

		return dt != null;
	}
}
