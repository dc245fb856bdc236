package DE.allevel.ad.logo.util;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;
import java.io.Serializable;

/**
 * A simple class grouping the range, increment, current value, format pattern
 * and error text used to edit double values.
 */
public class DoubleValueProperties implements Serializable, Storable {

    /**
     * Fixed so that serialized instances stay readable; changing it breaks deserialization of
     * stored objects.
     */
    static final long serialVersionUID = -5567477863087470126L;

    protected double max;

    protected double min;

    protected double inc;

    protected double currentValue;

    protected String errorKey;

    protected String defaultErrorText;

    protected String pattern;

    /**
     * All fields stay zero or null until setProperties or read runs. With a null pattern,
     * getDecimalPointPosition and toString throw.
     */
    public DoubleValueProperties() {
    }

    /**
     * Initialize the DoubleValueProperties with this params.
     * 
     * @param min
     *            the minimum value.
     * @param max
     *            the maximum.
     * @param inc
     *            the incrementing (case of arrow keys).
     * @param current
     *            the current value.
     * @param pattern
     *            the pattern for formatting.
     * @param errorKey -
     *            the error localization key.
     * @param defaultErrorText -
     *            the default error text.
     */
    public DoubleValueProperties(double min, double max, double inc, double current, String pattern,
            String errorKey, String defaultErrorText) {
        setProperties(min, max, inc, current, pattern, errorKey, defaultErrorText);
    }

    /**
     * Initialize the DoubleValueProperties with this params. The formatting
     * pattern is built from the designated number of decimal places.
     * 
     * @param min
     *            the minimum value.
     * @param max
     *            the maximum.
     * @param inc
     *            the incrementing (case of arrow keys).
     * @param current
     *            the current value.
     * @param decimalPointPosition
     *            the preferred number of decimal places.
     * @param errorKey -
     *            the error localization key.
     * @param defaultErrorText -
     *            the default error text.
     */
    public DoubleValueProperties(double min, double max, double inc, double current,
            int decimalPointPosition, String errorKey, String defaultErrorText) {

        // The final '0' forces at least one integer digit. For decimalPointPosition 2 the pattern
        // is "############0.##". Zero or a negative value gives no separator.
        StringBuffer pattern = new StringBuffer("############0");
        if (decimalPointPosition > 0) {
            pattern.append('.');
            for (int i = 0; i < decimalPointPosition; i++) {
                pattern.append('#');
            }
        }

        setProperties(min, max, inc, current, pattern.toString(), errorKey, defaultErrorText);
    }

    /**
     * Clamps the current value to the range [min, max].
     */
    public void correctValue() {
        // Raise to min first, then cap at max. If min > max the result is max. A NaN current value
        // stays NaN.
        this.currentValue = Math.max(this.currentValue, this.min);
        this.currentValue = Math.min(this.currentValue, this.max);
    }

    /**
     * Get the number of decimal places regarding the formatting string pattern.
     * At the moment the method takes only the whole part before or behind the
     * first decimal separator ('.'). (At the moment the method does support
     * only the pattern for fixed numbers of decimal places.)
     * 
     * @return number of decimal places.
     */
    public int getDecimalPointPosition() {
        // Counts every character after the first '.'. For example, "0.##" gives 4 - 1 - 1 = 2.
        // Only patterns ending in fixed decimal places give a meaningful count.
        int decimalPointPosition = this.pattern.indexOf('.');
        if (decimalPointPosition == -1) {
            return 0;
        }
        else {
            return this.pattern.length() - decimalPointPosition - 1;
        }
    }

    /**
     * Return the current value.
     * 
     * @return current double value the current value.
     */
    public double getCurrentValue() {
        return this.currentValue;
    }

    /**
     * @return Returns the default error text.
     */
    public String getDefaultErrorText() {
        return this.defaultErrorText;
    }

    /**
     * @return Returns the errorKey.
     */
    public String getErrorKey() {
        return this.errorKey;
    }

    /**
     * Return the increment.
     * 
     * @return double the increment.
     */
    public double getInc() {
        return this.inc;
    }

    /**
     * Return the maximum.
     * 
     * @return double the maximum.
     */
    public double getMax() {
        return this.max;
    }

