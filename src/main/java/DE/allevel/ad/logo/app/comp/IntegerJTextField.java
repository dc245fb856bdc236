package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.LogoError;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * A text field that accepts only integers within a minimum and a maximum.
 * The error message is created from the range unless one is set.
 */
public class IntegerJTextField extends LengthRestrictedJTextField {
	protected LogoError errorMessage = null;

	protected int fMaximum;

	protected int fMinimum;

	/**
	 * Default constructor for a numerical entry only field.
	 */
	public IntegerJTextField() {
		super();
		// The range is still 0..0 here because min and max are set afterwards, so 0 stays 0.
		setValue(0);
		setMin(0);
		setMax(100);
		errorMessage = null;
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	/**
	 * Constructor with the default value.
	 */
	public IntegerJTextField(int defaultVal) {
		super();
		setMin(0);
		setMax(100);
		// Min and max are set first so that defaultVal is clamped into 0..100; 150 becomes 100.
		setValue(defaultVal);
		errorMessage = null;
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	/**
	 * Return TRUE if the current value is different from the initial value.
	 */
	public boolean checkChanged() {
		// The initial value must be numeric text, or parseInt throws. It defaults to "0" from
		// getDefaultInitialValue.
		return (Integer.parseInt(getInitialValue()) != getValue());
	}

	/**
	 * Return true if the current string is a valid entry. If not the
	 * errorMessage will displayed.
	 */
	public boolean checkValue() {
		boolean rw = true;
		int value = getValue();

		if (value > fMaximum || value < fMinimum) {
			rw = false;
		}

		// Only an error set through setError is displayed; unlike checkValue(boolean), no default
		// error is created here.
		if (!rw && errorMessage != null)
			errorMessage.display();
		return rw;
	}

	/**
	 * Return true if the current string is a valid entry otherwise return false
	 * If notify is true and the field contains invalid string the error
	 * dialog will be opened.
	 */
	public boolean checkValue(boolean notify) {
		boolean result = true;
		int value = getValue();

		if (value > fMaximum || value < fMinimum)
			result = false;

		if (notify && !result) {
			// getError creates the default range message on first use and keeps it.
			getError().display();
			requestFocus();
		}
		return result;
	}

	/**
	 * Return the default error message
	 */
	public LogoError createDefaultError() {
		return createError("error.dialog.invalidValue",
				"Please enter an Integer between " + getMin() + " and "
						+ getMax() + " .");
	}

	/**
	 * user can create their own error message
	 */
	public LogoError createError(String ErrorKey, String DefaultErrorText) {
		// Min and max are passed as the message parameters.
		Object param[] = { new Integer(getMin()), new Integer(getMax()) };
		return new LogoError(this, ErrorKey, DefaultErrorText, param, JOptionPane.WARNING_MESSAGE, LogoError.OK);
	}

	/**
	 * This method corrects the <code>newValue</code>, that means, if the number
	 * is greater than maximum it will set the number to maximum if the number
	 * is less than minimum it will set the number to minimum, otherwise it will
	 * set the number to the given value.
	 */
	protected int getCorrectValue(int value) {
		// Min is checked before max, so if min exceeds max the result is max.
		if (value < getMin()) {
			value = getMin();
		}
		if (value > getMax()) {
			value = getMax();
		}
		return value;
	}

	/**
	 * Return "0"
	 */
	public String getDefaultInitialValue() {
		return "0";
	}

	public LogoError getError() {
		if (errorMessage == null)
			errorMessage = createDefaultError();
		return errorMessage;
	}

	/**
	 * Return the current maximum value.
	 */
	public int getMax() {
		return fMaximum;
	}

	/**
	 * Return the current minimum value.
	 */
	public int getMin() {
		return fMinimum;
	}

	/**
	 * Return the value from the entry field as an Integer.
	 */
	public int getValue() {
		Integer i;
		String text = getText();
		try {
			i = Integer.valueOf(text);
		} catch (NumberFormatException nfe) {
			// Text that does not parse, such as "", "-" or an overflowing number, reads as 0.
			return 0;
		}
		return i.intValue();
	}

	/**
	 * Return TRUE if the string is a valid entry.
	 */
	public boolean isValidString(String text) {
		boolean isMinCompatible, isMaxCompatible;

		char cstr[] = text.toCharArray();

		// A lone minus sign is accepted so that a negative number can be typed one character at a
		// time.
		if (text.equals("-"))
			return (getMin() < 0);

		// first character isn't a digit or a sign
		if (!Character.isDigit(cstr[0]) && !(cstr[0] == '-'))
			return (false);
		for (int i = 1; i < cstr.length; i++)
			if (!Character.isDigit(cstr[i]))
				return (false);

		// With a non-negative minimum, only negatives are rejected, not values below the minimum.
		// With min 10 the prefix "1" can still be typed on the way to "15".
		isMinCompatible = (getMin() < 0
				&& Integer.parseInt(text) >= getMin()
				|| getMin() >= 0 && Integer.parseInt(text) >= 0);

		// With a negative maximum, any negative is accepted as a prefix: with max -5, "-1" may
		// lead to "-12".
		isMaxCompatible = (getMax() < 0 && Integer.parseInt(text) < 0
				|| getMax() >= 0 && Integer.parseInt(text) <= getMax());

		if (!isMinCompatible || !isMaxCompatible)
			return (false);

		return (super.isValidString(text));
	}

	/**
	 * Set the error message.
	 */
	public void setError(LogoError errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Assign the initial value, corrected into the range.
	 */
	public void setInitialValue(int newValue) {
		super.setInitialValue(Integer.toString(getCorrectValue(newValue)));
	}

	/**
	 * Set the maximum value.
	 */
	public void setMax(int value) {
		fMaximum = value;
		if (getValue() > fMaximum) {
			setValue(fMaximum);
		}
		// The length only grows when the new max has more characters than min. With min -100 (4
		// characters), setting max 50 leaves it unchanged.
		if (Integer.toString(value).length() > Integer.toString(getMin())
				.length()) {
			setMaxLength(Integer.toString(value).length());
		}
	}

	/**
	 * Set the minimum value.
	 */
	public void setMin(int value) {
		fMinimum = value;
		if (getValue() < fMinimum) {
			setValue(fMinimum);
		}
		if (Integer.toString(value).length() > Integer.toString(getMax())
				.length()) {
			setMaxLength(Integer.toString(value).length());
		}
	}

	public void setMinMax(int minValue, int maxValue) {
		fMinimum = minValue;
		fMaximum = maxValue;

		// The value is read once, so both comparisons use the value from before any clamping.
		int value = getValue();
		if (value < minValue) {
			setValue(minValue);
		}
		if (value > maxValue) {
			setValue(maxValue);
		}

		// The minus sign counts, so -100..50 gives a length of 4.
		int maxLength = Math.max(Integer.toString(maxValue).length(), Integer
				.toString(minValue).length());

		setMaxLength(maxLength);
	}

	/**
	 * Set the value of the entry field.
	 */
	public void setValue(int value) {
		value = getCorrectValue(value);
		super.setText(Integer.toString(value));
	}
}
