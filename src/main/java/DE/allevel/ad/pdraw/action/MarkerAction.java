/*
 * Turns selection marking on or off in every view of the owning LogoComfort. fMarking holds the
 * value to apply next and is flipped after each run, so the first run turns marking on and the
 * second turns it off.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.List;
import java.util.Vector;

public class MarkerAction extends LogoToggleAction {
    public static final String ACTION_NAME = "Marker";

    /**
     * Starts true, so the first doIt passes true to every view.
     */
    private boolean fMarking=true;

    public MarkerAction() {
        putValue("Name", ACTION_NAME);
        putValue("textKey", "view.marker");
        putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon("Highlight.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR)); 
        disabledContextVector = new Vector<Object>(2);
        disabledContextVector.add(SimulationTool.class);
        disabledContextVector.add(OnlineTestTool.class);
    }

    public boolean doIt() {
        LogoComfort comfort = (LogoComfort)getOwner();
        List views = comfort.getViews();
        // Every entry in the owner's view list is cast to LogoDrawingView.
        for (Object view : views) {
            ((LogoDrawingView)view).setSelectionMarking(fMarking);
        }
        fMarking = !fMarking;
        return false;
    }
}
