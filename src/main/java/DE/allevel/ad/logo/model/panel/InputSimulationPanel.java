/*
 * Edits an input simulation parameter in a Swing panel. The panel offers four exclusive modes
 * (switch, momentary normally opened, momentary normally closed, frequency), a current frequency
 * value, a min/max value range and an auto range box. initComponents builds the layout and wires
 * the listeners. loadFieldContents copies the model into the widgets, storeFieldContents writes
 * them back and fires a parameter-set event, and checkChanged compares the two. The modes map to
 * switch-mode codes 0, 1, 8 and 2, used the same way in all three methods, and
 * enableDisableFrequencyInputFields keeps the field enabling in step after every load and every
 * mode or auto range click.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.DoubleNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.TopRasterTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.model.InputSimulationParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * Panel for the editing of the input simulation parameters.
 */

public class InputSimulationPanel extends SimulationParameterPanel {
    protected JLabel fSwitchLabel;

    protected JRadioButton fSwitchButton;

    protected JRadioButton fKeyNormallyOpenedButton;

    protected JRadioButton fKeyNormallyClosedButton;

    protected JRadioButton fFrequencyButton;

    protected JCheckBox fAutoRangeCheckBox;

    /**
     * Frequency value shown next to an "Hz" label; it is stored in the model as the extern analog
     * value.
     */
    protected DoubleNumericSpinner fCurrentValue;

    protected DoubleNumericSpinner fMinValue;

    protected DoubleNumericSpinner fMaxValue;

    protected JLabel fCurrentLabel;

    protected JLabel fMinLabel;

    protected JLabel fMaxLabel;

    /**
     * Creates none of the components, so the other methods can only be used on panels built with
     * the two- or three-argument constructors.
     */
    public InputSimulationPanel() {
    }

    public InputSimulationPanel(Vector panels, Parameter parameterReference) {
        super(panels, parameterReference);
        // Must run after super(...), because initComponents removes blockNameTitlePanel and
        // othersPanel from scrollViewPane, which the superclass provides.
        initComponents();
    }

