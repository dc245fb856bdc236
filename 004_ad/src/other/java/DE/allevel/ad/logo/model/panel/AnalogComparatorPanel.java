package DE.allevel.ad.logo.model.panel;

import CH.ifa.draw.util.BorderUtil;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferenceRasterGroupPanel;
import DE.allevel.ad.logo.dialog.comp.MeasurementPanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogComparatorParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * This class implements the analog comparator parameter panel.
 */
public class AnalogComparatorPanel extends AbstractProtectionPanel {

	private DecimalPlacePanel fDecimalPlacesPanel;
	private EditableNumericSpinner fTriggerSpinner;
	private IntegerOrReferenceRasterGroupPanel fOnTrigger, fOffTrigger;
	private TitledBorder fTriggerBorder;
	private LogoSettingTitlePanelWithoutSouthGap fTriggerPanel;
	private JLabel fLblTrigger;
	private MeasurementPanel fMeasurementPanel;

	/**
	 * Constructor of the class AnalogComparatorPanel.
	 * 
	 * @param panels
	 * @param parameterReference
	 * @param simulationMode
	 */
	public AnalogComparatorPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		// The superclass must finish first: initComponents reads isValueOrReference from the
		// parameter.
		super(panels, parameterReference, simulationMode);
		initComponents(parameterReference);
	}

	/**
	 * Init the components of this parameter panel.
	 * 
	 * @param parameterReference
	 */
	private void initComponents(Parameter parameterReference) {

		VerticalRasterPanel parameterPanel = new VerticalRasterPanel();
		BorderUtil.showBorder(parameterPanel, Color.blue);

		// Measurement border
		fMeasurementPanel = new MeasurementPanel();
		BorderUtil.showBorder(fMeasurementPanel, Color.cyan);
		parameterPanel.add(fMeasurementPanel);

		// On Trigger part
		fOnTrigger = new IntegerOrReferenceRasterGroupPanel("raster.titlepanel.on", "On");
		fOnTrigger.setPreferredSize(new Dimension(420, 60));
		// The reference choice is shown only when the parameter allows a value or a reference.
		fOnTrigger.setReferenceVisability((parameterReference).isValueOrReference());

		// Off Trigger part
		fOffTrigger = new IntegerOrReferenceRasterGroupPanel("raster.titlepanel.off", "Off");
		fOffTrigger.setPreferredSize(new Dimension(420, 60));
		fOffTrigger.setReferenceVisability((parameterReference).isValueOrReference());

		// Single Trigger part
		fTriggerSpinner = new EditableNumericSpinner();

		// Placeholder text. setLabels replaces it with the localized trigger label.
		fLblTrigger = new JLabel("Schwellwert");
		fTriggerPanel = new LogoSettingTitlePanelWithoutSouthGap("raster.titlepanel.threshold", "Threshold");
		// Added empty. loadFieldContents fills it with either the on/off groups or the single
		// spinner.
		parameterPanel.add(fTriggerPanel);

		fOnTrigger.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		fOffTrigger.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

		// Add the DecimalPlacePanel
		fDecimalPlacesPanel = new DecimalPlacePanel();
		BorderUtil.showBorder(fDecimalPlacesPanel, Color.red);
		parameterPanel.add(fDecimalPlacesPanel);

		// finally add the parameterPanel to the parameterpane
		addParameterPane(parameterPanel);

	}

	/**
	 * Checks if the parameter has been changed.
	 * 
	 * @return true if changed
	 */
	public boolean checkChanged() {
		// Only the controls for the current trigger mode are compared. The unused mode's controls
		// never count as a change.
		AnalogComparatorParameter analogComparatorParameter = (AnalogComparatorParameter) fParameterReference;
		if (fMeasurementPanel.checkChanged()) {
			return true;
		}
		if (analogComparatorParameter.isOnOffAvailable()) {
			if (fOnTrigger.checkChanged() || fOffTrigger.checkChanged()) {
				return true;
			}
		} else {
			if (fTriggerSpinner.checkChanged()) {
				return true;
			}
		}
		if (fDecimalPlacesPanel.checkChanged()) {
			return true;
		}

		return super.checkChanged();
	}

	/**
	 * Same mode split as checkChanged. The unused trigger controls are not validated.
	 */
	public boolean checkFieldContents() {
		AnalogComparatorParameter analogComparatorParameter = (AnalogComparatorParameter) fParameterReference;

		if (!fMeasurementPanel.checkValue(true)) {
			return false;
		}
		if (analogComparatorParameter.isOnOffAvailable()) {
			if (!fOnTrigger.checkValue(true) || !fOffTrigger.checkValue(true)) {
				return false;
			}
		} else {
			if (!fTriggerSpinner.checkValue(true)) {
				return false;
			}
		}
		if (!fDecimalPlacesPanel.checkFieldContents()) {
			return false;
		}
		return super.checkFieldContents();
	}

	/**
	 * This method sets the trigger panel if the On Off trigger is set.
	 */
	private void setOnOffTrigger() {

		// Stacks the on group above the off group inside the threshold panel.
		VerticalRasterPanel verpan = new VerticalRasterPanel();
		fTriggerPanel.getContentPane().add(verpan);
		verpan.add(fOnTrigger);
		verpan.add(fOffTrigger);
	}

	/**
	 * This method sets the trigger panel if the single trigger is set.
	 */
	private void setSingleTrigger() {

		// Clears earlier content so that repeated loads do not add another row.
		fTriggerPanel.getContentPane().removeAll();

		HorizontalRasterPanel hpan = new HorizontalRasterPanel();
		fTriggerPanel.getContentPane().add(hpan);
		hpan.add(fLblTrigger);
		hpan.add(fTriggerSpinner);

	}

	/**
	 * Load all content from its parameter logic ({@link AnalogComparatorParameter}) object into the graphical model.
	 */
	public void loadFieldContents() {

		super.loadFieldContents();
		AnalogComparatorParameter analogComparatorParameter = (AnalogComparatorParameter) fParameterReference;
		// The model has to be set before the measurement panel loads.
		fMeasurementPanel.setModel(analogComparatorParameter.getMeasurement());

		// Load the measurement settings
		try {
			fMeasurementPanel.loadFieldContents();
		} catch (ProgramException e) {
			e.printStackTrace();
		}

		WiringDiagram wiringDiagram = ((BlockParameter) fParameterReference).getBlock().getWiringDiagram();
		// The own block is excluded, so a trigger cannot reference its own block.
		Block notIncluded = ((BlockParameter) fParameterReference).getBlock();

		// A list holding all blocks of the wiring diagram, except this one, which can be referenced
		ArrayList blocksForReference = wiringDiagram.getBlocksForReference(notIncluded, true);

		// Loading of the OnOff TriggerPanels (value / reference)
		fOnTrigger.setReferenceList(blocksForReference);
		fOffTrigger.setReferenceList(blocksForReference);

		// Load the DecimalPlaces
		fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
		fDecimalPlacesPanel.loadFieldContents();

		// Load single or on/off trigger
		if (analogComparatorParameter.isOnOffAvailable()) {
			setOnOffTrigger();
			fOnTrigger.setProperties(analogComparatorParameter.getOnTrigger());
			fOffTrigger.setProperties(analogComparatorParameter.getOffTrigger());

		} else {
			setSingleTrigger();
			// In single mode the spinner shows the on properties only.
			fTriggerSpinner.setProperties(analogComparatorParameter.getOnProperties());
		}
	}

	/**
	 * Set all labels.
	 */
	public void setLabels() {
		super.setLabels();
		fMeasurementPanel.setLabels();
		fLblTrigger.setText(Language.getString("dialog.parameter.analogTrigger.triggerBorder", "Trigger") + ":");
		fOnTrigger.setTitle(Language.getString("dialog.parameter.analog.on", "On"));
		fOffTrigger.setTitle(Language.getString("dialog.parameter.analog.off", "Off"));
		fDecimalPlacesPanel.setLabels();
	}

	/**
	 * Write all values of the panel into the logic.
	 */
	public void storeFieldContents() {
		super.storeFieldContents();
		AnalogComparatorParameter analogComparatorParameter = (AnalogComparatorParameter) fParameterReference;

		fMeasurementPanel.storeFieldContents();

		// Set OnOffTrigger or single trigger
		if (analogComparatorParameter.isOnOffAvailable()) {
			analogComparatorParameter.setOnProperties(fOnTrigger.getValue());
			analogComparatorParameter.setOffProperties(fOffTrigger.getValue());
		} else {
			// In single mode the one spinner value is written to both on and off, so the two
			// thresholds are always equal.
			analogComparatorParameter.setOn(fTriggerSpinner.getValue());
			analogComparatorParameter.setOff(fTriggerSpinner.getValue());
		}

		// Store the DecimalPlaces
		fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
		fDecimalPlacesPanel.storeFieldContents();
	}


}
