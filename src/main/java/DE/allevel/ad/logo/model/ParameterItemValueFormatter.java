/*
 * Turns a parameter item's value into LOGO display text, into UDF text, or into a number for the
 * virtual machine. formatLogo and formatUDF test the parameter kind and the runtime class of the
 * value in a fixed if/else order where the first match wins, hand off to the private helpers, and
 * call themselves once per element for arrays. When no branch produces text, they use the value's
 * toString(), then left-pad the result with spaces to the item's width. getVMValue uses the same
 * style of dispatch to produce numbers, including BCD and bit-packed encodings. One shared
 * instance is created lazily by getInstance; apart from it the class holds only the weekday table.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.DoubleValueProperties;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.MessageLine;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.udf.UDFParameterItem;

import java.lang.reflect.Array;
import java.sql.Time;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The ParameterItemValueFormatter transforms the value of a ParameterItem from different types
 * into the LOGO format (a string) or into a number for the virtual machine.
 * It is also possible to transform the ParameterItem value into the UDF format.
 */

public class ParameterItemValueFormatter {

    // Singleton instance
    private static ParameterItemValueFormatter fSingletonInstance;

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one: SUNDAY is 1 and maps to index 0 ("Su"), SATURDAY
     * is 7 and maps to index 6 ("Sa").
     */
    public static final String DAYS[] = { "Su", "Mo", "Tu", "We", "Th", "Fr", "Sa" };

