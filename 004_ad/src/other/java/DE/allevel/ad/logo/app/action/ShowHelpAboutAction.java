/*
 * Help action that asks the owning Application, which must be set as owner, to show its about
 * dialog.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Global;

public class ShowHelpAboutAction extends LogoAction
{

public ShowHelpAboutAction()
{
	super();

	putValue(SMALL_ICON, Global.getIcon("About.png"));
	putValue(NAME, "about");
	putValue(TEXT_KEY, "help.about");

}


/**
 * Show the about dialog.
 */
public boolean doIt()
{
	((Application)getOwner()).showAbout();
	return true;
}

}
