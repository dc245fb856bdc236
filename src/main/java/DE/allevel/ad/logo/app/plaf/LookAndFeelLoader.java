/*
 * Prepares look and feels at startup by setting the Kunststoff theme and, when os.name contains
 * WINDOWS, registering an extended Windows look and feel with UIManager. Registration only adds
 * the entry to the installed list and does not activate it. Errors in either step are swallowed.
 */
package DE.allevel.ad.logo.app.plaf;

import com.incors.plaf.kunststoff.KunststoffLookAndFeel;
import com.incors.plaf.kunststoff.KunststoffTheme;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public class LookAndFeelLoader {
	
	public void loadAvailableLookAndFeel()
	{
		// The return value is discarded.
		UIManager.getInstalledLookAndFeels();
		
		loadKunststoff();
		
		// Upper-casing makes the WINDOWS match case-insensitive.
		if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") > -1)
		{
		    loadExtendedWindows();
		}
	}
	
	public void loadKunststoff()
	{
		try
		{
			// An instance is built and dropped before the theme is set through the static setter.
			new KunststoffLookAndFeel();

			KunststoffTheme theme = new KunststoffTheme();
			
			KunststoffLookAndFeel.setCurrentTheme(theme);
		}
		catch(Exception e)
		{
			;
		}
	}
	
	public void loadExtendedWindows()
	{
		try
		{
			String windowsLafClassName = "DE.allevel.ad.logo.app.plaf.windows.ExtendedWindowsLookAndFeel";
			// The class is loaded by name and instantiated only to read its display name. If it is
			// missing or its constructor fails, the catch ignores the error and no Windows entry
			// is registered.
			LookAndFeel extWindows = (LookAndFeel)Class.forName(windowsLafClassName).getDeclaredConstructor().newInstance();
			UIManager.LookAndFeelInfo info = new UIManager.LookAndFeelInfo(extWindows.getName(), extWindows.getClass().getName());
			UIManager.installLookAndFeel(info);
		}
		catch(Exception e)
		{
			;
		}
	}
}
