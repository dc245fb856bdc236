/*
 * Shows one row with a spinner for the number of decimal places of an Analog block and a bold
 * preview that formats the sample value 12345 with that many decimals. setAnalog must be called
 * before loadFieldContents, storeFieldContents or checkChanged. Loading copies the Analog's
 * spinner properties, hides the whole panel when decimal places are unavailable and redraws the
 * preview. Storing writes the spinner value back to the Analog.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.util.Language;

import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;


public class DecimalPlacePanel extends DataInputPanel {
	private Analog fAnalog;
	
	private JLabel fLblDescription;

	private EditableNumericSpinner fDecimalPlacesSpinner;
	
	private JLabel fLblPreview;
	
	/**
	 * Redraws the preview on each spinner change, but only when the new value passes the spinner's
	 * check.
	 */
	private class DecimalPlacesSpinnerHandler implements NumericSpinnerListener {
		public void spinnerChanged(SpinnerChangedEvent se) {
			if (fDecimalPlacesSpinner.checkValue(true)) {
				setPreviewLabelText();
			} 
		}
		
	}
	
	/**
	 * The components must exist before initListeners attaches its handler to the spinner.
	 */
	public DecimalPlacePanel() {
		initComponents();
		initListeners();
	}		
	private void initListeners() {
		fDecimalPlacesSpinner.addNumericSpinnerListener(new DecimalPlacesSpinnerHandler());	
	}
	
	private void initComponents() {
		setLayout( new BoxLayout(this,BoxLayout.X_AXIS));
		
		fLblDescription = new JLabel("Number of decimal places:");
		add(fLblDescription);
		add(Box.createHorizontalStrut(5));
		
		fDecimalPlacesSpinner = new EditableNumericSpinner();
		// Caps the spinner at its preferred size so the BoxLayout does not stretch it across the
		// row.
		fDecimalPlacesSpinner.setMaximumSize(fDecimalPlacesSpinner.getPreferredSize());
		add(fDecimalPlacesSpinner);
		add(Box.createHorizontalStrut(10));
		
		fLblPreview = new JLabel();
		Font font = fLblPreview.getFont();
		fLblPreview.setFont(new Font(font.getName(),Font.BOLD,14));
		add(fLblPreview);
		// Sets the first preview from the spinner's starting value; it runs after the label is
		// created.
		setPreviewLabelText();
		
		// The glue and the empty panel take up the remaining width, which keeps the row
		// left-aligned.
		add(Box.createGlue());
		add(new JPanel());
	}
	
	/**
	 * Replaces the hard-coded English description with the localized text.
	 */
	public void setLabels() {
		fLblDescription.setText(
			Language.getString("dialog.parameter.analogTrigger.decimalPlaces","Decimal places:"));
	}

	
	/**
	 * Example: 12345 already has five digits, so no zeros are added; with 2 decimal places the dot
	 * goes in at index 3, giving 123.45, and the sign makes it +123.45; with 0 places the result
	 * is +12345. The insert index stays valid only for 0 to 5 decimal places.
	 */
	private String getAnalogValueString(int decimalPlaces){
		int value = 12345;
	    char sign = (value < 0) ? '-' : '+';
	    value = Math.abs(value);
		int width = 5;
	    StringBuffer sb = new StringBuffer(Integer.toString(value));
	    while (sb.length() < width)	sb.insert(0, "0");
		if (decimalPlaces > 0)	sb.insert(sb.length() - decimalPlaces, ".");
	    sb.insert (0, sign);
	    return sb.toString();
	}
	
	public boolean checkFieldContents() {
	    return fDecimalPlacesSpinner.checkValue(true);
	}
	
	public boolean checkChanged() {
		return (fDecimalPlacesSpinner.getValue() != fAnalog.getDecimalPlace());
	}
	
    public void setAnalog(Analog analog) {
        fAnalog = analog;
    }
    
    public void loadFieldContents() {
		if (fAnalog == null) {
			throw new IllegalStateException("Before a DecimalPlacePanel can be use a " +
					"Reference to an Analog block must be set with 'setAnalog'");	
		}
	    fDecimalPlacesSpinner.setProperties(fAnalog.getDecimalPlaceProperties());
	    // The whole panel is hidden when the Analog reports that decimal places are not available.
	    setVisible(fAnalog.isAnalogValueDecimalPlacesAvailable());
	    // Redraws the preview so it shows the newly loaded value.
	    setPreviewLabelText();
    }
    
	public void storeFieldContents() {
		if (fAnalog == null) {
			throw new IllegalStateException(
				"Before using a DecimalPlacePanel you have to set a reference to " +
				"an AnalogBlockParameter with 'setAnalog'");	
		}
		fAnalog.setDecimalPlace(fDecimalPlacesSpinner.getValue());
	}
	
	private void setPreviewLabelText() {
		fLblPreview.setText(getAnalogValueString(fDecimalPlacesSpinner.getValue()));
	}
}
