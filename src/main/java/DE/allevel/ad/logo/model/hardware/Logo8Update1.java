/*
 * Models this hardware variant in three parts: a static initializer that registers a system-info
 * dictionary, a memory layout built as a chain of named regions, and upload and checksum handling.
 * The dictionary holds per-block memory tables, limits, time units and connectable device classes.
 * Each region in addStaticMemories starts where the previously added one ends, so the order of
 * adds fixes every address. prepareMemories stores that chain in fMemories and fills in the
 * network counts. The direct upload path reads one MRAM image and splits it across those regions
 * in the same order.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.ImageFileDataTransfer;
import DE.allevel.ad.logo.comm.ImageFileDataTransferV8;
import DE.allevel.ad.logo.comm.ImageFileDataTransferV8_1Update;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.comm.VirtualDeviceDataTransfer;
import DE.allevel.ad.logo.fw.mram81.EeCircuitBinFile;
import DE.allevel.ad.logo.fw.mram81.EeLayout;
import DE.allevel.ad.logo.fw.mram81.EeMsgUtf8;
import DE.allevel.ad.logo.fw.mram81.EecpNetConfig;
import DE.allevel.ad.logo.fw.mram81.EecpVmMappingConfig;
import DE.allevel.ad.logo.fw.mram81.MemV8_1;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.Hours;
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
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo4;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo8Update1;
import DE.allevel.ad.logo.model.visitor.build.CompilerToHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerToLogo8Update1;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo8Update1;
import DE.allevel.ad.logo.util.AnchorMemory16V7;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.Memory16;
import DE.allevel.ad.logo.util.MemoryLogo8;
import DE.allevel.ad.logo.util.MessageMemoryRTF;
import DE.allevel.ad.logo.util.MessageMemoryRTF_V8;
import DE.allevel.ad.logo.util.MessageUnicodeMemory_V8;
import DE.allevel.ad.logo.util.NetworkMemoryV8Update1;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgramMemory16;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.net.model.device.Logo7Device;
import DE.allevel.ad.net.model.device.Logo7SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.Logo8SlaveDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.ModbusDevice;
import DE.allevel.ad.net.model.device.S7Device;
import DE.allevel.ad.net.model.device.SimaticPanelDevice;
import DE.allevel.ad.udf.UDFBlock;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;

/**
 * model of Hardware Logo! V8 update1
 * 
 */
public class Logo8Update1 extends Logo8 {

	/**
	 * <p>
	 * serialVersionUID: long
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Public and mutable, and 0 until the static initializer runs. It is then the circuit binary
	 * entry size minus the layout and UTF-8 message entry sizes of MemV8_1. getProgramSize returns
	 * it, and uploadBlocks adds the layout size to it to get the MRAM read length.
	 */
	public static int PROGRAM_SIZE = 0;

	/**
	 * An absolute address that is not chained through getNextStartAddress. The region at this
	 * address is only added for IDEC products.
	 */
	protected int IO_NAMES_UNICODE_STARTADDRESS = 102890;

	/**
	 * Matches the 40 entries of 48 bytes given to the region in addIONamesUnicode4IDECFS4, since
	 * 40 × 48 = 1920.
	 */
	public static final int IO_NAMES_UNICODE_MEMORY_SIZE = 1920;

	static {
		// A throwaway MemV8_1 instance, used only to read entry sizes.
		MemV8_1 mem = new MemV8_1();
		PROGRAM_SIZE = mem.GetEntryRecord(EeCircuitBinFile.class).GetSize()
				- mem.GetEntryRecord(EeLayout.class).GetSize()
				- mem.GetEntryRecord(EeMsgUtf8.class).GetSize();
		// Runs once when the class loads and registers the dictionary under this class's key in
		// the shared cSystemInfoDict. getSystemInfo is static, so no instance is needed at that
		// point.
		cSystemInfoDict.put("Logo8Update1", getSystemInfo());
	}

