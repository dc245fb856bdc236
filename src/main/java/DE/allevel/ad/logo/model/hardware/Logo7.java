/*
 * Describes one hardware model to the rest of the program. When the class loads, a static
 * system-info dictionary is registered; it holds known block names, limits, per-block memory costs
 * and feature flags. Instance methods translate block names, opcodes and symbolic address keys
 * into device numbers. prepareMemories builds the memory layout into fMemories in one of two ways:
 * from a wiring diagram before a download, or from the index table read off the device before an
 * upload. The checksum and transfer code then read those memories by name. Download, upload and IP
 * handling add device-side checks to the inherited flow, and each retries failed transmissions
 * through LogoError.checkRepeatTransmission.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.ImageFileDataTransfer;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TcpSocketDataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.comm.VirtualDeviceDataTransfer;
import DE.allevel.ad.logo.dialog.TCPSettingPanel.IPConfig;
import DE.allevel.ad.logo.dialog.comp.GetPasswordPanel;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.INetworkDeviceList;
import DE.allevel.ad.logo.model.MemoryUsageTable;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo7;
import DE.allevel.ad.logo.model.TimeUnit;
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
import DE.allevel.ad.logo.model.visitor.build.CompilerFromHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo7;
import DE.allevel.ad.logo.model.visitor.build.CompilerToHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerToLogo7;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo7;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileFromXml;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileFromXmlUDF;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileParameterFromXml;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileParameterFromXmlUDF;
import DE.allevel.ad.logo.util.AnchorMemory16V7;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.Memory16;
import DE.allevel.ad.logo.util.MemoryEnumeration;
import DE.allevel.ad.logo.util.MessageMemoryRTF;
import DE.allevel.ad.logo.util.MessageMemoryRTF_V7;
import DE.allevel.ad.logo.util.NetworkMemoryV7;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgramMemory16;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.simulation.ActualValueVisitor;
import DE.allevel.ad.pdraw.simulation.ActualValueVisitorV7;
import DE.allevel.ad.udf.UDFBlock;

import java.io.ByteArrayOutputStream;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.dom4j.Document;
import javax.swing.JOptionPane;

/**
 * Overrides layout, addressing and transfer hooks of Logo6Update2; the INetworkDeviceList part is
 * served by getDeviceTypeList.
 */
public class Logo7 extends Logo6Update2 implements INetworkDeviceList {
    static final long serialVersionUID = 1L;
    private int	serializedDataVersion = 1;

    /**
     * Symbolic key, not a device address; getAdress turns it into 0x1310, the same byte
     * getModeAddressInEEprom returns and downloadAddtionalInfo clears.
     */
    final protected int ADR_SLAVE_MASTER_MODE= 0x10f;

    /**
     * Device start of the index table built in addStaticMemories; its 15 two-byte words end at
     * 0x12A6, below the settings area at 0x1300.
     */
    final protected int ADR_EEPROM_INDEX = 0x1288;

    /**
     * Serves both as the key given to getAdress and as the low 16 bits of the result: getAdress
     * returns it ORed with 0xff0000, i.e. 0xff43AD.
     */
    static protected int ADR_OHC_EXISTED = 0x43AD;

    /**
     * Key for the SD card flag byte; getAdress maps it to 0xff48fe, the same low bits with 0xff in
     * bits 16 to 23.
     */
    static protected int ADR_SDCARD_FLAG = 0x48fe;

    /**
     * Bit tested by checkSDCard; a flag byte with this bit set rejects the upload.
     */
    static protected int CARD_PROTECTED = 0x0080;

    static {
	// Runs once at class initialisation, so the "Logo7" entry exists in the shared cSystemInfoDict
	// only after this class has been loaded.
	cSystemInfoDict.put("Logo7", getSystemInfo());
    }

