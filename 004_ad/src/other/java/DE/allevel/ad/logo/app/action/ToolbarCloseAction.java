/*
 * Closes a view from the toolbar. In project mode it closes the whole network project instead;
 * otherwise it closes the held view, or else the current drawing view, in the "Diagrams" group.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.NetworkProject;

import javax.swing.Action;

/**
 * Diese Action schliesst das aktive View
 * 
 */

public class ToolbarCloseAction extends CloseAction {
    /**
     * When non-null, this view is closed in place of the current drawing view.
     */
    private View fViewToClose = null;

    /**
     * Constructor
     */
    public ToolbarCloseAction() {
        super();

        putValue(Action.NAME, "Schlie\u00dfen");
        putValue("textKey", "file.close");
        putValue("defaultText", "file.close");
        putValue(Action.SMALL_ICON, Global.getIcon("Close.png"));
    }

    /**
     * Main method for executing this action.
     */
    public boolean doIt() {
        boolean rw = false;
        // close project
        if (Application.getInstance().isProjectModel()) {
            // The project-mode branch skips view handling and always reports success.
            NetworkProject.getInstance().closeProject(false);
            return true;
        }
        View view = null;
        if (fViewToClose != null) {
            view = fViewToClose;
        }
        else {
            view = getDrawingView();
        }
        // Only a return code of 0 from closeView counts as success; any other code makes doIt
        // return false.
        rw = Application.getInstance().closeView(view, 2,
                "Diagrams") == 0 ? true : false;
        return rw;
    }

}
