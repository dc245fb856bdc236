package DE.allevel.ad.logo.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Container for version string values with functionality to compare them.
 * @see #MAJOR_VERSION
 * @see #MINOR_VERSION
 * @see #BUILD_VERSION
 * @see #INTEGRATION_VERSION
 */
public class Version implements Comparable, Serializable
{
    /**
     * This value must stay fixed so that instances serialized earlier can still be read back.
     */
    static final long serialVersionUID = -2499518721308927695L;
    
    /**
     * Version of the serialized data of this object.
     */
    private int serializedDataVersion = 2;

    // current version numbers of the application
    private static final int MAJOR_VERSION = 8;
    private static final int MINOR_VERSION = 4;
    private static final int BUILD_VERSION = 0;
    private static final int INTEGRATION_VERSION = 189;
    private static final String BUILD_TIME = "2023-06-15 14-22";

    private static final String VERSION_ADDON = "";
    /**
     * the major version to this object's version
     * @see #MAJOR_VERSION
     */
    private int majorVersion;
    
    /**
     * the minor version to this object's version
     * @see #MINOR_VERSION
     */
    private int minorVersion;
    
    /**
     * the build version to this object's version
     * @see #BUILD_VERSION
     */
    private int buildVersion;
    
    /**
     * the build time to this object's version
     * @see #BUILD_TIME
     */
    private String buildTime;

    /**
     * the holding configuration. Use {@link #getConfiguration()} to access the right configuration.
     * @see #getConfiguration()
     */
    private Configuration fConfiguration;
    
    /**
     * the application file name
     */
    private String fApplicationFileName;

    private static Version cCurrentVersion;
    
    private String fVersionAddon = VERSION_ADDON;
    
    /**
     * Creates a version object with the current version numbers.
     */
    public Version()
    {
        // buildTime is set only by this constructor. Versions built from numbers or from a string
        // keep a null build time.
        this(MAJOR_VERSION, MINOR_VERSION, BUILD_VERSION);
		buildTime   =   BUILD_TIME;
		fVersionAddon = VERSION_ADDON;
    }

    /**
     * Returns the configuration describing this version, which is relative to the installed version.
     */
    public Configuration getConfiguration()
    {
        // The configuration is resolved on first use and kept for the life of this object.
        if (fConfiguration == null)
            fConfiguration = Configuration.getCurrentConfiguration();
        return fConfiguration;
    }

    /**
     * Creates a version object with given version numbers.
     * @param   majorVersion    the major version number
     * @param   minorVersion    the minor version number
     * @param   buildVersion    the build version number
     */
    public Version(int majorVersion, int minorVersion, int buildVersion)
    {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.buildVersion = buildVersion;
    }


    /**
     * Creates a version object out of a custom case insensitive version string.<br>
     * That version string can have the schema of all of the following listed example strings:
     * <p>
     * "v1.2.3", "V1.2.3", "1.2.3", "9", "10999", "11.20", "101.202.303"
     * <p><u>values to these version strings</u>
     * <ul>
     *   <li>"v1.2.3" / "V1.2.3" / "1.2.3" = (1; 2; 3)</li>
     *   <li>"9" = (-1; -1; -1)</li>
     *   <li>"10999" = (-1; -1; -1)</li>
     *   <li>"11.20" = (-1; -1; -1)</li>
     *   <li>"101.202.303" = (101; 202; 303)</li>
     * </ul>
     * @param   version     case insensitive version string.
     * @see #parseVersion(String)
     */
    public Version(String version)
    {
        // A null string throws NullPointerException. Any other unparsable input leaves all three
        // numbers at -1.
        parseVersion(version);
    }

