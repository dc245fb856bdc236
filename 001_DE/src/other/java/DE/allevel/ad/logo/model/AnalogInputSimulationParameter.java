/*
 * Simulates an analog input whose value range follows the sensor shared by the analog blocks
 * linked to the input block's first output connector. getSensor gathers sensors from those blocks
 * and returns one only when all of them agree. checkExternalRange pulls a manual min/max back
 * inside that sensor's amplified range. calculateSensorGainOffset then fits a linear
 * external-to-internal mapping and re-applies the stored external value. init, setMinValue,
 * setMaxValue and the parameterSet callback each run this clamp-then-map pair in that order.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.dialog.comp.Measurement.Sensor;
import DE.allevel.ad.logo.util.BlockEnumeration;
import DE.allevel.ad.logo.util.DoubleValueProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an analog input parameter.
 */
public class AnalogInputSimulationParameter extends AbstractInputSimulationParameter implements ParameterSetListener {

    static final long serialVersionUID = 857941152416620470L;
    private int parameterSerializedDataVersion =  1;

    public AnalogInputSimulationParameter(Block block, double analogValue) {
        super(block);
        setExternAnalogValue(analogValue);
        // The threshold feeds getBinaryValue, which reports true once the analog value reaches it.
        setThresholdValue(10); // default value is 10
    }
    
    /**
     * Every linked block must be an AnalogBlock or the cast fails. Call
     * removeAsParameterSetListener while the same blocks are linked, since only the current
     * successors are visited.
     */
    public void addAsParameterSetListener() {
        BlockEnumeration analogBlocks = getAnalogSuccessorBlocks();
        Analog block = null;
        while (analogBlocks.hasMoreElements()) {
            AnalogBlock blockParameter = (AnalogBlock) analogBlocks.nextBlock();
            blockParameter.addMeasurementBoundsChangedListener(this);
        }
    }

    public void init(Interpreter interpreter, boolean forceReset) {
        super.init(interpreter, forceReset);
        checkExternalRange();
        calculateSensorGainOffset();
    }

    /**
     * Without an agreed sensor the automatic maximum is 1000, matching the default 0..1000
     * internal span used in calculateSensorGainOffset.
     */
    protected double getAutoMaxValue() {
        Sensor sensor = getSensor();
        if (sensor != null) {
            return sensor.getMaxExternalValue();
        } else {
            return 1000;
        }
    }

    /**
     * No sensors, or any sensor not equalTo the first, gives null, and callers fall back to their
     * defaults. For example, two successors with the same sensor give that sensor, while one
     * differing sensor gives null.
     */
    public Sensor getSensor() {
        BlockEnumeration analogBlocks = getAnalogSuccessorBlocks();
        List sensors = new ArrayList();
        while (analogBlocks.hasMoreElements()) {
            AnalogBlock block = (AnalogBlock) analogBlocks.nextBlock();
            block.collectSensors(sensors);
        }
        if (sensors.size() >= 1) {
            Sensor sensor = (Sensor) sensors.get(0);
            for (int i = 1; i < sensors.size(); i++) {
                if (!((Sensor) sensors.get(i)).equalTo(sensor)) {
                    return null;
                }
            }
            return sensor;
        } else {
            return null;
        }
    }

    /**
     * With a negative gain the stored value is mirrored within the sensor's internal range: for
     * 0..1000 a stored 200 reads as 800.
     */
    public double getInternAnalogValue() {
        if (fSensorGain < 0) {
            Sensor sensor = getSensor();
            return sensor.getMaxInternalValue() - fInternAnalogValue + sensor.getMinInternalValue();
        } else {
            return fInternAnalogValue;
        }
    }

    /**
     * Fits internal = gain * external + offset through (minExternal, minInternal) and
     * (maxExternal, maxInternal). For example, external 2..10 mapped to 0..1000 gives gain 1000/8
     * = 125 and offset (1000*2 - 0*10)/(2-10) = -250, so 2 maps to 0 and 10 maps to 1000.
     */
    protected void calculateSensorGainOffset() {
        double maxExternal = getMaxValue();
        double minExternal = getMinValue();
        int minInternal = 0;
        int maxInternal = 1000;
        Sensor sensor = getSensor();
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
        fSensorGain = (double) (maxInternal - minInternal) / (maxExternal - minExternal);
        fSensorOffset = (maxInternal * minExternal - minInternal * maxExternal) / (minExternal - maxExternal);
        // Equal external bounds with distinct internal bounds make the gain infinite, so the
        // mapping collapses to a constant minInternal.
        if (Double.isInfinite(fSensorGain)) {
            fSensorGain = 0;
            fSensorOffset = minInternal;
        }
        setExternAnalogValue(getExternAnalogValue()); //calculate the new internal value
    }

