/*
 * Writes shift register and integer/float conversion parameters into fMemory as fixed-length field
 * sequences, and lays out message texts in a MessageMemoryRTF. For each line of a text,
 * downloadOneMessageBlock writes the line's contents, ticker flag, bar info and IO name info. When
 * the hardware supports eastern IO names, it also stores each IO name element's off and on texts
 * as two padded 24-entry fields in the hardware's IO name Unicode memory. downloadUnicodeMemory
 * runs once, after all lines are written.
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

	public LinkerToLogo8Update1(Hardware hw) {
		super(hw);
	}

	@Override
	public Object visit(ShiftRegisterParameter param) {
		// The output bit becomes a one-bit mask, so bit 3 is written as 8, and the index is stored
		// one higher than its model value; the zeros pad the record.
		fMemory.put(1 << param.getOutputBit().intValue());
		fMemory.put(param.getIndex().intValue() + 1);
		fMemory.put(0);
		fMemory.put(0);
		fMemory.putWord(0);
		return null;
	}

	public Object visit(Integer2FloatParameter param) {
		fMemory.putDoubleWord(Float.floatToIntBits(param.getResolutionValue()));
		fMemory.putWord(param.getAddress().getCurrentValue());
		fMemory.put(param.getDataType() & 1); // Sign
		fMemory.put(param.getDecimalPlace());
		writeDoubleWordOrReference(param.getExtendedInput());
		fMemory.putDoubleWord(0);
		fMemory.putDoubleWord(0);
		return null;
	}

	
	public Object visit(Float2IntegerParameter param) {
		// Unlike the Integer2Float record, the address comes before the resolution bits here, and
		// the extended input slot is filled with zeros.
		fMemory.putWord(param.getAddress().getCurrentValue());
		fMemory.putDoubleWord(Float.floatToIntBits(param.getResolutionValue()));
		fMemory.put(param.getDataType() & 1); // Sign
		fMemory.put(param.getDecimalPlace());
		fMemory.put(0);
		fMemory.put(0);
		fMemory.putDoubleWord(0);
		fMemory.putDoubleWord(0);
		return null;
	}	
	
	@Override
	protected void downloadOneMessageBlock(MessageMemoryRTF msgMemory, int textID, int messageNumber, int charSetID, int charSet, MemoryMessageText msgText) {

		msgMemory.setMessageTextInfo(textID, messageNumber, charSetID, charSet);

		// Bit 7 holds the web server flag, the show destination starts at bit 2 and the ticker
		// type fills the low bits; web on, destination 1 and ticker 2 give 128 | 4 | 2 = 134.
		int messageInfo = (msgText.isShowOnWebServer() ? 1 : 0) << 7;
		messageInfo |= (msgText.getShowDest() << 2);
		messageInfo |= msgText.getTickerType();
		msgMemory.setMsgInfo(textID, messageInfo);

		MemoryMessageLine[] lines = msgText.getMemoryMessageLine();

		for (int j = 0; j < lines.length; j++) {
			// Each text owns MESSAGE_LINES consecutive rows, so line j of text textID starts at
			// column 0 of row textID * MESSAGE_LINES + j.
			msgMemory.getMessageTextMemory().setPosition(textID * MESSAGE_LINES + j, 0);
			writeContents(lines[j], msgMemory.getMessageTextMemory());
			msgMemory.setMsgLineTickerFlag(textID, j, lines[j].isTickerLine());
			writeBarInfo(lines[j].getBarGraphMap(), msgMemory);
			Map nameMapLine = lines[j].getIONameMap();
			writeNameInfo(nameMapLine, msgMemory);
			if (fHardware.supports("supportIDECFS4EasternIONames")) {
				writeIOStatusNameUnicode((MessageLineRTF) lines[j], nameMapLine.keySet().toArray());
			}
		}
		downloadUnicodeMemory(textID, messageNumber, charSetID, charSet, msgText.getMemoryMessageLine());

	}
	
	/**
	 * Pairs the i-th IO name element of the line with the i-th key in indexs, so the keys must
	 * follow the elements' left-to-right order; each key is unboxed as an Integer row number.
	 */
	private void writeIOStatusNameUnicode(MessageLineRTF line, Object[] indexs){
		//get 1 line status name in UNICODE(UTF) form
		List<MessageIOStatusTextUTF8EncodingDTO> dtos=get1LineIOStatusNameUnicodes(line);
		// store the IO Name to memory
		Memory memory=((Logo) fHardware).getMemory("IO Name Unicode Memory");
		int i=0;
		for (MessageIOStatusTextUTF8EncodingDTO dto : dtos) {
			int index=(int) indexs[i];
			int[] off24Bytes =get1IOName24Bytes(dto.getOffCodes());
			memory.setPosition(index, 0); // off status goes to 0-23
			memory.put(off24Bytes);
			int[] on24Bytes=get1IOName24Bytes(dto.getOnCodes());
			memory.setPosition(index, 24); // on status goes to 24-47
			memory.put(on24Bytes);
			i++;
			
		}
	}
	
	/**
	 * Walks the line by jumping over each element's full width, so a wide element is counted once;
	 * empty columns advance by one.
	 */
	private List<MessageIOStatusTextUTF8EncodingDTO> get1LineIOStatusNameUnicodes(MessageLineRTF line) {
		 List<MessageIOStatusTextUTF8EncodingDTO> dtos=new ArrayList<MessageIOStatusTextUTF8EncodingDTO>();
		 int pos = 0; //line char position
		 while(pos < line.getColumnSum()){  //loop the line
			 DisplayElement de = line.getDisplayElement(pos);
			 if(de == null){
				 pos++;
				 continue;
			 }
			 if(de instanceof IONameDisplayElement){
				 IONameDisplayElement oneDisplayElement=(IONameDisplayElement)de;
				dtos.add(new MessageIOStatusTextUTF8EncodingDTO(oneDisplayElement, pos));
			 }
			 pos = de == null ? pos+1 : pos + de.getWidth();
		 }
		 return dtos;
	}

	/**
	 * Fills 24 entries with spaces (32), copies the codes to the front and puts a 0 right after
	 * them when room is left: 5 codes fill entries 0-4, entry 5 becomes 0 and entries 6-23 stay
	 * 32. More than 24 codes make System.arraycopy throw.
	 */
	private int[] get1IOName24Bytes(int[] nameBytes) {
		int[] res = new int[24];
		// fill with " "
		for (int i = 0; i < res.length; i++) {
			res[i] = 32;
		}
		System.arraycopy(nameBytes, 0, res, 0, nameBytes.length);
		if (nameBytes.length < 24) {
			int end = 0;
			res[nameBytes.length] = end; // add the end
		}
		return res;
	}
	
}
