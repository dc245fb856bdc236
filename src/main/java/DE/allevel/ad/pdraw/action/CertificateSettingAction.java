/*
 * Opens the online settings dialog on its certificate page, but only after checkConnection returns
 * a data transfer object. The connection type, target and mask given to the panel are fields
 * inherited from LogoAction.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

import javax.swing.Action;

/**
 * handle certificate settings
 *
 */
public class CertificateSettingAction extends LogoAction {

	private static final long serialVersionUID = 1L;

	/**
	 * default constructor
	 */
	public CertificateSettingAction() {
		super();
		putValue(Action.NAME, "certificateSettings");
		putValue("textKey", "extra.certificateSettings");
		putValue(Action.SMALL_ICON, getPlaceholder());
		
		// OnlineTestTool is the only context class listed in which this action is disabled.
		disabledContextVector = Collections.<Class<?>>singletonList(OnlineTestTool.class);
	}

	@Override
	public boolean doIt() {
		DataTransfer dt = checkConnection();
		if (dt != null) {
			LogoSettingPanel panel = new LogoSettingPanel(fConnectType,
					fConnectTarget, fConnectMsk);
			// The navigation tree is enabled so the user can move from the certificate page to
			// other settings pages.
			panel.setNavigationTreeStatus(true);
			panel.setOnlineSetting(LogoSettingPanel.TREENODE_ONLINE_CERTIFICATE);
			panel.displayDialogPanel();
		}
		// A false result tells the caller that the connection check failed and no dialog was
		// shown.
		return dt != null;
	}
}
