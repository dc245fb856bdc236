/*
 * Models how an analog input's internal value range maps to the values shown and entered in a
 * measurement dialog. The mapping is linear, with a gain in hundredths and an offset. Nested
 * calculation-method classes hold the formulas and clamp limits, selected by hardware features.
 * Nested sensor classes hold the internal range plus either a measured range or a raw gain and
 * offset. Measurement owns the current sensor and calculation method and delegates gain and offset
 * access to the sensor. It persists through Storable write/read in a fixed field order and through
 * Java serialization, upgrading streams older than version 3 in readObject.
 */
package DE.allevel.ad.logo.dialog.comp;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A class representing the actual configuration of measurement in the dialog of
 * an analog LOGO!.
 *
 */
public class Measurement implements Serializable, Storable, Cloneable {

	/**
	 * Strategy for converting between internal and amplified values and for deriving gain and
	 * offset from an external range over an internal range. Gains are in hundredths: g=100 means
	 * factor 1.0. read and write store nothing, so only the concrete class survives a Storable
	 * round trip.
	 */
	public static abstract class AnalogCalculationMethod implements Storable, Serializable 
	{
		static final long serialVersionUID = -5494776118932639385L;
		private int serializedDataVersion = 1;
		public abstract int calculateInternalValue(int amplifiedValue, int g, int o);
	    public abstract int calculateAmplifiedValue(int sourceValue, int g, int o);
	    public abstract int calculateGain(int minExt, int maxExt, int minInt, int maxInt);
	    public abstract int calculateOffset(int minExt, int maxExt, int minInt, int maxInt);
	    public abstract IntValueProperties getOffsetBounds();
	    public abstract int getMinimumValue(int minInternalValue, int maxinternalValue);
	    public abstract int getMaximumValue(int minInternalValue, int maxinternalValue);
	    public abstract IntValueProperties getGainBounds();
	    public abstract void setMinGain(int min);
		public void read(StorableInput dr) throws IOException {}
		public void write(StorableOutput dw) {}

	}
	
	/**
	 * Formula amplified = (source + offset) * gain / 100, with gain clamped to 0..1000 and offset
	 * to -999..999.
	 */
	public static class AnalogCalculation0BA3 extends AnalogCalculationMethod
	{
		static final long serialVersionUID = -3707307487353893609L;
        private int serializedDataVersion = 1;
		protected int fMaxGain=1000;
		protected int fMaxOffset;
		protected int fMinGain=0;
		protected int fMinOffset=-999;
		
		public AnalogCalculation0BA3()
		{
			fMaxOffset=999;
		}

		public int calculateGain(int minExt, int maxExt, int minInt, int maxInt) {
			// Gain is the external span over the internal span in percent, computed in double and
			// then clamped. Example: external 0..1000 over internal 200..1000 gives 1000/800*100 =
			// 125.
			int gain = (int) Math.round(((double)(maxExt-minExt))/(maxInt-minInt)*100);
			gain = Math.min(gain, fMaxGain);
			gain = Math.max(gain, fMinGain);
			return gain;
		}

		public int calculateOffset(int minExt, int maxExt, int minInt, int maxInt) {
			// Equal external bounds return minExt directly, which also keeps the integer division
			// below from dividing by zero.
			if(minExt==maxExt) return minExt;
			// The division is integer division, so the quotient is truncated toward zero before
			// Math.round sees it. Example: external 0..1000, internal 200..1000 gives (200000 -
			// 0)/(0 - 1000) = -200; with gain 125, (200-200)*1.25 = 0 and (1000-200)*1.25 = 1000.
			int offset = Math.round((maxExt*minInt - minExt*maxInt) / (minExt-maxExt));
			offset = Math.min(offset, fMaxOffset );
			offset = Math.max(offset, fMinOffset );
			return offset;
		}

		public int calculateAmplifiedValue(int sourceValue, int g, int o) {
			return (int) Math.round( (sourceValue+o) * (g/100.0) );
		}

		public int calculateInternalValue(int amplifiedValue, int g, int o) {
			// Inverse of calculateAmplifiedValue: divide by the gain factor, then remove the
			// offset. A gain of 0 divides by zero in double arithmetic.
			return (int) Math.round( (amplifiedValue/(g/100.0)-o) );
		}

		public IntValueProperties getOffsetBounds()
		{
			// Builds a new object on each call, so callers such as Sensor.getOffsetProperties can
			// set its current value without touching other callers' copies.
			return new IntValueProperties(fMinOffset, fMaxOffset, 1, fMinOffset, "error.dialog.invalidValue", "Invalid Value");
		}

		public int getMaximumValue(int minInternalValue, int maxinternalValue) 
		{			
			// Upper dialog limit: the maximum internal value amplified with the largest gain and
			// offset. For internal max 1000 that is (1000+999)*10 = 19990.
			return calculateAmplifiedValue(maxinternalValue, fMaxGain ,fMaxOffset);
		}

		public int getMinimumValue(int minInternalValue, int maxinternalValue) {
			// Lower limit with the largest gain and smallest offset. For internal min 0 that is
			// (0-999)*10 = -9990.
			return calculateAmplifiedValue(minInternalValue, fMaxGain ,fMinOffset); 
		}

		public IntValueProperties getGainBounds() 
		{			
			return new IntValueProperties(fMinGain, fMaxGain, 1, fMinGain, "error.dialog.invalidValue", "Invalid Value");
		}

		/**
		 * Changes the lower clamp used by calculateGain and getGainBounds on this shared instance.
		 * Sensor.setAnalogCalculationMethod lowers it temporarily and then restores it.
		 */
		public void setMinGain(int min) 
		{
			fMinGain= min;			
		}
	}
	
