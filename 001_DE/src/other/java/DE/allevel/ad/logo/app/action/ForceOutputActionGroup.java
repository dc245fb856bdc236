package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.kop.app.KopSimulationTool;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

/**
 *  Action group for forcing outputs; it is only activated while a simulation
 * tool is the current context.
 */

public class ForceOutputActionGroup extends ToggleActionGroup {
	/**
	 * ForceOutputActionGroup constructor
	 */
	public ForceOutputActionGroup() {
	super();
	
	putValue(SMALL_ICON, Global.getIcon("Pin.gif"));
}

	/**
	 * @see DE.allevel.ad.logo.app.action.LogoAction#changeContext(Class)
	 */
	public void changeContext(Class contextClass) {
		// Exact class match only. Any other context, subclasses and null included, deactivates the
		// group.
		if (contextClass == SimulationTool.class || contextClass==KopSimulationTool.class) {
			setActivatedInCurrentContext(true);
		}
		else {
			setActivatedInCurrentContext(false);
		}
		
	}
}
