/*
 * Edits a table of named IPv4 settings (name, IP, subnet mask, gateway, MAC, status), read from
 * and written back to LogoXMLProperties, plus a copy-to-SD-card flag kept in LogoProperties.
 * loadFieldContents fills the table, checkFieldContents validates each row, and storeFieldContents
 * writes back the rows that have an IP together with the position of the selected row. The Detect
 * button tries a socket connection to the selected row's address and writes Yes or No into its
 * status cell. The Export button writes the whole table to a CSV file. Cell text passes through
 * convertIP, which removes the spaces left by the masked editors.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LogoFileChooser;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.dialog.comp.IndexedJTablePanel;
import DE.allevel.ad.logo.dialog.comp.SubnetMaskJTextField;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.LogoTable2CSVUtils;
import DE.allevel.ad.logo.util.LogoXMLProperties;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class TCPSettingPanel extends DataInputPanel {
	
	private static final long			serialVersionUID       = 1L;
	
	/**
	 * Column positions in the table model. They must match the order of the column names in
	 * initComponents and of rowData in loadFieldContents.
	 */
	public static final int				INDEX_NAME		        = 0;
	public static final int				INDEX_IP		        	= 1;
	public static final int				INDEX_MASK	        = 2;
	public static final int				INDEX_GATE 					= 3;
	public static final int				INDEX_MAC						= 4;
	public static final int				INDEX_STATUS						= 5;
	
	
	private JButton                     fDetectButton 				= null;
    private RasterJTable                fTable                      = null;
    private IndexedJTablePanel          fTablePanel                 = null;
    private JCheckBox                   fCopyToSDCard				= null;
    private JButton						fExportButton				= null;
    
	/**
	 * Row limit handed to IndexedJTablePanel. loadFieldContents adds a blank entry row only while
	 * the table holds fewer rows than this.
	 */
	private static final int 			LOGO_IP_SETTING_NUMBER 		= 50;
	
	/**
	 * Holds one row's values as strings. The status column has no field here, so it is never
	 * stored.
	 */
	public static class IPConfig {
		public String name;
		public String ip;
		public String mask;
		public String gateway;
		public String macaddr;
		
		public IPConfig(){}
		public IPConfig(
				String name,
				String ip,
				String mask,
				String gateway,
				String mac) 
		{
			this.name		  = name;
			this.ip           = ip;
			this.mask         = mask;
			this.gateway      = gateway;
			this.macaddr    = mac;
		}
	}

	public TCPSettingPanel() {
		initComponents();
	}

	private void initComponents() {
		String[] fColumnName = {
				Language.getString("ethernet.tcpSettingPanel.columnName", "Name"),
				Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address"), 
				Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", "Subnet Mask"), 
				Language.getString("ethernet.tcpSettingPanel.columnGateway", "Gateway"),
				Language.getString("ethernet.tcpSettingPanel.columnMac", "Mac Addr"),
				Language.getString("ethernet.tcpSettingPanel.columnStatus", "Status"),
			};

		// The model starts with no rows. Rows are added and cleared through fTablePanel.
		DefaultTableModel model = new DefaultTableModel(fColumnName, 0);
		fTable = new RasterJTable(model);
        fTablePanel = new IndexedJTablePanel(fTable, LOGO_IP_SETTING_NUMBER);
        fTablePanel.setRowHeight(RasterConstants.TABLE_HEIGHT);
        
        // Only a single whole row can be selected. That row drives detectAllAddress,
        // getSelectedIPConfig and the selected index written by storeFieldContents.
        fTable.setCellSelectionEnabled(false);
        fTable.setRowSelectionAllowed(true);
        fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        TableColumnModel columnModel = fTable.getColumnModel();
        columnModel.getColumn(INDEX_NAME).setPreferredWidth(RasterConstants.RASTER_SIZE * 2);
        columnModel.getColumn(INDEX_IP).setPreferredWidth(RasterConstants.RASTER_SIZE * 3);
        columnModel.getColumn(INDEX_MASK).setPreferredWidth(RasterConstants.RASTER_SIZE * 3);
        columnModel.getColumn(INDEX_GATE).setPreferredWidth(RasterConstants.RASTER_SIZE * 3);
        columnModel.getColumn(INDEX_MAC).setPreferredWidth(RasterConstants.RASTER_SIZE * 3);
        columnModel.getColumn(INDEX_STATUS).setPreferredWidth(RasterConstants.RASTER_SIZE * 1);
        
        // One editor instance serves both the IP and Gateway columns. Editing starts on a double
        // click, so a single click only selects the row.
        DefaultCellEditor ipEditor = new DefaultCellEditor(new IPAddressJTextField());
        ipEditor.setClickCountToStart(2);
        columnModel.getColumn(INDEX_IP).setCellEditor(ipEditor);
        columnModel.getColumn(INDEX_GATE).setCellEditor(ipEditor);

        SubnetMaskJTextField maskField = new SubnetMaskJTextField();
        maskField.setMaxFirstSegmentValue(255);
        DefaultCellEditor maskEditor = new DefaultCellEditor(maskField);
        maskEditor.setClickCountToStart(2);
        // The INDEX_MASK column gets its own mask editor, whose first segment may go up to
        // 255.
        columnModel.getColumn(INDEX_MASK).setCellEditor(maskEditor);
        
        //status column is not editable
        DefaultCellEditor statusEditor = new DefaultCellEditor(new JTextField()){
        	@Override
        	public boolean isCellEditable(EventObject anEvent) {
        		// Returning false for every event means the status cells change only through
        		// setValueAt, as in detectAllAddress.
        		return false;
        	}
        };
        columnModel.getColumn(INDEX_STATUS).setCellEditor(statusEditor);
        
        fDetectButton = new JButton(Language.getString("dialog.options.connectionTab.detectButton", "Detect"));
        fDetectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				detectAllAddress();
			}
		});
        
        fExportButton = new JButton(Language.getString("file.csvExport", "Export"));
        fExportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportAllAddress();
			}
		});
        
        // The table spans both grid columns and takes all extra height (weighty 1). Detect and
        // Export share row 1, and the checkbox spans row 2.
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        add(fTablePanel, gbc);
        
        // With weighty 0 the buttons and the checkbox keep their preferred height when the panel
        // grows.
        gbc.weighty = 0;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        add(fDetectButton, gbc);
        
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        add(fExportButton, gbc);
        
        gbc.weighty = 0;
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        // This call creates fCopyToSDCard. loadFieldContents and storeFieldContents use the field
        // directly and rely on it already existing.
        add(getCopyToSDCardChx(), gbc);      
	}
	
	private void detectAllAddress() {
		int selectedRow = fTable.getSelectedRow();
		// getSelectedRow returns -1 when no row is selected, so with no selection nothing is
		// probed.
		if(!(selectedRow>=0&&selectedRow<fTable.getRowCount()))
			return;
		
		IPConfig config = getSelectedIPConfig();
		
		DataTransfer dt = null;
		String IPAddress = config.ip;
		String mask = config.mask;
		
		try {
			// Opening a "Socket" transfer to the row's IP and mask is the whole test. Success
			// marks the row Yes, and any exception marks it No.
			dt = DataTransferManager.getDataTransfer(IPAddress, mask, "Socket");
			dt.closePort();
			fTable.setValueAt(Language.getString("dialog.error.yes", "Yes"), fTable.getSelectedRow(), INDEX_STATUS);
		}catch(Exception e1) {
			fTable.setValueAt(Language.getString("dialog.error.no", "No"), fTable.getSelectedRow(), INDEX_STATUS);
		}finally {
			if(dt != null) {
				dt.closePort();
				dt = null;
			}
		}
	}
	
	/**
	 * @see DataInputPanel#loadFieldContents()
	 */
	@Override
	public void loadFieldContents() {
		// Commits a value still open in an editor before the rows are cleared, so the editor does
		// not write into a row that no longer exists.
		if(fTable.isEditing()) {
			fTable.getCellEditor().stopCellEditing();
		}
        fTablePanel.clearData();
	
		Vector<IPConfig> ipconfigs				= 
				LogoXMLProperties.getInstance().getIPAddress();

		for(IPConfig config: ipconfigs) {
			// The array has 5 slots, so the status column (index 5) starts empty. The MAC cell is
			// filled with an empty string, not with config.macaddr.
			Object rowData[] = new Object[5];
			rowData[INDEX_NAME] =  config.name;
			rowData[INDEX_IP] = config.ip;
			rowData[INDEX_MASK]  = config.mask;
			rowData[INDEX_GATE]	= config.gateway;
			rowData[INDEX_MAC] = "";
			
			fTablePanel.addRowIntoJTable(-1, rowData);
		}
		
		// Leaves one blank row for a new entry. For example, 3 stored configs give 4 rows with the
		// last one empty, while 50 stored configs give no blank row.
		if(fTable.getRowCount()<LOGO_IP_SETTING_NUMBER)
			fTablePanel.addRowIntoJTable(-1, null);
		
		// The stored index refers to stored configs, which fill rows from 0 in the same order, so
		// it selects the same entry again. -1 means no selection.
		int selectedIndex = LogoXMLProperties.getInstance().getSelectedIPIndex();
		if(selectedIndex!=-1) {
			fTable.setRowSelectionInterval(selectedIndex, selectedIndex);
		}
		
		fCopyToSDCard.setSelected(LogoProperties.instance().
				getBooleanProperty("CopyToSDCard", false));
	}
	
	/**
	 * @see DataInputPanel#checkFieldContents()
	 */
	@Override
	public boolean checkFieldContents() {
		// Commits a pending edit so the value just typed is the one validated.
		if(fTable.isEditing()) {
			fTable.getCellEditor().stopCellEditing();
		}
		
		int row = 0;
		for (; row < fTable.getRowCount(); row++) {
			Object ip = convertIP(fTable.getValueAt(row, INDEX_IP));

			Object gate = convertIP(fTable.getValueAt(row, INDEX_GATE));

			Object mask = convertIP(fTable.getValueAt(row, INDEX_MASK));
			// convertIP returns a String and never null. A field that is empty after conversion is
			// skipped, so the blank entry row passes.
			if (!ip.equals("")&&!IPAddressJTextField.isIPAddressLegal(ip.toString())) {
				Object[] info = new Object[] {
						Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address"), 
						(row + 1) };
				
				new LogoError(null, "tool.confirmIPPanel.illegalAddress",
						"The IP address in line " + (row + 1) + " is illegal.",
						info, JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
				return false;
			}else if (!mask.equals("")&&!SubnetMaskJTextField.isSubnetLegal(mask.toString())) {
				Object[] info = new Object[] {
						Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", "Subnet Mask"), 
						(row + 1) };
				
				new LogoError(null, "tool.confirmIPPanel.illegalAddress",
						"The Subnet Mask in line " + (row + 1) + " is illegal.",
						info, JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
				return false;
			
			}else if (!gate.equals("")&&!IPAddressJTextField.isIPAddressLegal(gate.toString())) {
				Object[] info = new Object[] {
						Language.getString("ethernet.tcpSettingPanel.columnGateway", "Gateway"), 
						(row + 1) };
				
				new LogoError(null, "tool.confirmIPPanel.illegalAddress",
						"The Gateway in line " + (row + 1) + " is illegal.",
						info, JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * @see DataInputPanel#storeFieldContents()
	 */
	@Override
	public void storeFieldContents() {
		Object ip, mask, mac, name, gate;
		
		// Stays -1 when nothing is selected. selectedIndex then stays -1 as well.
		int selectedRow = fTable.getSelectedRow();
		Vector<IPConfig> model = new Vector<IPConfig>();
		// Position of the selected row within the stored list, or -1 if it is not stored.
		int selectedIndex = -1;
		
		for(int i=0; i<fTable.getRowCount(); i++) {
			name = fTable.getValueAt(i, INDEX_NAME);
			ip = fTable.getValueAt(i, INDEX_IP);
			mask = fTable.getValueAt(i, INDEX_MASK);
			gate = fTable.getValueAt(i, INDEX_GATE);
			mac = fTable.getValueAt(i, INDEX_MAC);
			
			// Rows whose raw IP cell is null or "" are dropped, so the blank entry row is not
			// stored.
			if(ip==null||ip.equals(""))
				continue;
			
			model.add(new IPConfig(
					name==null?"":name.toString(), 
					ip.toString(),
					mask==null?"":mask.toString(),
					gate==null?"":gate.toString(),
					mac==null?"":mac.toString()));
			// selectedIndex counts only stored rows. If rows 0 and 2 have IPs, row 1 is empty and
			// row 2 is selected, selectedIndex is 1. The selected IP, without spaces, is also
			// written to LOGOIpAddress; if the selected row is dropped, that property is left
			// unchanged.
			if(i==selectedRow) {
				selectedIndex = model.size() - 1;
				LogoProperties.instance().setProperty("LOGOIpAddress", convertIP(ip));
			}
		}
		
		// Saves the list and the selection position together, which loadFieldContents reads back
		// through getIPAddress and getSelectedIPIndex.
		LogoXMLProperties.getInstance().storeIPAddress(model, selectedIndex);
		
		LogoProperties.instance().setBooleanProperty("CopyToSDCard", 
				fCopyToSDCard.isSelected());
	}
	
	public IPConfig getSelectedIPConfig() {
		// With no selection the returned IPConfig has all fields null. Otherwise ip, mask and
		// gateway come back converted, with "" for an empty field.
		IPConfig ret = new IPConfig();
		
		int selectedRow = fTable.getSelectedRow();
		if(selectedRow == -1)
			return ret;
		
		Object name = fTable.getValueAt(selectedRow, INDEX_NAME);
		String ip = convertIP(fTable.getValueAt(selectedRow, INDEX_IP));
		String mask = convertIP(fTable.getValueAt(selectedRow, INDEX_MASK));
		String gate = convertIP(fTable.getValueAt(selectedRow, INDEX_GATE));
		Object mac = fTable.getValueAt(selectedRow, INDEX_MAC);
		


		if(ip!=null)
			ret = new IPConfig(
					name==null?"":name.toString(),
					ip,
					mask,
					gate, 
					mac==null?"":mac.toString());
		
		return ret;
	}
	
	private String convertIP(Object ip) {
		if(ip==null||ip.equals("   .   .   .   "))
			return "";
		else
			return ip.toString().replace(" ", "");
	}
	
	public JCheckBox getCopyToSDCardChx() {
		// Created on first call; later calls return the same instance.
		if(fCopyToSDCard==null)
			fCopyToSDCard = new JCheckBox(
					Language.getString("dialog.confirmIPPanel.copyToSDCard", "Copy to SD card"));
		
		return fCopyToSDCard;
	}
	
	public void setTablePanelSize(Dimension size) {
		fTablePanel.setPreferredSize(size);
	}
	
	@Override
	public boolean isResizable() {
		return true;
	}
	
	private void exportAllAddress() {
		// With no rows in the table, no dialog is shown.
		if(fTable.getRowCount()>0) {
			LogoFileChooser fileChooser = new LogoFileChooser();
			FileType csvFileType = FileType.getFileType("csv", Language.getString("dialog.fileChooser.csvFile", "Comma-separated value"), null);
	        fileChooser.setFileFilter(csvFileType);
	        // Display dialog box for file selection.
	        int chooserFlag = fileChooser.showSaveDialog(null);
	        // Process selected files.
	        if (0 == chooserFlag){
	        	
	        	//process file name
	        	boolean containSuffix = fileChooser.getSelectedFile().getName().contains(".csv");
	        	// ".csv" is appended unless the name already contains ".csv" anywhere. For
	        	// example, "data" becomes "data.csv", while "a.csv.bak" is kept as is.
	        	String fileName = containSuffix?
	        			fileChooser.getSelectedFile().getName()
	        					:fileChooser.getSelectedFile().getName()+".csv";
	        	//check whether a file with this name already exists
	        	File file=new File(fileChooser.getCurrentDirectory(),fileName);
	        	if(file.exists()){
	        		// OK_CANCEL_OPTION answers OK with OK_OPTION, which equals YES_OPTION (both
	        		// 0), so OK overwrites. Cancel or closing the dialog writes nothing.
	        		int rv = JOptionPane.showConfirmDialog(null,
	        				Language.getString("file.resetFile", "File with the same name exists. If you continue, it will be overwritten, Are you sure to save?"),
	        				Language.getString("resetDeviceState.resetTitle","Warning"), JOptionPane.OK_CANCEL_OPTION );
	        		if(rv == JOptionPane.YES_OPTION){
	        			try{
	        				LogoTable2CSVUtils.exportToCSVFile(fTable, file);
	        			}catch(Exception e){
	        				// Export failures are only printed to the console; the user gets no
	        				// message.
	        				e.printStackTrace();
	        			}finally{
	        				file = null;
	        			}
	        		}
	        	}
	        	else{
	        		try{
	        			LogoTable2CSVUtils.exportToCSVFile(fTable, file);
	        		}catch(Exception e){
	        			e.printStackTrace();
	        		}finally{
	        			file = null;
	        		}
	        	}
	        }
		}
	}
}