	/**
	 * Formula amplified = source * gain / 100 + offset, clamped to the short range, with offset
	 * limits widened to -10000..10000.
	 */
	public static class AnalogCalculation0BA4 extends AnalogCalculation0BA3
	{
		static final long serialVersionUID = -6168610411030583533L;
        private int serializedDataVersion = 1;

		public AnalogCalculation0BA4()
		{
			fMinOffset	 =-10000;
			fMaxOffset	 =10000;		
		}
		public int calculateGain(int minExt, int maxExt, int minInt, int maxInt) 
		{
			int gain = (int) Math.round(((double)(maxExt-minExt))/(maxInt-minInt)*100);
			gain = Math.min(gain, fMaxGain);
			gain = Math.max(gain, fMinGain);
			return gain;
		}
		
		public IntValueProperties getGainBounds() 
		{			
			// Same gain bounds as the base class, returned as an AnalogValueProperties instance.
			return new AnalogValueProperties(fMinGain, fMaxGain, 1, fMinGain, 2, true, "error.dialog.invalidValue", "Invalid Value");
		}
		public int calculateOffset(int minExt, int maxExt, int minInt, int maxInt) 
		{
			// Solves y = x*g + o for o using the two endpoints. Example: external 0..1000,
			// internal 200..1000 gives 200000/(200-1000) = -250; with gain 125, 200*1.25-250 = 0
			// and 1000*1.25-250 = 1000. minInt equal to maxInt throws ArithmeticException from the
			// integer division.
			int offset = Math.round((maxExt*minInt - minExt*maxInt) / (minInt-maxInt));
			offset = Math.min(offset, fMaxOffset );
			offset = Math.max(offset, fMinOffset );
			return offset;
		}
		
		public int getMaximumValue(int minInternalValue, int maxinternalValue) 
		{
			// With internal max 1000 this is 1000*10 + 10000 = 20000.
			return calculateAmplifiedValue(maxinternalValue, fMaxGain ,fMaxOffset);
		}
		public int getMinimumValue(int minInternalValue) 
		{
			return calculateAmplifiedValue(minInternalValue,fMinGain, fMinOffset);
		}
		
		public int calculateAmplifiedValue(int sourceValue, int g, int o) 
		{
			// Results outside -32768..32767 are pinned to those bounds. Example: source 1000, g
			// 125, o -250 gives 1000.
			int ampValue=  (int) Math.round((sourceValue*(g/100.0)+o));
			ampValue= Math.max(ampValue, Short.MIN_VALUE);
			ampValue= Math.min(ampValue, Short.MAX_VALUE);
			return ampValue; 
		}
		public int calculateInternalValue(int amplifiedValue, int g, int o) 
		{			
			// Inverse of the unclamped formula, so a clamped amplified value does not map back to
			// its source.
			return (int) Math.round( (amplifiedValue-o)/(g/100.0) );
		}
	}
	
	/**
	 * Same formulas as AnalogCalculation0BA4, but a negative minimum gain allows falling ranges.
	 */
	public static class AnalogCalculation0BA5 extends AnalogCalculation0BA4
	{
		static final long serialVersionUID = 1L;
        private int serializedDataVersion = 1;

		public AnalogCalculation0BA5()
		{
			// Example: internal 0..1000 mapped to external 200..-50 gives gain
			// round(-250/1000*100) = -25 and offset (0 - 200000)/(0-1000) = 200; then 0 maps to
			// 200 and 1000 maps to -50.
			fMinGain	  =-1000;	
		}
		
		public int calculateOffset(int minExt, int maxExt, int minInt, int maxInt)
		{
			return super.calculateOffset(minExt, maxExt, minInt, maxInt);
		}
		
		public int getMaximumValue(int minInternalValue, int maxinternalValue) 
		{
			if(fMaxGain>0)
				return calculateAmplifiedValue(maxinternalValue,fMaxGain ,fMaxOffset);
			else
				return calculateAmplifiedValue(maxinternalValue,fMaxGain ,fMaxOffset);
		}
		
		public int getMinimumValue(int minInternalValue, int maxinternalValue) 
		{
			// Uses the maximum internal value with the smallest gain and offset. For internal max
			// 1000 that is 1000*(-10) - 10000 = -20000.
			return calculateAmplifiedValue(maxinternalValue,fMinGain ,fMinOffset);
		}
	}
	
	/**
	 * This class describes a sensor which can be connected to an analog LOGO!.
	 * 
     * Provides the internal LOGO! values as measured from the different values,
	 *
	 */
	public static abstract class Sensor implements Storable, Serializable, Cloneable 
	{
		static final long serialVersionUID = -1111108369473291126L;
        private int serializedDataVersion = 1;
		/**
		 * Measurement and getAvailableSensors pass one calculation-method instance to every sensor
		 * they create, so setMinGain on it is seen by all of them.
		 */
		protected AnalogCalculationMethod fAnalogCalculationMethod;
		
		/**
		 * The internal range is fixed per sensor type by the constructors, for example 0..1000, or
		 * 200..1000 for 4-20mA.
		 */
		protected int fMaxInternalValue;
		protected int fMinInternalValue;
		
		/**
		 * Used directly only by subclasses that return them. The adjustable-range getters
		 * recompute gain and offset from the measured range instead.
		 */
		protected int fGain;
		protected int fOffset;
		
		/**
		 * Get the name of this sensor type. This must match with the language file
		 * (e.g. prefix "comp.measurement.").
		 * 
		 * @return	internal identification string of this sensor type.
		 */
		public abstract String getName();
		
		/**
		 * Get the resource bundle name of this sensor type
		 * 
		 * @return	identification string of this sensor type used for resource bundle look up.
		 */
		public String getNameKey()
		{
			// Example: a sensor named "0-10V" gives "comp.measurement.0-10V".
			return "comp.measurement."+getName();
		}
		
