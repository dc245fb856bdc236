/*
 * Extends LinkerToLogo7 for a later generation that gives each message text six line slots. It has
 * its own record layouts for astronomical clock, message and analog delta trigger blocks. Each
 * message text is written twice: once as byte contents into "Message RTF" and once as Unicode into
 * "Message Unicode Memory", with both copies placed at the same line-slot positions. The one-time
 * global message settings here also include the line setting.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelRTF;
import DE.allevel.ad.logo.model.AnalogDeltaTriggerParameter;
import DE.allevel.ad.logo.model.AstronomicalClockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.MemoryMessageLine;
import DE.allevel.ad.logo.model.MemoryMessageText;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageLineRTF;
import DE.allevel.ad.logo.util.MessageMemory8;
import DE.allevel.ad.logo.util.MessageMemoryRTF;
import DE.allevel.ad.logo.util.MessageUnicodeMemory_V8;

public class LinkerToLogo8 extends LinkerToLogo7
{
  public LinkerToLogo8(Hardware hw)
  {
    super(hw);
    MESSAGE_LINES = 6;
  }

  @Override
  public Object visit(AstronomicalClockParameter param)
  {
    // Longitude and then latitude are each written as second, minute, degree and direction bytes.
    AstronomicalClockParameter.Theodolite longi = param.getLongitude();
    fMemory.put(longi.getSecond());
    fMemory.put(longi.getMinute());
    fMemory.put(longi.getDegree());
    fMemory.put(longi.getDir());
    
    AstronomicalClockParameter.Theodolite lati = param.getLatitude();
    fMemory.put(lati.getSecond());
    fMemory.put(lati.getMinute());
    fMemory.put(lati.getDegree());
    fMemory.put(lati.getDir());
    int timeZone = param.getTimeZone().getCurrentValue();
    // The time zone is stored as sign and magnitude with bit 7 marking negative, so -3 becomes 131
    // and +2 stays 2.
    fMemory.put((timeZone>=0?0:128)+Math.abs(timeZone));
    fMemory.put(param.getSunriseOffset().getCurrentValue());
    fMemory.put(param.getSunsetOffset().getCurrentValue());
    fMemory.put(param.getLocationIndex());
    
    
    // A city name is stored only for location index 0 when the name is not the localized
    // user-defined label. Its bytes come from the platform default charset and are zero-padded to
    // 16. A name longer than 16 bytes is written in full with no padding, and every other case
    // writes 16 zeros.
    if( param.getLocationIndex() == 0 && param.getCity() != null 
    && !param.getCity().equals(Language.getString("dialog.parameter.astronomical.city.userDefined", 
        "User-defined")))
    {      
      byte[] namesArr = param.getCity().getBytes();
      int i;
      for(i=0; i<namesArr.length; i++)
      {
        fMemory.put(namesArr[i]);
      }
      for(i=namesArr.length; i<16; i++)
      {
        fMemory.put(0);
      }
    }
    else
    {
      for(int i=0; i<16; i++)
      {
        fMemory.put(0);
      }
    }
    
    fMemory.put(0);
    fMemory.put(0);
    fMemory.putWord(0);
    fMemory.putWord(0);
    fMemory.putWord(0);
    fMemory.putWord(0);
    return null;
  }
  
  @Override
  public Object visit(MessageParameter param)
  {
    // Same priority and receipt byte and message number as LinkerToLogo6, but the new-feature byte
    // is replaced by zeros. A zero byte and a zero word follow once the texts have been written.
    int value = param.getPriority();
    if (param.isReceipt())
    {
      value |= 0x80;
    }
    fMemory.put(value);
    fMemory.put(param.getMsgNumber());
    fMemory.put(0);
    fMemory.put(0);
    
    fMemory.put(0);

    putMessageGlobalSetting(param);

    putMessageText(param);
    fMemory.put(0);
    fMemory.putWord(0);
    
    return null;
  }
  
  /**
   * Lines shown are capped by the display height, so an 8-line text on a 6-row display gives 6.
   */
  protected int getDisplayHeight(MessageParameterDisplayModelRTF preModel, MessageParameter.MessageText messageRTF)
  {
    return Math.min(messageRTF.getMessageLineRTF().length, preModel.getDisplayDimension().height);
  }
  
  @Override
  protected void downloadOneMessageBlock(MessageMemoryRTF msgMemory, int textID, int messageNumber, int charSetID,
      int charSet, MemoryMessageText msgText)
  {
    // write message info
    msgMemory.setMessageTextInfo(textID, messageNumber, charSetID, charSet);

    // write web server flag, display destination and ticker type
    int messageInfo = (msgText.isShowOnWebServer() ? 1:0)<<7;
    messageInfo |= msgText.getShowDest()<<2;
    messageInfo |= msgText.getTickerType();
    msgMemory.setMsgInfo(textID, messageInfo);
    // write text contents
    MemoryMessageLine[] lines = msgText.getMemoryMessageLine();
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

    // write unicode text
    downloadUnicodeMemory(textID, messageNumber, charSetID, charSet, msgText.getMemoryMessageLine());

  }
  
  protected void downloadUnicodeMemory(int textID, int messageNumber, int charSetID,
      int charSet, MemoryMessageLine[] lines)
  {
    MessageUnicodeMemory_V8 msgUnicodeMemory = (MessageUnicodeMemory_V8) ((Logo)fHardware).getMemory("Message Unicode Memory");
    // write message info
    msgUnicodeMemory.setMessageUnicodeTextInfo(textID, messageNumber, charSetID, charSet);

    // write text contents
    for (int j = 0; j < lines.length; j++)
    {
      // keep pointer to beginning of line
      msgUnicodeMemory.getMessageUnicodeTextMemory().setPosition(textID * MESSAGE_LINES + j, 0);

      // write contents
      writeUnicodeContents(lines[j], msgUnicodeMemory.getMessageUnicodeTextMemory());
    }
  }
  
  private void writeUnicodeContents(MemoryMessageLine messageLineRTF, MessageMemory8 messageUnicodeTextMemory)
  {
    messageUnicodeTextMemory.put(messageLineRTF.getUnicodeArray());
  }

  /**
   * This overload takes a MessageLineRTF. The loop in downloadOneMessageBlock passes
   * MemoryMessageLine values, so overload resolution by static type picks the inherited
   * writeContents there.
   */
  protected void writeContents(MessageLineRTF line, MessageMemory8 textMemory)
  {
    textMemory.put(line.getContentsBytes());
  }
  
  @Override
  public Object visit(AnalogDeltaTriggerParameter param)
  {
    // The on and off triggers are written as plain words, with no reference form, and are followed
    // by gain, offset, delta and the decimal place.
    fMemory.putWord(param.getOnTrigger());
    fMemory.putWord(param.getOffTrigger());
    
    fMemory.putWord(param.getGain());
    fMemory.putWord(param.getOffset());
    fMemory.putWord(param.getDelta());
    fMemory.put(param.getDecimalPlace());
    
    fMemory.put(0);
    fMemory.putWord(0);
    fMemory.putWord(0);
    
    return null;
  }
  
  @Override
  public void putMessageGlobalSetting(MessageParameter param) throws ArrayIndexOutOfBoundsException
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
      
      // The line setting exists only in this generation and is written under the same once-only
      // flag as the other global settings.
      msgMemory.setMessageline(param.getBlock().getWiringDiagram().getMessageGlobalInfo().getLineSetting());
      msgMemory.fGlobalSettingFinished = true;
    }
  }
}
