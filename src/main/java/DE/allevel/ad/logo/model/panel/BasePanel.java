package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Parameter;

import java.util.Vector;

/**
 * Basic block parameter panel
 */
public class BasePanel extends BlockParameterPanel
{
	/**
	 * Create an empty panel.
	 */
	public BasePanel() 
	{
		super();
	}
	/**
	 * Unlike the no-argument form, this adds the remanence checkbox and, when supported, the block
	 * name row.
	 */
	public BasePanel(Vector panels, Parameter parameterReference, boolean simulationMode) 
	{
		super(panels, parameterReference, simulationMode);
	}
}
