package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.StringTokenizer;
import javax.swing.JOptionPane;

/**
 * A numeric ecord with formating mask.
 * You may edit a double providing a formating mask like #.0## e. g.
 * <br>
 * <br>See LengthRestrictedJTextField
 * <br>
 */
public class DoubleJTextField extends LengthRestrictedJTextField {
	/**
	 * The sign flag and the two digit counts are recomputed by setPattern and are used to validate
	 * every formatted value.
	 */
	boolean fSign = false;
	int fVorkommastellen = 3;
	int fNachkommastellen = 2;
	public String pattern = "##.##";
	/**
	 * With min and max both 0.0, setValue clamps every value to 0.0 until a range is set.
	 */
	public double min = 0.0, max = 0.0;
	public LogoError error;
	char fDecimalSeparator;
	protected DecimalFormat decimalFormat;

	/**
	 * Instantiates the component.
	 * <p>
	 * By default the value is displayed with pattern getDefaultPattern().
	 *  
	 * @see #getDefaultPattern()
	 */
	public DoubleJTextField() {
		// The default pattern "0.00" allows one integer digit and two fraction digits.
		this(getDefaultPattern());
	}
	/**
	 * Instantiates the component.
	 *<P>
	 * If you put in a wrong pattern you will receive an exception..
	 *  
	 * @throws IllegalArgumentException if pattern is wrong
	 */
	public DoubleJTextField(String pattern) {
		setHorizontalAlignment(RIGHT);
		// The separator comes from the default locale, like the DecimalFormat built in setPattern,
		// so formatted text and validation agree. Patterns themselves always use '.'.
		fDecimalSeparator = new DecimalFormat().getDecimalFormatSymbols().getDecimalSeparator();
		setPattern(pattern);
		// The formatted 0.0 must fit the pattern, or the constructor throws.
		setValue(0.0);
	}
	
	/**
	 * Siehe Mutterklasse
	 */
	public boolean checkChanged() {
		// The doubles are compared exactly. An unparseable initial text counts as 0.0.
		return parseNumber(getInitialValue()) != getValue();
	}

	/**
	 * Read the fields value and check it.
	 *  It might be overwritten in subclasses
	 *  to implement more specific behaviour.
	 *  <p>
	 *		Default-Implementation: the following ist done:
	 *		<ul>
	 *			<li> condition to check : Double <code>field</code>
	 *			<li> status to check :	<code>input &ge; min &and; input &le; max</code>
	 *			<li>positive outcome :	checker does nothing
	 *			<li>negative outcome :	checker displays the error message <code>error</code>
	 *		</ul>
	 *   else everything is ok.
	 * @return <code>true</code> if the value is valid, else <code>false</code>
	 * @see #createDefaultError()
	 */
	public boolean checkValue() {
		boolean rw = true;
		double value = getValue();
		// The bounds are inclusive. If min is greater than max, every value fails.
		if (value > max || value < min) {
			rw = false;
		}
		if (!rw && error != null)
			error.display();
		return rw;
	}
	/**
	 * Read the fields value and check it.
	 *  It might be overwritten in subclasses
	 *  to implement more specific behaviour.
	 *  <p>
	 *		Default-Implementation: the following ist done:
	 *		<ul>
	 *			<li> condition to check : Double <code>field</code>
	 *			<li> status to check :	<code>input &ge; min &and; input &le; max ||
	 *			                                input &le; min &and; input &ge; max</code>
	 *			<li>positive outcome :	checker does nothing
	 *			<li>negative outcome :
	 *            if <code>notify</code> is set to <code>true</code>
	 *            then checker displays the error message <code>error</code>
	 *		</ul>
	 *   else everything is ok.
	 * @return <code>false</code> if entry is not valid, else <code>true</code>
	 * @see #createDefaultError()
	 */
	public boolean checkValue(boolean notify) {
		boolean result = true;
		double value = getValue();
		// Reversed bounds are accepted here: when max is not above min, the valid range is [max,
		// min]. Equal bounds accept only that single value.
		if (max > min) {
			if (value > max || value < min) {
				result = false;
			}
		}
		else {
			if (value > min || value < max) {
				result = false;
			}
		}
		if (notify && !result && error != null)
			error.display();
		return result;
	}
	/**
	 * Typed version of the original one.
	 * The error shown is created by {@link #createStringError} using the
	 * given source name as title.
	 * @param notify
	 * @param sourceName
	 */
	public boolean checkValue(boolean notify, String sourceName) {
		boolean result = true;
		double value = getValue();
		if (max > min) {
			if (value > max || value < min) {
				result = false;
			}
		}
		else {
			if (value > min || value < max) {
				result = false;
			}
		}
		// A new error is built on every call, so an error set through setError is not used here.
		// The title is placed directly in front of the text, with no separator.
		LogoError error = createStringError(sourceName);
		if (notify && !result && error != null)
			error.display();
		return result;
	}
	/**
	 * Creates a default error for this textfield if min and max value is to be shown.
	 * <p>Error key is <code>error.dialog.invalidFloatValue</code> and default-text is
	 * <code>"Invalid value. Please enter a value between <code>{@link #getMin}</code> and <code>{@link #getMax}</code>"</code>. 
	 * In the text parameter {0} is the minimum, {1} the maximum value.
	 */
	public LogoError createDefaultError() {
		Object[] parameters = {new Float(getMin()), new Float(getMax())};
		return createError(
			"error.dialog.invalidFloatValue",
			"Invalid Value. Please enter an value between " + getMin() + " and " + getMax() + ".");
	}
	/**
	 * Creates an error for this textfield if min and max value is to be shown.
	 * <p>Error key is <code>error.dialog.invalidFloatValue</code> and default-text is
	 * the given title followed by
	 * <code>"Invalid value. Please enter a value between <code>{@link #getMin}</code> and <code>{@link #getMax}</code>"</code>. 
	 * In the text parameter {0} is the minimum, {1} the maximum value.
	 */
	public LogoError createStringError(String errorTitle) {
		return createError("error.dialog.invalidFloatValue",
		errorTitle + "Invalid Value. Please enter an value between " + getMin() + " and " + getMax() + ".");
		
	}

