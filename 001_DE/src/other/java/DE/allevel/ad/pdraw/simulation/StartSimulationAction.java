/*
 * Simulation action that sends the "start" input to the state machine of the offline interpreter
 * held by its owning SimulationControl.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;

import javax.swing.Action;

/**
 * Starts the simulation.
 */
public class StartSimulationAction extends LogoAction {

	public StartSimulationAction() {
		putValue(Action.NAME, "StartSimulation");
		putValue("textKey", "simulationControl.startSimulation");
		putValue(Action.SMALL_ICON, Global.getIcon("Run.gif"));
	}

	public boolean doIt() {
		// The owner must be a SimulationControl, or the cast fails.
		OfflineInterpreter interpreter = ((SimulationControl)getOwner()).
			getInterpreter();
		interpreter.getStateMachine().addInput("start");
		return true;
	}

}
