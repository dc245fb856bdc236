/*
 * Describes one device model to the editor and drives program transfer with it. A static block
 * registers a dictionary of limits, block names, per-block memory tables and feature flags under
 * "Logo6". Instance methods map block names and opcodes to device values and lay out the device
 * memory regions that downloads and uploads walk in a fixed order. A download first compares the
 * device's analog-input position with the diagram's and may ask the user, then tries to clear the
 * program area so memories can go in fast mode, delegates to the base class, and restarts the
 * device if the setting changed. Transient flags carry these decisions between the steps of one
 * transfer.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.comm.VirtualDeviceDataTransfer;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.MemoryUsageTable;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo6;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AmplifierBlock;
import DE.allevel.ad.logo.model.block.AnalogComparatorBlock;
import DE.allevel.ad.logo.model.block.AnalogDeltaTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogMathsBlock;
import DE.allevel.ad.logo.model.block.AnalogMuxBlock;
import DE.allevel.ad.logo.model.block.AnalogTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogWatchdogBlock;
import DE.allevel.ad.logo.model.block.AndBlock;
import DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock;
import DE.allevel.ad.logo.model.block.ClockBlock;
import DE.allevel.ad.logo.model.block.ComfortSwitchBlock;
import DE.allevel.ad.logo.model.block.CounterBlock;
import DE.allevel.ad.logo.model.block.HoursCounterBlock;
import DE.allevel.ad.logo.model.block.LatchingRelayBlock;
import DE.allevel.ad.logo.model.block.MathDetectionBlock;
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
import DE.allevel.ad.logo.model.block.TriggerBlock;
import DE.allevel.ad.logo.model.block.WipingRelayBlock;
import DE.allevel.ad.logo.model.block.WipingRelayPECBlock;
import DE.allevel.ad.logo.model.block.XorBlock;
import DE.allevel.ad.logo.model.block.YearClockBlock;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo6;
import DE.allevel.ad.logo.model.visitor.build.CompilerToHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerToLogo6;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo6;
import DE.allevel.ad.logo.util.AnchorMemory16;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.Memory16;
import DE.allevel.ad.logo.util.MessageMemoryRTF;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgramMemory16;
import DE.allevel.ad.logo.util.Util;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Extends Logo5 and overrides its hooks; any name, opcode or address not handled here falls
 * through to the super class.
 */
public class Logo6 extends Logo5 {

    static final long serialVersionUID = 1L;

    public int getOrder() {
        return 1300;
    }
    
    /**
     * Serialized Data Version.
     */
    private int serializedDataVersion = 1;

    /**
    * Contains a memory usage table for all blocks.
    */
    private static class BlockMemoryUsage extends MemoryUsageTable {
        /**
         * Byte cost of each block kind in program memory; 39 kinds are registered, from 4 bytes
         * for a Not block up to 40 for PID.
         */
        protected void initializeTable(){
            put(AndBlock.class,                 12);
            put(OrBlock.class,                  12);
            put(NotBlock.class,                 4);
            put(NandBlock.class,                12); 
            put(NorBlock.class,                 12);
            put(XorBlock.class,                 8);
            put(PecAndBlock.class,              12);
            put(PecNandBlock.class,             12);
            put(OnDelayBlock.class,             8);
            put(OffDelayBlock.class,            12);
            put(PulseRelayBlock.class,          12);
            put(ClockBlock.class,               20);
            put(LatchingRelayBlock.class,       8); 
            put(RetentiveOnDelayBlock.class,    12);
            put(HoursCounterBlock.class,        28);
            put(WipingRelayBlock.class,         8);
            put(CounterBlock.class,             28);
            put(TriggerBlock.class,             16);
            put(AsymPulseGeneratorBlock.class,  12);
            put(YearClockBlock.class,           12);
            put(OnOffDelayBlock.class,          12);
            put(RandomBlock.class,              12);
            put(StairsSwitchBlock.class,        12);
            put(ComfortSwitchBlock.class,       16);
            put(WipingRelayPECBlock.class,      16);
            put(MessageBlock.class,             8);
            put(AnalogTriggerBlock.class,       16);
            put(AnalogComparatorBlock.class,     24);
            put(SoftkeyBlock.class,             8);
            put(ShiftRegisterBlock.class,       12);
            put(AmplifierBlock.class,           12);
            put(AnalogWatchdogBlock.class,      20);
            put(AnalogDeltaTriggerBlock.class,  16);
            put(AnalogMuxBlock.class,           20);
            put(RampControlBlock.class,         36);
            put(PIDBlock.class,                 40);
            put(AnalogMathsBlock.class,         20);
            put(PWMBlock.class,                 24);
            put(MathDetectionBlock.class,       12);
        }
    }
    