	/**
	 * Creates a new error class.
	 * <p>This method should be overwritten in derived classes for creating the field implementations own 
	 * specialisations of error classes.
	 *  @param	ErrorKey String with key in resource bundle
	 *	@param	DefaultErrorText String for the text of the error class
	 * @return the error object for the message. 
	 */
	public LogoError createError(String ErrorKey, String DefaultErrorText) {
		// min and max are passed as Float for the {0} and {1} placeholders.
		Object[] parameters = {new Float(getMin()), new Float(getMax())};
		return new LogoError(this,
			ErrorKey,
			DefaultErrorText,
			parameters,
			JOptionPane.ERROR_MESSAGE,
			LogoError.OK);
	}
	/**
	 * Format a double according to this textfield. 
	 * @return parameter the original double as a string with decimal format.
	 */
	String formatNumber(double number) {
        		// Requires setPattern to have run, because decimalFormat is created there.
        		String numberString = decimalFormat.format(number);
				return numberString;
	}
	/**
	 * Example with min=5 and max=1: a value of 0 is raised to 5 and then lowered to 1, so max
	 * wins.
	 */
	private double getCorrectValue(double value) {
		if (value < min)
			value = min;
		if (value > max)
			value = max;
		return value;
	}
	public String getDefaultInitialValue() {
		return "0.00";
	}
	/**
	 * Receive the pattern when instantiating.
	 * <p>Default value is 0.00 to display 2 decimal places.
	 * @return parameter the start pattern if none is given in instantiation.
	 */
	protected static String getDefaultPattern() {
		return "0.00";
	}
	public LogoError getError() {
		// The default error is cached, so its text and parameters keep the min and max in force
		// when it was first requested.
		if (error == null)
			error = createDefaultError();
		return error;
	}
	public double getMax() {
		return max;
	}
	public double getMin() {
		return min;
	}
    public String getPattern() {
		return pattern;
	}
	/**
	 * Returns the value by double as a parsed String. Always formatet.
	 * @return value the value as a parsed double. This is the original value
	 * and not formatet as on screen. If there should be an exception it is
	 * replaced by 0.0.
	 */
	public synchronized double getValue() {
		// DecimalFormat.parse reads only a leading number, so "12abc" gives 12. Empty or
		// unparseable text gives 0.0.
		return parseNumber(getText());
	}
	public boolean isValidString(String str) {
		// A leading sign is removed only for signed patterns. Otherwise '-' fails the digit check,
		// so negative values need a pattern starting with '-'.
		if (fSign && (str.startsWith("-") || str.startsWith("+"))) {
			str = str.substring(1);
		}
		int decimalPointPosition = str.indexOf(fDecimalSeparator);
		// With no decimal places, only separators may follow the separator; the digits before it
		// are checked below.
		if (fNachkommastellen == 0 && decimalPointPosition != -1) {
			for (int i = decimalPointPosition+1; i < str.length(); i++) {
				if (str.charAt(i) != fDecimalSeparator)
					return false;
			}
			str = str.substring(0, decimalPointPosition);
		}
		char[] cstr = str.toCharArray();
		// falsche Zeichen?
		for (int i = 0; i < cstr.length; i++) {
			if (!Character.isDigit(cstr[i])
				&& cstr[i] != fDecimalSeparator)
				return false;
		}
		// Mehr als ein Punkt?
		if (str.indexOf(fDecimalSeparator)
			!= str.lastIndexOf(fDecimalSeparator))
			return false;
		// keine
		if (str.indexOf(fDecimalSeparator) == -1) {
			// Example: pattern "0.00" allows one integer digit, so 12.50 is rejected and setValue
			// throws.
			return str.length() <= fVorkommastellen;
		}
		// am Anfang
		if (str.startsWith(String.valueOf(fDecimalSeparator))) {
			// With a leading separator, only the number of fraction digits is limited.
			return str.substring(1).length() <= fNachkommastellen;
		}
		// normal
		StringTokenizer st =
			new StringTokenizer(str, String.valueOf(fDecimalSeparator));
		// StringTokenizer skips empty tokens, so with a trailing separator such as "12." only the
		// integer part is checked.
		if (st.hasMoreTokens())
			if (st.nextToken().length() > fVorkommastellen)
				return false;
		if (st.hasMoreTokens())
			if (st.nextToken().length() > fNachkommastellen)
				return false;
		return true;
	}
	/**
	 * Creates a double from a String. If there should be an error in the
	 * string it returns 0.0.
	 *  @param number	the string with the double not checked
	 *  @return parameter the double or 0.0 if there was an exception
	 */
	protected double parseNumber(String number) {
		Number n = null;
		try {
			n = decimalFormat.parse(number);
		} catch (ParseException pe) {
			// An unparseable string and "0" cannot be told apart by the caller.
			return 0.0;
		}
		return n.doubleValue();
	}
	/**
	 * Set a specific error message.
	 *	@param newValue the text message to show if the value was out of range
	 */
	public void setError(LogoError newValue) {
		error = newValue;
	}
	/**
	 * Original setValue for construction. Only there for conformity
	 * @param newValue the value to put in intialisation.
	 * @throws NumberFormatException if newValue is not valid
	 */
	public void setInitialValue(double newValue) {
		// setValue reports a pattern mismatch with IllegalArgumentException, which propagates
		// either way. The formatted text then becomes the initial value that checkChanged compares
		// against.
		try {
			setValue(newValue);
		} catch (NumberFormatException e) {
			throw e;
		}
		super.setInitialValue(super.getText());
	}
	/**
	 * Set the maximum value for this field.
	 *  @param newValue the maximum value
	 */
	public void setMax(double newValue) {
		max = newValue;
	}

