/*
 * Lets a table cell be edited through a numeric spinner. getTableCellEditorComponent remembers the
 * table, row and column and loads the cell's integer into the spinner. stopCellEditing clamps the
 * spinner value to its min and max, notifies listeners and writes the value back into that
 * remembered cell. Editing starts on enough mouse clicks or on a digit key, and subclasses pass
 * the spinner through the constructor.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor based on a numeric spinner.
 */

public abstract class AbstractTableSpinnerCellEditor extends AbstractCellEditor implements TableCellEditor
{
    protected EditableNumericSpinner fEditableNumericSpinner;

    protected JTable                 fTable;

    protected int                    fColumn;

    protected int                    fRow;

    protected int                    clickCountToStart = 1;

    public AbstractTableSpinnerCellEditor(EditableNumericSpinner spinner){
        super();
        fEditableNumericSpinner = spinner;
    }

    @Override
    public Object getCellEditorValue(){
        return fEditableNumericSpinner.getValue();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column){
        fTable = table;
        fColumn = column;
        fRow = row;
        int currentValue;
        // A null cell starts the spinner at 0. Any other value must print as a plain integer such
        // as "42", or parseInt throws NumberFormatException.
        if (value == null){
            currentValue = 0;
        }
        else {
            currentValue = Integer.parseInt(value.toString());
        }

        fEditableNumericSpinner.setValue(currentValue);
        return fEditableNumericSpinner;
    }

    public void cancelCellEditing(){
        this.fireEditingCanceled();
    }

    /**
     * Returns the view row of the cell last handed to this editor, not the table's current
     * selection.
     */
    public int getSelectedTableRowIndex(){
        return this.fRow;
    }

    /**
     * Mouse events start editing once the click count reaches clickCountToStart, which is 1 by
     * default, so a single click is enough. A key event starts editing only for 0 to 9 on the main
     * keys or the numeric keypad. Every other event, including null, returns false.
     */
    public boolean isCellEditable(java.util.EventObject anEvent){
        if (anEvent instanceof MouseEvent){
            return ((MouseEvent) anEvent).getClickCount() >= getClickCountToStart();
        }
        else if (anEvent instanceof KeyEvent){
            KeyEvent keyEvent = (KeyEvent) anEvent;
            if (keyEvent.getKeyCode() == KeyEvent.VK_0 || keyEvent.getKeyCode() == KeyEvent.VK_1
                || keyEvent.getKeyCode() == KeyEvent.VK_2 || keyEvent.getKeyCode() == KeyEvent.VK_3
                || keyEvent.getKeyCode() == KeyEvent.VK_4 || keyEvent.getKeyCode() == KeyEvent.VK_5
                || keyEvent.getKeyCode() == KeyEvent.VK_6 || keyEvent.getKeyCode() == KeyEvent.VK_7
                || keyEvent.getKeyCode() == KeyEvent.VK_8 || keyEvent.getKeyCode() == KeyEvent.VK_9
                || keyEvent.getKeyCode() == KeyEvent.VK_NUMPAD0 || keyEvent.getKeyCode() == KeyEvent.VK_NUMPAD1
                || keyEvent.getKeyCode() == KeyEvent.VK_NUMPAD2 || keyEvent.getKeyCode() == KeyEvent.VK_NUMPAD3
                || keyEvent.getKeyCode() == KeyEvent.VK_NUMPAD4 || keyEvent.getKeyCode() == KeyEvent.VK_NUMPAD5
                || keyEvent.getKeyCode() == KeyEvent.VK_NUMPAD6 || keyEvent.getKeyCode() == KeyEvent.VK_NUMPAD7
                || keyEvent.getKeyCode() == KeyEvent.VK_NUMPAD8 || keyEvent.getKeyCode() == KeyEvent.VK_NUMPAD9){
                return true;
            }
        }
        return false;
    }

    public boolean shouldSelectCell(java.util.EventObject anEvent){
        return true;
    }

    public boolean stopCellEditing(){
        // Clamps before firing. For example, with min 0 and max 100, a typed 150 becomes 100 and
        // -5 becomes 0. The spinner value must print as an integer for Integer.valueOf.
        if (Integer.valueOf(getCellEditorValue().toString()) > fEditableNumericSpinner.getMax()){
            fEditableNumericSpinner.setValue(fEditableNumericSpinner.getMax());
        }

        if (Integer.valueOf(getCellEditorValue().toString()) < fEditableNumericSpinner.getMin()){
            fEditableNumericSpinner.setValue(fEditableNumericSpinner.getMin());
        }

        this.fireEditingStopped();

        // Writes the clamped value into the row and column stored by the last
        // getTableCellEditorComponent call. That call must come first, or fTable is still null.
        fTable.setValueAt(fEditableNumericSpinner.getValue(), fRow, fColumn);
        return true;
    }

    public EditableNumericSpinner getComponent(){
        return this.fEditableNumericSpinner;
    }

    public void setClickCountToStart(int count){
        clickCountToStart = count;
    }

    public int getClickCountToStart(){
        return clickCountToStart;
    }
}
