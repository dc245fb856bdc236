package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The class LogoProperties to load and save properties.
 * </p>
 * <p>
 * Singelton.
 * </p>
 * <p>
 * Filename: LogoProperties.java
 * </p>
 */

public final class LogoProperties
{
	/**
	 * Singelton Instance.
	 */
	private static LogoProperties fSingletonInstance = null;

	/**
	 * Filename
	 */
	private static String fFileName;

	/**
	 * Properties
	 */
	private Properties fProperties = null;

	/**
	 * Constructor of LogoProperties;
	 */
	private LogoProperties()
	{
		// The file in the user's home directory takes precedence over Application.ini. The second
		// name is relative, so it is opened against the working directory, not searched in the
		// class path.
		String propertyFile = null;

		propertyFile = getUserPropertyFileName();
		if (loadProperties(propertyFile))
		{
			return;
		}
		propertyFile = getPropertyFileName();
		if (loadProperties(propertyFile))
		{
			return;
		}
		// fProperties is still a new, empty Properties object here because loadProperties always
		// creates one first, so later getters do not fail on a missing file.
		System.out.println( "No properties found!" );
	}

	/**
	 * Search the filename in classpath.
	 * 
	 * @param fileName
	 *            java.lang.String Filname of the file to test.
	 * @return String
	 */
	public static String findFileInClassPath(String fileName)
	{
		String totalString = null;
		int lastIndex = 0;
		String NOTFOUND = "not found";
		String pathSeparator = System.getProperty( "path.separator", NOTFOUND );
		String fileSeparator = System.getProperty( "file.separator", "\\" );
		String classPath = System.getProperty( "java.class.path", NOTFOUND );

		if (pathSeparator.equals( NOTFOUND ) || classPath.equals( NOTFOUND ))
		{
			return totalString;
		}

		// Each class path entry is tried in order. An entry that is itself a file whose name ends
		// with fileName (ignoring case) is returned as it is; otherwise entry + separator +
		// fileName is tried. For "lib/a.jar:conf" this tries "lib/a.jar",
		// "lib/a.jar/Application.ini" and then "conf/Application.ini". The result is null if
		// nothing matches.
		while (true)
		{
			int index = classPath.indexOf( pathSeparator, lastIndex );
			String helpStr;
			if (index == -1)
			{
				helpStr = classPath.substring( lastIndex );
				helpStr += fileSeparator + fileName;
				if (testFileAvailable( helpStr ))
				{
					totalString = helpStr;
				}
				break;
			}

			helpStr = classPath.substring( lastIndex, index );
			if (testFileAvailable( helpStr ))
			{
				if (helpStr.regionMatches( true, helpStr.length() - fileName.length(), fileName, 0,
						fileName.length() ))
				{
					totalString = helpStr;
					break;
				}
			}

			helpStr += fileSeparator + fileName;
			if (testFileAvailable( helpStr ))
			{
				totalString = helpStr;
				break;
			}

			lastIndex = index + 1;
		}
		return totalString;
	}