    /**
     * Per-block-class memory cost stored under "blockMemoryTable"; only the classes listed here
     * have an entry.
     */
    private static class BlockMemoryUsage extends MemoryUsageTable {
	@Override
	protected void initializeTable()
	{
	    put(AndBlock.class			, Integer.valueOf(12));
	    put(OrBlock.class			, Integer.valueOf(12));
	    put(NotBlock.class			, Integer.valueOf(8));
	    put(NandBlock.class	, Integer.valueOf(12));
	    put(NorBlock.class	, Integer.valueOf(12));
	    put(XorBlock.class			, Integer.valueOf(8));
	    put(PecAndBlock.class		, Integer.valueOf(12));
	    put(PecNandBlock.class		, Integer.valueOf(12));
	    put(OnDelayBlock.class		, Integer.valueOf(12));
	    put(OffDelayBlock.class		, Integer.valueOf(16));
	    put(PulseRelayBlock.class	, Integer.valueOf(12));
	    put(ClockBlock.class		, Integer.valueOf(24));
	    put(LatchingRelayBlock.class	, Integer.valueOf(12));
	    put(RetentiveOnDelayBlock.class	, Integer.valueOf(16));
	    put(HoursCounterBlock.class		, Integer.valueOf(36));
	    put(WipingRelayBlock.class	, Integer.valueOf(12));
	    put(CounterBlock.class		, Integer.valueOf(32));
	    put(TriggerBlock.class		, Integer.valueOf(20));
	    put(AsymPulseGeneratorBlock.class	, Integer.valueOf(16));
	    put(YearClockBlock.class		, Integer.valueOf(12));
	    put(OnOffDelayBlock.class		, Integer.valueOf(16));
	    put(RandomBlock.class		, Integer.valueOf(16));
	    put(StairsSwitchBlock.class		, Integer.valueOf(16));
	    put(ComfortSwitchBlock.class		, Integer.valueOf(20));
	    put(WipingRelayPECBlock.class		, Integer.valueOf(20));
	    put(MessageBlock.class		, Integer.valueOf(12));
	    put(AnalogTriggerBlock.class		, Integer.valueOf(20));
	    put(AnalogComparatorBlock.class		, Integer.valueOf(24));
	    put(SoftkeyBlock.class		, Integer.valueOf(12));
	    put(ShiftRegisterBlock.class		, Integer.valueOf(16));
	    put(AmplifierBlock.class		, Integer.valueOf(12));
	    put(AnalogWatchdogBlock.class		, Integer.valueOf(24));
	    put(AnalogDeltaTriggerBlock.class		, Integer.valueOf(20));
	    put(AnalogMuxBlock.class		, Integer.valueOf(20));
	    put(RampControlBlock.class		, Integer.valueOf(40));
	    put(PIDBlock.class 			, Integer.valueOf(44));
	    put(AnalogMathsBlock.class		, Integer.valueOf(24));
	    put(PWMBlock.class 			, Integer.valueOf(32));
	    put(MathDetectionBlock.class			, Integer.valueOf(16));
	    put(AstronomicalClockBlock.class		, Integer.valueOf(20));
	    put(AnalogFilterBlock.class		, Integer.valueOf(20));
	    put(AverageValueBlock.class		, Integer.valueOf(32));
	    put(MaxMinBlock.class		, Integer.valueOf(20));
	    put(StopWatchBlock.class		, Integer.valueOf(28));
	}
    };
    /**
     * Stored under "blockActualParameterMemory"; unlike the table above it has no entries for the
     * basic gates (And, Or, Not, Nand, Nor, Xor, PecAnd, PecNand).
     */
    private static class BlockActualMemoryUsage extends MemoryUsageTable {
	@Override
	protected void initializeTable()
	{
	    put(OnDelayBlock.class		,Integer.valueOf(4));
	    put(OffDelayBlock.class		, Integer.valueOf(6));
	    put(PulseRelayBlock.class		, Integer.valueOf(5));
	    put(ClockBlock.class		, Integer.valueOf(5));
	    put(LatchingRelayBlock.class	, Integer.valueOf(4));
	    put(RetentiveOnDelayBlock.class	, Integer.valueOf(6));
	    put(HoursCounterBlock.class		, Integer.valueOf(11));
	    put(WipingRelayBlock.class		, Integer.valueOf(4));
	    put(CounterBlock.class		, Integer.valueOf(10));
	    put(TriggerBlock.class		, Integer.valueOf(8));
	    put(AsymPulseGeneratorBlock.class	, Integer.valueOf(4));
	    put(YearClockBlock.class		, Integer.valueOf(2));
	    put(OnOffDelayBlock.class		, Integer.valueOf(6));
	    put(RandomBlock.class		, Integer.valueOf(6));
	    put(StairsSwitchBlock.class	, Integer.valueOf(4));
	    put(ComfortSwitchBlock.class	, Integer.valueOf(4));
	    put(WipingRelayPECBlock.class	, Integer.valueOf(6));
	    put(MessageBlock.class	, Integer.valueOf(2));
	    put(AnalogTriggerBlock.class	, Integer.valueOf(5));
	    put(AnalogComparatorBlock.class	, Integer.valueOf(11));
	    put(SoftkeyBlock.class	, Integer.valueOf(4));
	    put(ShiftRegisterBlock.class	, Integer.valueOf(2));
	    put(AmplifierBlock.class	, Integer.valueOf(4));
	    put(AnalogWatchdogBlock.class	, Integer.valueOf(9));
	    put(AnalogDeltaTriggerBlock.class	, Integer.valueOf(5));
	    put(AnalogMuxBlock.class	, Integer.valueOf(4));
	    put(RampControlBlock.class	, Integer.valueOf(14));
	    put(PIDBlock.class	, Integer.valueOf(15));
	    put(AnalogMathsBlock.class	, Integer.valueOf(4));
	    put(PWMBlock.class	, Integer.valueOf(7));
	    put(MathDetectionBlock.class	, Integer.valueOf(4));
	    put(AstronomicalClockBlock.class	, Integer.valueOf(4));
	    put(AnalogFilterBlock.class	, Integer.valueOf(4));
	    put(AverageValueBlock.class	, Integer.valueOf(4));
	    put(MaxMinBlock.class	, Integer.valueOf(4));
	    put(StopWatchBlock.class	, Integer.valueOf(8));
	}
    }
    /**
     * Stored under "blockREMMemoryTable"; a narrower set, so blocks such as ClockBlock,
     * TriggerBlock or AnalogComparatorBlock have no entry here at all.
     */
    private static class BlockREMMemoryUsage extends MemoryUsageTable {
	@Override
	protected void initializeTable()
	{
	    put(OnDelayBlock.class,		Integer.valueOf(3));
	    put(OffDelayBlock.class,		Integer.valueOf(3));
	    put(PulseRelayBlock.class,		Integer.valueOf(1));
	    put(LatchingRelayBlock.class,	Integer.valueOf(1));
	    put(RetentiveOnDelayBlock.class,	Integer.valueOf(3));
	    put(HoursCounterBlock.class,		Integer.valueOf(13));
	    put(WipingRelayBlock.class,		Integer.valueOf(3));
	    put(CounterBlock.class,		Integer.valueOf(5));
	    put(AsymPulseGeneratorBlock.class,	Integer.valueOf(3));
	    put(OnOffDelayBlock.class,		Integer.valueOf(3));
	    put(StairsSwitchBlock.class,Integer.valueOf(3));
	    put(ComfortSwitchBlock.class,	Integer.valueOf(3));
	    put(WipingRelayPECBlock.class,	Integer.valueOf(4));
	    put(SoftkeyBlock.class,	Integer.valueOf(2));
	    put(ShiftRegisterBlock.class,	Integer.valueOf(1));
	    put(PIDBlock.class,	Integer.valueOf(2));
	    put(AnalogMathsBlock.class,	Integer.valueOf(2));
	    put(AnalogWatchdogBlock.class,	Integer.valueOf(3));
	    put(MathDetectionBlock.class,	Integer.valueOf(1));
	    put(MaxMinBlock.class,	Integer.valueOf(7));
	    put(AverageValueBlock.class,	Integer.valueOf(18));
	    put(StopWatchBlock.class,	Integer.valueOf(17));
	}
    }

    /**
     * Memory16 whose buffer starts filled with 0xff and keeps whatever putWord writes afterwards.
     */
    static class IndexMemory extends Memory16 {
	public IndexMemory(String name, int transferAdress, int memorySize,
		int blockSize) {
	    super(name, transferAdress, memorySize, blockSize);
	    // The overridden init below does nothing, so the fill has to go through super.init
	    // explicitly; a later init call from elsewhere cannot wipe the index words.
	    super.init(0xff);
	}
	@Override
	public void init(int initByte) {
	}
    }

    @Override
    public int getOrder() {
        return 1600;
    }

    /**
     * Builds the dictionary registered under "Logo7". The fixed tables are put in first, and the
     * property and support items are added last; because Hashtable.put replaces, those later calls
     * win on any shared key.
     */
    protected static Dictionary getSystemInfo() {
        Hashtable dict=new Hashtable(20);

	dict.put("knownBlocks", getBlockNamesArray());

	TimeUnit[] availableTimeUnits = new TimeUnit[] {
	    new Hours(), new Minutes(), new HighResolutionSeconds() };
	dict.put("availableTimeUnits", availableTimeUnits);

	int[] iArr = {400,Integer.MAX_VALUE,250,Integer.MAX_VALUE,Integer.MAX_VALUE,
	Integer.MAX_VALUE,24,16,0,0,27,8,50,2,8000,100,16,4,4,32,64,4,64,32,16,64,1,64,16,8};
	dict.put("maxValues",iArr);

	dict.put("blockMemoryTable", new BlockMemoryUsage());
	dict.put("blockActualParameterMemory", new BlockActualMemoryUsage());
	dict.put("blockREMMemoryTable", new BlockREMMemoryUsage());
	dict.put("parameterItemTable", new ParameterItemTableLogo7());

	addPropertyItems(dict);
	addSupportItems(dict);

	return dict;
    }

