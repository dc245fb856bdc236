package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * The parameter object associated with the Analog Comparator.
 */
public class AnalogComparatorParameter extends Analog implements Storable {

    /**
     * Needed to identify a serialized instance
     */
    static final long serialVersionUID = 1;

    /**
     * <code>serializedDataVersion</code> is a version number to enable the
     * reading of older serialized instances, The initial Version is 1. The
     * Version is increased, when trigger is replaced by on and off.
     */
    private int serializedDataVersion = 3;

    /**
     * <code>fOff</code> is the integer representation of the off value.
     * This field is used for the serialization of the {@link #fOffTrigger}
     * attribute.
     */
    private int fOff;

    /**
     * <code>fOffTrigger</code> holds the off value, either as a direct
     * value or as a reference to another block.
     */
    private AnalogOrBlockReference fOffTrigger = null;

    /**
     * <code>fOn</code> is the integer representation of the on value.
     * This field is used for the serialization of the {@link #fOnTrigger}
     * attribute as well as for backward compatibility reasons.
     */
    private int fOn;

    /**
     * <code>fOnTrigger</code> holds the on value, either as a direct
     * value or as a reference to another block.
     */
    private AnalogOrBlockReference fOnTrigger = null;

    /**
     * <code>fYInput</code> is the second input value, used as initial
     * value in the method {@link #getAmplifiedY()}.
     */
    private transient double fYInput = 0.;

    /**
     * The property holding the value of {@link #fAmplifiedY}.
     */
    private transient AnalogValueProperties fAmplifiedYProperties;

    /**
     * <code>fAmplifiedY</code> holds the amplified value of the second input.
     */
    private transient int fAmplifiedY;

    /** Creates a new instance of AnalogComparatorParameter */
    public AnalogComparatorParameter() {
    }

    /** Set the owner Block of this Parameter. */
    public AnalogComparatorParameter(final Block aOwner) {
        super(aOwner);
        fParameter = 3;
        fData = 4;
    }

