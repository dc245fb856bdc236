package DE.allevel.ad.logo.dialog.comp.display;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.MessageParameter;

import java.io.IOException;

/**
 * Special drawable display element class. 
 * 
 * @see DisplayElement
 * 
 */
public class SpecialDrawableDisplayElement extends
		DefaultDisplayElement {
    
	/**
	 * Key into the special characters table. The user object is derived from it and never written.
	 */
	private int fCharCode;
	

	/**
	 * Default constructor for StorableInput/Output
	 */
	public SpecialDrawableDisplayElement() {    	
	}
	
	/**
	 * Create a new special drawable display element
	 * 
	 * @param displayedText the text to be displayed
	 */
	public SpecialDrawableDisplayElement(String displayedText, int charCode, int width, int height) {
		super(displayedText, width, height);
		fCharCode = charCode;
		// The user object is looked up from the character code, and again on read.
		fUserObject = MessageParameter.getSpecialCharactersTable().get(fCharCode);
	}
	
	
	/**
	 * Get the special char code
	 * @return integer of char
	 */
	public int getCharCode(){
		return fCharCode;
	}
	
	/**
	 * @see CH.ifa.draw.util.Storable#read(StorableInput)
	 */
	@Override
	public void read(StorableInput dr) throws IOException {
		// Order must match write: width, height, editable, char code. The displayed text is not
		// stored.
		fWidth = dr.readInt();
		fHeight = dr.readInt();
		fEditable = dr.readBoolean();
		fCharCode = dr.readInt();
		fUserObject = MessageParameter.getSpecialCharactersTable().get(fCharCode);
	}

	/**
	 * @see CH.ifa.draw.util.Storable#write(StorableOutput)
	 */
	@Override
	public void write(StorableOutput dw) {
		dw.writeInt(fWidth);
		dw.writeInt(fHeight);
		dw.writeBoolean(fEditable);
		dw.writeInt(fCharCode);
	}
}