    /**
     * Rows group the block names; the trailing commas in the last two rows are allowed by the Java
     * array initializer and add no empty entries.
     */
    protected static String[][] getBlockNamesArray() {
	String knownBlocks[][] ={
	    {"Constant","Input","NetworkNode","AnalogNetworkNode","KeyInput","TDFunctionKeyInput","Output",
	    "Marker","AnalogMarker","High","Low","AnalogInput","AnalogOutput","SOutput","SAnalogOutput","ShiftRegisterInput","VirtualOutput","DataLog"},
	    {"Base","And","Or","Not","Xor","Nand","Nor","PecAnd","PecNand"},
	    {"Special","OnDelay","OffDelay","PulseRelay","Clock","LatchingRelay","RetentiveOnDelay",
	     "Counter","HoursCounter","WipingRelay","Trigger","AsymPulseGenerator","YearClock","OnOffDelay","Random",
	     "StairsSwitch","ComfortSwitch","WipingRelayPEC","Message","AnalogTrigger","AnalogComparator",
	     "Amplifier","AnalogWatchdog","AnalogDeltaTrigger","ShiftRegister","Softkey","PID","AnalogMux","RampControl",
	     "AnalogMaths","MathDetection","PWM","AstronomicalClock","AnalogFilter","AverageValue","MaxMin","StopWatch",},
	    {"UDF","Deputy",},
	};
	return knownBlocks;
    }
    /**
     * Starts from the items of Logo6Update1 and then adds or replaces keys. The VM start addresses
     * here feed getVMStartAddress, and some are derived, for example anStartAddress = 851 + 8 =
     * 859 and aiStartAddress = 923 + 3 = 926.
     */
    protected static void addPropertyItems(Hashtable dict) {
	Logo6Update1.addPropertyItems(dict);
	dict.put("RTFMaxIOStatusItem",8);
	dict.put("RTFMaxIOStatusItemTotal",40);
	dict.put("TypeInStatusName", new int[]{6, 7, 10, 21, 17, 19, 0});
	dict.put("maxPAEncodingCountInUDF",112);
	dict.put("RTFMaxTimeScale",4);
	dict.put("RTFMaxTimeScaleTotal",32);
	dict.put("dataTableMaximumLength",25);
	dict.put("dataTransferNumber",32);
	dict.put("blockVMMappingNumber",64);
	dict.put("maximumConnections",8);
	dict.put("VMSizeInByte",1024);
	dict.put("nStartAddress",851);
	dict.put("anStartAddress",851+8);
	dict.put("iStartAddress",923);
	dict.put("aiStartAddress",923+3);
	dict.put("qStartAddress",942);
	dict.put("aqStartAddress",944);
	dict.put("mStartAddress",948);
	dict.put("amStartAddress",952);
	dict.put("maximumDatalogRecords",32);
	dict.put("VM_ADDR_DIAGNOSTIC", 984);
	dict.put("vbAddress", 851);
	dict.put("qbAddress",2);
	dict.put("mbAddress",4);
	dict.put("ibAddress",3);
    }

    /**
     * Same pattern as addPropertyItems: the parent's flags come first, then these overwrite them.
     * supportPasswordSimpleEncrypt is put explicitly as FALSE, so any TRUE set by the parent is
     * replaced.
     */
    protected static void addSupportItems(Hashtable dict) {
	Logo6Update1.addSupportItems(dict);
	dict.put("supportNetwork", Boolean.TRUE);
	dict.put("TimeValueAsReferenceSource", Boolean.TRUE);
	dict.put("DataLog", Boolean.TRUE);
	dict.put("supportScaleTime", Boolean.TRUE);
	dict.put("SupportMessageOnlineTest", Boolean.TRUE);
	dict.put("supportDataTable", Boolean.TRUE);
	dict.put("SupportParamSync", Boolean.TRUE);
	dict.put("commBlockModeWithoutAck", Boolean.TRUE);
	dict.put("masterSlave", Boolean.TRUE);
	dict.put("UDF", Boolean.TRUE);
	dict.put("supportTriggerAsParamSRC", Boolean.TRUE);
	dict.put("supportMenuItemInStartScreenProperty", Boolean.TRUE);
	dict.put("supportPasswordSimpleEncrypt", Boolean.FALSE);
	dict.put("supportDiagInfo", Boolean.TRUE);
    }

    /**
     * Covers only the five block names added for this model and hands every other name to the
     * parent, which may throw IllegalArgumentException; name must be non-null because equals is
     * called on it.
     */
    protected int getOpcodeSF(String name) throws IllegalArgumentException{
	if(name.equals("AstronomicalClock")) {
	    return 40;
	}else if(name.equals("AnalogFilter")) {
	    return 71;
	}
	else if(name.equals("AverageValue")) {
	    return 69;
	}
	else if(name.equals("MaxMin")) {
	    return 70;
	}
	else if(name.equals("StopWatch")) {
	    return 72;
	}
	return super.getOpcodeSF(name);
    }

    @Override
    public int getID() {
	return 0x50;
    }

    @Override
    public int getFirmwareID() {
	return 0x260;
    }

    /**
     * Both transfer directions use the same 32000-byte figure.
     */
    @Override
    public int getNumberOfDownloadTransferBytes() {
	return 32000;
    }
    @Override
    public int getNumberOfUploadTransferBytes()
    {
	return 32000;
    }

    /**
     * Opcodes 40, 69, 70, 71 and 72 are the ones getOpcodeSF assigns to AstronomicalClock,
     * AverageValue, MaxMin, AnalogFilter and StopWatch, so, for example, AverageValue reads its
     * data at offset 12. The other listed opcodes replace the parent's values; any unlisted opcode
     * falls through to super.
     */
    @Override
    protected int getActualDataOffset(int opcode) {
	switch(opcode) {
	case 1:
	    return 10;
	case 2:
	    return 10;
	case 4:
	    return 10;
	case 5:
	    return 10;
	case 6:
	    return 6;
	case 7:
	    return 10;
	case 8:
	    return 10;
	case 40:
	    return 11;
	case 52:
	    return 6;
	case 56:
	    return 10;
	case 69:
	    return 12;
	case 70:
	    return 11;
	case 71:
	    return 5;
	case 72:
	    return 9;
	    default:
		return super.getActualDataOffset(opcode);
	}
    }

    @Override
    public CompilerFromHardware getCompilerFromHardware() {
	return new CompilerFromLogo7();
    }

    /**
     * Sums the checksums of five named memories, so fMemories must already contain
     * "EEPromIndexTable", "Prog Index table", "ProgOffsetTabelle", "UDF Memory" and "Network
     * Memory"; both prepareMemories variants add these names.
     */
    @Override
    protected int getChecksum(){
	// Held in a short, so every addition wraps modulo 65536; the int results of the helpers are
	// narrowed by the compound assignment.
	short checksum = 0;
	checksum += getChecksumMemoryByWord(getMemory("EEPromIndexTable"));
	checksum += getChecksumAnchorMemories();
	checksum += getChecksumMemoryByWord(getMemory("Prog Index table"));
	MemoryEnumeration enumer = (getMemory("ProgOffsetTabelle")).elements();
	checksum += getChecksumProgramMemory(enumer);
	Memory udfMemory = getMemory("UDF Memory");
	// UDF bytes count only when the first word of the UDF memory is above zero, so an empty UDF
	// header leaves that area out of the sum.
	if(udfMemory.getWord(0)>0){
	    checksum += getChecksumMemoryByByte(udfMemory);
	}
	Memory networkMemory = getMemory("Network Memory");
	checksum += networkMemory.getChecksum();
	// Masking removes the sign extension of the short, for example a running sum of -1 is returned
	// as 65535.
	return checksum & 0x00ffff;
    }

