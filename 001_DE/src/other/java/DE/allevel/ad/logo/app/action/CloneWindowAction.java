/*
 * Window action that asks its owner, which must be an MDIManager, to clone a window; doIt always
 * reports success.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.MDIManager;

public class CloneWindowAction extends LogoAction {

	/**
	 * CloneWindowAction constructor.
	 */
	public CloneWindowAction() {
		super();
		
		putValue(NAME, "cloneWindow");
		putValue("textKey", "window.clone");
		// No own icon is loaded; the placeholder from getPlaceholder is shown instead.
		putValue(SMALL_ICON, getPlaceholder());
	}

	/**
	 * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
	 */
	public boolean doIt() {
		((MDIManager)getOwner()).cloneWindow();
		return true;
	}
}
