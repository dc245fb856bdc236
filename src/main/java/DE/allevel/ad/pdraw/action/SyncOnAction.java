/*
 * Opens the device settings dialog at its TREENODE_ONLINE_SYNCEM node once a device connection is
 * available, following the same steps as the summer/winter time action. checkConnection must
 * return a DataTransfer, and then a LogoSettingPanel built from the inherited fConnect fields is
 * shown with its navigation tree enabled.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

public class SyncOnAction extends LogoAction  {

    public SyncOnAction() {
        putValue("Name", "syncOn");
        putValue("textKey", "extra.syncOn"); //$NON-NLS-1$
        putValue(SMALL_ICON, getPlaceholder());
        disabledContextVector = Collections.singletonList(OnlineTestTool.class);
    }

    public boolean doIt() {
    	boolean ret = false;
    	DataTransfer dt = checkConnection();
    	if (dt != null) {
    		ret=true;
    		LogoSettingPanel panel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
    		panel.setNavigationTreeStatus(true);
    		panel.setOnlineSetting(LogoSettingPanel.TREENODE_ONLINE_SYNCEM);
    		panel.displayDialogPanel();
    	}

    	// True only means a connection was found, not that any setting was changed.
    	return ret; 		
    }
    
}
