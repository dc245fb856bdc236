/*
 * Rebuilds wiring-diagram block parameters from a program image by reading words and bytes from
 * fProgramMemory in the fixed order each block type's record uses. Each compile overload reads an
 * opcode word, wires the block inputs with connect, then fills the block's parameter object. For
 * some values, opcode bits choose between a constant and a reference to another block. Message
 * blocks also read texts, bar graphs and I/O names from the "Message RTF" memory. They fill the
 * diagram's shared global message settings only once, guarded by a flag that init resets. Skipping
 * or reordering any read shifts every later field, because each value comes from the next position
 * in the sequence.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.AnalogComparatorParameter;
import DE.allevel.ad.logo.model.AnalogMathsParameter;
import DE.allevel.ad.logo.model.AnalogTriggerParameter;
import DE.allevel.ad.logo.model.AnalogWatchdogParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.CamParameter;
import DE.allevel.ad.logo.model.ClockHours;
import DE.allevel.ad.logo.model.ClockParameter;
import DE.allevel.ad.logo.model.CounterParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.MathDetectionParameter;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.ModeUniversal;
import DE.allevel.ad.logo.model.PWMParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.ParameterItemTable;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.TriggerParameter;
import DE.allevel.ad.logo.model.UnlimitedHours;
import DE.allevel.ad.logo.model.YearClockParameter;
import DE.allevel.ad.logo.model.block.AnalogComparatorBlock;
import DE.allevel.ad.logo.model.block.AnalogMathsBlock;
import DE.allevel.ad.logo.model.block.AnalogTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogWatchdogBlock;
import DE.allevel.ad.logo.model.block.ClockBlock;
import DE.allevel.ad.logo.model.block.CounterBlock;
import DE.allevel.ad.logo.model.block.HoursCounterBlock;
import DE.allevel.ad.logo.model.block.MathDetectionBlock;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.model.block.PWMBlock;
import DE.allevel.ad.logo.model.block.StairsSwitchBlock;
import DE.allevel.ad.logo.model.block.TriggerBlock;
import DE.allevel.ad.logo.model.block.YearClockBlock;
import DE.allevel.ad.logo.model.hardware.Logo6;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageLineRTF;
import DE.allevel.ad.logo.util.MessageMemoryRTF;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.util.Arrays;

/**
 * Extends CompilerFromLogo5 and overrides the decoding of block types whose record layout differs
 * for Logo6 hardware.
 */
public class CompilerFromLogo6 extends CompilerFromLogo5 {
	
    protected int MESSAGE_LINES = 4;
	
	/**
	 * Clears fGlobalSettingFinished so the first message block read for this diagram copies the
	 * character sets and intervals from memory into the shared global info.
	 */
	protected void init(Hardware hw) {
		super.init(hw);
		fWiringDiagram.getMessageGlobalInfo().fGlobalSettingFinished = false;
		fWiringDiagram.getMessageGlobalInfo().setFUseNewFeature(true);
		
		fWiringDiagram.isUserProgramFromBM = true;
	}
	
	/**
	 * Overridden to do nothing, so no analog output type is set while compiling on this hardware.
	 */
	protected void setAnalogOutputType(Block block) {
		// nothing to do
	}
	
