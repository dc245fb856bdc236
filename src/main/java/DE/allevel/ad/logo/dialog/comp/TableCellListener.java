/*
 * Two phases share the row, column and old value fields: run captures them after an edit begins,
 * and editingStopped reads the new value and hands a separate snapshot to the action. A row of -1
 * marks that no edit is pending.
 */
package DE.allevel.ad.logo.dialog.comp;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Watches the editing of the cells of a table. Whenever an edit ends, the given action is run with
 * an event whose source is a TableCellListener that holds the row, the column and the cell value
 * from before and after the edit.
 */
public class TableCellListener implements PropertyChangeListener, Runnable {

    private JTable table;
    private Action action;

    /**
     * Set by run and checked by editingStopped; -1 means nothing has been captured.
     */
    private int row = -1;
    private int column = -1;
    private Object oldValue;
    private Object newValue;

    public TableCellListener(JTable table, Action action) {
        this.table = table;
        this.action = action;
        this.table.addPropertyChangeListener(this);
    }

    /**
     * Builds the snapshot used as the event source; it registers no listener and holds no action.
     */
    private TableCellListener(JTable table, int row, int column, Object oldValue, Object newValue) {
        this.table = table;
        this.row = row;
        this.column = column;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    /**
     * The table sets its "tableCellEditor" property when an edit starts and clears it when the
     * edit ends.
     */
    public void propertyChange(PropertyChangeEvent e) {
        if (!"tableCellEditor".equals(e.getPropertyName()))
            return;
        if (table.isEditing()) {
            // Read later, so the row and column of the new edit are already known.
            SwingUtilities.invokeLater(this);
        } else {
            editingStopped();
        }
    }

    /**
     * Remembers the cell being edited and its value before the edit.
     */
    public void run() {
        if (!table.isEditing())
            return;
        // Model indices keep the position valid when the view is sorted or its columns are
        // reordered.
        row = table.convertRowIndexToModel(table.getEditingRow());
        column = table.convertColumnIndexToModel(table.getEditingColumn());
        oldValue = table.getModel().getValueAt(row, column);
        newValue = null;
    }

    private void editingStopped() {
        // Skips when nothing was captured, or when the row no longer exists in the model, for
        // example after rows were removed during the edit.
        if (row < 0 || row >= table.getModel().getRowCount() || column < 0)
            return;
        newValue = table.getModel().getValueAt(row, column);
        // A separate object, so the action sees fixed values even if a new edit later overwrites
        // this listener's fields.
        TableCellListener tcl = new TableCellListener(table, row, column, oldValue, newValue);
        ActionEvent event = new ActionEvent(tcl, ActionEvent.ACTION_PERFORMED, "");
        // Cleared, so each edit is reported once.
        row = -1;
        action.actionPerformed(event);
    }
}