		public Sensor() {}

		public Sensor( AnalogCalculationMethod analogCalculationMethod )
		{
		     fAnalogCalculationMethod = analogCalculationMethod;
		}	
		
		public Object clone() throws CloneNotSupportedException 
		{
			// Object.clone is shallow, so the copy shares the calculation-method instance with the
			// original.
			return super.clone();
		}

		/**
		 * Get LOGO!'s identification number for this type of sensor.
		 * <ul>
		 * <li>0 for no sensor</li>
		 * <li>1 for 0-10V sensor</li>
		 * <li>2 for 0-20mA sensor</li>
		 * <li>3 for 4-20mA sensor</li> 
		 * <li>4 for PT100 sensor</li>
		 * <li>5 for PT100` sensor</li>
		 * </ul>
		 * 
		 * @return	sensor type
		 */
		public final int getSensorTypeID()
		{
			// Matches name suffixes in order and returns -1 for a name that matches none of them.
			if(getName().endsWith("noSensor"))
				return 0;
			else if(getName().endsWith("0-10V"))
				return 1;
			else if(getName().endsWith("0-20mA"))
				return 2;
			else if(getName().endsWith("4-20mA"))
				return 3;
			else if(getName().endsWith("pt100"))
				return 4;
			else if(getName().endsWith("pt100invers"))
				return 5;
			else
				return -1;
		}
		
		/**
		 * Get the the maximum external value that occures.
		 * @return maximum external value
		 */
		public abstract int getMaxAmplifiedValue();
		
		public IntValueProperties getMaxAmplifiedValueProperties()
		{
			// The minimum and maximum property objects share the same bounds, taken from the
			// method's extremes. They differ only in the current value.
			int min = fAnalogCalculationMethod.getMinimumValue(fMinInternalValue, fMaxInternalValue);
	   		int max = fAnalogCalculationMethod.getMaximumValue(fMinInternalValue, fMaxInternalValue);
			return new IntValueProperties(min, max, 1, getMaxAmplifiedValue(),"error.dialog.invalidValue", "Invalid Value");
		}
		
		public IntValueProperties getMinAmplifiedValueProperties()
		{
			int min = fAnalogCalculationMethod.getMinimumValue(fMinInternalValue, fMaxInternalValue);
	   		int max = fAnalogCalculationMethod.getMaximumValue(fMinInternalValue, fMaxInternalValue);
			return new IntValueProperties(min, max, 1, getMinAmplifiedValue(),
										  "error.dialog.invalidValue", "Invalid Value");
		}
		
		/**
		 * Get the the minimum external value that occures - e.g. 0 for 0-10V.
		 * @return minimum external value
		 */
		public abstract int getMinAmplifiedValue();
		
		public abstract int getOffset();
		
		public abstract int getGain();
		
		/**
		 * Field order here must match read: method, then minimum internal, then maximum internal.
		 * Subclasses append their own fields after these.
		 */
		public void write(StorableOutput dw)
		{
			 dw.writeStorable(fAnalogCalculationMethod);
			 dw.writeInt(fMinInternalValue);
			 dw.writeInt(fMaxInternalValue);
		}
		
		public abstract boolean equalTo(Sensor sensor);
		
		public abstract void loadPropertiesFrom(Sensor sensor);
		
		public abstract void setGainOffset(int gain, int offset);
		
		public String toString() {
			return getName();
		}
		
		public void read(StorableInput dr) throws IOException {
			fAnalogCalculationMethod = (AnalogCalculationMethod)dr.readStorable();
			 fMinInternalValue = dr.readInt();
			 fMaxInternalValue = dr.readInt();
		}

		public IntValueProperties getGainProperties()
		{
			// The bounds come back as a new object from the shown methods, so setting the current
			// value here does not affect the method.
			IntValueProperties gainProperties = fAnalogCalculationMethod.getGainBounds();
			gainProperties.setCurrentValue(getGain());
			return gainProperties;
		}
		
		public IntValueProperties getOffsetProperties()
		{
			 IntValueProperties offsetProperties = fAnalogCalculationMethod.getOffsetBounds();
			 offsetProperties.setCurrentValue(getOffset());
			 return offsetProperties;
		}
		
		public AnalogCalculationMethod getAnalogCalculationMethod()
		{
			return fAnalogCalculationMethod;
		}
		
		/**
		 * Switches to another calculation method and recalculates gain and offset
		 * with the lower of both minimum gains temporarily applied.
		 * 
		 * @param analogCalculationMethod
		 */
		public void setAnalogCalculationMethod(AnalogCalculationMethod analogCalculationMethod)
		{
			// If the new method has the same class, nothing happens and the sensor keeps its own
			// instance and values.
			if(analogCalculationMethod.getClass()!=fAnalogCalculationMethod.getClass())
			{ 
				int orgMinGain = analogCalculationMethod.getGainBounds().getMin();
				// Applies the lower of the two minimum gains while recomputing. Example: when
				// switching from 0BA5 (minimum -1000) to 0BA4 (minimum 0), a gain of -25 is kept
				// instead of being clamped to 0.
				int min = Math.min(fAnalogCalculationMethod.getGainBounds().getMin(),orgMinGain);
				analogCalculationMethod.setMinGain(min);			
				fAnalogCalculationMethod = analogCalculationMethod;
				// Gain and offset are derived from the current amplified range, so the endpoints
				// are kept under the new formula.
				fGain= analogCalculationMethod.calculateGain(getMinAmplifiedValue(), getMaxAmplifiedValue(), fMinInternalValue, fMaxInternalValue);
				fOffset = analogCalculationMethod.calculateOffset(getMinAmplifiedValue(), getMaxAmplifiedValue(), fMinInternalValue, fMaxInternalValue);
				// Restores the new method's own minimum, so later getGain calls on adjustable
				// sensors clamp with it again.
				analogCalculationMethod.setMinGain(orgMinGain);
			}
		}

