package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * This class stores the address book. It saves the address book file and
 * keeps all parameters for later use. There can be only one Instance at the
 * same time so this class is a singleton.
 * 
 * 
 */
 
 public class LogoAddressBook {
 	/**
 	 * Created by instance(columnHeadName) and dropped by close(). All data lives in fProperties
 	 * under the keys "head", "rowCount", "selectedRow" and "Cell_<row>_<column>".
 	 */
 	private static LogoAddressBook fSingletonInstance = null;
	/** The file to store the settings */
	protected static final String ADDRESS_BOOK_FILE_NAME = "AddressBook.txt";

	/** Contains the settings */
 	private Properties fProperties = null;
 	private String[] fColumnRequired = null;
 	private String fFileName = null;
 	
 	private static final String PREFIX = "Cell_";
 	private static final int NO_SELECTION = -1;
 	
 	protected String[][] fAddressData = null;
 	
 	/**
 	 * Cached rows by required columns, rebuilt after fireDataDirtyEvent. Cell keys use the head
 	 * position, not the required index. For example, with head "Name", "IP" and required {"IP"},
 	 * row 2 column 0 reads Cell_2_1. Missing cells read "". The result is null when there are no
 	 * properties.
 	 */
 	public String[][] getData() {
		if (fAddressData == null && fProperties != null) {
			int rowCount = getAddressBookRowCount();
			int j = 0; int i = 0;
			fAddressData = new String[rowCount][fColumnRequired.length];
			for(i = 0; i < rowCount; i ++){
				for (j = 0; j < fColumnRequired.length; j++) {
						fAddressData[i][j] =  fProperties.getProperty(cell(i,getAddressBookColumnIndex(j)),"");
				}
 			}
 		}		
 		return fAddressData;
 	}

	/**
	 * Call this method to indicate that UserAddressBook need refresh;
 	 * 
 	 */
 	
 	private void fireDataDirtyEvent() {	
 		fAddressData = null;
 	}
 
 	/**
 	 * Set the selected index to row "rowIndex"
 	 * 
 	 * @param int rowIndex
 	 * @return boolean
 	 */
 	public boolean setSelectedIndex(int rowIndex) {
		// -1 is accepted and clears the selection. The upper bound is the current rowCount,
		// exclusive.
		if (rowIndex >= NO_SELECTION && rowIndex < getAddressBookRowCount()) {
			if (fProperties != null) {
				fProperties.setProperty("selectedRow",(new Integer(rowIndex)).toString());
				return true;
 			} else
 				return false;
		} else {
			return false;
		}
	}
 	
 	/**
 	 * get selected row index
 	 * 
 	 * @return int selected row index
 	 */
 	public int getSelectedIndex() {
		int ret = NO_SELECTION;
		try {
			ret = (Integer.valueOf(fProperties.getProperty("selectedRow","-1"))).intValue();
			// A stored index out of range is reset to -1 and written back. Parse errors or missing
			// properties also yield -1.
			if (ret >= getAddressBookRowCount() || ret < NO_SELECTION) {
				ret = NO_SELECTION;
				setSelectedIndex(NO_SELECTION);
			}
			return ret;
		} catch (Exception e) {
			return NO_SELECTION;
		}
	}
 	
 	/**
 	 * Get data in selected row
 	 * 
 	 * @return String[] selected row
 	 */
	public String[] getSelectRowData(){
		// Element 0 is the row index as text, followed by one value per required column. With no
		// selection the cells are looked up for row -1. With no properties those elements stay
		// null.
		String[] selectedRowData = new String[fColumnRequired.length + 1];
		int row = getSelectedIndex();
		int j = 0;
		selectedRowData[0] = (new Integer(row)).toString();
		if (fProperties != null) {
			for (j = 0; j < fColumnRequired.length; j++) {
				selectedRowData[j + 1] = fProperties.getProperty(cell(row,getAddressBookColumnIndex(j)),"");
			}
		}		
		return selectedRowData;
	}
	
	/**
	 * 	Add a data row at the end; 
	 *  If not all cells' value be specified by String[] newRowData,
	 *  the left cell will be filled with ""
	 * 
	 * @param String[] newRowData
	 * @return boolean
	 */
	public boolean addNewRow(String[] newRowData) {
		int rowCount = getAddressBookRowCount();
		int j;
		String cellContent = null;
		if (fProperties != null) {
			// Extra elements in newRowData are ignored and missing ones become "". Elements must
			// be non-null, since Properties rejects null values. Head columns that are not
			// required stay unset for the new row.
			for (j = 0; j < fColumnRequired.length; j++) {
				if (j < newRowData.length)
					cellContent = newRowData[j];
				else
					cellContent = "";
				fProperties.setProperty(cell(rowCount,getAddressBookColumnIndex(j)), cellContent);
			}
			fProperties.setProperty("rowCount",(new Integer(rowCount + 1)).toString());
			fireDataDirtyEvent();
			return true;
		} else
			return false;
	}
	
	/**
	 * Delete the data in row rowIndex and use the last row data to fill the space
	 * 
	 * @param int rowIndex
	 * @return boolean
	 */
	public boolean removeRow(int rowIndex) {
		int rowCount = getAddressBookRowCount();
		int j = 0;
		if (rowIndex < 0 || rowIndex >= rowCount )
			return false;
			
		if (fProperties != null) {

			// The last row is moved into the gap, so row order is not kept. This covers every head
			// column, not only required ones. The old last row is blanked rather than removed.
			for (j = 0; j < getAddressBookHead().size(); j ++) {
				fProperties.setProperty(cell(rowIndex,j), fProperties.getProperty(cell(rowCount - 1,j),""));
				fProperties.setProperty(cell(rowCount - 1,j),"");
			}
			
			fProperties.setProperty("rowCount", (new Integer(rowCount - 1)).toString());
			// Because rowCount is lowered first, getSelectedIndex already resets a selection that
			// pointed at the old last row.
			if (getSelectedIndex() == rowCount - 1)
				setSelectedIndex(NO_SELECTION);
			fireDataDirtyEvent();
			return true;
		} else
			return false;
	}
	
	public String getCellContent(int rowIndex, int columnIndex) {
		try {
			// columnIndex is a required-column index. Bad indices or missing properties give "".
			String cellValue = fProperties.getProperty(cell(rowIndex,getAddressBookColumnIndex(columnIndex)),"");
			return cellValue;
		} catch (Exception e) {
			return "";
		}
	}	
	
	/**
	 * Method to store the changes which is stored in fAddressBook in rowIndex, columnIndex
	 * to AddressBook, if the data at this cell in AddressBook is not the same as in fAddressBook
	 * 
 	 * @param int rowIndex
 	 * @param int ColumnIndex
 	 * @return boolean true if succeeded, false if the cell is unchanged or there is an invalid parameter or no fProperties
 	 */
	public boolean updateCell(int rowIndex, int columnIndex) {
		// This compares the cached array from getData against the stored value. If getData has not
		// been called yet, the lookup fails and false is returned. Only the properties change;
		// saveAddressBook writes the file.
		try {
			if (rowIndex >= 0 && rowIndex < getAddressBookRowCount() && columnIndex >= 0 && columnIndex < fColumnRequired.length) {
				String cellName = cell(rowIndex,getAddressBookColumnIndex(columnIndex));
				String pre = fProperties.getProperty(cellName,"");
				if (fAddressData[rowIndex][columnIndex].equals(pre))
					return false;
				fProperties.setProperty(cellName,fAddressData[rowIndex][columnIndex]);
				System.out.print("Cell updated: \npre: " + pre + "\nNew: " + fAddressData[rowIndex][columnIndex]);
				return true;
			} else
				return false;
		} catch (Exception e) {
			return false;
		}		
	}
		   
 	/**
 	 * Set new head names, and referent  column index;
 	 * If new head name does not exist in AddressBook,
 	 * this method will add it to AddressBook
 	 * 
 	 * @param String[] columnHeadName
 	 * @return if all head name initialized successfully
 	 */
 	private boolean setColumnHeadNames(String[] columnHeadName) {
 		try{
 			// The caller's array is kept, not copied. A name that is already in the head,
 			// including a duplicate in the argument, is added only once.
 			fColumnRequired = columnHeadName;
 			
 			for (int i = 0; i < fColumnRequired.length; i++) {
	 			if (getAddressBookColumnIndex(i) == -1)
					addColumnToAddressBook(fColumnRequired[i]);
			}			
 		return true;		
 		} catch (Exception e) {
 			return false;
 		}
 	}
	/** 
	  * Method to retrieve the column for wanted column name from fColumnIndex;
	  * if there is no this column, return -1.
	  * 
	  * @param int requiredIndex
	  * @return int return the correct column index
	  */
	private int getAddressBookColumnIndex(int requiredIndex) {
		Vector columnsExisted = getAddressBookHead();
		int j = 0;

		if (columnsExisted != null) {
			for (j = 0; j < columnsExisted.size(); j ++) {
				// Returns the first match, so duplicate required names share one column.
				if(fColumnRequired[requiredIndex].equals((String)columnsExisted.elementAt(j)))
					return j;
			}
		}
		return -1;
	}
	
	/**
	 * Method to add new column name to AddressBook
	 * 
	 * @param String column
	 */

	private void addColumnToAddressBook(String column) {
 		if (fProperties != null) {
 			
 			String pre_property = null;
 			pre_property = fProperties.getProperty("head");
 			// Builds, for example, "" -> "\"Name\"", then "\"Name\", \"IP\"".
 			fProperties.setProperty("head", getNewString(pre_property,"\"" + column + "\""));
 		}
 	}
 	
 	/**
 	 * Method to concatenate a new appendix to a String in the format of
 	 * 	"xxx","xxx","xxx" and so on
 	 * 
 	 * @param preString
 	 * @param appendix
 	 * @return new String contains the input parameters in the defined format
 	 */
 	
 	private String getNewString(String preString,String appendix) {
   		boolean emptyMark = false;
 		if (preString == null) {
			emptyMark = true;
		} else if (preString.length() == 0) {
			emptyMark = true;
		}
			
		if (emptyMark)
			return appendix;
		else
			return preString + ", " + appendix;
 	}
 	
	/**
     * Saves the address book file
     */
    public void saveAddressBook() {

        File addressBookFile = new File(fFileName);

        if (addressBookFile != null && fProperties != null) {
            try {
                // Create intermediate directories if necessary
                if (!addressBookFile.getAbsoluteFile().getParentFile().exists()) {
                    addressBookFile.getAbsoluteFile().getParentFile().mkdirs();
                }
                FileOutputStream appStream = new FileOutputStream(addressBookFile);
                fProperties.store (appStream, Application.getName() + " addressBook");
                appStream.close();
            }
            catch (IOException e) {
                Log.println("log.err.writeProtected.addressBookFile",
                    "To store your settings the file '" + addressBookFile + "' must be writetable");            	
				// second try: write to a ".tmp" file instead of the ".txt" file
				if (fFileName.endsWith(".tmp")) {
					System.out.println("Can not save address book file.");
				} else {
					// Retry once as AddressBook.tmp. fFileName keeps the .tmp name, so later saves
					// and refrshAddressBook use that file.
					fFileName = fFileName.replace(".txt",".tmp");
					saveAddressBook();
				}
            }
        }
    }
	
	/**
 	 * Method to retrieve a Vector contains the address book colum head strings
 	 *  
 	 * @return Vector contains address book colum head strings
 	 */
 	private Vector getAddressBookHead() {
 		if (fProperties != null) {
	 		String head = fProperties.getProperty("head");
	 		return getSubStrings(head);
 		} else
 			return null;
 	}
 	

 	
 	/**
 	 * Method to retrieve Row Count of Address Book File
 	 * 
 	 * @return int rowcount
 	 */
 	private int getAddressBookRowCount() {
 		try {
 			// A missing or unparsable count, or no properties, counts as 0 rows.
 			return (Integer.valueOf(fProperties.getProperty("rowCount"))).intValue();
 		} catch (Exception e) {
 			return 0;
 		}
 	}
 	
	/**
	 * Divide a String into subStrings in the format of "XXX","XXX" ,"XXX"
	 * 
	 * @param String supString
	 * @return	Vector contains the subStrings.
	 */
	 private Vector getSubStrings(String supString) {
		if (supString == null)
			return null;
		Vector strings = new Vector();
		char ch = '"';
		int i = 0, startIndex = 0, endIndex = 0;
		boolean isStart = true;
		
		while (true) {
			// Takes text between successive pairs of quotes and ignores the commas and blanks
			// between them. "\"Name\", \"IP\"" gives [Name, IP], and an unmatched last quote is
			// dropped. Names must not contain quotes.
			i = supString.indexOf(ch, i);
			if (i == -1) {
				return strings;
			} else {
				if (isStart) {
					startIndex = i;
					isStart = false;
				} else {
					endIndex = i;
					strings.add(supString.substring(startIndex + 1,endIndex));
					isStart = true;
				}
			}
			i++;
		}
	}
	

	/**
	 * Returns the singleton instance of the address book. If there is none yet,
	 * it is created with the given column head names.
	 * 
	 * @return LogoAddressBook, or null if there is none and columnHeadName is null
	 */
	
	public static LogoAddressBook instance(String[] columnHeadName) {
		// columnHeadName is used only on first creation, and later calls return the existing
		// instance unchanged.
		if (fSingletonInstance == null) {
			if (columnHeadName == null)
				return null;
			fSingletonInstance = new LogoAddressBook();
			fSingletonInstance.setColumnHeadNames(columnHeadName);
		}
		return fSingletonInstance;
	}
 	
 	/**
 	 * Method to release the Singleton Instance.
 	 */
 	
 	public static void close() {
 		// Drops the instance without saving, so the next instance() reloads from the file.
 		fSingletonInstance = null;
 	}
 	
 	/**
 	 * Constructor for UserAddressBook. If AddressBook exists, its parameters
 	 * will be loaded. Otherwise, an empty AddressBook will be created.
 	 */
 	private LogoAddressBook() {
 		fFileName = getUserAddressBookFileName();
 		// A missing or unreadable file gives an empty book with rowCount 0 and head "".
 		if(!loadAddressBook(fFileName)) {
			// no properties found so create empty
			System.out.println("No properties found!");
 			createEmptyAddressBook();
 		}
 	}
 	
 	/**
 	 * Method to refresh all address book data, so that the print out of
 	 * getAddressBookHead(); can be got again.
 	 * 
 	 * @return LogoAddressBook itself
 	 */
 	
 	public LogoAddressBook refrshAddressBook() {
 		loadAddressBook(fFileName);
 		fireDataDirtyEvent();
 		return this;
 	}
 	
 	/**
 	 * Creates an empty default Address Book
 	 */
 	private void createEmptyAddressBook() {

 		
		fProperties = new Properties();
		fProperties.setProperty("rowCount","0");
		fProperties.setProperty("head","");
 	}
 	
 	/**
 	 * Returns the path of the user address book file in the user's home
 	 * directory
 	 */
 	protected String getUserAddressBookFileName() {

 		Version	v = Version.getCurrentVersion();	
 		StringBuilder sb = new StringBuilder();
 		
 		// Example: <user.home>/.<application file name>8.2/AddressBook.txt for version 8.2.
 		sb.append(System.getProperty("user.home", "")).append("/.").append(v.getApplicationFileName()).append(v.getMajorVersion()).append(".")
 		.append(v.getMinorVersion()).append("/").append(ADDRESS_BOOK_FILE_NAME);    
 		
 		return sb.toString();    		
 	} 
	/**
 	 * Loads the user address book into the {@link java.util.Properties} 
 	 * instance
 	 *  so that the print out of
 	 * getAddressBookHead(); can be got again.
 	 *
 	 * @return the property instance is successfully loaded
 	 */
 	
 	protected boolean loadAddressBook(String propertyFile) {
 		
        try {
 			fProperties = new Properties();           
            // load settings
            FileInputStream appStream = new FileInputStream(propertyFile);
            fProperties.load (appStream);
            appStream.close();
            return true;
        }
        catch (IOException  ioe) {
 			// After a failed load, for example in refrshAddressBook, all methods behave as if
 			// there were no data.
 			fProperties = null;
			System.out.println("loading " + propertyFile + " failed");
 			return false;
        } 
    }
 	
 	/**
 	 * Get cell name by input of rowindex and column index
 	 * 
 	 * @param int rowIndex
 	 * @param int columnIndex
 	 * @return String cellName
 	 */
 	
 	private String cell(int rowIndex, int columnIndex) {
		// Example: row 3, column 1 gives "Cell_3_1".
		return PREFIX + rowIndex + "_" + columnIndex;
 	}
 }