    /**
     * Contains a memory usage table of the actual parameters for all blocks.
     */
    private static class BlockActualMemoryUsage extends MemoryUsageTable {
        /**
         * The eight plain logic blocks (And, Or, Not, Nand, Nor, Xor, PecAnd, PecNand) have no
         * entry here, so the 31 entries cover only the timer, counter, analog and other special
         * blocks.
         */
        protected void initializeTable(){
            put(OnDelayBlock.class,                 4);
            put(OffDelayBlock.class,                6);
            put(PulseRelayBlock.class,                 5);
            put(ClockBlock.class,         5);
            put(LatchingRelayBlock.class,           4);
            put(RetentiveOnDelayBlock.class,               6);
            put(HoursCounterBlock.class,                  11);
            put(WipingRelayBlock.class,          4);
            put(CounterBlock.class,                10);
            put(TriggerBlock.class,                8);
            put(AsymPulseGeneratorBlock.class,       4);
            put(YearClockBlock.class,                  2);
            put(OnOffDelayBlock.class,               6);
            put(RandomBlock.class,               6);
            put(StairsSwitchBlock.class,         4);
            put(ComfortSwitchBlock.class,        4);
            put(WipingRelayPECBlock.class,       6);
            put(MessageBlock.class,                2);
            put(AnalogTriggerBlock.class,        5);
            put(AnalogComparatorBlock.class,      11);
            put(SoftkeyBlock.class,              4);
            put(ShiftRegisterBlock.class,        2);
            put(AmplifierBlock.class,            4);
            put(AnalogWatchdogBlock.class,       9);
            put(AnalogDeltaTriggerBlock.class,   5);
            put(AnalogMuxBlock.class,            4);
            put(RampControlBlock.class,          14);
            put(PIDBlock.class,                  15);
            put(AnalogMathsBlock.class,           4);
            put(PWMBlock.class,                  7);
            put(MathDetectionBlock.class,        4);
        }
    }
    /**
     * Contains a memory usage table of the retentive parameters for all blocks.
     */
    private static class BlockREMMemoryUsage extends MemoryUsageTable {
        /**
         * Only 19 block kinds get a retentive size; besides the logic blocks, Clock, Trigger,
         * YearClock, Random, Message, AnalogTrigger, AnalogComparator, Amplifier,
         * AnalogDeltaTrigger, AnalogMux, RampControl and PWM are absent from this table.
         */
        protected void initializeTable(){
            put(OnDelayBlock.class,                 3);
            put(OffDelayBlock.class,                3);
            put(PulseRelayBlock.class,              1);
            put(LatchingRelayBlock.class,           1);
            put(RetentiveOnDelayBlock.class,        3);
            put(HoursCounterBlock.class,            9);
            put(WipingRelayBlock.class,             3);
            put(CounterBlock.class,                 5);
            put(AsymPulseGeneratorBlock.class,      3);
            put(OnOffDelayBlock.class,              3);
            put(StairsSwitchBlock.class,            3);
            put(ComfortSwitchBlock.class,           3);
            put(WipingRelayPECBlock.class,          4);
            put(SoftkeyBlock.class,                 2);
            put(ShiftRegisterBlock.class,           1);
            put(AnalogWatchdogBlock.class,          3);
            put(PIDBlock.class,                     2);
            put(AnalogMathsBlock.class,             2);
            put(MathDetectionBlock.class,           1);
        }
    }    