    /**
     * Get the minimum value.
     * 
     * @return double the minimum value.
     */
    public double getMin() {
        return this.min;
    }

    /**
     * @return Returns the pattern.
     */
    public String getPattern() {
        return this.pattern;
    }

    /**
     * Set the current value.
     * 
     * @param value
     *            the current value which should be set.
     */
    public void setCurrentValue(double value) {
        // Not clamped here; call correctValue to enforce [min, max].
        this.currentValue = value;
    }

    /**
     * @param pDefaultMessage
     *            The default error text to set.
     */
    public void setDefaultErrorText(String pDefaultMessage) {
        this.defaultErrorText = pDefaultMessage;
    }

    /**
     * @param pErrorKey
     *            The errorKey to set.
     */
    public void setErrorKey(String pErrorKey) {
        this.errorKey = pErrorKey;
    }

    /**
     * set the increment of the Properties.
     * 
     * @param inc
     *            the increment
     */
    public void setInc(float inc) {
        this.inc = inc;
    }

    /**
     * sets the maximum
     * 
     * @param max
     *            the maximum
     */
    public void setMax(double max) {
        this.max = max;
    }

    /**
     * sets the minimum
     * 
     * @param min
     *            the minimum.
     */
    public void setMin(double min) {
        this.min = min;
    }

    /**
     * Sets the formatting pattern. At the moment only patterns for fixed
     * numbers of decimal places are supported.
     * 
     * @param newPattern
     *            The pattern to set.
     */
    public void setPattern(String newPattern) {
        this.pattern = newPattern;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(Double.toString(this.currentValue));

        int patternDecimals = getDecimalPointPosition();
        int stringDecimals = buffer.length() - buffer.indexOf(".") - 1;

        // Pads with zeros up to the pattern's decimal count. For example, 2.5 with "0.##" gives
        // "2.50".
        if (stringDecimals < patternDecimals) {
            // The post-increment makes the loop append exactly patternDecimals - stringDecimals
            // zeros.
            while (stringDecimals++ < patternDecimals) {
                buffer.append("0");
            }
        }
        else if (patternDecimals < stringDecimals) {
            buffer.setLength(buffer.length() - (stringDecimals - patternDecimals) - (patternDecimals == 0 ? 1 : 0));
        }

        return buffer.toString();
    }

    /**
     * Set Properties of a DoubleValueProperties.
     * 
     * @param min
     *            the minimum value.
     * @param max
     *            the maximum.
     * @param inc
     *            the incrementing (case of arrow keys).
     * @param current
     *            the current value.
     * @param pattern
     *            the pattern for formatting.
     * @param errorKey -
     *            the error localization key.
     * @param defaultErrorText -
     *            the default error text.
     */
    public void setProperties(double min, double max, double inc, double current, String pattern,
            String errorKey, String defaultErrorText) {
        // Stored as given, with no check that min <= max, that current lies in range, or that
        // pattern is non-null.
        this.min = min;
        this.max = max;
        this.inc = inc;
        this.currentValue = current;
        this.pattern = pattern;
        this.errorKey = errorKey;
        this.defaultErrorText = defaultErrorText;
    }

    /**
     * Read from StorableInput.
     *
     * @param dr
     *            The StorableInput.
     */
    @Override
    public void read(StorableInput dr) throws IOException {
        // The field order must match write exactly: currentValue, defaultErrorText, errorKey, inc,
        // max, min, pattern. Reordering either method makes existing stored data read into the
        // wrong fields.
        this.currentValue = dr.readDouble();
        this.defaultErrorText = dr.readString();
        this.errorKey = dr.readString();
        this.inc = dr.readDouble();
        this.max = dr.readDouble();
        this.min = dr.readDouble();
        this.pattern = dr.readString();
    }

    /**
     * Write to StorableOutput.
     */
    @Override
    public void write(StorableOutput dw) {
        // Keep this order in step with read.
        dw.writeDouble(this.currentValue);
        dw.writeString(this.defaultErrorText);
        dw.writeString(this.errorKey);
        dw.writeDouble(this.inc);
        dw.writeDouble(this.max);
        dw.writeDouble(this.min);
        dw.writeString(this.pattern);
    }

}