    /**
     * Walks the byte length size() * getBlockSize() two bytes at a time; for the 15 x 2 index
     * table that is 15 word reads at offsets 0, 2 … 28.
     */
    protected final int getChecksumMemoryByWord(Memory memory) {
	short checksum=0;
        for (int i = 0; i < memory.size() * memory.getBlockSize(); i+=2) {
            checksum += memory.getWord(i);
        }
        return checksum;
    }

    /**
     * Byte-wise counterpart of getChecksumMemoryByWord, also wrapping in a short.
     */
    protected final int getChecksumMemoryByByte(Memory memory) {
	short checksum=0;
        for (int i = 0; i < memory.size() * memory.getBlockSize(); i++) {
            checksum += memory.get(i);
        }
        return checksum;
    }

    @Override
    protected int getAnchorMemoryValidLength(Memory mem){
	return mem.getBlockSize();
    }

    @Override
    protected int getProgramLineAddressOffset() {
	return 0;
    }

    /**
     * Stores wd first so the no-argument prepareMemories and getMemories can later rebuild the
     * same layout. The layout is then built for wd before the inherited calculation runs, so that
     * calculation does not use a layout left over from an earlier diagram.
     */
    @Override
    public int getChecksum(WiringDiagram wd) {
	fDownloadedWiringDiagram=wd;
	prepareMemories(wd);
	return super.getChecksum(wd);
    }

    /**
     * Created lazily by getCompilerToHardware and reset to null by prepareMemories(WiringDiagram);
     * transient keeps it out of serialisation.
     */
    protected transient CompilerToLogo7 fCompilerToLogo;

    @Override
    public CompilerToHardware getCompilerToHardware() {
        if (fCompilerToLogo == null) {
            fCompilerToLogo = new CompilerToLogo7();
        }
        return fCompilerToLogo;
    }

    /**
     * A new linker bound to this hardware is created on every call, as are the hardware compiler
     * and value visitor above, unlike the cached CompilerToLogo7.
     */
    @Override
    public LinkerToLogo getLinkerToHardware() {
	return new LinkerToLogo7(this);
    }

    @Override
    public ActualValueVisitor getActualValueVisitor() {
	return new ActualValueVisitorV7();
    }

    /**
     * The SD card check runs first, so a copy-protected device fails with ProgramException before
     * the inherited preparation starts. The layout is then read from the device; a transmission
     * failure at that point is converted at once and is not retried.
     */
    @Override
    public void prepareUpload(DataTransfer dt) throws ProgramException, ExceptionAlreadyHandledException{
	checkSDCard(dt);
        super.prepareUpload(dt);
	try {
	    prepareMemories(dt);
	} catch (TransmissionFailedException e) {
	    throw new ExceptionAlreadyHandledException();
	}
    }

    /**
     * Before the inherited download, reads the hours-counter flag. If the flag is set, the user is
     * asked; dialog result 0 continues and anything else returns without downloading. Transmission
     * failures during this check repeat the loop while checkRepeatTransmission allows. The IP
     * settings of wd are applied only after a successful download.
     */
    @Override
    public void downloadProgram(DataTransfer dt, WiringDiagram wd)
	    throws ExceptionAlreadyHandledException, ProgramException {
	boolean tryAgain;
	do {
	    tryAgain = false;
	    try {
		if(isHCExisted(dt)){
		    LogoError dlg = new LogoError(
			    null,
			    "msg.datatransfer.hoursCounterOverwritten",
			    "Overwrite hours counter record?",
			    JOptionPane.QUESTION_MESSAGE, LogoError.OK_CANCEL);
		    int dlgRet = dlg.display();
		    // Rebuilt after the dialog closes, whichever button was chosen.
		    dt.rebuildConnection();
		    if(dlgRet!=0){
			return;
		    }
		}
	    } catch (TransmissionFailedException tfe) {
		tryAgain = LogoError.checkRepeatTransmission(tfe);
		if (!tryAgain) {
		    throw new ExceptionAlreadyHandledException();
		}
	    }
	} while (tryAgain);
	super.downloadProgram(dt, wd);
	changeDeviceIP(dt, wd);
    }

    /**
     * Writes the diagram's IP, mask and gateway to the device; an empty IP string in the diagram
     * skips everything. Virtual devices and image files are written silently. Real devices are
     * written only when at least one of the three values differs from what is read back and the
     * user answers the dialog with result 0. The whole block is repeated after a transmission
     * failure while checkRepeatTransmission allows.
     */
    protected void changeDeviceIP(DataTransfer dt, WiringDiagram wd)
	    throws ExceptionAlreadyHandledException {
	boolean ret = false;
	do{
	    ret = false;
	    if(wd.getNetworkInfo().getIPAddress().length()>0){
		try {
		    if(dt instanceof VirtualDeviceDataTransfer ||
			    dt instanceof ImageFileDataTransfer){
			IPConfig config = new IPConfig();
			config.ip = wd.getNetworkInfo().getIPAddress();
			config.mask = wd.getNetworkInfo().getSubnetMask();
			config.gateway = wd.getNetworkInfo().getGateWay();
			setIPConfig(dt, config, false);
		    }else{
			IPConfig preConfig = getIPConfig(dt);
			if(!wd.getNetworkInfo().getIPAddress().equals(preConfig.ip)
				|| !wd.getNetworkInfo().getSubnetMask().equals(preConfig.mask)
				|| !wd.getNetworkInfo().getGateWay().equals(preConfig.gateway)){
			    LogoError dlg = new LogoError(
				    null,
				    "msg.datatransfer.IPSettingOverwritten",
				    "Overwrite IP address setting?",
				    JOptionPane.QUESTION_MESSAGE, LogoError.OK_CANCEL);
			    int dlgRet = dlg.display();
			    // Unlike downloadProgram, the connection is rebuilt here only when
			    // isTransmissionPossible reports it unusable.
			    if(!dt.isTransmissionPossible(null)){
				dt.rebuildConnection();
			    }
			    if (dlgRet == 0) {
				IPConfig config = new IPConfig();
				config.ip = wd.getNetworkInfo().getIPAddress();
				config.mask = wd.getNetworkInfo().getSubnetMask();
				config.gateway = wd.getNetworkInfo().getGateWay();
				setIPConfig(dt, config,true);
				// Runs after setIPConfig has already written the new values, so the exception
				// still leaves the device changed. With old a.b.c.x and new a.b.d.y the third
				// field differs and the exception is thrown; with new a.b.c.y the check passes.
				if((dt instanceof TcpSocketDataTransfer
				   || dt instanceof TcpLogo8DataTransfer) &&
				   !isSameSubnet(preConfig.ip, config.ip)){
				    ExceptionAlreadyHandledException exp = new ExceptionAlreadyHandledException("NotInSameSubnet");
				    throw exp;
				}
				// For this transfer type the target is moved to the new address and reconnected,
				// so later calls in the same download reach the device under its new IP.
				if(dt instanceof TcpLogo8DataTransfer){
				    ((TcpLogo8DataTransfer)dt).updateTargetIP(config.ip);
				    dt.rebuildConnection();
				}
			    }
			}
		    }
		} catch (TransmissionFailedException tfe) {
		    ret = LogoError.checkRepeatTransmission(tfe);
		    if (!ret) {
			throw new ExceptionAlreadyHandledException();
		    }
		}
	    }
	}while(ret);
    }

