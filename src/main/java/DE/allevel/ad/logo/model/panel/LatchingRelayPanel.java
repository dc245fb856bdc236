/*
 * A BlockParameterPanel subclass that adds no fields or methods of its own.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Parameter;

import java.util.Vector;

/**
 * Specific Panel for latch relay block
 * 
 */

public class LatchingRelayPanel extends BlockParameterPanel
{

	public LatchingRelayPanel(Vector panels, Parameter parameterReference,
			boolean simulationMode)
	{
		// Forwards all three constructor arguments unchanged to BlockParameterPanel.
		super(panels, parameterReference, simulationMode);
	}
}
