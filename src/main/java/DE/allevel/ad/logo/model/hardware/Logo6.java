/*
 * Describes one controller model for the editor: it registers a dictionary of capabilities, limits
 * and per-block memory tables under "Logo6" when the class loads, and it supplies the opcodes,
 * addresses and memory layout used to turn wiring diagrams into device memory and back.
 * Downloading first reads the device's AI bit and may ask the user whether to change it, then
 * optionally clears the old program so the memories can be written in fast mode, delegates to the
 * inherited download, and calls restartBM if the AI setting changed. Uploading reads the memories
 * in the fixed order of getMemories, can skip the message memory once, then writes a finished flag
 * to the device. The steps share state through transient fields: fEEPromCleared,
 * fChangeAINumberSetting, fAINumberBeforeDownload and the message-info flag.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.comm.VirtualDeviceDataTransfer;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.MemoryUsageTable;
import DE.allevel.ad.logo.model.MessageParameter;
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
import DE.allevel.ad.logo.util.Global;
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
import javax.swing.JOptionPane;

/**
 * This class represents a Logo! 6.
 */
public class Logo6 extends Logo5 {
	static final long serialVersionUID = 1L;
	
	/**
	 * Maps each function block class to its memory figure and is published in the system info as
	 * "blockMemoryTable"; the two tables below cover fewer block classes than this one.
	 */
	private static class BlockMemoryUsage extends MemoryUsageTable {
		protected void initializeTable() {
			put( 	 AndBlock.class, new Integer( 12 ) ); 
			put(	  OrBlock.class, new Integer( 12 ) ); 
			put(	 NotBlock.class, new Integer( 4 ) ); 
			put(	NandBlock.class, new Integer( 12 ) ); 
			put(	 NorBlock.class, new Integer( 12 ) ); 
			put(	XorBlock.class, new Integer( 8 ) ); 
			put(	PecAndBlock.class, new Integer( 12 ) ); 
			put(	PecNandBlock.class, new Integer( 12 ) ); 
			put(	OnDelayBlock.class, new Integer( 8 ) ); 
			put(	OffDelayBlock.class, new Integer( 12 ) ); 
			put(	PulseRelayBlock.class, new Integer( 12 ) ); 
			put(	ClockBlock.class, new Integer( 20) ); 
			put(	LatchingRelayBlock.class, new Integer( 8 ) ); 
			put(	RetentiveOnDelayBlock.class, new Integer( 12 ) ); 
			put(	HoursCounterBlock.class, new Integer( 28 ) ); 
			put(	WipingRelayBlock.class, new Integer( 8 ) ); 
			put(	CounterBlock.class, new Integer( 28 ) ); 
			put(	TriggerBlock.class, new Integer( 16 ) ); 
			put(	AsymPulseGeneratorBlock.class, new Integer( 12 ) );
			put(	YearClockBlock.class, new Integer( 12 ) );
			put(	OnOffDelayBlock.class, new Integer( 12 ) );
			put(	RandomBlock.class, new Integer( 12 ) );
			put(	StairsSwitchBlock.class, new Integer( 12 ) );
			put(	ComfortSwitchBlock.class, new Integer( 16 ) );
			put(	WipingRelayPECBlock.class, new Integer( 16 ) );
			put(	MessageBlock.class, new Integer( 8 ) );
			put(	AnalogTriggerBlock.class, new Integer( 16 ) );
			put(	AnalogComparatorBlock.class, new Integer( 24 ) );
			put( 	SoftkeyBlock.class, new Integer( 8) );
			put( 	ShiftRegisterBlock.class, new Integer( 12 ) );
			put( 	AmplifierBlock.class, new Integer( 12 ) );
			put( 	AnalogWatchdogBlock.class, new Integer( 20 ) );
			put( 	AnalogDeltaTriggerBlock.class, new Integer( 16 ) );
			put( 	AnalogMuxBlock.class, new Integer( 20 ) );
			put( 	RampControlBlock.class, new Integer( 36 ) );
			put( 	PIDBlock.class, new Integer ( 40 ) );
			put( 	AnalogMathsBlock.class, new Integer( 20 ) );
			put( 	PWMBlock.class, new Integer( 24 ) );
			put( 	MathDetectionBlock.class, new Integer( 12 ) );
		}
	}
	
