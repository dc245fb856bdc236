package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.pdraw.app.LogoComfort;

import javax.swing.Action;

/**
 * Action that toggles the grid mode.
 */
public class EditGridPropertiesAction extends LogoAction {

    
    public EditGridPropertiesAction() 
    {
        // name is used if action appears in a menu
        putValue(Action.NAME, "Gitter");
        putValue("textKey", "format.grid");
    }

    
    /**
     * The grid state lives in the editor, not in this action, and no undo is recorded.
     */
    public boolean doIt() 
    {
    	((LogoComfort) getOwner()).toggleGrid();
        return true;
    }
    
}