	/**
	 * memory usage table class
	 * 
	 */
	private static class BlockMemoryUsage extends MemoryUsageTable {
		/**
		 * Stored under "blockMemoryTable" with one figure per block class. Classes such as
		 * constants, inputs and UDF blocks get no entry.
		 */
		@Override
		protected void initializeTable() {
			put(AndBlock.class, new Integer(12));
			put(OrBlock.class, new Integer(12));
			put(NotBlock.class, new Integer(8));
			put(NandBlock.class, new Integer(12));
			put(NorBlock.class, new Integer(12));
			put(XorBlock.class, new Integer(8));
			put(PecAndBlock.class, new Integer(12));
			put(PecNandBlock.class, new Integer(12));
			put(OnDelayBlock.class, new Integer(12));
			put(OffDelayBlock.class, new Integer(16));
			put(PulseRelayBlock.class, new Integer(12));
			put(ClockBlock.class, new Integer(24));
			put(LatchingRelayBlock.class, new Integer(12));
			put(RetentiveOnDelayBlock.class, new Integer(16));
			put(HoursCounterBlock.class, new Integer(36));
			put(WipingRelayBlock.class, new Integer(12));
			put(CounterBlock.class, new Integer(32));
			put(TriggerBlock.class, new Integer(20));
			put(AsymPulseGeneratorBlock.class, new Integer(16));
			put(YearClockBlock.class, new Integer(12));
			put(OnOffDelayBlock.class, new Integer(16));
			put(RandomBlock.class, new Integer(16));
			put(StairsSwitchBlock.class, new Integer(16));
			put(ComfortSwitchBlock.class, new Integer(20));
			put(WipingRelayPECBlock.class, new Integer(20));
			put(MessageBlock.class, new Integer(12));
			put(AnalogTriggerBlock.class, new Integer(20));
			put(AnalogComparatorBlock.class, new Integer(24));
			put(SoftkeyBlock.class, new Integer(12));
			put(ShiftRegisterBlock.class, new Integer(16));
			put(AmplifierBlock.class, new Integer(12));
			put(AnalogWatchdogBlock.class, new Integer(24));
			put(AnalogDeltaTriggerBlock.class, new Integer(20));
			put(AnalogMuxBlock.class, new Integer(20));
			put(RampControlBlock.class, new Integer(40));
			put(PIDBlock.class, new Integer(44));
			put(AnalogMathsBlock.class, new Integer(24));
			put(PWMBlock.class, new Integer(32));
			put(MathDetectionBlock.class, new Integer(16));
			put(AstronomicalClockBlock.class, new Integer(40));
			put(AnalogFilterBlock.class, new Integer(20));
			put(AverageValueBlock.class, new Integer(32));
			put(MaxMinBlock.class, new Integer(20));
			put(StopWatchBlock.class, new Integer(28));
			put(Float2IntegerBlock.class, new Integer(20));
			put(Integer2FloatBlock.class, new Integer(24));
		}
	}

	/**
	 * Stored under "blockActualParameterMemory". Unlike BlockMemoryUsage, it has no entries for
	 * the plain logic blocks (And, Or, Not, Nand, Nor, Xor, PecAnd, PecNand).
	 */
	private static class BlockActualMemoryUsage
			extends MemoryUsageTable {
		@Override
		protected void initializeTable() {
			put(OnDelayBlock.class, new Integer(4));
			put(OffDelayBlock.class, new Integer(6));
			put(PulseRelayBlock.class, new Integer(5));
			put(ClockBlock.class, new Integer(5));
			put(LatchingRelayBlock.class, new Integer(4));
			put(RetentiveOnDelayBlock.class, new Integer(6));
			put(HoursCounterBlock.class, new Integer(11));
			put(WipingRelayBlock.class, new Integer(4));
			put(CounterBlock.class, new Integer(10));
			put(TriggerBlock.class, new Integer(8));
			put(AsymPulseGeneratorBlock.class, new Integer(4));
			put(YearClockBlock.class, new Integer(2));
			put(OnOffDelayBlock.class, new Integer(6));
			put(RandomBlock.class, new Integer(6));
			put(StairsSwitchBlock.class, new Integer(4));
			put(ComfortSwitchBlock.class, new Integer(4));
			put(WipingRelayPECBlock.class, new Integer(6));
			put(MessageBlock.class, new Integer(2));
			put(AnalogTriggerBlock.class, new Integer(5));
			put(AnalogComparatorBlock.class, new Integer(11));
			put(SoftkeyBlock.class, new Integer(4));
			put(ShiftRegisterBlock.class, new Integer(2));
			put(AmplifierBlock.class, new Integer(4));
			put(AnalogWatchdogBlock.class, new Integer(9));
			put(AnalogDeltaTriggerBlock.class, new Integer(5));
			put(AnalogMuxBlock.class, new Integer(4));
			put(RampControlBlock.class, new Integer(14));
			put(PIDBlock.class, new Integer(15));
			put(AnalogMathsBlock.class, new Integer(4));
			put(PWMBlock.class, new Integer(7));
			put(MathDetectionBlock.class, new Integer(4));
			put(AstronomicalClockBlock.class, new Integer(4));
			put(AnalogFilterBlock.class, new Integer(4));
			put(AverageValueBlock.class, new Integer(4));
			put(MaxMinBlock.class, new Integer(4));
			put(StopWatchBlock.class, new Integer(8));
			put(Float2IntegerBlock.class, new Integer(6));
			put(Integer2FloatBlock.class, new Integer(6));
		}
	}