    /**
     * Device byte whose bit 0 holds the analog-input position; reads in downloadProgram and
     * uploadAddtionalInfo, and the write in downloadAddtionalInfo, all use only that bit.
     */
    protected static int ADR_AI_POS = 0x43AA;
    /**
     * Device byte holding the AQ1 type in bit 0 and the AQ2 type in bit 1, packed in
     * downloadAddtionalInfo and unpacked in uploadAddtionalInfo.
     */
    protected static int ADR_AQ_TYPE = 0x43AB;

    /**
     * Stored negated, so the default false means message info is needed; being transient it
     * returns to false after deserialization, and being volatile a change made on another thread
     * is seen by uploadBlocks.
     */
    private transient volatile boolean fNoNeedMessageInfo = false;
    //need message info
    public boolean isNeedMessageInfo() {
        return (!fNoNeedMessageInfo);
    }

    public void setNeedmessageInfo(boolean needed) {
        fNoNeedMessageInfo = !needed;
    }

    /**
     * Builds the capability dictionary that the static initializer stores once under "Logo6"; the
     * three memory tables and the parameter item table are new objects on each call.
     */
    protected static Dictionary getSystemInfo() {
        Hashtable dict = new Hashtable(20);

        dict.put("knownBlocks", getBlockNamesArray());
        // Time units offered for this model, in this order: hours, minutes and high-resolution
        // seconds.
        TimeUnit[] availableTimeUnits = {new Hours(), new Minutes(), new HighResolutionSeconds()};
        dict.put("availableTimeUnits", availableTimeUnits);
        // The entries carry no keys, so each value is identified only by its position; inserting
        // or removing one shifts every later entry, and the last six have no label here.
        int[] maxValues = {
                200, //AM Normal
                0x7FFFFFFF, //MaxSetTimeForTimeDiff
                250, //TimeUnits
                0x7FFFFFFF, //MaxTimeDiffUnlimited
                0x7FFFFFFF, //MaxTimeBase
                0x7FFFFFFF, //MaxCycleTime
                24,//AH_AMarker_1_8
                16,//AI_1_16
                0,//MFB_1_32
                0,//MFB_1_16
                27,//MFB_1_8
                8,//MFB_1_4
                50,//Cursor_Parameter_Item
                2,//Pecblock Item 
                3800,//Message Item
                100, //TimeUnits
                6,
                4,
                1,
                8,
                16,
                4
        };

        dict.put("maxValues", maxValues);

        // Three per-block-class size tables go in under fixed keys: total block size, actual
        // parameter size and retentive parameter size.
        dict.put("blockMemoryTable", new BlockMemoryUsage());
        dict.put("blockActualParameterMemory", new BlockActualMemoryUsage());
        dict.put("blockREMMemoryTable", new BlockREMMemoryUsage());
        dict.put("parameterItemTable", new ParameterItemTableLogo6());

        // Property items are added before support items; each helper fills in the Logo5 entries
        // first and then this model's own.
        addPropertyItems(dict);
        addSupportItems(dict);

        return dict;
    }


    /**
     * Three rows of block names, the second and third led by "Base" and "Special"; the names have
     * to match the strings compared in getOpcodeSF and getRealCOOpcode, such as "PWM",
     * "AnalogMaths" and "TDFunctionKeyInput".
     */
    protected static String[][] getBlockNamesArray() {
        String[][] blockNames = {
        		{	"Constant",
                "Input",
                "KeyInput",
                "TDFunctionKeyInput",
                "Output",
                "Marker",
                "AnalogMarker",
                "High",
                "Low",
                "AnalogInput",
                "AnalogOutput",
                "ShiftRegisterInput",
                "VirtualOutput"},
                {
                "Base",
                "And",
                "Or",
                "Not",
                "Xor",
                "Nand",
                "Nor",
                "PecAnd",
                "PecNand" },
                {
                "Special",
                "OnDelay",
                "OffDelay",
                "PulseRelay",
                "Clock",
                "LatchingRelay",
                "RetentiveOnDelay",
                "Counter",
                "HoursCounter",
                "WipingRelay",
                "Trigger",
                "AsymPulseGenerator",
                "YearClock",
                "OnOffDelay",
                "Random",
                "StairsSwitch",
                "ComfortSwitch",
                "WipingRelayPEC",
                "Message",
                "AnalogTrigger",
                "AnalogComparator",
                "Amplifier",
                "AnalogWatchdog",
                "AnalogDeltaTrigger",
                "ShiftRegister",
                "Softkey",
                "PID",
                "AnalogMux",
                "RampControl",
                "AnalogMaths",
                "MathDetection",
                "PWM"}
        };
        return blockNames;
    }



