/*
 * Writes the LOGO! 4 program image by visiting a circuit's blocks. Each visit for a parameter type
 * appends that block's parameter record to the current memory, and each visit of an input
 * connector appends a reference to whatever feeds that connector. A connector visit stores the
 * connector in fConnector and then lets the linked block accept this visitor, so the BaseBlock,
 * SpecialBlock and ConstantBlock visits can pick their marker byte from the connector's negated
 * flag. Block numbers become program line numbers through convertToPrgLine, which timer, counter
 * and message references also use. Message parameters also fill the hardware's "Meldetext" memory
 * line by line, and init must select the program memory before any visit writes.
 */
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
 * This visitor transfers the information of a block into the memory of a LOGO!
 * program by resolving the references of the block and writing the block
 * parameters in the LOGO! 4 memory layout.
 */
public class LinkerToLogo4 extends LinkerToLogo
{

    /**
     * The compiler to logo 4
     */
    protected CompilerToLogo4 fCompiler;

    /**
     * Create a visitor to transfer LOGO! blocks to memory
     */
    public LinkerToLogo4(Hardware hw)
    {
        super(hw);
    }

    public void setCompiler(CompilerToLogo4 compiler)
    {
        this.fCompiler = compiler;
    }

    /**
     * Set the visitor memory to the program memory of the specific LOGO!
     */
    public void init()
    {
        // Must run before any visit, since every write below goes to fMemory and this points it at
        // the hardware's "Program" memory; fHardware has to be a Logo or the cast fails.
        this.setMemory(((Logo) fHardware).getMemory("Program"));
    }



    /**
     * Write the logo time value or its block reference to the current
     * <code>Memory</code>
     *
     * @param value the value to write in LOGO! format
     */
    protected void writeTimerOrReference(TimeValueProperties value)
    {
        // Both branches read the same time value. A reference writes the two time bytes combined
        // into one word and shifted by convertToPrgLine, while a direct value writes time[1] and
        // then time[0] as separate bytes.
        if (value.isReference())
        {
            int[] time = value.getCurrentValue().getLogoTime();
            int aWord = Util.makeWord(time[1], time[0]);
            this.fMemory.putWord(convertToPrgLine(aWord));
        }
        else
        {
            int[] time = value.getCurrentValue().getLogoTime();
            this.fMemory.put(time[1]);
            this.fMemory.put(time[0]);
        }
    }

    /**
     * Write the double word value or its block reference to the current
     * <code>Memory</code>
     *
     * @param integerReference referencable or direct value
     */
    protected void writeDoubleWordOrReference(IntegerOrBlockReference integerReference)
    {
        // A reference stores the referenced block's program line, so block 3 becomes 12; otherwise
        // the integer itself is stored. Both cases write a double word.
        if (integerReference.isReference())
        {
            this.fMemory.putDoubleWord(convertToPrgLine(integerReference.getReferenceToBlock().getNumber()));
        }
        else
        {
            this.fMemory.putDoubleWord(integerReference.getValue());
        }
    }

    /**
     * Convert the block number to a linear program line number starting at 10.
     * This number is used to reference the program line in reference block
     *
     * @see Block#getNumber()
     * @param blockNumber the block number
     * @return the program line number
     */
    public final int convertToPrgLine(int blockNumber)
    {
        return blockNumber - 1 + 10;
    }

