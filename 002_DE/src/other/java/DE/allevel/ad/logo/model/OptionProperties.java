/*
 * Holds the option-dialog settings and hands them out through the OptionsIfc getters and setters.
 * The display and print flags and the page counts live in fields of this object and are serialized
 * with it. The com port, the language and the simulation and import flags are read from the shared
 * LogoProperties store, and every setter that writes one of those keys saves the store at once.
 * The language getters read the store again on each call, so their fields follow the saved values.
 * The list of languages comes from the Language_xx_XX.properties files found in Global.PATHBASE.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * This class holds the settings of the option dialog. Com port, language and
 * the simulation settings are kept in the LogoProperties.
 */
public class OptionProperties implements OptionsIfc, Serializable {

	private int optionsPropertiesSerializedDataVersion = 1;

	// serialVersionUID fuer Serialisierung
	static final long serialVersionUID = -2094473870177617071L;

	boolean fAutodetect = false;
	/** not serialized, read from the LogoProperties after deserialization */
	protected transient String fComPort = "";
	boolean fDisplayCommentLines = true;
	boolean fDisplayComments = true;
	boolean fDisplayConnectorNames = true;
	String fLanguage = "language.en_US";
	String[] fLanguages = { "language.de_DE", "language.en_US" };
	int fHorizontalPages = 1;
	int fVerticalPages = 1;
	boolean fPrintCommentLines = true;
	boolean fPrintComments = true;
	boolean fPrintConnectorNames = true;
	boolean fPrintParameterList = false;
	boolean fPrintProperties = false;
	/**
	 * Transient, so it is not taken from the stream; readObject sets it to true after
	 * deserialization. The getter replaces it with the stored value whenever the key exists.
	 */
	protected transient boolean splitConnectionsOnImport = true;

	/**
	 * Constructor
	 */
	public OptionProperties() {
		// If the key is missing, "COM2" is used. The language key holds only the locale part, so a
		// stored "de_DE" becomes "language.de_DE".
		fComPort = LogoProperties.instance().getProperty("port", "COM2");
		fLanguage = "language."
				+ LogoProperties.instance().getProperty("language", "en_US");
	}

	/**
	 * Constructor
	 * 
	 * @param drawing
	 *            Drawing we should create an OptionProperty for
	 */
	public OptionProperties(LogoDrawing drawing) {
		fComPort = LogoProperties.instance().getProperty("port", "COM2");
		fLanguage = "language."
				+ LogoProperties.instance().getProperty("language", "en_US");
	}

	/**
	 * @see OptionsIfc#getDisplayCommentLines()
	 */
	@Override
	public boolean getDisplayCommentLines() {
		return fDisplayCommentLines;
	}

	/**
	 * @see OptionsIfc#getDisplayComments()
	 */
	@Override
	public boolean getDisplayComments() {
		return fDisplayComments;
	}

	/**
	 * @see OptionsIfc#getDisplayConnectorNames()
	 */
	@Override
	public boolean getDisplayConnectorNames() {
		return fDisplayConnectorNames;
	}

	/**
	 * @see OptionsIfc#getLanguage()
	 */
	@Override
	public String getLanguage() {
		// The store wins on every call. If the key is missing, the value last held in fLanguage is
		// returned, at first the one set by the constructor.
		String l = LogoProperties.instance().getProperty("language");
		if (l != null)
			fLanguage = "language." + l;
		return fLanguage;
	}

