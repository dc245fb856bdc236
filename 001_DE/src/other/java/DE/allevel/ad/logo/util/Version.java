package DE.allevel.ad.logo.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Orders versions by major, then minor, then build number; buildTime and the addon take no part in
 * ordering or equality.
 */
public class Version implements Comparable, Serializable {

  /**
   * Fixed so that stored instances stay readable after recompiling, as long as the fields stay
   * compatible.
   */
  static final long serialVersionUID = -2499518721308927695L;
  
  // Verionsnummer der Version zum abspeichern und laden der fertigen Applikation
  private int serializedDataVersion = 2;

  private static final int MAJOR_VERSION = 6;
  private static final int MINOR_VERSION = 1;
  private static final int BUILD_VERSION = 16;

  // Build- Zeitpunkt
  private static final String BUILD_TIME = "2010-04-15 09-37";

  // Version Addon (z.B. Beta Version,..)
  private static final String VERSION_ADDON = "";

  /** Major version number */
  private int majorVersion;
  /** Minor version number */
  private int minorVersion;
  /** Build version number */
  private int buildVersion;
  /** build time */
  private String buildTime;
  /** configuration properties**/
  private Configuration fConfiguration;
  /** name of this application for files */
  private String fApplicationFileName;
  /** cached current version */
  private static Version cCurrentVersion;
  /** additional string (set on instantiation) */
  private String fVersionAddon = VERSION_ADDON;

  
   /** Default Version */
  public Version() {
    // Only this constructor fills buildTime from the compiled-in constants; the other constructors
    // leave it null.
    this(MAJOR_VERSION, MINOR_VERSION, BUILD_VERSION);
    buildTime = BUILD_TIME;
    fVersionAddon = VERSION_ADDON;
  }
  
  /** Konfiguration der Anwendung auslesen
  * @return Configuration
  */
  public Configuration getConfiguration() {
    // Fetched once per instance; later changes to the current configuration are not seen by this
    // Version.
    if ( fConfiguration == null ) {
      fConfiguration = Configuration.getCurrentConfiguration();
    }
    return fConfiguration;
  }
  
  /** constructor taking the three version numbers as parameters
  * @param majorVersion the major version number
  * @param minorVersion the minor version numer
  * @param buildVersion the build nummer number
  */
  public Version(int majorVersion, int minorVersion, int buildVersion) {
   this.majorVersion = majorVersion;
   this.minorVersion = minorVersion;
   this.buildVersion = buildVersion;
  }

  
 /**
  * constructor taking a version string
  * @param versionString the version string (majorVersion.minorVerion.buildVersion)
  */
  public Version(String versionString) {
   parseVersion(versionString);
  }

  /**
   * compares thisVersion with comparedVersion
   * @param comparedObject the Version which has to be compared
   *
   * @return reurn value
   * 0 - comparedVersion = thisVersion ( == )
   * 1 - comparedVersion < thisVersion ( <  )
   * -1 - comparedVersion > thisVersion ( >  )
   */
  public int compareTo(Object comparedObject ) {
    // A non-Version argument throws ClassCastException, and null throws NullPointerException.
    Version comparedVersion = ((Version)comparedObject);
    if ((this.majorVersion < comparedVersion.getMajorVersion())) return -1;
    if ((this.majorVersion > comparedVersion.getMajorVersion())) return 1;
    if ((this.minorVersion < comparedVersion.getMinorVersion())) return -1;
    if ((this.minorVersion > comparedVersion.getMinorVersion())) return 1;
    if ((this.buildVersion < comparedVersion.getBuildVersion())) return -1;
    if ((this.buildVersion > comparedVersion.getBuildVersion())) return 1;
    return 0;
  }

  /** @return true when the passed object contains the same version,
  * else false.
  *
  * @param o the other Version
  *
  * @return true when the passed object contains the same version,
  * else false.
  */
  public boolean equals( Object o ) {
    if ( !(o instanceof Version) ) {
      return false;
    }
    Version version = (Version)o;
    // Same rule as compareTo: equal exactly when all three numbers match.
    if ( compareTo(version) == 0 ) {
      return true;
    }
    return false;
  }

  /** @return a hash code built from the three version numbers, consistent with equals */
  public int hashCode() {
    return (majorVersion * 31 + minorVersion) * 31 + buildVersion;
  }

  /** @return the application extension, which has to be used for the saved files */
  public final String getApplicationExtension() {
    int configurationID = getConfiguration().getConfigurationID();
    // IDs outside TYPE_KEY give an empty extension instead of an exception.
    if ( configurationID >= 0 && configurationID < Configuration.TYPE_KEY.length ) {
      String key = Configuration.TYPE_KEY[configurationID];
      return Language.getString(key, key);
    }
    return "";
  }

