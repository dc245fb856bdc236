package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.DoubleValueProperties;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Input parameter with an external analog value, an internal value mapped by sensor gain and
 * offset, and a binary value that follows the threshold in switch modes 2 and 4.
 */
public abstract class AbstractInputSimulationParameter extends SimulationParameter {

	/**
	 * Aktueller analoger Wert ueber Messbereichsgrenzen intern abgebildet
	 */
	protected double fInternAnalogValue;

	static final long serialVersionUID = -463221659382322844l;
	/**
	 * Default deserialization skips field initializers, so streams without this field read it as
	 * 0; readObject uses that to detect older data.
	 */
	private int serializedDataVersion = 2;

	protected double fThresholdValue = 10;

	/**
	 * Aktueller analoger Wert
	 */
	protected double fAnalogousValue;

	/**
	 * Verstärkung des Sensors für die intern Abbildung des analogen Wertes ueber die Messbereichsgrenzen
	 */
	protected double fSensorGain = 1;

	/**
	 * Offset des Sensors für die intern Abbildung des analogen Wertes ueber die Messbereichsgrenzen
	 */
	protected double fSensorOffset = 0.0;

	/**
	 * Max. Wert, wenn Automatischer Messbereich deaktiviert
	 */
	protected double fMaxValue = 10;

	/**
	 * Min. Wert, wenn Automatischer Messbereich deaktiviert
	 */
	protected double fMinValue = 0;

	protected boolean fBinaryValue;
	protected int fSwitchMode;

	/**
	 * true: Messbereichsgrenzen automatisch ermittelt; false: Messbereichsgrenzen aus fMinValue, fMaxValue
	 */
	protected boolean AutoMeasurementRange = true;

	public static final String SWITCH_MODE_CHANGED = "switchModeChanged";

	public AbstractInputSimulationParameter() {
		super();
	}

	/**
	 * Konstruktor für die Parameter
	 * 
	 * @param niBlock
	 *            Verweis auf den Block-Aggregat, zu dem die Parameter gehören
	 */
	public AbstractInputSimulationParameter(Block niBlock) {
		super(niBlock);
	}

	@Override
	public void addParameterSetListener(ParameterSetListener l) {
		super.addParameterSetListener(l);
	}

	/**
	 * Liefert den intern abgebildeten analogwert
	 * 
	 * @return Returns the fInternAnalogValue.
	 */
	public double getInternAnalogValue() {
		return fInternAnalogValue;
	}

	/**
	 * Liefert den aktuellen analogwert
	 * 
	 * @return Returns the fAnalogousValue.
	 */
	public double getExternAnalogValue() {
		return fAnalogousValue;
	}

	/**
	 * Setzt den aktuellen analogwert
	 * 
	 * @param analogValue
	 *            The value to set.
	 */
	public void setInternAnalogValue(double analogValue) {
		// Stores the same number as both external and internal value; gain and offset are not
		// applied here.
		fAnalogousValue = analogValue;
		fInternAnalogValue = analogValue;
		fireParameterSetEvent();
	}

	/**
	 * Liefert den aktuellen Binärwert
	 * 
	 * @return Returns the fBinaryValue.
	 */
	public boolean getBinaryValue() {
		return (fBinaryValue);
	}

	public DoubleValueProperties getExternAnalogValueProperties() {
		return new DoubleValueProperties(getMinValue(), getMaxValue(), 1, getExternAnalogValue(), "-####0", "error.dialog.invalidValue", "Invalid Value");
	}

	protected abstract double getAutoMaxValue();

	protected abstract double getAutoMinValue();

	/**
	 * Liefert ein int-Array der möglichen Switchmodes
	 */
	public abstract int[] getAvailableSwitchModes();

	/**
	 * Liefert den größeren der beiden Messbereichsgrenzwerte (automatisch oder manuell vorgegeben).
	 */
	public double getMaxValue() {
		double max = fMaxValue;
		double min = fMinValue;

		if (isAutoMeasurementRange()) {
			max = getAutoMaxValue();
			min = getAutoMinValue();
		}

		// Returns the larger bound even if the limits were entered swapped, e.g. min 10 and max 0
		// give 10.
		return Math.max(min, max);
	}

	/**
	 * Liefert Wertebereich für den Max-Wert
	 */
	public abstract DoubleValueProperties getMaxValueProperties();

	/**
	 * Liefert den kleineren der beiden Messbereichsgrenzwerte (automatisch oder manuell vorgegeben).
	 */
	public double getMinValue() {
		double min = fMinValue;
		double max = fMaxValue;

		if (isAutoMeasurementRange()) {
			min = getAutoMinValue();
			max = getAutoMaxValue();
		}

		// Swapped limits give the smaller bound, e.g. min 10 and max 0 give 0.
		return Math.min(min, max);
	}

	/**
	 * Liefert Wertebereich für den Min-Wert
	 */
	public abstract DoubleValueProperties getMinValueProperties();

	/**
	 * Liefert den aktuellen Switchmode
	 */
	public abstract int getSwitchMode();

	public double getThresholdValue() {
		// The base implementation returns 0 and does not read fThresholdValue.
		return 0;
	}

	/**
	 * @return Returns the value for AutoMeasurementRange.
	 */
	public boolean isAutoMeasurementRange() {
		return AutoMeasurementRange;
	}

