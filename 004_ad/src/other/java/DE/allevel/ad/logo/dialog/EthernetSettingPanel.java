/*
 * Builds a six-column device table (name, IP, mask, gateway, MAC, status) and keeps a parent
 * connection panel's buttons in step with the selected row. Rows come either from a device scan
 * run behind a progress bar (detectAllDevices) or from stored IP configurations
 * (loadFieldContents). checkFieldContents validates the address columns and storeFieldContents
 * writes rows with an IP back to the XML and property stores. A shared map counts how often each
 * scanned IP occurs: the cell renderer reads it to draw duplicate rows red, and the selection
 * listener reads it to disable the parent's test and OK buttons. Separately, detectAllAddress
 * broadcasts a five-byte UDP telegram per local interface, and a background thread logs replies
 * for six seconds.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.dialog.TCPSettingPanel.IPConfig;
import DE.allevel.ad.logo.dialog.comp.ConnectionTransferPanel;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.dialog.comp.IndexedJTablePanel;
import DE.allevel.ad.logo.dialog.comp.SubnetMaskJTextField;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.LogoXMLProperties;
import DE.allevel.ad.net.scan.DeviceInfo;
import DE.allevel.ad.net.scan.DeviceScannerManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Data-input panel whose only child is the indexed table panel; the copy-to-SD checkbox is created
 * lazily by getCopyToSDCardChx.
 */
