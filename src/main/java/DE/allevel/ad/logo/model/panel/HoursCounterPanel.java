/*
 * Chooses the hours-counter editor by hardware: the minute-based panel if "hoursCounterTimebase"
 * is supported, otherwise the hour-based panel. The chosen panel receives the same panels vector
 * and parameter, and it is not kept in a field.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Parameter;

import java.util.Vector;

public class HoursCounterPanel extends AbstractProtectionPanel {

	public HoursCounterPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		// There is no explicit super call, so the superclass no-argument constructor runs first
		// and the reference is assigned here.
		fParameterReference = parameterReference;
		Hardware hw = ((BlockParameter)fParameterReference).getBlock().getWiringDiagram().getHardware();		
		if(hw.supports("hoursCounterTimebase"))  {
			new HoursCounterTimebaseMinutePanel(panels, fParameterReference, simulationMode);
		}
		else  {
			new HoursCounterTimebaseHourPanel(panels, fParameterReference, simulationMode);
		}
	}


}