    public InputSimulationPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
        this(panels, parameterReference);
    }

    /**
     * @return true, if the panel contents was modified.
     */
    public boolean checkChanged() {
        InputSimulationParameter inputSimulationParameter = (InputSimulationParameter) fParameterReference;

        // Each button is compared with whether the model's mode equals its code. For example, with
        // mode 8 only the normally closed button may be selected, giving true == true for it and
        // false == false for the rest. The three spinner values are compared exactly with ==, and
        // any single mismatch reports a change.
        if (fSwitchButton.isSelected() == (inputSimulationParameter.getSwitchMode() == 0)
                && fKeyNormallyOpenedButton.isSelected() == (inputSimulationParameter.getSwitchMode() == 1)
                && fKeyNormallyClosedButton.isSelected() == (inputSimulationParameter.getSwitchMode() == 8)
                && fFrequencyButton.isSelected() == (inputSimulationParameter.getSwitchMode() == 2)
                && fAutoRangeCheckBox.isSelected() == inputSimulationParameter.isAutoMeasurementRange()
                && fCurrentValue.getValue() == inputSimulationParameter.getExternAnalogValue()
                && fMinValue.getValue() == inputSimulationParameter.getMinValue()
                && fMaxValue.getValue() == inputSimulationParameter.getMaxValue())
            return false;
        return true;
    }

    /**
     * Checks, if the contents of the fields is valid.
     * 
     * @return true, if the contents is valid
     */
    public boolean checkFieldContents() {
        // The fields are checked in the order min, max, current. The first failing spinner gets
        // the focus and ends the check, so the later spinners are not checked in that call.
        if (!fMinValue.checkValue(true, "[Min] - ")) {
            fMinValue.requestFocus();
            return false;
        }

        if (!fMaxValue.checkValue(true, "[Max] - ")) {
            fMaxValue.requestFocus();
            return false;
        }

        if (!fCurrentValue.checkValue(true, "[Value] - ")) {
            fCurrentValue.requestFocus();
            return false;
        }

        return true;

    }

    /**
     * Enabling follows two flags. With frequency off, every value field, label and the auto range
     * box is disabled. With frequency on and auto range off, all are enabled. With both on, only
     * the current value and the checkbox stay enabled, and min/max are locked.
     */
    private void enableDisableFrequencyInputFields() {
        boolean frequence = fFrequencyButton.isSelected();
        boolean autoRange = fAutoRangeCheckBox.isSelected();

        fCurrentLabel.setEnabled(frequence);
        fCurrentValue.setEnabled(frequence);
        fMinLabel.setEnabled(frequence && !autoRange);
        fMinValue.setEnabled(frequence && !autoRange);
        fMaxLabel.setEnabled(frequence && !autoRange);
        fMaxValue.setEnabled(frequence && !autoRange);
        fAutoRangeCheckBox.setEnabled(frequence);

        // With auto range active in frequency mode, the flag is written to the model and an event
        // is fired right away, not just on store. The min and max spinners are then reloaded from
        // the model's properties so they show what the model now holds. Because loadFieldContents
        // also calls this method, loading such a model fires this event too.
        if (frequence && autoRange) {
            InputSimulationParameter inputSimulationParameter = (InputSimulationParameter) fParameterReference;
            inputSimulationParameter.setAutoMeasurementRange(autoRange);
            inputSimulationParameter.fireParameterSetEvent();
            fMinValue.setProperties(inputSimulationParameter.getMinValueProperties());
            fMaxValue.setProperties(inputSimulationParameter.getMaxValueProperties());
        }
    }

    /**
     * Initializes the swing components and the layout.
     */
    protected void initComponents() {
        setLayout(new BorderLayout(0, 0));
        setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

        // The radio buttons and the checkbox are nine raster units wide, so they line up in the
        // raster layout.
        fSwitchButton = new JRadioButton("Switch");
        fSwitchButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9,
                RasterConstants.JRADIO_BUTTON_HIEGHT));
        fKeyNormallyOpenedButton = new JRadioButton("Momentary (normally opened)");
        fKeyNormallyOpenedButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9,
                RasterConstants.JRADIO_BUTTON_HIEGHT));
        fKeyNormallyClosedButton = new JRadioButton("Momentary (normally closed)");
        fKeyNormallyClosedButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9,
                RasterConstants.JRADIO_BUTTON_HIEGHT));
        fFrequencyButton = new JRadioButton("Frequency");
        fFrequencyButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9,
                RasterConstants.JRADIO_BUTTON_HIEGHT));

        fCurrentValue = new DoubleNumericSpinner();
        fMinValue = new DoubleNumericSpinner();
        fMaxValue = new DoubleNumericSpinner();
        fCurrentValue.setSpinnerWidth(3);
        fMinValue.setSpinnerWidth(3);
        fMaxValue.setSpinnerWidth(3);

        fAutoRangeCheckBox = new JCheckBox("Auto range");
        fAutoRangeCheckBox.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9,
                RasterConstants.JCHECK_BOX_HEIGHT));
        fCurrentLabel = new JLabel("Current value:");
        fMinLabel = new JLabel("Minimal value");
        fMaxLabel = new JLabel("Maximal value");

        // The titled top panel holds everything. The mode buttons sit one raster gap in, and the
        // current value row sits two gaps in.
        TopRasterTitlePanel topPanel = new TopRasterTitlePanel("dialog.switch.mode", "Mode");
        JPanel contentPane = topPanel.getContentPane();

        VerticalRasterPanel verticalPanel = new VerticalRasterPanel();
        HorizontalRasterPanel hPanle = new HorizontalRasterPanel();
        VerticalRasterPanel vp = new VerticalRasterPanel();

        hPanle.addHorizontalRasterGaps(1);
        hPanle.add(vp);

        vp.add(fSwitchButton);
        vp.add(fKeyNormallyOpenedButton);
        vp.add(fKeyNormallyClosedButton);
        vp.add(fFrequencyButton);
        verticalPanel.add(hPanle);

        HorizontalRasterPanel rowPanel = new HorizontalRasterPanel();
        rowPanel.addHorizontalRasterGaps(2);
        rowPanel.add(fCurrentLabel);
        rowPanel.add(fCurrentValue);
        rowPanel.add(new JLabel("Hz"));
        verticalPanel.add(rowPanel);

        fCurrentLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 2, RasterConstants.LABEL_HEIGHT));
        fCurrentLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        // The value range group box is 13 rasters wide and 4 rasters plus 12 pixels high, holding
        // the min row, the max row and the auto range row.
        RasterGroupPanel bgPanel = new RasterGroupPanel("dialog.switch.valuerange", "Value range");
        bgPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 13, RasterConstants.RASTER_SIZE * 4 + 12));
        JPanel bgContentPane = bgPanel.getContentPane();

        VerticalRasterPanel bgVerticalPanel = new VerticalRasterPanel();

        HorizontalRasterPanel minPanel = new HorizontalRasterPanel();
        minPanel.add(fMinLabel);
        minPanel.add(fMinValue);
        minPanel.add(new JLabel("Hz"));
        bgVerticalPanel.add(minPanel);

        HorizontalRasterPanel maxPanel = new HorizontalRasterPanel();
        maxPanel.add(fMaxLabel);
        maxPanel.add(fMaxValue);
        maxPanel.add(new JLabel("Hz"));

        fMinLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 2, RasterConstants.LABEL_HEIGHT));
        fMinLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fMaxLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 2, RasterConstants.LABEL_HEIGHT));
        fMaxLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        bgVerticalPanel.add(maxPanel);

        HorizontalRasterPanel cbPanel = new HorizontalRasterPanel();
        cbPanel.addHorizontalRasterGaps(3);
        cbPanel.add(fAutoRangeCheckBox);
        bgVerticalPanel.add(cbPanel);

        bgContentPane.add(bgVerticalPanel);
        verticalPanel.addVerticalRasterGap();
        HorizontalRasterPanel hp = new HorizontalRasterPanel();
        hp.addHorizontalRasterGap();
        hp.add(bgPanel);
        verticalPanel.add(hp);

        contentPane.add(verticalPanel);

        // Layout the components
        add(topPanel, BorderLayout.NORTH);

        // Make the radio buttons exclusive
        ButtonGroup group = new ButtonGroup();
        // The group keeps at most one mode selected, which the separate ifs in storeFieldContents
        // depend on.
        group.add(fSwitchButton);
        group.add(fKeyNormallyOpenedButton);
        group.add(fKeyNormallyClosedButton);
        group.add(fFrequencyButton);

        // Enable/Disable the frequency input fields
        RadioButtonActionListener rbal = new RadioButtonActionListener();
        // All four buttons and the checkbox share one listener, because any of them can change
        // which fields are enabled. For example, leaving frequency mode disables the value and
        // range fields.
        fFrequencyButton.addActionListener(rbal);
        fSwitchButton.addActionListener(rbal);
        fKeyNormallyOpenedButton.addActionListener(rbal);
        fKeyNormallyClosedButton.addActionListener(rbal);
        fAutoRangeCheckBox.addActionListener(rbal);

        // Remove block name and others panel
        scrollViewPane.remove(blockNameTitlePanel);
        scrollViewPane.remove(othersPanel);

        fAutoRangeCheckBox.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        bgPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

        // Make sure current value is in range
        fMinValue.addNumericSpinnerListener(new NumericSpinnerListener() {
            // Passes the new min as the lower limit to the current and max spinners, so min and
            // max bound each other through the spinner limits.
            public void spinnerChanged(SpinnerChangedEvent se) {
                fCurrentValue.setMin(fMinValue.getValue());
                fMaxValue.setMin(fMinValue.getValue());
            }
        });

        fMaxValue.addNumericSpinnerListener(new NumericSpinnerListener() {
            public void spinnerChanged(SpinnerChangedEvent se) {
                System.out.println(fMaxValue.getValue());
                // Passes the new max as the upper limit to the current and min spinners, the
                // counterpart of the min listener.
                fCurrentValue.setMax(fMaxValue.getValue());
                fMinValue.setMax(fMaxValue.getValue());
            }
        });
    }

    /**
     * Updates the content of the input fields from the used parameter /
     * model object.
     */
    public void loadFieldContents() {
        InputSimulationParameter inputSimulationParameter = (InputSimulationParameter) fParameterReference;

        // Each button is selected only if the model's mode equals its code, using the same codes
        // that storeFieldContents writes.
        fSwitchButton.setSelected(inputSimulationParameter.getSwitchMode() == 0);
        fKeyNormallyOpenedButton
                .setSelected(inputSimulationParameter.getSwitchMode() == 1);
        fKeyNormallyClosedButton
                .setSelected(inputSimulationParameter.getSwitchMode() == 8);
        fFrequencyButton.setSelected(inputSimulationParameter.getSwitchMode() == 2);
        fAutoRangeCheckBox.setSelected(inputSimulationParameter.isAutoMeasurementRange());
        // The spinners take whole property objects from the model rather than bare values.
        fCurrentValue.setProperties(inputSimulationParameter.getExternAnalogValueProperties());
        fMinValue.setProperties(inputSimulationParameter.getMinValueProperties());
        fMaxValue.setProperties(inputSimulationParameter.getMaxValueProperties());

        // Runs last, because it reads the button and checkbox states set just above.
        enableDisableFrequencyInputFields();
    }

    /**
     * Sets the text labels for the fields in the panel.
     */
    public void setLabels() {
        // Replaces the English texts given at construction by looking up each key in Language,
        // with a default text passed alongside.
        fSwitchButton.setText(Language.getString("dialog.switch.switch", "Switch"));
        fKeyNormallyOpenedButton.setText(Language.getString("dialog.switch.key.opened",
                "Momentary (normally opened)"));
        fKeyNormallyClosedButton.setText(Language.getString("dialog.switch.key.closed",
                "Momentary (normally closed)"));
        fFrequencyButton.setText(Language.getString("dialog.switch.frequency", "Frequency"));
        fAutoRangeCheckBox.setText(Language.getString("dialog.switch.autoRange", "Auto range"));
        // The colon is appended outside the lookup, so the translated text must not contain one;
        // the min and max labels get none.
        fCurrentLabel.setText(Language.getString("dialog.switch.currentValue", "Current Value") + ":");
        fMinLabel.setText(Language.getString("dialog.switch.minValue.long", "Minimaler Wert"));
        fMaxLabel.setText(Language.getString("dialog.switch.maxValue.long", "Maximaler Wert"));
    }

    /**
     * Updates the used parameter / model from the content of the input fields.
     */
    public void storeFieldContents() {
        InputSimulationParameter inputSimulationParameter = (InputSimulationParameter) fParameterReference;
        // Only the selected button's code is written. If no button is selected, none of the four
        // setters runs and the model keeps its previous mode.
        if (fSwitchButton.isSelected())
            inputSimulationParameter.setSwitchMode(0);
        if (fKeyNormallyOpenedButton.isSelected())
            inputSimulationParameter.setSwitchMode(1);
        if (fKeyNormallyClosedButton.isSelected())
            inputSimulationParameter.setSwitchMode(8);
        if (fFrequencyButton.isSelected())
            inputSimulationParameter.setSwitchMode(2);
        // All values are set before the single fireParameterSetEvent, so listeners see the
        // complete new state at once.
        inputSimulationParameter.setExternAnalogValue(fCurrentValue.getValue());
        inputSimulationParameter.setAutoMeasurementRange(fAutoRangeCheckBox.isSelected());
        inputSimulationParameter.setMinValue(fMinValue.getValue());
        inputSimulationParameter.setMaxValue(fMaxValue.getValue());
        inputSimulationParameter.fireParameterSetEvent();
    }

    /**
     * Enables or disables the frequency input fields when the mode or the
     * auto range selection changes.
     */
    private class RadioButtonActionListener implements ActionListener {
        /**
         * Runs on every mode button and auto range click.
         */
        public void actionPerformed(ActionEvent ae) {
            enableDisableFrequencyInputFields();
        }
    }
}
