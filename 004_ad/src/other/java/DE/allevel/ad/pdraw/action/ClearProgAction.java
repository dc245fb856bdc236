/*
 * Offers a way to clear the user program on a connected device. When a connection is available,
 * doIt opens the settings dialog at its online clear page instead of clearing directly. A separate
 * confirm-then-clear path sends the clear request only after the user confirms. In a demo version
 * the action cannot be enabled.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.awt.Window;
import java.util.Collections;

import javax.swing.Action;

/**
 * Clear processor`s user program
 */
public class ClearProgAction extends LogoAction {
    private static final long serialVersionUID = 8662953106878382294L;
    public static final String SUP_CLEAR_PROG = "supportClearUserProgram";

    /**
     * Constructor for ClearProgAction.
     */

    public ClearProgAction() {
        putValue(Action.NAME, "clearProg");
        putValue("textKey", "extra.clearProg");
        putValue(Action.SMALL_ICON, getPlaceholder());
        // The action is disabled while the online test tool is the active context.
        disabledContextVector = Collections.singletonList(OnlineTestTool.class);
    }

    @Override
    public boolean doIt() {
        DataTransfer dt = checkConnection();
        // checkConnection yields null when no connection could be obtained; then no dialog opens
        // and doIt returns false.
        if (dt != null) {
            LogoSettingPanel settingPanel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
            settingPanel.setNavigationTreeStatus(true);
            settingPanel.selectTreeNode("tab_online", LogoSettingPanel.TREENODE_ONLINE_CLEAR);
            settingPanel.displayDialogPanel();
        }
        return dt != null;
    }

    private boolean clearProg(Window w, DataTransfer dt) throws TransmissionFailedException {
        LogoError dlg = new LogoError(null, "extra.clearProg.comfirm", //$NON-NLS-1$
                "Are you sure?", 2, 2);
        dlg.setHelpKey("extra.clearProg");
        int rv = dlg.display();
        // Only a result of 2 from the confirmation dialog sends the clear request; any other
        // answer returns false without calling the device.
        if (rv == 2)
            return dt.clearProgram();
        return false;
    }

    @Override
    public boolean needsWaitCursor() {
        return false;
    }

    @Override
    public synchronized void setEnabled(boolean newValue) {
        // In a demo version every call disables the action, whatever value is passed in.
        if (Version.getCurrentVersion().isDemoVersion()) {
            super.setEnabled(false);
        } else {
            super.setEnabled(newValue);
        }
    }

}
