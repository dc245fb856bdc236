/*
 * Closes every view through Application.closeAllViews, passing a mode label chosen like
 * CloseAction's.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;

import javax.swing.Action;

/**
 * Action for closing all windows.
 */
public class CloseAllAction extends LogoAction
{

    public CloseAllAction()
    {
        putValue(Action.NAME, "Alles Schlie\u00dfen");
        putValue("textKey", "file.closeAll");
        putValue("defaultText", "file.closeAll");
    }

    /**
     * Close all windows.
     */
    public boolean doIt()
    {
        Application application = Application.getInstance();
        String modeType = null;

        // Project model gives "Project", otherwise "Diagrams".
        if (Application.getInstance().isProjectModel())
        {
            modeType = "Project";
        }
        else
        {
            modeType = "Diagrams";
        }

        return application.closeAllViews(modeType);
    }

    /**
     * Returning true makes ActionManager run doIt inside a WaitCursorThread on the owner's window.
     */
    public boolean needsWaitCursor()
    {
        return true;
    }

}
