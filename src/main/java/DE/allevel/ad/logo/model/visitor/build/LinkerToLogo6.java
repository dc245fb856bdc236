/*
 * Turns block parameters into the fixed byte records of the program image, overriding the
 * LinkerToLogo5 record layouts. Each visit method appends its fields to fMemory in a fixed order,
 * pads the record with zero bytes and returns null. Message blocks also fill the separate "Message
 * RTF" memory taken from the hardware. The global display settings go there first, then each
 * text's info, line contents, ticker flags, bar-graph entries and I/O-name entries. MESSAGE_LINES
 * sets how many line slots each text owns in that memory, and subclasses may change it.
 */
package DE.allevel.ad.logo.model.visitor.build;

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
import DE.allevel.ad.logo.model.MemoryMessageLine;
import DE.allevel.ad.logo.model.MemoryMessageText;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.PWMParameter;
import DE.allevel.ad.logo.model.StairsSwitchParameter;
import DE.allevel.ad.logo.model.UnlimitedHours;
import DE.allevel.ad.logo.model.YearClockParameter;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageMemory8;
import DE.allevel.ad.logo.util.MessageMemoryRTF;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.util.Map;

public class LinkerToLogo6 extends LinkerToLogo5
{
  protected int MESSAGE_LINES = 4;

  public LinkerToLogo6(Hardware hw)
  {
    super(hw);
  }

  /**
   * Writes each cam's on time and off time as two bytes, second array element first, or 0xFF 0xFF
   * when the time is inactive. Then come three day-mode bytes, a pulse byte and two zero bytes.
   * The days array holds exactly three entries, so the cam count must be at most 3, and any unused
   * day bytes stay 0.
   */
  public Object visit(ClockParameter param)
  {
    int[] time;
    int[] days = new int[3];

    int size = param.getCamCount();
    for (int i = 0; i < size; i++)
    {
      CamParameter cam = param.getCam(i);

      if (cam.getOnTime().isInactive())
      {
        fMemory.put(0xFF);
        fMemory.put(0xFF);
      }
      else
      {
        time = cam.getOnTime().getLogoTime();
        fMemory.put(time[1]);
        fMemory.put(time[0]);
      }

      if (cam.getOffTime().isInactive())
      {
        fMemory.put(0xFF);
        fMemory.put(0xFF);
      }
      else
      {
        time = cam.getOffTime().getLogoTime();
        fMemory.put(time[1]);
        fMemory.put(time[0]);
      }

      // The cam's mode index selects an entry of its available-modes array, and that entry
      // supplies the code that is stored.
      days[i] = cam.getAvailableModes()[cam.getMode()].getLogoMode();
    }

    for (int i = 0; i < days.length; i++)
    {
      fMemory.put(days[i]);
    }

    fMemory.put(param.getPulse().booleanValue() ? 1 : 0);

    fMemory.put(0);
    fMemory.put(0);

    return null;
  }

  public Object visit(YearClockParameter param)
  {
    int[] logoValue = param.getOnTime().getLogoTime();
    fMemory.put(logoValue[1]);
    fMemory.put(logoValue[0]);
    // The year is stored as an offset from getYearStart, so a year value seven above the start is
    // written as 7.
    fMemory.put(param.getOnYear().getCurrentValue() - param.getYearStart());

    logoValue = param.getOffTime().getLogoTime();
    fMemory.put(logoValue[1]);
    fMemory.put(logoValue[0]);
    fMemory.put(param.getOffYear().getCurrentValue() - param.getYearStart());

    // Bit 0 is pulse, 0x40 is yearly and 0x80 is every month; pulse plus yearly gives 0x41.
    int modeByte = 0;
    if (param.getPulse())
    {
      modeByte |= 1;
    }
    if (param.isYearly())
    {
      modeByte |= 0x40;
    }
    if (param.isEveryMonth())
    {
      modeByte |= 0x80;
    }

    fMemory.put(modeByte);

    fMemory.put(0);
    fMemory.put(0);
    fMemory.put(0);

    return null;
  }
  
  public Object visit(AnalogMathsParameter param)
  {
    writeWordOrReference(param.getP1Properties());
    writeWordOrReference(param.getP2Properties());
    writeWordOrReference(param.getP3Properties());
    writeWordOrReference(param.getP4Properties());
    
    // The mode byte starts with the two-bit enable-output option. Each operator shifts it left by
    // two and adds its two-bit priority, taken from the last operator backwards. With 3 operators,
    // option o and priorities p0, p1, p2, the result is o<<6 | p2<<4 | p1<<2 | p0, so the first
    // operator's priority ends up in the lowest bits.
    int mode = 3&param.getEnOutputOptionID();
    
    for( int i = 0; i<param.getOpNum(); i++)
    {
      fMemory.put(param.getOperator(i));
      mode <<= 2;
      mode += (3&param.getOpPRI(param.getOpNum()-i-1));
    }
    
    fMemory.put(mode);
    fMemory.put(param.getDecimalPlace());    
    fMemory.put(255);
    fMemory.put(0);
    fMemory.put(0);
    
    return null;
  }
  
