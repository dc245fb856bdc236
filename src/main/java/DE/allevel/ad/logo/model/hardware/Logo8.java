/*
 * Models one controller hardware generation as a subclass of Logo7 and drives its program transfer
 * through DataTransfer objects. A static dictionary of block tables, time units, addresses and
 * support flags is built once when the class loads. addStaticMemories lays out a fixed chain of
 * memories, and prepareMemories stores it in fMemories, which download, upload and the checksum
 * all read, so one prepareMemories call must come first. Virtual transfers and non-V8 image files
 * go through the Logo7 path. Other transfers move the whole layout as one concatenated MRAM image,
 * and device queries are named LogoRequest commands whose LogoResponse length and result code are
 * checked before any field is used.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.ImageFileDataTransfer;
import DE.allevel.ad.logo.comm.ImageFileDataTransferV8;
import DE.allevel.ad.logo.comm.LogoRequest;
import DE.allevel.ad.logo.comm.LogoResponse;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.comm.VirtualDeviceDataTransfer;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.dialog.comp.GetPasswordPanel;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.MemoryUsageTable;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo8;
import DE.allevel.ad.logo.model.SupportDeviceTable;
import DE.allevel.ad.logo.model.TenMilliSeconds;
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
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo8;
import DE.allevel.ad.logo.model.visitor.build.CompilerToHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerToLogo8;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo8;
import DE.allevel.ad.logo.model.visitor.build.xml.StoreDrawingToBinLogo8;
import DE.allevel.ad.logo.model.visitor.build.xml.StoreToBin;
import DE.allevel.ad.logo.util.AnchorMemory16V7;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Log4Test;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoMath;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.Memory16;
import DE.allevel.ad.logo.util.MemoryLogo8;
import DE.allevel.ad.logo.util.MessageMemoryRTF;
import DE.allevel.ad.logo.util.MessageMemoryRTF_V8;
import DE.allevel.ad.logo.util.MessageUnicodeMemory_V8;
import DE.allevel.ad.logo.util.NetworkMemoryV8;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgramMemory16;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.net.model.device.Logo7Device;
import DE.allevel.ad.net.model.device.Logo7SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.Logo8SlaveDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.S7Device;
import DE.allevel.ad.net.model.device.SimaticPanelDevice;
import DE.allevel.ad.udf.UDFBlock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.swing.JOptionPane;

import org.dom4j.Document;

/** Logo! 8 hardware. */

public class Logo8 extends Logo7 implements SupportDeviceTable {

	private static final long serialVersionUID = 6122073963265400002L;

	protected static int ADR_OHC_EXISTED    = 17325;
	protected static int ADR_SDCARD_FLAG    = 18686;
    protected static int CARD_PROTECTED     = 0x80;
    
    /**
     * Byte count of the MRAM image read by uploadBlocks before the layout memory; uploadBlocks
     * adds getMaxResource(RES_LAYOUT_MEMORY) to it. The field is public and not final, so other
     * code can change it at run time.
     */
    public static int PROGRAM_SIZE = 40342;
    
	static {
		// Runs once when the class loads, so the dictionary and the three nested usage tables are
		// built a single time and shared under the key "Logo8".
		cSystemInfoDict.put("Logo8", getSystemInfo());
	}

	/** Memory tables for Logo! 8 */	
	private static class BlockMemoryUsage extends MemoryUsageTable {

