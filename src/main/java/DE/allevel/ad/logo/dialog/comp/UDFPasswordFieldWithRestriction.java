/*
 * Restricts a password field's document so that every insertion is checked against the whole text
 * that would result. If that text is too long, or holds anything other than ASCII letters, digits,
 * '_' and '-', an error dialog is shown, the toolkit beeps and the insertion is dropped.
 * createDefaultModel() installs UDFPasswordDocument, whose insertString() calls isValidString()
 * before passing the text on; removals are not checked.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.LogoError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * 
 * PasswordField where the password is not allowed to exceed the given maximum length
 * and may only contain letters, digits, '_' and '-'
 */
public class UDFPasswordFieldWithRestriction extends PasswordFieldWithRestriction {

  public UDFPasswordFieldWithRestriction(int number) {
    super(number, false);
  }

  protected class UDFPasswordDocument extends PlainDocument {

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {

      String currentString = getText(0, getLength());

      // Tests the text as it would read after insertion; for example, inserting "ab" at offset 2
      // into "xyz1" is tested as "xyabz1".
      String tempString = currentString.substring(0, offs) + str + currentString.substring(offs);

      if (isValidString(tempString)) {
        super.insertString(offs, str, a);
      } else {
        getToolkit().beep();
      }
    }
  }

  protected Document createDefaultModel() {
    return new UDFPasswordDocument();
  }

  protected boolean isValidString(String password) {
    // The length test runs first, so an overlong entry gets the length message rather than the
    // character message.
    if (password.length() > super.maxLength) {
      LogoError logoError = new LogoError(this, "dialog.error.PasswordField.wrongLength",
          "The password is limited to a maximum of " + super.maxLength + " characters.",
          new String[] {super.maxLength + ""}, JOptionPane.WARNING_MESSAGE, LogoError.OK);
      logoError.display();
      return false;
    }

    // The pattern also requires at least one character, so a result with no characters is
    // rejected.
    Pattern pattern = Pattern.compile("[A-Za-z\\d_\\-]{1," + super.maxLength + "}");
    Matcher isMatch = pattern.matcher(password);
    if (!isMatch.matches()) {
      LogoError logoError = new LogoError(this, "dialog.error.udfPasswordField.wrongChar",
          "Invalid password. Please input numbers or letters.");
      logoError.display();
      return false;
    }

    return true;
  }
}
