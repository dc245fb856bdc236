/*
 * Simulates an analog input block. A user-set external value is related to an internal range
 * through a linear gain and offset. The range can follow the sensor shared by the analog blocks
 * wired to output 0, with UDF blocks skipped. The object registers as a bounds listener on those
 * successors, and addAsParameterSetListener should be paired with removeAsParameterSetListener.
 * Whenever a bound changes here or in a successor, checkExternalRange clamps the configured bounds
 * into the sensor's amplified range and calculateSensorGainOffset recomputes the mapping. The
 * binary value is true once the analog value reaches the threshold, which starts at 10.0.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.dialog.comp.Measurement;
import DE.allevel.ad.logo.util.BlockEnumeration;
import DE.allevel.ad.logo.util.DoubleValueProperties;
import DE.allevel.ad.udf.UDFBlock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnalogInputSimulationParameter extends AbstractInputSimulationParameter
implements ParameterSetListener {
	
	static final long		serialVersionUID = 857941152416620470L;
	
	/**
	 * Create the inspector data for an AnalogInput block. The parameter
	 * is associated with block. fExternalAnalogValue is the initial
	 * value the user sees when the InspectorDialog appears.
	 */
	public AnalogInputSimulationParameter(Block block, double fExternalAnalogValue) {
		super(block);
		setExternAnalogValue(fExternalAnalogValue);
		setThresholdValue(10.0);
	}
	
	public void addAsParameterSetListener()
	{
		// Each non-UDF successor on output 0 is cast to AnalogBlock, so all of them must be analog
		// blocks.
		List<Block> nextAnalogBlocks = getAnalogSuccessorBlocks();
		Iterator<Block> nextAnalogBlocksIter = nextAnalogBlocks.iterator();
		while (nextAnalogBlocksIter.hasNext())
		{
			((AnalogBlock)nextAnalogBlocksIter.next()).addMeasurementBoundsChangedListener(this);
		}
	}
	
	public void init(Interpreter interpreter, boolean lgwdEnabled)
	{
		super.init(interpreter, lgwdEnabled);
		
		// setMinValue, setMaxValue and parameterSet run the same two steps in the same order,
		// clamping before the gain and offset are recomputed.
		checkExternalRange();
		calculateSensorGainOffset();
	}
	
	protected double getAutoMaxValue() {
		Measurement.Sensor sensor = getSensor();
		if (sensor != null)
			return sensor.getMaxExternalValue();
		
		// With no common sensor, the automatic range is 0 to 1000, the upper half of the pair with
		// getAutoMinValue.
		return 1000.0;
	}
	
	/**
	 * Returns the sensor shared by all analog successor blocks, or null
	 * if there is none or the successors use different sensors.
	 */
	public Measurement.Sensor getSensor()
	{
		List<Block> nextAnalogBlocks = getAnalogSuccessorBlocks();
		List sensors = new ArrayList();
		Iterator<Block> nextAnalogBlocksIter = nextAnalogBlocks.iterator();
		
		while (nextAnalogBlocksIter.hasNext())
			((AnalogBlock)nextAnalogBlocksIter.next()).collectSensors(sensors);
		
		// No successors, or any successor whose sensor is not equalTo the first one, gives null.
		// For example, two blocks with different sensors give no common sensor.
		if (sensors.size() >= 1)
		{
			Measurement.Sensor firstSensor = (Measurement.Sensor)sensors.get(0);
			for (int i=1;i<sensors.size();i++)
			{
				if (!((Measurement.Sensor)sensors.get(i)).equalTo(firstSensor))
					return null;
			}
			return firstSensor;
		}
		return null;
	}
	
	public double getInternAnalogValue()
	{
		// A negative gain mirrors the stored value within the sensor's internal range. With an
		// internal range of 0 to 1000, a stored 200 reads as 1000 - 200 + 0 = 800.
		Measurement.Sensor sensor = fSensorGain < 0 ? getSensor() : null;
		if (sensor != null)
		{
			return sensor.getMaxInternalValue() - fInternAnalogValue + sensor.getMinInternalValue();
		}
		else
			return fInternAnalogValue;
	}
	
	protected void calculateSensorGainOffset() {
		double maxExternal = getMaxValue();
		double minExternal = getMinValue();
		int minInternal = 0;
		int maxInternal = 1000;
		Measurement.Sensor sensor = getSensor();

		if (sensor != null) {
			minInternal = sensor.getMinInternalValue();
			maxInternal = sensor.getMaxInternalValue();
			minExternal = sensor.getMinExternalValue();
			maxExternal = sensor.getMaxExternalValue();

			if (minExternal > maxExternal) {
				double help = minExternal;
				minExternal = maxExternal;
				maxExternal = help;
			}
		}

		// gain*x + offset gives minInternal at minExternal and maxInternal at maxExternal. For
		// example, with no sensor and external bounds 0 to 100, the gain is 1000/100 = 10 and the
		// offset is 0, so 50 maps to 500.
		fSensorGain = ((maxInternal-minInternal) / (maxExternal-minExternal));
		fSensorOffset = ((maxInternal*minExternal) - (minInternal*maxExternal)) /
				(minExternal-maxExternal);
		// Equal external bounds make the gain divide by zero. The gain is then set to 0 and the
		// offset to minInternal, so gain*x + offset is minInternal for every x.
		if (Double.isInfinite(fSensorGain))
		{
			fSensorGain = 0;
			fSensorOffset = minInternal;
		}
		setExternAnalogValue(getExternAnalogValue());
	}
	
	private void checkExternalRange()
	{
		// In automatic range mode the configured bounds are never clamped.
		if (!isAutoMeasurementRange())
		{
			Measurement.Sensor sensor = getSensor();
			if (sensor != null)
			{
				int sensorMaxValue = sensor.getMaxAmplifiedValue();
				int sensorMinValue = sensor.getMinAmplifiedValue();
				if (sensorMinValue > sensorMaxValue)
				{
					int h = sensorMinValue;
					sensorMinValue = sensorMaxValue;
					sensorMaxValue = h;
				}
				// Each out-of-range bound is reset to the sensor limit on its own side, even when
				// it lies past the other side. With a sensor range of -50 to 200, a max of 300 or
				// of -100 both become 200. An event fires for each changed bound, so up to two
				// fire.
				if ((fMaxValue > sensorMaxValue) || (fMaxValue < sensorMinValue))
				{
					fMaxValue = sensorMaxValue;
					fireParameterSetEvent();
				}
				if ((fMinValue < sensorMinValue) || ((fMinValue > sensorMaxValue)))
				{
					fMinValue  = sensorMinValue;
					fireParameterSetEvent();
				}
			}
		}
	}
	
	private List<Block> getAnalogSuccessorBlocks()
	{
		List<Block> successorBlockList = new ArrayList<Block>();
		// Only output connector 0 is followed, and UDF blocks are excluded from the result.
		BlockEnumeration inBlockConnectors = getBlock().getOutConnector(0).getLinkedBlocks();
		while (inBlockConnectors.hasMoreElements())
		{
			Block block = inBlockConnectors.nextBlock();
			if (!(block instanceof UDFBlock))
				successorBlockList.add(block);
		}
		return successorBlockList;
	}
	
	public double getAutoMinValue() {
		Measurement.Sensor sensor = getSensor();
		if (sensor != null)
			return sensor.getMinExternalValue();
		
		return 0.0;
	}
	
	public int[] getAvailableSwitchModes()
	{
		// Only switch mode 4 is offered, which matches getSwitchMode.
		return new int[] {4};
	}
	
	public boolean getBinaryValue()
	{
		// The threshold counts as reached: with a threshold of 10.0, a value of 10.0 gives true
		// and 9.9 gives false.
		return fAnalogousValue >= fThresholdValue;
	}
	
	
	public DoubleValueProperties getMaxValueProperties() {
		// The dialog limits default to ±32767 and narrow to the sensor's amplified range, swapped
		// if reversed. The step is 1.0 and the field starts at the current max.
		int min = -32767;
		int max = 32767;
		Measurement.Sensor sensor = getSensor();
		if (sensor != null)
		{
			min = sensor.getMinAmplifiedValue();
			max = sensor.getMaxAmplifiedValue();
			if (min > max)
			{
				int help = min; min = max; max = help;
			}
		}
		return new DoubleValueProperties(
				min,
				max,
				1.0d,
				getMaxValue(),
				"-####0",
				"error.dialog.invalidValue",
				"Invalid Value");
	}
	
	public DoubleValueProperties getMinValueProperties() {
		// Uses the same limit rules as the max properties, but the field starts at the current
		// min.
		int min = -32767;
		int max = 32767;
		Measurement.Sensor sensor = getSensor();
		if (sensor != null)
		{
			min = sensor.getMinAmplifiedValue();
			max = sensor.getMaxAmplifiedValue();
			if (min > max)
			{
				int help = min; min = max; max = help;
			}
		}
		return new DoubleValueProperties(
				min,
				max,
				1.0d,
				getMinValue(),
				"-####0",
				"error.dialog.invalidValue",
				"Invalid Value");
	}
	
	
	
	public int getSwitchMode()
	{
		return 4;
	}
	
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.model.ParameterSetListener#parameterSet(DE.allevel.ad.logo.model.Parameter, java.lang.String)
	 */
	public void parameterSet(Parameter parameter, String newParameterText)
	{
		// Runs when a successor's measurement bounds change: it re-clamps, remaps, and then
		// notifies this parameter's own listeners.
		checkExternalRange();
		calculateSensorGainOffset();
		fireParameterSetEvent();
	}
	
	
	public void setMaxValue(double maxValue)
	{
		super.setMaxValue(maxValue);
		checkExternalRange();
		calculateSensorGainOffset();
	}
	
	public void setMinValue(double minValue)
	{
		super.setMinValue(minValue);
		checkExternalRange();
		calculateSensorGainOffset();
	}
	
	public void removeAsParameterSetListener()
	{
		// Walks the same successor list as addAsParameterSetListener, so wiring changes made in
		// between can leave a registration behind.
		List<Block> nextAnalogBlocks = getAnalogSuccessorBlocks();
		Iterator<Block> nextAnalogBlocksIter = nextAnalogBlocks.iterator();
		while (nextAnalogBlocksIter.hasNext())
		{
			((AnalogBlock)nextAnalogBlocksIter.next()).removeMeasurementBoundsChangedListener(this);
		}
	}
	
}
