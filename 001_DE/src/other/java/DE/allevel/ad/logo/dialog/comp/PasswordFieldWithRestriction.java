package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.LogoError;

import javax.swing.JPasswordField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
* A JPasswordField with validity test.
*/
public class PasswordFieldWithRestriction extends JPasswordField
{
	protected int	maxLength;
	
	
	/**
	* To create Document containing text data.
	*/
	protected class PasswordDocument extends PlainDocument
	{
		/**
		* To check input controls.
		*/
		public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
		{
			// Input is upper-cased before the check, so typed lowercase letters are stored as A–Z.
			text = text.toUpperCase();
			String	currentString = getText(0, getLength());
			// The check runs on the text as it would read after insertion, so with maxLength 8 and
			// 7 characters present, pasting 2 rejects the whole paste.
			String	tempString = currentString.substring(0, offset) + text + currentString.substring(offset);
				
			if (isValidString(tempString))
				super.insertString(offset, text, attributes);
			else
				getToolkit().beep();
		}
	}
	
	
	/**
	* Constructs  Password Field with maximum length max_length characters.
	*/
	public PasswordFieldWithRestriction(int max_length)
	{
		super(max_length);
		maxLength = max_length;
	}


	/**
	* Creates the default implementation of the model to be used at construction if one isn't explicitly given.
	*/
	protected Document createDefaultModel()
	{
		return new PasswordDocument();
	}
	
	
	/**
	* True, if the current value is not zero length.
	*/
	public boolean checkChanged()
	{
		return (getPassword().length != 0);
	}
	

	/**
	* Returns true, if string value contains only chars A...Z and its length is not more than maxLength.
	*/
	protected boolean isValidString(String value)
	{
		if (value.length() > maxLength)
			return false;
		
		byte[]	b = value.getBytes();
		
		// An empty string passes, since the loop never runs.
		for (int i=0; i < b.length; i++)
		{
			if ((b[i] < 65) || (b[i] > 90))
			{
				// Only bad characters show this message; an overlong string is rejected by a beep
				// alone.
				new LogoError(this, "dialog.error.passwordField.wrongChar", "Wrong value! Only A...Z allowed.").display();
				return false;
			}
		}
		
		return true;
	}


	/**
	* To return the value of password field.
	*/
	public String getText()
	{
		return String.copyValueOf(getPassword());
	}
}
