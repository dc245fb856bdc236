/*
 * Describes the LOGO 0BA8 update 4 model with UDF blocks: its system info dictionary and the XML
 * compilers and storer it hands out. A static block builds the dictionary once, when the class is
 * initialised, through getSystemInfo, and registers it in the shared cSystemInfoDict under this
 * class's name. getSystemInfo combines the known block names, time units, parameter maxima, three
 * per-block memory tables and the parameter item tables. It then layers the Logo8Update1 property
 * and support items, plus this model's overrides, on top. The instance methods pass this object
 * and XML documents to UDF-aware compilers, for whole wiring diagrams and single UDF blocks,
 * including variants that can throw UDFSecurityException.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.MemoryUsageTable;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemIdentifierTableLogo8Update1;
import DE.allevel.ad.logo.model.ParameterItemTableLogo8Update1;
import DE.allevel.ad.logo.model.TenMilliSeconds;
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
import DE.allevel.ad.logo.model.block.Float2IntegerBlock;
import DE.allevel.ad.logo.model.block.HoursCounterBlock;
import DE.allevel.ad.logo.model.block.Integer2FloatBlock;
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
import DE.allevel.ad.logo.model.visitor.build.xml.CompileFromXml;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileFromXmlUDFLogo8Update4;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileWDToXml;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileWDToXmlUDF;
import DE.allevel.ad.logo.model.visitor.build.xml.StoreToXml;
import DE.allevel.ad.logo.model.visitor.build.xml.StoreUDFToXmlLogo8Update4;
import DE.allevel.ad.udf.CompileFromXmlInSecurity;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFSecurityDecrpty;
import DE.allevel.ad.udf.UDFSecurityException;

import java.util.Dictionary;
import java.util.Hashtable;

import org.dom4j.Document;

/**
 * This class contains all LOGO model specific information and methods for the
 * LOGO 0BA8 update 4 with UDF support.
 */
public class Logo8Update4UDF extends Logo8Update4 implements UDFHardware, UDFSecurityDecrpty {
    /**
     * Serial ID for the class Logo8Update4UDF
     */
    private static final long serialVersionUID = 6301652912479915874L;
    
    /**
     * Key under which getSystemInfo stores the parameter item identifier table; public so other
     * code can read that entry by the same name.
     */
    public static final String PROP_PARAMETER_ITEM_IDENTIFIER_TABLE =
            "parameterItemIdentifierTable";

    //add to global cSystemInfoDict
    static { cSystemInfoDict.put("Logo8Update4UDF", getSystemInfo()); }


    // The following classes provide tables to find out memory usages
    private static class BlockMemoryUsage extends MemoryUsageTable {
        /**
         * Fixed memory figure per block class, stored under blockMemoryTable; unlike the two
         * tables below, it also lists the logic gates (And, Or, Not, Nand, Nor, Xor, PecAnd,
         * PecNand).
         */
        @Override
        protected void initializeTable() {
            put(AndBlock.class, 12);
            put(OrBlock.class, 12);
            put(NotBlock.class, 8);
            put(NandBlock.class, 12);
            put(NorBlock.class, 12);
            put(XorBlock.class, 8);
            put(PecAndBlock.class, 12);
            put(PecNandBlock.class, 12);
            put(OnDelayBlock.class, 12);
            put(OffDelayBlock.class, 16);
            put(PulseRelayBlock.class, 12);
            put(ClockBlock.class, 24);
            put(LatchingRelayBlock.class, 12);
            put(RetentiveOnDelayBlock.class, 16);
            put(HoursCounterBlock.class, 32);
            put(WipingRelayBlock.class, 12);
            put(CounterBlock.class, 32);
            put(TriggerBlock.class, 16);
            put(AsymPulseGeneratorBlock.class, 20);
            put(YearClockBlock.class, 12);
            put(OnOffDelayBlock.class, 16);
            put(RandomBlock.class, 16);
            put(StairsSwitchBlock.class, 16);
            put(ComfortSwitchBlock.class, 20);
            put(WipingRelayPECBlock.class, 20);
            put(MessageBlock.class, 12);
            put(AnalogTriggerBlock.class, 20);
            put(AnalogComparatorBlock.class, 24);
            put(SoftkeyBlock.class, 12);
            put(ShiftRegisterBlock.class, 14);
            put(AmplifierBlock.class, 12);
            put(AnalogWatchdogBlock.class, 24);
            put(AnalogDeltaTriggerBlock.class, 20);
            put(AnalogMuxBlock.class, 20);
            put(RampControlBlock.class, 40);
            put(PIDBlock.class, 44);
            put(AnalogMathsBlock.class, 24);
            put(PWMBlock.class, 32);
            put(MathDetectionBlock.class, 16);
            put(AstronomicalClockBlock.class, 24);
            put(AnalogFilterBlock.class, 16);
            put(AverageValueBlock.class, 16);
            put(MaxMinBlock.class, 16);
            put(StopWatchBlock.class, 16);
            put(Float2IntegerBlock.class, 20);
            put(Integer2FloatBlock.class, 24);
        }
    }

