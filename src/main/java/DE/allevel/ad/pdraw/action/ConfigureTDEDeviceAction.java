/*
 * Opens the online TDE settings dialog at its IP assignment page when a device connection can be
 * made. The action is disabled in demo versions.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoTDESettingPanel;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

import javax.swing.Action;

/**
 * "Configure TDE Device" action.
 */
public class ConfigureTDEDeviceAction extends LogoAction {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor of ConfigureTDEDeviceAction.
     */
    public ConfigureTDEDeviceAction() {
        super();
        putValue(Action.NAME, "ConfigureTDEDevice");
        putValue("textKey", "extra.configureTDEDevice");
        putValue(Action.SMALL_ICON, getPlaceholder());

        // disable action during simulation
        disabledContextVector = Collections.singletonList(OnlineTestTool.class);
    }

    /**
     * Opens the TDE settings dialog at the IP assignment page if a connection is available.
     */
    @Override
    public boolean doIt() {
        boolean result;
        DataTransfer dt;

        result = false;
        // A failure already reported inside checkConnection arrives as
        // ExceptionAlreadyHandledException and leaves result false.
        try {
            dt = checkConnection();
            if (dt != null) {
                // The panel uses the inherited connection fields fConnectType, fConnectTarget and
                // fConnectMsk.
                LogoTDESettingPanel panel = new LogoTDESettingPanel(fConnectType, fConnectTarget, fConnectMsk);
                panel.setNavigationTreeStatus(true);
                panel.setOnlineSetting(LogoTDESettingPanel.TREENODE_ONLINE_IPASSIGN);
                panel.displayDialogPanel();
            }
            // The dialog opens for any connected device, but success is reported only when the
            // device type is TDE.
            result = (dt != null && dt.getDeviceType() == DeviceType.TDE);
        } catch (ExceptionAlreadyHandledException e) {
        }
        return result;
    }

    /**
     * Tells if this action needs a wait cursor during execution.
     */
    @Override
    public boolean needsWaitCursor() {
        return true;
    }

    @Override
    public synchronized void setEnabled(boolean newValue) {
        // In a demo version the action stays disabled whatever value is passed; otherwise the
        // value is applied as given.
        if (Version.getCurrentVersion().isDemoVersion()) {
            super.setEnabled(false);
        } else {
            super.setEnabled(newValue);
        }
    }

}
