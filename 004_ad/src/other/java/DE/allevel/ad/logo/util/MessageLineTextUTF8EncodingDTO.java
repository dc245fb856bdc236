package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayElement;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * Serializable snapshot of one display element: its position, width and text as UTF-8 byte values.
 */
public class MessageLineTextUTF8EncodingDTO implements Serializable{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 7142284934266777860L;
	private int index;
	/**
	 * UTF-8 bytes of the display element's text
	 */
	private int codes[];
	private int width;  
	
	public MessageLineTextUTF8EncodingDTO(DefaultDisplayElement drDef, int position) throws UnsupportedEncodingException {
		this.index = position;
		this.width = drDef.getWidth();
		initialzeCodes(drDef);
	}
	
	/**
	 * Stores the UTF-8 bytes of the element's text as unsigned values.
	 */
	private void initialzeCodes(DefaultDisplayElement drDef) throws UnsupportedEncodingException {
		// Throws NullPointerException if the user object is null.
		String str = drDef.getUserObject().toString();
		byte [] bts = null;
		bts = str.getBytes("UTF-8");
		codes =  new int[bts.length];
		for (int i = 0;i<bts.length;i++) {
			// byte -61 becomes 195.
			codes[i]=bts[i] & 0xff;//bt是有符号数如果>127，则是负数。
		}
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @return the codes
	 */
	public int[] getCodes() {
		return codes;
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @param codes the codes to set
	 */
	public void setCodes(int[] codes) {
		this.codes = codes;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}

}
