/*
 * Window action that cascades the owner's internal frames; doIt needs an InternalFrameMDIManager
 * owner and always reports success.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.InternalFrameMDIManager;
import DE.allevel.ad.logo.util.Global;

public class CascadeAction extends LogoAction {
	public CascadeAction() {
		super();
		
		putValue("textKey", "window.cascade");
		putValue(SMALL_ICON, Global.getIcon("Cascade.gif"));
	}
	
	public boolean doIt() {
		((InternalFrameMDIManager)getOwner()).cascadeFrames();
		return true;
	}
}
