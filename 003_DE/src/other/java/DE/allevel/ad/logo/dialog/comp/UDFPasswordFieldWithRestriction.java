package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.LogoError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/*
 * A <code>PasswordFieldWithRestriction</code> checked only by number and
 * letter and '-' and '_' in length of
 * <code>maxLength</code>.
 */
public class UDFPasswordFieldWithRestriction  extends PasswordFieldWithRestriction {

	public UDFPasswordFieldWithRestriction(int maxLength) {
		super(maxLength);
         
     }
	
	  /**
	   * Every document of this field is the restricting one, so all input goes through
	   * insertString.
	   */
	  protected Document createDefaultModel(){
        return new UDFPasswordDocument();
    }
	
	
    protected class UDFPasswordDocument extends PlainDocument {

        /*
         * Call by the textfield
         */
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {

            //Change the string to test.
            String currentString = getText(0, getLength());
            // Builds the text as it would be after the insert, so the whole result is validated,
            // not just the inserted piece.
            String tempString = currentString.substring(0, offs)
                    + str + currentString.substring(offs);

            //Only if the string is correct than take over the string
            if (isValidString(tempString)) {
                super.insertString(offs, str, a);
            } else {
                // A rejected insert leaves the document unchanged.
                getToolkit().beep();
            }
        }
    }

	/* *
     * This method judges whether the given string is a valid password
     * and shows an error message if it is not.
     */
    protected boolean isValidString(String str) {
        // Length is checked first so an over-long entry gets its own message.
        if (str.length() > maxLength) {
            LogoError error = new LogoError(this, 
                "dialog.error.PasswordField.wrongLength",
                "The password is limited to a maximum of " + maxLength + " characters.",
                new String[] {maxLength + ""}, 2, 0);
            error.display();
            return false;
        }

       // Whole-string match of 1 to maxLength letters, digits, '_' or '-'. The result can never be
       // empty.
       Pattern pattern = Pattern.compile(
               "[A-Za-z\\d_\\-]{1," +maxLength+"}"); //$NON-NLS-1$
       Matcher isMatch = pattern.matcher(str);
       if (!isMatch.matches()) {
           new LogoError(this,
               "dialog.error.udfPasswordField.wrongChar",
               "Invalid password. Please input numbers or letters.").display();
           return false;
       }
        return true;

    }

	
	
	

}
