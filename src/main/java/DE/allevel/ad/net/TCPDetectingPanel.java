/*
 * Shows a table of Ethernet devices with their name, IP address, subnet mask, gateway and a status
 * column. It also lets the user test whether each address accepts a TCP connection. setDeviceList
 * supplies the devices, and loadFieldContents copies them into the table model. Without that call
 * order the table stays empty. The Detect and Detect All buttons read rows back through convertIP,
 * open and close a connection with TcpSocketDataTransfer, and write Yes or No into the status
 * column.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TcpSocketDataTransfer;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.model.device.EthernetDevice;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

@SuppressWarnings("unchecked")
public class TCPDetectingPanel extends DataInputPanel{

	private static final long serialVersionUID = 1L;
	
	/**
	 * These indexes must match the header order in initComponents and the value order in
	 * loadFieldContents. Only the detection methods fill the status column at index 4.
	 */
	public final static int INDEX_NAME = 0;
	public final static int INDEX_IP = 1;
	public final static int INDEX_MASK = 2;
	public final static int INDEX_GATE = 3;
	public final static int INDEX_STATUS = 4;
	
	private JButton fDetectButton; 				// detecting button
	private JButton fDetectAllButton; 			// detecting all button
	private JTable fTable;						// the ip address table.
	
	private JPanel panel;
	private JPanel btnPanel;
	
	private JScrollPane fTablePane;
	
	private DefaultTableModel model;
	private Vector<EthernetDevice> deviceList;	// IP address list.
	
	/**
	 * Holds the space-stripped text of one table row; the no-argument constructor leaves every
	 * field null.
	 */
	public static class IPConfig{
		public String name;
		public String ip;
		public String mask;
		public String gateway;
		
		public IPConfig(){}
		public IPConfig(String name,String ip,String mask,String gateway){
			this.name = name;
			this.ip = ip;
			this.mask = mask;
			this.gateway = gateway;
		}
	}

	public Vector<EthernetDevice> getDeviceList() {
		return deviceList;
	}

	public void setDeviceList(Vector<EthernetDevice> deviceList) {
		this.deviceList = deviceList;
	}

	public TCPDetectingPanel(){
		initComponents();
	}

	private void initComponents(){
		String fColumnName[] = {
				Language.getString("ethernet.tcpSettingPanel.columnName", "Name"),
				Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address"), 
				Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", "Subnet Mask"), 
				Language.getString("ethernet.tcpSettingPanel.columnGateway", "Gateway"), 
				Language.getString("ethernet.tcpSettingPanel.columnStatus", "Status") 
		};

		panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),null, TitledBorder.LEFT, TitledBorder.TOP, null));
		btnPanel = new JPanel();
		// The model starts with zero rows and gets rows only through loadFieldContents.
		model = new DefaultTableModel(fColumnName, 0);
		fTable = new JTable(model);
		fTablePane = new JScrollPane(fTable);

		fTable.setCellSelectionEnabled(false);
		fTable.setRowSelectionAllowed(true);
		fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fTable.setRowHeight(23);
		TableColumnModel columnModel = fTable.getColumnModel();
		columnModel.getColumn(0).setPreferredWidth(40);		// setting column width
		columnModel.getColumn(1).setPreferredWidth(55);		// setting column width
		columnModel.getColumn(2).setPreferredWidth(55);		// setting column width
		columnModel.getColumn(3).setPreferredWidth(55);		// setting column width
		// The status column only holds Yes or No, so it gets the smallest preferred width.
		columnModel.getColumn(4).setPreferredWidth(15);		// setting column width
			
		// create button for detecting
		fDetectButton = new JButton(Language.getString("dialog.options.connectionTab.detectButton","Detect"));
		fDetectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				detectSelectedAddress();
			}
		});
		
		// create button for all detecting
		fDetectAllButton = new JButton(Language.getString("dialog.options.connectionTab.detectAllButton","Detect All"));
		fDetectAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				detectAllAddress();
			}
		});
		
		btnPanel.setLayout(new FlowLayout(FlowLayout.LEADING,1,1));
		btnPanel.add(fDetectButton);
		btnPanel.add(fDetectAllButton);

		panel.setLayout(new BorderLayout());
		// The table sits at the top and the button row goes beneath it in the centre.
		panel.add(fTablePane, BorderLayout.NORTH);
		panel.add(btnPanel, BorderLayout.CENTER);
		this.add(panel);
		this.setPreferredSize(new Dimension(420, 249));
	}
	
	/**
	 * Detect the connection of selected IP Address which is reachable or not.
	 * Using {@link TcpSocketDataTransfer#openConnection(String, int, boolean, boolean, boolean...)}.
	 */
	@SuppressWarnings("deprecation")
	private void detectSelectedAddress(){
		final int selectedRow = fTable.getSelectedRow();
		// Without a selection getSelectedRow returns -1, so the method returns here and leaves the
		// table unchanged.
		if((selectedRow < 0) || (selectedRow >= fTable.getRowCount())){
			return;
		}
		IPConfig config = getSelectedIPConfig();
		DataTransfer dt = null;
		try{
			String IPAddress = config.ip;
			// An exception from opening or closing the connection marks the row No; the row shows
			// Yes only when both succeed.
			dt = TcpSocketDataTransfer.openConnection(IPAddress, -1, false, false, new boolean[0]);
			dt.closePort();
			fTable.setValueAt(Language.getString("dialog.error.yes","Yes"), fTable.getSelectedRow(), INDEX_STATUS);
		} catch (Exception e) {
			fTable.setValueAt(Language.getString("dialog.error.no","No"),fTable.getSelectedRow(), INDEX_STATUS);
		}
		finally{
			if(dt != null){
				dt.closePort();
			}
		}
	}
	
	/**
	 * Detect all of the connection of IP Addresses in list which is reachable or not.
	 * Using {@link TcpSocketDataTransfer#openConnection(String, int, boolean, boolean, boolean...)}.
	 */
	@SuppressWarnings("deprecation")
	private void detectAllAddress(){
		// Each row is probed in turn inside its own try block, so an unreachable address marks
		// only its own row No and the loop goes on with the next.
		for(int i = 0;i < fTable.getRowCount();i ++){
			IPConfig config = getCurrentRowIPConfig(i);
			DataTransfer dt = null;
			try{
				String IPAddress = config.ip; // fill in the ip address
				dt = TcpSocketDataTransfer.openConnection(IPAddress, -1, false, false, new boolean[0]);
				dt.closePort();
				fTable.setValueAt(Language.getString("dialog.error.yes","Yes"), i, INDEX_STATUS);
			} catch (Exception e) {
				fTable.setValueAt(Language.getString("dialog.error.no","No"),i, INDEX_STATUS);
			}
			finally{
				if(dt != null){
					dt.closePort();
				}
			}
		}
	}
	
	@Override
	public void loadFieldContents() {
		// Each call appends one row per device to the rows already present. The four values leave
		// the status cell to be padded with null by DefaultTableModel, and a null deviceList adds
		// nothing.
		if(deviceList != null){
			for(EthernetDevice device : deviceList){
				Vector deviceInfo = new Vector();
				deviceInfo.add(device.getName());
				deviceInfo.add(device.getNetworkConfiguration().getIPAddress());
				deviceInfo.add(device.getNetworkConfiguration().getSubnetMask());
				deviceInfo.add(device.getNetworkConfiguration().getGateWay());
				model.addRow(deviceInfo);
			}
		}
	}
	
	/**
	 * get IP Address data of selected item.
	 * @return IP Address from current selected item
	 */
	public IPConfig getSelectedIPConfig(){
		IPConfig ret = new IPConfig();
		// This method is public and does not check the selection itself. With no selected row,
		// getValueAt is called with -1, so callers need a selected row first, as
		// detectSelectedAddress ensures.
		int selectedRow = fTable.getSelectedRow();
		Object name = fTable.getValueAt(selectedRow, INDEX_NAME);
		
		String ip = convertIP(fTable.getValueAt(selectedRow, INDEX_IP));
		String mask = convertIP(fTable.getValueAt(selectedRow, INDEX_MASK));
		String gate = convertIP(fTable.getValueAt(selectedRow, INDEX_GATE));
		
		if(ip != null){
			ret = new IPConfig((name == null) ? "" : name.toString(),ip, mask, gate);	
		}
		return ret;
	}
	
	/**
	 * get IP Address data of the given row.
	 * @return IP Address from current row
	 */
	private IPConfig getCurrentRowIPConfig(int currentRow){
		IPConfig ret = new IPConfig();
		// The row index comes from the loop in detectAllAddress, which keeps it within 0 to
		// getRowCount() - 1.
		Object name = fTable.getValueAt(currentRow, INDEX_NAME);
		
		String ip = convertIP(fTable.getValueAt(currentRow, INDEX_IP));
		String mask = convertIP(fTable.getValueAt(currentRow, INDEX_MASK));
		String gate = convertIP(fTable.getValueAt(currentRow, INDEX_GATE));
		
		if(ip != null){
			ret = new IPConfig((name == null) ? "" : name.toString(),ip, mask, gate);	
		}
		return ret;
	}
	
	/**
	 * convert IP address, an empty address template gives an empty string
	 */
	private String convertIP(Object ip){
		if((ip == null) || (ip.equals("   .   .   .   ")))
			return "";
		else
			return (ip.toString()).replace(" ", "");
	}
	
	/**
	 * Set table panel size.
	 * @param size
	 */
	public void setTablePanelSize(Dimension size){
		// The size goes to the scroll pane, not the table, so rows beyond the given height scroll
		// instead of growing the panel.
		fTablePane.setPreferredSize(size);
	}
}