	/**
	 * Stored under "blockREMMemoryTable". Only the block classes put here have an entry in this
	 * table.
	 */
	private static class BlockREMMemoryUsage extends MemoryUsageTable {
		@Override
		protected void initializeTable() {
			put(OnDelayBlock.class, new Integer(3));
			put(OffDelayBlock.class, new Integer(3));
			put(PulseRelayBlock.class, new Integer(1));
			put(LatchingRelayBlock.class, new Integer(1));
			put(RetentiveOnDelayBlock.class, new Integer(3));
			put(HoursCounterBlock.class, new Integer(13));
			put(WipingRelayBlock.class, new Integer(3));
			put(CounterBlock.class, new Integer(5));
			put(AsymPulseGeneratorBlock.class, new Integer(3));
			put(OnOffDelayBlock.class, new Integer(3));
			put(StairsSwitchBlock.class, new Integer(3));
			put(ComfortSwitchBlock.class, new Integer(3));
			put(WipingRelayPECBlock.class, new Integer(4));
			put(SoftkeyBlock.class, new Integer(2));
			put(ShiftRegisterBlock.class, new Integer(1));
			put(PIDBlock.class, new Integer(2));
			put(AnalogMathsBlock.class, new Integer(2));
			put(AnalogWatchdogBlock.class, new Integer(3));
			put(MathDetectionBlock.class, new Integer(1));
			put(MaxMinBlock.class, new Integer(7));
			put(AverageValueBlock.class, new Integer(20));
			put(StopWatchBlock.class, new Integer(19));
		}
	}

	@Override
	public int getOrder() {
		return 1701;
	}

	/**
	 * Returns Hashtable with values specific for Logo8Update1
	 * 
	 * @return Dictionary
	 */
	protected static Dictionary getSystemInfo() {
		// A raw Hashtable with string keys. The initial capacity of 20 is only a sizing hint, and
		// the table grows as the later puts add keys.
		Hashtable dict = new Hashtable(20);

		// information about the blocks
		String[][] blockNames = getBlockNamesArray();
		dict.put("knownBlocks", blockNames);

		// add time units
		TimeUnit[] availableTimeUnits = { new Hours(), new Minutes(),
				new TenMilliSeconds(), new HighResolutionSeconds() };
		dict.put("availableTimeUnits", availableTimeUnits);

		// maximum values
		int[] maxValues = new int[] { 400, Integer.MAX_VALUE, 250,
				Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, 24, 20,
				0, 0, 64, 8, 50, 8, 8500, 100, 64, 4, 4, 32, 64, 4, 64, 32, 16,
				64, 1, 64, 16, 8, 30000 };
		// A positional array of 31 limits with no keys, so inserting or reordering an element
		// shifts the meaning of every later element for whoever reads it by index.
		dict.put("maxValues", maxValues);

		BlockMemoryUsage blockMemoryTable = new BlockMemoryUsage();
		dict.put("blockMemoryTable", blockMemoryTable);

		BlockActualMemoryUsage blockActualParameterMemory = new BlockActualMemoryUsage();
		dict.put("blockActualParameterMemory", blockActualParameterMemory);

		BlockREMMemoryUsage blockREMMemoryTable = new BlockREMMemoryUsage();
		dict.put("blockREMMemoryTable", blockREMMemoryTable);

		dict.put("parameterItemTable", new ParameterItemTableLogo8Update1());

		// Readers must look this value up with exactly this key string, spelling included.
		dict.put("supprotDeviceType", getSupportDeviceList());

		// addPropertyItems and addSupportItems each call Logo8's version first. Hashtable.put
		// replaces existing values, so any key set here overrides the Logo8 value.
		addPropertyItems(dict);

		addSupportItems(dict);

		return dict;
	}