	/**
	 * Reads the opcode word, one input and four signed parameter words; the opcode tells
	 * setAnalogOrReference whether each word is a constant or a reference. Then come getOpNum
	 * operator bytes and one mode byte.
	 */
	public void compile(AnalogMathsBlock block) {
		AnalogMathsParameter param = (AnalogMathsParameter)block.getParameter();
		int opcode = fProgramMemory.nextWord();
		connect(block,0,fProgramMemory.nextWord());
		if (null == block.getParameter())
			System.out.println("CompilerFromLogo6::compile, block.getParameter is null!");
		setAnalogOrReference(fProgramMemory.nextSignedWord(),opcode,0,"P1",block.getParameter());
		setAnalogOrReference(fProgramMemory.nextSignedWord(),opcode,1,"P2",block.getParameter());
		setAnalogOrReference(fProgramMemory.nextSignedWord(),opcode,2,"P3",block.getParameter());
		setAnalogOrReference(fProgramMemory.nextSignedWord(),opcode,3,"P4",block.getParameter());
		for (int i=0;i<param.getOpNum();i++) {
			param.setOperator(i, fProgramMemory.nextByte());
		}
		int mode = fProgramMemory.nextByte();
		// The mode byte packs two priority bits per operator, lowest first, and the EnO option
		// takes the next two. With three operators and mode 0x93, the operators get 3, 0 and 1,
		// and EnO gets 2.
		for (int i=0;i<param.getOpNum();i++) {
			param.setOpPRI(i,mode & 3);
			mode >>= 2;
		} 
		// EnO Options
		param.setEnOutputOptionID(mode & 3);
		param.setDecimalPlace(fProgramMemory.nextByte());
	}
	
	/**
	 * Skips the opcode word, wires two inputs, and then reads a referenced program block, a reset
	 * flag and an error-detection byte; a word between these is read and discarded.
	 */
	public void compile(MathDetectionBlock block) {
		MathDetectionParameter param = (MathDetectionParameter)block.getParameter();
		fProgramMemory.nextWord();
		connect(block,0,fProgramMemory.nextWord());
		connect(block,1,fProgramMemory.nextWord());
		int progkNr = fProgramMemory.nextByte();
		
		// 0xFF marks "no referenced block" and is stored as -1; any other byte goes through
		// getBlockNumber.
		if (progkNr != 0xFF) {
			param.setReferencedBlockNumber(getBlockNumber(progkNr));
		}
		else {			
			param.setReferencedBlockNumber(-1);
		}
		
		param.setAutoResetMode(fProgramMemory.nextByte()!=0);
		fProgramMemory.nextWord();
		// Bit 0 turns on overflow detection and bit 1 turns on division-by-zero detection, so the
		// value 3 enables both.
		int detectErr = fProgramMemory.nextByte();
		param.setDetectOverflow((detectErr & 1) > 0);
		param.setDetectZeroDivision((detectErr & 2) > 0);
	}
	
	/**
	 * On and Off are each a constant or a reference, chosen by opcode bits 0 and 1. setGain is
	 * called between the Off word and the offset word, keeping the order of the record.
	 */
	public void compile(AnalogComparatorBlock block) {
		AnalogComparatorParameter param = (AnalogComparatorParameter)block.getParameter();
		int opcode = fProgramMemory.nextWord();
		connect(block,0,fProgramMemory.nextWord());
		connect(block,1,fProgramMemory.nextWord());
		setAnalogOrReference(fProgramMemory.nextSignedWord(),opcode,0,"On",block.getParameter());
		setAnalogOrReference(fProgramMemory.nextSignedWord(),opcode,1,"Off",block.getParameter());
		setGain(param);
		param.setOffset(fProgramMemory.nextSignedWord());
		param.setDecimalPlace(fProgramMemory.nextByte());
	}
	
	/**
	 * The on and off thresholds are stored as raw unsigned words, with no reference check. Only
	 * the G_T timer goes through setTimerOrReference.
	 */
	public void compile(TriggerBlock block) {
		int opcode = fProgramMemory.nextWord();
		TriggerParameter param = (TriggerParameter)block.getParameter();
		connect(block,0,fProgramMemory.nextWord());
		param.setOnThreshold((fProgramMemory.nextWord()));
		param.setOffThreshold((fProgramMemory.nextWord()));
		
		setTimerOrReference(opcode,0,"G_T",block.getParameter());
	}
	
