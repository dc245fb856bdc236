/*
 * Holds a three-part version number (major.minor.build) and orders, compares and hashes versions
 * by those three fields only. Versions come from fixed constants (the default constructor), from
 * three ints, or by parsing strings such as `v8.2.0`. A single shared current version is created
 * lazily by `getCurrentVersion`. Edition checks and the application extension come from a
 * `Configuration` fetched once per instance. The application file name is read once from
 * `Language.properties` and cached.
 */
package DE.allevel.ad.logo.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;

public class Version implements Comparable,Serializable{

   static final long serialVersionUID = -2499518721308927695L;
	  
   /**
    * Not read anywhere in this class.
    */
   private int serializedDataVersion = 2;

   private static final int MAJOR_VERSION = 8;
   private static final int MINOR_VERSION = 2;
   private static final int BUILD_VERSION = 0;
   private static final int INTEGRATION_VERSION = 32;
   private static final String BUILD_TIME="2018-12-18 10-09";
   private static final String VERSION_ADDON ="";
   
   private int majorVersion;
   private int minorVersion;
   private int buildVersion;
   private String buildTime;
   private Configuration fConfiguration;
   private String fApplicationFileName;
   private static Version cCurrentVersion;
   private String fVersionAddon = VERSION_ADDON; 
   
   public Version() {
	  // Only this constructor sets `buildTime`; the other constructors leave it null.
	  this(MAJOR_VERSION, MINOR_VERSION, BUILD_VERSION);
	  buildTime=BUILD_TIME;
	  fVersionAddon = VERSION_ADDON;
   }
    
   public Configuration getConfiguration(){
	  // Cached per instance, so a configuration change made after the first call is not seen by
	  // this version object.
	  if (fConfiguration == null){
		  fConfiguration = Configuration.getCurrentConfiguration();
	  }
	  return fConfiguration;
   }
  
   public Version(int majorVersion, int minorVersion, int buildVersion) {
      this.majorVersion = majorVersion;
      this.minorVersion = minorVersion;
      this.buildVersion = buildVersion;
      
   }

   public Version(String versionString) {
   	  parseVersion(versionString);
   }
  
   /**
    * Compares numerically, field by field. For example, 8.2.0 against 8.10.0 stops at minor, 2 <
    * 10, and returns -1. Throws `ClassCastException` when given a non-`Version`.
    */
   public int compareTo(Object comparedObject) {
      Version comparedVersion = (Version) comparedObject;
      if (majorVersion < comparedVersion.getMajorVersion()){
         return -1;
      }
      if (majorVersion > comparedVersion.getMajorVersion()){
         return 1;
      }
      if (minorVersion < comparedVersion.getMinorVersion()){
         return -1;
      }
      if (minorVersion > comparedVersion.getMinorVersion()){
         return 1;
      }
      if (buildVersion < comparedVersion.getBuildVersion()){
         return -1;
      }
      if (buildVersion > comparedVersion.getBuildVersion()){
         return 1;
      }

      return 0;
   }
  
   public boolean equals(Object o) {
      if (!(o instanceof Version)) {
         return false;
      }
      Version version = (Version) o;
      // Built on `compareTo`, so the build time, add-on and configuration never affect equality.
      if (this.compareTo(version) == 0) {
         return true;
      }
      return false;
   }

   public int hashCode() {
      // Uses the same three fields as `equals`, so equal versions always hash equally. For
      // example, 8.2.0 gives (8·31+2)·31+0 = 7750.
      return (majorVersion * 31 + minorVersion) * 31 + buildVersion;
   }
  
   /**
    * liefert den Extensionstring für die Anwendung
    * @return String
    */
  public final String getApplicationExtension(){
	  int configurationID = getConfiguration().getConfigurationID();
	  // An ID outside the key table yields `""`; otherwise the localized text, falling back to the
	  // key itself.
	  if(configurationID>=0 && configurationID < Configuration.TYPE_KEY.length){
		  String key = Configuration.TYPE_KEY[configurationID];
		  return (Language.getString(key,key));
	  }
	  else return "";
   }

