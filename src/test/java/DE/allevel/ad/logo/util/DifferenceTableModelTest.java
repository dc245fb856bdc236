/*
 * Checks how DifferenceTableModel tells Swing about changes. Adding a row fires one INSERT event
 * that names only that row's index. setHeader changes the column header that a JTable built on the
 * model shows.
 */
package DE.allevel.ad.logo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Test;

public class DifferenceTableModelTest {

    @Test
    public void addingARowNamesOnlyThatRowAsInserted() {
        DifferenceTableModel model = new DifferenceTableModel("Description", "left", "right");
        model.add("first", "a", "b");
        // The listener is attached after the first row, so only the second add is seen; with one
        // row already present, the new row has index 1, so first and last row are both 1.
        final List<int[]> inserted = new ArrayList<int[]>();
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                if (e.getType() == TableModelEvent.INSERT) {
                    inserted.add(new int[] { e.getFirstRow(), e.getLastRow() });
                }
            }
        });

        model.add("second", "c", "d");

        assertEquals(1, inserted.size());
        assertArrayEquals(new int[] { 1, 1 }, inserted.get(0));
    }

    @Test
    public void renamedHeaderReachesTheShownTable() {
        DifferenceTableModel model = new DifferenceTableModel("Description", "left", "right");
        JTable table = new JTable(model);

        model.setHeader("Program A", 1);

        // The value is read from the JTable's column model, not from DifferenceTableModel. The
        // check passes only if the rename reaches the columns that the table created from the
        // model.
        assertEquals("Program A", table.getColumnModel().getColumn(1).getHeaderValue());
    }
}
