/*
 * A password field that accepts text only while it is no longer than the limit given to the
 * constructor and every byte of its default-charset encoding lies in 0x21 to 0x7E. The field
 * installs its own document, which rebuilds the whole text before each insert and keeps the insert
 * only if that text passes the check.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.LogoError;

import javax.swing.JPasswordField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * PasswordField, which only takes ASCII values ranging from
 * 33...126
 */
public class AsciiPasswordField
    extends JPasswordField
 {
    protected int maxLength;

    protected class PasswordDocument
        extends PlainDocument
     {
        
        @Override
        public void insertString(int offs, String str, AttributeSet attrs)
            throws BadLocationException {
            // Builds the text as it would read after the insert. For example, "ac" with "b"
            // inserted at offset 1 gives "abc", so the whole result is checked, not just the
            // inserted piece.
            String currentString = getText(0, getLength());
            String tempString =
                currentString.substring(0, offs) + str + currentString.substring(offs);
            if (isValidString(tempString))
                super.insertString(offs, str, attrs);
            else
                getToolkit().beep();
        }
    };

    public AsciiPasswordField(int maxLength) {
        super(maxLength);
        this.maxLength = maxLength;
    }

    
    protected Document createDefaultModel() {
        return new PasswordDocument();
    }


    /**
     * Reports a change whenever the field holds any characters at all.
     */
    public boolean checkChanged() {
        return (getPassword().length != 0);
    }

    protected boolean isValidString(String str) {
        // An over-long text is rejected with a beep only and no dialog. With maxLength 8, typing a
        // ninth character is refused.
        if (str.length() > maxLength)
            return false;

        byte[] bytes = str.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so a byte with its high bit set reads as negative and fails
            // the lower bound too. This means a non-ASCII character in an encoding such as UTF-8
            // shows the error dialog and, through insertString, also beeps.
            if ((bytes[i] < 0x21) || (bytes[i] > 0x7E)) {
                new LogoError(this, "dialog.error.AsciiPasswordField.wrongChar", "Input Ascii characters for the password.").display();
                return false;
            }
        }
        return true;
    }


    public String getText() {
        return String.copyValueOf(getPassword());
    }

}
