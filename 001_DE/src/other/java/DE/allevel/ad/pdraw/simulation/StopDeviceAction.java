/*
 * Online test action that sends the "stopDevice" input to the state machine of the interpreter
 * held by its owning OnlineTestControl, without checking the current state.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;

import javax.swing.Action;

/**
 * Stops the device.
 */
public class StopDeviceAction extends LogoAction {

  public StopDeviceAction() {
    putValue(Action.NAME, "StopDevice");
    putValue("textKey", "onlineTestControl.stopDevice");
    putValue(Action.SMALL_ICON, Global.getIcon("Stop.gif"));
  }

  public boolean doIt() {
		OnlineTestInterpreter interpreter = ((OnlineTestControl)getOwner()).
			getInterpreter();
		interpreter.getStateMachine().addInput("stopDevice");
		return true;
  }
}
