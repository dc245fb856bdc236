package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.AmplifierParameter;
import DE.allevel.ad.logo.model.AnalogComparatorParameter;
import DE.allevel.ad.logo.model.AnalogDeltaTriggerParameter;
import DE.allevel.ad.logo.model.AnalogTriggerParameter;
import DE.allevel.ad.logo.model.AnalogWatchdogParameter;
import DE.allevel.ad.logo.model.AsymPulseGeneratorParameter;
import DE.allevel.ad.logo.model.BaseBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CamParameter;
import DE.allevel.ad.logo.model.ClockParameter;
import DE.allevel.ad.logo.model.ComfortSwitchParameter;
import DE.allevel.ad.logo.model.ConstantBlock;
import DE.allevel.ad.logo.model.CounterParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.LatchingRelayParameter;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.OffDelayParameter;
import DE.allevel.ad.logo.model.OnDelayParameter;
import DE.allevel.ad.logo.model.OnOffDelayParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.PulseRelayParameter;
import DE.allevel.ad.logo.model.RandomParameter;
import DE.allevel.ad.logo.model.RetentiveOnDelayParameter;
import DE.allevel.ad.logo.model.ShiftRegisterParameter;
import DE.allevel.ad.logo.model.SoftkeyParameter;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.StairsSwitchParameter;
import DE.allevel.ad.logo.model.TriggerParameter;
import DE.allevel.ad.logo.model.Visitable;
import DE.allevel.ad.logo.model.WipingRelayPECParameter;
import DE.allevel.ad.logo.model.WipingRelayParameter;
import DE.allevel.ad.logo.model.YearClockParameter;
import DE.allevel.ad.logo.util.MessageLine;
import DE.allevel.ad.logo.util.MessageMemory8;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.Util;

/**
 * Linker for LOGO!4710.
 * <p>
 * Refer to {@link Logo4} for detailled informations about the EEPROM layout.
 * 
 * 
 *
 */
public class LinkerToLogo4 extends LinkerToLogo {

    /**
     * Holds a reference to CompilerToLogo4 object
     */
    protected CompilerToLogo4 fCompiler;
    /**
     * Used to store the current InBlockConnector object.
     */
    private InBlockConnector fConnector;

    /**
     * Class constructor
     * @param hw
     *            Hardware object rapresenting the device in use
     */
    public LinkerToLogo4(Hardware hw) {
        super(hw);
    }

    /**
     * Sets the a reference to a CompilerToLogo4 object
     * @param compiler
     *            CompilerToLogo4 object
     */
    public void setCompiler(CompilerToLogo4 compiler) {
        this.fCompiler = compiler;
    }

    /**
     * fHardware must be a Logo, otherwise the cast throws. All later writes go to its "Program"
     * memory.
     */
    @Override
    public void init() {
        Logo hw = ((Logo) this.fHardware);
        this.setMemory(hw.getMemory("Program"));
    }

    /**
     * Writes a timer or a reference to a timer to memory
     * @param value
     *            TimeValueProperties object
     */
    protected void writeTimerOrReference(TimeValueProperties value) {
        // A reference keeps only the top two bits (mask 0xC0) of the high byte. The low byte is
        // replaced by the referenced block's program line.
        if (value.isReference()) {
            int[] logoValue = value.getCurrentValue().getLogoTime();

            int refValue = convertToPrgLine(logoValue[1]);
            refValue = Util.makeSignedWord(logoValue[0] & 0xC0, refValue);
            fMemory.putWord(refValue);
        } else {
            // LOGO!4 has memory in Intel format
            int[] time = value.getCurrentValue().getLogoTime();
            fMemory.put(time[1]);
            fMemory.put(time[0]);
        }
    }

