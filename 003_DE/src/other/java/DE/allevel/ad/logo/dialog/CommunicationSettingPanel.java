/*
 * Builds the connection options tab, where the user picks a cable or Ethernet connection and a
 * card layout swaps in the matching settings panel. Loading, checking, storing and relabelling are
 * each passed on to both sub-panels, and the chosen connection type is saved in LogoProperties.
 * The Ethernet panel shows a table of IP configurations. The table's model reads and writes that
 * list through LogoXMLProperties and adds a status column filled by a connection probe.
 * loadFieldContents must run before storeFieldContents or any table button, because it creates the
 * table model they use.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TcpSocketDataTransfer;
import DE.allevel.ad.logo.dialog.comp.IPEditPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.LogoXMLProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Version;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Panel for the communication settings (LOGO! cable or Ethernet)
 */
public class CommunicationSettingPanel extends DataInputPanel implements ActionListener{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Both sub-panels are created lazily by their getters, and initComponents calls both getters,
	 * so they always exist once the constructor returns.
	 */
	private PortSelectionPanel	fPortSelectionPanel;
	private TCPSettingPanel 	fTCPSettingPanel;
	
	private JPanel fCommSettingPanel;
	/**
	 * The two buttons share one ButtonGroup. The selected one decides which card is shown, which
	 * help id is returned and which value is stored under PortTypeSelection.
	 */
	protected JRadioButton fPCCable, fSocket;
	
	public CommunicationSettingPanel(){
		initComponents();
	}
	
	private JPanel getTypeSelectionPanel(){
		JPanel commTypePanel = new JPanel();
		commTypePanel.setLayout(new BoxLayout(commTypePanel, BoxLayout.X_AXIS));
		
		fPCCable = new JRadioButton(Language.getString("dialog.options.connectionTab.cabel", "LOGO! Cable"));
		commTypePanel.add(fPCCable);
		
		
		fSocket = new JRadioButton(Language.getString("dialog.options.connectionTab.network", "Ethernet"));
		commTypePanel.add(fSocket);
		
		ButtonGroup bg = new ButtonGroup();
		bg.add(fPCCable);
		bg.add(fSocket);
		
		// Any click on either button reruns updateActiveSettingPanel, so the visible card follows
		// the selection.
		fPCCable.addActionListener(this);
		fSocket.addActionListener(this);
		return commTypePanel;
	}
	
	private PortSelectionPanel getPortSelectionPanel(){
		if(fPortSelectionPanel == null){
			fPortSelectionPanel = new PortSelectionPanel();
		}
		return fPortSelectionPanel;
	}

	
	private TCPSettingPanel getTCPSettingPanel(){
		if(fTCPSettingPanel == null){
			fTCPSettingPanel = new TCPSettingPanel();
		}
		return fTCPSettingPanel;
	}
	
	private void initComponents(){
		setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 5, 0, 5);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(getTypeSelectionPanel(), gbc);
		
		// Card order matters: updateActiveSettingPanel uses first() and last(), not the names "0"
		// and "1". The port panel must be added first and the TCP panel last.
		fCommSettingPanel = new JPanel(new CardLayout());
		fCommSettingPanel.add(getPortSelectionPanel(), "0");
		