		/**
		 * Per-block-class values registered as "blockMemoryTable" in getSystemInfo; unlike the two
		 * tables below, it also lists the basic gates (And, Or, Not and so on).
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
			put(HoursCounterBlock.class, 36);
			put(WipingRelayBlock.class, 12);
			put(CounterBlock.class, 32);
			put(TriggerBlock.class, 20);
			put(AsymPulseGeneratorBlock.class, 16);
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
			put(ShiftRegisterBlock.class, 16);
			put(AmplifierBlock.class, 12);
			put(AnalogWatchdogBlock.class, 24);
			put(AnalogDeltaTriggerBlock.class, 20);
			put(AnalogMuxBlock.class, 20);
			put(RampControlBlock.class, 40);
			put(PIDBlock.class, 44);
			put(AnalogMathsBlock.class, 24);
			put(PWMBlock.class, 32);
			put(MathDetectionBlock.class, 16);
			put(AstronomicalClockBlock.class, 40);
			put(AnalogFilterBlock.class, 20);
			put(AverageValueBlock.class, 32);
			put(MaxMinBlock.class, 20);
			put(StopWatchBlock.class, 28);


		}
	}

	private static class BlockActualMemoryUsage extends MemoryUsageTable {

		/**
		 * Registered as "blockActualParameterMemory"; no basic gate class has an entry here, and
		 * the values are smaller than those in BlockMemoryUsage for every class listed.
		 */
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
		}
	}
	
	private static class BlockREMMemoryUsage extends MemoryUsageTable {

		/**
		 * Registered as "blockREMMemoryTable"; only the subset of block classes listed here get an
		 * entry.
		 */
		@Override
		protected void initializeTable() {
			put(OnDelayBlock.class, 3);
			put(OffDelayBlock.class, 3);
			put(PulseRelayBlock.class, 1);
			put(LatchingRelayBlock.class, 1);
			put(RetentiveOnDelayBlock.class, 3);
			put(HoursCounterBlock.class, 13);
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
			put(MaxMinBlock.class, 7);
			put(AverageValueBlock.class, 20);
			put(StopWatchBlock.class, 19);
		}
	}

	@Override
	public int getOrder() {
		return 1700;
	}

	/**
	 * Each call returns a fresh storer, as do the linker and compiler factories below;
	 * LinkerToLogo8 also receives this hardware instance.
	 */
	public StoreToBin getToBinStorer() {
		return new StoreDrawingToBinLogo8();
	}

	@Override
	public LinkerToLogo getLinkerToHardware() {
		return new LinkerToLogo8(this);
	}

	@Override
	public CompilerFromHardware getCompilerFromHardware() {
		return new CompilerFromLogo8();
	}

	@Override
	public CompilerToHardware getCompilerToHardware() {
		return new CompilerToLogo8();
	}

	/**
	 * Fills a raw Hashtable with initial capacity 20 that the static block stores under "Logo8".
	 * addPropertyItems and addSupportItems each call their Logo7 version first, so any key set
	 * again here replaces the inherited value.
	 */
	protected static Dictionary getSystemInfo() {
		Hashtable dict = new Hashtable(20);

		// device: logo
		dict.put("knownBlocks", getBlockNamesArray());

		// The unit objects are created once here and shared by every reader of
		// "availableTimeUnits".
		TimeUnit[] availableTimeUnits = new TimeUnit[]{
				new Hours(), new Minutes(), new TenMilliSeconds(), new HighResolutionSeconds()
		};
		dict.put("availableTimeUnits", availableTimeUnits);

		// Thirty-one limits read by position, so inserting or removing an entry shifts the meaning
		// of every later one.
		int[] maxValues = new int[] {
				400, Integer.MAX_VALUE, 250, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, 24, 20, 0,
				0, 64, 8, 50, 8, 8500, 100, 64, 4, 4, 32, 64, 4, 64, 32, 16, 64, 1, 64, 16, 8, 30000
		};
		dict.put("maxValues", maxValues);
		dict.put("blockMemoryTable", new Logo8.BlockMemoryUsage());
		dict.put("blockActualParameterMemory", new Logo8.BlockActualMemoryUsage());
		dict.put("blockREMMemoryTable", new Logo8.BlockREMMemoryUsage());

		dict.put("parameterItemTable", new ParameterItemTableLogo8());
		dict.put("supprotDeviceType", getSupportDeviceList());

		addPropertyItems(dict);
		addSupportItems(dict);

		return dict;
	}

	protected static String[][] getBlockNamesArray() {
		// Four rows, beginning with "Constant", "Base", "Special" and "UDF"; the strings must
		// match the block names other code looks up.
		String[][] blockNames =  {
				{"Constant", "Input", "NetworkNode", "AnalogNetworkNode",  "KeyInput", "TDFunctionKeyInput", "Output",  "Marker", "AnalogMarker", "High", "Low", "AnalogInput", "AnalogOutput", "SOutput", "SAnalogOutput",
                    "ShiftRegisterInput","VirtualOutput", "DataLog"},
				{"Base", "And", "Or", "Not", "Xor", "Nand", "Nor", "PecAnd", "PecNand"},
				{"Special", "OnDelay", "OffDelay", "PulseRelay", "Clock", "LatchingRelay", "RetentiveOnDelay", "Counter", "HoursCounter", "WipingRelay", "Trigger", "AsymPulseGenerator",
					"YearClock", "OnOffDelay", "Random", "StairsSwitch", "ComfortSwitch", "WipingRelayPEC", "Message",
					"AnalogTrigger", "AnalogComparator", "Amplifier", "AnalogWatchdog", "AnalogDeltaTrigger", "ShiftRegister", "Softkey",
					"PID", "AnalogMux", "RampControl", "AnalogMaths", "MathDetection", "PWM", "AstronomicalClock", "AnalogFilter", "AverageValue", "MaxMin", "StopWatch"},
					{"UDF", "Deputy"}
		};
		return blockNames;
	}

	/**
	 * Inherits the Logo7 flags and then sets fourteen more to true; a key already set by Logo7 is
	 * overwritten.
	 */
	protected static void addSupportItems(Hashtable dict) {
		Logo7.addSupportItems(dict);
		dict.put("supportParameterProgramming", true);
		dict.put("supportAstronomicalTimeOffset", true);
		dict.put("supportWebServer", true);
		dict.put("supportSixLinesMessage", true);
		dict.put("supportDrawableBlock", true);
		dict.put("supportLayoutMemory", true);
		dict.put("supportAstroClockTimeOffset", true);
		dict.put("TenMilliSecondsUnit", true);     
		dict.put("supportDynamicServer", true);
		dict.put("supportDiagInfoV8", true);
		dict.put("supportClockSyncEM", true);
		dict.put("supportComplexPwd", true);
		dict.put("sup0ai_config", true);
		dict.put("supportDynamicConnector",true);
	}

	protected static void addPropertyItems(Hashtable dict) {
		// Logo7 properties are added first, so the addresses below win over any inherited value
		// with the same key.
		Logo7.addPropertyItems(dict);
		dict.put("VMSizeInByte", 2048);
		dict.put("maxPAEncodingCountInUDF", 192);
		dict.put("nStartAddress", 1246);//Network Merker(IB)
		dict.put("anStartAddress", 1262);
		dict.put("iStartAddress", 1024);//Input(I)
        dict.put("aiStartAddress", 1032);//Analog Input(I)
		dict.put("qStartAddress", 1064);//Output(Q)
        dict.put("aqStartAddress", 1072);//Analog Output(Q)
		dict.put("mStartAddress", 1104);//Marker(M)
        dict.put("amStartAddress", 1118);//Analog Marker(M)
		// getVMStartAddress falls back to this key and to "naqStartAddress" when the superclass
		// finds no address for block types 27 and 28.
		dict.put("nqStartAddress", 1390);//Network Node Out(Q)
		dict.put("naqStartAddress", 1406);//Analog Network Output(Q)
		dict.put("mbAddress", 8); //Marker(M)
        dict.put("qbAddress", 3); //Output(Q)
		dict.put("maxDynamicNetworkConnections", 8);
		dict.put("DTDownBufferSize", 252);
	}
    
	private static Class[][] getSupportDeviceList() {
		// Four rows of device classes; the first lists five device classes, and each later row
		// holds the same class twice.
		return new Class[][]{
				{LogoDevice.class, Logo7Device.class, Logo7SlaveDevice.class, Logo8Device.class, Logo8SlaveDevice.class},
				{S7Device.class, S7Device.class},
				{SimaticPanelDevice.class, SimaticPanelDevice.class},
				{LogoTDEDevice.class, LogoTDEDevice.class}
		};
	}
	/** ***** Hardware Settings ****** */

	@Override
	public int getID() {
		return 0x60;
	}

	@Override
	public int getNumberOfUploadTransferBytes() {
		// Fixed transfer sizes that do not depend on the prepared memories; getByteCountToDownload
		// computes its own total from fMemories.
		return 70069;
	}

	@Override
	public int getNumberOfDownloadTransferBytes() {
		return 98969;
	}

	@Override
	protected void addStaticMemories(Vector<Memory> memories) {

    int START_ADDRESS = 0;
        
		int curAddress = START_ADDRESS;
        
    	// Security memory, 48 bytes
    	Memory securityMemory = new Memory("Security Memory", START_ADDRESS, 1, 48);
        // One 48-byte entry at address 0; parseSecurityHeader reads block 0 of it and decrypts
        // those 48 bytes.
        memories.add(securityMemory);

   curAddress = getNextStartAddress(memories.lastElement());
    	// IP Setting
    	memories.add(new Memory("IP Setting Memory", curAddress, 1, 15));
    	
   curAddress = getNextStartAddress(memories.lastElement());
    	// Start Screen
    	memories.add(new Memory("Start Screen Memory", curAddress, 1, 1));
    	
   curAddress = getNextStartAddress(memories.lastElement());
    	//AQ table
    	memories.add(new Memory("AQ Table Memory", curAddress, 1, 17));
    	
   curAddress = getNextStartAddress(memories.lastElement());
    	// Ai mode table
    	memories.add(new Memory("AI Mode Memory",  curAddress, 1, 1));
    	
   curAddress = getNextStartAddress(memories.lastElement());
    	// AQ Type table
    	memories.add(new Memory("AQ Type Memory", curAddress, 1, 1));
    	
   curAddress = getNextStartAddress(memories.lastElement());
    	//programm name
    	memories.add(new Memory("Program Name Memory", curAddress, 1, 16));
    	
        // Starts right after the program name memory; its sub-memories are returned by
        // getMemory().
        MessageMemoryRTF msgMemory = new MessageMemoryRTF_V8("Message RTF", getNextStartAddress(memories.lastElement()));
        memories.add(msgMemory);
        int msgMemoryLength = 0;
        
        // Sums the lengths of all sub-memories; this total becomes the offset added to the next
        // start address below.
        for (int i=0; i<msgMemory.getMemory().length; i++) {
            msgMemoryLength = msgMemoryLength + msgMemory.getMemory()[i].asArray().length;
        }
        msgMemory.setAllByteAtOnce(true);
                
        // The same count sizes both the name table (2 bytes per entry) and the name storage (16
        // bytes per entry).
        int nrOfBlocknames = getMaxResource(RES_BLOCKNAMES);
                    
   curAddress = getNextStartAddress(memories.lastElement());
		// Blocknames Number, placed after the message sub-memories
        memories.add(new Memory("Block Name Count Memory", curAddress+msgMemoryLength, 1, 2));
        
   curAddress = getNextStartAddress(memories.lastElement());
    	//Blocknames table
		memories.add(new Memory("BlocknamenTabelle", curAddress, nrOfBlocknames, 2));
    	
   curAddress = getNextStartAddress(memories.lastElement());
    	//Blocknames
    	memories.add(new Memory("Blocknamen", curAddress, nrOfBlocknames, 16));
    	
   curAddress = getNextStartAddress(memories.lastElement());
		//FB count
		memories.add(new Memory("FB Count Memory", curAddress, 1, 2));
		
		// existing Anchor memories
   curAddress = getNextStartAddress(memories.lastElement());
        final int ANCHOR_START = curAddress;
        
		// Every anchor memory is an AnchorMemory16V7, which getTerminalByteNum counts and
		// getChecksum feeds into the CRC32. Each last argument equals the first opcode of a
		// getRealCOOpcode range: 0x41 is 65 (Output), 0x81 is 129 (Marker), 0xF1 is 241 (DataLog),
		// 0x1C1 is 449 (VirtualOutput), 0x281 is 641 (SOutput).
		memories.add(new AnchorMemory16V7("Anker Q1...Qi", curAddress, 1, 40, 0x41));
   curAddress = getNextStartAddress(memories.lastElement());
		memories.add(new AnchorMemory16V7("Merker", curAddress, 1, 128, 0x81));
   curAddress = getNextStartAddress(memories.lastElement());
		memories.add(new AnchorMemory16V7("Datalog Anchor", curAddress, 1, 2, 0xF1));
   curAddress = getNextStartAddress(memories.lastElement());
		memories.add(new AnchorMemory16V7("Virtuelle Anker", curAddress, 1, 128, 0x1C1));
   curAddress = getNextStartAddress(memories.lastElement());
		memories.add(new AnchorMemory16V7("Anker network Q1...Qi", curAddress, 1, 128, 0x281));

   curAddress = getNextStartAddress(memories.lastElement());
		// Likewise 0x311 is 785 (AnalogOutput), 0x321 is 801 (AnalogMarker) and 0x3A1 below is 929
		// (SAnalogOutput).
		memories.add(new AnchorMemory16V7("AnalogOuput", curAddress, 1, 16, 0x311));
   curAddress = getNextStartAddress(memories.lastElement());
		memories.add(new AnchorMemory16V7("AnalogMarker", curAddress, 1, 128, 0x321));
                
   curAddress = getNextStartAddress(memories.lastElement());
    memories.add(new AnchorMemory16V7("Network AQ", curAddress, 1, 32, 0x3A1));
                
         // Program: Offset information
    curAddress = getNextStartAddress(memories.lastElement());
    // The name "ProgOffsetTabelle" is in getIgnoredChecksumMemoryNames, so this table never adds
    // to the checksum.
    memories.add(new Memory16("ProgOffsetTabelle", curAddress, getMaxResource(RES_PROGRAM_LINES), 2));
                
     // Program code
    curAddress = getNextStartAddress(memories.lastElement());
    ProgramMemory16 progMemory = new ProgramMemory16("Program", curAddress, getMaxResource(RES_PROGRAM_MEMORY), 1);
    memories.add(progMemory);
                
    	//UDF
		int UDFSize = 7318;
        int UDFAddress = getNextStartAddress(memories.lastElement());
    	// A single fixed block of UDFSize bytes, so the UDF area does not grow with the diagram.
    	Memory udfFixedMemory = new Memory("UDF Memory", UDFAddress , 1, UDFSize);
    	memories.add(udfFixedMemory);
        
		//Network Memory
		int networkSize = 6486;
        int networkAddress = getNextStartAddress(memories.lastElement());
		// prepareMemories(WiringDiagram) fetches this by the name "Network Memory" and casts it to
		// NetworkMemoryV8, so the name and the type must stay together.
		Memory networkFixedMemory = new NetworkMemoryV8("Network Memory", networkAddress, 1, networkSize);
		memories.add(networkFixedMemory);
             
		//Datalog memories
		int dataLogIndexAddress = getNextStartAddress(memories.lastElement());
		// A two-byte index followed by 128 one-byte profile entries.
		IndexMemory logDespMemory = new IndexMemory("Datalog Index Memory", dataLogIndexAddress, 1, 2);
		memories.add(logDespMemory);
		int dataLogAddress = getNextStartAddress(memories.lastElement());
		Memory logMemory = new Memory("Datalog Profile Memory", dataLogAddress, 128, 1);
		memories.add(logMemory);
		
		//Layout Memory
		memories.add(new Memory("Layout Memory", getNextStartAddress(memories.lastElement()), 1, getMaxResource(RES_LAYOUT_MEMORY)));
		//Important: please don't change the position of Message unicode Memory
		memories.add(new MessageUnicodeMemory_V8("Message Unicode Memory", getNextStartAddress(memories.lastElement())));

        // The printed total is the same sum getByteCountToDownload returns once these memories are
        // in fMemories.
        if (Global.debug) {
    		int totalLength = 0;
    		for (Memory memory: memories) {
    			totalLength += memory.asArray().length;
    		}
    		System.out.println("Total length = " + totalLength);
        }
	}

	@Override
	public void prepareMemories(WiringDiagram wd) {
		Vector<Memory> memories = new Vector<Memory>();
		addStaticMemories(memories);

		fMemories = new Memory[memories.size()];
		memories.toArray(fMemories);

		NetworkMemoryV8 memory = (NetworkMemoryV8) getMemory("Network Memory");

		Vector<EthernetConnection> connections = wd.getNetworkInfo().getEthernetConnections();

		int transferCount = 0;
		for (int i = 0; i < connections.size(); i++) {
			EthernetConnection connection = connections.get(i);
			if (connection != null && connection.isClient()) {
				transferCount += connection.getVMTransactions().size();
			}
		}

		memory.setConnectionCount(connections.size());
		memory.setTransferCount(transferCount);
	}

	@Override
	public void prepareMemories(DataTransfer dt) throws TransmissionFailedException {
		Vector<Memory> memories = new Vector<Memory>();
		addStaticMemories(memories);
		fMemories = new Memory[memories.size()];
		memories.toArray(fMemories);
	}

	@Override
	public void downloadBlocks(DataTransfer dt) throws TransmissionFailedException, ProgramException {
		// Virtual devices and image files that are not ImageFileDataTransferV8 still get the
		// encrypted security header but use the inherited download; every other transfer takes the
		// MRAM path below.
		if (dt instanceof VirtualDeviceDataTransfer || (dt instanceof ImageFileDataTransfer && !(dt instanceof ImageFileDataTransferV8)) ) {
			((CompilerToLogo8)getCompilerToHardware()).encryptSecurityHeader(fDownloadedWiringDiagram, this, getChecksum());
			super.downloadBlocks(dt);
		} else {
			// The MRAM buffer is sized to the sum of every memory's length, so it holds the whole
			// layout back to back.
			int counter = 0;
			Memory[] memArr = getMemories();
			for (int i = 0; i < memArr.length; i++) {
				counter += memArr[i].asArray().length;
			}
			MemoryLogo8 memo = new MemoryLogo8("MRAM", 0, counter);

			// The checksum is taken before the header is encrypted. This is safe because
			// getChecksum starts at index 11 and never reads the Security Memory. The checksum is
			// then written into the header and later sent with startDown.
			int checksum = getChecksum();
			((CompilerToLogo8)getCompilerToHardware()).encryptSecurityHeader(fDownloadedWiringDiagram, this, checksum);

			if (Global.debug) {
				Log4Test.writeDownloadCS(checksum);
			}

			// Runs after encryptSecurityHeader, so the image gathered here already carries the
			// updated header.
			for (int i = 0; i < memArr.length; i++) {
				memo.put(memArr[i].asArray());
			}

			if (dt instanceof TcpLogo8DataTransfer) {
				int bmMode = ((TcpLogo8DataTransfer) dt).checkMasterSlaveMode();

				// In slave mode the user is asked whether to switch, and the connection is rebuilt
				// whatever the answer. A failed rebuild raises code 244; refusing the switch
				// raises code 245 and stops the download.
				if (bmMode == Logo.SLAVE_DT_FLAG) {
					int rv = JOptionPane.showConfirmDialog(null, Language.getString("msg.err.downloadInSlave",
							"The device is in slave mode.\nChange to normal?"), Language.getString("hardware.family.name", "Device"),
							JOptionPane.YES_NO_OPTION);
					try {
						dt.rebuildConnection();
					} catch (ExceptionAlreadyHandledException e) {
						throw new TransmissionFailedException(244);
					}
					if (rv != JOptionPane.YES_OPTION) {
						throw new TransmissionFailedException(245);
					}
				}
				((TcpLogo8DataTransfer) dt).startDown(memo.getBlockSize(), checksum);
			}
			memo.download(dt);
		}
	}
    
    
	@Override
	public void uploadBlocks(DataTransfer dt) throws TransmissionFailedException, ProgramException {
        
    if (dt instanceof VirtualDeviceDataTransfer || (dt instanceof ImageFileDataTransfer && !(dt instanceof ImageFileDataTransferV8)) ) {
			super.uploadBlocks(dt);
    }
    else {
      MemoryLogo8 memo = new MemoryLogo8("MRAM", 0, PROGRAM_SIZE + getMaxResource(RES_LAYOUT_MEMORY));
			//TCP
			if (dt instanceof TcpLogo8DataTransfer) {
				((TcpLogo8DataTransfer) dt).startUp();
			}

			memo.upload(dt);
                
            byte[] byteArray = memo.asByteArray();
			Memory[] memArr = getMemories();
			int offset = 0;
			int subMemoLength = 0;
            
      ProgressListener progressListener = dt.getProgressListener();
			if (progressListener != null) {
				// Progress is reported as a subset worth 90 units, split into one step per memory.
				progressListener.setAppendSubset(90, memArr.length);
			}
			
			// split the uploaded bytes into the single memories
			for (int i = 0; i < memArr.length; i++) {
                // Cuts the image at running offsets: Security Memory (48 bytes) takes bytes 0 to
                // 47, then IP Setting Memory (15 bytes) takes 48 to 62, and so on in layout order.
                subMemoLength = memArr[i].asArray().length;
                memArr[i].put(byteArray, offset, subMemoLength);
                offset += subMemoLength;
  			if (progressListener != null) {
	  				progressListener.increment(1);
		  		}
            }
		}
	}

	@Override
	protected int getByteCountToDownload() {
		// Total length of all prepared memories, the same sum downloadBlocks uses to size its MRAM
		// buffer.
		Memory[] memArr = getMemories();
		int progSize = 0;
		for (int i = 0; i < memArr.length; i++) {
			progSize += memArr[i].asArray().length;
		}
		return progSize;
	}

	@Override
	protected int getChecksum() {
        int checksum = 0;
		int terminalCRC = 0;
        //CRC32 over the anchor memories
        int terminalCounter = getTerminalByteNum();
        MemoryLogo8 memo = new MemoryLogo8(null, 0, terminalCounter);
        Memory mems[] = getMemories();
		
		// checksum calculation
        List<String> ignoredMemoryNames = getIgnoredChecksumMemoryNames();
        for (int i = 11; i < mems.length; i++) {
            if (!ignoredMemoryNames.contains(mems[i].getName())) {
                int[] datas = mems[i].asArray();
				for (int j = 0; j < datas.length; j++) {
					checksum += datas[j];
				}
                if (mems[i] instanceof AnchorMemory16V7) {
                    memo.put(datas);
                }
            }
        }
        CRC32 crc32 = new CRC32();
        crc32.update(memo.asByteArray());
        terminalCRC = (int)crc32.getValue();
		return (checksum + terminalCRC );
	}

    /** subclasses may skip some memory if needed */
    protected List<String> getIgnoredChecksumMemoryNames() {
        // A new list on every call; entries must match the names in addStaticMemories exactly, or
        // the memory counts toward the checksum again.
        List<String> ignoredMemoryNames = new ArrayList<String>();
        ignoredMemoryNames.add("ProgOffsetTabelle");
        ignoredMemoryNames.add("Layout Memory");
        ignoredMemoryNames.add("Message Unicode Memory");
        return ignoredMemoryNames;
    }
	
	/**
	 * Reads bytes 8 to 11 of a decrypted security header as one int, the field uploadChecksum
	 * returns for virtual and image transfers.
	 */
	public int getChecksum(byte[] securityBytes) {
		byte[] checksum = Arrays.copyOfRange(securityBytes, 8, 12);
		return Util.byte4ArrayToInt(checksum, 0);
	}
	
    protected int getTerminalByteNum() {
        // Counts bytes only in AnchorMemory16V7 entries, matching what getChecksum puts into its
        // CRC buffer.
        int result = 0;
        Memory mems[] = getMemories();
        
        // terminal byte counting
        for (int i = 0; i < mems.length; i++) {
            if (mems[i] instanceof AnchorMemory16V7) {
                result += mems[i].asArray().length;
            }
        }
        return result;
    }
	
	@Override
	protected int uploadChecksum(DataTransfer dt) throws TransmissionFailedException, ProgramException {
		// Without a live device, the checksum is read back from the decrypted header in Security
		// Memory rather than requested.
		if (dt instanceof VirtualDeviceDataTransfer || dt instanceof ImageFileDataTransfer) {
			byte[] securityBytes = parseSecurityHeader();
			return getChecksum(securityBytes);
		}
        
		final int DATA_LEN = 4;
        final int RESPONSE_LEN = 20;
        int result = -1;
        // Returns -1 unless the response is 20 bytes long with an OK result; then the first four
        // parameter bytes form the checksum. Any exception, including a malformed response,
        // becomes code 244.
        LogoRequest req = new LogoRequest.Builder("GetChecksum").build();
        try {
            dt.writeBytes(req.getRequestByte());
            LogoResponse resp = new LogoResponse(dt.readBytes(), true);
	           if (resp.getLength() == RESPONSE_LEN && resp.getResult() == TcpLogo8DataTransfer.RESULT_OK) {
	        	   result = resp.getIntFromParameter(0);
	           }
		} catch (Exception e) {
			throw  new TransmissionFailedException(244);
		}
		return result;
	}
    
	@Override
	public void clearPasswordOnLogo(DataTransfer dt) throws TransmissionFailedException {
	}
    
 	@Override
 	protected boolean isHardwareProgrammable(DataTransfer dt) throws ExceptionAlreadyHandledException {
	    	// Virtual and image transfers are always treated as programmable, and a device without
	    	// "swVersion" support is not asked.
	    	if (dt instanceof VirtualDeviceDataTransfer || dt instanceof ImageFileDataTransfer) {
	    		return true;
	    	}
		if (supports("swVersion")) {
        	final int VER_LEN = 2;
        	final int RESPONSE_LEN = 18;

        	LogoRequest req = new LogoRequest.Builder("GetVersion").build();
        	try {
	            dt.writeBytes(req.getRequestByte());
	            LogoResponse resp = new LogoResponse(dt.readBytes(), true);
	            // A response of the wrong length or result also counts as programmable, so only a
	            // clear newer version blocks programming.
	            if (resp.getLength() != RESPONSE_LEN || resp.getResult() != TcpLogo8DataTransfer.RESULT_OK) {
	                return true;
	            }
        		// Parameter bytes are signed in Java, so a value of 0x80 or more compares as
        		// negative here.
        		int remoteMajor = resp.getParameter()[0];
        		int remoteMinor = resp.getParameter()[1];
        		Version version = Version.getCurrentVersion();
                // Refuses only when the device version is newer. With a current version of 1.2, a
                // device reporting 1.3 or 2.0 returns false, and 1.2 or 1.1 returns true.
                if (remoteMajor > version.getMajorVersion() || (remoteMajor == version.getMajorVersion() && remoteMinor > version.getMinorVersion())) {
                	return false;
                }
        	} catch (IOException e) {
        		throw new ExceptionAlreadyHandledException();
        	}
        }
        
        return true;
    }
	
	@Override
	protected boolean isHCExisted(DataTransfer dt) throws TransmissionFailedException {
		// Only a TcpLogo8DataTransfer is asked; every other transfer reports false.
		if (dt instanceof VirtualDeviceDataTransfer || dt instanceof ImageFileDataTransfer) {
			return false;
		}

		if (dt instanceof TcpLogo8DataTransfer) {
			return ((TcpLogo8DataTransfer) dt).isHCExisted();
		}
		return false;
	}

	@Override
	public TCPSettingPanel.IPConfig getIPConfig(DataTransfer dt) throws TransmissionFailedException {
		TCPSettingPanel.IPConfig ipconfig = new TCPSettingPanel.IPConfig();
		final int RESPONSE_LENGTH = 28;

		LogoRequest req = new LogoRequest.Builder("GetIp").build();

		try {
			dt.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dt.readBytes(), true);
			if (resp.getLength() == RESPONSE_LENGTH && resp.getResult() == TcpLogo8DataTransfer.RESULT_OK) {
				int ip = resp.getIntFromParameter(0);
				int mask = resp.getIntFromParameter(4);
				int gate = resp.getIntFromParameter(8);
				ipconfig.ip = IPV4Utils.getInstance().formatToString(ip);
				ipconfig.mask = IPV4Utils.getInstance().formatToString(mask);
				ipconfig.gateway = IPV4Utils.getInstance().formatToString(gate);
			}
			return ipconfig;
		} catch (Exception e) {
			throw new TransmissionFailedException(244);
		}
	}

	@Override
	public void setIPConfig(DataTransfer dt, TCPSettingPanel.IPConfig config, boolean changeImmediate) throws TransmissionFailedException {
		if (dt instanceof VirtualDeviceDataTransfer || dt instanceof ImageFileDataTransfer) {
			return;
		}

		LogoRequest req = new LogoRequest.Builder("SetIp").build();
		req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(config.ip));
		req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(config.mask));
		req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(config.gateway));
		// Address, mask and gateway go first as double words, then one flag: 0 to apply
		// immediately, 1 otherwise. The reply is read but its result is not checked.
		req.setParameter(changeImmediate ? 0 : 1);

		try {
			dt.writeBytes(req.getRequestByte());
			dt.readBytes();
		} catch (Exception e) {
			throw new TransmissionFailedException(244);
		}
		return;
	}
	
	@Override
	protected int getAINumber(DataTransfer dt) throws TransmissionFailedException {
		// Returns -1 unless a TcpLogo8DataTransfer can query the device.
		if (dt instanceof VirtualDeviceDataTransfer || dt instanceof ImageFileDataTransfer) {
			return -1;
		}

		if (dt instanceof TcpLogo8DataTransfer) {
			return ((TcpLogo8DataTransfer) dt).getAINumber();
		}
		return -1;
	}
	
	@Override
	public void downloadTransferScreenOn(DataTransfer dt) throws TransmissionFailedException {
	}
	
	/**
	 * Always reports success because the checksum already travels with startDown in
	 * downloadBlocks; verifyChecksum below does the same, and the surrounding empty overrides skip
	 * those inherited steps.
	 */
	@Override
	protected boolean downloadChecksum(DataTransfer dt, int checksum) throws TransmissionFailedException {
		return true;
	}
	
	@Override
	protected boolean verifyChecksum(DataTransfer dt, int checksum) throws TransmissionFailedException {
		return true;
	}
	
	@Override
	protected void downloadAddtionalInfo(DataTransfer dt) throws TransmissionFailedException {
	}
	
	@Override
	protected DrawingProperties uploadAddtionalInfo(DataTransfer dt) throws TransmissionFailedException {
		return null;
	}
	
	@Override
	protected void informUploadFinished(DataTransfer dt) throws TransmissionFailedException {
	}
    
 	@Override
 	protected void checkSDCard (DataTransfer dt) throws ProgramException, ExceptionAlreadyHandledException {
		if (dt instanceof VirtualDeviceDataTransfer || dt instanceof ImageFileDataTransfer) {
			return;
		}

		final int RESPONSE_LEN = 17;

		LogoRequest req = new LogoRequest.Builder("GetSDProtec").build();
		try {
			dt.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dt.readBytes(), true);
			if (resp.getLength() == RESPONSE_LEN &&
					resp.getResult() == 0 &&
					resp.getParameter()[0]==1) {
				if (Global.debug) {
					System.out.println("Program is copy-protected.");
				}
				throw new ProgramException(Language.getString("error.program.copy-protected", "Program is copy-protected."));
			}
		} catch (IOException e) {
			// ignored
		}
	}

    @Override
    public void checkPassword(DataTransfer dt, boolean isUpload) throws ProgramException, ExceptionAlreadyHandledException {
    	boolean tryAgain;
    	do {
    		tryAgain = false;
            try {
                String sdpsw = uploadPassword(dt);
                int mode = sdpsw.isEmpty() ? 0 : Integer.parseInt(sdpsw.substring(0, 1));
                if (mode == 1 || mode == 3) {
                    throw new ProgramException(Language.getString("error.sdprotection.cannotread", "the diagram is protected by SD card"));
                }
                String password = sdpsw.isEmpty() ? "" : sdpsw.substring(1);
                if (mode == 2) {
                    if (isUpload) {
                    	// Stored only on upload, before the prompt, so it is set even if the user
                    	// then enters a wrong password.
                    	uploadPsw = password;
                    }
                    if (Global.debug) {
                    	System.out.println("Password found");
                    }
                    GetPasswordPanel pwPanel = new GetPasswordPanel();
                    SplittedDlg dlg = SplittedDlg.create(Application.getInstance().getApplicationSurface().getWindow(), pwPanel, ControlPanel.OK_CANCEL_HELP);
                    dlg.show();
                    if (dlg.getControlPanel().getResult() == ControlPanel.CANCEL) {
                    	// Cancelling uses setDialog(false), unlike a wrong password, which uses
                    	// the plain message constructor.
                    	ProgramException e = new ProgramException().setLog(Language.getString("error.wrongPassword", "Upload denied. Wrong Password"));
                    	e.setDialog(false);
                    	throw e;
                    }
                    if (!pwPanel.getPassword().equals(password) ) {
                        throw new ProgramException(Language.getString("error.wrongPassword", "Upload denied. Wrong Password"));
                    }
                } else {
                	if (Global.debug) {
                		System.out.println("No Password found");
                	}
                }
            } catch (TransmissionFailedException tfe) {
	        	tryAgain = LogoError.checkRepeatTransmission(tfe);
	        	if (!tryAgain) {
	        		throw new ExceptionAlreadyHandledException();
	        	}
            }
    	} while (tryAgain);
    }
    
	@Override
	protected String uploadPassword(DataTransfer dt) throws TransmissionFailedException{
    	if (dt instanceof VirtualDeviceDataTransfer) {
    		return "";
    	}
		byte[] securityBytes = new byte[48];
		// Only the first 48 values are copied; a shorter read leaves the remaining bytes at zero.
		if (dt instanceof ImageFileDataTransfer) {
			int[] securityInts = ((ImageFileDataTransfer)dt).readByteArray(0, 48);
			for (int i = 0; i < securityInts.length; i++) {
				if (i < 48) {
					securityBytes[i] = (byte) securityInts[i];
				}
			}
		} else {
			final int SECURITY_LEN = 48;
			final int RESPONSE_LEN = 64;
					
			LogoRequest req = new LogoRequest.Builder("GetPrgHead").build();
			try {
				dt.writeBytes(req.getRequestByte());
				LogoResponse resp = new LogoResponse(dt.readBytes(), true);
				// A reply that is not 64 bytes or has a non-zero result leaves the allocated
				// 48-byte array unchanged; a 64-byte OK reply whose parameter is not 48 bytes
				// fails with code 244.
				if (resp.getLength() == RESPONSE_LEN && resp.getResult() == 0) {
					if (resp.getParameter().length != SECURITY_LEN) {
						throw new TransmissionFailedException(244);
					}
					securityBytes = resp.getParameter();
				}
			} catch (Exception e) {
				throw new TransmissionFailedException(244);
			}
		}
		securityBytes = LogoMath.symDecrypt(securityBytes,LogoMath.keyForBinFile);
		return getSdAndPsw(securityBytes);
    }
	
	@Override
	public void setMasterSlave(DataTransfer dt, int slaveByte, String masterIP) throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("SetMSMode").build();
		req.setParameter(slaveByte);
		int ip = slaveByte == Logo.SLAVE_DT_FLAG ? IPV4Utils.getInstance().formatToInt(masterIP) : IPV4Utils.getInstance().formatToInt("0.0.0.0");
		req.setDoubleWordParameter(ip);

		try {
			dt.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dt.readBytes(), true);
			if (resp.getResult() == TcpLogo8DataTransfer.RESULT_OK) {
				if (slaveByte == 1) {
					Log.println(Language.getString("extra.transfer.configureSlaveModeSuccessfully", "Slave mode and master IP are set successfully."));
				} else {
					Log.println(Language.getString("extra.transfer.configureNormalModeSuccessfully", "Normal mode is successfully configured."));
				}
			}
		} catch (Exception e) {
			throw new TransmissionFailedException(244);
		}

		return;
	}
	
	@Override
	protected String uploadMasterSlavePassword(DataTransfer dt) throws TransmissionFailedException{
		final int RESPONSE_LEN = 26;
		String result = "";

		LogoRequest req = new LogoRequest.Builder("GetMSPSW").build();
		try {
			dt.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dt.readBytes(), true);
			if (resp.getLength() == RESPONSE_LEN && resp.getResult() == 0) {
				byte[] parameter = resp.getParameter();
				result = new String(parameter).trim();
			}
		} catch (Exception e) {
			throw new TransmissionFailedException(244);
		}
		return result;
	}

	@Override
	protected boolean isMasterSlaveProtected(DataTransfer dt) throws TransmissionFailedException {
		// Result 0 alone means protected; the reply length is not checked here.
		boolean result = false;
		LogoRequest req = new LogoRequest.Builder("HasMSPSW").build();

		try {
			dt.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dt.readBytes(), true);
			if (resp.getResult() == 0) {
				result = true;
			}
		} catch (Exception e) {
			throw new TransmissionFailedException(244);
		}
		return result;
	}
	
	@Override
	public int[] uploadSummerWintertime(DataTransfer dt) throws UnsupportedOperationException,TransmissionFailedException {
		final int DATA_LEN = 6;
        final int RESPONSE_LEN = 22;
        int[] result = new int[6];
        
      LogoRequest req = new LogoRequest.Builder("GetSWTime").build();
       try {
          dt.writeBytes(req.getRequestByte());
          LogoResponse resp = new LogoResponse(dt.readBytes(), true);
          if (resp.getLength() == RESPONSE_LEN && resp.getResult() == TcpLogo8DataTransfer.RESULT_OK) {
              byte[] parameters = resp.getParameter();
              for (int i = 0; i < DATA_LEN; i++) {
                  result[i] = parameters[i] & 0xff;
              }
          }
         } catch (Exception e) {
             throw  new TransmissionFailedException(244);
         }
         return result;
	}
	
		@Override
		public void storeSummerWintertime(DataTransfer dt, int param[]) {
		 
     LogoRequest req = new LogoRequest.Builder("SetSWTime").build();
     byte[] data = new byte[param.length];
     for (int i = 0; i < param.length; i++) {
       data[i] = (byte) param[i];
     }
     
     req.setByteArrayParameter(data);
     try {
          dt.writeBytes(req.getRequestByte());
          LogoResponse resp = new LogoResponse(dt.readBytes(), true);
          if (resp.getResult() == TcpLogo8DataTransfer.RESULT_OK) {
              	Log.printStartSequence("log.msg.writeSWTOK", "Write Summer-/Wintertimeparameter successful"); 
          }         
     }
     catch (Exception e) {
        Log.error(e, "IOException");
     }
		}
    
    @Override
    protected void clearProgram4Download(DataTransfer dt) throws TransmissionFailedException {}
	
	@Override
	public void downloadProgram(DataTransfer dt, WiringDiagram wd) throws ExceptionAlreadyHandledException, ProgramException {
		
		if (dt instanceof VirtualDeviceDataTransfer || dt instanceof ImageFileDataTransfer) {
			TCPSettingPanel.IPConfig config = new TCPSettingPanel.IPConfig();
			config.ip = wd.getNetworkInfo().getIPAddress();
			config.mask = wd.getNetworkInfo().getSubnetMask();
			config.gateway = wd.getNetworkInfo().getGateWay();
			Memory ipMemory = getMemory("IP Setting Memory");
			ipMemory.setPosition(0);
			int ip = IPV4Utils.getInstance().formatToInt(config.ip);
			int mask = IPV4Utils.getInstance().formatToInt(config.mask);
			int gate = IPV4Utils.getInstance().formatToInt(config.gateway);
			ipMemory.putDoubleWord(ip);
			ipMemory.put(~getChecksum(ip) & 0xFF);
			ipMemory.putDoubleWord(mask);
			ipMemory.put(~getChecksum(mask) & 0xFF);
			ipMemory.putDoubleWord(gate);
			ipMemory.put(~getChecksum(gate) & 0xFF);

		}
		
		super.downloadProgram(dt, wd);
        
	}

	/** change the IP address whenever required */
	@Override
	protected void changeDeviceIP(DataTransfer dt, WiringDiagram wd)
			throws ExceptionAlreadyHandledException {
		try {
			// TCP download only
			if (dt instanceof TcpLogo8DataTransfer) {
				int resultChk = ((TcpLogo8DataTransfer) dt).finishDown();
				if (resultChk == 1) {
					new LogoError(null, Language.getString(
							"error.com.transferFailedCopyToSDCard",
							"Failed to copy program to SD card. \n" +
							"Please check:\n" +
							"-SD card is inserted\n" +
							"-SD card is not write-protected\n" +
							"-SD card is not full", 
							1)).showErrorMessage();
				}	
			}	
		} catch (TransmissionFailedException e) {
			throw new ExceptionAlreadyHandledException();
		}
		super.changeDeviceIP(dt, wd);
	}
	
     @Override
     protected void uploadIPConfig(WiringDiagram ret, DataTransfer dt) throws ExceptionAlreadyHandledException {
     }

	 @Override
	 public int getVMStartAddress(int blockType) {
      
       int ret = super.getVMStartAddress(blockType);
       
       if (ret < 0) {
           if (blockType == 27) { // network node output
               ret = getIntProperty("nqStartAddress");
           }
           else if (blockType == 28) { // analog network node output
               ret = getIntProperty("naqStartAddress");
           }
       }
       return ret;
   }
 
	@Override
	protected int getRealCOOpcode(String name, int blockNr) { 
        if (name.equals("Input")) {
            return 1 + blockNr;
        }
        if (name.equals("Output")) {
            return 65 + blockNr;
        }
        if (name.equals("Marker")) {
            return 129 + blockNr;
        }
        if (name.equals("DataLog")) {
            return 241 + blockNr;
        }
        if (name.equals("KeyInput")) {
            return 257 + blockNr;
        }
        if (name.equals("TDFunctionKeyInput")) {
            return 289 + blockNr;
        }
        if (name.equals("ShiftRegisterInput")) {
            return 321 + blockNr;
        }
        if (name.equals("VirtualOutput")) {
            return 449 + blockNr; 
        }
        if (name.equals("NetworkNode")) {
            return 513 + blockNr;
        }
        if (name.equals("SOutput")) {
            return 641 + blockNr;
        }
        if (name.equals("AnalogInput")) {
            return 769 + blockNr;
        }
        if (name.equals("AnalogOutput")) {
            return 785 + blockNr;
        }
        if (name.equals("AnalogMarker")) {
            return 801 + blockNr;
        }
        if (name.equals("AnalogNetworkNode")) {
            return 865 + blockNr;
        }        
        if (name.equals("SAnalogOutput")) {
            return 929 + blockNr;
        }    
        if (name.equals("Low")) {
            return 961;
        }
        if (name.equals("High")) {
            return 962;
        }
        
        throw new IllegalArgumentException();
    }
    
    /**
     * Copies block 0 of Security Memory, up to 48 values, into bytes and decrypts them;
     * uploadChecksum then reads the checksum field from this result.
     */
    public byte[] parseSecurityHeader() {
        Memory securityMemory = getMemory("Security Memory");
        int[] securityArray = securityMemory.getMemoryBlock(0);
        byte[] securityBytes = new byte[48];
        for (int i = 0; i < securityArray.length; i++) {
            if (i < 48) {
                securityBytes[i] = (byte) securityArray[i];
            }
        }
        securityBytes = LogoMath.symDecrypt(securityBytes,LogoMath.keyForBinFile);
		return securityBytes;
    }
    
		/**
		 * Reads a password only when header byte 3 is 2 or 3, taking bytes 32 to 47 as characters
		 * until the first zero byte. A header that is not exactly 48 bytes gives "".
		 */
		public String getPassword(byte[] securityBytes)
    {
    	if (securityBytes.length != 48) {
    		return "";
    	}

    	if ((securityBytes[3] == 2) || (securityBytes[3] == 3))
    	{
    		StringBuffer stringBuffer = new StringBuffer();
    		for (int i = 32; i < 48; i++)
    		{
    			if (securityBytes[i] != 0)
    			{
    				stringBuffer.append((char)securityBytes[i]);
    			} else {
    				break;
    			}
    		}
    		return stringBuffer.toString();
    	}
    	return "";
    }
    
    /**
     * Puts header byte 3 as a decimal number in front of the zero-terminated text from bytes 32 to
     * 47. checkPassword reads that first digit back as the mode.
     */
    public String getSdAndPsw(byte[] securityBytes) {
		if (securityBytes.length != 48) {
			return "";
		}
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(securityBytes[3] + "");
		for (int i = 32; i < 48; i++) {
			if (securityBytes[i] != 0) {
				stringBuffer.append((char) securityBytes[i]);
			} else {
				break;
			}
		}
		return stringBuffer.toString();
	}

    @Override
    public int calculateBlockNumber(int opcode) throws IllegalArgumentException {
        if (opcode == 0) {
            throw new IllegalArgumentException("Illegal opcode: " + opcode);
        }
        if (opcode < 65) {
            return opcode;
        }
        if (opcode < 129) {
            return opcode - 64;
        }
        if (opcode < 241) {
            return opcode - 128;
        }
        if (opcode < 257) {
            return opcode - 240;
        }
        if (opcode < 289) {
            return opcode - 256;
        }
        if (opcode < 321) {
            return opcode - 288;
        }
        if (opcode < 449) {
            return opcode - 320;
        }
        if (opcode < 513) {
            return opcode - 448;
        }
        if (opcode < 641) {
            return opcode - 512;
        }
        if (opcode < 769) {
            return opcode - 640;
        }
        if (opcode < 785) {
            return opcode - 768;
        }
        if (opcode < 801) {
            return opcode - 784;
        }
        if (opcode < 865) {
            return opcode - 800;
        }
        if (opcode < 929) {
            return opcode - 864;
        }
        if (opcode < 961) {
            return opcode - 928;
        }
        if (opcode == 961) {
            return 0;
        }
        if (opcode == 962) {
            return 0;
        }
        if (opcode < 1024) {
            return 0;
        }
        throw new IllegalArgumentException("Illegal opcode: " + opcode);
    }
    
    @Override
    public UDFBlock compileUDFBlockFromXml(Document document) {
        // A new Logo8UDF is created on each call and filled by the XML compiler.
        return getCompilerFromXml().compileUDFBlock(new Logo8UDF(), document);
    }
    
    /** Returns the tree icon name. */
    @Override
    protected String getIconName() {
        return "TreeLogo8Icon.png";
    }

	@Override
	protected int getActualDataOffset(int opcode) {
		// Opcodes 40 and 58 get their own offsets; every other opcode uses the inherited value.
		switch (opcode) {
			case 40:
				return 30;
			case 58:
				return 15;
			default:
				return super.getActualDataOffset(opcode);
		}
	}
	
	@Override
	public int getDisplayColumnSum(MessageParameter messageParameter, boolean isBiWidthCharacterset) {
		int showDest = messageParameter.getMessageRTF(messageParameter.getCurrentTextID()).getShowDest();
		if (showDest == 2) {
			return 8 * 5;
		}
		return 8 * 4;
	}
    
	@Override
	public int[] createMessageContents(MessageParameter messageParameter, int[] contents, boolean isBiWidthCharacterset) {
		if (contents.length == 45) {
			return contents;
		}
		int[] contentsBuf = new int[45];
		// initialize buffer
		initContents(contentsBuf, getDisplayColumnSum(messageParameter, isBiWidthCharacterset));
        
		//copy the Contents values to buf
		if (isBiWidthCharacterset) {
			System.arraycopy(contents, 0, contentsBuf, 0, contents.length); 
		} else {
			System.arraycopy(contents, 0, contentsBuf, 0, 24);
			System.arraycopy(contents, 24, contentsBuf, 8 * 5, 5);
		}
		return contentsBuf;
	}
    
    @Override
    public String[] getDeviceTypeList() {
        String[] deviceTypeList;
		// The shorter list is used when Global.isIDECProduct() is true; otherwise the list also
		// offers Logo7 and S7 entries.
		if (Global.isIDECProduct()) {
			deviceTypeList = new String[] {Global.LOGO8UPDATE1 , Global.LOGO8, Global.LOGO8UPDATE1SLAVE, Global.LOGO8SLAVE};
		} else {
			deviceTypeList = new String[] {Global.LOGO8UPDATE2 , Global.LOGO8UPDATE1 , Global.LOGO8, Global.LOGO7, Global.S7, Global.LOGO8UPDATE2SLAVE, Global.LOGO8UPDATE1SLAVE, Global.LOGO8SLAVE, Global.LOGO7SLAVE};
		}
		return deviceTypeList;
	}

	@Override
	public int getLineSetting() {
		return 6;
	}

	@Override
	public int rtfcontentsLenInMem() {
		// 40 content columns plus 5 more values, the 45 that createMessageContents builds and
		// accepts unchanged.
		return 8 * 5 + 5;
	}

	@Override
	public int getContentsColumnSum() {
		return 8 * 5;
	}
    
}
