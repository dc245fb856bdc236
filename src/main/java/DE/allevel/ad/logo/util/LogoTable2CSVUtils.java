package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.dialog.comp.CloudTransferSetting84Panel;
import DE.allevel.ad.logo.dialog.comp.CloudTransferSettingPanel;
import DE.allevel.ad.logo.dialog.comp.IndexedJTablePanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 *  Tools for export the DefaultTableModel to csv file.
 */
public class LogoTable2CSVUtils {

	public static final String CHARSET_CSV = "UTF-8";
	/**
	 * UTF-8 BOM
	 */
	public static final byte[] CHARSET_HEAD = new byte[] { (byte) 0xef, (byte) 0xbb, (byte) 0xbf };

	/**
	 * Export the table to csv file
	 * 
	 * @param inTable
	 * @param csvFile
	 * @throws Exception
	 */
	public static void exportToCSVFile(JTable inTable, File csvFile) throws Exception {
		if (inTable == null) {
			return;
		}
		int colCount = inTable.getColumnCount();
		int rowCount = inTable.getRowCount();
		OutputStream os = null;
		OutputStreamWriter streamWriter = null;

		try {
			// Create the CSV file
			os = new FileOutputStream(csvFile);
			// The writer wraps os. The BOM goes straight to os before anything passes through the
			// writer, so it lands at the start of the file.
			streamWriter = new OutputStreamWriter(os, CHARSET_CSV);
			// Write BOM
			os.write(CHARSET_HEAD);
			// Get the property of CSVSeparator.commaSeparator 
			String CSVSeparator = LogoProperties.instance().getBooleanProperty("CSVSeparator.commaSeparator", true) ? ","
					: ";";

			// The separator is ',' unless the CSVSeparator.commaSeparator property is false, in
			// which case it is ';'. Import reads the same property. The file is built in memory
			// and written once. Each row is prefixed with "\n", so there is no final line break.
			// Cells are written with toString and no quoting.
			StringBuffer strBuffer = new StringBuffer();
			// Write the head
			for (int i = 0; i < colCount; i++) {
				strBuffer.append(inTable.getColumnName(i));
				if (i < colCount - 1) {
					strBuffer.append(CSVSeparator);
				}
			}
			// Write data
			for (int i = 0; i < rowCount; i++) {

				strBuffer.append("\n");

				for (int m = 0; m < colCount; m++) {
					Object value = inTable.getValueAt(i, m);
					strBuffer.append(value.toString());
					if (m < colCount - 1) {
						strBuffer.append(CSVSeparator);
					}
				}
			}
			// Flush to the file
			streamWriter.write(strBuffer.toString());
			streamWriter.flush();
		} finally {
			try {
				streamWriter.close();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Export the table to csv file, leaving out the columns whose indexes are in skippedColumns.
	 */
	public static void exportToCSVFile(JTable inTable, File csvFile, Integer[] skippedColumns) throws Exception {
		List<Integer> skipped = Arrays.asList(skippedColumns);
		DefaultTableModel model = new DefaultTableModel();
		for (int m = 0; m < inTable.getColumnCount(); m++) {
			if (!skipped.contains(m)) {
				Object[] column = new Object[inTable.getRowCount()];
				for (int i = 0; i < column.length; i++) {
					column[i] = inTable.getValueAt(i, m);
				}
				model.addColumn(inTable.getColumnName(m), column);
			}
		}
		exportToCSVFile(new JTable(model), csvFile);
	}

	/**
	 * import the csv file to table
	 * 
	 * @param inTable
	 * @param csvFile
	 * @param tablePanel
	 * @throws Exception
	 */
	public static void importToTable(JTable inTable, File csvFile, IndexedJTablePanel tablePanel) throws Exception {
		InputStream is = null;
		BufferedReader br = null;

		try {
			String line = "";
			is = new FileInputStream(csvFile);
			br = new BufferedReader(new InputStreamReader(is, CHARSET_CSV));

			int i = 0;
			// The first line is the header and is only checked for its column count. The UTF-8
			// reader keeps the BOM as U+FEFF in the first field. An empty file gives null, and the
			// split throws.
			line = br.readLine();
			// Get the property of CSVSeparator.commaSeparator 
			String CSVSeparator = LogoProperties.instance().getBooleanProperty("CSVSeparator.commaSeparator", true) ? ","
					: ";";

			// String.split drops trailing empty fields, so a line ending in the separator has
			// fewer items and fails this check.
			verifyColCount(line.split(CSVSeparator), inTable.getColumnCount());
			// Imported rows are appended after the rows already in the table.
			i = inTable.getRowCount();
			while ((line = br.readLine()) != null) {
				String[] items = line.split(CSVSeparator);
				verifyColCount(items, inTable.getColumnCount());
				Object[] rowData = getRowData(tablePanel, items);
				// getRowData gives null for any panel other than the CloudDataTransferJTablePanels, so
				// for those panels no row is added.
				if (rowData != null && rowData.length == inTable.getColumnCount()) {
					tablePanel.addRowIntoJTable(i, rowData);
					i++;
					// Checked only after an add, against the panel's maximum line count.
					if (((DefaultTableModel) inTable.getModel()).getRowCount() >= tablePanel.getfMaxTableLine()) {
						break;
					}
				}
			}
		} finally {
			try {
				is.close();
				br.close();
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}

	/**
	 * import the data lines of a csv file, without its header line, to table
	 */
	public static void importToTable(JTable inTable, List<String> lines, IndexedJTablePanel tablePanel) throws Exception {
		String CSVSeparator = LogoProperties.instance().getBooleanProperty("CSVSeparator.commaSeparator", true) ? ","
				: ";";
		int i = inTable.getRowCount();
		for (String line : lines) {
			String[] items = line.split(CSVSeparator);
			verifyColCount(items, inTable.getColumnCount());
			Object[] rowData = getRowData(tablePanel, items);
			if (rowData != null && rowData.length == inTable.getColumnCount()) {
				tablePanel.addRowIntoJTable(i, rowData);
				i++;
				if (((DefaultTableModel) inTable.getModel()).getRowCount() >= tablePanel.getfMaxTableLine()) {
					break;
				}
			}
		}
	}

	/**
	 * Change to corresponding class by JTable 
	 * 
	 * @param tablePanel
	 * @param stringValues
	 * @return
	 * @throws Exception
	 */
	private static Object[] getRowData(IndexedJTablePanel tablePanel, String[] stringValues) throws Exception {
		Object[] rowData = null;
		if (CloudTransferSettingPanel.CloudDataTransferJTablePanel.class.getName()
				.equals(tablePanel.getClass().getName())) {
			rowData = new Object[stringValues.length];
			rowData = getCloudDataTransferRowData(tablePanel, stringValues);
		} else if (CloudTransferSetting84Panel.CloudDataTransferJTablePanel.class.getName()
				.equals(tablePanel.getClass().getName())) {
			rowData = getCloud84DataTransferRowData(tablePanel, stringValues);
		}
		return rowData;
	}

	/**
	 * Change to corresponding class by JTable (CloudDataTransferJTablePanel)
	 * 
	 * @param tablePanel
	 * @param stringValues
	 * @return
	 * @throws Exception
	 */
	private static Object[] getCloudDataTransferRowData(IndexedJTablePanel tablePanel, String[] stringValues)
			throws Exception {
		String errorInfo = null;
		Object[] rowData = new Object[stringValues.length];
		try {
			for (int i = 0; i < stringValues.length; i++) {
				String value = stringValues[i];
				// A blank field aborts the whole import with an exception.
				if ("".equals(value.trim())) {
					throw new Exception("");
				}
				// Columns 4, 6 and 7 become Boolean ("true" or "false", any case). Columns 1, 3
				// and 5 become Integer, and parseInt throws on non-numbers. All other columns stay
				// String.
				if (i == 4 || i == 6 || i == 7) {
					if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
						rowData[i] = Boolean.valueOf(value);
					} else {
						throw new Exception(": " + value);
					}
				} else if (i == 1 || i == 3 || i == 5) {
					rowData[i] = Integer.parseInt(value);
				} else {
					rowData[i] = value;
				}
			}

			// validated data
			if (rowData != null) {
				errorInfo = ((CloudTransferSettingPanel.CloudDataTransferJTablePanel) tablePanel)
						.validateRowData(rowData);
			}

			if (errorInfo != null) {
				throw new Exception(errorInfo);
			}
		} catch (Exception exp) {
			rowData = null;
			throw exp;
		}

		return rowData;
	}

	/**
	 * Change to corresponding class by JTable (CloudDataTransferJTablePanel of
	 * CloudTransferSetting84Panel: name, range, type, address, length, send with period, period,
	 * send on changed, writable)
	 */
	private static Object[] getCloud84DataTransferRowData(IndexedJTablePanel tablePanel, String[] stringValues)
			throws Exception {
		Object[] rowData = new Object[stringValues.length];
		for (int i = 0; i < stringValues.length; i++) {
			String value = stringValues[i];
			if ("".equals(value.trim())) {
				throw new Exception("");
			}
			if (i == 5 || i == 7 || i == 8) {
				if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
					rowData[i] = Boolean.valueOf(value);
				} else {
					throw new Exception(": " + value);
				}
			} else if (i == 3 || i == 4 || i == 6) {
				rowData[i] = Integer.parseInt(value);
			} else {
				rowData[i] = value;
			}
		}
		String errorInfo = ((CloudTransferSetting84Panel.CloudDataTransferJTablePanel) tablePanel)
				.validateRowData(rowData);
		if (errorInfo != null) {
			throw new Exception(errorInfo);
		}
		return rowData;
	}

	/**
	 * Verify the number of column
	 * 
	 * @param stringValues
	 * @param selectedColCount
	 * @throws Exception
	 */
	private static void verifyColCount(String[] stringValues, int selectedColCount) throws Exception {
		if (stringValues == null || stringValues.length != selectedColCount) {
			throw new Exception(" ");
		}
	}
}
