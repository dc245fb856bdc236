package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.app.LogoHelp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.CSH;

public class ShowHelpTrackingAction extends LogoAction
{
	public ShowHelpTrackingAction()
	{
		putValue(SMALL_ICON,Global.getIcon("HelpTrackingIcon.gif")); //$NON-NLS-1$
		putValue(NAME , "help.tracking"); //$NON-NLS-1$
		putValue(TEXT_KEY , "help.tracking"); //$NON-NLS-1$
	}

	/**
	Legt einen Listener für die kontextsensitive Hilfe an.

	Returnwert:
	<li> true: Erfolgreich</li>
	*/
	public boolean doIt()
	{
		try
		{
			new CSH.DisplayHelpAfterTracking(LogoHelp.getHelpBroker());
		}catch(ProgramException e)
		{}

		return true;
	}

	public void actionPerformed(ActionEvent ev)
	{
	    // Runs the normal invoke path first, then starts context-help tracking with the triggering
	    // event. doIt has no access to that event.
	    super.actionPerformed(ev);
	    // Startet das Tracking der kontextsensitiven Hilfe mit dem auslösenden Event.
		try
		{
		    // If the help broker cannot be obtained, tracking silently does not start.
		    ActionListener aL = (ActionListener)new CSH.DisplayHelpAfterTracking(LogoHelp.getHelpBroker());
		    aL.actionPerformed(ev);
		}
		catch(ProgramException e)
		{}
	}

}
