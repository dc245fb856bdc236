/*
 * Builds and drives the editor for a PID block's parameters: measurement, set point, manual
 * output, a parameter-set chooser with loop gain, integral time and direction, and decimal places.
 * initComponents lays out the widgets and then wires two listeners. loadFieldContents copies the
 * PIDParameter into the widgets, checkFieldContents validates them, checkChanged compares them
 * with the parameter, and storeFieldContents writes them back. Choosing any set other than the
 * user-defined one fills gain, TI and direction from that set and greys those fields out. A
 * switched-off integral time is shown as the pair 99 and 59 in the time input, and both listeners
 * rely on that pair.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.DoubleNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferenceRasterGroupPanel;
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

import java.awt.Dimension;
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
import javax.swing.JRadioButton;

public class PIDPanel extends AbstractProtectionPanel {

    private MeasurementPanel fMeasurementPanel;
    private DecimalPlacePanel fDecimalPlacesPanel;
    private IntegerOrReferenceRasterGroupPanel fSetPoint;
    /**
     * Its model is set in loadFieldContents from PIDParameterset.getList(), and the selected index
     * is what gets stored as the parameter set.
     */
    private JComboBox fParamSet;		// PIDParameterset
    private DoubleNumericSpinner fLoopGain;
    private TimeInputPanel fIntegralTime;
    private JRadioButton fUpButton, fDownButton;
    private ButtonGroup fDirectionGroup;
    /**
     * Ticking or unticking it enables the integral time input and swaps between the entered time
     * and the 99/59 pair; see initListener.
     */
    private JCheckBox fEnableTI;
    private JLabel fIntegralTimeLabel, fLoopGainLabel, fDirLabel;
    private IntegerOrReferenceRasterGroupPanel fManualOutput;

    /**
     * The super constructor runs before initComponents, so the widgets exist only once
     * construction ends. Values are filled in later by loadFieldContents.
     */
    public PIDPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
        super(panels, parameterReference, simulationMode);
        initComponents();
    }

    /**
     * Builds the widget tree only and reads no values from the parameter. initListener is called
     * last because both listeners use fields created here.
     */
    private void initComponents() {

        VerticalRasterPanel parameterPanel = new VerticalRasterPanel();
        addParameterPane(parameterPanel);

        // Items from the MeasuremnentPanel
        fMeasurementPanel = new MeasurementPanel();
        parameterPanel.add(fMeasurementPanel);

        // Output
        LogoSettingTitlePanelWithoutSouthGap outputPanel =
                new LogoSettingTitlePanelWithoutSouthGap("raster.titlepanel.output", "Output");
        VerticalRasterPanel outputRasterPanel = new VerticalRasterPanel();
        outputPanel.getContentPane().add(outputRasterPanel);
        parameterPanel.add(outputPanel);

        fSetPoint = new IntegerOrReferenceRasterGroupPanel("dialog.parameter.pid.sp", "Set point");
        fSetPoint.setPreforSize(420, 60);        outputRasterPanel.add(fSetPoint);
        fManualOutput = new IntegerOrReferenceRasterGroupPanel("dialog.parameter.pid.mq", "Manual Output");
        fManualOutput.setPreforSize(420, 60);
        outputRasterPanel.add(fManualOutput);
        fSetPoint.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        fManualOutput.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

        // Parameters
        LogoSettingTitlePanel pidParameterPanel =
                new LogoSettingTitlePanel("raster.titlepanel.parameter", "Parameter");
        VerticalRasterPanel pidVerPanel = new VerticalRasterPanel();
        pidParameterPanel.getContentPane().add(pidVerPanel);
        parameterPanel.add(pidParameterPanel);

        HorizontalRasterPanel parameterSet = new HorizontalRasterPanel();
        pidVerPanel.add(parameterSet);

        JLabel lblParamSet = new JLabel(Language.getString("dialog.parameter.pid.paramSet", "Set") + ":");
        lblParamSet.setPreferredSize(new Dimension(168, 16));
        lblParamSet.setHorizontalAlignment(JLabel.RIGHT);
        parameterSet.add(lblParamSet);
        fParamSet = new JComboBox();
        fParamSet.setPreferredSize(new Dimension(144, 20));
        parameterSet.add(fParamSet);

        HorizontalRasterPanel kcPanel = new HorizontalRasterPanel();
        pidVerPanel.add(kcPanel);

        fLoopGainLabel = new JLabel(Language.getString("dialog.parameter.pid.gain", "KC") + ":");
        fLoopGainLabel.setPreferredSize(new Dimension(168, 16));
        fLoopGainLabel.setHorizontalAlignment(JLabel.RIGHT);
        kcPanel.add(fLoopGainLabel);

        fLoopGain = new DoubleNumericSpinner();
        fLoopGain.setSpinnerWidth(6);
        kcPanel.add(fLoopGain);

        LeftHorizontalRasterPanel tiPanel = new LeftHorizontalRasterPanel();
        pidVerPanel.add(tiPanel);

        fEnableTI = new JCheckBox(Language.getString("dialog.parameter.pid.integral", "TI") + ":");
        fEnableTI.setPreferredSize(new Dimension(192, 16));
        fEnableTI.setHorizontalAlignment(JLabel.RIGHT);
        tiPanel.add(fEnableTI);
        fIntegralTime = new TimeInputPanel();
        fIntegralTimeLabel = new JLabel();
        tiPanel.add(fIntegralTime);
        tiPanel.add(fIntegralTimeLabel);

        fDirLabel = new JLabel(Language.getString("dialog.parameter.pid.dir", "Dir") + ":");
        fDirLabel.setPreferredSize(new Dimension(168, 16));
        fDirLabel.setHorizontalAlignment(JLabel.RIGHT);

        // Up starts selected, and both buttons share one ButtonGroup, so one of the two is
        // selected from here on; directionChanged and storeFieldContents rely on that.
        fUpButton = new JRadioButton(Language.getString("dialog.parameter.pid.up", "+"), true);
        fDownButton = new JRadioButton(Language.getString("dialog.parameter.pid.down", "-"));
        fDirectionGroup = new ButtonGroup();
        fDirectionGroup.add(fUpButton);
        fDirectionGroup.add(fDownButton);

        // The down button gets its own row, shifted by eight raster gaps, so it sits under the up
        // button.
        HorizontalRasterPanel dirPanel = new HorizontalRasterPanel();
        dirPanel.add(fDirLabel);
        dirPanel.add(fUpButton);
        HorizontalRasterPanel secHPanel = new HorizontalRasterPanel();
        secHPanel.addHorizontalRasterGaps(8);
        secHPanel.add(fDownButton);

        VerticalRasterPanel verPanel = new VerticalRasterPanel();
        verPanel.add(dirPanel);
        verPanel.add(secHPanel);
        pidVerPanel.add(verPanel);

        fDecimalPlacesPanel = new DecimalPlacePanel();
        parameterPanel.add(fDecimalPlacesPanel);
        initListener();
    }

    /**
     * Registers the two listeners that keep the PID fields consistent with the chosen set and with
     * the TI checkbox.
     */
    private void initListener() {
        fParamSet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // For the user-defined set the tuning fields become editable, and the checkbox
                // state is derived from the time currently in the input.
                if (fParamSet.getSelectedIndex() == PIDParameterset.INDEX_USER_DEFINED_SET) {
                    setEnablePIDParameter(true);
                    // High 99 and low 59 is the pair the checkbox listener writes when TI is
                    // switched off. Here it means TI is off, so the box is cleared and the input
                    // disabled again after the enable above.
                    if (fIntegralTime.getHighValue() == 99 && fIntegralTime.getLowValue() == 59) {
                        fEnableTI.setSelected(false);
                        fIntegralTime.setEnabled(false);
                    } else
                        fEnableTI.setSelected(true);
                } else {
                    // A predefined set's values are copied in before the fields are disabled, so
                    // the greyed fields show that set.
                    setParameterset((PIDParameterset)fParamSet.getSelectedItem());
                    setEnablePIDParameter(false);
                }
            }
        });

        fEnableTI.addItemListener(new ItemListener() {
            // Holds the time that was in the input when TI was last switched off, so switching it
            // back on can restore it.
            private TimeUnit fOldIntegralTime;

            public void itemStateChanged(ItemEvent e) {
                boolean selected = e.getStateChange() == ItemEvent.SELECTED;
                fIntegralTime.setEnabled(selected);

                // Switching off first saves the current time and then writes the 99/59 pair. The
                // parameter-set listener reads that pair as TI off.
                if (!selected) {
                    fOldIntegralTime = new Minutes();
                    fIntegralTime.storeFieldContents(fOldIntegralTime);

                    fIntegralTime.setHighValue(99);
                    fIntegralTime.setLowValue(59);
                } else {
                    // Restores the time saved at the last switch-off.
                    fIntegralTime.loadFieldContents(fOldIntegralTime);
                }
            }
        });
    }

    /**
     * Copies one predefined set into the widgets. Changing the checkbox fires its item listener,
     * which may write 99/59 or a saved time. The set's own time is therefore loaded after it and
     * overwrites that. A direction of '+' selects up; any other char selects down.
     */
    protected void setParameterset(PIDParameterset paramSet) {
        fLoopGain.setValue(paramSet.getLoopGain());
        fEnableTI.setSelected(paramSet.isIFunctionUsed());
        fIntegralTime.loadFieldContents(paramSet.getIntegralTime());
        boolean value = paramSet.getDirection() == '+';
        (value ? fUpButton : fDownButton).setSelected(true);
    }

    /**
     * Enables or disables all PID tuning controls together. The set combo box, set point and
     * manual output are not touched.
     */
    private void setEnablePIDParameter(boolean enableFlag) {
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
     * The unit label next to the integral time comes from the unit of the parameter's stored
     * timer. It is looked up by its key, with the unit's default string as fallback.
     */
    public void setLabels() {
        super.setLabels();
        fMeasurementPanel.setLabels();
        fDecimalPlacesPanel.setLabels();
        TimeUnit value = ((PIDParameter)getParameterReference()).getIntegralTimer().getParamTime();
        String timeUnitName = Language.getString(value.getUnitKey(), value.getDefaultUnitString());
        fIntegralTimeLabel.setText(timeUnitName);
    }

    /**
     * Tests are evaluated left to right and stop at the first difference. The set is compared by
     * index, and loop gain is compared with the current value of its properties. Only when nothing
     * differs does the inherited check decide.
     */
    public boolean checkChanged() {
        if (
            fMeasurementPanel.checkChanged() ||
            fSetPoint.checkChanged() ||
            fManualOutput.checkChanged() ||
            fParamSet.getSelectedIndex() != ((PIDParameter)fParameterReference).getParameterset() ||
            fLoopGain.getValue() != ((PIDParameter)fParameterReference).getLoopGainProperties().getCurrentValue() ||
            fIntegralTime.checkChanged(((PIDParameter)getParameterReference())
                .getIntegralTimer().getParamTime()) || directionChanged() ||
            fDecimalPlacesPanel.checkChanged()
        )
            return true;
        
        return super.checkChanged();
    }
    
    /**
     * Up counts as changed only when '-' is stored, and down only when '+' is stored. A stored
     * char other than these two never counts as a change.
     */
    private boolean directionChanged() {
        if (fUpButton.isSelected()) {
            return ((PIDParameter)fParameterReference).getDirection().charValue() == '-';
        }
        else {
            return  ((PIDParameter)fParameterReference).getDirection().charValue() == '+'; 
        }
    }

    /**
     * Checks set point, manual output, loop gain and integral time in that order and stops at the
     * first failure. The inherited checks run only when all four pass.
     */
    public boolean checkFieldContents() {
        if (!fSetPoint.checkValue(true) ||
            !fManualOutput.checkValue(true) ||
            !fLoopGain.checkValue(true) ||
            !fIntegralTime.checkFieldContents()
        )
            return false;

        return super.checkFieldContents();
    }

    /**
     * Fills the widgets from the PIDParameter after the inherited fields. A ProgramException while
     * loading the measurement is printed, and loading goes on.
     */
    public void loadFieldContents() {
        super.loadFieldContents();
        PIDParameter param = (PIDParameter)fParameterReference;

        fMeasurementPanel.setModel(param.getMeasurement());
        try {fMeasurementPanel.loadFieldContents();}
        catch (ProgramException e) { e.printStackTrace(); }

        Block thisBlock = param.getBlock();
        // Set point and manual output get the same reference list, taken from this block's wiring
        // diagram.
        ArrayList blocksForReference =
                thisBlock.getWiringDiagram().getBlocksForReference(thisBlock, true);

        fSetPoint.setReferenceList(blocksForReference);
        fSetPoint.setProperties(((PIDParameter)fParameterReference).getSetpoint());
        fManualOutput.setReferenceList(blocksForReference);
        fManualOutput.setProperties(((PIDParameter)fParameterReference).getManualOutput());

        fLoopGain.setProperties(param.getLoopGainProperties());
        fIntegralTime.loadFieldContents(param.getIntegralTimer().getParamTime());
        // After the stored time is loaded, the minimum of the low time field is set to 1.
        fIntegralTime.setLowValueMinimum(1);

        fDecimalPlacesPanel.setAnalog(param);
        fDecimalPlacesPanel.loadFieldContents();

        if (param.getDirection().charValue() == '+')
            fUpButton.setSelected(true);
        else
            fDownButton.setSelected(true);

        // The combo model is set last. Selecting the stored index fires the action listener, which
        // either copies a predefined set into the fields and disables them, or for the
        // user-defined set derives the TI checkbox from the time loaded above. That is why it
        // follows the time and direction loads.
        fParamSet.setModel(new DefaultComboBoxModel<>(PIDParameterset.getList()));
        fParamSet.setSelectedIndex(param.getParameterset());
        // The remanence field inherited from the base panel is kept disabled in this panel.
        getRemanenceField().setEnabled(false);
    }

    /**
     * Writes the widgets back after the inherited fields. The integral time is stored as shown, so
     * TI switched off is saved as the 99/59 pair. The direction becomes '+' for up and '-'
     * otherwise.
     */
    public void storeFieldContents() {
        super.storeFieldContents();
        fMeasurementPanel.storeFieldContents();
        fDecimalPlacesPanel.storeFieldContents();
        PIDParameter param =
                (PIDParameter)fParameterReference;
        param.setSetpoint(fSetPoint.getValue());
        param.setManualOutput(fManualOutput.getValue());
        param.setParameterset(fParamSet.getSelectedIndex());
        DoubleValueProperties loopGainProp = param.getLoopGainProperties();
        loopGainProp.setCurrentValue(fLoopGain.getValue());
        fIntegralTime.storeFieldContents(param.getIntegralTimer().getParamTime());

        if (fUpButton.isSelected())
            param.setDirection('+');
        else
            param.setDirection('-');
    }
}