   /**
    * liefert den Applicationfilenamen
    * @return strApplicationFileName;
    */
   public String getApplicationFileName(){
	  // Loaded only on the first call and cached afterwards.
	  if(fApplicationFileName==null){
		  	Properties properties = null;
		  	FileInputStream fis = null;
		  	String propertyFileName = "Language.properties";
		  	propertyFileName = LogoProperties.findFileInClassPath(propertyFileName);
		  	try{
		  		// Created before opening the stream, so if loading fails the lookups below find no
		  		// entries and the name falls back to `""`.
		  		properties = new Properties();
		  		fis=new FileInputStream(propertyFileName);
		  		properties.load(fis);
		  		fis.close();
		  	}catch(IOException ioe){
		  	   System.out.println("loading Language.properties failed");
		  	}
		  	String name = properties.getProperty("app.fileName");
		  	if (name == null) {
		  	    System.out.println("Eintrag app.fileName in "+propertyFileName+" nicht gefunden");
		  		// Falls back to the long application name, or `""` when that is absent too.
		  		name = properties.getProperty("app.name.long","");
		  	}
	  	fApplicationFileName=name;
	  }
	  return fApplicationFileName;
   }
  
   public int getBuildVersion() {
      return buildVersion;
   }

   public int getMajorVersion() {
      return majorVersion;
   }

   public int getMinorVersion() {
      return minorVersion;
   }

   /**
    * @return string with the version addon or ""
    */
    public final String getVersionAddon(){
 	  return fVersionAddon;
    }

   public final boolean isDemoVersion() {
      return getConfiguration().isDemoVersion();
   }

   public final boolean isFullVersion() {
      return getConfiguration().isFullVersion();
   }
   
   
   public final boolean isOEMVersion() {
      // Compares the configured company name with a fixed name, ignoring case; any other company
      // counts as OEM.
      return !(getConfiguration().getCompany().equalsIgnoreCase("Siemens"));
   }
   
   public final boolean isTestVersion() {
      return getConfiguration().isTestVersion();
   }

   public boolean isValidVersion() {
      // False after a failed parse, because `parseVersion` then sets all three fields to -1.
      return (majorVersion >= 0 && minorVersion >= 0 && buildVersion >= 0);
   }

    /**
     * PArse Version
     * the Version string may be contain an optional leading v or V
     * @param versionString
     * */
    protected void parseVersion(String versionString){
    	// A null string throws `NullPointerException` here, since this call sits outside the try
    	// block.
    	if(versionString.toLowerCase().startsWith("v")){
    		versionString = versionString.substring(1);
		}
      	StringTokenizer st = new StringTokenizer(versionString,".");

      	try{
			String s = null;
			s = st.nextToken();
			majorVersion = Integer.parseInt(s);
			s = st.nextToken();
			minorVersion = Integer.parseInt(s);
			s = st.nextToken();
			buildVersion = Integer.parseInt(s);
		}catch(Exception nfe){
			nfe.printStackTrace();
			majorVersion = -1;
			minorVersion = -1;
			buildVersion = -1;
      }
   }
     
   public void setBuildVersion(int newBuildVersion) {
      buildVersion = newBuildVersion;
   }

   public void setMajorVersion(int newMajorVersion) {
      majorVersion = newMajorVersion;
   }

   public void setMinorVersion(int newMinorVersion) {
      minorVersion = newMinorVersion;
   }
   public void setVersion(String versionString) {
   	  parseVersion(versionString);
   }
  
   /**
    * Always starts with an uppercase V, giving for example `V8.2.0`; the parser accepts this form
    * back.
    */
   public String toString() {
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
     * return a String with the Version Information including the
     * integration version, as V major.minor.build.integration
     * @return
     */
   
   public String getDebugVersion(){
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
      // Later calls return the same instance, so changes made through its setters are seen by
      // every caller.
      if (cCurrentVersion == null) {
        cCurrentVersion = new Version();
      }
      return cCurrentVersion;
   }
	
	public String getBuildTime(){
		return(buildTime);
	}
}
