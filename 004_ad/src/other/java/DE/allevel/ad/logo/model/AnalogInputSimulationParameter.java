package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.dialog.comp.Measurement;
import DE.allevel.ad.logo.util.BlockEnumeration;
import DE.allevel.ad.logo.util.DoubleValueProperties;
import DE.allevel.ad.udf.UDFBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * ParameterSet for input simulation of an analog value<br>
 * fMinValue is minimal external value<br>
 * fMaxValue is maximal external value<br>
 * fAnalogValue is external value
 */
public class AnalogInputSimulationParameter extends AbstractInputSimulationParameter implements ParameterSetListener {

	static final long serialVersionUID = 857941152416620470L;
	
	/**
	 * The external value is set before any gain or offset exists; calculateSensorGainOffset
	 * applies it again once they are computed.
	 */
	public AnalogInputSimulationParameter(Block block, double initialValue) {
		super(block);
		setExternAnalogValue(initialValue);
		// getBinaryValue reports true once fAnalogousValue reaches this threshold.
		setThresholdValue(10);
	}
	
	
	/**
	 * Adds this object to the list of parameterset listeners of all sensors
	 */
	public void addAsParameterSetListener() {
		// Every non-UDF successor is cast to AnalogBlock, so all of them must be analog blocks or
		// the cast throws.
		List<Block> nextAnalogBlocks = getAnalogSuccessorBlocks();
		for (Block analogBlock2: nextAnalogBlocks) {
			AnalogBlock analogBlock = (AnalogBlock)analogBlock2;
			analogBlock.addMeasurementBoundsChangedListener(this);
		}
	}
	
	/**
	 * The range is clamped to the sensor limits first, so the gain and offset are then computed
	 * from the final bounds.
	 */
	public void init(Interpreter interpreter, boolean forceReset) {
		super.init(interpreter, forceReset);
		checkExternalRange();	
		calculateSensorGainOffset();
	}
	
	/**
	 * Without a single common sensor this falls back to 1000, the same upper bound
	 * calculateSensorGainOffset uses for the internal range.
	 */
	protected double getAutoMaxValue() {
		Measurement.Sensor sensor = getSensor();
		if (sensor != null)
			return sensor.getMaxExternalValue();
		else
			return 1000;
	}

	
	/**
	 * Tests if all analog blocks connected behind have the same sensor type, inclusive the amplification<br>
	 * return the sensor type or <code>null</code> if not unique
	 */
	public Measurement.Sensor getSensor() {
		// Returns null when there are no analog successors or when any two of their sensors
		// differ.
		List<Block> nextAnalogBlocks = getAnalogSuccessorBlocks();
		List sensors = new ArrayList();
		for (Block analogBlock2: nextAnalogBlocks) {
			if (analogBlock2 instanceof AnalogBlock)
				((AnalogBlock)analogBlock2).collectSensors(sensors);
		}
		if (sensors.size() >= 1) {
			Measurement.Sensor firstSensor = (Measurement.Sensor)sensors.get(0);
			for (int i=1; i<sensors.size(); i++) {
				if (!((Measurement.Sensor)sensors.get(i)).equalTo(firstSensor)) {
					return null;
				}
			}
			return firstSensor;
		}
		return null;
	}
	
	
	/**
	 * Return the internal analog value (2 bytes)<br>
	 * fAnalogValue corresponds the external analog value
	 */
	public double getInternAnalogValue() {
		// A negative gain mirrors the stored value within the sensor's internal range. With
		// internal 0..1000, a stored 200 is returned as 800. This branch needs getSensor to be
		// non-null.
		if (fSensorGain < 0) {
			Measurement.Sensor sensor = getSensor();
			return sensor.getMaxInternalValue()-fInternAnalogValue+sensor.getMinInternalValue(); // special treatment for inverted input voltage
		} else {
			return fInternAnalogValue;
		}
	}
	
	
	/**
	 * Calculates sensor gain and sensor offset
	 * analogValue is converted to inner format by two y=mx+b
	 */
	protected void calculateSensorGainOffset() {
		double maxExternal = getMaxValue();
		double minExternal = getMinValue();
		int minInternal = 0;
		int maxInternal = 1000;
		Measurement.Sensor sensor = getSensor();
		if (sensor != null) {
			minInternal = (int)sensor.getMinInternalValue();
			maxInternal = (int)sensor.getMaxInternalValue();
			minExternal = sensor.getMinExternalValue();
			maxExternal = sensor.getMaxExternalValue();
			if (minExternal > maxExternal) { // Special case: inverted range, normalize to fit in minInternal/maxInternal/...
				double help = minExternal;
				minExternal = maxExternal;
				maxExternal = help;
			}
		}
		// These two values define the line through (minExternal, minInternal) and (maxExternal,
		// maxInternal). With internal 0..1000 and external 2..10 the gain is 125 and the offset is
		// 2000 / -8 = -250, so 2 maps to 0 and 10 maps to 1000.
		fSensorGain = (maxInternal-minInternal)/(maxExternal-minExternal);
		fSensorOffset = (maxInternal*minExternal-minInternal*maxExternal)/(minExternal-maxExternal);
		// Equal external bounds make the gain infinite, so every value is mapped flat to
		// minInternal.
		if (Double.isInfinite(fSensorGain)) { // Special Case: minExternal==maxExternal -> fSensorGain=(0-minInternal)/(0-minExternal)=(0-minInternal)/0; (maxInternal*minExternal-minInternal*maxExternal)=0
			fSensorGain = 0;
			fSensorOffset = minInternal;
		}
		// Re-applies the current external value so the internal value follows the new gain and
		// offset.
		setExternAnalogValue(getExternAnalogValue()); // do it again after calulating sensor gain and sensor offset
	}
	
	
	
