/*
 * Opens the LOGO settings panel at the dynamic IP filter node, but only when checkConnection
 * returns a DataTransfer.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Vector;

/**
 * Action to config the IP filter of the dynamic server
 */
public class ConfigureIpFilterOfDynSrvAction extends LogoAction {

	public ConfigureIpFilterOfDynSrvAction() {
		putValue("Name", "ConfigureIpFilterOfDynSrv");
		putValue("textKey", "extra.dynSrvConfig.IpFilter");
		putValue("SmallIcon", getPlaceholder());
		// Lists OnlineTestTool in the inherited disabledContextVector.
		disabledContextVector = new Vector<>();
		disabledContextVector.add(OnlineTestTool.class);
	}

	@Override
	public boolean doIt() {
		// The panel is built from the inherited connect type, target and mask fields.
		DataTransfer dt = checkConnection();
		if (dt != null) {
			LogoSettingPanel panel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
			panel.setNavigationTreeStatus(true);
			panel.setOnlineSetting(LogoSettingPanel.TREENODE_ONLINE_DYNFILTER);
			panel.displayDialogPanel();
		}
		// Reports success only when a DataTransfer was obtained.
		return dt != null;
	}

	@Override
	public boolean needsWaitCursor() {
		return true;
	}

}
