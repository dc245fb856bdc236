/*
 * Models the scaling of one analog input. A Measurement holds a Sensor and an
 * AnalogCalculationMethod, and forwards every gain, offset and range query to the sensor, which
 * uses the method to convert between an internal value range and a measured value range. There are
 * two methods: one computes (source + offset) * gain / 100, the other source * gain / 100 + offset
 * with clamping, and hardwareChanged picks one from what the Hardware supports. Switching methods
 * makes the sensor recompute gain and offset so its range is kept. State is persisted through the
 * Storable read/write pair and through Java serialization, where readObject rebuilds the sensor
 * from the fields of streams older than version 3.
 */
package DE.allevel.ad.logo.dialog.comp;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.IntValueProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Facade over the current sensor; its own fGain and fOffset fields are written only by setValues
 * and read only by setValues and the readObject migration, while getters always go to the sensor.
 */
public class Measurement implements java.io.Serializable, Storable, Cloneable {
	
	/**
	 * Lazily built list holding one sensor of each kind, in the index order fSensorIndex refers to
	 * in old serialized data; as a non-transient field it is serialized with the measurement.
	 */
	private List fAvailableSensors;
	static final long serialVersionUID = 1L;
	
	
	/**
	 * Starts with the 0BA3 calculation; the sensor itself is created lazily by getSensor.
	 */
	public Measurement() {
		super();
		fAnalogCalculationMethod = new AnalogCalculation0BA3();
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares the same Sensor, calculation method
	 * and sensor list, and changing gain or offset on one changes the other.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// is clone... can't happen
			return null;
		}
	}

	/**
	 * For adjustable-range sensors gain and offset are re-derived from the measured range on each
	 * call, not read from a stored field.
	 */
	public int getGain() {
		return getSensor().getGain();
	}

	public IntValueProperties getGainProperties() {
		return getSensor().getGainProperties();
	}

	public double getMaxMeasuredValue() {
		return getSensor().getMaxMeasuredValue();
	}

	public double getMinMeasuredValue() {
		return getSensor().getMinMeasuredValue();
	}

	public int getOffset() {
		return getSensor().getOffset();
	}

	public IntValueProperties getOffsetProperties() {
		return getSensor().getOffsetProperties();
	}
	
	/**
	 * The list is built once with the method current at that time; later changes through
	 * hardwareChanged reach only the sensor returned by getSensor, so other entries keep the
	 * method they were created with.
	 */
	public List getAvailableSensors(){
		AnalogCalculationMethod analogCalculationMethod = getAnalogCalculationMethod();
		if (fAvailableSensors == null) {
			fAvailableSensors = new ArrayList(4);
			fAvailableSensors.add(new Sensor0to10V(analogCalculationMethod));
			fAvailableSensors.add(new Sensor0to20mA(analogCalculationMethod));
			fAvailableSensors.add(new Sensor4to20mA(analogCalculationMethod));
			fAvailableSensors.add(new SensorPT100(analogCalculationMethod));
			fAvailableSensors.add(new SensorNoSensor(analogCalculationMethod));
		}
		return fAvailableSensors;
	}


	/**
	 * Must mirror write: the sensor is read first, then the calculation method.
	 */
	public void read(StorableInput dr) throws IOException {
		fSensor = (Sensor) dr.readStorable();
		fAnalogCalculationMethod = (AnalogCalculationMethod)dr.readStorable();
	}


	/**
	 * Restores the default fields, then migrates streams older than data version 3; fields absent
	 * from an older stream keep Java defaults, so a missing serializedDataVersion reads as 0 and
	 * triggers the migration.
	 */
	private void readObject(ObjectInputStream stream)
		throws ClassNotFoundException, IOException {
		stream.defaultReadObject();
		if (serializedDataVersion < 3) {
			
			// Old data stored only an index into the available-sensor list: 0 is 0-10V, 1 is
			// 0-20mA, 2 is 4-20mA, 3 is PT100, 4 is no sensor; fSensor becomes that list instance
			// itself.
			fSensor = (Sensor)getAvailableSensors().get(fSensorIndex);
			if (fSensor instanceof SensorPT100) {
				SensorPT100 sensorPT100 = (SensorPT100)fSensor;
				// The PT100 range depends only on resolution and unit, so the legacy gain and
				// offset are not applied; resolution is set before the unit so setUnit works at
				// the restored resolution.
				sensorPT100.setHighResolution(fPT100HighResolution);
				sensorPT100.setUnit(fPT100Unit);
			}else{
				// Other sensors take the legacy gain and offset directly; adjustable-range sensors
				// turn them into a measured range.
				fSensor.setGainOffset(fGain, fOffset);
			}
		}
	}

	/**
	 * Keeps the current offset; adjustable sensors re-derive gain from the resulting range, so
	 * getGain afterwards may differ from newGain after rounding and clamping.
	 */
	public void setGain(int newGain) {
		getSensor().setGainOffset(newGain, getOffset());
	}

	public void setOffset(int newOffset) {
		getSensor().setGainOffset(getGain(), newOffset);
	}

	/**
	 * Copies gain and offset from the other measurement into the legacy fields and into this
	 * sensor; the other measurement's sensor kind and method are not copied.
	 */
	public void setValues(Measurement newValues) {
		fGain = newValues.getGain();
		fOffset = newValues.getOffset();
		getSensor().setGainOffset(fGain, fOffset);
	}

	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("gain:\t").
			append(getGain()).
			append("\noffset:\t").
			append(getOffset()).
			append("\nminValue:\t").
			append(getMinMeasuredValue()).
			append("\nmaxValue:\t").
			append(getMaxMeasuredValue());
		return result.toString();
	}

	/**
	 * Storable order is sensor, then calculation method; read must consume them in this order.
	 */
	public void write(StorableOutput dw) {
		dw.writeStorable(fSensor);
		dw.writeStorable(fAnalogCalculationMethod);
	}

	/**
	 * Converts an internal value with this measurement's method and the sensor's current gain and
	 * offset. Example with 0BA3, gain 125 and offset -200: source 600 gives (600 - 200) * 1.25 =
	 * 500.
	 */
	public int getAmplifiedValue(int source) {
		return fAnalogCalculationMethod.calculateAmplifiedValue(source, getGain(), getOffset());
	}

	/**
	 * Lazily defaults to a 0-10V sensor using the measurement's current method.
	 */
	public Sensor getSensor() {
		if (fSensor == null) {
			fSensor = new Sensor0to10V(fAnalogCalculationMethod);
		}
		return fSensor;
	}

	/**
	 * Hands the measurement's method to the new sensor, which recomputes its gain and offset if it
	 * held a method of a different class.
	 */
	public void setSensor(Sensor sensor) {
		fSensor = sensor;
		fSensor.setAnalogCalculationMethod(fAnalogCalculationMethod);
	}
	

	/**
	 * The event's new value must be a Hardware. A fresh method object is created each time, but
	 * the sensor recomputes gain and offset only when the method class changes, so a repeated
	 * event for the same hardware family keeps its settings.
	 */
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
		Hardware newHardware = (Hardware) hardwareChangedEvent.getNewValue();
		if (newHardware.supports("0BA4AnalogCalculation")) {
			fAnalogCalculationMethod = new AnalogCalculation0BA4();
		}else{
			fAnalogCalculationMethod = new AnalogCalculation0BA3();
		}
		getSensor().setAnalogCalculationMethod(fAnalogCalculationMethod);
	}


	/**
	 * Lazily falls back to 0BA3 when the field is null.
	 */
	public AnalogCalculationMethod getAnalogCalculationMethod() {
		if (fAnalogCalculationMethod == null) {
			fAnalogCalculationMethod = new AnalogCalculation0BA3();
		}
		return fAnalogCalculationMethod;
	}

	/**
	 * Only replaces the field; the current sensor keeps its own method until setSensor or
	 * hardwareChanged passes one on.
	 */
	public void setAnalogCalculationMethod(AnalogCalculationMethod method) {
		fAnalogCalculationMethod = method;
	}

	/**
	 * Linear scaling of the form source * gain / 100 + offset, with a wider offset range and the
	 * result clamped to plus or minus 32767.
	 */
	public static class AnalogCalculation0BA4 extends AnalogCalculation0BA3{
		public AnalogCalculation0BA4() {
			// super() runs the 0BA3 field initializers first, so these assignments widen the
			// offset limits to plus or minus 10000 afterwards.
			super();
			fMinOffset = -10000;
			fMaxOffset = 10000;
		}
	
		public int calculateGain(int minExt, int maxExt, int minInt, int maxInt) {
			// Same gain formula as 0BA3: the ratio of measured span to internal span in percent,
			// truncated and clamped to fMinGain..fMaxGain.
			int gain = (int) ((double) (maxExt - minExt) / (maxInt - minInt) * 100);
			gain = Math.min(gain, fMaxGain);
			gain = Math.max(gain, fMinGain);
			return gain;
		}
	
		public IntValueProperties getGainBounds() {
			return new AnalogValueProperties(
					fMinGain,
					fMaxGain,
					1,
					fMinGain,
					2,
					true,
					"error.dialog.invalidValue",
					"Invalid Value");
		}
	
		public int calculateOffset(int minExt, int maxExt, int minInt, int maxInt) {
			// Offset is the measured value at internal 0 on the line through both end points.
			// Example, 4-20mA internal 200..1000 to measured 0..1000: (1000*200 - 0*1000) / (200 -
			// 1000) = -250, and with gain 125 internal 200 maps to 250 - 250 = 0.
			int offset = (maxExt * minInt) - (minExt * maxInt);
			// Integer division truncates toward zero; the divisor is zero when minInt equals
			// maxInt, which throws ArithmeticException.
			offset = offset / (minInt - maxInt);
			offset = Math.min(offset, fMaxOffset);
			offset = Math.max(offset, fMinOffset);
			return offset;
		}
	
		/**
		 * Largest reachable value: the given internal value at the maximum gain and offset.
		 */
		public int getMaximumValue(int maxinternalValue) {
			return calculateAmplifiedValue(maxinternalValue, fMaxGain, fMaxOffset);
		}
	
		/**
		 * Uses the minimum gain, so with fMinGain 0 the result is just the minimum offset, -10000.
		 */
		public int getMinimumValue(int minInternalValue) {
			return calculateAmplifiedValue(minInternalValue, fMinGain, fMinOffset);
		}
	
		public int calculateAmplifiedValue(int source, int gain, int offset) {
			// Gain is in percent. Example: source 1000, gain 125, offset -250 gives 1250 - 250 =
			// 1000; the result is then clamped to plus or minus 32767.
			int amplifiedValue = (int) Math.round((source * ((double) gain / 100)) + offset);
			amplifiedValue = Math.max(amplifiedValue, -32767);
			amplifiedValue = Math.min(amplifiedValue, 32767);
			return amplifiedValue;
		}
	
	}
	
	/**
	 * Scaling of the form (source + offset) * gain / 100: the offset shifts the internal value
	 * before the gain is applied. Gain is limited to 0..1000 percent and offset to plus or minus
	 * 999.
	 */
	public static class AnalogCalculation0BA3 extends AnalogCalculationMethod {
	
		protected int fMaxGain = 1000;
	
		public AnalogCalculation0BA3() {
	
		}
	
		protected int fMaxOffset = 999;
	
		protected int fMinGain = 0;
	
		protected int fMinOffset = -999;
	
		/**
		 * Berechnet den Verstärkungsfaktor aus Mess- und Eingangsbereich. Sollte
		 * dieser den vordefinierten Min / Max Wert übersteigen, wird der Wert auf
		 * diese gesetzt.
		 * @param minInt der Minimale Wert des Eingangsbereichs
		 * @param maxInt der Maximale Wert des Eingangsbereichs
		 */
		public int calculateGain(int minExt, int maxExt, int minInt, int maxInt) {
			// The ratio is computed in double and then truncated. Example 4-20mA: (1000 - 0) /
			// (1000 - 200) * 100 = 125.
			int gain = (int) ((double) (maxExt - minExt) / (maxInt - minInt) * 100);
			gain = Math.min(gain, fMaxGain);
			gain = Math.max(gain, fMinGain);
			return gain;
		}
	
		public int calculateOffset(int minExt, int maxExt, int minInt, int maxInt) {
			// Equal measured end points would make the divisor below zero, so the measured value
			// itself is returned as the offset.
			if (minExt == maxExt) {
				return minExt;
			}
	
			// Offset is the shift that moves minInt onto minExt divided by the gain factor.
			// Example 4-20mA: (1000*200 - 0*1000) / (0 - 1000) = -200; with gain 125, internal 200
			// maps to (200 - 200) * 1.25 = 0 and internal 1000 to 1000.
			int offset = (maxExt * minInt) - (minExt * maxInt);
			offset = offset / (minExt - maxExt);
			offset = Math.min(offset, fMaxOffset);
			offset = Math.max(offset, fMinOffset);
			return offset;
		}
	
		public int calculateAmplifiedValue(int source, int gain, int offset) {
			// Unlike 0BA4 the result is not clamped, and the offset is added before multiplying.
			return (int) Math.round((source + offset) * ((double) gain / 100));
		}
	
		public IntValueProperties getOffsetBounds() {
			return new IntValueProperties(
					fMinOffset,
					fMaxOffset,
					1,
					fMinOffset,
					"error.dialog.invalidValue",
					"Invalid Value");
		}
	
		public int getMaximumValue(int maxinternalValue) {
			return calculateAmplifiedValue(maxinternalValue, fMaxGain, fMaxOffset);
		}
	
		public int getMinimumValue(int minInternalValue) {
			// The minimum reachable value pairs the maximum gain with the minimum offset, giving
			// (source - 999) * 10.
			return calculateAmplifiedValue(minInternalValue, fMaxGain, fMinOffset);
		}
	
		/**
		 * Returns a new properties object on every call, so Sensor.getGainProperties can set the
		 * current value on it without touching any other caller's object.
		 */
		public IntValueProperties getGainBounds() {
			return new IntValueProperties(
					fMinGain,
					fMaxGain,
					1,
					fMinGain,
					"error.dialog.invalidValue",
					"Invalid Value");
		}
	}
	
	/**
	 * Strategy for converting between internal and measured values; subclasses hold only limits
	 * set in their constructors, so read and write store nothing and the restored class alone
	 * decides the method.
	 */
	public static abstract class AnalogCalculationMethod
		implements Storable, Serializable {
		public abstract int calculateAmplifiedValue(int source, int gain, int offset);
	
		public abstract int calculateGain(int minExt, int maxExt, int minInt, int maxInt);
	
		public abstract int calculateOffset(int minExt, int maxExt, int minInt, int maxInt);

		public abstract IntValueProperties getOffsetBounds();
	
		public abstract int getMinimumValue(int minInternalValue);
	
		public abstract int getMaximumValue(int maxinternalValue);
		
	
		public abstract IntValueProperties getGainBounds();
	
		public void read(StorableInput dr) throws IOException {
			//empty
		}
		public void write(StorableOutput dw) {
			//do nothing
		}
	}

	
	/**
	 * Base sensor: maps the internal range fMinInternalValue..fMaxInternalValue onto a measured
	 * range through its calculation method. The no-arg constructor leaves the method null until
	 * read restores it.
	 */
	public static abstract class Sensor implements Storable, Serializable, Cloneable {
		private int serializedDataVersion = 1;
		protected AnalogCalculationMethod fAnalogCalculationMethod;

		public Sensor(AnalogCalculationMethod analogCalculationMethod) {
			fAnalogCalculationMethod = analogCalculationMethod;
		}

		public abstract String getName();

		/**
		 * Message key built from the name, for example comp.measurement.pt100.
		 */
		public String getNameKey() {
			return "comp.measurement." + getName();
		}
		public abstract int getMaxMeasuredValue();

		/**
		 * Bounds for editing a range end point span everything the method can reach from this
		 * sensor's internal range; the current end point is the default value.
		 */
		public IntValueProperties getMaxMeasuredValueProperties() {
			int min = fAnalogCalculationMethod.getMinimumValue(fMinInternalValue);
			int max = fAnalogCalculationMethod.getMaximumValue(fMaxInternalValue);
			return new IntValueProperties(min, max, 1, getMaxMeasuredValue(), "error.dialog.invalidValue", "Invalid Value");
		}
		
		public IntValueProperties getMinMeasuredValueProperties() {
			int min = fAnalogCalculationMethod.getMinimumValue(fMinInternalValue);
			int max = fAnalogCalculationMethod.getMaximumValue(fMaxInternalValue);
			return new IntValueProperties(min, max, 1, getMinMeasuredValue(), "error.dialog.invalidValue", "Invalid Value");
		}

		public abstract int getMinMeasuredValue();

		public abstract int getOffset();

		public abstract int getGain();
		
		static final long serialVersionUID = -1111108369473291126L;
		
		/**
		 * Base Storable layout is method, minimum internal value, maximum internal value;
		 * subclasses append after super.write and must read in the same order.
		 */
		public void write(StorableOutput dw) {
			dw.writeStorable(fAnalogCalculationMethod);
			dw.writeInt(fMinInternalValue);
			dw.writeInt(fMaxInternalValue);
		}
		
		public abstract boolean equalTo(Sensor sensor);

		public abstract void loadPropertiesFrom(Sensor aSensor);

		public abstract void setGainOffset(int gain, int offset);

		public String toString() {
			return this.getName();
		}

		public void read(StorableInput dr) throws IOException {
			fAnalogCalculationMethod = (AnalogCalculationMethod)dr.readStorable();
			fMinInternalValue = dr.readInt(); 
			fMaxInternalValue = dr.readInt();

		}

		protected int fMaxInternalValue;
		protected int fMinInternalValue;
		protected int fGain;
		protected int fOffset;

		public Sensor() {
		}

		/**
		 * Fills a fresh bounds object from the method with the sensor's current gain.
		 */
		public IntValueProperties getGainProperties() {
			IntValueProperties gainProperties = fAnalogCalculationMethod.getGainBounds();
			gainProperties.setCurrentValue(getGain());
				return gainProperties;
		}

		public IntValueProperties getOffsetProperties() {
			IntValueProperties offsetProperties =
				fAnalogCalculationMethod.getOffsetBounds();
			offsetProperties.setCurrentValue(getOffset());
			return offsetProperties;
		}

		public AnalogCalculationMethod getAnalogCalculationMethod() {
			return fAnalogCalculationMethod;
		}

		/**
		 * Only a method of another class triggers recomputation: gain and offset are derived for
		 * the current measured range with the new method before it is stored. A different instance
		 * of the same class changes nothing.
		 */
		public void setAnalogCalculationMethod(AnalogCalculationMethod analogCalculationMethod) {
			if (analogCalculationMethod.getClass() != fAnalogCalculationMethod.getClass()) {
				fGain = analogCalculationMethod.calculateGain(getMinMeasuredValue(), getMaxMeasuredValue(), fMinInternalValue, fMaxInternalValue);
				fOffset = analogCalculationMethod.calculateOffset(getMinMeasuredValue(), getMaxMeasuredValue(), fMinInternalValue, fMaxInternalValue);
				fAnalogCalculationMethod = analogCalculationMethod;
			}
		}
		
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		public int getMaxInternalValue() {
			return fMaxInternalValue;
		}

		public int getMinInternalValue() {
			return fMinInternalValue;
		}

	}
	/**
	 * Sensor without a physical range: the measured range is fixed at 0..1000, and gain and offset
	 * are stored exactly as set.
	 */
	public static class SensorNoSensor extends Sensor {
		private static final long serialVersionUID = -2566768598246726434L;
		private int serializedDataVersion = 1;

		/**
		 * Leaves the calculation method null; read fills it in.
		 */
		public SensorNoSensor() {
			super();
			fGain = 100;
			fOffset = 0;
		}
		public void setGainOffset(int gain, int offset) {
			fGain = gain;
			fOffset = offset;
		}
		/**
		 * Equal when of the same class with the same gain and offset; the method is not compared.
		 */
		public boolean equalTo(Sensor sensor) {
			if (sensor.getClass() != this.getClass()) {
				return false;
			}
			return sensor.getGain() == getGain() && sensor.getOffset() == getOffset();
		}
		/* (non-Javadoc)
		 * @see DE.allevel.ad.logo.dialog.comp.Measurement.Sensor#read(CH.ifa.draw.util.StorableInput)
		 */
		public void read(StorableInput dr) throws IOException {
			super.read(dr);
			// Arguments are evaluated left to right, so gain is read before offset, matching
			// write.
			setGainOffset(dr.readInt(), dr.readInt());		}
		public void write(StorableOutput dw) {
			super.write(dw);
			dw.writeInt(fGain);
			dw.writeInt(fOffset);
		}
		/* (non-Javadoc)
		 * @see DE.allevel.ad.logo.dialog.comp.Measurement.Sensor#getOffset()
		 */
		public int getOffset() {
			return fOffset;
		}
		/* (non-Javadoc)
		 * @see DE.allevel.ad.logo.dialog.comp.Measurement.Sensor#getGain()
		 */
		public int getGain() {
			return fGain;
		}

		/**
		 * Internal range 0..1000 with gain 100 and offset 0, which is the identity under both
		 * methods.
		 */
		public SensorNoSensor(AnalogCalculationMethod analogCalculationMethod) {
			super(analogCalculationMethod);
			fMinInternalValue = 0;
			fMaxInternalValue = 1000;
			setGainOffset(100, 0);
		}

		/* (non-Javadoc)
		 * @see DE.allevel.ad.logo.dialog.comp.Measurement.Sensor#getMaxMeasuredValue()
		 */
		public int getMaxMeasuredValue() {
			return 1000;
		}

		/* (non-Javadoc)
		 * @see DE.allevel.ad.logo.dialog.comp.Measurement.Sensor#setAnalogCalculationMethod(DE.allevel.ad.logo.dialog.comp.Measurement.AnalogCalculationMethod)
		 */
		public void setAnalogCalculationMethod(AnalogCalculationMethod analogCalculationMethod) {
			// Instead of the fixed 0..1000 range, carries over the range the old method actually
			// produces with the current gain and offset. Example from 0BA3 with gain 50 and offset
			// 10: min round(10 * 0.5) = 5, max round(1010 * 0.5) = 505, giving 0BA4 gain 50 and
			// offset (505*0 - 5*1000) / (0 - 1000) = 5.
			if (analogCalculationMethod.getClass() != fAnalogCalculationMethod.getClass()) {
				int min = fAnalogCalculationMethod.calculateAmplifiedValue(fMinInternalValue, fGain, fOffset);
				int max = fAnalogCalculationMethod.calculateAmplifiedValue(fMaxInternalValue, fGain, fOffset);
				fGain = analogCalculationMethod.calculateGain(min, max, fMinInternalValue, fMaxInternalValue);
				fOffset = analogCalculationMethod.calculateOffset(min, max, fMinInternalValue, fMaxInternalValue);
				fAnalogCalculationMethod = analogCalculationMethod;
			}
		}

		/* (non-Javadoc)
		 * @see DE.allevel.ad.logo.dialog.comp.Measurement.Sensor#getMinMeasuredValue()
		 */
		public int getMinMeasuredValue() {
			return 0;
		}

		/* (non-Javadoc)
		 * @see DE.allevel.ad.logo.dialog.comp.Measurement.Sensor#getName()
		 */
		public String getName() {
			return "noSensor";
		}

		/* (non-Javadoc)
		 * @see DE.allevel.ad.logo.dialog.comp.Measurement.Sensor#loadPropertiesFrom(DE.allevel.ad.logo.dialog.comp.Measurement.Sensor)
		 */
		public void loadPropertiesFrom(Sensor aSensor) {
			// Copies method, gain and offset without recomputing, so the values are taken as they
			// stand under the source's method.
			fAnalogCalculationMethod =  aSensor.getAnalogCalculationMethod();
			fGain = aSensor.getGain();
			fOffset = aSensor.getOffset();
		}

	}
	/**
	 * Sensor whose real state is the measured range; gain and offset are derived from it on
	 * demand, and the fGain and fOffset fields are only stored and written.
	 */
	public static abstract class SensorAdjustableMeasurementRange extends Sensor {
		private int serializedDataVersion = 1;
		static final long serialVersionUID = -7563051102415075464L;

		public SensorAdjustableMeasurementRange() {
			super();
		}

		/**
		 * Measured and internal ranges both default to 0..1000; subclasses adjust the internal
		 * range.
		 */
		public SensorAdjustableMeasurementRange(AnalogCalculationMethod analogCalculationMethod) {
			super(analogCalculationMethod);
			fMinMeasuredValue = 0;
			fMaxMeasuredValue = 1000;
			fMinInternalValue = 0;
			fMaxInternalValue = 1000;
		}

		protected int fMinMeasuredValue;
		protected int fMaxMeasuredValue;

		public boolean equalTo(Sensor sensor) {
			if (sensor.getClass() != this.getClass()) {
				return false;
			}
			SensorAdjustableMeasurementRange sensorAdjustableMeasurementRange = (SensorAdjustableMeasurementRange) sensor;
			return sensor.getMinInternalValue() == getMinInternalValue()
				&& sensor.getMaxInternalValue() == getMaxInternalValue()
				&& sensor.getMaxMeasuredValue() == getMaxMeasuredValue()
				&& sensor.getMinMeasuredValue() == getMinMeasuredValue()
				&& sensor.getGain() == getGain()
				&& sensor.getOffset() == getOffset();
		}
		/**
		 * Reads in write order: base fields, measured range, then gain and offset.
		 */
		public void read(StorableInput dr) throws IOException {
			super.read(dr);
			fMinMeasuredValue = dr.readInt();
			fMaxMeasuredValue = dr.readInt();
			fGain = dr.readInt();
			fOffset = dr.readInt();
		}
		public void write(StorableOutput dw) {
			super.write(dw);
			dw.writeInt(fMinMeasuredValue);
			dw.writeInt(fMaxMeasuredValue);
			dw.writeInt(fGain);
			dw.writeInt(fOffset);
		}

		/**
		 * Stores gain and offset, then moves the measured range to what the internal end points
		 * produce with them; later getGain and getOffset calls recompute from that range.
		 */
		public void setGainOffset(int gain, int offset) {
			fGain = gain; fOffset = offset;
			fMinMeasuredValue = fAnalogCalculationMethod.calculateAmplifiedValue(fMinInternalValue, gain, offset);	
			fMaxMeasuredValue = fAnalogCalculationMethod.calculateAmplifiedValue(fMaxInternalValue, gain, offset);
		}
			
		public int getGain() {
			// Derived on every call from the current measured and internal ranges, so it reflects
			// the clamping and truncation in calculateGain.
			return fAnalogCalculationMethod.calculateGain(getMinMeasuredValue(), getMaxMeasuredValue(), fMinInternalValue, fMaxInternalValue);
		}

		public int getMaxMeasuredValue() {
			return fMaxMeasuredValue;
		}

		public int getMinMeasuredValue() {
			return fMinMeasuredValue;
		}

		public int getOffset() {
			return fAnalogCalculationMethod.calculateOffset(getMinMeasuredValue(), getMaxMeasuredValue(), fMinInternalValue, fMaxInternalValue);
		}

		/**
		 * Sets the measured range and snaps it to the values reachable with the
		 * resulting gain and offset.
		 * @return whether the requested range could be set exactly
		 */
		public boolean setMinMaxMeasuredValue(int minMeasuredValue, int maxMeasuredValue) {
			fMinMeasuredValue = minMeasuredValue;
			fMaxMeasuredValue = maxMeasuredValue;
			// getGain and getOffset here derive from the requested range just stored. Example
			// 4-20mA with 0BA3, request -50..200: gain 250 / 800 * 100 = 31, offset (200*200 +
			// 50*1000) / -250 = -360; real min round(-160 * 0.31) = -50, real max round(640 *
			// 0.31) = 198, so the range becomes -50..198 and false is returned.
			int realMinValue = fAnalogCalculationMethod.calculateAmplifiedValue(fMinInternalValue, getGain(), getOffset());
			int realMaxValue = fAnalogCalculationMethod.calculateAmplifiedValue(fMaxInternalValue, getGain(), getOffset());
			boolean possible = minMeasuredValue == realMinValue && maxMeasuredValue == realMaxValue;
			fMinMeasuredValue = realMinValue;
			fMaxMeasuredValue = realMaxValue;
			return possible;		
		}
		/* (non-Javadoc)
		 * @see DE.allevel.ad.logo.dialog.comp.Measurement.Sensor#loadPropertiesFrom(DE.allevel.ad.logo.dialog.comp.Measurement.Sensor)
		 */
		public void loadPropertiesFrom(Sensor aSensor) {
			// Takes the source's method object itself. An adjustable source passes its measured
			// range, which is snapped to what this sensor's internal range can reach; any other
			// source passes gain and offset.
			fAnalogCalculationMethod =  aSensor.getAnalogCalculationMethod();
			if (aSensor instanceof SensorAdjustableMeasurementRange) {
				setMinMaxMeasuredValue(aSensor.getMinMeasuredValue(), aSensor.getMaxMeasuredValue());
			}else{
				setGainOffset(aSensor.getGain(), aSensor.getOffset());
			}
		}
	}

	public static class Sensor0to20mA extends SensorAdjustableMeasurementRange {
		static final long serialVersionUID = 1776260331648707922L;
		private int serializedDataVersion = 1;

		public Sensor0to20mA() {
			super();
		}
		
		public String getName() {
			return "0-20mA";
		}

		public Sensor0to20mA(AnalogCalculationMethod analogCalculationMethod) {
			super(analogCalculationMethod);
			fMinInternalValue = 0;
			fMaxInternalValue = 1000;
		}

	}

	public static class Sensor0to10V extends SensorAdjustableMeasurementRange {

		public Sensor0to10V() {
			super();
		}

		public Sensor0to10V(AnalogCalculationMethod analogCalculationMethod) {
			super(analogCalculationMethod);
			fMinInternalValue = 0;
			fMaxInternalValue = 1000;
		}
		/* (non-Javadoc)
		 * @see DE.allevel.ad.logo.dialog.comp.Measurement.Sensor#getName()
		 */
		public String getName() {
			return "0-10V";
		}

	}
	public static class Sensor4to20mA extends SensorAdjustableMeasurementRange {

		public Sensor4to20mA() {
			super();
		}

		/**
		 * Internal range starts at 200, so the measured minimum maps from internal 200 rather than
		 * 0.
		 */
		public Sensor4to20mA(AnalogCalculationMethod analogCalculationMethod) {
			super(analogCalculationMethod);
			fMinInternalValue = 200;
			fMaxInternalValue = 1000;
		}

		public String getName() {
			return "4-20mA";
		}	

	}
  
	/**
	 * PT100 temperature sensor whose measured range is set only by unit and resolution, with high
	 * resolution using ten times the degree values.
	 */
	public static class SensorPT100
		extends SensorAdjustableMeasurementRange {
		
		/**
		 * Leaves the unit and the method null; read restores both.
		 */
		public SensorPT100() {
			super();
			fMinInternalValue = 0;
			fMaxInternalValue = 1000;
		}
	
		private final static int MIN_FARENHEIT = -58;	
		private final static int MAX_FARENHEIT = 392;	
		private final static int MIN_CELSIUS = -50;
		private final static int MAX_CELSIUS = 200;
		public final static String FARENHEIT = "farenheit";
		public final static String CELSIUS = "celsius";
	
	
		/**
		 * Resolution is set before setUnit, so the initial range is the high-resolution Celsius
		 * range -500..2000.
		 */
		public SensorPT100(AnalogCalculationMethod analogCalculationMethod) {
			super(analogCalculationMethod);
			fMinInternalValue = 0;
			fMaxInternalValue = 1000;
			fHighResolution = true;
			setUnit(CELSIUS);
		}
	
		private boolean fHighResolution;//default -> niedrige Auflösung
	
		private String fUnit;
	
		/**
		 * Applies the range for the unit at the current resolution. With 0BA3 and internal
		 * 0..1000, Celsius -50..200 gives gain 25 and offset (0 + 50000) / -250 = -200, and the
		 * range is reached exactly.
		 */
		public void setUnit(String unit) {
			int amplification = isHighResolution()?10:1;
			if (unit.equals(CELSIUS)) {
				fUnit = CELSIUS;
				setMinMaxMeasuredValue(
					MIN_CELSIUS * amplification,
					MAX_CELSIUS * amplification);
			} else if (unit.equals(FARENHEIT)) {
				fUnit = FARENHEIT;
				setMinMaxMeasuredValue(
					MIN_FARENHEIT * amplification,
					MAX_FARENHEIT * amplification);
			}else{
				throw new IllegalArgumentException("Unit of SensorPT100 must be either PT100.FARENHEUT oder PT100.CELSIUS");	
			}
		}
		

		public void read(StorableInput dr) throws IOException {
			super.read(dr);
			// The unit is applied after the stored resolution is restored. The range read by
			// super.read is replaced by the unit's range.
			String unit = dr.readString();
			fHighResolution = dr.readBoolean();	
			setUnit(unit);
		}

		/**
		 * Appends unit, then resolution, after the base fields; read consumes them in this order.
		 */
		public void write(StorableOutput dw) {
			super.write(dw);
			dw.writeString(fUnit);
			dw.writeBoolean(fHighResolution);
		}
	
		/**
		 * Only adopts the method; the PT100 range stays fixed by unit and resolution.
		 */
		public void loadPropertiesFrom(Sensor aSensor) {
			fAnalogCalculationMethod = aSensor.getAnalogCalculationMethod();
		}

		/**
		 * Compares only unit and resolution, since together they determine the range.
		 */
		public boolean equalTo(Sensor sensor) {
			if (sensor.getClass() != this.getClass()) {
				return false;
			}
			SensorPT100 sensorPT100 = (SensorPT100) sensor;
			return sensorPT100.getUnit().equals(getUnit())
				&& sensorPT100.isHighResolution() == isHighResolution();
		}
	
		public String getName() {
			return "pt100";
		}
	
		public String getUnit() {
			return fUnit;
		}
	
		public boolean isHighResolution() {
			return fHighResolution;
		}
	
		/**
		 * Recomputes the range for the current unit at the new resolution; the assignments to
		 * fUnit keep its value, and a unit matching neither constant leaves the range unchanged.
		 */
		public void setHighResolution(boolean b) {
			fHighResolution = b;
			int amplification = b?10:1;
			if(fUnit.equals(CELSIUS)){
					fUnit = CELSIUS;
					setMinMaxMeasuredValue(
						MIN_CELSIUS * amplification,
						MAX_CELSIUS * amplification);
				} else if (fUnit.equals(FARENHEIT)) {
					fUnit = FARENHEIT;
					setMinMaxMeasuredValue(
						MIN_FARENHEIT * amplification,
						MAX_FARENHEIT * amplification);
				}
			}

		/**
		 * Character form used by the readObject migration: 'F' or 'C'. Any other character is
		 * ignored, while the String form throws.
		 */
		public void setUnit(char unit) {
			if( unit == 'F' ){
				setUnit(FARENHEIT);
			}else if (unit == 'C'){
				setUnit(CELSIUS);
			}
		}

	}
	
	/**
	 * Current Java-serialization data version; readObject migrates anything below 3.
	 */
	private int serializedDataVersion = 3;
	/**
	 * Legacy fields: sensor index and PT100 settings are read only by the readObject migration,
	 * and gain and offset also by setValues.
	 */
	private int fGain = 100;
	private Sensor fSensor;
	private int fOffset = 0;
	private AnalogCalculationMethod fAnalogCalculationMethod;
	private int fSensorIndex = 0;
	private boolean fPT100HighResolution = true; 
	private char fPT100Unit = 'C';
}
