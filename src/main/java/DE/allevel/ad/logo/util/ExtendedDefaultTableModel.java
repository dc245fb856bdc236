package DE.allevel.ad.logo.util;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class ExtendedDefaultTableModel extends DefaultTableModel {
	
	/**
	 * fProtectedColumn starts as an empty list until setProtectedColumn replaces it; addProtectedColumn and
	 * isCellEditable use it without a null check.
	 */
	ArrayList fProtectedRow;
	ArrayList fProtectedColumn = new ArrayList();
	boolean fProtectedTable = false;
	boolean fProtected = false;
	
	/** Konstruktor here
	*/
	public ExtendedDefaultTableModel() {
		super();
	}
	
	public ExtendedDefaultTableModel(Object[][] data, Object[] columnNames) {
		super(data, columnNames);
	}
	
	public ExtendedDefaultTableModel(Object[] columnNames, int numRows) {
		super(columnNames, numRows);
	}
	
	public ExtendedDefaultTableModel(int numRows, int numColumns) {
		super(numRows, numColumns);
	}
	
	public ExtendedDefaultTableModel (Vector columnNames, int numRows) {
		super(columnNames, numRows);
	}
	
	public ExtendedDefaultTableModel(Vector data, Vector columnNames) {
		super(data, columnNames);
	}
	
	public void addProtectedColumn( int col ) {
		fProtectedColumn.add(new Integer(col));
	}

	/**
	 *  Should return true or false depending on whether the cell can be edited.
	 *  
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int col) {
		// fProtected locks every cell, whatever the column list says.
		if( fProtected )
			return false;
		
		// Integer.equals compares by value, so a new Integer matches stored entries.
		if( fProtectedColumn.contains(new Integer(col)) )
			return false;
		
		return true;
	}
	
	public void setProtected( boolean protection ) {
		fProtected = protection;
	}
	
	public void setProtectedColumn( ArrayList column ) {
		fProtectedColumn = column;
	}
	
}
