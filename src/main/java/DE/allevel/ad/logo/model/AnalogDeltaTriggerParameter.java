/*
 * Analog trigger whose off threshold is kept as the on threshold plus a stored delta. Changing
 * either the on threshold or the delta recomputes the off threshold. The delta is saved after the
 * superclass data.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;

public class AnalogDeltaTriggerParameter extends AnalogTriggerParameter {
	static final long serialVersionUID = -5181381377054570529L;

	private int blockSerializedDataVersion = 1;

	public AnalogDeltaTriggerParameter() {
		super();
	}

	public AnalogDeltaTriggerParameter(Block block) {
		super(block);
	}


	protected int fDelta;
	protected transient AnalogValueProperties fDeltaProperties;

	/**
	 * The off threshold is recomputed from the current on threshold, so with on=100 and delta=-20
	 * it becomes 80.
	 */
	public void setDelta(int delta) {
		fDelta = delta;
		setOffTrigger(getOnTrigger() + fDelta);
	}

	public int getDelta() {
		return fDelta;
	}

	/**
	 * Every change to the on threshold moves the off threshold with it, keeping the gap equal to
	 * fDelta.
	 */
	public void setOnTrigger(int value) {
		super.setOnTrigger(value);
		setOffTrigger(value + fDelta);
	}

	/**
	 * A freshly created property object is returned before the refresh steps run. Later calls
	 * update its value, leading-zero suppression and decimal place.
	 */
	public AnalogValueProperties getDeltaProperties() {
		if (fDeltaProperties == null) {
			fDeltaProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, fDelta, getDecimalPlace(), isAnalogValueDecimalPlacesAvailable(), "error.dialog.invalidValue", "Invalid value");
			return fDeltaProperties;
		}
		fDeltaProperties.setCurrentValue(fDelta);
		fDeltaProperties.setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());

		fDeltaProperties.setDecimalPlace(getDecimalPlace());

		return fDeltaProperties;
	}

	public void setDeltaProperties(AnalogValueProperties deltaProperties) {
		setDelta(deltaProperties.getCurrentValue());
	}

	/**
	 * The delta is read after the superclass data, mirroring write.
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fDelta = dr.readInt();
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeInt(fDelta);
	}

	public String getParameterText() {
		StringBuffer text = new StringBuffer();
		text.append("Gain=").append(getGainString()).append("\n").append("Offset=").append(getOffset()).append("\n").append("On=").append(getOnTrigger()).append("\n").append("Delta=").append(getDelta()).append("\n").append("Point=").append(getDecimalPlace());
		return text.toString();
	}

	/**
	 * Shows the amplified input padded to 6 characters, with the off threshold on a second line.
	 */
	public String calculateCurrentParameterText() {
		return Util.addTrailingSpaces(Integer.toString(fAmplifiedX), 6) + "\n" + getOffTrigger();
	}

	/**
	 * Lazily builds the off reference with a -20000..20000 range, seeded from fLowTrigger. It then
	 * reapplies the current decimal place on every call.
	 */
	public AnalogOrBlockReference getOff() {
		if (fOffTrigger == null) {
			fOffTrigger = new AnalogOrBlockReference(this);
			fOffTriggerProperties = new AnalogValueProperties(-20000, 20000, 1, 0, 0, "error.dialog.invalidValue", "Invalid Value");
			fOffTriggerProperties.setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
			fOffTrigger.setAnalogValueProperties(fOffTriggerProperties);
			fOffTrigger.setIntValue(fLowTrigger);
		}

		fOffTrigger.setDecimalPlace(getDecimalPlace());
		return fOffTrigger;
	}

}
