/*
 * Edits an analog watchdog parameter: a measurement range, a delta trigger and the number of
 * decimal places. initComponents builds the layout and checks whether the block's hardware
 * supports "analogWatchdogWithTwoDelta". It then shows either one numeric spinner or a pair of
 * value-or-reference fields, and hides the other set. The later methods read the visibility of
 * fDeltaTriggerSpinner to decide which set is live, so that visibility must not be changed on its
 * own.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferencePanel;
import DE.allevel.ad.logo.dialog.comp.MeasurementPanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogWatchdogParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPanel;

public class AnalogWatchdogPanel extends AbstractProtectionPanel {

	/**
	 * initComponents creates these in the constructor, and the methods below use them without null
	 * checks.
	 */
	private MeasurementPanel fMeasurementPanel;
	private DecimalPlacePanel fDecimalPlacesPanel;

	private javax.swing.JLabel fLblDeltaTriggerDescription;
	private javax.swing.JLabel fLblDeltaTriggerDescription01;
	private javax.swing.JLabel fLblDeltaTriggerDescription02;
	
	
	private EditableNumericSpinner fDeltaTriggerSpinner;
	private IntegerOrReferencePanel fDeltaTriggerSpinner01;
	private IntegerOrReferencePanel fDeltaTriggerSpinner02;
	

	public AnalogWatchdogPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
		// The cast requires an AnalogWatchdogParameter, whose block and isValueOrReference flag
		// shape the panel.
		initComponents((AnalogWatchdogParameter)parameterReference);
	}


	private void initComponents(AnalogWatchdogParameter parameterReference) {

		// Stacks three rows: measurement range at the top, the trigger grid below it, and decimal
		// places at the bottom.
		javax.swing.JPanel jPanel = new JPanel(new GridBagLayout());

		// ****************************************
		// the measurement panel
		fMeasurementPanel = new MeasurementPanel();
		java.awt.GridBagConstraints lConstraints = new java.awt.GridBagConstraints();
		lConstraints.gridx = 0;
		lConstraints.gridy = 0;
		lConstraints.weightx = 1.0d;
		// weighty 0 keeps the range at its natural height and leaves extra vertical space to the
		// decimal places row, which has weighty 1.0.
		lConstraints.weighty = 0.0d;
		lConstraints.fill = GridBagConstraints.BOTH;
		jPanel.add(fMeasurementPanel, lConstraints);

		// ****************************************
		JPanel edgeTriggers = new JPanel();
		edgeTriggers.setLayout(new GridBagLayout());

		// CODE FOR ONE DELTA
		
		// ****************************************
		// label for delta trigger
		fLblDeltaTriggerDescription = new javax.swing.JLabel("Trigger (delta)");
		lConstraints = new GridBagConstraints();
		lConstraints.gridx = 0;
		lConstraints.gridy = 0;
		lConstraints.weighty = 1.0d;
		lConstraints.insets = new Insets(5,5,5,5);
		edgeTriggers.add(fLblDeltaTriggerDescription, lConstraints);

		// ****************************************
		// spinner for delta trigger
		fDeltaTriggerSpinner = new EditableNumericSpinner();
		// Six columns sets the spinner's preferred text width.
		fDeltaTriggerSpinner.setColumns(6);
		lConstraints = new GridBagConstraints();
		lConstraints.gridx = 1;
		lConstraints.gridy = 0;
		lConstraints.weightx = 1.0d;
		lConstraints.weighty = 1.0d;
		lConstraints.insets = new Insets(5,5,5,5);
		edgeTriggers.add(fDeltaTriggerSpinner, lConstraints);

	
		
		// CODE FOR TWO DELTAS
		
		// ****************************************
		// label for delta trigger
		fLblDeltaTriggerDescription01 = new javax.swing.JLabel("Trigger (delta)");
		lConstraints = new GridBagConstraints();
		lConstraints.gridx = 0;
		lConstraints.gridy = 0;
		lConstraints.weighty = 1.0d;
		lConstraints.insets = new Insets(5,5,5,5);
		edgeTriggers.add(fLblDeltaTriggerDescription01, lConstraints);

		// ****************************************
		// spinner for delta trigger
		fDeltaTriggerSpinner01 = new IntegerOrReferencePanel();
		// The parameter's isValueOrReference decides whether the reference choice is offered.
		fDeltaTriggerSpinner01.setReferenceVisability(parameterReference.isValueOrReference());
		fDeltaTriggerSpinner01.setBounds(121, 16, 70, 22);
		
		lConstraints = new GridBagConstraints();
		lConstraints.gridx = 1;
		lConstraints.gridy = 0;
		lConstraints.weightx = 1.0d;
		lConstraints.weighty = 1.0d;
		lConstraints.insets = new Insets(5,5,5,5);
		edgeTriggers.add(fDeltaTriggerSpinner01, lConstraints);


		// *****************
		edgeTriggers.setLayout(new GridBagLayout());
		
		// ****************************************
		// label for delta trigger
		fLblDeltaTriggerDescription02 = new javax.swing.JLabel("Trigger (delta)");
		lConstraints = new GridBagConstraints();
		lConstraints.gridx = 0;
		// The second delta pair goes in row 1, below whichever row-0 pair is visible.
		lConstraints.gridy = 1;
		lConstraints.weighty = 1.0d;
		lConstraints.insets = new Insets(5,5,5,5);
		edgeTriggers.add(fLblDeltaTriggerDescription02, lConstraints);

		// ****************************************
		// spinner for delta trigger
		fDeltaTriggerSpinner02 = new IntegerOrReferencePanel();
		fDeltaTriggerSpinner02.setReferenceVisability(parameterReference.isValueOrReference());
		fDeltaTriggerSpinner02.setBounds(121, 16, 70, 22);
		
		lConstraints = new GridBagConstraints();
		lConstraints.gridx = 1;
		lConstraints.gridy = 1;
		lConstraints.weightx = 1.0d;
		lConstraints.weighty = 1.0d;
		lConstraints.insets = new Insets(5,5,5,5);
		edgeTriggers.add(fDeltaTriggerSpinner02, lConstraints);
		
		
		// *****************
		lConstraints = new java.awt.GridBagConstraints();
		lConstraints.gridx = 0;
		lConstraints.gridy = 1;
		lConstraints.weightx = 1.0d;
		lConstraints.weighty = 0.0d;
		// A WEST anchor without fill keeps the trigger grid at its natural size against the left
		// edge.
		lConstraints.anchor = GridBagConstraints.WEST;
		jPanel.add(edgeTriggers, lConstraints);

		// ****************************************
		// the decimal places
		fDecimalPlacesPanel = new DecimalPlacePanel();
		java.awt.GridBagConstraints decimalPlacesConstraints = new java.awt.GridBagConstraints();
		decimalPlacesConstraints.gridx = 0;
		decimalPlacesConstraints.gridy = 2;
		// The SOUTHWEST anchor with weighty 1.0 places decimal places at the bottom-left, with 5
		// pixels of inset on each side.
		decimalPlacesConstraints.anchor = GridBagConstraints.SOUTHWEST;
		decimalPlacesConstraints.weighty = 1.0d;
		decimalPlacesConstraints.gridwidth = 2;
		decimalPlacesConstraints.insets = new java.awt.Insets(0,5,0,5);
		jPanel.add(fDecimalPlacesPanel, decimalPlacesConstraints);


		// ****************************************
		// add the parameter panel
		addParameterPane(jPanel);

		
		// For example, on hardware with this feature fDeltaTriggerSpinner.isVisible() becomes
		// false, so storeFieldContents and checkChanged use the two reference fields instead.
		if(parameterReference.getBlock().getHardware().supports("analogWatchdogWithTwoDelta")) {
			fLblDeltaTriggerDescription.setVisible(false);
			fDeltaTriggerSpinner.setVisible(false);
		}
		 else {
			fLblDeltaTriggerDescription01.setVisible(false);;
			fDeltaTriggerSpinner01.setVisible(false);;
			fLblDeltaTriggerDescription02.setVisible(false);;
			fDeltaTriggerSpinner02.setVisible(false);;
		}
		
		
	}


	public void loadFieldContents() {
		super.loadFieldContents();
		AnalogWatchdogParameter analogWatchdogParameter = (AnalogWatchdogParameter) fParameterReference;
		// The measurement panel gets its model only here, so it has none until loadFieldContents
		// runs.
		fMeasurementPanel.setModel(analogWatchdogParameter.getMeasurement()
				);
		try {
			// A ProgramException is printed, and loading continues with the remaining fields.
			fMeasurementPanel.loadFieldContents();
		} catch (ProgramException e) {
			e.printStackTrace();
		}
		
    WiringDiagram wiringDiagram = ((BlockParameter) fParameterReference).getBlock().getWiringDiagram();
    Block nonIncludedBlock = ((BlockParameter) fParameterReference).getBlock();
    // The parameter's own block is passed in, and the resulting list serves both reference fields.
    ArrayList blocksForReference = wiringDiagram.getBlocksForReference(nonIncludedBlock, true);
		
		getFDeltaTriggerSpinner01().setReferenceList(blocksForReference);
    getFDeltaTriggerSpinner02().setReferenceList(blocksForReference);

		
		fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
		fDecimalPlacesPanel.loadFieldContents();

		
		
		// All three trigger fields are filled whichever set is visible. The single spinner takes
		// getDeltaProperties, and the pair takes getDeltaTrigger01 and getDeltaTrigger02.
		fDeltaTriggerSpinner.setProperties(analogWatchdogParameter.getDeltaProperties());
		fDeltaTriggerSpinner01.setProperties(analogWatchdogParameter.getDeltaTrigger01());
		fDeltaTriggerSpinner02.setProperties(analogWatchdogParameter.getDeltaTrigger02());
		
		fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
		fDecimalPlacesPanel.loadFieldContents();

	}


	public void storeFieldContents() {
		super.storeFieldContents();
		AnalogWatchdogParameter analogWatchdogParameter = (AnalogWatchdogParameter) fParameterReference;
		fMeasurementPanel.storeFieldContents();
		
		fDecimalPlacesPanel.storeFieldContents();

		// In single-delta mode the one spinner value is written to both delta01 and delta02, so
		// the two stored deltas are equal. In two-delta mode each field writes its own value.
		if(fDeltaTriggerSpinner.isVisible()) {
			analogWatchdogParameter.setDelta01(fDeltaTriggerSpinner.getValue());
			analogWatchdogParameter.setDelta02(fDeltaTriggerSpinner.getValue());;
		}
		else {
			analogWatchdogParameter.setDelta01(fDeltaTriggerSpinner01.getValue());
			analogWatchdogParameter.setDelta02(fDeltaTriggerSpinner02.getValue());
		}

	}


	public void setLabels() {
		super.setLabels();
		fMeasurementPanel.setLabels();
		// Every label gets its localized text, including the labels of the hidden set.
		fLblDeltaTriggerDescription.setText(Language.getString(
				"dialog.parameter.analogWatchdog.trigger",
				"Trigger (delta)"));
		
		fLblDeltaTriggerDescription01.setText(Language.getString(
				"dialog.parameter.analogWatchdog.trigger01",
				"Trigger1 (delta)"));
		
		fLblDeltaTriggerDescription02.setText(Language.getString(
				"dialog.parameter.analogWatchdog.trigger02",
				"Trigger2 (delta)"));

		fDecimalPlacesPanel.setLabels();
	}


	public boolean checkChanged() {

		AnalogWatchdogParameter analogWatchdogParameter = (AnalogWatchdogParameter) fParameterReference;
		
		boolean triggerChanged;
		// Single-delta mode compares the stored getDelta with the spinner value. Two-delta mode
		// asks each reference field whether it changed and stops at the first that did.
		if(fDeltaTriggerSpinner.isVisible()) {
			triggerChanged = analogWatchdogParameter.getDelta() != fDeltaTriggerSpinner.getValue();
		}
		else {
			triggerChanged = fDeltaTriggerSpinner01.checkChanged() || fDeltaTriggerSpinner02.checkChanged();
		}

		// Evaluation stops at the first true term, so the range and decimal checks are skipped
		// once the inherited check or the trigger reports a change.
		return super.checkChanged()
				|| triggerChanged
				|| fMeasurementPanel.checkChanged()
				|| fDecimalPlacesPanel.checkChanged();
	}


	public boolean checkFieldContents() {
		// All three trigger fields are validated whichever set is visible, and validation stops at
		// the first field that fails.
		return super.checkFieldContents()
				&& fDeltaTriggerSpinner.checkValue(true)
				&& fDeltaTriggerSpinner01.checkValue(true)
				&& fDeltaTriggerSpinner02.checkValue(true)
				&& fMeasurementPanel.checkFieldContents()
				&& fDecimalPlacesPanel.checkFieldContents();
	}

	
	/**
	 * Returns the field built in initComponents; the creation branch runs only if that field is
	 * still null.
	 */
	private IntegerOrReferencePanel getFDeltaTriggerSpinner01() {
		if (null == fDeltaTriggerSpinner01) {
			fDeltaTriggerSpinner01 = new IntegerOrReferencePanel();
			fDeltaTriggerSpinner01.setBounds(121, 16, 70, 22);
		}
		return fDeltaTriggerSpinner01;
	}

	private IntegerOrReferencePanel getFDeltaTriggerSpinner02() {
		if (null == fDeltaTriggerSpinner02) {
			fDeltaTriggerSpinner02 = new IntegerOrReferencePanel();
			fDeltaTriggerSpinner02.setBounds(121, 16, 70, 22);
		}
		return fDeltaTriggerSpinner02;
	}
	

}