	@Override
	public void removeParameterSetListener(ParameterSetListener l) {
		super.removeParameterSetListener(l);
	}

	/**
	 * Works around shortcoming of serialVersions
	 * 
	 * @param objectInputStream
	 * @throws java.io.IOException
	 * @throws java.lang.ClassNotFoundException
	 */
	private void readObject(ObjectInputStream objectInputStream) throws java.io.IOException, ClassNotFoundException {
		objectInputStream.defaultReadObject();
		// Older streams leave fSensorGain at 0, which would map every value to the offset alone.
		if (serializedDataVersion < 2) {
			serializedDataVersion = 2;
			// initialize here all new values
			fSensorGain = 1.0;
			fSensorOffset = 0.0;
		}
	}

	/**
	 * Setzt den aktuellen analogwert und rechnet die Werte für die intern Abbildung mit um. In den Switchmodes 2 und 4
	 * errechnet sich der fBinaryValue aus dem Analogwert.
	 * 
	 * @param newValue
	 *            The value to set.
	 */
	public void setExternAnalogValue(double newValue) {

		fAnalogousValue = newValue;
		// Rounded to a whole number, e.g. value 3.2 with gain 2 and offset 0.5 gives round(6.9) =
		// 7.
		fInternAnalogValue = Math.round(newValue * fSensorGain + fSensorOffset);

		// In other switch modes fBinaryValue is left unchanged.
		if ((fSwitchMode == 4)
				|| (fSwitchMode == 2)) {
			// The threshold is inclusive: threshold 10 and value 10 give true.
			fBinaryValue = (fThresholdValue <= fAnalogousValue);
		}

		fireParameterSetEvent();
	}

	/**
	 * Setzt den automatischer Messbereich
	 * 
	 * @param newAutoMeasurementRange
	 *            true = Messbereichsgrenzen automatisch ermittelt false = Messbereichsgrenzen aus fMinValue,
	 *            fMaxValue
	 */
	public void setAutoMeasurementRange(boolean newAutoMeasurementRange) {
		AutoMeasurementRange = newAutoMeasurementRange;
	}

	/**
	 * Spezifiziert den Analogwert des maximalen Zustandes.
	 * 
	 * @param newMaxValue
	 */
	public void setMaxValue(double newMaxValue) {
		fMaxValue = newMaxValue;
	}

	/**
	 * Spezifiziert den Analogwert des minimalen Zustandes.
	 * 
	 * @param newMinValue
	 */
	public void setMinValue(double newMinValue) {
		fMinValue = newMinValue;
	}

	/**
	 * Setzt den Switchmode.
	 * 
	 * @param mode
	 */
	public void setSwitchMode(int mode) {
		fSwitchMode = mode;
		fireParameterSetEvent(SWITCH_MODE_CHANGED);
	}

	public void setThresholdValue(double value) {

		fThresholdValue = value;
		// Recomputed in every switch mode, unlike setExternAnalogValue, and no event is fired.
		if (fThresholdValue <= fAnalogousValue) {
			fBinaryValue = true;
		} else {
			fBinaryValue = false;
		}

	}

	/**
	 * Setzt den aktuellen Binaerwert.
	 */
	public void setBinaryValue(boolean newValue) {
		fBinaryValue = newValue;
		// true sets the analog value to getThresholdValue(), false sets it to 0.
		fAnalogousValue = (fBinaryValue ? getThresholdValue() : 0);
		fireParameterSetEvent();
	}

	@Override
	public void replaceParameters(SimulationParameter oldParam) {
		super.replaceParameters(oldParam);

		if (oldParam instanceof AbstractInputSimulationParameter) {
			final AbstractInputSimulationParameter absParam = (AbstractInputSimulationParameter) oldParam;
			// The switch mode is copied first so the analog value below derives the binary value
			// in the new mode, using this instance's threshold.
			setSwitchMode(absParam.getSwitchMode());
			setExternAnalogValue(absParam.getExternAnalogValue());
			setAutoMeasurementRange(absParam.isAutoMeasurementRange());
			// Copied through the getters, so in auto range the automatic limits become manual
			// limits, already ordered.
			setMinValue(absParam.getMinValue());
			setMaxValue(absParam.getMaxValue());
		}
	}

	@Override
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		// The read order must match write exactly; the stream carries no field names.
		AutoMeasurementRange = dr.readBoolean();
		fAnalogousValue = dr.readDouble();
		fBinaryValue = dr.readBoolean();
		fInternAnalogValue = dr.readDouble();
		fMaxValue = dr.readDouble();
		fMinValue = dr.readDouble();
		fSensorGain = dr.readDouble();
		fSensorOffset = dr.readDouble();
		fSwitchMode = dr.readInt();
		fThresholdValue = dr.readDouble();
	}

	@Override
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeBoolean(AutoMeasurementRange);
		dw.writeDouble(fAnalogousValue);
		dw.writeBoolean(fBinaryValue);
		dw.writeDouble(fInternAnalogValue);
		dw.writeDouble(fMaxValue);
		dw.writeDouble(fMinValue);
		dw.writeDouble(fSensorGain);
		dw.writeDouble(fSensorOffset);
		dw.writeInt(fSwitchMode);
		dw.writeDouble(fThresholdValue);
	}
}
