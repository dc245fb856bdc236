package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.ApplicationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * Singleton over a Properties file. "head" holds the column names, each in double quotes and
 * joined by ", ". "rowCount" holds the number of rows and "selectedRow" the selection. Cells are
 * keyed by row and by the column's position in "head", not in fColumnRequired. Example: head
 * "Name", "IP" with required {"IP","Name"} stores row 2 of "IP" under Cell_2_1.
 */
public class LogoAddressBook
{
	/**
	 * The singleton instance of this class
	 */
	private static LogoAddressBook fSingletonInstance = null;
	
	/**
	 * Base of address book file name. The file is located in the user application home directory.
	 */
	protected static final String ADDRESS_BOOK_FILE_NAME = "AddressBook.txt";
	
	/**
	 * Data properties for the address book.
	 * To get data from this variable, it is necessary to comply with the agreed data structure.
	 * The structure is explained in {@link #getAddressBookHead()} and {@link #cell(int, int)}
	 */
	private Properties fProperties = null;

	/**
	 * Table column head which is required in the table. It should be assigned when instance this class.
	 * This name should keep same with those in the address book file. Otherwise a new column would be added.
	 */
	private String[] fColumnRequired = null;
	
	/**
	 * The file name of the address book file.
	 */
	private String fFileName = null;
	
	/**
	 * Prefix of the cell property name. Used to get the cell value according to the vector key value.
	 */
	private static final String PREFIX = "Cell_";
	
	/**
	 * Constant value for initialization and invalid selection.
	 */
	private static final int NO_SELECTION = -1;

	/**
	 * Cache built by getData, with rows by required columns. add and remove clear it. updateCell
	 * reads new values from it, so callers edit the array returned by getData before calling
	 * updateCell.
	 */
	protected String[][] fAddressData = null;

	public String[][] getData()
	{
		if (fAddressData == null && fProperties != null)
		{
			int rowCount = getAddressBookRowCount();
			// A required column missing from head maps to -1, so its key is Cell_i_-1, which is
			// never written, and the cell reads as "".
			fAddressData = new String[rowCount][fColumnRequired.length];
			
			for(int i = 0; i < rowCount; i++)
			{
				for(int j= 0; j < fColumnRequired.length; j++)
				{
					//	The first screen version will be only exactly same with the required column number.
					//  Next, it should be changed when more columns added in the address book. 
					fAddressData[i][j] = 
						fProperties.getProperty(cell(i, getAddressBookColumnIndex(j)) , "");
				}
			}
		}
		return fAddressData;
	}
	
	/**
	 * This method is called when data is changed. So the cached data can be cleared.
	 */
	private void fireDataDirtyEvent()
	{
		fAddressData = null;
	}
	
	/**
	 * Set current selected row from the table in UI view if the index is valid.
	 * If table data is changed, the method {@link #refrshAddressBook()} can be called to avoid
	 * error when set row index. 
	 * 
	 * @param
	 * 	rowIndex:	should between -1 and the size of data record. 
	 * 
	 * @return
	 * 	boolean: true if the index valid. Otherwise false.
	 */
	public boolean setSelectedIndex(int rowIndex)
	{
		// -1 is accepted and means no selection, so with zero rows only -1 succeeds. With no
		// properties, the row count reads as 0.
		if(rowIndex < NO_SELECTION || rowIndex >= getAddressBookRowCount())
		{
			return false;
		}
		else
		{
			if (fProperties != null)
			{
				fProperties.setProperty("selectedRow" , (new Integer(rowIndex)).toString() );
				return true;
			}
			else
				return false;
		}
	}
	
	/**
	 * Get current selected row index from the table in UI view if available 
	 * @return
	 * 		Currently selected data row of the table.
	 */
	public int getSelectedIndex()
	{
		int ret = NO_SELECTION;
		try
		{
			// A missing key gives -1. A non-numeric value or null properties throws, and the catch
			// returns NO_SELECTION.
			ret = Integer.valueOf(fProperties.getProperty("selectedRow", "-1"));
			// A selection left past the end by rows removed elsewhere is reset and written back.
			if(ret >= getAddressBookRowCount() || ret < NO_SELECTION)
			{
				ret = NO_SELECTION;
				setSelectedIndex(NO_SELECTION);
			}
			return ret;
		}
		catch(Exception e)
		{
			return NO_SELECTION;
		}
	}
	
