package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

/**
 * Panel to configure the Analog Output Properties
 */
public class AnalogOutputPropertyPanel extends DataInputPanel {

    /** Checkbox to enable the Last Value Property. */
    private JCheckBox fLastValue;
    
    /** The fixed Value of the AQ1 when LastValueProperty is disabled */
    private JSpinner fFixedValue1;
    private JSpinner fFixedValue2;
    private JLabel fFixedValue2Label;
    private JLabel fFixedValue1Label;

    /** The Program Model */
    private PropertiesIfc fModel;

    private class JSpinnerInputVerifier extends InputVerifier
    {

        /** @see javax.swing.InputVerifier#verify(JComponent) */
        public boolean verify(JComponent input)
        {
            return true;
        }
    }
    
    /**
     * This Factory allows us to show usefull Values in the NumberEditor if the User
     * enter false Values, so the JSpinner ignores this changes
     */
    private class NumberFormatterFactory extends JFormattedTextField.AbstractFormatterFactory{
        /**
         * Each spinner gets its own factory, bound to that spinner's model and format.
         */
        private SpinnerNumberModel fModel;
        private NumberFormat fFormat;

        public NumberFormatterFactory(SpinnerNumberModel model, NumberFormat format)
        {
            fModel = model;
            fFormat = format;
        }
        
