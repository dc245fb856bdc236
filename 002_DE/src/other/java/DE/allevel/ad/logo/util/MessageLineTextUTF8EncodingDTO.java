/*
 * Turns the text of a display element into its UTF-8 bytes and stores them as unsigned int codes.
 * It keeps them in a serializable object together with the element's width and a caller-given
 * index.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.dialog.comp.display.TextDisplayElement;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class MessageLineTextUTF8EncodingDTO implements Serializable {

    private static final long serialVersionUID = 7142284934266777860L;
    private int index;
    private int[] codes;
    private int width;

    public MessageLineTextUTF8EncodingDTO(
            TextDisplayElement displayElement, int position) {
        index = position;
        width = displayElement.getWidth();

        try {
            // If the encoding is unsupported, the stack trace is printed and codes stays null.
            initialzeCodes(displayElement);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void initialzeCodes(TextDisplayElement displayElement)
            throws UnsupportedEncodingException {
        String text = displayElement.getUserObject().toString();

        byte[] bytes = text.getBytes("UTF-8");
        codes = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Masking keeps each code in 0 to 255, so byte -61 becomes 195; a non-ASCII character
            // gives several codes, so the array can be longer than the text.
            codes[i] = (bytes[i] & 0xFF); // Account for negative Bytes
        }
    }
    
    
    public int getIndex() {
        return index;
    }

    public int[] getCodes() {
        return codes;
    }

    public int getWidth() {
        return width;
    }
    
    public void setIndex(int index) {
        this.index = index;
    }

    public void setCodes(int[] codes) {
        this.codes = codes;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
