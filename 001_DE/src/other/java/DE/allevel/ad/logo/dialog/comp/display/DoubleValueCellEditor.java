/*
 * Edits a parameter item whose value is a DoubleValueProperties, using a spinner. On commit the
 * spinner value is written back through the item and a parameter-set event is fired.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.DoubleNumericSpinner;
import DE.allevel.ad.logo.util.DoubleValueProperties;

import java.awt.Component;
import java.util.EventObject;

public class DoubleValueCellEditor extends ParameterItemDisplayCellEditor
	implements DisplayCellEditor {

	protected DoubleValueProperties fDoubleValueProperties;
	protected DoubleNumericSpinner fNumericSpinner;
		
	public DoubleValueCellEditor() {
		super();
		fNumericSpinner = new DoubleNumericSpinner();
		fNumericSpinner.setFocusCycleRoot(true);
	}
	
	public Component getDisplayCellEditorComponent(LogoDisplay logoDisplay, Object displayElement, boolean isSelected, int row, int column) {
		super.getDisplayCellEditorComponent(logoDisplay, displayElement, isSelected, row, column);
		// fParameterItem is read only after the superclass call. If there is no item, or its value
		// is another type, null is returned and no editor is shown.
		if(fParameterItem != null) {
			Object parameterValue = fParameterItem.getValue();
			if(parameterValue instanceof DoubleValueProperties) {
				fDoubleValueProperties = (DoubleValueProperties)parameterValue;
				fNumericSpinner.setProperties(fDoubleValueProperties);
				
				return fNumericSpinner;
			}
		}
		return null;
	}
	
	public Object getCellEditorValue() {
		// Returns the parameter item, not the bare number.
		return fParameterItem;
	}
	
	public boolean shouldSelectCell(EventObject anEvent) {
		return false;
	}
	
	public boolean stopCellEditing() {
		// If the spinner's check fails, editing continues and nothing is written.
		if(!fNumericSpinner.checkValue(true))
			return false;
		// Order matters: the value is stored into the properties, the properties are set on the
		// item, and listeners of the parameter are notified before the editor reports that it
		// stopped.
		fDoubleValueProperties.setCurrentValue(fNumericSpinner.getValue());
		fParameterItem.setValue(fDoubleValueProperties);
		fParameterItem.getParameter().fireParameterSetEvent();
		
		fireEditingStopped();
		return true;
	}
}
