/*
 * Builds a Swing form for one Ethernet connection of one device, showing the device name, an IP
 * address or an accept-all option, a shared field holding either the local TSAP (S7) or the local
 * port (Modbus), an OP option and the client/server role. The constructor runs initUI, which lays
 * out the components, wires listeners and styles them, then shows or hides and enables fields from
 * the connection kind and the device type. loadFieldContents fills the fields from conn and
 * device; checkChanged and checkFieldContents compare and validate the entries; storeFieldContents
 * writes them back to the device's network configuration and to conn. Radio button actions send
 * ClientServerChangeEvents to registered listeners, and ClientServerChangeHandle turns a role
 * reported for another device into the opposite role here.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagConstraints;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagLayout;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.Logo8Update1Device;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.ModbusDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BasicConnectionInfoPanel extends DataInputPanel 
{

	private static final long serialVersionUID = -4285036436132019711L;
	
	/**
	 * Connection being edited and the device whose side of it this panel shows;
	 * checkFieldContents, storeFieldContents and checkChanged use conn without a null check,
	 * although loadFieldContents tolerates a null conn.
	 */
	private EthernetConnection conn;
	private IEthernetDevice   device;
	
	private JLabel name            	      = new JLabel(Language.getString("ethernet.BasicConnectionInfoPanel.deviceName", "Device Name:"));
	private JLabel ip              	      = new JLabel(Language.getString("ethernet.ethernetConfigurePanel.ipAddressPanel", "IP Address:"));
	private JLabel tsap            	      = new JLabel(Language.getString("ethernet.BasicConnectionInfoPanel.tsap", "TSAP:")); 
	private JLabel port            	      = new JLabel(Language.getString("ethernet.BasicConnectionInfoPanel.port", "PORT:")); 
	private DeviceNameTextField deviceNameTextField = new DeviceNameTextField();
	/**
	 * Serves as the TSAP field for S7 connections and as the port field for Modbus connections;
	 * the tsap and port labels share one grid cell and only the matching one is made visible.
	 */
	private JTextField propertyTextField           = new JTextField();
	private IPAddressJTextField ipTextField        = new IPAddressJTextField();
	private JRadioButton clientRadioBtn    = new JRadioButton(Language.getString("ethernet.connectionConfigurePanel.client", "Client"));
	private JRadioButton serverRadioBtn = new JRadioButton(Language.getString("ethernet.connectionConfigurePanel.server", "Server"));
	private JCheckBox opCheckBox               = 
		new JCheckBox(Language.getString("ethernet.connectionConfigurePanel.op", "Connect with an Operator Panel (OP)"));
	private JCheckBox acceptAllCheckBox  =
		new JCheckBox(Language.getString("ethernet.basicConnectionInfo.acceptAllRequests", "Accept all connection request in server side"));
	
	private final String OP_TSAP                = Global.OP_TSAP;
	private final String OP_PORT                = "502";
	/**
	 * Localized text used as a marker: when the port field holds exactly this text, validation,
	 * change detection and storing all skip the port number.
	 */
	private final String ASSIGNED_PORT          = Language.getString("ethernet.BasicConnectionInfoPanel.port.assigned", "Assigned");
	
	/**
	 * Listeners notified when the client or server radio button fires an action; see
	 * addClientServerChangeListner.
	 */
	private List<ClientServerChangeListner> csOptionChangeLst = new ArrayList<ClientServerChangeListner>();
	
	/**
	 * Background for read-only fields and the panel; editable fields are switched to white
	 * instead.
	 */
	private Color bgColor                      = new Color(226, 226, 226);
	
	private Font  labelFont                    = new Font("Arial unicode", Font.PLAIN, 12);
	
	public BasicConnectionInfoPanel(EthernetConnection conn, IEthernetDevice device)
	{
		super();
		
		this.conn   = conn;
		this.device = device;
		
		initUI();
		
	}
	
	
	/**
	 * True only for a user-created server connection whose remote device can't be found in the
	 * project or is a NonProjectDevice; both a null result from findDeviceByID and a non-project
	 * device take this path.
	 */
	private boolean isForServerConnection()
	{
		
		IEthernetDevice remoteDevice = NetworkProject.getInstance().findDeviceByID(conn.getRemoteDeviceId());
		
		if(!conn.isClient() && !conn.isNotCreateByUser() && 
				(remoteDevice == null || remoteDevice instanceof NonProjectDevice)) 
		{
			return true;
		}
		
		return false;
	}
	
	private boolean isForS7ServerConnection()
	{
		
		boolean result = false;
		
		if(isForServerConnection() && conn.isS7Connection())
		{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Client-side counterpart of isForServerConnection, with the same remote-device test.
	 */
	private boolean isForClientConnection()
	{
		
		IEthernetDevice remoteDevice = NetworkProject.getInstance().findDeviceByID(conn.getRemoteDeviceId());
		
		if(conn.isClient() && !conn.isNotCreateByUser() && 
				(remoteDevice == null || remoteDevice instanceof NonProjectDevice))
		{
			
			return true;
			
		}
		
		return false;
		
	}
	
	/**
	 * Looks at the connection that EthernetConnectionUtil.createFakeConnection derives from conn
	 * and device and requires that it isn't a client, that conn was created by the user and that
	 * this panel's device is a NonProjectDevice.
	 */
	private boolean isRemoteForServerConnection()
	{
		EthernetConnection remoteConn = EthernetConnectionUtil.createFakeConnection(conn, device);
		
		return (!remoteConn.isClient() && !conn.isNotCreateByUser() && 
				device instanceof NonProjectDevice);
	}
	
	/**
	 * Order matters: components must be added before they are styled, and enableDisableComponents
	 * runs after initLookAndFeel so that its white backgrounds for editable fields override the
	 * bgColor set there.
	 */
	private void initUI()
	{
		
		layoutComponents();
		initComponentHandles();
		initLookAndFeel();
		showHideComponents();
		enableDisableComponents();
		
	}
	
	private void initComponentHandles()
	{
		
		// Checking OP puts OP_TSAP into the TSAP field. Unchecking restores the connection's own
		// local TSAP, unless it is null or is itself OP_TSAP; then the TSAP that the device's
		// network configuration holds for this connection ID is used. For example, a stored TSAP
		// equal to OP_TSAP falls back to the configuration value. Because setSelected in
		// loadFieldContents also fires this listener, loading can change the field text.
		opCheckBox.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) 
			{
				
				if(e.getStateChange() == ItemEvent.SELECTED)
				{
					propertyTextField.setText(OP_TSAP);
				}else
				{
					if(conn.getLocalTsap() != null && !conn.getLocalTsap().equals(OP_TSAP))
					{
						propertyTextField.setText(conn.getLocalTsap());
					}else
					{
						propertyTextField.setText(device.getNetworkConfiguration().getTsap(conn.getID()));
					}

				}
				
			}
			
		});
		
		// Accept-all makes the IP field read-only and gray, because storeFieldContents then writes
		// a null IP; unchecking makes it editable again, which can override what
		// enableDisableComponents decided.
		acceptAllCheckBox.addItemListener(new ItemListener()
		{

			public void itemStateChanged(ItemEvent e) 
			{
				if(e.getStateChange() == ItemEvent.SELECTED)
				{
					ipTextField.setEditable(false);
					ipTextField.setBackground(bgColor);
				}else
				{
					ipTextField.setEditable(true);
					ipTextField.setBackground(Color.white);
				}
				
			}
			
		});
		
		// Both radio buttons broadcast a new event carrying this panel's device ID and the chosen
		// role (true for client) to every registered listener; nothing is built when the list is
		// empty.
		clientRadioBtn.addActionListener(new ActionListener()
		{
			
			public void actionPerformed(ActionEvent e)
			{

				if(csOptionChangeLst.size() > 0)
				{
					ClientServerChangeEvent event = 
							new ClientServerChangeEvent(new ClientServerChangeSource(device, true));
					for(ClientServerChangeListner lst : csOptionChangeLst)
					{
						lst.stateChanged(event);
					}
				}
				
			}
			
		});
		
		serverRadioBtn.addActionListener(new ActionListener()
		{
			
			public void actionPerformed(ActionEvent e)
			{

				if(csOptionChangeLst.size() > 0)
				{
					ClientServerChangeEvent event = 
							new ClientServerChangeEvent(new ClientServerChangeSource(device, false));
					for(ClientServerChangeListner lst : csOptionChangeLst)
					{
						lst.stateChanged(event);
					}
				}
				
			}
			
		}); 
		
		
	}
	
	
	/**
	 * Same conditions as isRemoteForServerConnection, except that the role is read from conn
	 * itself instead of the derived counterpart connection.
	 */
	private boolean isRemoteForClientConnection()
	{
		return (device instanceof NonProjectDevice && 
					!conn.isClient() && !conn.isNotCreateByUser());
	}
	
	/**
	 * Only meaningful for the server side.
	 */
	private boolean isForAcceptAll()
	{
		
		// Example: an S7 connection with an empty local TSAP gives false; a Modbus connection with
		// an accepted IP gives false; in other cases the answer is true only when the device has
		// no IP address.
		if(isRemoteForServerConnection())
		{
			
			// for non-project device
			if(conn.isS7Connection() && Util.isEmptyString(conn.getLocalTsap()))
			{
				return false;
			}else if(conn.isModBusConnection() && !Util.isEmptyString(conn.getAcceptedIP()))
			{
				//	modbus accept request from specified ip.
				return false;
			}else // other-wise, have a look at the ip address
			{
				return Util.isEmptyString(device.getIpAddress());
			}
		}else
		{
			return false;
		}
		
	}
	
	/**
	 * Device name and IP start read-only. IP becomes editable for a remote server endpoint that
	 * doesn't accept all requests, or for a remote client endpoint.
	 */
	private void enableDisableComponents() 
	{
		
		deviceNameTextField.setEditable(false);
		ipTextField.setEditable(false);
		
		if((isRemoteForServerConnection() && !isForAcceptAll()) 
				|| isRemoteForClientConnection())
		{
			ipTextField.setEditable(true);
			ipTextField.setBackground(Color.white);
		}
		
		// The TSAP/port field turns white for any device that isn't a LogoDevice and is either a
		// project device or a remote endpoint. In every other case it is made read-only and grayed
		// together with its label. updateModbusStatus can later change this for Modbus
		// connections.
		if( !(device instanceof LogoDevice) && 
				(!(device instanceof NonProjectDevice) || isRemoteForServerConnection() ||
								isRemoteForClientConnection()))
		{
			propertyTextField.setBackground(Color.white);
		}else
		{							// e.g. for LOGO! => LOGO!'s local TSAP can not be set
			propertyTextField.setEditable(false);
			propertyTextField.setForeground(Color.GRAY);
			tsap.setForeground(Color.GRAY);
		}
		
		// The role radio buttons are never user-editable here; only setSelected in
		// loadFieldContents and ClientServerChangeHandle change them.
		clientRadioBtn.setEnabled(false);
		serverRadioBtn.setEnabled(false);
		
		// once an OP is connected, only the OP connection itself may change the OP option.
		if(device instanceof LogoDevice)
		{
			if(((LogoDevice)device).isOPConnected() && !EthernetConnectionUtil.isConnectToOP(conn))
			{
				opCheckBox.setEnabled(false);
			}
		}
		
	}
	
	/**
	 * Everything optional starts hidden and is revealed case by case. The port or TSAP label is
	 * picked by connection kind, because both labels sit in the same grid cell.
	 */
	private void showHideComponents() 
	{
		
		opCheckBox.setVisible(false);
		acceptAllCheckBox.setVisible(false);
		ip.setVisible(false);
		ipTextField.setVisible(false);
		
		port.setVisible(conn.isModBusConnection());
		tsap.setVisible(!conn.isModBusConnection());
		
		// IP is shown when the device already has an address, or when this panel is the remote
		// endpoint where an address can be entered.
		if(!Util.isEmptyString(device.getIpAddress()) || isRemoteForServerConnection() || isRemoteForClientConnection())
		{
			ip.setVisible(true);
			ipTextField.setVisible(true);
		}
		
		if(device instanceof NonProjectDevice || Util.isEmptyString(device.getName()))
		{
			name.setVisible(false);
			deviceNameTextField.setVisible(false);
		}
		
		// for dynamic and slave connections, we should hide TSAP and port.
		if(EthernetConnectionUtil.isForDynamicConnectionForDevice(device, conn) || conn.isForSlave())
		{
			tsap.setVisible(false);
			propertyTextField.setVisible(false);
			port.setVisible(false);
		}
		
		// Visibility alone isn't enough for IDEC products, because layoutComponents doesn't add
		// opCheckBox at all in that case.
		if(isForS7ServerConnection() && !Global.isIDECProduct())
		{
			opCheckBox.setVisible(true);
		}
		
		if(isRemoteForServerConnection())
		{
			acceptAllCheckBox.setVisible(true);
		}
		
	}

	
	private void initLookAndFeel() {

		deviceNameTextField.setFont(labelFont);
		ipTextField.setFont(labelFont);
		propertyTextField.setFont(labelFont);
		clientRadioBtn.setFont(labelFont);
		serverRadioBtn.setFont(labelFont);
		
		this.setBackground(bgColor);
		deviceNameTextField.setBackground(bgColor);
		ipTextField.setBackground(bgColor);
		propertyTextField.setBackground(bgColor);
		opCheckBox.setBackground(bgColor);
		acceptAllCheckBox.setBackground(bgColor);
		clientRadioBtn.setBackground(bgColor);
		serverRadioBtn.setBackground(bgColor);
		
	}

	
	/**
	 * A single constraints object is reused for every add, so gridx, gridy and gridwidth must be
	 * reset before each one. Rows are: name, accept-all (spanning 4), IP, TSAP/port, the OP option
	 * (non-IDEC only), then the radio buttons.
	 */
	private void layoutComponents() {
		
		name.setHorizontalAlignment(SwingConstants.RIGHT);
		ip.setHorizontalAlignment(SwingConstants.RIGHT);
		tsap.setHorizontalAlignment(SwingConstants.RIGHT);
		port.setHorizontalAlignment(SwingConstants.RIGHT);
		
		// set label font
		port.setFont(labelFont);
		name.setFont(labelFont);
		ip.setFont(labelFont);
		tsap.setFont(labelFont);
		
		setLayout(new LogoGridBagLayout());
		LogoGridBagConstraints constraints = new LogoGridBagConstraints();
		constraints.anchor                 = LogoGridBagConstraints.Anchor.EAST;
		constraints.fill                   = LogoGridBagConstraints.HORIZONTAL;
		// Starts at -1 so that the first increment places the name row at gridy 0; each new row
		// increments before use.
		int gridy = -1;
		
		constraints.gridx                  = 0;
		gridy++;
		constraints.gridy                  = gridy;
		add(name, constraints);
		
		constraints.gridx                  = 1;
		constraints.gridwidth              = 2;
		
		add(deviceNameTextField, constraints);
		constraints.gridx                  = 0;
		gridy++;
		constraints.gridy                  = gridy;
		constraints.gridwidth              = 4;
		add(acceptAllCheckBox, constraints);
		
		constraints.gridx                  = 0;
		gridy++;
		constraints.gridy                  = gridy;
		constraints.gridwidth              = 1;
		add(ip, constraints);
		
		constraints.gridx                  = 1;
		constraints.gridwidth              = 2;
		add(ipTextField, constraints);
		
		constraints.gridx                  = 0;
		gridy++;
		constraints.gridy                  = gridy;
		constraints.gridwidth              = 1;
		add(tsap, constraints);
		// Both labels go into the same cell at column 0; showHideComponents keeps only one of them
		// visible.
		add(port, constraints);
		
		constraints.gridx                  = 1;
		add(propertyTextField, constraints);
		
		if(!Global.isIDECProduct())
		{
			constraints.gridx                  = 1;
			gridy++;
			constraints.gridy                  = gridy;
			constraints.gridwidth              = 4;
			add(opCheckBox, constraints);
		}
		
		// The ButtonGroup keeps the client and server buttons mutually exclusive.
		ButtonGroup connectionGroup = new ButtonGroup();
		connectionGroup.add(clientRadioBtn);
		connectionGroup.add(serverRadioBtn);
		gridy++;
		constraints.gridy                  = gridy;
		constraints.gridwidth              = 1;
		constraints.gridx                  = 0;
		// Glue fills column 0 so the radio buttons line up under the input fields in columns 1 and
		// 2.
		add(Box.createGlue(), constraints);
		constraints.gridx                  = 1;
		add(clientRadioBtn, constraints);	
		constraints.gridx                  = 2;
		add(serverRadioBtn, constraints);
		
	}

	public void loadFieldContents() throws ProgramException 
	{
		
		super.loadFieldContents();
		
		String deviceName = device.getName();
		
		deviceNameTextField.setToolTipText(deviceName);
		// The tooltip keeps the full name, while the field shows the name as Util.getDisplayText
		// fits it to the field's preferred width in labelFont.
		deviceNameTextField.setText(Util.getDisplayText(deviceName, labelFont, 
											deviceNameTextField.getPreferredSize().width));
		
		ipTextField.setIP(device.getNetworkConfiguration().getIPAddress());
		
		if(conn != null)
		{
			propertyTextField.setText(conn.getLocalTsap());
			clientRadioBtn.setSelected(conn.isClient());
			serverRadioBtn.setSelected(!conn.isClient());
			// The OP box is derived from the stored TSAP rather than a separate flag: it is
			// checked exactly when the local TSAP equals OP_TSAP.
			opCheckBox.setSelected(OP_TSAP.equals(conn.getLocalTsap()));
			// Calling setSelected here fires the accept-all listener when the state changes, so
			// the IP field's editability follows the loaded value.
			acceptAllCheckBox.setSelected(isForAcceptAll());
			if(conn.isModBusConnection())
			{
				updateModbusStatus();
			}
		}else
		{
			clientRadioBtn.setSelected(false);
			serverRadioBtn.setSelected(true);
		}
		
	}

	/**
	 * Returns true at the first field found to differ from the stored connection or device. The
	 * order of checks only affects which test triggers the result, not the result itself.
	 */
	public boolean checkChanged() 
	{
		
		if(conn.isClient() && !clientRadioBtn.isSelected())
		{
			return true;
		}
		
		if(isForServerConnection() && !acceptAllCheckBox.isSelected())
		{
			return true;
		}
		
		if(!device.getIpAddress().equals(ipTextField.getIP()))
		{
			return true;
		}
		
		// An empty stored TSAP counts as changed only when the field is non-empty; otherwise the
		// stored and typed strings are compared, which avoids calling equals on null.
		if(conn.isS7Connection() && (Util.isEmptyString(conn.getLocalTsap())
				? !Util.isEmptyString(propertyTextField.getText())
				: !conn.getLocalTsap().equals(propertyTextField.getText())))
		{
			return true;
		}
		
		if(conn.isModBusConnection())
		{
			// Compares text with text. Example: a stored port 502 and field "502" count as
			// unchanged, while "0502" counts as changed; the ASSIGNED_PORT marker never counts as
			// changed.
			if(!propertyTextField.getText().equals(ASSIGNED_PORT) &&  
					!(conn.getLocalPortNr() + "").equals(propertyTextField.getText()))
			{
				return true;
			}
		}
		
		return false;
		
	}


	// Checks whether the remote device already has another slave connection
	// with the given peer ip (the counterpart of this connection is skipped).
	private boolean isSlaveNormalConflict(String ip)
	{
		
		// Returns false when conn has no remote device, so there is nothing to scan.
		IEthernetDevice remote = this.conn.getRemoteDevice();
		
		if(remote == null)
		{
			return false;
		}
		
		Iterator connIterator = 
			remote.getNetworkConfiguration().getEthernetConnections().iterator();
		// The remote side's own counterpart of this connection is looked up so that the loop can
		// skip it by identity.
		EthernetConnection remoteConn = 
			NetworkConnectionManager.getInstance().
						getConnectionById(remote, device, conn.getRemoteConnectionID());
		
		while(connIterator.hasNext())
		{
			// This local variable shadows the conn field within the loop; the ip parameter
			// likewise shadows the ip label.
			EthernetConnection conn = (EthernetConnection) connIterator.next();
			if(conn != remoteConn && !Util.isEmptyString(ip)
					&& ip.equals(conn.getRemoteIP()) && conn.isForSlave())
			{
				return true;
			}
		}
		
		return false;
		
	}
	
	/**
	 * Checks run in order and stop at the first failure. Each failure displays a LogoError and
	 * returns false before the superclass check runs.
	 */
	public boolean checkFieldContents() 
	{
		
		String ipAddress = ipTextField.getIP();
		
		// An IP is required unless accept-all is checked; either an empty value or one that
		// isIPAddressLegal rejects fails.
		if(!acceptAllCheckBox.isSelected()
				&& (Util.isEmptyString(ipAddress) || 
						!IPAddressJTextField.isIPAddressLegal(ipAddress)))
		{
			new LogoError(null, "ethernet.ipAndConnectionPanel.wrongAddressInConnection", 
					"You must enter a correct IP.", 2, 0).display();
			return false;
		}
		
		IEthernetDevice remoteDevice = NetworkProject.getInstance().findDeviceByID(conn.getRemoteDeviceId());
		
		// Rejects an address equal to the IP of the remote device in the project; the message
		// names the connection by a localized prefix plus conn's ID.
		if (remoteDevice != null
				&& remoteDevice.getNetworkConfiguration().getIPAddress().equals(ipAddress))
		{
			String targetRemote = Language.getString("dialog.options.color.connection", "Connection") 
										+ String.valueOf(conn.getID());
			new LogoError(null, "ethernet.ethernetConfigurePanel.moduleIpConflictWithAcceptIp", 
					"The module IP address can't be the same as the accept IP address.",
					new Object[]{targetRemote}, 2, 0).display();
			return false;
		}
		
		if(!Util.isEmptyString(ipAddress) && isSlaveNormalConflict(ipAddress))
		{
			new LogoError(null, "ethernet.networkConfigPanel.clientServerConflict", 
					"You can not specify an IP address as both slave and server, \nPlease choose another IP address.", 
					2, 0).display();
			return false;
		}
		
		String propertyVal = propertyTextField.getText();
		
		if(conn.isS7Connection())
		{
			// The TSAP is validated only when the field is visible and editable, so TSAPs that are
			// hidden or locked (for example for LOGO! devices or dynamic connections) are accepted
			// as they are. Legality depends on the client flag.
			if(propertyTextField.isVisible() && propertyTextField.isEditable() &&
					!EthernetConnectionUtil.isTSAPLegal(propertyVal, conn.isClient()))
			{
				new LogoError(null, "ethernet.connectionConfigurePanel.illegalTsap", 
						"You must enter a correct TSAP.", 2, 0).display();
				return false;
			}
		}else if(conn.isModBusConnection() && !propertyVal.equals(ASSIGNED_PORT))
		{
			try
			{
				
				// Integer.parseInt throws NumberFormatException for empty or non-numeric text
				// (e.g. "abc"); the catch below turns that into the same port error as an
				// out-of-range number.
				int portnumber = Integer.parseInt(propertyVal);
				
				if(!EthernetConnectionUtil.isPortNrLegal(portnumber))
				{
					new LogoError(null, "ethernet.modbusConnectionConfigurePanel.illegalPort", 
							"You must enter a correct port number.", 2, 0).display();
					return false;
				}
				
			}catch(Exception e)
			{
				new LogoError(null, "ethernet.modbusConnectionConfigurePanel.illegalPort", 
						"You must enter a correct port number.", 2, 0).display();
				return false;
			}
		}
		
		return super.checkFieldContents();
		
	}

	/**
	 * storeFieldContents parses the port without a catch, so it relies on checkFieldContents
	 * having accepted the field first.
	 */
	public void storeFieldContents() 
	{
		
		if(!acceptAllCheckBox.isSelected())
		{
			device.getNetworkConfiguration().setIPAddress(ipTextField.getIP());
		}else
		{
			// Accept-all is stored as a null IP on the device's network configuration, which is
			// why isForAcceptAll tests for an empty device IP.
			device.getNetworkConfiguration().setIPAddress(null);
		}
		
		conn.setClient(clientRadioBtn.isSelected());
		
		if(conn.isS7Connection())
		{
			conn.setLocalTsap(propertyTextField.getText());
		}else if(conn.isModBusConnection())
		{
			// Here the port text is trimmed before parsing and before the comparison with
			// ASSIGNED_PORT, unlike in checkFieldContents.
			String propertyVal = propertyTextField.getText().trim();
			if(!propertyVal.equals(ASSIGNED_PORT))
			{
				conn.setLocalPortNr(Integer.parseInt(propertyVal));
			}
		}
		
		super.storeFieldContents();
		
	}
	
	protected void addAcceptAllOptionChangeHandle(ItemListener lst)
	{
		acceptAllCheckBox.addItemListener(lst);
	}
	
	protected void addClientServerChangeListner(
			ClientServerChangeListner lst) {
		csOptionChangeLst.add(lst);
	}
	
	/**
	 * Each call returns a new handle tied to this panel's device and radio buttons. Once
	 * registered on another panel through addClientServerChangeListner, it receives that panel's
	 * role events.
	 */
	protected ClientServerChangeListner getClientServerChangeListner()
	{
		return new ClientServerChangeHandle();
	}
	
	private class ClientServerChangeHandle extends ClientServerChangeListner
	{

		/**
		 * Events from this panel's own device are ignored. For any other device the opposite role
		 * is selected here. For example, another device switching to client makes this panel show
		 * server.
		 */
		void stateChanged(ClientServerChangeEvent event) 
		{
			
			 ClientServerChangeSource eventSource = 
				 	event.getSource();
			 
			 String sourceId = eventSource.getDeviceId();
			 boolean isClient = eventSource.isClient();
			 
			 boolean isLocalSource = device.getID().equals(sourceId);
			 
			 if(!isLocalSource)
			 {
				 
				 if(isClient)
				 {
					 clientRadioBtn.setSelected(false);
					 serverRadioBtn.setSelected(true);
				 }else
				 {
					 clientRadioBtn.setSelected(true);
					 serverRadioBtn.setSelected(false);
				 }
				 
			 }
			
		}
		
	}
	
	/**
	 * Styles a field as editable (white background, the device name field's normal foreground) or
	 * read-only (bgColor background, gray text).
	 */
	private void setEditable(JTextField comp, boolean editable)
	{
		
		comp.setEditable(editable);
		
		comp.setBackground(editable ? Color.WHITE : bgColor);
		
		comp.setForeground(editable ? deviceNameTextField.getForeground() : Color.GRAY);
		
	}
	
	/**
	 * Captures the device ID at construction, so later changes to the device's ID aren't reflected
	 * in an event already built.
	 */
	protected static class ClientServerChangeSource
	{
		
		private String deviceId;
		
		private boolean isClient;
		
		public ClientServerChangeSource(IEthernetDevice device,
				boolean isClient) {
			super();
			this.deviceId = device.getID();
			this.isClient = isClient;
		}

		public String getDeviceId() {
			return deviceId;
		}

		public boolean isClient() {
			return isClient;
		}
		
		
		
	}
	
	protected static class ClientServerChangeEvent extends ChangeEvent
	{

		private static final long serialVersionUID = -7900888080547437059L;

		public ClientServerChangeEvent(ClientServerChangeSource source) {
			super(source);
		}

		@Override
		public ClientServerChangeSource getSource() {
			
			return (ClientServerChangeSource) super.getSource();
		}
		
	}
	
	/**
	 * Bridges the generic ChangeListener interface to the typed overload: only
	 * ClientServerChangeEvent instances are forwarded, and any other ChangeEvent is ignored.
	 */
	protected abstract static class ClientServerChangeListner implements ChangeListener
	{

		abstract void stateChanged(ClientServerChangeEvent e);

		public final void stateChanged(ChangeEvent e) {
			
			if(e instanceof ClientServerChangeEvent )
			{
				stateChanged((ClientServerChangeEvent)e);
			}
		}
		
	}
	
	
	/**
	 * Has no effect for S7 connections. For a client, the port is shown as the read-only
	 * ASSIGNED_PORT marker. For a server, the stored local port is shown, with a different value
	 * when it is above 0xFFFF (65535). A Logo8Update1Device then shows its configuration's server
	 * port and stays read-only. A Modbus or non-project device shows the text "502" from OP_PORT.
	 * Any other device type throws a RuntimeException. Server connections not created by the user
	 * are locked in every case.
	 */
	public void updateModbusStatus()
	{
		
		if(conn.isS7Connection())
		{
			return;
		}

		if(clientRadioBtn.isSelected())
		{	
			propertyTextField.setText(ASSIGNED_PORT);
			setEditable(propertyTextField, false);
		} else
		{
			// Editability is set first so that the device-specific branches below and the
			// isNotCreateByUser check can lock the field again afterwards.
			setEditable(propertyTextField, true);
			if (device instanceof Logo8Update1Device) {
				NetworkConfiguration nc = device.getNetworkConfiguration();
				propertyTextField.setText((conn.getLocalPortNr() > 0xFFFF) ?
						("" + nc.getLocalServerPort(conn)) : ("" + conn.getLocalPortNr()));

				setEditable(propertyTextField, false);
			}
			else if (device instanceof ModbusDevice || device instanceof NonProjectDevice) {
				propertyTextField.setText(conn.getLocalPortNr() > 0xFFFF ? "" + OP_PORT : "" + conn.getLocalPortNr());
			} else {
				throw new RuntimeException("Not support");
			}
			if (conn.isNotCreateByUser()) {
				setEditable(propertyTextField, false);
			}
		}
	}
}
