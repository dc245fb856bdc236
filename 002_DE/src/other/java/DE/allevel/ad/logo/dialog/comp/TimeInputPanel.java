/*
 * Presents a time value as two numeric spinners, high and low, separated by a colon icon or text.
 * Ranges and tooltips come from a TimeUnit selected by key, while loadFieldContents and
 * storeFieldContents copy values between the spinners and a TimeUnit model. Validation runs each
 * spinner's own check first and then a panel-level rule rejecting a low value below minLowValue
 * while the high value is 0. Change listeners are registered on both spinners at once, so callers
 * see edits from either half.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultHorizontalRule;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterFlowLayout;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This panel is the basic GUI element which the user can use to
 * enter a time value made of a high and a low part.
 * It holds a high value spinner and a low value spinner,
 * separated by a colon.
 */
public class TimeInputPanel extends JPanel
{	
	
	/**
	 * Public and not final, so any code can reassign this event name.
	 */
	public static String TIME_UNIT_CHANGE_EVENT_NAME = "timeUnitChangeEvent";
	EditableNumericSpinner highValueSpinner;
	EditableNumericSpinner lowValueSpinner;
	JLabel colon;
	/**
	 * Defaults to 0, so until setLowValueMinimum is called the zero-high check only rejects
	 * negative low values.
	 */
	private int minLowValue;
	
	/**
	 * When adding listener to TimeInputPanel object, it means adding listeners to its composition object. 
	 */
	public void addValueChangedListener(NumericSpinnerListener listener)
	{
		this.highValueSpinner.addNumericSpinnerListener(listener);
		this.lowValueSpinner.addNumericSpinnerListener(listener);
	}
	
	/**
	 * Public so callers can add further components next to the two spinners.
	 */
	public HorizontalRasterPanel contentPanel;
	
	/**
	 * Creates a new time input panel.
	 */
	public TimeInputPanel()
	{
		super();
		
		setLayout(new RasterFlowLayout(new DefaultHorizontalRule()));

		contentPanel = new HorizontalRasterPanel();

		// high value spinner
		highValueSpinner = new EditableNumericSpinner();
		// Both spinners get width 2, sized for two-digit values such as minutes or seconds.
		highValueSpinner.setSpinnerWidth(2);
		contentPanel.add(highValueSpinner);
		
		colon = new JLabel();
		colon.setIcon(Global.getIcon("dialog-colon.png"));
		contentPanel.add(colon);
		
		// low value spinner
		lowValueSpinner = new EditableNumericSpinner();
		lowValueSpinner.setSpinnerWidth(2);
		contentPanel.add(lowValueSpinner);
		
		add(contentPanel);
	}
	
	/**
	 * Changes the spinner ranges to a certain time unit.
	 * @param unitKey the new time unit key
	 */
	public void changeTimeUnit(String unitKey)
	{
		TimeUnit newUnit = TimeUnit.getNewTimeObject(unitKey);
		highValueSpinner.setPropertiesWithoutCurrent(newUnit.getHigh());
		lowValueSpinner.setPropertiesWithoutCurrent(newUnit.getLow());
		
		int min = highValueSpinner.getMin();
		int max = highValueSpinner.getMax();
		highValueSpinner.setToolTipText( Language.getString("comp.spinner.tooltip", 
				"Please enter a value between " + min + " and " + max + ".",
				new Object[] { new Integer(min), new Integer(max) } ) );
		
		min = lowValueSpinner.getMin();
		max = lowValueSpinner.getMax();
		lowValueSpinner.setToolTipText( Language.getString("comp.spinner.tooltip", 
				"Please enter a value between " + min + " and " + max + ".",
				new Object[] { new Integer(min), new Integer(max) } ) );
	}
	
