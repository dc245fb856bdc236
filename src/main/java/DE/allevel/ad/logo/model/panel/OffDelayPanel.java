package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Parameter;

import java.util.Vector;

/*****************************************************************************
 * OffDelay parameter configuration panel
 * 
 * @see TimeProtectionPanel
 * 
 *****************************************************************************/
public class OffDelayPanel extends TimeProtectionPanel
{
	/*****************************************************************************
	 * Creates a new OffDelayPanel.
	 * 
	 * @param panels
	 *            the parent vector to add this panel to
	 * @param parameterReference
	 *            reference to the parameter object
	 *****************************************************************************/
	public OffDelayPanel(Vector panels, Parameter parameterReference, boolean simulationMode)
	{
		// All fields, labels and checks come from TimeProtectionPanel. This class adds none of its
		// own, and simulationMode is passed on unchanged.
		super(panels, parameterReference, simulationMode);
	}

}
