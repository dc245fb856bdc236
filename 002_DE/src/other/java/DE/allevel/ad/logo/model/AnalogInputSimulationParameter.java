/*
 * Simulates an analog input for the analog blocks that follow it. It finds the one sensor shared
 * by the blocks linked to the owning block's first output connector. It converts between the
 * stored internal value and the external value with a linear gain and offset. When the range or a
 * successor's measurement bounds change, checkExternalRange first clamps the manual range to the
 * sensor's amplified range, and calculateSensorGainOffset then recomputes gain, offset and the
 * external value. The binary output compares the analog value with a threshold.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.dialog.comp.Measurement;
import DE.allevel.ad.logo.util.BlockEnumeration;
import DE.allevel.ad.logo.util.DoubleValueProperties;
import DE.allevel.ad.udf.UDFBlock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Simulation parameters for analog inputs
 */
public class AnalogInputSimulationParameter extends AbstractInputSimulationParameter
	implements ParameterSetListener {

	static final long serialVersionUID = 857941152416620470L;
	
	/**
	 * The threshold starts at 10.0, so getBinaryValue turns true once the analog value reaches 10.
	 */
	public AnalogInputSimulationParameter(Block connectable, double analogousValue) {
		super(connectable);
		setExternAnalogValue(analogousValue);
		setThresholdValue(10.0);
	}
	

	public AnalogInputSimulationParameter()	{}
	
	/**
	 * Registers this parameter at all analog successor blocks.
	 */
	public void addAsParameterSetListener()	{
		List nextAnalogBlocks = getAnalogSuccessorBlocks();
		for (Iterator i = nextAnalogBlocks.iterator(); i.hasNext();)		{
			// Each successor returned for the first output is cast to AnalogBlock with no type
			// test, so all of them must be analog blocks at this point.
			Block block = (Block)i.next();
			((AnalogBlock)block).addMeasurementBoundsChangedListener(this);
		}
	}
	
	public void init(Interpreter interpreter, boolean reset){
		super.init(interpreter, reset);
		// The range is clamped first because, without a sensor, calculateSensorGainOffset takes
		// its external range from getMaxValue and getMinValue.
		checkExternalRange();
		calculateSensorGainOffset();
	}
	
	/**
	 * Serves the automatic range: the sensor's maximum external value, or 1000 when no single
	 * shared sensor exists.
	 */
	protected double getAutoMaxValue() {
		Measurement.Sensor sensor = getSensor();
		if (sensor != null) {
			return sensor.getMaxExternalValue();
		}
		else {
			return 1000;
		}
	}
	
	/**
	 * The connected sensor or null if no sensor is connected or if
	 * the connected sensors differ.
	 */
	public Measurement.Sensor getSensor() {
		List nextAnalogBlocks = getAnalogSuccessorBlocks();
		List sensors = new ArrayList();
		for (Iterator i = nextAnalogBlocks.iterator(); i.hasNext();)		{
			Block block = (Block)i.next();
			if (block instanceof AnalogBlock) {
				((AnalogBlock)block).collectSensors(sensors);
			}
		}
		// Returns the first sensor only if every other collected sensor is equalTo it; an empty
		// list or any differing sensor gives null.
		if (sensors.size() >= 1) {
			Measurement.Sensor firstSensor = (Measurement.Sensor)sensors.get(0);
			for (int i = 1; i < sensors.size(); i++) {
				if (!((Measurement.Sensor)sensors.get(i)).equalTo(firstSensor)) {
					return null;
				}
			}
			return firstSensor;
		}
		return null;
	}
	
	/**
	 * let getInternAnalogValue() return the selected sensors internal values.
	 */
	public double getInternAnalogValue() {
		// A negative gain means the internal range runs downwards, so the value is mirrored inside
		// it: with internal 0..1000, a stored 200 reads as 800.
		if (fSensorGain < 0 && getSensor() != null) {
			Measurement.Sensor sensor = getSensor();
			return sensor.getMaxInternalValue() - fInternAnalogValue
				+ sensor.getMinInternalValue();
		}
		else {
			return fInternAnalogValue;
		}
	}
	
	protected void calculateSensorGainOffset() {
		double maxExternal;
		double minExternal;
		int maxInternal;
		int minInternal;
		maxExternal = getMaxValue();
		minExternal = getMinValue();
		minInternal = 0;
		maxInternal = 1000;
		Measurement.Sensor sensor = getSensor();
		if (sensor != null) {
			minInternal = sensor.getMinInternalValue();
			maxInternal = sensor.getMaxInternalValue();
			minExternal = sensor.getMinExternalValue();
			maxExternal = sensor.getMaxExternalValue();
			if (minExternal > maxExternal) {
				double help;
				help = minExternal;
				minExternal = maxExternal; 
				maxExternal = help;
			}
		}

		// Maps the external range onto the internal one as internal = gain * external + offset.
		// Without a sensor and a range of 0..100: gain = 1000/100 = 10 and offset = (1000*0 -
		// 0*100)/(0-100) = 0, so an internal 500 becomes an external 50.
		fSensorGain = ((double)(maxInternal - minInternal)) / (maxExternal - minExternal);
		fSensorOffset = (maxInternal*minExternal - minInternal*maxExternal) / (minExternal - maxExternal);
		// When min equals max the division gives infinity; gain is then 0 and offset is the
		// internal minimum, and the external value becomes the internal value minus that offset.
		if (Double.isInfinite(fSensorGain)) {
			fSensorGain = 0.0;
			fSensorOffset = minInternal;
		}
		double newAnalogousValue;
		newAnalogousValue = fInternAnalogValue - fSensorOffset;
		if (fSensorGain != 0) {
			newAnalogousValue = (fInternAnalogValue - fSensorOffset) / fSensorGain;
		}
		setExternAnalogValue(newAnalogousValue);
	}

	private void checkExternalRange() {
		// In automatic range mode the bounds stay as they are. Otherwise any bound outside the
		// sensor's amplified range is reset to the sensor's maximum or minimum, with one event
		// fired per changed bound.
		if (!isAutoMeasurementRange()) {
			Measurement.Sensor sensor = getSensor();
			if (sensor != null) {
				int sensorMaxValue = sensor.getMaxAmplifiedValue();
				int sensorMinValue = sensor.getMinAmplifiedValue();
				if (sensorMinValue > sensorMaxValue) {
					int temp;
					temp = sensorMinValue;
					sensorMinValue = sensorMaxValue;
					sensorMaxValue = temp;
				}
				if (fMaxValue > sensorMaxValue || fMaxValue < sensorMinValue) {
					fMaxValue = sensorMaxValue;
					fireParameterSetEvent();
				}
				if (fMinValue < sensorMinValue || fMinValue > sensorMaxValue) {
					fMinValue = sensorMinValue;
					fireParameterSetEvent();
				}
			}
		}
	}
	
	/**
	 * @return	List of blocks that use the given output block connector
	 */
	private List getAnalogSuccessorBlocks()	{
		List successorBlockList = new ArrayList();
		// outputs connectors
		BlockConnector outputConnector = (BlockConnector)getBlock().getOutConnector(0);
		// block connector blocks
		BlockEnumeration inBlockConnectors = outputConnector.getLinkedBlocks();
		while (inBlockConnectors.hasMoreElements())
		{
			Block block = (Block)inBlockConnectors.nextBlock();
			if (!(block instanceof UDFBlock)) {
				successorBlockList.add(block);
			}
		}
		return successorBlockList;
	}

	public double getAutoMinValue() {
		Measurement.Sensor sensor = getSensor();
		if (sensor != null) {
			return sensor.getMinExternalValue();
		}
		else {
			return 0;
		}
	}
	
	/**
	 * 4 is the only mode offered, matching getSwitchMode.
	 */
	public int[] getAvailableSwitchModes() {
		return new int[] { 4 };
	}

	/**
	 * Return the binary value for the simulation output that depends only on the
	 * threshold value and the analog value.
	 * @return	the binary value
	 */
	public boolean getBinaryValue()	{
		// The comparison is inclusive: a value equal to the threshold switches on.
		return fAnalogousValue >= fThresholdValue;
	}
	

	/**
	 * @return	the simulators internal properties for the maximal measurement value
	 */
	public DoubleValueProperties getMaxValueProperties() {
		// Without a single shared sensor the bound may lie between -32767 and 32767; with one, it
		// must lie in the sensor's amplified range, swapped so that min is not above max.
		int min = -32767;
		int max = 32767;
		Measurement.Sensor sensor = getSensor();
		if (sensor != null) {
			min = sensor.getMinAmplifiedValue();
			max = sensor.getMaxAmplifiedValue();
			if (min > max) {
				int temp;
				temp = min;
				min = max;
				max = temp;
			}
		}
		return new DoubleValueProperties(min, max, 1.0, getMaxValue(),
				"-####0", "error.dialog.invalidValue", "Invalid Value");
	}

	/**
	 * @return	the simulators internal properties for the minimal measurement value
	 */
	public DoubleValueProperties getMinValueProperties() {
		int min = -32767;
		int max = 32767;
		Measurement.Sensor sensor = getSensor();
		if (sensor != null) {
			min = sensor.getMinAmplifiedValue();
			max = sensor.getMaxAmplifiedValue();
			if (min > max) {
				int temp;
				temp = min;
				min = max;
				max = temp;
			}
		}
		return new DoubleValueProperties(min, max, 1.0, getMinValue(),
				"-####0", "error.dialog.invalidValue", "Invalid Value");
	}

	/**
	 * @return	the switch mode
	 */
	public int getSwitchMode() {
		return 4;
	}
	/**
	 * @see DE.allevel.ad.logo.model.ParameterSetListener#parameterSet(Parameter, String)
	 */
	public void parameterSet(Parameter parameter, String text) {
		// Repeats the clamp-then-recompute sequence and then passes the change on to this
		// parameter's own listeners.
		checkExternalRange();
		calculateSensorGainOffset();
		fireParameterSetEvent();
	}

	public void setMaxValue(double newMaxValue) {
		// After the base class stores the new bound, it is clamped and the conversion recomputed,
		// so the external value follows the new range.
		super.setMaxValue(newMaxValue);
		checkExternalRange();
		calculateSensorGainOffset();
	}

	public void setMinValue(double newMinValue) {
		super.setMinValue(newMinValue);
		checkExternalRange();
		calculateSensorGainOffset();
	}
	
	public void removeAsParameterSetListener() {
		// Recomputes the successor list instead of reusing the one used for registering, so only
		// blocks still linked are removed.
		List nextAnalogBlocks = getAnalogSuccessorBlocks();
		for (Iterator i = nextAnalogBlocks.iterator(); i.hasNext();)		{
			Block block = (Block)i.next();
			((AnalogBlock)block).removeMeasurementBoundsChangedListener(this);
		}
	}

}
