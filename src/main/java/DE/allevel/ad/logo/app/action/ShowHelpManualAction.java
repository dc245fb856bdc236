/*
 * Opens the help manual: doIt casts the action's owner to Application and calls its showHelp
 * method, then always returns true.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

/**
 *  Die Klasse ShowHelpManualAction zeigt das Hilfehandbuch an.
 */
public class ShowHelpManualAction extends LogoAction {

	public ShowHelpManualAction() {
		putValue(SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("HelpManualIcon.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));
		putValue(NAME, "help.manual");
    putValue("textKey", "help.manual");
	}

	@Override
    public boolean doIt(){
		// The owner must be the Application; any other owner type makes this cast throw
		// ClassCastException.
		Application application = (Application) getOwner();
		application.showHelp();
		return true;
	}
}
