package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DoubleNumericSpinner;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.util.DoubleValueProperties;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;

public class NumberCellEditor extends DefaultCellEditor {
	/**
	 * Constructor for NumberCellEditor.
	 * @param checkBox
	 */
	public NumberCellEditor(JCheckBox checkBox) {
		super(checkBox);
	}

	/**
	 * Constructor for NumberCellEditor.
	 * @param textField
	 */
	public NumberCellEditor(JTextField textField) {
		super(textField);
	}

	/**
	 * Constructor for NumberCellEditor.
	 * @param comboBox
	 */
	public NumberCellEditor(JComboBox comboBox) {
		super(comboBox);
	}
	/**
	 * Constructor for NumberCellEditor.
	 * @param spinner
	 */
	public NumberCellEditor(DoubleNumericSpinner spinner) {
		// The text field only satisfies the superclass constructor. The spinner and the delegate
		// below replace it as the editor.
		super(new JTextField());
		editorComponent = spinner;
		// A single click starts editing.
		clickCountToStart = 1;
		delegate = new EditorDelegate() {
			public void setValue(Object value) {
				// Cell values must be DoubleValueProperties, or the cast throws
				// ClassCastException.
				spinner.setProperties((DoubleValueProperties) value);
				spinner.requestFocus();
				spinner.repaint();
			}

			public Object getCellEditorValue() {
				return spinner.getProperties();
			}
		};

	}
	/**
	 * Constructor for NumberCellEditor.
	 * @param spinner
	 */
	public NumberCellEditor (EditableNumericSpinner spinner) {
		super(new JTextField());
		editorComponent = spinner;
		clickCountToStart = 1;
		delegate = new EditorDelegate() {
			public void setValue(Object value) {
				// Cell values must be Integer, or the cast throws ClassCastException.
				spinner.setValue(((Integer)value).intValue());
				spinner.requestFocus();
				spinner.repaint();
			}

			public Object getCellEditorValue() {
				return new Integer(spinner.getValue());
			}
		};
	}
	
	/**
	 * Returns the cell editor component to be used.
	 * @param	table 
	 * @param	value 
	 * @param	isSelected 
	 * @param	row 
	 * @param	column 
	 * 
	 * For more information, see description 
	 * in javax.swing.table.TableCellEditor
	 */
	public Component getTableCellEditorComponent(
		JTable table,
		Object value,
		boolean isSelected,
		int row,
		int column) {
		// The editor component gets focus each time editing starts for a cell.
		JComponent component = (JComponent)super.getTableCellEditorComponent(table, value, isSelected, row, column);
		component.requestFocus();
		return component;
	}
}
