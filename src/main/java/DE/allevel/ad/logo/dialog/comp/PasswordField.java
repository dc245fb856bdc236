package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.util.LogoError;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * This class is a specialized <CODE>TextField</CODE> for password inputs.
 * Input is converted to upper case and with a correspondent <CODE>Document</CODE>
 * it is ensured that only the characters A...Z will be accepted.
 */
public class PasswordField extends LengthRestrictedJTextField {

	public class PasswordDocument extends LengthRestrictedDocument {

		public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException {
			// Lower case input is turned into upper case before it is validated.
			str = str.toUpperCase();
			String currentString = getText(0, getLength());
			// The whole resulting text is validated, not only the inserted part, so the length
			// limit of the superclass applies to the result.
			String tempString =
				currentString.substring(0, offs)
					+ str
					+ currentString.substring(offs);
			if (PasswordField.this.isValidString(tempString)) {
				super.insertString(offs, str, a);
			} else
				PasswordField.this.getToolkit().beep();
		}
	}

	public PasswordField() {
		super();
	}
	public PasswordField(int cols) {
		super(cols);
	}

	protected Document createDefaultModel() {
		return new PasswordDocument();
	}

	public boolean isValidString(String str) {
		if (!super.isValidString(str))
			return false;
		// Bytes are signed, so any byte of 128 or more is negative and fails the 'A' bound; the
		// empty string passes.
		byte[] b = str.getBytes();
		for (int i = 0; i < b.length; i++)
			if (b[i] < (byte) 'A' || b[i] > (byte) 'Z') {
				new LogoError(
					this,
					"dialog.error.passwordField.wrongChar",
					"Wrong value! Only A...Z allowed.")
					.display();
				return false;
			}
		return true;
	}
}
