/*
 * Base class for analog function parameters. It delegates gain, offset and sensor settings to a
 * lazily created Measurement. It exposes the amplified X input and the decimal place as dialog
 * property objects. It checks whether target hardware supports decimal places and negative gain.
 * Persistence writes the measurement, trigger and decimal place after the superclass data, and
 * read must consume them in that same order.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.dialog.comp.Measurement;
import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.util.List;

public abstract class Analog extends ProtectionParameter {
	/**
	 * Triggers and amplified values are bounded to -20000..20000 in the property objects built
	 * below.
	 */
	protected static int MAX_TRIGGER = 20000;
	protected static int MIN_TRIGGER = -20000;
	
    static final long serialVersionUID = 1L;
    
	protected transient int fAmplifiedX;
	protected transient AnalogValueProperties fAmplifiedXProperties;

	private int fDecimalPlace = 0;

	protected Measurement fMeasurement = null;

	protected transient int fState = 0;

	protected int fTrigger = 0;

	protected transient double fXInput = 0;

	private int serializedDataVersion = 1;

	public Analog() {
		super();
	}

	public Analog(Block block) {
		super(block);
	}

	/**
	 * The property object is created once and then refreshed on every call. Its current value is
	 * recomputed from the measurement by amplifying fXInput truncated to an int, and the current
	 * decimal place is reapplied.
	 */
	public AnalogValueProperties getAmplifiedXProperties() {
		if (fAmplifiedXProperties == null) {
			fAmplifiedXProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, (int) fXInput, fDecimalPlace, isAnalogValueDecimalPlacesAvailable(), "error.dialog.invalidValue", "Invalid Value");
		}
		fAmplifiedXProperties.setCurrentValue(getMeasurement().getAmplifiedValue((int) fXInput));

		fAmplifiedXProperties.setDecimalPlace(fDecimalPlace);

		return fAmplifiedXProperties;
	}

	public int getDecimalPlace() {
		return fDecimalPlace;
	}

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
	 * With the 0BA3 calculation method the gain is shown as a whole number. Otherwise the stored
	 * gain is shown in hundredths, so 250 becomes "2.5".
	 */
	protected String getGainString() {
		if (getMeasurement().getAnalogCalculationMethod().getClass() == Measurement.AnalogCalculation0BA3.class)
			return Integer.toString(getGain());

        return Double.toString(getGain() / 100.0);
	}

	/**
	 * Creates the measurement on first use. For programs flagged isUserProgramFromBM it sets
	 * sensor -1 with the block's hardware. Any exception there is swallowed so a measurement is
	 * still returned.
	 */
	public Measurement getMeasurement() {
		if (fMeasurement == null) {
			fMeasurement = new Measurement();

			try {
				if (getBlock() != null && getBlock().getWiringDiagram() != null && getBlock().getWiringDiagram().isUserProgramFromBM) {
					fMeasurement.setSensor(-1, getBlock().getHardware());
				}
			} catch (Exception e) {}
		}
		return fMeasurement;
	}

	public int getOffset() {
		return getMeasurement().getOffset();
	}

	public IntValueProperties getOffsetProperties() {
		return getMeasurement().getOffsetProperties();
	}

	/**
	 * The measurement is updated before the amplified X properties are refreshed, and listeners
	 * are notified last.
	 */
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
		getMeasurement().hardwareChanged(hardwareChangedEvent);
		getAmplifiedXProperties().setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());

		fireParameterSetEvent();
	}

	public boolean isAnalogValueDecimalPlacesAvailable() {
		return getBlock().getHardware().supports("AnalogValueDecimalPlaces");
	}

	/**
	 * Each unsupported feature adds its own error rather than returning early, so one call
	 * collects every problem. A decimal place above 0 needs "AnalogValueDecimalPlaces", and a
	 * negative gain needs "0BA5AnalogCalculation".
	 */
	public boolean isAvailable(Hardware hw, List errorList) {
		boolean isAvailable = super.isAvailable(hw, errorList);

		if (getDecimalPlace() > 0) {
			if (!hw.supports("AnalogValueDecimalPlaces")) {
				errorList.add(new ErrorInfo(this, "error.convert.analog.decimalPlacesNotSupported", hw));
				isAvailable = false;
			}
		}

		if (getGain() < 0) {
			if (!hw.supports("0BA5AnalogCalculation")) {
				errorList.add(new ErrorInfo(this, "error.convert.measurement.noNegativeGain", hw));
				isAvailable = false;
			}
		}

		return isAvailable;
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		// A fresh measurement is always built before reading, so stale lazy state is never reused.
		fMeasurement = new Measurement();
		fMeasurement.read(dr);
		fTrigger = dr.readInt();
		fDecimalPlace=dr.readInt();
    }

	/**
	 * The amplified X value is derived from the input and cannot be set from a dialog.
	 */
	public void setAmplifiedX(IntValueProperties value) {
		throw new IllegalStateException("The method " + getClass().getName() + ".setInput1(IntValueProperties) is not supported");
	}

	public void setDecimalPlace(int decimalPoint) {
		fDecimalPlace = decimalPoint;
	}

	public void setDecimalPlaceProperties(IntValueProperties decimalPointProperties) {
		fDecimalPlace = decimalPointProperties.getCurrentValue();
	}

	public void setGain(int value) {
		getMeasurement().setGain(value);
	}

	public void setGainProperties(IntValueProperties value) {
		setGain(value.getCurrentValue());
	}

	public void setOffset(int value) {
		getMeasurement().setOffset(value);
	}

	public void setOffsetProperties(IntValueProperties value) {
		setOffset(value.getCurrentValue());
	}

	public void setSensorType(int sensorTypeID) {
		getMeasurement().setSensor(sensorTypeID, getBlock().getWiringDiagram().getHardware());
	}

	public void setTriggerProperties(IntValueProperties value) {
		throw new IllegalStateException("The method " + getClass().getName() + ".setTriggerProperties(IntValueProperties) is not supported");
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		getMeasurement().write(dw);
		dw.writeInt(fTrigger);
		dw.writeInt(fDecimalPlace);
    }
    
    public void setfState(int _fState) {
        fState = _fState;
    }
}
