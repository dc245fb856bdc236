/*
 * Adds optional Swing look-and-feels: it sets the Kunststoff theme and, only on Windows hosts,
 * registers an extended Windows look-and-feel in UIManager's installed list. Any Exception thrown
 * while doing this is ignored, so the application carries on with whatever look-and-feels were
 * already available.
 */
package DE.allevel.ad.logo.app.plaf;

import com.incors.plaf.kunststoff.KunststoffLookAndFeel;
import com.incors.plaf.kunststoff.KunststoffTheme;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public class LookAndFeelLoader {

	public LookAndFeelLoader() {

	}

	public void loadAvailableLookAndFeel() {

		UIManager.getInstalledLookAndFeels ();

		loadKunststoff();
		// The OS name is upper-cased first, so any name containing "windows" in any letter case
		// matches.
		if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") > -1) {
            loadExtendedWindows();
		}

	}

	public void loadKunststoff() {
		try {
		new KunststoffLookAndFeel();
		KunststoffLookAndFeel.setCurrentTheme(new KunststoffTheme());
		} catch (Exception e) {
		}
	}

	public void loadExtendedWindows() {
		try {
			LookAndFeel wi = new ExtendedWindowsLookAndFeel();
			// Only the display name and the class name are registered, and UIManager creates its
			// own instance from that class name when this look-and-feel is selected.
			UIManager.LookAndFeelInfo laf = new UIManager.LookAndFeelInfo(wi.getName(),wi.getClass().getName());
			UIManager.installLookAndFeel(laf);
		} catch (Exception e) {
		}
	}
}