    /**
     * Compare this version with the given version.<br>
     * @param   comparedObject     the object to be compared.
     * @return  a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
     * @see #parseVersion(String)
     */
    public int compareTo(Object comparedObject)
    {
        // Anything that is not a Version throws ClassCastException. Only major, minor and build
        // count, compared as integers, so 8.4.0 sorts before 8.10.0. Build time, addon and
        // configuration are ignored.
        Version version = (Version) comparedObject;


        if (majorVersion < version.getMajorVersion())
            return -1;

        if (majorVersion > version.getMajorVersion())
            return 1;

        if (minorVersion < version.getMinorVersion())
            return -1;

        if (minorVersion > version.getMinorVersion())
            return 1;

        if (buildVersion < version.getBuildVersion())
            return -1;

        if (buildVersion > version.getBuildVersion())
            return 1;

        return 0;
    }


    /**
     * Compares this object to the specified object. The result is true if and only if the argument is a Version object with the same major, minor and build version as this object.<br>
     * @param   o     the object to compare this Version against.
     * @return  true if the Version are equal; false otherwise.
     */
    public boolean equals(Object o)
    {
        // This agrees with compareTo, so "v1.2.3" and "1.2.3" give equal objects whatever their
        // build times.
        if (!(o instanceof Version))
            return false;

        Version version = (Version)o;

        if (compareTo(version) == 0)
            return true;

        return false;
    }

    public int hashCode()
    {
        return (majorVersion * 31 + minorVersion) * 31 + buildVersion;
    }
    
    
    public final String getApplicationExtension()
    {
        int configurationID = getConfiguration().getConfigurationID();
        // Configuration IDs outside TYPE_KEY give an empty extension instead of an index error.
        if ((configurationID < 0) || (configurationID >= Configuration.TYPE_KEY.length))
            return "";
        
        String key = Configuration.TYPE_KEY[configurationID];
        return Language.getString(key, key);
    }    
    
    public String getApplicationFileName()
    {
        // The name is read once and cached, including the "" fallback. A failed load or missing
        // entries are therefore never retried.
        if (fApplicationFileName == null)
        {
            Properties properties = null;
    		FileInputStream appStream = null;
            String propertyFileName = "Language.properties";
            propertyFileName = LogoProperties.findFileInClassPath(propertyFileName);
            try
            {
	    		properties = new Properties();
	    		appStream = new FileInputStream(propertyFileName);
		    	properties.load(appStream);
		    	appStream.close();
            } catch (IOException e)
			{
				// After a load failure the properties stay empty, so the lookups below fall
				// through to "".
				System.out.println("loading Language.properties failed");
			}
			String name = properties.getProperty("app.fileName");
			if (name == null)
			{
				System.out.println("Eintrag app.fileName in "+propertyFileName+" nicht gefunden");
				name = properties.getProperty("app.name.long", "");
			}
			
            fApplicationFileName = name;
        }
        
        return fApplicationFileName;
        
    }

    /**
     * Gets the buildVersion of this version.
     * @return  the buildVersion.
     */
    public int getBuildVersion()
    {
        return buildVersion;
    }

    /**
     * Gets the majorVersion of this version.
     * @return  the majorVersion.
     */
    public int getMajorVersion()
    {
        return majorVersion;
    }

    /**
     * Gets the minorVersion of this version.
     * @return  the minorVersion.
     */
    public int getMinorVersion()
    {
        return minorVersion;
    }
	
  public final String getVersionAddon() {
		return fVersionAddon;
	}

  public final boolean isDemoVersion() {
		return getConfiguration().isDemoVersion();
  }

  public final boolean isFullVersion() {
		return getConfiguration().isFullVersion();
  }

  public final boolean isOEMVersion() {
		// Any company name other than this one, compared case-insensitively, counts as OEM.
		return ! getConfiguration().getCompany().equalsIgnoreCase("Siemens");
  }

  public final boolean isTestVersion() {
		return getConfiguration().isTestVersion();
  }
  
    /**
     * @return  true, if {@link #getMajorVersion()}, {@link #getMinorVersion()} and {@link #getBuildVersion()} are not negative.
     */
    public boolean isValidVersion()
    {
        // parseVersion stores -1 on failure, so this is false after an unparsable string. It is
        // also false if a setter stored a negative number.
        return (majorVersion >= 0) && (minorVersion >= 0) && (buildVersion >= 0); 
        
    }

