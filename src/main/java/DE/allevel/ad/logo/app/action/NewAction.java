/*
 * Creates a new document. In project mode it fetches NewProjectAction from the application's
 * action factory and runs it through the action manager. Otherwise it asks the owning Application
 * for a new document.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.action.NewProjectAction;

import javax.swing.Action;

/**
 * Action to create a new document.
 */
public class NewAction extends LogoAction {
	
	public NewAction() {
		putValue(Action.NAME, "Neu");			//$NON-NLS-1$
		putValue(TEXT_KEY,"file.new");		//$NON-NLS-1$
		putValue(Action.SMALL_ICON,ImageScaleUtil.getInstance().getScaleIcon("New.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));	//$NON-NLS-1$
	}
	
	public boolean doIt() {
		if (Application.getInstance().isProjectModel()) {
			// The cast assumes the factory returns a NewProjectAction for this class name.
			NewProjectAction newProjectAction = (NewProjectAction)Application.getInstance().getActionFactory()
					.getAction("DE.allevel.ad.net.action.NewProjectAction");
			Application.getInstance().getActionManager().invokeAction(newProjectAction);
		} else {
			((Application)getOwner()).newDocument();
		}
		return true;
	}
	
	/**
	 * Always true, so a wait cursor is requested while the new document or project is created.
	 */
	public boolean needsWaitCursor() {
		return true;
	}
}
