/*
 * Opens the settings dialog at the operating-mode node of its online section once a connection
 * check returns a data transfer object. The action is disabled while a SimulationTool or an
 * OnlineTestTool context is active.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

import javax.swing.Action;

public class SlaveModeConfigureAction extends LogoAction {
	private static final long serialVersionUID = 7842503204226990364L;

	public SlaveModeConfigureAction() {
		putValue(Action.NAME, "Configure Slave mode...");
		putValue("textKey", "extra.slaveSetting");
		disabledContextVector = new Vector<>(2);
        disabledContextVector.add(SimulationTool.class); 
        disabledContextVector.add(OnlineTestTool.class);
	}

	/**
	 * Returns whether the connection check succeeded. The dialog is built and shown only in that
	 * case, using the inherited connection type, target and mask fields.
	 */
	public boolean doIt() {
        DataTransfer dt = checkConnection();
        if (dt != null) {
        	LogoSettingPanel panel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
        	panel.setNavigationTreeStatus(true);
        	panel.selectTreeNode("tab_online",
        						 LogoSettingPanel.TREENODE_ONLINE_OPMODE);
        	panel.displayDialogPanel();
        }
        return dt != null;
	}
}