    /**
     * Compares only the first three dot-separated fields as trimmed strings and ignores the subnet
     * mask, so "010" and "10" count as different. Either address needs at least three fields or
     * the array access throws.
     */
    protected boolean isSameSubnet(String oldIP, String newIp){
	boolean result = true;
	String[] oldIps = oldIP.trim().split("\\.");
	String[] newIps = newIp.trim().split("\\.");
	for(int i=0; i<3; i++){
	    if(!oldIps[i].trim().equals(newIps[i].trim())){
		result = false;
		break;
	    }
	}
	return result;
    }

    /**
     * Reads one byte at 0xff43AD, the address getAdress builds from ADR_OHC_EXISTED, and tests
     * only bit 0.
     */
    protected boolean isHCExisted(DataTransfer dt) throws TransmissionFailedException{
	return (dt.readByte(getAdress(ADR_OHC_EXISTED)) & 0x01) == 0x01;
    }

    /**
     * Writes a 15-byte block from getIPAddressInEEprom: each value takes four bytes followed by
     * one check byte, at offsets 0, 5 and 10, with check bytes at 4, 9 and 14. Command 35 is sent
     * only to real devices; virtual devices and image files get just the writes.
     */
    public void setIPConfig(DataTransfer dt, IPConfig config, boolean changeImmediate)
	    throws TransmissionFailedException{
	int startAddress = getIPAddressInEEprom();
	int ip = IPV4Utils.getInstance().formatToInt(config.ip);
	int mask = IPV4Utils.getInstance().formatToInt(config.mask);
	int gate = IPV4Utils.getInstance().formatToInt(config.gateway);

	dt.writeDoubleWord(startAddress, ip);
	// getChecksum returns a byte that is sign-extended before ~, and the mask keeps the low eight
	// bits. Example: a byte sum of 0x85 (byte -123) becomes 0xFFFFFF85, then ~ gives 0x7A, stored
	// as 0x7A.
	dt.writeByte(startAddress + 4, ~getChecksum(ip) & 0x00ff);

	dt.writeDoubleWord(startAddress + 5, mask);
	dt.writeByte(startAddress + 9, ~getChecksum(mask) & 0x00ff);

	dt.writeDoubleWord(startAddress + 10, gate);
	dt.writeByte(startAddress + 14, ~getChecksum(gate) & 0x00ff);

	if(!(dt instanceof VirtualDeviceDataTransfer
	     || dt instanceof ImageFileDataTransfer)){
	    dt.sendCommand(35);
	}
    }

    /**
     * slaveByte 1 stores the master IP at 0x1320; any other value stores -1 there, so all four
     * bytes are 0xff. The mode byte is always written first and command 38 last, and the log line
     * is printed before that command is sent.
     */
    public void setMasterSlave(DataTransfer dt, int slaveByte, String masterIP)
	    throws TransmissionFailedException {
	dt.writeByte(getModeAddressInEEprom(), slaveByte);
	if(slaveByte == 1){
	    int ip = IPV4Utils.getInstance().formatToInt(masterIP);
	    dt.writeDoubleWord(getMasterIPAddressInEEprom(), ip);
	    Log.println(Language.getString("extra.transfer.configureSlaveModeSuccessfully",
		    "Slave mode and master IP are set successfully."));
	} else{
	    dt.writeDoubleWord(getMasterIPAddressInEEprom(), -1);
	    Log.println(Language.getString("extra.transfer.configureNormalModeSuccessfully",
		    "Normal mode is successfully configured."));
	}
	dt.sendCommand(38);
    }

    private int getMasterIPAddressInEEprom(){
	return 0x1320;
    }

    private int getModeAddressInEEprom() {
	return 0x1310;
    }

    private int getIPPasswordInEEprom(){
        return 0x1342;
    }

    /**
     * Adds the four bytes of value into a byte, wrapping modulo 256; for 0x0A000001 the sum is
     * 0x0A + 0x00 + 0x00 + 0x01 = 0x0B. It is an overload separate from the memory checksum
     * methods.
     */
    protected byte getChecksum(int value){
	byte checksum = 0;
	for(int i =0; i<4; i++){
	    checksum += (value >> i*8) & 0xff;
	}
	return checksum;
    }

    /**
     * Reads 14 bytes from the IP block, which covers offsets 0 to 13. The check bytes at 4 and 9
     * are read but not verified, and the gateway check byte at 14 is not read. Each value is
     * assembled from its four bytes, passed highest offset first.
     */
    public IPConfig getIPConfig(DataTransfer dt)
	    throws TransmissionFailedException {
	int[] data = dt.readByteArray(getIPAddressInEEprom(), 14);
	int ip = Util.makeSignedDoubleWord(data[3] & 0xff,
		data[2] & 0xff,
		data[1] & 0xff,
		data[0] & 0xff);
	int mask = Util.makeSignedDoubleWord(data[8] & 0xff,
		data[7] & 0xff,
		data[6] & 0xff,
		data[5] & 0xff);

	int gate = Util.makeSignedDoubleWord(data[13] & 0xff,
		data[12] & 0xff,
		data[11] & 0xff,
		data[10] & 0xff);

	IPConfig config = new IPConfig();
	config.ip = IPV4Utils.getInstance().formatToString(ip);
	config.mask = IPV4Utils.getInstance().formatToString(mask);
	config.gateway = IPV4Utils.getInstance().formatToString(gate);
	return config;
    }

    /**
     * After the inherited upload, the device's IP settings are copied into the returned diagram.
     * If that read fails, the already uploaded diagram is discarded and
     * ExceptionAlreadyHandledException is thrown without a retry.
     */
    @Override
    public WiringDiagram uploadProgram(DataTransfer dt) throws ExceptionAlreadyHandledException,
    ProgramException {
	WiringDiagram ret = super.uploadProgram(dt);
	uploadIPConfig(ret, dt);
	return ret;
    }

    protected void uploadIPConfig(WiringDiagram ret, DataTransfer dt)
	    throws ExceptionAlreadyHandledException {
	try {
	    IPConfig config = getIPConfig(dt);
	    ret.getNetworkInfo().setIPAddress(config.ip);
	    ret.getNetworkInfo().setSubnetMask(config.mask);
	    ret.getNetworkInfo().setGateWay(config.gateway);
	} catch (TransmissionFailedException e) {
	    throw new ExceptionAlreadyHandledException();
	}
    }

    /**
     * The 15-byte IP block starting here ends at 0x1311 + 14 = 0x131F, just before the master IP
     * at 0x1320; the mode byte sits at 0x1310 directly in front of it.
     */
    public int getIPAddressInEEprom(){
	return 0x1311;
    }

    protected int getQueryTimeToClearEEProm() {
	return 6;
    }

