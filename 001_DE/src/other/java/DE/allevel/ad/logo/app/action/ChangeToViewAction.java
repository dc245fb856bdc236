package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.ModelFileListener;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.util.Util;

import java.io.File;
import java.util.Iterator;

/**
 * Changes to a logo-view.
 */
public class ChangeToViewAction extends LogoToggleAction implements ModelFileListener {

	// the corresponding view
	protected View fView;

	/**
	 * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
	 */
	public boolean doIt() {
		((MDIManager) getOwner()).changeToView(getView());
		// Returning false makes invokeAction call postAction(false) and record no undo entry.
		return false;
	}

	/**
	 * Returns the view. If the stored view is no longer managed, a managed view
	 * showing the same model is used instead.
	 * 
	 * @return View
	 */
	public View getView() {
		MDIManager mdiManager = (MDIManager) getOwner();

		// If fView is no longer managed, this switches to another managed view of the same model.
		// If there is none, the old view is kept. setView must have been called first.
		if (!mdiManager.getViews().contains(fView)) {
			Iterator i = mdiManager.getViews().iterator();
			View view = null;
			while (i.hasNext()) {
				view = (View) i.next();

				if (view.getModel().equals(fView.getModel())) {
					this.fView = view;
					break;
				}
			}
		}
		return fView;
	}

	/**
	 * @see DE.allevel.ad.logo.app.ModelFileListener#modelFileChanged(Model, File, File)
	 */
	public void modelFileChanged(Model source, File oldFile, File newFile) {
		// Label follows the renamed file, shortened to at most 60 characters.
		putValue(NAME, Util.getCuttedFilename(newFile, 60));
	}

	/**
	 * @see DE.allevel.ad.logo.app.ModelFileListener#modelFileSavedStatusChanged(Model, boolean, boolean)
	 */
	public void modelFileSavedStatusChanged(
		Model model,
		boolean oldStatus,
		boolean newStatus) {
	}

	/**
	 * Sets the view.
	 * 
	 * @param newView The view to set
	 */
	public void setView(View newView) {
		fView = newView;

		// Registering as file listener keeps the label in step with renames of the model's file.
		fView.getModel().addModelFileListener(this);

		File file = newView.getModel().getFile();

		putValue(NAME, Util.getCuttedFilename(file, 60));
		putValue(SMALL_ICON, newView.getEditor().getEditorInfo().getIcon());
	}

}