		public int getMinExternalValue()
		{
			return getMinAmplifiedValue();
		}
		
		public int getMaxExternalValue()
		{
			return getMaxAmplifiedValue();
		}

		public int getMaxInternalValue() {
			return fMaxInternalValue;
		}


		public int getMinInternalValue() {
			return fMinInternalValue;
		}

	}
	
	/**
	 * Normal sensors, which allow to adjust the values, e.g. 0-10V.
	 *
	 * 
	 */
	public static abstract class SensorAdjustableMeasurementRange extends Sensor
	{
		static final long serialVersionUID = -7563051102415075464L;
        private int serializedDataVersion = 1;
        protected int fMinMeasuredValue;
        protected int fMaxMeasuredValue;
        
        /**
         * Leaves the calculation method null until read or loadPropertiesFrom supplies one.
         */
        public SensorAdjustableMeasurementRange() {}

        public SensorAdjustableMeasurementRange( AnalogCalculationMethod analogCalculationMethod )
		{
			super(analogCalculationMethod);
			// Measured range 0..1000 over internal 0..1000 gives gain 100 and offset 0 under
			// either formula.
			fMinMeasuredValue = 0;
		   	fMaxMeasuredValue = 1000;
		   	fMinInternalValue = 0;
		   	fMaxInternalValue = 1000;
	   	}
		
		public boolean equalTo(Sensor sensor) {
			// Requires an exact class match, so a subclass never equals its parent type.
			if(sensor.getClass() != this.getClass())
				return false;
				
			return sensor.getMinInternalValue() == getMinInternalValue()
			   && sensor.getMaxInternalValue() == getMaxInternalValue()
			 	&& sensor.getMaxAmplifiedValue() == getMaxAmplifiedValue()
			   && sensor.getMinAmplifiedValue() == getMinAmplifiedValue()
			   && sensor.getGain() == getGain()
			   && sensor.getOffset() == getOffset();
		}
		
		public void read(StorableInput dr) throws IOException {
			// After the base fields, read in write's order: minimum measured, maximum measured,
			// gain, offset.
			super.read(dr);
			 fMinMeasuredValue= dr.readInt();
			 fMaxMeasuredValue= dr.readInt();
			 fGain=dr.readInt();
			 fOffset= dr.readInt();
		}
		
		public void write(StorableOutput dw)
		{
			super.write(dw);
			 dw.writeInt(fMinMeasuredValue);
			 dw.writeInt(fMaxMeasuredValue);
			 dw.writeInt(fGain);
			 dw.writeInt(fOffset);
		}
		
		public void setGainOffset(int gain, int offset) {
			fGain = gain;
			fOffset = offset;
			// Stores the range produced by this gain and offset. getGain and getOffset later
			// re-derive from that range, so rounding may return slightly different numbers.
			// Example 0BA3: gain 125, offset -200, internal 200..1000 gives 0..1000.
			fMinMeasuredValue = fAnalogCalculationMethod.calculateAmplifiedValue(fMinInternalValue, gain, offset);
			fMaxMeasuredValue = fAnalogCalculationMethod.calculateAmplifiedValue(fMaxInternalValue, gain, offset);
		}

		public int getGain() {
			// Derived from the measured range each time rather than read from fGain.
			return fAnalogCalculationMethod.calculateGain(getMinAmplifiedValue(),getMaxAmplifiedValue(),fMinInternalValue,fMaxInternalValue);

		}

		public int getMaxAmplifiedValue() {
			return fMaxMeasuredValue;
		}

		public int getMinAmplifiedValue() {
			return fMinMeasuredValue;
		}

		public int getOffset() {
			return fAnalogCalculationMethod.calculateOffset(getMinAmplifiedValue(),getMaxAmplifiedValue(),fMinInternalValue,fMaxInternalValue);
		}
		
		/**
		 * Sets the measured range and snaps it to the values reachable with the
		 * resulting gain and offset.
		 * 
		 * @param minMeasuredValue
		 * @param maxMeasuredValue
		 * @return true if the requested range could be set exactly
		 */
		public boolean setMinMaxAmplifiedValue(int minMeasuredValue, int maxMeasuredValue) 
		{
			// The requested range must be stored first, because getGain and getOffset below read
			// these fields.
			fMinMeasuredValue = minMeasuredValue;
			fMaxMeasuredValue = maxMeasuredValue;
			// Snaps the range to what the integer gain and offset reach. Example 0BA3, internal
			// 0..1000: a request of 0..333 gives gain 33 and offset 0, so the maximum becomes 330
			// and the method returns false.
			int realMinValue = fAnalogCalculationMethod.calculateAmplifiedValue(fMinInternalValue, getGain(), getOffset());
			int realMaxValue = fAnalogCalculationMethod.calculateAmplifiedValue(fMaxInternalValue, getGain(), getOffset());
			boolean possible = minMeasuredValue == realMinValue && maxMeasuredValue == realMaxValue;
			fMinMeasuredValue = realMinValue;
			fMaxMeasuredValue = realMaxValue;
			return possible;
		}
		
		public void loadPropertiesFrom(Sensor sensor)
		{
			// Takes the other sensor's method instance. An adjustable source copies its range; any
			// other source copies its gain and offset.
			fAnalogCalculationMethod = sensor.getAnalogCalculationMethod();
			if(sensor instanceof SensorAdjustableMeasurementRange)
				setMinMaxAmplifiedValue(sensor.getMinAmplifiedValue(), sensor.getMaxAmplifiedValue());
			else
				setGainOffset(sensor.getGain(), sensor.getOffset());
		}

	}
	
