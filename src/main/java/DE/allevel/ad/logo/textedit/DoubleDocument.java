/*
 * Swing document that checks the whole resulting text before each insertion and lets the insertion
 * through only if the text still reads as digits with at most one separator.
 */
package DE.allevel.ad.logo.textedit;

import java.text.DecimalFormatSymbols;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that holds only an unsigned decimal number: digits with at most one decimal separator
 * of the current locale. An insertion that would make the text anything else is rejected whole.
 */
public class DoubleDocument extends PlainDocument
{
	private static final long serialVersionUID = -4781541618329316021L;

	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
	{
		if (str == null)
			return;
		String currentString = getText(0, getLength());
		// Checks the text as it would be after the insertion; with '.' as separator, adding "." to
		// "1.5" gives "1.5.", which fails, so nothing is inserted.
		String tempString = currentString.substring(0, offs) + str + currentString.substring(offs);
		if (isValidString(tempString))
			super.insertString(offs, str, a);
	}

	/**
	 * @return true if the text has only digits and at most one decimal separator
	 */
	protected boolean isValidString(String text)
	{
		// Read on each check, so it follows the current default locale. A second separator fails
		// like any non-digit, an empty text passes, and removals are not filtered at all.
		char separator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
		boolean separatorFound = false;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == separator && !separatorFound)
				separatorFound = true;
			else if (!Character.isDigit(c))
				return false;
		}
		return true;
	}
}
