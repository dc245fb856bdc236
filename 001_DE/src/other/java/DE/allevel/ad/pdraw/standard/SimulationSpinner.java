/*
 * Shows one input block's simulation value as a labelled numeric spinner with a slider and keeps
 * it in step with its simulation parameter both ways. User changes arrive in spinnerChanged and
 * are written to the parameter's extern analog value; parameter changes arrive in parameterSet,
 * which updates range, value and tooltip. In online test mode the range is widened to include the
 * current value, and the tooltip text depends on switch mode, test mode and the configured sensor.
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
 * Spinner (LabelledEditableNumericSpinner) for digital and analog sensors used
 * within simulation / onlineTest mode.
 */
public class SimulationSpinner extends LabelledEditableNumericSpinner
		implements NumericSpinnerListener, ParameterSetListener {

	protected AbstractInputSimulationParameter fSimulationParameter;

	/**
	 * Set only by the three-argument constructor; false otherwise.
	 */
	private boolean fOnlineTestMode;

	public SimulationSpinner(InputBlock block,
			AbstractInputSimulationParameter parameter) {
		super();

		fSimulationParameter = parameter;
		setSliderActive(true);

		// The int casts truncate fractional limits and values toward zero, e.g. 9.7 becomes 9.
		setMax((int) parameter.getMaxValue());
		setMin((int) parameter.getMinValue());
		setValue((int) parameter.getExternAnalogValue());

		setLabel(block.getNumberString());
		// Registers itself so user edits reach spinnerChanged and are written to the parameter.
		addNumericSpinnerListener(this);
		CSH.setHelpIDString(this, "toolbar.simulation.analogButton");
	}

	/** Constructor with online test mode flag */
	public SimulationSpinner(InputBlock block,
			AnalogInputSimulationParameter simulationParameter,
			boolean onlineTestMode) {
		this(block, simulationParameter);
		fOnlineTestMode = onlineTestMode;
	}

	public void parameterSet(Parameter parameter, String newParameterText) {
		AbstractInputSimulationParameter simParam = (AbstractInputSimulationParameter) parameter;
		int min = (int) simParam.getMinValue();
		int max = (int) simParam.getMaxValue();
		int value = (int) simParam.getExternAnalogValue();
		// Widens the range so it contains the value, e.g. min 0, max 1000 and value 1200 give a
		// range of 0 to 1200.
		if (fOnlineTestMode) {
			min = Math.min(min, value);
			max = Math.max(max, value);
		}

		// The range is updated before the value so the new value already fits within it.
		if (getMin() != min || getMax() != max) {
			setMinMax(min, max);
		}
		if (getValue() != value) {
			setValue(value);
		}
		setSpecificTooltip();
	}

	private void setSpecificTooltip() {
		String toolTip = Language.getString("dialog.switch.frequency",
				"Frequency");
		AbstractInputSimulationParameter simulationParameter = getSimulationParameter();
		// Frequency stays the tooltip unless the switch mode is 4.
		if (simulationParameter.getSwitchMode() == 4) {
			if (fOnlineTestMode) {
				toolTip = Language.getString(
						"simulation.analogButton.internValue",
						"Internal value (0-1000)");

			} else if (simulationParameter instanceof AnalogInputSimulationParameter) {
				Measurement.Sensor sensor = ((AnalogInputSimulationParameter) simulationParameter)
						.getSensor();
				// A missing sensor and the no-sensor type are treated alike.
				if ((sensor == null) || (sensor instanceof Measurement.SensorNoSensor)) {
					// no sensor configured
					toolTip = Language.getString(
							"simulation.analogButton.internValue",
							"Internal Value");
				} else {
					toolTip = Language.getString(
							"simulation.analogButton.externValue",
							"Physical value");
				}
			}
		}
		setToolTipText(toolTip);
	}

	public void spinnerChanged(SpinnerChangedEvent se) {
		fSimulationParameter.setExternAnalogValue(getValue());
	}

	/**
	 * @return Returns the SimulationParameter.
	 */
	public AbstractInputSimulationParameter getSimulationParameter() {
		return fSimulationParameter;
	}
}
