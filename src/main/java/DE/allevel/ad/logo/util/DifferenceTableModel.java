/*
 * Holds the rows of a Swing table as string arrays in insertion order, plus optional per-row links
 * kept in a fixed array of 50 slots. Rows enter only through the two add methods, which both
 * append and notify listeners through addRow. The link variant stops adding rows once the link
 * slots run out. getLinks returns the stored links for an index, and toString dumps all rows as
 * tab-separated text.
 */
package DE.allevel.ad.logo.util;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class DifferenceTableModel extends AbstractTableModel {

    /**
     * Sets the size of links, and is also the position at which the single "..." row is added.
     */
    private int MAX_LINKCOUNT = 50;

    protected ArrayList data = new ArrayList();

    protected String[] columnNames;

    protected Object[] links = new Object[this.MAX_LINKCOUNT]; // Contains links

    // (java. objects) to the blocks matching to the messages

    public DifferenceTableModel(String c1, String c2, String c3) {
        columnNames = new String[3];
        columnNames[0] = c1;
        columnNames[1] = c2;
        columnNames[2] = c3;
    }

    public DifferenceTableModel(String[] columnNames) {
        this.columnNames = columnNames;
    }

    /**
     * An out-of-range column is ignored: the exception is swallowed and no structure event is
     * fired.
     */
    public void setHeader(String name, int column) {
        try {
            this.columnNames[column] = name;
            this.fireTableStructureChanged();
        }
        catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    public void setHeader(String[] names) {
        this.columnNames = names;
        this.fireTableStructureChanged();
    }

    public void add(String c1, String c2, String c3) {
        String[] values = { c1, c2, c3 };
        addRow(values);
    }

    private void addRow(Object[] row) {
        this.data.add(row);
        int rowCount = this.data.size();
        // Fires an insert for the new last row and then an update covering every row.
        fireTableRowsInserted(rowCount - 1, rowCount - 1);
        fireTableChanged(new TableModelEvent(this, 0, getRowCount() - 1, TableModelEvent.ALL_COLUMNS,
                TableModelEvent.UPDATE));
    }

    public void add(String[] msg, Object[] link) {
        // The link slot is one past the new row's index; with an empty table the first link goes
        // to slot 1.
        int pos = this.data.size() + 1;
        try {
            // The link is stored before the row is added, so a failing store adds no row. With 49
            // rows, pos is 50: the store fails and one row of "..." as wide as msg is added. After
            // that pos exceeds 50, and further calls add nothing.
            this.links[pos] = link;
            addRow(msg);
        }
        catch (IndexOutOfBoundsException e) {
            if (pos == this.MAX_LINKCOUNT) {
                String[] arr = new String[msg.length];
                for (int i = 0; i < arr.length; i++) {
                    arr[i] = "...";
                }
                addRow(arr);
            }
        }
    }

    public Object[] getLinks(int row) {
        Object[] result = null;
        if (row >= 0 && row < this.links.length) {
            result = (Object[]) this.links[row];
        }
        else {
            result = null;
        }

        // Callers always get an array: two nulls when the index is outside the slots or nothing
        // was stored there.
        if (result == null) {
            result = new Object[] { null, null };
        }

        return result;
    }

    @Override
    public int getColumnCount() {
        return this.columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        String result;
        if (column < getColumnCount()) {
            result = this.columnNames[column];
        }
        else {
            // Columns past the named ones get AbstractTableModel's default letter names.
            result = super.getColumnName(column);
        }
        return result;
    }

    public String[] getColumnNames() {
        return this.columnNames;
    }

    public ArrayList getRows() {
        // Returns the live list, so changing it directly fires no table events.
        return this.data;
    }

    @Override
    public int getRowCount() {
        return this.data.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        Object[] arr = (Object[]) this.data.get(row);
        return arr[column];
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        String[] cells;
        Iterator iter = this.data.iterator();
        while (iter.hasNext()) {
            // Each row becomes its cells, each followed by a tab, and then a newline; for example
            // {"a","b","c"} gives "a\tb\tc\t\n".
            cells = (String[]) iter.next();
            for (int i = 0; i < cells.length; i++) {
                buffer.append(cells[i]);
                buffer.append("\t");
            }
            buffer.append("\n");
        }

        return buffer.toString();
    }

}
