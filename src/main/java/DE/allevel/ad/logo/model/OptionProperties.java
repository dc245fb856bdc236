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
 * This class supports convenient access to some drawing properties.
 */
public class OptionProperties implements OptionsIfc, Serializable {

    /**
     * Must stay fixed so that drawings saved earlier keep deserializing.
     */
    static final long serialVersionUID = -2094473870177617071L;

    /*** Serialized data version. */
    private int optionsPropertiesSerializedDataVersion = 1;

    /*** Autodetect flag. */
    boolean fAutodetect = false;

    /*** COM port. */
    protected transient String fComPort = ""; //$NON-NLS-1$

    /*** Option to display commentary lines. */
    boolean fDisplayCommentLines = true;

    /*** Option to display commentary rectangles. */
    boolean fDisplayComments = true;

    /*** Option to display connector names. */
    boolean fDisplayConnectorNames = true;

    /*** Language. */
    String fLanguage = "language.en_US";

    /*** Language String array. */
    String[] fLanguages = { "language.de_DE", "language.en_US" };

    /*** Horz. number of pages. */
    int fHorizontalPages = 1;

    /*** Vert. number of pages. */
    int fVerticalPages = 1;

    /*** Print option for commentary lines. */
    boolean fPrintCommentLines = true;

    /*** Print option for commentary rectangles. */
    boolean fPrintComments = true;

    /*** Print option for connector names. */
    boolean fPrintConnectorNames = true;

    /*** Print option for parameter lists. */
    boolean fPrintParameterList = false;

    /*** print flag. */
    boolean fPrintProperties = false;

    /**
     * Flag indicating if connections should be split on import; overridden by the properties file when set there.
     */
    protected transient boolean splitConnectionsOnImport = true;
    
