package DE.allevel.ad.logo.dialog.comp.display;

import javax.swing.JComboBox;

/**
 * An editor used for a cell that contains a combo box.
 * The contents of the combo box is defined by the subclass.
 */
public abstract class ComboBoxDisplayCellEditor
	extends ParameterItemDisplayCellEditor {

	/**
	 * Created by the subclass; null until then.
	 */
	protected JComboBox combo = null;

	public ComboBoxDisplayCellEditor() {
		super();
	}

	/**
	 * the method returns the edited value
	 * @return Object
	 */
	public Object getCellEditorValue() {
		// Returns the item itself, not the combo selection.
		return fParameterItem;
	}

	/**
	 * this method stops editing for this cell editor.
	 * 
	 * @return boolean true if editing can be stopped,false otherwise
	 */
	abstract public boolean stopCellEditing();
}