	/**
	 * the device types which can be connected to this hardware
	 * 
	 */
	private static Class[][] getSupportDeviceList() {
		// Five rows. The first row lists LogoDevice and four Logo device classes; each later row
		// holds a single device class twice.
		Class[][] supportDevices = { { LogoDevice.class, Logo7Device.class,
				Logo7SlaveDevice.class, Logo8Device.class, Logo8SlaveDevice.class },
				{ S7Device.class, S7Device.class },
				{ ModbusDevice.class, ModbusDevice.class },
				{ SimaticPanelDevice.class, SimaticPanelDevice.class },
				{ LogoTDEDevice.class, LogoTDEDevice.class } };

		return supportDevices;
	}

	/**
	 * add support items
	 * 
	 * @param dict
	 *            dictionary to be added to
	 */
	protected static void addSupportItems(Hashtable dict) {
		// Called by class name because static methods are not dispatched through super. The keys
		// below are added after Logo8's, so they win on a clash.
		Logo8.addSupportItems(dict);
		dict.put("supportModbus", Boolean.TRUE);
		dict.put("supportNtpProtocol", Boolean.TRUE);
		dict.put("supportShiftRegisterResetConnector", Boolean.TRUE);
		dict.put("supportFactoryResetDevice", Boolean.TRUE);
		dict.put("FloatIntegerValueDecimalPlace", Boolean.TRUE);

		// The extra key exists only in IDEC builds, so readers must treat a missing key as
		// unsupported.
		if (Global.isIDECProduct()) {
			dict.put("supportIDECFS4EasternIONames", Boolean.TRUE);
		}
	}

	@Override
	public int getID() {
		return 0x0081;
	}

	@Override
	public String[] getDeviceTypeList() {
		String[] deviceTypeList;
		// The IDEC list is shorter: it has no S7, LOGO7 or Update2 entries, including their slave
		// variants.
		if (Global.isIDECProduct()) {
			deviceTypeList = new String[] { Global.LOGO8UPDATE1,
					Global.LOGO8, Global.MODBUSDEVICE,
					Global.LOGO8UPDATE1SLAVE, Global.LOGO8SLAVE };
		} else {
			deviceTypeList = new String[] { Global.LOGO8UPDATE2,
					Global.LOGO8UPDATE1, Global.LOGO8, Global.LOGO7,
					Global.MODBUSDEVICE, Global.S7, Global.LOGO8UPDATE2SLAVE,
					Global.LOGO8UPDATE1SLAVE, Global.LOGO8SLAVE,
					Global.LOGO7SLAVE };
		}
		return deviceTypeList;
	}

	/**
	 * add property items
	 * 
	 * @param dict
	 */
	protected static void addPropertyItems(Hashtable dict) {
		Logo8.addPropertyItems(dict);
		dict.put("modbAddressCommon", new Integer(65535));
		dict.put("modbMinAddress", new Integer(1));
		dict.put("aiAddress", 8);
		dict.put("aqAddress", 8);
		dict.put("amAddress", 64);
		// 0x02E0 is 736. The last four puts rely on autoboxing, so they store Integer values just
		// like the explicit new Integer calls.
		dict.put("DTDownBufferSize", 0x02E0);
	}

	/**
	 * initializes the memories
	 */
	@Override
	public void prepareMemories(WiringDiagram wd) {

		// prepare memories
		Vector<Memory> memories = new Vector<Memory>();
		// Builds the full region chain first, because the lookup of "Network Memory" below
		// searches the array stored in fMemories.
		addStaticMemories(memories);

		fMemories = new Memory[memories.size()];
		memories.toArray(fMemories);

		// inform network memory about interconnections
		NetworkMemoryV8Update1 memory = (NetworkMemoryV8Update1) getMemory("Network Memory");
		Vector<EthernetConnection> connections = wd.getNetworkInfo().getEthernetConnections();

		// count total number of transfers
		int transferCount = 0;

		// Only client connections add their VM transactions to the count, and null entries are
		// skipped. The connection count still uses the full list size. For example, with entries
		// [null, client with 4 transactions, server with 2], the connection count is 3 and the
		// transfer count is 4.
		for (int i = 0; i < connections.size(); i++) {
			EthernetConnection connection = connections.get(i);
			if (connection != null) {
				if (connection.isClient()) {
					transferCount += connection.getVMTransactions().size();
				}
			}
		}

		// set number of connections and transfers
		memory.setConnectionCount(connections.size());
		memory.setTransferCount(transferCount);
	}