	public void compile(AnalogTriggerBlock block) {
		AnalogTriggerParameter param = (AnalogTriggerParameter)block.getParameter();
		int opcode = fProgramMemory.nextWord();
		connect(block,0,fProgramMemory.nextWord());
		setAnalogOrReference(fProgramMemory.nextSignedWord(),opcode,0,"On",block.getParameter());
		setAnalogOrReference(fProgramMemory.nextSignedWord(),opcode,1,"Off",block.getParameter());
		setGain(param);
		param.setOffset(fProgramMemory.nextSignedWord());
		param.setDecimalPlace(fProgramMemory.nextByte());
	}
	
	/**
	 * The three timers T, T! and T!L use parameter indices 0 to 2, and each index selects its own
	 * opcode bit for the reference-or-constant choice.
	 */
	public void compile(StairsSwitchBlock block) {
		int opcode = fProgramMemory.nextWord();
		connect(block,0,fProgramMemory.nextWord());
		setTimerOrReference(opcode,0,"T",block.getParameter());
		setTimerOrReference(opcode,1,"T!",block.getParameter());	
		setTimerOrReference(opcode,2,"T!L",block.getParameter());	
	}
	
	/**
	 * Three inputs, a double word with the operating-time start, then the MI long timer, which is
	 * capped by the 9999 passed as maxValue.
	 */
	public void compile(HoursCounterBlock block) {
		int opcode = fProgramMemory.nextWord();
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		connect(block, 2, fProgramMemory.nextWord());		
		
		HoursCounterParameter param = (HoursCounterParameter) block.getParameter();
		param.setOperatingTimeStart(fProgramMemory.nextDoubleWord());	
		setLongTimerOrReference(opcode, 0, "MI_h:m", block.getParameter(),
				9999);
			
		// Of the next four bytes, only the third is used: 1 means the output is independent of En.
		// The last byte and the two double words are read only to keep later reads aligned.
		fProgramMemory.nextByte();
		fProgramMemory.nextByte();
		param.setOutputIndependentOfEn(fProgramMemory.nextByte() == 1);
		fProgramMemory.nextByte();		
		fProgramMemory.nextDoubleWord();	
		fProgramMemory.nextDoubleWord();
	}
	
	/**
	 * The On and Off thresholds are double words, each a constant or a reference. The start value
	 * is a third double word, wrapped in IntValueProperties with the fixed arguments shown.
	 */
	public void compile(CounterBlock block) {
		int opcode = fProgramMemory.nextWord();
		connect(block,0,fProgramMemory.nextWord());
		connect(block,1,fProgramMemory.nextWord());
		connect(block,2,fProgramMemory.nextWord());
		setIntegerOrReference(fProgramMemory.nextDoubleWord(),opcode,0,"On",block.getParameter());
		setIntegerOrReference(fProgramMemory.nextDoubleWord(),opcode,1,"Off",block.getParameter());
		CounterParameter param = (CounterParameter)block.getParameter();
		IntValueProperties startProp = 
			new IntValueProperties(0, 1000, 1, fProgramMemory.nextDoubleWord(),
				      "error.dialog.invalidValue" ,"Invalid value.");		
		param.setStartValue(startProp);
	}
	
