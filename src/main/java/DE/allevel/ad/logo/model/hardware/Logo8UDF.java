/*
 * Logo8 hardware that can hold UDF blocks. The instance methods hand out the UDF XML compiler and
 * storer, and compile a UDF block from a document through getCompilerFromXml. The static methods
 * build the system info registered under "Logo8UDF" at class load. That info mixes this class's
 * block names, Logo8 time units, Logo8Update2UDF memory tables and limits, new Logo8 parameter
 * tables, and Logo8 items with the UDF changes.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.ParameterItemIdentifierTableLogo8;
import DE.allevel.ad.logo.model.ParameterItemTableLogo8;
import DE.allevel.ad.logo.model.UDFHardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileWDToXml;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileWDToXmlUDF;
import DE.allevel.ad.logo.model.visitor.build.xml.StoreToXml;
import DE.allevel.ad.logo.model.visitor.build.xml.StoreUDFToXmlLogo8;
import DE.allevel.ad.udf.UDFBlock;

import java.util.Dictionary;
import java.util.Hashtable;

import org.dom4j.Document;

/**
 * Logo8 hardware with support for UDF blocks. The block memory tables and limits are those of
 * the later UDF hardware, without its conversion blocks.
 */
public class Logo8UDF extends Logo8 implements UDFHardware
{
    private static final long serialVersionUID = 3519842817216302710L;

    /** Property name of parameterItemIdentifierTable */
    public static final String PROP_PARAMETER_ITEM_IDENTIFIER_TABLE = "parameterItemIdentifierTable";

    static
    {
        // Calling Logo8Update2UDF.getSystemInfo inside this initialiser makes that class
        // initialise first, before this entry is stored.
        cSystemInfoDict.put("Logo8UDF", getSystemInfo());
    }

    /**
     * Return the communication ID of the hardware: that of Logo8 with the UDF marker in the top
     * byte.
     */
    public int getID()
    {
        return 0xFF000060;
    }

    public CompileWDToXml getBlocksToXmlCompiler()
    {
        return new CompileWDToXmlUDF();
    }

    public StoreToXml getUDFToXmlStorer()
    {
        return new StoreUDFToXmlLogo8();
    }

    public UDFBlock compileUDFBlockFromXml(Document document)
    {
        return getCompilerFromXml().compileUDFBlock(this, document);
    }

    /**
     * Remembers the given wiring diagram as the downloaded one before computing its checksum.
     */
    public int getChecksum(WiringDiagram wd)
    {
        // The field is set before super.getChecksum runs, so anything reading
        // fDownloadedWiringDiagram from there already sees wd; each call replaces the previous
        // diagram.
        fDownloadedWiringDiagram = wd;
        return super.getChecksum(wd);
    }

    protected static String[][] getBlockNamesArray()
    {
        String blockNames[][] =
        {
            { "Constant", "Marker", "AnalogMarker", "High", "Low", "VirtualOutput" },
            { "Base", "And", "Or", "Not", "Xor", "Nand", "Nor", "PecAnd", "PecNand" },
            { "Special", "OnDelay", "OffDelay", "PulseRelay", "Clock", "LatchingRelay",
              "RetentiveOnDelay", "Counter", "HoursCounter", "WipingRelay", "Trigger",
              "AsymPulseGenerator", "YearClock", "OnOffDelay", "Random", "StairsSwitch",
              "ComfortSwitch", "WipingRelayPEC", "AnalogTrigger", "AnalogComparator",
              "Amplifier", "AnalogWatchdog", "AnalogDeltaTrigger", "Softkey", "AnalogMux", "RampControl",
              "AnalogMaths", "MathDetection", "PWM",
              "AstronomicalClock", "AnalogFilter", "AverageValue", "MaxMin", "StopWatch" },
            { "UDF", "Deputy" }
        };
        return blockNames;
    }

    /**
     * Starts from the Logo8 support items; the features a UDF cannot hold are switched off.
     */
    protected static void addSupportItems(Hashtable dict)
    {
        // The Logo8 items go in first so that the puts below replace any Logo8 value under the
        // same key; the reverse order would let the Logo8 values win.
        Logo8.addSupportItems(dict);
        dict.put("supportNetwork", Boolean.FALSE);
        dict.put("supportAsiaLanguage", Boolean.FALSE);
        dict.put("supportWebServer", Boolean.FALSE);
        dict.put("supportSixLinesMessage", Boolean.FALSE);
        dict.put("supportDrawableBlock", Boolean.FALSE);
        dict.put("DataLog", Boolean.FALSE);
        dict.put("supportDataTable", Boolean.FALSE);
        dict.put("SupportParamSync", Boolean.FALSE);
        dict.put("supportTriggerAsParamSRC", Boolean.FALSE);
        dict.put("supportMenuItemInStartScreenProperty", Boolean.FALSE);
    }

    protected static void addPropertyItems(Hashtable dict)
    {
        Logo8.addPropertyItems(dict);
        // UDF limits of 8 inputs, 4 outputs and 8 parameters, stored as autoboxed Integers on top
        // of the Logo8 properties.
        dict.put("udfInConnectorCount", 8);
        dict.put("udfOutConnectorCount", 4);
        dict.put("maxUDFParameter", 8);
    }

    protected static Dictionary getSystemInfo()
    {
        Hashtable dict = new Hashtable(20);
        // Fetched once and read four times. The tables are put in as the same objects, not copies,
        // so this dictionary shares them with the one returned by that call.
        Dictionary udfInfo = Logo8Update2UDF.getSystemInfo();
        dict.put("knownBlocks", getBlockNamesArray());
        dict.put("availableTimeUnits", Logo8.getSystemInfo().get("availableTimeUnits"));
        dict.put("maxValues", udfInfo.get("maxValues"));
        dict.put("blockMemoryTable", udfInfo.get("blockMemoryTable"));
        dict.put("blockActualParameterMemory", udfInfo.get("blockActualParameterMemory"));
        dict.put("blockREMMemoryTable", udfInfo.get("blockREMMemoryTable"));
        // Each call creates new parameter item tables instead of sharing them.
        dict.put("parameterItemTable", new ParameterItemTableLogo8());
        dict.put(PROP_PARAMETER_ITEM_IDENTIFIER_TABLE, new ParameterItemIdentifierTableLogo8());

        // These run after the entries above and can replace any of those keys, since Hashtable.put
        // overwrites an existing value.
        addPropertyItems(dict);
        addSupportItems(dict);

        return dict;
    }
}
