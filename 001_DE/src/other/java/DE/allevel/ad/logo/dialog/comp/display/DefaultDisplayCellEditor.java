package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Simple text cell editor for display elements of LOGO!.
 * 
 */
public class DefaultDisplayCellEditor extends DefaultCellEditor implements
		DisplayCellEditor {

	/**
	 * Constructor.
	 */
	public DefaultDisplayCellEditor() {
		super(new JTextField());
	}

	/**
	 * @see DisplayCellEditor#getDisplayCellEditorComponent(DE.allevel.ad.logo.dialog.comp.display.LogoDisplay,
	 *      java.lang.Object, boolean, int, int)
	 */
	public Component getDisplayCellEditorComponent(LogoDisplay logoDisplay,
			Object value, boolean isSelected, int row, int column) {
		// The value must not be null, since toString is called on it directly.
		delegate.setValue(value.toString());
		return editorComponent;
	}

	/**
	 * @see javax.swing.CellEditor#getCellEditorValue()
	 */
	public Object getCellEditorValue() {
		// Returns null whatever text was typed in the field.
		return null;
	}

}
