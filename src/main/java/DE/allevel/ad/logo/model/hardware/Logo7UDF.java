/*
 * Describes the Logo7UDF hardware variant: at class initialization it builds a system-info
 * dictionary and registers it under "Logo7UDF". getSystemInfo fills that dictionary with this
 * class's block-name groups, time units, limit array and three per-block memory tables, then
 * layers property items on Logo7's and support flags on Logo6Update1's. Instances hand out
 * UDF-specific XML compiler and storer objects, and getChecksum records the diagram it is given in
 * an inherited field before delegating to the parent.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.MemoryUsageTable;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemIdentifierTableLogo7;
import DE.allevel.ad.logo.model.ParameterItemTableLogo7;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.UDFHardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AmplifierBlock;
import DE.allevel.ad.logo.model.block.AnalogComparatorBlock;
import DE.allevel.ad.logo.model.block.AnalogDeltaTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogFilterBlock;
import DE.allevel.ad.logo.model.block.AnalogMathsBlock;
import DE.allevel.ad.logo.model.block.AnalogMuxBlock;
import DE.allevel.ad.logo.model.block.AnalogTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogWatchdogBlock;
import DE.allevel.ad.logo.model.block.AndBlock;
import DE.allevel.ad.logo.model.block.AstronomicalClockBlock;
import DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock;
import DE.allevel.ad.logo.model.block.AverageValueBlock;
import DE.allevel.ad.logo.model.block.ClockBlock;
import DE.allevel.ad.logo.model.block.ComfortSwitchBlock;
import DE.allevel.ad.logo.model.block.CounterBlock;
import DE.allevel.ad.logo.model.block.HoursCounterBlock;
import DE.allevel.ad.logo.model.block.LatchingRelayBlock;
import DE.allevel.ad.logo.model.block.MathDetectionBlock;
import DE.allevel.ad.logo.model.block.MaxMinBlock;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.model.block.NandBlock;
import DE.allevel.ad.logo.model.block.NorBlock;
import DE.allevel.ad.logo.model.block.NotBlock;
import DE.allevel.ad.logo.model.block.OffDelayBlock;
import DE.allevel.ad.logo.model.block.OnDelayBlock;
import DE.allevel.ad.logo.model.block.OnOffDelayBlock;
import DE.allevel.ad.logo.model.block.OrBlock;
import DE.allevel.ad.logo.model.block.PIDBlock;
import DE.allevel.ad.logo.model.block.PWMBlock;
import DE.allevel.ad.logo.model.block.PecAndBlock;
import DE.allevel.ad.logo.model.block.PecNandBlock;
import DE.allevel.ad.logo.model.block.PulseRelayBlock;
import DE.allevel.ad.logo.model.block.RampControlBlock;
import DE.allevel.ad.logo.model.block.RandomBlock;
import DE.allevel.ad.logo.model.block.RetentiveOnDelayBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterBlock;
import DE.allevel.ad.logo.model.block.SoftkeyBlock;
import DE.allevel.ad.logo.model.block.StairsSwitchBlock;
import DE.allevel.ad.logo.model.block.StopWatchBlock;
import DE.allevel.ad.logo.model.block.TriggerBlock;
import DE.allevel.ad.logo.model.block.WipingRelayBlock;
import DE.allevel.ad.logo.model.block.WipingRelayPECBlock;
import DE.allevel.ad.logo.model.block.XorBlock;
import DE.allevel.ad.logo.model.block.YearClockBlock;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileWDToXml;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileWDToXmlUDF;
import DE.allevel.ad.logo.model.visitor.build.xml.StoreToXml;
import DE.allevel.ad.logo.model.visitor.build.xml.StoreUDFToXmlLogo7;

import java.util.Dictionary;
import java.util.Hashtable;

public class Logo7UDF extends Logo7 implements UDFHardware
{
    /**
     * Runs once when the class is initialized; the superclass is initialized first, so the
     * inherited cSystemInfoDict already exists when this put runs.
     */
    static 
    {
        cSystemInfoDict.put("Logo7UDF", getSystemInfo());
    }
    
    /**
     * Per-block-class integer table stored under "blockMemoryTable"; it has an entry for every
     * block class listed in the two other tables below, plus the logic gates and MessageBlock that
     * those tables omit.
     */
    private static class BlockMemoryUsage extends MemoryUsageTable
    {
        /**
         * Each put keys on the block's Class object, so a lookup must use the exact runtime class
         * of a block for a match.
         */
        protected void initializeTable()
        {
            put (AndBlock.class,                      12);
            put (OrBlock.class,                       12);
            put (NotBlock.class,                      8);
            put (NandBlock.class,                     12);
            put (NorBlock.class,                      12);
            put (XorBlock.class,                      8);
            put (PecAndBlock.class,                   12);
            put (PecNandBlock.class,                  12);
            put (OnDelayBlock.class,                  12);
            put (OffDelayBlock.class,                 16);
            put (PulseRelayBlock.class,               12);
            put (ClockBlock.class,                    24);
            put (LatchingRelayBlock.class,            12);
            put (RetentiveOnDelayBlock.class,         16);
            put (HoursCounterBlock.class,             32);
            put (WipingRelayBlock.class,              12);
            put (CounterBlock.class,                  32);
            put (TriggerBlock.class,                  16);
            put (AsymPulseGeneratorBlock.class,       20);
            put (YearClockBlock.class,                12);
            put (OnOffDelayBlock.class,               16);
            put (RandomBlock.class,                   16);
            put (StairsSwitchBlock.class,             16);
            put (ComfortSwitchBlock.class,            20);
            put (WipingRelayPECBlock.class,           20);
            put (MessageBlock.class,                  12);
            put (AnalogTriggerBlock.class,            20);
            put (AnalogComparatorBlock.class,         24);
            put (SoftkeyBlock.class,                  12);
            put (ShiftRegisterBlock.class,            14);
            put (AmplifierBlock.class,                12);
            put (AnalogWatchdogBlock.class,           24);
            put (AnalogDeltaTriggerBlock.class,       20);
            put (AnalogMuxBlock.class,                20);
            put (RampControlBlock.class,              40);
            put (PIDBlock.class,                      44);
            put (AnalogMathsBlock.class,              24);
            put (PWMBlock.class,                      32);
            put (MathDetectionBlock.class,            16);
            put (AstronomicalClockBlock.class,        12);
            put (AnalogFilterBlock.class,             16);
            put (AverageValueBlock.class,             16);
            put (MaxMinBlock.class,                   16);
            put (StopWatchBlock.class,                16);
        }
    }

    /**
     * Stored under "blockActualParameterMemory"; it lists 36 block classes and leaves out the
     * plain logic gates, which appear only in the first table.
     */
    private static class BlockActualMemoryUsage extends MemoryUsageTable
    {
        protected void initializeTable()
        {
            put (OnDelayBlock.class,                  4);
            put (OffDelayBlock.class,                 6);
            put (PulseRelayBlock.class,               5);
            put (ClockBlock.class,                    5);
            put (LatchingRelayBlock.class,            4);
            put (RetentiveOnDelayBlock.class,         6);
            put (HoursCounterBlock.class,             11);
            put (WipingRelayBlock.class,              4);
            put (CounterBlock.class,                  10);
            put (TriggerBlock.class,                  8);
            put (AsymPulseGeneratorBlock.class,       4);
            put (YearClockBlock.class,                2);
            put (OnOffDelayBlock.class,               6);
            put (RandomBlock.class,                   6);
            put (StairsSwitchBlock.class,             4);
            put (ComfortSwitchBlock.class,            4);
            put (WipingRelayPECBlock.class,           6);
            put (MessageBlock.class,                  2);
            put (AnalogTriggerBlock.class,            5);
            put (AnalogComparatorBlock.class,         11);
            put (SoftkeyBlock.class,                  4);
            put (ShiftRegisterBlock.class,            2);
            put (AmplifierBlock.class,                4);
            put (AnalogWatchdogBlock.class,           9);
            put (AnalogDeltaTriggerBlock.class,       5);
            put (AnalogMuxBlock.class,                4);
            put (RampControlBlock.class,              14);
            put (PIDBlock.class,                      15);
            put (AnalogMathsBlock.class,              4);
            put (PWMBlock.class,                      7);
            put (MathDetectionBlock.class,            4);
            put (AstronomicalClockBlock.class,        4);
            put (AnalogFilterBlock.class,             4);
            put (AverageValueBlock.class,             4);
            put (MaxMinBlock.class,                   4);
            put (StopWatchBlock.class,                8);
        }
    }

    /**
     * Stored under "blockREMMemoryTable"; only 23 block classes have an entry here, so timing and
     * analog blocks such as ClockBlock or AnalogTriggerBlock are absent.
     */
    private static class BlockREMMemoryUsage extends MemoryUsageTable
    {
        protected void initializeTable()
        {
            put (OnDelayBlock.class,                  3);
            put (OffDelayBlock.class,                 3);
            put (PulseRelayBlock.class,               1);
            put (LatchingRelayBlock.class,            1);
            put (RetentiveOnDelayBlock.class,         3);
            put (HoursCounterBlock.class,             9);
            put (WipingRelayBlock.class,              3);
            put (CounterBlock.class,                  5);
            put (AsymPulseGeneratorBlock.class,       3);
            put (OnOffDelayBlock.class,               3);
            put (StairsSwitchBlock.class,             3);
            put (ComfortSwitchBlock.class,            3);
            put (WipingRelayPECBlock.class,           4);
            put (SoftkeyBlock.class,                  2);
            put (ShiftRegisterBlock.class,            1);
            put (PIDBlock.class,                      2);
            put (AnalogMathsBlock.class,              2);
            put (AnalogWatchdogBlock.class,           3);
            put (MathDetectionBlock.class,            1);
            put (AstronomicalClockBlock.class,        1);
            put (AverageValueBlock.class,             2);
            put (MaxMinBlock.class,                   1);
            put (StopWatchBlock.class,                2);
        }
    }

    /**
     * Hides Logo7.getSystemInfo rather than overriding it; each call builds a fresh Hashtable and
     * fresh table objects, so callers can modify the result without affecting the copy registered
     * at class initialization.
     */
    protected static Dictionary getSystemInfo() 
    {
        Hashtable dict = new Hashtable(20);
        // Calls within this class bind to this class's getBlockNamesArray, which adds the UDF
        // group to the block names.
        dict.put("knownBlocks",                 getBlockNamesArray());

        // Unlike Logo7ES1, which copies its time units from Logo7, this variant defines its own
        // list of three units.
        TimeUnit[] availableTimeUnits = { new Hours(), new Minutes(), new HighResolutionSeconds() };
        dict.put("availableTimeUnits", availableTimeUnits);

        // The entries have no keys, so each value's meaning is its position in the array;
        // inserting or reordering an entry shifts every later one. The array holds 30 values laid
        // out in rows of five.
        int[] maxValues = { 100, Integer.MAX_VALUE, 250, Integer.MAX_VALUE, Integer.MAX_VALUE,
                            Integer.MAX_VALUE, 8, 4, 0, 0, 
                            27, 8, 0, 4, 4000,
                            100, 16, 0, 0, 0,
                            64, 0, 0, 0, 16,
                            64, 0, 0, 0, 8 };
        dict.put("maxValues",                   maxValues);

        // These are new instances of the nested tables above, so this variant does not share
        // Logo7's memory tables.
        dict.put("blockMemoryTable",            new Logo7UDF.BlockMemoryUsage());  
        dict.put("blockActualParameterMemory",  new Logo7UDF.BlockActualMemoryUsage());
        dict.put("blockREMMemoryTable",         new Logo7UDF.BlockREMMemoryUsage());
        dict.put("parameterItemTable",          new ParameterItemTableLogo7());
        // Uses the same key text as PROP_PARAMETER_ITEM_IDENTIFIER_TABLE; changing one without the
        // other would make lookups by the constant miss this entry.
        dict.put("parameterItemIdentifierTable", new ParameterItemIdentifierTableLogo7());
        
        // Order matters: Hashtable.put replaces an existing value, so any key set by both helpers
        // keeps the support-item value, which is written last.
        addPropertyItems(dict);
        addSupportItems(dict);
        
        return dict;
    }
    
    /**
     * Returns a new array on each call, grouped into rows. Compared with the groups listed here
     * for other variants, the final row adds "UDF" and "Deputy".
     */
    protected static String[][] getBlockNamesArray()
    {
        final String[][] blockNames = {
            { "Constant", "Marker", "AnalogMarker", "High", "Low", "VirtualOutput" },
            { "Base", "And", "Or", "Not", "Xor", "Nand", "Nor", "PecAnd", "PecNand" },
            { "Special", "OnDelay", "OffDelay", "PulseRelay", "Clock", "LatchingRelay", "RetentiveOnDelay", "Counter", "HoursCounter",
            "WipingRelay", "Trigger", "AsymPulseGenerator", "YearClock", "OnOffDelay", "Random", "StairsSwitch",
            "ComfortSwitch", "WipingRelayPEC", "AnalogTrigger", "AnalogComparator", "Amplifier", "AnalogWatchdog",
            "AnalogDeltaTrigger", "Softkey", "AnalogMux", "RampControl", "AnalogMaths", "MathDetection", "PWM",
            "AstronomicalClock", "AnalogFilter", "AverageValue", "MaxMin", "StopWatch" },
            { "UDF", "Deputy" }
            };

        return blockNames;
    }

    protected static void addSupportItems(Hashtable dict) 
    {
        // Starts from Logo6Update1's support set instead of Logo7's, then overwrites or adds the
        // flags below; each put replaces any value the parent set for the same key.
        Logo6Update1.addSupportItems(dict);

        // These flags are explicitly set to FALSE rather than left out, so a lookup returns a
        // definite FALSE instead of null.
        dict.put("supportNetwork",          Boolean.FALSE);
        dict.put("TimeValueAsReferenceSource",  Boolean.TRUE);
        dict.put("supportScaleTime",  Boolean.TRUE);
        dict.put("SupportMessageOnlineTest",  Boolean.TRUE);
        dict.put("commBlockModeWithoutAck",  Boolean.TRUE);
        dict.put("masterSlave",  Boolean.TRUE);
        dict.put("UDF",  Boolean.TRUE);
        dict.put("supportAsiaLanguage",  Boolean.FALSE);
    }
    
    /**
     * Chains to Logo7's property items and then adds the UDF connector and parameter limits.
     */
    protected static void addPropertyItems(Hashtable dict)
    {
        Logo7.addPropertyItems(dict);
        // The int literals are autoboxed to Integer, so readers must cast the value to Integer,
        // not Boolean.
        dict.put("udfInConnectorCount",  8);
        dict.put("udfOutConnectorCount",  4);
        dict.put("maxUDFParameter",  8);
    }
    
    public int getID()    { return 81; }

    /**
     * Public name of the dictionary key that getSystemInfo fills with a
     * ParameterItemIdentifierTableLogo7.
     */
    public static final String 
        PROP_PARAMETER_ITEM_IDENTIFIER_TABLE = "parameterItemIdentifierTable";

    private static final long serialVersionUID = 3090728020453014508L;

    /**
     * Returns a new UDF-aware compiler on every call; no instance is cached.
     */
    public CompileWDToXml getBlocksToXmlCompiler()
    {
        return new CompileWDToXmlUDF();
    }

    /**
     * Like the compiler getter, this creates a new storer each time.
     */
    public StoreToXml getUDFToXmlStorer()
    {
        return new StoreUDFToXmlLogo7();
    }

    /**
     * The diagram is stored in the inherited fDownloadedWiringDiagram before delegating, so the
     * field holds wd even if super.getChecksum throws, and a later call replaces it.
     */
    public int getChecksum(WiringDiagram wd)
    {
        fDownloadedWiringDiagram = wd;
        
        return super.getChecksum(wd);
    }
}