	/**
	 * @see OptionsIfc#getLanguages()
	 */
	@Override
	public String[] getLanguages() {
		// ropLen is 8. The filter accepts only names of exactly 8 + 17 = 25 characters, such as
		// "Language_de_DE.properties". The prefix and suffix checks are case-sensitive.
		final int ropLen = "Language".length();
		File directory = new File(Global.PATHBASE);
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.endsWith(".properties") && name.startsWith("Language_")
						&& name.length() == ropLen + "_xx_XX.properties".length())
					return true;
				else
					return false;
			}
		};
		// File.list returns null if the directory does not exist or cannot be read, and an empty
		// array if no file matches.
		String[] plist = directory.list(filter);

		if (plist != null) {
			int len = plist.length;
			fLanguages = new String[len];
			for (int i = 0; i < len; i++) {
				// substring(9, 14) cuts the locale out of the file name, so
				// "Language_de_DE.properties" gives "de_DE" and the entry "language.de_DE".
				String lan = plist[i].substring(ropLen + 1, ropLen + 1 + "xx_XX".length());
				fLanguages[i] = "language." + lan;
			}
		} else {
			// This fallback is used only when the directory cannot be listed. It offers just the
			// current language, while an empty but readable directory yields an empty array.
			fLanguages = new String[1];
			fLanguages[0] = fLanguage;
		}
		return fLanguages;
	}

	/**
	 * @see OptionsIfc#getPagesHorizontal()
	 */
	@Override
	public int getPagesHorizontal() {
		return fHorizontalPages;
	}

	/**
	 * @see OptionsIfc#getPagesVertical()
	 */
	@Override
	public int getPagesVertical() {
		return fVerticalPages;
	}

	/**
	 * @see OptionsIfc#getPrintCommentLines()
	 */
	@Override
	public boolean getPrintCommentLines() {
		return fPrintCommentLines;
	}

	/**
	 * @see OptionsIfc#getPrintComments()
	 */
	@Override
	public boolean getPrintComments() {
		return fPrintComments;
	}

	/**
	 * @see OptionsIfc#getPrintConnectorNames()
	 */
	@Override
	public boolean getPrintConnectorNames() {
		return fPrintConnectorNames;
	}

	/**
	 * @see DE.allevel.ad.logo.model.OptionsIfc#getPrintParameterList()
	 */
	@Override
	public boolean getPrintParameterList() {
		return fPrintParameterList;
	}

	/**
	 * @see DE.allevel.ad.logo.model.OptionsIfc#getPrintProperties()
	 */
	@Override
	public boolean getPrintProperties() {
		return fPrintProperties;
	}

	/**
	 * @see OptionsIfc#getShowParameterValuesDuringSimulation()
	 */
	@Override
	public boolean getShowParameterValuesDuringSimulation() {
		String showParameterValuesString = LogoProperties.instance().getProperty(
				"simulation.showCurrentParameter");
		if (showParameterValuesString != null) {
			// Boolean.valueOf returns true only for "true", ignoring case, so any other stored
			// text turns the option off. A missing key falls through to the default of true.
			return Boolean.valueOf(showParameterValuesString).booleanValue();
		}
		return true;
	}

	/**
	 * @see OptionsIfc#getShowStatesDuringSimulation()
	 */
	@Override
	public boolean getShowStatesDuringSimulation() {
		String showStatesString = LogoProperties.instance().getProperty(
				"simulation.showStates");
		if (showStatesString != null) {
			return Boolean.valueOf(showStatesString).booleanValue();
		}
		return true;
	}

	/**
	 * @see OptionsIfc#getSplitConnectionsOnImport()
	 */
	@Override
	public boolean getSplitConnectionsOnImport() {
		String splitConnectinString = LogoProperties.instance().getProperty(
				"splitConnectionsOnImport");
		if (splitConnectinString != null) {
			// The parsed value is kept in the field, so if the key is removed later, the last
			// value read is still returned.
			splitConnectionsOnImport = Boolean.valueOf(splitConnectinString)
					.booleanValue();
		}
		return splitConnectionsOnImport;
	}

	/**
	 * Read com port from LogoProperties.
	 * 
	 * @param s
	 *            ObjectInputStream
	 * @exception ClassNotFoundException
	 *                Could not link class
	 * @exception IOException
	 *                Read error
	 */
	private void readObject(ObjectInputStream s) throws ClassNotFoundException,
			IOException {
		// defaultReadObject has to run first, because it reads the non-transient fields from the
		// stream. After that the transient fields can be restored.
		s.defaultReadObject();

		// Transient fields are not restored by deserialization, and their field initializers do
		// not run. Without this line the port would be null, and setComPort would throw on
		// fComPort.equals.
		fComPort = LogoProperties.instance().getProperty("port", "COM2");
		// Left alone, this would be false after deserialization. Reset to the same default as at
		// construction; getSplitConnectionsOnImport may still replace it from the store.
		splitConnectionsOnImport = true;
	}

	/**
	 * @see OptionsIfc#setColor(Vector)
	 */
	@Override
	public void setColor(Vector colorVector) {
		throw new UnsupportedOperationException("SetColor");
	}

	/**
	 * @see OptionsIfc#setComPort(String)
	 */
	@Override
	public void setComPort(String cp) {
		// The store is written and saved only when the port really changes, which avoids a disk
		// write for each dialog confirm with the same value.
		if (fComPort.equals(cp) == false) {
			fComPort = cp;
			LogoProperties.instance().setProperty("port", cp);
			LogoProperties.instance().saveProperties();
		}
	}

	/**
	 * @see OptionsIfc#setComPortAutoDetected(boolean)
	 */
	@Override
	public void setComPortAutoDetected(boolean ad) {
		fAutodetect = ad;
	}

	/**
	 * @see OptionsIfc#setDisplayCommentLines(boolean)
	 */
	@Override
	public void setDisplayCommentLines(boolean dcl) {
		if (fDisplayCommentLines != dcl) {
		}
	}

	/**
	 * @see OptionsIfc#setDisplayComments(boolean)
	 */
	@Override
	public void setDisplayComments(boolean dc) {
		if (fDisplayComments != dc) {
		}
	}

	/**
	 * @see OptionsIfc#setDisplayConnectorNames(boolean)
	 */
	@Override
	public void setDisplayConnectorNames(boolean dcn) {
		if (fDisplayConnectorNames != dcn) {
		}
	}

	/**
	 * @see OptionsIfc#setLanguage(String)
	 */
	@Override
	public void setLanguage(String l) {
		// Only values with the "language." prefix are accepted; anything else is ignored without
		// error. substring(9) removes that 9-character prefix, so "language.en_US" is stored as
		// "en_US", the form the constructors and getLanguage expect.
		if (l.startsWith("language.")) {
			fLanguage = l;
			LogoProperties.instance().setProperty("language", fLanguage.substring(9));
			LogoProperties.instance().saveProperties();
		}
	}

	/**
	 * @see OptionsIfc#setPages(int, int)
	 */
	@Override
	public void setPages(int ph, int pv) {
		// The values are stored as given, with no range check.
		fHorizontalPages = ph;
		fVerticalPages = pv;
	}

	/**
	 * @see OptionsIfc#setPrintCommentLines(boolean)
	 */
	@Override
	public void setPrintCommentLines(boolean pcl) {
		fPrintCommentLines = pcl;
	}

	/**
	 * @see OptionsIfc#setPrintComments(boolean)
	 */
	@Override
	public void setPrintComments(boolean pc) {
		fPrintComments = pc;
	}

	/**
	 * @see OptionsIfc#setPrintConnectorNames(boolean)
	 */
	@Override
	public void setPrintConnectorNames(boolean pcn) {
		fPrintConnectorNames = pcn;
	}

	/**
	 * @see OptionsIfc#setPrintFlags(boolean, boolean, boolean, boolean,
	 *      boolean)
	 */
	@Override
	public void setPrintFlags(boolean comments, boolean commentLines,
			boolean connectorNames, boolean parameterList, boolean properties) {
		if (((fPrintCommentLines == commentLines) && fPrintConnectorNames != connectorNames)) {
		}

		// All five print flags are replaced in one call, whatever the comparison above found.
		fPrintComments = comments;
		fPrintCommentLines = commentLines;
		fPrintConnectorNames = connectorNames;
		fPrintParameterList = parameterList;
		fPrintProperties = properties;
	}

	/**
	 * @see DE.allevel.ad.logo.model.OptionsIfc#setPrintParameterList(boolean)
	 */
	@Override
	public void setPrintParameterList(boolean ppl) {
		fPrintParameterList = ppl;
	}

	/**
	 * @see DE.allevel.ad.logo.model.OptionsIfc#setPrintProperties(boolean)
	 */
	@Override
	public void setPrintProperties(boolean pp) {
		fPrintProperties = pp;
	}

	/**
	 * @see OptionsIfc#setShowParameterValuesDuringSimulation(boolean)
	 */
	@Override
	public void setShowParameterValuesDuringSimulation(
			boolean newShowParameterValuesDuringSimulation) {
		// Stored as the text "true" or "false", which getShowParameterValuesDuringSimulation
		// parses back with Boolean.valueOf.
		LogoProperties.instance().setProperty("simulation.showCurrentParameter",
				new Boolean(newShowParameterValuesDuringSimulation).toString());
		LogoProperties.instance().saveProperties();
	}

	/**
	 * @see OptionsIfc#setShowStatesDuringSimulation(boolean)
	 */
	@Override
	public void setShowStatesDuringSimulation(boolean newShowStatesDuringSimulation) {
		LogoProperties.instance().setProperty("simulation.showStates",
				new Boolean(newShowStatesDuringSimulation).toString());
		LogoProperties.instance().saveProperties();
	}

	/**
	 * @see OptionsIfc#setSplitConnectionsOnImport(boolean)
	 */
	@Override
	public void setSplitConnectionsOnImport(boolean newSplitConnectionsOnImport) {
		// Only the store is written here. The field splitConnectionsOnImport picks up the new
		// value on the next call to getSplitConnectionsOnImport.
		LogoProperties.instance().setProperty("splitConnectionsOnImport",
				new Boolean(newSplitConnectionsOnImport).toString());
		LogoProperties.instance().saveProperties();
	}
}
