/*
 * Opens the settings dialog at the firmware-version node of its online section, but only after a
 * connection check returns a data transfer object. The action is disabled while an OnlineTestTool
 * context is active, and it stays disabled in a demo version.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

import javax.swing.Action;

public class ShowFWVersionAction extends LogoAction {
	private static final long serialVersionUID = -105142723974795638L;
    
    public final static int FW_VERSION_ADDRESS 	= 0xFF1F03;
    
    public final static String SUP_SHOW_FW_VERSION = "supportShowFWVersion";

	public ShowFWVersionAction() {
		putValue(Action.NAME, "ShowFWVersion");
		putValue("textKey", "extra.showVersion");
		putValue(Action.SMALL_ICON, getPlaceholder());
        disabledContextVector = Collections.singletonList(OnlineTestTool.class);
	}

	/**
	 * Returns true only when checkConnection yielded a transfer object. The dialog reads the
	 * inherited connection type, target and mask fields right after that check.
	 */
	public boolean doIt() {
        DataTransfer dt = checkConnection();
        if (dt != null) {
        	LogoSettingPanel panel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
        	panel.setNavigationTreeStatus(true);
        	panel.selectTreeNode("tab_online",
        						 LogoSettingPanel.TREENODE_ONLINE_FWVER);
        	panel.displayDialogPanel();
        }
        return dt != null;
	}

	public boolean needsWaitCursor() {
		return true;
	}
	
    /**
     * In a demo version the requested value is ignored and the action is forced to disabled, so
     * callers cannot turn it on there.
     */
    public synchronized void setEnabled(boolean newValue) {
        if (Version.getCurrentVersion().isDemoVersion()) {
            super.setEnabled(false);
        } else {
            super.setEnabled(newValue);
        }
    }
}
