/*
 * Turns the text of one display element into byte codes. Nine block and triangle symbols are first
 * swapped for other Unicode symbols, then the text is encoded as UTF-8 and each byte is stored as
 * an unsigned int in the inherited codes array, which is replaced on every call.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.dialog.comp.display.TextDisplayElement;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * Update4 support new codes for Logo8
 */
public class MessageLineTextLogo8Update4EncodingDTO extends MessageLineTextUTF8EncodingDTO implements Serializable {
	private static final long serialVersionUID = 3077964342339723428L;

	public MessageLineTextLogo8Update4EncodingDTO(TextDisplayElement displayElement, int position) {
		super(displayElement, position);
	}

	/**
	 * The path is chosen by exact string equality, so only a text that is exactly one of the nine
	 * symbols is substituted; longer text that contains them is encoded unchanged.
	 */
	@Override
	protected void initialzeCodes(TextDisplayElement displayElement) throws UnsupportedEncodingException {
		String text = displayElement.getUserObject().toString();
		if ( is9SpecialCharacters(text) ) {
			handle9SpecialCharacters(text);
		} else {
			handleUnSpecialCharacters(text);
		}
	}

	private boolean is9SpecialCharacters(String text) {
		boolean result = false;
		if ( text.equals(Character.toString((char)0x2588)) 	// █
			 || text.equals(Character.toString((char)0x25E5))	// ◥
			 || text.equals(Character.toString((char)0x25E4)) 	// ◤
			 || text.equals(Character.toString((char)0x25E3))	// ◣
			 || text.equals(Character.toString((char)0x25E2))	// ◢
			 || text.equals(Character.toString((char)0x25B6))	// ▶
			 || text.equals(Character.toString((char)0x25C0))	// ◀
			 || text.equals(Character.toString((char)0x25BC))   // ▼
			 || text.equals(Character.toString((char)0x25B2))	// ▲
			) {
			
			result = true;
		}
		return result;
	}

	/**
	 * Each of the nine inputs has exactly one substitute; the else-if chain has no fallback, so
	 * text outside the nine would leave codes as it was.
	 */
	private void handle9SpecialCharacters(String text) throws UnsupportedEncodingException {
		String unicodeText = null;
		if (text.equals(Character.toString((char)0x2588))) { 		// big square
			unicodeText = Character.toString((char)0x2591);
		} else if (text.equals(Character.toString((char)0x25E5))) {  // top right
			unicodeText = Character.toString((char)0x25EA);
		} else if (text.equals(Character.toString((char)0x25E4))) {	// top left
			unicodeText = Character.toString((char)0x25E9);
		} else if (text.equals(Character.toString((char)0x25E3))) {	// bottom left
			unicodeText = Character.toString((char)0x25E8);
		} else if (text.equals(Character.toString((char)0x25E2))) {	// bottom right
			unicodeText = Character.toString((char)0x25E7);
		} else if (text.equals(Character.toString((char)0x25B6))) {	// right small triangle
			unicodeText = Character.toString((char)0x25B9);
		} else if (text.equals(Character.toString((char)0x25C0))) {	// left small triangle
			unicodeText = Character.toString((char)0x25C3);
		} else if (text.equals(Character.toString((char)0x25BC))) {	// down small triangle
			unicodeText = Character.toString((char) 0x25BF);
		} else if (text.equals(Character.toString((char)0x25B2))) {	// up small triangle
			unicodeText = Character.toString((char)0x25B5);
		}
		if(unicodeText != null) {
			handleUnSpecialCharacters(unicodeText);
		}
	}

	/**
	 * An empty text gives an empty codes array; "A" gives {65}; the substitute U+2591 encodes to
	 * three bytes and gives {226, 150, 145}.
	 */
	private void handleUnSpecialCharacters(String text)
			throws UnsupportedEncodingException {
		
		byte[] bytes = text.getBytes("UTF-8");
		codes = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// Java bytes are signed, so the mask stops bytes above 0x7F from turning negative;
			// byte 0xE2 is -30 but is stored as 226.
			codes[i] = bytes[i] & 0xff;
		}
	}

}
