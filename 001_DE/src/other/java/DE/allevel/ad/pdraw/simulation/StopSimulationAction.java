/*
 * Action that sends "stop" to the state machine of the owning SimulationControl's interpreter. It
 * also declares an inner start action that sends "start" in the same way.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.util.Global;

import javax.swing.Action;

/**
 * Stops the simulation.
 */
public class StopSimulationAction extends LogoAction {

	/**
	 * Starts the simulation.
	 */
	public class StartSimulationAction extends LogoAction {

		public StartSimulationAction() {
			putValue(Action.NAME, "StartSimulation");
			putValue("textKey", "simulationControl.startSimulation");
			putValue(Action.SMALL_ICON, Global.getIcon("Run.gif"));
		}

		/**
		 * As a non-static inner class, each instance of this start action needs an enclosing
		 * StopSimulationAction.
		 */
		public boolean doIt() {
			OfflineInterpreter interpreter = ((SimulationControl)getOwner()).
				getInterpreter();
			interpreter.getStateMachine().addInput("start");
			return true;
		}
	}

	public StopSimulationAction() {
    putValue(Action.NAME, "StopSimulation");
    putValue("textKey", "simulationControl.stopSimulation");
		putValue(Action.SMALL_ICON, Global.getIcon("Stop.gif"));
	}

	public boolean doIt() {
    // Only the general Interpreter type is needed here, since only getStateMachine is called.
    Interpreter interpreter = ((SimulationControl)getOwner()).getInterpreter();
    interpreter.getStateMachine().addInput("stop");
    return true;
  }

}
