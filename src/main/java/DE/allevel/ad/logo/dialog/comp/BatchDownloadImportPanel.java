/*
 * Lets the user build a list of up to 800 devices (name, IP address, subnet mask, gateway, MAC and
 * a status column) by importing a CSV file or typing into an editable table, export that list back
 * to CSV, save a template file, and probe each listed address. Import reads the file as UTF-8,
 * validates the header and each row, and adds accepted rows through an IndexedJTablePanel
 * subclass. That subclass also controls Enter-key navigation, row deletion, automatic appending of
 * blank rows and a popup menu. Clicking a column header re-sorts the model's row data directly,
 * alternating direction through the shared sort field, and then reinstalls column widths and
 * editors. Detect first runs checkFieldContents, which stops at the first invalid IP or mask cell,
 * and then, inside a progress-bar task, opens a batch socket transfer for each valid row and
 * writes Available or Unavailable into the status column.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LogoFileChooser;
import DE.allevel.ad.logo.app.comp.LogoJMenuItem;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.dialog.LogoProgressBar;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.LogoTable2CSVUtils;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import sun.swing.DefaultLookup;

/**
 * Acts as a DataInputPanel: loadFieldContents seeds the table with a row and checkFieldContents
 * validates every filled row. Both fTable and indexedJTablePanel are created once in the
 * constructor and shared by all listeners.
 */
public class BatchDownloadImportPanel extends DataInputPanel {

	
	/**
	 * These indexes must match the order of fColumnName. COLUMN_IP_INDEX, COLUMN_MASK_INDEX and
	 * COLUMN_GATEWAY_INDEX hold the same values 1 to 3.
	 */
	private final int INDEX_NAME = 0;
	private final int INDEX_IP = 1;
	private final int INDEX_MASK = 2;
	private final int INDEX_GATE = 3;
	private final int INDEX_MAC = 4;
	/**
	 * The status column is filled only by detectAll and emptied by clearDeviceStatus; its cell
	 * editor refuses user edits.
	 */
	private final int INDEX_DETECT_STATUS = 5;
	
	// maximal amount of records (lines) in the table
	private static final int MAX_RECORD_COUNT = 800;

	// the standard charset for csv file
	public static final String CHARSET_CSV = "UTF-8";
	
	/**
	 * In each of the four segments the regex accepts one or two digits, 100-199, 200-249 or
	 * 250-255, so on its own it allows forms such as "05". checkValidIP rejects leading zeros and
	 * out-of-range first segments afterwards.
	 */
	private static final String PATTERN = "((\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.){3}(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])"; 
	// the subnet mask pattern: four dot-separated segments of 0-255
	private static final String MASK_PATTERN = "(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)){3}";
	// the pattern for loop back address
	private static final String LOOP_BACK_ADDR_PATTERN = "127";
	// the index for the column IP Address
	private static final int COLUMN_IP_INDEX = 1;
	// the index for the column Subnet Mask
	private static final int COLUMN_MASK_INDEX = 2;
	// the index for the column Gateway
	private static final int COLUMN_GATEWAY_INDEX = 3;
	// the value of a empty IP Address
	private static final String EMPTY_IP = "...";
	private final int fMaxFirstSegmentValue = 223;
	private final int fMinFirstSegmentValue = 1;
	/**
	 * Sort direction, either 1 or -1, read by sortByClick and negated after every header click, so
	 * the first click sorts ascending and the next click sorts descending. It is shared by all
	 * columns: sorting Name and then clicking IP Address sorts the IPs descending.
	 */
	int sort = 1;
	
	private static final long serialVersionUID = 1L;
	// columns of the import table
	private String[] fColumnName = { Language.getString("ethernet.tcpSettingPanel.columnName", "Name"),
			 					Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address"),
			 					Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", "Subnet Mask"),
			 					Language.getString("ethernet.tcpSettingPanel.columnGateway", "Gateway"),
			 					Language.getString("ethernet.tcpSettingPanel.columnMac", "MAC address"),
			 					Language.getString("ethernet.tcpSettingPanel.columnStatus", "Status")};
	// JTable data source
	 private RasterJTable fTable;
	 /**
	  * Wraps fTable with row numbering and the 800-row limit; imports, deletions and blank-row
	  * appends all go through it.
	  */
	 private IndexedJTablePanel indexedJTablePanel;
	  
	 // set up the user interface
	public BatchDownloadImportPanel() { 
		initComponents();
		
	}
	
	/**
     * Set up the user interface
     */
 	private void initComponents() {
 		setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		VerticalRasterPanel panel = new VerticalRasterPanel();
		HorizontalRasterPanel topPanel = new HorizontalRasterPanel();
		// The button and link listeners read fTable and indexedJTablePanel only when clicked, so
		// it is enough that initImportTablePanel assigns both fields before the panel is shown.
		topPanel.add(initImportButton());
		topPanel.add(initTemplateButton());
		panel.add(topPanel);// for the button part(Import and Template download)
		panel.add(initImportTablePanel());// for the main part( JTable with data)
		panel.addVerticalRasterGap();
		panel.add(initBottomPanel());// for the bottom button part(Export and Detect)
		add(panel);
    }
	
