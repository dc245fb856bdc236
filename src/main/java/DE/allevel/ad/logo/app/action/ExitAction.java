package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;

/**
 *  Performs an exit of the application.
 */
public class ExitAction extends LogoAction {


	/**
	 * ExitAction constructor.
	 */
	public ExitAction() {
		super();
		putValue("textKey", "file.exit");
	}
	
	public boolean doIt() {
		// Owner must be the Application; its exit result becomes the result of doIt.
		return ((Application)getOwner()).exit();
	}

}