        public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf) 
        {
            // A new formatter is built on each request, and all of them share one model and one
            // format.
            return new LogoNumberEditorFormatter(fModel, fFormat);
        }
    }
    
    /**
     * Bounds set on this formatter are passed on to the spinner model. The formatter itself
     * reports open bounds, so it never rejects typed text for being out of range. The 0..10 range
     * is checked in checkFieldContents instead.
     */
    private class LogoNumberEditorFormatter extends NumberFormatter 
    {
        private final SpinnerNumberModel model;

        LogoNumberEditorFormatter(SpinnerNumberModel model, NumberFormat format) 
        {
            super(format);
            this.model = model;
            // The value class comes from the model's current value. That is a Double because the
            // model is built from 0.0. Parsed text therefore becomes a Double, which the (Double)
            // casts elsewhere in this panel rely on.
            setValueClass(model.getValue().getClass());
        }

        /** @see javax.swing.text.InternationalFormatter#setMinimum(java.lang.Comparable) */
        public void setMinimum(Comparable min) 
        {
            // This changes the spinner's own minimum, not a formatter-local one.
            model.setMinimum(min);
        }

        /** @see javax.swing.text.InternationalFormatter#getMinimum() */
        public Comparable getMinimum() 
        {
            // The lower bound is negative infinity, while the upper bound below is
            // Double.MAX_VALUE.
            return new Double(Double.NEGATIVE_INFINITY);
        }

        /** @see javax.swing.text.InternationalFormatter#setMaximum(java.lang.Comparable) */
        public void setMaximum(Comparable max) 
        {
            model.setMaximum(max);
        }

        /** @see javax.swing.text.InternationalFormatter#getMaximum() */
        public Comparable getMaximum() 
        {
            return new Double(Double.MAX_VALUE);
        }
    }
    
    /**
     * Constructor.
     * 
     * @param model
     */
    public AnalogOutputPropertyPanel(PropertiesIfc model) {
        super();
        this.fModel = model;
        initialize();
    }

    /**
     * Here all GUI Elements of this Panel are created
     */
    private void initialize() {
        
        SpinnerNumberModel model; // Used by different Spinners
        MaskFormatter formatter; 
        DecimalFormat decimalFormat;
        JFormattedTextField formattedTextField;
        JSpinner.NumberEditor ne;
        JFormattedTextField.AbstractFormatterFactory formatterFactory;

        this.setLayout(new BorderLayout());

        /**
         * The last info checkbox
         */
        JPanel lastValuePanel = new JPanel(new GridLayout(2,1));
        this.add(lastValuePanel, BorderLayout.NORTH);
        
        this.fLastValue = new JCheckBox(Language.getString("analogOutputPanel.lastValue", "Use last value")); //$NON-NLS-1$
        lastValuePanel.add(this.fLastValue);
        
        /**
         * AQ1 Fixed Value
         */
        JPanel fixedValuePanel = new JPanel(new GridLayout(2,2));
        lastValuePanel.add(fixedValuePanel, BorderLayout.SOUTH);

        this.fFixedValue1Label = new JLabel(Language.getString("analogOutputPanel.fixedValueLabel1", "AQ1 Fixed value (0..10V)")); //$NON-NLS-1$
        fixedValuePanel.add(this.fFixedValue1Label);

        /////////////////////////////////////////////////////
        // Value input field
        /////////////////////////////////////////////////////

        // Spinner for fixed voltage 1
        model = new SpinnerNumberModel(0.0,0.0,10.0,0.2);
        this.fFixedValue1 = new JSpinner(model);
        try
        {
            // Erst mal eine Maske erstellen, die das Formatstring auswertet und uns einen neuen Textfield gibt
            formatter = new MaskFormatter("##.00"); //$NON-NLS-1$
        }
        catch (ParseException e)
        {
            formatter = null;
        }
        formattedTextField = new JFormattedTextField(formatter);
        this.fFixedValue1.setEditor(formattedTextField);
        
        // Den kompletten Editor neu besorgen
        ne = new JSpinner.NumberEditor(this.fFixedValue1, "##.##"); //$NON-NLS-1$
        // Formt setzen
        decimalFormat = ne.getFormat();
        decimalFormat.setMinimumFractionDigits(2); // Zwei Stellen nach dem Komma
        decimalFormat.setDecimalSeparatorAlwaysShown(true);
        
        // The text field then parses and formats through LogoNumberEditorFormatter.
        formatterFactory = new NumberFormatterFactory(model, decimalFormat); 
        ne.getTextField().setFormatterFactory(formatterFactory);

        // Editor setzen und fertig
        this.fFixedValue1.setEditor(ne);
    
        this.fFixedValue1.setToolTipText(Language.getString("analogOutputPanel.fixedValueTooltip", "0...10V")); //$NON-NLS-1$
        fixedValuePanel.add(this.fFixedValue1);
        
        
        /**
         * AQ2 Fixed Value
         */
        this.fFixedValue2Label = new JLabel(Language.getString("analogOutputPanel.fixedValueLabel2", "AQ2 Fixed value (0..10V)")); //$NON-NLS-1$
        fixedValuePanel.add(this.fFixedValue2Label);

        /////////////////////////////////////////////////////
        // Value input field
        /////////////////////////////////////////////////////

        // Spinner for fixed voltage 2
        model = new SpinnerNumberModel(0.0,0.0,10.0,0.2);
        this.fFixedValue2 = new JSpinner(model);
        try
        {
            // Erst mal eine Maske erstellen, die das Formatstring auswertet und uns einen neuen Textfield gibt
            formatter = new MaskFormatter("##.00"); //$NON-NLS-1$
        }
        catch (ParseException e)
        {
            // keep the previous formatter
        }
        formattedTextField = new JFormattedTextField(formatter);
        this.fFixedValue2.setEditor(formattedTextField);
        
        // Den kompletten Editor neu besorgen
        ne = new JSpinner.NumberEditor(this.fFixedValue2, "##.##"); //$NON-NLS-1$
        // Formt setzen
        decimalFormat = ne.getFormat();
        decimalFormat.setMinimumFractionDigits(2); // Zwei Stellen nach dem Komma
        decimalFormat.setDecimalSeparatorAlwaysShown(true);
        
        formatterFactory = new NumberFormatterFactory(model, decimalFormat); 
        ne.getTextField().setFormatterFactory(formatterFactory);

        // Editor setzen und fertig
        this.fFixedValue2.setEditor(ne);
    
        this.fFixedValue2.setToolTipText(Language.getString("analogOutputPanel.fixedValueTooltip", "0...10V")); //$NON-NLS-1$
        fixedValuePanel.add(this.fFixedValue2);
        
        // Clicking the checkbox updates the enabled state at once. loadFieldContents covers the
        // programmatic case.
        this.fLastValue.addActionListener(new ActionListener() {
            /**@see ActionListener#actionPerformed(ActionEvent) */
            public void actionPerformed(ActionEvent e) {
                setEnableDisable();
            }
        });
        
    }

    /**
     * @return Returns the panels title.
     */
    public String getTitle() {
        return Language.getString("AnalogOutputPropertyPanel.title", "Analog Output Table"); //$NON-NLS-1$
    }

    /**
     * Checks if any changes has made.
     * @return Returns trues if something changes.
     */
    public boolean checkChanged() {
        // The casts rely on the spinner values being Double. The values are compared exactly, with
        // no tolerance.
        return (fLastValue.isSelected() != fModel.getAnalogOutputLastValueStatus()) || 
               (((Double)this.fFixedValue1.getValue()).doubleValue() != this.fModel.getAnalogOutputFixedValue1()) ||
               (((Double)this.fFixedValue2.getValue()).doubleValue() != this.fModel.getAnalogOutputFixedValue2());
    }

    /* (non-Javadoc)
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#checkFieldContents()
     */
    public boolean checkFieldContents() {
        // Both bounds are inclusive, and the check runs even while the spinners are disabled. AQ2
        // is not checked when AQ1 fails, so only one error is shown at a time.
        double value = ((Double)this.fFixedValue1.getValue()).doubleValue();
                
        if ((value < 0) || (value > 10))
        {
            new LogoError(this, "dialog.error.analogOutputProperty.aq1", "Wrong value AQ1").display(); //$NON-NLS-1$
            return false;
        }

        value = ((Double)this.fFixedValue2.getValue()).doubleValue();
                
        if ((value < 0) || (value > 10))
        {
            new LogoError(this, "dialog.error.analogOutputProperty.aq2", "Wrong value AQ2").display(); //$NON-NLS-1$
            return false;
        }
        
        return true;
    }
    
    /**
     * Fills all fields with the Values from the Model. So the User can see, if
     * the current Settings are already set correct
     */
    public void loadFieldContents() {
        this.fLastValue.setSelected(this.fModel.getAnalogOutputLastValueStatus());
        // SpinnerNumberModel.setValue does no bounds check, so a stored value outside 0..10 is
        // shown as it is and is then caught by checkFieldContents.
        this.fFixedValue1.setValue(new Double(this.fModel.getAnalogOutputFixedValue1()));
        this.fFixedValue2.setValue(new Double(this.fModel.getAnalogOutputFixedValue2()));
        // This must come after setSelected, because setSelected fires no ActionEvent and the
        // listener would not run.
        this.setEnableDisable();      
    }

    /** @see DataInputPanel#storeFieldContents() */
    public void storeFieldContents() {
        // The fixed values are stored even when the last value option is selected.
        this.fModel.setAnalogOutputLastValueStatus(this.fLastValue.isSelected());
        this.fModel.setAnalogOutputFixedValue1(((Double)fFixedValue1.getValue()).doubleValue());   
        this.fModel.setAnalogOutputFixedValue2(((Double)fFixedValue2.getValue()).doubleValue());   
    }

    /**
     * Enables/Disables the fixed voltage spinner according to the last value checkbox state.
     */
    private void setEnableDisable()
    {
        // Disable Fixed Value
        boolean enabledState = !fLastValue.isSelected();

        this.fFixedValue1Label.setEnabled(enabledState); 
        this.fFixedValue1.setEnabled(enabledState); 
        this.fFixedValue2Label.setEnabled(enabledState); 
        this.fFixedValue2.setEnabled(enabledState); 
    }

}
