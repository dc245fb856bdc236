/*
 * Single toggle action for the simulation: it sends "resume" when the offline interpreter is
 * suspended and "suspend" in every other state.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.StateMachine;

import javax.swing.Action;

/**
 * Suspends or resumes the simulation.
 */
public class SuspendResumeAction extends LogoAction {

	public SuspendResumeAction() {
		putValue(Action.NAME, "SuspendResumeSimulation");
		putValue("textKey", "simulationControl.suspendResumeSimulation");
    putValue(Action.SMALL_ICON, Global.getIcon("Suspend.gif"));
	}

	public boolean doIt() {
    OfflineInterpreter interpreter = ((SimulationControl)getOwner()).getInterpreter();
    StateMachine.State currentState = interpreter.getStateMachine().getCurrentState();
    // The current state is compared by reference with the instance for the Suspended class, so any
    // other state, including stopped, yields "suspend".
    if (currentState == currentState.getState(OfflineInterpreter.Suspended.class))
      interpreter.getStateMachine().addInput("resume");
    else
      interpreter.getStateMachine().addInput("suspend");
    return true;
  }
}
