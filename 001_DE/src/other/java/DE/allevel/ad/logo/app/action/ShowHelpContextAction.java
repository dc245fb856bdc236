/*
 * Opens the JavaHelp window at the topic given by setHelpID and attaches it to the window set with
 * setActivationWindow. If no ID string is set, or no ID can be built from it, the help set's home
 * topic is shown instead.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.app.LogoHelp;

import java.awt.Window;

import javax.help.DefaultHelpBroker;
import javax.help.Map;

public class ShowHelpContextAction extends LogoAction
{
	String fHelpIdString = null;

	public ShowHelpContextAction()
	{
		putValue(SMALL_ICON,Global.getIcon("HelpContextIcon.gif")); //$NON-NLS-1$
		putValue(NAME , "contextHelp"); //$NON-NLS-1$
		putValue(TEXT_KEY , "help.base"); //$NON-NLS-1$
	}

	/**
	 *	Executes the action
	 */
	public boolean doIt()
	{
		Map.ID id = null;
		if( fHelpIdString != null )
		{
			// A failure to build the ID is swallowed on purpose, so the home topic below takes
			// over.
			try
			{
				id = Map.ID.create(fHelpIdString, LogoHelp.getHelpSet());
			}catch(Exception e)
			{
				id =null;
			}
		}

		try
		{
			if (id == null)
				id = LogoHelp.getHelpSet().getHomeID();

			// With the boolean property LogHelpString set, the requested ID string is logged,
			// which prints null when no ID was set.
			if(LogoProperties.instance().getBooleanProperty("LogHelpString", false) )
				Log.print("\nHelpString: " + fHelpIdString); //$NON-NLS-1$

			// Das Hilfefenster wird dem aktivierenden Fenster zugeordnet.
			DefaultHelpBroker hb = LogoHelp.getHelpBroker();
			hb.setCurrentID( id );
			// If setActivationWindow was never called, null is passed to the broker here.
			hb.setActivationWindow( getActivationWindow() );
			hb.setDisplayed( true );

		}catch (ProgramException e)
		{
			System.out.println(e.getUser());
		}catch(Exception e)
		{
			// setDisplayed() kann hier eine Exception werfen:
			System.out.println("Exception in showHelp caught"); //$NON-NLS-1$
		}
		// Returns true even when the help could not be shown; errors are only printed to standard
		// output.
		return true;
	}

	// Dieses Fenster wird vom HelpBroker als aktivierendes Fenster benutzt
	private Window               fActivationWindow;
	public Window getActivationWindow()
	{
		return fActivationWindow;
	}
	public void setActivationWindow(Window newActivationWindow)
	{
		fActivationWindow = newActivationWindow;
	}

	/**
	 * Sets the help ID.
	 */
	public void setHelpID(String helpString)
	{
		fHelpIdString = helpString;
	}
}
