/*
 * Menu action that asks the owning LogoComfort editor to determine the Logo, and reports through
 * needsWaitCursor that it wants a wait cursor.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.pdraw.app.LogoComfort;

import javax.swing.Action;

public class DeterminLogoAction extends LogoAction {

   public DeterminLogoAction() 
   {
    // name is used if action appears in a menu
    putValue(Action.NAME, "determineLogo");
    putValue("textKey", "extra.determineLogo");
    putValue(Action.SMALL_ICON, getPlaceholder());
 }

 /** 
	 * Performs the action.
	 */
	public boolean doIt() {
		
		LogoComfort comfort = (LogoComfort) getOwner();
		comfort.determineLogo();
		
		return true;
	}
    
    /**
     * Returns true unconditionally, whatever state the editor is in.
     */
    public boolean needsWaitCursor() 
    {
        return true;
    }
}