    protected static void addPropertyItems(Hashtable dict)
    {
        // Calling the base version first means a key set both there and here ends with the value
        // below, since Hashtable.put replaces an earlier mapping for the same key.
        Logo5.addPropertyItems(dict);

        dict.put("msgPrioCount", new Integer(128));
        dict.put("displayWidthForAscii", new Integer(24));
        dict.put("displayWidthForAsiaCharacter", new Integer(32));
        dict.put("RTFMaxMessageParameterItem", new Integer(8));
        dict.put("RTFMaxDataTimeItem", new Integer(4));
        dict.put("RTFMaxBarGraphItem", new Integer(4));
        dict.put("RTFMaxAIFilterItem", new Integer(2));
        dict.put("RTFMaxIOStatusItem", new Integer(4));

    }


    protected static void addSupportItems(Hashtable dict)
    {
        // Same order as in addPropertyItems: the Logo5 flags go in first, then these entries add
        // or replace keys with TRUE.
        Logo5.addSupportItems(dict);

        dict.put("supportClearUserProgram", Boolean.TRUE);
        dict.put("supportSetPowerOnScreen", Boolean.TRUE);
        dict.put("counter_startValue", Boolean.TRUE);
        dict.put("pulseClock", Boolean.TRUE);
        dict.put("yearRangePulseYearClock", Boolean.TRUE);
        dict.put("hoursCounterTimebase", Boolean.TRUE);
        dict.put("AddressMode_Bit_32", Boolean.TRUE);

        dict.put("Start Screen", Boolean.TRUE);
        dict.put("aqType", Boolean.TRUE);
        dict.put("analogWatchdogWithTwoDelta", Boolean.TRUE);
        dict.put("analogWatchdogWithRetentivity", Boolean.TRUE);

        dict.put("Analog_4_or_2_config", Boolean.TRUE);

        dict.put("supportAsiaLanguage", Boolean.TRUE);
        
        dict.put("StairsSwitch_ref", Boolean.TRUE);
        dict.put("WipingRelay_ref", Boolean.TRUE);
        dict.put("WipingRelayPEC_ref", Boolean.TRUE);
        dict.put("AnalogComparator_ref", Boolean.TRUE);
        dict.put("AnalogWatchdog_ref", Boolean.TRUE);
        dict.put("AnalogTrigger_ref", Boolean.TRUE);
        dict.put("Time2Protection_ref", Boolean.TRUE);
        dict.put("HoursCounter_ref", Boolean.TRUE);
        dict.put("Trigger_ref", Boolean.TRUE);
        dict.put("NeedMessageNumber", Boolean.TRUE);
        dict.put("newRuleUsaDst", Boolean.TRUE);
        
    }
        

    /**
     * Only three names are resolved here; every other name, known or not, goes to the super class.
     * A null name throws NullPointerException at the first equals call. The three opcodes match
     * the PWM, MathDetection and AnalogMaths cases in getActualDataOffset.
     */
    protected int getOpcodeSF(final String name) throws IllegalArgumentException
    {

        if(name.equals("AnalogMaths")) return 0x44;
        else if(name.equals("PWM")) return 0x3B;
        else if(name.equals("MathDetection")) return 0x3C;
        return super.getOpcodeSF(name);
    }
    

    /** ID for Serialisation */
    public int getID()
    {
        return 67;
    }

    public int getFirmwareID()
    {
        return 608;
    }

    /**
     *    Returns the count of bytes needed for transferring
     *    @return count of bytes
     */
    public int getNumberOfTransferBytes()
    {
        return 13464;
    }

