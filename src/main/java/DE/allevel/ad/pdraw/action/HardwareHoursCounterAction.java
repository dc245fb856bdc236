/*
 * Opens the settings dialog at the online hours-counter page for the connected hardware, and asks
 * for a wait cursor while running. It is disabled under the online test tool. doIt returns false
 * without opening a dialog when checkConnection finds no connection.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

import javax.swing.Action;

/** 
 * @see LogoAction
 */
public class HardwareHoursCounterAction extends LogoAction {
    public HardwareHoursCounterAction() {
        putValue(Action.NAME, "hardwareHoursCounter");
        putValue("textKey", "extra.transfer.hardwareHoursCounter");
        putValue(Action.SMALL_ICON, getPlaceholder());
        // singletonList gives an immutable one-entry list, so no further disabled contexts can be
        // added to it later.
        disabledContextVector = Collections.singletonList((Class) OnlineTestTool.class);
    }

    public boolean doIt() {

        // get connection information
        DataTransfer dt = checkConnection();

        // target hardware selected
        if (dt != null) {
            LogoSettingPanel panel = new LogoSettingPanel(
                                             fConnectType, fConnectTarget, fConnectMsk);
            panel.setNavigationTreeStatus(true);
            panel.setOnlineSetting(LogoSettingPanel.TREENODE_ONLINE_HOURSCOUNT);
            panel.displayDialogPanel();
        }

        return dt != null;
    }

    public boolean needsWaitCursor() {
        return true;
    }
}
