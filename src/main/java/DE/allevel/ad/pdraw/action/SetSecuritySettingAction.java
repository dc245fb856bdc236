/*
 * Opens the settings dialog on its online security page with navigation enabled, passing the
 * inherited connection fields. This happens only when checkConnection returns a DataTransfer, and
 * doIt reports whether it did.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

public class SetSecuritySettingAction extends LogoAction {
	private static final long serialVersionUID = 1L;

	public SetSecuritySettingAction() {
		putValue("Name", "securitySettings");
		putValue("textKey", "extra.securitySettings");
		putValue("SmallIcon", getPlaceholder());
		
		// A single-element immutable list, so only the OnlineTestTool class is registered here.
		disabledContextVector = Collections.singletonList(OnlineTestTool.class);
	}
	
	@Override
	public boolean doIt() {
		DataTransfer dt = checkConnection();
		if(dt != null) {						
			LogoSettingPanel panel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);		
			
			panel.setNavigationTreeStatus(true);
			panel.setOnlineSetting(LogoSettingPanel.TREENODE_ONLINE_SECURITY);
			
			panel.displayDialogPanel();
		}
		
		return dt != null;
	}

}
