package DE.allevel.ad.logo.util;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class Language {
	protected static ResourceBundle cResourceBundle = null;
	protected static Locale cLocale = null;

	public static final String KEYEVENT = "KeyEvent";
	public static final String KEYSTROKE = "KeyStroke";
	public static String BEGIN_MACRO_TAG = "<$";
	public static String END_MACRO_TAG = "$>";
	public static final String RESOURCE_BUNDLE_NAME = "Language";

	static {
		// The first use of this class loads the bundle and may write the language property.
		initialize();
	}

	protected static String getLanguageCountryFromInstall() {
		String[] languages = { "en_US", "de_DE", "pt_PT", "es_ES", "fr_FR",
				"it_IT" };

		String languageCountry = "en_US";

		int resourceBundlePrefixLength = RESOURCE_BUNDLE_NAME.length();

		File directory = new File(".");
		directory = new File(directory.getAbsolutePath());
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// The length check accepts only names of 8 + 17 = 25 characters, such as
				// Language_de_DE.properties.
				if (name.endsWith(".properties") && //Something like this Language_de_DE.properties
						name.startsWith(RESOURCE_BUNDLE_NAME + "_") &&
						name.length() == resourceBundlePrefixLength + 
						"_xx_XX.properties".length())
					return true;
				else
					return false;
			}
		};

		String[] properties = directory.list(filter);
		if (properties.length > 0) {
			int size = languages.length;
			int installedLanguages = properties.length;
			// The outer loop runs over the preferred list, so en_US wins over de_DE whatever order
			// the files are listed in.
			for (int i = 0; i < size; i++)
				for (int j = 0; j < installedLanguages; j++) {
					// This takes characters 9 to 14, e.g. "de_DE".
					String languageKey = properties[j].substring(resourceBundlePrefixLength + 1,
							resourceBundlePrefixLength + 1 + "xx_XX".length());
					if (languages[i].equals(languageKey))
						return languageKey;
				}

			languageCountry = //Take the key of the first installed language
				properties[0].substring(
						resourceBundlePrefixLength + 1,
						resourceBundlePrefixLength + 1 + "xx_XX".length());
		}
		else {
			System.out.println(
					"Wrong working-directory. No property-file found in: " + 
			   		directory.getAbsolutePath());
			languageCountry = "";
		}

		return languageCountry;
	}

	public static Locale getLocale() {
		return cLocale;
	}

	public static String getString(String key) {
		if (cResourceBundle == null)
			return null;

		// Bundle values are read as ISO-8859-1 characters, so each one is turned back into those
		// bytes and decoded as UTF-8; this yields the native text when the file holds UTF-8 bytes.
		// Any failure, including a missing key, returns null.
		try {
			//  returns a string in its native representation
			String retValue = new String(cResourceBundle.getString(key)
					.getBytes("ISO8859_1"), "UTF8");
			retValue = replaceMacros(retValue);
			return retValue;
		} catch (Exception mre) {
			return null;
		}
	}

	public static String getString(String key, String defaultValue) {
		String result = getString(key);
		if (result == null)
			return defaultValue;
		else
			return result;
	}

	public static String getString(String baseKey, String defaultValue,
			Object[] parameter) {
		// With no parameters, up to four '%' are simply removed.
		if (parameter == null)
			parameter = new	String[] { "", "", "", "" };

		String retValue = getString(baseKey, defaultValue);
		// An empty text has no token, so it is returned before nextToken is called.
		if (retValue.length() == 0)
			return retValue;

		int i = 0;

		// replace each '%' delimiter with the next parameter,
		// including a delimiter at the first or last place
		StringTokenizer st= new StringTokenizer(retValue, "%");
		String temp = st.nextToken();

		StringBuffer ret_buffer = new StringBuffer();
		if ((retValue.startsWith("%")) && (i < parameter.length)) {
			ret_buffer.append(parameter[i]);
			i++;
		}
		ret_buffer.append(temp);
		while (st.hasMoreTokens()) {
			if (i < parameter.length) {
				ret_buffer.append(parameter[i]);
				i++;
			}
			temp = st.nextToken();
			ret_buffer.append(temp);
		}
		if ((retValue.endsWith("%")) && (i < parameter.length))
			ret_buffer.append(parameter[i]);

		retValue = ret_buffer.toString();

		return retValue;
	}

	public static String getString(String key, String defaultString, int value) {
		Object obj[] = new Object[1];
		obj[0] = new Integer(value);
		return getString(key, defaultString, obj);
	}

	public static String getString(String key, String defaultString,
			Object value) {
		Object[] obj = new Object[1];
		obj[0] = value;
		return getString(key, defaultString, obj);
	}

	/**
	 * @param baseKey string within Language_xx_XX.properties
	 * @param defaultValue default string
	 * @param ht hash table containing menu item mnemonic and
	 *           accelerator information
	 * @return menu item label text
	 */
	public static String getStringAndAccelerator(String baseKey,
			String defaultValue, Hashtable ht) {
		if (cResourceBundle == null)
			return defaultValue;

		// get mnemonic we know from ~, String now is without ~
		String retValue = getStringAndMnemonic(baseKey, defaultValue, ht);
		// Without a ".accel" key the lookup throws, so the label is returned and no KEYSTROKE is
		// stored.
		try {
			//  returns a string in its native representation
			String accelString = new String(cResourceBundle.getString(
					baseKey + ".accel").getBytes("ISO8859_1"), "UTF8");
			// get keyStroke we know from accel string, store it in hash table
			ht.put(KEYSTROKE, KeyConverter.getKeyStroke(accelString));
			return retValue;
		} catch (Exception mre) {
			return retValue;
		}
	}

	/**
	 * @param baseKey string within Language_xx_XX.properties
	 * @param defaultValue default string
	 * @param ht hash table containing menu item mnemonic and
	 *           accelerator information
	 * @return menu item label text
	 */
	public static String getStringWithAccelerator(String baseKey,
			String defaultValue, Hashtable ht) {
		if (cResourceBundle == null)
			return defaultValue;

		// get mnemonic we know from ~, String now is without ~
		String retValue = getStringAndMnemonic(baseKey, defaultValue, ht);
		try {
			//  returns a string in its native representation
			String accelString = new String(cResourceBundle.getString(
					baseKey + ".accel").getBytes("ISO8859_1"), "UTF8");

			if (accelString != null) {
				KeyStroke ks = KeyConverter.getKeyStroke(accelString);
				// get keyStroke we know from accel string, store it in hash table
				ht.put(KEYSTROKE, ks);
				// append accelerator text to the result String
				StringBuffer temp = new StringBuffer(retValue);
				// The label ends up like "Save   (Ctrl-S)". The delimiter comes from the look and
				// feel, with "-" as the fallback.
				temp.append("   ");
				temp.append("(").append(getAcceleratorText(ks)).append(")");
				retValue = temp.toString();
			}
			return retValue;
		} catch (Exception mre) {
			return retValue;
		}
	}

	/**
	 * Create the acceleratorText for a MenuItem
	 */
	private static String getAcceleratorText(KeyStroke accelerator) {
		String controlKeyStr = "";
		if (accelerator != null ) {
			int modifiers = accelerator.getModifiers();
			String acceleratorDelimiter = UIManager.getString("MenuItem.acceleratorDelimiter");
			if(acceleratorDelimiter == null) { acceleratorDelimiter = "-"; }
			controlKeyStr = KeyEvent.getKeyModifiersText(modifiers) +
				acceleratorDelimiter + KeyEvent.getKeyText(accelerator.getKeyCode());
		}
		return controlKeyStr;
	}

	/**
	 * @param baseKey string within Language_xx_XX.properties
	 * @param defaultValue default string
	 * @param ht hash table containing menu item mnemonic and
	 *           accelerator information
	 * @return menu item label text
	 */
	private static String getStringAndMnemonic(String baseKey,
			String defaultValue, Hashtable ht) {
		String retValue;
		try {
			//  returns a string in its native representation
			retValue = new String(cResourceBundle.getString(baseKey)
					.getBytes("ISO8859_1"), "UTF8");
			retValue = replaceMacros(retValue);
		} catch (Exception mre) {
			retValue = defaultValue;
		}

		// extract mnemonic character and add to hash table
		int index = retValue.indexOf('~');
		// A '~' in the last place is not a mnemonic and is kept. Only the first '~' is removed.
		if ((index != -1) && (index != retValue.length()-1)){
			// note: only first mnemonic character is used
			ht.put(KEYEVENT, new Integer(KeyConverter.getKeyEvent(
					retValue.substring(index+1,index+2))));

			// cut '~' character
			String temp = retValue.substring(0,index);
			temp = temp + retValue.substring(index+1);
			retValue = temp;
		}
		return retValue;
	}

	/**
	 * @param key string within Language_xx_XX.properties
	 * @param defaultValue default string
	 * @return menu item label text
	 */
	public static String getStringNoTilde(String key,
			String defaultValue) {

		if (cResourceBundle == null)
			return defaultValue;
		String retValue = "";
		try {
			//  returns a string in its native representation
			retValue = new String(cResourceBundle.getString(key).
					getBytes("ISO8859_1"), "UTF8");
			retValue = replaceMacros(retValue);

			// cut '~' character if exist
			int index = retValue.indexOf('~');
			// Unlike getStringAndMnemonic, this also removes a trailing '~'.
			if (index != -1){
				String temp = retValue.substring(0,index);
				temp = temp + retValue.substring(index+1);
				retValue = temp;
			}
		} catch (Exception mre) {
			return defaultValue;
		}

		return retValue;
	}

	private static void initialize() {
		String languageCountry;

		LogoProperties logoProperties = LogoProperties.instance();
		languageCountry = logoProperties.getProperty("language");
		boolean isLanguageSet = true;

		if (languageCountry == null || languageCountry.equals("")) {
			isLanguageSet = false;
			languageCountry = getLanguageCountryFromInstall();
		}

		StringTokenizer st = new StringTokenizer(languageCountry, "_");
		String language = st.hasMoreTokens() ? st.nextToken() : "";
		String country;
		if (st.hasMoreTokens())
			country = st.nextToken();
		else
			country = "US";

		try {
			cLocale = new Locale(language, country);
			// This changes the default locale for the whole JVM.
			Locale.setDefault(cLocale);
			cResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME,
					cLocale);
		} catch (MissingResourceException mre) {
			// The bundle is still null at this point, so the default text is logged.
			Log.println(getString("log.err.languagePropertyNotFound",
					"Language-Property not found"));
			Log.out.println("Language not found");
			cResourceBundle = null;
		}

		// A detected language is saved, so later starts use the stored value instead of scanning
		// again.
		if (! isLanguageSet) {
			logoProperties.setProperty("language", languageCountry);
			logoProperties.saveProperties();
		}
	}

	/**
	 * Only the first begin tag and the first end tag are used; the rest of the text is handled
	 * recursively. Expanded values pass through getString again, so macros inside them are
	 * resolved too. For example, "Press <$key.ok$> now" becomes "Press " + the value of key.ok + "
	 * now".
	 */
	public static String replaceMacros(String source) {
		//Replaces String objects in the form <$String$> with their language dependent values.
		if (source == null)
			return source;

		int beginMacroPosition = source.indexOf(BEGIN_MACRO_TAG);
		if (beginMacroPosition == -1)
			return source;

		int endMacroPosition = source.indexOf(END_MACRO_TAG);
		// The check rejects "<$>", where the two tags overlap. If the end tag comes before the
		// begin tag, the text is returned unchanged even if a proper pair follows.
		if (endMacroPosition == -1 || endMacroPosition <= beginMacroPosition + 1)
			return source;

		//Extract the macro to resolve and replace it.
		String macroName = source.substring(beginMacroPosition + 2,
				endMacroPosition);
		String expandedMacro = getString(macroName, macroName);
		return source.substring(0, beginMacroPosition) + expandedMacro +
			replaceMacros(source.substring(endMacroPosition + 2));
	}
}
