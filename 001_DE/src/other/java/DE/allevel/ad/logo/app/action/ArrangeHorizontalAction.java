/*
 * Window action that arranges the owner's internal frames horizontally; the owner must be an
 * InternalFrameMDIManager, or doIt throws ClassCastException.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.InternalFrameMDIManager;
import DE.allevel.ad.logo.util.Global;

public class ArrangeHorizontalAction extends LogoAction {
	
	/**
	 * ArrangeHorizontalAction constructor.
	 */
	public ArrangeHorizontalAction() {
		super();
		
		// The textKey is a language key, read through Language by ActionManager.
		putValue("textKey", "window.horizontal");
		putValue(SMALL_ICON, Global.getIcon("ArrangeHorizontal.gif"));
	}
	/**
	 * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
	 */
	public boolean doIt() {
		((InternalFrameMDIManager)getOwner()).arrangeHorizontal();
		return true;
	}
}
