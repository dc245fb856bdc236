/*
 * Lets the user edit a PWM parameter through a measurement panel, two range spinners, a
 * period-time pane and a decimal-place panel. The constructor calls initComponents to build the
 * grid, then fills the period pane's reference list from the block's wiring diagram.
 * loadFieldContents copies the PWMParameter into the sub-panels and spinners, and
 * storeFieldContents writes them back before notifying the parameter. checkChanged and
 * checkFieldContents combine the base class result with each sub-panel's result.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.MeasurementPanel;
import DE.allevel.ad.logo.dialog.comp.TimeValueOrReferencePanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.PWMParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *  This class represents the view of one PWM Paramater
 */
public class PWMPanel extends AbstractProtectionPanel {

	/** This field is used for the serialization process. */
	private static final long serialVersionUID = -8630107789200439630L;

	private MeasurementPanel fMeasurementPanel;

	private DecimalPlacePanel fDecimalPlacesPanel;

	/**
	 * Built in initComponents around the parameter's own Timer, so it stays null until that method
	 * has run.
	 */
	private TimeValueOrReferencePanel fPeriodTimePane;

	private JLabel fLblRangeMin;
    /**
     * Each load replaces the spinners' properties from the parameter, so they carry no state from
     * earlier loads.
     */
    private EditableNumericSpinner fRangeMinSpinner;
    private JLabel fLblRangeMax;
    private EditableNumericSpinner fRangeMaxSpinner;

