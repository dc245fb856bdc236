/*
 * Reads a compiled Logo6 program out of the hardware memories back into the block model, extending
 * the Logo5 reader. Each compile overload handles one block type. It takes that block's opcode,
 * input links and parameter fields from fProgramMemory in one fixed sequence, so the order of the
 * nextByte, nextWord and nextDoubleWord calls must match the stored layout exactly. A parameter is
 * stored either as a plain value or as a reference to another block, and the opcode's high-byte
 * flags choose which (see setLongTimerOrReference). Message blocks also pull their texts, bar
 * graphs and IO names from the "Message RTF" memory. The message global settings are copied into
 * the wiring diagram once per run, guarded by fGlobalSettingFinished, which init clears.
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
import DE.allevel.ad.logo.model.StairsSwitchParameter;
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
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageLineRTF;
import DE.allevel.ad.logo.util.MessageMemoryRTF;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.Util;

public class CompilerFromLogo6 extends CompilerFromLogo5 {

    /**
     * Initialisiert interne Strukturen.
     */
    protected void init(Hardware hw) {
	super.init(hw);
  // Clearing the flag after super.init means the first message block read in this run copies the
  // global character sets and intervals from memory, and later blocks reuse them.
  fWiringDiagram.getMessageGlobalInfo().fGlobalSettingFinished=false;

	fWiringDiagram.getMessageGlobalInfo().setFUseNewFeature(true);
	fWiringDiagram.isUserProgramFromBM = true;

    }

    /**
     * Analogausgangstyp wird hier nicht gesetzt.
     */
    protected void setAnalogOutputType(Block block) { };


  
    /**
     * Layout after the opcode: one input link, then four signed words P1 to P4, then one operator
     * byte per operation, then one mode byte, then the decimal-place byte.
     */
    public void compile(AnalogMathsBlock block) {
         
	AnalogMathsParameter param =
	    (AnalogMathsParameter) block.getParameter();

	//Opcode
	int opcode = fProgramMemory.nextWord();

	//Eingaenge
	connect(block, 0, fProgramMemory.nextWord());
	if (null == block.getParameter())
		{ System.out.println("CompilerFromLogo6::compile, block.getParameter is null!");
		}
	// Parameters P1 to P4 are read strictly in this order. The index 0 to 3 is passed with the
	// opcode, so the helper can tell this parameter apart from the others.
	setAnalogOrReference(fProgramMemory.nextSignedWord(), opcode, 0, "P1",
			     block.getParameter());
	setAnalogOrReference(fProgramMemory.nextSignedWord(), opcode, 1, "P2",
			     block.getParameter());
	setAnalogOrReference(fProgramMemory.nextSignedWord(), opcode, 2, "P3",
			     block.getParameter());
	setAnalogOrReference(fProgramMemory.nextSignedWord(), opcode, 3, "P4",
			     block.getParameter());

	//Rechenoperatoren
	for (int i=0; i<param.getOpNum(); i++) {
	    param.setOperator(i, fProgramMemory.nextByte());
	}

	//Punkt- vor Strichrechnung, Ausgangsbelegung
	int mode = fProgramMemory.nextByte();

	for (int i=0; i<param.getOpNum(); i++){
	    // Each operation takes the next two low bits as its priority. For example, with mode 0x9C
	    // and three operations the priorities are 0, 3 and 1, and 2 is left in mode.
	    param.setOpPRI(i, 0x3 & mode);
	    mode >>= 2;
	}
	// After the loop, only the bits above the priorities remain. With three operations these are
	// bits 6 and 7, so the example above gives output option 2.
	param.setEnOutputOptionID((0x3) & mode);

	//Kommastelle
	param.setDecimalPlace(fProgramMemory.nextByte());
     }

    /**
     * The opcode word is read but not used. The remaining layout is two input links, a
     * referenced-block byte, an auto-reset byte, a skipped word and an error-detection byte.
     */
    public void compile(MathDetectionBlock block) {
	MathDetectionParameter param = (MathDetectionParameter)
	    block.getParameter();

	//Opcode
	fProgramMemory.nextWord();

	//Eingaenge
	connect(block, 0, fProgramMemory.nextWord());
	connect(block, 1, fProgramMemory.nextWord());

	//Ueberwachten Funktionsblock
	int progkNr = fProgramMemory.nextByte();
	// 0xff marks that no block is monitored and is stored as -1. Any other byte is a program
	// number that getBlockNumber turns into a block number.
	if (progkNr != 0xff) {
	    param.setReferencedBlockNumber(getBlockNumber(progkNr));
	} else {
	    param.setReferencedBlockNumber(-1);
	}
	
	//Automatisches Ruecksetzen
	param.setAutoResetMode(fProgramMemory.nextByte() != 0);

	//Unbekanntes Word
	fProgramMemory.nextWord();

	//Fehlererkennung
	int detectErr = fProgramMemory.nextByte();
	// Bit 0 enables overflow detection and bit 1 enables division-by-zero detection, so 0x3 turns
	// on both.
	param.setDetectOverflow((detectErr & 0x1) > 0);
	param.setDetectZeroDivision((detectErr & 0x2) > 0);
    }



    /**
     * Reads the analog comparator; the "On" and "Off" values use setAnalogOrReference.
     */
    public void compile(AnalogComparatorBlock block) {
	AnalogComparatorParameter param = (AnalogComparatorParameter) block.getParameter();
	int opcode = fProgramMemory.nextWord();
	connect(block, 0, fProgramMemory.nextWord());
	connect(block, 1, fProgramMemory.nextWord());
	setAnalogOrReference(fProgramMemory.nextSignedWord(), opcode, 0, "On", block.getParameter());
        setAnalogOrReference(fProgramMemory.nextSignedWord(), opcode, 1, "Off", block.getParameter());
	setGain(param);
	// The offset and decimal place are read after setGain, so where they sit in memory depends on
	// what setGain consumes.
	param.setOffset(fProgramMemory.nextSignedWord());
	param.setDecimalPlace(fProgramMemory.nextByte());
    }


    /**
     * calls setTimerOrReference for parameter "G_T".
     *
     */
    public void compile(TriggerBlock block) {
	int opcode = fProgramMemory.nextWord();
	TriggerParameter param = (TriggerParameter) block.getParameter();
	connect(block, 0, fProgramMemory.nextWord());
        //Ein- und Ausschaltwert
        param.setOnThreshold(fProgramMemory.nextWord());
        // Both thresholds are read as unsigned words, unlike the signed words the analog blocks
        // use.
        param.setOffThreshold(fProgramMemory.nextWord());
          
        
	// The timer is read last, after the two thresholds. No value word is passed to it, so it comes
	// from whatever setTimerOrReference fetches itself.
	setTimerOrReference(opcode, 0, "G_T", block.getParameter());
	
        
    }

    
    /**
     * Reads the analog trigger; the "On" and "Off" values use setAnalogOrReference.
     */
    public void compile(AnalogTriggerBlock block) {
	AnalogTriggerParameter param = (AnalogTriggerParameter) block.getParameter();
	int opcode = fProgramMemory.nextWord();
	connect(block, 0, fProgramMemory.nextWord());
	setAnalogOrReference(fProgramMemory.nextSignedWord(), opcode, 0, "On",
			     block.getParameter());
        setAnalogOrReference(fProgramMemory.nextSignedWord(), opcode, 1, "Off",
			block.getParameter());
	setGain(param);
	param.setOffset(fProgramMemory.nextSignedWord());
	param.setDecimalPlace(fProgramMemory.nextByte());
    }
  
    public void compile(StairsSwitchBlock block) {
	StairsSwitchParameter param = (StairsSwitchParameter) block.getParameter();
	int opcode = fProgramMemory.nextWord();
	connect(block, 0, fProgramMemory.nextWord());
	// The three timers T, T! and T!L use indexes 0, 1 and 2, in the same order as their storage.
	setTimerOrReference(opcode, 0, "T", block.getParameter());
	setTimerOrReference(opcode, 1, "T!", block.getParameter());
	setTimerOrReference(opcode, 2, "T!L", block.getParameter());
    }

    public void compile(HoursCounterBlock block) {
	int opcode = fProgramMemory.nextWord();
	connect(block, 0, fProgramMemory.nextWord());	//R
	connect(block, 1, fProgramMemory.nextWord());	//EN
	connect(block, 2, fProgramMemory.nextWord());	//EN_display

	HoursCounterParameter param = null;
	param = (HoursCounterParameter) block.getParameter();

	// The start of the operating time takes a full double word, which comes before the long timer
	// MI.
	param.setOperatingTimeStart( fProgramMemory.nextDoubleWord() );
	// The time is read as four bytes, with 9999 as the maximum passed to UnlimitedHours when the
	// stored time base is zero.
	setLongTimerOrReference(opcode, 0, "MI_h:m", block.getParameter(), 9999);

	// two unused bytes
	fProgramMemory.nextByte();
	fProgramMemory.nextByte();

	// Only a byte equal to 1 sets this option. Every other value, including 2 or 0xff, clears it.
	param.setOutputSeparatedFromEn( fProgramMemory.nextByte() == 1 );

	// unused byte and double words
	fProgramMemory.nextByte();
	// The trailing byte and the two double words are still consumed, so the read position stays
	// aligned for the next block.
	fProgramMemory.nextDoubleWord();
	fProgramMemory.nextDoubleWord();

    }

    public void compile(CounterBlock block) {
	int opcode = fProgramMemory.nextWord();
	connect(block, 0, fProgramMemory.nextWord());	//R
	connect(block, 1, fProgramMemory.nextWord());	//Up
	connect(block, 2, fProgramMemory.nextWord());	//Down
        
        // The On and Off values each take a double word, with indexes 0 and 1 used for the opcode
        // reference check.
        setIntegerOrReference( fProgramMemory.nextDoubleWord(), opcode, 0,  "On", block.getParameter());
        setIntegerOrReference( fProgramMemory.nextDoubleWord(), opcode, 1,  "Off", block.getParameter());
	
	CounterParameter param = (CounterParameter) block.getParameter();
	// The start value is the fourth constructor argument and is read as a double word from memory.
	// The other arguments are fixed.
	IntValueProperties  startProp  = new IntValueProperties(0, 1000, 1, fProgramMemory.nextDoubleWord(),	"error.dialog.invalidValue", "Invalid value.");
	param.setStartValue( startProp );
    }


    public void compile(ClockBlock block) {
	fProgramMemory.nextWord();
	ClockParameter clockParam = (ClockParameter) block.getParameter();
	// Protection and the cam count come from the existing parameter object, not from memory. The
	// cam count decides how many time words are read.
	boolean protection = clockParam.getProtection();
	int nockenCount = clockParam.getCamCount();

	// Nocken aus dem Byteformat lesen
	for (int i = 0; i < nockenCount; i++) {
	    CamParameter camParam = clockParam.getCam(i);
	    
	    // Einschaltzeit; 65535 und 16383 bedeuten inaktiv
	    int logoTime = fProgramMemory.nextWord();
	    
	    // An inactive time only flags the existing time object. Any other value replaces it with a
	    // newly built ClockHours.
	    if (logoTime == 65535 || logoTime == 16383) {
		camParam.getOnTime().setInactive(true);
	    } else {
		// The word is split into its bytes for getNewTimeObject. For example, 0x0A1E gives high
		// byte 0x0A and low byte 0x1E.
		ClockHours camTime = (ClockHours) getNewTimeObject(Util.getHighByte(logoTime), Util.getLowByte(logoTime));
		camTime.setInactive(false);
		camParam.setOnTime(camTime);
	    }
		
	    // Ausschaltzeit
	    logoTime = fProgramMemory.nextWord();
	    if (logoTime == 65535 || logoTime == 16383) {
		camParam.getOffTime().setInactive(true);
	    } else {
		ClockHours camTime = (ClockHours) getNewTimeObject(Util.getHighByte(logoTime), Util.getLowByte(logoTime));
		camTime.setInactive(false);
		camParam.setOffTime(camTime);
	    }

	    // Sperre
	    camParam.setProtection(protection);
	}

	// Nocken Mode
	for (int i = 0; i < nockenCount; i++) {
	    // All on/off words come first, followed by one mode byte per cam, in the same cam order.
	    CamParameter camParam = clockParam.getCam(i);
	    // The raw mode byte is stored in entry 11 of the cam's available modes, which is cast to
	    // ModeUniversal.
	    ModeUniversal mode = (ModeUniversal)camParam.getAvailableModes()[11];
	    mode.setLogoMode( fProgramMemory.nextByte());
	}
	// Any nonzero byte sets pulse mode.
	clockParam.setPulse(fProgramMemory.nextByte() > 0);
    }

    public void compile(YearClockBlock block) {
	fProgramMemory.nextWord();
	// zeit an
	YearClockParameter param = (YearClockParameter) block.getParameter();
	int paramLowByte;
	int paramHighByte;
	// Each time is stored low byte first, so the bytes are swapped before setTime.
	paramLowByte = fProgramMemory.nextByte();
	paramHighByte = fProgramMemory.nextByte();
	param.getOnTime().setTime(paramHighByte, paramLowByte);
	
	// The year is stored as an offset from getYearStart. A start year Y with stored byte 5 gives
	// year Y+5.
	param.setOnYear(param.getYearStart() + fProgramMemory.nextByte());
	    
	// Zeit aus
	paramLowByte = fProgramMemory.nextByte();
	paramHighByte = fProgramMemory.nextByte();
	param.getOffTime().setTime(paramHighByte, paramLowByte);
	param.setOffYear(param.getYearStart() + fProgramMemory.nextByte());

	// Mode
	int modeByte = fProgramMemory.nextByte();
	// Bit 0 means pulse, bit 6 means yearly and bit 7 means every month. For example, 0x41 gives
	// pulse and yearly.
	param.setPulse((modeByte & 0x01) > 0);
	param.setYearly((modeByte & 0x40) > 0);
	param.setEveryMonth((modeByte & 0x80) > 0);
    }
	

    public void compile(PWMBlock block) {
	PWMParameter param = (PWMParameter) block.getParameter();

	//Opcode
	int opcode = fProgramMemory.nextWord();

	//Eingaenge
	connect(block, 0, fProgramMemory.nextWord());
	connect(block, 1, fProgramMemory.nextWord());
	setTimerOrReference(opcode, 0, "P", block.getParameter());
	// Gain and offset come before the range, time base and sensor type in memory. They are held in
	// locals and applied to the parameter afterwards.
	int gain = fProgramMemory.nextSignedWord();
	int offset = fProgramMemory.nextSignedWord();
	param.setRangeMin(fProgramMemory.nextSignedWord());
	param.setRangeMax(fProgramMemory.nextSignedWord());
	param.setTimebase(fProgramMemory.nextByte());
	param.setSensorType(fProgramMemory.nextByte());
	param.setGain( gain );
	param.setOffset( offset );
	param.setDecimalPlace(fProgramMemory.nextByte());

	// The trailing byte and two words are skipped so the next block starts at the right position.
	fProgramMemory.nextByte();

	fProgramMemory.nextWord();

	fProgramMemory.nextWord();
    }



        
    /**
     * Reads a four-byte time parameter. The first byte read is byte3, which names the referenced
     * parameter when the value is a reference. The fourth byte read is byte0, which carries the
     * time base of a plain value. The item to fill is found by parameterID in the hardware's
     * parameterItemTable for this parameter.
     */
    protected void setLongTimerOrReference(
        int opcode,
        int paramNumber,
        String parameterID,
        BlockParameter param, 
        int maxValue) {
        TimeValueProperties newValue = new TimeValueProperties();
        short opcHighbyte = Util.getHighByte(opcode);
          

        int paramByte3 = fProgramMemory.nextByte();
        int paramByte2 = fProgramMemory.nextByte();
        int paramByte1 = fProgramMemory.nextByte();
        int paramByte0 = fProgramMemory.nextByte();
        ParameterItemList paramItemList =
                               ((ParameterItemTable) fHardware.getProperty("parameterItemTable"))
                               .getParameterItems(param);
        ParameterItem paramItem = paramItemList.getParameterItem(parameterID);
        paramItem = paramItem.getInstanceForParameter(param);
        // Den Parameter in opcHighbyte<5:0> enthaelt Info ueber Parameterquelle:
        // nimm nur das Bit, an welcher Stelle ein entsprechendes Flag
        // zum Zwischenspeichern gelegt wurde
        if ( (opcHighbyte & (0x20 >> paramNumber))> 0) {
            newValue.setReference( this.getReferencedParameterItem(paramByte3) );
            // 0xC0  1100 0000: Zeitbasis
            if((paramByte2 & 0xC0) == 0){
            	TimeUnit tu = new UnlimitedHours(maxValue);
            	tu.setTime(0);
            	newValue.setReferenceTimeUnit(tu);
            }
            	
            else
            	newValue.setReferenceTimeUnit(this.getNewReferencedTimeObject(paramByte2&0xC0, 0));
        } else {
            // The bytes are passed in reverse read order, so the last byte read becomes byte0. Its
            // top two bits decide the time base.
            newValue.setCurrentValue(this.getUnlimitedHours(
                    maxValue, paramByte0, paramByte1, paramByte2, paramByte3));
        }
        paramItem.setValue(newValue);
    }
    
    /**
     * With time base zero, the lower six bits of byte0 and bytes 1 to 3 form one signed double
     * word in an UnlimitedHours capped at maxValue. Any other base is left to the superclass,
     * which gets only byte0 and byte1.
     */
    protected TimeUnit getUnlimitedHours(int maxValue, int byte0, int byte1, int byte2, int byte3) {
        TimeUnit retValue = null;
        int timeBase = byte0 & 0xC0;
        // For example, byte0 0x40 gives time base 0x40 and takes the superclass path. Byte0 0x05
        // gives time base 0 and puts 0x05 into the top of the value.
        if(timeBase == 0) {
            int timeValue = Util.makeSignedDoubleWord(byte0 & 0x3F, byte1, byte2, byte3);
                retValue = new UnlimitedHours(maxValue);
            retValue.setTime(timeValue);
        } else {
            retValue = super.getNewTimeObject(byte0, byte1);
        }
        return retValue;
    }
    /**
     * Reads the analog watchdog; the "D1" and "D2" values use setAnalogOrReference.
     */
    public void compile(AnalogWatchdogBlock block) {
        
	AnalogWatchdogParameter param = (AnalogWatchdogParameter) block.getParameter();
	int opcode = fProgramMemory.nextWord();
	connect(block, 0, fProgramMemory.nextWord());	//An
	connect(block, 1, fProgramMemory.nextWord());	//Rs
	setAnalogOrReference(fProgramMemory.nextSignedWord(), opcode, 0, "D1", block.getParameter());
	setAnalogOrReference(fProgramMemory.nextSignedWord(), opcode, 1, "D2", block.getParameter());
	setGain(param);
	// As with the comparator, the offset follows whatever setGain reads.
	param.setOffset(fProgramMemory.nextSignedWord());
	param.setDecimalPlace(fProgramMemory.nextByte());

    }

    public void compile(MessageBlock block){
	MessageParameter param = (MessageParameter) block.getParameter();

	// externer Opcode
	fProgramMemory.nextWord();
	
	//Anschluss En
	connect(block, 0, fProgramMemory.nextWord());

	//Prioritaet
	short value = (short)fProgramMemory.nextByte();
	// The low seven bits are the priority and the top bit asks for acknowledgement. For example,
	// 0x85 means priority 5 with acknowledgement.
	param.setPriority(new Integer(value & 0x7f));

	//Bestaetigung
	param.setReceipt((value & 0x80) > 0);

	//Meldungsnummer
	int msgNumber =fProgramMemory.nextByte();
	param.setMsgNumber(msgNumber);

	// Message text, analog bars etc. have to be gathered from the memory
	if (this.fHardware instanceof Logo6 && !((Logo6)fHardware).isNeedMessageInfo())
		return;
	
	// Reached when the hardware is not a Logo6, or when it is a Logo6 that reports it needs
	// message info.
	putMessageTextAndGlobalSetting(param);

    }
    
    private MessageMemoryRTF getMessageMemoryRTF(){
	// The memory is looked up by name on every call rather than kept in a field.
	MessageMemoryRTF msgMemory=
	    (MessageMemoryRTF) fHardware.getMemory("Message RTF");
	return msgMemory;
    }

    public void putMessageTextAndGlobalSetting(MessageParameter param){
	MessageGlobalInfo msgGlobalInfo=
	    fWiringDiagram.getMessageGlobalInfo();

	MessageMemoryRTF msgMemory=getMessageMemoryRTF();
	
	// Only the first message block of a run copies the global settings. Later blocks see the flag
	// set and skip this.
	if (!msgGlobalInfo.fGlobalSettingFinished) {
	    msgGlobalInfo.setSelectedCharSets
		(msgMemory.getCharacterSets()[0],0);
	    msgGlobalInfo.setSelectedCharSets
		(msgMemory.getCharacterSets()[1],1);
	    msgGlobalInfo.setCurCharSet(msgMemory.getCharacterSetCur());

	    msgGlobalInfo.setTickerInterval(msgMemory.getTickerInterval());
	    msgGlobalInfo.setAnalogRefreshInterval
		(msgMemory.getAnalogRefreshInterval());

	    msgGlobalInfo.fGlobalSettingFinished=true;
	}
	
	// There are two text slots, 0 and 1. Each is paired with the character set at the same index.
	for (int i = 0; i < 2; i++) {
	    int msgTextID=msgMemory.getMessageTextID
		(param.getMsgNumber(),i);
	    // The slot is cleared first, so a missing text (ID -1) leaves null in it.
	    param.getMessageRTFs()[i]=null;

	    // -1 means no message text
	    if (msgTextID != -1) {
		MessageParameter.MessageText msgText =
		    new MessageParameter.MessageText(msgTextID,
						     msgMemory.getCharacterSets()[i],
						     param);
		param.getMessageRTFs()[i] = msgText;
		// The loop runs slot 0 then slot 1, so when both texts exist the current text ID ends as
		// 1.
		param.setCurrentTextID(i);

		// for each message fetch also if it should appear on the display or only on the PC
		int msgInfo = msgMemory.getMsgInfo(msgTextID);
		// Bits 1 and 2 give the display destination and bit 0 gives the ticker type. For example,
		// msgInfo 5 gives destination 2 and ticker type 1.
		msgText.setShowDest( (msgInfo & 6) >> 1);
		msgText.setTickerType( msgInfo & 1); // none, tickings
		
		/* Check if msg character set matches the globel setting */
		if (msgMemory.getMessageTextCharset(param.getMsgNumber(), i) != msgGlobalInfo.getSelectedCharSet( i))
		    System.err.println("Conflict between global setting and message text!");
		else {
		    	// Line bytes are copied only when the character sets match. On a conflict the
		    	// lines keep their previous contents.
		    	MessageLineRTF[] lines = msgText.getMessageLineRTF();
			for (int j=0; j < lines.length; j++) {
				System.arraycopy(msgMemory.getMessageTextMemory().getMemoryBlock(msgTextID*4 + j),
					   0,
					   lines[j].getContentsBytes(),
					 	   0,
						32);
				// This must run after the copy, because it scans the bytes just written into the
				// line.
				readAddtionalInfo( lines[j]);
				
				// The ticker flag is set separately for each line of the text.
				lines[j].setTickerLine(msgMemory.getMsgLineTickFlag(msgTextID, j));
			}
		}
	    }	
	}
    }

    /** Extracts the status inquiry messages out of the memory.
     * The status inquiry messages are incoded with an ID and the number to get the corresponding 
     * message text out of the memory
     * The Bar Graph are incoded with an ID and the bar number.
     * Analog Parameter in the message text are incoded with the
     * ID and 3 Bytes
     * @param line
     *
     */
    private void readAddtionalInfo(MessageLineRTF line) {
    	/* next to the general text additionel information like bargraphs are stored */
    	MessageMemoryRTF msgMemory=getMessageMemoryRTF();
    	int[] contents = line.getContentsBytes();
    	int i = 0;
    	// The marker byte sets the step: 2 for a bar, 8 for a status name, 4 for a parameter, 2
    	// for time or date and 4 for an analog input. Only bars and status names are collected.
    	while(i < contents.length) {
    		int cur = contents[i];
    		if(cur == MessageLineRTF.BAR_ID) { 
    			// 2 Bytes-> ID and bar number
    			int barID = contents[i+1];
    			line.getBarGraphMap().put(barID,getBarBytes(barID));
    			i += 2;
    		} else if(cur == MessageLineRTF.STATUS_NAME_IO_ID) {
    			// 8 Bytes-> Status Inquiry Information for a cross ref
    			int nameID = contents[i+1];
    			// The byte after the marker is the name number. Its sixteen bytes from the IO
    			// status-name memory are stored under it.
    			line.getIONameMap().put(nameID,getNameBytes(nameID));
    			i += 8;
    		} else if(cur == MessageLineRTF.PARAMETER_ID) {
    			// 4 Bytes-> Parameter Information for a cross ref
    			i+=4;
    		} else if(cur == MessageLineRTF.TIME_DATE_ID) {
    			// 2 Bytes -> Time Date Information
    			i+=2;
    		} else if(cur == MessageLineRTF.ANALOG_INPUT_ID) {
    			// 4 Bytes-> Analog Information for a cross ref
    			i+=4;
    		} else {
    			// In a double-width character set, a byte above 128 starts a two-byte character. A
    			// byte of exactly 128 still advances by one.
    			if(line.isBiWidthCharacterset())
    				if(cur > 128)
    					i+=2;
    				else i++;
    			else
    				i++;    // 1 Bytes -> normal message text		
    		}
    	}
    }
    
    private int[] getBarBytes(int barID) {
    	MessageMemoryRTF msgMemory=getMessageMemoryRTF();
    	int[] ret = new int[8];
    	int[] barInfo = msgMemory.getBarGraphMemory().asArray();
    	for(int i = 0; i < ret.length;i++) {
    		// Bar n uses bytes n*8 to n*8+7, so bar 2 reads bytes 16 to 23.
    		ret[i] = barInfo[barID*8+i];
    	}
    	return ret;
    }
    private int[] getNameBytes(int nameID) {
    	MessageMemoryRTF msgMemory=getMessageMemoryRTF();
    	int[] ret = new int[16];
    	int[] ioNameInfo = msgMemory.getIO_StatusNameMemory().asArray();
    	for(int i = 0; i < ret.length;i++) {
    		// Name n uses sixteen bytes starting at n*16, so name 1 reads bytes 16 to 31.
    		ret[i] = ioNameInfo[nameID*8*2+i];
    	}
    	return ret;    	
    }

}
