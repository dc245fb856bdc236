/*
 * Wiping relay panel that adds nothing of its own and keeps TimeProtectionPanel's behaviour
 * unchanged.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Parameter;

import java.util.Vector;

public class WipingRelayPanel extends TimeProtectionPanel {
	public WipingRelayPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		// Hands all three arguments to TimeProtectionPanel as given.
		super(panels, parameterReference, simulationMode);
	}
}