	/**
	 * Sensordialog for a 0-20mA sensor/current.
	 *
	 * 
	 */
	public static class Sensor0to20mA extends SensorAdjustableMeasurementRange
	{
		static final long serialVersionUID = 1776260331648707922L;
        private int serializedDataVersion = 1;

		public Sensor0to20mA()
		{		
		}

		public Sensor0to20mA( AnalogCalculationMethod analogCalculationMethod )
		{
			super(analogCalculationMethod);
			fMinInternalValue = 0;
		   	fMaxInternalValue = 1000;
		}
		
		public String getName() {
			return "0-20mA";
		}
	}
	
	/**
	 * Sensordialog for a 0-10V sensor/voltage.
	 *
	 * 
	 */
	public static class Sensor0to10V extends SensorAdjustableMeasurementRange
	{        

		public Sensor0to10V()
		{
		}
	
        public Sensor0to10V( AnalogCalculationMethod analogCalculationMethod )
		{
			super(analogCalculationMethod);
			fMinInternalValue = 0;
		   	fMaxInternalValue = 1000;
		}
	
		
		public String getName() {
			return "0-10V";
		}
	}
	
	/**
	 * Sensordialog for a PT100 resistor.
	 *
	 * 
	 */
	public static class SensorPT100 extends SensorAdjustableMeasurementRange
	{
		static final long serialVersionUID = -1614715467793968691L;
        /**
         * Version 2 here; the nested classes have no reader for this field in the shown code.
         */
        private int serializedDataVersion = 2;
		
		/**
		 * fUnit stays null until read calls setUnit.
		 */
		public SensorPT100()
		{
			fMinInternalValue = 0;
		   	fMaxInternalValue = 1000;
		}
	
		/**
		 * Limits in whole degrees. Field initializers run before the constructor body, and
		 * subclass constructors overwrite them afterwards.
		 */
		protected int fMinFarenheit = -58;
		protected int fMaxFarenheit = 392;
		protected int fMinCelsius = -50;
		protected int fMaxCelsius = 200;
		public static final String FARENHEIT = "farenheit";
		public static final String CELSIUS = "celsius";
		
		private boolean fHighResolution;
		
		private String fUnit;

		public SensorPT100( AnalogCalculationMethod analogCalculationMethod  )
		{
			super(analogCalculationMethod);
			fMinInternalValue = 0;
		   	fMaxInternalValue = 1000;
		   	
		    // Must be set before setUnit, which reads the flag to choose the factor.
		    fHighResolution=true;
			setUnit(CELSIUS);
		}
		
		public void setUnit(String unit )
		{
			// High resolution scales the limits by 10. Example: Celsius gives -500..2000 instead
			// of -50..200.
			int fFactorHighResolution=isHighResolution()?10:1;
			if(unit.equals(CELSIUS))
			{
				fUnit = CELSIUS;
				setMinMaxAmplifiedValue(fMinCelsius*fFactorHighResolution, fMaxCelsius*fFactorHighResolution);
			}				
			else if(unit.equals(FARENHEIT))
			{
				fUnit = FARENHEIT;
				setMinMaxAmplifiedValue(fMinFarenheit*fFactorHighResolution, fMaxFarenheit*fFactorHighResolution);	
			}
			else
				throw new IllegalArgumentException("Unit of SensorPT100 must be either PT100.FARENHEUT oder PT100.CELSIUS");
		}
		
		public void read(StorableInput dr) throws IOException {
			super.read(dr);
			String unit= dr.readString();
			// Resolution is assigned before setUnit, which then replaces the measured range read
			// by super.read with one computed from unit and resolution.
			boolean highResolution=dr.readBoolean();
			fHighResolution = highResolution;
			setUnit(unit);
		}
		
		public void write(StorableOutput dw)
		{
			super.write(dw);
			 dw.writeString(fUnit);
			 dw.writeBoolean(fHighResolution);
		}
		
		public void loadPropertiesFrom(Sensor sensor)
		{
		      fAnalogCalculationMethod = sensor.getAnalogCalculationMethod();
			// For a non-PT100 source, only the calculation method is copied and the range stays as
			// it was.
			if(sensor instanceof SensorPT100)
			{
				// setHighResolution recomputes with the current unit, then setUnit recomputes
				// again with the source's unit.
				setHighResolution(((SensorPT100)sensor).isHighResolution());
				setUnit(((SensorPT100)sensor).getUnit());
			}
			
		}
		
		public boolean equalTo(Sensor sensor) {
			if(sensor.getClass() != this.getClass())
				return false;
			SensorPT100 sensorPT100=(SensorPT100)sensor;				
			// Only unit and resolution are compared; gain and offset follow from these.
			return sensorPT100.getUnit().equals(getUnit())
			       &&sensorPT100.isHighResolution()==isHighResolution();		
		}
		
		public String getName() {
			return "pt100";
		}
		
		public String getUnit() {
			return fUnit;
		}		
		
		public int getMaxExternalValue()
		{
			return super.getMaxAmplifiedValue();
		}
		
		public int getMinExternalValue()
		{
			return super.getMinAmplifiedValue();
		}
		
		public boolean isHighResolution()
		{
			return fHighResolution;
		}
		/**
		 * @param highResolution
		 */
		public void setHighResolution(boolean highResolution) {
			fHighResolution = highResolution;
			int fFactorHighResolution=highResolution?10:1;

			// Requires fUnit to be non-null. For any other unit, only the flag changes and the
			// range stays.
			if(fUnit.equals(CELSIUS))
			{
				fUnit = CELSIUS;
				setMinMaxAmplifiedValue(fMinCelsius*fFactorHighResolution, fMaxCelsius*fFactorHighResolution);
			}				
			else if(fUnit.equals(FARENHEIT))
			{
				fUnit = FARENHEIT;
				setMinMaxAmplifiedValue(fMinFarenheit*fFactorHighResolution, fMaxFarenheit*fFactorHighResolution);	
			}
		}
		
