package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * default cell editor for display elements
 */
public class DefaultDisplayCellEditor
	extends DefaultCellEditor
	implements DisplayCellEditor {
	/**
	 * Construct.
	 */
	public DefaultDisplayCellEditor() {
		super(new JTextField());
	}

	/**
	 * return null
	 * @return Object the edited value
	 */
	public Object getCellEditorValue() {
		// Always null, so text typed into the field is never handed back.
		return null;
	}

	/**
	 * put the text of the display element into the editor component
	 * @param logoDisplay the logo display for which we do the editing
	 * @param value the display element to be edited
	 * @param isSelected currently not used
	 * @param row the row of the edited element
	 * @param column the column of the edited element
	 * @return Component the editor component
	 */
		public Component getDisplayCellEditorComponent(
			LogoDisplay logoDisplay, Object value, 
			boolean isSelected, int row, int column)
		{
		
		// value must be non-null; its toString text fills the text field.
		delegate.setValue(value.toString());
		return editorComponent;
	}

}
