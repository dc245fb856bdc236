package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import javax.swing.Action;

/**
 * This action shows the About dialog of the application.
 */
public class ShowHelpAboutAction 
	extends LogoAction 
{	
	public ShowHelpAboutAction() 
	{
		putValue(Action.SMALL_ICON,
			ImageScaleUtil.getInstance().getScaleIcon("About.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
		putValue(Action.NAME, "about");
		putValue(TEXT_KEY,"help.about"); //$NON-NLS-1$
	}
	
	/**
	 * This method realizes the execution of the Action ShowHelpAboutAction.
	 * It shows the About dialog.
	 */
	public boolean doIt() {
		((Application)getOwner()).showAbout();

		// Always reports success; the owner must be an Application for the cast above to work.
		return true;
	}
}