    /**
     * Rebuilds the layout from the device before an upload. Only the index table is uploaded here,
     * and the UDF, network and datalog areas are then sized from its entries. Unlike the diagram
     * variant, no "Datalog Index Memory" is added.
     */
    public void prepareMemories(DataTransfer dt)
	    throws TransmissionFailedException {
        Vector<Memory> memories = new Vector<Memory>();
        addStaticMemories(memories);

        // The index table is always element 0 because addStaticMemories adds it first.
        Memory indexMemory = memories.get(0);
        indexMemory.upload(dt);

        // The putWord calls in addStaticMemories moved the position forward, so it is rewound
        // before the uploaded words are read.
        indexMemory.setPosition(0);
	int segCount = indexMemory.nextWord();
	// A count below 5 only prints a warning; building the layout continues with whatever the table
	// holds.
	if(segCount < 5){
	    System.err.println("invalid EEProm");
	}
	// Byte 14 is word 7, the UDF entry that prepareMemories(WiringDiagram) writes after the seven
	// words of addStaticMemories.
	indexMemory.setPosition(7*2);

        int startAddress = indexMemory.nextWord();
        int size = indexMemory.nextWord();
        memories.add(new Memory("UDF Memory", startAddress, 1, size));

        startAddress = indexMemory.nextWord();
        size = indexMemory.nextWord();
        memories.add(new NetworkMemoryV7("Network Memory", startAddress,1, size));

        startAddress = indexMemory.nextWord();
        size = indexMemory.nextWord();
        // The first two bytes of the datalog area are its index word, so the profile starts two
        // bytes later and is two bytes shorter. A recorded size of 130 gives 128 profile bytes; a
        // size of 2 or less adds no profile memory.
        if (size > 2) {
            memories.add(new Memory("Datalog Profile Memory",
                    startAddress + 2, 1, size - 2));
        }
        fMemories = new Memory[memories.size()];
        memories.toArray(fMemories);
    }

    /**
     * Builds the layout for a diagram: the UDF, network and datalog areas are chained one after
     * another behind the program memory, and each start and size is recorded in the index table.
     * The result replaces fMemories, and the cached compiler is dropped.
     */
    public void prepareMemories(WiringDiagram wd)  {
	Vector<Memory> memories = new Vector<Memory>();
	addStaticMemories(memories);

	int[] usedResource = wd.getUsedResources();
	int udfTypeCount = usedResource[RES_UDF_TYPE];
	int topUdfCount = 0;
	Vector blocks = wd.getBlocks();
	for (Iterator iter = blocks.iterator(); iter.hasNext();) {
	    Object block = iter.next();
	    if(block instanceof UDFBlock){
		topUdfCount ++;
	    }
	}
	// lastElement() is the "Program" memory, which addStaticMemories adds last, so the UDF area
	// follows the program area directly.
	int UDFAddress = getNextStartAddress(memories.lastElement());
	// 1814 bytes plus 86 per UDF type and 58 per top-level UDF block; for 2 types and 3 top-level
	// blocks that is 1814 + 172 + 174 = 2160. Only blocks listed directly in wd.getBlocks() count
	// as top-level.
	int UDFSize = 1814 + udfTypeCount * 86 + topUdfCount * 58;

	Memory udfMemory = new Memory("UDF Memory", UDFAddress,
		1, UDFSize);
	memories.add(udfMemory);
	Memory indexMemory = memories.get(0);
	// The table position is already past the seven words from addStaticMemories, so the UDF entry
	// lands at words 7 and 8, where prepareMemories(DataTransfer) reads it back.
	indexMemory.putWord(UDFAddress);
	indexMemory.putWord(UDFSize);

	// Drop the cached compiler so it is rebuilt for the new memory layout.
	fCompilerToLogo = null;

	int networkAddress = getNextStartAddress(udfMemory);
	int transferCount =0;
	// Transactions are counted only for non-null client connections, while the connection count
	// passed below includes every list entry.
	Vector<EthernetConnection> connections = wd.getNetworkInfo().getEthernetConnections();
	for(int i=0; i<connections.size(); i++){
	    EthernetConnection connection = connections.get(i);
	    if(connection!=null && connection.isClient()){
		transferCount += connection.getVMTransactions().size();
	    }
	}
	Memory networkMemory = new NetworkMemoryV7(networkAddress,
		connections.size(), transferCount);
	memories.add(networkMemory);

	indexMemory.putWord(networkAddress);
	// Records the byte length, the same product getNextStartAddress uses, so the stored size
	// matches the gap to the next area.
	indexMemory.putWord(networkMemory.getBlockSize()*networkMemory.size());

	int logProfileAddress = getNextStartAddress(networkMemory);
	Memory logDespMemory = new IndexMemory("Datalog Index Memory",
		logProfileAddress, 1, 2);
	memories.add(logDespMemory);
	// Overwrites the 0xff fill of the two-byte datalog index with 0.
	logDespMemory.putWord(0);

	Memory logMemory = new Memory("Datalog Profile Memory",
		logProfileAddress + 2, 128, 1);
	memories.add(logMemory);
	indexMemory.putWord(logProfileAddress);
	// 130 = 2 index bytes + 128 profile bytes, matching the size - 2 split done when reading the
	// layout back.
	indexMemory.putWord(130);

	fMemories = new Memory[memories.size()];
	memories.toArray(fMemories);
    }

    /**
     * Relies on fDownloadedWiringDiagram, which among the methods here only
     * getChecksum(WiringDiagram) sets.
     */
    public void prepareMemories()  {
	prepareMemories(fDownloadedWiringDiagram);
    }

    /**
     * End of a memory in device address space, for example a memory at 0x100 with 4 blocks of 8
     * bytes gives 0x120.
     */
    protected int getNextStartAddress(Memory memory){
	return  memory.getOffsetAdress() + memory.size()*memory.getBlockSize();

    }

