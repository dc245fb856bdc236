/*
 * Describes one device generation for the programming tool: its resource limits, per-block memory
 * costs, feature flags, and the byte layout of the memory image that is downloaded to, or uploaded
 * from, a device or a bin image file. A static initializer registers the capability dictionary.
 * addStaticMemories chains named memory regions so that each starts where the previous one ends,
 * and prepareMemories turns that list into the fMemories array used by the checksum, download and
 * upload code. The password typed in checkPassword is kept in userInputPassword, where header
 * decryption and uploadBlocks read it. prepareDownload and uploadProgram clear it once the
 * superclass work ends, whether that work succeeded or threw.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.HttpDataTransfer;
import DE.allevel.ad.logo.comm.ImageFileDataTransfer;
import DE.allevel.ad.logo.comm.ImageFileDataTransferV8;
import DE.allevel.ad.logo.comm.ImageFileDataTransferV8Update3;
import DE.allevel.ad.logo.comm.LogoRequest;
import DE.allevel.ad.logo.comm.LogoResponse;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.comm.VirtualDeviceDataTransfer;
import DE.allevel.ad.logo.dialog.comp.GetPasswordPanel;
import DE.allevel.ad.logo.fw.mram81.EecpNetConfig;
import DE.allevel.ad.logo.fw.mram81.EecpVmMappingConfig;
import DE.allevel.ad.logo.fw.mram81.MemV8_1;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.MemoryUsageTable;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo8Update1;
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
import DE.allevel.ad.logo.model.visitor.build.CompilerFromHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo8Update3;
import DE.allevel.ad.logo.model.visitor.build.CompilerToHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerToLogo8;
import DE.allevel.ad.logo.model.visitor.build.CompilerToLogo8Update3;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo8Update3;
import DE.allevel.ad.logo.util.AnchorMemory16V7;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log4Test;
import DE.allevel.ad.logo.util.Logo8Update3SecurityUtil;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.Memory16;
import DE.allevel.ad.logo.util.MemoryLogo8Update3;
import DE.allevel.ad.logo.util.MessageMemoryRTF;
import DE.allevel.ad.logo.util.MessageMemoryRTF_V8;
import DE.allevel.ad.logo.util.MessageUnicodeMemory_V8;
import DE.allevel.ad.logo.util.NetworkMemoryV8Update1;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgramMemory16;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.model.device.Logo7Device;
import DE.allevel.ad.net.model.device.Logo7SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.Logo8SlaveDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.ModbusDevice;
import DE.allevel.ad.net.model.device.S7Device;
import DE.allevel.ad.net.model.device.SimaticPanelDevice;

import com.siemens.logo.security.LogoCipherFactory;
import com.siemens.logo.security.LogoSecurityUtil;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.swing.JOptionPane;

/**
 * Reuses the parent's upload and download flow through super calls, while replacing the memory
 * map, the compilers, the linker, the checksum and the encryption-based password checks.
 */
public class Logo8Update2 extends Logo8Update1 {
	
	private static final long serialVersionUID = 7263272650502411085L;
	/**
	 * Byte sizes of the two security header regions, which open the memory map in this order;
	 * downloadBlocks subtracts both from the image size when it announces a download.
	 */
	public static final int HEADER_PART1_LENGTH = 320;
    public static final int HEADER_PART2_LENGTH = 48;
    /**
     * Returned by getNumberOfUploadTransferBytes; 320 + 48 + 104832 + 16 adds up to 105216, the
     * buffer size uploadBlocks reads.
     */
    public static final int PAYLOAD_LENGTH = 104832;
    /**
     * Lengths of the last two regions of the map; getProgramSize adds both to the inherited
     * PROGRAM_SIZE, and both are excluded from the checksum and skipped when an upload is split
     * into regions.
     */
    public static final int PROGRAM_RESERVED_LENGTH = 62;
    public static final int PROGRAM_MAC_LENGTH = 16;
    
    /**
     * Password typed by the user in checkPassword, or null. Being transient, it is left out of
     * serialization; it feeds header decryption and the upload buffer and is reset by
     * clearUserInputPassword after each prepareDownload or uploadProgram.
     */
    protected transient String userInputPassword = null;
    
    static {   
        // Runs once when the class loads, so the capability dictionary for this generation is in
        // the shared cSystemInfoDict under its key before any instance reads it.
        cSystemInfoDict.put("Logo8Update2", getSystemInfo());
    }
    
    /**
     * Builds the capability dictionary that other code looks up by string key. Because these
     * helpers are static, the unqualified addSupportItems call binds to this class's version,
     * which first copies the Logo8 flags and then adds this generation's flags.
     */
    protected static Dictionary getSystemInfo() {
        Hashtable dict = new Hashtable(20);
        
        dict.put("knownBlocks", getBlockNamesArray());
        TimeUnit[] timeUnits = { new Hours(), new Minutes(), new TenMilliSeconds(), new HighResolutionSeconds() };
        dict.put("availableTimeUnits", timeUnits);

        // Values fall into three consecutive groups, as the trailing comments mark (fixed,
        // flexible and block tables); an int array carries no names, so inserting or removing one
        // value shifts the meaning of every value after it.
        int[] maxValues = {    400, Integer.MAX_VALUE,  //fixmemtable
            250, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, 24, 20, 0, 0,  //flexmemtable 
            64, 8, 50, 8, 8500, 100, 64, 4, 4, 32, 64, 4, 64, 32, 16, 64, 1, 64, 16, 8, 30000 //blockmemtable
        };
        dict.put("maxValues", maxValues);
        
        // Three per-block tables keyed by block class, for block memory, actual-parameter memory
        // and REM memory; the parameter item table is the one used for the Update1 generation.
        dict.put("blockMemoryTable", new BlockMemoryUsage());
        dict.put("blockActualParameterMemory", new BlockActualMemoryUsage());
        dict.put("blockREMMemoryTable", new BlockREMMemoryUsage());
        dict.put("parameterItemTable", new ParameterItemTableLogo8Update1());
        dict.put("supprotDeviceType", getSupportDeviceList());
        // Property items come from the inherited helper, then the feature flags; Hashtable.put
        // replaces on a duplicate key, so a later entry wins.
        addPropertyItems(dict);
        addSupportItems(dict);
        
        return dict;
    }
    