    /*
     * Class ctor...
     */
    public OptionProperties() {
        // The port defaults to "COM2". The language gets the "language." prefix, so the default
        // becomes "language.en_US".
        fComPort = LogoProperties.instance().getProperty("port", "COM2"); //$NON-NLS-1$ //$NON-NLS-2$
        fLanguage = "language."
            + LogoProperties.instance().getProperty("language", "en_US"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /*
     * Class ctor created for LogoDrawing...
     * 
     * @param dwg LogoDrawing...
     */
    public OptionProperties(LogoDrawing dwg) {
        // Same initialisation as the no-argument constructor.
        fComPort = LogoProperties.instance().getProperty("port", "COM2"); //$NON-NLS-1$ //$NON-NLS-2$
        fLanguage = "language."
            + LogoProperties.instance().getProperty("language", "en_US"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns flag decide whether the commentary lines should be displayed.
     * @return flag TRUE / FALSE ...
     */
    public boolean getDisplayCommentLines() {
        return fDisplayCommentLines;
    }

    /**
     * Returns flag decide whether commentary rectangles should be displayed.
     * @return flag TRUE / FALSE ...
     */
    public boolean getDisplayComments() {
        return fDisplayComments;
    }

    /**
     * Returns flag decide whether the connector names should be displayed.
     * @return flag TRUE / FALSE ...
     */
    public boolean getDisplayConnectorNames() {
        return fDisplayConnectorNames;
    }

    /**
     * Returns the language.
     * @return language
     */
    public String getLanguage() {
        // Reads the property on every call, so a stored language always wins over the field. For
        // example, "de_DE" gives "language.de_DE".
        String language = LogoProperties.instance().getProperty("language");
        if (language != null) {
            fLanguage = "language." + language;
        }
        return fLanguage;
    }

    /**
     * Returns the array of languages.
     * @return array
     */
    public String[] getLanguages() {
        // "Language".length() is 8. The filter accepts only names of exactly 8 + 1 + 5 + 11 = 25
        // characters, such as "Language_de_DE.properties".
        final int resourceBundlePrefixLength = "Language".length();

        File directory = new File(Global.PATHBASE);

        /*
         * A file filter giving access to language properties.
         */
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (
                // Is properties file?                       
                    name.endsWith(".properties")
                        // Starts with resource bundle name?
                        && name.startsWith("Language" + "_")
                        // Rest of name has the expected length?
                        && name.length() == resourceBundlePrefixLength + "_".length()
                            + "xx_XX".length() + ".properties".length()) {
                    return true;
                }
                return false;
            }
        };

        // All properties files...
        String[] properties = directory.list(filter);
        // File.list returns null when the directory is missing or cannot be read; the current
        // language is then the only choice. An existing directory with no matching files gives an
        // empty array.
        if (properties != null) {
            final int size = properties.length;
            fLanguages = new String[size];
            // Make language out of file name...
            for (int i = 0; i < size; i++) {
                // Takes characters 9 to 13, so "Language_de_DE.properties" yields "de_DE".
                String languageKey = properties[i].substring(
                    resourceBundlePrefixLength + "_".length(), resourceBundlePrefixLength
                        + "_".length() + "xx_XX".length());
                fLanguages[i] = "language." + languageKey;
            }
        } else {
            fLanguages = new String[1];
            fLanguages[0] = fLanguage;
        }
        return fLanguages;
    }

    /**
     * Returns horizontal number of pages.
     * @return int
     */
    public int getPagesHorizontal() {
        return fHorizontalPages;
    }

    /**
     * Returns the vertical number of pages.
     * @return int
     */
    public int getPagesVertical() {
        return fVerticalPages;
    }

    /**
     * Returns flag decide whether the commentary lines should be printed.
     * 
     * @return flag TRUE / FALSE ...
     */
    public boolean getPrintCommentLines() {
        return fPrintCommentLines;
    }

    /**
     * Returns flag decide whether commentary rectangles should be printed.
     * 
     * @return flag TRUE / FALSE ...
     */
    public boolean getPrintComments() {
        return fPrintComments;
    }

    /**
     * Returns flag decide whether the connector names should be printed.
     * 
     * @return flag TRUE / FALSE ...
     */
    public boolean getPrintConnectorNames() {
        return fPrintConnectorNames;
    }

    /**
     * Returns flag decide whether the parameter list should be printed.
     * @return flag TRUE / FALSE ...
     */
    public boolean getPrintParameterList() {
        return fPrintParameterList;
    }

    public boolean getPrintProperties() {
        return fPrintProperties;
    }

    /**
     * @return whether parameter values are shown during simulation (default true).
     */
    public boolean getShowParameterValuesDuringSimulation() {
        // A missing property means true. Per Boolean.valueOf, any value other than "true",
        // ignoring case, means false.
        String showParameterValuesString = LogoProperties.instance().getProperty(
            "simulation.showCurrentParameter");
        if (showParameterValuesString != null) {
            return (Boolean.valueOf(showParameterValuesString)).booleanValue();
        } else {
            return true;
        }
    }

    /**
     * @return whether states are shown during simulation (default true).
     */
    public boolean getShowStatesDuringSimulation() {

        String showStatesString = LogoProperties.instance().getProperty("simulation.showStates");
        // A missing property means true; any value other than "true", ignoring case, means false.
        if (showStatesString != null) {
            return (Boolean.valueOf(showStatesString)).booleanValue();
        } else {
            return true;
        }
    }

    /**
     * @return returns true if connections containing multiple connection endpoints (Ts) are to be split on import to
     * preserve execution order.
     */
    public boolean getSplitConnectionsOnImport() {
        // A stored property overrides and replaces the field. Without one, the field's current
        // value is returned.
        String splitConnectinString =
            LogoProperties.instance().getProperty("splitConnectionsOnImport");
        if (splitConnectinString != null) {
            splitConnectionsOnImport = (Boolean.valueOf(splitConnectinString)).booleanValue();
        }
        return splitConnectionsOnImport;
    }

    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
        // fComPort is transient and its initializer does not run on deserialization. Without
        // re-reading the property it would be null, and setComPort would throw on equals.
        s.defaultReadObject();

        /*
         * changes when drawing is loaded
         */
        fComPort = LogoProperties.instance().getProperty("port", "COM2"); //$NON-NLS-1$ //$NON-NLS-2$
        splitConnectionsOnImport = true;
    }

    public void setColor(Vector colors) {
        // Always throws; colours cannot be set through these options.
        throw new UnsupportedOperationException("SetColor"); //$NON-NLS-1$
    }

    /**
     * @param cp name.
     */
    public void setComPort(String cp) {
        // The properties file is only written when the port actually changes.
        if (!fComPort.equals(cp)) {
            fComPort = cp;
            LogoProperties.instance().setProperty("port", cp); //$NON-NLS-1$
            LogoProperties.instance().saveProperties();
        }
    }

    /**
     * Sets the autodetect property...
     * 
     * @param ad property.
     */
    public void setComPortAutoDetected(boolean ad) {
        fAutodetect = ad;
    }

    /**
     * @param dcl flag.
     */
    public void setDisplayCommentLines(boolean dcl) {
        if (fDisplayCommentLines != dcl) {
        }
    }

    /**
     * @param dc flag.
     */
    public void setDisplayComments(boolean dc) {
        if (fDisplayComments != dc) {
        }
    }

    /**
     * @param dcn flag.
     */
    public void setDisplayConnectorNames(boolean dcn) {
        if (fDisplayConnectorNames != dcn) {
        }
    }

    /**
     * @param l language.
     */
    public void setLanguage(String l) {
        // Values without the "language." prefix are ignored. The prefix is stripped before saving,
        // so "language.de_DE" is stored as "de_DE". A null argument throws.
        if (l.startsWith("language.")) {
            fLanguage = l;
            LogoProperties.instance().setProperty("language",
                fLanguage.substring("language.".length()));
            LogoProperties.instance().saveProperties();
        }
    }

    /**
     * @param ph number.
     * @param pv number.
     */
    public void setPages(int ph, int pv) {
        // The page counts are stored without any range check.
        fHorizontalPages = ph;
        fVerticalPages = pv;
    }

    /**
     * @param pcl flag.
     */
    public void setPrintCommentLines(boolean pcl) {
        fPrintCommentLines = pcl;
    }

    /**
     * @param pc flag.
     */
    public void setPrintComments(boolean pc) {
        fPrintComments = pc;
    }

    /**
     * @param pcn flag.
     */
    public void setPrintConnectorNames(boolean pcn) {
        fPrintConnectorNames = pcn;
    }

    /**
     * @param comments FALSE / TRUE
     * @param commentLines FALSE / TRUE
     * @param connectorNames FALSE / TRUE
     * @param parameterList FALSE / TRUE
     * @param properties FALSE / TRUE
     */
    public void
        setPrintFlags(
            boolean comments, boolean commentLines, boolean connectorNames, boolean parameterList, boolean properties) {
        if (!(fPrintCommentLines == commentLines && fPrintConnectorNames != connectorNames)) {
        }
        fPrintComments = comments;
        fPrintCommentLines = commentLines;
        fPrintConnectorNames = connectorNames;
        fPrintParameterList = parameterList;
        fPrintProperties = properties;
    }

    /**
     * @param ppl flag.
     */
    public void setPrintParameterList(boolean ppl) {
        fPrintParameterList = ppl;
    }

    /**
     * @param pp flag.
     */
    public void setPrintProperties(boolean pp) {
        fPrintProperties = pp;
    }

    /**
     * @param newShowParameterValuesDuringSimulation whether parameter values are shown during simulation.
     */
    public void setShowParameterValuesDuringSimulation(boolean newShowParameterValuesDuringSimulation) {
        // No field is kept. The value is saved at once, and the getter reads it back from the
        // properties.
        LogoProperties.instance().setProperty("simulation.showCurrentParameter",
            new Boolean(newShowParameterValuesDuringSimulation).toString());
        LogoProperties.instance().saveProperties();
    }

    /**
     * @param newShowStatesDuringSimulation whether states are shown during simulation.
     */
    public void setShowStatesDuringSimulation(boolean newShowStatesDuringSimulation) {
        // Saved at once; the getter reads it back from the properties.
        LogoProperties.instance().setProperty("simulation.showStates",
            new Boolean(newShowStatesDuringSimulation).toString());
        LogoProperties.instance().saveProperties();
    }

    /**
     * @param newSplitConnectionsOnImport flag.
     */
    public void setSplitConnectionsOnImport(boolean newSplitConnectionsOnImport) {
        // Saved at once. The getter copies it into the field on its next call.
        LogoProperties.instance().setProperty("splitConnectionsOnImport",
            new Boolean(newSplitConnectionsOnImport).toString());
        LogoProperties.instance().saveProperties();
    }

    public void setZoomScale(String scale) {
        // Unlike the other setters, this does not call saveProperties.
        LogoProperties.instance().setProperty("zoomScale", scale);
    }

    public String getZoomScale() {
        // Defaults to "100%" when no scale is stored.
        String scale = LogoProperties.instance().getProperty("zoomScale",
            "100%");
        return scale;
    }
}
