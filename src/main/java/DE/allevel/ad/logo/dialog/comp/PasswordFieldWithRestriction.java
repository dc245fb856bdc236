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
 * Password field that accepts only the letters A to Z, converts input to upper case, and limits
 * the total length to maxLength.
 */
public class PasswordFieldWithRestriction extends JPasswordField {
    
    /** Maximum number of characters allowed. */
    protected int maxLength;
    
    /** If the length of the field should be changed. */
    protected boolean isChagneLength;

    /**
     * Method makes sure that only caps data is accepted. 
     */
    protected class PasswordDocument extends PlainDocument {
        
        public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
            
            // Lower-case input is turned into upper case before validation, so typing "abc" is
            // accepted as "ABC".
            str = str.toUpperCase();
            
            /* here's a work-around: just find out what the 
            string will look like by itself*/
            String currentString = getText(0, getLength());
            // The whole text as it would look after the insertion is validated, so the length
            // limit applies to the total and not just to the inserted piece.
            String tempString = currentString.substring(0, offs) +
            str + currentString.substring(offs);
            
            if (isValidString(tempString.toUpperCase())) {
                // Rejected input leaves the document unchanged. The user gets the error dialog
                // from isValidString plus a beep.
                super.insertString(offs, str, attributes);
            }
            else {
                getToolkit().beep();
            }
        }
    }
    
    /**
     * Creates a password field with a maximum length for manually entered data.
     */
    public PasswordFieldWithRestriction(int maxLength, boolean isChangeLength) {
        this.maxLength = maxLength;
        this.isChagneLength = isChangeLength;
    }
    
    protected Document createDefaultModel() {
        return new PasswordDocument();
    }
    
    /**
     * Returns false if the text was not changed by the user
     */
    public boolean checkChanged() {
        // Any non-empty content counts as a change; an empty field means "unchanged".
        return getPassword().length == 0 ? false : true;
    }
    
    /**
     * Check that the data entered is valid and the length requirement is met.
     * Otherwise display a corresponding alert window and return false. 
     * The syntax is: all capital letters, up to maxLength chars.
     */
    protected boolean isValidString(String str) {
        
        if (str.length() > maxLength) {
            new LogoError(this, "dialog.error.PasswordField.wrongLength", 
                    "The password is limited to a maximum of " + maxLength + " characters.", new String[] {maxLength + ""}, JOptionPane.WARNING_MESSAGE, LogoError.OK)
            .display();
            return false;
        }
        // Only bytes 65 to 90, the ASCII letters A to Z, pass. Digits, spaces and non-ASCII
        // characters are rejected. An empty string passes.
        byte[] b = str.getBytes();
        for (int i = 0; i < b.length; i++) {
            if (b[i] < 65 || b[i] > 90) {
                new LogoError(this, "dialog.error.passwordField.wrongCharCaseInsensitive",
                "Please set a case-insensitive password using letters from \"A\" to \"Z\".").display();
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns the password displayed in the field in plain text.
     */
    public String getText() {
        return String.copyValueOf(getPassword());
    }
    
    /**
     * Dummy method. Paste is disabled.
     */
    public void paste() { }
    
    public Dimension getPreferredSize() {
        // Without a positive limit, or when the length may change, the normal Swing size is used.
        if( maxLength < 1 || isChagneLength ) {
            return super.getPreferredSize();
        }
        
        String maxString = getMaxString();
        int w = getFontMetrics(getFont()).stringWidth(maxString);
        // add an additional space for border, margins, etc.
        w = w + w / (maxLength * 2);
        
        // The extra w / (maxLength * 2) adds a margin. Integer division plus one always rounds up
        // to a whole extra raster unit, even when w is an exact multiple.
        int rasterCount = w / RasterConstants.RASTER_SIZE + 1;
        return new Dimension(rasterCount * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT);
    }
    
    private String getMaxString () {
        char[] cs = new char[maxLength];
        for (int i = 0; i < maxLength; i++) {
            cs[i] = getEchoChar();
        }
        return new String(cs);
    }
}