	/**
	 * All cam on/off word pairs come first, then one mode byte per cam, then a single pulse byte.
	 * The two loops must stay separate so the reads match this grouping. Every cam takes the
	 * clock's protection setting.
	 */
	public void compile(ClockBlock block) {
		fProgramMemory.nextWord();
		ClockParameter clockParam = (ClockParameter) block.getParameter();
		boolean protection = clockParam.getProtection();
		int nockenCount = clockParam.getCamCount();
		for (int i = 0; i < nockenCount; ++i) { // sectors/cams
			CamParameter camParam = clockParam.getCam(i);
			int logoTime = fProgramMemory.nextWord(); // Lowbyte, HighByte
			// 0xFFFF and 0x3FFF mark an unused time, which marks the existing ClockHours inactive.
			// Otherwise the low 14 bits are minutes of the day, so 510 becomes 8:30.
			if ((logoTime != 0xFFFF) && (logoTime != 0x3FFF)) {
				ClockHours camTime = new ClockHours();
				// time is stored as minutes of the day
				int timeValue = Util.makeSignedWord(Util.getHighByte(logoTime), Util.getLowByte(logoTime));
				timeValue &= 0x3FFF;
				camTime.setTime(timeValue/60, timeValue%60);									
				camTime.setInactive(false);
				camParam.setOnTime(camTime);
			}
			else {
				camParam.getOnTime().setInactive(true);
			}
			logoTime = fProgramMemory.nextWord(); // Lowbyte, Highbyte
			if ((logoTime != 0xFFFF) && (logoTime != 0x3FFF)) {
				ClockHours camTime = new ClockHours();
				// time is stored as minutes of the day
				int timeValue = Util.makeSignedWord(Util.getHighByte(logoTime), Util.getLowByte(logoTime));
				timeValue &= 0x3FFF;
				camTime.setTime(timeValue/60, timeValue%60);				
				camTime.setInactive(false);
				camParam.setOffTime(camTime);
			}
			else {
				camParam.getOffTime().setInactive(true);
			}
			camParam.setProtection(protection);
		}

		for (int i = 0; i < nockenCount; ++i) {
			CamParameter camParam = clockParam.getCam(i);
			// The mode byte is written into the ModeUniversal found at index 11 of the cam's
			// available modes.
			ModeUniversal mode = (ModeUniversal)camParam
				.getAvailableModes()[11];
			mode.setLogoMode(fProgramMemory.nextByte());
		}
		clockParam.setPulse(fProgramMemory.nextByte() > 0);
	}
	
	/**
	 * Each time is a low byte followed by a high byte; the high byte is passed first to setTime.
	 * Each year is stored as an offset from getYearStart.
	 */
	public void compile(YearClockBlock block) {
		fProgramMemory.nextWord();
		int paramLowByte, paramHighByte;
		YearClockParameter param = (YearClockParameter)block.getParameter();
		paramLowByte = fProgramMemory.nextByte();
		paramHighByte = fProgramMemory.nextByte();
		param.getOnTime().setTime(paramHighByte, paramLowByte);
		param.setOnYear(param.getYearStart() + fProgramMemory.nextByte());
		paramLowByte = fProgramMemory.nextByte();
		paramHighByte = fProgramMemory.nextByte();
		param.getOffTime().setTime(paramHighByte, paramLowByte);
		param.setOffYear(param.getYearStart() + fProgramMemory.nextByte());
		// Bit 0 sets pulse, bit 6 sets yearly and bit 7 sets every month, so 0xC1 sets all three.
		int modeByte = fProgramMemory.nextByte();
		param.setPulse((modeByte & 0x1) > 0);
		param.setYearly((modeByte & 0x40) > 0);
		param.setEveryMonth((modeByte & 0x80) > 0);
	}	
	
	public void compile(PWMBlock block) {
		PWMParameter param = (PWMParameter)block.getParameter();
		int opcode = fProgramMemory.nextWord();
		connect(block,0,fProgramMemory.nextWord());
		connect(block,1,fProgramMemory.nextWord());
		setTimerOrReference(opcode,0,"P",block.getParameter());		
		// Gain and offset come before the range words in memory but are applied after the range
		// and sensor type are set. The trailing byte and two words are read and discarded.
		int gain = fProgramMemory.nextSignedWord();
		int offset = fProgramMemory.nextSignedWord();
		
		param.setRangeMin(fProgramMemory.nextSignedWord());
		param.setRangeMax(fProgramMemory.nextSignedWord());
		
		fProgramMemory.nextByte();
		param.setSensorType(fProgramMemory.nextByte());
		
		param.setGain(gain);
		param.setOffset(offset);
		param.setDecimalPlace(fProgramMemory.nextByte());
		
		fProgramMemory.nextByte();
		fProgramMemory.nextWord();
		fProgramMemory.nextWord();
	}	
	