	/**
	 * Test if a file exists and associated to a file.
	 * 
	 * @param fileName
	 *            java.lang.String File name to test.
	 */
	private static boolean testFileAvailable(String fileName)
	{
		try
		{
			File f = new File( fileName );
			// This is true only for an existing regular file; a directory gives false.
			return f.isFile();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * 
	 * @param key
	 *            String
	 * @param defaultValue
	 *            boolean
	 * @return boolean
	 */
	public boolean getBooleanProperty(String key, boolean defaultValue)
	{
		String propValue = fProperties.getProperty( key );
		if (propValue != null)
		{
			try
			{
				// Only "true" in any case gives true. Any other present value, such as "yes",
				// gives false rather than defaultValue.
				return new Boolean( propValue ).booleanValue();
			}
			catch (Exception e)
			{
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * 
	 * @param key
	 *            String
	 * @param defaultValue
	 *            double
	 * @return double
	 */
	public double getDoubleProperty(String key, double defaultValue)
	{
		String propValue = fProperties.getProperty( key );
		if (propValue != null)
		{
			try
			{
				return Double.parseDouble( propValue );
			}
			catch (Exception e)
			{
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * 
	 * @param key
	 *            String
	 * @param defaultValue
	 *            int
	 * @return int
	 */
	public int getIntProperty(String key, int defaultValue)
	{
		String propValue = fProperties.getProperty( key );
		if (propValue != null)
		{
			try
			{
				// A value that is not a whole number returns defaultValue.
				return Integer.parseInt( propValue );
			}
			catch (Exception e)
			{
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * Create a new Properties object from a ini file.
	 * 
	 * @return Properties - Object
	 * @param fileName
	 *            java.lang.String Name of ini file.
	 */
	public static Properties getProperties(String fileName)
	{
		String propertyFile = null; // Volständiger Dateiname

		// An absolute name is used as given and a relative one is searched in the class path. The
		// result is null if the file is not found or cannot be read.
		if (new File( fileName ).isAbsolute())
		{
			propertyFile = fileName;
		}
		else
		{
			propertyFile = findFileInClassPath( fileName );
		}

		if (propertyFile != null)
		{
			FileInputStream appStream = null; // Stream der mit der
												// Prop Datei verbunden wird

			try
			{
				Properties addProps = new Properties();
				appStream = new FileInputStream( propertyFile );
				addProps.load( appStream );
				appStream.close();
				return addProps;
			}
			catch (IOException e)
			{
				return null;
			}

		}
		return null;
	}

	/**
	 * 
	 * @return Properties
	 */
	public Properties getProperties()
	{
		return fProperties;
	}

	/**
	 * 
	 * @param key
	 *            String
	 * @return String
	 */
	public String getProperty(String key)
	{
		return fProperties.getProperty( key );
	}

	/**
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public String getProperty(String key, String defaultValue)
	{
		return fProperties.getProperty( key, defaultValue );
	}

	/**
	 * 
	 * @param key
	 *            java.lang.String
	 * @param defaultValue
	 *            boolean
	 * @return boolean
	 */
	public boolean getProperty(String key, boolean defaultValue)
	{
		String propValue = fProperties.getProperty( key );
		if (propValue != null)
		{
			try
			{
				return new Boolean( propValue ).booleanValue();
			}
			catch (Exception e)
			{
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * Returns the name of the default property file.
	 * 
	 * @return String
	 */
	private static String getPropertyFileName()
	{
		return "Application.ini";
	}

	/**
	 * 
	 * @return
	 */
	public static String getUserPropertyFileName()
	{
		// Properties liegen im Home-Verzeichnis des Benutzers.
		Version version = Version.getCurrentVersion();

		// The result is home + "/." + application file name + major + "." + minor +
		// "/Application.ini", always with "/" as the separator; with major 2 and minor 5 the
		// directory ends in "2.5".
		return System.getProperty( "user.home", "" ) + "/." +
				version.getApplicationFileName() + version.getMajorVersion() + "." +
				version.getMinorVersion() + "/" +
				getPropertyFileName();
	}

	/**
	 * get the current LogoProperty Singelton
	 * 
	 * @return LogoProperties
	 */
	public static LogoProperties instance()
	{
		// The instance is created on the first call, and its constructor reads the property files
		// at that point.
		if (fSingletonInstance == null)
		{
			fSingletonInstance = new LogoProperties();
		}
		return fSingletonInstance;
	}

	/**
	 * Loads properties from file
	 * 
	 * @return boolean
	 * @param propertyFile
	 *            java.lang.String Filename
	 */
	public boolean loadProperties(String propertyFile)
	{
		try
		{
			// The previous properties are replaced before the read. If the read fails, the object
			// keeps an empty or partly filled set.
			fProperties = new Properties();
			FileInputStream appStream = new FileInputStream( propertyFile );
			fProperties.load( appStream );
			appStream.close();
			return true;
		}
		catch (java.io.IOException ioe)
		{
			System.out.println( "loading " + propertyFile + " failed" );
			return false;
		}
	}

	/**
	 * remove a property key from the property object.
	 * 
	 * @param propertyKey
	 *            java.lang.String
	 * @return oldValue of this key
	 */
	public Object removePropertyKey(String propertyKey)
	{
		return fProperties.remove( propertyKey );
	}

	/**
	 * Saves the current properties object.
	 * 
	 * @return void
	 */
	public void saveProperties()
	{
		String propertyFileName = getUserPropertyFileName();
		File propertyFile = new File( propertyFileName );
		if (!propertyFile.isAbsolute())
		{
			propertyFile = new File( findFileInClassPath( propertyFileName ) );
		}

		if (propertyFile != null)
		{
			FileOutputStream appStream = null; // Stream der mit der
												// Prop Datei verbunden wird

			try
			{
				// Missing parent directories are created so that a first save into a new version
				// directory succeeds.
				if (!propertyFile.getAbsoluteFile().getParentFile().exists())
				{
					propertyFile.getAbsoluteFile().getParentFile().mkdirs();
				}
				appStream = new FileOutputStream( propertyFile );
				fProperties.store( appStream, Application.getName() + " Properties" );
				appStream.close();
			}
			catch (IOException e)
			{
				// A failed write is only logged; the caller is not told.
				Log.println(
						"log.err.writeProtected",
						"To store your settings the file '" + propertyFile +
						"' must be writetable" );
			}

		}
	}

	/**
	 * Save properties in a inifile
	 * 
	 * @param properties
	 *            Properties
	 * @param fileName
	 *            java.lang.String
	 */
	public static void saveProperties(Properties properties, String fileName) throws IOException
	{
		File propertyFile = new File( fileName );
		if (!propertyFile.isAbsolute())
		{
			propertyFile = new File( findFileInClassPath( fileName ) );
		}

		if (propertyFile != null)
		{

			try
			{
				if (!propertyFile.getAbsoluteFile().getParentFile().exists())
				{
					propertyFile.getAbsoluteFile().getParentFile().mkdirs();
				}
				FileOutputStream appStream = new FileOutputStream( propertyFile );
				properties.store( appStream, "LogoSoftComfort DefaultProperties" );
				appStream.close();
			}
			catch (IOException e)
			{
				// Unlike the instance method, this variant passes write failures to the caller.
				throw e;
			}

		}
	}

	/**
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public Object setBooleanProperty(String key, boolean value)
	{
		return fProperties.setProperty( key, new Boolean( value ).toString() );
	}

	/**
	 * set filename
	 * 
	 * @param fileName
	 *            java.lang.String
	 */
	public static void setFileName(String fileName)
	{
		fFileName = fileName;
	}

	public void setIntProperty(String key, int value)
	{
		setProperty( key, String.valueOf( value ) );
	}

	/**
	 * Set or adds proerty.
	 * 
	 * @param key
	 *            java.lang.String
	 * @param value
	 *            java.lang.String
	 */
	public Object setProperty(String key, String value)
	{
		// "logo.file1" is not stored under its own key. It feeds the recent-file list in "file1"
		// to "file4".
		if (key.equals( "logo.file1" ))
		{
			return sortFilenames( value );
		}
		else
			return fProperties.setProperty( key, value );
	}

	/**
	 * This moves value to "file1" and shifts the older entries down. With A, B, C stored, setting
	 * D gives D, A, B, C. If the value is already in the list, shifting stops at its old slot, so
	 * it is not duplicated. With four entries stored, the fourth is dropped and returned.
	 */
	public Object sortFilenames(String value)
	{
		String oldKey = value;
		for (int i = 1; i <= 4; i++)
		{
			oldKey = (String) fProperties.setProperty( "file" + i, oldKey );
			if ((oldKey == null) || (oldKey.equals( value )))
			{
				break;
			}
		}
		return oldKey;
	}

	/**
	 * Set properties.
	 * 
	 * @param properties
	 *            Properties
	 */
	public void setProperties(Properties properties)
	{
		fProperties = properties;
	}

}
