package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultHorizontalRule;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterFlowLayout;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.util.Language;

import java.awt.Font;

import javax.swing.JLabel;

public class DecimalPlacePanel extends DataInputPanel
{
    /** Reference to the Analog to which the parameter belongs. */
    private Analog fAnalog;
    
    // class specific GUI components
    private JLabel fLblDescription;
    private EditableNumericSpinner fDecimalPlacesSpinner;
    private JLabel fLblPreview;
    
    // inner class for automatic update of the preview label
    private class DecimalPlacesSpinnerHandler implements NumericSpinnerListener
    {
        public void spinnerChanged(SpinnerChangedEvent se)
        {
            // The preview changes only when the value passes the check, so an invalid entry leaves
            // the last valid preview showing.
            if (fDecimalPlacesSpinner.checkValue(true))
            {
                setPreviewLabelText();
            }            
        }
    } // end class DecimalPlacesSpinnerHandler

    /**
     * Default constructor.
     */
    public DecimalPlacePanel()
    {
        initComponents();
        initListeners();
    }
    
    /**
     * This method registers the spinner listener that keeps the preview label up to date.
     */
    private void initListeners()
    {
        fDecimalPlacesSpinner.addNumericSpinnerListener(new DecimalPlacesSpinnerHandler());        
    }

    /**
     * This method initializes the GUI components.
     */
    private void initComponents()
    {
        // set logo look
        setLayout(new RasterFlowLayout(new DefaultHorizontalRule()));
        
        // create lite titled border
        LogoSettingTitlePanel titlePanel = new LogoSettingTitlePanel("raster.titlepanel.decimalplaces", "Decimal Places");
        
        HorizontalRasterPanel horiz = new HorizontalRasterPanel();
        titlePanel.getContentPane().add(horiz);
        
        // decimal places description label
        fLblDescription = new JLabel("Number of decimal places:");
        horiz.add(fLblDescription);
        // the spinner
        fDecimalPlacesSpinner = new EditableNumericSpinner();
        horiz.add(fDecimalPlacesSpinner);
        // Caps the spinner at its preferred size so it is not stretched by the layout.
        fDecimalPlacesSpinner.setMaximumSize(fDecimalPlacesSpinner.getPreferredSize());
        
        // find font
        fLblPreview = new JLabel();
        Font font = fLblPreview.getFont();
        fLblPreview.setFont(new Font(font.getName(), Font.BOLD, 14));
        
        //prepare label (with text preview like "+123.45")
        setPreviewLabelText();
        horiz.add(fLblPreview);      
                
        add(titlePanel);
        
    }

    public void setLabels()
    {
        // Only the description is localized here. Until this runs, it shows the English text set
        // in initComponents.
        fLblDescription.setText(Language.getString("dialog.parameter.analogTrigger.decimalPlaces", "Decimal places") + ":");
    }
    
    private String getAnalogValueString(int decimalPlaces)
    {
        // A fixed sample value, padded to 5 digits. decimalPlaces must be 0 to 5, so the insert
        // index stays within the string. A value of 2 gives "+123.45" and 0 gives "+12345".
        int value = 12345;
        
        char sign = (value < 0) ? '-' : '+';
        value = Math.abs(value);
        
        int width = 5;
        
        StringBuffer sb = new StringBuffer(Integer.toString(value));
        while (sb.length() < width)
        {
            sb.insert(0, "0");
        }
        if (decimalPlaces > 0)
        {
            sb.insert(sb.length() - decimalPlaces, ".");
        }        
        sb.insert(0, sign);
        
        return sb.toString();        
    }
    
    public boolean checkFieldContents() {        
        return fDecimalPlacesSpinner.checkValue(true);
    }
    
    public boolean checkChanged() {
        // setAnalog must have been called first, since fAnalog is read here without a check.
        return fDecimalPlacesSpinner.getValue() != fAnalog.getDecimalPlace();
    }
    
    /**
     * Each decimal place panel is related to an analog block.
     * Set it here.
     * @param analog the analog the param belongs to
     */
    public void setAnalog(Analog analog)
    {
        fAnalog = analog;
    }
    
    
    public void loadFieldContents()
    {       
        if (fAnalog == null)
        {
            throw new IllegalStateException("Before a DecimalPlacePanel can be use a Reference to an Analog block must be set with 'setAnalog'");
        }
        
        fDecimalPlacesSpinner.setProperties(fAnalog.getDecimalPlaceProperties());
        // The whole panel is hidden for analog blocks without decimal place support. Its fields
        // are still loaded.
        this.setVisible(fAnalog.isAnalogValueDecimalPlacesAvailable());
        setPreviewLabelText();
    }
    
    public void storeFieldContents()
    {     
        if (fAnalog == null)
        {
            throw new IllegalStateException("Before using a DecimalPlacePanel you have to set a reference to an AnalogBlockParameter with 'setAnalog'");
        }

        fAnalog.setDecimalPlace(fDecimalPlacesSpinner.getValue());
    }
    
    /**
     * Modify the text in the preview label replacing the number with the current spinner value.
     *
     */
    private void setPreviewLabelText()
    {
        fLblPreview.setText(getAnalogValueString(fDecimalPlacesSpinner.getValue()));
    }
    
    
    
}
