/*
 * Turns parameter item values into display text, and into numbers for asNumber. formatLogo picks a
 * builder from the value's runtime type and recurses over arrays. Types without a builder fall
 * back to toString. The result is then left-aligned with trailing spaces to the item's width. Most
 * helpers read the item's min width and leading-zeros flag for padding. asNumber maps the item's
 * own value to a Long for time-like types or an Integer for int-like ones. The comparator uses
 * formatLogo as its last-resort equality test, through one lazily created shared instance.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.DoubleValueProperties;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.MessageLine;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.lang.reflect.Array;
import java.sql.Time;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ParameterItemValueFormatter {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
	 */
	public static final String[] DAYS = { "Su", "Mo", "Tu", "We", "Th", "Fr", "Sa" };

	private static ParameterItemValueFormatter fSingletonInstance;

	public static ParameterItemValueFormatter getInstance() {
		if (fSingletonInstance == null) {
			fSingletonInstance = new ParameterItemValueFormatter();
		}
		return fSingletonInstance;
	}
	
	/**
	 * parameterValue must not be null, since getClass is called on it first.
	 */
	public String formatLogo(ParameterItem parameterItem, Object parameterValue) {
		String formattedString = null;
		if (parameterValue.getClass().isArray()) {
			int length = Array.getLength(parameterValue);
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < length; i++) {
				Object arrayElement = Array.get(parameterValue, i);
				// Every element, the last included, is followed by '\n', so a two-element array
				// gives "a\nb\n".
				buffer.append(formatLogo(parameterItem, arrayElement)).append('\n');
			}
			formattedString = buffer.toString();
		}else if (parameterValue instanceof TimeUnit){
			formattedString = ((TimeUnit)parameterValue).getTimeAsString();
		} else if (parameterValue.getClass() == IntValueProperties.class) {
			formattedString = getIntValueString(parameterItem, (IntValueProperties) parameterValue);
		}else if (parameterValue instanceof TimeValueProperties){
			formattedString =((TimeValueProperties)parameterValue).getCurrentValue().getParameterText();
		} else if (parameterValue.getClass() == Time.class) {
			formattedString = getTimeString(parameterItem, (Time) parameterValue);
		} else if (parameterValue.getClass() == Date.class) {
			formattedString = getDateString(parameterItem, (Date) parameterValue);
		} else if (parameterValue instanceof ClockHours){
			formattedString = getClockHoursString(parameterItem,(ClockHours)parameterValue);
		} else if (parameterValue instanceof Mode){
			formattedString = getModeString(parameterItem,(Mode)parameterValue);
		} else if (parameterValue instanceof Remanence){
			formattedString = getRemanenceString(parameterItem,(Remanence)parameterValue);
		} else if (parameterValue instanceof SoftkeyParameter.SwitchState){
			formattedString = parameterValue.toString();
		} else if (parameterValue.getClass() == AnalogValueProperties.class) {
			formattedString = getAnalogValueString(parameterItem, (AnalogValueProperties) parameterValue);
		} else if (parameterValue instanceof IntegerOrBlockReference) {
			// Analog references print their parameter text padded to min width, and plain analog
			// values use the analog layout; other integer-or-reference values print their
			// parameter text.
			if (parameterValue instanceof AnalogOrBlockReference) {
				if (((AnalogOrBlockReference) parameterValue).isReference()) {
					formattedString = getAnalogOrReferenceString(parameterItem, (AnalogOrBlockReference) parameterValue);
				} else {
					formattedString = getAnalogValueString(parameterItem,
							((AnalogOrBlockReference) parameterValue).getAnalogValueProperties());
				}
			} else {
				formattedString = getIntegerOrReferenceString(parameterItem, (IntegerOrBlockReference) parameterValue);
			}
		} else if(parameterValue instanceof MessageLine){
			// Message lines print their parameter text between single quotes, followed by '/'.
			formattedString = "'"+((MessageLine)parameterValue).getParameterText()+"'/";
		} else if(parameterValue instanceof Integer){
			formattedString = Util.addLeadingSpaces(((Integer)parameterValue).toString(),parameterItem.getMinWidth());
		} else if (parameterValue instanceof DoubleValueProperties){
			formattedString = getDoubleValueString(parameterItem,(DoubleValueProperties)parameterValue);
			// Doubles get leading spaces up to the full width, so the trailing-space step below
			// adds nothing for them.
			if(formattedString.length() < parameterItem.getWidth()){
				formattedString = Util.addLeadingSpaces(formattedString,parameterItem.getWidth());
			}
		}
		if (formattedString == null) {
			formattedString = parameterValue.toString();
		}
		// Text shorter than the width is padded on the right, e.g. width 6 turns "on" into "on
		// "; longer text is kept whole.
		if (formattedString.length() < parameterItem.getWidth()) {
			formattedString = Util.addTrailingSpaces(formattedString, parameterItem.getWidth());
		}
		if (formattedString != null){
			return formattedString;
		}else{
			throw new IllegalArgumentException("ParameterItemValueFormatter.formatLogo(): No formatter found for type "
					+ parameterValue.getClass());
		}
	}
	private String getDoubleValueString(ParameterItem parameterItem,DoubleValueProperties properties){
		return properties.toString();
	}
	private String getAnalogOrReferenceString(ParameterItem parameterItem,
			AnalogOrBlockReference analogOrBlockReference) {
		return Util.addLeadingSpaces(analogOrBlockReference.getParameterText(), parameterItem.getMinWidth());
	}


	/**
	 * Returns the value of the given ParameterItem as a Number
	 * 
	 * @param parameterItem
	 *            The ParameterItem from which to read the value
	 * @return A value of type Number which corresponds to the value of the ParameterItem
	 */
	public Number asNumber(ParameterItem parameterItem) {
		Object parameterValue = parameterItem.getValue();
		Number result = null;
		if (parameterValue instanceof TimeUnit) {
			// Time-like values give milliseconds as Long; the others give Integer.
			result = new Long(((TimeUnit) parameterValue).getMilliseconds());
		} else if (parameterValue.getClass() == IntValueProperties.class) {
			// The padded int string is trimmed and parsed back, e.g. "-007" parses to -7.
			result = new Integer(getIntValueString(parameterItem, (IntValueProperties) parameterValue).trim());
		} else if (parameterValue instanceof TimeValueProperties){
			result = new Long(((TimeValueProperties)parameterValue).getCurrentValue().getMilliseconds());
		} else if (parameterValue.getClass() == Time.class) {
			result = new Long(((Time) parameterValue).getTime());
		} else if (parameterValue.getClass() == Date.class) {
			result = new Long(((Date) parameterValue).getTime());
		} else if (parameterValue instanceof ClockHours) {
			result = new Long(((ClockHours) parameterValue).getMilliseconds());
		} else if (parameterValue instanceof SoftkeyParameter.SwitchState){
			// A true switch state gives 1 and a false one gives 0.
			result = new Integer(((SoftkeyParameter.SwitchState)parameterValue).getState() ? 1 : 0); 
		} else if (parameterValue.getClass() == AnalogValueProperties.class) {
			result = new Integer(((AnalogValueProperties) parameterValue).getCurrentValue());
		} else if (parameterValue instanceof IntegerOrBlockReference) {
			result = new Integer(((IntegerOrBlockReference) parameterValue).getValue());
		} else if (parameterValue instanceof Integer) {
			result = (Integer)parameterValue;
		}
		// Unmatched types throw IllegalArgumentException; a null value throws NullPointerException
		// at the first getClass call.
		if (result != null){
			return result;
		}else{
			throw new IllegalArgumentException("ParameterItemValueFormatter.asNumber(): No formatter found for type "
					+ parameterValue.getClass());
		}
	}

	/**
	 * Example with no leading zeros, value -5, two decimals, min below zero and width 6: "5"
	 * becomes "005", then "-005", then "-0.05", then " -0.05". A negative value gets its '-' only
	 * when min is below zero.
	 */
	private String getAnalogValueString(ParameterItem parameterItem, AnalogValueProperties analogValueProperties) {
		int value = analogValueProperties.getCurrentValue();
		char sign = (value < 0) ? '-' : '+';
		value = Math.abs(value);
		int width = parameterItem.getMinWidth();
		int nachkommastellen = analogValueProperties.getDecimalPlace();
		String valueString = Integer.toString(value);
		StringBuffer sb = new StringBuffer(valueString);
		boolean suppressLeadingZeroes = !parameterItem.isLeadingZeros();
		if (suppressLeadingZeroes) {
			// insert '0' at the beginning to make first decimal place visible
			while (sb.length() <= nachkommastellen) {
				sb.insert(0, '0');
			}
			// insert '-'-character before leading 0 if default value (min) is
			// less than 0 (negative)
			if (analogValueProperties.getMin() < 0 && sign == '-') {
				sb.insert(0, sign);
			}
			// insert decimal point if decimalPlace > 0
			if (nachkommastellen > 0) {
				sb.insert(sb.length() - nachkommastellen, '.');
			} else {
				sb.append(" "); // must have space at end if no decimalPlace
			}
			// add leading space until width is reached
			while (sb.length() < width) {
				sb.insert(0, " ");
			}
		} else {
			// One position is kept back for the sign or '0' that is prepended last. Example: width
			// 6, value 5, two decimals, min not below zero: "00005", then "000.05", then
			// "0000.05"; the decimal point adds one character beyond the width.
			width--;
			// add leading 0 until (width - 1) is reached
			while (sb.length() < width) {
				sb.insert(0, '0');
			}
			// insert decimal point if decimalPlace > 0
			if (nachkommastellen > 0) {
				sb.insert(sb.length() - nachkommastellen, '.');
			}
			// insert '-'-character before leading 0 if default value (min) is
			// less than 0 (negative), otherwise insert '0'
			if (analogValueProperties.getMin() < 0) {
				sb.insert(0, sign);
			} else {
				sb.insert(0, '0');
			}
		}
		return sb.toString();
	}
	private String getRemanenceString(ParameterItem parameterItem ,Remanence remanence) {
		String remString = null;
		// Remanence prints as "on" or "off".
		if(remanence.getRemanence()){
			remString = "on";
		}else{
			remString = "off";
		}
		return remString;
	}
	private String getIntegerOrReferenceString(ParameterItem parameterItem,
			IntegerOrBlockReference integerOrBlockReference) {
		return Util.addLeadingSpaces(integerOrBlockReference.getParameterText(), parameterItem.getMinWidth());
	}

	protected String getClockHoursString(ParameterItem parameterItem, ClockHours clockHours) {
		// Inactive clock hours print "--:--" in place of their time.
		if (clockHours.isInactive()) {
			return "--:--";
		}
		return clockHours.getTimeAsString();
	}
	protected String getDateString(ParameterItem parameterItem, Date date) {
		// Builds yyyy-MM-dd from a US-locale calendar with zero padding; Calendar.MONTH is
		// zero-based, hence the +1.
		Calendar calendar = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US).getCalendar();
		calendar.setTime(date);
		StringBuffer dateString = new StringBuffer();
		dateString.append(Util.addLeadingZeros(Integer.toString(calendar.get(Calendar.YEAR)), 4));
		dateString.append('-');
		dateString.append(Util.addLeadingZeros(Integer.toString(calendar.get(Calendar.MONTH) + 1), 2));
		dateString.append('-');
		dateString.append(Util.addLeadingZeros(Integer.toString(calendar.get(Calendar.DATE)), 2));
		return dateString.toString();
	}
	/**
	 * Example with min width 4 and value -7: leading zeros give "-" + "007" = "-007", spaces give
	 * "  -7"; for 7 they give "0007" and "   7".
	 */
	protected String getIntValueString(ParameterItem parameterItem, IntValueProperties intValueProperties) {
		int value = intValueProperties.getCurrentValue();
		char sign = (value < 0) ? '-' : '+';
		value = Math.abs(value);
		String text = Integer.toString(value);
		int length = parameterItem.getMinWidth();
		if (sign == '-') {
			// negative numbers
			if (parameterItem.isLeadingZeros()) {
				text = sign + Util.addLeadingZeros(text, length - 1);
			} else {
				text = Util.addLeadingSpaces(sign + text, length);
			}
		} else {
			// positive numbers
			if (parameterItem.isLeadingZeros()) {
				text = Util.addLeadingZeros(text, length);
			} else {
				text = Util.addLeadingSpaces(text, length);
			}
		}
		return text;
	}
	private String getModeString(ParameterItem parameterItem ,Mode mode) {
		return mode.getAbbreviation();
	}

	protected String getTimeString(ParameterItem parameterItem, Time time) {
		DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
		Calendar calendar = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US).getCalendar();
		calendar.setTime(time);
		StringBuffer timeString = new StringBuffer();
		// Produces text such as "Mo 08:05": the day abbreviation, then 24-hour hours and minutes,
		// each zero-padded to two digits.
		timeString.append(DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
		timeString.append(' ');
		timeString.append(Util.addLeadingZeros(Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)), 2));
		timeString.append(':');
		timeString.append(Util.addLeadingZeros(Integer.toString(calendar.get(Calendar.MINUTE)), 2));
		return timeString.toString();
	}

}
