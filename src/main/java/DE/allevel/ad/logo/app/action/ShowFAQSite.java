package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.util.LogoProperties;

/**
Startet über "Start" ein externes Programm zur Anzeige der FAQ.
*/
public class ShowFAQSite extends LogoAction
{
	/**
	 * Static, so all instances share the last started process, and each run overwrites it.
	 */
	protected static Process cHelpProcess = null;

	public ShowFAQSite()
	{
		putValue(NAME ,"ShowFAQ"); //$NON-NLS-1$
		putValue(TEXT_KEY,"help.showFAQ"); //$NON-NLS-1$
	}

	public boolean doIt()
	{
		Runtime runtime = Runtime.getRuntime();
		String[] cmdArr = new String[2];

		try
		{
			// Startet die Datei über "Start" (nur Windows).
			cmdArr[0]="";//$NON-NLS-1$;
			if (cmdArr[0]=="")//$NON-NLS-1$
				cmdArr[0] = "Start";//$NON-NLS-1$

			String language = LogoProperties.instance().getProperty("language"); //$NON-NLS-1$
			// Only the first two characters of the language are used. A shorter value throws, and
			// the exception is caught below.
			if (language != null) cmdArr[1]="http://support.example/view/cs/" + language.substring(0,2) + "/11050996/index.html";//$NON-NLS-1$ //$NON-NLS-2$
			else
			{
				cmdArr[1]="http://support.example/view/cs/de/11050996/index.html";//$NON-NLS-1$
				cmdArr[1]="http://support.example/view/cs/de/11050996/index.html";//$NON-NLS-1$
			}





		cHelpProcess = runtime.exec( new String[] { "cmd", "/c", cmdArr[0], cmdArr[1] } );//$NON-NLS-1$ //$NON-NLS-2$

		}
		catch(Exception e)
		{
			// Any failure to start is only printed.
			System.out.println(e);
		}
		// Always reports false, even after a successful start.
		return false;
	}
}
