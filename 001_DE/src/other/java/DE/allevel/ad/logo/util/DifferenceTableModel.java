package DE.allevel.ad.logo.util;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * TableModel for the "difference table"
 */
public class DifferenceTableModel  extends AbstractTableModel {
  // in this special case the internal data are saved in a
  // ArrayList in the form of a String-Array (because this is most 
  // natural implementation for this TableModel). 

	// column headers
  protected String columnNames[];
  /**
   * Each entry is one row as an Object array; rows added through the add methods are String
   * arrays, which toString relies on when it casts.
   */
  protected ArrayList data = new ArrayList();
  
	// maximum number of stored links
	private int MAX_LINKCOUNT = 50;
  /**
   * Links for the n-th added row (counting from 1) are stored at index n, so index 0 is never
   * written by add and at most 49 rows get links.
   */
  protected Object links[] = new Object[MAX_LINKCOUNT];

  /**
   * Constructs the Model with the order of columns.
   * @param column1 Headline for first column
   * @param column2 Headline for second column
   * @param column3 Headline for third column
   */
  public DifferenceTableModel (String column1, String column2, String column3) {
    // This constructor always gives exactly three columns.
    columnNames = new String[3];
    columnNames[0] = column1;
    columnNames[1] = column2;
    columnNames[2] = column3; 
  }

  /**
   * Constructs the Model with the order of columns.
   * @param columnNames Headline for the columns.
   */ 
  public DifferenceTableModel (String[] columnNames) {
    // The passed array itself is kept, so later changes to it change the headers.
    this.columnNames = columnNames;
  }


  /** 
   * Set the name for the header, at the position col.
   * Columns are numbered, start with 0.
   * If an not-existing column is given, the method will do nothin.
   * @return void
   * @param s Name of the column
   * @param col Columnnumber
   */
  public void setHeader (String s, int col) {
    // A column outside the array is ignored; the header array is never resized.
    try {
      columnNames[col] = s;
      fireTableStructureChanged();
    }
    catch (ArrayIndexOutOfBoundsException aio) {
    }
    
  }


  /**
   * Set all column-headers.
   * @return void
   * @param names ColumnHeaders
   */
  public void setHeader (String[] names) {
    columnNames = names;
    fireTableStructureChanged();
  }


  /**
   * Add a entry to the Difference-Table
   */
  public void add (String column1, String column2, String column3) {
    String[] s = new String[3];
    s[0] = column1;
    s[1] = column2;
    s[2] = column3;
    addRow(s);
  }

  /**
   * Add a row to the data-collection.
   * @return void
   * @param data Array with contents for a new row 
   */
  private void addRow (Object[] data) {
    // Rows are only ever appended, so the new row's index is size() - 1.
    this.data.add(data);
    int nn = this.data.size();
    fireTableRowsInserted(nn-1,nn-1);
  	fireTableChanged(new TableModelEvent(this, 0, this.getRowCount()-1, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE)); 
  }


  /**
   * Add ab entry which consists of a row of data and the associated links
   * @return void
   * @param dat String array to show
   * @param link links of the row
   */
  public void add (String[] dat, Object[] link) {

    // Rows count from 1 here: with 3 rows present, the new row is row 4 and its links go to index
    // 4.
    int pos = data.size()+1;
		// Regular: links Index on row, first row has index 1! 
    try {
      // Links are stored before the row, so once pos reaches the array length the exception skips
      // addRow and the row is dropped.
      links[pos] = link;
      addRow(dat);
    }
    catch (IndexOutOfBoundsException aio) {
			// links initialized with maximum of elements
			if (pos == MAX_LINKCOUNT) {
				// Only when the 50th row would be added (49 rows present) is a single row of "..."
				// added instead, as wide as dat; later calls add nothing.
				String[] s = new String[dat.length];
				for (int i = 0; i < s.length; i++) {
					s[i] = "..."; 
				}
				addRow(s); 
			}
    }
  }


  /**
   * Returns the link to aRow.
   */
  public Object[] getLinks (int aRow) {
		// Regular: links Index on row, first row has index 1! 
    Object[] ret = null;

    // Never returns null: an index out of range or a row without links gives {null, null}.
    if ((aRow >= 0) && (aRow < links.length)) {
      ret = (Object[]) links[aRow];
    }
    else {
      ret = null;
    }

    if (ret == null) {
      ret = new Object[]{null, null};
    }

    return ret;
  }


	/** 
	 * @return int
	 */
	public int getColumnCount () {
		return columnNames.length;
	}

	public String getColumnName (int column) {
    String ret;
    // Columns past the known headers get the default names from AbstractTableModel.
    if (column < getColumnCount()) ret = columnNames[column];
    else ret = super.getColumnName(column);
		return ret;
	}

	/**
	 * Returns the internal array, not a copy.
	 */
	public String[] getColumnNames () {
		return columnNames;
	}
  
  /**
   * Returns the internal list; changes made through it fire no table events.
   */
  public ArrayList getRows()
  {
    return data;  
  }	


	public int getRowCount () {
  	return data.size();
	}


	/**
	 * Ermittelt den Wert für eine gegebene Zelle (0-basierter Index auf Breite und Höhe)
	 * @param row Position Zeile
	 * @param column Position Spalte
	 * @return Aktueller Wert für die Zelle
	 */
	public Object getValueAt (int row, int column) {
   	// Throws if row or column lies outside the stored data.
   	Object[] arr = (Object[]) data.get(row);
		return arr[column];
	}

  /**
   * Returns all contents of Table
   * @return String value of table
   */ 
  public String toString() {
    // Every cell is followed by a tab, the last one included, and each row ends with a newline; an
    // empty model gives an empty string.
    StringBuffer sb = new StringBuffer();
    Iterator it = data.iterator();
    while (it.hasNext()) {
      String[] s = (String[]) it.next();
      for (int i = 0; i < s.length; i++) {
        sb.append(s[i]);
        sb.append("\t");
      }
      sb.append("\n");
    }
    return sb.toString();
  }
}
