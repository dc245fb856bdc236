/*
 * Analog parameter that follows the lowest and highest input value seen while enabled and outputs
 * one of them, the input itself, or a choice between the two, depending on a mode from 0 to 3. The
 * tracking values are held in transient fields and are not stored with the settings.
 * calculateAnalogValue updates them on each call, and init clears them unless remanence keeps
 * them. The mode and the reset flag are the persisted settings, written and read in a fixed order.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;

public class MaxMinParameter extends Analog
{

    private static final long serialVersionUID = 3492969802204634051L;

    private int blockSerializedDataVersion = 1;

    /**
     * MIN_VALUE and MAX_VALUE bound the editable minimum, maximum and input values to the signed
     * 16-bit range.
     */
    private static final transient int MIN_VALUE = -32768;

    private static final transient int MAX_VALUE = 32767;

    /**
     * Valid mode numbers from 0 to 3, used as the value range of the mode field.
     */
    private static final transient int MODE_MAX_VALUE = 3;

    private static final transient int MODE_MIN_VALUE = 0;

    /** Internal variables */
    private transient double fMaxValue, fMinValue, fOutputValue;

    /**
     * false until the first enabled call has seeded minimum and maximum; it drops back to false
     * when the input is disabled or init resets.
     */
    private transient boolean fState = false;

    /**
     * Persisted setting: when true, disabling the block sets minimum, maximum and output to 0.
     */
    private boolean fResetMaxMin; // Reset if true

    // ===========================
    //       Mode
    // ===========================
    private IntegerOrBlockReference fMode;

    // ==============================
    //          Constructor
    // ==============================

    public MaxMinParameter()
    {
    }

    public MaxMinParameter(Block block)
    {
        super(block);
        this.setRemanenceAvailable(true);
    }

    // ============================
    //      Analog Value stuff
    // ============================
    public IntegerOrBlockReference getModeProperties()
    {
        // Created on first access with range 0 to 3, step 1 and default 0, with leading zeroes
        // suppressed; read() replaces it with the stored object.
        if (this.fMode == null)
        {
            this.fMode = new IntegerOrBlockReference(this);
            AnalogValueProperties analogValueProperties =
                new AnalogValueProperties(
                    MODE_MIN_VALUE,
                    MODE_MAX_VALUE,
                    1,
                    0,
                    0,
                    "error.dialog.invalidValue", //$NON-NLS-1$
                    "Invalid Value"); //$NON-NLS-1$
            analogValueProperties.setSuppressLeadingZeroes(true);
            this.fMode.setIntValueProperties(analogValueProperties);
        }
        return this.fMode;
    }

    public void setModeProperties(IntegerOrBlockReference value)
    {
        // fMode must already exist, created by getModeProperties or read, or this throws
        // NullPointerException.
        this.fMode.setValue(value);
    }

    public AnalogValueProperties getMinimumValue()
    {
        // A new properties object is built on each call, and the tracked minimum is truncated to
        // int, so 12.7 is shown as 12.
        return new AnalogValueProperties(
            MIN_VALUE,
            MAX_VALUE,
            1,
            (int)this.fMinValue,
            0,
            isAnalogValueDecimalPlacesAvailable(),
            "error.dialog.invalidValue", //$NON-NLS-1$
            "Invalid Value"); //$NON-NLS-1$
    }

    public AnalogValueProperties getMaximumValue()
    {
        return new AnalogValueProperties(
            MIN_VALUE,
            MAX_VALUE,
            1,
            (int)this.fMaxValue,
            0,
            isAnalogValueDecimalPlacesAvailable(),
            "error.dialog.invalidValue", //$NON-NLS-1$
            "Invalid Value"); //$NON-NLS-1$
    }

    public double getOutputValue()
    {
        return this.fOutputValue;
    }

    /**
     * Creates the properties of the X input on first use and
     * updates their current value from the measurement.
     */
    @Override
	public AnalogValueProperties getAmplifiedXProperties()
    {
        if (this.fAmplifiedXProperties == null)
        {
            this.fAmplifiedXProperties =
                new AnalogValueProperties(
                    MIN_VALUE,
                    MAX_VALUE,
                    1,
                    (int)this.fXInput,
                    0,
                    isAnalogValueDecimalPlacesAvailable(),
                    "error.dialog.invalidValue", //$NON-NLS-1$
                    "Invalid Value"); //$NON-NLS-1$
        }

        this.fAmplifiedXProperties.setCurrentValue(getMeasurement()
            .getAmplifiedValue((int)this.fXInput));

        return this.fAmplifiedXProperties;
    }

    // ==================================
    //       Analog calculation
    //===================================

    /**
     * Tracks the minimum and maximum of the input while enabled and
     * selects the output according to the mode.
     * @return the output value
     */
	public double calculateAnalogValue(double ax, boolean en, boolean s1)
    {
        // The mode is read on every call, so a change takes effect at once.
        int modeValue = getModeProperties().getValue(MIN_VALUE, MAX_VALUE);

        this.fXInput = ax;

        if (!this.fState)
        {
            // The first enabled call only seeds the values: minimum, maximum and output all equal
            // ax, whatever the mode.
            if (en)
            {
                this.fMinValue = ax;
                this.fMaxValue = ax;

                this.fOutputValue = ax;

                this.fState = true;
            }
        }
        else
        {
            if (en)
            {
                if (ax < this.fMinValue)
                    this.fMinValue = ax;

                if (ax > this.fMaxValue)
                    this.fMaxValue = ax;

                // Example with mode 1 and enabled inputs 5, 8, 3: the first call seeds 5, the
                // second raises the maximum and outputs 8, and the third lowers the minimum to 3
                // but still outputs 8. Mode 3 and any value outside 0 to 2 pass the input through.
                switch (modeValue)
                {
                    case 0 : // "MIN"
                        this.fOutputValue = this.fMinValue;
                        break;
                    case 1 : // "MAX"
                        this.fOutputValue = this.fMaxValue;
                        break;
                    case 2 : // "TOGGLE"
                        this.fOutputValue = s1 ? this.fMaxValue : this.fMinValue;
                        break;
                    default : // "IN"
                        this.fOutputValue = ax;
                }
            }
            else
            {
                // Disabling ends tracking, so the next enabled call seeds afresh. Without
                // fResetMaxMin, the old values stay visible and the output keeps its last value
                // until then.
                if (this.fResetMaxMin)
                    this.fMinValue =
                        this.fMaxValue =
                            this.fOutputValue =
                                0;
                this.fState = false;
            }
        }

        // Create current parameter text
        this.fCurrentParameterText = calculateCurrentParameterText();

        return this.fOutputValue;
    }

    @Override
	public String getParameterText()
    {
        StringBuffer buffer = new StringBuffer(super.getParameterText());
        if (buffer.length() > 0)
        {
            buffer.append("\n"); //$NON-NLS-1$
        }
        buffer.append("Mode = ").append(getModeProperties().getParameterText()).append("\n"); //$NON-NLS-1$
        buffer.append("ResetMaxMin = ").append(this.isResetMaxMin()); //$NON-NLS-1$
        return buffer.toString();
    }

    /**
     * Returns the current minimum and maximum as text.
     */
    @Override
	public String calculateCurrentParameterText()
    {
        // Shows the minimum above the maximum, each passed through Util.addTrailingSpaces with
        // width 8. The update event is fired as a side effect of building the text.
        String minvalue1 = Double.toString(this.fMinValue);
        minvalue1 = Util.addTrailingSpaces(minvalue1, 8);
        String maxvalue1 = Double.toString(this.fMaxValue);
        maxvalue1 = Util.addTrailingSpaces(maxvalue1, 8);

        String value = minvalue1 + "\n" + maxvalue1; //$NON-NLS-1$

        fireParameterUpdateEvent();
        return value;
    }

    @Override
	public void init(Interpreter interpreter, boolean forceReset)
    {
        super.init(interpreter, forceReset);

        // Values are kept only when remanence is available, on, and no reset is forced. Otherwise
        // tracking restarts on the next enabled call.
        if (!getRemanenceAvailable()
            || !getRemanenceObject().getRemanence()
            || forceReset)
        {
            this.fMinValue = 0;
            this.fMaxValue = 0;
            this.fOutputValue = 0;
            this.fState = false;
        }
    }

    // ================================================
    // Parameter serialization code begins
    // ================================================
    @Override
	public void write(StorableOutput dw)
    {
        // read must consume the same fields in the same order: the mode object, then the reset
        // flag.
        super.write(dw);
        dw.writeStorable(this.fMode);
        dw.writeBoolean(this.fResetMaxMin);
    }

    @Override
	public void read(StorableInput dr) throws IOException
    {
        super.read(dr);
        this.fMode = (IntegerOrBlockReference)dr.readStorable();
        this.fResetMaxMin = dr.readBoolean();
    }

    // ================================================
    // Parameter serialization code ends
    // ================================================

    public void setResetMaxMin(Boolean b)
    {
        // b must not be null.
        this.fResetMaxMin = b.booleanValue();
    }

    public Boolean isResetMaxMin()
    {
        return this.fResetMaxMin ? Boolean.TRUE : Boolean.FALSE;
    }
}
