package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Global;

import javax.swing.Action;

/** This class represents the action to
 * suspend and resume the simulation operation.
 */
public class SuspendResumeAction extends LogoToggleAction
{
    /** This constructor creates an instance of the class SuspendResumeAction
     *
     */
    public SuspendResumeAction()
    {
        putValue(Action.NAME, "SuspendResumeSimulation");
        putValue("textKey", "simulationControl.suspendResumeSimulation");
        putValue(Action.SMALL_ICON, Global.getIcon("Pause.png"));
    }
    
    /**
     * Performs the pause/resume action.
     */
    public boolean doIt(){
       
        
        // Clicking the pressed button re-selects it and returns false without input; only a newly
        // selected button sends "suspend".
        if (!isSelected()) {
           setSelected(true);        	
           return false;
        }
        
        OfflineInterpreter interpreter = ((SimulationControl)getOwner()).getInterpreter();
        interpreter.getStateMachine().addInput("suspend");
        
        
        return true;
    }
}