	@Override
	public CompilerFromHardware getCompilerFromHardware() {
		// Returns a new compiler on every call, unlike getCompilerToHardware, which caches its
		// instance.
		return new CompilerFromLogo8Update1();
	}

	/**
	 * return the compiler to convert a set of connected blocks to a program
	 * which can be uploaded in a Logo
	 * 
	 * @return CompilerToHardware
	 */
	@Override
	public CompilerToHardware getCompilerToHardware() {
		// Created lazily on the first call and then shared by all later calls through
		// fCompilerToLogo.
		if (fCompilerToLogo == null) {
			fCompilerToLogo = new CompilerToLogo8Update1();
		}
		return fCompilerToLogo;
	}

	/**
	 * add memories for <code>Logo8Update1</code>
	 * 
	 * @param memories
	 *            list of memories to be added to
	 */
	@Override
	protected void addStaticMemories(Vector<Memory> memories) {
		// The chain starts at address 0. In each Memory constructor, the third and fourth
		// arguments are the entry count and the entry width, as the IO name region's "40 entries
		// of 48 bytes" shows.
		int START_ADDRESS = 0x0000;
		
		Memory securityMemory = new Memory("Security Memory", START_ADDRESS, 1, 48);
		memories.add(securityMemory);

		memories.add(new Memory("IP Setting Memory",
				getNextStartAddress(memories.lastElement()), 1, 15));
		memories.add(new Memory("Start Screen Memory",
				getNextStartAddress(memories.lastElement()), 1, 1));
		memories.add(new Memory("AQ Table Memory",
				getNextStartAddress(memories.lastElement()), 1, 17));
		memories.add(new Memory("AI Mode Memory", getNextStartAddress(memories
				.lastElement()), 1, 1));
		memories.add(new Memory("AQ Type Memory", getNextStartAddress(memories
				.lastElement()), 1, 1));
		memories.add(new Memory("Program Name Memory",
				getNextStartAddress(memories.lastElement()), 1, 16));

		// The start address comes from the previous region, but the length is not taken from this
		// object. It is summed below from its sub-memories instead.
		Memory msgMemory = new MessageMemoryRTF_V8("Message RTF",
				getNextStartAddress(memories.lastElement()));
		memories.add(msgMemory);
		
		int msgMemoryLength = 0;
		// Adds up the array lengths of every sub-memory of the RTF message memory. That total is
		// the gap left before the block name regions.
		for (int i = 0; i < ((MessageMemoryRTF) msgMemory).getMemory().length; i++) {
			msgMemoryLength += ((MessageMemoryRTF) msgMemory).getMemory()[i]
					.asArray().length;
		}

		((MessageMemoryRTF) msgMemory).setAllByteAtOnce(true);
		// One value sizes both the 2-byte name table and the 16-byte name area, so the two always
		// have the same number of entries.
		int nrOfBlocknames = getMaxResource(RES_BLOCKNAMES);

		// the following memories start behind the message memory
		memories.add(new Memory("Block Name Count Memory",
				getNextStartAddress(memories.lastElement()) + msgMemoryLength,
				1, 2));
		memories.add(new Memory("BlocknamenTabelle",
				getNextStartAddress(memories.lastElement()), nrOfBlocknames, 2));
		memories.add(new Memory("Blocknamen",
				getNextStartAddress(memories.lastElement()), nrOfBlocknames, 16));

		memories.add(new Memory("FB Count Memory",
				getNextStartAddress(memories.lastElement()), 1, 2));

		// The anchor regions chain on from here. curAddress is used only for the first one; each
		// later anchor takes its address from the region before it.
		int ANCHOR_START = getNextStartAddress(memories.lastElement());
		int curAddress = ANCHOR_START;

		// Each AnchorMemory16V7 takes its own trailing hex argument. Keep each argument paired
		// with its region when adding or moving anchors.
		Memory memory = new AnchorMemory16V7("Anker Q1...Qi", curAddress, 1, 40, 0x0041);
		memories.add(memory);
		memories.add(new AnchorMemory16V7("Merker", getNextStartAddress(memories.lastElement()), 1, 128, 0x0081));
		memories.add(new AnchorMemory16V7("Datalog Anchor", getNextStartAddress(memories.lastElement()), 1, 2, 0x00F1));
		memories.add(new AnchorMemory16V7("Virtuelle Anker", getNextStartAddress(memories.lastElement()), 1, 128, 0x01C1));
		memories.add(new AnchorMemory16V7("Anker network Q1...Qi", getNextStartAddress(memories.lastElement()), 1, 128, 0x0281));

		memories.add(new AnchorMemory16V7("AnalogOuput", getNextStartAddress(memories.lastElement()), 1, 16, 0x0311));
		memories.add(new AnchorMemory16V7("AnalogMarker", getNextStartAddress(memories.lastElement()), 1, 128, 0x0321));
		memories.add(new AnchorMemory16V7("Network AQ", getNextStartAddress(memories.lastElement()), 1, 32, 0x03A1));
		// One 2-byte entry per allowed program line. uploadBinParams reads block addresses from
		// this table.
		memories.add(new Memory16("ProgOffsetTabelle", getNextStartAddress(memories.lastElement()), getMaxResource(RES_PROGRAM_LINES),2));

		// Sized by the RES_PROGRAM_MEMORY resource with 1-byte entries. uploadBinParams writes
		// parameter bytes into it by position.
		memory = new ProgramMemory16("Program", getNextStartAddress(memories.lastElement()), getMaxResource(RES_PROGRAM_MEMORY), 1);
		memories.add(memory);


		// A single fixed-size UDF region of 7318 bytes, whatever UDFs the program actually uses.
		int UDFSize = 7318;
		int UDFAddress = getNextStartAddress(memories.lastElement());
		Memory udfFixedMemory = new Memory("UDF Memory", UDFAddress, 1, UDFSize);
		memories.add(udfFixedMemory);

		MemV8_1 mem = new MemV8_1();

		// The network region is sized as the sum of the network config and VM mapping config entry
		// sizes of MemV8_1.
		int networkSize = mem.GetEntryRecord(EecpNetConfig.class).GetSize() + mem.GetEntryRecord(EecpVmMappingConfig.class).GetSize();

		int networkAddress = getNextStartAddress(memories.lastElement());
		// prepareMemories looks this region up by the name "Network Memory" and casts it to this
		// type.
		Memory networkFixedMemory = new NetworkMemoryV8Update1("Network Memory", networkAddress, 1, networkSize);
		memories.add(networkFixedMemory);

		int dataLogIndexAddress = getNextStartAddress(memories.lastElement());
		// Uses the index-memory type nested in Logo7: one entry of 2 bytes.
		memory = new Logo7.IndexMemory("Datalog Index Memory",
				dataLogIndexAddress, 1, 2);
		memories.add(memory);

		int dataLogAddress = getNextStartAddress(memories.lastElement());
		// 128 one-byte entries.
		memory = new Memory("Datalog Profile Memory", dataLogAddress, 128, 1);
		memories.add(memory);

		// The layout area is the one uploadBlocks adds to the program size when it reads the MRAM.
		memories.add(new Memory("Layout Memory", getNextStartAddress(memories.lastElement()), 1, getMaxResource(RES_LAYOUT_MEMORY)));
		memories.add(new MessageUnicodeMemory_V8("Message Unicode Memory",
				getNextStartAddress(memories.lastElement())));
		
		if (Global.isIDECProduct()) {
			// Added last, at its fixed address, so no region chains after it. The direct upload
			// skips it and the checksum ignores it.
			addIONamesUnicode4IDECFS4(memories);
		}

		    // Debug-only sum of each region's asArray length. The message memory counts only its
		    // own array here, not the gap computed above.
		    if (Global.debug) {
				int totalLength = 0;
				for(Memory memory2 : memories){
					totalLength += memory2.asArray().length;
				}
				System.out.println("Total length = " + totalLength);
			}
	}
	
