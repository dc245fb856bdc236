/*
 * Edits integer table cells with an EditableNumericSpinner given to the constructor.
 * getTableCellEditorComponent remembers the cell being edited, loads its value into the spinner
 * and notifies registered start-editing listeners. stopCellEditing clamps the spinner value into
 * its min/max range, fires the stop event and writes the value back to the remembered cell.
 * Editing starts on enough mouse clicks or on a digit key press.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

public abstract class AbstractTableSpinnerCellEditor extends AbstractCellEditor
		implements TableCellEditor {
	
	/** the editor object */
	protected EditableNumericSpinner fEditableNumericSpinner;
	/** the table being edited */
	protected JTable fTable;
	/** the last selected column */
	protected int fColumn;
	/** the last selected row */
	protected int fRow;

	/** all listeners of this object */
	protected EventListenerList listenerList = new EventListenerList();
	/** the number of mouse clicks to start editing a cell */
	protected int clickCountToStart = 1;
	
	/**
	 * constructor for cell editor with spinner.
	 * 
	 * @param spinner
	 */
	public AbstractTableSpinnerCellEditor(EditableNumericSpinner spinner) {
		fEditableNumericSpinner = spinner;
	}

	@Override
	public Object getCellEditorValue() {
        return fEditableNumericSpinner.getValue();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, 
			Object value, boolean isSelected, int row, int column) {
		
		this.fTable = table;
		this.fColumn = column;
		this.fRow = row;
		
		// A null cell shows as 0 and any other value is parsed from its text, so "12" gives 12
		// while non-numeric text makes parseInt throw NumberFormatException.
		int cellValue = 0;
		if (value==null) {
			cellValue = 0;
		} else {
			cellValue = Integer.parseInt(value.toString());
		}
		
		fEditableNumericSpinner.setValue(cellValue);
		
		// send message to listeners that next editing cell is started
		for (TableCellStartEditingListener l : listenerList
				.getListeners(TableCellStartEditingListener.class)) {
			// Each registered listener learns which row and column are about to be edited.
			l.editingCellStarted(row, column);
		}
		return fEditableNumericSpinner;
	}

	public void addCellStartEditingListener(TableCellStartEditingListener l) {
		listenerList.add(TableCellStartEditingListener.class, l);
	}

	public void removeCellStartEditingListener(TableCellStartEditingListener l) {
		listenerList.remove(TableCellStartEditingListener.class, l);
	}
	
	@Override
	public void cancelCellEditing() {
		// Only notifies listeners; the spinner value is neither reset nor written to the table.
		fireEditingCanceled();
	}
	
	/**
	 * Returns the row from the latest getTableCellEditorComponent call, which is 0 before any
	 * edit.
	 */
	public int getSelectedTableRowIndex() {
		return fRow;
	}
	
	@Override
	public boolean isCellEditable(EventObject anEvent) {
		// A mouse event starts editing once its click count reaches clickCountToStart, which
		// defaults to 1. A key event starts it only for main-row or numpad digits, and null or any
		// other event returns false.
		if((anEvent!=null)&&(anEvent instanceof MouseEvent)) {
			return  (((MouseEvent)anEvent).getClickCount() >= getClickCountToStart());
		}
		if((anEvent!=null)&&(anEvent instanceof KeyEvent)) {
			if(((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_0
					|| ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_1
					|| ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_2
					|| ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_3
					|| ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_4
					|| ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_5
					|| ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_6
					|| ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_7
					|| ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_8
					|| ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_9
					|| ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_NUMPAD0
					|| ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_NUMPAD1
					|| ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_NUMPAD2
					|| ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_NUMPAD3
					|| ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_NUMPAD4
					|| ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_NUMPAD5
					|| ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_NUMPAD6
					|| ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_NUMPAD7
					|| ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_NUMPAD8
					|| ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_NUMPAD9) {
				return true;
			} else {
				return false;
			}
		} 
		
		return false;
	}
	
	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}
	
	@Override
	public boolean stopCellEditing() {
		
		// Clamps before writing, so with max 100 a typed 150 becomes 100, and with min 0 a typed
		// -5 becomes 0.
		if(Integer.valueOf(getCellEditorValue().toString())>fEditableNumericSpinner.getMax()) {
			fEditableNumericSpinner.setValue(fEditableNumericSpinner.getMax());
		}
		if(Integer.valueOf(getCellEditorValue().toString())<fEditableNumericSpinner.getMin()) {
			fEditableNumericSpinner.setValue(fEditableNumericSpinner.getMin());
		}
		
		fireEditingStopped();
		
		// Writes the clamped value to the cell recorded by getTableCellEditorComponent, which must
		// have run first or fTable is still null.
		fTable.setValueAt(fEditableNumericSpinner.getValue(), fRow, fColumn);
		
		return true;
	}

	public EditableNumericSpinner getComponent() {
        return fEditableNumericSpinner;
    }
	
	/**
	 * The count is checked only for mouse events in isCellEditable; a value of 2 means a double
	 * click is needed to start editing.
	 */
	public void setClickCountToStart(int count) {
		clickCountToStart = count;
	}
	
	public int getClickCountToStart() {
		return clickCountToStart;
	}
}
