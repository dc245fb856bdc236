/*
 * Renders an AddressValueSelectButton cell and enables it unless the row's column-0 value,
 * uppercased, starts with "MODB". For example, "Modbus" disables the button and removes its mouse
 * listener, so clicks on it do nothing.
 */
package DE.allevel.ad.logo.dialog.comp;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class AddressValueSelectButtonCellRender implements TableCellRenderer{

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		AddressValueSelectButton selectButton = (AddressValueSelectButton) value;
		Object addressType =  table.getModel().getValueAt(row, 0);
		if(addressType.toString().toUpperCase().startsWith("MODB"))
		{
			selectButton.disableCell();
		}
		else
		{
			selectButton.enableCell();
		}
		return (AddressValueSelectButton) value;
	}

}
