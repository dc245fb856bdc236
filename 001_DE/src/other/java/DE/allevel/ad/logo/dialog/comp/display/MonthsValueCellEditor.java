/*
 * Edits a months range as two editable numeric spinners, loaded from the item's Months value when
 * editing starts. stopCellEditing validates both spinners, writes high and low into that Months
 * object, stores it in the parameter item, fires the parameter's set event and then ends editing;
 * getCellEditorValue only returns the item.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.model.Months;
import DE.allevel.ad.logo.model.ParameterItem;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 *	The MonthValueCellEditor renders its content as a pair of NumericSpinner, containing values
 *	in a certain range representing the months from and to as used in the Logo.
 *
 */
 
public class MonthsValueCellEditor extends ParameterItemDisplayCellEditor
{
	private JPanel						fEditorComponent = new JPanel ();
	private EditableNumericSpinner		fLowSpinner;
	private EditableNumericSpinner		fHighSpinner;
	private Months						fMonths;
	
	public MonthsValueCellEditor ()
	{
		super ();

		fEditorComponent.setFocusCycleRoot (true);
		fEditorComponent.setLayout (new BoxLayout (fEditorComponent, SwingConstants.HORIZONTAL));
		
		fHighSpinner = new EditableNumericSpinner ();
		fHighSpinner.setMaximumSize (new Dimension (200, 25));
		fHighSpinner.setColumns (2);
		// The high spinner is added first, so it sits left of the low one.
		fEditorComponent.add (fHighSpinner);
		
		fLowSpinner = new EditableNumericSpinner ();
		fLowSpinner.setMaximumSize (new Dimension (200, 25));
		fLowSpinner.setColumns (2);
		fEditorComponent.add (fLowSpinner);
	}
	
	public Component getDisplayCellEditorComponent (LogoDisplay display, Object value, boolean isSelected, int x, int y)
	{
		super.getDisplayCellEditorComponent (display, value, isSelected, x, y);

		if (fParameterItem != null) {
			Object value1 = ((ParameterItem) value).getValue ();
			if (value1 instanceof Months) {
				fMonths = (Months) value1;
				
				fLowSpinner.setProperties (fMonths.getLow ());
				fHighSpinner.setProperties (fMonths.getHigh ());
			}
		}
		
		return fEditorComponent;
	}
	
	public boolean stopCellEditing ()
	{
		// If either spinner's value fails the check, false is returned, editing stays active and
		// nothing is written.
		if (! (fLowSpinner.checkValue (true) && fHighSpinner.checkValue (true)))
			return false;

		// setTime takes the high value first, then the low.
		fMonths.setTime (fHighSpinner.getValue (), fLowSpinner.getValue ());
		
		fParameterItem.setValue (fMonths);
		fParameterItem.getParameter ().fireParameterSetEvent ();
		fireEditingStopped ();
		
		return true;
	}
	
	public Object getCellEditorValue ()
	{
		return fParameterItem;
	}
}
