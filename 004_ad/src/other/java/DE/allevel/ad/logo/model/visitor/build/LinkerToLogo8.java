/*
 * Extends LinkerToLogo7 to write parameter records and message texts into the hardware download
 * memories. Each visit method appends a fixed-order record to fMemory, with reserved and padding
 * fields written as zeros. For a message parameter, visit writes its short record, then
 * putMessageGlobalSetting fills the shared "Message RTF" memory once, and putMessageText builds
 * each text's lines and element DTOs before downloadOneMessageBlock writes them. The "Message RTF"
 * and "Message Unicode Memory" areas both address a text row as textID * MESSAGE_LINES + line.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelPlain;
import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelRTF;
import DE.allevel.ad.logo.dialog.comp.display.RectangleElementsDisplayModel;
import DE.allevel.ad.logo.model.AnalogDeltaTriggerParameter;
import DE.allevel.ad.logo.model.AstronomicalClockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageLineRTF;
import DE.allevel.ad.logo.util.MessageLineTextUTF8EncodingDTO;
import DE.allevel.ad.logo.util.MessageMemory8;
import DE.allevel.ad.logo.util.MessageMemoryRTF;
import DE.allevel.ad.logo.util.MessageUnicodeMemory_V8;

import java.awt.Point;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class LinkerToLogo8 extends LinkerToLogo7 {

    public LinkerToLogo8(Hardware hw) {
        super(hw);
        MESSAGE_LINES = 6;
    }

    @Override
    public Object visit(AstronomicalClockParameter param) {
        // longitude
        AstronomicalClockParameter.Theodolite longi = param.getLongitude();
        fMemory.put(longi.getSecond());
        fMemory.put(longi.getMinute());
        fMemory.put(longi.getDegree());
        fMemory.put(longi.getDir());

        // latitude
        AstronomicalClockParameter.Theodolite lati = param.getLatitude();
        fMemory.put(lati.getSecond());
        fMemory.put(lati.getMinute());
        fMemory.put(lati.getDegree());
        fMemory.put(lati.getDir());

        int timeZone = param.getTimeZone().getCurrentValue();
        // The time zone is sign-magnitude: bit 7 marks a negative value and the low bits hold the
        // magnitude, so -5 becomes 0x80 + 5 = 0x85 and +3 stays 3.
        fMemory.put(((timeZone >= 0) ? 0 : 0x80) + Math.abs(timeZone));
        fMemory.put(param.getSunriseOffset().getCurrentValue());
        fMemory.put(param.getSunsetOffset().getCurrentValue());
        fMemory.put(param.getLocationIndex());
        // A city name goes into the 16-byte name field only for location index 0 and a name other
        // than the localized user-defined label; getBytes uses the platform default charset, and a
        // shorter name is padded with zeros.
        if(param.getLocationIndex() == 0 && param.getCity() != null &&
                !param.getCity().equals(Language.getString("dialog.parameter.astronomical.city.userDefined", "User-defined"))) {
            byte[] namesArr = param.getCity().getBytes();
            for(int i=0; i<namesArr.length; i++) {
                fMemory.put(namesArr[i]);
            }
            
            for(int i = namesArr.length; i < 16; i++) {
                fMemory.put(0);
            }
        } else {
            for(int i = 0; i < 16; i++) {
                fMemory.put(0); //RTC-name, 16 Bytes
            }
        }
        fMemory.put(0);  //Reserved
        fMemory.put(0);  //Reserved
        fMemory.putWord(0);  //Reserved
        fMemory.putWord(0);  //Reserved
        fMemory.putWord(0);  //Reserved
        fMemory.putWord(0);  //Reserved
        return null;
    }

    @Override
    public Object visit(MessageParameter param) {
        // Bit 7 of the priority byte flags a receipt, e.g. priority 3 with receipt gives 0x83.
        int value = param.getPriority();
        if (param.isReceipt()) value |= 0x80;

        // Only these bytes and the trailing reserved ones go to fMemory; the global settings and
        // the text written in between go to the separate message memories.
        fMemory.put(value);  //Priority
        fMemory.put(param.getMsgNumber());  //Message Nr
        fMemory.put(0); //Reserved
        fMemory.put(0); //Reserved 
        fMemory.put(0); //Reserved

        // Writing the msgGlobalSetting to memory
        putMessageGlobalSetting(param);

        // Writing the TextID, Ticker Type, Digital InputName, Digital/Analog BarGraph
        // to special registers
        putMessageText(param);

        fMemory.put(0);  //Reserved
        fMemory.putWord(0);  //Reserved
       
        return null;
    }

    @Override
    public void putMessageText(MessageParameter param) throws ArrayIndexOutOfBoundsException {

        // The cast needs the hardware to be a Logo whose "Message RTF" memory is a
        // MessageMemoryRTF, otherwise a ClassCastException is thrown.
        MessageMemoryRTF msgMemory = (MessageMemoryRTF) ((Logo) fHardware)
                .getMemory("Message RTF");

        MessageGlobalInfo msgGlobalInfo = param
                .getBlock()
                .getWiringDiagram()
                .getMessageGlobalInfo();
        int[] charSet = {msgGlobalInfo.getSelectedCharSet(0),
              msgGlobalInfo.getSelectedCharSet(1)};

        if(!param.isRTF())
        {
            // A plain message has a single text whose ID is the message number, downloaded in
            // character-set slot 0, and its lines are filled here from the plain display model.
            int textID = param.getMsgNumber();
            MessageParameter.MessageText newText = new MessageParameter.MessageText(textID, 1, param);
            MessageParameterDisplayModelPlain preModel = new MessageParameterDisplayModelPlain(
                    param);
            DisplayElement dispElement = null;
            Point point = new Point();
            // Each display row y indexes the new text's line array, so the model height must not
            // exceed that array's length or an ArrayIndexOutOfBoundsException follows.
            for (int y = 0; y < preModel.getDisplayDimension().height; y++) {
                MessageLineRTF messageLineRTF = newText.getMessageLineRTF()[y];

                for (int x = 0; x < preModel.getDisplayDimension().width;) {
                    point.setLocation(x, y);
                    dispElement = preModel.getElementAt(point);
                    if (dispElement != null) {
                        
                        messageLineRTF.setDisplayElement(dispElement, x);

                        x += dispElement.getWidth();
                    } else {
                        x++;
                    }
                }

                // A failure is only printed and the loop moves on, so that row is downloaded with
                // whatever DTOs were added before the failure.
                try {
                    createUnicodeDtos(preModel, messageLineRTF);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                
                
            }
            downloadOneMessageBlock(msgMemory, textID, param.getMsgNumber(), 0, charSet[0], newText);
        }
        else
        {
            // An RTF message has up to two texts, one per character-set slot; a null slot is
            // skipped.
            for(int i=0; i < 2; i++)
            {
                MessageParameter.MessageText messageRTF = param.getMessageRTF(i);
                if(messageRTF != null)
                {
                    int textID = messageRTF.getTextID();

                    // Show destination 2 selects the TD form of the RTF display model; unlike the
                    // plain branch, no display elements are set here, only DTOs are built.
                    boolean isForTD = param.getMessageRTFs()[i].getShowDest() == 2;
                    MessageParameterDisplayModelRTF preModel = new MessageParameterDisplayModelRTF(
                            param, i, isForTD);

                    for (int y = 0; y < getDisplayHeight(preModel, messageRTF); y++)
                    {
                        MessageLineRTF messageLineRTF = messageRTF.getMessageLineRTF()[y];

                        try {
                            createUnicodeDtos(preModel, messageLineRTF);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    downloadOneMessageBlock(msgMemory, textID, param.getMsgNumber(), i, charSet[i], messageRTF);              
                }
            }
        }
    }

    protected int getDisplayHeight(MessageParameterDisplayModelRTF preModel, MessageParameter.MessageText messageRTF) {
        // Caps the rows walked at the smaller of the text's line count and the model height, e.g.
        // 6 lines on a 4-row model gives 4, so neither index runs past its end.
        return Math.min(messageRTF.getMessageLineRTF().length, preModel.getDisplayDimension().height);
    }

    protected void createUnicodeDtos(RectangleElementsDisplayModel preModel, MessageLineRTF messageLineRTF) throws UnsupportedEncodingException {
        for(int x =0; x < preModel.getDisplayDimension().width;) 
        {
            DisplayElement dispElement = null;
            Point point = new Point();
            point.setLocation(x, messageLineRTF.getLineNumber());
            dispElement = preModel.getElementAt(point);
            if(dispElement != null)
            {
                // Only a DefaultDisplayElement gets a DTO, keyed by its start column; other
                // elements are stepped over by their width, so this call appends DTOs in rising
                // column order.
                if(dispElement instanceof DefaultDisplayElement)
                {
                    DefaultDisplayElement defaultElement = (DefaultDisplayElement) dispElement;
                    messageLineRTF.addDto(new MessageLineTextUTF8EncodingDTO(defaultElement, x));
                }
                x += dispElement.getWidth();
            }
            else
            {
                x++;
            }
        }
    }

    @Override
    protected void downloadOneMessageBlock(MessageMemoryRTF msgMemory, int textID, int messageNumber, int charSetID, int charSet, MessageParameter.MessageText msgText) {
        {
            msgMemory.setMessageTextInfo(textID, messageNumber, charSetID, charSet);
    
            // Bit 7 is the web server flag, showDest is shifted to bit 2 and the ticker type is
            // ORed into the low bits; web server on, showDest 1, ticker 2 gives 0x80|0x04|0x02 =
            // 0x86.
            int messageInfo = (msgText.isShowOnWebServer() ? 1 : 0) << 7;
            messageInfo |= msgText.getShowDest() << 2;
            messageInfo |= msgText.getTickerType();
            msgMemory.setMsgInfo(textID, messageInfo);

            MessageLineRTF[] lines = msgText.getMessageLineRTF();
            for (int j = 0; j < lines.length; j++) 
            {
                msgMemory.getMessageTextMemory().setPosition(textID * MESSAGE_LINES + j, 0);
                writeContents(lines[j], msgMemory.getMessageTextMemory());
                msgMemory.setMsgLineTickerFlag(textID, j, lines[j].isTickerLine());

                writeBarInfo(lines[j].getBarGraphMap(), msgMemory);
                writeNameInfo(lines[j].getIONameMap(), msgMemory);
            }

            downloadUnicodeMemory(textID, messageNumber, charSetID, charSet, lines);
        }
    }

    protected void downloadUnicodeMemory(int textID, int messageNumber, int charSetID, int charSet, MessageLineRTF[] lines) {
        MessageUnicodeMemory_V8 msgUnicodeMemory = (MessageUnicodeMemory_V8) ((Logo) fHardware)
                .getMemory("Message Unicode Memory");

        msgUnicodeMemory.setMessageUnicodeTextInfo(textID, messageNumber, charSetID, charSet);

        for (int j = 0; j < lines.length; j++) {
            msgUnicodeMemory.getMessageUnicodeTextMemory().setPosition(textID * MESSAGE_LINES + j, 0);
            writeUnicodeContents(lines[j], msgUnicodeMemory.getMessageUnicodeTextMemory());
            // Clearing after the write lets the next createUnicodeDtos call for this line start
            // from an empty list.
            lines[j].getDtos().clear();
        }
    }

    private void writeUnicodeContents(MessageLineRTF messageLineRTF, MessageMemory8 messageUnicodeTextMemory)
    {
        messageUnicodeTextMemory.put(getUnicodeArray(messageLineRTF));
    }

    @Override
    protected void writeContents(MessageLineRTF line, MessageMemory8 textMemory)
    {
        textMemory.put(line.getContentsBytes());
    }

    private int[] getUnicodeArray(MessageLineRTF line) {
        // A fixed 96-entry row, space-filled so unused columns read as blanks.
        int[] res = new int[96];
        for(int i= 0; i < res.length; i++)
        {
            res[i] = ' ';
        }
        int validSum = 0;
        int copyfrom = 0;
        int[] contentsBytes = new int[line.getContentsBytes().length];
        List<MessageLineTextUTF8EncodingDTO> dtos = line.getDtos();
        // DTOs must be in rising index order: for each, the gap since the last copy is copied,
        // then its codes; the source cursor skips the element's width while the output cursor
        // grows by the code count, e.g. from 0,0 a DTO at index 3, width 1, with 2 codes fills
        // res[0..2], then res[3..4], leaving copyfrom 4 and validSum 5.
        for(int i=0; i< dtos.size(); i++)
        {
            MessageLineTextUTF8EncodingDTO dto = dtos.get(i);
            int length = dto.getIndex() - copyfrom;
            // A DTO index below copyfrom gives a negative length and arraycopy throws; the copied
            // total must also fit in 96 entries.
            System.arraycopy(contentsBytes, copyfrom, res, validSum, length);
            System.arraycopy(dto.getCodes(), 0, res, validSum + length, dto.getCodes().length);
            copyfrom = copyfrom + length + dto.getWidth();
            validSum = validSum + length + dto.getCodes().length;
        }

        // Any zero left in res, from a gap or from the codes, is shown as a space.
        for(int i = 0; i < res.length; i++)
        {
            if(res[i] == 0)
            {
                res[i] = ' ';
            }
        }
        return res;
    }

    @Override
    public Object visit(AnalogDeltaTriggerParameter param) {
        // Five words, then the decimal-place byte, then zero padding; this order is the record
        // layout.
        fMemory.putWord(param.getOnTrigger());
        fMemory.putWord(param.getOffTrigger());
        fMemory.putWord(param.getGain());
        fMemory.putWord(param.getOffset());
        fMemory.putWord(param.getDelta());
        fMemory.put(param.getDecimalPlace());    
        fMemory.put(0);     //four byte word alignment
        fMemory.putWord(0);     //four byte word alignment
        fMemory.putWord(0);     //four byte word alignment
        return null;
    }

    @Override
    public void putMessageGlobalSetting(MessageParameter param) throws ArrayIndexOutOfBoundsException {

        MessageMemoryRTF msgMemory = (MessageMemoryRTF) ((Logo) fHardware)
                .getMemory("Message RTF");

        // The flag lives on the shared memory object, so only the first message parameter visited
        // writes the global settings; later ones, even with different global info, leave them as
        // they are.
        if (!msgMemory.fGlobalSettingFinished) {
            MessageGlobalInfo msgGlobalInfo = param
                    .getBlock()
                    .getWiringDiagram()
                    .getMessageGlobalInfo();
            int[] charSet = {msgGlobalInfo.getSelectedCharSet(0),
                        msgGlobalInfo.getSelectedCharSet(1)};
            msgMemory.setCharacterSets(charSet[0], charSet[1]);

            msgMemory.setCharacterSetCur(msgGlobalInfo.getCurCharSetID());

            msgMemory.setTickerInterval(msgGlobalInfo.getTickerInterval());
            msgMemory.setAnalogRefreshInterval(msgGlobalInfo
                    .getAnalogRefreshInterval());
            msgMemory.setMessageline(param.getBlock().getWiringDiagram()
                    .getMessageGlobalInfo().getLineSetting());

            msgMemory.fGlobalSettingFinished = true;
        }
    }
}