		/**
		 * @param unit
		 */
		public void setUnit( char unit ) 
		{
			// Characters other than 'F' and 'C' are ignored.
			if( unit == 'F')
				setUnit(FARENHEIT);
			else if( unit == 'C')
				setUnit(CELSIUS);
		}
	}
	
	/**
	 * Sensordialog for a eigen PT100 Sensor (PT100 ausgang invertiert)
	 */
	public static class SensorPT100Invers extends SensorPT100
	{	
		public SensorPT100Invers()
		{		
			// Swapped limits make the range run from high to low, which gives a negative gain.
			fMinFarenheit	 = 392;
			fMaxFarenheit	 = -58;
			fMinCelsius		   = 200;
			fMaxCelsius		 = -50;
		}
        
        public SensorPT100Invers( AnalogCalculationMethod analogCalculationMethod  )
        {
            // The superclass constructor has already applied setUnit with the ascending limits.
            // The swapped limits take effect on the next setUnit or setHighResolution call.
            super(analogCalculationMethod);
            initMeasurementValues();  
        }

		private void initMeasurementValues()
		{
  			// With the 0BA4 or 0BA5 formula this maps internal 0 to 2000 and internal 1000 to
  			// 1000*(-2.5)+2000 = -500.
  			setGainOffset(-250, 2000);
			fMinFarenheit	 = 392;
			fMaxFarenheit	 = -58;
			fMinCelsius		   = 200;
			fMaxCelsius		 = -50;
		}
		
		public String getName() {
			return "pt100invers";
		}
	}
	
	/**
	 * Sensordialog for a 4-20mA (inputcurrent).
	 *
	 * 
	 */
	public static class Sensor4to20mA extends SensorAdjustableMeasurementRange
	{       
		public Sensor4to20mA()
		{
		}
	
		public Sensor4to20mA( AnalogCalculationMethod analogCalculationMethod )
		{
			super(analogCalculationMethod);
			// Internal values below 200 are outside this sensor's range. With 0BA3 and measured
			// 0..1000, this gives gain 125 and offset -200.
			fMinInternalValue = 200;
		   	fMaxInternalValue = 1000;
		}
	
		public String getName() {
			return "4-20mA";
		}
	}
	
	/**
	 * Configure dialog without connected sensor.
	 *
	 * 
	 */
	public static class SensorNoSensor extends SensorAdjustableMeasurementRange
	{
		private static final long serialVersionUID = -2566768598246726434L;
        private int serializedDataVersion = 1;
		
		public SensorNoSensor()
		{		
			// Sets the fields directly, without a calculation method, for a later read or
			// loadPropertiesFrom.
			fGain	 = 100;
			fOffset = 0;
		}
	
		public SensorNoSensor( AnalogCalculationMethod analogCalculationMethod )
		{
			super(analogCalculationMethod);
			fMinInternalValue = 0;
		   	fMaxInternalValue = 1000;
			// Also fills the measured fields, which this class's getters override and never read.
			setGainOffset(100, 0);
		}

		/**
		 * return the maximum measured value by the sensor
		 */
		public int getMaxAmplifiedValue() {
			// Equals the 0BA4 formula at internal 1000: 1000*g/100 + o. Example: gain 100, offset
			// 0 gives 1000.
			return (10*getGain()+getOffset());
		}

		/**
		 * 
		 * @return Retrun the name from the sensor
		 */
		public String getName() {
			return "noSensor";
		}
		
		public void setAnalogCalculationMethod(AnalogCalculationMethod calculationMethod)
		{
			if(calculationMethod.getClass()!=fAnalogCalculationMethod.getClass())
			{
				// The old endpoints are computed with the old method before switching, then
				// re-solved under the new one. Example: 0BA4 gain 125, offset -250 gives
				// -250..1000; 0BA3 then yields gain 125 and offset (0+250000)/(-1250) = -200.
				// Unlike the base version, the new method's own gain clamp applies.
				int min = fAnalogCalculationMethod.calculateAmplifiedValue(fMinInternalValue,fGain,fOffset);
				int max = fAnalogCalculationMethod.calculateAmplifiedValue(fMaxInternalValue,fGain,fOffset);
				fGain=	calculationMethod.calculateGain(min,max,fMinInternalValue,fMaxInternalValue);
				fOffset=calculationMethod.calculateOffset(min,max,fMinInternalValue,fMaxInternalValue);
				fAnalogCalculationMethod = calculationMethod;				
			}
		}
			
		
		public int getMinAmplifiedValue() {
			// The value at internal 0 under the 0BA4 formula.
			return getOffset();		
		}
		
		public boolean equalTo(Sensor sensor) {
			if(sensor.getClass() != this.getClass())
				return false;
				
			return	sensor.getGain() == getGain()
				 	&& sensor.getOffset() == getOffset();
		}
		
		public void read(StorableInput dr) throws IOException {
			super.read(dr);
			// super.read already read one gain and offset pair; this reads the second pair that
			// write appends. Java evaluates arguments left to right, so the first int is the gain.
			setGainOffset(dr.readInt(),dr.readInt());
		}
		
		public void write(StorableOutput dw)
		{
			super.write(dw);
			 dw.writeInt(fGain);
			 dw.writeInt(fOffset);
		}
		
		public int getOffset() {
			return fOffset;
		}

		public int getGain() {
			return fGain;
		}	
		
		public void loadPropertiesFrom(Sensor sensor)
		{
			// Copies raw gain and offset only; the range is not touched.
			fAnalogCalculationMethod = sensor.getAnalogCalculationMethod();
			fGain=sensor.getGain();
			fOffset=sensor.getOffset();
		}
	}
	