    /**
     * Writes a reference to a block to memory
     * @param integerReference
     *            IntegerOrBlockReference object
     */
    protected void writeDoubleWordOrReference(IntegerOrBlockReference integerReference) {
        // A reference is written as the referenced block's program line, widened to a double word.
        if (integerReference.isReference()) {
            fMemory.putDoubleWord(convertToPrgLine(integerReference.getReferenceToBlock().getNumber()));
        } else {
            fMemory.putDoubleWord(integerReference.getValue());
        }
    }

    /**
     * Example: block 1 gives line 10, block 5 gives line 14.
     */
    @Override
    public int convertToPrgLine(int blockNumber){
      // program lines of blocks start at offset 10
      return blockNumber - 1 + 10;
    }
    
    // --- Visitor methods
    // --- ParamItem -----------------------------------------------------------
    
    public Object visit(AnalogComparatorParameter param) {
        // The byte after the decimal place pads the record. The eight zero bytes after it are link
        // info that stays empty here.
        fMemory.putWord(param.getOn());
        fMemory.putWord(param.getOff());
        fMemory.putWord(param.getGain());
        fMemory.putWord(param.getOffset());
        fMemory.put(param.getDecimalPlace());
        fMemory.put(0);

        /* Link info 1- 4*/
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);

        /* Link info 5- 8*/
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);

        return null;
    }

    public Object visit(AnalogTriggerParameter param) {
        fMemory.putWord(param.getOnTrigger());
        fMemory.putWord(param.getOffTrigger());
        fMemory.putWord(param.getGain());
        fMemory.putWord(param.getOffset());
        fMemory.put(param.getDecimalPlace());

        /* Link info */
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);

        return null;
    }

    /**
     * fConnector must already be set by visit(InBlockConnector), otherwise the negation lookup
     * hits a null field. The program line is set first, then the high-byte marker.
     */
    public Object visit(BaseBlock block) {

        // Remember number of current processed block
        int blockNumber = fCompiler.getProgramLineNumber(block);
        // Store this reference
        setReference(blockNumber);
        // Follow the bit-scheme for Bits in LOGO!4
        setReferenceHighByteToProgramLine();
        return null;
    }

    /**
     * Writes MSB as 1100 0000 or 1000 0000
     *  depending on whether the current connector is negated or not 
     */
    private void setReferenceHighByteToProgramLine() {
        // Bit 7 marks a program-line reference; bit 6 marks negation.
        setReference(fConnector.isNegated() ? 0xc0 : 0x80);
    }

    /**
     * Writes MSB as 0100 0000 or 0000 0000
     *  depending on whether the current connector is negated or not
     */
    private void setReferenceHighByteToConstant() {
        // With bit 7 clear the value is a constant; bit 6 still marks negation.
        setReference(fConnector.isNegated() ? 0x40 : 0x00);
    }

    @Override 
    public Object visit(InBlockConnector connector) {

        // Cache this reference for handling negation
        fConnector = connector;

        // The connector is cached before the linked block is visited, so that block can read its
        // negation when it writes the high byte.
        Visitable prev = connector.getLinkedBlock();

        if (prev != null) {
            // Accept Visitor and pick up Reference
            prev.acceptVisitor(this);
        } else {

            short ncCode = connector.getNotConnectedCode();

            setReference(ncCode);
            // If the low byte of the not-connected code is 0xFF, 0xFF goes straight into memory
            // and no negation marker is applied. Other codes get the constant marker.
            if (Util.getLowByte(ncCode) == 0xFF) {
                fMemory.put(0xFF);
            } else {
                // Follow the bit-scheme for Bits in LOGO!4
                setReferenceHighByteToConstant();
            }
        }
        return null;
    }

    public Object visit(ConstantBlock block) {
        // The opcode comes first, then the constant marker carrying the connector's negation bit.
        setReference(block.getOpcode(fHardware, block.getNumber()));
        // Follow the bit-scheme for Bits in LOGO!4
        setReferenceHighByteToConstant();
        return null;
    }

    public Object visit(SpecialBlock block) {
        // Remember number of current processed MagicBlock.
        int blockNumber = fCompiler.getProgramLineNumber(block);

        // Store references
        setReference(blockNumber);
        // Uses the same two-step encoding as base blocks.
        setReferenceHighByteToProgramLine();
        return null;
    }

    /**
     * On-Delay ...
     */
    public Object visit(OnDelayParameter param) {
        writeTimerOrReference(param.getParamTime());
        fMemory.put(0);
        fMemory.put(0);

        return null;
    }

    /**
     * Off-Delay ...
     */
    public Object visit(OffDelayParameter param) {
        writeTimerOrReference(param.getParamTime());

        // 32 bit goalie
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);

        return null;
    }

    public Object visit(PulseRelayParameter param) {

        // Action
        fMemory.put(param.isSetPreferred() ? 1 : 0);

        // 24 bit goalie
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);

        return null;
    }

    public Object visit(ClockParameter param) {

        // Day bytes are collected and written only after all on/off times. There is room for three
        // cams: a fourth cam throws ArrayIndexOutOfBoundsException, and unused entries stay 0.
        int[] days = new int[3];

        // ON- and OFF-Times of the cams
        int size = param.getCamCount();
        for (int i = 0; i < size; i++) {
            CamParameter cam = param.getCam(i);

            // An inactive time is written as 0xFF 0xFF. Active times go low byte first.
            if (cam.getOnTime().isInactive()) {
                fMemory.put(0xff);
                fMemory.put(0xff);
            } else {
                int[] time = cam.getOnTime().getLogoTime();
                fMemory.put(time[1]);
                fMemory.put(time[0]);

            }
            if (cam.getOffTime().isInactive()) {
                fMemory.put(0xff);
                fMemory.put(0xff);
            } else {
                int[] time = cam.getOffTime().getLogoTime();

                fMemory.put(time[1]);
                fMemory.put(time[0]);
            }
            // The device code is looked up in the cam's own mode table at the selected mode index.
            days[i] = cam.getAvailableModes()[cam.getMode()].getLogoMode();
        }
        for (int i = 0; i<days.length; i++) {
            fMemory.put(days[i]);
        }

        // 24 bit goalie
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);

        return null;
    }

    public Object visit(LatchingRelayParameter param) {
        // 16 bit goalie
        fMemory.put(0);
        fMemory.put(0);

        return null;
    }

    public Object visit(RetentiveOnDelayParameter param) {

        writeTimerOrReference(param.getParamTime());

        // Goalie DWord
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);

        return null;
    }

    public Object visit(HoursCounterParameter param) {

        // The maintenance interval is stored in whole hours, truncated (90 minutes becomes 1).
        fMemory.putDoubleWord(param.getOTStart_Minute());
        fMemory.putWord(param.getMI_Minute() / 60);

        // OT: Relais [0..1]
        fMemory.put(param.isOutputIndependentOfEn() ? 1 : 0);

        // Goalie ...
        fMemory.put(0);

        fMemory.putDoubleWord(0); // Goalie DWord
        fMemory.putDoubleWord(0); // MIcnt, OTcnt

        return null;
    }

    public Object visit(WipingRelayParameter param) {
        writeTimerOrReference(param.getParamTime());

        // 16bit goalie
        fMemory.put(0);
        fMemory.put(0);

        return null;
    }
    
    /**
     * Writes the parameters of a counter block
     */
    public Object visit(CounterParameter param) {
        // there is no current value in the serialized Property List,
        // only a link to RAM, where this value is stored

        writeDoubleWordOrReference(param.getOn());
        // Only the on and off values come from the parameter. The status, preset and maintenance
        // bytes start at zero.
        writeDoubleWordOrReference(param.getOff());

        // Status
        fMemory.put(0);
        // Presetflag
        fMemory.put(0);
        // RAMlink
        fMemory.put(0);
        // Goalie, PresetCntValue
        fMemory.put(0);

        // MaintenanceIndicatorFlag, MaintenanceValue, MI
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);

        return null;
    }

    public Object visit(TriggerParameter param) {

        fMemory.putWord(param.getOnThreshold().getCurrentValue());
        fMemory.putWord(param.getOffThreshold().getCurrentValue());

        // The time interval follows the two threshold words.
        writeTimerOrReference(param.getTimeInterval().getParamTimeProperties());

        // Status
        fMemory.put(0);
        // Setflag
        fMemory.put(0);
        fMemory.put(0);
        // Goalie
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);

        return null;
    }

    public Object visit(AsymPulseGeneratorParameter param) {

        writeTimerOrReference(param.getHTimerParamTime());
        writeTimerOrReference(param.getLTimerParamTime());

        // State
        fMemory.put(0);

        // Presettimerflags
        fMemory.put(0);

        return null;

    }

    public Object visit(YearClockParameter param){
        boolean everyMonth = ((YearClockParameter)param).isEveryMonth();

        int[] logoValue = param.getOnTime().getLogoTime();

        // Intel byte sequence
        fMemory.put(logoValue[1]);
        // With everyMonth set, the high byte of both times is 0xFF instead of the stored value.
        fMemory.put( everyMonth ? 0xff : logoValue[0]);

        logoValue = param.getOffTime().getLogoTime();

        // Intel byte sequence
        fMemory.put(logoValue[1]);
        fMemory.put( everyMonth ? 0xff : logoValue[0]);

        // State, Skip Original Ontime (0xff=inactive, 0x40= init value) 
        fMemory.put(0);

        // Presettimerflags
        fMemory.put(0);

        return null;
    }
    public Object visit(OnOffDelayParameter param){

        writeTimerOrReference(param.getHTimerParamTime());
        writeTimerOrReference(param.getLTimerParamTime());

        // Status
        fMemory.put(0);
        // Goalie Bytes
        fMemory.put(0);
        fMemory.put(0);
        // Presettimerflags
        fMemory.put(0);

        return null;
    }

    public Object visit(RandomParameter param){
        writeTimerOrReference(param.getHTimerParamTime());
        writeTimerOrReference(param.getLTimerParamTime());

        // Randomtimer reference
        fMemory.put(0);
        // Presettimerflags
        fMemory.put(0);
        // Random timer, upper & lower values
        fMemory.put(0);
        fMemory.put(0);
        return null;
    }

    
    public Object visit(StairsSwitchParameter param){
        
        writeTimerOrReference(param.getParamTime());
        
        int[] logoValue = param.getTimeToWarning().getLogoTime();

        // Intel byte sequence
        fMemory.put(logoValue[1]);
        fMemory.put( logoValue[0]);
        
        logoValue = param.getWarningTime().getLogoTime();

        // Intel byte sequence
        fMemory.put(logoValue[1]);
        fMemory.put( logoValue[0]);
        
        // State
        fMemory.put(0);
        // Presettimerflags
        fMemory.put(0);
        
        return null;
    }
    public Object visit(ComfortSwitchParameter param){
        
        // The L timer is written before the H timer here, unlike the other two-timer blocks.
        // Swapping the calls swaps their positions in memory.
        writeTimerOrReference(param.getLTimerParamTime());
        writeTimerOrReference(param.getHTimerParamTime());
        writeTimerOrReference(param.getTimeToWarning());
        writeTimerOrReference(param.getWarningTime());
        
        // Flags
        fMemory.put(0);
        // Presettimerflags
        fMemory.put(0);
        return null;
        
    }
    
    public Object visit(WipingRelayPECParameter param){
        
        writeTimerOrReference(param.getParamTime());
        writeTimerOrReference(param.getBreakTime());
        
        // Number of Cycles allowed, Flags
        fMemory.put(param.getCycles());
        // ManualChangeoverFlags
        fMemory.put(0);
        // Presettimerflags
        fMemory.put(0);
        
        fMemory.put(0);
        // Number of wipe cycles (Soll)
        fMemory.put(0);
        // Number of wipe cycles (Ist)
        fMemory.put(0);
        return null;
        
    }
    
    
    /* Message */
    public Object visit(MessageParameter param){
        // Bit 7 carries the acknowledge flag, so the priority must fit in bits 0..6 to stay
        // separate. Example: priority 3 with acknowledge gives 0x83.
        int value = param.getPriority ();
        if (param.isReceipt())
        {
            value = value |  0x80;
        }
        fMemory.put (value); // Priority and Acknowledge flag
        // The message lines are stored before this byte is written; the byte holds the index of
        // the first line.
        fMemory.put (this.putMessage (param.getMessage())); // message ID

        // state of message input
        fMemory.put(0);
        // state of message
        fMemory.put(0);
        
        return null;
    }
        
    
    /**
     * The message needs at least one line; an empty array throws ArrayIndexOutOfBoundsException at
     * message[0]. Only the first line's position is returned, and the further lines are stored
     * after it.
     */
    public int putMessage(MessageLine[] message) throws ArrayIndexOutOfBoundsException{
        MessageMemory8 msgMemory = ((MessageMemory8) ( (Logo) fHardware).getMemory("Meldetext"));
        
        int line = putMessageLine (msgMemory, message[0]); 

        for (int i=1; i<message.length; i++)
        {
            putMessageLine (msgMemory, message[i]);
        }

        // Example: a first line at position 12 gives index 3.
        return line / 4; // return index of message instead of pointer e.g. see value = [0..255] instead of [0..1023]
    }
    
    protected int putMessageLine (MessageMemory8 msgMemory, MessageLine msgLine) throws ArrayIndexOutOfBoundsException{
        // The "displayWidth" property must be an Integer. Text-only lines may use the full width.
        int displayWidth =  ((Integer)fHardware.getProperty("displayWidth")).intValue(); 

        int[] line = new int[msgMemory.getBlockSize ()];
        
        // Byte 0 holds the line type: 1 text only, 2 block parameter, 3 time, 4 date, 5 enable
        // time, 6 enable date. Byte 1 holds the parameter position.
        if (!msgLine.hasParameter()) // only Text, no parameter
        {
            line [0] = 1;
        	// A blank line keeps only its type byte, and the rest of the block stays zero.
        	if (msgLine.getText().trim().length() > 0)  // not only space
        	{
        		fillWithText (msgLine, line, 2, displayWidth);
        	}
        }
        else // text and parameter
        {
            Block block = msgLine.getBlockParameter().getBlock();
            ParameterItem paraItem = msgLine.getParameterItem();
            int paraItemLength = paraItem.getWidth();
            
            // Text is cut to the width left over after the parameter. Example: display width 12
            // and parameter width 5 leave 7 characters.
            int textWidth = displayWidth - paraItemLength;
            String paraID = msgLine.getParameterItemIdentifier();

            line [1] = msgLine.getParameterPosition ();
            
            if (paraID.equals("Time"))
            {
                line [0] = 3;
                fillWithText (msgLine, line, 2, textWidth);
            }
            else
            {
                if (paraID.equals("Date"))
                {
                    line [0] = 4;
                    fillWithText (msgLine, line, 2, textWidth);
                }
                else
                {
                    if (paraID.equals("EnableTime"))
                    {
                        line [0] = 5;
                        // Text starts at offset 10 here, 12 for EnableDate, 2 for time and date,
                        // and 6 for block parameters. Bytes before the text that the code does not
                        // set stay zero.
                        fillWithText (msgLine, line, 10, textWidth);
                    }
                    else
                    {
                        if (paraID.equals("EnableDate"))
                        {
                            line [0] = 6;
                            fillWithText (msgLine, line, 12, textWidth);
                        }
                        else // block parameter
                        {
                            line [0] = 2;
                            line [2] = convertToPrgLine(block.getNumber());
                            // The byte cast keeps the low 8 bits, so opcodes from 0x80 up are
                            // stored as negative ints.
                            line [3] = (byte)block.getOpcode(fHardware, block.getNumber()); // blocktype of parameter item
                            line [4] = msgLine.getParameterItem().getParameterNumber();
                            fillWithText (msgLine, line, 6, textWidth);
                        }
                    }
                }
            }
        }

        // Returns the position of the stored block in message memory.
        return msgMemory.putMemoryBlock (line);
    }
    
    private void fillWithText (MessageLine msgLine, int[] line, int start, int textWidth)
    {
        String messageText = msgLine.getText();
        // Text longer than textWidth is truncated. Start plus length must stay within the block
        // size, or the write throws ArrayIndexOutOfBoundsException.
        int length = Math.min(messageText.length (), textWidth);

        byte[] bytes = getMessageBytes(messageText);
        for (int pos = 0; pos < length; pos ++ ){
            line[pos + start] = bytes[pos];
        }
    }
    
    /**
     * Each char keeps only its low 8 bits. Characters above U+00FF lose their high byte, and
     * values from 0x80 up become negative bytes.
     */
    private byte[] getMessageBytes(String string){
        byte[] b = new byte[string.length()];
        
        for (int i = 0; i < string.length(); i++) {
            // all 8-bit chars will be converted to byte values
            b[i] = (byte)string.charAt(i);
        }
        return b;
    }
    /* Message (end) */
    public Object visit(SoftkeyParameter param){
        // StartState, Switch/Button
        int value = param.isSwitch() ? 0x01 : 0x00;
        // Bit 0 selects switch versus button; bit 7 holds the start state.
        value = value | (param.getSwitchState() ? 0x80 : 0x00);
        fMemory.put(value);
        fMemory.put( param.getParCycle() );
        // ON/OFF-Commands
        fMemory.put(0);
        // State, ManualAutomatic, Remanth
        fMemory.put(0);
        return null;
    }
    
    public Object visit(ShiftRegisterParameter param){
        // A one-hot mask of the output bit; for example, bit 3 gives 0x08. Only bits 0..7 fit in
        // the byte.
        int lastByte = 1 << param.getOutputBit();
        fMemory.put(lastByte);//Output byte
        // ShiftBitCounter, Remanent, state
        fMemory.put(0);
        fMemory.put(0);
        // Timer flags
        fMemory.put(0);
        return null;
    }
        
    public Object visit(AnalogWatchdogParameter param){
        fMemory.putWord( param.getDelta());//Copy+short p0x10 
        fMemory.putWord(param.getGain());//Copy+ p0x1E 
        fMemory.putWord(param.getOffset());//Copy  p0x1C
        fMemory.put(param.getDecimalPlace());//Copy p0x1A
        
        // Goalie Bytes
        fMemory.put(0);
        fMemory.put(0);
        // Link Bytes
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        // Presettimerflags
        fMemory.put(0);
        return null;
    }
    
    public Object visit(AnalogDeltaTriggerParameter param){
        
        fMemory.putWord(param.getOnTrigger());//Copy+short p0x10 
        fMemory.putWord(param.getOffTrigger());//Copy+short p0x12 
        fMemory.putWord(param.getGain());//Copy+ p1A
        fMemory.putWord(param.getOffset());//Copy p1C
        fMemory.put(param.getDecimalPlace());//Copy+byte p0x1B 
        
        // Setflag
        fMemory.put(0);
        // Link Bytes
        fMemory.put(0);
        
        // goalie and Status
        fMemory.put(0);
        return null;
    }
    
    public Object visit(AmplifierParameter param){
        fMemory.putWord(param.getGain());//Copy+ p1A
        fMemory.putWord(param.getOffset());//Copy p1C
        fMemory.put(param.getDecimalPlace());//Copy+ p1B
        
        // Goalie ->  Status
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        
        return null;
    }
}//end of LinkerToLogo4-class
