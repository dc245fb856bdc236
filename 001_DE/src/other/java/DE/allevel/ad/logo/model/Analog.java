package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.dialog.comp.Measurement;
import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.util.List;

/**
 * 
 * This abstract class is the common base class for the analog parameters.
 *
 */
public abstract class Analog extends ProtectionParameter {

    /** The field <code>MAX_TRIGGER</code> is the upper limit for analog values. */
    protected static int MAX_TRIGGER = 20000;

    /** The field <code>MIN_TRIGGER</code> is the lower limit for analog values. */
    protected static int MIN_TRIGGER = -20000;

    /**
     * Needed to identify a serialized instance
     */
    static final  long serialVersionUID = 1L;

    /**
     * <code>fAmplifiedX</code> holds the amplified value of the first input.
     */
    protected transient int fAmplifiedX;

    /**
     * The property holding the value of {@link #fAmplifiedX} 
     */
    protected transient AnalogValueProperties fAmplifiedXProperties;

    /**
     * <code>serializedDataVersion</code> is a version number to enable the
     * reading of older serialisation versions.
     */
    private  int serializedDataVersion = 1;

    /**
     * Decimal places shown for analog values. The dialog range is 0 to 3, but the setters below
     * store any value unchecked. Any value above 0 needs hardware that supports
     * "AnalogValueDecimalPlaces" (see isAvailable).
     */
    private int fDecimalPlace = 0;

    /**
     * Contains the {@link Measurement measurement data}
     */
    protected Measurement fMeasurement = null;

    /**
     * The last state. Used to calculate a rising edge.
     */
    protected transient int fState = 0;

    /**
     * Trigger
     */
    protected int fTrigger = 0;

    /**
     * <code>fXInput</code> is the first input value, used to calculate
     * the amplified value in the method {@link #getAmplifiedXProperties()}.
     */
    protected transient double fXInput = 0.;

    /** Creates a new instance of Analog */
    public Analog() {}

    /** Set the owner Block of this Parameter. */
    public Analog( final Block aOwner) {
        super(aOwner);
    }

    /**
     * Returns the {@link #fAmplifiedX} value. <code>fAmplifiedX</code> 
     * is required for the internal calculation and part of the model 
     * to synchronize the calculation results with the output values 
     * of the simulation.
     * 
     * @return the {@link #fAmplifiedX} value.
     */
    public AnalogValueProperties getAmplifiedXProperties() {
        // The properties object is created once and then reused, so every caller holds the same
        // instance. Its starting value is the raw input, but the next lines overwrite it on every
        // call.
        if (fAmplifiedXProperties == null) {
            fAmplifiedXProperties =
                    new AnalogValueProperties(
                        MIN_TRIGGER,
                        MAX_TRIGGER,
                        1,
                        (int) fXInput,
                        fDecimalPlace,
                        isAnalogValueDecimalPlacesAvailable(),
                        "error.dialog.invalidValue",
                        "Invalid Value");
        }
        // The current value is refreshed from the amplified input on every call. The double input
        // is truncated toward zero before amplification, so 12.9 is amplified as 12. Calling
        // getMeasurement here also creates the measurement if it is missing.
        fAmplifiedXProperties.setCurrentValue(getMeasurement().getAmplifiedValue((int) fXInput));
        fAmplifiedXProperties.setDecimalPlace(fDecimalPlace);

        return fAmplifiedXProperties;
    }

    public int getDecimalPlace() {
        return fDecimalPlace;
    }

    /**
     * A new object is built on each call, allowing 0 to 3 in steps of 1.
     */
    public IntValueProperties getDecimalPlaceProperties() {
        return new IntValueProperties(0, 3, 1, fDecimalPlace, "error.dialog.invalidValue", "Invalid value");
    }

    public int getGain() {
        return getMeasurement().getGain();
    }

    public IntValueProperties getGainProperties() {
        return getMeasurement().getGainProperties();
    }

    /**
     * This reads fMeasurement directly, so getMeasurement or read must have run first. For the
     * 0BA3 calculation the gain is shown as is, so 150 gives "150". Otherwise it is shown in
     * hundredths, so 150 gives "1.5".
     */
    protected String getGainString() {
    	if(fMeasurement.getAnalogCalculationMethod().getClass() == Measurement.AnalogCalculation0BA3.class)
    		return Integer.toString(getGain());
    	else
    		return Double.toString(getGain()/100.0);
    }

    /**
     * @return The Measurement. 
     * If not already a measurement object is created, it is created.
     */
    public Measurement getMeasurement() {
        // The measurement is created on first use. A sensor of -1 is set only when the diagram's
        // user program comes from BM. Any exception from a missing block, diagram or hardware is
        // swallowed, which leaves a default measurement.
        if (fMeasurement == null) {
            fMeasurement = new Measurement();
            try {
                if (this.getBlock() != null
                    && this.getBlock().getWiringDiagram() != null
                    && this.getBlock().getWiringDiagram().isUserProgramFromBM) {
                    fMeasurement.setSensor(-1, this.getBlock().getHardware());
                }
            } catch (Exception e) {
                // catch exception in order to avoid Hardware being null
            }
        }
        return fMeasurement;
    }

