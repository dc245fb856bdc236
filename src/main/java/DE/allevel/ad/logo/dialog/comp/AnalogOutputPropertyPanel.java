/*
 * Builds a Swing settings panel for the analog outputs of the given hardware. It shows one row per
 * output with a name label, a value-range combo box and a stop-mode value spinner, plus one shared
 * "use last value" check box. Rows are named "AQ1", "AQ2" and so on, and that name is the key for
 * each read from and write to the properties model. Callers first call setAQPropertiesAvailable to
 * say which column groups apply, because loadFieldContents and storeFieldContents skip any group
 * flagged as unavailable. checkChanged compares the widgets with the model, and checkFieldContents
 * checks that every spinner holds a value from 0 to 10.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

/**
 * Settings panel for the analog outputs, holding one widget row per output and a shared last-value
 * check box.
 */
public class AnalogOutputPropertyPanel extends DataInputPanel {

    /**
     * When selected, setEnableDisable disables every stop-value spinner, because the output then
     * keeps its last value instead of a fixed one.
     */
    private JCheckBox       fLastValue ;

    private PropertiesIfc   fModel;
    private Hardware        fHardware;

    /**
     * These three lists are filled in the same loop, so index i refers to the same output in each
     * of them.
     */
    private List<JSpinner>  fFixedValueSpinnerList;
    private List<JComboBox> fTypeList;
    private List<JLabel>    fFixedValueLabelList;

    /**
     * Both flags start false and are set only by setAQPropertiesAvailable, so load and store do
     * nothing until that method has been called.
     */
    private boolean         isAqStopValueAvailable;
    private boolean         isAqTypeAvailable;

    private JLabel          fAqStopValueColTitle;
    private JLabel          fAqTypeColTitle;

    /**
     * format all input number to two decimal pointes
     * 
     */
    private class NumberFormatterFactory extends JFormattedTextField.AbstractFormatterFactory {
        private SpinnerNumberModel fModel;
        private NumberFormat       fFormat;
        
        public NumberFormatterFactory(SpinnerNumberModel model, NumberFormat format) {
            fModel = model;
            fFormat = format;
        }

