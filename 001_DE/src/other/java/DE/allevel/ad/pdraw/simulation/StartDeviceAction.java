/*
 * Online test action that, when run, sends the "startDevice" input to the state machine of the
 * interpreter held by its owning OnlineTestControl.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;

import javax.swing.Action;

/**
 * Starts the device.
 */
public class StartDeviceAction extends LogoAction {

  public StartDeviceAction() {
    putValue(Action.NAME, "StartDevice");
    putValue("textKey", "onlineTestControl.startDevice");
    putValue(Action.SMALL_ICON, Global.getIcon("Run.gif"));
  }

  public boolean doIt() {
    // The owner must be an OnlineTestControl, or this cast throws ClassCastException.
    OnlineTestInterpreter interpreter = ((OnlineTestControl)getOwner()).
        getInterpreter();
    interpreter.getStateMachine().addInput("startDevice");
    return true;
  }
}
