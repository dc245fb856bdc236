package DE.allevel.ad.logo.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Holds a version number made of a major, minor and build part.
 * Versions are compared by major, then minor, then build version.
 */
public class Version implements Comparable, Serializable {
    static final long serialVersionUID = -2499518721308927695L;
    private int serializedDataVersion = 2;
    private static final int MAJOR_VERSION = 8;
    private static final int MINOR_VERSION = 3;
    private static final int BUILD_VERSION = 1;
    private static final int INTEGRATION_VERSION = 16;

    private static final String BUILD_TIME = "2022-02-25 11-14";

    /*Version Erweiterung*/
    private static final String VERSION_ADDON = "";
    /**major revision*/
    private int majorVersion;
    /**minor revision*/
    private int minorVersion;
    /**build-version*/
    private int buildVersion;

    private String buildTime;

    /**cached configuration*/
    private Configuration fConfiguration;
    private String fApplicationFileName;
    /**current version*/
    private static Version cCurrentVersion;

    private String fVersionAddon = VERSION_ADDON;

    /**Creates a new instance of Version*/
    public Version() {
        // Only this constructor sets the build time. The other constructors leave buildTime null
        // and keep the addon from the field initializer.
        this(MAJOR_VERSION, MINOR_VERSION, BUILD_VERSION);
        this.buildTime = BUILD_TIME;
        this.fVersionAddon = VERSION_ADDON;
    }

    /**
     * Returns the current configuration, loading it on first access.
     */
    public Configuration getConfiguration() {
        // The configuration is fetched on first use and then kept for the lifetime of this
        // instance.
        if (this.fConfiguration == null) {
            this.fConfiguration = Configuration.getCurrentConfiguration();
        }
        return this.fConfiguration;
    }

    /**
     * Creates a new instance of Version
     * @param major the major version
     * @param minor the minor version
     * @param build the build version
     */
    public Version(int major, int minor, int build) {
        this.majorVersion = major;
        this.minorVersion = minor;
        this.buildVersion = build;
    }

    /**
     * Creates a new instance of Version
     * @param version the version string, e.g. V8.3.1
     */
    public Version(String version) {
        this.parseVersion(version);
    }

    /**
     * First the major revisions, then minor, at the end build revision
     * @param o the version to compare with
     *
     * @return  0 :beide sind Gleich gross
     *     -1 : this ist kleiner als das andere Objekt
     *      1 : this ist grösser als das andere Objekt
     */
    public int compareTo(Object o) {
        // Throws ClassCastException for a non-Version argument. Parts are compared as numbers, so
        // V8.3.1 is less than V8.10.0 because 3 < 10.
        Version otherVersion = (Version) o;

        if (this.majorVersion < otherVersion.getMajorVersion()) {
            return -1;
        }

        if (this.majorVersion > otherVersion.getMajorVersion()) {
            return 1;
        }

        /*major-versions sind gleich*/
        if (this.minorVersion < otherVersion.getMinorVersion()) {
            return -1;
        }

        if (this.minorVersion > otherVersion.getMinorVersion()) {
            return 1;
        }

        /*major und minor-versions gleich*/
        if (this.buildVersion < otherVersion.getBuildVersion()) {
            return -1;
        }

        if (this.buildVersion > otherVersion.getBuildVersion()) {
            return 1;
        }

        return 0;
    }

    /**
     * Two versions are equal if major, minor and build version match.
     */
    public boolean equals(Object o) {
        /*mit anderem Objekttyp verglichen */
        if (!(o instanceof Version)) {
            return false;
        }

        Version vers = (Version) o;

        // Equality matches compareTo. Build time, addon and configuration are ignored.
        if (this.compareTo(vers) == 0) {
            return true;
        }

        return false;
    }

    public int hashCode() {
        return (this.majorVersion * 31 + this.minorVersion) * 31 + this.buildVersion;
    }

    /**
     * Die Extension (typ) der Applikation wird aus der Konfiguration bestimmt.
     */
    public final String getApplicationExtension() {
        int typ = this.getConfiguration().getConfigurationID();
        String key = "";

        // An out-of-range configuration id returns the empty key without a Language lookup.
        if ((typ < 0) || (typ >= Configuration.TYPE_KEY.length)) {
            return key;
        }

        key = Configuration.TYPE_KEY[typ];

        // The key is also the fallback text when no translation exists.
        return Language.getString(key, key);
    }

    /**
     * Filename der Applikation, gelesen aus Language.properties.
     */
    public String getApplicationFileName() {
        // Computed once and cached, even when the result is the empty fallback.
        if (this.fApplicationFileName == null) {
            Properties lFormat = null;
            FileInputStream lInStream = null;
            String lPropertiesPath = "Language.properties";
            lPropertiesPath = LogoProperties.findFileInClassPath(lPropertiesPath);

            try {
                lFormat = new Properties();
                lInStream = new FileInputStream(lPropertiesPath);
                lFormat.load(lInStream);
                lInStream.close();
            } catch (IOException aFileNotFoundException) {
                System.out.println("loading Language.properties failed");
            }

            /*Eintragname in der Properties Datei*/
            String lKey = "app.fileName";
            String lFilename = lFormat.getProperty(lKey);

            // Falls back to app.name.long, and then to an empty string if that key is missing too.
            if (lFilename == null) {
                System.out.println("Eintrag " + lKey + " in " + lPropertiesPath + " nicht gefunden");
                lKey = "app.name.long";
                lFilename = lFormat.getProperty(lKey, "");
            }

            this.fApplicationFileName = lFilename;
        }

        return this.fApplicationFileName;
    }

