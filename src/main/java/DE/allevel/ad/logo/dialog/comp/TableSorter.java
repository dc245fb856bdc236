/*
 * Wraps another table model and shows its rows through the index array fIndexes, so sorting only
 * reorders that array and the wrapped model keeps its own order. Every read, edit and write maps
 * the view row to a model row through getRowInOriginalTable. The sorter listens to the wrapped
 * model: a structure change rebuilds the identity order, and any other change sorts again by the
 * current column. addMouseListenerToHeaderInTable connects header clicks to sortByColumn, which
 * stores the column and direction and then sorts.
 */
package DE.allevel.ad.logo.dialog.comp;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model in sorted order, leaving that model
 * unchanged. A click on a column header sorts by that column; a second click on the same column
 * reverses the order. Numbers are compared as numbers, everything else by its text.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    private static final long serialVersionUID = 1L;

    /**
     * Set once in the constructor, which also registers this sorter as its listener.
     */
    protected TableModel fModel;

    /** fIndexes[viewRow] is the row of the original model shown at viewRow. */
    protected Integer[] fIndexes = new Integer[0];

    /**
     * -1 means no sort column; sort then keeps the identity order built by reallocateIndexes.
     */
    protected int fSortingColumn = -1;
    /**
     * Applied by negating the comparator result, not by reversing the array.
     */
    protected boolean fAscending = true;

    public TableSorter(TableModel model) {
        fModel = model;
        fModel.addTableModelListener(this);
        // Without this, fIndexes stays empty and the table shows no rows until the first change
        // event arrives.
        reallocateIndexes();
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when row is outside 0 to getRowCount()-1.
     */
    public int getRowInOriginalTable(int row) {
        return fIndexes[row].intValue();
    }

    /**
     * Sorts again by the current column, e.g. after rows were added to or removed from the
     * original model. The sender is not used.
     */
    public void sort(Object sender) {
        // Starting again from the identity order picks up a changed row count. Arrays.sort on an
        // object array is stable, so rows with equal values keep their model order.
        reallocateIndexes();
        // A column index the model no longer has, for example after it lost columns, leaves the
        // rows unsorted instead of failing.
        if (fSortingColumn >= 0 && fSortingColumn < fModel.getColumnCount()) {
            final int column = fSortingColumn;
            // Uses the default locale's collator, so text follows that locale's ordering rules
            // rather than raw char codes.
            final Collator collator = Collator.getInstance();
            Arrays.sort(fIndexes, new Comparator<Integer>() {
                public int compare(Integer row1, Integer row2) {
                    int result = compareValues(fModel.getValueAt(row1.intValue(), column),
                            fModel.getValueAt(row2.intValue(), column), collator);
                    // Descending only negates the result, so empty cells move to the end:
                    // compareValues(null, 5) gives -1, which becomes 1.
                    return fAscending ? result : -result;
                }
            });
        }
        // Listeners are notified even when no sort column is set.
        fireTableDataChanged();
    }

    /**
     * Empty cells come first.
     */
    protected int compareValues(Object o1, Object o2, Collator collator) {
        if (o1 == null)
            return o2 == null ? 0 : -1;
        if (o2 == null)
            return 1;
        // Mixed number types compare by their double values, e.g. Integer 3 against Double 2.5
        // gives 1. Both values must be Numbers, otherwise the checks below decide.
        if (o1 instanceof Number && o2 instanceof Number)
            return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
        // Comparables of the same class, such as Date or Boolean, use their natural order. Strings
        // are excluded so they reach the collator.
        if (o1 instanceof Comparable && o1.getClass() == o2.getClass() && !(o1 instanceof String))
            return ((Comparable) o1).compareTo(o2);
        // Everything else, including values of different classes such as an Integer and a String,
        // is compared by toString.
        return collator.compare(o1.toString(), o2.toString());
    }

    public void sortByColumn(int column, boolean ascending) {
        fSortingColumn = column;
        fAscending = ascending;
        sort(this);
    }

    public void addMouseListenerToHeaderInTable(final JTable table) {
        table.setColumnSelectionAllowed(false);
        final JTableHeader header = table.getTableHeader();
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = table.getColumnModel();
                // -1 when the click is not over any column.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                // Only the first click of a double click sorts, so a double click does not toggle
                // the direction back.
                if (e.getClickCount() != 1 || viewColumn < 0)
                    return;
                // After the user drags columns, the view index differs from the model index, and
                // sorting needs the model index.
                int column = table.convertColumnIndexToModel(viewColumn);
                // The same column toggles the direction, e.g. a second click on column 2 sorts it
                // descending. A different column always starts ascending.
                sortByColumn(column, column == fSortingColumn ? !fAscending : true);
            }
        });
    }

    /**
     * The original order: view row i shows row i.
     */
    private void reallocateIndexes() {
        int rowCount = fModel.getRowCount();
        // A new array each time keeps its length equal to the model's current row count.
        fIndexes = new Integer[rowCount];
        for (int row = 0; row < rowCount; row++)
            fIndexes[row] = Integer.valueOf(row);
    }

    /**
     * A change of the original model is shown sorted again.
     */
    public void tableChanged(TableModelEvent e) {
        // HEADER_ROW marks a structure change. The identity order is shown and fSortingColumn is
        // kept, so the next sort uses it again if it is still in range.
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            reallocateIndexes();
            fireTableStructureChanged();
        } else {
            // Any row change, even one edited cell, sorts all rows again and fires a full data
            // change.
            sort(this);
        }
    }

    public int getRowCount() {
        // Read from fIndexes, which lags the model until the model's change event has been
        // handled.
        return fIndexes.length;
    }

    public int getColumnCount() {
        return fModel.getColumnCount();
    }

    public String getColumnName(int column) {
        return fModel.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return fModel.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        return fModel.getValueAt(getRowInOriginalTable(row), column);
    }

    public boolean isCellEditable(int row, int column) {
        return fModel.isCellEditable(getRowInOriginalTable(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
        fModel.setValueAt(value, getRowInOriginalTable(row), column);
    }
}