        /**
         * Each request returns a new formatter built on the same spinner model and decimal format.
         */
        public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf) {
            return new LogoNumberEditorFormatter(fModel, fFormat);
        }
    }

    /**
     * Number formatter whose minimum and maximum setters pass the bounds to the spinner model,
     * while its getters report the widest double range.
     */
    private class LogoNumberEditorFormatter extends NumberFormatter {
        private final SpinnerNumberModel model;

        LogoNumberEditorFormatter(SpinnerNumberModel model, NumberFormat format) {
            super(format);
            this.model = model;
            // The value class follows the model's current value, which is a Double because the
            // model is built from double literals; edited text therefore parses to a Double, which
            // the casts elsewhere in this class rely on.
            setValueClass(model.getValue().getClass());
        }

        public void setMinimum(Comparable min) {
            model.setMinimum(min);
        }

        public Comparable getMinimum() {
            return new Double(Double.NEGATIVE_INFINITY);
        }

        public void setMaximum(Comparable max) {
            model.setMaximum(max);
        }

        public Comparable getMaximum() {
            return new Double(Double.MAX_VALUE);
        }
    }
    
    public AnalogOutputPropertyPanel(PropertiesIfc model, Hardware hardware) {
        fModel = model;
        fHardware = hardware;
        fFixedValueSpinnerList = new ArrayList<JSpinner>();
        fFixedValueLabelList = new ArrayList<JLabel>();
        fTypeList = new ArrayList<JComboBox>();
        // The lists must exist before initialize runs, because it adds one entry per output to
        // each of them.
        initialize();
    }

    private void initialize() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        VerticalRasterPanel content = new VerticalRasterPanel();
        
        HorizontalRasterPanel hrp = new HorizontalRasterPanel();
        hrp.addHorizontalRasterGaps(1);
        fLastValue = new JCheckBox(Language.getString("analogOutputPanel.lastValue", "Use last value"));
        fLastValue.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 15, RasterConstants.JCHECK_BOX_HEIGHT));
        hrp.add(fLastValue);
        content.add(hrp);
        
        HorizontalRasterPanel childContent = new HorizontalRasterPanel();
        childContent.addHorizontalRasterGaps(1);

        MaskFormatter formatter = null;
        try {
            formatter = new MaskFormatter("##.00");
        } catch (ParseException e1) {
        }
        
        // index 13 of the hardware resources holds the number of analog outputs
        int maxAQnum = fHardware.getMaxResources()[LogoConstants.RES_ANALOG_OUT];
        fAqTypeColTitle = new JLabel(Language.getString("AnalogOutputTypePanel.rangeLabelTitle", "Value Range Type"));
        fAqStopValueColTitle = new JLabel(Language.getString("analogOutputPanel.fixedValueLabelTitle", "value in stop mode"));
        VerticalRasterPanel column1 = new VerticalRasterPanel();
        VerticalRasterPanel column2 = new VerticalRasterPanel();
        VerticalRasterPanel column3 = new VerticalRasterPanel();
        column1.addVerticalRasterGap();
        column2.add(fAqTypeColTitle);
        column3.add(fAqStopValueColTitle);
        // One row per analog output; if the hardware reports zero outputs, only the column titles
        // are shown.
        for (int i = 0; i < maxAQnum; i++) {
            JLabel aqNameLabel = new JLabel("AQ" + (i + 1));
            fFixedValueLabelList.add(aqNameLabel);
            LeftHorizontalRasterPanel aqNamePanel = new LeftHorizontalRasterPanel();
            aqNamePanel.add(aqNameLabel);                                                                        
            column1.add(aqNamePanel);

            JComboBox aqTypeCbx = new JComboBox();
            aqTypeCbx.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JTEXT_COMOBOX_HEIGHT));
            fillComboBox(aqTypeCbx);
            // The combo box name is the key passed to getAQType and setAQType.
            aqTypeCbx.setName("AQ" + (i + 1));
            fTypeList.add(aqTypeCbx);
            column2.add(aqTypeCbx);

            // Starts at 0 with a range of 0 to 10 and a step of 0.2, so one arrow click up from
            // 2.0 gives 2.2.
            SpinnerNumberModel model = new SpinnerNumberModel(0., 0., 10., 0.2);
            JSpinner aqFixValue = new JSpinner(model);
            aqFixValue.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.SPINNER_SIZE));
            aqFixValue.setName("AQ" + (i + 1));

            JFormattedTextField formattedTextField = new JFormattedTextField(formatter);
            aqFixValue.setEditor(formattedTextField);
            
            // With at least two fraction digits and the separator always shown, a value of 2.5 is
            // displayed as "2.50" and 10 as "10.00".
            JSpinner.NumberEditor ne = new JSpinner.NumberEditor(aqFixValue, "##.##");
            DecimalFormat decimalFormat = ne.getFormat();
            decimalFormat.setMinimumFractionDigits(2);
            decimalFormat.setDecimalSeparatorAlwaysShown(true);

            JFormattedTextField.AbstractFormatterFactory formatterFactory = new NumberFormatterFactory(model, decimalFormat);
            // The factory ties the editor's text field to a formatter that uses the two-decimal
            // format and passes bounds to this row's model.
            ne.getTextField().setFormatterFactory(formatterFactory);
            aqFixValue.setEditor(ne);
            
            // Clamps the text after each key release, so typed values stay within the spinner's 0
            // to 10 range.
            ne.getTextField().addKeyListener(new KeyListener() {

                public void keyTyped(KeyEvent e) {
                }
                
                public void keyReleased(KeyEvent e) {
                    double value;
                    try {
                        value = Double.valueOf(((JTextField) e.getSource()).getText());
                    } catch (NumberFormatException ex) {
                        // Partial input such as "-" or an empty field does not parse, so it is
                        // left unchanged until more is typed.
                        return;
                    }
                    // Typing "12" replaces the text with "10", and "-1" is replaced with "0".
                    if (value < 0.d) {
                        ((JTextField) e.getSource()).setText("0");
                    } else if (value > 10.d) {
                        ((JTextField) e.getSource()).setText("10");
                    }
                }

                public void keyPressed(KeyEvent e) {
                }
                
            });

            aqFixValue.setToolTipText(Language.getString("analogOutputPanel.fixedValueTooltip", "0...10V"));
            aqFixValue.setMinimumSize(new Dimension(100, aqFixValue.getHeight()));
            
            fFixedValueSpinnerList.add(aqFixValue);
            column3.add(aqFixValue);
        }
        childContent.add(column1);
        childContent.addHorizontalRasterGaps(2);
        childContent.add(column2);
        childContent.addHorizontalRasterGaps(2);
        childContent.add(column3);
        content.add(childContent);
        add(content);

        // Registered after all rows exist, so toggling the check box can reach every spinner.
        fLastValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setEnableDisable();
            }
        });
    }

    private void fillComboBox(JComboBox cob){
        cob.addItem(Language.getString("AnalogOutputTypePanel.rangeType1", "Normal"));
        cob.addItem(Language.getString("AnalogOutputTypePanel.rangeType2", "4-20mA"));
        cob.setSelectedIndex(0);
    }
    
    /**
     * Records which column groups the hardware supports and enables or disables the matching
     * titles, spinners, combo boxes and check box.
     */
    public void setAQPropertiesAvailable(boolean aqStopAvailable, boolean aqTypeAvailable){
        isAqStopValueAvailable = aqStopAvailable;
        isAqTypeAvailable = aqTypeAvailable;
        fAqStopValueColTitle.setEnabled(aqStopAvailable);
        fAqTypeColTitle.setEnabled(aqTypeAvailable);
        
        for (int i = 0; i < fFixedValueSpinnerList.size(); i++) {
            fFixedValueSpinnerList.get(i).setEnabled(aqStopAvailable);
            fLastValue.setEnabled(aqStopAvailable);
        }
        for (int i = 0; i < fTypeList.size(); i++){
            fTypeList.get(i).setEnabled(aqTypeAvailable);
        }
        
        if (!aqStopAvailable && !aqTypeAvailable){
            for (int i = 0; i < fFixedValueLabelList.size(); i++){
                fFixedValueLabelList.get(i).setEnabled(aqStopAvailable);
            }
        }
    }
    
    public String getTitle() {
        return Language.getString("AnalogOutputPropertyPanel.title", "Analog Output Table");
    }

    /**
     * The last-value flag is compared first. Only when it matches are the spinner values compared,
     * by exact double equality, with the model values under the same "AQn" names. When types are
     * available, the combo indexes are compared with the model types as well.
     */
    public boolean checkChanged() {
        boolean result = false;

        // A differing last-value flag is enough to report a change, so the spinner loop runs only
        // when the flag matches.
        if (fLastValue.isSelected() == fModel.getAnalogOutputLastValueStatus()) {
            for (int i = 0; i < fFixedValueSpinnerList.size(); i++) {
                JSpinner spinner = fFixedValueSpinnerList.get(i);

                // Example: if AQ2 shows 5.0 and the model holds 4.8 for "AQ2", the panel counts as
                // changed.
                if (((Double) spinner.getValue()).doubleValue() != fModel.getAnalogOutputFixedValue(spinner.getName())) {
                    result = true;
                    break;
                }
            }
        }
        else
            result = true;

        // Types are compared only when no change has been found yet and the type column applies.
        if (!result && isAqTypeAvailable) {
            for (int i = 0; i < fTypeList.size(); i++) {
                JComboBox fType = fTypeList.get(i);
                if (fType.getSelectedIndex() != fModel.getAQType(fType.getName())) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Checks the spinners in order and stops at the first one outside 0 to 10, showing a single
     * error that names that row.
     */
    public boolean checkFieldContents() {
        boolean result = true;
        String errorText;
        LogoError error;
        for (int i = 0; i < fFixedValueSpinnerList.size(); i++) {
            JSpinner spinner = fFixedValueSpinnerList.get(i);
            double value = ((Double) spinner.getValue()).doubleValue();
            if (value < 0. || value > 10.) {
                errorText = Language.getString("dialog.error.analogOutputProperty.aq",
                                "Wrong value", spinner.getName());

                // Only one dialog is shown even if several rows are out of range, because the loop
                // breaks after the first.
                error = new LogoError(this, errorText);
                error.display();
                result = false;
                break;
            }
        }

        return result;
    }

    public void loadFieldContents() {
        // Stop values are loaded only when that column applies, so otherwise the widgets keep
        // their initial values.
        if(isAqStopValueAvailable){
            fLastValue.setSelected(fModel.getAnalogOutputLastValueStatus());

            for (int i = 0; i < fFixedValueSpinnerList.size(); i++) {
                JSpinner spFixedValue = fFixedValueSpinnerList.get(i);
                spFixedValue.setValue(new Double(fModel.getAnalogOutputFixedValue(spFixedValue
                                .getName())));
            }
            // Runs after the check box is loaded, so the spinners' enabled state matches the
            // loaded flag.
            setEnableDisable();
        }
        if(isAqTypeAvailable){
           for(int i = 0; i < fTypeList.size(); i++){
               JComboBox fType = fTypeList.get(i);
              // The model's type value is used directly as the combo index: 0 selects "Normal" and
              // 1 selects "4-20mA", as added by fillComboBox.
              fType.setSelectedIndex(fModel.getAQType(fType.getName()));
           }
        }
    }

    public void storeFieldContents() {
        // Writes only the groups the hardware supports, using each widget's "AQn" name as the key.
        if(isAqStopValueAvailable){
            fModel.setAnalogOutputLastValueStatus(fLastValue.isSelected());
            for (int i = 0; i < fFixedValueSpinnerList.size(); i++) {
                JSpinner spFixedValue = fFixedValueSpinnerList.get(i);
                fModel.setAnalogOutputFixedValue(spFixedValue.getName(),
                                ((Double) spFixedValue.getValue()).doubleValue());
            }
        }
        if(isAqTypeAvailable){
            for(int i = 0; i < fTypeList.size();i++){
                JComboBox fType = fTypeList.get(i);
                fModel.setAQType(fType.getName(), fType.getSelectedIndex());
            }

        }
    }

    
    /**
     * Enables the spinners when the last-value box is cleared and disables them when it is
     * checked.
     */
    private void setEnableDisable() {

        boolean enabledState = !fLastValue.isSelected();

        // The loop bound comes from the label list, but it indexes the spinner list; both lists
        // have one entry per output because initialize fills them together.
        for (int i = 0; i < fFixedValueLabelList.size(); i++) {
            fFixedValueSpinnerList.get(i).setEnabled(enabledState);
        }
    }

    public Hardware getHardware() {
        return fHardware;
    }

    public void setHardware(Hardware hardware) {
        this.fHardware = hardware;
    }
}