	/**
	 * Set the minimum value for this field.
	 *	@param newValue the minimum value
	 */
	public void setMin(double newValue) {
		min = newValue;
	}
	/**
	 * Set the format for this field according to DecimalFormat.
	 * <br>Default is 0.00
	 * @param str String with the pattern as DecimalFormat. The pattern can be: 
     * <UL>
     * <LI>#.0
     * <LI>0000.00
     * <LI>-#0000.0#
     * <LI>0.#
     * </UL>
     * <UL>
     * <LI> Error if more than one decimal point
     * <LI> no decimal point means no decimal places
     * <LI> a leading minus sign allows signed values
     * </UL>
	 * @throws IllegalArgumentException with the according hint
	 * @see DecimalFormat
	 */
    public void setPattern(String str) throws IllegalArgumentException {
		// The pattern is stored again below without its sign, so getPattern and the column count
		// exclude the '-'.
		pattern = str;
		// check format string
		// minuszeichen?
		if (str.startsWith("-")) {
			fSign = true;
			str = str.substring(1); // substract sign
		}
		// Mehr als ein Punkt?
		if (str.indexOf(".") != str.lastIndexOf("."))
			throw new IllegalArgumentException(
				Language.getString(
					"error.dialog.comp.floatTextField.decimalPoint","More than one decimal points."));
		// keine punkt mit nachkommastellen?
		if (str.indexOf(".") == -1) {
			fVorkommastellen = str.length();
			fNachkommastellen = 0;
		}
		// am Anfang?
		if (str.startsWith(".")) {
			fVorkommastellen = 0;
			fNachkommastellen = str.length() - 1;
		}
		// normal
		StringTokenizer st = new StringTokenizer(str, ".");
		// Example: "-#0000.0#" becomes "#0000.0#", which gives 5 integer places and 2 fraction
		// places.
		if (st.hasMoreTokens())
			fVorkommastellen = st.nextToken().length();
		if (st.hasMoreTokens())
			fNachkommastellen = st.nextToken().length();
		decimalFormat =	new DecimalFormat(str);
        // Every fraction position prints, even a '#'. Example: pattern "0.#" formats 1 as "1.0".
        decimalFormat.setMinimumFractionDigits(fNachkommastellen);
		// Patterns without decimal places never print a separator, which matches the check in
		// isValidString.
		decimalFormat.setDecimalSeparatorAlwaysShown(fNachkommastellen != 0);
		pattern = str;
		// The field width is the pattern length without the sign. Example: "0.00" gives 4 columns.
		setColumns(pattern.length());
	}
	/**
	 * Set a value
	 * <p>
	 * Note: the value is limited to max and min and must correspond
	 *       to the pattern.
	 * @param newValue the new value
	 * @throws IllegalArgumentException if newValue is not fitting the pattern
	 */
	public synchronized void setValue(double newValue) {
		// The value is clamped first. If the formatted text does not fit the digit counts, an
		// exception is thrown and the displayed text stays unchanged.
		newValue = getCorrectValue(newValue);
		String valueString = formatNumber(newValue);
		if(!isValidString(valueString))
			throw new IllegalArgumentException("Value passt nicht zur Formatmaske");
		setText(valueString);
		repaint();
	}
}
