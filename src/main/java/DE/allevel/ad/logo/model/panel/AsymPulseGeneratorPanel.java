package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Parameter;

import java.util.Vector;

/**
 * Panel for the asymmetry pulse generator block
 */
public class AsymPulseGeneratorPanel extends AbstractProtectionPanel
{
	/**
	 * Constructor; creates the panel variant matching the hardware's time unit support
	 * @param tabs
	 * @param parameterReference
	 */
	public AsymPulseGeneratorPanel(Vector tabs, Parameter parameterReference, boolean simulationMode) 
	{
		// Assigned before the hardware lookup because that lookup reads it.
		fParameterReference = parameterReference;
		Hardware hw = ((BlockParameter)fParameterReference).getBlock().getWiringDiagram().getHardware();
		// The hardware feature flag picks the variant: MTB when separate time units are supported,
		// STB otherwise.
		if (hw.supports("asymPulseWithDifferentTimeUnits")) {
			new AsymPulseGeneratorPanelMTB(tabs, fParameterReference, simulationMode);
		} else {
			new AsymPulseGeneratorPanelSTB(tabs, fParameterReference, simulationMode);
		}
	}
}
