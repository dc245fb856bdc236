package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InputSimulationParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageLineRTF;

/**
 * A name of an I/O element visible at the display of the real
 * device. Works like a DisplayElement but the getStringValue
 * method is overwritten.
 */
public class IONameDisplayElement implements DisplayElement, MessageResource {
	
	protected boolean fEditable;
	protected int fType;
	protected int fBlockNumber;
	protected int fNameID = -1; // I1 -> 1
	
	protected WiringDiagram fWD;
	
	// two names possible, one for 0, one for 1
	protected int nameBytes[][];
	protected int fCharSet;
	
	/**
	 * 
	 * @param wd - wiringDiagram (needed to get the block)
	 * @param nameID - the ID for display
	 * @param type - the type of element
	 * @param blockNumber - the number of the block in the wiringDiagram
	 */
	public IONameDisplayElement(WiringDiagram wd, int nameID, int type, int blockNumber)  {
		fWD = wd;
		fNameID = nameID;
		fType = type;
		fBlockNumber = blockNumber;
		fEditable = true; // default
		
		// init names
		nameBytes = new int[2][];
		// Each name is a fixed row of eight values, matching getWidth(). getName always reads
		// exactly eight entries, so a shorter row would throw.
		nameBytes[0] = new int[8];
		nameBytes[1] = new int[8];
	}

	public String getStringValue() {
		Block block = getBlock();
		if(block instanceof InputBlock ) {
			// For an input, the name shown follows the simulated binary value. For an output, it
			// follows the block's own binary value. Index 1 selects the name for state 1 and index
			// 0 the name for state 0.
			return getName( ( (InputSimulationParameter) block.getSimulationParameter()).getBinaryValue() ? 1 : 0 );
		} else if ( block instanceof OutputBlock) {
			return getName(block.getBinaryValue() ? 1 : 0);
		} else {
			return "unknown";
		}
	}
	
	public String getName(int index) {
	    StringBuffer nameBuffer = new StringBuffer(8);
	    
	    if(MessageGlobalInfo.isBiWidthCharSet(fCharSet)) {
		    // In bi-width charsets a value above 127 starts a two-byte character and also uses the
		    // next slot. For example [0x41, 0x88, 0x9F, ...] gives one one-byte character and then
		    // one two-byte character, so i advances by 1 and then by 2.
		    for(int i=0; i<8;) {
		        int curByte = nameBytes[index][i];
		        int nextByte = -1;
		        if(i!=7) nextByte = nameBytes[index][i+1];
		        
		        if(curByte<=127) { // new byte is one byte char -> append it
		            nameBuffer.append(
		            		MessageLineRTF.getOneByteString(curByte,fCharSet));
		            i++;
		        } else { // new byte is first byte from two bytes
		            // A lead byte in the last slot has no partner, so it is shown as "?" instead
		            // of reading past the row.
		            if(nextByte==-1) { // was last byte -> append '?'
		                nameBuffer.append("?");
		                
		                i++;
		            } else { // there is a nextByte -> read next byte and create 
		            	nameBuffer.append(MessageLineRTF.getTwoBytesString(curByte,nextByte,fCharSet));
		                i+=2;
		            }
		        }
		    }
	    } else {
		    for(int i=0; i<8;i++) {
		        int curByte = nameBytes[index][i];
	            nameBuffer.append(
	            		MessageLineRTF.getOneByteString(curByte,fCharSet));
		    }
	    }
	    return nameBuffer.toString();
	}
	/**
	 * Returns the bytes of the name. 
	 * @param index - 1 for Ix(1), 0 for Ix(0)
	 * @param charSet
	 * @return
	 */
	public int[] getNameBytes(int index, int charSet) {
	    if(charSet == fCharSet) return nameBytes[index];
	    System.out.println("Error IO displayElement, wrong charset.");
	    return nameBytes[index];
	}
	
	private void setName(int index, String name) {
	}
	public void setNameByte(int index, int[] bytes) {
	    // At most the row length is copied. Longer input is cut off, and shorter input leaves the
	    // remaining old values in place.
	    System.arraycopy(bytes,0,nameBytes[index],0,Math.min(bytes.length,nameBytes[index].length));
	}
	public void setCharSet(int charSet) {
		fCharSet = charSet;
	}
	public int getCharSet() {
		return fCharSet;
	}
	public int getWidth() {
		return 8;
	}
	public int getHeight() {
		return 1;
	}

	public String toString() {
		return "IOname" + fNameID;
	}

	public boolean isEditable() { return fEditable; };
	
	public void setEditable(boolean editable) {
		fEditable = editable;
	}
	
	/**
	 * Returns the ID of the IOName. This is for example 1 for I1
	 * @return ID
	 */
	public int getID() { return fNameID; }
	
	
	/**
	 * @return the type of the Element.
	 */
	public int getType() { return fType; }
	/**
	 * @param newType - A new type; only 6 and 7 are accepted
	 * This will not change anything in the wiringDiagram!
	 */
	public void setType(int newType) {
		if(newType == 6 || newType == 7) {
			fType = newType;
		}
	}
	
	/**
	 * @return The number of the blockobject in the wd
	 */
	public int getNumber() { return fBlockNumber; }
	/**
	 * @param blockNumber - A positive blocknumber
	 * This will not change anything in the wd!
	 */
	public void setNumber(int blockNumber) {
		// Zero or negative numbers are ignored and the old number is kept.
		if(blockNumber>0) {
			fBlockNumber=blockNumber;
		}
	}
	/**
	 * Returns the block if a block in the wiringdiagram is found. 
	 * @return - the block, or null if it is missing
	 */
	public Block getBlock() {
		// Any lookup failure gives null. getStringValue then matches neither input nor output and
		// shows "unknown".
		try {
			return fWD.getBlockByNumberExt(fType,fBlockNumber);
		} catch (Exception e) {
			System.out.print("error occur in name display element, block missing");
		}
		return null;
	}
}