    /**
     * Actual parameter memory per block class, stored under blockActualParameterMemory; the logic
     * gates get no entry here.
     */
    private static class BlockActualMemoryUsage extends MemoryUsageTable {
        @Override
        protected void initializeTable() {
            put(OnDelayBlock.class, 4);
            put(OffDelayBlock.class, 6);
            put(PulseRelayBlock.class, 5);
            put(ClockBlock.class, 5);
            put(LatchingRelayBlock.class, 4);
            put(RetentiveOnDelayBlock.class, 6);
            put(HoursCounterBlock.class, 11);
            put(WipingRelayBlock.class, 4);
            put(CounterBlock.class, 10);
            put(TriggerBlock.class, 8);
            put(AsymPulseGeneratorBlock.class, 4);
            put(YearClockBlock.class, 2);
            put(OnOffDelayBlock.class, 6);
            put(RandomBlock.class, 6);
            put(StairsSwitchBlock.class, 4);
            put(ComfortSwitchBlock.class, 4);
            put(WipingRelayPECBlock.class, 6);
            put(MessageBlock.class, 2);
            put(AnalogTriggerBlock.class, 5);
            put(AnalogComparatorBlock.class, 11);
            put(SoftkeyBlock.class, 4);
            put(ShiftRegisterBlock.class, 2);
            put(AmplifierBlock.class, 4);
            put(AnalogWatchdogBlock.class, 9);
            put(AnalogDeltaTriggerBlock.class, 5);
            put(AnalogMuxBlock.class, 4);
            put(RampControlBlock.class, 14);
            put(PIDBlock.class, 15);
            put(AnalogMathsBlock.class, 4);
            put(PWMBlock.class, 7);
            put(MathDetectionBlock.class, 4);
            put(AstronomicalClockBlock.class, 4);
            put(AnalogFilterBlock.class, 4);
            put(AverageValueBlock.class, 4);
            put(MaxMinBlock.class, 4);
            put(StopWatchBlock.class, 8);
            put(Float2IntegerBlock.class, 6);
            put(Integer2FloatBlock.class, 6);
        }
    }

