/*
 * Writes block parameter records and message texts into the linker's memories for this hardware
 * generation. Each visit method appends one parameter record to fMemory, with zero padding after
 * the used fields. downloadOneMessageBlock writes a message's header and each of its lines. On
 * hardware with the Eastern IO name feature it also writes every line's IO status names as 24-code
 * Unicode entries, found by scanning the line's columns.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.IONameDisplayElement;
import DE.allevel.ad.logo.model.Float2IntegerParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Integer2FloatParameter;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.MemoryMessageLine;
import DE.allevel.ad.logo.model.MemoryMessageText;
import DE.allevel.ad.logo.model.ShiftRegisterParameter;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.MessageIOStatusTextUTF8EncodingDTO;
import DE.allevel.ad.logo.util.MessageLineRTF;
import DE.allevel.ad.logo.util.MessageMemoryRTF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LinkerToLogo8Update1 extends LinkerToLogo8 {
	/**
	 * Constructor
	 *
	 * @param hw The hardware for linker
	 */
	public LinkerToLogo8Update1(Hardware hw) {
		super(hw);
	}
	
	@Override
	public Object visit(ShiftRegisterParameter parameter) {
		// One-hot mask of the output bit, so output bit 3 is stored as 8.
		fMemory.put(1 << parameter.getOutputBit().intValue());
		fMemory.put(parameter.getIndex().intValue() + 1); //0-7 or 1-8
		fMemory.put(0);//to fullfill balance to next parameter
		fMemory.put(0);
		fMemory.putWord(0);
		return null;
	}

	public Object visit(Integer2FloatParameter parameter) {
		// Record layout: resolution as raw float bits, address word, low bit of the data type,
		// decimal places, extended input, then two zero double words.
		fMemory.putDoubleWord(Float.floatToIntBits(parameter.getResolutionValue()));
		fMemory.putWord(parameter.getAddress().getCurrentValue());
		fMemory.put(parameter.getDataType() & 1);
		fMemory.put(parameter.getDecimalPlace());

		writeDoubleWordOrReference(parameter.getExtendedInput());
		fMemory.putDoubleWord(0);
		fMemory.putDoubleWord(0);
		return null;
	}

	public Object visit(Float2IntegerParameter parameter) {
		// Unlike the integer-to-float record, the address comes first and there is no extended
		// input; two zero bytes and two zero double words follow the decimal places.
		fMemory.putWord(parameter.getAddress().getCurrentValue());
		fMemory.putDoubleWord(Float.floatToIntBits(parameter.getResolutionValue()));
		fMemory.put(parameter.getDataType() & 1);
		fMemory.put(parameter.getDecimalPlace());
		fMemory.put(0);
		fMemory.put(0);
		fMemory.putDoubleWord(0);
		fMemory.putDoubleWord(0);
		return null;
	}

	@Override
	protected void downloadOneMessageBlock(MessageMemoryRTF msgMemory, int drawingID, int fastID, int msgID, int charSet, MemoryMessageText msgText) {
        msgMemory.setMessageTextInfo(drawingID, fastID, msgID, charSet);
        // Bit 7 is the web server flag, the display destination starts at bit 2, and the ticker
        // type sits in the low bits; shown on web, destination 1 and ticker 2 give 0x80 | 0x04 |
        // 0x02 = 0x86.
        int msgInfo = (msgText.isShowOnWebServer() ? 1 : 0) << 7;
        msgInfo |= msgText.getShowDest() << 2;
        msgInfo |= msgText.getTickerType();
        msgMemory.setMsgInfo(drawingID, msgInfo);

        MemoryMessageLine[] lines = msgText.getMemoryMessageLine();
        for (int j = 0; j < lines.length; j++) {
            // Each line is one row of the text memory, numbered drawingID * MESSAGE_LINES + j, so
            // one message's lines stay together.
            msgMemory.getMessageTextMemory().setPosition(drawingID * MESSAGE_LINES + j, 0);
            writeContents(lines[j], msgMemory.getMessageTextMemory());

			/* Register Line Ticker Setting */
            msgMemory.setMsgLineTickerFlag(drawingID, j, lines[j].isTickerLine());
            writeBarInfo(lines[j].getBarGraphMap(), msgMemory);
            Map nameMapLine = lines[j].getIONameMap();
            writeNameInfo(nameMapLine, msgMemory);
            
            // The cast requires every line of such hardware to be a MessageLineRTF.
            if (fHardware.supports("supportIDECFS4EasternIONames")) {
				writeIOStatusNameUnicode((MessageLineRTF) lines[j]);
			}
        }
        
        // Runs once after all lines, with the whole line array.
        downloadUnicodeMemory(drawingID, fastID, msgID, charSet, msgText.getMemoryMessageLine());
    }
	
	/**
	 * 将针对外部文件中定义的one line的IO状态文本的各种语言的Unicode编码，保存到LOGO!模块中
	 * @param line
	 */
	private void writeIOStatusNameUnicode(MessageLineRTF line) {
		// Off text goes to columns 0-23 and on text to columns 24-47 of the row given by each
		// entry's index.
		List<MessageIOStatusTextUTF8EncodingDTO> dtos = this.get1LineIOStatusNameUnicodes(line);
		Memory memory = ((Logo) fHardware).getMemory("IO Name Unicode Memory");
		for(MessageIOStatusTextUTF8EncodingDTO dto : dtos) {
			int index = dto.getIndex();
			final int[] off24Bytes = this.get1IOName24Bytes(dto.getOffCodes());
			memory.setPosition(index, 0);
			memory.put(off24Bytes);
			
			final int[] on24Bytes = this.get1IOName24Bytes(dto.getOnCodes());
			memory.setPosition(index, 24);
			memory.put(on24Bytes);
		}
	}
	
	private List<MessageIOStatusTextUTF8EncodingDTO> get1LineIOStatusNameUnicodes(MessageLineRTF line){
		List<MessageIOStatusTextUTF8EncodingDTO> dtos = new ArrayList();
		int pos = 0;
		// Columns are walked by element width, so an element spanning several columns is found
		// once, at its first column; empty columns advance by one.
		while(pos <  line.getColumnSum()){
			DisplayElement displayElement = line.getDisplayElement(pos);
			if(displayElement == null) {
				pos++;
				continue;
			}
			if(displayElement instanceof IONameDisplayElement) {
				IONameDisplayElement oneDisplayElement = (IONameDisplayElement)displayElement;
				dtos.add(new MessageIOStatusTextUTF8EncodingDTO(oneDisplayElement, pos, oneDisplayElement.getID()));
			}
			pos = (displayElement == null ? pos + 1 : pos + displayElement.getWidth());
		}
		return dtos;
	}
	
	/**
	 * 获取IO状态文本中的一个IO状态的24个字节
	 * @param nameBytes
	 * @return
	 */
	private int[] get1IOName24Bytes(int[] nameBytes) {
		// Padding is spaces with a 0 terminator right after the codes: 5 codes fill slots 0-4,
		// slot 5 is 0 and slots 6-23 stay 0x20.
		int[] res = new int[24];
		for(int i=0; i<res.length; i++) {
			res[i] = 0x20; //空白
		}
		// More than 24 codes makes arraycopy throw IndexOutOfBoundsException; exactly 24 leaves no
		// terminator.
		System.arraycopy(nameBytes, 0, res, 0, nameBytes.length);
		if(nameBytes.length < 24) {
			int end = (byte)0; 
			res[nameBytes.length] = end;//0
		}
		return res;
	}
	
}
