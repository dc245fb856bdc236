/*
 * Opens the settings dialog at its online NTP node once checkConnection returns a data transfer,
 * and is disabled while the online test tool is active.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

import javax.swing.Action;

public class NTPSettingAction extends LogoAction {
    private static final long serialVersionUID = 1L;

    public NTPSettingAction() {
        super();
        putValue(Action.NAME, "ntpSetting");
        putValue("textKey", "extra.transfer.ntpsetting");
        putValue(Action.SMALL_ICON, getPlaceholder());
        
        // A singleton list cannot be added to later.
        disabledContextVector = Collections.singletonList((Class)OnlineTestTool.class);
    }

    public boolean doIt() {
        DataTransfer dt = checkConnection();
        
        if (dt != null) {
            // The inherited connection fields are read only after checkConnection has run.
            LogoSettingPanel panel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
            panel.setNavigationTreeStatus(true);
            panel.setOnlineSetting(LogoSettingPanel.TREENODE_ONLINE_NTP);
            panel.displayDialogPanel();
        }
        
        // False when checkConnection gave null, and no dialog is shown in that case.
        return dt != null;
    }
    
    public boolean needsWaitCursor() {
        return true;
    }
}
