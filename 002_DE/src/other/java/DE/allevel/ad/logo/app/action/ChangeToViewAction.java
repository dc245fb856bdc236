package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.ModelFileListener;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.util.Util;

import java.io.File;

/**
 * Changes the current MDI window to a specific view.
 */
public class ChangeToViewAction extends LogoToggleAction implements ModelFileListener {
	protected View fView;

	/**
	 * @see LogoAction#doIt()
	 */
	public boolean doIt() {
		((MDIManager) getOwner()).changeToView(getView());
		((AbstractTabbedPaneMDIManager) getOwner()).updateTabStatus(getView());
		// Returning false makes invokeAction treat this as no change, so the undo lists are not
		// touched. The owner must be both an MDIManager and an AbstractTabbedPaneMDIManager.
		return false;
	}
	
	public View getView() {
		return fView;
	}
	/**
	 * a change of the File won't trigger a call to setView, so we have to catch
	 * that event seperately to update our Name.
	 * @see ModelFileListener#modelFileChanged(Model, File, File)
	 */
	public void modelFileChanged(Model source, File oldFile, File newFile) {
		putValue(LogoAction.NAME, Util.getCuttedFilename(newFile, 60));
	}
	
	public void modelFileSavedStatusChanged(Model model, boolean oldStatus, boolean newStatus) {}

	public void setView(View newView) {
		this.fView = newView;
		// A null view only clears the field. The name and icon keep their previous values.
		if (this.fView == null)
			return;
		
		// Renaming the model file does not call setView, so file changes are tracked through this
		// listener.
		fView.getModel().addModelFileListener(this);
		File file = newView.getModel().getFile();
		putValue(LogoAction.NAME, Util.getCuttedFilename(file, 60));
		putValue(LogoAction.SMALL_ICON, newView.getEditor().getEditorInfo().getIcon());
	}
}
