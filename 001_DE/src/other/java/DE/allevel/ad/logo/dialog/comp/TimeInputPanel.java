package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Two spinners for a high and a low value, with a separator between them. The fixed positions add
 * up to the panel width: high 0–64, separator at 72, low 80–128.
 */
public class TimeInputPanel extends JPanel {
	public static String TIME_UNIT_CHANGE_EVENT_NAME = "timeUnitChangeEvent"; //$NON-NLS-1$
	EditableNumericSpinner highValueSpinner;
	EditableNumericSpinner lowValueSpinner;
	JLabel colon;
	
	/* Minimum value for low setting */
	private int minLowValue;
	
	/**
	 * The same listener goes on both spinners, so it is told about changes to either value.
	 */
	public void addValueChangedListener(NumericSpinnerListener listener)
	{
		highValueSpinner.addNumericSpinnerListener(listener);
		lowValueSpinner.addNumericSpinnerListener(listener);
	}
	
	public TimeInputPanel()
	{
		final int WIDTH = 128;
		final int HEIGHT = 24;
		
		setLayout(null);
	    setPreferredSize(new Dimension(WIDTH,HEIGHT));
        setSize(WIDTH,HEIGHT);
        
		highValueSpinner = new EditableNumericSpinner();
		highValueSpinner.setLayout(null);
		highValueSpinner.setBounds(0,0,64,24);
		add(highValueSpinner);
		
		lowValueSpinner = new EditableNumericSpinner();
		lowValueSpinner.setLayout(null);
		lowValueSpinner.setBounds(80,0,48,24);
		add(lowValueSpinner);

		colon = new JLabel();
		colon.setText(":");
		colon.setBounds(72, 0, 12,24);
		add(colon);

	}
	
	public void changeTimeUnit(String unitKey)
	{
		TimeUnit newUnit = TimeUnit.getNewTimeObject(unitKey);
		highValueSpinner.setPropertiesWithoutCurrent(newUnit.getHigh());
		lowValueSpinner.setPropertiesWithoutCurrent(newUnit.getLow());
		
		// The tooltips are built after the new unit's properties are set, so they show the new
		// limits.
		int min = highValueSpinner.getMin();
		int max = highValueSpinner.getMax();
		highValueSpinner.setToolTipText(
				Language.getString("comp.spinner.tooltip", //$NON-NLS-1$
						"Please enter a value between " //$NON-NLS-1$
								+ min + " and " + max + ".", //$NON-NLS-1$ //$NON-NLS-2$
						new Object[] { new Integer(min), new Integer(max) }));
		
		min = lowValueSpinner.getMin();
		max = lowValueSpinner.getMax();
		lowValueSpinner.setToolTipText(
				Language.getString("comp.spinner.tooltip", //$NON-NLS-1$
						"Please enter a value between " //$NON-NLS-1$
								+ min + " and " + max + ".", //$NON-NLS-1$ //$NON-NLS-2$
						new Object[] { new Integer(min), new Integer(max) }));

	}

