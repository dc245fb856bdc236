/*
 * Analog comparator parameter. It amplifies two inputs through the shared measurement and takes
 * their difference, clamped to the 16-bit signed range. It compares that difference against on and
 * off thresholds, each held in an AnalogOrBlockReference that may be a constant or a block
 * reference. fState carries the switching state between calls to calculateValue. Java
 * serialization migrates older data from the single fTrigger to separate on/off values, while the
 * Storable read/write path stores the two references directly.
 */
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

public class AnalogComparatorParameter extends Analog implements Storable {
	static final long serialVersionUID = 1L;
	private int serializedDataVersion = 3;

	private AnalogOrBlockReference fOffTrigger = null;
	private AnalogOrBlockReference fOnTrigger = null;

	private transient double fYInput = 0;

	private transient AnalogValueProperties fAmplifiedYProperties;

	private transient int fAmplifiedY;

	/**
	 * Plain copies of the on/off thresholds, used only by Java serialization and as initial values
	 * when the references are first created.
	 */
	private int fOn, fOff;

	public AnalogComparatorParameter() {
		super();
	}

	public AnalogComparatorParameter(Block block) {
		super(block);
		fParameter = 3;
		fData = 4;
	}

	/**
	 * Data with a version below 2 had a single trigger, so both thresholds take its value. The
	 * version is then raised step by step so that later checks see the upgraded state.
	 */
	private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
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
	 * The plain fields are synced from the live references before writing. fTrigger mirrors the on
	 * value so that readers of the old single-trigger format still get a threshold.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		fOn = getOnTrigger().getValue();
		fOff = getOffTrigger().getValue();

