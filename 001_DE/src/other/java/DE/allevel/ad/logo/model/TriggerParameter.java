package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.util.List;

/**
 * <p> </p>
 * <p>***** LOGO! Handbuch *****</p>
 * <p> </p>
 * <p>Die Zählerfunktion zählt Impulse und vergleicht den Zählerstand
 * mit den eingestellten Schaltschwellen. Der eigentliche Zahlenwert
 * kann nur über den OUT-Wert des jeweiligen Zählerparameter ausgelesen
 * werden.</p>
 * <p>Für den Zählerstand bei den Frequenzerkennungs-Parametern sind sinnvolle
 * Werte zwischen 0 und 999.999 vorgegeben. Die Einschaltschwelle +,
 * Ausschaltschwelle und das Zeitintervall für den Zählerreset sind sinnvolle
 * Werte zwischen 0 und 999.999 vorgegeben.</p>
 * <p>ON = </p>
 * <p>OFF = </p>
 * <p>G_T = </p>
 */
public class TriggerParameter extends FrequencyParameter
{

    static final long serialVersionUID = 0;

    /**
     * Version of serialized data.
     * !!! don't set this value! 
     */
    @SuppressWarnings("unused")
	private int triggerParameterSerializedDataVersion = 2;

    /** the number of counted imp */
    protected int fCounterValue;
    protected int fCounterValueOld;

    /** the old state of freq input */
    protected boolean fFreOld;

    public TriggerParameter()
    {
    }

    /**
     * Constructor
     *  
     */
    public TriggerParameter(Block block)
    {
        super(block);
        fParameter = 3; // Parameter constant is set again, because it is not saved seperatly
        fData = 3;
        fAllocatedTimer = 1;
        fState = false;
        fCounterValueOld = 0;
        fCounterValue = 0;

        // construct the time interval
        getTimeInterval().setParamTime(1, 0, "dialog.timeParameter.seconds");
    }

    /**
     * get the value for the all specified "NULL-Param" paramters.
     */
    public boolean calculateValue(double fre)
    {
        // trigger the upside limit
        if (fTimeInterval.isFinished())
        {
            // This runs only in the finished state, where the passed time equals the gate time.
            // Example: a 1000 ms gate at 50.0 Hz gives round(1.0 * 50) = 50 pulses.
            fCounterValueOld = (int) Math.round(fTimeInterval.getPassedTime().getMilliseconds() / 1000f * fre);
            fCounterValue = fCounterValueOld;

            // restart
            fTimeInterval.start();
        }

        // set the state
        if (get0BA4CalculationMode())
            setState0BA4();
        else
            setState();
        return fState;
    }

    /**
     * get the value for this parameter with two parameters
     */
    protected boolean calculateValue(boolean fre)
    {
        // triggered by rising edge
        if (!fFreOld && fre)
        {
            if (fCounterValue < fMax)
                fCounterValue++;
        }

        // remember the state of the freq input
        fFreOld = fre;

        // trigger the upside limit
        if (fTimeInterval.isFinished())
        {
            // The count of the finished gate is latched for the thresholds and display, and
            // counting starts again from 0.
            fCounterValueOld = fCounterValue;
            fCounterValue = 0;

            // restart
            fTimeInterval.start();
        }

        // set the state
        if (get0BA4CalculationMode())
            setState0BA4();
        else
            setState();
        return fState;
    }

    /**
     * Returns true if the block has to emulate the calculation as it is on 0BA4 devices.
     */
    private boolean get0BA4CalculationMode()
    {
        return getBlock().getHardware().supports("0BA4Calculation");
    }

    private void setState()
    {
        // This is a hysteresis. The state switches on strictly above ON and off at or below OFF;
        // values in between keep the last state. Example: ON=10, OFF=5 and a count of 8 keep the
        // state. If OFF >= ON, a count matching both ends false, because the OFF check runs
        // second.
        if (fCounterValueOld > fOnThreshold)
        {
            fState = true;
        }

        if (fCounterValueOld <= fOffThreshold)
        {
            fState = false;
        }
    }