    /**
    * Returns the first byte of the actual parameter to execute the CO dialogs from functionblocks.
    * 
    */
    protected int getActualDataOffset(final int opcode)
    {
        // Looks up the offset by opcode. For example PWM, whose opcode from getOpcodeSF is 0x3B,
        // gives 19, and MathDetection at 0x3C gives 11. Opcodes not listed leave the switch
        // through the break and are resolved by the super class.
        switch(opcode){
            case 0x24:
                return 18;
            case 0x29:
                return 19;
            case 0x2b:
                return 20;
            case 0x2e:
                return 9;
            case 0x39:
                return 15;
            case 0x3b: // PWM
                return 19;
            case 0x3c: // MathDetection
                return 11;
            case 0x44: // AnalogMaths
                return 18;
            default:
                break;
        }
        return super.getActualDataOffset(opcode);
    }
    
    
    /**
      * Return the CompilerFromHardware for generating the wiringdiagram.
      */
    public CompilerFromHardware getCompilerFromHardware()
    {
        // A new compiler object is returned on each call, so callers never share compiler state
        // through this method.
        return new CompilerFromLogo6();
    }

    protected int getChecksum()
    {
        return super.getChecksum();
    }
    
    /**
      * Return the CompilerToHardware for generating the hexadecimal.
      */
    public CompilerToHardware getCompilerToHardware()
    {
        // As with getCompilerFromHardware, each call returns a fresh compiler.
        return new CompilerToLogo6();	
    }

    public LinkerToLogo getLinkerToHardware()
    {
        // The linker is given this device instance, so it works against this model's tables and
        // addresses.
        return new LinkerToLogo6(this);
    }
	
        /** Return the memories for transferring the hexadecimal
          */
    public Memory[] getMemories()
    {
        // do once
        if (fMemories == null)
        {
            // Built on the first call only and cached in fMemories; later calls return the same
            // array, so its eleven entries and their order stay fixed for downloadBlocks,
            // uploadBlocks and getByteCountToDownload.
            fMemories = new Memory[11];

            // The block name table and the block name store both take their entry count from this
            // one resource value.
            int nrOfBlocknames = getMaxResource(15);
            fMemories[0] = new Memory("BlocknamenTabelle", 0x688, nrOfBlocknames,
                    1);
            fMemories[1] = new Memory("Blocknamen", 0x708, nrOfBlocknames,
                    8);
            // The cast is needed because the array element type is Memory; the all-at-once setting
            // is applied before the array is handed out.
            fMemories[2] = new MessageMemoryRTF("Message RTF", 0xAA8, getMaxResource(12));
            ((MessageMemoryRTF)fMemories[2]).setAllByteAtOnce(true);
            
            // The offset table gets ten entries more than getMaxResource(0) returns.
            fMemories[3] = new Memory16("ProgOffsetTabelle", 0x2FAA, getMaxResource(0) + 10, 2);

            // anchors and program follow one after the other
            int PROG_START = 0x31CA;
            // Each += adds the product of the previous anchor memory's third and fourth arguments
            // (2×20=40, 3×20=60, 1×20=20, 2×20=40, 1×20=20, 1×20=20). The regions therefore start
            // at 0x31CA, 0x31F2, 0x322E, 0x3242, 0x326A and 0x327E, and the program at 0x3292,
            // with no gaps between them.
            fMemories[4] = new AnchorMemory16("Anker Q1...Qi", (PROG_START += 0)
                    , 2, 20, 48);
            fMemories[5] = new AnchorMemory16("Merker", (PROG_START += 40),
                    3, 20, 80);
            fMemories[6] = new AnchorMemory16("Analoganker", (PROG_START += 60)
                            , 1, 20, 144);
            fMemories[7] = new AnchorMemory16("Virtuelle Anker",
                            (PROG_START += 20), 2, 20, 192);
            fMemories[8] = new AnchorMemory16("Reserviert", (PROG_START += 40)
                    , 1, 20, 0);
            fMemories[9] = new AnchorMemory16("Special Merker",
                    (PROG_START += 20), 1, 20, 104);
            fMemories[10] = new ProgramMemory16("Program", (PROG_START += 20),
                    getMaxResource(14), 1);
        }
        return fMemories;
    }

    protected int getAdress(int i)
    {
        // Addresses from 0x1F00 up get 0xFF in bits 16 to 23; for example 0x2000 becomes 0xFF2000,
        // while 0x1EFF comes back unchanged. Because OR is used, bits already set in that range
        // stay set.
        int ret = super.getAdress(i);
        if (ret >= 0x1F00) {
            ret = (ret | 0xFF0000);
        }
        return ret;
    }