    public Object visit(AnalogComparatorParameter parameter)
    {
        this.fMemory.putWord(parameter.getOn());
        this.fMemory.putWord(parameter.getOff());
        this.fMemory.putWord(parameter.getGain());
        this.fMemory.putWord(parameter.getOffset());
        this.fMemory.put(parameter.getDecimalPlace());
        // Nine zero bytes pad the record after the decimal place byte. The pad counts in these
        // visits are part of the layout, so changing one shifts every later write.
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(AnalogTriggerParameter parameter)
    {
        // Same fields as the analog comparator record, but only three zero bytes follow the
        // decimal place.
        this.fMemory.putWord(parameter.getOnTrigger());
        this.fMemory.putWord(parameter.getOffTrigger());
        this.fMemory.putWord(parameter.getGain());
        this.fMemory.putWord(parameter.getOffset());
        this.fMemory.put(parameter.getDecimalPlace());
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(BaseBlock block)
    {
        setReference(convertToPrgLine(block.getNumber()));
        setReferenceHighByteToProgramLine();
        return null;
    }

    protected void setReferenceHighByteToProgramLine()
    {
        // Reads fConnector, so it is only valid during a visit(InBlockConnector). 0x40 carries the
        // negation and 0x80 marks a program line reference.
        this.fMemory.put((this.fConnector.isNegated() ? 0xC0 : 0x80));
    }

    protected void setReferenceHighByteToConstant()
    {
        // Uses the same negation bit 0x40 as for program lines, but 0x80 stays clear, which marks
        // a constant.
        this.fMemory.put((this.fConnector.isNegated() ? 0x40 : 0x0));
    }

    // Connector currently being visited
    protected InBlockConnector fConnector;

    /**
     * This method checks if a connector has a linked block. It calls the specific
     * visit of the linked block, or writes the not connected code if the current
     * connector is not linked.
     *
     * @param connector
     * @return null
     */
    public Object visit(InBlockConnector connector)
    {
        // Stored first because the linked block's visit reads the negated flag from this field to
        // choose its marker byte.
        this.fConnector = connector;
        Visitable prev = connector.getLinkedBlock();
        if (prev != null)
            prev.acceptVisitor(this);
        else
        {
            // An unlinked, non-negated input gets getNotConnectedByte (0xFF by default) followed
            // by 0xFF. A negated one gets 252, which fails the 0xFF test and is followed by the
            // constant marker 0x40.
            int ncCode = getNotConnectedCode(connector.isNegated());
            setReference(ncCode);
            // A subclass whose not-connected byte is not 0xFF also falls into the constant branch,
            // followed by 0x00 when the input is not negated.
            if (Util.getLowByte(ncCode) == 0xFF)
                this.fMemory.put(0xFF);
            else
            { // Not connected to data, set as constant
                setReferenceHighByteToConstant();
            }
        }
        return null;
    }

    /**
     * Get the not connected code depending on the negated bit value
     *
     * @param isNagative the value of the negated bit
     * @return the not connected code
     */
    protected int getNotConnectedCode(boolean isNagative)
    {
        // Negation takes precedence over the version-specific byte, so 252 is returned whatever
        // getNotConnectedByte yields.
        if (isNagative)
            return 252;
        return getNotConnectedByte();
    }

    /**
     * Get the not connected byte. The default value for this byte is 0xFF, but
     * subclasses may change it according to the LOGO! version.
     *
     * @return the not connected byte
     */
    protected int getNotConnectedByte()
    {
        return 0xFF;
    }

    public Object visit(ConstantBlock block)
    {
        // Constants are referenced by their hardware-specific opcode rather than by a program
        // line, so their marker byte has 0x80 clear.
        setReference(block.getOpcode(fHardware, block.getNumber()));
        setReferenceHighByteToConstant();
        return null;
    }

    public Object visit(SpecialBlock block)
    {
        setReference(convertToPrgLine(block.getNumber()));
        setReferenceHighByteToProgramLine();
        return null;
    }

    public Object visit(OnDelayParameter parameter)
    {
        // The time is followed by two zero bytes here, whereas the off-delay and retentive
        // on-delay records use four.
        writeTimerOrReference(parameter.getParamTime());
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(OffDelayParameter parameter)
    {
        writeTimerOrReference(parameter.getParamTime());
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);

        return null;
    }

    public Object visit(PulseRelayParameter parameter)
    {
        // One byte holds 1 when set is preferred and 0 otherwise, followed by three zero bytes.
        this.fMemory.put(parameter.isSetPreferred().booleanValue() ? 1 : 0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);

        return null;
    }

    public Object visit(ClockParameter parameter)
    {
        // Alignment of the day value to the CAM order
        int[] intDays = new int[3];
        // intDays holds one mode byte per cam and fits at most three cams. More cams would
        // overflow the array, and with fewer the unused entries stay 0.
        int size = parameter.getCamCount();
        for (int i = 0; i < size; i++)
        {
            CamParameter cam = parameter.getCam(i);
            // An inactive time is written as 255, 255 in place of the two time bytes. Active times
            // are written second element first, as elsewhere.
            if (cam.getOnTime().isInactive())
            {
                this.fMemory.put(255);
                this.fMemory.put(255);
            }
            else
            {
                int[] onTime = cam.getOnTime().getLogoTime();
                this.fMemory.put(onTime[1]);
                this.fMemory.put(onTime[0]);
            }
            if (cam.getOffTime().isInactive())
            {
                this.fMemory.put(255);
                this.fMemory.put(255);
            }
            else
            {
                int[] offTime = cam.getOffTime().getLogoTime();
                this.fMemory.put(offTime[1]);
                this.fMemory.put(offTime[0]);
            }
            // The cam's selected mode index picks an entry of its available modes, and that
            // entry's LOGO! mode value is stored.
            intDays[i] = cam.getAvailableModes()[cam.getMode()].getLogoMode();
        }
        // Put the days bytes
        for (int i = 0; i < intDays.length; i++)
        {
            // Mode bytes come after all cam times, so with three cams the record is 12 time bytes,
            // then 3 mode bytes, then 3 zero bytes.
            this.fMemory.put(intDays[i]);
        }
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);

        return null;
    }

    public Object visit(LatchingRelayParameter parameter)
    {
        // Latching relays carry no settings, so two zero bytes hold their place.
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(RetentiveOnDelayParameter parameter)
    {
        writeTimerOrReference(parameter.getParamTime());
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(HoursCounterParameter parameter)
    {
        // The start value goes in as a double word. The interval is converted from minutes to
        // whole hours by integer division, so 150 minutes becomes 2 and the remainder is dropped.
        this.fMemory.putDoubleWord(parameter.getOTStart_Minute());
        this.fMemory.putWord(parameter.getMI_Minute() / 60);
        // 1 when the output is independent of the enable input, else 0, followed by a zero byte
        // and two zero double words.
        this.fMemory.put(parameter.isOutputIndependentOfEn().booleanValue() ? 1 : 0);
        this.fMemory.put(0);
        this.fMemory.putDoubleWord(0);
        this.fMemory.putDoubleWord(0);
        return null;
    }

    public Object visit(WipingRelayParameter parameter)
    {
        writeTimerOrReference(parameter.getParamTime());
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(CounterParameter parameter)
    {
        // The on and off values each go in as a double word, either as a plain value or as a
        // program line reference.
        writeDoubleWordOrReference(parameter.getOn());
        writeDoubleWordOrReference(parameter.getOff());
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(TriggerParameter parameter)
    {
        // Thresholds are written as their current values and never as references; only the
        // interval may be a reference.
        this.fMemory.putWord(parameter.getOnThreshold().getCurrentValue());
        this.fMemory.putWord(parameter.getOffThreshold().getCurrentValue());
        writeTimerOrReference(parameter.getTimeInterval().getParamTimeProperties());
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(AsymPulseGeneratorParameter parameter)
    {
        // The high time comes first, then the low time, then two zero bytes.
        writeTimerOrReference(parameter.getHTimerParamTime());
        writeTimerOrReference(parameter.getLTimerParamTime());
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(YearClockParameter parameter)
    {
        // When every-month is set, the second byte of each time is replaced by 255 and the first
        // byte is kept.
        boolean isEveryMonthChecked = parameter.isEveryMonth();

        int[] onTime = parameter.getOnTime().getLogoTime();
        this.fMemory.put(onTime[1]);
        this.fMemory.put((isEveryMonthChecked ? 255 : onTime[0]));

        onTime = parameter.getOffTime().getLogoTime();
        this.fMemory.put(onTime[1]);
        this.fMemory.put((isEveryMonthChecked ? 255 : onTime[0]));

        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(OnOffDelayParameter parameter)
    {
        // Uses the same order as the pulse generator, high time and then low time, but is padded
        // with four zero bytes. The random record below uses the same layout.
        writeTimerOrReference(parameter.getHTimerParamTime());
        writeTimerOrReference(parameter.getLTimerParamTime());
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(RandomParameter parameter)
    {
        writeTimerOrReference(parameter.getHTimerParamTime());
        writeTimerOrReference(parameter.getLTimerParamTime());
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(StairsSwitchParameter parameter)
    {
        // The main time may be a reference, while the time to warning and the warning time are
        // always written directly, second element first.
        writeTimerOrReference(parameter.getParamTime());
        int[] time = parameter.getTimeToWarning().getLogoTime();
        this.fMemory.put(time[1]);
        this.fMemory.put(time[0]);
        time = parameter.getWarningTime().getLogoTime();
        this.fMemory.put(time[1]);
        this.fMemory.put(time[0]);
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(ComfortSwitchParameter parameter)
    {
        // Here the low time is written before the high time, unlike the pulse generator, on/off
        // delay and random records.
        writeTimerOrReference(parameter.getLTimerParamTime());
        writeTimerOrReference(parameter.getHTimerParamTime());
        writeTimerOrReference(parameter.getTimeToWarning());
        writeTimerOrReference(parameter.getWarningTime());
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(WipingRelayPECParameter parameter)
    {
        // The pulse and break times are followed by the cycle count in one byte and five zero
        // bytes.
        writeTimerOrReference(parameter.getParamTime());
        writeTimerOrReference(parameter.getBreakTime());
        this.fMemory.put(parameter.getCycles());
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(MessageParameter parameter)
    {
        // The priority sits in the low bits and 0x80 is added when isReceipt holds, so priority 5
        // with receipt becomes 0x85.
        int value = parameter.getPriority();
        if (parameter.isReceipt())
        {
            value |= 0x80;
        }
        this.fMemory.put(value);
        // Storing the message text in the message memory happens here as a side effect, and the
        // byte written is the index of its first line.
        this.fMemory.put(putMessage(parameter.getMessage()));
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    /**
     * Put all lines of a message into the meldetext memory and return the line
     * number of the first line
     *
     * @param message the message lines
     * @return the line number (offset / 4)
     * @throws ArrayIndexOutOfBoundsException if the message text is not complete
     */
    public int putMessage(MessageLine[] message) throws ArrayIndexOutOfBoundsException
    {
        // The hardware must be a Logo whose "Meldetext" memory is a MessageMemory8, or the casts
        // fail.
        MessageMemory8 msgMemory = (MessageMemory8) ((Logo) this.fHardware).getMemory("Meldetext");
        // message[0] is read unconditionally, so an empty array throws
        // ArrayIndexOutOfBoundsException. Only the first line's offset is kept, and the other
        // lines are stored by further calls in array order.
        int line = putMessageLine(msgMemory, message[0]);
        for (int i = 1; i < message.length; i++)
        {
            putMessageLine(msgMemory, message[i]);
        }
        // The offset is divided by 4 to give a line index, so offset 32 gives 8.
        return (line / 4);
    }

    /**
     * Put a single message line into the meldetext memory and return the message
     * line
     *
     * @param msgMemory the message memory
     * @param msgLine the line of message
     * @return the offset into the message memory of the line
     * @throws ArrayIndexOutOfBoundsException if the text of the line is not
     *         complete according to the display width
     */
    protected int putMessageLine(MessageMemory8 msgMemory, MessageLine msgLine) throws ArrayIndexOutOfBoundsException
    {
        // The display width property must be an Integer, and it bounds how many characters of text
        // fit on a line.
        int displayWidth = ((Integer) this.fHardware.getProperty("displayWidth")).intValue();
        int[] line = new int[msgMemory.getBlockSize()];
        if (!msgLine.hasParameter())
        {
            // Byte 0 holds the line type: 1 for plain text, 2 for a block parameter, and 3 to 6
            // for time, date, enable time and enable date.
            line[0] = 1;
            // Text that is empty after trimming is not copied, so a blank line is the type byte
            // followed by zeros.
            if (msgLine.getText().trim().length() > 0)
            {
                fillWithText(msgLine, line, 2, displayWidth);
            }
        }
        else
        {
            Block block = msgLine.getBlockParameter().getBlock();
            ParameterItem paraItem = msgLine.getParameterItem();
            int paraItemLength = paraItem.getWidth();
            // The parameter takes part of the line, so a display width of 12 and a parameter width
            // of 4 leave 8 characters of text.
            int textWidth = displayWidth - paraItemLength;
            String paraID = msgLine.getParameterItemIdentifier();
            // Byte 1 is the position of the parameter within the line.
            line[1] = msgLine.getParameterPosition();
            if (paraID.equals("Time"))
            {
                line[0] = 3;
                fillWithText(msgLine, line, 2, textWidth);
            }
            else if (paraID.equals("Date"))
            {
                line[0] = 4;
                fillWithText(msgLine, line, 2, textWidth);
            }
            else if (paraID.equals("EnableTime"))
            {
                line[0] = 5;
                // Text starts later for the enable time and enable date types, at 10 and 12, than
                // for time and date, which start at 2.
                fillWithText(msgLine, line, 10, textWidth);
            }
            else if (paraID.equals("EnableDate"))
            {
                line[0] = 6;
                fillWithText(msgLine, line, 12, textWidth);
            }
            else
            {
                line[0] = 2;
                // Block parameters store the block's program line, its opcode narrowed to a byte
                // and the parameter number in bytes 2 to 4, so their text starts at index 6.
                line[2] = convertToPrgLine(block.getNumber());
                line[3] = (byte) block.getOpcode(fHardware, block.getNumber()); // op-code
                line[4] = msgLine.getParameterItem().getParameterNumber();
                fillWithText(msgLine, line, 6, textWidth);
            }
        }
        // The returned value is the offset chosen by the message memory, which putMessage converts
        // to a line index.
        return msgMemory.putMemoryBlock(line);
    }

    private void fillWithText(MessageLine msgLine, int[] line, int start, int textWidth)
    {
        String messageText = msgLine.getText();
        // Copies at most textWidth characters. If start plus that length exceeds the block size,
        // the write throws the ArrayIndexOutOfBoundsException declared by putMessageLine.
        int length = Math.min(messageText.length(), textWidth);
        byte[] bytes = getMessageBytes(messageText);
        for (int pos = 0; pos < length; pos++)
        {
            line[pos + start] = bytes[pos];
        }
    }

    private byte[] getMessageBytes(String string)
    {
        byte[] bytes = new byte[string.length()];
        for (int i = 0; i < string.length(); i++)
        {
            // Each char is narrowed to its low eight bits, so characters above 0xFF lose their
            // upper bits.
            bytes[i] = (byte) string.charAt(i);
        }
        return bytes;
    }

    public Object visit(SoftkeyParameter parameter)
    {
        // 1 is set in switch mode and 128 when the switch state is on, so a switch that is on
        // gives 0x81.
        int value = parameter.isSwitch() ? 1 : 0;
        value |= parameter.getSwitchState().booleanValue() ? 128 : 0;
        this.fMemory.put(value);
        // The cycle parameter follows in its own byte, then two zero bytes.
        this.fMemory.put(parameter.getParCycle());
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(ShiftRegisterParameter parameter)
    {
        // The selected output bit becomes a one-hot mask, so bit 3 gives 8.
        int value = 1 << parameter.getOutputBit().intValue();
        this.fMemory.put(value);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(AnalogWatchdogParameter parameter)
    {
        // Delta, gain and offset are written as words, then the decimal place and seven zero
        // bytes.
        this.fMemory.putWord(parameter.getDelta());
        this.fMemory.putWord(parameter.getGain());
        this.fMemory.putWord(parameter.getOffset());
        this.fMemory.put(parameter.getDecimalPlace());
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(AnalogDeltaTriggerParameter parameter)
    {
        // Same layout as the analog trigger record: two thresholds, gain, offset, the decimal
        // place and three zero bytes.
        this.fMemory.putWord(parameter.getOnTrigger());
        this.fMemory.putWord(parameter.getOffTrigger());
        this.fMemory.putWord(parameter.getGain());
        this.fMemory.putWord(parameter.getOffset());
        this.fMemory.put(parameter.getDecimalPlace());
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(AmplifierParameter parameter)
    {
        // The gain and offset words are followed by the decimal place and three zero bytes.
        this.fMemory.putWord(parameter.getGain());
        this.fMemory.putWord(parameter.getOffset());
        this.fMemory.put(parameter.getDecimalPlace());
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }
}