	/**
	 * Check if current time is already changed.
	 * 
	 * @param timeObject
	 *            object with informaton
	 * @return true if there is a change
	 */
	public boolean checkChanged(TimeUnit timeObject) {
		// With no object, the spinners' own change tracking decides. Otherwise the values are
		// compared with the object's current values.
		if (timeObject == null) {
			if (highValueSpinner.checkChanged())
				return true;
			if (lowValueSpinner.checkChanged())
				return true;
		}
		else
		{
			if (highValueSpinner.getValue()!=timeObject.getHigh().getCurrentValue())
			{
				return true;
			}
			if (lowValueSpinner.getValue()!=timeObject.getLow().getCurrentValue())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Check the contents for consistency.
	 * 
	 * @return <code>true</code> if the contents are accepted otherwise return
	 *         code==false
	 */
	public boolean checkFieldContents() {
		// The high value is checked first, so focus goes to the first invalid field.
		if (!highValueSpinner.checkValue(true)) {
			 highValueSpinner.requestFocus(); 
			return false;
		}
		if (!lowValueSpinner.checkValue(true)) {
			lowValueSpinner.requestFocus();
			return false;
		}

		// With a high value of 0 the low value must reach the minimum
		if (highValueSpinner.getValue() == 0
				&& lowValueSpinner.getValue() < minLowValue) {
			new LogoError(this, "dialog.timInputPanel.minValue", //$NON-NLS-1$
					"Minimal value = 1", 2, //$NON-NLS-1$
					0).display();
			lowValueSpinner.requestFocus(); 
			return false;
		}

		return true;
	}

	/**
	 * Display the error if there was an error in the high value field.
	 */
	public void displayHighValueError() {
		getHighValueError().display();
		highValueSpinner.requestFocus();
	}

	/**
	 * Display the error if there was an error in the low value field.
	 */
	public void displayLowValueError() {
		getLowValueError().display();
		lowValueSpinner.requestFocus();
	}

	/**
	 * Return the value from the panel back to the caller.
	 * 
	 * @return int from the panel
	 */
	public final int getHighValue() {
		return highValueSpinner.getValue();
	}

	/**
	 * Return the error of the high value field.
	 */
	public LogoError getHighValueError() {
		return highValueSpinner.getError();
	}

	/**
	 * Return the value from the panel back to the caller.
	 * 
	 * @return int from the panel
	 */
	public final int getLowValue() {
		return lowValueSpinner.getValue();
	}

	/**
	 * Return the error of the low value field.
	 */
	public LogoError getLowValueError() {
		return lowValueSpinner.getError();
	}

	/**
	 * Load the fields ({@link EditableNumericSpinner}) with the object
	 * informations.
	 * 
	 * @param timeObject
	 *            time object to load from
	 */
	public void loadFieldContents(TimeUnit timeObject) {
		// A null object leaves the spinners unchanged.
		if (timeObject != null) {
			highValueSpinner.setProperties(timeObject.getHigh());
			lowValueSpinner.setProperties(timeObject.getLow());
		}
	}

	/**
	 * Only the spinners are switched. The panel itself and the separator keep their state.
	 */
	public void setEnabled(boolean state) {
		highValueSpinner.setEnabled(state);
		lowValueSpinner.setEnabled(state);
	}
	
	/**
	 * Set the value to the panel.
	 * 
	 * @param value
	 *            value to be set
	 */
	public void setHighValue(int value) {
		highValueSpinner.setValue(value);
	}

	/**
	 * Set the initial value of high value.
	 * 
	 * @param initValue
	 *            the new initial value of the high value
	 */
	public void setInitialHighValue(int initValue) {
		highValueSpinner.setInitialValue(initValue);
	}

	/**
	 * Set the initial value of the low value.
	 * 
	 * @param initValue
	 *            the new initial value of the low value
	 */
	public void setInitialLowValue(int initValue) {
		lowValueSpinner.setInitialValue(initValue);
	}

	/**
	 * Set the value to the panel.
	 * 
	 * @param value
	 *            value to be set
	 */
	public void setLowValue(int value) {
		lowValueSpinner.setValue(value);
	}

	/**
	 * Set the minimum value for low setting.
	 * 
	 * @param value
	 *            minimum value
	 */
	public void setLowValueMinimum(int value) {
		minLowValue = value;
	}

	/**
	 * Sets focus on the high value spinner.
	 */
	public void requestFocus() {
		// Focus goes to the high value spinner instead of the panel.
		highValueSpinner.requestFocus();
	}
	
	public void setSeparator(String separator)
	{
		colon.setText(separator);
	}

	/**
	 * Store the current content back to some object.
	 * 
	 * @param timeObject
	 *            time object to store into
	 */
	public void storeFieldContents(TimeUnit timeObject) {
		// A null object is ignored. High and low are stored together in one call.
		if (timeObject != null) {
			timeObject.setTime(highValueSpinner.getValue(),
					lowValueSpinner.getValue());
		}
	}


	public void setHighEnabled(boolean state) {
		highValueSpinner.setEnabled(state);
	}
	public void setLowEnabled(boolean state) {
		lowValueSpinner.setEnabled(state);
	}

}