	/**
	 * Java deserialization leaves fields missing from an old stream at their defaults without
	 * running this initializer. An absent field reads as 0 and triggers the upgrade in readObject.
	 */
	private int serializedDataVersion = 3;
		
    /**
     * Read only by write and the upgrade in readObject, and set only by read and setValues. The
     * public getters ask the sensor instead.
     */
    private int	 fGain = 100;
	
	private Sensor	   fSensor;
	private int	 fOffset = 0;
	
	private AnalogCalculationMethod fAnalogCalculationMethod;
	
	/**
	 * Index of the sensor connected to the LOGO!
	 */
	private int fSensorIndex=0;
	
	/**
	 * For PT100 (backward compatibility with older serialized data) 
	 */
	private boolean fPT100HighResolution=true;
	/**
	 * For PT100 (backward compatibility with older serialized data) 
	 */
	private char fPT100Unit='C';
	
	/**
	 * Lazily built cache, cleared whenever the calculation method changes so new entries get the
	 * current method.
	 */
	private List fAvailableSensors;
	private Hardware fHardware;
	static final long serialVersionUID = 1;
	
	public void setGain(int newGain) {
		// Keeps the sensor's current offset. Adjustable sensors turn the pair into a new measured
		// range.
		getSensor().setGainOffset(newGain, getOffset());
	}
	
	/**
	 * Return the actual sensor. If no sensor is set it will create a new
	 * "0-10V"-sensor.
	 * 
	 * @return
	 */
	public Sensor getSensor() {
		if(fSensor==null) {
			// Uses the field directly, so the default sensor gets a null method if none has been
			// set.
			fSensor = new Sensor0to10V( fAnalogCalculationMethod );
			
		}
		// Runs on every call, so each accessor sees the replacement. The inverted PT100 is kept
		// only as its raw gain and offset.
		if(fSensor instanceof SensorPT100Invers)
		{
		      int gain = fSensor.getGain();
		      int offset = fSensor.getOffset();
		      fSensor=new SensorNoSensor(fAnalogCalculationMethod);
			  fSensor.setGainOffset(gain, offset);
			  System.out.println("Replace SensorPT100Invers with SensorNoSensor.");
		}
		
		return fSensor;
	}
	
	/**
	 * Set a new sensor as the actual sensor to use. Make sure that this is a
	 * different sensor and not one that is referenced by the available sensors
	 * object.
	 * 
	 * @param newSensor
	 */
	public void setSensor(Sensor newSensor) {
		fSensor = newSensor;
		// If the sensor already uses a method of the same class, it keeps its own instance and
		// nothing is recomputed.
		fSensor.setAnalogCalculationMethod( fAnalogCalculationMethod  );
	}
	
	/**
	 * Gain for the linear transformation form the sensor value to the display
	 * value of the LOGO!.
	 * 
	 * @return
	 */
	public int getGain() {
		return getSensor().getGain();
	}

	public IntValueProperties getGainProperties() {
		return getSensor().getGainProperties();
	}
	
	public double getMaxMeasuredValue() {
		return getSensor().getMaxAmplifiedValue();
	}

	public double getMinMeasuredValue() {
		return getSensor().getMinAmplifiedValue();
	}

	public int getOffset() {
		return getSensor().getOffset();
	}
	
	public IntValueProperties getOffsetProperties() {
		return getSensor().getOffsetProperties();
	}
	
	/**
	 * Get all the available sensors dependent on the actual hardware.
	 * 
	 * @return
	 */
	public List getAvailableSensors() {
	    // Goes through the getter so a missing method is created before the sensors are built. All
	    // entries share that one instance.
	    AnalogCalculationMethod analogCalculationMethod = getAnalogCalculationMethod();
		if(fAvailableSensors == null)
		{
			if(Language.getString("pt100", "true").equals("true")) {
				fAvailableSensors = new ArrayList(6);
				fAvailableSensors.add(new Sensor0to10V( analogCalculationMethod ));
				fAvailableSensors.add(new Sensor0to20mA( analogCalculationMethod ));
				fAvailableSensors.add(new Sensor4to20mA( analogCalculationMethod ));
				fAvailableSensors.add(new SensorPT100( analogCalculationMethod ));
				fAvailableSensors.add(new SensorNoSensor( analogCalculationMethod ));
			}
		else
		{
			fAvailableSensors= new ArrayList(3);
			fAvailableSensors.add(new Sensor0to10V( analogCalculationMethod ));
			fAvailableSensors.add(new Sensor0to20mA( analogCalculationMethod ));
			fAvailableSensors.add(new Sensor4to20mA( analogCalculationMethod ));
			fAvailableSensors.add(new SensorNoSensor( analogCalculationMethod ));

		}
		}
		return fAvailableSensors;
	}
	
	
	
	/**
	 * Our standard constructor. If you create it this way you must initialize
	 * all values by yourself!
	 */
	public Measurement() {
		fAnalogCalculationMethod = new AnalogCalculation0BA3();
	}
	