	/**
	 * Reads four bytes in the order 3, 2, 1, 0 and stores the result in the ParameterItem for
	 * parameterID, found through the hardware's "parameterItemTable".
	 */
	protected void setLongTimerOrReference(int opcode, int paramNumber, 
			String parameterID, BlockParameter param, int maxValue) {
		TimeValueProperties newValue = new TimeValueProperties();
		short opcHighbyte = Util.getHighByte(opcode);
		int paramByte3 = fProgramMemory.nextByte();
		int paramByte2 = fProgramMemory.nextByte();
		int paramByte1 = fProgramMemory.nextByte();
		int paramByte0 = fProgramMemory.nextByte();
		ParameterItemList paramItemList = ((ParameterItemTable) fHardware
		        .getProperty("parameterItemTable")).getParameterItems(param);
		ParameterItem paramItem = paramItemList.getParameterItem(parameterID).
		        	getInstanceForParameter(param);		
		// Opcode high-byte bit 32>>paramNumber selects a reference (0x20 for parameter 0, 0x10 for
		// parameter 1). Bytes 2 and 3 then hold the referenced block, and the top two bits of byte
		// 2 give its time base, where 0 means h:m in UnlimitedHours bounded by maxValue.
		if ((opcHighbyte & (32>>paramNumber)) > 0) {
			//Wert P
			setReference(newValue,Util.makeSignedWord(paramByte2,paramByte3));
			if ((paramByte2 & 0xC0) == 0) { // "h:m"
				UnlimitedHours tu = new UnlimitedHours(maxValue);			
				tu.setTime(0);
				newValue.setReferenceTimeUnit(tu);
			} else {
				newValue.setReferenceTimeUnit(getNewReferencedTimeObject(
						paramByte2 & 0xC0, 0));
			}
		} else {
			newValue.setCurrentValue(getUnlimitedHours(maxValue, paramByte0, paramByte1, paramByte2, paramByte3));
		}
		paramItem.setValue(newValue);
	}
	
	/**
	 * The top two bits of byte0 select the time base. When they are zero, a 30-bit value is built
	 * from the low six bits of byte0 plus bytes 1 to 3. Any other time base falls back to the
	 * parent decoding, which uses only byte0 and byte1.
	 */
	protected TimeUnit getUnlimitedHours(int maxValue, int byte0, int byte1, int byte2, int byte3) {
		TimeUnit retValue = null;
		int timeBase = byte0 & 0xC0;
		if (timeBase == 0) {
			int timeValue = Util.makeSignedDoubleWord(byte0 & 0x3F, 
				byte1, byte2, byte3);
			retValue = new UnlimitedHours(maxValue);
			retValue.setTime(timeValue);
		} else {
			// use super method
			retValue = super.getNewTimeObject(byte0, byte1);
		}
		return retValue;
	}
	
	/**
	 * Reads the same layout as the analog comparator, but the two thresholds are named D1 and D2.
	 */
	public void compile(AnalogWatchdogBlock block) {
		AnalogWatchdogParameter param = (AnalogWatchdogParameter)block.getParameter();
		int opcode = fProgramMemory.nextWord();
		connect(block,0,fProgramMemory.nextWord());
		connect(block,1,fProgramMemory.nextWord());
		setAnalogOrReference(fProgramMemory.nextSignedWord(),opcode,0,"D1",block.getParameter());
		setAnalogOrReference(fProgramMemory.nextSignedWord(),opcode,1,"D2",block.getParameter());
		setGain(param);
		param.setOffset(fProgramMemory.nextSignedWord());
		param.setDecimalPlace(fProgramMemory.nextByte());
	}