		fTrigger = fOn;
		s.defaultWriteObject();
	}

	/**
	 * Stores the raw inputs, amplifies both with the same gain and offset, and compares their
	 * clamped difference.
	 */
	protected boolean calculateValue(double xInput, double yInput) {
		fXInput = xInput;
		fYInput = yInput;

		fAmplifiedX = getMeasurement().getAmplifiedValue((int) xInput);
		fAmplifiedY = getMeasurement().getAmplifiedValue((int) yInput);
		double diff = getAxAyDelta();

		fCurrentParameterText = calculateCurrentParameterText();

		boolean result = false;

		final int OFF = 0;
		final int ON = 1;

		int curOn = getOnTrigger().getValue();
		int curOff = getOffTrigger().getValue();

		// on >= off: switch with hysteresis; otherwise on inside the window [on, off)
		if (curOn >= curOff) {
			// Example with on=100 and off=50. While OFF, a difference of 120 switches ON and
			// returns true. While ON, 60 keeps returning true and 50 switches back OFF. With on=50
			// and off=100 no state is kept: 50 returns true and 100 returns false.
			switch (fState) {
				case OFF:
					if (diff > curOn) {
						result = true;
						fState = ON;
					}
					break;
				case ON:
					if (diff <= curOff) {
						fState = OFF;
					} else {
						result = true;
					}
					break;
			}
		} else
			if (diff >= curOn && diff < curOff) {
				result = true;
			}
		return result;
	}

	/**
	 * The text is padded to 8 characters. If padding fails, the unpadded number is used.
	 */
	public String calculateCurrentParameterText() {
		String value = Double.toString(getAxAyDelta());
		try {
			value = Util.addTrailingSpaces(value, 8);
		} catch (Exception e) {}
		return value;
	}

	/**
	 * Separate on and off lines appear only when the hardware supports on/off thresholds.
	 * Otherwise only the on threshold is shown, as "Trigger".
	 */
	public String getParameterText() {
		StringBuffer result = new StringBuffer();
		if (isOnOffAvailable()) {
			result.append("On     =").append(getOnTrigger().getParameterText()).append("\n").append("Off    =").append(getOffTrigger().getParameterText()).append("\n");
		} else {
			result.append("Trigger=").append(getOnTrigger().getParameterText()).append("\n");
		}

		result.append("Gain   =").append(getGainString()).append(getProtectionSign()).append("\n").append("Offset =").append(getOffset()).append("\n");

		if (isAnalogValueDecimalPlacesAvailable())
			result.append("Point=").append(getDecimalPlace());

		return result.toString();
	}

	/**
	 * Unlike getAmplifiedY, this also reapplies the current decimal place on each call. Both
	 * methods share the same cached property object.
	 */
	public AnalogValueProperties getAmplifiedYProperties() {
		if (fAmplifiedYProperties == null)
			fAmplifiedYProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, fAmplifiedY, getDecimalPlace(), isAnalogValueDecimalPlacesAvailable(), "error.dialog.invalidValue", "Invalid Value");

		fAmplifiedYProperties.setCurrentValue(fAmplifiedY);

		fAmplifiedYProperties.setDecimalPlace(getDecimalPlace());

		return fAmplifiedYProperties;
	}

	public AnalogValueProperties getAmplifiedY() {
		if (fAmplifiedYProperties == null)
			fAmplifiedYProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, (int) fYInput, getDecimalPlace(), isAnalogValueDecimalPlacesAvailable(), "error.dialog.invalidValue", "Invalid Value");

		fAmplifiedYProperties.setCurrentValue(fAmplifiedY);

		return fAmplifiedYProperties;
	}

	public void setAmplifiedYProperties(IntValueProperties value) {
		throw new IllegalStateException("The method " + getClass().getName() + ".setInput2(IntValueProperties) is not supported");
	}

	public AnalogValueProperties getOnProperties() {
		return getOnTrigger().getAnalogValueProperties();
	}

	public int getOn() {
		return getOnTrigger().getValue();
	}

	/**
	 * The reference is created on first use, seeded from fOn, and given 0 decimal places. The
	 * current decimal place is then applied on every call, so later changes to it take effect.
	 */
	public AnalogOrBlockReference getOnTrigger() {

		if (fOnTrigger == null) {
			fOnTrigger = new AnalogOrBlockReference(this);
			AnalogValueProperties onProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, 0, 0, "error.dialog.invalidValue", "Invalid Value");
			onProperties.setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
			fOnTrigger.setAnalogValueProperties(onProperties);

			fOnTrigger.setIntValue(fOn);
		}
		fOnTrigger.setDecimalPlace(getDecimalPlace());
		return fOnTrigger;
	}

	public AnalogValueProperties getOffProperties() {
		return getOffTrigger().getAnalogValueProperties();
	}

	public int getOff() {
		return getOffTrigger().getValue();
	}

	public AnalogOrBlockReference getOffTrigger() {
		if (fOffTrigger == null) {
			fOffTrigger = new AnalogOrBlockReference(this);
			AnalogValueProperties offProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, 0, 0, "error.dialog.invalidValue", "Invalid Value");
			offProperties.setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
			fOffTrigger.setAnalogValueProperties(offProperties);
			fOffTrigger.setIntValue(fOff);

		}

		fOffTrigger.setDecimalPlace(getDecimalPlace());
		return fOffTrigger;
	}

	public void setOnProperties(AnalogValueProperties onProperties) {
		getOnTrigger().setAnalogValueProperties(onProperties);
	}

	public void setOnProperties(IntegerOrBlockReference value) {
		getOnTrigger().setValue(value);
	}

	public void setOn(int on) {
		getOnTrigger().setIntValue(on);
	}

	public void setOnTrigger(AnalogOrBlockReference value) {
		getOnTrigger().setValue(value);
	}

	public void setOffTrigger(AnalogOrBlockReference value) {
		getOffTrigger().setValue(value);
	}

	public void setOffProperties(AnalogValueProperties offProperties) {
		getOffTrigger().setAnalogValueProperties(offProperties);
	}

	public void setOffProperties(IntegerOrBlockReference value) {
		getOffTrigger().setValue(value);
	}

	public void setOff(int off) {
		getOffTrigger().setIntValue(off);
	}

	public AnalogValueProperties getCurrentDeltaProperties() {
		return new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, getAxAyDelta(), getDecimalPlace(), isAnalogValueDecimalPlacesAvailable(), "error.dialog.invalidValue", "Invalid Value");
	}

	/**
	 * Without a wiring diagram, on/off thresholds are reported as unavailable.
	 */
	public boolean isOnOffAvailable() {
		WiringDiagram wiringDiagram = getBlock().getWiringDiagram();
		if (wiringDiagram != null)
			return wiringDiagram.getHardware().supports("analogComparatorOnOff");
		else
			return false;
	}

	/**
	 * A reference threshold needs "AnalogComparator_ref", and differing on and off values need
	 * "analogComparatorOnOff". Both checks add errors rather than stopping, so all problems are
	 * collected.
	 */
	public boolean isAvailable(Hardware hw, List errorList) {
		boolean isAvailable = super.isAvailable(hw, errorList);

		if (getOnTrigger().isReference() || getOffTrigger().isReference()) {
			if (!hw.supports("AnalogComparator_ref")) {
				errorList.add(new ErrorInfo(this, Language.getString("error.hardware.referenceNotSupported", "The reference is not supported by the device %.", hw.getLocalizedPath() + hw.getLocalizedName()), hw));
				isAvailable = false;
			}
		}
		if (getOnTrigger().getValue() != getOffTrigger().getValue()) {
			if (!hw.supports("analogComparatorOnOff")) {
				errorList.add(new ErrorInfo(this, "error.convert.analogComparator", hw));
				isAvailable = false;
			}
		}

		return isAvailable;
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);

		// Reads the two references in the same on-then-off order that write uses.
		fOnTrigger = (AnalogOrBlockReference) dr.readStorable();
		fOffTrigger = (AnalogOrBlockReference) dr.readStorable();
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeStorable(fOnTrigger);
		dw.writeStorable(fOffTrigger);
	}

	/**
	 * Example: an amplified X of 30000 and an amplified Y of -10000 give 40000, which is clamped
	 * to 32767.
	 */
	private int getAxAyDelta() {

		int val = fAmplifiedX - fAmplifiedY;

		if (val > Short.MAX_VALUE)
			val = Short.MAX_VALUE;
		if (val < Short.MIN_VALUE)
			val = Short.MIN_VALUE;

		return val;

	}

	/**
	 * Refreshes leading-zero suppression on the Y properties. The delta properties are rebuilt
	 * fresh on each call.
	 */
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
		super.hardwareChanged(hardwareChangedEvent);
		getAmplifiedYProperties().setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
		getCurrentDeltaProperties().setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
	}
}