public class EthernetSettingPanel extends DataInputPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Column indices into the table model; they must match the order of the header array built in
	 * initComponents.
	 */
	public static final int INDEX_NAME = 0;

	public static final int INDEX_IP = 1;

	public static final int INDEX_MASK = 2;

	public static final int INDEX_GATE = 3;

	public static final int INDEX_MAC = 4;
	
	public static final int INDEX_STATUS = 5;
	
	private ConnectionTransferPanel parentInterfacePanel;

	// main panel
	private RasterJTable fTable;

	private IndexedJTablePanel fTablePanel;

	private JCheckBox fCopyToSDCard;

	/**
	 * Created on the first detectAllAddress call and reused; ReadTelegramThread receives on this
	 * same socket.
	 */
	private DatagramSocket fDatagramSocket;

	private ReadTelegramThread receiverThread;

	/**
	 * Maps a scanned IP string to the number of scanned rows carrying it; a count above 1 marks a
	 * duplicate, and detectAllDevices clears it before each scan.
	 */
	private Map<String, Integer> map_ipExistMap;
	
	/**
	 * Row numbers the renderer has flagged for red text; it is appended to while cells are painted
	 * and cleared only in detectAllDevices.
	 */
	private List<Integer> list_rowno;
	
	/**
	 * Row capacity handed to IndexedJTablePanel; loadFieldContents adds a blank row only while the
	 * table holds fewer rows than this.
	 */
	private final static int LOGO_IP_SETTING_NUMBER = 50;

	public EthernetSettingPanel(ConnectionTransferPanel panel) {
		super();
		parentInterfacePanel = panel;
		
		this.setBorder(new EmptyBorder(0, 0, 3, 0));
		initComponents();

		// Must run after initComponents, because fTablePanel is created there; the table panel's
		// preferred size becomes this panel's own size reduced by 25 pixels in width and 300 in
		// height.
		Dimension d = this.getPreferredSize();
		d.width -= 25;
		d.height -= 300;
		setTablePanelSize(d);
	}

	private void initComponents() {
		// Created before the renderer and selection listener below, which both read these
		// collections.
		map_ipExistMap   = new HashMap<String, Integer>(); 
		list_rowno 		 = new ArrayList<Integer>();
		
		String[] fColumnName = { Language.getString("ethernet.tcpSettingPanel.columnName", "Name"),
				Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address"),
				Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", "Subnet Mask"),
				Language.getString("ethernet.tcpSettingPanel.columnGateway", "Gateway"),
				Language.getString("ethernet.tcpSettingPanel.columnMac", "Mac Addr"),
				Language.getString("ethernet.tcpSettingPanel.columnStatus", "Status") };

		DefaultTableModel model = new DefaultTableModel(fColumnName, 0);

		fTable = new RasterJTable(model);
		fTablePanel = new IndexedJTablePanel(fTable, LOGO_IP_SETTING_NUMBER);
		fTablePanel.setRowHeight(23);

		// Whole rows are selected, one at a time, so getSelectedRow in the listener always refers
		// to a single row.
		fTable.setCellSelectionEnabled(false);
		fTable.setRowSelectionAllowed(true);
		fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fTable.setEnabled(true);
		fTablePanel.setEnabled(false);

		TableColumnModel columnModel = fTable.getColumnModel();
		columnModel.getColumn(INDEX_NAME).setPreferredWidth(30);
		columnModel.getColumn(INDEX_IP).setPreferredWidth(75);
		columnModel.getColumn(INDEX_MASK).setPreferredWidth(80);
		columnModel.getColumn(INDEX_GATE).setPreferredWidth(85);
		columnModel.getColumn(INDEX_MAC).setPreferredWidth(115);
		columnModel.getColumn(INDEX_STATUS).setPreferredWidth(25);

		// Every column gets an editor that refuses to start editing, so the table stays read-only
		// even though it is enabled.
		DefaultCellEditor nonEditableEditor = new DefaultCellEditor(new JTextField()) {
			public boolean isCellEditable(EventObject anEvent) {

				return false;
			}
		};
		
		columnModel.getColumn(INDEX_NAME).setCellEditor(nonEditableEditor);
		columnModel.getColumn(INDEX_IP).setCellEditor(nonEditableEditor);
		columnModel.getColumn(INDEX_GATE).setCellEditor(nonEditableEditor);
		columnModel.getColumn(INDEX_MASK).setCellEditor(nonEditableEditor);
		columnModel.getColumn(INDEX_MAC).setCellEditor(nonEditableEditor);
		columnModel.getColumn(INDEX_STATUS).setCellEditor(nonEditableEditor);
		
		// Matches by the text of the class name, so inner or anonymous listener classes of that
		// panel, whose names start with the outer class name, are removed as well.
		MouseListener[] mouseListeners = fTable.getMouseListeners();
		for(MouseListener l : mouseListeners) {
			if(l.getClass().toString().contains("IndexedJTablePanel")) {
				fTable.removeMouseListener(l);
			}
		}
		
		TableCellRenderer cellRender = new DefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {

				Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				if(map_ipExistMap.containsKey(value)) {
					if(map_ipExistMap.get(value) > 1) {
						list_rowno.add(row);
					}
				}
				
				if(list_rowno.contains((Integer) row)) {
					c.setForeground(Color.RED);
				} else {
					c.setForeground(Color.BLACK);
				}
				
				if(isSelected) {
					c.setForeground(Color.WHITE);
				}
				
				return c;
			}
		};
		
		columnModel.getColumn(INDEX_NAME).setCellRenderer(cellRender);
		columnModel.getColumn(INDEX_IP).setCellRenderer(cellRender);
		columnModel.getColumn(INDEX_GATE).setCellRenderer(cellRender);
		columnModel.getColumn(INDEX_MASK).setCellRenderer(cellRender);
		columnModel.getColumn(INDEX_MAC).setCellRenderer(cellRender);
		columnModel.getColumn(INDEX_STATUS).setCellRenderer(cellRender);
		
		// Each selection change first clears the parent's previous connection result, then decides
		// whether testing and OK are allowed.
		fTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				parentInterfacePanel.updateConnectionResult(false);
				
				// With no row selected, both buttons are re-enabled; the OK button is left
				// untouched while the parent is in online setting.
				if(fTable.getSelectedRow() < 0) {
					parentInterfacePanel.getTestConnectionBtn(1).setEnabled(true);
					if(!parentInterfacePanel.isInOnlineSetting()) {
						parentInterfacePanel.getOkButton().setEnabled(true);
					}
					
					return;
				}
				
				// Reads the IP column of the selected row; a duplicated IP disables testing and,
				// outside online setting, OK as well.
				Object selectedO = fTable.getValueAt(fTable.getSelectedRow(), 1);
				if(map_ipExistMap.containsKey(selectedO) && map_ipExistMap.get(selectedO) > 1) {
					parentInterfacePanel.getTestConnectionBtn(1).setEnabled(false);
					if(!parentInterfacePanel.isInOnlineSetting()) {
						parentInterfacePanel.getOkButton().setEnabled(false);
					}
				} else {
					parentInterfacePanel.getTestConnectionBtn(1).setEnabled(true);
					if(!parentInterfacePanel.isInOnlineSetting()) {
						parentInterfacePanel.getOkButton().setEnabled(true);
					}
				}
			}
		});
		
		this.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		this.add(fTablePanel, gbc);

	}

	/**
	 * Resets the duplicate bookkeeping and the table before rescanning, so counts never carry over
	 * from an earlier scan.
	 */
	public void detectAllDevices() {
		map_ipExistMap.clear();
		list_rowno.clear();
		
		// Committing an active edit first keeps the editor from pointing at a row that clearData
		// removes.
		if(fTable.isEditing()) {
			fTable.getCellEditor().stopCellEditing();
		}
		
		// clear all previous devices, other-sources data will be removed from this point
		fTablePanel.clearData();

		// Detect LOGO!8 devices.
		detectDevicesV8();

		// Detect LOGO!7 devices.
		detectDevicesV7();
	}

	/**
	 * Detect LOGO!8 devices.
	 */
	public void detectDevicesV8() {

		// scan LOGO!8 devices.
		final LogoProgressBar bar = new LogoProgressBar(this, true);
		// The scan runs inside this callable, which disposes the progress bar itself once the scan
		// returns; the result is read back through getResult below.
		Callable<Object> callable = new Callable<Object>() {
			public Object call() throws Exception {

				List<DeviceInfo> list_devicesV8 = DeviceScannerManager.getInstance().scan();
				bar.dispose();
				return list_devicesV8;
			}
		};
		// display is handed the callable; the scanned list is fetched afterwards with getResult.
		bar.display(callable);

		// show found LOGO!8 devices from multi-sources.
		List<DeviceInfo> list_devicesV8 = null;
		// If waiting is interrupted or the scan throws, the stack trace is printed and the list
		// stays null, so no rows are added.
		try {
			list_devicesV8 = (List<DeviceInfo>) bar.getResult();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		if (list_devicesV8 == null) {
			return;
		}
		for (DeviceInfo di : list_devicesV8) {
			// Scanned rows always get status "Yes" and are appended at the end (index -1) before
			// their IP is counted.
			Object rowData[] = { di.getDeviceName(), di.getIp(), di.getMask(), di.getGateway(), di.getMac(), "Yes" };
			fTablePanel.addRowIntoJTable(-1, rowData);
			
			// The first device at an IP stores 1; a second device at the same IP raises the count
			// to 2.
			int num = 0;
			if(map_ipExistMap.containsKey(di.getIp())) {
				num = map_ipExistMap.get(di.getIp());
			}
			
			map_ipExistMap.put(di.getIp(), ++num);
		}
	}

	/**
	 * Detect LOGO!7 devices.
	 */
	public void detectDevicesV7() {

	}

	/**
	 * The socket gets a 6000 ms receive timeout. A receiver thread that is still running has its
	 * six-second window restarted, rather than a second thread being started.
	 */
	public void detectAllAddress() throws IOException {
		if (fDatagramSocket == null) {
			fDatagramSocket = new DatagramSocket();
			fDatagramSocket.setSoTimeout(6000);
		}
		if (receiverThread != null && receiverThread.isAlive()) {
			receiverThread.refreshStartTime();
		} else {
			receiverThread = new ReadTelegramThread();
			receiverThread.start();
		}
		// Byte 0 is 0x00 and bytes 1 to 4 carry the interface address high byte first; if
		// formatToInt returns 0xC0A8000A, the bytes are 0xC0, 0xA8, 0x00, 0x0A.
		byte[] buf = new byte[5];
		buf[0] = 0x00;
		// Keys are local interface addresses, and each value is the broadcast address that
		// interface's telegram is sent to on UDP port 10002; the single buffer is overwritten only
		// after the previous send.
		Hashtable<String, String> ipAndBrd = IPV4Utils.getInstance().getOSIPAndBroadcastAdd();
		Enumeration<String> address = ipAndBrd.keys();
		while (address.hasMoreElements()) {
			String add = address.nextElement();
			int value = IPV4Utils.getInstance().formatToInt(add);
			buf[1] = (byte) ((value >> 24) & 0xFF);
			buf[2] = (byte) ((value >> 16) & 0xFF);
			buf[3] = (byte) ((value >> 8) & 0xFF);
			buf[4] = (byte) ((value & 0xFF));
			DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(ipAndBrd.get(add)), 10002);
			fDatagramSocket.send(dp);

		}
	}

	/**
	 * Replaces the table with stored configurations. Each row has five values, so MAC is blank and
	 * status stays empty; one empty row is then appended if the table is below capacity.
	 */
	public void loadFieldContents() {
		if (fTable.isEditing()) {
			fTable.getCellEditor().stopCellEditing();
		}
		fTablePanel.clearData();

		Vector<IPConfig> ipconfigs = LogoXMLProperties.getInstance().getIPAddress();
		for (IPConfig config : ipconfigs) {
			Object rowData[] = { config.name, config.ip, config.mask, config.gateway, "" };
			fTablePanel.addRowIntoJTable(-1, rowData);
		}

		if (fTable.getRowCount() < LOGO_IP_SETTING_NUMBER) {
			fTablePanel.addRowIntoJTable(-1, null);
		}

		// -1 means no stored selection; an index past the last row would make
		// setRowSelectionInterval throw.
		int selectedIndex = LogoXMLProperties.getInstance().getSelectedIPIndex();
		if (selectedIndex != -1) {
			fTable.setRowSelectionInterval(selectedIndex, selectedIndex);
		}

		getCopyToSDCardChx().setSelected(LogoProperties.instance().getBooleanProperty("CopyToSDCard", false));
	}

	/**
	 * Empty fields are allowed. For each row in turn, an illegal IP, then mask, then gateway stops
	 * the check with an error dialog naming the column and the 1-based line, and the method
	 * returns false.
	 */
	public boolean checkFieldContents() {
		// make sure that editing is stopped.
		if (fTable.isEditing()) {
			fTable.getCellEditor().stopCellEditing();
		}

		for (int i = 0; i < fTable.getRowCount(); i++) {
			Object ip = convertIP(fTable.getValueAt(i, 1));
			Object gate = convertIP(fTable.getValueAt(i, INDEX_GATE));
			Object mask = convertIP(fTable.getValueAt(i, INDEX_MASK));

			if (!ip.equals("") && !IPAddressJTextField.isIPAddressLegal(ip.toString())) {
				Object[] info = { Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address"), i + 1 };
				new LogoError(null, "tool.confirmIPPanel.illegalAddress",
						"The IP address in line " + (i + 1) + " is illegal.", info, 0, 0).display();
				return false;

			}
			if (!mask.equals("") && !SubnetMaskJTextField.isSubnetLegal(mask.toString())) {
				Object[] info = { Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", "Subnet Mask"),
						i + 1 };
				new LogoError(null, "tool.confirmIPPanel.illegalAddress",
						"The Subnet Mask in line " + (i + 1) + " is illegal.", info, 0, 0).display();
				return false;

			}
			if (!gate.equals("") && !IPAddressJTextField.isIPAddressLegal(gate.toString())) {
				Object[] info = { Language.getString("ethernet.tcpSettingPanel.columnGateway", "Gateway"), i + 1 };
				new LogoError(null, "tool.confirmIPPanel.illegalAddress",
						"The Gateway in line " + (i + 1) + " is illegal.", info, 0, 0).display();
				return false;

			}
		}

		return true;
	}

	/**
	 * Saves only rows with a non-empty IP, turning null name, mask, gateway or MAC into an empty
	 * string. selectedRow is passed as a table row index, so it counts any skipped rows above it.
	 */
	public void storeFieldContents() {
		int selectedRow = fTable.getSelectedRow();
		Vector<IPConfig> model = new Vector<IPConfig>();
		for (int i = 0; i < fTable.getRowCount(); i++) {
			Object name = fTable.getValueAt(i, 0);
			Object ip = fTable.getValueAt(i, 1);
			Object mask = fTable.getValueAt(i, 2);
			Object gate = fTable.getValueAt(i, 3);
			Object mac = fTable.getValueAt(i, 4);

			if (ip == null || ip.equals("")) {
				continue;

			} else {
				model.add(new IPConfig(name == null ? "" : name.toString(), ip.toString(),
						mask == null ? "" : mask.toString(), gate == null ? "" : gate.toString(),
						mac == null ? "" : mac.toString()));
				if (i == selectedRow) {
					// Only the selected row's IP, with spaces removed, is written to the
					// LOGOIpAddress property.
					LogoProperties.instance().setProperty("LOGOIpAddress", convertIP(ip));
				}
			}
		}

		// When no row has an IP, storeIPAddress is not called at all.
		if (model.size() > 0) {
			LogoXMLProperties.getInstance().storeIPAddress(model, selectedRow);
		}

		LogoProperties.instance().setBooleanProperty("CopyToSDCard", getCopyToSDCardChx().isSelected());
	}

	/**
	 * Returns null when nothing is selected; otherwise IP, mask and gateway pass through
	 * convertIP, so blank fields come back as empty strings.
	 */
	public IPConfig getSelectedIPConfig() {
		int selectedRow = fTable.getSelectedRow();
		if (selectedRow == -1) {
			return null;
		}
		IPConfig ret = new IPConfig();

		Object name = fTable.getValueAt(selectedRow, 0);
		String ip = convertIP(fTable.getValueAt(selectedRow, INDEX_IP));
		String mask = convertIP(fTable.getValueAt(selectedRow, INDEX_MASK));
		String gate = convertIP(fTable.getValueAt(selectedRow, INDEX_GATE));
		Object mac = fTable.getValueAt(selectedRow, INDEX_MAC);

		if (ip != null) {
			ret = new IPConfig(name == null ? "" : name.toString(), ip, mask, gate, mac == null ? "" : mac.toString());
		}

		return ret;
	}

	private String convertIP(Object ip) {
		if (ip == null || ip.equals("   .   .   .   ")) {
			return "";
		}
		return ip.toString().replace(" ", "");
	}

	/**
	 * Created on first call and reused, so loadFieldContents and storeFieldContents work on the
	 * same checkbox.
	 */
	public JCheckBox getCopyToSDCardChx() {
		if (fCopyToSDCard == null) {
			fCopyToSDCard = new JCheckBox(
					Language.getString("dialog.confirmIPPanel.copyToSDCard", "Copy to SD card"));
		}
		return fCopyToSDCard;
	}

	public void setTablePanelSize(Dimension size) {
		fTablePanel.setPreferredSize(size);
	}

	public Dimension getTablePanelSize() {
		return fTablePanel.getPreferredSize();
	}

	/**
	 * Disabling gives the table the panel's background and clears any selection, which fires the
	 * selection listener and re-enables the parent's buttons; it also blocks new row selection.
	 */
	public void setTablePanelEnable(boolean enabled) {
		if (!enabled) {
			fTable.setBackground(fTablePanel.getBackground());
			if (fTable.getSelectedRowCount() > 0) {
				fTable.removeRowSelectionInterval(0, fTable.getRowCount() - 1);
			}
		} else {
			fTable.setBackground(Color.WHITE);
		}
		fTable.setRowSelectionAllowed(enabled);
	}

	public int getDataRowCount() {
		return fTablePanel.getRowCount();
	}

	/**
	 * Receives replies until six seconds after startTime. Receive timeouts just loop again, and
	 * any other exception ends the thread.
	 */
	class ReadTelegramThread extends Thread {
		private long startTime;

		/**
		 * Restarts the six-second window that run measures, letting a repeated broadcast extend a
		 * running receiver.
		 */
		public void refreshStartTime() {
			startTime = System.currentTimeMillis();
		}

		@Override
		public void run() {
			byte[] buf = new byte[1024];
			DatagramPacket dp = new DatagramPacket(buf, 1024);
			// Set when run begins, so a refresh made before the thread starts has no effect.
			startTime = System.currentTimeMillis();
			while (System.currentTimeMillis() < startTime + 6000) {
				try {
					fDatagramSocket.receive(dp);
					byte[] data = dp.getData();
					byte[] ipAddr = dp.getAddress().getAddress();
					// Packets from the local host's own address are ignored; a reply whose first
					// byte is 0x06 is logged as a successful time synchronization.
					if (!Arrays.equals(InetAddress.getLocalHost().getAddress(), ipAddr)) {
						if (data[0] == 0x06) {
							// & 0xFF turns each signed byte into 0 to 255; byte -64, for example,
							// prints as 192.
							Log.println(String.valueOf(ipAddr[0] & 0xFF) + "." + String.valueOf(ipAddr[1] & 0xFF)
									+ "." + String.valueOf(ipAddr[2] & 0xFF) + "." + String.valueOf(ipAddr[3] & 0xFF)
									+ ":" + " time synchronized successfully.\n");
						}
					}
				} catch (SocketTimeoutException ste) {
					// With the 6000 ms socket timeout, each timeout returns control to the loop so
					// the deadline is checked again.
					;
				} catch (Exception e) {
					break;
				}
			}
		}
	}
}
