/*
 * Edits a cell whose value must be an AddressValueSelectButton by showing that same button; other
 * types throw ClassCastException. getCellEditorValue returns the button unchanged, so stopping the
 * edit writes the same instance back.
 */
package DE.allevel.ad.logo.dialog.comp;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class AddressValueSelectButtonCellEditor extends AbstractCellEditor implements TableCellEditor{

	private AddressValueSelectButton selectButton;
	
	@Override
	public Object getCellEditorValue() {
		return selectButton;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		selectButton = (AddressValueSelectButton) value;
		return (AddressValueSelectButton) value;
	}

}
