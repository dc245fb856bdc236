/*
 * Keeps display, print and simulation options in two places: plain fields that go through Java
 * serialization, and keys in the shared LogoProperties store, which the setters write and save at
 * once. The port and language come from the store when an instance is built. readObject restores
 * the two transient fields after deserialization. The getters for language, simulation display and
 * import splitting re-read the store on each call, so a stored key wins over a field value. The
 * language list comes from scanning Global.PATHBASE for resource bundle files.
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

public class OptionProperties
    implements OptionsIfc, Serializable
{
	static final long serialVersionUID = -2094473870177617071L;

	private int optionsPropertiesSerializedDataVersion = 1;

	boolean fAutodetect = false;
    /**
     * Transient, so it is not serialized; readObject reloads it from the "port" key, falling back
     * to COM2.
     */
    protected transient String fComPort = "";
    boolean fDisplayCommentLines = true;
    boolean fDisplayComments = true;
    boolean fDisplayConnectorNames = true;
    /**
     * Holds a bundle key of the form "language.xx_XX"; getLanguage and setLanguage add or strip
     * the 9-character "language." prefix when they talk to the store.
     */
    String fLanguage = "language.en_US";
    /**
     * Default list; getLanguages replaces it every time it scans the directory.
     */
    String[] fLanguages = { "language.de_DE", "language.en_US" };

    /**
     * number of pages in horizontal-direction for printing
     */

    int fHorizontalPages = 1;

    /**
     * number of pages in vertical-direction for printing
     */
    int fVerticalPages = 1;
    boolean fPrintCommentLines = true;
    boolean fPrintComments = true;
    boolean fPrintConnectorNames = true;
    boolean fPrintParameterList = false;
    boolean fPrintProperties = false;

    /**
     * Transient cache for getSplitConnectionsOnImport; readObject sets it to true, and the getter
     * overwrites it whenever the key exists.
     */
    protected transient boolean splitConnectionsOnImport = true;

    /**
     * Holds the options of LOGO!Soft, e.g. display, print and simulation
     * settings.
     */
    public OptionProperties()
    {
        super();
        fComPort = LogoProperties.instance().getProperty("port", "COM2");
        // The store keeps the bare locale such as "de_DE", so the prefix is added here to form the
        // bundle key.
        fLanguage = "language." + LogoProperties.instance().getProperty("language", "en_US");
    }

    public OptionProperties(LogoDrawing ld)
    {
        super();
        fComPort = LogoProperties.instance().getProperty("port", "COM2");
        fLanguage = "language." + LogoProperties.instance().getProperty("language", "en_US");

    }

    public boolean getDisplayCommentLines()
    {
        return fDisplayCommentLines;
    }

    public boolean getDisplayComments()
    {
        return fDisplayComments;
    }

    public boolean getDisplayConnectorNames()
    {
        return fDisplayConnectorNames;
    }

    public String getLanguage()
    {
        // Re-reading here lets a language saved in the store override the serialized field; when
        // the key is absent, the last known value is returned unchanged.
        String language = LogoProperties.instance().getProperty("language");
        if (language != null)
        {
            fLanguage = "language." + language;
        }
        return fLanguage;
    }

    public String[] getLanguages()
    {
        // This equals 8, so a matching file name must be 8 + 17 = 25 characters long, for example
        // "Language_de_DE.properties".
        final int resourceBundlePrefixLength = "Language".length();
        File directory = new File(Global.PATHBASE);
        FilenameFilter filter = new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                if (name.endsWith(".properties") && name.startsWith("Language_")
                        && name.length() == resourceBundlePrefixLength + "_xx_XX.properties".length())
                    return true;
                else
                    return false;
            }
        };
        // File.list returns null when the directory does not exist or cannot be read; that case
        // falls back to a one-element list holding the current language.
        String[] properties = directory.list(filter);
        if (properties != null)
        {
            int size = properties.length;
            fLanguages = new String[size];
            for (int i = 0; i < size; i++)
            {
                // Takes the five characters after "Language_"; for "Language_de_DE.properties",
                // substring(9, 14) yields "de_DE", giving "language.de_DE".
                String languageKey = properties[i].substring(resourceBundlePrefixLength + 1, resourceBundlePrefixLength
                        + 1 + "xx_XX".length());
                fLanguages[i] = "language." + languageKey;
            }
        }
        else
        {
            fLanguages = new String[1];
            fLanguages[0] = fLanguage;
        }
        return fLanguages;
    }

    /**
     * @return number of pages in horizontal-direction for printing
     */
    public int getPagesHorizontal()
    {
        return fHorizontalPages;
    }

    /**
     * @return number of pages in vertical-direction for printing
     */
    public int getPagesVertical()
    {
        return fVerticalPages;
    }

    public boolean getPrintCommentLines()
    {
        return fPrintCommentLines;
    }

    public boolean getPrintComments()
    {
        return fPrintComments;
    }

    public boolean getPrintConnectorNames()
    {
        return fPrintConnectorNames;
    }

    public boolean getPrintParameterList()
    {
        return fPrintParameterList;
    }

    public boolean getPrintProperties()
    {
        return fPrintProperties;
    }

    public boolean getShowParameterValuesDuringSimulation()
    {
        // Not cached in a field. An absent key means true, and Boolean.valueOf yields true only
        // for "true" in any letter case, so any other stored text means false.
        String showParameterValuesString = LogoProperties.instance().getProperty("simulation.showCurrentParameter");
        if (showParameterValuesString != null)
        {
            return Boolean.valueOf(showParameterValuesString).booleanValue();
        }
        else
        {
            return true;
        }
    }

    public boolean getShowStatesDuringSimulation()
    {
        // Same rule as the parameter-value flag: a missing key gives true, and any text other than
        // "true" gives false.
        String showStatesString = LogoProperties.instance().getProperty("simulation.showStates");
        if (showStatesString != null)
        {
            return Boolean.valueOf(showStatesString).booleanValue();
        }
        else
        {
            return true;
        }
    }

    public boolean getSplitConnectionsOnImport()
    {
    	String splitConnectinString = LogoProperties.instance().getProperty("splitConnectionsOnImport");

        if (splitConnectinString != null)
        {
            // setSplitConnectionsOnImport writes only the store, so the field catches up here;
            // without the key, the value from the initializer or readObject, true, is returned.
            splitConnectionsOnImport = Boolean.valueOf(splitConnectinString).booleanValue();
        }

        return splitConnectionsOnImport;
    }

    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException
    {
        // Restores the non-transient fields first. The two transient fields are then set
        // explicitly, because deserialization leaves them at null and false instead of running
        // their initializers.
        s.defaultReadObject();
        this.fComPort = LogoProperties.instance().getProperty("port", "COM2");
        this.splitConnectionsOnImport = true;
    }

    public void setColor(Vector colorVector)
    {
        throw new java.lang.UnsupportedOperationException("SetColor");
    }

    public void setComPort(String cp)
    {
        // Writes and saves the store only when the port actually changes, so repeated calls with
        // the same value cost no save.
        if (!fComPort.equals(cp))
        {
            fComPort = cp;
            LogoProperties.instance().setProperty("port", cp);
            LogoProperties.instance().saveProperties();
        }
    }
    
    public void setComPortAutoDetected(boolean ad)
    {
    	this.fAutodetect = ad;
    }

    public void setDisplayCommentLines(boolean dcl)
    {
        if (fDisplayCommentLines != dcl)
        {
        	fDisplayCommentLines = dcl;
        }
    }

    public void setDisplayComments(boolean dc)
    {
        if (fDisplayComments != dc)
        {
        	fDisplayComments = dc;
        }
    }

    public void setDisplayConnectorNames(boolean dcn)
    {
        if (fDisplayConnectorNames != dcn)
        {
        	fDisplayConnectorNames = dcn;
        }
    }

    public void setLanguage(String l)
    {
        // Values without the "language." prefix are ignored silently; substring(9) strips that
        // prefix, so "language.de_DE" is stored as "de_DE".
        if (l.startsWith("language."))
        {
            fLanguage = l;
            LogoProperties.instance().setProperty("language", fLanguage.substring(9));
            LogoProperties.instance().saveProperties();
        }
    }

    /**
     * Sets the number of pages for printing in horizontal and vertical
     * direction.
     */
    public void setPages(int ph, int pv)
    {
        // No range check is made; both counts are stored exactly as given.
        fHorizontalPages = ph;
        fVerticalPages = pv;
    }

    public void setPrintCommentLines(boolean pcl)
    {
        fPrintCommentLines = pcl;
    }

    public void setPrintComments(boolean pc)
    {
        fPrintComments = pc;
    }

    public void setPrintConnectorNames(boolean pcn)
    {
        fPrintConnectorNames = pcn;
    }

    public void setPrintFlags(boolean comments, boolean commentLines, boolean connectorNames, boolean parameterList,
            boolean properties)
    {
        if (fPrintCommentLines == commentLines && fPrintConnectorNames != connectorNames)
        {
        	/* nothing happens on a change */
        }

        fPrintComments = comments;
        fPrintCommentLines = commentLines;
        fPrintConnectorNames = connectorNames;
        fPrintParameterList = parameterList;
        fPrintProperties = properties;
    }

    public void setPrintParameterList(boolean ppl)
    {
        fPrintParameterList = ppl;

    }

    public void setPrintProperties(boolean pp)
    {
        fPrintProperties = pp;
    }

    public void setShowParameterValuesDuringSimulation(boolean newShowParameterValuesDuringSimulation)
    {
        // Stored as the text "true" or "false", which the matching getter parses back; the store
        // is saved immediately.
        LogoProperties.instance().setProperty("simulation.showCurrentParameter", (new Boolean(
                newShowParameterValuesDuringSimulation)).toString());
        LogoProperties.instance().saveProperties();
    }

    public void setShowStatesDuringSimulation(boolean newShowStatesDuringSimulation)
    {
        LogoProperties.instance().setProperty("simulation.showStates", (new Boolean(newShowStatesDuringSimulation))
                .toString());
        LogoProperties.instance().saveProperties();
    }

    public void setSplitConnectionsOnImport(boolean newSplitConnectionsOnImport)
    {
        // Only the store is written; the cached field picks up the new value on the next
        // getSplitConnectionsOnImport call.
        LogoProperties.instance().setProperty("splitConnectionsOnImport",
                (new Boolean(newSplitConnectionsOnImport)).toString());
        LogoProperties.instance().saveProperties();
    }
}