    /** 
     * Calculate block number of overlapped opcodes.
     * 
     * @param opcode
     * @return Blocknumber opcode
     * @throws IllegalArgumentException
     */
    public int calculateBlockNumber(final int opcode) throws IllegalArgumentException
    {
        /* Special check for overlapped opcodes 0x68...0x6A and 0xA4...0xA7 */
        if( opcode >= 0x68 && opcode<=0x6A )    return (opcode - 0x68 + 25);
        // Opcodes 0xA4 to 0xA7 map to block numbers 1 to 4, e.g. 0xA6 gives 0xA6-0xA4+1 = 3. The
        // check above maps 0x68 to 0x6A onto 25 to 27, e.g. 0x69 gives 26. Both ranges are tested
        // before the super class, so they win over its mapping.
        if( opcode >= 0xA4 && opcode<=0xA7 )    return (opcode - 0xA4 + 1);

        return super.calculateBlockNumber(opcode);
    }


    /**
     * Opcodes for the TD function key inputs.
     * 
     * @param name blockname
     * @param blockNr blocknumber
     * @return real opcode of block considering all special cases
     */
    protected int getRealCOOpcode(final String name, final int blockNr)
    {
        // TD function key inputs get 0xA4 plus the block number, so blockNr 0 yields 0xA4, which
        // calculateBlockNumber turns back into block 1. Any other name goes to the super class.
        if( name.equals("TDFunctionKeyInput") ) 		
            return (0xa4 + blockNr);
        else
            return super.getRealCOOpcode(name, blockNr);
    }


    /**
     * These transient flags are set during downloadProgram and read by later steps of the same
     * download. After deserialization they start as false and 0.
     */
    private transient boolean fEEPromCleared = false;
    //only used when change AI setting in download
    private transient int fAINumberBeforeDownload;
    /**
     * True only when the user chose to change the device's AI position; downloadAddtionalInfo
     * reads it to write ADR_AI_POS, and downloadProgram reads it after the base download to
     * restart the device.
     */
    private transient boolean fChangeAINumberSetting = false;


    static {
        // Runs once when the class is loaded, so the dictionary is present under "Logo6" before
        // any instance exists.
        cSystemInfoDict.put("Logo6", getSystemInfo());
    }

    //Resolve an AI setting conflict before downloading
    public void downloadProgram(DataTransfer dt, WiringDiagram wd) throws ExceptionAlreadyHandledException
    {
        // The AI check repeats only when a read fails and checkRepeatTransmission asks for a
        // retry. If it does not, ExceptionAlreadyHandledException is thrown and nothing is
        // downloaded.
        boolean tryAgain;
        do {
            tryAgain = false;
            try	{
                //Check AI Setting				
                fAINumberBeforeDownload = (dt.readByte(ADR_AI_POS) & 0x01);
                final int aiPos = wd.getDrawingProperties().getAIPosition();
                if(fAINumberBeforeDownload == aiPos) //no effect
                    fChangeAINumberSetting = false;
                else //AI decided by dialog
                {
                    LogoError dlg= new LogoError(null,
                            "msg.datatransfer.differentAI",
                            "Change AI settings?",
                            3, 3);
                    // Dialog result 2 means change the device setting and 3 means keep it and
                    // continue. Any other result cancels the whole download by returning before
                    // anything is written to the device.
                    final int dlgRet = dlg.display();
                    if (dlgRet == 2)
                        fChangeAINumberSetting = true;
                    else if (dlgRet == 3)
                        fChangeAINumberSetting = false;
                    else
                        return;// cancel
				}
			} catch(TransmissionFailedException tfe) {
				tryAgain = LogoError.checkRepeatTransmission(tfe);
				if(!tryAgain)
					throw new ExceptionAlreadyHandledException();
			}
		} while(tryAgain);

		//not supported by the virtual device
        if (isSupportFastCommunication(dt)) { 
			// Reset before the clear command, so a refused or failed clear leaves fast download
			// off; isUseFastDownload needs both this flag and fast support.
			fEEPromCleared = false;

			//Send clear user program command, if it returns false, continue without it
			try {
				// If the device does not acknowledge, the flag stays false and the download
				// continues at normal speed; an exception is caught below with the same effect.
				fEEPromCleared = dt.sendCommand(0x20);

				if (fEEPromCleared) {
					// Once the clear is acknowledged, the device is waited on to finish clearing.
					// The progress maximum is then set to the total fast-download byte count of
					// all memories.
					final int byteCount = getByteCountToDownload(dt);
					dt.getProgressListener().setNote(Language.getString("msg.datatransfer.Clear", "Clear user program..."));
					dt.waitUntilDeviceReady(4, 2, true);
					dt.getProgressListener().setNote(Language.getString("msg.datatransfer", "Tranfering data..."));
					dt.getProgressListener().setMaximum(byteCount);
				}
			} catch(Exception e) {
				fEEPromCleared = false;
			}
		}

		// The base download runs on every path that reaches here. Whether each memory goes in fast
		// mode is decided per memory by isUseFastDownload in downloadBlocks.
		super.downloadProgram(dt, wd);

        //Apply AI Setting in BM
        if (fChangeAINumberSetting) {
            try {
                // The restart is sent only after the base download returns. A failed send shows an
                // error dialog but does not throw, and a false result produces no message.
                boolean  needRestartBM = dt.sendCommand(0x22); //restart	
                if (needRestartBM)
                    Log.println(Language.getString("error.com.restartBM.getAck", "Device is restarted."));
            } catch(TransmissionFailedException e) {
            //Error handling
                new LogoError(null, "error.com.restartBM.getNoAck",
                        "Apply the change of AI setting failed.", 0).display();
            }   
        }
    }

