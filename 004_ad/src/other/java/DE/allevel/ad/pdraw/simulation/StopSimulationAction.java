package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.LogoProperties;

import javax.swing.Action;

/**
 * This class represents the action to stop
 * the simulation.
 * Depending on the settings in the LogoProperties the Action will
 * be selected per default.
 */
public class StopSimulationAction extends LogoToggleAction {
    /**
     * Constructor. Associates the action name, the text
     * from the properties and the icon.
     */
    public StopSimulationAction() {
        putValue(Action.NAME, "StopSimulation");
        putValue("textKey", "simulationControl.stopSimulation");
        putValue(Action.SMALL_ICON, Global.getIcon("StopSimulation.png"));

        // With automatic start enabled, the stop toggle starts unselected, matching a running
        // simulation; otherwise it starts selected.
        if (LogoProperties.instance().getBooleanProperty("simulation.startAutomatically", false))
            setSelected(false);
        else
            setSelected(true);
    }

    /**
     * Performs the 'Stop' action.
     */
    public boolean doIt() {
        // Clicking the pressed button cannot release it: it is selected again and no input is
        // sent. Only selecting it sends "stop".
        if (!isSelected()) {
            setSelected(true);
            return false;
        }

        Interpreter interpreter = ((SimulationControl) getOwner()).getInterpreter();
        interpreter.getStateMachine().addInput("stop");
        return true;
    }
}
