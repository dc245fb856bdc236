package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.StateMachine;

import javax.swing.Action;

/**
 * This class represents the action to step through
 * the simulation in single cycle or Timer time.
 */
public class StepSimulationAction extends LogoAction {
    /**
     * Constructor. Associates the action name, the text
     * from the properties and the icon.
     */
    public StepSimulationAction() {
        putValue(Action.NAME, "stepSimulation");
        putValue("textKey", "simulationControl.stepSimulation");
        putValue(Action.SMALL_ICON, Global.getIcon("Step.png"));
    }

    /**
     * Performs the 'Step' action and
     * sets the value of steps for the tool owning the this action.
     * The value is read from the cycle field
     * put on the <code>SimulationControl</code>, that owns this action.
     *
     * @return always true.
     */
    public boolean doIt() {

        SimulationControl simulationControl = (SimulationControl) getOwner();
        OfflineInterpreter interpreter = simulationControl.getInterpreter();
        StateMachine.State interpreterState = interpreter.getStateMachine().getCurrentState();

        // Pressing Step again during a cycle or timer step suspends that step instead of starting
        // a new one.
        if (interpreterState == interpreterState.getState(OfflineInterpreter.CycleStepping.class) ||
                interpreterState == interpreterState.getState(OfflineInterpreter.TimerStepping.class)) {
            interpreter.getStateMachine().addInput("suspend");
        } else if (simulationControl.getSelectedStepUnit() instanceof SimulationControl.Cycles) {
            simulationControl.setStepProgressContent(String.valueOf(simulationControl.getCycleField().getValue()));
            // The cycle count must be set before "cycleStep", so the state entered by that input
            // reads the new count.
            interpreter.setCyclesToRun(simulationControl.getCycleField().getValue());
            interpreter.getStateMachine().addInput("cycleStep");
        } else {
            TimeUnit selectedTimeUnit = (TimeUnit) simulationControl.getSelectedStepUnit();
            // The parsed time goes into a new object built from the unit key, not into the
            // selected unit itself.
            TimeUnit time = TimeUnit.getNewTimeObject(selectedTimeUnit.getUnitKey());
            String timeString = simulationControl.getTimeField().getText();

            // The field is read as "first:last", e.g. "12:30" gives 12 and 30. Text without ':' or
            // with non-digits throws here, and no input is sent.
            int firstPart = Integer.parseInt(timeString.substring(0, timeString.indexOf(':')));
            int lastPart = Integer.parseInt(timeString.substring(timeString.indexOf(':') + 1).trim());

            time.setTime(firstPart, lastPart);
            // The timer is set up and installed before "timerStep", so the stepping state finds
            // it.
            Timer timer = new Timer();
            timer.init(interpreter);
            timer.setParamTime(time);
            interpreter.setStepTimer(timer);
            interpreter.getStateMachine().addInput("timerStep");
        }
        return true;
    }
}