    /**
     * Only a manual range is checked. A maximum outside the sensor's ordered amplified range
     * becomes that range's maximum, and a minimum outside it becomes its minimum, with one event
     * per changed bound. For example, a range of -100..1000 turns a maximum of 2000 into 1000.
     */
    private void checkExternalRange() {
        if (!isAutoMeasurementRange()) {
            Sensor sensor = getSensor();
            if (sensor != null) {
                int maxValue = sensor.getMaxAmplifiedValue();
                int minValue = sensor.getMinAmplifiedValue();
                if (minValue > maxValue) {
                    int help = minValue;
                    minValue = maxValue;
                    maxValue = help;
                }
                if (fMaxValue > maxValue || fMaxValue < minValue) {
                    fMaxValue = maxValue;
                    fireParameterSetEvent();
                }
                if (fMinValue < minValue || fMinValue > maxValue) {
                    fMinValue = minValue;
                    fireParameterSetEvent();
                }
            }
        }
    }

    public BlockEnumeration getAnalogSuccessorBlocks() {
        BlockEnumeration analogBlockList = getBlock().getOutConnector(0).getLinkedBlocks();
        return analogBlockList;
    }

    public double getAutoMinValue() {
        Sensor sensor = getSensor();
        if (sensor != null) {
            return sensor.getMinExternalValue();
        } else {
            return 0;
        }
    }

    public int[] getAvailableSwitchModes() {
        return new int[] { 4 };
    }

    /**
     * A value equal to the threshold counts as on: 10 against the default threshold of 10 gives
     * true, while 9.9 gives false.
     */
    public boolean getBinaryValue() {
        return fAnalogousValue >= fThresholdValue;
    }

    /**
     * The allowed bounds are -32767..32767 with step 1, narrowed to the sensor's ordered amplified
     * range when a sensor is agreed; the current maximum is the initial value.
     */
    public DoubleValueProperties getMaxValueProperties() {
        int min = -32767;
        int max = 32767;
        Sensor sensor = getSensor();
        if (sensor != null) {
            min = sensor.getMinAmplifiedValue();
            max = sensor.getMaxAmplifiedValue();
            if (min > max) {
                int help = min;
                min = max;
                max = help;
            }
        }
        return new DoubleValueProperties(min, max, 1, getMaxValue(), "-####0",
                "error.dialog.invalidValue", "Invalid Value");
    }

    public DoubleValueProperties getMinValueProperties() {
        int min = -32767;
        int max = 32767;
        Sensor sensor = getSensor();
        if (sensor != null) {
            min = sensor.getMinAmplifiedValue();
            max = sensor.getMaxAmplifiedValue();
            if (min > max) {
                int help = min;
                min = max;
                max = help;
            }
        }
        return new DoubleValueProperties(min, max, 1, getMinValue(), "-####0",
                "error.dialog.invalidValue", "Invalid Value");
    }

    public int getSwitchMode() {
        return 4;
    }
    
    /**
     * Successor blocks call this when their measurement bounds change, which can change the agreed
     * sensor. The range is re-clamped and the mapping rebuilt before this parameter's own
     * listeners are told.
     */
    public void parameterSet(Parameter blockParameter, String newParameterText) {
        checkExternalRange();
        calculateSensorGainOffset();
        fireParameterSetEvent();
    }

    /**
     * Clamping after the superclass stores the value pulls an out-of-range entry back when a
     * sensor is present, and the mapping is rebuilt from the result.
     */
    public void setMaxValue(double maxValue) {
        super.setMaxValue(maxValue);
        checkExternalRange();
        calculateSensorGainOffset();
    }

    public void setMinValue(double minValue) {
        super.setMinValue(minValue);
        checkExternalRange();
        calculateSensorGainOffset();
    }

    public void removeAsParameterSetListener() {
        BlockEnumeration analogBlockList = getAnalogSuccessorBlocks();
        Analog block = null;
        while (analogBlockList.hasMoreElements()) {
            AnalogBlock blockParameter = (AnalogBlock) analogBlockList.nextBlock();
            blockParameter.removeMeasurementBoundsChangedListener(this);
        }
    }
}
