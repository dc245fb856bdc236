/*
 * Window action that arranges the owner's internal frames vertically; the owner must be an
 * InternalFrameMDIManager, or doIt throws ClassCastException.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.InternalFrameMDIManager;
import DE.allevel.ad.logo.util.Global;

public class ArrangeVerticalAction extends LogoAction {
	
	/**
	 * ArrangeVerticalAction constructor.
	 */
	public ArrangeVerticalAction() {
		super();
		
		// The textKey is a language key, read through Language by ActionManager.
		putValue("textKey", "window.vertical");
		putValue(SMALL_ICON, Global.getIcon("ArrangeVertical.gif"));
	}
	/**
	 * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
	 */
	public boolean doIt() {
		((InternalFrameMDIManager)getOwner()).arrangeVertical();
		return true;
	}
}
