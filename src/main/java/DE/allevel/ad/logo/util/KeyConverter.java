/*
 * Static helpers without state, applied to texts read from the language files.
 */
package DE.allevel.ad.logo.util;

import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.KeyStroke;

/**
 * Turns the key texts of the language files into key codes: the mnemonic character after a '~'
 * and the accelerator text of a ".accel" key, such as "ctrl S", "Ctrl+Shift+N" or "F5".
 */
public class KeyConverter {

	/**
	 * @param accelString modifiers and key, separated by blanks, '+' or '-'
	 * @return the key stroke, or null where the text names no key
	 */
	public static KeyStroke getKeyStroke(String accelString) {
		StringBuffer normalized = new StringBuffer();
		// Every token but the last is a modifier, lowercased, with "strg" and "control" read as
		// ctrl; the last token is uppercased as the key, so "Strg+Shift+s" becomes "ctrl shift S".
		// A minus key cannot be named, since '-' separates tokens.
		StringTokenizer tokens = new StringTokenizer(accelString.trim(), " +-");
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			if (tokens.hasMoreTokens()) {
				token = token.toLowerCase();
				if (token.equals("strg") || token.equals("control"))
					token = "ctrl";
			} else {
				token = token.toUpperCase();
			}
			normalized.append(normalized.length() == 0 ? "" : " ").append(token);
		}
		return KeyStroke.getKeyStroke(normalized.toString());
	}

	/**
	 * @param character the mnemonic character
	 * @return the key code of its key
	 */
	public static int getKeyEvent(String character) {
		// Only the first character counts; an empty string throws StringIndexOutOfBoundsException.
		return KeyEvent.getExtendedKeyCodeForChar(character.charAt(0));
	}
}
