/*
 * Takes one IONameDisplayElement and keeps the UTF-8 byte values of its name 0 (off) and name 1
 * (on) texts, with its width, a position and an index, as a serializable object. The codes are
 * computed once in the constructor, so later changes to the element are not reflected.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.dialog.comp.display.IONameDisplayElement;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class MessageIOStatusTextUTF8EncodingDTO implements Serializable {
	
	private static final long serialVersionUID = 5272873091707206851L;
	
	private int index;
	private int[] offCodes;
	private int[] onCodes;
	private int width;
	private int position;
	
	public MessageIOStatusTextUTF8EncodingDTO (IONameDisplayElement displayElement, int position, int index) {
		
		this.index = index;
		this.position = position;	
		
		this.width=displayElement.getWidth();
		
		// If encoding fails the exception is only printed, and the code arrays can stay null.
		try {
			initialzeCodes(displayElement);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
	}
	
	private void initialzeCodes(IONameDisplayElement displayElement) throws UnsupportedEncodingException{
		
		String offText = displayElement.getName(0);
		String onText = displayElement.getName(1);
		
		offCodes = getUTF8Codes(offText);
		onCodes = getUTF8Codes(onText);
		
	}

	/**
	 * Each byte is masked to 0..255, so 'é' yields {0xC3, 0xA9} rather than negative values. The
	 * array length counts bytes, not characters.
	 */
	private int[] getUTF8Codes(String text) throws UnsupportedEncodingException {
		
		byte[] bytes = text.getBytes("UTF-8");
		
		int[] utf8Codes = new int[bytes.length];
		
		for(int i=0;i<bytes.length;i++){
			 utf8Codes[i]=bytes[i] & 0xff;
		}
		return utf8Codes;
	}

	public int getIndex() {
		return index;
	}

	public int[] getOffCodes() {
		return offCodes;
	}

	public int[] getOnCodes() {
		return onCodes;
	}

	public int getWidth() {
		return width;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
}
