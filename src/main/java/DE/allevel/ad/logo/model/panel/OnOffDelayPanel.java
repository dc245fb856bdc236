package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Parameter;

import java.util.Vector;

/*****************************************************************************
 * @see Time2ProtectionPanel
 *****************************************************************************/
public class OnOffDelayPanel extends Time2ProtectionPanel
{
	/*****************************************************************************
	 * Creates a new OnOffDelayPanel.
	 * 
	 * @param panels
	 *            the parent vector to add this panel to
	 * @param parameterReference
	 *            reference to the parameter object
	 *****************************************************************************/
	public OnOffDelayPanel(Vector panels, Parameter parameterReference, boolean simulationMode)
	{
		// Adds nothing to Time2ProtectionPanel. simulationMode is passed on unchanged, so only the
		// base panel decides what it affects.
		super(panels, parameterReference, simulationMode);
	}

}
