/*
 * Rebuilds message texts and analog, message and timer parameters by reading values back out of
 * the hardware memory images. Each visit method pulls parameter blocks from getParameterMemory()
 * in a fixed order, and that order decides which value lands in which field. For a message
 * parameter, visit resolves the message number into four MessageLine objects taken from the
 * "Meldetext" memory. Lines that show a block value are tied to that block's parameter as
 * listeners.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.AnalogComparatorParameter;
import DE.allevel.ad.logo.model.AnalogTriggerParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.Time2ProtectionParameter;
import DE.allevel.ad.logo.util.MessageLine;
import DE.allevel.ad.logo.util.MessageMemory8;
import DE.allevel.ad.logo.util.ProgramMemory8;
import DE.allevel.ad.logo.util.Util;

/**
 * implements visitor-methods to compile 
 * logo programs with message texts and analog parameters
 */
public class CompilerFromLogo2 extends CompilerFromLogo1 {
		
	/**
	 * factory-method 
	 * constructs a single MessageLine of this message.
	 * @param lineNr the line number of the related line in message memory
	 * @return the constructed MessageLineobject
	 */
	protected MessageLine getMessageLine(int lineNr) {

		MessageLine result = null;			
		// The first int of a line's block is a type marker: 255 means an empty line, 1 means a
		// zero-terminated text, 2 means a block value, and anything else only prints a warning.
		MessageMemory8 msgMemory = ((MessageMemory8)fHardware.getMemory("Meldetext"));		
		int[] line = msgMemory.getMemoryBlock(lineNr);		

		// noncommented MessageLine
		if (line[0] == 255) {			
			result = new MessageLine();			
		}
		// MessageLine with text (at the end)
		else if (line[0] == 1) {			
			byte[] bytes = new byte[line.length];
			new StringBuffer();
			int j;
			// Text bytes start at index 1, so the loop stops with j on the terminating 0; for
			// {1,'A','B',0} it copies indices 1 and 2 and stops at j=3.
			for(j = 1; line[j] != 0; j++) {	
				bytes[j] = (byte) line[j];
			}
			// Turns the stop index into the text length: 3 becomes 2, so exactly bytes 1 to 2 are
			// copied into strBytes.
			j--;
			byte[] strBytes = new byte[j];
			System.arraycopy(bytes, 1, strBytes, 0, j);
			result = new MessageLine();	
			result.setText(new String(strBytes));
		} 
		// MessageLine with value
		else if (line[0] == 2) {	
			result = new MessageLine(); // line with no text
			// line[1] holds a program line number, so the block offset is subtracted before
			// looking up the block in program memory.
			Block block = ((ProgramMemory8)fHardware.getMemory("Program")).getBlock(convertToBlockNumber(line[1]));
			BlockParameter parameter = block.getParameter();
			result.setText(parameter, line[3]);
			// The line registers for both update and set events, so its shown value follows later
			// changes to the block's parameter.
			parameter.addParameterUpdateListener(result);
			parameter.addParameterSetListener(result);
		} else {
			result = new MessageLine();
			System.out.println("Warnung: MessagelineID " + line[0] + " unbekannt");
		}

		return result;
	}
	
	/**
	 * factory-method of MessageLine.
	 * constructs the MessageLines of this message.
	 * @return	the constructed MessageLine[]-object
	 */
	public MessageLine[] getMessageLines(int msgNr){
		int startLine 				= msgNr * 4;
		MessageMemory8 msgMemory 	= ((MessageMemory8)fHardware.getMemory("Meldetext"));		
	
		MessageLine[] msgLines = new MessageLine[4];
		for (int i = 0; i < 4; i++) {
			msgLines[i] = getMessageLine(startLine++);			
			// The number stored is the position 0 to 3 inside the message, not the absolute line
			// in message memory.
			msgLines[i].setLineNumber(i);
		}				
		
		return msgLines;
	}
	
	/** visitor method for AnalogComparatorParameter. */
	public Object visit(AnalogComparatorParameter param) {
		int[] hwMemory = getParameterMemory().getMemoryBlock();
		// Only the first block's marker byte decides protection; the later blocks contribute their
		// bytes 1 and 2 only.
		param.setProtection(hwMemory[0] == 0xF0)	;
		param.setGain(Util.makeSignedWord(hwMemory[1], hwMemory[2]));

		hwMemory = getParameterMemory().getMemoryBlock();		
		param.setOffset(Util.makeSignedWord(hwMemory[1], hwMemory[2]));

		hwMemory = getParameterMemory().getMemoryBlock();
		int trigger = Util.makeSignedWord(hwMemory[1], hwMemory[2]);
		// The comparator stores a single trigger word, which is used as both the on and the off
		// threshold.
		param.setOn(trigger);
		param.setOff(trigger);
		
		return null;
	}

	/** visitor method for AnalogTriggerParameter. */
	public Object visit(AnalogTriggerParameter param) {
		int[] hwMemory = getParameterMemory().getMemoryBlock();
		param.setProtection(hwMemory[0] == 0xF0)	;
		param.setGain(Util.makeSignedWord(hwMemory[1], hwMemory[2]));

		hwMemory = getParameterMemory().getMemoryBlock();		
		param.setOffset(Util.makeSignedWord(hwMemory[1], hwMemory[2]));

		hwMemory = getParameterMemory().getMemoryBlock();
		param.setOnTrigger(Util.makeSignedWord(hwMemory[1], hwMemory[2]));
		
		hwMemory = getParameterMemory().getMemoryBlock();
		param.setOffTrigger(Util.makeSignedWord(hwMemory[1], hwMemory[2]));
		return null;
	}


	/** visitor method for MessageParamter. */
	public Object visit(MessageParameter param) {
		
		int[] hwMemory = getParameterMemory().getMemoryBlock();		
		// The low 7 bits hold the priority and the top bit holds the receipt flag; 0x85 gives
		// priority 5 with receipt set.
		param.setPriority(new Integer(hwMemory[1] & 0x7F)); 
		param.setReceipt((hwMemory[1] & 0x80) > 0);		

		// Byte 2 is the message number, which getMessageLines turns into the first of four lines
		// (number times 4).
		param.setMessage(getMessageLines(hwMemory[2]));			
		return null;
	}
	
	/** visitor method for Time2ProtectionParameter. */
	public Object visit(Time2ProtectionParameter param) {
		int[] hwMemory = getParameterMemory().getMemoryBlock();
		param.setProtection(hwMemory[0] == 0xF0);
		// The first block holds the high timer and the second block holds the low timer, each read
		// from bytes 1 and 2.
		param.getHTimer().setParamTime(getNewTimeObject(hwMemory[1], hwMemory[2]));
		
		hwMemory = getParameterMemory().getMemoryBlock();		
		param.getLTimer().setParamTime(getNewTimeObject(hwMemory[1], hwMemory[2]));
		return null;
	}
	
}
