package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.ApplicationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A class which contains all Application-Properties and controls the saving and
 * reading from files
 */

public final class LogoProperties {
	private static LogoProperties fSingletonInstance = null; 
	private Properties fProperties = null;

	private LogoProperties() {
		String propertyFile = null;
		propertyFile = getUserPropertyFileName();

		// The per-user file wins. The fallback name is relative, so it is opened from the working
		// directory, not searched on the class path.
		if (!loadProperties(propertyFile)) {
			propertyFile = getPropertyFileName();
			// loadProperties sets a new empty Properties before opening, so even when both loads
			// fail, fProperties is empty but not null.
			if (!loadProperties(propertyFile)) {
				System.out.println("No properties found!");
			}

		}
	}
	public static String findFileInClassPath(String fileName) {
		String totalString = null;
		String helpStr = null;
		int end = 0;
		int lastIndex = 0;
		String pathSeparator = null;
		String fileSeparator = null;
		String classPath = null;
		String NOTFOUND = "not found";
		pathSeparator = System.getProperty("path.separator", NOTFOUND);
		fileSeparator = System.getProperty("file.separator", "\\");
		classPath = System.getProperty("java.class.path", NOTFOUND);
		if (pathSeparator.equals(NOTFOUND) || classPath.equals(NOTFOUND)) {
			return totalString;
		}
		// Entries are tried in class path order and the first hit wins; null means not found. With
		// class path "lib/a.jar:conf" and "Application.ini", an entry that is itself a file ending
		// in that name is returned as is, otherwise "conf/Application.ini" is tried.
		while (true) {
			end = classPath.indexOf(pathSeparator, lastIndex);
			if (end == -1) {
				// The last entry is only tried as a directory holding the file.
				helpStr = new String(classPath.substring(lastIndex));
				helpStr = helpStr + fileSeparator + fileName;
				if (testFileAvailable(helpStr)) {
					totalString = helpStr;
					return totalString;
				}
				return totalString;
			} else {
				helpStr = new String(classPath.substring(lastIndex, end));
				if (testFileAvailable(helpStr)) {
					if (helpStr.regionMatches(true, helpStr.length() - fileName.length(),
							fileName, 0, fileName.length())) {
						totalString = helpStr;
						return totalString;
					}
				}
				helpStr = helpStr + fileSeparator + fileName;
				if (testFileAvailable(helpStr)) {
					totalString = helpStr;
					return totalString;
				}
				lastIndex = end + 1;
			}
		}
	}
	/**
	 * Returns if the file can be opened
	 */
	private static boolean testFileAvailable(String fileName) {
		try {
			File f = new File(fileName);
			// Directories give false; only regular files count.
			return f.isFile();
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * liest einen Property als boolean property aus; Wenn er nicht
	 * existiert/nicht zur Konvertierung paát, wird defaultValue verwended
	 */
	public boolean getBooleanProperty(String key, boolean defaultValue) {
		boolean returnValue = defaultValue;
		String propValue = fProperties.getProperty(key);
		if (propValue != null) {
			try {
				// Any text other than "true" in any case gives false without throwing, so the
				// default is used only when the key is absent. For example, "yes" reads as false.
				returnValue = new Boolean(propValue).booleanValue();
			} catch (Exception ex) {
				// No valid value found.
			}
		}
		return returnValue;
	}

	public double getDoubleProperty(String key, double defaultValue) {
		double returnValue = defaultValue;
		String propValue = fProperties.getProperty(key);
		if (propValue != null) {
			try {
				returnValue = Double.parseDouble(propValue);
			} catch (Exception ex) {
				// No valid value found.
			}
		}
		return returnValue;
	}

	public int getIntProperty(String key, int defaultValue) {
		String propValue = fProperties.getProperty(key);
		int result = defaultValue;
		if (propValue != null) {
			try {
				// Surrounding spaces make parsing fail, so " 12" gives the default.
				result = Integer.parseInt(propValue);
			} catch (Exception e) {
				result = defaultValue;
			}
		}
		return result;
	}
	/**
	 * Reads and returns the Properties of the Application Can return null if the
	 * Properties are not found
	 * 
	 * @param fileName
	 *            The Property-File to load
	 * @return Properties The loaded properties.
	 */
	public static Properties getProperties(String fileName) {
		String propertyFile = null;
		// Relative names are searched on the class path; null means not found or not readable.
		if (new File(fileName).isAbsolute()) {
			propertyFile = fileName;
		} else {
			propertyFile = findFileInClassPath(fileName);
		}

		if (propertyFile != null) {
			/* reads properties from a file */
			try {
				Properties addProps = new Properties();
				FileInputStream appStream = new FileInputStream(propertyFile);
				addProps.load(appStream);
				appStream.close();
				return addProps;
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}
	/**
	 * Liefert alle Propertys zurueck
	 *  
	 */
	public Properties getProperties() {
		return fProperties;
	}
	/**
	 * liest einen Property aus; Wenn er nicht existiert, wird null
	 * zurueckgegeben
	 * 
	 * @param key
	 *            Der Key
	 * 
	 * @return to be returned
	 */
	public String getProperty(String key) {
		return fProperties.getProperty(key);
	}
	/**
	 * liest einen Property aus; Wenn er nicht existiert, wird defaultValue
	 * verwended
	 * 
	 * @param propertyKey
	 *            Der Key
	 * @param defaultValue
	 *            Der Defaultwert des Properties
	 * @return to be returned
	 */
	public String getProperty(String propertyKey, String defaultValue) {
		return fProperties.getProperty(propertyKey, defaultValue);
	}
	/**
	 * liest einen Property als boolean property aus; Wenn er nicht
	 * existiert/nicht zur Konvertierung paát, wird defaultValue verwended
	 *  
	 */
	public boolean getProperty(String propertyKey, boolean defaultValue) {
		String propValue = fProperties.getProperty(propertyKey);
		if (propValue != null) {
			try {
				return new Boolean(propValue).booleanValue();
			} catch (Exception ex) {
				// Fehler, dann defaultValue zurueckgeben
			}
		}
		return defaultValue;
	}

	/**
	 * Return the default property file name.
	 *  
	 */
	private static String getPropertyFileName() {
		return "Application.ini";
	}
	public static String getUserPropertyFileName() {
		return getUserAppHome() + File.separator + "Application.ini";
	}
	/**
	 * Return the user home dir for the application.
	 * 
	 *  
	 */
	public static String getUserAppHome() {
		Version v = Version.getCurrentVersion();
		// With home "/h", file name "app", major 8 and minor 1 this gives "/h/.app8.1".
		return System.getProperty("user.home", "") + File.separator + "."
				+ v.getApplicationFileName() + v.getMajorVersion() + "."
				+ v.getMinorVersion();
	}
	/**
	 * internes singelton pattern 
	 *  
	 */
	public static LogoProperties instance() {
		if (fSingletonInstance == null) {
			fSingletonInstance = new LogoProperties();
		}
		return fSingletonInstance;
	}
	/**
	 * Loads a Property-File of given name; the current Properties are
	 * replaced
	 * 
	 * @param propertyFile
	 *            The Property-File to load
	 * 
	 * @return true if the file was loaded
	 */
	public boolean loadProperties(String propertyFile) {
		try {
			// Replaced before opening, so a failed load leaves an empty set and the previous
			// properties are lost.
			fProperties = new Properties();
			FileInputStream appStream = new FileInputStream(propertyFile);
			fProperties.load(appStream);
			appStream.close();
			return true;
		} catch (IOException ioe) {
			System.out.println("loading " + propertyFile + " failed");
		}
		return false;
	}
	/**
	 * Entfernt ein Property
	 * 
	 * @param propertyKey
	 *            Der Key
	 * 
	 *  
	 */
	public Object removePropertyKey(String propertyKey) {
		return fProperties.remove(propertyKey);
	}
	/**
	 * saves all Properties into file
	 */
	public void saveProperties() {
		String propertyFileName = getUserPropertyFileName();
		File propertyFile = new File(propertyFileName);
		if (!propertyFile.isAbsolute()) {
			propertyFile = new File(findFileInClassPath(propertyFileName));
		}

		if (propertyFile != null) {
			/* Writes properties to a file */
			try {
				// Creates the user directory on the first save.
				if (!propertyFile.getAbsoluteFile().getParentFile().exists()) {
					propertyFile.getAbsoluteFile().getParentFile().mkdirs();
				}
				FileOutputStream appStream = new FileOutputStream(propertyFile);
				fProperties.store(appStream, ApplicationUtil.getName()
						+ " Properties");
				appStream.close();
			} catch (IOException e) {
				// A write failure is only logged; callers are not told.
				Log
						.println("log.err.writeProtected",
								"To store your settings the file '"
										+ propertyFile
										+ "' must be writetable");
			}

		}
	}
	/**
	 * Properties in einem File speichern 
	 *  
	 */
	public static void saveProperties(Properties properties, String fileName)
			throws IOException {
		File propertyFile = new File(fileName);
		if (!propertyFile.isAbsolute()) {
			String foundFile = findFileInClassPath(fileName);
			propertyFile = (foundFile == null) ? null : new File(foundFile);
		}

		if (propertyFile != null) {
			/* Writes properties to a file */
			try {
				if (!propertyFile.getAbsoluteFile().getParentFile().exists()) {
					propertyFile.getAbsoluteFile().getParentFile().mkdirs();
				}
				FileOutputStream appStream = new FileOutputStream(propertyFile);
				properties.store(appStream,
						"LogoSoftComfort DefaultProperties");
				appStream.close();
			} catch (IOException e) {
				// Unlike the instance save, failures reach the caller.
				throw e;
			}
		}
	}
	/**
	 * Setzt einen Property boolean Wert
	 * 
	 *  
	 */
	public Object setBooleanProperty(String key, boolean value) {
		// Stored as "true" or "false", which getBooleanProperty reads back.
		return fProperties.setProperty(key, new Boolean(value).toString());
	}
	/**
	 * Setzt einen Property Int Wert
	 * 
	 *  
	 */
	public void setIntProperty(String key, int value) {
		setProperty(key, String.valueOf(value));
	}
	/**
	 * Sets a Property's Value.
	 * 
	 * @param key
	 *            Der Key
	 * @param value
	 *            Der Wert
	 *  
	 */
	public Object setProperty(String key, String value) {
		// This key is never stored under its own name; it feeds the recent-file slots "file1" to
		// "file4".
		if (key.equals("logo.file1")) {
			return sortFilenames(value);
		}
		return fProperties.setProperty(key, value);
	}
	/**
	 * Puts value into "file1" and shifts the previous entries down to
	 * "file4", stopping at an empty slot or where value was already stored.
	 */
	public Object sortFilenames(String value) {
		Object oldKey = value;

		for (int i = 1; i <= 4; i++) {
			// Each step writes the previous occupant one slot lower. With A, B, C in slots 1 to 3,
			// adding D gives D, A, B, C. Re-adding B to D, A, B gives B, D, A with no duplicate.
			oldKey = fProperties.setProperty("file" + i, (String) oldKey);
			if (oldKey == null) {
				break;
			}
			if (((String) oldKey).equals(value)) {
				break;
			}
		}

		// Null when it stopped at an empty slot, value when it overwrote an earlier copy,
		// otherwise the entry pushed out of "file4".
		return oldKey;
	}
	/**
	 * Setzt Propertys
	 * 
	 *  
	 */
	public void setProperties(Properties properties) {
		fProperties = properties;
	}
}
