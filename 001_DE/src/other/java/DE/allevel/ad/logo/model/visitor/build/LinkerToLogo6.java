/*
 * Extends the LinkerToLogo5 serializer with record writers for timer, counter, comparator, maths,
 * PWM, watchdog and message blocks, all appending to the shared fMemory stream in a fixed field
 * order. Message blocks also write their text, line flags, bar graph data and I/O name data into
 * the separate "Message RTF" memory taken from the Logo hardware. The character sets, ticker
 * interval and refresh interval go into that memory once, guarded by its fGlobalSettingFinished
 * flag, so the first message block visited decides them. writeLongTimerOrReference writes the
 * four-byte hours value, or a reference word followed by a zero word, for the hours counter.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelPlain;
import DE.allevel.ad.logo.model.AnalogComparatorParameter;
import DE.allevel.ad.logo.model.AnalogMathsParameter;
import DE.allevel.ad.logo.model.AnalogTriggerParameter;
import DE.allevel.ad.logo.model.AnalogWatchdogParameter;
import DE.allevel.ad.logo.model.CamParameter;
import DE.allevel.ad.logo.model.ClockParameter;
import DE.allevel.ad.logo.model.CounterParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.MathDetectionParameter;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.PWMParameter;
import DE.allevel.ad.logo.model.StairsSwitchParameter;
import DE.allevel.ad.logo.model.UnlimitedHours;
import DE.allevel.ad.logo.model.YearClockParameter;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageLineRTF;
import DE.allevel.ad.logo.util.MessageMemoryRTF;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.awt.Point;
import java.util.Map;

public class LinkerToLogo6 extends LinkerToLogo5 {
	public LinkerToLogo6(Hardware hw) {
		super(hw);
	}

	public Object visit(ClockParameter param) {
		// There are only three slots, so a clock with more than three cams throws at days[i]. With
		// fewer cams, the unused day bytes stay 0 and are still written.
		int[] days = new int[3]; //here to store Logo format days mode

		int size = param.getCamCount();
		for (int i = 0; i < size; i++) {
			CamParameter cam = param.getCam(i);
            // An inactive time is written as two 255 bytes; an active one is written as its Logo
            // time with element 1 first, then element 0.
            if (cam.getOnTime().isInactive()) {
                fMemory.put(255);
                fMemory.put(255);
            } else {
                int[] time = cam.getOnTime().getLogoTime();
                fMemory.put(time[1]);
                fMemory.put(time[0]);

            }
            if (cam.getOffTime().isInactive()) {
				fMemory.put(255);
                fMemory.put(255);
            } else {
                int[] time = cam.getOffTime().getLogoTime();
                fMemory.put(time[1]);
                fMemory.put(time[0]);
            }

			// The mode index selects from the cam's available modes, and that mode's Logo code is
			// the day byte saved for the block written after all times.
			days[i] = cam.getAvailableModes()[cam.getMode()].getLogoMode();
		}

		//put days mode
		for (int i = 0; i < days.length; i++) {
			fMemory.put(days[i]);
		}

		fMemory.put(param.getPulse() ? 1 : 0);

        fMemory.put(0);
        fMemory.put(0);
        return null;
    }

	public Object visit(YearClockParameter param) {
		int logoValue[] = param.getOnTime().getLogoTime();
		fMemory.put(logoValue[1]);
		fMemory.put(logoValue[0]);
		// The year is stored as an offset from getYearStart; for example, a start of S and a year
		// of S+7 is written as 7.
		fMemory.put(param.getOnYear().getCurrentValue() - param.getYearStart());

		logoValue = param.getOffTime().getLogoTime();
		fMemory.put(logoValue[1]);
		fMemory.put(logoValue[0]);
        fMemory.put(param.getOffYear().getCurrentValue()  - param.getYearStart());

		// Flag bits are pulse 0x01, yearly 0x40 and every month 0x80, so pulse plus yearly gives
		// 0x41.
		int modeByte = 0;
		if (param.getPulse())
			modeByte |= 0x01;
		if (param.isYearly()) {
			modeByte |= 0x40;
		}
		if (param.isEveryMonth()) {
			modeByte |= 0x80;
		}
		fMemory.put(modeByte);

        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);

		return null;
	}

	public Object visit(AnalogMathsParameter param) {
		writeWordOrReference(param.getP1Properties());
		writeWordOrReference(param.getP2Properties());
		writeWordOrReference(param.getP3Properties());
		writeWordOrReference(param.getP4Properties());


		//put operators; operator priorities are packed two bits each after the output option
		int mode = 3 & param.getEnOutputOptionID();
		for (int i = 0; i < param.getOpNum(); i++) {
			fMemory.put(param.getOperator(i));

			mode <<= 2;
			mode += 3 & param.getOpPRI(param.getOpNum() - i - 1);
		}
		fMemory.put(mode);

		fMemory.put(param.getDecimalPlace());

        fMemory.put(255);
        fMemory.put(0);
        fMemory.put(0);

		return null;
	}

	public Object visit(MathDetectionParameter param) {
		// A referenced block number of zero or less means no reference and leaves 0xff; otherwise
		// the number is turned into a program line.
		int progNr = 0xff;
		if (param.getReferencedBlockNumber() > 0) {
			progNr = convertToPrgLine(param.getReferencedBlockNumber());
		}
		fMemory.put(progNr);

		fMemory.put(param.isAutoResetMode() ? 1 : 0); //on-off
		fMemory.putWord(0xffff); //TP

        // Overflow sets bit 1 and division by zero sets bit 2, so detecting both stores 3.
        int detectedErr = 0;
		if (param.isDetectOverflow())
			detectedErr++;
		if (param.isDetectZeroDivision())
			detectedErr+=2;
		fMemory.put(detectedErr);
        fMemory.put(0);

		return null;
	}


	public Object visit(AnalogComparatorParameter param) {
		writeWordOrReference(param.getOnTrigger());
		writeWordOrReference(param.getOffTrigger());

		fMemory.putWord(param.getGain());
		fMemory.putWord(param.getOffset());

		fMemory.put(param.getDecimalPlace());

        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);

		return null;
	}


	public Object visit(AnalogTriggerParameter param) {
		writeWordOrReference(param.getOn());
		writeWordOrReference(param.getOff());

		fMemory.putWord(param.getGain());
		fMemory.putWord(param.getOffset());
		fMemory.put(param.getDecimalPlace());
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        return null;
	}

	public Object visit(StairsSwitchParameter param) {
		writeTimerOrReference(param.getParamTime());
		writeTimerOrReference(param.getTimeParamToWarning());
		writeTimerOrReference(param.getWarningTimeParam());

        fMemory.put(0);
        fMemory.put(0);

		return null;
	}

	public Object visit(HoursCounterParameter param) {
		// The start value in minutes is a double word; the interval follows through
		// writeLongTimerOrReference.
		fMemory.putDoubleWord(param.getOTStart_Minute());

        writeLongTimerOrReference(param.getMIProperties());

		fMemory.put(0);
		fMemory.put(0);

        fMemory.put(param.isOutputIndependentOfEn() ? 1 : 0);
        fMemory.put(0);

		fMemory.putDoubleWord(0);
		fMemory.putDoubleWord(0);

		return null;
	}

	public Object visit(CounterParameter param) {
        // The on and off thresholds each take a double word or a reference, and the start value is
        // always written as a literal double word.
        writeDoubleWordOrReference(param.getOn());
        writeDoubleWordOrReference(param.getOff());

		fMemory.putDoubleWord(param.getStartValue().getCurrentValue());

        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);

		return null;
	}

	public Object visit(PWMParameter param) {
		// The period comes first as a timer or reference, then the gain, offset and range words,
		// then the timebase, sensor type and decimal place bytes.
		writeTimerOrReference(param.getParamTime());

		fMemory.putWord(param.getGain());
		fMemory.putWord(param.getOffset());
		fMemory.putWord(param.getRangeMin());
		fMemory.putWord(param.getRangeMax());

        fMemory.put(param.getTimebase());
        fMemory.put(param.getSensorType());
        fMemory.put(param.getDecimalPlace());
        fMemory.put(0);

		fMemory.putWord(0);
		fMemory.putWord(0);
		return null;
	}

	public Object visit(AnalogWatchdogParameter param) {
		writeWordOrReference(param.getDeltaTrigger01());
		writeWordOrReference(param.getDeltaTrigger02());

		fMemory.putWord(param.getGain());
		fMemory.putWord(param.getOffset());

        fMemory.put(param.getDecimalPlace());
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);

        return null;
    }


	public void putMessageTextAndGlobalSetting(MessageParameter param) throws ArrayIndexOutOfBoundsException {
        // put Message global setting according message memory
		MessageMemoryRTF msgMemory = (MessageMemoryRTF) ((Logo) fHardware).getMemory("Message RTF");
        MessageGlobalInfo msgGlobalInfo = param.getBlock().getWiringDiagram().getMessageGlobalInfo();
        int[] charSet = {msgGlobalInfo.getSelectedCharSet(0), msgGlobalInfo.getSelectedCharSet(1)};
        // Global message settings are written only the first time for this memory, so later
        // message blocks cannot change them.
        if (!msgMemory.fGlobalSettingFinished) {
		    msgMemory.setCharacterSets(charSet[0], charSet[1]);
            msgMemory.setCharacterSetCur(msgGlobalInfo.getCurCharSetID());
		    msgMemory.setTickerInterval(msgGlobalInfo.getTickerInterval());
		    msgMemory.setAnalogRefreshInterval(msgGlobalInfo.getAnalogRefreshInterval());
            msgMemory.fGlobalSettingFinished = true;
        }

        //create MessageTextRTF-message model and DisplayModel
        if (!param.isRTF()) {
            int textID = param.getMsgNumber();
            MessageParameter.MessageText newText = new MessageParameter.MessageText(textID, 1, param);
            MessageParameterDisplayModelPlain preModel = new MessageParameterDisplayModelPlain(param);
            DisplayElement dispElement = null;
            Point point = new Point();
            for (int y = 0; y < preModel.getDisplayDimension().height; y++) {
                // x advances by each element's width, so an element spanning several columns is
                // placed once at its start column, and an empty cell advances by one.
                for (int x = 0; x < preModel.getDisplayDimension().width; ) {
                    point.setLocation(x, y);
                    dispElement = preModel.getElementAt(point);
                    if (dispElement != null) {
                        newText.getMessageLineRTF()[y].setDisplayElement(dispElement, x);
                        x += dispElement.getWidth();
                    } else x++;
                }
            }
            downloadOneMessageBlock(msgMemory, textID, param.getMsgNumber(), 0, charSet[0], newText);
        } else {
            // An RTF message may hold up to two texts; text i is written with character set slot
            // i, and a null text is skipped.
            for (int i=0;i<2;i++){
                if (param.getMessageRTF(i)!=null) {
                    int textID = param.getMessageRTF(i).getTextID();
                    downloadOneMessageBlock(msgMemory, textID, param.getMsgNumber(), i, charSet[i], param.getMessageRTF(i));
                }
            }
        }

	}

    private void downloadOneMessageBlock (MessageMemoryRTF msgMemory, int textID, int  messageNumber, int charSetID, int charSet, MessageParameter.MessageText msgText) {
        msgMemory.setMessageTextInfo(textID, messageNumber, charSetID, charSet);

		// Ticker type sits in bit 0 and show destination in the bits above it; for example,
		// destination 1 with ticker 1 gives 3.
		int messageInfo = msgText.getShowDest();
	    messageInfo <<= 1;
	    messageInfo |= msgText.getTickerType();
		msgMemory.setMsgInfo(textID, messageInfo);

        MessageLineRTF[] lines = msgText.getMessageLineRTF();
        //write message contents and correspond info
        for (int j = 0; j < lines.length; j++) {
            msgMemory.getMessageTextMemory().setPosition(
                    textID*4+j, 0);
            msgMemory.getMessageTextMemory().put(
                    lines[j].getContentsBytes());

            msgMemory.setMsgLineTickerFlag(textID, j, lines[j].isTickerLine());

            writeBarInfo(lines[j].getBarGraphMap(), msgMemory);
            writeNameInfo(lines[j].getIONameMap(), msgMemory);
        }
    }

    /**
     * Each key is an Integer position in the bar graph memory, and its int array is written
     * starting at column 0 of that position.
     */
    protected void writeBarInfo ( Map barMapLine, MessageMemoryRTF msgMemory) {
        Object [] keys = barMapLine.keySet().toArray();
        for (int i=0; i<keys.length; i++) {
            int[] value = (int[])barMapLine.get(keys[i]);
            msgMemory.getBarGraphMemory().setPosition(((Integer)keys[i]).intValue(), 0);
            msgMemory.getBarGraphMemory().put(value);
        }
    }

    /**
     * This works like writeBarInfo but targets the I/O status name memory.
     */
    protected void writeNameInfo ( Map nameMapLine, MessageMemoryRTF msgMemory) {
        Object [] keys = nameMapLine.keySet().toArray();
        for (int i=0; i<keys.length; i++) {
            int[] value = (int[])nameMapLine.get(keys[i]);
            msgMemory.getIO_StatusNameMemory().setPosition(((Integer) keys[i]).intValue(), 0);
            msgMemory.getIO_StatusNameMemory().put(value);
        }
    }

	public Object visit(MessageParameter param) {
		// The receipt flag sets bit 0x80 on top of the priority; for example, priority 5 with
		// receipt gives 0x85.
		int value = param.getPriority();
		if (param.isReceipt()) {
			value |= 0x80;
		}
        fMemory.put(value);
        fMemory.put(param.getMsgNumber());
        fMemory.put(0);
        fMemory.put(0);

        //create MessageTextRTF-message model
        putMessageTextAndGlobalSetting(param);
		return null;
	}

    protected void writeLongTimerOrReference(TimeValueProperties value) {
        if (value.isReference()) {
            // Element 1 becomes a program line, and the top two bits of element 0 (mask 0xc0) are
            // merged in by Util.makeSignedWord; the zero word after it fills the second half of
            // the slot.
            int[] logoValue = value.getCurrentValue().getLogoTime();
            int refValue = convertToPrgLine(logoValue[1]);
            refValue = Util.makeSignedWord( (logoValue[0] & 0xc0), refValue);
            fMemory.putWord(refValue);
            fMemory.putWord(0);
        } else {
            // A literal value must be an UnlimitedHours, or the cast fails; its four time bytes
            // are written from element 3 down to element 0.
            int[] time = ((UnlimitedHours) value.getCurrentValue()).getLogoTime();

            fMemory.put(time[3]);
            fMemory.put(time[2]);
            fMemory.put(time[1]);
            fMemory.put(time[0]);


        }
    }
}
