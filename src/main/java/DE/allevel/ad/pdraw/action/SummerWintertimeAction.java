/*
 * Opens the device settings dialog at its TREENODE_ONLINE_SUMMER node when a device connection is
 * available. doIt asks the inherited checkConnection for a DataTransfer, and with null nothing
 * opens and false is returned. Otherwise a LogoSettingPanel built from the inherited fConnect
 * fields is shown, and true is returned regardless of what the user does there.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

public class SummerWintertimeAction extends LogoAction  {

    public SummerWintertimeAction() {
        putValue("Name", "summerWintertime");
        putValue("textKey", "extra.transfer.summerWintertime");
        putValue(SMALL_ICON, getPlaceholder());
        disabledContextVector = Collections.singletonList(OnlineTestTool.class);
    }
    
    public boolean doIt() {
    	boolean ret = false;
    	DataTransfer dt = checkConnection();
		if (dt != null) {
			ret = true;
			LogoSettingPanel mux = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
			mux.setNavigationTreeStatus(true);
			mux.setOnlineSetting(LogoSettingPanel.TREENODE_ONLINE_SUMMER);
			mux.displayDialogPanel();
		}
		
		return ret;	
    }

    public boolean needsWaitCursor()
    {
      return true;
    }
}