  public Object visit(MathDetectionParameter param)
  {    
    // 0xFF means no referenced block; a positive block number is mapped to its program line by
    // convertToPrgLine.
    int progNr = 0xFF;
    if(param.getReferencedBlockNumber() > 0)
    {
      progNr = convertToPrgLine(param.getReferencedBlockNumber());
    }
    
    fMemory.put(progNr);
    fMemory.put(param.isAutoResetMode().booleanValue() ? 1 : 0);    
    fMemory.putWord(0xFFFF);
    // Bit 0 flags overflow detection and bit 1 flags division by zero; both set gives 3.
    int detectedErr = 0;
    if(param.isDetectOverflow())
    {
      detectedErr ++;
    }
    
    if(param.isDetectZeroDivision())
    {
      detectedErr += 2;
    }
    fMemory.put(detectedErr);
    fMemory.put(0);
    
    return null;
  }
  
  public Object visit(AnalogComparatorParameter param)
  {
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

  public Object visit(AnalogTriggerParameter param)
  {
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

  public Object visit(StairsSwitchParameter param)
  {
    writeTimerOrReference(param.getParamTime());
    writeTimerOrReference(param.getTimeParamToWarning());
    writeTimerOrReference(param.getWarningTimeParam());
    
    fMemory.put(0);
    fMemory.put(0);

    return null;
  }

  /**
   * The start minute is a double word, and the MI properties follow through
   * writeLongTimerOrReference. The flag for output independent of En sits in the third byte of the
   * next group, and eight zero bytes close the record.
   */
  public Object visit(HoursCounterParameter param)
  {
    fMemory.putDoubleWord(param.getOTStart_Minute());
    writeLongTimerOrReference(param.getMIProperties());

    fMemory.put(0);
    fMemory.put(0);
    fMemory.put(param.isOutputIndependentOfEn().booleanValue() ? 1 : 0);
    fMemory.put(0);

    fMemory.putDoubleWord(0);
    fMemory.putDoubleWord(0);

    return null;
  }

  public Object visit(CounterParameter param)
  {
    writeDoubleWordOrReference(param.getOn());
    writeDoubleWordOrReference(param.getOff());
    fMemory.putDoubleWord((param.getStartValue()).getCurrentValue());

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

  public Object visit(PWMParameter param)
  {
    writeTimerOrReference(param.getParamTime());

    fMemory.putWord(param.getGain());
    fMemory.putWord(param.getOffset());

    fMemory.putWord(param.getRangeMin());
    fMemory.putWord(param.getRangeMax());

    fMemory.put(0);
    fMemory.put(param.getSensorType());
    fMemory.put(param.getDecimalPlace());
    fMemory.put(0);

    fMemory.putWord(0);
    fMemory.putWord(0);

    return null;
  }

  public Object visit(AnalogWatchdogParameter param)
  {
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

  /**
   * A plain message is written as one block, using its message number as text ID and char-set slot
   * 0. It is wrapped so that it offers the MemoryMessageText interface.
   */
  public void putMessageText(MessageParameter param) throws ArrayIndexOutOfBoundsException
  {
    MessageMemoryRTF msgMemory = (MessageMemoryRTF) ((Logo)fHardware).getMemory("Message RTF");
    MessageGlobalInfo msgGlobalInfo = param.getBlock().getWiringDiagram().getMessageGlobalInfo();

    int[] charSet = new int[]
    {
        msgGlobalInfo.getSelectedCharSet(0),
        msgGlobalInfo.getSelectedCharSet(1)
    };

    if (!param.isRTF())
    {
      downloadOneMessageBlock(msgMemory, param.getMsgNumber(), param.getMsgNumber(), 0, charSet[0],
          new MemoryMessageTextWrapper(param));
    }
    else
    // RTF
    {
      // An RTF message has up to two texts, one per char-set slot. Null slots are skipped, and
      // each text uses its own text ID together with the char set of its slot.
      for (int i = 0; i < 2; i++)
      {
        if ( param.getMessageRTF(i) != null )
        {          
          int textID = param.getMessageRTF(i).getTextID();

          downloadOneMessageBlock(msgMemory, textID, param.getMsgNumber(), i, charSet[i], param.getMessageRTF(i));
        }
      }
    }
  }

  /**
   * Writes the char sets, current char-set ID, ticker interval and analog refresh interval into
   * the shared message memory. The flag makes this happen once per memory instance, so only the
   * first message block visited supplies these values.
   */
  public void putMessageGlobalSetting(MessageParameter param)
      throws ArrayIndexOutOfBoundsException
  {
    MessageMemoryRTF msgMemory = (MessageMemoryRTF) ((Logo)fHardware).getMemory("Message RTF");
    if (!msgMemory.fGlobalSettingFinished)
    {
      MessageGlobalInfo msgGlobalInfo = param.getBlock().getWiringDiagram().getMessageGlobalInfo();
      int[] charSet = new int[]
      { msgGlobalInfo.getSelectedCharSet(0), msgGlobalInfo.getSelectedCharSet(1) };

      // write charset
      msgMemory.setCharacterSets(charSet[0], charSet[1]);

      // write current charset ID
      msgMemory.setCharacterSetCur(msgGlobalInfo.getCurCharSetID());

      // write divider
      msgMemory.setTickerInterval(msgGlobalInfo.getTickerInterval());

      // write refresh intervall
      msgMemory.setAnalogRefreshInterval(msgGlobalInfo.getAnalogRefreshInterval());

      msgMemory.fGlobalSettingFinished = true;
    }
  }

  protected void downloadOneMessageBlock(MessageMemoryRTF msgMemory, int textID, int messageNumber, int charSetID,
      int charSet, MemoryMessageText msgText)
  {
    // write message info
    msgMemory.setMessageTextInfo(textID, messageNumber, charSetID, charSet);

    // write display destination and ticker type
    int messageInfo = msgText.getShowDest();
    // Info byte layout: show destination shifted left by one, ticker type in bit 0; destination 2
    // with ticker 1 gives 5.
    messageInfo <<= 1;
    messageInfo |= msgText.getTickerType();
    msgMemory.setMsgInfo(textID, messageInfo);
    // write text contents
    MemoryMessageLine[] lines = msgText.getMemoryMessageLine();
    // The position is reset to the slot for line j before every write, so each line starts at its
    // own slot whatever the length of the line before it.
    for (int j = 0; j < lines.length; j++)
    {
      // keep pointer to beginning of line
      msgMemory.getMessageTextMemory().setPosition(textID * MESSAGE_LINES + j, 0);

      // write contents
      writeContents(lines[j], msgMemory.getMessageTextMemory());

      // write ticker flag
      msgMemory.setMsgLineTickerFlag(textID, j, lines[j].isTickerLine());

      // write IO bar
      writeBarInfo(lines[j].getBarGraphMap(), msgMemory);
      // write IO names
      writeNameInfo(lines[j].getIONameMap(), msgMemory);
    }
  }

  protected void writeContents(MemoryMessageLine line, MessageMemory8 textMemory)
  {
    textMemory.put(line.getContentsBytes());
  }

  /**
   * Map keys are Integer positions in bar-graph memory and values are int arrays written at those
   * positions. Because every entry sets its own position, the map's iteration order does not
   * affect the result, and an empty map writes nothing.
   */
  protected void writeBarInfo(Map barMapLine, MessageMemoryRTF msgMemory)
  {
    Object[] keys = barMapLine.keySet().toArray();
    int[] value;

    for (int i = 0; i < keys.length; i++)
    {
      value = (int[]) barMapLine.get(keys[i]);
      msgMemory.getBarGraphMemory().setPosition(((Integer) keys[i]).intValue(), 0);
      msgMemory.getBarGraphMemory().put(value);
    }

  }

  protected void writeNameInfo(Map nameMapLine, MessageMemoryRTF msgMemory)
  {
    Object[] keys = nameMapLine.keySet().toArray();
    int[] value;

    for (int i = 0; i < keys.length; i++)
    {
      value = (int[]) nameMapLine.get(keys[i]);
      msgMemory.getIO_StatusNameMemory().setPosition(((Integer) keys[i]).intValue(), 0);
      msgMemory.getIO_StatusNameMemory().put(value);
    }
  }

  public Object visit(MessageParameter param)
  {
    // First byte: priority, with bit 7 set for the receipt flag; priority 3 with receipt gives
    // 0x83. The fourth byte is 128 when the new-feature flag is set.
    int value = param.getPriority();
    if (param.isReceipt())
    {
      value |= 0x80;
    }
    fMemory.put(value);
    fMemory.put(param.getMsgNumber());
    fMemory.put(0);
    
    int global = param.getBlock().getWiringDiagram().getMessageGlobalInfo().isFUseNewFeature() ? 128 : 0 ;
    fMemory.put(global);

    // Texts and settings go into the message memory, not fMemory, so this block's fMemory record
    // ends at the byte above.
    putMessageGlobalSetting(param);

    putMessageText(param);

    return null;
  }

  /**
   * A reference is turned into a word by Util.makeWord(logoValue[1], logoValue[0]), mapped to a
   * program line and followed by a zero word. Otherwise the value must be an UnlimitedHours, whose
   * four time bytes are written from the highest index down.
   */
  protected void writeLongTimerOrReference(TimeValueProperties value)
  {
    if (value.isReference())
    {
      int[] logoValue = value.getCurrentValue().getLogoTime();
      int aWord = Util.makeWord(logoValue[1], logoValue[0]);

      fMemory.putWord(convertToPrgLine(aWord));
      fMemory.putWord(0);
    }
    else
    {
      int[] time = ((UnlimitedHours) value.getCurrentValue()).getLogoTime();

      fMemory.put(time[3]);
      fMemory.put(time[2]);
      fMemory.put(time[1]);
      fMemory.put(time[0]);
    }
  }
}
