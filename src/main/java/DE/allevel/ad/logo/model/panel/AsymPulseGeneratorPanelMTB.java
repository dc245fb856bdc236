/*
 * Builds its whole dialog through Time2ProtectionPanel; its only override looks up the block's
 * hardware and queries a feature key, while the result it returns is always that of the superclass
 * check.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Parameter;

import java.util.Vector;

public class AsymPulseGeneratorPanelMTB
	extends Time2ProtectionPanel {
	public AsymPulseGeneratorPanelMTB(
		Vector panels,
		Parameter parameterReference,
		boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
	}
	public boolean checkFieldContents() {
		Hardware hw = ((BlockParameter)fParameterReference).getBlock().getWiringDiagram().getHardware();
		if ( hw.supports( "asymPulseWithDifferentTimeUnits" )) {
		} else {
		}
		return super.checkFieldContents();
	}
}
