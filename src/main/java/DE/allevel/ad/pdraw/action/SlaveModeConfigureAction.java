package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

import javax.swing.Action;

/**
 * This class is used to set up the slave mode of the LOGO.
 */
public class SlaveModeConfigureAction extends LogoAction {

	private static final long serialVersionUID = 7842503204226990364L;

	public SlaveModeConfigureAction() {
		super();
		
		putValue(Action.NAME, "Configure Slave mode...");
		putValue("textKey", "extra.slaveSetting");
		
		// Disabled while the simulation tool or the online test tool is active.
		disabledContextVector = new Vector(2);
		disabledContextVector.add(SimulationTool.class);
		disabledContextVector.add(OnlineTestTool.class);
	}

	/**
	 * Shows the operating mode page of the online settings dialog.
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
			// Selects the operating mode node, so the dialog opens on that page.
			panel.setOnlineSetting(LogoSettingPanel.TREENODE_ONLINE_OPMODE);
			// display the dialog sub panel
			panel.displayDialogPanel();
		}
		// False when checkConnection returned no transfer; no dialog is shown then.
		return (dt != null);
	}
}