	/**
	 * Returns if a value has been changed.
	 * @return <code>true</code> if a value has been changed,
	 * 			<code>false</code> otherwise
	 */
	public boolean checkChanged(TimeUnit timeObject)
	{
		if (timeObject == null)
		{
			if (highValueSpinner.checkChanged())
				return true;
			
			if (lowValueSpinner.checkChanged())
				return true;
		}
		else
		{
			if (highValueSpinner.getValue() !=
				timeObject.getHigh().getCurrentValue())
				return true;
				
			if (lowValueSpinner.getValue() !=
				timeObject.getLow().getCurrentValue())
				return true;
		}
		return false;
	}

	
	/**
	 * Checks the input values of both spinners.
	 * If an error occurs the respective input field requests the focus.
	 * @return <code>true</code> if all values are valid,
	 * 			<code>false</code> otherwise
	 */
	public boolean checkFieldContents()
	{
		if (!highValueSpinner.checkValue(true))
		{
			highValueSpinner.requestFocus();
			return false;
		}
		
		if (!lowValueSpinner.checkValue(true))
		{
			lowValueSpinner.requestFocus();
			return false;
		}
		
		// With setLowValueMinimum(1), high 0 and low 0 fails here, while high 0 and low 1 or high
		// 1 and low 0 pass.
		if (highValueSpinner.getValue() == 0 && lowValueSpinner.getValue() < minLowValue)
		{
			// Minimal value = 1
			new LogoError(this,
				"dialog.timInputPanel.minValue",
				"Minimal value = 1",
				2,
				0).display();
			
			lowValueSpinner.requestFocus();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Displays a message box for an error in the high value field.<br>
	 * A call to this method brings up the message box in a modal mode.
	 */
	public void displayHighValueError()
	{
		// The error dialog is shown before focus moves, so focus lands on the spinner once the
		// message is dismissed.
		getHighValueError().display();
		highValueSpinner.requestFocus();
	}
	
	/**
	 * Displays a message box for an error in the low value field.<br>
	 * A call to this method brings up the message box in a modal mode.
	 */
	public void displayLowValueError()
	{
		getLowValueError().display();
		lowValueSpinner.requestFocus();
	}
	
	/**
	 * Returns the value of the high value spinner.
	 */
	public final int getHighValue()
	{
		return highValueSpinner.getValue();
	}
	
	/**
	 * Returns an error which contains the respective error
	 * message for an error in the high value field.<br>
	 * This method does not check the user's input, therefore you
	 * HAVE TO call checkFieldContents() before invoking this method,
	 * to check if an error has occured.
	 */
	public LogoError getHighValueError()
	{
		return highValueSpinner.getError();	
	}
	
	/**
	 * Returns the value of the low value spinner.
	 */
	public final int getLowValue()
	{
		return lowValueSpinner.getValue();
	}
	
	/**
	 * Returns an error which contains the respective error
	 * message for an error in the low value field.<br>
	 * This method does not check the user's input, therefore you
	 * HAVE TO call checkFieldContents() before invoking this method,
	 * to check if an error has occured.
	 */
	public LogoError getLowValueError()
	{
		return lowValueSpinner.getError();	
	}
	
	/**
	 * Fills the input panel with a model's content.<br>
	 * This method expects the high and low value to be previously set.
	 * @param timeObject the timer/counter model whose contents shall be
	 * 					displayed in the panel
	 */
	public void loadFieldContents(TimeUnit timeObject)
	{
		if (timeObject != null)
		{
			highValueSpinner.setProperties(timeObject.getHigh());
			lowValueSpinner.setProperties(timeObject.getLow());
			// One change event is fired from the high spinner after both halves are loaded, so
			// listeners react once to the whole new value.
			highValueSpinner.fireSpinnerChangedEvent(null);
		}
	}
	
	/**
	 * Enables or disables both spinners of the input panel.
	 * @param state <code>true</code> if the spinners should accept inputs,
	 * 				<code>false</code> otherwise
	 */
	public void setEnabled(boolean state)
	{
		highValueSpinner.setEnabled(state);
		lowValueSpinner.setEnabled(state);
	}
	
	/**
	 * Returns the high value spinner.
	 */
	public EditableNumericSpinner getHighValueSpinner()
	{
		return highValueSpinner;
	}
	
	/**
	 * Returns the low value spinner.
	 */
	public EditableNumericSpinner getLowValueSpinner()
	{
		return lowValueSpinner;
	}
	
	/**
	 * Sets the value of the high value spinner to the passed value.
	 * @param value the new high value
	 */
	public void setHighValue(int value)
	{
		highValueSpinner.setValue(value);
	}

	/**
	 * Sets the initial value of the high value spinner.
	 * @param initValue the initial high value
	 */
	public void setInitialHighValue(int initValue)
	{
		highValueSpinner.setInitialValue(initValue);
	}
	
	/**
	 * Sets the initial value of the low value spinner.
	 * @param initValue the initial low value
	 */
	public void setInitialLowValue(int initValue)
	{
		lowValueSpinner.setInitialValue(initValue);
	}
	
	/**
	 * Sets the value of the low value spinner to the passed value.
	 * @param value the new low value
	 */
	public void setLowValue(int value)
	{
		lowValueSpinner.setValue(value);
	}
	
	/**
	 * Sets the minimal low value accepted while the high value is 0.
	 * @param value the minimal low value
	 */
	public void setLowValueMinimum(int value)
	{
		minLowValue = value;
	}
	
	/**
	 * @see javax.swing.JComponent#requestFocus()
	 */
	public void requestFocus()
	{
		highValueSpinner.requestFocus();
	}
	
	/**
	 * Sets the text to be displayed between the high value
	 * and the low value spinner.
	 * @param separator the separating text
	 */
	public void setSeparator(String separator)
	{
		// The colon label keeps its icon, so this text is shown alongside it.
		colon.setText(separator);
	}
	
	/**
	 * Stores the values of a timer/counter into a model.
	 * @param timeObject the model in which the values shall be stored
	 */
	public void storeFieldContents(TimeUnit timeObject)
	{
		if (timeObject != null)
		{
			timeObject.setTime(
				highValueSpinner.getValue(),
				lowValueSpinner.getValue());
		}
	}
	
	/**
	 * Enables or disables the input of the high value spinner.
	 * @param state <code>true</code> if the high spinner
	 * 				should be able to accept inputs,
	 * 				<code>false</code> otherwise
	 */
	public void setHighEnabled(boolean state)
	{
		highValueSpinner.setEnabled(state);
	}

	/**
	 * Enables or disables the input of the low value spinner.
	 * @param state <code>true</code> if the low spinner
	 * 				should be able to accept inputs,
	 * 				<code>false</code> otherwise
	 */
	public void setLowEnabled(boolean state)
	{
		lowValueSpinner.setEnabled(state);
	}
}