	public void compile(MessageBlock block){
		MessageParameter param = (MessageParameter)block.getParameter();
		fProgramMemory.nextWord();
		connect(block,0,fProgramMemory.nextWord());
		int value = fProgramMemory.nextByte();
		// Bits 0 to 6 of this byte give the priority and bit 7 the receipt flag, so 0x85 means
		// priority 5 with receipt.
		param.setPriority(new Integer(value & 127));
		param.setReceipt((value & 128) > 0);

		int msgNumber = fProgramMemory.nextByte();
		fProgramMemory.nextByte();
		// The byte after the skipped one marks a new-style message when bit 7 is set. Blocks
		// without that bit are queued with addNeedChangeToPlainMsgBlocks after their text is read.
		boolean isNewStyle = (fProgramMemory.nextByte() & 0x80) == 0x80;
		param.setMsgNumber(msgNumber);
		
		// On Logo6 hardware that needs no message info, reading stops after the block fields, and
		// no global settings or texts are loaded.
		if ((fHardware instanceof Logo6) && !((Logo6)fHardware).isNeedMessageInfo())
			return;		
		
		// Global settings must be filled before the texts, because putMessageText compares each
		// text's character set with the selected global set.
		putMessageGlobalSetting(param);
		putMessageText(param);		
		
		if (!isNewStyle) {
			addNeedChangeToPlainMsgBlocks(block);
		}
	}
	
	protected MessageMemoryRTF getMessageMemoryRTF() {
		return (MessageMemoryRTF) fHardware.getMemory("Message RTF");
	}
	
	/**
	 * Handles the two character-set slots of the message. A slot whose text ID is -1 stays null.
	 * Otherwise the slot gets a new MessageText and becomes the current text ID, so the last slot
	 * found wins.
	 */
	public void putMessageText(MessageParameter param) {
		MessageGlobalInfo msgGlobalInfo = fWiringDiagram.getMessageGlobalInfo();
		MessageMemoryRTF msgMemory = getMessageMemoryRTF();
		for (int i=0; i<2; i++) {
			int msgTextID = msgMemory.getMessageTextID(param.getMsgNumber(), i, fHardware);
			param.getMessageRtfText()[i] = null;
			if (msgTextID==-1) {
				continue;
			}
			MessageParameter.MessageText msgText = 
				new MessageParameter.MessageText(
						msgTextID, msgMemory.getCharacterSets()[i], param);
			param.getMessageRtfText()[i] = msgText;
			param.setCurrentTextID(i);
			
			readMsgDestInfo(msgText, msgMemory.getMsgInfo(msgTextID));
			// When a text's character set differs from the global selection, the slot is still
			// filled with its destination info, but its line contents are not copied.
			if (msgMemory.getMessageTextCharset(param.getMsgNumber(), i, fHardware) != msgGlobalInfo
			        .getSelectedCharSet(i)) {
				System.err.println("Conflict between global setting and message text!");				
				continue;
			}
			MessageLineRTF[] lines = msgText.getMessageLineRTF();
			if (Global.debug) System.out.println(param.getBlock().getNumberString()+" "+msgTextID);
			for (int j=0; j<lines.length; j++) {
				if (Global.debug) System.out.println(j+Arrays.toString(msgMemory.getMessageTextMemory().getMemoryBlock(msgTextID*MESSAGE_LINES+j)));
				// Copies each line's memory block into the line's content array. The content array
				// must be at least as long as the block, and the parsing below relies on the
				// copied bytes.
				System.arraycopy(msgMemory.getMessageTextMemory().getMemoryBlock(msgTextID*MESSAGE_LINES+j), 0, 
						lines[j].getContentsBytes(), 0,
						msgMemory.getMessageTextMemory().getMemoryBlock(msgTextID*MESSAGE_LINES+j).length);				
				readMsgAddtionalInfo(lines[j]);
				lines[j].setTickerLine(
				        msgMemory.getMsgLineTickFlag(msgTextID, j));
			}
		}
	}
	
