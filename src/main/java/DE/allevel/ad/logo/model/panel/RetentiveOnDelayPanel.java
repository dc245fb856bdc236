/*
 * Panel that behaves exactly as TimeProtectionPanel, adding only a pass-through constructor.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Parameter;

import java.util.Vector;

public class RetentiveOnDelayPanel extends TimeProtectionPanel {

    /**
     * As the only constructor, callers must always supply all three arguments.
     */
    public RetentiveOnDelayPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
        super(panels, parameterReference, simulationMode);
    }
}
