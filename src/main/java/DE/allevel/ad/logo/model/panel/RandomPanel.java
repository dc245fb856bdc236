/*
 * Panel that behaves exactly as Time2ProtectionPanel; both constructors pass straight through to
 * the superclass.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Parameter;

import java.util.Vector;

public class RandomPanel extends Time2ProtectionPanel {

    public RandomPanel() {
        super();
    }

    /**
     * Arguments reach the superclass unchanged, with no checks here.
     */
    public RandomPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
        super(panels, parameterReference, simulationMode);
    }
}