	/**
	 * Check the range is really available for the sensor
	 */
	private void checkExternalRange() {
		// Only a manually set range is checked. Each bound outside the sensor's amplified range is
		// reset to the nearest limit, and each reset fires its own event.
		if (!isAutoMeasurementRange()) {
			Measurement.Sensor sensor = getSensor();
			if (sensor != null) {
				int sensorMaxValue = sensor.getMaxAmplifiedValue();
				int sensorMinValue = sensor.getMinAmplifiedValue();
				if (sensorMinValue > sensorMaxValue) { // Special case: inverted range, normalize to fit in sensorMin/MaxValue
					int temp = sensorMinValue;
					sensorMinValue = sensorMaxValue;
					sensorMaxValue = temp;
				}
				if ((fMaxValue > sensorMaxValue) || (fMaxValue < sensorMinValue)) {
					fMaxValue = sensorMaxValue;
					fireParameterSetEvent();
				}
				if ((fMinValue < sensorMinValue) || (fMinValue > sensorMaxValue)) {
					fMinValue = sensorMinValue;
					fireParameterSetEvent();
				}
			}
		}
	}
	
	
	/**
	 * Returns a list of the next sucessor blocks which are not UDF blocks
	 */
	private List<Block> getAnalogSuccessorBlocks() {
		List<Block> successorBlockList = new ArrayList<Block>();
		// Only the blocks linked directly to output connector 0 are considered.
		BlockEnumeration inBlockConnectors = getBlock().getOutConnector(0).getLinkedBlocks();
		while (inBlockConnectors.hasMoreElements()) {
			Block block =inBlockConnectors.nextBlock();
			if (!(block instanceof UDFBlock)) successorBlockList.add(block);
		}
		return successorBlockList;
	}

	
	/**
	 * Return the minimal external possible value
	 */
	public double getAutoMinValue() {
		Measurement.Sensor sensor = getSensor();
		if (sensor != null)
			return sensor.getMinExternalValue();
		else
			return 0;
	}
	
	
	/**
	 * Returns the available switch modes for this parameter
	 * Force to analog mode
	 */
	public int[] getAvailableSwitchModes() {
		int[] availableSwitchModes = {4};
		return availableSwitchModes;
	}
	
	
	/**
	 * Returns the binary value
	 */
	public boolean getBinaryValue() {
		return fAnalogousValue >= fThresholdValue;
	}
	
	
	/**
	 * Returns the maximal external possible value
	 */
	public DoubleValueProperties getMaxValueProperties() {
		// Without a single common sensor the allowed range is -32767..32767.
		int min = -0x7fff;
		int max = 0x7fff;
		Measurement.Sensor sensor = getSensor();
		if (sensor != null) {
			min = sensor.getMinAmplifiedValue();
			max = sensor.getMaxAmplifiedValue();
			if (min > max) { // Special case: inverted range, normalize to fit in min/max
				int temp = min;
				min = max;
				max = temp;
			}
		}
		return new DoubleValueProperties(min, max, 1, getMaxValue(), "-####0", "error.dialog.invalidValue", "Invalid Value");
	}
	
	
	
	/**
	 * Returns the minimal external possible value
	 */
	public DoubleValueProperties getMinValueProperties() {
		int min = -0x7fff;
		int max = 0x7fff;
		Measurement.Sensor sensor = getSensor();
		if (sensor != null) {
			min = sensor.getMinAmplifiedValue();
			max = sensor.getMaxAmplifiedValue();
			if (min > max) { // Special case: inverted range, normalize to fit in min/max
				int temp = min;
				min = max;
				max = temp;
			}
		}
		return new DoubleValueProperties(min, max, 1, getMinValue(), "-####0", "error.dialog.invalidValue", "Invalid Value");
	}
	
	
	/**
	 * Force to analog mode
	 */
	public int getSwitchMode() {
		return 4;
	}

	
	
	// Implementation of interface ParameterSetListener
	
	/**
	 * ParameterSetListener method. The same sensor type needed here.
	 * @see ParameterSetListener#parameterSet
	 */
	public void parameterSet(Parameter parameter, String newParameterText) {
		// A successor's measurement bounds changed. Re-clamp, recompute, then notify this
		// parameter's own listeners.
		checkExternalRange();	
		calculateSensorGainOffset();
		fireParameterSetEvent();
	}
	
	public void setMaxValue(double newMaxValue) {
		super.setMaxValue(newMaxValue);		
		// A new value outside the sensor range is overwritten here by the sensor limit.
		checkExternalRange();	
		calculateSensorGainOffset();
	}
	
	public void setMinValue(double newMinValue) {
		super.setMinValue(newMinValue);		
		checkExternalRange();	
		calculateSensorGainOffset();
	}

	public void removeAsParameterSetListener() {
		List<Block> nextAnalogBlocks = getAnalogSuccessorBlocks();
		for (Block analogBlock2: nextAnalogBlocks) {
			AnalogBlock analogBlock = (AnalogBlock)analogBlock2;
			analogBlock.removeMeasurementBoundsChangedListener(this);
		}
	}
}
