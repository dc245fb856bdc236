/*
 * Shows a read-only table of controller network settings (name, IP address, subnet mask, gateway,
 * MAC, status) and fills it either from the stored XML properties or from a device scan, writing
 * the rows back on store. detectAllDevices clears the duplicate-IP bookkeeping and the table, then
 * runs the scan behind a progress bar. Each found device adds a row and raises a per-IP counter,
 * which the shared cell renderer reads to paint rows with a repeated IP in red. loadFieldContents,
 * checkFieldContents and storeFieldContents form the load, validate and store cycle, and each
 * first ends any active cell edit so the model holds the latest text. detectAllAddress sends a
 * 5-byte UDP telegram to port 10002 on every local broadcast address, and a background thread logs
 * replies whose first byte is 6.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.dialog.comp.AbstractInterfacePanel;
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
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class EthernetSettingPanel extends DataInputPanel {

	
	private static final long serialVersionUID = 1L;
	/**
	 * Column positions in the table model; they must match the order of the column-name array in
	 * initComponents and of every rowData array built below.
	 */
	public static final int INDEX_NAME = 0;
	public static final int INDEX_IP = 1;
	public static final int INDEX_MASK = 2;
	public static final int INDEX_GATE = 3;
	public static final int INDEX_MAC = 4;
	public static final int INDEX_STATUS=5;
	
	private AbstractInterfacePanel parentInterfacePanel;
	private RasterJTable 			fTable;
	private IndexedJTablePanel 	fTablePanel;
	private JCheckBox 			fCopyToSDCard;
	private DatagramSocket 		fDatagramSocket;
	private ReadTelegramThread receiverThread;
	
	/**
	 * Counts how many scanned rows carry each IP string; filled by detectDevicesV8, read by the
	 * cell renderer on every paint, cleared at the start of detectAllDevices.
	 */
	private Map<String,Integer> map_ipExistMap;
	/**
	 * Row numbers the renderer has flagged as duplicates; entries are only added while painting
	 * (possibly the same row many times) and only removed by detectAllDevices.
	 */
	private List<Integer> list_rowno;
	
	/**
	 * Passed to IndexedJTablePanel as its row count, and compared with the row count in
	 * loadFieldContents before an empty row is appended.
	 */
	private static final int LOGO_IP_SETTING_NUMBER = 50;
	
	/**
	 * Creates the Ethernet setting panel
	 * @param panel
	 */
	public EthernetSettingPanel(AbstractInterfacePanel panel)
	{
		parentInterfacePanel = panel;
		
		setBorder(new EmptyBorder(0, 0, 3, 0));
		
		initComponents();
		
		// Must run after initComponents because fTablePanel is created there; e.g. a preferred
		// size of 600x700 gives the table panel 575x400.
		Dimension d = this.getPreferredSize();
		d.width  -= 25;
		d.height -= 300;
		this.setTablePanelSize(d);
	}
	
	private void initComponents()
	{
		// Both collections must exist before the renderer below is installed, since it reads them
		// on each paint.
		map_ipExistMap=new HashMap<String,Integer>();
		list_rowno=new ArrayList<Integer>();
		
		//column names of the LOGO IP table
		String[] fColumnName = {
				Language.getString("ethernet.tcpSettingPanel.columnName",			"Name"),
				Language.getString("ethernet.tcpSettingPanel.columnIPAddress",		"IP Address"),
				Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", 	"Subnet Mask"),
				Language.getString("ethernet.tcpSettingPanel.columnGateway", 		"Gateway"),
				Language.getString("ethernet.tcpSettingPanel.columnMac", 			"Mac Addr"),
				Language.getString("ethernet.tcpSettingPanel.columnStatus", 		"Status")};
		
		// The model starts with zero rows; rows are added through fTablePanel.addRowIntoJTable.
		DefaultTableModel model = new DefaultTableModel(fColumnName, 0);
		fTable = new RasterJTable(model);
		
		fTablePanel = new IndexedJTablePanel(fTable, LOGO_IP_SETTING_NUMBER);
		fTablePanel.setRowHeight(23);
		
		fTable.setCellSelectionEnabled(false);
		fTable.setRowSelectionAllowed(true);
		fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fTable.setEnabled(true);
		
		fTablePanel.setEnabled(false);
		
		TableColumnModel columnModel = fTable.getColumnModel();
		columnModel.getColumn(INDEX_NAME)	.setPreferredWidth(30);
		columnModel.getColumn(INDEX_IP)		.setPreferredWidth(75);
		columnModel.getColumn(INDEX_MASK)	.setPreferredWidth(80);
		columnModel.getColumn(INDEX_GATE)	.setPreferredWidth(85);
		columnModel.getColumn(INDEX_MAC)    .setPreferredWidth(115);
		columnModel.getColumn(INDEX_STATUS) .setPreferredWidth(25);
		
		// This editor refuses every edit event and is installed on all six columns, so rows can be
		// selected but no cell can be typed into.
		DefaultCellEditor nonEditableEditor = new DefaultCellEditor(new JTextField()){
		    @Override
		    public boolean isCellEditable(EventObject anEvent){ return false; }
		};
		   
		columnModel.getColumn(INDEX_STATUS)	.setCellEditor(nonEditableEditor);	
		columnModel.getColumn(INDEX_NAME)	.setCellEditor(nonEditableEditor);
		columnModel.getColumn(INDEX_IP)		.setCellEditor(nonEditableEditor);
		columnModel.getColumn(INDEX_GATE)	.setCellEditor(nonEditableEditor);
		columnModel.getColumn(INDEX_MASK).setCellEditor(nonEditableEditor);
		columnModel.getColumn(INDEX_MAC)  .setCellEditor(nonEditableEditor);
		
		MouseListener[] mouseListeners = fTable.getMouseListeners();
		
		// drop the mouse handling installed by IndexedJTablePanel
		for(MouseListener l:mouseListeners){
			// Inner classes of IndexedJTablePanel have class names such as IndexedJTablePanel$1,
			// so the substring test catches listeners it added to the table.
			if(l.getClass().toString().contains("IndexedJTablePanel")){
				fTable.removeMouseListener(l);
			}
		}
		
		// One renderer instance serves all six columns, so the red marking applies to every cell
		// of a flagged row.
		TableCellRenderer cellRender = new DefaultTableCellRenderer(){
				@Override
				public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected, boolean hasFocus, int row,int column)
				{
					Component c = super.getTableCellRendererComponent(table, value, isSelected,hasFocus, row, column);
					//ip already exists: the row shows red, the records in the list are examined dynamically
					if(map_ipExistMap.containsKey(value) && map_ipExistMap.get(value)>1){
						list_rowno.add(row);
					}
					if(list_rowno.contains(row)){
						c.setForeground(Color.RED);
					}
					else{
						c.setForeground(Color.BLACK);
					}
					// Selection colouring wins over the duplicate colour so the text stays
					// readable on the selection background.
					if (isSelected){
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
		
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.anchor 	= GridBagConstraints.NORTHWEST;
		gbc.fill 	= GridBagConstraints.HORIZONTAL;
		gbc.gridx 	= 0;
		gbc.gridy 	= 0;
		
		add(fTablePanel,gbc);
	}

	/**
	 * store detected devices' informations into the table
	 */
	public void detectAllDevices()
	{
		// The counters are reset before scanning so counts start at zero; editing is stopped
		// before clearData so an open editor does not write into a removed row.
		map_ipExistMap.clear();
		list_rowno.clear();
		if(fTable.isEditing()){
			fTable.getCellEditor().stopCellEditing();
		}
		fTablePanel.clearData();
		detectDevicesV8();
		detectDevicesV7();
	}
	
	public void detectDevicesV8(){
		// The callable runs the scan and disposes the bar itself once the scan returns; its value
		// is read back through getResult.
		final LogoProgressBar bar = new LogoProgressBar(this, true);
		Callable<Object> callable = new Callable<Object>()
		{
			@Override
			public Object call()  throws Exception{
				List<DeviceInfo> list_devicesV8 = DeviceScannerManager.getInstance().scan();
				bar.dispose();
				return list_devicesV8;
			}				
		};
		bar.display(callable);
		
		List<DeviceInfo> list_devicesV8 = null;
		try {
			list_devicesV8 = (List<DeviceInfo>)bar.getResult();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		// If the scan was interrupted or failed, the stack trace has been printed and the list
		// stays null, leaving the table empty.
		if(list_devicesV8 == null){
			return;
		}
		
		for(DeviceInfo di:list_devicesV8){
			Object[] rowData = new Object[] {
				di.getDeviceName(),
				di.getIp(),
				di.getMask(),
				di.getGateway(),
				di.getMac(),
				"Yes"
			};
			// Every scanned row gets the fixed status text "Yes" in the last column.
			fTablePanel.addRowIntoJTable(-1, rowData);
			// count how often each ip was found
			int num=0;
			if(this.map_ipExistMap.containsKey(di.getIp())){
				num=this.map_ipExistMap.get(di.getIp());
			}
			this.map_ipExistMap.put(di.getIp(), ++num);
		}
	}
	public void detectDevicesV7(){
	}

	
	/**
	 * Broadcast a time synchronized packet to every broadcast address of the local interfaces
	 * @throws IOException
	 */
	public void detectAllAddress() throws IOException
	{
		// The socket is created once with a 6-second receive timeout and reused by later calls and
		// by the receiver thread.
		if (fDatagramSocket == null){
			fDatagramSocket = new DatagramSocket();
			fDatagramSocket.setSoTimeout(6000);
		}
		// A still-running receiver just gets its 6-second window restarted, so only one thread
		// reads the shared socket.
		if (receiverThread != null && receiverThread.isAlive()){
			receiverThread.refreshStartTime();
		}
		else{
			receiverThread = new ReadTelegramThread();
			receiverThread.start();
		}
		
		// Telegram layout: byte 0 is the command (0), bytes 1 to 4 hold a local address.
		byte[] buf = {
			// cmd
			0,
			// address
			0, 0, 0, 0
		};
        
        // Keys are the local IP addresses, values their broadcast addresses.
        Hashtable<String, String> ipAndBrd = IPV4Utils.getInstance().getOSIPAndBroadcastAdd();
        Enumeration<String> address = ipAndBrd.keys();
        while(address.hasMoreElements()){
            String add = address.nextElement();
            int value = IPV4Utils.getInstance().formatToInt(add);

            // Big-endian packing: an int 0xC0A80001 becomes the bytes 0xC0, 0xA8, 0x00, 0x01, most
            // significant first.
            buf[1] = (byte) ((value >> 24) & 0xFF);
            buf[2] = (byte) ((value >> 16) & 0xFF);
            buf[3] = (byte) ((value >>  8) & 0xFF);
            buf[4] = (byte) ((value      ) & 0xFF);
            
            // The same buffer is reused for each address; it is sent before the next iteration
            // overwrites it.
            DatagramPacket dp = new DatagramPacket(
                    buf, buf.length, InetAddress.getByName(ipAndBrd.get(add)), 10002);
                fDatagramSocket.send(dp);
            
        }
		
	}
	
	/**
	 * Reads replies from the shared socket until 6000 ms have passed since startTime.
	 */
	class ReadTelegramThread extends Thread
	{
		private long startTime;
		
		/**
		 * Called from detectAllAddress to push the end of the listening window out by another 6
		 * seconds.
		 */
		public void refreshStartTime() {
			this.startTime = System.currentTimeMillis();
		}
		public void run()
		{
			// One buffer is reused for every packet, so getData returns this same array each time.
			byte[] buf = new byte[1024];
			
			DatagramPacket dp = new DatagramPacket(buf, buf.length);
			startTime = System.currentTimeMillis();
			
			while (true)
			{
				try {
					// A receive that waits 6 seconds throws SocketTimeoutException, which jumps
					// back to the outer loop to re-check the window; once the window has passed
					// the thread returns, and any other exception also ends it.
					while (System.currentTimeMillis() < startTime + 6000)
					{
						fDatagramSocket.receive(dp);
						byte[] data = dp.getData();
						byte[] ipAddr = dp.getAddress().getAddress();

						// Packets whose source address equals this host's own address are skipped.
						if (Arrays.equals(InetAddress.getLocalHost().getAddress(), ipAddr)){
							continue;
						}
						else if (data[0] == 6){
							// Masking with 0xFF turns signed bytes into 0 to 255, e.g. byte -64
							// prints as 192.
							Log.println(String.valueOf(ipAddr[0] & 0xFF) + "." + String.valueOf(ipAddr[1] & 0xFF) + "." +
									String.valueOf(ipAddr[2] & 0xFF) + "." + String.valueOf(ipAddr[3] & 0xFF) + ": time synchronized successfully.\n");
						}
					}
					return;
				}
				catch (SocketTimeoutException e){
					continue;
				}
				catch (Exception e){
				}
				return;
			}
		}
	}
	
	/**
	 * loads all field contents from Properties
	 */
	@Override
	public void loadFieldContents()
	{
		if(fTable.isEditing()){
			fTable.getCellEditor().stopCellEditing();
		}
		fTablePanel.clearData();
		
		// Each stored config becomes a row with an empty MAC cell; only five values are given, so
		// the status column is not filled.
		Vector<TCPSettingPanel.IPConfig> ipconfigs = LogoXMLProperties.getInstance().getIPAddress();
		
		for(TCPSettingPanel.IPConfig config : ipconfigs)
		{			
			Object[] rowData = new Object[] {
					config.name,
					config.ip,
					config.mask,
					config.gateway,
					""
			};
				fTablePanel.addRowIntoJTable(-1, rowData);
		}
		
		// One empty row is appended while below the limit, e.g. three stored configs give four
		// rows.
		if(fTable.getRowCount() < EthernetSettingPanel.LOGO_IP_SETTING_NUMBER){
			fTablePanel.addRowIntoJTable(-1, null);
		}
		
		// -1 means no row was stored as selected; otherwise that row is selected again.
		int selectedIndex = LogoXMLProperties.getInstance().getSelectedIPIndex();
		if(selectedIndex != -1)
			fTable.setRowSelectionInterval(selectedIndex, selectedIndex);		
		
		// The checkbox defaults to unchecked when the property is missing.
		getCopyToSDCardChx().setSelected(LogoProperties.instance().getBooleanProperty("CopyToSDCard", false));
	}

	/**
	 * Checks, whether or not the values in the fields are okay.
	 * 
	 * @return <code>true</code>, if the values are okay, <code>
	 *         false</code> otherwise. If not okay, a message will be displayed.
	 */
	@Override
	public boolean checkFieldContents()
	{
		// stop table editing
		if(fTable.isEditing()){
			fTable.getCellEditor().stopCellEditing();
		}
		//check any illegal characters within IP, MASK ,Gateway
			for(int i = 0; i < fTable.getRowCount(); i++){
				// convertIP turns null or the blank placeholder into "" and strips spaces, so
				// empty cells skip validation.
				Object ip = convertIP(fTable.getValueAt(i, INDEX_IP));
				Object gate = convertIP(fTable.getValueAt(i, INDEX_GATE));
				Object mask = convertIP(fTable.getValueAt(i, INDEX_MASK));
				
				// Fields are checked per row in the order IP, mask, gateway; the first illegal one
				// shows an error naming the field and its 1-based line and returns false.
				if(!ip.equals("") && !IPAddressJTextField.isIPAddressLegal(ip.toString())){
					Object[] info = new Object[]{Language.getString("ethernet.tcpSettingPanel.columnIPAddress", 	"IP Address"),i+1};
					LogoError ipcornfigError =  new LogoError(null, "tool.confirmIPPanel.illegalAddress", "The IP address in line "+(i+1)+" is illegal.", info, JOptionPane.ERROR_MESSAGE, LogoError.OK);
					ipcornfigError.display();
					return false;
				}
				
				if(!mask.equals("") && !SubnetMaskJTextField.isSubnetLegal(mask.toString())){
					Object[] info = new Object[]{Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", 	"Subnet Mask"),i+1};
					LogoError ipcornfigError =  new LogoError(null, "tool.confirmIPPanel.illegalAddress", "The Subnet Mask in line "+(i+1)+" is illegal.", info, JOptionPane.ERROR_MESSAGE, LogoError.OK);
					ipcornfigError.display();
					return false;
				}
				
				if(!gate.equals("") && !IPAddressJTextField.isIPAddressLegal(gate.toString())){
					Object[] info = new Object[]{Language.getString("ethernet.tcpSettingPanel.columnGateway", 	"Gateway"),i+1};
					LogoError ipcornfigError =  new LogoError(null, "tool.confirmIPPanel.illegalAddress", "The Gateway in line "+(i+1)+" is illegal.", info, JOptionPane.ERROR_MESSAGE, LogoError.OK);
					ipcornfigError.display();
					return false;
				}
			}
			
		return true;
	}

	/**
	 *  Writes all user made changes back into the properties.
	 */
	@Override
	public void storeFieldContents()
	{
		// getSelectedRow gives -1 when no row is selected, so no row then matches in the loop.
		int selectedRow = fTable.getSelectedRow();
		Vector<TCPSettingPanel.IPConfig> model = new Vector<TCPSettingPanel.IPConfig>();
		for(int i = 0; i < fTable.getRowCount(); i++)
		{
			Object name = fTable.getValueAt(i, INDEX_NAME);
			Object ip = fTable.getValueAt(i, INDEX_IP);
			Object mask = fTable.getValueAt(i, INDEX_MASK);
			Object gate = fTable.getValueAt(i, INDEX_GATE);
			Object mac = fTable.getValueAt(i, INDEX_MAC);
			
			// Rows without an IP are not saved. The stored IP keeps its raw text, while
			// LOGOIpAddress gets the space-stripped form from convertIP.
			if((ip != null) && !(ip.equals("")))
			{
				model.add(new TCPSettingPanel.IPConfig(name==null?"":name.toString(), ip.toString(), mask==null?"":mask.toString(), gate==null?"":gate.toString(),mac==null?"":mac.toString()));				
				if(i == selectedRow){
					LogoProperties.instance().setProperty("LOGOIpAddress", convertIP(ip));
				}
			}
		}
		
		// With no row holding an IP, storeIPAddress is not called at all.
		if(model.size()>0){
			LogoXMLProperties.getInstance().storeIPAddress(model,selectedRow);
		}
		
		LogoProperties.instance().setBooleanProperty("CopyToSDCard", getCopyToSDCardChx().isSelected());
	}
	
	public TCPSettingPanel.IPConfig getSelectedIPConfig(){
		// Returns null when no row is selected; otherwise builds the config from the selected row,
		// with IP, mask and gateway normalised by convertIP and null cells becoming "".
		int selectedRow = fTable.getSelectedRow();
		if(selectedRow == -1)
			return null;
		
		TCPSettingPanel.IPConfig ret = new TCPSettingPanel.IPConfig();
			
			Object name = fTable.getValueAt(selectedRow, INDEX_NAME);
			String ip 	= convertIP(fTable.getValueAt(selectedRow, INDEX_IP));
			String mask = convertIP(fTable.getValueAt(selectedRow, INDEX_MASK));
			String gate = convertIP(fTable.getValueAt(selectedRow, INDEX_GATE));
			Object mac = fTable.getValueAt(selectedRow, INDEX_MAC);
			
			if(ip != null){
				ret = new TCPSettingPanel.IPConfig(name==null?"":name.toString(), ip, mask, gate,mac==null?"":mac.toString());
			}
		return ret;
	}
	
	private String convertIP(Object ip) {
		if(ip != null && !ip.equals("   .   .   .   ")){//"   .   .   .   " is the default value when it is new created.
			return ip.toString().replace(" ", "");
		}
		return "";
	}

	public JCheckBox getCopyToSDCardChx() {
		// Created on first use and then returned as the same instance on every later call.
		if(fCopyToSDCard == null){
			fCopyToSDCard = new JCheckBox(Language.getString("dialog.confirmIPPanel.copyToSDCard", "Copy to SD card"));
		}
		
		return fCopyToSDCard;
	}
	
	public void setTablePanelSize(Dimension size)
	{
		fTablePanel.setPreferredSize(size);
	}
	
	public Dimension getTablePanelSize()
	{
		return fTablePanel.getPreferredSize();
	}
	
	public void setTablePanelEnable(boolean enabled)
	{	
		if(!enabled)
		{
			// Disabling gives the table the panel's background and clears any selection; enabling
			// restores a white background.
			fTable.setBackground(fTablePanel.getBackground());
			if(fTable.getSelectedRowCount() > 0)
				fTable.removeRowSelectionInterval(0, fTable.getRowCount() - 1);
		}
		else
		{
			fTable.setBackground(Color.WHITE);
		}
		
		// Row selection follows the flag in both cases.
		fTable.setRowSelectionAllowed(enabled);
	}
	
	public int getDataRowCount()
	{
		return fTablePanel.getRowCount();
	}
}
