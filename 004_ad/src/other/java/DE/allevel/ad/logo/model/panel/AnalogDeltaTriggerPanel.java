/*
 * Edits an analog delta trigger parameter with a measurement panel, a titled Delta group holding
 * an On spinner and a Delta spinner, and a decimal-place panel, all stacked vertically.
 * loadFieldContents binds the measurement panel to the parameter's measurement and copies the
 * delta and on properties into the spinners. storeFieldContents writes the spinner values back
 * through setDelta and setOnTrigger. checkChanged compares the spinner values with getDelta and
 * getOnTrigger, and checkFieldContents validates the spinners, measurement and decimal places.
 * Each of these steps runs the superclass step first.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.MeasurementPanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogDeltaTriggerParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class AnalogDeltaTriggerPanel extends AbstractProtectionPanel {

	private MeasurementPanel fMeasurementPanel;
	private DecimalPlacePanel fDecimalPlacesPanel;
	private JLabel fLblOnDescription;
	private EditableNumericSpinner fOnSpinner;
	private JLabel fLblDeltaDescription;
	private EditableNumericSpinner fDeltaSpinner;

	/**
	 * Constructor of the class AnalogDeltaTriggerPanel.
	 * 
	 * @param panels
	 * @param parameterReference
	 * @param simulationMode
	 */
	public AnalogDeltaTriggerPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
		initComponents();
	}

	/**
	 * Init the screen components for the AnalogDeltaTrigger.
	 */
	private void initComponents() {

		VerticalRasterPanel parameterPanel = new VerticalRasterPanel();
		fMeasurementPanel = new MeasurementPanel();
		parameterPanel.add(fMeasurementPanel);

		LogoSettingTitlePanel titlePanel = new LogoSettingTitlePanel("raster.titlepanel.delta", "Delta");

		// The two rows share one vertical panel, so the On row sits above the Delta row inside the
		// titled group.
		VerticalRasterPanel verpan = new VerticalRasterPanel();
		HorizontalRasterPanel onPan = new HorizontalRasterPanel();
		HorizontalRasterPanel diffPan = new HorizontalRasterPanel();
		verpan.add(onPan);
		verpan.add(diffPan);
		titlePanel.getContentPane().add(verpan);
		parameterPanel.add(titlePanel);

		// On Part
		fLblOnDescription = new JLabel("On");
		// Both labels get the same 72-pixel width and right alignment, so their colons line up and
		// the two spinners start at the same column.
		fLblOnDescription.setPreferredSize(new Dimension(72, 16));
		fLblOnDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		onPan.add(fLblOnDescription);
		fOnSpinner = new EditableNumericSpinner();
		// Six columns set the width of the spinner's text field; the Delta spinner uses the same
		// width.
		fOnSpinner.setColumns(6);
		onPan.add(fOnSpinner);

		// Delta Part
		fLblDeltaDescription = new JLabel("Delta");
		fLblDeltaDescription.setPreferredSize(new Dimension(72, 16));
		fLblDeltaDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		diffPan.add(fLblDeltaDescription);

		fDeltaSpinner = new EditableNumericSpinner();
		fDeltaSpinner.setColumns(6);
		diffPan.add(fDeltaSpinner);

		// Add the decimal Place Panel
		fDecimalPlacesPanel = new DecimalPlacePanel();
		parameterPanel.add(fDecimalPlacesPanel);

		addParameterPane(parameterPanel);
	}

	/**
	 * This method initializes the panel.
	 */
	public void loadFieldContents() {

		super.loadFieldContents();

		AnalogDeltaTriggerParameter analogDeltaTriggerParameter = (AnalogDeltaTriggerParameter) fParameterReference;
		// The model must be set before loadFieldContents, which reads the measurement settings
		// from it.
		fMeasurementPanel.setModel(analogDeltaTriggerParameter.getMeasurement());

		// Load MeasurementSettings
		try {
			// A ProgramException is only printed, so the spinners and decimal places still load.
			fMeasurementPanel.loadFieldContents();
		} catch (ProgramException e) {
			e.printStackTrace();
		}

		// Load the delta trigger data
		fDeltaSpinner.setProperties(analogDeltaTriggerParameter.getDeltaProperties());

		// Load the on trigger data
		fOnSpinner.setProperties(analogDeltaTriggerParameter.getOn().getIntValueProperties());

		// Load the decimalplaces
		fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
		// This reads the decimal places from the Analog bound on the line above.
		fDecimalPlacesPanel.loadFieldContents();
	}

	/**
	 * Stores the data into the AnalogDeltaTriggerParameter.
	 */
	public void storeFieldContents() {
		super.storeFieldContents();
		// The measurement and decimal places are stored before the delta and on values are written
		// back.
		AnalogDeltaTriggerParameter analogDeltaTriggerParameter = (AnalogDeltaTriggerParameter) fParameterReference;

		// Store the measurement
		fMeasurementPanel.storeFieldContents();

		// Store the decimal Place setting
		fDecimalPlacesPanel.storeFieldContents();

		// Store the delta and on values
		analogDeltaTriggerParameter.setDelta(fDeltaSpinner.getValue());
		// The On spinner value goes to setOnTrigger, which is the same value that checkChanged
		// compares against getOnTrigger.
		analogDeltaTriggerParameter.setOnTrigger(fOnSpinner.getValue());
	}

	/**
	 * Set the labels for the AnalogDelta-Trigger.
	 */
	public void setLabels() {
		super.setLabels();
		fMeasurementPanel.setLabels();
		fLblOnDescription.setText(Language.getString("dialog.parameter.analog.on", "On") + ":");
		fLblDeltaDescription.setText(Language.getString("dialog.parameter.analog.delta", "Delta") + ":");
		fDecimalPlacesPanel.setLabels();
	}

	/**
	 * Checks if the settings were modified.
	 * 
	 * @return true if changed
	 */
	public boolean checkChanged() {
		AnalogDeltaTriggerParameter analogDeltaTriggerParameter = (AnalogDeltaTriggerParameter) fParameterReference;
		// Change detection mirrors storeFieldContents: a spinner value differing from getDelta or
		// getOnTrigger counts as a change. The chain stops at the first change found.
		return super.checkChanged() || fMeasurementPanel.checkChanged() || (fDeltaSpinner.getValue() != analogDeltaTriggerParameter.getDelta())
				|| (fOnSpinner.getValue() != analogDeltaTriggerParameter.getOnTrigger()) || fDecimalPlacesPanel.checkChanged();
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	public boolean checkFieldContents() {
		// The chain stops at the first failed check, so both spinners are validated before the
		// measurement and decimal places are looked at.
		return super.checkFieldContents() && fDeltaSpinner.checkValue(true) && fOnSpinner.checkValue(true) && fMeasurementPanel.checkFieldContents()
				&& fDecimalPlacesPanel.checkFieldContents();
	}


}