    /**
     * Each row groups device classes; single-class rows repeat their class, so every row has at
     * least two entries.
     */
    private static Class[][] getSupportDeviceList() {
        Class[][] supportDevices = {
                {LogoDevice.class, Logo7Device.class, Logo7SlaveDevice.class, Logo8Device.class, Logo8SlaveDevice.class},
                {S7Device.class, S7Device.class},
                {ModbusDevice.class, ModbusDevice.class},
                {SimaticPanelDevice.class, SimaticPanelDevice.class},
                {LogoTDEDevice.class, LogoTDEDevice.class}
                };
        
        return supportDevices;
    }

    /**
     * Per-block-class memory cost stored as the blockMemoryTable entry; initializeTable fills it,
     * and a block class missing here has no entry for this generation.
     */
    private static class BlockMemoryUsage extends MemoryUsageTable {
		@Override
		protected void initializeTable() {
			// interpretation layer blocks
			put(AndBlock.class, 12);
			put(OrBlock.class, 12);
			put(NotBlock.class, 8);
			put(NandBlock.class, 12);
			put(NorBlock.class, 12);
			put(XorBlock.class, 8);
			put(PecAndBlock.class, 12);
			put(PecNandBlock.class, 12);

			// function layer blocks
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


            // StopWatch appears in all three tables, the two float/integer conversion blocks only
            // in this one and the actual-parameter table.
            put(StopWatchBlock.class, 28);
            put(Float2IntegerBlock.class, 20);
            put(Integer2FloatBlock.class, 24);

		}
	}

