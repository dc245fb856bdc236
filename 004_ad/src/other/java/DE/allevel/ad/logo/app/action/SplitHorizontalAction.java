package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.TabbedPaneMDIManager;
import DE.allevel.ad.logo.app.TabbedPaneMenuManager;
import DE.allevel.ad.logo.util.Global;

import javax.swing.Action;

/**
 * This class implements the action of splitting the editor and the project view
 * horizontally. It only invokes the method <i>splitView</i> of the MDI manager
 * with the horizontal split mode.
 * 
 */
public class SplitHorizontalAction extends LogoToggleAction
{
    /**
     * Constructor
     * 
     */
    public SplitHorizontalAction()
    {
        super();
        putValue(Action.NAME, "splitHorizontal");
        putValue("textKey", "window.splitHorizontal");
        putValue(Action.SMALL_ICON, Global.getIcon("Split2.png"));
        setSelected(false);
    }
    
    /**
     * Splits the view horizontally if this button is selected.
     */
    public boolean doIt()
    {
        // Mode 1 is the horizontal split. An unselected button changes nothing but still reports
        // success.
        if(isSelected())
            Application.getInstance().getMdiManager().splitView(1);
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
