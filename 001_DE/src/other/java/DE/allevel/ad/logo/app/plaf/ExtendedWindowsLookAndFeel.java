package DE.allevel.ad.logo.app.plaf;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import javax.swing.UIDefaults;

public class ExtendedWindowsLookAndFeel extends WindowsLookAndFeel {

	/** <p>Returns the name of this L&F look and feel.</p> */
	public String getName() {
		return "ExtendedWindows Look and Feel";
	}

	/** <p>Returns the description for this L&F look and feel.</p> */
	public String getDescription() {
		return "Improvement of Windows Look and Feel";
	}

	/** <p>Initializes the class defaults for the specified table.</p> */
	protected void initClassDefaults(UIDefaults table) {
		super.initClassDefaults(table);
		// The base class runs first so that this tooltip entry replaces the one the Windows look
		// and feel registers.
		putClassDefault(table, "ToolTipUI", "DE.allevel.ad.logo.app.comp.LogoTooltipUI");
	}

	/** <p>Puts the default value of the specified UI with the class name
	 * "DE.allevel.ad.logo.app.plaf." + uiKey.</p> */
	protected void putClassDefault(UIDefaults table, String uiKey) {
		putClassDefault(table, uiKey, "DE.allevel.ad.logo.app.plaf." + uiKey);
	}

	/** <p>Puts the default value of the specified UI.</p> */
	protected void putClassDefault(UIDefaults table, String uiKey, String className) {
		try {
			// The class is loaded before anything is stored. If loading fails, the exception is
			// printed and the table keeps its existing entry for the key.
			Class classInstance = Class.forName(className);
			table.put(uiKey, className);
			// UIDefaults looks for a Class object stored under the class name before it falls back
			// to loading the class by name.
			table.put(className, classInstance);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
