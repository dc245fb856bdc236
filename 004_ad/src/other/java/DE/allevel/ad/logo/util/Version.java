package DE.allevel.ad.logo.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Diese Klasse enthält die notwendigen Informationen für LogoSoft Comfort Version, Auflage und
 * Konfigurationsbezeichnung
 */
public class Version
    implements Comparable, Serializable
{
	// ~ Static-/Instance variables ----------------------------------------
	static final long serialVersionUID = -2499518721308927695L;

	private int serializedDataVersion = 2;

	private static final int MAJOR_VERSION = 8;

	private static final int MINOR_VERSION = 0;

	private static final int BUILD_VERSION = 0;

	private static final int INTEGRATION_VERSION = 64;

	private static final String BUILD_TIME = "2014-08-28 13-28";

	private static final String VERSION_ADDON = "";

	private int majorVersion;

	private int minorVersion;

	private int buildVersion;

	private String buildTime;

	private Configuration fConfiguration;

	private String fApplicationFileName;

	/**
	 * die aktuelle Version des Programms
	 */
	private static Version cCurrentVersion;

	/**
	 * Every constructor starts with this addon. Only the no-arg constructor also sets buildTime;
	 * the others leave it null.
	 */
	private String fVersionAddon = VERSION_ADDON;

	// ~ Constructors ----------------------------------------------------------

	public Version()
	{
		// The no-arg constructor describes the running build.
		this(MAJOR_VERSION, MINOR_VERSION, BUILD_VERSION);
		buildTime = BUILD_TIME;
		fVersionAddon = VERSION_ADDON;
	}

	public Configuration getConfiguration()
	{
		// Looked up once and cached. Later changes to the current configuration are not seen by
		// this object.
		if (this.fConfiguration == null)
		{
			this.fConfiguration = Configuration.getCurrentConfiguration();
		}
		return this.fConfiguration;
	}

	/**
	 * Creates a Version object.
	 */
	public Version(int majorVersion, int minorVersion, int buildVersion)
	{
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.buildVersion = buildVersion;
	}

	public Version(String versionString)
	{
		this.parseVersion(versionString);
	}

	// ~ Methods ---------------------------------------------------------------

	/**
	 * Compares two Version objects for order.
	 *
	 * @param comparedObject Das Version-Objekt, das zum Vergleich hinzugezogen wird.
	 * @return negative integer, zero, or a positive integer as the
	 * specified Object is greater than, equal to, or less
	 * than this object.
	 */
	public int compareTo(Object comparedObject)
	{
		// Orders by major, then minor, then build. Build time and addon are ignored, and a
		// non-Version argument throws ClassCastException. Example: V8.0.0 sorts before V8.1.0. An
		// invalid version (-1.-1.-1) sorts before every valid one.
		Version comparedVersion = (Version) comparedObject;

		if (this.majorVersion < comparedVersion.getMajorVersion())
		{
			return -1;
		}
		else if (this.majorVersion > comparedVersion.getMajorVersion())
		{
			return 1;
		}
		else if (this.minorVersion < comparedVersion.getMinorVersion())
		{
			return -1;
		}
		else if (this.minorVersion > comparedVersion.getMinorVersion())
		{
			return 1;
		}
		else if (this.buildVersion < comparedVersion.getBuildVersion())
		{
			return -1;
		}
		else if (this.buildVersion > comparedVersion.getBuildVersion())
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Versionen sind gleich, wenn alle Hauptkomponenten gleich sind.
	 *
	 * @param o ein zu vergleichendes Objekt, hier ein Objekt der Klasse Version
	 * @return true, wenn Versionsinhaltgleich ist, sonst false
	 */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Version))
		{
			return false;
		}
		Version version = (Version) o;

		// Equality follows compareTo, so build time and addon play no part.
		if (this.compareTo(version) == 0)
		{
			return true;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Uses the same parts as equals.
		return (this.majorVersion * 31 + this.minorVersion) * 31 + this.buildVersion;
	}

	/**
	 * Hier wird die Dateierweiterung gegeben.
	 *
	 * @return Erweiterung der aktuellen Version.
	 */
	public final String getApplicationExtension()
	{
		int configurationID =
				this.getConfiguration().getConfigurationID();

		// An ID outside the key table gives an empty extension instead of throwing. The key itself
		// is the fallback text.
		if (configurationID >= 0 && configurationID < Configuration.TYPE_KEY.length)
		{
			String key = Configuration.TYPE_KEY[configurationID];

			return Language.getString(key, key);
		}
		else
		{
			return "";
		}
	}

	public String getApplicationFileName()
	{
		// Computed on first call and cached, including an empty fallback.
		if (this.fApplicationFileName == null)
		{
			Properties properties = null;

			FileInputStream appStream = null;

			String propertyFileName = "Language.properties";

			propertyFileName = LogoProperties.findFileInClassPath(propertyFileName);

			try
			{
				// Created before loading, so after a load failure the properties are empty and the
				// name falls back to app.name.long, then to "".
				properties = new Properties();

				appStream = new FileInputStream(propertyFileName);

				properties.load(appStream);
				appStream.close();
			}
			catch (IOException ioe)
			{
				System.out.println("loading Language.properties failed");
			}
			String name = properties.getProperty("app.fileName");

			if (name == null)
			{
				System.out.println("Eintrag app.fileName in " + propertyFileName + " nicht gefunden");

				name = properties.getProperty("app.name.long", "");
			}
			this.fApplicationFileName = name;
		}

		return this.fApplicationFileName;
	}

	/**
	 * Returns the buildVersion.
	 */
	public int getBuildVersion()
	{
		return this.buildVersion;
	}

	/**
	 * Returns the majorVersion.
	 */
	public int getMajorVersion()
	{
		return this.majorVersion;
	}

	/**
	 * Returns the minorVersion.
	 */
	public int getMinorVersion()
	{
		return this.minorVersion;
	}

	public final String getVersionAddon()
	{
		return this.fVersionAddon;
	}

	/**
	 * gibt, zurück, ob ein Programm im Demomodus erstellt wurde
	 *
	 * @return boolean true=FirmwareDemoversion
	 *         false=Vollversion oder USB-Support
	 */
	public final boolean isDemoVersion()
	{
		return this.getConfiguration().isDemoVersion();
	}

	/**
	 * gibt, zurück, ob ein Programm eine Vollversion ist
	 *
	 * @return boolean true=Vollversion
	 *         false=Demo oder nur NetzwerkUSB-Support
	 */
	public final boolean isFullVersion()
	{
		return this.getConfiguration().isFullVersion();
	}

	public final boolean isOEMVersion()
	{
		// OEM means the configured company differs, ignoring case, from the name compared here.
		return this.getConfiguration().getCompany().equalsIgnoreCase("Siemens") ? false : true;
	}

	/**
	 * gibt, zurück, ob ein Programm im Testmodus erstellt wurde
	 *
	 * @return boolean true=Testversion
	 *         false=Demo, Vollversion oder
	 *         nur NetzwerkUSB-Support
	 */
	public final boolean isTestVersion()
	{
		return this.getConfiguration().isTestVersion();
	}

	/**
	 * Check if all parts of the version are >= 0.
	 *
	 * @return true, if versions are OK.
	 */
	public boolean isValidVersion()
	{
		// A failed parse sets all three parts to -1, so this returns false afterwards.
		if (this.majorVersion < 0 || this.minorVersion < 0 || this.buildVersion < 0)
		{
			return false;
		}
		// passed
		return true;
	}

	/**
	 * erkennt "VX.X.X" bzw. "X.X.X", wobei X jeweils eine ganze Zahl ist.
	 */
	protected void parseVersion(String versionString)
	{
		// -- It's tolerant to use a leading 'V'.
		if (versionString.toLowerCase().startsWith("v"))
		{
			// Only one leading 'v' or 'V' is removed.
			versionString = versionString.substring(1);
		}

		// Empty tokens are skipped and tokens after the third are ignored. Fewer than three
		// numbers, or a non-number, marks the version invalid. Example: "V8.0.0" gives 8, 0, 0,
		// while "8.x.0" gives -1, -1, -1.
		StringTokenizer st = new StringTokenizer(versionString, ".");

		try
		{
			String s = st.nextToken();
			this.majorVersion = Integer.parseInt(s);
			s = st.nextToken();
			this.minorVersion = Integer.parseInt(s);
			s = st.nextToken();
			this.buildVersion = Integer.parseInt(s);
		}
		catch (Exception nfe)
		{
			nfe.printStackTrace();
			this.majorVersion = -1;
			this.minorVersion = -1;
			this.buildVersion = -1;
		}
	}

	/**
	 * Sets the buildVersion.
	 *
	 * @param newBuildVersion The buildVersion to set
	 */
	public void setBuildVersion(int newBuildVersion)
	{
		this.buildVersion = newBuildVersion;
	}

	/**
	 * Sets the majorVersion.
	 *
	 * @param newMajorVersion The majorVersion to set
	 */
	public void setMajorVersion(int newMajorVersion)
	{
		this.majorVersion = newMajorVersion;
	}

	/**
	 * Sets the minorVersion.
	 *
	 * @param newMinorVersion The minorVersion to set
	 */
	public void setMinorVersion(int newMinorVersion)
	{
		this.minorVersion = newMinorVersion;
	}

	public void setVersion(String versionString)
	{
		this.parseVersion(versionString);
	}

	/**
	 * Returns versionString "V<majorVersion>.<minorVersion>.<buildVersion>"
	 * f.i. V3.0.0.
	 */
	@Override
	public String toString()
	{
		// The output leaves out build time and addon, and parseVersion reads it back.
		StringBuffer versionString = new StringBuffer();

		versionString.append('V');
		versionString.append(this.majorVersion);
		versionString.append('.');
		versionString.append(this.minorVersion);
		versionString.append('.');
		versionString.append(this.buildVersion);

		return versionString.toString();
	}

	/**
	 * Returns the actual Version.
	 *
	 * @return Version object
	 */
	public static Version getCurrentVersion()
	{
		// Created on the first call and shared afterwards.
		if (null == cCurrentVersion)
		{
			cCurrentVersion = new Version();
		}
		return cCurrentVersion;
	}

	/**
	 * @return Returns the buildTime.
	 */
	public String getBuildTime()
	{
		return this.buildTime;
	}
}
