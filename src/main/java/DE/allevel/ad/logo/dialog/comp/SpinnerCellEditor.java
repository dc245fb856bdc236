/*
 * A table cell editor that edits through the given spinner, with all behavior inherited from
 * AbstractTableSpinnerCellEditor.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;

public class SpinnerCellEditor extends AbstractTableSpinnerCellEditor {
	
	public SpinnerCellEditor(EditableNumericSpinner spinner) {
		super(spinner);
	}
}