	/**
	 * This constructor builds up the content of the panel.
	 */
	public PWMPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
		this.initComponents();
		Block block = ((BlockParameter) fParameterReference).getBlock();
		// This must follow initComponents, because fPeriodTimePane is created there; calling it
		// earlier would throw NullPointerException.
		fPeriodTimePane.setReferenceList(block.getWiringDiagram().getBlocksForReference(block, true));
		// The parameter's isValueOrReference flag decides whether the pane offers a reference
		// choice at all.
		fPeriodTimePane.setReferenceVisability(parameterReference.isValueOrReference());
		fPeriodTimePane.setLabels();
	}

	private void initComponents() {
		final JPanel parameterPanel = new JPanel(new GridBagLayout());

		this.fMeasurementPanel = new MeasurementPanel();

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.BOTH;
		parameterPanel.add(this.fMeasurementPanel, gbc);

		// ===================RangeMin and Trigger parameter==================

        final JPanel triggerBorder = new JPanel();
        // Row 0 holds range min, row 1 range max, and row 2 the period pane across both columns;
        // the whole group sits in row 1 of parameterPanel, below the measurement panel.
        triggerBorder.setLayout(new GridBagLayout());

        // ---------------RangeMin-----------------
        this.fLblRangeMin = new JLabel("(default)Range Min:");
        // The "(default)" label texts set here are placeholders that setLabels replaces with
        // localized strings.
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weighty = 1;
        gbc.insets = new Insets(5, 20, 5, 5);
        gbc.anchor = GridBagConstraints.WEST;
        triggerBorder.add(this.fLblRangeMin, gbc);
        this.fRangeMinSpinner = new EditableNumericSpinner();
        this.fRangeMinSpinner.setColumns(6);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.anchor = GridBagConstraints.WEST;
        triggerBorder.add(this.fRangeMinSpinner, gbc);

        // ---------------RangeMax-----------------
        this.fLblRangeMax = new JLabel("(default)Range Max:");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = new Insets(5, 20, 5, 5);
        gbc.anchor = GridBagConstraints.WEST;
        triggerBorder.add(this.fLblRangeMax, gbc);
        this.fRangeMaxSpinner = new EditableNumericSpinner();
        this.fRangeMaxSpinner.setColumns(6);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.anchor = GridBagConstraints.WEST;
        triggerBorder.add(this.fRangeMaxSpinner, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        parameterPanel.add(triggerBorder, gbc);

        // convertTimerTo is called on the parameter's own Timer with the hardware's
        // "availableTimeUnits" property, before the pane is built around that timer.
        Timer timer = ((PWMParameter) fParameterReference).getTimer();
        Hardware hw = ((BlockParameter) fParameterReference).getBlock().getHardware();
        TimeUnit[] availableTimeUnits = (TimeUnit[]) hw.getProperty("availableTimeUnits");
        timer.convertTimerTo(availableTimeUnits);
		this.fPeriodTimePane = new TimeValueOrReferencePanel(timer);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weighty = 1;
		gbc.gridwidth = 2;
		triggerBorder.add(this.fPeriodTimePane, gbc);

		this.fDecimalPlacesPanel = new DecimalPlacePanel();

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.weighty = 1;
		gbc.gridwidth = 2;
		gbc.insets = new Insets(0, 5, 0, 5);
		parameterPanel.add(this.fDecimalPlacesPanel, gbc);

		// The assembled grid becomes this panel's parameter-specific content.
		this.addParameterPane(parameterPanel);
	}

	@Override
    public void loadFieldContents() {
		super.loadFieldContents();

		this.fPeriodTimePane.loadFieldContents();

		PWMParameter pwmParameter = (PWMParameter) this.fParameterReference;
		// The model must be set before loadFieldContents, which reads from it.
		this.fMeasurementPanel.setModel(pwmParameter.getMeasurement());
		// A ProgramException is only printed, so loading still goes on to the range spinners and
		// decimal places.
		try {
			this.fMeasurementPanel.loadFieldContents();
		} catch (ProgramException e) {
			e.printStackTrace();
		}

        this.fRangeMinSpinner.setProperties(pwmParameter.getRangeMinProperties());
        this.fRangeMaxSpinner.setProperties(pwmParameter.getRangeMaxProperties());

		// The cast expects the PWM parameter to also be an Analog; any other type throws
		// ClassCastException here.
		this.fDecimalPlacesPanel.setAnalog((Analog) this.fParameterReference);
		this.fDecimalPlacesPanel.loadFieldContents();
	}

	@Override
    public void storeFieldContents() {
		// Sub-panels and range values are written first, and notifyParamUpdated comes last, so it
		// runs after every value has been stored.
		super.storeFieldContents();

		this.fMeasurementPanel.storeFieldContents();
		this.fDecimalPlacesPanel.storeFieldContents();
		this.fPeriodTimePane.storeFieldContents();
		((PWMParameter) this.fParameterReference).setRangeMin(this.fRangeMinSpinner.getValue());
		((PWMParameter) this.fParameterReference).setRangeMax(this.fRangeMaxSpinner.getValue());
		((PWMParameter) this.fParameterReference).notifyParamUpdated();
	}

	@Override
    public void setLabels() {
		super.setLabels();
		this.fMeasurementPanel.setLabels();
		this.fDecimalPlacesPanel.setLabels();

        // The Language lookups fall back to the given English text, for example "Range Min:".
        this.fLblRangeMin.setText(Language.getString("dialog.parameter.PWM.RangeMin", "Range Min:"));
        this.fLblRangeMax.setText(Language.getString("dialog.parameter.PWM.RangeMax", "Range Max:"));
	}

	/**
	 * This method is used for checking whether the user changed some of the
	 * values of the individual fields.
	 */
	@Override
    public boolean checkChanged() {
	    PWMParameter pwmParameter = (PWMParameter) this.fParameterReference;
		// The || chain stops at the first change it finds, so later sub-panels are not asked once
		// an earlier check returns true.
		return super.checkChanged() || this.fRangeMinSpinner.getValue() != pwmParameter.getRangeMin()
		        || this.fRangeMaxSpinner.getValue() != pwmParameter.getRangeMax()
		        || fPeriodTimePane.checkChanged() || this.fMeasurementPanel.checkChanged()
				|| this.fDecimalPlacesPanel.checkChanged();
	}

	/**
	 * This method checks the input on the panel. It checks whether the entered
	 * values are legal.
	 */
	@Override
    public boolean checkFieldContents() {
		// The && chain stops at the first invalid field, so the spinners are checked only after
		// every sub-panel has passed.
		return super.checkFieldContents() && fPeriodTimePane.checkFieldContents() && this.fMeasurementPanel.checkFieldContents()
		        && this.fDecimalPlacesPanel.checkFieldContents() && this.fRangeMinSpinner.checkValue(true) && this.fRangeMaxSpinner.checkValue(true);
	}
}
