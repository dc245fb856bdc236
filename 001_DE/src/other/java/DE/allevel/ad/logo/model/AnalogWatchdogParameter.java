/*
 * Implements an analog watchdog. When enable first turns on, it stores the amplified analog input
 * as a reference. While enable stays on, it reports true whenever the amplified input leaves the
 * band reference ± |delta|. When enable turns off, it clears the reference and waits again.
 * getValue runs this state machine, rebuilds the display text from the amplified input and the
 * reference, and fires an update event. Only delta is persisted, after the superclass data; the
 * reference is transient and reset by init.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;

public class AnalogWatchdogParameter extends Analog {
	static final long serialVersionUID = -7083901590768998402L;
	private int blockSerializedDataVersion = 1;
	private transient AnalogValueProperties fAenProperties;
	private transient AnalogValueProperties fDeltaProperties;

	/**
	*	Zustand Warten auf EN
	*/
	private static final int WAIT_EN = 0;

	/**
	*	Zustand Analogwertvergleich
	*/
	private static final int COMPARE = 1;

	private int fDelta;
	private transient int fAen;


	/**
	*	Standardkonstruktor zum serialisieren
	*/
	public AnalogWatchdogParameter() {
	}

	/**
	*	Standardkonstruktor
	*/
	public AnalogWatchdogParameter(Block owner) {
		super(owner);
	}

	/**
	 * The first call builds the properties from the current delta, decimal place and the
	 * MIN_TRIGGER..MAX_TRIGGER range. Each later call refreshes the current value, decimal place
	 * and leading-zero flag, so the editor always sees live values.
	 */
	public AnalogValueProperties getDeltaProperties() {
		if (this.fDeltaProperties == null) {
		 	this.fDeltaProperties =
			new AnalogValueProperties(
				Analog.MIN_TRIGGER,
				Analog.MAX_TRIGGER,
				1,
				this.getDelta(),
				this.getDecimalPlace(),
				this.isAnalogValueDecimalPlacesAvailable(),
				"error.dialog.invalidValue",
				"Invalid value");
			return this.fDeltaProperties;
		}
		this.fDeltaProperties.setCurrentValue(this.fDelta);
		this.fDeltaProperties.setDecimalPlace(this.getDecimalPlace());
		this.fDeltaProperties.setSuppressLeadingZeroes(this.isAnalogValueDecimalPlacesAvailable());
		return this.fDeltaProperties;
	}

	/**
	 * Only the current value is copied back; other changes made to the properties object are not
	 * kept.
	 */
	public void setDeltaProperties(AnalogValueProperties deltaProperties) {
		this.fDelta = deltaProperties.getCurrentValue();
	}

	public int getDelta() {
		return this.fDelta;
	}

	/**
	 * read must consume the same sequence: superclass data first, then delta as an int.
	 */
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeInt(fDelta);
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fDelta = dr.readInt();
	}

	public void setDelta(int delta) {
		this.fDelta = delta;
	}

	/**
	 * The first line is the amplified input padded to 6 characters; the second line is the stored
	 * reference.
	 */
	protected String calculateCurrentParameterText() {
		String value = Util.addTrailingSpaces(Integer.toString(fAmplifiedX), 6);
		value += "\n";
		value += Integer.toString(fAen);
		return value;
	}

	public boolean getValue(boolean enable, double ax) {
		boolean result = calculateValue(enable, ax);
		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();
		return result;
	}

	/**
	 * Example: fAen=100 and fDelta=-5 give on=95 and off=105. While comparing with enable on, an
	 * input of 94 or 106 returns true, and 95..105 returns false. The WAIT_EN branch always
	 * returns false, including the step that captures the reference.
	 */
	private boolean calculateValue(boolean enable, double ax) {
		fXInput = ax;
		// Es soll immer vom Gain und Offset (mit Vorzeichen!) ausgegangen werden
		int amplifiedXE = getMeasurement().getAmplifiedValue((int)fXInput);
		// Math.abs makes the band symmetric whatever the sign of delta.
		int on = fAen - Math.abs(fDelta);
		int off = fAen + Math.abs(fDelta);
		boolean result = false;
		fAmplifiedX = amplifiedXE;
		switch(fState) {
			case WAIT_EN:
				if (enable) {
					// XE an EN gesteckt, speichern des Wertes
					fAen = fAmplifiedX;
					fState = COMPARE;
				}
				break;
			case COMPARE:
				if (enable) {
					if (amplifiedXE < on ||  amplifiedXE > off) {
						 // XE ist nicht mehr im Toleranzbereich
						result = true;
					}
				} else {
					// EN auf ZERO geschaltet
					fAen = 0;
					fState = WAIT_EN;
				}
		}
		return result;
	}

	/**
	 * Clearing the reference and state makes the next enabled step capture a fresh reference.
	 */
	public void init(Interpreter interpreter, boolean forceReset) {
		super.init(interpreter, forceReset);
		this.fAen = 0;
		this.fState = WAIT_EN;
	}
	public String getParameterText() {
		StringBuffer text = new StringBuffer();
		text.append("Delta=").append(fDelta).append("\n")
			.append("Gain=").append(getGainString()).append("\n")
			.append("Offset=").append(fMeasurement.getOffset()).append("\n")
			.append("Point=").append(getDecimalPlace());
		return text.toString();
	}

	/**
	 * The allowed range comes from the measurement's min and max, cast to int. Current value and
	 * decimal place are refreshed on every call.
	 */
	public AnalogValueProperties getAenProperties() {
		if (this.fAenProperties == null) {
			this.fAenProperties = new AnalogValueProperties(
				(int) this.fMeasurement.getMinMeasuredValue(),
				(int) this.fMeasurement.getMaxMeasuredValue(),
				1,
				0,
				0,
				this.isAnalogValueDecimalPlacesAvailable(),
				"error.dialog.invalidValue",
				"Invalid value");
		}
		this.fAenProperties.setCurrentValue(this.fAen);
		this.fAenProperties.setDecimalPlace(this.getDecimalPlace());
		return this.fAenProperties;
	}
}
