package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultHorizontalRule;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterFlowLayout;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Input component for a time value made of a high and a low part.
 * 
 */
public class TimeInputPanel extends JPanel 
{
	/** Event name for a time unit combobox change. */
	public static String TIME_UNIT_CHANGE_EVENT_NAME = "timeUnitChangeEvent";

	/**
	 * The panel shows two spinners, high and low, separated by a colon icon and an optional
	 * separator text.
	 */
	EditableNumericSpinner highValueSpinner;
	EditableNumericSpinner lowValueSpinner;
	JLabel colon;
	/**
	 * Stays 0 until setLowValueMinimum is called. It is enforced only when the high value is 0.
	 */
	private int minLowValue;

	public HorizontalRasterPanel contentPanel;
	
	/**
	 * The listener is registered on both spinners, so it is notified when either part changes.
	 */
	public void addValueChangedListener(NumericSpinnerListener listener)
	{
		highValueSpinner.addNumericSpinnerListener(listener);
		lowValueSpinner.addNumericSpinnerListener(listener);
	}

	
	
	public TimeInputPanel()
	{
		setLayout(new RasterFlowLayout( new DefaultHorizontalRule()));

		contentPanel = new HorizontalRasterPanel();

		highValueSpinner = new EditableNumericSpinner();
		
		
		highValueSpinner.setSpinnerWidth(2);
		
		contentPanel.add(highValueSpinner);
		colon = new JLabel();
		
		
		
		
		colon.setIcon( ImageScaleUtil.getInstance().getScaleIcon("dialog-colon.png",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_THEODOLITE));
		contentPanel.add(colon);
		lowValueSpinner = new EditableNumericSpinner();
		lowValueSpinner.setSpinnerWidth(2);
		contentPanel.add(lowValueSpinner);
		add(contentPanel);

	}

	/**
	 * When the time unit changes the value model and the tool tip of the high
	 * and the low value field are updated.
	 * 
	 * @param unitKey Key of the new time unit.
	 */
	public void changeTimeUnit(String unitKey)
	{
		TimeUnit newUnit = TimeUnit.getNewTimeObject(unitKey);
		// Only the limits come from the new unit; the spinners keep their current values.
		highValueSpinner.setPropertiesWithoutCurrent(newUnit.getHigh());
		lowValueSpinner.setPropertiesWithoutCurrent(newUnit.getLow());
		
		// Limits are read after the update, so the tooltips show the new unit's range. For
		// example, min 0 and max 59 give "Please enter a value between 0 and 59."
		int min = highValueSpinner.getMin();
		int max = highValueSpinner.getMax();
		highValueSpinner.setToolTipText(Language.getString("comp.spinner.tooltip",
				"Please enter a value between " + min + " and " + max + ".", new Object[]
				{ new Integer(min), new Integer(max) }));
		min = lowValueSpinner.getMin();
		max = lowValueSpinner.getMax();
		lowValueSpinner.setToolTipText(Language.getString("comp.spinner.tooltip",
				"Please enter a value between " + min + " and " + max + ".", new Object[]
				{ new Integer(min), new Integer(max) }));
	}

	/**
	 * With a null timeObject, each spinner is compared against its own stored state; otherwise
	 * against the object's current values. Returns true at the first difference.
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
			if (highValueSpinner.getValue() != timeObject.getHigh().getCurrentValue())
				return true;
			if (lowValueSpinner.getValue() != timeObject.getLow().getCurrentValue())
				return true;
		}

		return false;
	}
	
	
	/**
	 * Check if the input of the panel is correct.
	 * 
	 * @return True if there is no error in user input of this field.
	 */
	public boolean checkFieldContents()
	{
		// The high field is checked first. Only the first invalid field gets focus and reports an
		// error.
		if(!highValueSpinner.checkValue(true))
		{
			highValueSpinner.requestFocus();
			return false;
		}
		if(!lowValueSpinner.checkValue(true))
		{
			lowValueSpinner.requestFocus();
			return false;
		}
		// With minLowValue 1, the input 0:0 is rejected, while 1:0 passes because the minimum
		// applies only when the high part is 0.
		if (highValueSpinner.getValue() == 0 && lowValueSpinner.getValue() < minLowValue)
		{
			new LogoError(this, "dialog.timInputPanel.minValue", "Minimal value = 1", JOptionPane.WARNING_MESSAGE,
					LogoError.OK).display();
					lowValueSpinner.requestFocus();
			return false;
		}
		return true;
	}
	 
	
	/**
	 * Display a error bubble from the high value field.
	 */
	public void displayHighValueError()
	{
		getHighValueError().display();
		highValueSpinner.requestFocus();
	}

