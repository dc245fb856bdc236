/*
 * Turns a text display element into a line record: the constructor stores the position and the
 * element's width, then converts the element's user object text to unsigned UTF-8 byte values, and
 * the setters can replace any of the three fields afterwards.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.dialog.comp.display.TextDisplayElement;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

// Holds the data of one line of a message text: its position, its width and
// the UTF-8 encoded bytes of its text.

public class MessageLineTextUTF8EncodingDTO implements Serializable
{
    private static final long serialVersionUID = 7142284934266777860L;
    
    protected int index;
    protected int[] codes;
    protected int width;
    
    public MessageLineTextUTF8EncodingDTO(TextDisplayElement displayElement, int position)
    {
        this.index = position;
        this.width = displayElement.getWidth();
        try
        {
            initialzeCodes(displayElement);
        }
        catch (UnsupportedEncodingException e)
        {
            // On failure codes stays null; Java guarantees UTF-8 support, so this branch is not
            // reached in practice.
            e.printStackTrace();
        }
    }
    
    protected void initialzeCodes(TextDisplayElement displayElement)
    throws UnsupportedEncodingException
    {
        // Throws NullPointerException if the element's user object is null.
        String text = displayElement.getUserObject().toString();
        byte[] bytes = text.getBytes("UTF-8");
        this.codes = new int[bytes.length];
        for (int i=0; i < bytes.length; i++)
        {
            // Masking turns Java's signed bytes into 0-255: the UTF-8 bytes 0xC3 0xA9 of 'é'
            // become 195 and 169 instead of -61 and -87.
            this.codes[i] = bytes[i] & 0x000000FF;
        }
    }
    
    public int getIndex()
    {
        return this.index;
    }
    
    public int[] getCodes()
    {
        return this.codes;
    }
    
    public int getWidth()
    {
        return this.width;
    }
    
    public void setIndex(int index)
    {
        this.index = index;
    }
    
    public void setCodes(int[] codes)
    {
        this.codes = codes;
    }
    
    public void setWidth(int width)
    {
        this.width = width;
    }
}
