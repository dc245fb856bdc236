/*
 * Numeric spinner tied to an input block's simulation parameter. The constructor copies the
 * parameter's range, its current external analog value and the block number label, and registers
 * the spinner as its own listener, so each spin is written back through spinnerChanged.
 * parameterSet pulls later parameter changes back into the spinner. setSpecificTooltip picks the
 * tooltip text from the switch mode, the online test flag and the sensor.
 */
package DE.allevel.ad.pdraw.standard;

import DE.allevel.ad.logo.app.comp.LabelledEditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.dialog.comp.Measurement;
import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.model.AbstractInputSimulationParameter;
import DE.allevel.ad.logo.model.AnalogInputSimulationParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.util.Language;

import javax.help.CSH;

/**
 * A spinner button with a connected label field
 * @see  LabelledSpinner 
 * @see  Spinner 
 * 
 */
public class SimulationSpinner extends LabelledEditableNumericSpinner implements NumericSpinnerListener, ParameterSetListener
{
	protected AbstractInputSimulationParameter fSimulationParameter;
	private boolean fOnlineTestMode;

	/**
	 * Constructor.
	 * Set values for max., min. and actual value and for block number. 
	 * Adds a listener to the spinner.
	 */
	public SimulationSpinner(InputBlock block, AbstractInputSimulationParameter parameter)
	{
		fSimulationParameter = parameter;
		setSliderActive(true);
		setMax((int)parameter.getMaxValue());
		setMin((int)parameter.getMinValue());
		setValue((int)parameter.getExternAnalogValue());
		setLabel(block.getNumberString());
		addNumericSpinnerListener(this);
		CSH.setHelpIDString(this, "toolbar.simulation.analogButton");
	}
	
	public SimulationSpinner(InputBlock block, AnalogInputSimulationParameter simulationParameter, boolean onlineTestMode){
		this(block, simulationParameter);
		// The flag is set after the delegated constructor, so it only matters for later
		// parameterSet and tooltip updates.
		fOnlineTestMode = onlineTestMode;
	}

	/**
	 * Update parameters and tooltip.
	 */
	public void parameterSet(Parameter parameter, String newParameterText)
	{
		AbstractInputSimulationParameter simParam = (AbstractInputSimulationParameter)parameter;
		int min = (int)simParam.getMinValue();
		int max = (int)simParam.getMaxValue();
	    int value = (int)simParam.getExternAnalogValue();
	    
		if (fOnlineTestMode) {
			// In online test mode the range widens to include the current value, e.g. min 0, max
			// 1000 and value 1200 give the range 0 to 1200.
			min = Math.min(min, value);
			max = Math.max(max, value);
		}

		// Range and value are set only when they differ from what the spinner already holds.
		if (getMin() != min || getMax() != max)
			setMinMax(min,max);

		if(getValue()!= value)
		    setValue(value);
	    setSpecificTooltip();
	}
	
	private void setSpecificTooltip() {
		
		// Frequency is the default text, kept for every switch mode other than 4.
		String toolTip = Language.getString("dialog.switch.frequency", "Frequency");
		
		AbstractInputSimulationParameter simulationParameter = getSimulationParameter();
		
		// switch mode 4: analog input
		if (simulationParameter.getSwitchMode() == 4) {
			
			// In online test mode, switch mode 4 always shows the internal value text, whatever
			// the sensor.
			if (fOnlineTestMode) {
				toolTip = Language.getString("simulation.analogButton.internValue", "Internal value (0-1000)");
			} else {	
				if (simulationParameter instanceof AnalogInputSimulationParameter) {
					Measurement.Sensor sensor = ((AnalogInputSimulationParameter)simulationParameter).getSensor();
					// No sensor, or the no-sensor kind, means the spinner holds the internal
					// value; any other sensor means a physical value.
					if (sensor == null || sensor instanceof Measurement.SensorNoSensor) {
						toolTip = Language.getString("simulation.analogButton.internValue", "Internal Value");
					} else {
						toolTip = Language.getString("simulation.analogButton.externValue", "Physical value");
					}
				}
			}
		}
		setToolTipText(toolTip);
	}

	/**
	 * Transfer the spinner value from the model to the parameter.
	 */
	public void spinnerChanged(SpinnerChangedEvent se)
	{
	    // The spinner's own value is pushed to the parameter as its external analog value.
	    fSimulationParameter.setExternAnalogValue(getValue());
	}

	/**
	 * Access simulation parameter.
	 * @return  AbstractInputSimulationParameter
	 */
	public AbstractInputSimulationParameter getSimulationParameter()
	{
		return fSimulationParameter;
			
	}

}