    /**
     * Adds the fixed part of the layout. The index table must stay first and the "Program" memory
     * last, because both prepareMemories variants take element 0 and the last element. The first
     * seven index words are written here: a count of 7, then start and size for the settings,
     * message and program areas.
     */
    protected void addStaticMemories(Vector<Memory> memories){
	final int SET_START  = 0x1300;
	final int MSG_START  = 0x1400;
	final int PROG_START = 0x3135;
	final int UDF_START = 0x5B81;

	Memory indexMemory = new IndexMemory("EEPromIndexTable",
		ADR_EEPROM_INDEX, 15, 2);
	memories.add(indexMemory);
	indexMemory.putWord(7);
	indexMemory.putWord(SET_START);
	// 0x1300 + 256 = 0x1400, so the settings area ends exactly at MSG_START.
	indexMemory.putWord(256);

	MessageMemoryRTF msgMemory = new MessageMemoryRTF_V7("Message RTF",
		MSG_START);
	memories.add(msgMemory);
	msgMemory.setAllByteAtOnce(true);
	indexMemory.putWord(MSG_START);
	// 0x1400 + 7477 = 12597 = 0x3135, so the message area ends exactly at PROG_START.
	indexMemory.putWord(7477);

	Memory programDespMemory = new IndexMemory("Prog Index table",
		PROG_START, 2,2);
	memories.add(programDespMemory);
	programDespMemory.putWord(400);
	programDespMemory.putWord(100);

	int nrOfBlocknames= getMaxResource(RES_BLOCKNAMES);
	// The name table begins after the 4-byte program index, and the names begin at +204, leaving
	// 200 bytes for the table (100 two-byte entries) and 800 bytes for the names up to +1003 (100
	// eight-byte entries).
	memories.add(new Memory("BlocknamenTabelle",PROG_START+4,nrOfBlocknames,2));
	memories.add(new Memory("Blocknamen",PROG_START+204,nrOfBlocknames,8));

	final int ANCHOR_START = PROG_START+1004;
	int curAddress = ANCHOR_START;
	// The last argument of each anchor memory matches an opcode base in getRealCOOpcode: 65
	// Output, 129 Marker, 241 DataLog, 449 VirtualOutput, 641 SOutput, 785 AnalogOutput, 801
	// AnalogMarker, 961 SAnalogOutput.
	memories.add(new AnchorMemory16V7("Anker Q1...Qi",curAddress, 1,32,65));
	curAddress += 32*4;
	// The cursor step is written inline and sets the next start, so Merker, created with 54,
	// advances the cursor by 56 * 4 = 224 bytes; all eight steps add up to 928 bytes, ending at
	// PROG_START + 1932.
	memories.add(new AnchorMemory16V7("Merker",curAddress, 1,54,129));
	curAddress +=  56*4;
	memories.add(new AnchorMemory16V7("Datalog Anchor",curAddress, 1,8,241));
	curAddress += 8 *4;
	memories.add(new AnchorMemory16V7("Virtuelle Anker",curAddress, 1,128,449));
	curAddress += 128*1;
	memories.add(new AnchorMemory16V7("Anker network Q1...Qi",curAddress, 1,128,641));
	curAddress += 128*2;
	memories.add(new AnchorMemory16V7("AnalogOuput",curAddress, 1,4,785));
	curAddress += 4*8;
	memories.add(new AnchorMemory16V7("AnalogMarker",curAddress, 1,32,801));
	curAddress += 32*2;
	memories.add(new AnchorMemory16V7("Network AQ", curAddress, 1,32, 961));
	curAddress += 32*2;

	memories.add(new Memory16("ProgOffsetTabelle",PROG_START+2028,getMaxResource(RES_PROGRAM_LINES),2));
	// The program memory starts 800 bytes after the offset table, which begins at PROG_START +
	// 2028.
	ProgramMemory16 progMemory = new ProgramMemory16("Program",PROG_START+2028+100*8,getMaxResource(RES_PROGRAM_MEMORY),1);
	memories.add(progMemory);

	indexMemory.putWord(PROG_START);
	// PROG_START + 10828 = 0x3135 + 0x2A4C = 0x5B81, the value of UDF_START.
	indexMemory.putWord(10828);
    }

    /**
     * Builds the layout on first use from the stored diagram; after that it returns the cached
     * array until a prepareMemories call replaces it.
     */
    @Override
    public Memory[] getMemories() {
	if(fMemories==null){
	    prepareMemories(fDownloadedWiringDiagram);
	}
	return fMemories;
    }

    /**
     * Translates symbolic keys into device addresses with an if chain in which the first match
     * wins; keys not listed here go to the parent. Two entries carry 0xff in bits 16 to 23 to set
     * them apart from the plain 0x13xx addresses.
     */
    @Override
    public int getAdress(int name) {
	if(name==1362){
	    return 0x1300;
	}else if(name==1363){
	    return 0x1301;
	}else if(name==ADR_AI_POS){
	    return 0x1306;
	}else if(name==ADR_AQ_TYPE){
	    return 0x1307;
	}else if(name==ADR_SLAVE_MASTER_MODE){
	    return 0x1310;
	}else if(name==ADR_FIRMWARE_ID){
	    return 0x1324;
	}else if(name==ADR_CHECKSUM){
	    return 0x1326;
	}else if(name==ADR_PASSWORD){
	    return 0x1328;
	}else if(name==ADR_PROGRAM_NAME){
	    return 0x1332;
	}else if(name == ADR_SDCARD_FLAG){
	    return 0xff48fe;
	}else if(name==ADR_START_SCREEN){
	    return 0x134c;
	}else if(name==ADR_OHC_EXISTED){
	    return ADR_OHC_EXISTED | 0xff0000;
	}
	return super.getAdress(name);
    }

    /**
     * Inverse of getRealCOOpcode: each opcode range is reduced to a 1-based number within its
     * range. Input blockNr 0 is opcode 1 and returns 1, and AnalogInput blockNr 2 is 771 and
     * returns 3. Low (766), High (767) and opcodes 993 to 1024 return 0; opcode 0, opcodes 705 to
     * 765 and anything above 1024 throw.
     */
    @Override
    public int calculateBlockNumber(int opcode) throws IllegalArgumentException{
        if(opcode==0){
	    throw new IllegalArgumentException("Illegal opcode: " + opcode);
	}else if(opcode<65){
	    return opcode;
        }else if (opcode < 129) {
            return opcode - 64;
        } else if (opcode < 241) {
            return opcode - 128;
        } else if (opcode < 257) {
            return opcode - 240; // data log
        } else if (opcode < 289) {
            return opcode - 256;
        } else if (opcode < 321) {
            return opcode - 288;
        }else if(opcode<449){
            return opcode - 320;
        }else if(opcode<513){
            return opcode - 448;  //virtual out
        } else if (opcode < 577) {
            return opcode - 512;
        } else if (opcode < 705) {
            return opcode - 576;
        } else if (opcode < 766) {
	    throw new IllegalArgumentException("Illegal opcode: " + opcode);
        } else if (opcode == 766) {
            return 0;
        } else if (opcode == 767) {
            return 0;
        } else if (opcode < 785) {
            return opcode - 768;
        } else if (opcode < 801) {
            return opcode - 784;
        } else if (opcode < 833) {
            return opcode - 800;
        } else if (opcode < 961) {
            return opcode - 832;
        } else if (opcode < 993) {
            return opcode - 960;
        } else if (opcode < 1025) {
            return 0;
        }
        throw new IllegalArgumentException("Illegal opcode: " + opcode);
    }

    /**
     * Adds the zero-based blockNr to a fixed base for each connector name; any other name throws
     * IllegalArgumentException without a message. The bases match the ranges that
     * calculateBlockNumber subtracts.
     */
    protected int getRealCOOpcode(String name, int blockNr) {
	if (name.equals("Input"))
	    return 1 + blockNr;
	if (name.equals("Output"))
	    return 65 + blockNr;
	if (name.equals("Marker"))
	    return 129 + blockNr;
	if (name.equals("DataLog"))
	    return 241 + blockNr;
	if (name.equals("KeyInput"))
	    return 257 + blockNr;
	if (name.equals("TDFunctionKeyInput"))
	    return 289 + blockNr;
	if (name.equals("ShiftRegisterInput"))
	    return 321 + blockNr;
	if (name.equals("VirtualOutput"))
	    return 449 + blockNr;
	if (name.equals("Low"))
	    return 766;
	if (name.equals("High"))
	    return 767;
	if (name.equals("AnalogInput"))
	    return 769 + blockNr;
	if (name.equals("AnalogOutput"))
	    return 785 + blockNr;
	if (name.equals("AnalogMarker"))
	    return 801 + blockNr;
	if (name.equals("NetworkNode"))
	    return 513 + blockNr;
	if (name.equals("AnalogNetworkNode"))
	    return 833 + blockNr;
	if (name.equals("SOutput"))
	    return 641 + blockNr;
	if (name.equals("SAnalogOutput"))
	    return 961 + blockNr;

	throw new IllegalArgumentException();
    }
    /**
     * Only the names "UDF" and "Deputy" are accepted; any other name throws.
     */
    public int getUDFRelatedOpcode(String blockName){
	if(blockName.equals("UDF")){
	    return 153;
	}
	if(blockName.equals("Deputy")){
	    return 152;
	}
	throw new IllegalArgumentException();
    }

