/*
 * Action that runs the offline interpreter in steps, or suspends it if a step run is already under
 * way. The step size comes from the owning SimulationControl: either a cycle count from its cycle
 * field, or a time span from its time field in the selected time unit, wrapped in a Timer. The
 * count or timer is handed to the interpreter before the matching "cycleStep" or "timerStep" input
 * is queued.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.StateMachine;

import javax.swing.Action;

/**
 * Lets the interpreter step a number of cycles or a span of time.
 */
public class StepSimulationAction extends LogoAction {

	public StepSimulationAction() {
    putValue(Action.NAME, "stepSimulation");
    putValue("textKey", "simulationControl.stepSimulation");
    putValue(Action.SMALL_ICON, Global.getIcon("Step.gif"));
  }

  public boolean doIt() {
    SimulationControl simulationControl = (SimulationControl)getOwner();
    OfflineInterpreter interpreter = simulationControl.getInterpreter();
    // look if stepping is already running- if that so, suspend the interpreter
		StateMachine.State interpreterState = interpreter.getStateMachine().getCurrentState();
    // Pressing the action again during cycle or timer stepping sends "suspend" instead of starting
    // a new step run.
    if (interpreterState == interpreterState.getState(OfflineInterpreter.CycleStepping.class) ||
        interpreterState == interpreterState.getState(OfflineInterpreter.TimerStepping.class)) {
      interpreter.getStateMachine().addInput("suspend");
    } else {
      // show text set and start stepping
      if (simulationControl.getSelectedStepUnit() instanceof SimulationControl.Cycles) {
        simulationControl.setStepProgressContent(String.valueOf(simulationControl.getCycleField().getValue()));
        interpreter.setCyclesToRun(simulationControl.getCycleField().getValue());
        interpreter.getStateMachine().addInput("cycleStep");
      } else {
        // generate times
        TimeUnit selectedTimeUnit = (TimeUnit)simulationControl.getSelectedStepUnit();
        TimeUnit time = TimeUnit.getNewTimeObject(selectedTimeUnit.getUnitKey());
        String timeString = simulationControl.getTimeField().getText();
        // The time text must read "high:low", so "2:30" gives high 2 and low 30. Text without a
        // colon makes substring throw, and non-numeric parts make parseInt throw.
        int high = Integer.parseInt(timeString.substring(0, timeString.indexOf(':')));
        int low = Integer.parseInt(timeString.substring(timeString.indexOf(':') + 1).trim());
        time.setTime(high, low);
        // encapsulate time in a timer
        Timer timer = new Timer();
        // The timer is bound to the interpreter and given the parsed time before it is set as the
        // step timer.
        timer.init(interpreter);
        timer.setParamTime(time);
        interpreter.setStepTimer(timer);
        interpreter.getStateMachine().addInput("timerStep");
      }
    }
    return true;
  }

}
