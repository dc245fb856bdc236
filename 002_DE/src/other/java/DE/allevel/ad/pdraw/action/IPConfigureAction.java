/*
 * Opens the settings dialog at the network address assignment page for the connected target. The
 * action is disabled while the simulation or online test tool is active. doIt returns false and
 * opens nothing when checkConnection yields no connection.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

import javax.swing.Action;

public class IPConfigureAction extends LogoAction {
	
    public IPConfigureAction() {
        putValue(Action.NAME, "Configure Network Address...");
        putValue("textKey", "extra.ipConfigure");
        disabledContextVector = new Vector<Class>(2);
        disabledContextVector.add(SimulationTool.class);
        disabledContextVector.add(OnlineTestTool.class);
    }

    /* (non-Javadoc)
      * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
      */
    public boolean doIt() {

        // get connection information
        DataTransfer dt = checkConnection();

        // target hardware selected
        if (dt != null) {
            // The panel is built from the connection type, target and mask fields inherited from
            // LogoAction.
            LogoSettingPanel panel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
            panel.setNavigationTreeStatus(true);
            panel.setOnlineSetting(LogoSettingPanel.TREENODE_ONLINE_IPASSIGN);
            panel.displayDialogPanel();
        }

        return dt != null;
    }



}
