package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;

public class CloseAllAction extends LogoAction {

	public CloseAllAction() {
		super();
		putValue(NAME, "Alles Schließen");
		putValue("textKey", "file.closeAll");
		putValue("defaultText", "file.closeAll");
	}
	/**
	 * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
	 */
	public boolean doIt() {
		Application application = Application.getInstance();
		// Because needsWaitCursor is true, invokeAction does not read this result and treats the
		// action as done.
		return application.closeAllViews();
	}
	
	/**
	 * Method needsWaitCursor.
	 * @return boolean
	 * 
	 * @see DE.allevel.ad.logo.app.action.LogoAction#needsWaitCursor()
	 */
	public boolean needsWaitCursor() {
		// closing many opened views can take a while
		return true;
	}

}
