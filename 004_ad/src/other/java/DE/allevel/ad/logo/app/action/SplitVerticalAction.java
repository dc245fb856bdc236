package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.TabbedPaneMDIManager;
import DE.allevel.ad.logo.app.TabbedPaneMenuManager;
import DE.allevel.ad.logo.util.Global;

import javax.swing.Action;

/**
 * This class implements the action of splitting the editor and the project view
 * vertically. It only invokes the method <i>splitView</i> of the MDI manager
 * with the vertical split mode.
 *
 *
 */
public class SplitVerticalAction extends LogoToggleAction
{
    /**
     * Constructor
     *
     */
    public SplitVerticalAction()
    {
        putValue(Action.NAME, "splitVertical");
        putValue("textKey", "window.splitVertical");
        putValue(Action.SMALL_ICON, Global.getIcon("Split3.png"));
        setSelected(false);
    }

    /**
     * Splits the view vertically if this button is selected.
     */
    public boolean doIt()
    {
        // Mode 2 is the vertical split. An unselected button changes nothing but still reports
        // success.
        if(isSelected())
            Application.getInstance().getMdiManager().splitView(2);
        return true;
    }

    /**
     * Checks if this button is selected (Editor is splited ?).
     * If the button is selected this mehtod passes itself to the
     * menu manager as the split action.
     *
     * @return true if this button is selected otherwise false
     */
    public boolean prepareAction()
    {
        // The owner must be a TabbedPaneMDIManager whose menu manager is a TabbedPaneMenuManager.
        // While unselected, the menu manager's split action is left unchanged.
        if(!isSelected())
            return false;

        ((TabbedPaneMenuManager) ((TabbedPaneMDIManager)(getOwner())).getMenuManager())
             .setSplitAction(this);

        return true;
    }
}
