package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.ModelFileListener;
import DE.allevel.ad.logo.app.TabbedPaneMDIManager;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.util.Util;

import java.io.File;

import javax.swing.Action;

/**
 * Action for changing to a specifically view of the MDI-Manager.
 */

public class ChangeToViewAction extends LogoToggleAction implements ModelFileListener
{

    protected View fView;

    /**
     * Change to a specitfically view of the MDI-Manager if the LogoAction is performed.
     */
    public boolean doIt()
    {
        ((MDIManager) getOwner()).changeToView(getView());

        // update the status of the corresponding tab
        ((TabbedPaneMDIManager) getOwner()).updateTabStatus(getView());

        // Returning false makes ActionManager treat this switch as nothing done.
        return false;
    }

    public View getView()
  {
		return fView;
	}

    /*
     * If a file is changed, change the name of the action.
     */
    public void modelFileChanged(Model source, File oldFile, File newFile)
    {
        // The action name follows the file name, shortened to 60 characters.
        putValue(Action.NAME, DE.allevel.ad.logo.util.Util.getCuttedFilename(newFile, 60));
    }

    public void modelFileSavedStatusChanged(Model source, boolean oldStatus, boolean newStatus)
    {
    }

    public void setView(View newView)
    {
        fView = newView;
        // A null view registers no listener and leaves name and icon unchanged.
        if (fView == null)
        {
            return;
        }
        fView.getModel().addModelFileListener(this);
        File file = newView.getModel().getFile();
        putValue(Action.NAME, DE.allevel.ad.logo.util.Util.getCuttedFilename(file, 60));
        putValue(Action.SMALL_ICON, newView.getEditor().getEditorInfo().getIcon());
    }
}
