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
import javax.swing.JOptionPane;

/**
 * Action to clear the user program of a logo device.
 */
public class ClearProgAction extends LogoAction {
    private static final long serialVersionUID = 8662953106878382294L;
    public static final String SUP_CLEAR_PROG = "supportClearUserProgram";

    /**
     * Constructor of ClearProgAction
     */
    public ClearProgAction() {
        super();
        putValue(Action.NAME, "clearProg");
        putValue("textKey", "extra.clearProg");
        putValue(Action.SMALL_ICON, getPlaceholder());

        // Disabled whenever OnlineTestTool is the active context.
        disabledContextVector = Collections.singletonList(OnlineTestTool.class);
    }

    /**
     * Opens the device settings dialog at the clear program page if a connection is available.
     */
    @Override
    public boolean doIt() {
        boolean result;

        DataTransfer dt = checkConnection();
        if (dt != null) {
            LogoSettingPanel panel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
            panel.setNavigationTreeStatus(true);
            panel.setOnlineSetting(LogoSettingPanel.TREENODE_ONLINE_CLEAR);
            panel.displayDialogPanel();

        }
        // True only when checkConnection returned a connection, whatever happens in the settings
        // dialog.
        result = dt != null;

        return result;
    }

    /**
     * Clears the program after the user confirmed it.
     * 
     * @param window
     *            The application window.
     * @param dt
     *            The connection.
     * @return true, if the program was cleared, false otherwise.
     * @throws TransmissionFailedException
     *             if the communication failed.
     */
    private boolean clearProg(Window window, DataTransfer dt) throws TransmissionFailedException {
        LogoError dlg;
        boolean clear;
        int answer;

        dlg = new LogoError(null, "extra.clearProg.comfirm", "Are you sure?", JOptionPane.WARNING_MESSAGE, LogoError.YES_NO);
        dlg.setHelpKey("extra.clearProg");
        answer = dlg.display();
        // Only the answer value 2 clears the program; any other answer returns false without
        // contacting the device.
        if (answer == 2) {
            clear = dt.clearProgram();
        } else {
            clear = false;
        }

        return clear;
    }

    /**
     * Tells if this action needs a wait cursor during execution.
     */
    @Override
    public boolean needsWaitCursor() {
        return false;
    }

    @Override
    public synchronized void setEnabled(boolean newValue) {
        // In a demo version the action stays disabled, whatever value is requested.
        if (Version.getCurrentVersion().isDemoVersion()) {
            super.setEnabled(false);
        } else {
            super.setEnabled(newValue);
        }
    }
}
