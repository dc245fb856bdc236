/*
 * Defines SymPulseGeneratorPanel as a TimeProtectionPanel that adds no fields or methods, so all
 * its behaviour comes from the superclass.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Parameter;

import java.util.Vector;

/**
 * parameter SymPulseGeneratorPanel
 */
public class SymPulseGeneratorPanel extends TimeProtectionPanel
{
/**
 * SymPulseGeneratorPanel constructor comment.
 */
public SymPulseGeneratorPanel(Vector panels, Parameter parameterReference, boolean simulationMode)
{
	// Passes the panel list, parameter reference and simulation flag unchanged to
	// TimeProtectionPanel, which does all of the setup.
	super(panels, parameterReference, simulationMode);
}
}