    /**
     * Returns the buildVersion.
     *
     * @return int
     */
    public int getBuildVersion() {
        return this.buildVersion;
    }

    /**
     * Returns the majorVersion.
     *
     * @return int
     */
    public int getMajorVersion() {
        return this.majorVersion;
    }

    /**
     * Returns the minorVersion.
     *
     * @return int
     */
    public int getMinorVersion() {
        return this.minorVersion;
    }

    /**
     * Returns the addon.
     */
    public final String getVersionAddon() {
        return this.fVersionAddon;
    }

    /**Returns true, if this version is a demo version and false otherwise*/
    public final boolean isDemoVersion() {
        return this.getConfiguration().isDemoVersion();
    }

    /**Returns true, if this version is a full version and false otherwise*/
    public final boolean isFullVersion() {
        return this.getConfiguration().isFullVersion();
    }

    /**Returns true, if the configured company is not the original vendor
     * and false otherwise.*/
    public final boolean isOEMVersion() {
        // Any company name other than the fixed vendor name counts as OEM. The comparison ignores
        // case.
        return !this.getConfiguration().getCompany().equalsIgnoreCase("Siemens");
    }

    /**Returns true, if this version represents a test version and false otherwise*/
    public final boolean isTestVersion() {
        return this.getConfiguration().isTestVersion();
    }

    /**
     * Validates the numerical version representation
     *
     * dadurch sind keine negativen versionen möglich
     *
     * @return true if no part of the version is negative
     */
    public boolean isValidVersion() {
        // Parts set to -1 by a failed parse are reported as invalid here.
        if ((this.majorVersion < 0) || (this.minorVersion < 0) || (this.buildVersion < 0)) {
            return false;
        }

        return true;
    }

    /**Parses the version from three dot separated integers with an optional leading "v".
     * On a parse error all parts are set to -1.
     *
     * @param version the version string
     */
    protected void parseVersion(String version) {
        // Strips a leading "v" or "V". A null argument throws here, before the try block.
        if (version.toLowerCase().startsWith("v")) {
            version = version.substring(1);
        }

        StringTokenizer st = new StringTokenizer(version, ".");

        try {
            String str = null;

            str = st.nextToken();
            this.majorVersion = Integer.parseInt(str);

            str = st.nextToken();
            this.minorVersion = Integer.parseInt(str);

            str = st.nextToken();
            this.buildVersion = Integer.parseInt(str);
        } catch (Exception nfe) {
            nfe.printStackTrace();
            this.majorVersion = -1;
            this.minorVersion = -1;
            this.buildVersion = -1;
        }
    }

    /**
     * Sets the buildVersion.
     *
     * @param buildVersion The buildVersion to set
     */
    public void setBuildVersion(int buildVersion) {
        this.buildVersion = buildVersion;
    }

    /**
     * Sets the majorVersion.
     *
     * @param major The majorVersion to set
     */
    public void setMajorVersion(int major) {
        this.majorVersion = major;
    }

    /**
     * Sets the minorVersion.
     *
     * @param minor The minorVersion to set
     */
    public void setMinorVersion(int minor) {
        this.minorVersion = minor;
    }

    /**
     * Sets the version by parsing the given string.
     *
     * @param version the version string
     */
    public void setVersion(String version) {
        this.parseVersion(version);
    }

    /**contains the major, minor and build version in
     * the form <br>VMAJOR.MINOR.BUILD
     * @return the numerical full version, e.g. V8.3.1*/
    public String toString() {
        // new Version(8, 3, 1) gives "V8.3.1", which parseVersion reads back to the same parts.
        StringBuffer buffer = new StringBuffer();

        buffer.append('V');

        buffer.append(this.majorVersion);
        buffer.append('.');
        buffer.append(this.minorVersion);
        buffer.append('.');
        buffer.append(this.buildVersion);

        return buffer.toString();
    }

    public String getDebugVersion() {
        StringBuffer buffer = new StringBuffer();

        buffer.append('V');

        buffer.append(this.majorVersion);
        buffer.append('.');
        buffer.append(this.minorVersion);
        buffer.append('.');
        buffer.append(this.buildVersion);
        buffer.append('.');
        // Adds the integration number as a fourth part, for example V8.3.1.16. compareTo and
        // equals never look at it.
        buffer.append(INTEGRATION_VERSION);

        return buffer.toString();
    }

    public static Version getCurrentVersion() {
        // Created on first call and then shared by every caller.
        if (cCurrentVersion == null) {
            cCurrentVersion = new Version();

        }

        return cCurrentVersion;
    }

    public String getBuildTime() {
        return this.buildTime;
    }



}