 	/**
     * Initialize the bottom panel
     * 
     * @return the new bottom panel
     */
	private JPanel initBottomPanel(){
		HorizontalRasterPanel bottomPanel = new HorizontalRasterPanel();
		bottomPanel.addHorizontalRasterGaps(15);
		JButton buttonExport = new JButton(Language.getString("file.csvExport", "Export"));
		buttonExport.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4, RasterConstants.BUTTON_HEIGHT));
		// Writes the whole table to a CSV file chosen by the user, asking before it overwrites an
		// existing file.
		buttonExport.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Commits the cell being edited, so the text typed last is part of the exported
				// data.
				if(BatchDownloadImportPanel.this.fTable.getCellEditor()!=null)
					BatchDownloadImportPanel.this.fTable.getCellEditor().stopCellEditing();
				// The wait cursor is reset at the end of this handler, including when the dialog
				// is cancelled.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// file chooser pop up
				LogoFileChooser fileChooser = new LogoFileChooser();
				FileType csvFileType = FileType.getFileType("csv", Language.getString("dialog.fileChooser.csvFile", "Comma-separated value"), null);
				fileChooser.setFileFilter(csvFileType);
				File file = new File(fileChooser.getCurrentDirectory(), "ip_address.csv");
				fileChooser.setSelectedFile(file);
				int chooserFlag = fileChooser.showSaveDialog(null);
				// 0 is JFileChooser.APPROVE_OPTION, i.e. the user pressed Save.
				if (0 == chooserFlag) {

					// ".csv" is appended unless the name already contains it anywhere, e.g. "list"
					// becomes "list.csv" while "a.csv.bak" stays unchanged.
					String fileName =  fileChooser.getSelectedFile().getName().contains(".csv") ? fileChooser.getSelectedFile().getName() : fileChooser.getSelectedFile().getName() + ".csv";
					file = new File(fileChooser.getCurrentDirectory(), fileName);
					if(file.exists()) {

						int rv = JOptionPane.showConfirmDialog(null, Language.getString("file.resetFile", "File with the same name exists. If you continue, it will be overwritten, Are you sure to save?"), 
								Language.getString("resetDeviceState.resetTitle", "Warning"),
								JOptionPane.OK_CANCEL_OPTION);

						// 0 is JOptionPane.OK_OPTION; on Cancel nothing is written.
						if ( rv == 0 ){
							try {
								try {
								// An export failure is only printed to the console; the user gets
								// no dialog.
								LogoTable2CSVUtils.exportToCSVFile(fTable, file);
								} catch (Exception e1) {
									 e1.printStackTrace();
								}

								file = null;
							} catch (Throwable e1) {
								file = null;
								throw e1;
							}
						
						}
					
					}else {

						try {
							try {
							LogoTable2CSVUtils.exportToCSVFile(fTable, file);
							} catch (Exception e1) {
								 e1.printStackTrace();
							}

							file = null;
						} catch (Throwable e1) {
							file = null;
						    throw e1;
						}
					}
				}
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		bottomPanel.add(buttonExport);
		
		
		JButton buttonDetect = new JButton(Language.getString("dialog.options.connectionTab.detectButton", "Detect"));
		buttonDetect.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4, RasterConstants.BUTTON_HEIGHT));
		// Detect stops the cell edit first so that the validation in detectAll sees the value just
		// typed.
		buttonDetect.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent ae) {
				if(BatchDownloadImportPanel.this.fTable.getCellEditor()!=null)
					BatchDownloadImportPanel.this.fTable.getCellEditor().stopCellEditing();
				detectAll();
			}
		});
		bottomPanel.addHorizontalRasterGap();
		bottomPanel.add(buttonDetect);
		
		return bottomPanel;

	}
 	
 	/**
     * Detect the availability of all the ip addresses in the import table.
     */
	 private void detectAll() {
		 
		 
		 // checkFieldContents highlights the first bad IP or mask cell and shows a message; in
		 // that case no row is probed.
		 if( !checkFieldContents() ) {
				return;
		}
		 
		
		 LogoProgressBar progressBar = new LogoProgressBar(this, true);
		 
		 // Clearing first means rows skipped below show an empty status instead of a stale result
		 // from an earlier run.
		 clearDeviceStatus();// clear the state column
		 // Runs inside the progress bar; each row is probed in turn, so a few unreachable devices
		 // can make the whole run slow.
		 Callable<Object> callable = new Callable<Object>() {
			    @Override
			    public Integer call() throws Exception {

			    	
			    	// Row indices here are view indices, and getValueAt and setValueAt convert
			    	// them the same way, so results land in the row that was read.
			    	int rowCount = fTable.getRowCount(); 
			    	for (int i = 0; i < rowCount; i++) {
				    	
				    	String ipAddress = (String) fTable.getValueAt(i, INDEX_IP);// first check if ip address is null or legal
				    	// Rows whose IP is null, blank, "..." or invalid are skipped, and their
				    	// status stays empty.
				    	if(checkValidIP(ipAddress, PATTERN)) {//empty string will also be filtered
				    	
				    		String mask = (String) fTable.getValueAt(i, INDEX_MASK);
				    		if( null != mask) {//first check if mask is null
				    			
					    		mask = mask.replaceAll(" ", "");//remove left/right spaces to form a valid mask
					    		if(SubnetMaskJTextField.isSubnetLegal(mask)) {
					    		
									try {
			
										// detect whether the ip address is available
										ipAddress = ipAddress.replaceAll(" ", "");//remove left/right spaces to form a valid ip address
										// Success means a connection was obtained; it is closed at
										// once, because only reachability is recorded.
										DataTransfer dt = DataTransferManager.getDataTransferBatch(ipAddress, mask, "Socket");//may be slow if the device is unreachable
										dt.closePort();
										 fTable.setValueAt(Language.getString("error.download.statusYes", "Available"), i, BatchDownloadImportPanel.this.INDEX_DETECT_STATUS);//write the result into the status column
									} catch (ExceptionAlreadyHandledException e) {
										fTable.setValueAt(Language.getString("error.download.statusNo", "Unavailable"), i, BatchDownloadImportPanel.this.INDEX_DETECT_STATUS);
									} catch (InterruptedException e) {
										// An interruption ends the loop, so the remaining rows are
										// not probed.
										throw e;
									}
					    		}
				    		}
				    	}	
			    	}	
			    	// The progress bar is closed only after the loop has finished; the returned
			    	// value is not used by this class.
			    	progressBar.dispose();
			    	return 1;
			    	
			    }
			};
			
			progressBar.display(callable);
	 }
	 
	 private boolean checkValidIP(String ip, String pattern) {
		    
		 if(null == ip) {//ignore null before check legality
			 return false;
		 }
		 
		 if(ip.replaceAll(" ", "").isEmpty()) {//ignore empty before check legality
			return false; 
		 }
		 
		 if(ip.replaceAll(" ", "").equals(EMPTY_IP)) {//ignore ... before check legality
			return false; 
		 }
	    	
		 ip = ip.replaceAll(" ", "");
		  Pattern complie = Pattern.compile(pattern);
		  final Matcher matcher = complie.matcher(ip);
		  final boolean validIpAddress = matcher.matches();
		  if (!validIpAddress) {
			  return false;
		  }
		  
		  // The loopback rule applies only when the caller passes PATTERN; every caller in this
		  // class does.
		  if(pattern.equals(PATTERN) && ip.startsWith(LOOP_BACK_ADDR_PATTERN)) {//IP addresses starting with 127 are rejected
			  
			  return false;
		  }
		  
		  if(ip.startsWith("0")) {
			  
			  return false;
		  }
		  
		  // The regex has already matched, so there are exactly four numeric tokens of at most
		  // three digits, and parseInt cannot fail or overflow.
		  StringTokenizer iPtoken = new StringTokenizer(ip.replaceAll(" ", ""), ".");
		  int ipSplite = 0;
		  while (iPtoken.hasMoreTokens()) {
			  
			  String token = iPtoken.nextToken();
			  // A lone "0" segment is allowed, but "00" or "05" is rejected.
			  if(token.startsWith("0") && token.length()>1) {
				  
				  return false;
			  }
			  
			  // Only the first token (ipSplite 0) is range-checked; the regex has already limited
			  // the other segments to 0..255.
			  if(ipSplite == 0 && (Integer.parseInt(token)>fMaxFirstSegmentValue || Integer.parseInt(token)<fMinFirstSegmentValue)) {
					
					return false;
			  }
			  
			  ipSplite++;
		  }

		return true;
	 }
         	 
 	/**
     * Initialize the Import Table Panel
     * 
     * @return the new table panel
     */
	private JPanel initImportTablePanel() {
		VerticalRasterPanel panel = new VerticalRasterPanel();

		// The model starts with the six column headers and no rows; rows come from import, typing
		// or loadFieldContents.
		DefaultTableModel model = new DefaultTableModel(fColumnName, 0);
		fTable = new RasterJTable(model);
		fTable.setCellSelectionEnabled(false);
		fTable.setRowSelectionAllowed(true);
		fTable.setEnabled(false);
		// The built-in sorter stays off; sorting is done by rewriting the model's data vector in
		// the header listener below.
		fTable.setAutoCreateRowSorter(false);// disable the default sort
		fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The custom renderer draws a sort icon only when a row sorter is installed on the table.
		fTable.getTableHeader().setDefaultRenderer(new HeaderCellRenderer());
		fTable.setEnabled(true);
		fTable.getTableHeader().addMouseListener(new MouseAdapter() {
		        @Override public void mouseClicked(MouseEvent e) {
	        	if( e.getClickCount() > 0 ) {
					 
					// The open edit must be committed before the data vector is read, otherwise
					// the edited value would not be sorted with its row.
					if( null != fTable.getCellEditor() )
					{
						fTable.getCellEditor().stopCellEditing();
					}  	
	        		
		        	
		        	// columnAtPoint gives the view column, which is used as the model column index
		        	// in sortByClick.
		        	int choose = fTable.getTableHeader().columnAtPoint(e.getPoint());
		        	DefaultTableModel originModel = (DefaultTableModel) fTable.getModel();
		        	DefaultTableColumnModel columnModel = (DefaultTableColumnModel) fTable.getColumnModel();
		    	 	Vector<Vector> sortedVector = sortByClick(originModel.getDataVector(),choose, sort);
		    	 	Vector<String> columnIdentifiers = new Vector<>(Arrays.asList(fColumnName));
		    	 	// setDataVector rebuilds the table columns from the model, which discards
		    	 	// widths and cell editors; the next call reapplies them to the same column
		    	 	// model object.
		    	 	originModel.setDataVector(sortedVector, columnIdentifiers);//this function will reset column settings
		    	 	handleTableColumnModel(columnModel);
		    	 
		    	 	
		            // Flipping after the sort makes the next header click sort in the opposite
		            // direction.
		            sort = Math.negateExact(sort);
	        	}
	        }

	    });
		DefaultTableColumnModel columnModel = (DefaultTableColumnModel) fTable.getColumnModel();
		// Applies the initial widths and editors; the same method runs again after every header
		// sort.
		handleTableColumnModel(columnModel);
	
		// The row limit passed here is the same MAX_RECORD_COUNT that importToTable checks.
		indexedJTablePanel = new BatchIndexedJTablePanel(fTable,MAX_RECORD_COUNT);
		indexedJTablePanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 25, RasterConstants.RASTER_SIZE * 12));
		panel.add(indexedJTablePanel);
		return panel;
	}
	
	/**
	 * comparator,
	 * @param vector
	 * @param column - which column to sort
	 * @param sort - ascending or descending
	 * @return the sorted rows
	 */
	private Vector<Vector> sortByClick(Vector<Vector> vector,int column, int sort) {
		
		// Sorts a copy of the row list with a stable stream sort and returns a new Vector that
		// holds the same row vectors. Each comparison returns plus or minus sort, so one
		// comparator serves both directions.
		List<Vector> vectors = Collections.list(vector.elements());
		vectors = vectors.stream().sorted(new Comparator<Vector>() {
			
		    @Override
		    public int compare(Vector o1, Vector o2) {

		        // Missing cells become "" and all spaces are stripped before comparing.
		        String e1 = (null == o1.get(column)?"":String.valueOf(o1.get(column)).replaceAll(" ", ""));//left/right spaces will be ignored
		        String e2 = (null == o2.get(column)?"":String.valueOf(o2.get(column)).replaceAll(" ", ""));
		        // Name, MAC and Status are compared as plain text; the three address columns use
		        // the numeric branch below.
		        if(column!=COLUMN_IP_INDEX && column !=COLUMN_MASK_INDEX && column !=COLUMN_GATEWAY_INDEX) {//not ip address of subnet mask or gateway address
		        	if(!e1.isEmpty() && !e2.isEmpty()) {
		        		
		        		// Lexical order scaled by sort, e.g. "PLC2" against "PLC10" gives a
		        		// positive value, so with sort 1 "PLC10" comes first.
		        		int ct = e1.compareTo(e2);
		        		if(ct>0)
		        			return sort;

		        		else if(ct<0)
		        			return Math.negateExact(sort);
		        		else
		        			return 0;
		        	}
		        	else if(!e1.isEmpty() && !e1.endsWith(EMPTY_IP))
		        		return -1;
		        	else if(!e1.isEmpty() && !e1.endsWith(EMPTY_IP))
		        		return -1;
		        	else if(!e2.isEmpty() && !e1.endsWith(EMPTY_IP))
		        		return 1;
		        	else
		        		return 0;
		        }
		        else {
		        	
	        		
		        	if(!e1.isEmpty() && !e2.isEmpty() && !e1.equals(EMPTY_IP) && !e2.equals(EMPTY_IP)) {
		        		StringTokenizer token = new StringTokenizer(e1.replaceAll(" ", ""), ".");
		        		StringTokenizer token2 = new StringTokenizer(e2.replaceAll(" ", ""), ".");
		        		
		        		while(token.hasMoreTokens() && token2.hasMoreTokens()) {
		        			
		        			int parseInt = Integer.parseInt(token.nextToken());
		        			int parseInt2 = Integer.parseInt(token2.nextToken());
		        			if(parseInt > parseInt2)
		        				return sort;
		        			else if(parseInt < parseInt2)
		        				return Math.negateExact(sort);
		        				
		        		}
		        		
		        		// When all shared segments are equal, the address with more segments
		        		// counts as larger.
		        		if(token.hasMoreElements()) {
		        			
		        			return sort;
		        		}
		        		else if(token2.hasMoreElements()) {
		        			
		        			return Math.negateExact(sort);
		        		}
		        		else {
		        			
		        			return 0;
		        			
		        		}
		        		 
		        		
		        	}
		        	else {
			        	// If one side is empty or "...", the filled side is placed first whatever
			        	// the direction, so blank rows stay at the bottom; two empty sides compare
			        	// as equal.
			        	if(!e1.isEmpty() && !e1.endsWith(EMPTY_IP))
			        		return -1;
			        	else if(!e1.isEmpty() && !e1.endsWith(EMPTY_IP))
			        		return -1;
			        	else if(!e2.isEmpty() && !e2.endsWith(EMPTY_IP))
			        		return 1;
			        	else
			        		return 0;
		        		
		        	}
		       	

		        }
		            
		    }
		}).collect(Collectors.toList());

		return new Vector<>(vectors);
	}
	/**
	 * update the columnModel
	 * @param columnModel
	 */
	private void handleTableColumnModel(DefaultTableColumnModel columnModel) {
		// Widths in raster units are Name 5, IP 13, Mask 14, Gateway 13, MAC 16 and Status 8.
		columnModel.getColumn(this.INDEX_NAME).setPreferredWidth(RasterConstants.RASTER_SIZE * 5);
    	  columnModel.getColumn(COLUMN_IP_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 13);
    	  columnModel.getColumn(COLUMN_MASK_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 14);
    	  columnModel.getColumn(COLUMN_GATEWAY_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 13);
    	  columnModel.getColumn(this.INDEX_MAC).setPreferredWidth(RasterConstants.RASTER_SIZE * 16);
    	  columnModel.getColumn(this.INDEX_DETECT_STATUS).setPreferredWidth(RasterConstants.RASTER_SIZE * 8);

    	  // One editor instance serves both the IP and Gateway columns; it does not accept
    	  // loopback addresses.
    	  IPAddressJTextField iPAddressJTextField = new IPAddressJTextField();
    	  iPAddressJTextField.setLoopBackAddrAccepted(false);
		  DefaultCellEditor ipEditor = new DefaultCellEditor(iPAddressJTextField);
		  // A single click starts editing, instead of the double click DefaultCellEditor needs by
		  // default.
		  ipEditor.setClickCountToStart(1);
		  columnModel.getColumn(COLUMN_IP_INDEX).setCellEditor(ipEditor);
		  columnModel.getColumn(COLUMN_GATEWAY_INDEX).setCellEditor(ipEditor);
		  
		  SubnetMaskJTextField maskField = new SubnetMaskJTextField();
		  // Unlike the IP columns, the first mask segment may go up to 255.
		  maskField.setMaxFirstSegmentValue(255);
		  DefaultCellEditor maskEditor = new DefaultCellEditor(maskField);
		  maskEditor.setClickCountToStart(1);
		  columnModel.getColumn(COLUMN_MASK_INDEX).setCellEditor(maskEditor);
		  
		  // Returning false from isCellEditable for every event keeps the Status column read-only
		  // for the user.
		  DefaultCellEditor statusEditor = new DefaultCellEditor(new JTextField()) {
			  
			  /**
	           * Overriden so that user may not edit the status.
	           */
	            @Override
	            public boolean isCellEditable(EventObject anEvent) {
	                return false;
	            }
		  };
		  columnModel.getColumn(INDEX_DETECT_STATUS).setCellEditor(statusEditor);
	}

	/**
     * Initialize the Import Button
     * 
     * @return the new Import button
     */
	private JButton initImportButton() {
		JButton buttonImport = new JButton(Language.getString("file.importCsv", "Import"));
		buttonImport.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.BUTTON_HEIGHT));
		// Lets the user pick a CSV file and replaces the table content with its valid rows.
		buttonImport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (BatchDownloadImportPanel.this.fTable.getCellEditor() != null)
					BatchDownloadImportPanel.this.fTable.getCellEditor().stopCellEditing();
				// file chooser pop up
				LogoFileChooser fileChooser = new LogoFileChooser();
				FileType csvFileType = FileType.getFileType("csv",
						Language.getString("dialog.fileChooser.csvFile", "Comma-separated value"), null);
				fileChooser.setFileFilter(csvFileType);

				// the chooser is given the application frame as parent
				int chooserFlag = fileChooser.showOpenDialog(Application.getInstance().getApplicationSurface());
				if (0 == chooserFlag) {// pressed OK
					// Only the name is checked: it must contain ".csv" somewhere.
					if (fileChooser.getSelectedFile().getName().indexOf(".csv") != -1) {
						try {
							// A name typed into the chooser may not exist; throwing here sends it
							// to the "File does not exist" dialog below.
							if (!fileChooser.getSelectedFile().exists()) {// double checking the existence: If not
																			// exist, throw NoSuchFileException
								throw new NoSuchFileException(fileChooser.getSelectedFile().getPath());
							}
							importToTable(indexedJTablePanel.getfTable(), fileChooser.getSelectedFile(),
									indexedJTablePanel);
						} catch (Exception e1) {

							// Of the exceptions caught here, only NoSuchFileException gets a
							// dialog; importToTable handles row errors itself.
							e1.printStackTrace();
							if (e1 instanceof ColumnValidException) {

							} else if (e1 instanceof NoSuchFileException) {
								LogoError error = new LogoError(fileChooser, "error.import.fileNotExist",
										"File does not exist",
										new String[] { fileChooser.getSelectedFile().getName() }, JOptionPane.ERROR_MESSAGE, LogoError.OK);
								error.setTitle("Error");
								error.display();
							}

						}

					} else {
						// Non-CSV names are rejected before any table data is cleared.
						LogoError error = new LogoError(fileChooser, "error.import.csvFileOnly",
								"Invalid file type.Only csv file is allowed",
								new String[] { fileChooser.getSelectedFile().getName() }, JOptionPane.ERROR_MESSAGE, LogoError.OK);
						error.setTitle("Error");
						error.display();
					}
				}
			}
		});
		return buttonImport;
	}

	

	/**
     * Initialize the Template Button
     * 
     * @return the new Template Download button
     */
	private JLabel initTemplateButton() {
		// HTML markup makes the label look like a blue, underlined link; clicking it copies the
		// bundled template file to a location the user chooses.
		JLabel labelImport = new JLabel("<html><font color='blue'><u>" + Language.getString("file.templateDownload", "Template download...") + "</font></html>");
		labelImport.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.BUTTON_HEIGHT));
		labelImport.setCursor(new Cursor(Cursor.HAND_CURSOR));
        labelImport.addMouseListener(new MouseAdapter(){ 
            @Override
            public void mouseClicked(MouseEvent me){ 
            	
            	LogoFileChooser fileChooser = new LogoFileChooser();
				FileType csvFileType = FileType.getFileType("csv", Language.getString("dialog.fileChooser.csvFile", "Comma-separated value"), null);
				fileChooser.setFileFilter(csvFileType);
				// The template is looked up on the class path under ip_address_template.csv.
				Path sourcePath = Paths.get(LogoProperties.findFileInClassPath("ip_address_template.csv"));
				Path targetPath = Paths.get(fileChooser.getCurrentDirectory().getPath(), Util.getName("ip_address.csv"));
				fileChooser.setSelectedFile(targetPath.toFile());	
				int chooserFlag = fileChooser.showSaveDialog(null);
				if (0 == chooserFlag) {
					
					 try {

						 // Same ".csv" completion rule as the export button.
						 String fileName =  fileChooser.getSelectedFile().getName().contains(".csv") ? fileChooser.getSelectedFile().getName() : fileChooser.getSelectedFile().getName() + ".csv";
						 targetPath = Paths.get(fileChooser.getCurrentDirectory().getPath(), Util.getName(fileName));
						 
						 if(targetPath.toFile().exists()) {

								int rv = JOptionPane.showConfirmDialog(null, Language.getString("file.resetFile", "File with the same name exists. If you continue, it will be overwritten, Are you sure to save?"), 
										Language.getString("resetDeviceState.resetTitle", "Warning"),
										JOptionPane.OK_CANCEL_OPTION);

								if ( rv == 0 ){
									// The old file is deleted first because Files.copy without
									// REPLACE_EXISTING throws FileAlreadyExistsException when the
									// target exists.
									targetPath.toFile().delete();
									Files.copy(sourcePath, targetPath);
								}
							
							}
						 else {
							 Files.copy(sourcePath, targetPath);
						 }
					      
						
					} 
					catch(IOException e) {
					     
						// Copy failures are only printed; the user sees no message.
						e.printStackTrace();
					}
				}
            } 
            
        }); 

		
		return labelImport;
	}
	
	/**
	 * Reads the file and replaces the panel's rows with the valid lines, keeping at most five
	 * columns and at most MAX_RECORD_COUNT rows. Invalid rows are counted and skipped. Errors that
	 * stop the import, such as an unreadable file or a bad header, count as one error. The total
	 * is reported once in the finally block.
	 */
	public void importToTable(JTable table, File csvFile, IndexedJTablePanel tablePanel) throws Exception {

		
		// The table is emptied before the file is read, so it stays empty if the file cannot be
		// opened.
		tablePanel.clearData();//clear the existing data
		
		List<String[]> ips = new ArrayList<String[]>(); 
		int errorCount = 0;
		
		try (InputStream is = Files.newInputStream(csvFile.toPath());) {
			
			// read the file with charset "UTF-8".
			try (BufferedReader br = new BufferedReader(new InputStreamReader(is, CHARSET_CSV)); ) {
				// The first line is the header. In an empty file it is null, and the exception
				// from split is counted as one error by the outer catch.
				String line = br.readLine();
				// The separator is "," unless the property CSVSeparator.commaSeparator is set to
				// false, in which case it is ";".
				String CSVSeparator= LogoProperties.instance().getBooleanProperty( "CSVSeparator.commaSeparator", true ) ? "," : ";";
				// A header with one or two columns throws HeaderValidException, which is not
				// caught per row, so the whole import stops.
				verifyCol(line.split(CSVSeparator), 0);//check the header line

				int rowNumber = table.getRowCount();
				while ((line = br.readLine()) != null) {
					String[] items = line.split(CSVSeparator);
					try {
						if(items.length > 0) {
						// A row needs a valid IP in field 1 and a legal mask in field 2; otherwise
						// ColumnValidException is counted below and the row is skipped.
						verifyCol(items, rowNumber + 1);
					    if(items != null && items.length >=2) {
					    	
					    	// Extra fields beyond Name, IP, Mask, Gateway and MAC are dropped, so
					    	// a Status column in the file is never imported.
					    	items = items.length > 5?Arrays.copyOf(items, 5):items;
					    	// Undoes CSV quoting of the name, e.g. "\"Hall \"\"A\"\"\"" becomes
					    	// Hall "A".
					    	items[0]=removeFirstLastQuotation(items[0]).replace("\"\"", "\"");
					        ips.add(items);
					    }
						}
					} catch (ColumnValidException e) {

						errorCount++;
					}
			    }
				ips = ips.stream().distinct().collect(Collectors.toList());
				for(int i = 0; i < ips.size(); i++) {
					
					// Once the table holds 800 rows a message is shown and the remaining lines are
					// dropped.
					if(((DefaultTableModel)table.getModel()).getRowCount() >= MAX_RECORD_COUNT) {
						new LogoError(Language.getString("dialog.table.reachMaxLine",
								"The number of lines must not exceed "+MAX_RECORD_COUNT+".",
								Integer.toString(MAX_RECORD_COUNT))).display();
						break;
					}

					List<String> ipItems = Arrays.asList(ips.get(i));
					
					ipItems = ipItems.stream().map(k->{k = k.replaceAll(" ", "").replace(EMPTY_IP, "");return k;}).collect(Collectors.toCollection(ArrayList::new));
					// The name is rebuilt from the original field and only trimmed, so inner
					// spaces such as in "Hall 1" are kept.
					ipItems.set(INDEX_NAME, ips.get(i)[INDEX_NAME].trim().replace(EMPTY_IP, ""));
					tablePanel.addRowIntoJTable(i, ipItems.toArray());
				    
				}
				// A blank row is appended for typing if the limit is not yet reached.
				if((((DefaultTableModel)table.getModel()).getRowCount()) < MAX_RECORD_COUNT )
				tablePanel.addRowIntoJTable(ips.size(),null);
			}
			
		
		}
		catch (Exception e) {
			
			// Catches every other failure, including HeaderValidException, and counts it as one
			// error.
			e.printStackTrace();
			++errorCount;
		}
		finally {

			// Shown only when something failed, e.g. three bad rows give "3 errors found in the
			// process of importing."
			if (errorCount > 0)
				new LogoError(errorCount
						+ " " + Language.getString("error.import.importErrorFound", "errors found in the process of importing") + ".\n"
								+ Language.getString("error.import.rowsNotImported", "Some rows were not imported")).display();
			
		}

	}
	
	/**
	 * Removes one pair of surrounding double quotes if both ends have one, e.g. "\"Lab\"" becomes
	 * Lab, while "\"Lab" is returned unchanged.
	 */
	private static String removeFirstLastQuotation(String original) {
		String originalRef = original;
		if(!originalRef.isEmpty() && originalRef.startsWith("\"") && originalRef.endsWith("\"")) {
			originalRef = originalRef.substring(1, originalRef.length()-1);
		}
		return originalRef;
	}
		
	private void verifyCol(String[] split, int rowNum) throws Exception {
		
		if(rowNum==0 && split.length<3 && split.length>0) {

			throw new HeaderValidException("Illegal number of columns");
		}
		else if(rowNum>0) {
			if(split.length<2)
			{

				throw new ColumnValidException("Invalid IP Address" + '.' + "Row:" + rowNum);
			}
			String ipAddress = split[1];
			boolean validIpAddress = checkValidIP(ipAddress, PATTERN);
			if (!validIpAddress) {

				throw new ColumnValidException("Invalid IP Address" + '.' + "Row:" + rowNum);
			}
			
			if(split.length<3)
			{

				throw new ColumnValidException("Invalid Subnet Mask" + '.' + "Row:" + rowNum);
			}
			
			String mask = split[2];
			mask = mask.replaceAll(" ", "");
			boolean validMask = SubnetMaskJTextField.isSubnetLegal(mask);
			if (!validMask) {
				throw new ColumnValidException("Invalid Subnet Mask" + '.' + "Row:" + rowNum);
			}
		
		}
			
	}
	
	/**
	 * @param selectIp
	 * @param selectMsk
	 * @return - true if connection established, otherwise false
	 */
	private boolean checkConnection(String selectIp, String selectMsk) {
		
		
		DataTransfer dt = null;
			try { 
					
				 DataTransferManager.getDataTransferBatch(selectIp, selectMsk, "Socket");//may be slow
				 return true;

				}catch (ExceptionAlreadyHandledException e) {
				    
                    e.printStackTrace();
					return false;
				}catch (InterruptedException e) {
					return false;
				}
	}
	
	public RasterJTable getfTable() {
		return fTable;
	}

	// for exception when validate column itself
	private static class ColumnValidException extends Exception {

		/**
		 * Thrown for a single bad data row; importToTable counts it and continues with the next
		 * line.
		 */
		public ColumnValidException(String message) {
			super(message);
		}
	}

	// for exception when validate the header
	private static class HeaderValidException extends Exception {

		/**
		 * Thrown for a bad header; it falls through to the outer catch of importToTable and ends
		 * the import.
		 */
		public HeaderValidException(String message) {
			super(message);
		}
	}
	
	 /* 
     * 
     * This inner class is for rendering the table header
     * 
     */
	private class HeaderCellRenderer implements TableCellRenderer {

        /**
         * Builds a new label for each header cell from its text and adds a sort icon when a row
         * sorter reports an order for that column.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
       
            Icon sortIcon = null; 
            
            String valueStr = (String)value;
            JLabel label = new JLabel(valueStr);
        
            JComponent component = null;
            component = label;
            
            if (table != null && table.getRowSorter() != null) {
                
                SortOrder sortOrder = getColumnSortOrder(table, column);
                if (sortOrder != null) {
                    switch (sortOrder) {
                        case ASCENDING:
                            // The icons come from the look-and-feel defaults under the
                            // Table.*SortIcon keys.
                            sortIcon = DefaultLookup.getIcon(component, ui, "Table.ascendingSortIcon");
                            break;
                        case DESCENDING:
                            sortIcon = DefaultLookup.getIcon(component, ui, "Table.descendingSortIcon");
                            break;
                        case UNSORTED:
                            sortIcon = DefaultLookup.getIcon(component, ui, "Table.naturalSortIcon");
                            break;
                        default:
                            sortIcon = null;
                            break;
                    }
                }
                label.setIcon(sortIcon);
            }   
                   
            return component;
        }

        /**
         * Only the primary sort key counts; its column is compared with the view column converted
         * to a model index, and any other column gets null and no icon.
         */
        private SortOrder getColumnSortOrder(JTable table, int column) {
            
        	SortOrder rv = null;
            
            if (table == null || table.getRowSorter() == null) {
                return rv;
            }
            
            List<? extends RowSorter.SortKey> sortKeys = table.getRowSorter().getSortKeys();
            if (sortKeys.size() > 0) {
                if ( sortKeys.get(0).getColumn() == table.convertColumnIndexToModel(column) ) {
                    rv = sortKeys.get(0).getSortOrder();
                }
            }
            
            return rv;
        }
    }
	
	@Override
	public void loadFieldContents() throws ProgramException{
		// Passes -1 and no data, the same call shape importToTable uses to leave an empty row for
		// typing.
		indexedJTablePanel.addRowIntoJTable(-1,null);	
		
	}

	/**
	 * Checks every model row in which IP or mask is set, so a row with only a name, MAC or gateway
	 * is skipped. On the first bad value it highlights the cell, shows a message with the 1-based
	 * visible row number and returns false. Pending edits are committed first so they take part.
	 */
	@Override
	public boolean checkFieldContents() {
		if( null != fTable.getCellEditor() )
		{
			fTable.getCellEditor().stopCellEditing();
		}	
       int rowCount = fTable.getModel().getRowCount();
		if(rowCount > 0) {
			for(int i=0; i<rowCount;i++) {
				// Converting to a view index makes the error point at the row the user sees after
				// sorting.
				int viewIndex = fTable.convertRowIndexToView(i);
				
			    fTable.getModel().getValueAt(i, INDEX_NAME);
		        Object ipObj = fTable.getModel().getValueAt(i, INDEX_IP);
		        Object maskObj = fTable.getModel().getValueAt(i, INDEX_MASK);
		        
		        // Rows where both IP and mask are null count as unused and are not checked.
		        if(null != ipObj  || null != maskObj ) {
		        	
		        	
		        	if(null == ipObj) {
                    	 displayAndLocateErrorMsg(INDEX_IP, viewIndex, Language.getString("error.import.invalidValue","Illegal value in the line") + ' ' + (viewIndex + 1));
                    	 return false;
	                        
                    }
		        	String ipStr = String.valueOf(ipObj);
		        	ipStr = ipStr.replaceAll(" ", "");
		        	if(ipStr.equals("") || ipStr.equals(EMPTY_IP))// empty IP addresses are invalid
		        	{
		        		displayAndLocateErrorMsg(INDEX_IP, viewIndex, Language.getString("error.import.invalidValue","Illegal value in the line") + ' ' + (viewIndex + 1));
		                return false;
		        	}
					boolean validIp = checkValidIP(ipStr, PATTERN);
					
                    if(!validIp) {
                    	
                        displayAndLocateErrorMsg(INDEX_IP, viewIndex, Language.getString("error.import.invalidValue","Illegal value in the line") + ' ' + (viewIndex + 1));// 0-based viewIndex +1 for user's reference
                        return false;
                    }
                    
                    if(null == maskObj) {
                   	 displayAndLocateErrorMsg(INDEX_MASK, viewIndex, Language.getString("error.import.invalidValue","Illegal value in the line")+' ' + (viewIndex + 1));
                   	 return false;
                       
                    }
                    
                    String maskStr = String.valueOf(maskObj);
                    maskStr = maskStr.replaceAll(" ", "");
                    // "..." is the empty value of the address editors, so it counts as missing
                    // here.
                    if(maskStr.replaceAll(" ", "").equals("") || maskStr.equals(EMPTY_IP))// empty subnet masks are invalid
                    {
                    	displayAndLocateErrorMsg(INDEX_MASK, viewIndex, Language.getString("error.import.invalidValue","Illegal value in the line") + ' ' + (viewIndex + 1));
                        return false;
                    	
                    }
                    
                    boolean validMask = SubnetMaskJTextField.isSubnetLegal(maskStr);
                    if(!validMask) {
                    	
                        displayAndLocateErrorMsg(INDEX_MASK, viewIndex, Language.getString("error.import.invalidValue","Illegal value in the line") + ' ' + (viewIndex + 1));// 0-based viewIndex +1 for user's reference
                        return false;
                    }
                    
                    
					
		        }
			}
		}
		return true;
	}
	
	/**
	 * Selects and scrolls to the cell before the message is shown, so the faulty cell is visible
	 * when the dialog appears.
	 */
	private void displayAndLocateErrorMsg(int columnIndex, int rowIndex, String errorMsg) {
		fTable.setColumnSelectionInterval(columnIndex, columnIndex);
		fTable.scrollRectToVisible(fTable.getCellRect(rowIndex, columnIndex, true));
		fTable.setRowSelectionInterval(rowIndex, rowIndex);
		new LogoError(errorMsg).display();
	}
	
	/**
	 * empty the "Status" column
	 */
	private void clearDeviceStatus() {

		// Clears the status of each view row; setValueAt maps it to the matching model row.
		int rowCount = fTable.getRowCount();
		for(int i = 0; i < rowCount; i++) {
			
			fTable.setValueAt("", i, INDEX_DETECT_STATUS);
		}
	
	}
	
	/**
	 * IndexedJTablePanel with specific row insertion rule for BatchDownloadImportPanel
	 *
	 */
	private static class BatchIndexedJTablePanel extends IndexedJTablePanel{
		
		/**
		 * Adds this panel's own Enter-key action, row deletion, row-append rule and popup menu on
		 * top of IndexedJTablePanel.
		 */
		public BatchIndexedJTablePanel(RasterJTable jTable, int maxTableLine) {
		        super(jTable,maxTableLine); 

		        Action handleEnter = new BatchEnterKeyAction();

		        // Stores the batch action under the action-map key handleEnter, replacing any
		        // action already stored under that key.
		        this.fTable.getActionMap().put ("handleEnter", handleEnter);// must use fTable.getActionMap()
			
		}
		
		public class BatchEnterKeyAction extends AbstractAction
		{
			
			 
	        @Override
	        public void actionPerformed(ActionEvent e)
	        {
	        	// Enter moves one cell right and, from the last column, to the first column of the
	        	// next row. From the lower-right cell it adds a row when
	        	// insertEnterAfterCurrentRow allows it, or wraps to the top-left cell when the
	        	// table is full.
	        	int selectedRow = fTable.getSelectedRow();
		        int selectedColumn = fTable.getSelectedColumn();

		        // The edit is committed first, so the row checks see the value just typed.
		        if (fTable.getEditorComponent() != null) {
		            fTable.getCellEditor().stopCellEditing();
		        }
	        	Rectangle rect = null;
	        	
		        if (isLastLowerRightCorner(selectedRow, selectedColumn)) {
		            if (fTable.getRowCount() < getfMaxTableLine()) {
		            	if(insertEnterAfterCurrentRow(selectedRow)){
			                appendBlankRow(selectedRow);

			                fTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
			                fTable.setColumnSelectionInterval(0, 0);
			                rect = fTable.getCellRect(selectedRow + 1, 0, true);//must be after the row and column selection
		                
		            	}
		            }
		            else {//re-start from the top
		                fTable.setRowSelectionInterval(0, 0);
		                fTable.setColumnSelectionInterval(0, 0);
		                rect = fTable.getCellRect(0, 0, true);
		            }
		        }
		        else if (selectedColumn < fTable.getColumnCount() - 1) {

		            appendBlankRow(selectedRow);
		            fTable.setColumnSelectionInterval(selectedColumn + 1, selectedColumn + 1);
		            fTable.setRowSelectionInterval(selectedRow, selectedRow);
		            rect = fTable.getCellRect(selectedRow, selectedColumn + 1, true);
		        }
		        else {

		            fTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
		            fTable.setColumnSelectionInterval(0, 0);
		            rect = fTable.getCellRect(selectedRow + 1, 0, true);
		        }
		        
		        
		        // When no row is added at the lower-right corner, rect stays null and the
		        // selection does not move.
		        if(null != rect) {
		        	fTable.scrollRectToVisible(rect);
			
			
		        }
		    }
		}

		@Override
		 public void deleteSelectedRowsFromJTable() {
		        // Removes the selected rows one at a time and then selects the row above the first
		        // removed one, e.g. deleting row 4 selects row 3. Deleting row 0 selects row 0.
		        fTable.removeEditor();// stop cell editing

		        int firstRowNumber = 0;
		        if (-1 == fTable.getSelectedRow() || 0 == fTable.getSelectedRow()) {
		            firstRowNumber = 0;
		        }
		        else {
		            firstRowNumber = fTable.getSelectedRow() - 1;
		        }

		        while (fTable.getSelectedRow() != -1) {
		            // stop editing the row before it is removed
		            if (fTable.getEditingRow() == fTable.getSelectedRow()) {
		                fTable.getCellEditor().stopCellEditing();
		            }

		            ((DefaultTableModel) fTable.getModel()).removeRow(fTable.convertRowIndexToModel(fTable.getSelectedRow()));

		            // If the table would become empty and emptyable() is false, a default row is
		            // put back; otherwise the last row-header number is removed so the numbering
		            // matches the row count.
		            if (0 == fTable.getRowCount() && !emptyable()) {
		                ((DefaultTableModel) fTable.getModel()).addRow(defaultDataArray());
		            }
		            else {
		                JList headerList = (JList) getRowHeader().getView();
		                ((DefaultListModel) headerList.getModel()).removeElementAt(headerList.getModel().getSize() - 1);
		            }
		        }

		        if (fTable.getRowCount() > 0) {
		            fTable.setRowSelectionInterval(firstRowNumber, firstRowNumber);
		        }
		    }
		

		/**
		 * @return true if a row was inserted after the given row
		 */
		@Override
	   protected boolean insertEnterAfterCurrentRow(int selectedRow) {

		    Object ipObj = fTable.getModel().getValueAt(selectedRow, COLUMN_IP_INDEX);
	        Object maskObj = fTable.getModel().getValueAt(selectedRow, COLUMN_MASK_INDEX);
	        
	        if(null == ipObj && null == maskObj) {
	        
	        	String ipStr = String.valueOf(ipObj).replaceAll(" ", "");
	        	String maskStr = String.valueOf(maskObj).replaceAll(" ", "");
	        
	        	boolean validIp = Pattern.compile(PATTERN).matcher(ipStr).matches();
	        	boolean maskIp = Pattern.compile(MASK_PATTERN).matcher(maskStr).matches();
	        
	        	if(validIp && maskIp) {
	        		insertAfterCurrentRow(selectedRow);
	        		return true;
	        	}
	        }
	        return false;
	    }
		
		@Override
		protected void initTableCellLisener() {

			// Runs after each finished cell edit: it forwards the change to onCellEndEditing and
			// may then append a blank row below the last one.
			Action action = new AbstractAction() {
		        
				@Override
				public void actionPerformed(ActionEvent e) {
	            
		            TableCellListener tcl = (TableCellListener)e.getSource();
	            
		            onCellEndEditing(tcl.getRow(), tcl.getColumn(), tcl.getOldValue(), tcl.getNewValue());
	            
		            // Once the row limit is reached, no row is appended.
		            if(fTable.getRowCount() >= getfMaxTableLine()) {// no new row once the maximum is reached
		            	return;
		            }
	           
		            if(lastRowNeedInsert() && tcl.getRow() == fTable.getRowCount() - 1) {//lastRowNeedInsert() is not overridden
		            	
		            	boolean enableAddNewRow = false;
		            	Object ipObj = fTable.getValueAt(tcl.getRow(), COLUMN_IP_INDEX);
		   	            Object maskObj = fTable.getValueAt(tcl.getRow(), COLUMN_MASK_INDEX);
		            	if(null != ipObj && null != maskObj) {
		            		
		            		String ipStr = String.valueOf(ipObj).replaceAll(" ", "");
		            		String maskStr = String.valueOf(maskObj).replaceAll(" ", "");
		            		if(!ipStr.isEmpty() && !maskStr.isEmpty()) {
		            			
		            			boolean validAddress = Pattern.compile(PATTERN).matcher(ipStr).matches();
		    					boolean maskAddress = Pattern.compile(MASK_PATTERN).matcher(maskStr).matches();
			   					if(validAddress && maskAddress)
			   						enableAddNewRow = true;
			   				}
			    			else {
			    				enableAddNewRow = false;
			    			}
		    				 
			   					
		            		}
		            	else {
		            		enableAddNewRow = false;
		            	}
		            	
		            	if(enableAddNewRow)
		            		addRowIntoJTable(fTable.getRowCount(), defaultDataArray());
		            	
		            }
				}
				
	        };
	        
	        new TableCellListener(fTable, action);
		    
		}
		
		@Override
	    protected LogoJPopupMenu getPopupMenu() {
	        
	        // The menu is built on the first call and cached in fPopupMenu, so the listeners are
	        // attached only once.
	        if (fPopupMenu == null) {
	            fPopupMenu = new LogoJPopupMenu();

	            LogoJMenuItem insertItem = new LogoJMenuItem(Language.getString("ethernet.connectionConfigurePanel.insertRow", "Insert Row"));
	            insertItem.addActionListener(new ActionListener() {
	                @Override
	                public void actionPerformed(ActionEvent e) {
	                	int selectedRow = fTable.getSelectedRow();
	                	// Removing the row sorter keeps view and model row indices equal while the
	                	// row is inserted.
	                	fTable.setRowSorter(null);
	                	// With no selection, the new row goes before the last row.
	                	if(-1 == selectedRow) {
	                		selectedRow = fTable.getRowCount() - 1;
	                	}
	                	insertBeforeCurrentRow(selectedRow);
	                    
	                }
	            });

	            LogoJMenuItem deleteItem = new LogoJMenuItem(Language.getString("ethernet.connectionConfigurePanel.deleteRow", "Delete Row"));
	            deleteItem.addActionListener(new ActionListener() {
	                @Override
	                public void actionPerformed(ActionEvent e) {
	                    deleteSelectedRowsFromJTable();
	                }
	            });

	            fPopupMenu.add(insertItem);
	            fPopupMenu.add(deleteItem);
	        }
	        return fPopupMenu;
	    }
	
	}

}