    /**
     * REM memory per block class, stored under blockREMMemoryTable; only the listed classes get an
     * entry, so e.g. ClockBlock, TriggerBlock, RandomBlock, AnalogTriggerBlock and
     * AnalogFilterBlock have none.
     */
    private static class BlockREMMemoryUsage extends MemoryUsageTable {
        @Override
        protected void initializeTable() {
            put(OnDelayBlock.class, 3);
            put(OffDelayBlock.class, 3);
            put(PulseRelayBlock.class, 1);
            put(LatchingRelayBlock.class, 1);
            put(RetentiveOnDelayBlock.class, 3);
            put(HoursCounterBlock.class, 9);
            put(WipingRelayBlock.class, 3);
            put(CounterBlock.class, 5);
            put(AsymPulseGeneratorBlock.class, 3);
            put(OnOffDelayBlock.class, 3);
            put(StairsSwitchBlock.class, 3);
            put(ComfortSwitchBlock.class, 3);
            put(WipingRelayPECBlock.class, 4);
            put(SoftkeyBlock.class, 2);
            put(ShiftRegisterBlock.class, 1);
            put(PIDBlock.class, 2);
            put(AnalogMathsBlock.class, 2);
            put(AnalogWatchdogBlock.class, 3);
            put(MathDetectionBlock.class, 1);
            put(AstronomicalClockBlock.class, 1);
            put(AverageValueBlock.class, 2);
            put(MaxMinBlock.class, 1);
            put(StopWatchBlock.class, 2);
        }
    }

    /*
     * Builds the system info of this hardware class.
     */
    static protected Dictionary getSystemInfo() {
        // A raw Hashtable, so values of different types (String[][], TimeUnit[], int[], table
        // objects, Booleans, Integers) share one map and readers must cast by key.
        Hashtable dict = new Hashtable(20);
        dict.put("knownBlocks", getBlockNamesArray());

        // set available time units
        TimeUnit[] availableTimeUnits = new TimeUnit[] {
                new Hours(), new Minutes(), new TenMilliSeconds(),
                new HighResolutionSeconds() };
        // Four time units are offered here: hours, minutes, ten milliseconds and high-resolution
        // seconds.
        dict.put("availableTimeUnits", availableTimeUnits);

        // set max values for parameters
        int[] iArr = { 100, Integer.MAX_VALUE,
                250, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,
                8, 4, 0, 0, 64, 8, 0, 4, 4000, 100, 64, 0, 0, 0, 64, 0, 0, 0,
                16, 64, 0, 0, 0, 8,
                30000};
        // Stored as a plain int array under maxValues, in the order written above.
        dict.put("maxValues", iArr);
        
        // Each getSystemInfo call creates fresh table objects, so dictionaries built by separate
        // calls never share them.
        dict.put("blockMemoryTable", new BlockMemoryUsage());
        dict.put("blockActualParameterMemory", new BlockActualMemoryUsage());
        dict.put("blockREMMemoryTable", new BlockREMMemoryUsage());
        dict.put("parameterItemTable", new ParameterItemTableLogo8Update1());
        dict.put(PROP_PARAMETER_ITEM_IDENTIFIER_TABLE,
                new ParameterItemIdentifierTableLogo8Update1());
        // set properties and support items
        addPropertyItems(dict);
        // Support items are added after the property items, so a key written by both would keep
        // the value from addSupportItems.
        addSupportItems(dict);

        return dict;
    }

    /**
     * Returns the names of the known blocks, grouped by category.
     */
    static protected String[][] getBlockNamesArray() {
        // Four groups in order: General, Basic, Special and UDF; each of the last three starts
        // with a group label (Base, Special, UDF) before its block names.
        String[][] sArr = {
                // General
                { "Constant", "Marker", "AnalogMarker", "High", "Low",
                        "VirtualOutput" },
                // Basic
                { "Base", "And", "Or", "Not", "Xor", "Nand", "Nor", "PecAnd",
                        "PecNand" },
                // Special
                { "Special", "OnDelay", "OffDelay", "PulseRelay", "Clock",
                        "LatchingRelay", "RetentiveOnDelay", "Counter",
                        "HoursCounter", "WipingRelay", "Trigger",
                        "AsymPulseGenerator", "YearClock", "OnOffDelay",
                        "Random", "StairsSwitch", "ComfortSwitch",
                        "WipingRelayPEC", "AnalogTrigger", "AnalogComparator",
                        "Amplifier", "AnalogWatchdog", "AnalogDeltaTrigger",
                        "Softkey", "AnalogMux", "RampControl", "AnalogMaths",
                        "MathDetection", "PWM", "AstronomicalClock",
                        "AnalogFilter", "AverageValue", "MaxMin", "StopWatch",
                        "Float2Integer", "Integer2Float"},
                // UDF
                {"UDF", "Deputy"}};
        return sArr;
    }

