/*
 * Edits the simulated value of an analog input together with its minimum, maximum and an
 * auto-range switch. loadFieldContents copies the parameter into three spinners,
 * checkFieldContents validates them, storeFieldContents writes them back, and checkChanged
 * compares the widgets with the parameter. Listeners built in initComponents keep the spinners
 * consistent: the minimum and maximum spinners bound the current value and each other, and auto
 * range disables manual range editing.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.DoubleNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class AnalogInputSimulationPanel extends SimulationParameterPanel {

    protected JLabel fSwitchLabel;
    /**
     * Its bounds are not fixed: the minimum and maximum spinner listeners move them whenever those
     * spinners change.
     */
    protected DoubleNumericSpinner fCurrentValue;
    protected DoubleNumericSpinner fMinValue;
    protected DoubleNumericSpinner fMaxValue;
    protected JLabel fCurrentLabel;
    protected JLabel fMinLabel;
    protected JLabel fMaxLabel;
    /**
     * While selected, the minimum and maximum rows are disabled, and a change to selected resets
     * the range to 0..1000.
     */
    protected JCheckBox fAutoRangeCheckBox;

    /**
     * Does not call initComponents, so every component field stays null with this constructor.
     */
    public AnalogInputSimulationPanel() {
    }


    /**
     * initComponents runs after super, so the widgets exist before any load, store or check call.
     */
    public AnalogInputSimulationPanel(Vector panels, Parameter parameterReference) {
        super(panels, parameterReference);
        initComponents();

    }

    /**
     * Delegates to the two-argument constructor; blockModus is not passed on.
     */
    public AnalogInputSimulationPanel(Vector panels, Parameter parameterReference, boolean blockModus) {
        this(panels, parameterReference);
    }


    /**
     * Checks minimum, then maximum, then current value, and stops at the first failure, giving
     * that spinner focus. The prefix passed to checkValue names the field.
     */
    public boolean checkFieldContents() {
        if (fMinValue.checkValue(true, "[Min] - ") == false) {
            fMinValue.requestFocus();
            return false;
        }
        if (fMaxValue.checkValue(true, "[Max] - ") == false) {
            fMaxValue.requestFocus();
            return false;
        }
        if (fCurrentValue.checkValue(true, "[Value] - ") == false) {
            fCurrentValue.requestFocus();
            return false;
        }
        return true;
    }


    /**
     * Needed both on user clicks and after loadFieldContents, because setSelected from code fires
     * item events but not action events.
     */
    private void enableDisableMinMax() {
        boolean autoRange = fAutoRangeCheckBox.isSelected();
        fMinLabel.setEnabled(autoRange == false);
        fMaxLabel.setEnabled(autoRange == false);
        fMinValue.setEnabled(autoRange == false);
        fMaxValue.setEnabled(autoRange == false);
    }

    protected void initComponents() {
        setLayout(new BorderLayout());
        fCurrentValue = new DoubleNumericSpinner();
        fMinValue = new DoubleNumericSpinner();
        fMaxValue = new DoubleNumericSpinner();
        fAutoRangeCheckBox = new JCheckBox("Auto range");
        fCurrentLabel = new JLabel("Current value:");
        fMinLabel = new JLabel("Minimal value");
        fMaxLabel = new JLabel("Maximal value");

        // All three labels share a 48x16 preferred size and right alignment, so the spinners start
        // in one column.
        fCurrentLabel.setPreferredSize(new Dimension(48, 16));
        fCurrentLabel.setHorizontalAlignment(JLabel.RIGHT);
        fMinLabel.setPreferredSize(new Dimension(48, 16));
        fMinLabel.setHorizontalAlignment(JLabel.RIGHT);
        fMaxLabel.setPreferredSize(new Dimension(48, 16));
        fMaxLabel.setHorizontalAlignment(JLabel.RIGHT);
        TopRasterTitlePanel titlePanel = new TopRasterTitlePanel("dialog.switch.mode", "Mode");
        VerticalRasterPanel vPanel = new VerticalRasterPanel();
        titlePanel.getContentPane().add(vPanel);
        HorizontalRasterPanel h0 = new HorizontalRasterPanel();
        HorizontalRasterPanel h1 = new HorizontalRasterPanel();
        HorizontalRasterPanel h2 = new HorizontalRasterPanel();
        HorizontalRasterPanel h3 = new HorizontalRasterPanel();
        h0.add(fCurrentLabel);
        h0.add(fCurrentValue);
        // Three raster gaps shift the check box right, since this row has no label.
        h1.addHorizontalRasterGaps(3);
        h1.add(fAutoRangeCheckBox);

        h2.add(fMinLabel);
        h2.add(fMinValue);
        h3.add(fMaxLabel);
        h3.add(fMaxValue);

        vPanel.add(h0);
        vPanel.add(h1);
        vPanel.add(h2);
        vPanel.add(h3);

        add(titlePanel);


        // Action events fire only on user interaction, so this keeps the enabled state in step
        // with clicks.
        fAutoRangeCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                enableDisableMinMax();
            }
        });
        // An ItemListener fires only when the selection toggles. When the box becomes
        // selected, the range is reset to 0..1000 and the value to 0.
        fAutoRangeCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (fAutoRangeCheckBox.isSelected()) {
                    fMaxValue.setValue(1000.0);
                    fMinValue.setValue(0.0);
                    fCurrentValue.setValue(0.0);
                }
            }
        });


        // Raising the minimum lifts the lower bound of both the current and the maximum spinner
        // and clamps the current value up. Example: minimum changed from 0 to 50 while current is
        // 20, so current becomes 50.
        fMinValue.addNumericSpinnerListener(new NumericSpinnerListener() {
            public void spinnerChanged(SpinnerChangedEvent se) {
                fCurrentValue.setMin(fMinValue.getValue());
                fMaxValue.setMin(fMinValue.getValue());
                if(fMinValue.getValue() > fCurrentValue.getValue()){
                    fCurrentValue.setValue(fMinValue.getValue());
                }
            }
        });
        // Lowering the maximum caps both the current and the minimum spinner and clamps the
        // current value down. Example: maximum changed from 1000 to 500 while current is 800, so
        // current becomes 500.
        fMaxValue.addNumericSpinnerListener(new NumericSpinnerListener() {
            public void spinnerChanged(SpinnerChangedEvent se) {
                fCurrentValue.setMax(fMaxValue.getValue());
                fMinValue.setMax(fMaxValue.getValue());
                if(fMaxValue.getValue() < fCurrentValue.getValue()){
                    fCurrentValue.setValue(fMaxValue.getValue());
                }
            }
        });
    }

    /**
     * setSelected runs first: if it selects the box, the item listener resets the spinners to
     * 0..1000, and the setProperties calls below then overwrite that reset with the stored values.
     */
    public void loadFieldContents() {
        AnalogInputSimulationParameter inputSimulationParameter = (AnalogInputSimulationParameter) (fParameterReference);
        fAutoRangeCheckBox.setSelected(inputSimulationParameter.isAutoMeasurementRange());
        fCurrentValue.setProperties(inputSimulationParameter.getExternAnalogValueProperties());
        fMinValue.setProperties(inputSimulationParameter.getMinValueProperties());
        fMaxValue.setProperties(inputSimulationParameter.getMaxValueProperties());
        enableDisableMinMax();
    }

    /**
     * Each text is looked up by key, and the second argument is the fallback when the key is
     * absent.
     */
    public void setLabels() {
        fAutoRangeCheckBox.setText(Language.getString("dialog.switch.autoRange", "Auto range"));
        fCurrentLabel.setText(Language.getString("dialog.switch.currentValue", "Current Value") + ":");
        fMinLabel.setText(Language.getString("dialog.switch.minValue.long", "Minimaler Wert"));
        fMaxLabel.setText(Language.getString("dialog.switch.maxValue.long", "Maximaler Wert"));
    }


    /**
     * The value is written and announced before the auto-range flag and range are written, which
     * raises a second event.
     */
    public void storeFieldContents() {
        AnalogInputSimulationParameter inputSimulationParameter = (AnalogInputSimulationParameter) (fParameterReference);
        inputSimulationParameter.setExternAnalogValue(fCurrentValue.getValue());
        inputSimulationParameter.fireParameterSetEvent();
        inputSimulationParameter.setAutoMeasurementRange(fAutoRangeCheckBox.isSelected());
        inputSimulationParameter.setMinValue(fMinValue.getValue());
        inputSimulationParameter.setMaxValue(fMaxValue.getValue());
        inputSimulationParameter.fireParameterSetEvent();
    }


    /**
     * Returns false only when all four fields equal the parameter; doubles are compared with ==,
     * so any difference at all counts as a change.
     */
    public boolean checkChanged() {
        AnalogInputSimulationParameter inputSimulationParameter = (AnalogInputSimulationParameter) (fParameterReference);
        if (fAutoRangeCheckBox.isSelected() == inputSimulationParameter.isAutoMeasurementRange()
                && fCurrentValue.getValue() == inputSimulationParameter.getExternAnalogValue()
                && fMinValue.getValue() == inputSimulationParameter.getMinValue()
                && fMaxValue.getValue() == inputSimulationParameter.getMaxValue()) {
            return false;
        }
        return true;
    }
}
