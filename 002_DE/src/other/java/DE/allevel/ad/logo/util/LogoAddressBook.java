package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.ApplicationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * This class makes it easier to get, set or store the address book table kept in the AddressBook file.
 * It's as a Singleton form.
 */

public class LogoAddressBook {
	
	private static LogoAddressBook fSingletonInstance = null;
	protected static final String ADDRESS_BOOK_FILE_NAME = "AddressBook.txt";
	private Properties fProperties = null;
	private String[] fColumnRequired = null;
	private String fFileName = null;
	private static final String PREFIX = "Cell_";
	private static final int NO_SELECTION = -1;
	
	protected String[][] fAddressData = null;
	
	public String[][] getData() {
		// The table is rebuilt only after fireDataDirtyEvent cleared it. It stays null while no
		// properties are loaded.
		if (fAddressData == null && fProperties != null) {
			int rowCount = getAddressBookRowCount();
			fAddressData = new String[rowCount][fColumnRequired.length];		
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < fColumnRequired.length; j++) {
					// Cells are keyed by their position in the stored head, not by the required
					// index. With head "Name", "IP" and required {"IP", "Name"}, required column 0
					// reads Cell_i_1.
					fAddressData[i][j] = fProperties.getProperty(cell(i, getAddressBookColumnIndex(j)), "");
				}
			}
		}
		
		return fAddressData;
	}		
	
	private void fireDataDirtyEvent(){
		fAddressData = null;
	}
	
	
	/**
	 * return true if selectedIndex is acceptable in stored data contained
	 * selectedRow of '-1' means no row are selected
	 */
	public boolean setSelectedIndex(int rowIndex){
		if (rowIndex >= NO_SELECTION && rowIndex < getAddressBookRowCount()){
			if (fProperties != null){
				fProperties.setProperty("selectedRow", new Integer(rowIndex).toString());
				return true;
			}
			else{
				return false;
			}
		}
		else{
			return false;
		}
	}
	
	/**
	 * return -1 if no row selected or fail to read data
	 */
	public int getSelectedIndex(){
		try {
			int ret = NO_SELECTION;
			// Missing properties or a non-numeric value end in the catch as -1.
			ret = Integer.valueOf(fProperties.getProperty("selectedRow", "" + NO_SELECTION));
			// A stored value out of range is reset in the properties as well as in the result.
			if (ret >= getAddressBookRowCount() || (ret < NO_SELECTION)) {
				ret = NO_SELECTION;
				setSelectedIndex(NO_SELECTION);
			}
			return ret;
		}
		catch(Exception e) {
			return NO_SELECTION;
		}
	}
	
	/**
	 * this method return a data contained by selectedRow
	 * the returned substring [0] contains index of selectedRow, the rest of substring contents depend on user setting
	 * if no row selected, return '-1' in substring [0]
	 * ['-1', "", "", ""]
	 */
	public String[] getSelectRowData(){
		String[] selectedRowData = new String[fColumnRequired.length + 1];
		int row = getSelectedIndex();
		selectedRowData[0] = new Integer(row).toString();
		if (fProperties != null){
			for (int j = 0; j < fColumnRequired.length; j++) {
				selectedRowData[j + 1] = fProperties.getProperty(cell(row, getAddressBookColumnIndex(j)), "");
			}
		}
		return selectedRowData;
	}
	
	/**
	 * add a row at last and return true if the row was created
	 */
	public boolean addNewRow(String[] newRow){
		int rowCount = getAddressBookRowCount();
		String cellString = null;
		if (fProperties != null){			
			for (int j = 0; j < fColumnRequired.length; j++) {
				if (j < newRow.length) {//new row contents may not be as long as the column count 
					cellString = newRow[j];
				}
				else{
					cellString = "";
				}
				
				fProperties.setProperty(cell(rowCount, getAddressBookColumnIndex(j)), cellString);
			}
			// The count rises only after all cells are written, so the new row's index equals the
			// old count.
			fProperties.setProperty("rowCount", new Integer(rowCount + 1).toString());	
			
			fireDataDirtyEvent();
			return true;
		}
		else{
			return false;
		}
	}
	
	
	/**
	 * remove a row and return true if delete successfully
	 * a deleted row will replaced by the LAST row data
	 */
	public boolean removeRow(int rowIndex){
		int rowCount = getAddressBookRowCount();
		if (rowIndex >= 0 && rowIndex < rowCount){
			if (fProperties != null){
				// Walks every stored head column, not only the required ones, so the whole last
				// row moves into the gap. Row order is not kept, and the old last row is blanked
				// to "" rather than removed. Removing the last row itself copies it onto itself
				// and then blanks it.
				for (int j = 0; j < getAddressBookHead().size(); j++){//delete cell data here
					fProperties.setProperty(cell(rowIndex, j), fProperties.getProperty(cell(rowCount - 1, j), ""));
					fProperties.setProperty(cell(rowCount - 1, j), "");
				}
				fProperties.setProperty("rowCount", new Integer(rowCount - 1).toString());	
				if (getSelectedIndex() == rowCount - 1){
					setSelectedIndex(NO_SELECTION);
				}
				
				fireDataDirtyEvent();
			}
			else{
				return false;
			}
		}
		else{
			return false;
		}
		return true;
	}

		public String getCellContent(int rowIndex, int columnIndex){
		try{
			return fProperties.getProperty(cell(rowIndex, getAddressBookColumnIndex(columnIndex)), "");
		}
		catch (Exception e){
			return "";
		}
	}
	
	
	/**
	 * writes the cached cell value to the properties and returns true if it changed
	 */
	public boolean updateCell(int rowIndex, int columnIndex) {
		try {
			if (rowIndex < 0 || rowIndex >= getAddressBookRowCount() || columnIndex < 0 || (columnIndex >= fColumnRequired.length)) {
				return false;
			}
		
			String cellName = cell(rowIndex, getAddressBookColumnIndex(columnIndex));
			String pre = fProperties.getProperty(cellName, "");
			// Pushes a value edited in the array returned by getData into the properties. The
			// cache is left as is, since it already holds the new value. An exception here, such
			// as no table built yet, ends as false.
			if(fAddressData[rowIndex][columnIndex].equals(pre)){
				return false;
			}
			fProperties.setProperty(cellName, fAddressData[rowIndex][columnIndex]);
			System.out.print("Cell updated: \n" + "pre: " +  pre
					+ "\nNew: " +  fAddressData[rowIndex][columnIndex]);
			return true;
		}
		catch(Exception e){
			return false;
		}
	}
	
	/**
	 * adds missing required columns to the address book head and return true if set correct
	 */
	private boolean setColumnHeadNames(String[] ColumnHeadName){
		try{
			// Must be assigned before the loop, since getAddressBookColumnIndex reads
			// fColumnRequired. Missing names go to the end of the head, so existing columns keep
			// their positions and cells.
			fColumnRequired = ColumnHeadName;
			for (int i = 0; i < fColumnRequired.length; i++){
				if (getAddressBookColumnIndex(i) == -1){
					addColumnToAddressBook(fColumnRequired[i]);
				}
			}
			return true;
		}
		catch (Exception e){
			return false;
		}
	}
	
	private int getAddressBookColumnIndex(int requiredIndex){
		Vector columnsExisted = getAddressBookHead();

		if (columnsExisted != null){
			for (int j = 0; j < columnsExisted.size(); j++){
				if (fColumnRequired[requiredIndex].equals((String)columnsExisted.elementAt(j))){
					return j;
				}
			}
		}
		return -1;
	}

	/**
	 * add a column to the end of the head
	 */
	private void addColumnToAddressBook(String column){
		
		if (fProperties != null){
			String pre_property = null;
			pre_property = fProperties.getProperty("head");
			fProperties.setProperty("head", getNewString(pre_property, "\"" + column + "\""));			
		}
	}
	

	/**
	 * a simple method using in component adding
	 * 
	 */
	private String getNewString(String preString, String appendix){
		boolean emptyMark = false;
		// Null and "" both give the bare appendix, so the head never starts with ", ".
		if (preString == null) {
			emptyMark = true;
		}
		else if (preString.length() == 0) {
			emptyMark = true;
		}
		if (emptyMark) {
			return appendix;
		}
		else{
			return (preString + ", " + appendix);
		}
	}

	/**
	 * store properties
	 */
	public void saveAddressBook() {
		File addressBookFile = new File(fFileName);
		if (addressBookFile != null && fProperties != null) {
			FileOutputStream appStream;
			try {
				// Creates the parent directories so that saving into a new user home works.
				if (!addressBookFile.getAbsoluteFile().getParentFile().exists()) {
					addressBookFile.getAbsoluteFile().getParentFile().mkdirs();
				}
				appStream = new FileOutputStream(addressBookFile);
				fProperties.store(appStream, ApplicationUtil.getName() + " addressBook");

				appStream.close();
			} catch (IOException e) {
				Log.println("log.err.writeProtected.addressBookFile",
							"To store your settings the file '" + addressBookFile
							+ "' must be writetable");
				if (fFileName.endsWith(".tmp")) {
					System.out.println("Can not save address book file.");				
				} else {
					// The retry keeps the .tmp name in fFileName, so later saves and refreshes use
					// it, and the .tmp check stops a second retry. With AddressBook.txt the retry
					// writes AddressBook.tmp beside it.
					fFileName = fFileName.replace(".txt", ".tmp");
					saveAddressBook();
				}
			}
		}
	}
	
	/**
	 * column heads are stored as quoted names separated by ", ". Returns null if no properties or no head
	 */
	private Vector getAddressBookHead(){
		if (fProperties != null){
			String head = fProperties.getProperty("head");
			return getSubStrings(head);
		}
		else{
			return null;
		}
	}
	
	private int getAddressBookRowCount(){
		try{
			return (Integer.valueOf(fProperties.getProperty("rowCount")));
		}
		catch (Exception e){
			return 0;
		}
	}
	
	/**
	 * returns the texts between pairs of double quotes; nested quotes are NOT supported
	 */
	private Vector getSubStrings(String supString){
		if (supString == null) {
			return null;
		}
		Vector strings = new Vector();
		
		int ch = '\"';
		boolean isStart = true;
		int i = 0, startIndex = 0, endIndex = 0;
		// Quotes are paired in order, so "\"Name\", \"IP\"" gives [Name, IP]. An unmatched last
		// quote is dropped, and "" gives an empty Vector. Column names therefore must not contain
		// a double quote.
		while((i = supString.indexOf(ch, i)) != -1){
			if (isStart) {
				startIndex = i;
				isStart = false;
			}
			else {
				endIndex = i;
				strings.add(supString.substring(startIndex + 1, endIndex));
				isStart = true;
			}
			i++;
		}
		return strings;
	}

	/**
	 * columnHeadName only matters on the first call. Later calls return the existing instance
	 * whatever they pass.
	 */
	public static LogoAddressBook instance(String[] columnHeadName) {
		if (fSingletonInstance == null) {
			if (columnHeadName == null) {
				return null;
			}
			fSingletonInstance = new LogoAddressBook();
			fSingletonInstance.setColumnHeadNames(columnHeadName);
		}
		return fSingletonInstance;
	}

	public static void close() {
		// Drops the instance without saving; the next instance() call reloads from the file.
		fSingletonInstance = null;
	}

	private LogoAddressBook() {
		fFileName = getUserAddressBookFileName();
		if (!loadAddressBook(fFileName))
		{
			System.out.println("No properties found!");
			// The empty book exists only in memory until saveAddressBook is called.
			createEmptyAddressBook();
		}
	}
	
	/**
	 * reloads the address book from its file
	 */
	public LogoAddressBook refrshAddressBook(){
		// A failed reload leaves fProperties null. The accessors then fall back to false, -1, 0 or
		// "".
		loadAddressBook(fFileName);
		fireDataDirtyEvent();
		return this;
	}

	// create an new user properties file (empty)
	private void createEmptyAddressBook() {
		fProperties = new Properties();
		fProperties.setProperty("rowCount", "0");
		fProperties.setProperty("head", "");
	}

	protected String getUserAddressBookFileName() {
		return LogoProperties.getUserAppHome()
				+ File.separator + ADDRESS_BOOK_FILE_NAME;
	}

	protected boolean loadAddressBook(String propertyFile) 
	{
		try {
			// A fresh Properties, so keys from a previous load do not linger.
			fProperties = new Properties();
			FileInputStream appStream = new FileInputStream(propertyFile);
			fProperties.load(appStream);
			appStream.close();
			return true;
		} catch (IOException ioe) {
			fProperties = null;
			System.out.println("loading " + propertyFile + " failed");
			return false;
		}
	}
	
	private String cell(int rowIndex, int columnIndex)
	{
		return PREFIX + rowIndex + "_" + columnIndex;
	}
}