    /**
     * Adds the support items of Logo 8 Update 1 and disables the ones not
     * supported here
     *
     * @param dict
     *            the dictionary that will be updated with the items
     */
    protected static void addSupportItems(Hashtable dict) {
        // The Logo8Update1 items must be added first, so the puts below replace any values it set
        // for the same keys with FALSE.
        Logo8Update1.addSupportItems(dict);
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
    
    /**
     * Adds the properties of Logo 8 Update 1 and the UDF properties
     *
     * @param dict
     *            the dictionary that will be updated with the items
     */
    protected static void addPropertyItems(Hashtable dict) {
        // The Logo8Update1 properties come first, then the UDF limits: 8 input connectors, 4
        // output connectors and at most 8 UDF parameters.
        Logo8Update1.addPropertyItems(dict);
        dict.put("udfInConnectorCount", Integer.valueOf(8));
        dict.put("udfOutConnectorCount", Integer.valueOf(4));
        dict.put("maxUDFParameter", Integer.valueOf(8));
    }

    //Get ID of the hardware class Logo8Update4UDF
    @Override
    public int getID(){
        // Fixed hardware identifier for this class; every instance returns the same value.
        return -16777084;
    }

    @Override
    public CompileWDToXml getBlocksToXmlCompiler() {
        // Returns a new UDF-aware converter on each call, so no converter object is shared between
        // uses.
        return new CompileWDToXmlUDF();
    }

    /**
     * @see DE.allevel.ad.logo.model.UDFHardware#getUDFToXmlStorer()
     */
    @Override
    public StoreToXml getUDFToXmlStorer() {
        // Also a new instance per call, used when UDFs are stored as XML.
        return new StoreUDFToXmlLogo8Update4();
    }

    @Override
    public CompileFromXml getCompilerFromXml() {
        // A new compiler per call; the two security methods below cast this result to
        // CompileFromXmlInSecurity, so it must keep implementing that interface or they throw
        // ClassCastException.
        return new CompileFromXmlUDFLogo8Update4();
    }

    /**
     * @see DE.allevel.ad.logo.model.UDFHardware#compileUDFBlockFromXml(Document)
     */
    @Override
    public UDFBlock compileUDFBlockFromXml(Document document) {
        // Gets a fresh compiler from getCompilerFromXml and passes this hardware along with the
        // document.
        return getCompilerFromXml().compileUDFBlock(this, document);
    }

    /**
     * Remembers the downloaded wiring diagram before computing its checksum.
     *
     * @param wd
     *            Wiring.
     * @return int the checksum of the wiring diagram.
     */
    @Override
    public int getChecksum(WiringDiagram wd) {
        // The field is set before the checksum is computed, so it holds wd even if
        // super.getChecksum throws.
        fDownloadedWiringDiagram = wd;
        // The checksum itself comes unchanged from the superclass.
        return super.getChecksum(wd);
    }

    @Override
    public WiringDiagram compileWDFromXmlInSecurity(Document document)
            throws UDFSecurityException {
        // Compiles a whole wiring diagram through the security-checking entry point, which can
        // throw UDFSecurityException instead of returning a diagram.
        return ((CompileFromXmlInSecurity) getCompilerFromXml()).compileInSecurity(
                this, document);
    }

    @Override
    public UDFBlock compileUDFBlockFromXmlInSecurity(Document document)
            throws UDFSecurityException {
        // Same pattern for a single UDF block: cast the fresh compiler and call its
        // security-checking block method with this hardware and the document.
        return ((CompileFromXmlInSecurity) getCompilerFromXml()).compileUDFBlockInSecurity(
                this, document);
    }
}
