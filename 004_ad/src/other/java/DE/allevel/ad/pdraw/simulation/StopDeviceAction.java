package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;

import javax.swing.Action;

/** With this action, the device stop current operation.
 *
 */
public class StopDeviceAction extends LogoAction
{
    /**
     *  This constructor creates an instance of the class StopDeviceAction
     */
    public StopDeviceAction()
    {
        putValue(Action.NAME, "StopDevice");
        putValue("textKey", "onlineTestControl.stopDevice");
        putValue(Action.SMALL_ICON, Global.getIcon("Stop.png"));
    }
    /**
     * Performs the stop device action.
     */
    public boolean doIt(){
        OnlineTestInterpreter interpreter = ((OnlineTestControl) getOwner()).getInterpreter();
        interpreter.getStateMachine().addInput("stopDevice");
        return true;
    }
}
