/*
 * Online test action that sends "stopDevice" to the state machine of the owning
 * OnlineTestControl's interpreter on every click, whatever the current state.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import javax.swing.Action;

public class StopDeviceAction extends LogoAction {

	public StopDeviceAction() {
		putValue(Action.NAME, "StopDevice");
		putValue("textKey", "onlineTestControl.stopDevice");
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Stop.png", 
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR));
	}

	@SuppressWarnings("unchecked")
	public boolean doIt() {
		// An owner that is not an OnlineTestControl makes this cast throw ClassCastException.
		OnlineTestInterpreter interpreter = ( (OnlineTestControl) getOwner() ).getInterpreter();
		interpreter.getStateMachine().addInput( "stopDevice");
		return true;
	}
}