	/**
	 * Published as "blockActualParameterMemory"; the basic logic blocks such as And, Or and Not
	 * have no entry here, unlike in BlockMemoryUsage.
	 */
	private static class BlockActualMemoryUsage extends MemoryUsageTable {
		protected void initializeTable() {
			put( 	OnDelayBlock.class, new Integer( 4 ) );
			put( 	OffDelayBlock.class, new Integer( 6 ) );
			put( 	PulseRelayBlock.class, new Integer( 5 ) );
			put( 	ClockBlock.class, new Integer( 5 ) );
			put( 	LatchingRelayBlock.class, new Integer( 4 ) );
			put( 	RetentiveOnDelayBlock.class, new Integer( 6 ) );
			put( 	HoursCounterBlock.class, new Integer( 11 ) );
			put( 	WipingRelayBlock.class, new Integer( 4 ) );
			put( 	CounterBlock.class, new Integer( 10 ) );
			put( 	TriggerBlock.class, new Integer( 8 ) );
			put( 	AsymPulseGeneratorBlock.class, new Integer( 4 ) );
			put( 	YearClockBlock.class, new Integer( 2 ) );
			put( 	OnOffDelayBlock.class, new Integer( 6 ) );
			put( 	RandomBlock.class, new Integer( 6 ) );
			put( 	StairsSwitchBlock.class, new Integer( 4 ) );
			put( 	ComfortSwitchBlock.class, new Integer( 4 ) );
			put( 	WipingRelayPECBlock.class, new Integer( 6 ) );	
			put( 	MessageBlock.class, new Integer( 2 ) );
			put( 	AnalogTriggerBlock.class, new Integer( 5 ) );
			put( 	AnalogComparatorBlock.class, new Integer( 11 ) );
			put( 	SoftkeyBlock.class, new Integer( 4 ) );
			put( 	ShiftRegisterBlock.class, new Integer( 2 ) );
			put( 	AmplifierBlock.class, new Integer( 4 ) );
			put( 	AnalogWatchdogBlock.class, new Integer( 9 ) );
			put( 	AnalogDeltaTriggerBlock.class, new Integer( 5 ) );
			put( 	AnalogMuxBlock.class, new Integer( 4 ) );
			put( 	RampControlBlock.class, new Integer( 14 ) );
			put( 	PIDBlock.class, new Integer ( 15 ) );
			put( 	AnalogMathsBlock.class, new Integer( 4 ) );
			put( 	PWMBlock.class, new Integer( 7 ) );
			put( 	MathDetectionBlock.class, new Integer( 4 ) );
		}
	}

	/**
	 * Published as "blockREMMemoryTable"; it lists only some of the special blocks, so a lookup
	 * for ClockBlock or MessageBlock, for example, finds no entry.
	 */
	private static class BlockREMMemoryUsage extends MemoryUsageTable {
		protected void initializeTable() {
			put( 	OnDelayBlock.class, new Integer( 3 ) );
			put( 	OffDelayBlock.class, new Integer( 3 ) );
			put( 	PulseRelayBlock.class, new Integer( 1 ) );
			put( 	LatchingRelayBlock.class, new Integer( 1 ) );
			put( 	RetentiveOnDelayBlock.class, new Integer( 3 ) );
			put( 	HoursCounterBlock.class, new Integer( 9 ) );
			put( 	WipingRelayBlock.class, new Integer( 3 ) );
			put( 	CounterBlock.class, new Integer( 5 ) );
			put(    AsymPulseGeneratorBlock.class, new Integer( 3 ) );
			put( 	OnOffDelayBlock.class, new Integer( 3 ) );
			put( 	StairsSwitchBlock.class, new Integer( 3 ) );
			put( 	ComfortSwitchBlock.class, new Integer( 3 ) );
			put( 	WipingRelayPECBlock.class, new Integer( 4 ) );	
			put( 	SoftkeyBlock.class, new Integer( 2 ) );
			put( 	ShiftRegisterBlock.class, new Integer( 1 ) );
			put( 	PIDBlock.class, new Integer ( 2 ) );
			put( 	AnalogMathsBlock.class, new Integer( 2 ) );
			put( 	AnalogWatchdogBlock.class, new Integer( 3 ) );
			put( 	MathDetectionBlock.class, new Integer( 1 ) );
		}
	}
	
