/*
 * A toolbar action showing the Start icon whose doIt sends "startDevice" and then "startTest" to
 * the state machine of its owner's interpreter.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

public class StartDeviceAction extends LogoAction {

    public StartDeviceAction() {
        putValue("Name", "StartDevice");
        putValue("textKey", "onlineTestControl.startDevice");
        putValue(SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Start.png", 
        		ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR));
    }

    /**
     * The owner must be an OnlineTestControl, otherwise the cast fails.
     */
    public boolean doIt() {
        OnlineTestInterpreter interpreter = ((OnlineTestControl)getOwner()).getInterpreter();
        interpreter.getStateMachine().addInput("startDevice");
        interpreter.getStateMachine().addInput("startTest");
        
        return true;
    }
}