	public Object clone() {
		try {
			// Object.clone is shallow, so the clone shares the sensor, the method and the sensor
			// list with this object.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	public void read(StorableInput dr) throws IOException {
		// Order matches write: sensor, method, gain, offset. The sensor's method and this method
		// are read as separate objects.
		fSensor=( Sensor )dr.readStorable();	
		fAnalogCalculationMethod = (AnalogCalculationMethod)dr.readStorable();
		fGain= dr.readInt();
		fOffset= dr.readInt();	
	}
	
	/**
	 * Create new measurement configuration. In case of not existing and old
	 * measurement configuration, a new one should be provided based on the
	 * loaded LOGO!
	 * 
	 * @param	s	the stream of the configuration data.
	 * @throws ClassNotFoundException could only be thrown when used with
	 * 			different class implementations or when no defaultReadObject() 
	 * 			is used.
	 * @throws IOException if there is a problem with the given source.	
	 */
	private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
		s.defaultReadObject();
		// Old streams carry a sensor index and PT100 settings instead of a sensor. The sensor is
		// rebuilt from these, and an absent calculation method becomes 0BA3 through
		// getAvailableSensors.
		if(serializedDataVersion < 3)
		{
			serializedDataVersion = 3;
			// The position in getAvailableSensors defines the index. An index past the list end
			// throws IndexOutOfBoundsException. The cached list entry itself becomes the current
			// sensor.
			fSensor=(Sensor)getAvailableSensors().get(fSensorIndex);
			if(fSensor instanceof SensorPT100)
			{
				SensorPT100 sensorPT100 = (SensorPT100) fSensor;
				sensorPT100.setHighResolution(fPT100HighResolution);
				sensorPT100.setUnit(fPT100Unit);
			}					
			else
				fSensor.setGainOffset(fGain, fOffset);
		}
	}

	public void setOffset(int newOffset) {
		// Keeps the sensor's current gain.
		getSensor().setGainOffset(getGain(), newOffset);
	}
	
	public void setValues(Measurement newValues) {
		// Updates only the stored fields read by write, not the sensor, so getGain and getOffset
		// still report the sensor's values.
		fGain = newValues.getGain();
		fOffset = newValues.getOffset();
		
	}

	public String toString() {
		StringBuffer result = new StringBuffer();
		// Goes through the getters, so building the text may create the default sensor or replace
		// an inverted PT100.
		result.append("gain:\t")
			.append(getGain()).append("\n")
			.append("offset:\t")
			.append(getOffset()).append("\n")
			.append("minValue:\t")
			.append(getMinMeasuredValue()).append("\n")
			.append("maxValue:\t")
			.append(getMaxMeasuredValue());
		
		return result.toString();
	}
	
	public void write(StorableOutput dw)
	{
		dw.writeStorable(fSensor);
		dw.writeStorable(fAnalogCalculationMethod);
		dw.writeInt(fGain);
		dw.writeInt(fOffset);
	}
	
	public void setSensor(int sensorTypeID, Hardware hardware)
    {		
        fHardware = hardware;		
        // The method is chosen first so the new sensor is built with it. The cache is cleared
        // after so the next list uses it too.
        fAnalogCalculationMethod = getAvailableCalculationMethod(fHardware);
        setSensor(createSensor(sensorTypeID));
		fAvailableSensors = null;
    }
	
	public int getAmplifiedValue(int source)
	{
		// Uses the sensor's current gain and offset with this object's method.
		return fAnalogCalculationMethod.calculateAmplifiedValue(source, getGain(), getOffset());
	}
	
	private AnalogCalculationMethod getAvailableCalculationMethod(Hardware hardware)
	{
        AnalogCalculationMethod ret;
        
        // Newest feature is checked first, so hardware supporting both gets 0BA5. Null hardware
        // gives a null method.
        if(hardware == null)
			ret = null;
	    else if(hardware.supports("0BA5AnalogCalculation"))
	        ret = new AnalogCalculation0BA5();
	    else if(hardware.supports("0BA4AnalogCalculation"))
           	ret = new AnalogCalculation0BA4();
	    else
			ret = new AnalogCalculation0BA3();
        
        return ret;
	}
	
	public Sensor createSensor(int sensorTypeID)
	{
	    try{
			Sensor ret;
			
	        // IDs 1 to 4 map to the named sensors. 5 and every other value give SensorNoSensor. If
	        // a constructor throws, the catch falls back to 0-10V.
	        if( sensorTypeID == 1)				//"0-10V"
	            ret = new Sensor0to10V( fAnalogCalculationMethod );
			else if(sensorTypeID == 2)			//"0-20mA";
			    ret = new Sensor0to20mA( fAnalogCalculationMethod );
			else if(sensorTypeID == 3)			//"4-20mA"
				ret = new Sensor4to20mA( fAnalogCalculationMethod );
			else if(sensorTypeID == 4)			//"PT100"
			{
			    ret = new SensorPT100( fAnalogCalculationMethod );                
			}
			else if(sensorTypeID == 5)
			    ret = new SensorNoSensor( fAnalogCalculationMethod );         
			else
			    ret = new SensorNoSensor( fAnalogCalculationMethod );                
	
			return ret;
		}
		catch(Exception e)
		{
		    return new Sensor0to10V( fAnalogCalculationMethod );
		}
	}
	
	/**
	 * Updates the calculation method and the sensor for the new hardware.
	 * 
	 * @param	hardwareChangedEvent this should be an event with the new hardware.
	 */
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
		fHardware = (Hardware)hardwareChangedEvent.getNewValue();
		fAnalogCalculationMethod = getAvailableCalculationMethod(fHardware);
		// The sensor recomputes against the new method only if its class differs. The cache is
		// cleared so rebuilt entries use the new method.
		getSensor().setAnalogCalculationMethod(fAnalogCalculationMethod);
		fAvailableSensors = null;		
	}
	
	public AnalogCalculationMethod getAnalogCalculationMethod()
	{
		// Lazily defaults to 0BA3, so callers never receive null from this getter.
		if(fAnalogCalculationMethod==null)
		    fAnalogCalculationMethod = new AnalogCalculation0BA3();
		return fAnalogCalculationMethod;
	}
	
	/**
	 * 
	 * @param analogCalculationMethod
	 */
	public void setAnalogCalculationMethod(AnalogCalculationMethod analogCalculationMethod)
	{
		fAnalogCalculationMethod = analogCalculationMethod;
		getSensor().setAnalogCalculationMethod(fAnalogCalculationMethod);
		fAvailableSensors = null;
	}		
	
}