	public int getOrder() {
		return 1300;
	}
	
	private int serializedDataVersion = 1;
	protected static int ADR_AI_POS 	= 0x43aa;
	protected static int ADR_AQ_TYPE	= 0x43ab;
	protected static int ADR_UPLOADING_FINISHED_FLAG = 0x4200;
	/**
	 * Stored inverted so that the default false means message information is needed; transient
	 * keeps it out of serialization, and volatile makes a change written by one thread visible to
	 * another.
	 */
	private transient volatile boolean fNoNeedMessageInfo = false;
	
	public boolean isNeedMessageInfo() {
		return !fNoNeedMessageInfo;
	}
	/**
	 * Passing false makes the next uploadBlocks skip the message memory; uploadBlocks then sets
	 * the flag back to true, so the skip covers one upload only.
	 */
	public void setNeedmessageInfo( boolean needed ) {
		fNoNeedMessageInfo = !needed;
	}

	/**
	 * Builds the dictionary that the static initializer registers under "Logo6". Because
	 * addPropertyItems and addSupportItems are static, the calls here bind at compile time to the
	 * Logo6 versions, which call the Logo5 ones first and then add or replace keys.
	 */
	protected static Dictionary getSystemInfo() {
		Hashtable dict = new Hashtable(20);

		dict.put( "knownBlocks", getBlockNamesArray() );
		
		TimeUnit[] availableTimeUnits = {
			new Hours(), new Minutes(), new HighResolutionSeconds()
		};
		dict.put( "availableTimeUnits", availableTimeUnits );
		
		// The array has no keys, so each limit is identified only by its index; inserting or
		// reordering a value shifts the meaning of every later entry.
		int[] maxValues = {
				200,
				0x7fffffff,
				250,
				Integer.MAX_VALUE,
				Integer.MAX_VALUE,
				Integer.MAX_VALUE,
				24,
				16,
				0,
				0,
				27,
				8,
				50,
				2,
				3800,
				100,
				6,
				4,
				1,
				8,
				16,
				4
		};
		dict.put( "maxValues", maxValues );
		
		// New table instances are created on each call of getSystemInfo, which the static
		// initializer calls once.
		dict.put( "blockMemoryTable", new BlockMemoryUsage() );
		dict.put( "blockActualParameterMemory", new BlockActualMemoryUsage() );
		dict.put( "blockREMMemoryTable", new BlockREMMemoryUsage() );
		dict.put( "parameterItemTable", new ParameterItemTableLogo6() );
		addPropertyItems( dict );
		addSupportItems( dict );
		return dict;
	}
	
	/**
	 * The last group holds "AnalogMaths", "PWM" and "MathDetection", the three names for which
	 * getOpcodeSF returns its own codes instead of asking Logo5.
	 */
	protected static String[][] getBlockNamesArray() {
		String[][] blockNames = {
			{
				"Constant",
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
				"VirtualOutput",
			},
			{
				"Base",
				"And",
				"Or",
				"Not",
				"Xor",
				"Nand",
				"Nor",
				"PecAnd",
				"PecNand",
			},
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
				"PWM",
			}
		};
		