	/**
	 * Display a error bubble from the low value field.
	 */
	public void displayLowValueError()
	{
		getLowValueError().display();
		lowValueSpinner.requestFocus();
	}

	/**
	 * Getter for <code>highValue</code>.
	 * 
	 * @return The integer value of <code>highValue</code>.
	 */
	public final int getHighValue()
	{
		return highValueSpinner.getValue();
	}

	/**
	 * Getter for {@link LogoError} of field <code>highValue</code>.
	 * 
	 * @return The stored {@link LogoError} from field <code>highValue</code>.
	 */
	public LogoError getHighValueError()
	{
		return highValueSpinner.getError();
	}

	/**
	 * Getter for <code>lowValue</code>.
	 * 
	 * @return The integer value of <code>lowValue</code>.
	 */
	public final int getLowValue()
	{
		return lowValueSpinner.getValue();
	}

	/**
	 * Get the {@link LogoError} from the <code>lowValue</code> field.
	 * 
	 * @return The error stored in the <code>lowValue</code>.
	 */
	public LogoError getLowValueError()
	{
		return lowValueSpinner.getError();
	}

	/**
	 * Feed the user input fields of the panel with the content of the given
	 * {@link TimeUnit}.
	 * 
	 * @param timeObject
	 *            Source for the values.
	 */
	public void loadFieldContents(TimeUnit timeObject)
	{
		if (timeObject != null)
		{
			highValueSpinner.setProperties(timeObject.getHigh());
			lowValueSpinner.setProperties(timeObject.getLow());
			// A single event is fired after both parts are loaded. Listeners attached through
			// addValueChangedListener therefore get one notification for the pair.
			highValueSpinner.fireSpinnerChangedEvent(null);
		}
	}

	/**
	 * Set the enabled state of the high and the low value field.
	 * 
	 * @param state
	 *            The state to be set.
	 */
	public void setEnabled(boolean state)
	{
		highValueSpinner.setEnabled(state);
		lowValueSpinner.setEnabled(state);
	}

	public EditableNumericSpinner getHighValueSpinner()
	{
		return highValueSpinner;
	}

	public EditableNumericSpinner getLowValueSpinner()
	{
		return lowValueSpinner;
	}

	public void setHighValue(int value)
	{
		highValueSpinner.setValue(value);
	}

	public void setInitialHighValue(int initValue)
	{
		highValueSpinner.setInitialValue(initValue);
	}
	
	public void setInitialLowValue(int initValue)
	{
		lowValueSpinner.setInitialValue(initValue);
	}
	
	
	
	public void setLowValue(int value)
	{
		lowValueSpinner.setValue(value);
	}

	public void setLowValueMinimum(int value)
	{
		minLowValue = value;
	}

	/**
	 * Focus for the whole panel goes to the high value spinner.
	 */
	public void requestFocus()
	{
		highValueSpinner.requestFocus();
	}

	public void setSeparator(String separator)
	{
		// The text is shown alongside the colon icon; it does not replace it.
		colon.setText( separator);
	}

	/**
	 * A null timeObject is ignored. Both parts are written in one setTime call.
	 */
	public void storeFieldContents(TimeUnit timeObject)
	{
		if (timeObject != null)
		{
			timeObject.setTime(highValueSpinner.getValue(), lowValueSpinner.getValue());
		}
	}
	
	public void setHighEnabled(boolean state)
	{
		highValueSpinner.setEnabled(state);
	}
	
	public void setLowEnabled(boolean state)
	{
		lowValueSpinner.setEnabled(state);
	}
	
}