    /**
     * Format a value in the LOGO format that matches its type.
     * 
     * @param parameterItem
     *            the item the value belongs to
     * @param parameterValue
     *            the value to be formatted; its type selects the format
     * @return the formatted value
     */
    public String formatLogo(ParameterItem parameterItem, Object parameterValue) {
        String formattedString = null;
        // From here on, every check of parameter type, identifier and width uses the root source
        // item, not the UDF item that was passed in.
        if (parameterItem instanceof UDFParameterItem) {
            // Parameters in UDF blocks are formatted like the item they originate from
            parameterItem = ((UDFParameterItem) parameterItem).getRootSourceParameterItem();
        }

        // This is the only branch that accepts a null value: it writes "<identifier>:Disabled".
        // Every later branch calls parameterValue.getClass() and so needs a non-null value.
        if (parameterItem.getParameter() instanceof MessageParameter
                && parameterItem.getIdentifier().startsWith("Text")) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(parameterItem.getIdentifier()).append(":");
            if (parameterValue != null) {
                // The value must be a MessageParameter.MessageText here; any other type raises a
                // ClassCastException.
                MessageParameter.MessageText text = (MessageParameter.MessageText) parameterValue;
                buffer.append(text.getInfoAsString());
            }
            else {
                buffer.append("Disabled");
            }
            formattedString = buffer.toString();
        }
        else if (parameterItem.getParameter() instanceof StopWatchParameter
                && (parameterItem.getIdentifier().equals("CT") || parameterItem.getIdentifier()
                        .equals("LT") || parameterItem.getIdentifier().equals("Aq"))) {
            // Shows the item's own getValue(), not the parameterValue argument.
            formattedString = Util.addLeadingSpaces(parameterItem.getValue().toString(),
                    parameterItem.getWidth());
        }
        else if (parameterValue.getClass().isArray()) {
            // Each element is formatted with the same item and the pieces are joined with '\n'.
            // For example, Integers 3 and 12 with min width 2 give " 3\n12". The final width
            // padding then applies to the joined string as a whole.
            int length = Array.getLength(parameterValue);
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < length; i++) {
                Object arrayElement = Array.get(parameterValue, i);
                buffer.append(formatLogo(parameterItem, arrayElement)).append('\n');
            }
            // An empty array leaves the buffer empty, and deleteCharAt(-1) would throw, so the
            // trailing newline is removed only when an element was written.
            if (length >= 1) {
                buffer.deleteCharAt(buffer.length() - 1);
            }
            formattedString = buffer.toString();
        }
        else if (parameterValue instanceof TimeUnit && !(parameterValue instanceof ClockHours)) {
            formattedString = ((TimeUnit) parameterValue).getTimeAsString();
        }
        else if (parameterValue.getClass() == IntValueProperties.class) {
            formattedString = getIntValueString(parameterItem, (IntValueProperties) parameterValue);
        }
        else if (parameterValue instanceof TimeValueProperties) {
            formattedString = ((TimeValueProperties) parameterValue).getCurrentValue()
                    .getParameterText();
        }
        else if (parameterValue.getClass() == Time.class) {
            formattedString = getTimeString(parameterItem, (Time) parameterValue);
        }
        else if (parameterValue.getClass() == Date.class) {
            formattedString = getDateString(parameterItem, (Date) parameterValue);
        }
        else if (parameterValue instanceof ClockHours) {
            formattedString = getClockHoursString(parameterItem, (ClockHours) parameterValue);
        }
        // int and string types
        else if (parameterValue instanceof Mode) {
            formattedString = getModeString(parameterItem, (Mode) parameterValue);
        }
        else if (parameterValue instanceof Remanence) {
            formattedString = getRemanenceString(parameterItem, (Remanence) parameterValue);
        }
        else if (parameterValue instanceof SoftkeyParameter.SwitchState) {
            formattedString = ((SoftkeyParameter.SwitchState) parameterValue).toString();
        }
        else if (parameterValue.getClass() == AnalogValueProperties.class) {
            formattedString = getAnalogValueString(parameterItem,
                    (AnalogValueProperties) parameterValue);
        }
        else if (parameterValue instanceof IntegerOrBlockReference) {
            // AnalogOrBlockReference is tested inside the IntegerOrBlockReference branch. A
            // reference shows its parameter text; a plain analog value gets the decimal and sign
            // layout of getAnalogValueString.
            if (parameterValue instanceof AnalogOrBlockReference) {
                if (((AnalogOrBlockReference) parameterValue).isReference()) {
                    formattedString = getAnalogOrReferenceString(parameterItem,
                            (AnalogOrBlockReference) parameterValue);
                }
                else {
                    formattedString = getAnalogValueString(parameterItem,
                            ((AnalogOrBlockReference) parameterValue).getAnalogValueProperties());
                }
            }
            else {
                formattedString = getIntegerOrReferenceString(parameterItem,
                        (IntegerOrBlockReference) parameterValue);
            }
        }
        else if (parameterValue instanceof MessageLine) {
            // Wraps the text in single quotes and appends a slash, e.g. 'abc'/.
            formattedString = '\'' + ((MessageLine) parameterValue).getParameterText() + "'/";
        }
        else if (parameterValue instanceof Integer) {
            // Padded to the minimum width first; the common step at the end can pad it further to
            // the full width.
            formattedString = Util.addLeadingSpaces(((Integer) parameterValue).toString(),
                    parameterItem.getMinWidth());
        }
        else if (parameterValue instanceof DoubleValueProperties) {
            formattedString = getDoubleValueString(
                    parameterItem,
                    (DoubleValueProperties)parameterValue);
            if (formattedString.length() < parameterItem.getWidth()) {
                formattedString = Util.addLeadingSpaces(formattedString, parameterItem.getWidth());
            }
        }
        // Special treatment of timebases for AverageValueParameter and StopWatchParameter
        else if (parameterValue instanceof TimeBase) {
            if (parameterItem.getParameter() instanceof AverageValueParameter) {
                // The number from getTime() is followed directly by the abbreviation, e.g. time 5
                // gives "5" plus the abbreviation, padded to the width.
                formattedString = Util.addLeadingSpaces(((TimeBase) parameterValue).getTime()
                        + ((TimeBase) parameterValue).getTimeBaseAbbreviation(), parameterItem
                        .getWidth());
            }
            else if (parameterItem.getParameter() instanceof StopWatchParameter) {
                formattedString = getStopWatchTimeBaseFormateTxt(parameterItem,
                        parameterValue);
            }
        }
        //
        // Special treatment of boolean types
        // 
        else if (parameterValue instanceof Boolean) {
            // Capitalised "On"/"Off", unlike the lower-case text of getRemanenceString.
            formattedString = ((Boolean) parameterValue).booleanValue() ? "On" : "Off";
        }

        // This is the fallback for every value type that no branch above handles.
        if (formattedString == null) {
            formattedString = parameterValue.toString();
        }
        // Text shorter than the item's width is left-padded. Longer text is kept whole and never
        // cut.
        if (formattedString.length() < parameterItem.getWidth()) {
            formattedString = Util.addLeadingSpaces(formattedString, parameterItem.getWidth());
        }
        if (formattedString == null) {
            throw new IllegalArgumentException(
                    "ParameterItemValueFormatter.formatLogo(): No formatter found for type "
                            + parameterValue.getClass());
        }
        
        return formattedString;
    }


	/**
	 * Maps the stopwatch timebase key to a fixed label, each padded to the item width. For
	 * example, key 2 with width 5 gives "  Min". Key 0 gives "10" followed by the abbreviation,
	 * and keys outside 0 to 3 show the bare abbreviation.
	 */
	private String getStopWatchTimeBaseFormateTxt(ParameterItem parameterItem,
			Object parameterValue) {
		String formattedString;
		int timeBaseKey = ((TimeBase) parameterValue).getTimeBaseKey();
		
		// timebase keys: 0 = 10 x abbreviation, 1 = seconds, 2 = minutes, 3 = hours
		if(0 == timeBaseKey){
			formattedString = Util.addLeadingSpaces("10"+ ((TimeBase) parameterValue).getTimeBaseAbbreviation(), parameterItem
        			.getWidth());
		}
		else if(3 == timeBaseKey){
			formattedString = Util.addLeadingSpaces("Hour", parameterItem
        			.getWidth());
		}
		else if(2 == timeBaseKey){
			formattedString = Util.addLeadingSpaces("Min", parameterItem
        			.getWidth());
		}
		else if(1 == timeBaseKey){
			formattedString = Util.addLeadingSpaces("Sec", parameterItem
        			.getWidth());
		}
		else {
			formattedString = Util.addLeadingSpaces(((TimeBase) parameterValue).getTimeBaseAbbreviation(), parameterItem
        			.getWidth());
		}
		return formattedString;
	}

    /**
     * Format a value in the UDF format which matches its type.
     * 
     * @param parameterItem
     *            the item the value belongs to
     * @param parameterValue
     *            the value to be formatted; its type selects the format
     * @return the formatted value
     */
    public String formatUDF(ParameterItem parameterItem, Object parameterValue) {
        // Unlike formatLogo, this does not swap a UDF item for its root source item, so checks run
        // on the item exactly as passed.
        String formattedString = null;
        if (parameterItem.getParameter() instanceof MathDetectionParameter) {
            StringBuffer buffer = new StringBuffer();
            MathDetectionParameter mathDetectionParameter = (MathDetectionParameter) parameterItem
                    .getParameter();
            // Error outputs are shown only for item "OE" with overflow detection on, or item "ZE"
            // with zero-division detection on. In every other case the buffer stays empty, and the
            // empty string (not null) skips the toString() fallback.
            if (mathDetectionParameter.isDetectOverflow() && parameterItem.getIdentifier().equals("OE")) {
                // The flag is an int compared with 1; any other value counts as "No Error".
                if (mathDetectionParameter.isOverflow() == 1) {
                    buffer.append("Overflow");
                }
                else
                    buffer.append("No Error");
            }
            else {
                if (mathDetectionParameter.isDetectZeroDivision()
                        && parameterItem.getIdentifier().equals("ZE")) {
                    if (mathDetectionParameter.isZeroDivision() == 1)
                        buffer.append("Zero_div");
                    else
                        buffer.append("No Error");
                }
            }

            formattedString = buffer.toString();
        }
        else if (parameterItem.getParameter() instanceof StopWatchParameter
                && (parameterItem.getIdentifier().equals("CT") || parameterItem.getIdentifier()
                        .equals("LT") || parameterItem.getIdentifier().equals("Aq"))) {
            // The width is fixed at 5 here instead of the item's width.
            formattedString = Util.addLeadingSpaces(parameterItem.getValue().toString(),
                    5);
        }
        else if (parameterValue.getClass().isArray()) {
            // Same element-by-element joining as formatLogo, with the trailing newline dropped
            // only when at least one element was written.
            int length = Array.getLength(parameterValue);
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < length; i++) {
                Object arrayElement = Array.get(parameterValue, i);
                buffer.append(formatUDF(parameterItem, arrayElement)).append('\n');
            }
            if (length >= 1) {
                buffer.deleteCharAt(buffer.length() - 1);
            }
            formattedString = buffer.toString();
        }
        else if (parameterValue.getClass() == IntValueProperties.class) {
            formattedString = getIntValueString(parameterItem, (IntValueProperties) parameterValue);
        }
        else if (parameterValue instanceof TimeValueProperties) {
            formattedString = ((TimeValueProperties) parameterValue).getCurrentValue()
                    .getParameterText();
        }
        else if (parameterValue.getClass() == Time.class) {
            formattedString = getTimeString(parameterItem, (Time) parameterValue);
        }
        else if (parameterValue.getClass() == Date.class) {
            formattedString = getDateString(parameterItem, (Date) parameterValue);
        }
        else if (parameterValue instanceof ClockHours) {
            formattedString = getClockHoursString(parameterItem, (ClockHours) parameterValue);
        }
        // int and string types
        else if (parameterValue instanceof Mode) {
            formattedString = getModeString(parameterItem, (Mode) parameterValue);
        }
        else if (parameterValue instanceof Remanence) {
            formattedString = getRemanenceString(parameterItem, (Remanence) parameterValue);
        }
        else if (parameterValue instanceof SoftkeyParameter.SwitchState) {
            formattedString = ((SoftkeyParameter.SwitchState) parameterValue).toString();
        }
        else if (parameterValue.getClass() == AnalogValueProperties.class) {
            // Delta-trigger items other than "A" are shown as plain integers. This works because
            // AnalogValueProperties is an IntValueProperties.
            if ((parameterItem.getParameter() instanceof AnalogDeltaTriggerParameter)
                    && (!parameterItem.getIdentifier().equals("A"))) {
                formattedString = getIntValueString(parameterItem,
                        (AnalogValueProperties) parameterValue);
            }
            else if (parameterItem.getLocalisedName().equals(
                    Language.getString("Gain", "Gain"))) {
                formattedString = getAnalogValueString(parameterItem,
                        (AnalogValueProperties) parameterValue);
            }
            else {
                // Otherwise the raw current value is printed as a double with no decimal shift,
                // e.g. 250 gives "250.0".
                formattedString = Double
                        .toString(((AnalogValueProperties) parameterValue).getCurrentValue());
            }

        }
        else if (parameterValue instanceof IntegerOrBlockReference) {
            // Parameter text without the minimum-width padding that formatLogo applies; only the
            // width padding at the end is used.
            formattedString = ((IntegerOrBlockReference) parameterValue).getParameterText();
        }
        else if (parameterValue instanceof MessageLine) {
            formattedString = '\'' + ((MessageLine) parameterValue).getParameterText() + "'/";
        }
        else if (parameterValue instanceof Integer) {
            formattedString = Util.addLeadingSpaces(((Integer) parameterValue).toString(),
                    parameterItem.getMinWidth());
        }
        else if (parameterValue instanceof DoubleValueProperties) {
            // The current value is printed through Double.toString. formatLogo instead uses
            // DoubleValueProperties.toString().
            formattedString = Double
                    .toString(((DoubleValueProperties) parameterValue).getCurrentValue());
            if (formattedString.length() < parameterItem.getWidth()) {
                formattedString = Util.addLeadingSpaces(formattedString, parameterItem.getWidth());
            }
        }
        // Special treatment of timebases for AverageValueParameter and StopWatchParameter
        else if (parameterValue instanceof TimeBase) {
            if (parameterItem.getParameter() instanceof AverageValueParameter) {
                formattedString = Util.addLeadingSpaces(((TimeBase) parameterValue).getTime()
                        + ((TimeBase) parameterValue).getTimeBaseAbbreviation(), parameterItem
                        .getWidth());
            }
            else if (parameterItem.getParameter() instanceof StopWatchParameter) {
				// In UDF text a stopwatch timebase is only its abbreviation, with no
				// "10"/Sec/Min/Hour mapping and no padding here.
				formattedString = ((TimeBase) parameterValue)
						.getTimeBaseAbbreviation();
			}
        }
       
        else if (parameterValue instanceof TimeUnit) {
            // Placed last, after the ClockHours branch, so ClockHours never reaches this general
            // time text.
            formattedString = ((TimeUnit) parameterValue).getTimeAsString();
        }

        if (formattedString == null) {
            formattedString = parameterValue.toString();
        }
        if (formattedString.length() < parameterItem.getWidth()) {
            formattedString = Util.addLeadingSpaces(formattedString, parameterItem.getWidth());
        }
        if (formattedString == null) {
            throw new IllegalArgumentException(
                    "ParameterItemValueFormatter.formatLogo(): No formatter found for type "
                            + parameterValue.getClass());
        }
        
        return formattedString;
    }
    
    /**
	 * Format the double value.
	 * 
	 * @param parameterItem
	 *            - parameter item
	 * @param doubleValueProperties
	 *            - value to format
	 * @return the double value string
	 */
	private String getDoubleValueString(ParameterItem parameterItem,
			DoubleValueProperties doubleValueProperties) {
		// The text comes only from DoubleValueProperties.toString(); the item does not change it.
		return doubleValueProperties.toString();
	}

    /**
	 * Give back the value of a given ParameterItem as a java.lang.Number.
	 * 
	 * Used to get the OpCode for the blocks and the internal parameters (used by the virtual machine
	 * to get parameters from the UDFParameterList)
	 * 
	 * @param item
	 *            : is the ParameterItem 
	 * @return the number Value of a given ParameterItem as a java.lang.Number.
	 */
    public Number getVMValue(ParameterItem item) {
        Number result = null;
        Object parameterValue = item.getValue();
        // BCD encoded values
        if(parameterValue.getClass() == ClockHours.class ||
                parameterValue.getClass() == Months.class ||
                (parameterValue.getClass() == Hours.class && item.getParameter() instanceof AstronomicalClockParameter)){
            // getBCDString must return binary digits, since it is parsed in radix 2. For example,
            // "00010010" gives 18 (0x12).
            result = Integer.parseInt(((TimeUnit) parameterValue).getBCDString(), 2);
        }
        else if (parameterValue instanceof TimeUnit) {
            // Other time units pass their referenced value on unchanged.
            result = ((TimeUnit) parameterValue).getReferencedValue();
        }
        else if (parameterValue.getClass() == IntValueProperties.class) {
            // A negative zone offset is stored as sign and magnitude: -60 gives 60 | 0x8000 =
            // 32828, and 60 stays 60. Items other than TZ and the year fields reuse
            // getIntValueString and parse the trimmed text, e.g. "-007" becomes -7.
            if(item.getParameter() instanceof AstronomicalClockParameter && (item.getIdentifier().equals("TZ"))){
                // absolute value with the sign in bit 15
                int val = ((IntValueProperties)parameterValue).getCurrentValue();
                result = Math.abs(val) | ( (val >= 0 ? 0 : 1) << 15 );
            }
            else if(item.getParameter() instanceof YearClockParameter &&
                    (item.getIdentifier().equals("OnY") || item.getIdentifier().equals("OffY"))){
                // The decimal digits of year minus 2000 are read as hex: 2024 gives "24", which
                // becomes 0x24 = 36.
                result = Integer.parseInt(String.valueOf(((IntValueProperties)parameterValue).getCurrentValue() - 2000),16);
            }
            else
                result = new Integer(getIntValueString(item, (IntValueProperties) parameterValue).trim());
        }
        else if (parameterValue.getClass() == TimeValueProperties.class) {
            // The current value is taken first. If the timer's parameter time is a Reference, its
            // time value replaces that result.
            TimeUnit paramTime = ((TimeValueProperties) parameterValue).getTimer().getParamTime();
            result = ((TimeValueProperties) parameterValue).getCurrentValue().getReferencedValue();
            if(paramTime instanceof Reference){
                result = ((Reference)paramTime).getTimeValue ();
            }
        }
        else if (parameterValue.getClass() == Time.class) {
            // Milliseconds since the epoch, as a Long.
            result = new Long(((Time) parameterValue).getTime());
        }
        else if (parameterValue.getClass() == Date.class) {
            result = new Long(((Date) parameterValue).getTime());
        }
        // int and string types
        else if (parameterValue.getClass() == SoftkeyParameter.SwitchState.class) {
            // true gives 1 and false gives 0.
            result = new Integer(((SoftkeyParameter.SwitchState) parameterValue).getState() ? 1
                    : 0);
        }
        else if (parameterValue.getClass() == AnalogValueProperties.class) {
            // The raw current value with no decimal shift; a display of 12.34 stored as 1234 is
            // passed on as 1234.
            result = new Integer(((AnalogValueProperties) parameterValue).getCurrentValue());
        }
        else if (parameterValue instanceof IntegerOrBlockReference) {
            // AnalogOrBlockReference values also land here, since they are
            // IntegerOrBlockReference.
            result = new Integer(((IntegerOrBlockReference) parameterValue).getValue());
        }
        else if (parameterValue.getClass() == Integer.class) {
            //Also UDF parameters have to be presented in real values
            if(item.getParameter() instanceof AnalogFilterParameter &&
                    item.getIdentifier().equals("SN"))
                result = Integer.toBinaryString(((Integer)parameterValue)).length() - 1;
            else if(item instanceof UDFParameterItem){
                // The filter's SN value is turned into its bit length minus one, e.g. 8 ("1000")
                // gives 3 and 16 gives 4. A UDF item gets the same conversion when its root source
                // item is such an SN item.
                ParameterItem sourceItem = ((UDFParameterItem)item).getRootSourceParameterItem();
                if(sourceItem.getParameter() instanceof AnalogFilterParameter &&
                    sourceItem.getIdentifier().equals("SN"))
                    result = Integer.toBinaryString(((Integer)parameterValue)).length() - 1;
                else
                    result = (Integer) parameterValue;
            }
            else
                result = (Integer) parameterValue;
        }
        else if ((parameterValue.getClass() == Double.class)) {
            // intValue() truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
            result = new Integer(((Double) parameterValue).intValue());
        }
        else if ((parameterValue.getClass() == DoubleValueProperties.class)) {
            // The result is a Double, scaled by ten to the power of the decimal point position;
            // e.g. 1.25 with position 2 gives about 125.0.
            result = ((DoubleValueProperties) parameterValue).getCurrentValue()
                    * Math.pow(10, ((DoubleValueProperties) parameterValue)
                            .getDecimalPointPosition());
        }
        else if (parameterValue.getClass() == TimeBase.class) {
        	// A stopwatch passes its timebase key (0 to 3 in getStopWatchTimeBaseFormateTxt);
        	// other parameters pass the time amount.
        	if(item.getParameter() instanceof StopWatchParameter)
        		result = ((TimeBase) parameterValue).getTimeBaseKey();
        	else
        		result = ((TimeBase) parameterValue).getTime();
        }
        else if (parameterValue.getClass() == Boolean.class) {
            result = ((Boolean) parameterValue).booleanValue() ? 1 : 0;
        }
        else if (parameterValue.getClass() == Long.class) {
        		result = ((Long) parameterValue).longValue();
        }
        else if (parameterValue.getClass() == AstronomicalClockParameter.Theodolite.class){
            // Each field must fit in 8 bits or it runs into the next higher byte. For example, dir
            // 1, degree 48, minute 8 and second 0 pack to 0x01300800.
            AstronomicalClockParameter.Theodolite tho = (AstronomicalClockParameter.Theodolite)parameterValue;
            //1Byte east/west + 1Byte degree + 1Byte min + 1Byte sec
            result = (tho.getDir()) << 24 | (tho.getDegree()) << 16 |
                                 (tho.getMinute()) << 8 | (tho.getSecond());
        }
        else if (parameterValue.getClass() == ModeUniversal.class){
            //each bit stands for a day
            int[] days = ((ModeUniversal)parameterValue).getDays();
            // Days are numbered from 1 and day d sets bit d-1, so days {1,3} give 0b101 = 5. A
            // repeated day sets the same bit again and changes nothing.
            int ret = 0;
            for(int i = 0; i < days.length; i++){
                ret |= 1 << (days[i] - 1);
            }
            result = ret;
        }
        else if (parameterValue.getClass() == Character.class && item.getIdentifier().equalsIgnoreCase("Dir")){
            if(String.valueOf(parameterValue).equalsIgnoreCase("+"))
            	result = 0;
            else
            	result = 1;
        }
        else if (parameterValue.getClass() == Float.class) {
    		// Float values are returned unconverted.
    		result = (Float) parameterValue ;
        }
        else if (parameterValue.getClass() == Double.class) {
    		result = (Double) parameterValue ;
        }

        // Any value class not handled above is rejected.
        if (result == null) {
            throw new IllegalArgumentException(
                    "ParameterItemValueFormatter.asNumber(): No formatter found for type "
                            + parameterValue.getClass());
        }
        return result;
    }


    /**
     * Get the analog value string of the given value.
     */
    private String getAnalogValueString(ParameterItem parameterItem,
            AnalogValueProperties properties) {
        // The sign and the magnitude are split so that the layout code below places the sign
        // itself. The range minimum decides whether a sign may appear at all.
        int value = properties.getCurrentValue();
        char sign = value < 0 ? '-' : '+';
        value = Math.abs(value);
        int nachkommastellen = properties.getDecimalPlace();
        String valueString = Integer.toString(value);

        return getFormatValueString(parameterItem, valueString, nachkommastellen, 
        		sign, properties.getMin());
    }
    
    
    /**
     * Get the analog value string of the given value.
     */
    private String getFormatValueString(ParameterItem parameterItem,
            String valueString, int decimalPlace, char sign, int propertiesMin) {

        // Trace without leading zeros: value -5, 2 decimals, min -100, min width 6 gives "005",
        // then "-005", then "-0.05", then " -0.05". Trace with leading zeros: 1234, 2 decimals,
        // min 0, min width 6 gives "01234", then "012.34", then "0012.34". The reserved slot
        // counts the sign but not the decimal point.
        int width = parameterItem.getMinWidth();
        StringBuffer sb = new StringBuffer(valueString);
        boolean suppressLeadingZeroes = !parameterItem.isLeadingZeros();
        if (suppressLeadingZeroes) {
            // Zeros are added until there is at least one digit before the decimal point, e.g. "5"
            // with 2 decimals becomes "005".
            while (sb.length() <= decimalPlace) // Auffuellen von
                                                // Nullen
                sb.insert(0, '0');
            // only negative values of a range that allows negatives get a sign
            if((propertiesMin < 0 ) && (sign == '-')){
            	// Positive values never get a '+' in this branch.
            	sb.insert(0, sign); // Vorzeichen
            }
            if (decimalPlace > 0) {
                sb.insert(sb.length() - decimalPlace, '.'); // Komma
            }
            while (sb.length() < width) {
                sb.insert(0, " ");
            }                      
        }
        else {
            width--; //Platz fuer Vorzeichen reservieren
            while (sb.length() < width)
                sb.insert(0, '0');
            if (decimalPlace > 0) {
                sb.insert(sb.length() - decimalPlace, '.'); // Komma
            }
            if(propertiesMin < 0) {//the range allows negative values
            	sb.insert(0, sign); // Vorzeichen	
            } else {//no sign, fill the reserved place with a zero
            	sb.insert(0, '0'); 
            }
        }
        return sb.toString();
    }

    /**
     * Get the analog value string of the given value.
     */
    private String getFormatValueString(ParameterItem parameterItem,
            String valueString, int decimalPlace, char sign) {

        // Same layout as the five-argument version, but the sign character is never written into
        // the result.
        int width = parameterItem.getMinWidth();
        StringBuffer sb = new StringBuffer(valueString);
        boolean suppressLeadingZeroes = !parameterItem.isLeadingZeros();

        if (suppressLeadingZeroes) {
            while (sb.length() <= decimalPlace) // Auffuellen von
                                                // Nullen
                sb.insert(0, '0');

            if (decimalPlace > 0) {
                sb.insert(sb.length() - decimalPlace, '.'); // Komma
            }
            while (sb.length() < width) {
                sb.insert(0, " ");
            }                      
        }
        else {
            width--; //Platz fuer Vorzeichen reservieren
            while (sb.length() < width)
                sb.insert(0, '0');
            if (decimalPlace > 0) {
                sb.insert(sb.length() - decimalPlace, '.'); // Komma
            }
        }
        return sb.toString();
    }

    /**
     * Lower-case "on"/"off", unlike the "On"/"Off" used for Boolean values.
     */
    private String getRemanenceString(ParameterItem parameterItem, Remanence remanence) {
        String remString = null;
        if (remanence.getRemanence()) {
            remString = "on";
        }
        else {
            remString = "off";
        }
        return remString;
    }

    private String getIntegerOrReferenceString(ParameterItem parameterItem,
            IntegerOrBlockReference integerOrBlockReference) {
        // Parameter text left-padded to the item's minimum width.
        return Util.addLeadingSpaces(integerOrBlockReference.getParameterText(), parameterItem
                .getMinWidth());
    }

    private String getAnalogOrReferenceString(ParameterItem parameterItem,
            AnalogOrBlockReference analogOrBlockReference) {
        return Util.addLeadingSpaces(analogOrBlockReference.getParameterText(), parameterItem
                .getMinWidth());
    }

    /**
     * Get the string representation of the ClockHours parameter value
     * 
     * @param parameterItem
     *            item to handle
     * @param clockHours
     *            time to transform
     * @return the string representation of the value
     */
    protected String getClockHoursString(ParameterItem parameterItem, ClockHours clockHours) {
        // An inactive clock time is shown as "--:--" instead of a time.
        if (clockHours.isInactive()) {
            return "--:--";
        }
        else {
            return clockHours.getTimeAsString();
        }
    }

    /**
     * Get the string representation of the Date parameter value
     * 
     * @param parameterItem
     *            item to handle
     * @param date
     *            time to transform
     * @return the string representation of the value
     */
    protected String getDateString(ParameterItem parameterItem, Date date) {
        // The fields come from a Calendar in the JVM default time zone. Calendar.MONTH starts at
        // zero, hence the +1. The output has the form YYYY-MM-DD, with the year padded to four
        // digits and the month and day to two.
        Calendar calendar = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US).getCalendar();
        calendar.setTime(date);
        StringBuffer dateString = new StringBuffer();
        dateString.append(Util.addLeadingZeros(Integer.toString(calendar.get(Calendar.YEAR)), 4));
        dateString.append('-');
        dateString.append(Util.addLeadingZeros(
                Integer.toString(calendar.get(Calendar.MONTH) + 1), 2));
        dateString.append('-');
        dateString.append(Util.addLeadingZeros(Integer.toString(calendar
                .get(Calendar.DAY_OF_MONTH)), 2));
        return dateString.toString();
    }

    /**
     * Get the string representation of the IntValueProperties parameter value
     * 
     * @param intValueProperties
     *            value to transform
     * @return the string representation of the value
     */
    protected String getIntValueString(ParameterItem parameterItem,
            IntValueProperties intValueProperties) {
        // Trace with min width 4: -7 with leading zeros gives "-007", -7 without them gives "
        // -7", and 7 with leading zeros gives "0007". Positive values never carry a '+'.
        // getVMValue parses this text back after trimming.
        int value = intValueProperties.getCurrentValue();
        char sign = value < 0 ? '-' : '+';
        value = Math.abs(value);
        String text = Integer.toString(value);

        // Zahl um fuehrende Nullen erweitern
        int length = parameterItem.getMinWidth();
        if (sign == '-') {
            if (parameterItem.isLeadingZeros()) {
                text = sign + Util.addLeadingZeros(text, length - 1);
            }
            else {
                text = Util.addLeadingSpaces(sign + text, length);
            }
        }
        else if (parameterItem.isLeadingZeros()) {
            text = Util.addLeadingZeros(text, length);
        }
        else {
            text = Util.addLeadingSpaces(text, length);
        }

        return text;
    }

    /**
     * Get the string representation of the Mode mode parameter value.
     */
    private String getModeString(ParameterItem parameterItem, Mode mode) {
        // Only the mode's abbreviation is used; the item has no effect.
        return mode.getAbbreviation();
    }

    /**
     * Get the string representation of the Time parameter value
     * 
     * @param parameterItem
     *            item to handle
     * @param time
     *            time to transform
     * @return the string representation of the value
     */
    protected String getTimeString(ParameterItem parameterItem, Time time) {
        // Only the weekday, the 24-hour hour and the minute are used, giving e.g. "Mo 07:05";
        // seconds and the calendar date are dropped.
        Calendar calendar = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US).getCalendar();
        calendar.setTime(time);
        StringBuffer timeString = new StringBuffer();
        timeString.append(DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
        timeString.append(' ');
        timeString.append(Util.addLeadingZeros(Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)),
                2));
        timeString.append(':');
        timeString.append(Util.addLeadingZeros(Integer.toString(calendar.get(Calendar.MINUTE)), 2));
        return timeString.toString();
    }

    /**
     * Returns a singleton instance
     */
    public static ParameterItemValueFormatter getInstance() {
        // Created on the first call and returned on every later call.
        if (fSingletonInstance == null) {
            fSingletonInstance = new ParameterItemValueFormatter();
        }
        return fSingletonInstance;
    }

}