		return blockNames;
	}

	/**
	 * Adds Logo6 specific property settings to <code>dict</code>.
	 */
	protected static void addPropertyItems(Hashtable dict) {
		// Logo5 entries go in first so that any key also set below ends up with the Logo6 value,
		// because Hashtable.put replaces an existing mapping.
		Logo5.addPropertyItems( dict );
		dict.put("msgPrioCount", new Integer( 128 ));
		dict.put("RTFMaxMessageParameterItem", 8);
		dict.put("RTFMaxDataTimeItem", 4 ); 
		dict.put("RTFMaxBarGraphItem", 4 );
		dict.put("RTFMaxAIFilterItem", 2);
		dict.put("RTFMaxIOStatusItem", 4 );
		dict.put("RTFMaxIOStatusItemTotal", 20);
		dict.put("TypeInStatusName", new int[]{6, 7});
	}

	/**
	 * Adds Logo6 specific settings to <code>dict</code>.
	 */	
	protected static void addSupportItems(Hashtable dict) {
		// Same layering as addPropertyItems: the Logo5 support flags are added first and the Logo6
		// flags, all TRUE, are placed on top.
		Logo5.addSupportItems( dict );
		dict.put("supportClearUserProgram", Boolean.TRUE);
		dict.put("supportShowFWVersion", Boolean.TRUE );
		dict.put("supportSetPowerOnScreen", Boolean.TRUE);
		dict.put("counter_startValue", Boolean.TRUE );
		dict.put("pulseClock", Boolean.TRUE);
		dict.put("yearRangePulseYearClock", Boolean.TRUE );
		dict.put("hoursCounterTimebase", Boolean.TRUE);
		dict.put("AddressMode_Bit_32", Boolean.TRUE );
		dict.put("Start Screen", Boolean.TRUE );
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
		dict.put("HoursCounter_ref", Boolean.TRUE );
		dict.put("Trigger_ref", Boolean.TRUE );
		dict.put("NeedMessageNumber", Boolean.TRUE );
		dict.put("newRuleUsaDst", Boolean.TRUE);
	}
	
	/**
	 * Returns the opcode sf.
	 * @param name
	 * @return int
	 */
	protected int getOpcodeSF(String name) throws IllegalArgumentException {
		// The three names new in this model get fixed codes; every other name falls through to the
		// Logo5 lookup, which also decides what happens for an unknown name.
		if( name.equals("AnalogMaths") )
			return 68;	// 0x44
		if( name.equals("PWM") )
			return 59;	//0x3b
		if( name.equals("MathDetection") )
			return 60; //0x3c
		return super.getOpcodeSF(name);
	}
	
	public int getID() {
		return 67; // 0x43
	}
	
	public int getFirmwareID() {
		return 0x260;
	}
	
	/**
	 * Returns how many bytes are actually transferred to the PLC
	 * while downloading a wiring diagram.
	 *
	 * @return int
	 */
	public int getNumberOfDownloadTransferBytes() {
		return 0x3498; // 13464
	}
	
	/**
	 * Returns how many bytes are actually transferred from the PLC
	 * while uploading a wiring diagram.
	 *
	 * @return int
	 */
	public int getNumberOfUploadTransferBytes() {
		return 0x3498; // 13464
	}
	
	/**
	 * Returns the number and type of bytes that preceed the actual data.
	 * These bytes count to the general opcode, SF and CR but are not part
	 * of the actual data.
	 *
	 * @return int
	 */
	protected int getActualDataOffset(int opcode) {
		// Cases 68, 59 and 60 are the codes that getOpcodeSF returns for AnalogMaths, PWM and
		// MathDetection. A PWM block (59), for example, has 19 leading bytes before its data, and
		// any opcode not listed uses the inherited offset.
		switch (opcode) {
			case 36 : return 18;
			case 41 : return 19;
			case 43 : return 20;
			case 46 : return 9;
			case 57 : return 15;
			case 68 : return 18;
			case 59 : return 19;
			case 60 : return 11;
			default : return super.getActualDataOffset( opcode );
		}
	}
	
	
	
	public CompilerFromHardware getCompilerFromHardware() {
		return new CompilerFromLogo6();
	}
	
	protected int getChecksum() {
		return super.getChecksum();
	}
	
	public CompilerToHardware getCompilerToHardware() {
		return new CompilerToLogo6();
	}
	
	public LinkerToLogo getLinkerToHardware() {
		return new LinkerToLogo6( this );
	}

	// create different Memories of the block that the logoImage is containing
	public Memory[] getMemories() {
		// Built once and cached in fMemories; the resource limits are read only on this first
		// call, so a later change to them does not resize the memories.
		if( fMemories == null ) {
			fMemories = new Memory[11];
			
			// build memory blocks
			int nrOfBlocknames = getMaxResource( RES_BLOCKNAMES );
			fMemories[0] = new Memory( "BlocknamenTabelle", 1672, nrOfBlocknames, 1 );
			fMemories[1] = new Memory( "Blocknamen", 1800, nrOfBlocknames, 8 );
			fMemories[2] = new MessageMemoryRTF( "Message RTF", 2728 );
			((MessageMemoryRTF)fMemories[2]).setAllByteAtOnce( true );
			fMemories[3] = new Memory16( "ProgOffsetTabelle", 12202, getMaxResource( RES_PROGRAM_LINES ) + 10, 2 );
			int PROG_START = 12746;
			// The anchor areas sit back to back: each start equals the previous start plus its
			// third argument times 20, e.g. 12746 + 2*20 = 12786, and the last ends at 12926 +
			// 1*20 = 12946, where the program memory begins.
			fMemories[4] = new AnchorMemory16( "Anker Q1...Qi", PROG_START,  2, 20, 0x30 );
			fMemories[5] = new AnchorMemory16( "Merker", 12786,  3, 20, 0x50 );
			fMemories[6] = new AnchorMemory16( "Analoganker", 12846, 1, 20, 0x90 );
			fMemories[7] = new AnchorMemory16( "Virtuelle Anker", 12866,  2, 20, 0xc0 );
			fMemories[8] = new AnchorMemory16( "Reserviert", 12906,  1, 20, 0x00 );
			fMemories[9] = new AnchorMemory16( "Special Merker", 12926,  1, 20, 0x68 );
			fMemories[10] = new ProgramMemory16( "Program", 12946,  getMaxResource( RES_PROGRAM_MEMORY ), 1 );
		}
		// Array order is the transfer order: downloadBlocks and uploadBlocks walk it from index 0,
		// and getByteCountToDownload sums over every entry.
		return fMemories;
	}

	/**
	 * The three Logo6 addresses are returned as given. Any other name is resolved by Logo5, and a
	 * result at or above 0x1f00 gets 0xff in its top byte, so 0x2000 becomes 0xff2000;
	 * ADR_START_SCREEN is exempt. The Logo6 constants are checked first, so 0x43aa, 0x43ab and
	 * 0x4200 never get that marker even though they lie above 0x1f00.
	 */
	public int getAdress(int name) {
		int ret;
		if( name == ADR_AI_POS ) ret = ADR_AI_POS;
		else if( name == ADR_AQ_TYPE ) ret = ADR_AQ_TYPE;
		else if( name == ADR_UPLOADING_FINISHED_FLAG ) ret = ADR_UPLOADING_FINISHED_FLAG;
		else {
			ret = super.getAdress(name);
			if( name != ADR_START_SCREEN && ret >= 0x1f00 )
				ret |= 0xff0000; // set memory part
		}
		return ret;
	}

	// calculates the number of the block type from the given opcode
	public int calculateBlockNumber( int opcode ) throws IllegalArgumentException {
		// Opcodes 104 to 106 map to block numbers 25 to 27, and 164 to 167 map to 1 to 4: 105
		// gives 105 - 104 + 25 = 26, and 166 gives 166 - 164 + 1 = 3. Any other opcode uses the
		// Logo5 rule, which also handles an unknown opcode.
		if( opcode >= 104 && opcode <= 106 )
			return opcode - 104 + 25;
		if( opcode >= 164 && opcode <= 167 )
			return opcode - 164 + 1;
		else return super.calculateBlockNumber( opcode );
	}

	protected int getRealCOOpcode(String name, int blockNr) {
		// TDFunctionKeyInput codes start at 164, so a blockNr of 0 to 3 yields 164 to 167, the
		// range that calculateBlockNumber handles.
		if( name.equals( "TDFunctionKeyInput" ) )
			return 164 + blockNr;
		else
			return super.getRealCOOpcode(name, blockNr);
	}
	/**
	 * Set from the result of clearProgram in clearProgram4Download; isUseFastDownload picks fast
	 * download only when this is true and the transfer supports fast communication.
	 */
	protected transient boolean fEEPromCleared = false;
	/**
	 * AI bit read from the device at the start of downloadProgram; it is always 0 or 1 because
	 * getAINumber keeps only bit 0.
	 */
	protected transient int fAINumberBeforeDownload;
	/**
	 * Decided in downloadProgram before the inherited download runs; downloadAddtionalInfo writes
	 * the AI position only while it is true, and downloadProgram then calls restartBM.
	 */
	protected transient boolean fChangeAINumberSetting = false;

	/*
	 * register the system info of this device type
	 */
	static {
		// Runs once when the class is initialised, so the "Logo6" entry exists as soon as Logo6 is
		// loaded.
		cSystemInfoDict.put( "Logo6", getSystemInfo() );
	}
	/**
	 * download Whole program to the LOGO
	 */
	public void downloadProgram( DataTransfer dt, WiringDiagram wd ) throws ExceptionAlreadyHandledException, ProgramException {
		boolean tryAgain;

		// Repeats the AI check for as long as LogoError.checkRepeatTransmission asks for another
		// try after a transmission failure. Otherwise the failure becomes
		// ExceptionAlreadyHandledException, and the download stops before anything is written.
		do {
			tryAgain = false;
			try {
				fAINumberBeforeDownload = getAINumber( dt );
				if( Global.debug )
					System.out.println( "AINumber read: " + fAINumberBeforeDownload );
				int aiPos = wd.getDrawingProperties().getAIPosition();
				// A differing AI setting opens a yes/no/cancel dialog, and only a return value of
				// 2 sets fChangeAINumberSetting. Both branches assign the flag, so a value left
				// from an earlier download is never reused.
				if( fAINumberBeforeDownload >= 0 && fAINumberBeforeDownload != aiPos ) {
					// ask the user and correct the AI settings
					LogoError dlg = new LogoError( null, "msg.datatransfer.differentAI", "Change AI settings?", JOptionPane.QUESTION_MESSAGE, LogoError.YES_NO_CANCEL );
					int dlgRet = dlg.display();
					// The connection is rebuilt after the dialog whatever the answer was.
					dt.rebuildConnection();
					if( dlgRet == 2 ) {
						fChangeAINumberSetting = true;
					} else
						fChangeAINumberSetting = false;
				} else
					fChangeAINumberSetting = false;
			} catch( TransmissionFailedException tfe ) {
				tryAgain = LogoError.checkRepeatTransmission( tfe );
				if( tryAgain == false )
					throw new ExceptionAlreadyHandledException();
			}
			
		} while( tryAgain == true );

		// Virtual device transfers skip the clear, so fEEPromCleared keeps its previous value for
		// them; isUseFastDownload still returns false because fast communication is off.
		if( isSupportFastCommunication( dt ) ) {
			fEEPromCleared = false;
			try {
				// clear the old program and wait until it is cleared
				clearProgram4Download( dt );
			} catch ( Exception e ) { 
				// Any failure while clearing is swallowed and only turns fast download off, so the
				// inherited download then writes in normal mode.
				fEEPromCleared = false; 
			}
		}
		
		super.downloadProgram( dt, wd );
		
		// The restart comes only after the whole inherited download has returned.
		if( fChangeAINumberSetting ) {
			// restart the Device because of changed AI Settings
			dt.restartBM();
		}
	}

	protected void clearProgram4Download( DataTransfer dt ) throws TransmissionFailedException {
		// When clearProgram returns false, nothing waits and the progress display is left
		// unchanged.
		fEEPromCleared = dt.clearProgram();
		if( fEEPromCleared ) {
			int byteCount = getByteCountToDownload();
			// wait until the program is cleared
			dt.getProgressListener().setNote( Language.getString( "msg.datatransfer.Clear", "Clear user program..." ) );
			dt.waitUntilDeviceReady( getQueryTimeToClearEEProm(), 2, true );
			dt.getProgressListener().setNote( Language.getString( "msg.datatransfer", "Tranfering data..." ) );
			// The progress maximum becomes the byte total from getByteCountToDownload, the
			// fast-download byte count summed over all memories.
			dt.getProgressListener().setMaximum( byteCount );
		}
	}
	
	protected int getAINumber( DataTransfer dt ) throws TransmissionFailedException {
		// Only bit 0 of the byte is kept, so the result is 0 or 1; uploadAddtionalInfo masks the
		// same address the same way.
		return dt.readByte( getAdress( ADR_AI_POS ) ) & 0x01;
	}
	
	protected int getQueryTimeToClearEEProm() {
		return 4;
	}

	protected int getByteCountToDownload() {
		Memory[] memArr = getMemories();
		int progSize = 0;
		for( int i = 0; i < memArr.length; i++ )
			progSize += memArr[i].getFastDownloadBytesCount();
		return progSize;
	}

	public void downloadBlocks( DataTransfer dt ) throws TransmissionFailedException, ProgramException {
		Memory[] memArr = getMemories(); 
		for( int i = 0; i < memArr.length; i++ ) {
			// The fast flag is evaluated again for each memory, but it depends only on dt and
			// fEEPromCleared, and neither changes during the loop.
			memArr[i].download( dt, isUseFastDownload( dt ) );
			if( Global.debug )
				System.out.println( memArr[i] );
		}
	}

	/**
	 * Uploads all memories. The message memory is skipped once
	 * when the message information is not needed.
	 */
	public void uploadBlocks( DataTransfer dt ) throws TransmissionFailedException, ProgramException {
		Memory[] memArr = getMemories(); 
		for( int i = 0; i < memArr.length; i++ ) {
			if( memArr[i] instanceof MessageMemoryRTF ) {
				// The message memory is the only one that receives the fast-communication flag;
				// every other memory uses the plain upload.
				if( isNeedMessageInfo() )
					((MessageMemoryRTF)memArr[i]).upload( dt, isSupportFastCommunication( dt ) );
				else {
					// do no upload of messages
					if( Global.debug )
						System.out.println( "Avoid uploading the message information" );
					setNeedmessageInfo( true );
				}
			} else
				memArr[i].upload( dt );
		}
	}
	
	// uploads the wiring diagram and tells the device that the upload is finished
	public WiringDiagram uploadProgram( DataTransfer dt ) throws ExceptionAlreadyHandledException, ProgramException {
		// The password in uploadPsw is copied into the result only when it is not blank, and
		// uploadPsw is reset to an empty string before returning so that a later upload does not
		// inherit it.
		WiringDiagram ret = super.uploadProgram( dt );
		// add the password here
		if( uploadPsw != null && !uploadPsw.trim().equals( "" ) )
			ret.getDrawingProperties().setPassword( uploadPsw );
		if( Global.debug ) {
			Memory[] memArr = getMemories(); 
			for( int i = 0; i < memArr.length; i++ ) 
				Log.print( memArr[i].toString() );
		}
		// A failure to write the finished flag is only printed; the uploaded diagram is still
		// returned.
		try {
			informUploadFinished( dt );
		} catch( TransmissionFailedException e ){
			System.err.println( "Reset upload flag failed." );
		}
		uploadPsw = "";
		return ret;
	}
	
	protected void informUploadFinished( DataTransfer dt ) throws TransmissionFailedException {
		// Writes 0 to the finished-flag address 0x4200, which getAdress returns unchanged, with
		// getResetTimeout (0x1389, which is 5001 in decimal) as the timeout.
		dt.writeCommandByte( getAdress( ADR_UPLOADING_FINISHED_FLAG ), 0, getResetTimeout() );
	}

	protected boolean isUseFastDownload( DataTransfer dt ) {
		// Both conditions are needed: a virtual device transfer never qualifies, and a real one
		// qualifies only after clearProgram4Download saw the program cleared.
		return isSupportFastCommunication( dt ) && fEEPromCleared; 
	}
	
	/**
	 * The decision rests only on the transfer type: any VirtualDeviceDataTransfer gives false, and
	 * every other transfer gives true.
	 */
	private boolean isSupportFastCommunication( DataTransfer dt ) {
		boolean useNewMethodForDownloadOrUpload = true;
		return !(dt instanceof VirtualDeviceDataTransfer);
	}

	protected void downloadAddtionalInfo( DataTransfer dt ) throws TransmissionFailedException {
		super.downloadAddtionalInfo( dt );
		// AQ type
		int aqType = 0;
		// Relies on fDownloadedWiringDiagram already holding the diagram being downloaded. AQ2
		// goes into bit 1 and AQ1 into bit 0, so AQ1 = 1 with AQ2 = 0 writes 1, and both set to 1
		// write 3; the 0xff mask keeps the value within one byte.
		aqType = fDownloadedWiringDiagram.getDrawingProperties().getAQType( "AQ2" );
		aqType <<= 1;
		aqType |= fDownloadedWiringDiagram.getDrawingProperties().getAQType( "AQ1" );
		aqType &= 0xff;
		dt.writeByte( getAdress( ADR_AQ_TYPE ), aqType );
		
		if( fChangeAINumberSetting ) {
			int aiPos = fDownloadedWiringDiagram.getDrawingProperties().getAIPosition();
			// The device keeps one bit, so a position above 1 is reported and reduced to its
			// lowest bit: 2 becomes 0 and 3 becomes 1.
			if( aiPos > 1 ) {
				System.err.println( "Error AI setting." );
				aiPos &= 0x01;
			}
			dt.writeByte( getAdress( ADR_AI_POS ), aiPos );
		}
	}

	protected DrawingProperties uploadAddtionalInfo( DataTransfer dt ) throws TransmissionFailedException {
		DrawingProperties ret = super.uploadAddtionalInfo( dt );
		// AI position and AQ type
		int aiPos = dt.readByte( getAdress( ADR_AI_POS ) );
		int aqType = dt.readByte( getAdress( ADR_AQ_TYPE ) );
		ret.setAIPosition( aiPos & 0x01 );
		ret.setAQType( "AQ1", (aqType & 0x01) );
		ret.setAQType( "AQ2", (aqType & 0x02) >> 1 );
		return ret;
	}

	
	public int getResetTimeout() {
		return 0x1389;
	}

	public String uploadFunctionParameter( DataTransfer dt, int prgLine, int opcode, int parameterNr )
		throws UnsupportedOperationException, TransmissionFailedException {
		String ret;
		
		// HoursCounter parameters numbered 4 and up are four-byte signed values read with
		// uploadFunctionParameter1. The bytes go to Util.makeSignedDoubleWord in the reverse of
		// the order received, and a reply that is not exactly four bytes yields "0"; lower
		// parameters and other blocks use the Logo5 path.
		if( opcode == getOpcodeSF( "HoursCounter" ) && parameterNr >= 4 ) { // signed long 4 bytes
			int[] ret1 = uploadFunctionParameter1( dt, prgLine, opcode, parameterNr, 4 );

			if( ret1.length == 4 ) {
				ret = String.valueOf( Util.makeSignedDoubleWord( ret1[3], ret1[2], ret1[1], ret1[0] ) );
			} else
				ret = "0";
		} else {
			ret = super.uploadFunctionParameter( dt, prgLine, opcode, parameterNr );
		}
		return ret;
	}

	/**
	 * An array with 32 entries is returned as the same instance. Otherwise contents must hold at
	 * least 32 entries in bi-width mode, or at least 45 (24 + 16 + 5) in the other mode, or
	 * arraycopy throws.
	 */
	public int[] createMessageContents( MessageParameter messageParameter, int[] contents, boolean isBiWidthCharacterset ) {
		// already in memory size, return it unchanged
		if( contents.length == 32 ) return contents;
		
		int[] contentsBuf = new int[32];
		initContents( contentsBuf, getDisplayColumnSum( messageParameter, isBiWidthCharacterset ) );
				
		if( isBiWidthCharacterset ) { 
			// The full 32-entry copy overwrites everything that initContents wrote.
			System.arraycopy( contents, 0, contentsBuf, 0, contentsBuf.length );
		} else {
			// Entries 0 to 23 are copied in place, then entries 40 to 44 go to 24 to 28, skipping
			// 24 to 39. Positions 29 to 31 keep the 0 written by initContents, because the column
			// sum here is 24.
			System.arraycopy( contents, 0, contentsBuf, 0, 24 );
			System.arraycopy( contents, 24+16, contentsBuf, 24, 5 );
		}

		return contentsBuf;
	}
	
	/**
	 * Fills the first columnSum entries with spaces and the rest with 0; a columnSum larger than
	 * contents.length makes the first loop throw.
	 */
	protected void initContents( int[] contents, int columnSum ) {
		for( int i = 0; i < columnSum; i++ )
			contents[i] = ' '; 
		for( int i = columnSum; i < contents.length; i++ )
			contents[i] = 0; 
	}

	/**
	 * messageParameter is not consulted; only the character-set flag chooses between 32 and 24
	 * columns.
	 */
	public int getDisplayColumnSum( MessageParameter messageParameter, boolean isBiWidthCharacterset ) {
		if( isBiWidthCharacterset ) 
			return 32;
		else
			return 24;
	}

	public int maxHeightForBar() {
		return 4;
	}

	public int maxWidthForBar() {
		return 12;
	}

	
	/**
	 * Matches the 32-entry buffer built by createMessageContents.
	 */
	public int rtfcontentsLenInMem() {
		return 32;
	}

	/**
	 * Equals the non-bi-width value returned by getDisplayColumnSum.
	 */
	public int getContentsColumnSum() {
		return 24; 
	}

	
	public int getParameterItemContentLength() {
		return 4;
	}

}
