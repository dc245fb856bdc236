/*
 * File action that closes the active top-level view through the Application singleton and reports
 * success only for a zero result.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Global;

public class CloseAction extends LogoAction {

	public CloseAction() {
		super();
		putValue(NAME, "Schließen");
		putValue("textKey", "file.close");
		putValue("defaultText", "file.close");
		putValue(SMALL_ICON, Global.getIcon("Close.gif"));
	}
	/**
	 * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
	 */
	public boolean doIt() {
		// Application is reached through getInstance rather than getOwner, so the owner's type
		// does not matter here.
		Application application = Application.getInstance();		
		// true only if closeView returns 0
		return(application.closeView(application.getMdiManager().getActiveTopLevelView(), 2) == 0 );
	}
}