    /**
     * Implements the behaviour of 0BA4 devices.
     */
    private void setState0BA4()
    {
        if (fOnThreshold >= fOffThreshold)
            setState();
        else
        {
            // With ON < OFF this is a window without hysteresis. Example: ON=5, OFF=10 is true
            // only for counts 5..9.
            if (fCounterValueOld >= fOnThreshold && fCounterValueOld < fOffThreshold)
                fState = true;
            else
                fState = false;
        }
    }

    /**
     * calculate the current parameter text
     */
    public String calculateCurrentParameterText()
    {
        String value = Integer.toString(fCounterValueOld);
        // The count is right-aligned to six characters. Counts with more than six digits make
        // substring throw.
        value = "      ".substring(value.length()) + value;
        return value + "\n" + fTimeInterval.getPassedTime().getTimeAsString();
    }

    /** return the parameter text */
    public String getParameterText()
    {
        return "ON =" + getOnThreshold().getCurrentValue() + getProtectionSign() + "\n" + "OFF=" + getOffThreshold().getCurrentValue() + "\n" + "G_T="
                + getTimeInterval().getParamTime().getParameterText();
    }

    public Integer getFrequency()
    {
        // Returns the count latched at the end of the last gate, not the running count.
        return new Integer(fCounterValueOld);
    }

    /**
     * set a frequence
     * @param newCounterValue
     * @throws IllegalStateException always, setting is not supported
     */
    public void setFrequency(Integer newCounterValue)
    {
        throw new IllegalStateException("The method " + getClass().getName() + ".setFrequency(Integer) is not supported");
    }

    /**
     * update the value for the complete system
     */
    public boolean getValue(double fre)
    {
        boolean result = calculateValue(fre);

        // update the parameter text
        fCurrentParameterText = calculateCurrentParameterText();

        // fire parameter update event
        fireParameterUpdateEvent();

        return result;
    }

    /**
     * update the value for the complete system
     */
    public boolean getValue(boolean fre)
    {
        boolean result = calculateValue(fre);

        // update the parameter text
        fCurrentParameterText = calculateCurrentParameterText();

        // fire parameter update event
        fireParameterUpdateEvent();

        return result;
    }

    /** resets the parameter */
    public void init(Interpreter interpreter, boolean forceReset)
    {
        super.init(interpreter, forceReset);

        // The interval gets the interpreter before it is reset and started below.
        fTimeInterval.init(interpreter);

        // set state to "OFF"
        fFreOld = false;
        fState = false;
        fCounterValueOld = 0;
        fCounterValue = 0;

        // reset the timer
        fTimeInterval.reset();
        fTimeInterval.start();
    }

    /**
     * Override superclass method to also read the counter values
     * @param dr The storable reader
     * @exception IOException on errors
     */
    public void read(StorableInput dr) throws IOException
    {
        super.read(dr);

        // These fields come after the superclass data, in the same order as write().
        fCounterValue = dr.readInt();
        fCounterValueOld = dr.readInt();
    }

    /**
     * @see DE.allevel.ad.logo.model.Parameter#write(CH.ifa.draw.util.StorableOutput)
     */
    public void write(StorableOutput dw)
    {
        super.write(dw);
        dw.writeInt(fCounterValue);
        dw.writeInt(fCounterValueOld);
    }

    /**
     * @see DE.allevel.ad.logo.model.Parameter#isAvailable(Hardware, List)
     */
    public boolean isAvailable(Hardware hw, List errorList)
    {
        boolean result = super.isAvailable(hw, errorList);
        if (getIntervalTimerParamTime().isReference() && !hw.supports("Trigger_ref"))
        {
            errorList.add(new ErrorInfo(this, Language.getString("error.hardware.referenceNotSupported", "The reference is not supported by the device %.",
                    hw.getLocalizedPath() + hw.getLocalizedName()), hw));
            // This clears result but keeps any errors the superclass already added to errorList.
            result &= false;
        }

        // all checks passed
        return result;
    }
}
