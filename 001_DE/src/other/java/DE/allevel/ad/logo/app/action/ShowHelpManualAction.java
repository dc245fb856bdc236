package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Global;

public class ShowHelpManualAction extends LogoAction
{
	public ShowHelpManualAction()
	{
		putValue(SMALL_ICON,Global.getIcon("HelpManualIcon.gif")); //$NON-NLS-1$
		putValue(NAME , "help.manual"); //$NON-NLS-1$
		putValue(TEXT_KEY , "help.manual"); //$NON-NLS-1$
	}

	/**
	Zeigt die Hilfe der Application.

	Returnwert:
	<li> true: Erfolgreich</li>
	*/
	public boolean doIt()
	{
		( ( Application ) getOwner() ).showHelp();
		return true;
	}

}
