/*
 * Edits a Months parameter value in a display cell with two numeric spinners side by side.
 * getDisplayCellEditorComponent loads the low and high parts of the item's Months value into the
 * spinners and returns the shared panel. stopCellEditing validates both spinners, writes them back
 * into that same Months object, stores it on the parameter item and fires the parameter-set and
 * editing-stopped events. The component must be requested before stopCellEditing, because that
 * request is what sets fMonths.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.LogoDisplayEditableNumericSpinner;
import DE.allevel.ad.logo.model.Months;
import DE.allevel.ad.logo.model.ParameterItem;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class MonthsValueCellEditor extends ParameterItemDisplayCellEditor {

	private JPanel fEditorComponent;

	private LogoDisplayEditableNumericSpinner fLowSpinner;

	private LogoDisplayEditableNumericSpinner fHighSpinner;

	private Months fMonths;

	public MonthsValueCellEditor() {
		fEditorComponent = new JPanel();
		// As a focus cycle root, the panel keeps keyboard focus traversal cycling between the two
		// spinners while editing.
		fEditorComponent.setFocusCycleRoot(true);
		fEditorComponent.setLayout(new BoxLayout(fEditorComponent, BoxLayout.X_AXIS));
		
		// The high spinner is added first, so in the X_AXIS box it sits to the left of the low
		// spinner.
		fHighSpinner = new LogoDisplayEditableNumericSpinner();
		fHighSpinner.setMaximumSize(new Dimension(200, 25));
		fHighSpinner.setColumns(2);
		fEditorComponent.add(fHighSpinner);
		
		fLowSpinner = new LogoDisplayEditableNumericSpinner();
		fLowSpinner.setMaximumSize(new Dimension(200, 25));
		fLowSpinner.setColumns(2);
		fEditorComponent.add(fLowSpinner);
	}

	/**
	 * @see DE.allevel.ad.logo.dialog.comp.display.ParameterItemDisplayCellEditor#getDisplayCellEditorComponent(DE.allevel.ad.logo.dialog.comp.display.LogoDisplay,
	 *      java.lang.Object, boolean, int, int)
	 */
	public Component getDisplayCellEditorComponent(LogoDisplay logoDisplay, Object displayElement, boolean isSelected, int row, int column) {
		super.getDisplayCellEditorComponent(logoDisplay, displayElement, isSelected, row, column);
		if (fParameterItem != null) {
			// The inherited fParameterItem is tested after the superclass call, but the value
			// itself is read from displayElement.
			Object parameterItemValue = ((ParameterItem) displayElement).getValue();
			if (parameterItemValue instanceof Months) {
				fMonths = (Months) parameterItemValue;
				fLowSpinner.setProperties(fMonths.getLow());
				fHighSpinner.setProperties(fMonths.getHigh());
			}
		}
		return fEditorComponent;
	}

	/**
	 * @see javax.swing.CellEditor#stopCellEditing()
	 */
	public boolean stopCellEditing() {

		if (fLowSpinner.checkValue(true) && fHighSpinner.checkValue(true)) {
			// setTime takes the high value first and the low value second.
			fMonths.setTime(fHighSpinner.getValue(), fLowSpinner.getValue());
			fParameterItem.setValue(fMonths);
			fParameterItem.getParameter().fireParameterSetEvent();
			fireEditingStopped();
			return true;
		}
		return false;
	}

	/**
	 * @see javax.swing.CellEditor#getCellEditorValue()
	 */
	public Object getCellEditorValue() {
		// Returns the parameter item, not the Months value; after a successful stopCellEditing the
		// item holds the edited Months.
		return fParameterItem;
	}
}
