package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

import javax.swing.Action;

/**
 * This class is used to ask the connected PLC which system software Version it has.
 */
public class ShowFWVersionAction extends LogoAction {

	private static final long	serialVersionUID = -105142723974795638L;

	/** offset address of the system software version */
	public final static int	FW_VERSION_ADDRESS = 0xFF1F03;
	
	/** key to check support for the LOGO! 0BA whether the FW version is supported or not */
	public static final String SUP_SHOW_FW_VERSION = "supportShowFWVersion"; //$NON-NLS-1$

	public ShowFWVersionAction() {
		super();
		
		putValue(Action.NAME, "ShowFWVersion");
		putValue("textKey", "extra.showVersion");
		putValue(Action.SMALL_ICON, getPlaceholder());
		// An immutable one-element list; no further disabled contexts can be added to it later.
		disabledContextVector = Collections.singletonList(OnlineTestTool.class);

	}

	/**
	 * Shows the system software version page of the online settings dialog.
	 */
	public boolean doIt() {
		
		// general control over the connection parameter
		DataTransfer dt = checkConnection();
		// dialog display
		if (dt != null) {
			// create an instance of the initial data
			LogoSettingPanel panel = new LogoSettingPanel(fConnectType, 
					fConnectTarget, fConnectMsk);
			// define the initial settings 
			panel.setNavigationTreeStatus(true);
			// Selects the firmware version node, so the dialog opens on that page.
			panel.setOnlineSetting(LogoSettingPanel.TREENODE_ONLINE_FWVER);
			// display the dialog sub panel
			panel.displayDialogPanel();
		}

		// False when checkConnection returned no transfer; no dialog is shown then.
		return (dt != null);
	}

	/**
	 * doIt checks the connection before the dialog appears.
	 */
	public boolean needsWaitCursor() {
		return true;
	}

	/**
	 * Enables or disables this action.
	 * Note that disabled actions cannot be executed.
	 * Registered listeners are notified of the change.
	 * In the demo version the action is always disabled.
	 * 
	 * @param newValue
	 *            true to enable this action, false to disable it
	 */
	public synchronized void setEnabled(boolean newValue) {
		// In the demo version the requested value is ignored and the action always stays disabled.
		if (Version.getCurrentVersion().isDemoVersion())
			super.setEnabled(false);
		else
			super.setEnabled(newValue);
	}
}