    /**
     * Parses a case insensitive version string to the internal values.<br>
     * That version string can have the schema of all of the following listed example strings:
     * <p>
     * "v1.2.3", "V1.2.3", "1.2.3", "9", "10999", "11.20", "101.202.303"
     * <p>
     * <u>values to these version strings</u>
     * <ul>
     *   <li>"v1.2.3" / "V1.2.3" / "1.2.3" = (1; 2; 3)</li>
     *   <li>"9" = (-1; -1; -1)</li>
     *   <li>"10999" = (-1; -1; -1)</li>
     *   <li>"11.20" = (-1; -1; -1)</li>
     *   <li>"101.202.303" = (101; 202; 303)</li>
     * </ul>
     * @param   versionString     case insensitive version string.
     * @see #Version(String)
     */
    protected void parseVersion(String versionString)
    {
        // Only one leading 'v' or 'V' is removed, so "vv1.2.3" fails to parse.
        if (versionString.toLowerCase().startsWith("v"))
            versionString = versionString.substring(1);

        StringTokenizer st = new StringTokenizer(versionString, ".");
        
        try
        {
            String s = st.nextToken();
            majorVersion = Integer.parseInt(s);
            
            s = st.nextToken();
            minorVersion = Integer.parseInt(s);
            
            s = st.nextToken();
            buildVersion = Integer.parseInt(s);
        }
        catch (Exception nfe)
        {
            nfe.printStackTrace();
            // All three numbers are reset even if earlier ones parsed, so a partial result never
            // survives. For example, "1.2.x" gives (-1, -1, -1).
            majorVersion = -1;
            minorVersion = -1;
            buildVersion = -1;
        }
    }
    
    /**
     * Sets a new buildVersion to this version object.
     * @param   newBuildVersion    the new buildVersion.
     */
    public void setBuildVersion(int newBuildVersion)
    {
        // Setters change compareTo and equals results. On the shared instance from
        // getCurrentVersion, they affect every caller.
        buildVersion = newBuildVersion;
    }

    /**
     * Sets a new majorVersion to this version object.
     * @param   newMajorVersion    the new majorVersion.
     */
    public void setMajorVersion(int newMajorVersion)
    {
        majorVersion = newMajorVersion;
    }

    /**
     * Sets a new minorVersion to this version object.
     * @param   newMinorVersion    the new minorVersion.
     */
    public void setMinorVersion(int newMinorVersion)
    {
        minorVersion = newMinorVersion;
    }

    /**
     * Uses {@link #parseVersion(String)} to set the new version.
     * @param   versionString     case insensitive version string.
     * @see #parseVersion(String)
     */
    public void setVersion(String versionString)
    {
        parseVersion(versionString);
    }

    /**
     * Converts this version to a version string like "V123.234.356".
     * @return   the converted String object.
     */
    public String toString()
    {
        StringBuffer versionString = new StringBuffer();

        versionString.append('V');
        versionString.append(majorVersion);
        versionString.append('.');
        versionString.append(minorVersion);
        versionString.append('.');
        versionString.append(buildVersion);

        return versionString.toString();
    }
    
    /**
     * Converts this version to a version string with the integration version appended, like "V123.234.356.189".
     * @return   the converted String object.
     */
    public String getDebugVersion()
    {
        StringBuffer versionString = new StringBuffer();

        versionString.append('V');
        versionString.append(majorVersion);
        versionString.append('.');
        versionString.append(minorVersion);
        versionString.append('.');
        versionString.append(buildVersion);
        versionString.append('.');
        versionString.append(INTEGRATION_VERSION);

        return versionString.toString();
    }

	public static Version getCurrentVersion() {
		// The instance is built from the class constants on first call, and the same object is
		// returned afterwards.
		if (cCurrentVersion == null) {
     		cCurrentVersion = new Version();
    }
		return cCurrentVersion;
	}

	public String getBuildTime() {
  		return buildTime;
	}	
}
