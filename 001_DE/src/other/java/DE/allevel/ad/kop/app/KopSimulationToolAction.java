/*
 * Switches the ladder editor into or out of simulation mode. On selection it installs a
 * KopSimulationTool only after the application's drawing check passes, returning false otherwise.
 * Deselection is left to the parent action.
 */
package DE.allevel.ad.kop.app;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.action.SimulationToolAction;
import DE.allevel.ad.pdraw.app.LogoComfort;

/**
 * Toggle the simulation tool state.
 */
public class KopSimulationToolAction extends SimulationToolAction {
    public boolean doIt() {
        if (isSelected()) {
            LogoComfort logoComfort = (LogoComfort) getOwner();
            if (!logoComfort.checkDrawing()) {
                return false;
            }
            logoComfort.setTool(new KopSimulationTool((LogoComfort) getOwner()),
                                Language.getString("pdraw.app.createTools.simulation", "simulation tool"), this);
        } else {
            super.doIt();
        }
        return true;
    }
}
