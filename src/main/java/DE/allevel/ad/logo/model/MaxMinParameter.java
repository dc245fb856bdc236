/*
 * Tracks the lowest and highest analog input seen while enabled and outputs one of them, or the
 * input itself, depending on a mode value. calculateAnalogValue runs a two-state cycle. The first
 * enabled call seeds minimum, maximum and output with the input, and later enabled calls widen the
 * range and choose the output. A disabled call ends the run and optionally zeros the values. init
 * clears the run unless the block is retentive, and only the mode and the reset flag go to
 * storage, after the superclass data.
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
     * These bounds cover the signed 16-bit range and apply to displayed values and to reading the
     * mode.
     */
    private static final transient int MIN_VALUE = -32768;

    private static final transient int MAX_VALUE = 32767;

    /**
     * Editor range for the mode: 0 outputs the minimum, 1 the maximum, 2 lets S1 choose, and 3
     * passes the input through.
     */
    private static final transient int MODE_MAX_VALUE = 3;

    private static final transient int MODE_MIN_VALUE = 0;

    /**
     * The run values are transient, so they are not serialized and start again from init.
     */
    private transient double fMaxValue;

    private transient double fMinValue;

    private transient int fOutputValue;

    // false: not running, true: running
    private transient boolean fState = false;

    /**
     * When set, leaving the enabled state zeros the minimum, the maximum and the output.
     */
    private boolean fResetMaxMin;

    private IntegerOrBlockReference fMode;

    public MaxMinParameter()
    {
        super();
    }

    public MaxMinParameter(Block block)
    {
       // Only this constructor switches remanence on.
       super(block);
        setRemanenceAvailable( true );
    }

    public IntegerOrBlockReference getModeProperties()
    {
        // Created lazily with range 0 to 3, default 0 and no leading zeros; read replaces it with
        // the stored object.
        if (fMode == null)
        {
            fMode = new IntegerOrBlockReference( this );
            AnalogValueProperties analogValueProperties = new AnalogValueProperties( MODE_MIN_VALUE, MODE_MAX_VALUE, 1,
                              MODE_MIN_VALUE, MODE_MIN_VALUE, "error.dialog.invalidValue", "Invalid Value"  );
            analogValueProperties.setSuppressLeadingZeroes(true);
            fMode.setIntValueProperties( analogValueProperties );
        }
        return fMode;
    }

    public void setModeProperties( IntegerOrBlockReference value )
    {
        // fMode must already exist, so getModeProperties or read has to run first.
        fMode.setValue(value);
    }

    public AnalogValueProperties getMinimumValue()
    {
        // A new properties object is built on each call, with the current value truncated to int.
        return new AnalogValueProperties( MIN_VALUE,
                        MAX_VALUE,
                        1,
                        (int) fMinValue,
                        0,
                        isAnalogValueDecimalPlacesAvailable(),
                        "error.dialog.invalidValue", "Invalid Value");
    }

    public AnalogValueProperties getMaximumValue()
    {
        return new AnalogValueProperties( MIN_VALUE,
                        MAX_VALUE,
                        1,
                        (int) fMaxValue,
                        0, isAnalogValueDecimalPlacesAvailable(),
                        "error.dialog.invalidValue", "Invalid Value" );
    }

    public int getOutputValue()
    {
        return fOutputValue;
    }

    public AnalogValueProperties getAmplifiedXProperties()
    {
        // Cached after first use; only the current value is refreshed on each call, from the
        // amplified form of the last input.
        if (fAmplifiedXProperties == null)
        {
            fAmplifiedXProperties = new AnalogValueProperties( MIN_VALUE,
                            MAX_VALUE,
                            1,
                            (int) fXInput,
                            0,
                            isAnalogValueDecimalPlacesAvailable(),
                            "error.dialog.invalidValue", "Invalid Value");
        }
        fAmplifiedXProperties.setCurrentValue( getMeasurement().getAmplifiedValue((int) fXInput) );
        return fAmplifiedXProperties;
    }

    public double calculateAnalogValue( double ax, boolean en, boolean s1 )
    {
        // The mode is read with the wide value range, so any value outside 0 to 2 reaches the
        // pass-through branch.
        int modeValue = getModeProperties().getValue(MIN_VALUE, MAX_VALUE);
        fXInput = ax;
        // Example with enabled inputs 5, 3 and 8: mode 0 outputs 5 (the seed), 3 and 3, while mode
        // 1 outputs 5, 5 and 8.
        if (!fState)
        {
            /*
             * State 0: Initialisierung
             */

            // EN 0 -> 1 Transition ? :
            if (en)
            {
                // 1. Ausgang := AX
                fMinValue = ax;
                fMaxValue = ax;
                fOutputValue = (int) ax;

                // The seeding call only sets the values; the mode first takes effect on the next
                // enabled call.
                fState = true;
            }
        }
        else
        {
            if (en)
            {
                /* State 1: Scan */

                // Min Fetscheller
                if (ax < fMinValue)
                {
                    fMinValue = ax;
                }
                // Max Festscheller
                if (ax > fMaxValue)
                {
                    fMaxValue = ax;
                }

                switch (modeValue)
                {
                    case MODE_MIN_VALUE:
                        fOutputValue = (int) fMinValue;
                    break;

                    case 1:
                        // Max
                        fOutputValue = (int) fMaxValue;
                    break;

                    case 2:
                        // Min/Max based on Input 2
                        fOutputValue = (int) (s1 ? fMaxValue : fMinValue);
                    break;

                    default:
                        fOutputValue = (int) ax;
                    break;
                }
            }
            /* State 2: EN-Flankenauswertung */
            else
            {
                // Fetscheller zurück setzen ?
                if (fResetMaxMin)
                {
                    // Without the reset flag, the old minimum and maximum stay visible until the
                    // next run seeds them again.
                    fMinValue = 0.0;
                    fMaxValue = 0.0;
                    fOutputValue = 0;
                }

                // Back in state 0, the next enabled call seeds the values again from the input.
                fState = false;
            }

        }

        // Refreshed on every cycle, which also fires a parameter update event.
        fCurrentParameterText = calculateCurrentParameterText();
        return fOutputValue;
    }

    public String getParameterText()
    {
        StringBuffer buffer = new StringBuffer(super.getParameterText());
        // A separator is added only if the superclass produced text.
        if (buffer.length() > 0)
        {
            buffer.append( "\n" );
        }
        buffer.append( "Mode = " ).append( getModeProperties().getParameterText() ).append( "\n" );
        buffer.append( "ResetMaxMin = " ).append( isResetMaxMin() );
        return buffer.toString();
    }

    public String calculateCurrentParameterText()
    {
        // Each value is padded to eight characters, with the minimum on the first line and the
        // maximum on the second.
        String minvalue = Util.addTrailingSpaces( Double.toString(fMinValue) , 8);
        String maxvalue = Util.addTrailingSpaces( Double.toString(fMaxValue) , 8);
        String value = minvalue + "\n" + maxvalue;
        fireParameterUpdateEvent();
        return value;
    }

    public void init( Interpreter interpreter,  boolean forceReset )
    {
        super.init( interpreter, forceReset );
        // The values survive init only when remanence is available, switched on, and no forced
        // reset is requested.
        if  ( !getRemanenceAvailable()
              || !getRemanenceObject().getRemanence()
              || forceReset)

        {
            fMinValue = 0.0;
            fMaxValue = 0.0;
            fOutputValue = 0;
            fState = false;
        }
    }

    /**
     * Stores this MaxMinParameter to a StorableOutput.
     * 
     * @param dw
     *           StorableOutput, serves as a BlockStream
     */
    public void write( StorableOutput dw )
    {
        super.write( dw );
        // Written after the superclass data, in the same order that read consumes them.
        dw.writeStorable( fMode );
        dw.writeBoolean( fResetMaxMin );
    }

    /**
     * Restore <code>this</code> from a Store. Reads the mode and the reset
     * flag from a StorableInput.
     * 
     * @param dr
     *           the StorageInput attached to the file reader
     *           
     * @throws IOException 
     */
    public void read( StorableInput dr ) throws IOException 
    {
        super.read( dr );
        fMode = (IntegerOrBlockReference) dr.readStorable();
        fResetMaxMin = dr.readBoolean();
    }

    public void setResetMaxMin( Boolean b )
    {
        fResetMaxMin = b;
    }

    public Boolean isResetMaxMin()
    {
        return fResetMaxMin;
    }
}