	/**
	 * Only the first call after init copies the settings; the flag makes every later call do
	 * nothing.
	 */
	public void putMessageGlobalSetting(MessageParameter param) {
		MessageGlobalInfo msgGlobalInfo = fWiringDiagram.getMessageGlobalInfo();
		MessageMemoryRTF msgMemory = getMessageMemoryRTF();
		if (!msgGlobalInfo.fGlobalSettingFinished)
		{
			msgGlobalInfo.setSelectedCharSets(
					msgMemory.getCharacterSets()[0], 0);
			msgGlobalInfo.setSelectedCharSets(
					msgMemory.getCharacterSets()[1], 1);
			msgGlobalInfo.setCurCharSet(
							msgMemory.getCharacterSetCur());
			msgGlobalInfo.setTickerInterval(
					msgMemory.getTickerInterval());
			msgGlobalInfo.setAnalogRefreshInterval(
					msgMemory.getAnalogRefreshInterval());
			msgGlobalInfo.fGlobalSettingFinished = true;
		}		
	}
			
	/**
	 * Walks the line's bytes and skips each embedded field by its width: bar 2, I/O name 8,
	 * parameter 3 when the third byte is the soft-key code 0x37 and 4 otherwise, time/date 2,
	 * analog input 4. Bar graphs and I/O names are copied into the line's maps under their ID.
	 */
	protected void readMsgAddtionalInfo(MessageLineRTF line) {
		int [] contents = line.getContentsBytes();
		int i=0;
		while (i<contents.length)
		{
			int cur = contents[i];
			if (cur == MessageLineRTF.BAR_ID)
			{
				int barID = contents[i+1];
				line.getBarGraphMap().put(barID, getBarBytes(barID));
				i += 2;
			}
			else if (cur == MessageLineRTF.STATUS_NAME_IO_ID)
			{
				int nameID = contents[i+1];
				line.getIONameMap().put(nameID, getNameBytes(nameID));
				i += 8;
			}
			else if (cur == MessageLineRTF.PARAMETER_ID)
			{
				final int SOFTKEY_OPC = 0x37;
				if (contents[i+2] == SOFTKEY_OPC)
				{
					// soft key entries take 3 bytes
					i+=3;
				}
				else {
					i += 4;
				}
			}
			else if (cur == MessageLineRTF.TIME_DATE_ID)
			{
				i += 2;
			}
			else if (cur == MessageLineRTF.ANALOG_INPUT_ID)
			{
				i += 4;
			}
			// in double-width character sets, codes above 128 take two bytes
			else
			{
				if (line.isBiWidthCharacterset())
					{
					if (cur > 128)
						i+=2;
					else
						i+=1;
				}
				else
					i+=1;
			}
		}
	}
	
	/**
	 * Bar graph memory holds 8 bytes per bar, so bar ID 3 reads indices 24 to 31.
	 */
	private int[] getBarBytes(int barID){
		MessageMemoryRTF msgMemory = getMessageMemoryRTF();
		int [] ret = new int[8];
		int [] barInfo = msgMemory.getBarGraphMemory().asArray();
		for (int i=0; i<ret.length; i++)
		{
			ret[i] = barInfo[barID * 8 + i];
		}
		return ret;
	}
	
	/**
	 * I/O status-name memory holds 16 bytes per name, so name ID 2 reads indices 32 to 47.
	 */
	private int[] getNameBytes(int nameID){
		MessageMemoryRTF msgMemory = getMessageMemoryRTF();
		int [] ret = new int[16];
		int [] ioNameInfo = msgMemory.getIO_StatusNameMemory().asArray();
		for (int i=0; i<ret.length; i++)
		{
			ret[i] = ioNameInfo[nameID * 16 + i];
		}
		return ret;
	}
	
	/**
	 * Bits 1 and 2 of msgInfo give the display destination and bit 0 the ticker type, so 5 gives
	 * destination 2 and ticker type 1.
	 */
	protected void readMsgDestInfo(MessageParameter.MessageText msgText,
			int msgInfo) {
		msgText.setShowDest((msgInfo & 6) >> 1);
		msgText.setTickerType(msgInfo & 1);
	}

}