    private int getByteCountToDownload(DataTransfer dt)
    {
        // Sums the fast-download byte count of every memory; within this class its only use is the
        // progress maximum after a successful clear.
        final Memory[] memArr = getMemories();
        int progSize = 0;
        for (int i = 0; i < memArr.length; i++)
            progSize += memArr[i].getFastDownloadBytesCount();

        return progSize;
    }

    /**
     * Download all blocks, in different way when support new fast communication. 
     */
    public void downloadBlocks(DataTransfer dt) throws TransmissionFailedException
    {
        final Memory[] memArr = getMemories();

        // Memories are written in array order. Each goes in fast mode only when the clear
        // succeeded on a non-virtual device, and the elapsed milliseconds per memory are printed
        // to standard output.
        for (int i = 0; i < memArr.length; i++) {
            long start = System.currentTimeMillis();
            memArr[i].download(dt, isUseFastDownload(dt));
            System.out.println(memArr[i].getName() + ": " + (System.currentTimeMillis() - start));
        }

    }

    public void uploadBlocks(DataTransfer dt) throws TransmissionFailedException
    {
        final Memory[] memArr = getMemories();
        for (int i = 0; i < memArr.length; i++) {
            // Message memory is skipped once when message info is not needed, and the flag is then
            // set back to needed so the next upload includes it. Every other memory uses the plain
            // upload.
            if (memArr[i] instanceof MessageMemoryRTF)
            {
                if( isNeedMessageInfo() )
                    ((MessageMemoryRTF)memArr[i]).upload(dt, isSupportFastCommunication(dt));
                else
                    setNeedmessageInfo(true);
            }
            else 
                memArr[i].upload(dt);
        }
    }

    /**
    * Reset the upload flag after upload.
    */
    public WiringDiagram uploadProgram(DataTransfer dt)
            throws ExceptionAlreadyHandledException, ProgramException 
    {
            // The upload flag is written only after the diagram has been built. A failure there is
            // only reported on standard error, and the uploaded diagram is still returned.
            final WiringDiagram ret = super.uploadProgram(dt);
        try {
            dt.writeCommandByte(0x4200, 0, getResetTimeout());        
        } catch (TransmissionFailedException e) {
            System.err.println("Reset upload flag failed.");
        }
        
        return ret;
    }


    private boolean isUseFastDownload(DataTransfer dt)
    {
        // Fast download needs both a non-virtual transfer and a successful clear during the
        // current download.
        return (isSupportFastCommunication(dt) && fEEPromCleared);
    }