	/**
	 * Actual-parameter memory per function block, stored as blockActualParameterMemory; the basic
	 * logic gates listed in BlockMemoryUsage have no entry here.
	 */
	private static class BlockActualMemoryUsage extends MemoryUsageTable {
		@Override
		protected void initializeTable() {
			// function layer blocks
			// iRW Blocks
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
	 * REM memory per block, stored as blockREMMemoryTable; only the 22 block classes listed have
	 * an entry, so clocks, message and analog trigger blocks, among others, have none.
	 */
	private static class BlockREMMemoryUsage extends MemoryUsageTable {
		@Override
		protected void initializeTable() {
			// function layer blocks
			// REM Blocks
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
		return 1702;
	}

	
	/**
	 * Copies the Logo8 flags into dict, then sets this generation's flags to TRUE; keys are
	 * compared as exact strings, so the spelling used here is the one any reader must use.
	 */
	protected static void addSupportItems(Hashtable dict)
	{
		Logo8.addSupportItems(dict);	
		dict.put("supportModbus", Boolean.TRUE);
		dict.put("supportNtpProtocol", Boolean.TRUE);		
		dict.put("supportCoudTransfer", Boolean.TRUE);
		dict.put("supportCloudConnection", Boolean.TRUE);	
		dict.put("supportCAUpdate", Boolean.TRUE);		
		dict.put("supportShiftRegisterResetConnector", Boolean.TRUE);
		dict.put("supportFactoryResetDevice", Boolean.TRUE);
		dict.put("FloatIntegerValueDecimalPlace", Boolean.TRUE);
		dict.put("supportIDECFS4EasternIONames", Boolean.TRUE);
		dict.put("supportM27MessageCharacter", Boolean.TRUE);
		
		
	}
	
	
	/**
	 * Fixed identifier 0x83 (131 decimal), overriding the parent's value.
	 */
	@Override
	public int getID() {
		return 0x83;
	}
	

	/**
	 * Defines the full memory map in order. Every region after the first starts at
	 * getNextStartAddress of the previous one, so the order of the add calls is the address order.
	 * Inserting, removing or resizing a region moves everything after it, and getChecksum's fixed
	 * start index 13 (the FB Count Memory) depends on the first thirteen regions staying as they
	 * are.
	 */
	@Override
	protected void addStaticMemories(Vector<Memory> memories) {
		
		IO_NAMES_UNICODE_STARTADDRESS=103210;
		
		// Header part 1 starts at address 0, and part 2 follows at the next start address, so the
		// image opens with both headers.
		int START_ADDRESS = 0;

		Memory securityHeaderMemory = new Memory("Security Header Part1 Memory", START_ADDRESS, 1, HEADER_PART1_LENGTH);
		memories.add(securityHeaderMemory);
		
		Memory metaDataMemory = new Memory("Security Header Part2 Memory", getNextStartAddress(memories.lastElement()), 1, HEADER_PART2_LENGTH);
		memories.add(metaDataMemory);
		
		memories.add(new Memory("IP Setting Memory", getNextStartAddress(memories.lastElement()), 1, 15));
		//console setting
		Memory startScreenMemory =new Memory("Start Screen Memory", getNextStartAddress(memories.lastElement()), 1, 1);
		memories.add(startScreenMemory);
		//AQ memory
		memories.add(new Memory("AQ Table Memory", getNextStartAddress(memories.lastElement()), 1, 17));
		memories.add(new Memory("AI Mode Memory", getNextStartAddress(memories.lastElement()), 1, 1));
		memories.add(new Memory("AQ Type Memory", getNextStartAddress(memories.lastElement()), 1, 1));
		
		// start the Block Part
		memories.add(new Memory("Program Name Memory", getNextStartAddress(memories.lastElement()), 1, 16));
		memories.add(new Memory("DNS S7 Memory", getNextStartAddress(memories.lastElement()), 1, 8));
		
		// The RTF message memory consists of several sub-memory blocks, whose array lengths the
		// loop below totals.
		MessageMemoryRTF msgMemory = new MessageMemoryRTF_V8("Message RTF", getNextStartAddress(memories.lastElement()));
		memories.add(msgMemory);
		
		// Summed length of all message sub-blocks; for example, blocks of 100 and 60 give 160. It
		// is added to the next start address so that the block name counter lands past every
		// message byte.
		int msgMemoryLength = 0;
		for (int i = 0; i < msgMemory.getMemory().length; i++) {
			msgMemoryLength += msgMemory.getMemory()[i].asArray().length;
		}
		
		msgMemory.setAllByteAtOnce(true);


		// Number of block name slots; both the name offset table (2 bytes each) and the name table
		// (16 bytes each) are sized by it.
		int nrOfBlocknames = getMaxResource(RES_BLOCKNAMES);

		// the block name counter starts behind all message bytes
		memories.add(new Memory("Block Name Count Memory", getNextStartAddress(memories.lastElement()) + msgMemoryLength, 1, 2));
		memories.add(new Memory("BlocknamenTabelle", getNextStartAddress(memories.lastElement()), nrOfBlocknames, 2));
		memories.add(new Memory("Blocknamen", getNextStartAddress(memories.lastElement()), nrOfBlocknames, 16));
		

		memories.add(new Memory("FB Count Memory", getNextStartAddress(memories.lastElement()), 1, 2));

		// Anchor regions follow the FB count in a fixed order; the eight AnchorMemory16V7 regions
		// here are the ones getChecksum concatenates for its CRC.
		int ANCHOR_START = getNextStartAddress(memories.lastElement());
		int curAddress = ANCHOR_START;
		memories.add(new AnchorMemory16V7("Anker Q1...Qi", curAddress, 1, 40, 0x41));
		memories.add(new AnchorMemory16V7("Merker", getNextStartAddress(memories.lastElement()), 1, 128, 0x81));
		memories.add(new AnchorMemory16V7("Datalog Anchor", getNextStartAddress(memories.lastElement()), 1, 2, 0xF1));
		memories.add(new AnchorMemory16V7("Virtuelle Anker", getNextStartAddress(memories.lastElement()), 1, 128, 0x1C1));
		memories.add(new AnchorMemory16V7("Anker network Q1...Qi", getNextStartAddress(memories.lastElement()), 1, 128, 0x281));
		memories.add(new AnchorMemory16V7("AnalogOuput", getNextStartAddress(memories.lastElement()), 1, 16, 0x311));
		memories.add(new AnchorMemory16V7("AnalogMarker", getNextStartAddress(memories.lastElement()), 1, 128, 0x321));
		memories.add(new AnchorMemory16V7("Network AQ", getNextStartAddress(memories.lastElement()), 1, 32, 0x3A1));
		// Offset table with 2-byte entries, sized by the program line limit;
		// getIgnoredChecksumMemoryNames keeps it out of the checksum by name.
		memories.add(new Memory16("ProgOffsetTabelle", getNextStartAddress(memories.lastElement()), getMaxResource(RES_PROGRAM_LINES), 2));


        ProgramMemory16 progMemory = new ProgramMemory16("Program", getNextStartAddress(memories.lastElement()), getMaxResource(RES_PROGRAM_MEMORY), 1);
        memories.add(progMemory);
       
        int UDFSize = 7318;
        int UDFAddress= getNextStartAddress(memories.lastElement());
        Memory udfFixedMemory = new Memory("UDF Memory", UDFAddress, 1, UDFSize);
        memories.add(udfFixedMemory);
        
        MemV8_1 mem = new MemV8_1();
        // The network region size is the sum of the two configuration record sizes reported by
        // MemV8_1, so changing those records resizes this region and shifts the datalog and every
        // later region.
        int networkSize=mem.GetEntryRecord(EecpNetConfig.class).GetSize()+mem.GetEntryRecord(EecpVmMappingConfig.class).GetSize();
        int networkAddress= getNextStartAddress(memories.lastElement());
        Memory networkFixedMemory = new NetworkMemoryV8Update1("Network Memory", networkAddress, 1, networkSize);
        memories.add(networkFixedMemory);
        
        
        int dataLogIndexAddress= getNextStartAddress(memories.lastElement());
        // A 2-byte datalog index, followed by 128 one-byte profile entries.
        Logo7.IndexMemory logDespMemory = new Logo7.IndexMemory("Datalog Index Memory", dataLogIndexAddress, 1, 2);
        memories.add(logDespMemory);
        
        int dataLogAddress=getNextStartAddress(memories.lastElement());
        Memory logMemory = new Memory("Datalog Profile Memory", dataLogAddress, 128, 1);
        memories.add(logMemory);
        
        memories.add(new Memory("Layout Memory", getNextStartAddress(memories.lastElement()), 1,getMaxResource(0x1E)));
        memories.add(new MessageUnicodeMemory_V8("Message Unicode Memory", getNextStartAddress(memories.lastElement())));
        // The IO names region is placed at a fixed absolute address instead of being chained; the
        // reserved and MAC regions then chain after it.
        this.addIONamesUnicode4IDECFS4(memories);
        // Reserved and MAC regions close the map; uploadBlocks skips both when splitting an
        // upload, and the checksum ignores them.
        Memory reservedMemory =new Memory("Program Reserved Memory",getNextStartAddress(memories.lastElement()),1,PROGRAM_RESERVED_LENGTH);
        memories.add(reservedMemory);

        Memory macMemory=new Memory("Program MAC Memory",getNextStartAddress(memories.lastElement()),1,PROGRAM_MAC_LENGTH);
        memories.add(macMemory);
        
        // Debug only: prints the total byte count of all regions, so the map size can be compared
        // with the image size.
        if(Global.debug) {
            int totalLength = 0;
            for (Memory memory : memories) {
                totalLength += memory.asArray().length;
            }
            System.out.println("Total length = "+totalLength);
        }       
        
	}
	
	 /**
	  * Adds 40 entries of 48 bytes at address 103218, wherever the previous region ended. Counting
	  * a region as count times length, it spans 1920 bytes and ends at 105138, after which the 62
	  * reserved and 16 MAC bytes reach 105216.
	  */
	 private void addIONamesUnicode4IDECFS4(Vector<Memory> memories) {
	        memories.add(new Memory("IO Name Unicode Memory", 103218, 40,48));
	}

	/**
	 * Names of regions getChecksum skips. List.contains matches them with String.equals, so a name
	 * changed here or in addStaticMemories puts that region back into the checksum.
	 */
	@Override
	protected List<String> getIgnoredChecksumMemoryNames() {
		List<String> ignoredMemoryNames = new ArrayList<String>();
		ignoredMemoryNames.add("ProgOffsetTabelle");
		ignoredMemoryNames.add("Layout Memory");
		ignoredMemoryNames.add("Message Unicode Memory");
		ignoredMemoryNames.add("IO Name Unicode Memory");
		ignoredMemoryNames.add("Program Reserved Memory");
		ignoredMemoryNames.add("Program MAC Memory");
		return ignoredMemoryNames;
	}
	
	 /**
	  * Builds the array lazily from the last downloaded wiring diagram, which must already be set
	  * because prepareMemories dereferences it.
	  */
	 @Override
	 public Memory[] getMemories() {     
	        if (fMemories == null) {
	            prepareMemories(fDownloadedWiringDiagram);
	        }
	        return fMemories;
	    }
	 
	 /**
	  * Rebuilds the whole region array from scratch, replacing any previous fMemories, then writes
	  * the network counts into the Network Memory region.
	  */
	 @Override
	 public void prepareMemories(WiringDiagram wd) {
	        Vector<Memory> memories = new Vector<Memory>();
	        addStaticMemories(memories);
	        
	        fMemories = new Memory[memories.size()];
	        memories.toArray(fMemories);
	        
	      //update connection info and transfer info;
	        NetworkMemoryV8Update1 memory= (NetworkMemoryV8Update1)getMemory("Network Memory");
	        Vector<EthernetConnection> connections = wd.getNetworkInfo().getEthernetConnections();

	        // Only client connections add transactions, and null entries are skipped but still
	        // counted by size(). With a null entry, a client with 2 transactions and a server with
	        // 5, the connection count is 3 and the transfer count is 2.
	        int transferCount = 0;
	        for (int i=0; i< connections.size(); i++){
	        	EthernetConnection connection  = connections.get(i);
	        	if(connection!=null){
	        		if(connection.isClient()){
	        			transferCount+= connection.getVMTransactions().size();
	        		}        		
	        	}
	        }

	        memory.setConnectionCount(connections.size());
	        memory.setTransferCount(transferCount);
	 }
	 
	 /**
	  * Created once and cached in fCompilerToLogo; downloadBlocks casts it to CompilerToLogo8 to
	  * encrypt the header.
	  */
	 @Override
	 public CompilerToHardware getCompilerToHardware() {
		 if (fCompilerToLogo == null) {
			 fCompilerToLogo = new CompilerToLogo8Update3();
		 }	            
		 return fCompilerToLogo;
    }
	 
	 /**
	  * Unlike the cached compiler to hardware, a new compiler from hardware and a new linker are
	  * returned on every call.
	  */
	 @Override
	 public CompilerFromHardware getCompilerFromHardware() {
	        return new CompilerFromLogo8Update3();
	 }
	 

	 
	 @Override
	 public LinkerToLogo getLinkerToHardware() {	        
        return new LinkerToLogo8Update3(this);
    }
	 
	/**
	 * Copies the first block of header part 1 into bytes, keeping the low 8 bits of each int. The
	 * array is sized by the constant, so a shorter block leaves trailing zeros and a longer one
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public byte[] parseSecurityHeaderPart1() {
		Memory securityMemory = getMemory("Security Header Part1 Memory");
		int[] securityArray = securityMemory.getMemoryBlock(0);

		byte[] securityBytes = new byte[HEADER_PART1_LENGTH];
		for (int i = 0; i < securityArray.length; i++) {
			securityBytes[i] = (byte) securityArray[i];
		}
		return securityBytes;
	}

	/**
	 * Same copy for header part 2, whose 48 bytes are the encrypted data that decryptChecksum
	 * decrypts.
	 */
	public byte[] parseSecurityHeaderPart2() {
		Memory securityMemory = getMemory("Security Header Part2 Memory");
		int[] securityArray = securityMemory.getMemoryBlock(0);

		byte[] securityBytes = new byte[HEADER_PART2_LENGTH];
		for (int i = 0; i < securityArray.length; i++) {
			securityBytes[i] = (byte) securityArray[i];
		}
		return securityBytes;
	}
	
	/**
	 * Reads the password flag; when it is 1, it asks for the password, verifies it and stores it
	 * in userInputPassword for later decryption. On upload it then refuses an SD-protected
	 * program. The loop repeats only after a TransmissionFailedException that
	 * LogoError.checkRepeatTransmission approves for retry; otherwise
	 * ExceptionAlreadyHandledException is thrown.
	 */
	@Override
	public void checkPassword(DataTransfer dt, boolean isUpload) throws ProgramException, ExceptionAlreadyHandledException{
		 boolean tryAgain = false;
	        do { 
	        	tryAgain = false;
	        	try {
	        		String psw = uploadPassword(dt);
	        		// Only the first character of the flag decides the mode, and an empty flag
	        		// counts as 0; a flag of "1" gives mode 1 and opens the prompt.
	        		int mode = psw.isEmpty() ? 0 : Integer.parseInt(psw.substring(0, 1));
	        		if (mode == 1) {
	        			if (Global.debug) {
	        				System.out.println("Password found");
	        			}
	        			GetPasswordPanel pwPanel = new GetPasswordPanel();
	        			SplittedDlg dlg = SplittedDlg.create(Application.getInstance().getApplicationSurface().getWindow(), pwPanel, ControlPanel.OK_CANCEL_HELP);
	        			dlg.show();
	        			// Cancel produces an exception with its dialog turned off, while a wrong
	        			// entry produces one that keeps its dialog.
	        			if (dlg.getControlPanel().getResult() == ControlPanel.CANCEL) {
	        				ProgramException e = new ProgramException().setLog(Language.getString("error.wrongPassword",
	        						"Upload denied. Wrong Password"));
	        				e.setDialog(false);
	        				throw e;
	        			}
	        			// For bin images a wrong password already throws inside the check, so
	        			// false arrives here only from a TCP device's answer or from a transfer
	        			// that is neither of those two types.
	        			if (!isInputPasswordCorrect(dt, pwPanel.getPassword())){
	        				throw new ProgramException(Language.getString("error.wrongPassword",
	        						"Upload denied. Wrong Password"));
	        			}else {
	        				userInputPassword = pwPanel.getPassword();
	        			}	        			
	        		}else if(Global.debug){
	        			System.out.println("No Password found");
	        		}
	        		// Runs whether or not a password was requested, so userInputPassword may still
	        		// be null here when no password is set.
	        		if (isUpload && isSDProtected(dt, userInputPassword)) {
	        			throw new ProgramException(Language.getString("error.sdprotection.cannotread",
	        					"the diagram is protected by SD card"));
	        		}
	        	}catch(TransmissionFailedException tfe) {
	        		
	        		tryAgain = LogoError.checkRepeatTransmission(tfe);
	            	if (! tryAgain) {
	            		throw new ExceptionAlreadyHandledException();
	            	}
	        	}

	        }while(tryAgain);
	}
	
	//reads the user password flag from the bin file header or from the device
	@Override
	protected String uploadPassword(DataTransfer dt) throws TransmissionFailedException {
	String password="";
		// Virtual devices have no header flag, so the empty string makes checkPassword treat them
		// as unprotected.
		if (dt instanceof VirtualDeviceDataTransfer) {
			return "";
		}
		// For image files, header part 1 is read straight from the file with each int narrowed to
		// a byte, and byte 3 becomes the flag.
		if (dt instanceof ImageFileDataTransferV8Update3) {
			int[] securityInts = ((ImageFileDataTransferV8Update3) dt).readByteArray(0, HEADER_PART1_LENGTH);
			byte[] headerPart1=new byte[HEADER_PART1_LENGTH];
			for(int i=0;i<headerPart1.length;i++) {
				headerPart1[i]=(byte) securityInts[i];
			}
			password=getUserPWFlag(headerPart1);
		} else {
			// Any other transfer is cast to TcpLogo8DataTransfer, and the device reports the flag
			// as an int, which is returned in decimal.
			int passwordFlag=((TcpLogo8DataTransfer) dt).getUserPasswordFlag();
			password=String.valueOf(passwordFlag);
		}
		return password;
	}
	
	/**
	 * Formats byte 3 as a signed decimal string, so value 1 gives "1" and value 0 gives "0".
	 */
	private String getUserPWFlag(byte[] securityHeaderPart1Bytes) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(securityHeaderPart1Bytes[3]);
		return stringBuffer.toString();
	}
	
	/**
	 * For bin images the header must be decrypted first, because decryptSDProtection stores the
	 * protection byte that isReadProtected then reads. For a device, a failed query becomes a
	 * ProgramException.
	 */
	private boolean isSDProtected(DataTransfer dt, String password) throws ProgramException {
		boolean result = false;
		if (dt instanceof ImageFileDataTransferV8Update3) {
			decryptSDProtection((ImageFileDataTransferV8Update3) dt, password);
			result = ((ImageFileDataTransferV8Update3) dt).isReadProtected();
		}else {
			try {
				result = ((TcpLogo8DataTransfer) dt).isSDCardProtected();
			} catch (TransmissionFailedException exp) {
				throw new ProgramException(
			            Language.getString("error.rpc.sdcard.protectmode", "Query SD card protect mode failed!"));	
			}
		}
		
		return result;
	}
	
	/**
	 * Derives the key from header part 1 plus the password and the IV from header part 1, decrypts
	 * header part 2 with AES/GCM, and stores decrypted byte 20 as the SD protection value. With
	 * GCM a wrong key fails the tag check, which Java reports as a BadPaddingException subtype, so
	 * a wrong password ends in the ProgramException.
	 */
	private void decryptSDProtection(ImageFileDataTransferV8Update3 dt, String password) throws ProgramException {
	      byte[] encryptedHeadPart2Bytes = dt.getSecurityHeaderPart2(); 	    	    
	    	byte[] securityHeaderPart1Bytes =dt.getSecurityHeaderPart1();
	    	byte[] sym_key = Logo8Update3SecurityUtil.getSymKeyValue(securityHeaderPart1Bytes, password);
	    	byte[] ivValue= Logo8Update3SecurityUtil.getIVValue(securityHeaderPart1Bytes);
	    	
	    	Cipher decryptCipher = LogoCipherFactory.getDecryptCipher("AES/GCM/NoPadding", sym_key,ivValue);

	    	try {
	    		byte[] decryptedData = decryptCipher.doFinal(encryptedHeadPart2Bytes); 
	    		byte sdProtected=decryptedData[20];
	    		dt.setSDProtected(sdProtected);
			} catch (IllegalBlockSizeException | BadPaddingException e) {				
				e.printStackTrace();
				throw new ProgramException(Language.getString("error.bin.decrypt.wrong.header", "Decrypt bin file header failed."));		
			}  
	       
	}
	

	 /**
	  * Kept for the inherited signature and always returns null; password checks here go through
	  * the encrypted header or a hash sent to the device.
	  */
	 @Override
	 @Deprecated
	 public String getPassword(byte[] securityHeaderPart1Bytes){
		return null;
	 }
	
	/**
	 * Bin images verify by trial decryption, and TCP devices receive the SHA-256 hash of the entry
	 * and answer whether it matches; any other transfer gets false.
	 */
	private boolean isInputPasswordCorrect(DataTransfer dt,String password) throws ProgramException, TransmissionFailedException {
		boolean result = false;
		if (dt instanceof ImageFileDataTransferV8Update3) {
			result = isInputPasswordCorrectOfBinfile((ImageFileDataTransferV8Update3) dt,password);
		}else if (dt instanceof TcpLogo8DataTransfer) {
			byte[] passwordHashValue = LogoSecurityUtil.calculateSHA256Hash(password);
			result = ((TcpLogo8DataTransfer)dt).isPasswordCorrect(passwordHashValue);
		}
		return result;
	}
	
	
	/**
	 * Returns true only when the GCM decryption of header part 2 succeeds with the key derived
	 * from this password. On failure it throws instead, so callers never receive false from here.
	 */
	private boolean isInputPasswordCorrectOfBinfile(ImageFileDataTransferV8Update3 dt, String password) throws ProgramException {
		boolean result = false;
		  byte[] encryptedHeadPart2Bytes = dt.getSecurityHeaderPart2(); 	    	    
		  byte[] securityHeaderPart1Bytes =dt.getSecurityHeaderPart1();
	    	byte[] sym_key = Logo8Update3SecurityUtil.getSymKeyValue(securityHeaderPart1Bytes, password);
	    	byte[] ivValue= Logo8Update3SecurityUtil.getIVValue(securityHeaderPart1Bytes);
	    	
	    	Cipher decryptCipher = LogoCipherFactory.getDecryptCipher("AES/GCM/NoPadding", sym_key,ivValue);
	    	
	    	try {
				decryptCipher.doFinal(encryptedHeadPart2Bytes);
				result =true;
			} catch (IllegalBlockSizeException | BadPaddingException e) {
				e.printStackTrace();
				throw new ProgramException(Language.getString("error.wrongPassword","Wrong password."));	
			} 	   
		return result;
	}
	
	/**
	 * Virtual devices and image files take the checksum from the decrypted header in this object's
	 * memories, while a device is asked with a GetChecksum request. A response that is not 20
	 * bytes long or not RESULT_OK yields -1, and any exception becomes TransmissionFailedException
	 * 244.
	 */
	@Override
	protected int uploadChecksum(DataTransfer dt) throws TransmissionFailedException, ProgramException {
		if(dt instanceof VirtualDeviceDataTransfer ||dt instanceof ImageFileDataTransfer ) {
			return decryptChecksum(dt, userInputPassword);
		}else {
			final int DATA_LEN = 4;
			final int RESPONSE_LEN = 20;
			int result = -1;
			LogoRequest req = new LogoRequest.Builder("GetChecksum").build();
			try {
				dt.writeBytes(req.getRequestByte());
				LogoResponse resp = new LogoResponse(dt.readBytes(), true);
				if (resp.getLength() == RESPONSE_LEN && resp.getResult() == TcpLogo8DataTransfer.RESULT_OK) {
					result = resp.getIntFromParameter(0);
				}

				return result;
			} catch (Exception e) {
				throw new TransmissionFailedException(244);
			}
		}
	}
	
	/**
	 * Reads both headers from this object's memory regions rather than from dt, so the uploaded
	 * header must already be stored there. The checksum is the first 4 decrypted bytes, combined
	 * by Util.byte4ArrayToInt; a decryption failure becomes a ProgramException.
	 */
	protected int decryptChecksum(DataTransfer dt, String password) throws TransmissionFailedException, ProgramException {
		int checksum = -1;		 

	    	byte[] encryptedHeadPart2Bytes = parseSecurityHeaderPart2();
	    	byte[] securityHeaderPart1Bytes = parseSecurityHeaderPart1();
	    	byte[] sym_key = Logo8Update3SecurityUtil.getSymKeyValue(securityHeaderPart1Bytes, password);
	    	byte[] ivValue= Logo8Update3SecurityUtil.getIVValue(securityHeaderPart1Bytes);

	    	Cipher decryptCipher = LogoCipherFactory.getDecryptCipher("AES/GCM/NoPadding", sym_key,ivValue);
	    	
	    	try {
	    		byte[] decryptedData = decryptCipher.doFinal(encryptedHeadPart2Bytes); 		
	    		byte[] checksumBytes = new byte[4];
	    		for(int i=0;i<checksumBytes.length;i++) {
	    			checksumBytes[i]=decryptedData[i];
	    		}
	    		checksum = Util.byte4ArrayToInt(checksumBytes, 0);	
			} catch (IllegalBlockSizeException | BadPaddingException e) {				
				e.printStackTrace();
				throw new ProgramException(Language.getString("error.bin.decrypt.wrong.header", "Decrypt bin file header failed."));		
			}  

		return checksum;
	} 
	
   /**
    * The reserved and MAC tails add 62 + 16 = 78 bytes on top of the inherited PROGRAM_SIZE.
    */
   @Override
   protected int getProgramSize() {    
	    return PROGRAM_SIZE+PROGRAM_RESERVED_LENGTH+PROGRAM_MAC_LENGTH;
   }
	
	/**
	 * Packs every region into one MRAM buffer and sends it. The checksum is computed before the
	 * header is encrypted, because encryptSecurityHeader takes it as input; getChecksum starts
	 * past the header regions, so rewriting the header does not change it.
	 */
	@Override
	public void downloadBlocks(DataTransfer dt) throws TransmissionFailedException, ProgramException {

		int counter = 0;
		Memory[] memArr = getMemories();

		for (int i = 0; i < memArr.length; i++) {
			counter += memArr[i].asArray().length;
		}
        // The buffer is sized to the summed length of all regions and built with the password from
        // the diagram's drawing properties, not the one typed during upload.
        MemoryLogo8Update3 memo = new MemoryLogo8Update3("MRAM", 0, counter, fDownloadedWiringDiagram.getDrawingProperties().getPassword());

		//write security header, build security memory
		int checksum=getChecksum();
		((CompilerToLogo8) getCompilerToHardware()).encryptSecurityHeader(fDownloadedWiringDiagram, this, checksum);
		
		 if (Global.debug) {
             Log4Test.writeDownloadCS(checksum);
       }

		// Regions are copied only after encryptSecurityHeader has run, so anything it writes into
		// this object's header memories goes into the buffer.
		for (int i = 0; i < memArr.length; i++) {
			memo.put(memArr[i].asArray());

		}

		// TCP devices are checked for slave mode first, and declining the switch aborts with
		// TransmissionFailedException 245. startDownV2 then announces the buffer size minus both
		// headers; for example, 105216 − 320 − 48 = 104848.
		if (dt instanceof TcpLogo8DataTransfer) {
			int bmMode = ((TcpLogo8DataTransfer) dt).checkMasterSlaveMode();
			if (bmMode == Logo.SLAVE_DT_FLAG) {
				int rv = JOptionPane.showConfirmDialog(null, 
						Language.getString("msg.err.downloadInSlave", "The device is in slave mode.\nChange to normal?"),
						Language.getString("hardware.family.name", "Device"), JOptionPane.YES_NO_OPTION);
				if (rv != JOptionPane.OK_OPTION) {
					throw new TransmissionFailedException(245);
				}

				try {
					// Takes the device out of slave mode and waits 3 seconds. It then opens a new
					// HTTP connection to the same host, dropping the part after ':', and moves the
					// progress listener over so that progress is still reported.
					setMasterSlave(dt, 0x00, "0.0.0.0");

					if (dt instanceof HttpDataTransfer) {
						((HttpDataTransfer) dt).clearConnAuthorization();
					}

					Thread.sleep(3000);

					ProgressListener oldLinstener = dt.getProgressListener();

					String remotaAddress = dt.getRemoteAddress();
					String ip = remotaAddress.split(":")[0].trim();
					dt =HttpDataTransfer.openConnection(ip, -1, false, false);
			        dt.addProgressListener(oldLinstener);		       
				} catch (ExceptionAlreadyHandledException e) {
					throw new TransmissionFailedException(244);
				}
				catch (InterruptedException e) {
					
					// An interrupted wait is only printed, and the download continues.
					e.printStackTrace();
				} 
			}        
			((TcpLogo8DataTransfer) dt).startDownV2(memo.getBlockSize()-HEADER_PART1_LENGTH - HEADER_PART2_LENGTH, checksum);
		}

		// Sends the whole buffer, headers included, over the current dt, which is the reopened
		// connection if slave mode was left.
		memo.download(dt);

	}
	
	/**
	 * Virtual devices and image files that are not V8 use the parent's upload. Otherwise a fixed
	 * 105216-byte MRAM buffer is filled from dt using the typed password, then split into the
	 * regions in map order.
	 */
	@Override
	public void uploadBlocks(DataTransfer dt) throws TransmissionFailedException, ProgramException {
		if (dt instanceof VirtualDeviceDataTransfer || (dt instanceof ImageFileDataTransfer && !(dt instanceof ImageFileDataTransferV8))) {
			 super.uploadBlocks(dt);
		}else {
			MemoryLogo8Update3 memo = new MemoryLogo8Update3("MRAM", 0, 105216, userInputPassword);
			if (dt instanceof TcpLogo8DataTransfer)
				((TcpLogo8DataTransfer) dt).startUpV2();
			
			memo.upload(dt);
			
			byte[] byteArray = memo.asByteArray();
			Memory[] memArr = getMemories();
	        int offset = 0;
	        int subMemoLength = 0;
	        final ProgressListener progressListener = dt.getProgressListener();
	        
	        if (progressListener != null) {
	        	progressListener.setAppendSubset(96, memArr.length);
	        }
	        
	        // The IO name, reserved and MAC regions are skipped without advancing the offset, so
	        // each other region takes the bytes right after the previous copied one; progress is
	        // incremented once per copied region.
	        for (int i = 0; i < memArr.length; i++) {
	        	if (!"IO Name Unicode Memory".equals(memArr[i].getName()) && !"Program Reserved Memory".equals(memArr[i].getName())
	        			&& !"Program MAC Memory".equals(memArr[i].getName())) {
	        		subMemoLength = memArr[i].asArray().length;
					memArr[i].put(byteArray, offset, subMemoLength);
					offset += subMemoLength;
					if (progressListener != null) {
						progressListener.increment(1);
					}
	        	}
			}
		}
		
	}

	/**
	 * The upload size is the payload constant, 104832 bytes, not the 105216-byte buffer size.
	 */
	@Override
	public int getNumberOfUploadTransferBytes() {
		return PAYLOAD_LENGTH;
	}
	
	@Override
    protected void verifyUploadChecksum(DataTransfer dt, int checksum, int uploadedChecksum,
            CompilerFromHardware compileFromHardware) throws TransmissionFailedException {
        // Adds no checks of its own and only delegates to the parent.
        super.verifyUploadChecksum(dt, checksum, uploadedChecksum, compileFromHardware);
    }
	

	@Override
	protected String getIconName() {
		return "TreeLogo8Update2Icon.png";
	}
	
	
	/**
	 * Null when no password was entered, and again after clearUserInputPassword.
	 */
	public String getUserInputPassword() {
		return userInputPassword;
	}
	
	public void clearUserInputPassword() {
		userInputPassword = null;
	}
	
	/**
	 * Adds every int of each region from index 13 (FB Count Memory) onward that is not in the
	 * ignored list, plus the CRC32 of the anchor regions copied into a buffer. The int sum wraps
	 * on overflow, and the CRC, a 32-bit value held in a long, is narrowed to int, so 0xFFFFFFFF
	 * becomes -1.
	 */
	@Override
	protected int getChecksum() {   
		int checksum = 0;	        
        int terminalCRC = 0; 
        int terminalCounter =getTerminalByteNum();
        
        // Buffer sized by getTerminalByteNum to hold the concatenated anchor regions.
        MemoryLogo8Update3 memo = new MemoryLogo8Update3(null, 0, terminalCounter, null);
        
        Memory[] mems = getMemories();
        List<String> ignoredMemoryNames = getIgnoredChecksumMemoryNames();
        for (int i = 13; i < mems.length; i++) {
        	if (!ignoredMemoryNames.contains(mems[i].getName())) {
        		int[] datas = mems[i].asArray();
                for(int j = 0; j < datas.length; j++) {            			    	
                    checksum += datas[j];
                }
                
                if(mems[i] instanceof AnchorMemory16V7) {
                    memo.put(datas);                   
                }
        	}
        }
	        
        CRC32 crc32 = new CRC32();
        crc32.update(memo.asByteArray());
        terminalCRC = (int)crc32.getValue();
        
    return checksum+terminalCRC;
}



	/**
	 * Clears the typed password in finally, so it does not outlive download preparation, even when
	 * the parent throws.
	 */
	@Override
	public Hardware prepareDownload(DataTransfer dt, WiringDiagram wd) throws ProgramException, ExceptionAlreadyHandledException {
		Hardware ret = null;		
		try {
			ret = super.prepareDownload(dt, wd);
		} finally {
			this.clearUserInputPassword();
		}
		
		return ret;
	}
	
	
	/**
	 * Same clearing for uploads, so a later operation has to ask for the password again.
	 */
	@Override
	public WiringDiagram uploadProgram(DataTransfer dt) throws ExceptionAlreadyHandledException, ProgramException {
		WiringDiagram ret = null;		
		try {
			ret = super.uploadProgram(dt);
		} finally {
			this.clearUserInputPassword();
		}
		
		return ret;
	}
	
}
