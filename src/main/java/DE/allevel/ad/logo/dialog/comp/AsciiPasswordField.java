package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.util.LogoError;

import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Password field that accepts only printable ASCII characters 33..126, up to maxLength characters.
 * Paste does nothing.
 */
public class AsciiPasswordField extends JPasswordField
{

//-----------------------------------------------------------------------
// Embedded Classes
//-----------------------------------------------------------------------

    protected class PasswordDocument extends PlainDocument
    {
//-----------------------------------------------------------------------
// Methods
//-----------------------------------------------------------------------

        /**
         * add entered string to existing content
         * if the result is valid (checked by the outer class),
         * otherwise beep
         * @param offs insertion offset
         * @param str string for insertion
         * @param attr attributes of the string
         * @throws BadLocationException
         * @override
         */
        public void insertString(int offs, String str, AttributeSet attr) throws BadLocationException
        {
            // Validation runs on the text as it would look after the insert. Inserting "X" at
            // offset 1 into "ab" checks "aXb".
            String currentString = getText(0, getLength());
            String tempString = currentString.substring(0, offs) + str + currentString.substring(offs);
             if (isValidString(tempString))
             {
                 super.insertString(offs, str, attr);
             }             
             else
             {
                // Rejected input leaves the document unchanged. The beep follows the error dialog.
                getToolkit().beep();
             }
        }
    }

//-----------------------------------------------------------------------
// Instance Members
//-----------------------------------------------------------------------

    protected int maxLength;

//-----------------------------------------------------------------------
// Methods
//-----------------------------------------------------------------------

    /**
     * constructor
     *
     * @param maxLength maximum length of the password
     */
    public AsciiPasswordField(int maxLength)
    {
        this.maxLength = maxLength;                
    }

    /**
     * use special document for handling inputs
     * @override
     * @return new document
     */
    protected Document createDefaultModel()
    {
        return new PasswordDocument();
    }

    /**
     * check if something is entered into the text field
     * @return true if something is entered
     */
    public boolean checkChanged()
    {
        // True whenever anything is entered. The content is not compared with any stored value.
        return (getPassword().length != 0);
    }

    /**
     * check if string is valid with respect to length
     * and allowed characters
     * @param str string to check
     * @return true if the string is valid
     */
    protected boolean isValidString(String str)
    {
        // With a maxLength of 0 or less, every non-empty insertion is rejected.
        if (str.length() > maxLength)
        {
            LogoError error = new LogoError(this, 
                    "dialog.error.PasswordField.wrongLength", 
                    "The password is limited to a maximum of " + maxLength + " characters.", 
                    new String[]{maxLength + ""}, 
                    JOptionPane.WARNING_MESSAGE,
                    LogoError.OK);
            error.display();
            return false;
        }
        else
        {
            // Bytes come from the platform default charset. Non-ASCII characters produce bytes
            // outside 33..126 (negative as signed bytes), so they fail, as does space (32).
            byte[] bytes = str.getBytes();
            for (int i = 0; i < bytes.length; i++)
            {
                if (bytes[i] < 33 || bytes[i] > 126)
                {
                    LogoError error = new LogoError(this, 
                            "dialog.error.AsciiPasswordField.wrongChar", 
                            "Input Ascii characters for the password.");
                    error.display();
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * get password as string.
     *
     * @return the entered password
     */
    public String getText()
    {
        return String.copyValueOf(getPassword());
    }

    /**
     * Modifies the default paste interpretation of the super class.
     * The super class implementation should be overriden/overwritten.
     */
    public void paste()
    {
        /* Intentially left blank */
    }

    /**
     * @override
     * @return the preferred size to hold the maximum count of digites
     * plus addition space.
     */
    public Dimension getPreferredSize ()
    {
        // Without a positive length the default size is used. This also avoids a division by zero
        // below.
        if (maxLength < 1)
            return super.getPreferredSize();
        
        String maxString = getMaxString();
        int w = getFontMetrics(getFont()).stringWidth (maxString);
        // Adds half of one average echo-character width. For 8 characters measuring 56 pixels, w
        // becomes 56 + 56/16 = 59.
        w += w / (maxLength * 2);         //add space

        // Rounds up to whole raster cells and adds a full cell when w is an exact multiple.
        int rasterCount = (w / RasterConstants.RASTER_SIZE) + 1;
        return new Dimension(rasterCount * RasterConstants.RASTER_SIZE,
                             RasterConstants.JTEXT_FIELD_HEIGHT);
    }
    
    /**
     * Returns a string of maxLength echo characters
     */    
    private String getMaxString ()
    {
        // The width is measured with the echo character, because that is what the field displays.
        char[] cs = new char[maxLength]; 
        for (int i = 0; i < maxLength; i++)
        {
            cs [i] = getEchoChar ();
        }
        return new String (cs);
    }    
}