    /**
     * Returns the Offset value of this Block
     */
    public int getOffset() {
        return getMeasurement().getOffset();
    }

    /**
     * Returns the Offset Properties of this Block
     */
    public IntValueProperties getOffsetProperties() {
        return getMeasurement().getOffsetProperties();
    }

    /**
     * @see DE.allevel.ad.logo.model.ProtectionParameter#hardwareChanged(DE.allevel.ad.logo.model.HardwareChangedEvent)
     */
    @Override
    public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
        // The measurement is updated before the display flag is set and before listeners are
        // notified, so listeners see the new hardware state.
        getMeasurement().hardwareChanged(hardwareChangedEvent);
        getAmplifiedXProperties().setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
        fireParameterSetEvent();
    }

    /**
     * @return Returns true, if the analog decimal places are available within the
     * actual hardware. 
     */
    public boolean isAnalogValueDecimalPlacesAvailable() {
        // The block and its hardware must be non-null here.
        return getBlock().getHardware().supports("AnalogValueDecimalPlaces");
    }

    @Override
    public boolean isAvailable(final Hardware hw, final List errorList) {
        // Every failed check adds its own error, so one call reports all problems rather than only
        // the first.
        boolean available = super.isAvailable(hw, errorList);
        if (this.getDecimalPlace() > 0 && !hw.supports("AnalogValueDecimalPlaces")) {
            errorList.add(new ErrorInfo(this, "error.convert.analog.decimalPlacesNotSupported", hw));
            available = false;
        }
        // A negative gain is allowed only on hardware with "0BA5AnalogCalculation".
        if (this.getGain() < 0 && !hw.supports("0BA5AnalogCalculation")) {
            errorList.add(new ErrorInfo(this, "error.convert.measurement.noNegativeGain", hw));
            available = false;
        }
        return available;
    }

    /**
     * read the object data from the file
     */
    @Override
    public void read(final StorableInput dr) throws IOException {
        // The read order must mirror write: super data, measurement, trigger, then decimal place.
        // A fresh measurement replaces any existing one.
        super.read(dr);
        fMeasurement = new Measurement();
        fMeasurement.read(dr);
        fTrigger = dr.readInt();
        fDecimalPlace = dr.readInt();
    }

    /**
     * The setter for the {@link #getAmplifiedXProperties()} property.
     * This method should never be used. It will throw an Exception.
     * @throws IllegalStateException because this method should never be invoked
     */
    public void setAmplifiedX(final IntValueProperties value) {
        throw new IllegalStateException(
            "The method " + this.getClass().getName() + ".setInput1(IntValueProperties) is not supported");
    }

    /**
     * No range check is made here, and none is made in setDecimalPointProperties either.
     */
    public void setDecimalPlace(final int decimalPoint) {
        this.fDecimalPlace = decimalPoint;
    }

    public void setDecimalPointProperties(final IntValueProperties decimalPointProperties) {
        fDecimalPlace = decimalPointProperties.getCurrentValue();
    }

    /**
     * Sets the Gain.
     * @param value The Gain to set.
     */
    public void setGain(final int value) {
        getMeasurement().setGain(value);
    }

    /**
     * The setter for the {@link #getGainProperties()} property.
     * This method should never be used. It will throw an Exception.
     * @throws IllegalStateException because this method should never be invoked
     */
    public void setGainProperties(final IntValueProperties value) {
        throw new IllegalStateException(
            "The method " + this.getClass().getName() + ".setGainProperties(IntValueProperties) is not supported");
    }

    /**
     * Sets the Offset.
     * @param value The Offset to set.
     */
    public void setOffset(final int value) {
        getMeasurement().setOffset(value);
    }

    /**
     * The setter for the {@link #getOffsetProperties()} property.
     * This method should never be used. It will throw an Exception.
     * @throws IllegalStateException because this method should never be invoked
     */
    public void setOffsetProperties(final IntValueProperties value) {
        throw new IllegalStateException(
            "The method " + this.getClass().getName() + ".setOffsetProperties(IntValueProperties) is not supported");
    }

    /**
     * set the sensor Type.
     * @param sensorTypeID the id of the sensor type.
     */
    public void setSensorType(int sensorTypeID) {
        // This uses fMeasurement directly, so the measurement must already exist. The block must
        // also belong to a wiring diagram.
        fMeasurement.setSensor(sensorTypeID, getBlock().getWiringDiagram().getHardware());
    }

    /**
     * The setter for the trigger properties.
     * This method should never be used. It will throw an Exception.
     * @throws IllegalStateException because this method should never be invoked
     */
    public void setTriggerProperties(final IntValueProperties value) {
        throw new IllegalStateException(
            "The method " + this.getClass().getName() + ".setTriggerProperties(IntValueProperties) is not supported");
    }

    /**
     * write the object data to the file
     */
    @Override
    public void write(final StorableOutput dw) {
        // The write order must match read. getMeasurement ensures a measurement is always written,
        // even if it was never used.
        super.write(dw);
        getMeasurement().write(dw);
        dw.writeInt(fTrigger);
        dw.writeInt(fDecimalPlace);
    }

}
