/*
 * Provides a parameter panel titled with the localized "Simulation" string, which also serves as
 * its panel name. The three-argument constructor delegates to the two-argument one.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.util.Vector;

public class SimulationParameterPanel extends ParameterPanel {

    public SimulationParameterPanel() {
        super();
    }

    public SimulationParameterPanel(Vector panels, Parameter parameterReference) {
        super(panels, parameterReference);
    }
    
    public SimulationParameterPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
        this(panels, parameterReference);
    }

    public String getPanelName() {
        // The panel name is always the title, so overriding getTitle changes both.
        return getTitle();
    }
    
    public String getTitle() {
        return Language.getString("dialog.parameter.simulation.title", "Simulation");
    }
}
