/*
 * Toggle group whose icon is a menu-scaled pin and which is active only while one of the two
 * simulation tools is the current context.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.kop.app.KopSimulationTool;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

public class ForceOutputActionGroup extends ToggleActionGroup {
    public ForceOutputActionGroup() {
	putValue(SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Pin.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));
    }

    /**
     * Compares classes by identity, so a subclass of either simulation tool leaves the group
     * deactivated.
     */
    public void changeContext(Class contextClass) {
	if ((contextClass == SimulationTool.class)
	    || (contextClass == KopSimulationTool.class)) {
	    setActivatedInCurrentContext(true);
	} else {
	    setActivatedInCurrentContext(false);
	}
    }

}
