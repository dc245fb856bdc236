/*
 * Opens the online settings dialog on its cloud connection page when checkConnection yields a data
 * transfer object. It follows the same steps as the certificate and cloud transfer actions and
 * differs only in the tree node it opens.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

import javax.swing.Action;

/**
 * This action shows the different settings of the connection to the cloud
 *
 */
public class CloudConnectionSettingAction extends LogoAction {

	private static final long serialVersionUID = 1L;

	public CloudConnectionSettingAction() {
		super();
		putValue(Action.NAME, "cloudConnectionSettings");
		putValue("textKey", "extra.cloudConnectionSettings");
		putValue(Action.SMALL_ICON, getPlaceholder());
		
		// The action is listed as disabled only in the OnlineTestTool context.
		disabledContextVector = Collections.<Class<?>>singletonList(OnlineTestTool.class);
	}
	
	@Override
	public boolean doIt() {
		DataTransfer dt = checkConnection();
		if (dt != null) {
			LogoSettingPanel panel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
			panel.setNavigationTreeStatus(true);
			panel.setOnlineSetting(LogoSettingPanel.TREENODE_ONLINE_CLOUD_CONNECTION);
			panel.displayDialogPanel();
		}
		// Returns false when no connection was available; in that case the panel is never
		// constructed.
		return dt != null;
	}
}
