/*
 * Undo action that delegates to the owning editor's action manager; it starts deactivated and is
 * disabled in the simulation, online test, info window and tool palette contexts.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

/**
 * Undoes last operation
 * 
 */

public class UndoAction extends LogoAction
{
	public UndoAction()
	{
		putValue("ShortDescription", "undo"); //$NON-NLS-1$
		putValue("textKey", "edit.undo"); //$NON-NLS-1$
		putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon("Undo.png",
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
		// Created in the inactive state rather than relying on the parent's default.
		setActivated(false);

		// Override initialisation in parent with this context data
		disabledContextVector = new Vector<>(2);
		disabledContextVector.add(SimulationTool.class);
		disabledContextVector.add(OnlineTestTool.class);
		disabledContextVector.add("active_panel_controller_id_info_window");
		disabledContextVector.add("active_panel_controller_id_tool_palette");

	}

	@Override
	public boolean doIt()
	{
		// The whole undo is done by the action manager; doIt returns true whether or not anything
		// was undone.
		getOwner().getActionManager().undo();

		return true;
	}
}
