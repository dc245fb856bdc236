/*
 * Toggles the offline message test: when run, the action reads its own selected state and passes
 * it to the simulation tool of the active view's editor.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;

import javax.swing.Action;

/**
 * Toggle action that switches the display of messages in the offline
 * simulation of the active view.
 */
public class EnableMsgOfflineAction extends LogoToggleAction
{
	private LogoComfort fEditor;

	public EnableMsgOfflineAction()
	{
		putValue(Action.NAME, "MessageOfflineTest");
		putValue("textKey", "offlineTestControl.showMessage");
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Show Message Grid.png",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR));
	}

	public boolean doIt()
	{
		// The editor is looked up again on every run, so the flag goes to whichever view is active
		// at that moment. Its editor must be a LogoComfort whose tool is a SimulationTool, or the
		// casts fail.
		fEditor = (LogoComfort) (Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor());
		((SimulationTool) fEditor.tool()).setMsgOfflineTestEnabled(isSelected());
		return true;
	}
}
