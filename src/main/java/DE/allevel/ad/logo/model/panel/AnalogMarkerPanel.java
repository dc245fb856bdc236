/*
 * Analog variant of the marker panel; it inherits all of MarkerPanel's behaviour and only forwards
 * its constructors.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Parameter;

import java.util.Vector;

public class AnalogMarkerPanel extends MarkerPanel {

    public AnalogMarkerPanel() {
        super();
    }
    
    public AnalogMarkerPanel(Vector panels, Parameter parameterReference, boolean blockModus) {
        super(panels, parameterReference, blockModus);
    }
}
