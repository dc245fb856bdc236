package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.DoubleNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.TopRasterTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.model.AnalogInputSimulationParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * 
 * This panel allows to simulate the behavior of the analog inputs of the logo
 * box
 * 
 */
public class AnalogInputSimulationPanel extends SimulationParameterPanel {

	protected JLabel fSwitchLabel;

	/**
	 * current analog value
	 */
	protected DoubleNumericSpinner fCurrentValue;
	/**
	 * min and max value for simulated analog value
	 */
	protected DoubleNumericSpinner fMinValue, fMaxValue;

	protected JLabel fCurrentLabel, fMinLabel, fMaxLabel;
	/**
	 * check box for auto measurement range
	 */
	protected JCheckBox fAutoRangeCheckBox;

	/**
	 * Creates no components, so every other method of this panel needs the constructor that runs
	 * initComponents.
	 */
	public AnalogInputSimulationPanel() {

	}

	public AnalogInputSimulationPanel(Vector panels,
			Parameter parameterReference) {
		super(panels, parameterReference);
		initComponents();
	}

	public AnalogInputSimulationPanel(Vector panels,
			Parameter parameterReference, boolean simulationMode) {
		this(panels, parameterReference);
	}

	/**
	 * valid all fields, check for valid values in min, max, and current value
	 * fields
	 * 
	 */
	@Override
	public boolean checkFieldContents() {
		// Checks run in order min, max, current; the first failing spinner gets the focus and the
		// rest are not checked.
		if (!fMinValue.checkValue(true, "[Min] - "))
		{
			fMinValue.requestFocus();
			return false;
		}

		if (!fMaxValue.checkValue(true, "[Max] - "))
		{
			fMaxValue.requestFocus();
			return false;
		}

		if (!fCurrentValue.checkValue(true, "[Value] - "))
		{
			fCurrentValue.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * enables/disables the min max fields according to the state of the auto
	 * range check box
	 */
	private void enableDisableMinMax() {
		// Only min and max are locked in auto range; the current value stays editable.
		boolean autoRange = fAutoRangeCheckBox.isSelected();
		// labels
		fMinLabel.setEnabled(!autoRange);
		fMaxLabel.setEnabled(!autoRange);
		// spinner
		fMinValue.setEnabled(!autoRange);
		fMaxValue.setEnabled(!autoRange);

	}

	/**
	 * creates and initializes screen components
	 * 
	 */
	protected void initComponents() {
		// The title panel is added without a constraint, so it fills the BorderLayout center.
		setLayout(new BorderLayout());
		// instantiate all fields
		// spinners
		fCurrentValue = new DoubleNumericSpinner();
		fMinValue = new DoubleNumericSpinner();
		fMaxValue = new DoubleNumericSpinner();
		// checkbox
		fAutoRangeCheckBox = new JCheckBox("Auto range");
		fAutoRangeCheckBox.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 8,
				RasterConstants.JCHECK_BOX_HEIGHT));

		fCurrentLabel = new JLabel("Current value:");
		fMinLabel = new JLabel("Minimal value");
		fMaxLabel = new JLabel("Maximal value");

		fCurrentLabel.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 2, RasterConstants.LABEL_HEIGHT));
		fCurrentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		fMinLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE
				* 2, RasterConstants.LABEL_HEIGHT));
		fMinLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		fMaxLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE
				* 2, RasterConstants.LABEL_HEIGHT));
		fMaxLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		// now place all the components on the screen
		// outermost panel is the titled raster panel
		TopRasterTitlePanel titlePanel = new TopRasterTitlePanel(
				"dialog.switch.mode", "Mode");

		// this panel contains all the other panels
		VerticalRasterPanel vPanel = new VerticalRasterPanel();

		// add it to titlePanel
		titlePanel.getContentPane().add(vPanel);

		// create panels with fields
		HorizontalRasterPanel currentRow = new HorizontalRasterPanel();
		HorizontalRasterPanel autoRangeRow = new HorizontalRasterPanel();
		HorizontalRasterPanel minRow = new HorizontalRasterPanel();
		HorizontalRasterPanel maxRow = new HorizontalRasterPanel();

		// add Labels and fields to rows
		currentRow.add(fCurrentLabel);
		currentRow.add(fCurrentValue);
		autoRangeRow.addHorizontalRasterGaps(3);
		autoRangeRow.add(fAutoRangeCheckBox);
		minRow.add(fMinLabel);
		minRow.add(fMinValue);
		maxRow.add(fMaxLabel);
		maxRow.add(fMaxValue);

		// add rows to vPanel
		vPanel.add(currentRow);
		vPanel.add(autoRangeRow);
		vPanel.add(minRow);
		vPanel.add(maxRow);

		// add outermost title panel to this panel
		add(titlePanel);

		// add listener to auto range check box
		fAutoRangeCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Presets are applied only when auto range is switched on; switching it off keeps
				// whatever values are shown.
				enableDisableMinMax();
				// set presets
				if (fAutoRangeCheckBox.isSelected()) {
					fMaxValue.setValue(1000.0);
					fMinValue.setValue(0.0);
					fCurrentValue.setValue(0.0);
				}
			}
		});

		// add listener to Minimum Value Spinner to set the value of the current
		// value and the maximum value
		fMinValue.addNumericSpinnerListener(new NumericSpinnerListener() {
			public void spinnerChanged(SpinnerChangedEvent se) {
				// The new min becomes the lower bound of both the current value and max. Example:
				// raising min to 50 while current is 20 moves current to 50.
				fCurrentValue.setMin(fMinValue.getValue());
				fMaxValue.setMin(fMinValue.getValue());
				if (fMinValue.getValue() > fCurrentValue.getValue())
					fCurrentValue.setValue(fMinValue.getValue());
			}
		});

		// add listener to Maximum Value Spinner to set the value of the current
		// value and the minimum value

		fMaxValue.addNumericSpinnerListener(new NumericSpinnerListener() {
			public void spinnerChanged(SpinnerChangedEvent se) {
				// The new max becomes the upper bound of both the current value and min. Example:
				// lowering max to 80 while current is 120 moves current to 80.
				fCurrentValue.setMax(fMaxValue.getValue());
				fMinValue.setMax(fMaxValue.getValue());
				if (fMaxValue.getValue() < fCurrentValue.getValue())
					fCurrentValue.setValue(fMaxValue.getValue());
			}
		});
	}

	/**
	 * loads field contents from parameter
	 */
	@Override
	public void loadFieldContents() {
		// cast parameter-reference to its exact type
		AnalogInputSimulationParameter inputSimulationParameter = (AnalogInputSimulationParameter) fParameterReference;
		// load fields from parameter
		// check box auto range
		fAutoRangeCheckBox.setSelected(inputSimulationParameter
				.isAutoMeasurementRange());
		// spinners
		fCurrentValue.setProperties(inputSimulationParameter
				.getExternAnalogValueProperties());
		// setSelected on the check box fires no ActionEvent, so loading never applies the auto
		// range presets and the enabled state is refreshed by the explicit call below.
		fMinValue
				.setProperties(inputSimulationParameter.getMinValueProperties());
		fMaxValue
				.setProperties(inputSimulationParameter.getMaxValueProperties());
		// check if min and  max fields need to be enabled/disabled
		enableDisableMinMax();
	}

	/**
	 * loads labels
	 */
	@Override
	public void setLabels() {
		// Replaces the texts set in initComponents; only the current value label gets a colon
		// appended.
		fAutoRangeCheckBox.setText(Language.getString("dialog.switch.autoRange",
				"Auto range"));
		fCurrentLabel.setText(Language.getString("dialog.switch.currentValue",
				"Current Value") + ":");
		fMinLabel.setText(Language.getString("dialog.switch.minValue.long",
				"Minimaler Wert"));
		fMaxLabel.setText(Language.getString("dialog.switch.maxValue.long",
				"Maximaler Wert"));

	}

	/**
	 * stores screen components in corresponding parameter fields
	 */
	@Override
	public void storeFieldContents() {
		// cast parameter-reference to its exact type
		AnalogInputSimulationParameter inputSimulationParameter = (AnalogInputSimulationParameter) fParameterReference;

		// Listeners are notified twice: first with only the new current value applied, then again
		// after auto range, min and max are stored.
		inputSimulationParameter.setExternAnalogValue(fCurrentValue.getValue());
		inputSimulationParameter.fireParameterSetEvent();

		inputSimulationParameter.setAutoMeasurementRange(fAutoRangeCheckBox
				.isSelected());
		inputSimulationParameter.setMinValue(fMinValue.getValue());
		inputSimulationParameter.setMaxValue(fMaxValue.getValue());

		inputSimulationParameter.fireParameterSetEvent();
	}

	/**
	 * checks if something in the screen fields has been edited
	 */
	@Override
	public boolean checkChanged() {
		// cast parameter-reference to its exact type
		AnalogInputSimulationParameter inputSimulationParameter = (AnalogInputSimulationParameter) fParameterReference;

		// Doubles are compared with ==, so any difference, however small, between a field and the
		// stored value counts as a change.
		if (fAutoRangeCheckBox.isSelected() == inputSimulationParameter
				.isAutoMeasurementRange()
				&& fCurrentValue.getValue() == inputSimulationParameter
						.getExternAnalogValue()
				&& fMinValue.getValue() == inputSimulationParameter
						.getMinValue()
				&& fMaxValue.getValue() == inputSimulationParameter
						.getMaxValue()) {
			return false;
		} else {
			return true;
		}
	}

}