	/**
	 * Get the current selected data row from the table of the UI view.
	 * The order of the column should obey the one in the initialization.
	 * 
	 * @return
	 * 		An array of the current selected row. The first element is the
	 * current selected row index. The rest elements are the table column data.
	 */
	public String[] getSelectRowData()
	{
		//	The first screen version will be only exactly same with the required column number.
		//  Next, it should be changed when more columns added in the address book. 
		String[] selectedRowData = new String[fColumnRequired.length + 1];
		// With no selection the row is -1, so every data cell comes back "" and element 0 is "-1".
		int row = getSelectedIndex();
		selectedRowData[0] = (new Integer(row)).toString();
		if(fProperties != null)
		{
			for(int j = 0; j < fColumnRequired.length; j++)
			{
				selectedRowData[j+1] = fProperties.getProperty(cell(row, getAddressBookColumnIndex(j)), "");
			}
		}
		return selectedRowData;
	}
	
	/**
	 * Add a new row to the table in UI view. Missing input data is filled with empty strings. 
	 * The order of the column is determined the one in the initialization.
	 * Also this method reset the changes of the data.
	 * 
	 * @param
	 *  newRow:	a String array holds all the data element of the new row
	 * 
	 * @return
	 * 	boolean: true if succeed.
	 */
	public boolean addNewRow(String[] newRow)
	{
		// The new row takes index rowCount, which keeps row keys dense from 0 to rowCount-1.
		int rowCount = getAddressBookRowCount();
		String cellString = null;
		
		if(fProperties != null)
		{
			for(int j = 0; j < fColumnRequired.length; j++)
			{
				// A shorter input is padded with "" and extra elements are ignored. A null array
				// throws NullPointerException.
				if ( j < newRow.length)
				{
					cellString = newRow[j];
				}
				else
				{
					cellString = "";
				}
				fProperties.setProperty(cell(rowCount, getAddressBookColumnIndex(j)), cellString);
			}
			// The count is raised only after all cells are written.
			fProperties.setProperty("rowCount" , (new Integer(rowCount+1)).toString() );
			fireDataDirtyEvent();
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Remove a data row from the table in UI view according to the row index. 
	 * The last row is moved to the position of the removed row.
	 * Also this method reset the changes of the data.
	 * 
	 * @param
	 *  rowIndex:	the index number of the row to be removed must be valid.
	 *   
	 * @return
	 * 	boolean: true if succeed. Otherwise false
	 */
	public boolean removeRow(int rowIndex)
	{
		int rowCount = getAddressBookRowCount();
		
		if(rowIndex < 0 || rowIndex >= rowCount)
			return false;
		
		if(fProperties != null)
		{
			// Loops over all head columns, not just the required ones, so columns present only in
			// the file move too. Example: 5 rows, remove 1: row 4 is copied to 1, row 4 is
			// blanked, rowCount becomes 4. Blanked keys stay in the file with empty values.
			for(int j = 0 ; j < getAddressBookHead().size(); j++)
			{
				fProperties.setProperty(cell(rowIndex, j), 
									fProperties.getProperty(cell(rowCount-1, j), "")); 
				fProperties.setProperty(cell(rowCount-1, j), "");
			}
			fProperties.setProperty("rowCount" , (new Integer(rowCount-1)).toString() );
			// rowCount is already lowered, so getSelectedIndex itself resets a selection on the
			// old last row to -1. A selection on rowIndex is kept and now points at the moved row.
			if(getSelectedIndex() == rowCount -1)
			{
				setSelectedIndex(NO_SELECTION);
			}
			fireDataDirtyEvent();
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Get the cell content from the inside data matrix, not from ui table itself.
	 * 
	 * @param
	 * rowIndex:	the index number of the row in the cell. valid argument is needed.
	 * columnIndex:	the index number of the column in the cell. valid argument is needed.  
	 * @return 
	 *  String: The value in the cell.
	 */
	public String getCellContent(int rowIndex, int columnIndex)
	{
		try
		{
			// columnIndex is a required-column index. An out-of-range column throws and returns
			// "", and an unknown row returns the "" default.
			return fProperties.getProperty(cell(rowIndex, getAddressBookColumnIndex(columnIndex)), "");
		}
		catch(Exception e)
		{
			return "";
		}
	}
	
	/**
	 * Update a cell content in the internal table. Change to the table in the UI view will be done outside class.
	 * 
	 * @param
	 * rowIndex:	the index number of the row in the cell. valid argument is needed.
	 * columnIndex:	the index number of the column in the cell. valid argument is needed.
	 *  
	 * @return 
	 *  boolean: true if updated. Otherwise false
	 */
	public boolean updateCell(int rowIndex, int columnIndex)
	{
		try
		{
			// Returns false for bad indexes. A null cache or a null cached cell throws and is
			// caught as false.
			if( rowIndex < 0 || rowIndex >= getAddressBookRowCount() || 
					columnIndex < 0 || columnIndex >= fColumnRequired.length)
				return false;
			
			String cellName = cell(rowIndex, getAddressBookColumnIndex(columnIndex));
			String pre = fProperties.getProperty(cellName, "");
			
			// An unchanged value is not written and reports false.
			if (fAddressData[rowIndex][columnIndex].equals(pre))
			{
				//	no change
				return false;
			}
			fProperties.setProperty(cellName, fAddressData[rowIndex][columnIndex]);
			System.out.print( "Cell updated: \npre: "+ pre + 
					"\nNew: " + fAddressData[rowIndex][columnIndex]);
			
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Set the head string to fColumnRequired. If the column has not been in the table, make a
	 * new column in the under layer address book properties.
	 * @return
	 * 	boolean: true if set the column name properly.. Otherwise false.
	 */
	private boolean setColumnHeadNames(String[] ColumnHeadName)
	{
		try
		{
			// Keeps the caller's array itself. Missing names are appended to head, and file
			// columns not listed are kept. A null array throws and returns false.
			fColumnRequired = ColumnHeadName;
			for(int i = 0; i < fColumnRequired.length; i++)
			{
				if (getAddressBookColumnIndex(i) == NO_SELECTION)
					addColumnToAddressBook(fColumnRequired[i]);
			}
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Get the internal address book column number according to the name of the required column.
	 * The required column is listed in the fColumnRequired.
	 * @return
	 * 	Index of the column according to the name of  the required name.If not found, return NO_SELECTION.
	 */
	private int getAddressBookColumnIndex(int requiredIndex)
	{
		Vector columnsExisted = getAddressBookHead();
		if (columnsExisted != null)
		{
			for(int j = 0; j < columnsExisted.size(); j++)
			{
				// The match is exact and case-sensitive, and the first match wins.
				if (fColumnRequired[requiredIndex].equals(
						(String) columnsExisted.elementAt(j)))
					return j;
			}
		}
		return NO_SELECTION;
	}
	
	/**
	 * Add a column to the under layer address book table.
	 * @param column
	 * 		Name or the head string of the column. 
	 */
	private void addColumnToAddressBook(String column)
	{
		if(fProperties != null)
		{
			String pre_property = null;
			pre_property = fProperties.getProperty("head");
			// Quoting lets getSubStrings split the head, so column names must not contain a double
			// quote. Example: head "Name" plus IP gives "Name", "IP".
			fProperties.setProperty("head", getNewString(pre_property, "\"" + column + "\""));
		}
	}
	
	/**
	 * get a string which combines the preString and appendix, which is seperated with ", " 
	 */
	private String getNewString(String preString, String appendix)
	{
		boolean emptyMark = false;
		
		// null and "" both count as no previous text, so the first column gets no leading
		// separator.
		if( preString == null)
			emptyMark = true;
		else if (preString.length() == 0)
			emptyMark = true; 
		
		if (emptyMark)
		{
			return appendix;
		}
		else
		{
			return (preString + ", " + appendix);
		}
	}

	/**
	 * Save the internal address book content to the file.
	 */
	public void saveAddressBook()
	{
		File addressBookFile = new File(fFileName);
		
	    if ( addressBookFile != null && fProperties != null ) 
	    {	    	
			try 
	    	{
	    		// Creates the parent directories so the first save works in a fresh home
	    		// directory.
	    		if(!addressBookFile.getAbsoluteFile().getParentFile().exists())
	    			addressBookFile.getAbsoluteFile().getParentFile().mkdirs();
				FileOutputStream appStream = new FileOutputStream(addressBookFile); 
				fProperties.store(appStream, ApplicationUtil.getName()+" addressBook");
				appStream.close();
	    	} 
	    	catch (IOException e) 
	    	{
	    		Log.println( "log.err.writeProtected.addressBookFile", 
	                    "To store your settings the file '"+addressBookFile+"' must be writetable");
	    		// Retries once under the .tmp name. fFileName keeps that name, so later saves and
	    		// refrshAddressBook use the .tmp file.
	    		if (fFileName.endsWith(".tmp"))
	    		{
	    			System.out.println( "Can not save address book file." );
	    		}
	    		else
	    		{
		    		fFileName = fFileName.replace(".txt", ".tmp");
		    		saveAddressBook();
	    		}
			}
	    }	
	}
	
	/**
	 * Get the column header string of the under layer address book file table..
	 */
	private Vector getAddressBookHead()
	{
		if (fProperties != null)
		{
			String head = fProperties.getProperty("head");
			return getSubStrings(head);
		}
		else
			return null;
	}

	/**
	 *  Get the row count of the under layer address book file table
	 */
	private int getAddressBookRowCount()
	{
		try 
		{
			// A missing or non-numeric rowCount, or null properties, counts as 0 rows.
			return Integer.valueOf(fProperties.getProperty("rowCount"));
		}
		catch (Exception e)
		{
			return 0;
		}
	}
	
	/**
	 * Get the substring form the supString, which is between the quotes " ".
	 */
	private Vector getSubStrings( String supString)
	{
		if( supString == null)
			return null;
		
		Vector strings = new Vector();  
		
		int startIndex = 0, endIndex = 0, i = 0;
		boolean isStart = true;
		int ch = '\"';
		// Quotes are paired in order and text between pairs, such as separators, is skipped. An
		// unpaired last quote is dropped. Example: "Name", "IP" gives [Name, IP], and "" gives an
		// empty vector.
		while (true)
	    {
			i = supString.indexOf(ch, i );
			if( i == -1)
				return strings;
			if( isStart)
			{
				startIndex = i;
				isStart = false;
			}
			else 
			{
				endIndex = i;
				strings.add(supString.substring(startIndex+1, endIndex));
				isStart = true;
			}
			i ++;
	    } 
	}
	
	/**
	 * Get the singleton instance of this class
	 * 
	 * @param columnHeadName
	 * 		The argument will initialize the column head of the table. The column head string
	 * should be same with the ones in the address book file. If the column does not exist
	 * the class will automatically made one during initialization.
	 * These string will be used as the key to find the related data in the table or other data structure. 
	 * @return
	 * 		the singleton instance, or null if it does not exist yet and columnHeadName is null.
	 */
	public static LogoAddressBook instance(String[] columnHeadName)
	{
		// Column names are applied only when the instance is created; later arguments are ignored.
		if (fSingletonInstance == null)
		{
			if(columnHeadName == null)
			{
				return null;
			}
			fSingletonInstance = new LogoAddressBook();
			fSingletonInstance.setColumnHeadNames(columnHeadName);
		}
		return fSingletonInstance;
	}
	
	public static void close()
	{
		// The next instance() reloads the file, and changes not yet saved are lost.
		fSingletonInstance = null;
	}
	/**
	 * Constructor
	 */
	private LogoAddressBook()
	{
		fFileName = getUserAddressBookFileName();
		// A failed load leaves fProperties null, so the empty book must replace it here.
		if (!loadAddressBook(fFileName))
		{
			System.out.println( "No properties found!" );
			createEmptyAddressBook();
		}
	}
	
	/**
	 * Read the address book data from the under layer file again.
	 * 
	 * @return
	 * 		direct instance of the current class
	 */
	public LogoAddressBook refrshAddressBook()
	{
		// A failed reload leaves fProperties null. Methods then return false, "", 0 or -1.
		loadAddressBook(fFileName);
		fireDataDirtyEvent();
		return this;
	}
		
	/**
	 * Create an empty address book table to the internal data structure.
	 */
	private void createEmptyAddressBook()
	{
		fProperties = new Properties();
		fProperties.setProperty("rowCount", "0");
		// head is "" rather than absent, so getAddressBookHead returns an empty vector rather than
		// null.
		fProperties.setProperty("head", "");
	}
	
	/**
	 * Get the file name of user defined address book file. @see {@link #fFileName}.
	 * @return
	 * 		file name including path of the user defined address book file.
	 */
	protected String getUserAddressBookFileName()
	{
		return LogoProperties.getUserAppHome()+File.separator+ADDRESS_BOOK_FILE_NAME;  
	}
	
	/**
	 * load the address book file and set properties
	 * @param
	 * 		propertyFile: name including path string of the file to be loaded to the property file
	 * @return
	 * 		boolean: true if succeed. Otherwise false
	 */
	protected boolean loadAddressBook(String propertyFile)
	{
		   try
		   {
		      // A fresh object is made before reading, so a failed load never leaves old and new
		      // keys mixed.
		      fProperties = new Properties();
		      FileInputStream appStream = new FileInputStream(propertyFile);
		      fProperties.load(appStream);
		      appStream.close();
		      return true;
		   }
		   catch (IOException ioe)
		   {
		      fProperties = null;
		      System.out.println( "loading " +  propertyFile + " failed" );
			  return false;
		   }
	}
	
	/**
	 * Get cell name according to the row and column index, which is used as key of the properties.
	 * @param rowIndex
	 * 		Index of row of the requested cell.
	 * @param columnIndex
	 * 		Index of column of the requested cell.
	 * @return
	 * 		String: cell name used as the key in the under layer data structure.  
	 */
	private String cell(int rowIndex, int columnIndex)
	{
		// Example: cell(3, 1) gives "Cell_3_1".
		return PREFIX + rowIndex + "_" + columnIndex;
	}
}