		fCommSettingPanel.add(getTCPSettingPanel(), "1");
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 100;
		gbc.weighty = 100;
		gbc.insets = new Insets(0, 5, 0, 5);
		gbc.fill = GridBagConstraints.BOTH;
		add(fCommSettingPanel, gbc);
	}
	
	/**
	 * Because of the short-circuit, the TCP panel is not asked once the port panel already reports
	 * a change.
	 */
	public boolean checkChanged(){
		return getPortSelectionPanel().checkChanged()
			|| getTCPSettingPanel().checkChanged();
	}
	
	/**
	 * Because of the short-circuit, a failing port panel means the TCP check, which also commits
	 * any pending table edit, is skipped.
	 */
	public boolean checkFieldContents(){
		return getPortSelectionPanel().checkFieldContents()
			&& getTCPSettingPanel().checkFieldContents();
	}
	
	/**
	 * Load the current settings
	 */
	public void loadFieldContents() throws ProgramException {
		// The default is "SerialPortType", so a missing property selects the cable. Any other
		// value, including the "Socket" written by storeFieldContents, selects Ethernet.
		String portType = LogoProperties.instance().getProperty("PortTypeSelection","SerialPortType");
        if(portType.equals("SerialPortType"))
        	fPCCable.setSelected(true);
        else
        	fSocket.setSelected(true);
		// This explicit call is needed because setSelected does not fire an ActionEvent, so
		// actionPerformed would not switch the card here.
		updateActiveSettingPanel();
		
		getPortSelectionPanel().loadFieldContents();
		getTCPSettingPanel().loadFieldContents();
	}
	
	/**
	 * The two values written here are the ones loadFieldContents tests for on the next load.
	 */
	public void storeFieldContents(){ 
		if(fPCCable.isSelected())
			LogoProperties.instance().setProperty("PortTypeSelection","SerialPortType");
		else				
			LogoProperties.instance().setProperty("PortTypeSelection","Socket");
				
		getPortSelectionPanel().storeFieldContents();
		getTCPSettingPanel().storeFieldContents();
	}
	
	public void setLabels(){
		getPortSelectionPanel().setLabels();
		getTCPSettingPanel().setLabels();
	}

	public void actionPerformed(ActionEvent e) {
		updateActiveSettingPanel();
	}

	/**
	 * first() shows the port selection card and last() shows the TCP card.
	 */
	private void updateActiveSettingPanel(){
		if(fPCCable.isSelected())
			((CardLayout)fCommSettingPanel.getLayout()).first(fCommSettingPanel);
		else
			((CardLayout)fCommSettingPanel.getLayout()).last(fCommSettingPanel);
	}
	
	/**
	 * Returns the title string to be displayed in the tab.
	 */
	public String getTitle() {
		return Language.getString("dialog.options.connectionTab.label", "Port");
	}
	
	
	//inner class for an ip configuration
	public static class IPConfig implements Serializable{
		private static final long serialVersionUID = 6673568136367137670L;
		
		public static final int INDEX_NAME = 0;
		public static final int INDEX_IP = 1;
		public static final int INDEX_MASK = 2;
		public static final int INDEX_GATE = 3;
		
		public String[] values = new String[4];
	}
	
	/**
	 * Builds a per-version folder under the user's home. For example, home "/home/u", application
	 * file name "app" and version 8.1 give "/home/u/.app8.1/IPAddress.dat". If user.home is
	 * missing, the path starts at "/.app".
	 */
	public static String getIPAddressFileName(){
		Version v = Version.getCurrentVersion();
		return System.getProperty("user.home", "")
				+ "/."
				+ (v.getApplicationFileName()+v.getMajorVersion()+"."+v.getMinorVersion())
				+ "/"
				+ "IPAddress.dat";
	}
			
	//this is the panel to configure the ip address
	public static class TCPSettingPanel extends DataInputPanel{
		private static final long serialVersionUID = 1L;
		
		private JTable fTable;
		private IPConfigModel fModel;
		private JButton fAddButton;
		private JCheckBox fChkConfirmSelection;
		
		/**
		 * A copy of the selected row's IP, mask and gateway made by storeFieldContents. The name
		 * is not copied, and the field is null when no row was selected. getIPConfig returns it.
		 */
		private IPConfig fIPConfig;
		
		public TCPSettingPanel(){
			super();
			initComponents();
		}
		
		private JTable getTable(){
			if(fTable == null){
				fTable = new JTable();
				//we react with pressing mouse to a doubleclick
				//since we do not need to known about
				//a drag'n'drop
				//and getClickCount() must be 2
				fTable.addMouseListener(new MouseAdapter(){
					// A double-click opens the edit dialog only on the IP, mask and gateway
					// columns. The name column is left to the in-place cell editor, and the status
					// column is ignored.
					public void mousePressed(MouseEvent e) {
						if (e.getClickCount()==2
							&& fTable.getSelectedColumn()>=IPConfig.INDEX_IP
							&& fTable.getSelectedColumn()<=IPConfig.INDEX_GATE) {
							editSelectedConfig();
						}
					}
				});
				
				fTable.setColumnSelectionAllowed(false);
				fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			}
			return fTable;
		}
		
		private void initComponents(){
			JPanel pane = new JPanel(new GridBagLayout()); 
			JScrollPane scrollPane = new JScrollPane(pane); 
			
			setLayout(new BorderLayout());
			add(scrollPane);
		
			JScrollPane tablePanel = new JScrollPane(getTable());
			tablePanel.setPreferredSize(new Dimension(300, 120));
			
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.insets = new Insets(0, 5, 0, 0);
			gbc.weightx = 100;
			gbc.weighty = 100;
			gbc.fill = GridBagConstraints.BOTH;
			pane.add(tablePanel, gbc);
			
			JPanel buttonPanel = new JPanel();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.insets = new Insets(5, 5, 0, 0);
			pane.add(buttonPanel, gbc);

			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

			JButton fDetectButton = new JButton(Language.getString("dialog.options.connectionTab.detectButton", "Detect"));
			buttonPanel.add(fDetectButton);
			fDetectButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					detectAllAddress();
				}
			});
			
			fAddButton = new JButton(Language.getString("dialog.options.connectionTab.addButton", "Add"));
			buttonPanel.add(fAddButton);
			fAddButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// editConfig(null) returns null when cancelled. A new row is appended at the
					// end, and the first row ever added is selected so that storeFieldContents has
					// a selection to save.
					IPConfig config = editConfig(null);
					if(config != null){
						fModel.InsertRow(fModel.getRowCount(), config);
						if(fModel.getRowCount()==1){
							getTable().getSelectionModel().setSelectionInterval(0,0);
						}
					}
				}
			});

			JButton deleteButton = new JButton(Language.getString("dialog.options.connectionTab.deleteButton", "Delete"));
			buttonPanel.add(deleteButton);
			deleteButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// After the delete, the selection stays at the same index or moves to the new
					// last row. For example, deleting row 2 of 3 leaves 2 rows, so the selection
					// becomes row 1.
					int selectedRow = getTable().getSelectedRow();
					if(selectedRow >=0 && selectedRow<fModel.getRowCount()){
						fModel.deleteRow(selectedRow);
						if(selectedRow >= fModel.getRowCount()){
							selectedRow = fModel.getRowCount() - 1;
						}
						getTable().getSelectionModel().setSelectionInterval(
								selectedRow, selectedRow);
					}
				}				
			});

			JButton editButton = new JButton(Language.getString("dialog.options.connectionTab.editButton", "Edit"));
			buttonPanel.add(editButton);
			editButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					editSelectedConfig();
				}				
			});
			
			fChkConfirmSelection = new JCheckBox(Language.getString("dialog.options.interface.confirmBeforeCommunication","Confirm before communication?"));
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			pane.add(fChkConfirmSelection, gbc);
		}
		
		public void loadFieldContents() throws ProgramException{
			// This one-element array is passed to getIPConfigModel, and selection[0] is read back
			// afterwards as the row to select. It stays 0 if not written, and out-of-range values
			// are not applied.
			int[] selection = new int[1]; 
			fModel = IPConfigModel.getIPConfigModel(selection);
			// fTable already exists because initComponents called getTable(). A fresh model on
			// each load also starts with empty status values.
			fTable.setModel(fModel);
			
			if(selection[0] >= 0 && selection[0] < fModel.getRowCount())
				getTable().getSelectionModel().setSelectionInterval(
						selection[0], selection[0]);
			
			// Minimum widths are set after setModel, because JTable rebuilds its columns from a
			// newly set model by default.
			for(int i=0; i<fTable.getColumnCount(); ++i)
				fTable.getColumnModel().getColumn(i).setMinWidth(60);
			
			fChkConfirmSelection.setSelected(LogoProperties.instance().getBooleanProperty("ConfirmIPAddressBeforeComm", true));
		}
		
		public boolean checkFieldContents(){
			// This commits a pending in-place name edit. If the editor rejects the value, false is
			// returned and the check fails.
			if(getTable().isEditing()){
				return getTable().getCellEditor().stopCellEditing();
			}
			return true;
		}
		
		/**
		 * The whole list is saved together with the selected index, which is -1 when no row is
		 * selected.
		 */
		public void storeFieldContents(){
			int selectedRow = getTable().getSelectedRow();
			if(selectedRow >= 0 && selectedRow < fModel.getRowCount()){
				LogoProperties.instance().setProperty(
						"LOGOIpAddress", fModel.getIPConfig(selectedRow).values[IPConfig.INDEX_IP]);				
				fIPConfig = new IPConfig();
				fIPConfig.values[IPConfig.INDEX_IP] = fModel.getIPConfig(selectedRow).values[IPConfig.INDEX_IP];
				fIPConfig.values[IPConfig.INDEX_MASK] = fModel.getIPConfig(selectedRow).values[IPConfig.INDEX_MASK];
				fIPConfig.values[IPConfig.INDEX_GATE] = fModel.getIPConfig(selectedRow).values[IPConfig.INDEX_GATE];
			}
			else
				fIPConfig = null;
				
			IPConfigModel.saveIPConfigModel(fModel, selectedRow);
			
			LogoProperties.instance().setBooleanProperty("ConfirmIPAddressBeforeComm", fChkConfirmSelection.isSelected());
		}
		
		public IPConfig getIPConfig(){
			return fIPConfig;
		}
		
		/**
		 * For an existing row, editConfig returns the same object it was given. setConfig
		 * therefore puts the same instance back, which keeps its status entry and fires an update
		 * so the row repaints.
		 */
		private void editSelectedConfig(){
			int selectedRow = getTable().getSelectedRow();
			if(selectedRow >= 0 && selectedRow < fModel.getRowCount()){
				IPConfig config = editConfig(fModel.getIPConfig(selectedRow));
				if(config != null){
					fModel.setConfig(config, selectedRow);
				}
			}
		}
		
		/**
		 * A new configuration gets only the localized default name. Its other values stay null
		 * until the edit panel fills them. A result other than 1 returns null, so callers change
		 * nothing.
		 */
		private IPConfig editConfig(IPConfig preConfig){
			IPConfig ret;
			if(preConfig == null){
				ret = new IPConfig();
				ret.values[IPConfig.INDEX_NAME] = Language.getString("ethernet.tcpSettingPanel.connection.defaultName", "New Address");
			}else{
				ret = preConfig;
			}
			IPEditPanel panel = new IPEditPanel(ret);
			
			// 3: OK and Cancel buttons, result 1: OK pressed
			final SplittedDlg dlg = SplittedDlg.create(null, panel, 3);
			dlg.show();
			if(dlg.getControlPanel().getResult() != 1){
				return null;
			}
			
			return ret;
		}
		
		/**
		 * Probes the selected row's IP address by opening and closing a TCP connection. The status
		 * becomes "Yes" on success and "No" on any exception. This runs on the calling thread,
		 * which for the Detect button is the event thread, so the dialog waits for the connection
		 * attempt.
		 */
		private void detectAllAddress(){
			int selectedRow = getTable().getSelectedRow();
			if(selectedRow >= 0 && selectedRow < fModel.getRowCount()){
				IPConfig config = fModel.getIPConfig(selectedRow);
				DataTransfer dt = null;
				try{
					fAddButton.setEnabled(false);
					String IPAddress = config.values[IPConfig.INDEX_IP];
					dt = TcpSocketDataTransfer.openConnection(IPAddress, false, false);
					dt.closePort();
					fModel.setStatus(Language.getString("dialog.error.yes","Yes"), selectedRow);
				}catch(Exception e){
					fModel.setStatus(Language.getString("dialog.error.no","No"), selectedRow);
				}finally{
					if(dt != null){
						dt.closePort();
						dt = null;
					}
				}
				fAddButton.setEnabled(true);
			}
		}
	}

	//inner class for the ip table model
	private static class IPConfigModel extends AbstractTableModel{
		private static final long serialVersionUID = 8778148580994895004L;
		/**
		 * This is the list returned by LogoXMLProperties, and saveIPConfigModel hands the same
		 * list back to it for storing.
		 */
		private Vector<IPConfig> fConfigs;
		
		//for show status
		private Map<IPConfig, String> fStatus = new HashMap<IPConfig, String>();

		public static IPConfigModel getIPConfigModel(int[] selection){
			IPConfigModel model = new IPConfigModel();
			model.fConfigs = LogoXMLProperties.getInstance().getIPAddress(selection);
			
			return model;
		}
		
		public static void saveIPConfigModel(IPConfigModel model, int selectionIndex){
			LogoXMLProperties.getInstance().storeIPAddress(model.fConfigs, selectionIndex);
		}
		
		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		/**
		 * Five columns: the four IPConfig values followed by the status at index 4.
		 */
		public int getColumnCount() {
			return 5;
		}

		public String getColumnName(int columnIndex) {
			if(columnIndex == 0)
				return Language.getString("ethernet.tcpSettingPanel.columnName", "Name");
			else if(columnIndex == IPConfig.INDEX_IP)
				return Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address");
			else if(columnIndex == IPConfig.INDEX_MASK)
				return Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", "Subnet Mask");
			else if(columnIndex == IPConfig.INDEX_GATE)
				return Language.getString("ethernet.tcpSettingPanel.columnGateway", "Gateway");
			else if(columnIndex == 4)
				return Language.getString("ethernet.tcpSettingPanel.columnStatus", "Status");
			else
				return "Error";
		}

		public int getRowCount() {
			return fConfigs.size();
		}

		/**
		 * Column 4 shows the probe result, which is null until Detect has run for that row.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			if(columnIndex == 4){
				return fStatus.get(fConfigs.get(rowIndex));
			}
			return fConfigs.get(rowIndex).values[columnIndex];
		}
		
		/**
		 * Only the name column is written, matching isCellEditable. A null value is ignored, and
		 * no change event is fired here.
		 */
		public void setValueAt(Object value, int row, int col){
			if(value == null)
				return;
			
			if(col == 0)
				fConfigs.get(row).values[col] = value.toString();
		}
		
		public IPConfig getIPConfig(int rowIndex){
			return fConfigs.get(rowIndex);
		}
		
		public void setConfig(IPConfig config, int rowIndex){
			fConfigs.set(rowIndex, config);
			fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex,
					TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
		}
		
		public void setStatus(String status, int rowIndex){
			fStatus.put(fConfigs.get(rowIndex), status);
			fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex,
					TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
		}
		
		/**
		 * Inserts without checking the index, so rowIndex must lie between 0 and getRowCount().
		 */
		public void InsertRow(int rowIndex, IPConfig config){
			fConfigs.insertElementAt(config, rowIndex);
			fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex,
					TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
		}
		
		/**
		 * The status entry of the removed configuration is dropped together with the row.
		 */
		public void deleteRow(int rowIndex){
			fStatus.remove(fConfigs.remove(rowIndex));
			fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex,
					TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
		}
		
		public boolean isCellEditable(int row, int col){
			if(col == 0)
				return true;
			return false;
		}
	}

	/**
	 * The help id follows the selected connection type. For example, with Ethernet chosen the
	 * result is "dialog.CommunicationSetting.TCPSetting".
	 */
	@Override
	public String getHelpIdString() {
		StringBuffer buffer = new StringBuffer("dialog.CommunicationSetting");
		if (fPCCable.isSelected()) {
			buffer.append(".PortSelection");		
		}
		else {
			buffer.append(".TCPSetting");
		}
		
		return buffer.toString();
	}	

}
