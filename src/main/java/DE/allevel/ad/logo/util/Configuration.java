package DE.allevel.ad.logo.util;

import java.io.Serializable;

/**
 * Gives some informations about this configuration
 */
public class Configuration implements Serializable {

	/** ID of the full version */
	public static final int ID = -1;
	/** Name of the company */
	private String fCompany = "Example Corp";
	/** Configuration-Identifier */
	private int fConfigurationIdentifier = ID;
	private static Configuration cCurrentConfiguration;
	
	/**
	 * Indexed by configuration identifier: 0 is demo, 1 is test. The full version (-1) has no
	 * entry.
	 */
	public static final String[] TYPE_KEY = {
		"version.type.demo", "version.type.test"
	};

	/**
	 * Initialisiert eine Instanz dieser Klasse.
	 */
	private Configuration() {
		fCompany = Language.getString("app.companyName.short", "Example Corp");
	}

	/**
	 * Created lazily on first call. The company name is read from the language resources at that
	 * moment.
	 */
	public static Configuration getCurrentConfiguration() {
		if (cCurrentConfiguration == null) {
			cCurrentConfiguration = new Configuration();
		}
		return cCurrentConfiguration;
	}

	/**
	 * Ist es die DEMO-Version?
	 */
	public final boolean isDemoVersion() {
		return fConfigurationIdentifier == 0;
	}

	/**
	 * Ist es die 'Vollversion'?
	 */
	public final boolean isFullVersion() {
		return fConfigurationIdentifier == ID;
	}

	public final boolean isTestVersion() {
		return fConfigurationIdentifier == 1;
	}
	
	public int getConfigurationID() {
		return fConfigurationIdentifier;
	}
	/**
	 * Gibt den Firmennamen zurück.
	 */
	public String getCompany() {
		return fCompany;
	}

}
