/*
 * Models an input of a simulated block that carries an analog value and a binary value. The
 * external value is the raw reading. The internal value is that reading scaled by sensor gain and
 * offset, then rounded. In switch modes 2 and 4 the binary value comes from comparing the
 * threshold with the raw value. Subclasses supply the switch modes, the range properties and the
 * automatic limits used while auto measurement range is on. Setters that change values fire
 * parameter-set events to listeners.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.DoubleValueProperties;

import java.io.IOException;
import java.io.ObjectInputStream;

public abstract class AbstractInputSimulationParameter
	extends SimulationParameter {
	
	protected double fInternAnalogValue;

	static final long serialVersionUID = -463221659382322844L;

	/**
	 * readObject checks this value to decide whether gain and offset must be reset.
	 */
	private int   serializedDataVersion = 2;
	
	protected double fThresholdValue = 10.0;
	
	protected double fAnalogousValue = 0.0;

	protected double fSensorGain = 1.0;

	protected double fSensorOffset = 0.0;

	protected double fMaxValue = 10.0;

	protected double fMinValue;

	protected boolean fBinaryValue;

	protected int fSwitchMode;

	protected boolean AutoMeasurementRange = true;

	public AbstractInputSimulationParameter(Block parentBlock) {
		super(parentBlock);
	}

	public void addParameterSetListener(ParameterSetListener l) {
		super.addParameterSetListener(l);
	}

	public double getInternAnalogValue() {
		return fInternAnalogValue;
	}

	public double getExternAnalogValue() {
		return fAnalogousValue;
	}

	/**
	 * Sets the raw and internal values alike, without gain, offset or rounding, and leaves the
	 * binary value as it was.
	 */
	public void setInternAnalogValue(double aValue) {
		this.fAnalogousValue = aValue;
		this.fInternAnalogValue = aValue;
		fireParameterSetEvent();
	}

	public boolean getBinaryValue() {
		return fBinaryValue;
	}

	public abstract int[] getAvailableSwitchModes();
	
	 protected abstract double getAutoMaxValue() ;
	
	/**
	 * Returns the larger of the two limits, manual or automatic, so swapped bounds still give an
	 * ordered range: min 10 and max 0 yield a max of 10 and, in getMinValue, a min of 0.
	 */
	public double getMaxValue() {
		double uTmp = this.fMaxValue;
		double lTmp = this.fMinValue;
		if(this.isAutoMeasurementRange()) {
			uTmp = this.getAutoMaxValue();
			lTmp = this.getAutoMinValue();
		}
		return Math.max(lTmp, uTmp);
	}
	
	public abstract DoubleValueProperties getMaxValueProperties();
	
	 protected abstract double getAutoMinValue() ;
	
	public double getMinValue() {
		double lTmp = this.fMinValue;
		double uTmp = this.fMaxValue;
		if(this.isAutoMeasurementRange()) {
			lTmp = this.getAutoMinValue();
			uTmp = this.getAutoMaxValue();
		}
		return Math.min(lTmp, uTmp);
	}
	
	public abstract DoubleValueProperties getMinValueProperties();
	
	public DoubleValueProperties getExternAnalogValueProperties() {
		
		return new DoubleValueProperties(
			this.getMinValue(),
			this.getMaxValue(),
			1.0,
			this.getExternAnalogValue(),
			"-####0",
			"error.dialog.invalidValue",
			"Invalid Value");
	}
	
	public abstract int getSwitchMode();
	
	public double getThresholdValue() {
		return 0.0;
	}
	
	public boolean isAutoMeasurementRange() {
		return AutoMeasurementRange;
	}
	
	/**
	 * Fields absent from the stream stay at Java defaults, so such a stream reads version 0 and
	 * gain 0.0. These objects get a neutral gain of 1.0 and offset of 0.0 before use.
	 */
	private void readObject(ObjectInputStream aStream) throws IOException, ClassNotFoundException {
		aStream.defaultReadObject();
		if(this.serializedDataVersion<2) {
			this.serializedDataVersion = 2;
			this.fSensorGain = 1.0;
			this.fSensorOffset = 0.0;
		}

	}
	
	public void removeParameterSetListener(ParameterSetListener l) {
		super.removeParameterSetListener(l);
	}
	
	public void setExternAnalogValue(double aValue) {
		this.fAnalogousValue=aValue;
		// Example: raw 3.2 with gain 2 and offset 1 gives 7.4, which Math.round turns into an
		// internal value of 7.
		this.fInternAnalogValue= Math.round(aValue*fSensorGain+fSensorOffset);
			// Only switch modes 2 and 4 update the binary value here; in any other mode it keeps
			// its last value.
			if(fSwitchMode == 4 || fSwitchMode == 2) {
			fBinaryValue=(this.fThresholdValue<=this.fAnalogousValue);
		}
		fireParameterSetEvent();
	}
	
	 public void setAutoMeasurementRange(boolean aNewAutoMeasurementRange) {
		 AutoMeasurementRange = aNewAutoMeasurementRange;
	 }
	
	 public void setMaxValue(double aNewValue) {
		 fMaxValue = aNewValue;
	 }
	
	 public void setMinValue(double aNewValue) {
		 fMinValue = aNewValue;
	 }

	 	public void setSwitchMode(int aMode) {
		 this.fSwitchMode = aMode;
		 this.fireParameterSetEvent(SWITCH_MODE_CHANGED);
	 }
	 
	 public static final String SWITCH_MODE_CHANGED = "switchModeChanged";

	 /**
	  * Recomputes the binary value from the current raw value whatever the switch mode, and fires
	  * no event.
	  */
	 public void setThresholdValue(double aThresholdValue) { 
		 this.fThresholdValue = aThresholdValue;
		 if(this.fThresholdValue<=this.fAnalogousValue) {
			 this.fBinaryValue=true;
		 } else {
			 this.fBinaryValue=false;
		 }
	 }
	
	 public void setBinaryValue(boolean aNewValue) {
		 this.fBinaryValue = aNewValue;
		 // The raw value becomes getThresholdValue() when true and 0.0 when false; the internal
		 // value is not touched.
		 this.fAnalogousValue=this.fBinaryValue?this.getThresholdValue():0.0;
		 
		 this.fireParameterSetEvent();
	 }
}
