package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Global;

public class ShowHelpAboutAction extends LogoAction
{
	/**
	 * Shows the owner's about dialog; the owner must be an Application.
	 */
	public ShowHelpAboutAction()
	{
		putValue(SMALL_ICON,Global.getIcon("Simulation.gif")); //$NON-NLS-1$
		putValue(NAME ,"about"); //$NON-NLS-1$
		putValue(TEXT_KEY,"help.about"); //$NON-NLS-1$
	}

	/**
	Zeigt den About-Dialog der Application.

	Returnwert:
	<li> true: Erfolgreich</li>
	*/
	public boolean doIt()
	{
		( ( Application ) getOwner() ).showAbout();
		return true;
	}
}