    /* not supported by the virtual device */
    private boolean isSupportFastCommunication(DataTransfer dt) 
    {
        boolean useNewMethodForDownloadOrUpload = true;
        // Any transfer other than the virtual device counts as supporting fast communication, a
        // null reference included, since instanceof is false for null.
        return !(dt instanceof VirtualDeviceDataTransfer);
    }


    /**
     * Download AQ1, AQ2 type setting
     * NOTE: AI position is downloaded if it is changed.
     * @param dt the data transfer
     */
    protected void downloadAddtionalInfo(DataTransfer dt) throws TransmissionFailedException
    {
        // Base additional info is written first; the AQ type and, if requested, the AI position
        // follow.
        super.downloadAddtionalInfo(dt);

        int aqType = 0;
        aqType = fDownloadedWiringDiagram.getDrawingProperties().getAQType2();
        // For example AQType2 = 1 and AQType1 = 0 give (1<<1)|0 = 2; the mask keeps the value
        // within one byte.
        aqType <<= 1;
        aqType |= fDownloadedWiringDiagram.getDrawingProperties().getAQType1();
        aqType &= 0xFF;

        dt.writeByte(ADR_AQ_TYPE, aqType); //AQ Type: Voltage or current type

        if (fChangeAINumberSetting) {
            int aiPos = fDownloadedWiringDiagram.getDrawingProperties().getAIPosition();
            // The AI position is written only when the user agreed in downloadProgram. A value
            // above 1 is logged and cut to bit 0, so 2 becomes 0 and 3 becomes 1.
            if (aiPos > 1) {
                System.err.println("Error AI setting.");
                aiPos = aiPos & 0x01;
            }
            dt.writeByte(ADR_AI_POS, aiPos);
        }
    }

    /**
     * Upload AI position and AQ1, AQ2 type setting
     * @param dt the data transfer
     * @return DrawingProperties contains the AI and AQ setting
     */
    protected DrawingProperties uploadAddtionalInfo(DataTransfer dt) throws TransmissionFailedException
    {
        // Base properties are read first and then completed with the AI and AQ settings.
        final DrawingProperties ret = super.uploadAddtionalInfo(dt);

        //Set AI number in RB-LOGO!
        final int aiPos = dt.readByte(ADR_AI_POS);
        final int aqType = dt.readByte(ADR_AQ_TYPE);

        // Mirrors the packing on download: an aqType of 0x02 gives AQType1 0 and AQType2 1, so the
        // values written by downloadAddtionalInfo read back unchanged.
        ret.setAIPosition(aiPos & 0x01);
        ret.setAQType1(aqType & 0x01);
        ret.setAQType2((aqType & 0x02) >> 1);

        return ret;
    }        


    protected int getPasswordFlagAddress()
    {
        // Like addresses translated by getAdress, this one has 0xFF in bits 16 to 23.
        return 0xFF48FF;
    }

    public int getResetTimeout() {
        // Used as the timeout when uploadProgram writes the reset of the upload flag.
        return 5001;
    }


    /**
     * Upload a function parameter from BM; the hours counter parameters from
     * number 4 on are read as four bytes.
     */

    public String uploadFunctionParameter(final DataTransfer dt, final int prgLine, final int opcode, final int parameterNr)
    throws UnsupportedOperationException, TransmissionFailedException
    {
        // Only HoursCounter parameters numbered 4 or higher are read as four bytes; parameterNr 3,
        // or any other opcode, goes to the super class.
        if( opcode == getOpcodeSF("HoursCounter") 
                && parameterNr >= 4) {
            // The four bytes are passed to makeSignedDoubleWord in the reverse of the order in
            // which they were read. Any other returned length gives "0" instead of throwing.
            int[] ret = uploadFunctionParameter1(dt, prgLine, opcode, parameterNr, 4);
            if( ret.length == 4)
                return String.valueOf(Util.makeSignedDoubleWord(ret[3], ret[2], ret[1], ret[0]));
            else
                return "0";
        } else 
            return super.uploadFunctionParameter(dt, prgLine, opcode, parameterNr);
    }
   
}
