/*
 * Swing editor panel for a PID parameter that lays out fields for measurement, set point, manual
 * output, a preset parameter set, loop gain, integral time, direction and decimal places, and
 * moves values between them and the PIDParameter held as the parameter reference.
 * loadFieldContents copies the model into the widgets, checkFieldContents validates them,
 * checkChanged compares them with the model and storeFieldContents writes them back, each also
 * calling the superclass. Picking a preset in the set combo box copies its gain, integral flag,
 * integral time and direction into the widgets and disables them, while the last, user-defined
 * entry enables them for editing. Clearing the integral checkbox writes 99 and 59 into the time
 * field as a marker, and the combo box listener later reads that marker to decide the checkbox
 * state.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.DoubleNumericSpinner;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferencePanel;
import DE.allevel.ad.logo.dialog.comp.MeasurementPanel;
import DE.allevel.ad.logo.dialog.comp.TimeInputPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.PIDParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.DoubleValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

public class PIDPanel extends AbstractProtectionPanel {
    /**
     * Field fMeasurementPanel.
     */
    private MeasurementPanel fMeasurementPanel;

    /**
     * Field fDecimalPlacesPanel.
     */
    private DecimalPlacePanel fDecimalPlacesPanel;

    /**
     * Field fSetPoint.
     */
    private IntegerOrReferencePanel fSetPoint;

    /**
     * Field fParamSet.
     */
    private JComboBox fParamSet;

    /**
     * Field fLoopGain.
     */
    private DoubleNumericSpinner fLoopGain;

    /**
     * Field fIntegralTime.
     */
    private TimeInputPanel fIntegralTime;

    /**
     * Field fUpButton.
     */
    private JRadioButton fUpButton;

    /**
     * Field fDownButton.
     */
    private JRadioButton fDownButton;

    /**
     * Field fDirectionGroup.
     */
    private ButtonGroup fDirectionGroup;

    /**
     * Field fEnableTI.
     */
    private JCheckBox fEnableTI;

    /**
     * Field fManualOutput.
     */
    private IntegerOrReferencePanel fManualOutput;

    /**
     * Field fIntegralTimeLabel.
     */
    private JLabel fIntegralTimeLabel;

    /**
     * Field fLoopGainLabel.
     */
    private JLabel fLoopGainLabel;

    /**
     * Field fDirLabel.
     */
    private JLabel fDirLabel;

    /**
     * Constructor for PIDPanel.
     * @param panels Vector
     * @param parameterReference Parameter
     * @param simulationMode boolean
     */
    public PIDPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
        // initComponents runs after the superclass constructor and creates every widget field; the
        // load, store and check methods dereference those fields, so they rely on construction
        // having finished.
        super(panels, parameterReference, simulationMode);
        initComponents();
    }

    /**
     * Method initComponents.
     */
    private void initComponents() {
        // Rows of this grid: 0 measurement, 1 separator, 2 set point and manual output, 4
        // separator, 5 PID settings, 6 separator, 7 decimal places; row 3 is left empty.
        JPanel parameterPanel = new JPanel(new GridBagLayout());
        addParameterPane(parameterPanel);

        fMeasurementPanel = new MeasurementPanel();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.BOTH;
        parameterPanel.add(fMeasurementPanel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 4;
        parameterPanel.add(new JSeparator(), gbc);

        // Two-row sub-grid: set point on row 0 and manual output on row 1, with labels in column 0
        // and inputs in column 1.
        JPanel outputPanel = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 5, 5, 5);
        parameterPanel.add(outputPanel, gbc);

        JLabel lblSetpoint = new JLabel(Language.getString("dialog.parameter.pid.sp", "Set point"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        gbc.weighty = 0;
        outputPanel.add(lblSetpoint, gbc);

        fSetPoint = new IntegerOrReferencePanel();
        JPanel fSetPointPanel = new JPanel(new BorderLayout());
        fSetPointPanel.add(fSetPoint);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.insets = new Insets(5, 15, 5, 5);
        outputPanel.add(fSetPoint, gbc);

        JLabel lblManualOutput =
                new JLabel(Language.getString("dialog.parameter.pid.mq", "Manual Output"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        gbc.weighty = 0;
        outputPanel.add(lblManualOutput, gbc);

        fManualOutput = new IntegerOrReferencePanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.insets = new Insets(5, 15, 5, 5);
        outputPanel.add(fManualOutput, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 4;
        parameterPanel.add(new JSeparator(), gbc);

        // Sub-grid for the PID settings: parameter set on row 1, loop gain on row 2, integral
        // checkbox and time on row 3, direction buttons on row 4.
        JPanel pidParameterPanel = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        parameterPanel.add(pidParameterPanel, gbc);

        JLabel lblParamSet = new JLabel(Language.getString("dialog.parameter.pid.paramSet", "Set"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 5, 5, 5);
        pidParameterPanel.add(lblParamSet, gbc);

        // Created without items; loadFieldContents installs the preset list as its model and
        // selects the stored index.
        fParamSet = new JComboBox();
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 20, 5, 5);

        pidParameterPanel.add(fParamSet, gbc);

        fLoopGainLabel = new JLabel(Language.getString("dialog.parameter.pid.gain", "KC"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 5, 5, 5);
        pidParameterPanel.add(fLoopGainLabel, gbc);

        fLoopGain = new DoubleNumericSpinner();
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 20, 5, 5);
        pidParameterPanel.add(fLoopGain, gbc);

        fEnableTI =
                new JCheckBox(Language.getString("dialog.parameter.pid.integral", "TI"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 5, 5, 5);
        pidParameterPanel.add(fEnableTI, gbc);

        // Holds the integral time input followed by its unit label, whose text is filled in by
        // setLabels from the model's time unit.
        JPanel integralTimePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fIntegralTime = new TimeInputPanel();
        fIntegralTimeLabel = new JLabel();
        fIntegralTimeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        integralTimePanel.add(fIntegralTime);
        integralTimePanel.add(fIntegralTimeLabel, BorderLayout.EAST);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 15, 5, 5);
        pidParameterPanel.add(integralTimePanel, gbc);

        fDirLabel = new JLabel(Language.getString("dialog.parameter.pid.dir", "Dir"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 5, 5, 5);
        pidParameterPanel.add(fDirLabel, gbc);

        // Up starts selected; the ButtonGroup below keeps exactly one of the two direction buttons
        // selected, which is what directionChanged and storeFieldContents rely on.
        fUpButton = new JRadioButton(Language.getString("dialog.parameter.pid.up", "+"), true);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 15, 5, 0);
        pidParameterPanel.add(fUpButton, gbc);

        fDownButton = new JRadioButton(Language.getString("dialog.parameter.pid.down", "-"));
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.WEST;
        pidParameterPanel.add(fDownButton, gbc);
        fDirectionGroup = new ButtonGroup();
        fDirectionGroup.add(fUpButton);
        fDirectionGroup.add(fDownButton);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.gridwidth = 4;
        gbc.fill = GridBagConstraints.BOTH;
        parameterPanel.add(new JSeparator(), gbc);

        fDecimalPlacesPanel = new DecimalPlacePanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 7;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        // weighty 1 gives this row all spare vertical space, and the SOUTHWEST anchor pins the
        // decimal places panel to the bottom left of it.
        gbc.weighty = 1;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(5, 5, 0, 5);
        parameterPanel.add(fDecimalPlacesPanel, gbc);

        // Listeners are attached only after every widget exists, because both listeners read and
        // change fIntegralTime and fEnableTI.
        initListener();
    }

    /**
     * Method initListener.
     */
    private void initListener() {
        fParamSet.addActionListener(new ActionListener() {

            /**
             * Method actionPerformed.
             * @param e ActionEvent
             * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
             */
            public void actionPerformed(ActionEvent e) {
                // The user-defined set is the last preset, index 6 of the seven built by
                // PIDParameterset.initialize; only that entry unlocks the PID fields for editing.
                if (fParamSet.getSelectedIndex() == PIDParameterset.INDEX_USER_DEFINED_SET) {
                    setEnablePIDParameter(true);

                    // High value 99 with low value 59 is exactly what the checkbox listener writes
                    // when integral action is switched off, so finding it here means integral
                    // action is off and the checkbox is cleared to match.
                    if (fIntegralTime.getHighValue() == 99 && fIntegralTime.getLowValue() == 59) {
                        fEnableTI.setSelected(false);
                        fIntegralTime.setEnabled(false);
                    } else {
                        fEnableTI.setSelected(true);
                    }
                } else {
                    // Any other entry is a preset: its values overwrite the widgets, and then the
                    // widgets are disabled so the preset cannot be edited in place.
                    setParameterset((PIDParameterset)fParamSet.getSelectedItem());
                    setEnablePIDParameter(false);
                }
            }
        });
        fEnableTI.addItemListener(new ItemListener() {
            // Time held by the field before the checkbox was last cleared, restored when it is
            // checked again; it lives in this listener instance, not in the panel.
            private TimeUnit fOldIntegralTime;

            /**
             * Method itemStateChanged.
             * @param e ItemEvent
             * @see java.awt.event.ItemListener#itemStateChanged(ItemEvent)
             */
            @Override
            public void itemStateChanged(ItemEvent e) {
                boolean selected = e.getStateChange() == ItemEvent.SELECTED;
                fIntegralTime.setEnabled(selected);
                if (!selected) {
                    // A new Minutes object is made on each clear, so the saved time is a separate
                    // object that later edits of the field do not touch.
                    fOldIntegralTime = new Minutes();
                    fIntegralTime.storeFieldContents(fOldIntegralTime);
                    fIntegralTime.setHighValue(99);
                    fIntegralTime.setLowValue(59);
                } else {
                    // Restores the time saved by the most recent clear, discarding the 99/59
                    // marker.
                    fIntegralTime.loadFieldContents(fOldIntegralTime);
                }
            }
        });
    }

    /**
     * Method setParameterset.
     * @param paramSet PIDParameterset
     */
    protected void setParameterset(PIDParameterset paramSet) {
        // Copies the preset into the widgets; it does not touch fParamSet itself or the enabled
        // state, which the combo box listener sets afterwards.
        fLoopGain.setValue(paramSet.getLoopGain());
        fEnableTI.setSelected(paramSet.isIFunctionUsed());
        // The time is loaded after the checkbox is set because clearing the checkbox fires its
        // listener, which writes 99/59; loading afterwards makes the preset's time win, e.g.
        // tempFast ends with 30 minutes shown.
        fIntegralTime.loadFieldContents(paramSet.getIntegralTime());
        // A direction of '+' selects the up button; any other character selects the down button.
        boolean value = paramSet.getDirection() == '+';
        (value ? fUpButton : fDownButton).setSelected(true);
    }

    /**
     * Method setEnablePIDParameter.
     * @param enableFlag boolean
     */
    private void setEnablePIDParameter(boolean enableFlag) {
        // Set point, manual output, the set combo box and the decimal places panel are left as
        // they are; only the gain, integral and direction controls follow the flag.
        fLoopGainLabel.setEnabled(enableFlag);
        fLoopGain.setEnabled(enableFlag);
        fEnableTI.setEnabled(enableFlag);
        fIntegralTime.setEnabled(enableFlag);
        fIntegralTimeLabel.setEnabled(enableFlag);
        fUpButton.setEnabled(enableFlag);
        fDownButton.setEnabled(enableFlag);
        fDirLabel.setEnabled(enableFlag);
    }

    /**
     * Method setLabels.
     */
    @Override
    public void setLabels() {
        super.setLabels();
        fMeasurementPanel.setLabels();
        fDecimalPlacesPanel.setLabels();
        // The unit label shows the localized name of the model's integral time unit, falling back
        // to the unit's default string when no translation exists.
        TimeUnit value = ((PIDParameter)getParameterReference()).getIntegralTimer().getParamTime();
        String timeUnitName = Language.getString(value.getUnitKey(), value.getDefaultUnitString());
        fIntegralTimeLabel.setText(timeUnitName);
    }

    /**
     * Method checkChanged.
     * @return boolean
     */
    @Override
    public boolean checkChanged() {
        // Stops at the first widget that differs from the model, so later checks run only when
        // earlier ones report no change; the integral time is compared against the model's own
        // TimeUnit.
        if (fMeasurementPanel.checkChanged()
                || fSetPoint.checkChanged()
                || fManualOutput.checkChanged()
                || (fParamSet.getSelectedIndex() != ((PIDParameter)fParameterReference)
                        .getParameterset())
                || (fLoopGain.getValue() != ((PIDParameter)fParameterReference)
                        .getLoopGainProperties()
                        .getCurrentValue())
                || fIntegralTime.checkChanged((((PIDParameter)getParameterReference()).getIntegralTimer()
                        .getParamTime()))
                || directionChanged()
                || fDecimalPlacesPanel.checkChanged()) {
            return true;
        }
        // Reached only when no PID-specific field differs; the superclass then decides for its own
        // fields.
        return super.checkChanged();
    }

    /**
     * Method directionChanged.
     * @return boolean
     */
    private boolean directionChanged() {
        // Up selected against a model direction of '-' is a change, and down selected against '+'
        // is a change; with a model direction of '+' and up selected, this returns false.
        if (fUpButton.isSelected()) {
            return ((PIDParameter)fParameterReference).getDirection() == '-';
        } else {
            return ((PIDParameter)fParameterReference).getDirection() == '+';
        }
    }

    /**
     * Method checkFieldContents.
     * @return boolean
     */
    @Override
    public boolean checkFieldContents() {
        // Each check runs only if the previous one passed, and the superclass validation runs only
        // when all four PID fields are valid.
        if (fSetPoint.checkValue(true)
                && fManualOutput.checkValue(true)
                && fLoopGain.checkValue(true)
                && fIntegralTime.checkFieldContents()) {
            return super.checkFieldContents();
        }
        return false;
    }

    /**
     * Method loadFieldContents.
     */
    @Override
    public void loadFieldContents() {
        // The superclass loads its fields first; the remanence field it provides is disabled at
        // the end of this method.
        super.loadFieldContents();
        PIDParameter param = (PIDParameter)fParameterReference;
        fMeasurementPanel.setModel(param.getMeasurement());
        try {
            // A ProgramException from the measurement panel is printed and loading continues, so
            // the remaining fields are still filled.
            fMeasurementPanel.loadFieldContents();
        } catch (ProgramException e) {
            e.printStackTrace();
        }
        Block thisBlock = param.getBlock();
        // Both the set point and manual output panels receive this same list of blocks from the
        // block's wiring diagram as the references they may select.
        ArrayList blocksForReference =
                thisBlock.getWiringDiagram().getBlocksForReference(thisBlock, true);
        fSetPoint.setReferenceList(blocksForReference);

        fSetPoint.setProperties(((PIDParameter)fParameterReference).getSetpoint());
        fManualOutput.setReferenceList(blocksForReference);
        fManualOutput.setProperties(((PIDParameter)fParameterReference).getManualOutput());
        fLoopGain.setProperties(param.getLoopGainProperties());
        fIntegralTime.loadFieldContents(param.getIntegralTimer().getParamTime());
        // Sets a minimum of 1 on the low value of the integral time input after the model's time
        // has been loaded.
        fIntegralTime.setLowValueMinimum(1);
        fDecimalPlacesPanel.setAnalog(param);
        fDecimalPlacesPanel.loadFieldContents();
        // Same mapping as setParameterset: '+' selects up and any other character selects down.
        if (param.getDirection() == '+') {
            fUpButton.setSelected(true);
        } else {
            fDownButton.setSelected(true);
        }

        // The model and index are set last, after gain, integral time and direction are loaded, so
        // if the selection fires the combo box listener it sees the loaded values when it checks
        // for the 99/59 marker or applies a preset.
        fParamSet.setModel(new DefaultComboBoxModel(PIDParameterset.getList()));
        fParamSet.setSelectedIndex(param.getParameterset());
        // The remanence field from the superclass is disabled whenever this panel is loaded.
        getRemanenceField().setEnabled(false);
    }

    /**
     * Method storeFieldContents.
     */
    @Override
    public void storeFieldContents() {
        // The superclass, measurement and decimal places fields are stored before the PID-specific
        // values are written into the model.
        super.storeFieldContents();
        fMeasurementPanel.storeFieldContents();
        fDecimalPlacesPanel.storeFieldContents();
        PIDParameter param = (PIDParameter)fParameterReference;
        param.setSetpoint(fSetPoint.getValue());
        param.setManualOutput(fManualOutput.getValue());
        // Only the index of the chosen set is stored; the gain, time and direction below are
        // stored from the widgets, which hold the preset's values when a preset is selected.
        param.setParameterset(fParamSet.getSelectedIndex());
        DoubleValueProperties loopGainProp = param.getLoopGainProperties();
        // The edited gain is written into the model's existing properties object, which
        // checkChanged reads back through getCurrentValue.
        loopGainProp.setCurrentValue(fLoopGain.getValue());
        fIntegralTime.storeFieldContents(param.getIntegralTimer().getParamTime());
        // Any state other than up selected stores '-', matching the two-button group.
        if (fUpButton.isSelected()) {
            param.setDirection('+');
        } else {
            param.setDirection('-');
        }
    }
}
