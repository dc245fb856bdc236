/*
 * Redo action that starts inactive and forwards to the owner's action manager. It is excluded
 * under the simulation and online-test tools and while the info window or tool palette panel is
 * active. doIt returns true whether or not anything was redone.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

/**
 * A redo action, delegating to the owner's action manager.
 */
public class RedoAction extends LogoAction {

	public RedoAction() {
		putValue("ShortDescription", "redo");
		putValue("textKey", "edit.redo");
		putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon(
				"Redo.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
		setActivated(false);
		disabledContextVector = new Vector<Object>(2);
		disabledContextVector.add(SimulationTool.class);
		disabledContextVector.add(OnlineTestTool.class);
		disabledContextVector.add("active_panel_controller_id_info_window");
		disabledContextVector
				.add("active_panel_controller_id_tool_palette");
	}

	public boolean doIt() {
		getOwner().getActionManager().redo();
		return true;
	}
}
