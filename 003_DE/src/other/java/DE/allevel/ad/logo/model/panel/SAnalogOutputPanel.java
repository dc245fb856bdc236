package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.util.Vector;

/**
 * A <code>SAnalogOutputPanel</code> is the graphical representation of an analog
 * {@link DE.allevel.ad.logo.model.SOutputParameter}.
 * It has most of its appearance as <code>SOutputPanel</code>, so we use it as a super class.
 *
 */
public class SAnalogOutputPanel
	extends SOutputPanel
	{


	/**
	 * Get a new instance of <code>SAnalogOutputPanel</code>. This is done by calling the constructor of
	 * <code>SOutputPanel</code>.
	 *
	 * @param params {@link java.util.Vector Vector} that is needed/used by the super class when completing the panel parts.
	 * @param parRef {@link Parameter} to which the panel is assigned to.
	 * @param simulationMode <code>true</code> if the panel is to be used while update simulation;
	 *                       <code>false</code> otherwise.
	 */
	public SAnalogOutputPanel(Vector params, Parameter parRef, boolean simulationMode) {
		// The super constructor already builds the output list through getMaxResource, so this
		// class's override is what sizes it. Fields declared here would not yet be set at that
		// point, so that override must not rely on any.
		super(params, parRef, simulationMode);
	}


	/**
	 * Get the maximum number of analog output resources.
	 *
	 * @return the maximum number of analog output resources.
	 */
	protected int getMaxResource() {
		// resource type 13: analog outputs
		return ((BlockParameter) fParameterReference).
			getBlock().getHardware().getMaxResource(13);
	}

  /**
   * set Text for Label <code>Analog Output:</code>.
   */
	public void setLabels() {
		// Analog Output:
		fOutputLabel.setText(
			Language.getString("block.AnalogOutput", "Analog output") +
			":");
	} // setLabels

}