	private void addIONamesUnicode4IDECFS4(Vector<Memory> memories) {
		// 40 entries of 48 bytes each
		memories.add(new Memory("IO Name Unicode Memory", IO_NAMES_UNICODE_STARTADDRESS,
				40, 48));
	}

	/**
	 * upload direct via TCP or via image
	 * 
	 * @param dt
	 * @throws TransmissionFailedException
	 * @throws ProgramException
	 */
	@Override
	public void uploadBlocks(DataTransfer dt)
			throws TransmissionFailedException, ProgramException {
		// && binds tighter than ||, so this reads as virtual transfer OR (image transfer that is
		// not the V8 image type). Virtual transfers always go to the superclass. TCP and V8 image
		// transfers take the direct path.
		if ((dt instanceof VirtualDeviceDataTransfer)
				|| (dt instanceof ImageFileDataTransfer)
				&& !(dt instanceof ImageFileDataTransferV8)) {
			super.uploadBlocks(dt);
		} else {

			// direct upload over TCP
			MemoryLogo8 memo = new MemoryLogo8("MRAM", 0, getProgramSize() + getMaxResource(RES_LAYOUT_MEMORY));

			// startUp is only called for TCP transfers. Other transfers on this path go straight
			// to the read.
			if (dt instanceof TcpLogo8DataTransfer) {
				((TcpLogo8DataTransfer) dt).startUp();
			}

			// Reads the whole MRAM image in one pass, PROGRAM_SIZE plus the layout size long.
			memo.upload(dt);

			// save data as byte array
			byte[] byteArray = memo.asByteArray();

			// write MRAM data in existing memories
			Memory[] memArr = getMemories();
			// offset walks through the image while the regions are filled in array order. This
			// assumes the image holds the region contents back to back, in the order
			// addStaticMemories added them.
			int offset = 0, subMemoLength = 0;
			ProgressListener progressListener = dt.getProgressListener();
			// Reports up to memArr.length steps, in a subset weighted 90 on the listener.
			if (progressListener != null) {
				progressListener.setAppendSubset(90, memArr.length);
			}
			for (int i = 0; i < memArr.length; i++) {
				String memName = memArr[i].getName();
                // The IDEC IO name region is skipped without advancing offset, so it takes no
                // bytes from the image and does not move any later region.
                if (!"IO Name Unicode Memory".equals(memName)) {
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
	 * calculate program size
	 * 
	 * @return the size of the program
	 */
	protected int getProgramSize() {
		// uploadBlocks reads the size through this method rather than the field, so a subclass
		// override changes the MRAM read length.
		return PROGRAM_SIZE;
	}

	/**
	 * initializes a compiler to link blocks to a Logo
	 * 
	 * @return Compiler to compute start address and block parameters
	 */
	@Override
	public LinkerToLogo getLinkerToHardware() {
		// A new linker bound to this hardware instance on every call.
		return new LinkerToLogo8Update1(this);
	}

	@Override
	public int maxHeightForBar() {
		return 6;
	}

	@Override
	public int maxWidthForBar() {
		return 20;
	}

	/**
	 * Builds a new array on each call; getSystemInfo stores it under "knownBlocks".
	 */
	protected static String[][] getBlockNamesArray() {
		String[][] blockNames = {
				{"Constant", "Input", "NetworkNode","AnalogNetworkNode", "KeyInput", "TDFunctionKeyInput", "Output",
						"Marker", "AnalogMarker", "High", "Low", "AnalogInput", "AnalogOutput",
						"SOutput", "SAnalogOutput", "ShiftRegisterInput", "VirtualOutput", "DataLog" }, // onlyConstants
				{ "Base", "And", "Or", "Not", "Xor", "Nand", "Nor", "PecAnd",
						"PecNand" }, // standardLOGICBlocks
				{ "Special", "OnDelay", "OffDelay", "PulseRelay", "Clock",
						"LatchingRelay", "RetentiveOnDelay", "Counter",
						"HoursCounter", "WipingRelay", "Trigger",
						"AsymPulseGenerator", "YearClock", "OnOffDelay",
						"Random", "StairsSwitch", "ComfortSwitch",
						"WipingRelayPEC", "Message", "AnalogTrigger",
						"AnalogComparator", "Amplifier", "AnalogWatchdog",
						"AnalogDeltaTrigger", "ShiftRegister", "Softkey", "PID",
						"AnalogMux", "RampControl", "AnalogMaths",
						"MathDetection", "PWM", "AstronomicalClock",
						"AnalogFilter", "AverageValue", "MaxMin","StopWatch", "Float2Integer", "Integer2Float" }, // standardSPECIALBlocks
				{ "UDF", "Deputy" } }; // onlyUserBlocks
		return blockNames;
	}

	// 1. Integer2Float = 0x4A
	// 2. Float2Integer = 0x49
	@Override
	protected int getOpcodeSF(String name) throws IllegalArgumentException {
		// Only the two newly added block names are matched here. Any other name is resolved by
		// Logo8, which may throw IllegalArgumentException.
		if (name.equals("Float2Integer")) {
			return 0x49;
		} else if (name.equals("Integer2Float")) {
			return 0x4A;
		} else {
			return super.getOpcodeSF(name);
		}
	}

	@Override
	/*
	 * get parameter item content length data
	 */
	public int getParameterItemContentLength() {
		return 3;
	}

	@Override
	protected String getIconName() {
		return "TreeLogo8Update1Icon.png";
	}

	/**
	 * compile udf block from xml
	 * 
	 * @return UDFBlock
	 */
	@Override
	public UDFBlock compileUDFBlockFromXml(Document document) {
		// The XML compiler fills a new Logo8Update1UDF instance as the target block.
		return getCompilerFromXml().compileUDFBlock(new Logo8Update1UDF(), document);
	}

	/**
	 * Verify Upload Checksum
	 * 
	 * @param dt
	 * @param checksum
	 * @param uploadedChecksum
	 * @param compileFromHardware
	 * @throws TransmissionFailedException
	 */
	@Override
	protected void verifyUploadChecksum(DataTransfer dt, int checksum,
			int uploadedChecksum, CompilerFromHardware compileFromHardware)
			throws TransmissionFailedException {
		// The superclass check runs first. If it throws, no parameters are patched.
		super.verifyUploadChecksum(dt, checksum, uploadedChecksum,
				compileFromHardware);

		// Patching only happens when the checksums match and the transfer is an Update1 image file
		// that carries modification parameters.
		if (checksum == uploadedChecksum) {
			if (dt instanceof ImageFileDataTransferV8_1Update
					&& ((ImageFileDataTransferV8_1Update) dt)
							.isContainModificationPrams()) {
				uploadBinParams(dt, compileFromHardware);
			}
		}
	}

	/**
	 * upload modifical parameters to bin file
	 * 
	 * @param dt
	 * @param compileFromHardware
	 */
	protected void uploadBinParams(DataTransfer dt,
			CompilerFromHardware compileFromHardware) {
		ImageFileDataTransferV8_1Update imageTransfer = (ImageFileDataTransferV8_1Update) dt;

		// These names must match the regions created in addStaticMemories.
		Memory prgOffsetTab = getMemory("ProgOffsetTabelle");
		Memory progMemory = getMemory("Program");

		int modificationParamsNum = imageTransfer.getModificationParamsNum();
		// Block numbers run from 1 to the reported count inclusive. A count of 0 skips the loop
		// entirely.
		for (int blockNumber = 1; blockNumber <= modificationParamsNum; blockNumber++) {
			boolean valid = imageTransfer.isParamValid(blockNumber);
			if (valid) {
				try {
					// The offset table index is the zero-based block index plus 10, so block 1
					// reads entry 10 and block 3 reads entry 12.
					int adr = ((CompilerFromLogo4) compileFromHardware)
							.getOffsetAddress(prgOffsetTab, blockNumber - 1
									+ 10);
					// The byte at the block's program address is read as its opcode, and
					// getActualDataOffset maps that opcode to the number of parameter bytes. For
					// example, an opcode of 0x4A gives 16 bytes.
					int accutalStart = progMemory.get(adr);
					int length = getActualDataOffset(accutalStart);

					byte[] param = imageTransfer.getModificationParamBlock(
							blockNumber, length);
					// An address of 65535 leaves the block untouched. Otherwise the parameter
					// bytes are written starting at adr itself, one byte per put.
					if (adr != 65535) {
						progMemory.setPosition(adr);
						for (int i = 0; i < length; i++) {
							progMemory.put(param[i]);
						}
					}
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}
		}

	}

	@Override
	protected int getActualDataOffset(int opcode) {
		// Gives fixed lengths for opcode 56 and the two float/integer conversion blocks. Every
		// other opcode gets Logo8's length.
		int newOffset = 0;
		switch (opcode) {
		case 56:
			newOffset = 12;
			break;
		case 0x49: // Float2Integer
			newOffset = 12;
			break;
		case 0x4a: // Integer2Float
			newOffset = 16;
			break;
		default:
			newOffset = super.getActualDataOffset(opcode);
			break;
		}
		return newOffset;
	}

	@Override
	protected List<String> getIgnoredChecksumMemoryNames() {
		// A new list on each call, not merged with the superclass list. Regions named here are
		// left out of the checksum.
		List<String> ignoredMemoryNames = new ArrayList<String>();
		ignoredMemoryNames.add("ProgOffsetTabelle");
		ignoredMemoryNames.add("Layout Memory");
		ignoredMemoryNames.add("Message Unicode Memory");
		
		if (Global.isIDECProduct()) {
			// The IO name region only exists in IDEC builds, so it is only excluded there.
			ignoredMemoryNames.add("IO Name Unicode Memory");
		}
		return ignoredMemoryNames;
	}
	
}