    /**
     * Overwrites the default implementation to handle the Serialization.
     * This method works for older Version, where the trigger was only one
     * value.
     */
    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
        // Data written before version 2 held one trigger. That value becomes both the on and off
        // threshold, so the comparator behaves as before. Moving to version 3 needs no conversion.
        s.defaultReadObject();
        if (serializedDataVersion < 2) {
            serializedDataVersion = 2;
            fOn = fTrigger;
            fOff = fTrigger;
        }
        if (serializedDataVersion < 3) {
            serializedDataVersion = 3;
        }
    }

    /**
     * Overwrites the default implementation to handle the Serialization.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        // The int fields are synced from the current triggers before default serialization.
        // fTrigger gets the on value so the single-trigger field stays meaningful.
        fOn = getOnTrigger().getValue();
        fOff = getOffTrigger().getValue();
        fTrigger = fOn;
        s.defaultWriteObject();
    }

    /**
     * calculates the value of the output connector depending
     * on the two input values.
     * 
     * @param xInput the first analog input value (on the top)
     * @param yInput the second analog input value (on the bottom)
     */
    @Override
    protected boolean calculateValue(final double xInput, final double yInput) {
        // Raw inputs are kept for the amplified-value property getters.
        fXInput = xInput;
        fYInput = yInput;
        double out;

        // Inputs are truncated to int before amplification.
        fAmplifiedX = getMeasurement().getAmplifiedValue((int) xInput);
        fAmplifiedY = getMeasurement().getAmplifiedValue((int) yInput);

        //calculate the difference value
        double diff = fAmplifiedX - fAmplifiedY;

        //set the current parameter text
        fCurrentParameterText = calculateCurrentParameterText();
        out = diff;

        boolean result = false;
        final int OFF = 0;
        final int ON = 1;
        final int curOn = getOnTrigger().getValue();
        final int curOff = getOffTrigger().getValue();

        // With on at or above off this is a hysteresis switch. For on=100 and off=50, the output
        // turns on once diff exceeds 100 and stays on until diff drops to 50 or below. The state
        // is kept in fState across calls.
        if (curOn >= curOff) { // 'upper threshold'
            switch (fState) {
                //rising edge ?
                case OFF :
                    // The test is strictly greater, so a diff exactly equal to on does not switch
                    // the output on.
                    if (out > curOn) {
                        result = true;
                        fState = ON; /// switch output on
                    }
                    break;

                //current output on
                case ON :
                    //falling edge ?
                    if (out <= curOff) {
                        fState = OFF;
                    } else {
                        result = true; // comparator output remains on
                    }
                    break;

                // An fState other than 0 or 1 leaves the output off and the state unchanged.
                default :
                    break;
            }
        } else {
            //output is on only while the difference lies between on and off
            if (out >= curOn && out < curOff) {
                result = true;
            }
        }
        return result;
    }

    /**
     * @return the current parameter text which is displayed during the edit
     * mode of the program within the block.
     */
    @Override
    public String calculateCurrentParameterText() {
        // The difference of two ints is formatted as a double, so 120 - 20 gives "100.0". It is
        // padded to 8 characters, and if padding fails the unpadded text is used.
        String value = Double.toString(fAmplifiedX - fAmplifiedY);
        try {
            value = Util.addTrailingSpaces(value, 8);
        } catch (Exception e) {
            //ignore any exception and use the unpadded value
        }
        return value;
    }

    /**
     * returns the text, that represents the parameter of the block
     */
    @Override
    public String getParameterText() {
        final StringBuffer result = new StringBuffer();
        // Hardware without separate on and off thresholds shows only the on trigger, labelled as
        // the single trigger.
        if (this.isOnOffAvailable()) {
            result
                .append("On     =")
                .append(getOnTrigger().getParameterText())
                .append("\n")
                .append("Off    =")
                .append(getOffTrigger().getParameterText())
                .append("\n");
        } else {
            result.append("Trigger=").append(getOnTrigger().getParameterText()).append("\n");
        }
        result
            .append("Gain   =")
            .append(getGainString())
            .append(getProtectionSign())
            .append("\n")
            .append("Offset =")
            .append(getOffset())
            .append("\n");
        // The decimal point line appears only when the hardware supports decimal places.
        if (this.isAnalogValueDecimalPlacesAvailable())
            result.append("Point=").append(getDecimalPlace());
        return result.toString();
    }

    /**
     * The getter for the {@link #getAmplifiedYProperties()} property.
     * @return {@link AnalogValueProperties}
     */
    public AnalogValueProperties getAmplifiedYProperties() {
        // This shares the cached fAmplifiedYProperties object with getAmplifiedY. Whichever getter
        // runs first builds it; both then set its current value to fAmplifiedY.
        if (fAmplifiedYProperties == null) {
            fAmplifiedYProperties =
                    new AnalogValueProperties(
                        MIN_TRIGGER,
                        MAX_TRIGGER,
                        1,
                        fAmplifiedY,
                        getDecimalPlace(),
                        isAnalogValueDecimalPlacesAvailable(),
                        "error.dialog.invalidValue",
                        "Invalid Value");
        }
        fAmplifiedYProperties.setCurrentValue(fAmplifiedY);
        fAmplifiedYProperties.setDecimalPlace(getDecimalPlace());
        return fAmplifiedYProperties;
    }

    /**
     * @return Returns the AmplifiedY.
     */
    public AnalogValueProperties getAmplifiedY() {
        // Unlike getAmplifiedYProperties, this does not refresh the decimal place on later calls.
        if (fAmplifiedYProperties == null) {
            fAmplifiedYProperties =
                    new AnalogValueProperties(
                        MIN_TRIGGER,
                        MAX_TRIGGER,
                        1,
                        (int) fYInput,
                        getDecimalPlace(),
                        isAnalogValueDecimalPlacesAvailable(),
                        "error.dialog.invalidValue",
                        "Invalid Value");
        }
        fAmplifiedYProperties.setCurrentValue(fAmplifiedY);
        return fAmplifiedYProperties;
    }

    /**
     * The setter for the {@link #getAmplifiedYProperties()} property.
     * This method should never be used. It will throw an Exception.
     * @throws IllegalStateException because this method should never be invoked
     */
    public void setAmplifiedYProperties(final IntValueProperties value) {
        throw new IllegalStateException(
            "The method " + this.getClass().getName() + ".setInput2(IntValueProperties) is not supported");
    }

    /**
     * The getter for the {@link #getOnProperties()} property. 
     * This property represents the on trigger. 
     * This value can be a scalar or a reference to another block.
     * @return {@link AnalogValueProperties}
     */
    public AnalogValueProperties getOnProperties() {
        return getOnTrigger().getAnalogValueProperties();
    }

    public int getOn() {
        return getOnTrigger().getValue();
    }

    /**
     * The getter for the {@link #getOnTrigger()} property. 
     * This property represents the on trigger. 
     * This value can be a scalar or a reference to another block.
     * @return {@link #fOnTrigger}
     */
    public AnalogOrBlockReference getOnTrigger() {
        // The trigger is created on first use with range MIN_TRIGGER to MAX_TRIGGER and seeded
        // from fOn. fOn is 0 unless it was restored by deserialization. The decimal place is
        // re-applied on every call so the trigger follows setDecimalPlace.
        if (fOnTrigger == null) {
            fOnTrigger = new AnalogOrBlockReference(this);
            AnalogValueProperties fOnProperties =
                    new AnalogValueProperties(
                        MIN_TRIGGER,
                        MAX_TRIGGER,
                        1,
                        0,
                        0,
                        "error.dialog.invalidValue",
                        "Invalid Value");
            fOnProperties.setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
            fOnTrigger.setAnalogValueProperties(fOnProperties);
            fOnTrigger.setIntValue(fOn);
        }
        fOnTrigger.setDecimalPlace(getDecimalPlace());
        return fOnTrigger;
    }

    /**
     * The getter for the {@link #getOffProperties()} property. 
     * This property represents the off trigger. 
     * This value can be a scalar or a reference to another block.
     * @return {@link AnalogValueProperties}
     */
    public AnalogValueProperties getOffProperties() {
        return getOffTrigger().getAnalogValueProperties();
    }

    public int getOff() {
        return getOffTrigger().getValue();
    }

    /**
     * The getter for the {@link #getOffTrigger()} property. 
     * This property represents the off trigger. 
     * This value can be a scalar or a reference to another block.
     * @return {@link #fOffTrigger}
     */
    public AnalogOrBlockReference getOffTrigger() {
        // This mirrors getOnTrigger, seeding from fOff.
        if (fOffTrigger == null) {
            fOffTrigger = new AnalogOrBlockReference(this);
            final AnalogValueProperties fOffProperties =
                    new AnalogValueProperties(
                        MIN_TRIGGER,
                        MAX_TRIGGER,
                        1,
                        0,
                        0,
                        "error.dialog.invalidValue",
                        "Invalid Value");
            fOffProperties.setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
            fOffTrigger.setAnalogValueProperties(fOffProperties);
            fOffTrigger.setIntValue(fOff);
        }
        fOffTrigger.setDecimalPlace(getDecimalPlace());
        return fOffTrigger;
    }

    /**
     * The setter for the {@link #getOnProperties()} property.
     * @param onProperties The new on trigger value
     */
    public void setOnProperties(final AnalogValueProperties onProperties) {
        getOnTrigger().setAnalogValueProperties(onProperties);
    }

    /**
     * The setter for the {@link #getOnProperties()} property.
     * @param value The new on trigger value
     */
    public void setOnProperties(final IntegerOrBlockReference value) {
        getOnTrigger().setValue(value);
    }

    /**
     * The setter for the {@link #getOn()} method.
     * @param on The new on trigger integer value
     */
    public void setOn(final int on) {
        getOnTrigger().setIntValue(on);
    }

    /**
     * The setter for the {@link #getOnTrigger()} method.
     * @param trigger The new on trigger
     */
    public void setOnTrigger(final AnalogOrBlockReference trigger) {
        getOnTrigger().setValue(trigger);
    }

    /**
     * The setter for the {@link #getOffTrigger()} method.
     * @param trigger The new off trigger
     */
    public void setOffTrigger(final AnalogOrBlockReference trigger) {
        getOffTrigger().setValue(trigger);
    }

    /**
     * The setter for the {@link #getOffProperties()} property.
     * @param offProperties The new off trigger value
     */
    public void setOffProperties(final AnalogValueProperties offProperties) {
        getOffTrigger().setAnalogValueProperties(offProperties);
    }

    /**
     * The setter for the {@link #getOffProperties()} property.
     * @param value The new off trigger value
     */
    public void setOffProperties(final IntegerOrBlockReference value) {
        getOffTrigger().setValue(value);
    }

    /**
     * The setter for the {@link #getOff()} method.
     * @param off The new off trigger integer value
     */
    public void setOff(final int off) {
        getOffTrigger().setIntValue(off);
    }

    /**
     * The getter for the {@link #getCurrentDeltaProperties()} property.
     * @return new {@link AnalogValueProperties} holding the current difference
     */
    public AnalogValueProperties getCurrentDeltaProperties() {
        return new AnalogValueProperties(
            MIN_TRIGGER,
            MAX_TRIGGER,
            1,
            fAmplifiedX - fAmplifiedY,
            getDecimalPlace(),
            isAnalogValueDecimalPlacesAvailable(),
            "error.dialog.invalidValue",
            "Invalid Value");
    }

    public boolean isOnOffAvailable() {
        // The block must be non-null. Without a wiring diagram, separate on and off thresholds are
        // reported as unavailable.
        final WiringDiagram wiringDiagram = this.getBlock().getWiringDiagram();
        if (wiringDiagram != null) {
            return wiringDiagram.getHardware().supports("analogComparatorOnOff");
        }
        return false;
    }

    /**
     * @see DE.allevel.ad.logo.model.Analog#isAvailable(DE.allevel.ad.logo.model.Hardware, java.util.List)
     */
    @Override
    public boolean isAvailable(final Hardware hw, final List errorList) {
        boolean available = super.isAvailable(hw, errorList);
        // A trigger that references another block needs "AnalogComparator_ref" support.
        if ((getOnTrigger().isReference() || getOffTrigger().isReference()) && !hw.supports("AnalogComparator_ref")) {
            errorList.add(
                new ErrorInfo(
                    this,
                    Language.getString(
                        "error.hardware.referenceNotSupported",
                        "The reference is not supported by the device %.",
                        hw.getLocalizedPath() + hw.getLocalizedName()),
                    hw));
            available = false;
        }
        // Equal on and off values still fit a single-trigger device. Only differing values need
        // "analogComparatorOnOff".
        if (getOnTrigger().getValue() != getOffTrigger().getValue() && !hw.supports("analogComparatorOnOff")) {
            errorList.add(new ErrorInfo(this, "error.convert.analogComparator", hw));
            available = false;
        }
        return available;
    }

    /**
     * read the object data from the file
     */
    @Override
    public void read(StorableInput dr) throws IOException {
        super.read(dr);
        // The read order matches write: on trigger, then off trigger. A null trigger is rebuilt
        // from fOn or fOff by its getter.
        this.fOnTrigger = (AnalogOrBlockReference) dr.readStorable();
        this.fOffTrigger = (AnalogOrBlockReference) dr.readStorable();
    }

    /**
     * write the object data to the file
     */
    @Override
    public void write(StorableOutput dw) {
        super.write(dw);

        // The fields are written as they stand, without going through the lazy getters.
        dw.writeStorable(fOnTrigger);
        dw.writeStorable(fOffTrigger);

    }

    /**
     * @see DE.allevel.ad.logo.model.Analog#hardwareChanged(DE.allevel.ad.logo.model.HardwareChangedEvent)
     */
    @Override
    public void hardwareChanged(final HardwareChangedEvent hardwareChangedEvent) {
        // The base measurement and X display are updated first, then the Y display follows the
        // same leading-zero rule.
        super.hardwareChanged(hardwareChangedEvent);
        this.getAmplifiedYProperties().setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
        this.getCurrentDeltaProperties().setSuppressLeadingZeroes(this.isAnalogValueDecimalPlacesAvailable());
    }
}