  public String getApplicationFileName() {
    // Read once and cached; later calls never reread the file.
    if ( fApplicationFileName == null ) {
      Properties properties = null;
      FileInputStream appStream = null;
      String propertyFileName = "Language.properties";
      propertyFileName = LogoProperties.findFileInClassPath(propertyFileName);
      
      ///////////////////Properties Datei laden./////////////////////////
      try {
          properties = new Properties();
          // On an IOException the empty Properties object stays, so both lookups below miss and
          // the name becomes "".
          appStream = new FileInputStream(propertyFileName);
          properties.load(appStream);
          appStream.close();
      } catch (IOException ioe) {
          System.out.println("loading " + "Language.properties" + " failed");
      }
      ///////////////////////////////////////////////////////////////////
            
      String name = properties.getProperty("app.fileName");
      if ( name == null ) {
        System.out.println("Eintrag app.fileName in " + propertyFileName + " nicht gefunden");
        // Falls back to app.name.long, then to "", so the cached name is never null after a load
        // attempt.
        name = properties.getProperty("app.name.long", "");
      }
      fApplicationFileName = name;
    }
    return fApplicationFileName;
  }

  /** @return the build version number */
  public int getBuildVersion() {
   return buildVersion;
  }

  /** @return the major version number */
  public int getMajorVersion() {
   return majorVersion;
  }

  /** @return the minor version number */
  public int getMinorVersion() {
   return minorVersion;
  }

  /** @return the version addon */
  public final String getVersionAddon() {
    return fVersionAddon;
  }

  /** @return true when the application is a demo version, else false */
  public final boolean isDemoVersion() {
    return getConfiguration().isDemoVersion();
  }

  /** @return true when the application is a full version, else false */
  public final boolean isFullVersion() {
    return getConfiguration().isFullVersion();
  }

  /** @return true when the application is a OEM version, else false */
  public final boolean isOEMVersion() {
    // Any company other than the one named here counts as OEM, compared without regard to case.
    return !getConfiguration().getCompany().equalsIgnoreCase("ExampleCorp");
  }

  /** @return true when the application is a test version, else false */
  public final boolean isTestVersion() {
    return getConfiguration().isTestVersion();
  }

  /** @return true when the Version object contains valid version numbers */
  public boolean isValidVersion() {
   // A failed parse sets all three numbers to -1, which makes this false.
   return majorVersion >= 0 && minorVersion >= 0 && buildVersion >= 0;
  }

  /**
    * Parses the given versin string
    * @param versionString the version string (majorVersion.minorVersin.buildVersion)
    */
  protected void parseVersion(String versionString) {

   // Strips one leading 'v' or 'V', so toString output such as "V6.1.16" parses back.
   if (versionString.toLowerCase().startsWith("v")) {
     versionString = versionString.substring(1);
   }

   StringTokenizer st = new StringTokenizer(versionString, ".");
   try {
    String s = st.nextToken();
    majorVersion = Integer.parseInt(s);
    s = st.nextToken();
    minorVersion = Integer.parseInt(s);
    s = st.nextToken();
    buildVersion = Integer.parseInt(s);
   }
   catch (Exception nfe) {
    nfe.printStackTrace();
    majorVersion = -1;
    minorVersion = -1;
    buildVersion = -1;
   }
  }

  /** sets a new build version number
  * @param newBuildVersion the new build version number
  */
  public void setBuildVersion(int newBuildVersion) {
   buildVersion = newBuildVersion;
  }

  /**sets a new majo version number
  * @param newMajorVersion the new major version number
  */
  public void setMajorVersion(int newMajorVersion) {
   majorVersion = newMajorVersion;
  }

  /** sets a new minor version number
    * @param newMinorVersion the new minor version number
  */
  public void setMinorVersion(int newMinorVersion) {
   minorVersion = newMinorVersion;
  }

  /** sets a new versionstring
  * @param versionString the version string (majorVersion.minorVerion.buildVersion)
  */
  public void setVersion(String versionString) {
   parseVersion(versionString);
  }

 /** @return the product version string */
 public String toString() {
  StringBuffer versionString = new StringBuffer();

  // The default version gives "V6.1.16".
  versionString.append('V');
  versionString.append(majorVersion);
  versionString.append('.');
  versionString.append(minorVersion);
  versionString.append('.');
  versionString.append(buildVersion);
  return versionString.toString();
 }

  /** @return the currently valid version */
  public static Version getCurrentVersion() {
    // Created on first call and shared by later callers.
    if ( cCurrentVersion == null ) {
      cCurrentVersion = new Version();
    }
    return cCurrentVersion;
  }
  
  public String getBuildTime(){
	  return buildTime;
  }
  
}
