package DE.allevel.ad.logo.dialog.comp;

import java.util.EventListener;

/**
 * The Listener that will be notified when start editing a cell in a table.
 * 
 */
public interface TableCellStartEditingListener extends EventListener {
	
	/**
	 * Call back function when one cell is to be edited.
	 * @param row	the row of the cell that will be edited
	 * @param col	the column of the cell
	 */
	public void editingCellStarted(int row, int col);
	
}