    protected void restartToApplyAIPosSetting(DataTransfer dt) {
	// nothing to do
    }
    /**
     * Clears the mode byte at 0x1310 after the inherited info is written. setMasterSlave treats
     * any value other than 1 as normal mode, so every download leaves the device in normal mode.
     */
    @Override
    protected void downloadAddtionalInfo(DataTransfer dt) throws TransmissionFailedException {
	super.downloadAddtionalInfo(dt);
	dt.writeByte(getAdress(ADR_SLAVE_MASTER_MODE), 0);
    }

    @Override
    protected DrawingProperties uploadAddtionalInfo(DataTransfer dt)
	    throws TransmissionFailedException {
	return super.uploadAddtionalInfo(dt);
    }

    public int getResetTimeout(){
	return 5001;
    }

    /**
     * A new XML compiler is made on every call, while getParameterCompiler hands out the shared
     * instance from getInstance.
     */
    public CompileFromXml getCompilerFromXml(){
        return new CompileFromXmlUDF();
    }

    public CompileParameterFromXml getParameterCompiler(){
        return CompileParameterFromXmlUDF.getInstance();
    }
    public WiringDiagram compileWDFromXml(Document document){
        // Compiles with this object as the target hardware.
        return getCompilerFromXml().compile(this, document);
    }
    public UDFBlock compileUDFBlockFromXml(Document document){
        // A fresh Logo7UDF instance is passed as the hardware for the UDF block instead of this
        // object.
        return getCompilerFromXml().compileUDFBlock(new Logo7UDF(), document);
    }

    /**
     * Reads the flag byte at 0xff48fe. The ProgramException for a protected card is not caught by
     * the loop, so it reaches the caller of prepareUpload. Only transmission failures are retried,
     * and only while checkRepeatTransmission allows.
     */
    protected void checkSDCard(DataTransfer dt) throws ProgramException, ExceptionAlreadyHandledException{
	int locked = 0xff;
	boolean tryAgain = false;
	do {
	    tryAgain = false;
	    try {
		locked = dt.readByte(getAdress(ADR_SDCARD_FLAG));
		if((locked & CARD_PROTECTED) > 0){
		    if(Global.debug){
			System.out.println("Program is copy-protected.");
		    }
		    throw new ProgramException(Language.getString("error.program.copy-protected", "Program is copy-protected."));
		}
	    } catch (TransmissionFailedException tfe) {
		tryAgain = LogoError.checkRepeatTransmission(tfe);
		if (!tryAgain) {
		    throw new ExceptionAlreadyHandledException();
		}
	    }
	} while (tryAgain);
    }
    /**
     * Maps a block type code to its VM start address from the properties: 6 gives 923, 11 gives
     * 926, 7 gives 942, 13 gives 944, 10 gives 948, 16 gives 952, 22 gives 851 and 23 gives 859.
     * Any other code returns -1.
     */
    public int getVMStartAddress(int blockType){
	int ret;
	if(blockType==6){
	    ret = getIntProperty("iStartAddress");
	}else if(blockType==11){
	    ret = getIntProperty("aiStartAddress");
	}else if(blockType==7){
	    ret = getIntProperty("qStartAddress");
	}else if(blockType==13){
	    ret = getIntProperty("aqStartAddress");
	}else if(blockType==10){
	    ret = getIntProperty("mStartAddress");
	}else if(blockType==16){
	    ret = getIntProperty("amStartAddress");
	}else if(blockType==22){
	    ret = getIntProperty("nStartAddress");
	}else if(blockType==23){
	    ret = getIntProperty("anStartAddress");
	}else{
	    ret = -1;
	}
	return ret;
    }

    /**
     * When the first password byte at 0x1342 is set, the stored string is read and the user is
     * asked for it. Cancel throws without a message, and a mismatch shows an error and then
     * throws. A transmission failure while reading repeats the whole check, dialog included, while
     * checkRepeatTransmission allows.
     */
    public void checkMasterSlavePassword(DataTransfer dt)
	throws ProgramException, ExceptionAlreadyHandledException {
	boolean tryAgain = false;
	do {
	    tryAgain = false;
	    try {
		if(isMasterSlaveProtected(dt)){
		    if(Global.debug){
			System.out.println("Password found");
		    }
		    String s = uploadMasterSlavePassword(dt);
		    GetPasswordPanel pwPanel = new GetPasswordPanel();
		    SplittedDlg dlg = SplittedDlg.create(Application
			    .getInstance().getApplicationSurface()
			    .getWindow(), pwPanel, ControlPanel.OK_CANCEL_HELP);
		    dlg.show();
		    if (dlg.getControlPanel().getResult() == ControlPanel.CANCEL) {
			throw new ExceptionAlreadyHandledException();
		    }
		    if (!pwPanel.getPassword().equals(s)) {
			new LogoError(Language.getString("error.wrongPassword",
				"Wrong password")).display();
			throw new ExceptionAlreadyHandledException();
		    }
		} else if(Global.debug){
		    System.out.println("No Password found");
		}
	    } catch (TransmissionFailedException tfe) {
		tryAgain = LogoError.checkRepeatTransmission(tfe);
		if (!tryAgain) {
		    throw new ExceptionAlreadyHandledException();
		}
	    }
	} while (tryAgain);
    }

    /**
     * Reads at most 10 bytes and stops at the first zero, so the result is at most 10 characters.
     * ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
     */
    protected String uploadMasterSlavePassword(DataTransfer dt)
	throws TransmissionFailedException{
	ByteArrayOutputStream buffer = new ByteArrayOutputStream(16);
	int[] intArray = dt.readByteArray(getIPPasswordInEEprom(), 10);
	for(int i=0; i<intArray.length; i++){
	    if(intArray[i] != 0){
		buffer.write(intArray[i]);
	    } else{
		break;
	    }
	}
	return buffer.toString();
    }

    protected boolean isMasterSlaveProtected(DataTransfer dt) throws TransmissionFailedException{
	return dt.readByte(getIPPasswordInEEprom()) > 0;
    }

    /**
     * Builds the layout from the diagram after the inherited preparation. Unlike
     * getChecksum(WiringDiagram), it does not store wd in fDownloadedWiringDiagram.
     */
    @Override
    public Hardware prepareDownload(DataTransfer dt, WiringDiagram wd)
	    throws ProgramException, ExceptionAlreadyHandledException {
	Hardware ret = super.prepareDownload(dt, wd);
	prepareMemories(wd);
	return ret;
    }

    @Override
    protected String getIconName(){
	return "TreeLogo7Icon.png";
    }

    /**
     * The INetworkDeviceList answer: a single device type, Global.LOGO7SLAVE.
     */
    @Override
    public String[] getDeviceTypeList() {
	return new String[]{Global.LOGO7SLAVE};
    }
    
    @Override
    public int getLineSetting() {
	return 4; 
    }

}
