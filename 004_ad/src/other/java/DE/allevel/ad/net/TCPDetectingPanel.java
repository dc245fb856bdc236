/*
 * Shows Ethernet devices in a table with name, IP address, subnet mask, gateway and status
 * columns, and checks whether each device accepts a TCP connection. The caller sets the device
 * vector and then calls loadFieldContents, which appends one row per device. The Detect and Detect
 * All buttons read the IP from the selected row or from every row, try to open a connection, and
 * write a localized Yes or No into the status column. Detection reads addresses back from the
 * table, not from the device vector.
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

public class TCPDetectingPanel extends DataInputPanel{

	
	private static final long serialVersionUID = 1L;
	/**
	 * Column positions in the table model; they must match the order of the header array built in
	 * initComponents.
	 */
	public static final int INDEX_NAME = 0;
	public static final int INDEX_IP = 1;
	public static final int INDEX_MASK = 2;
	public static final int INDEX_GATE = 3;
	public static final int INDEX_STATUS = 4;
	
	
	/**
	 * Holds the values of one table row; the no-argument constructor leaves every field null.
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
			this.mask=mask;
			this.gateway=gateway;
		}
	}
	
	private JButton       fDetectButton;
	private JButton       fDetectAllButton;
	private JTable        fTable;
	private JPanel        panel;
	private JPanel        btnPanel;
	private JScrollPane   fTablePane;
	private DefaultTableModel model ;
	/**
	 * Read only by loadFieldContents; the vector is stored as given, not copied.
	 */
	private Vector<EthernetDevice> deviceList;
	public Vector<EthernetDevice> getDeviceList() {
		return deviceList;
	}
	public void setDeviceList(Vector<EthernetDevice> deviceList) {
		this.deviceList = deviceList;
	}
	/**
	 * Constructor
	 */
	public TCPDetectingPanel() {
		initComponents();
	}

	/**
	 * this function initializes all swing components, that are used in this
	 * panel.
	 */
	private void initComponents() {
		String[] fColumnName = new String[] {
			Language.getString("ethernet.tcpSettingPanel.columnName","Name"),
			Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address"), 
			Language.getString("ethernet.tcpSettingPanel.columnSubnetmask","Subnet Mask"),
			Language.getString("ethernet.tcpSettingPanel.columnGateway", "Gateway"),
			Language.getString("ethernet.tcpSettingPanel.columnStatus", "Status")
		};

		panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder(
		        BorderFactory.createEtchedBorder(), null,
		        TitledBorder.LEFT, TitledBorder.TOP,
		        null));
		btnPanel = new JPanel();

		// The model starts with no rows; rows appear only when loadFieldContents runs.
		model = new DefaultTableModel(fColumnName, 0);
		fTable = new JTable(model);
		fTablePane = new javax.swing.JScrollPane(fTable);
		fTable.setCellSelectionEnabled(false);
		fTable.setRowSelectionAllowed(true);
		fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fTable.setRowHeight(23);
		TableColumnModel columnModel = fTable.getColumnModel();
		// Preferred widths are relative shares, so the status column stays narrow next to the
		// three address columns.
		columnModel.getColumn(INDEX_NAME).setPreferredWidth(40);
		columnModel.getColumn(INDEX_IP).setPreferredWidth(55);
		columnModel.getColumn(INDEX_MASK).setPreferredWidth(55);
		columnModel.getColumn(INDEX_GATE).setPreferredWidth(55);
		columnModel.getColumn(INDEX_STATUS).setPreferredWidth(15);

		fDetectButton = new JButton(Language.getString(
		        "dialog.options.connectionTab.detectButton", "Detect"));
		fDetectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				detectSelectedAddress();
			}
		});
		fDetectAllButton = new JButton(Language.getString(
		        "dialog.options.connectionTab.detectAllButton", "Detect All"));
		fDetectAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				detectAllAddress();
			}
		});

		btnPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 1, 1));
		btnPanel.add(fDetectButton);
		btnPanel.add(fDetectAllButton);

		panel.setLayout(new BorderLayout());
		// The table sits at the top and the button row fills the remaining center area.
		panel.add(fTablePane,BorderLayout.NORTH);
		panel.add(btnPanel,BorderLayout.CENTER);

		add(panel);
		
		setPreferredSize(new Dimension(420, 249));

	}

	/**
	 * Tries to connect to the device in the selected row and shows the result
	 * in the status column.
	 */
	private void detectSelectedAddress() {
		int selectedRow = fTable.getSelectedRow();
		// With no selection getSelectedRow returns -1, so the method returns without trying to
		// connect.
		if ((selectedRow < 0) || selectedRow >= fTable.getRowCount()) {
			return;
		}
		IPConfig config = getSelectedIPConfig();
		DataTransfer dt = null;
		try {
			String IPAddress = config.ip;
			// Detection counts as successful once openConnection returns without throwing; the
			// connection is then closed at once.
			dt = TcpSocketDataTransfer.openConnection(IPAddress, -1, false, false);
			dt.closePort();
			fTable.setValueAt(Language.getString("dialog.error.yes", "Yes"),
			        fTable.getSelectedRow(), INDEX_STATUS);
		}
		catch (Exception e2) {
			// Any exception during the attempt, including a failed connection, marks the row No; 4
			// is the same column as INDEX_STATUS.
			fTable.setValueAt(Language.getString("dialog.error.no", "No"),
			        fTable.getSelectedRow(), 4);
		}
		finally {
			// dt is non-null only when openConnection returned a connection.
			if (dt != null) {
				dt.closePort();
				dt = null;
			}

		}
	}

	/**
	 * Tries to connect to the device of every row and shows the results in
	 * the status column.
	 */
	private void detectAllAddress() {
		// Rows are probed one after another; because each attempt catches its own exception, one
		// unreachable device does not stop the remaining rows.
		for (int i = 0; i < fTable.getRowCount(); i++) {
			IPConfig config = getCurrentRowIPConfig(i);
			DataTransfer dt = null;
			try {
				String IPAddress = config.ip;
				dt = TcpSocketDataTransfer.openConnection(IPAddress, -1, false, false);
				dt.closePort();
				fTable.setValueAt(Language.getString("dialog.error.yes", "Yes"),
				        i, INDEX_STATUS);
			}
			catch (Exception e2) {
				fTable.setValueAt(Language.getString("dialog.error.no", "No"),
				        i, INDEX_STATUS);
			}
			finally {
				if (dt != null) {
					dt.closePort();
					dt = null;
				}

			}
		}
	}

	/**
	 * This function loads the devices of the device list into the table.
	 */
	@Override
	public void loadFieldContents() {
		// A null device vector leaves the table unchanged. Each call appends rows, so calling it
		// twice lists every device twice. Only four values are added, so the status cell stays
		// empty until detection runs.
		if (deviceList != null) {
			for (EthernetDevice device : deviceList) {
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
	 * Get select IPConfig in a row, including name,ip, mask, gateway
	 * @return
	 */
	public IPConfig getSelectedIPConfig() {
		IPConfig ret = new IPConfig();
		int selectedRow = fTable.getSelectedRow();
		// A null name becomes "", while the address cells pass through convertIP.
		Object name = fTable.getValueAt(selectedRow, INDEX_NAME);
		String ip = convertIP(fTable.getValueAt(selectedRow, INDEX_IP));
		String mask = convertIP(fTable.getValueAt(selectedRow, INDEX_MASK));
		String gate = convertIP(fTable.getValueAt(selectedRow, INDEX_GATE));
		if (ip != null) {
			ret = new IPConfig(name == null ? "" : name.toString(), ip, mask, gate);
		}
		return ret;
	}
	
	/**
	 * Get IPConfig in a row, including name,ip, mask, gateway
	 * @return
	 */
	private IPConfig getCurrentRowIPConfig(int currentRow){
		// Same logic as getSelectedIPConfig, but for an explicit row index, so detectAllAddress
		// can walk every row.
		IPConfig ret = new IPConfig();
		Object name = fTable.getValueAt(currentRow, INDEX_NAME);
		String ip = convertIP(fTable.getValueAt(currentRow, INDEX_IP));
		String mask = convertIP(fTable.getValueAt(currentRow, INDEX_MASK));
		String gate = convertIP(fTable.getValueAt(currentRow, INDEX_GATE));
		if (ip != null) {
			ret = new IPConfig(name == null ? "" : name.toString(), ip, mask, gate);
		}
		return ret;
	}

	/**
	 * Remove spaces from formatted ip4 address, an empty address gives ""
	 * @param ip
	 * @return
	 */
	private String convertIP(Object ip) {
		if (ip != null && !ip.equals("   .   .   .   ")) {
			return ip.toString().replace(" ", "");
		} else {
			return "";
		}
	}
	
	/**
	 * Sizes only the scroll pane around the table; the panel's own preferred size stays as set in
	 * initComponents.
	 */
	public void setTablePanelSize(Dimension size){
		fTablePane.setPreferredSize(size);
	}
	
}
