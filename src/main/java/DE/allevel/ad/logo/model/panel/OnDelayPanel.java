package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Parameter;

import java.util.Vector;

/**
 * On-delay parameter panel. All fields and labels come from TimeProtectionPanel.
 */
public class OnDelayPanel extends TimeProtectionPanel
{
	/*****************************************************************************
	 * Creates a new OnDelayPanel.
	 * 
	 * @param panels
	 *            the parent vector to add this panel to
	 * @param parameterReference
	 *            reference to the parameter object
	 *****************************************************************************/
	public OnDelayPanel(Vector panels, Parameter parameterReference, boolean simulationMode)
	{
		super(panels, parameterReference, simulationMode);
	}
}
