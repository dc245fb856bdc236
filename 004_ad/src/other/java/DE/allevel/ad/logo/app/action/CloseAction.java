/*
 * Closes the view returned by getDrawingView() through Application.closeView, labelling the
 * request with the current mode.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.util.Global;

import javax.swing.Action;

/**
 * Action for closing the current window.
 */

public class CloseAction extends LogoAction
{

    public CloseAction()
    {
        putValue(Action.NAME, "Schlie\u00dfen");
        putValue("textKey", "file.diagram.close");
        putValue("defaultText", "file.diagram.close");
        putValue(Action.SMALL_ICON, Global.getIcon("Close.png"));
    }

    /**
     * Close the current window.
     */
    public boolean doIt()
    {
        boolean result = false;
        View view = null;

        view = getDrawingView();

        String modeType = null;

        // The application's project model state picks "Project"; otherwise "Diagrams" is passed.
        if (Application.getInstance().isProjectModel())
        {
            modeType = "Project";
        }
        else
        {
            modeType = "Diagrams";
        }

        // Only a closeView result of 0 counts as closed; any other code makes doIt return false,
        // which ActionManager passes on to postAction.
        result = Application.getInstance().closeView(view, 2, modeType) == 0;

        return result;
    }
}
