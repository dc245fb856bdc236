/*
 * Swing form that shows and edits one Ethernet connection as seen from one device: its name, IP
 * address, TSAP, client or server role, the OP option and the accept-all option. The constructor
 * stores the connection and device, then builds the form in a fixed order: layout, listeners,
 * look, visibility, editability. Visibility and editability depend on the connection's role, on
 * whether the user created it, and on the device type. The DataInputPanel methods then run as
 * load, change check, validation and store. Clicks on the role buttons are sent to registered
 * listeners, and a ClientServerChangeHandle selects the opposite role when the event comes from a
 * different device.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagConstraints;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagLayout;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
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

public class BasicConnectionInfoPanel extends DataInputPanel {

	private static final long serialVersionUID = -4285036436132019711L;

	/**
	 * Connection being edited; its role, TSAP and remote device decide which rows are shown and
	 * which can be edited.
	 */
	private EthernetConnection conn;
	
	/**
	 * Device whose side of the connection is shown; its type (LogoDevice or NonProjectDevice),
	 * name and IP select the form state, and storeFieldContents writes the IP back into its
	 * network configuration.
	 */
	private IEthernetDevice device;

	// components
	private JLabel name = new JLabel(Language
			.getString("ethernet.BasicConnectionInfoPanel.deviceName",
					"Device Name:"));

	private JLabel ip = new JLabel(Language.getString(
			"ethernet.ethernetConfigurePanel.ipAddressPanel", "IP Address:"));

	private JLabel tsap = new JLabel(Language.getString(
			"ethernet.BasicConnectionInfoPanel.tsap", "TSAP:"));

	private JTextField deviceNameTextField = new JTextField();

	private JTextField tsapTextField = new JTextField();

	private IPAddressJTextField ipTextField = new IPAddressJTextField();

	private JRadioButton clientRadioBtn = new JRadioButton(Language
			.getString("ethernet.connectionConfigurePanel.client", "Client"));

	private JRadioButton serverRadioBtn = new JRadioButton(Language
			.getString("ethernet.connectionConfigurePanel.server", "Server"));

	private JCheckBox opCheckBox = new JCheckBox(Language
			.getString("ethernet.connectionConfigurePanel.op",
					"Connect with an Operator Panel (OP)"));

	private JCheckBox acceptAllCheckBox = new JCheckBox(Language
			.getString("ethernet.connectionConfigurePanel.acceptAllRequests",
					"Accept all connection requests"));
	
	/**
	 * Local TSAP that marks a connection to an Operator Panel; loadFieldContents ticks the OP box
	 * when the stored TSAP equals it.
	 */
	private final String OP_TSAP = Global.OP_TSAP;
	
	/**
	 * Notified on every click of either role button; filled through addClientServerChangeListner.
	 */
	private List<ClientServerChangeListner> csOptionChangeLst = new ArrayList<ClientServerChangeListner>();

	// colors
	private Color bgColor = new Color(0xe2e2e2);

	// fonts
	private Font labelFont = new Font("Arial unicode", Font.PLAIN, 12);


	public BasicConnectionInfoPanel(EthernetConnection conn,
			IEthernetDevice device) {
		this.conn = conn;
		this.device = device;

		// Must run after both fields are set, because the visibility and editability checks read
		// conn and device.
		initUI();
	}
	
	/**
	 * True only for a user-created server connection whose remote id resolves to no device or to a
	 * NonProjectDevice; a user-created server whose remote is a project LogoDevice gives false.
	 */
	private boolean isForServerConnection(){
		IEthernetDevice remoteDevice = NetworkProject.getInstance().findDeviceByID(conn.getRemoteDeviceId());
		
		if(conn.isClient() || conn.isNotCreateByUser()){
			return false;
		}
		
		if(remoteDevice!= null && !(remoteDevice instanceof NonProjectDevice)){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Mirror of isForServerConnection for the client role: the connection must be a user-created
	 * client with no remote device or only a non-project one.
	 */
	private boolean isForClientConnection(){
		IEthernetDevice remoteDevice = NetworkProject.getInstance().findDeviceByID(conn.getRemoteDeviceId());
		
		if(!conn.isClient() || conn.isNotCreateByUser()){
			return false;
		}
		
		if(remoteDevice!= null && !(remoteDevice instanceof NonProjectDevice)){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Builds the remote-side view with createFakeConnection. It is true only when that view is not
	 * a client, the connection was created by the user, and the device shown here is a
	 * NonProjectDevice.
	 */
	private boolean isRemoteForServerConnection(){
		EthernetConnection remoteConn = EthernetConnectionUtil.createFakeConnection(conn, device);
		return (remoteConn.isClient() || conn.isNotCreateByUser() || ((device instanceof NonProjectDevice) == false)) ? false: true;
	}
	
	/**
	 * enableDisableComponents runs after initLookAndFeel because it repaints editable fields white
	 * over the grey background set there; reversing the order would leave editable fields grey.
	 */
	private void initUI() {
		layoutComponents();

		this.initComponentHandles();

		// look and feel
		initLookAndFeel();

		showHideComponents();

		enableDisableComponents();

	}

	private void initComponentHandles() {
		// Ticking the box puts OP_TSAP in the TSAP field. Unticking restores the stored local
		// TSAP, unless that TSAP is null or is itself the OP TSAP; in those cases a TSAP for this
		// connection id comes from NetworkConnectionManager. Swing also fires this listener on
		// setSelected, so loadFieldContents triggers it.
		this.opCheckBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					tsapTextField.setText(OP_TSAP);
				} else if(conn.getLocalTsap() != null && !conn.getLocalTsap().equals(OP_TSAP)){
					tsapTextField.setText(conn.getLocalTsap());
				} else {
					tsapTextField.setText(NetworkConnectionManager.getInstance().getTsap(conn.getID()));
				}
			}

		});

		// Ticking accept-all locks the IP field with the grey background, and unticking makes it
		// editable and white. Because setSelected fires this too, loadFieldContents can override
		// the IP editability chosen by enableDisableComponents.
		this.acceptAllCheckBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					ipTextField.setEditable(false);
					ipTextField.setBackground(bgColor);
				} else {
					ipTextField.setEditable(true);
					ipTextField.setBackground(Color.white);
				}
			}

		});

		// client and server radio buttons trigger other radio buttons
		this.clientRadioBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Action events come from user clicks, not from setSelected, so the role updates
				// made by loadFieldContents and ClientServerChangeHandle do not rebroadcast and
				// cannot loop. This event carries the device and true for client.
				if (csOptionChangeLst.size() > 0) {
					ClientServerChangeEvent event = new ClientServerChangeEvent(
							new ClientServerChangeSource(device, true));
					for (ClientServerChangeListner lst : csOptionChangeLst) {
						lst.stateChanged(event);
					}
				}
			}

		});

		this.serverRadioBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Same broadcast as the client button, with false marking the server role.
				if (csOptionChangeLst.size() > 0) {
					ClientServerChangeEvent event = new ClientServerChangeEvent(
							new ClientServerChangeSource(device, false));
					for (ClientServerChangeListner lst : csOptionChangeLst) {
						lst.stateChanged(event);
					}
				}
			}

		});

	}
	
	/**
	 * True when the device shown is a NonProjectDevice and the connection is a user-created
	 * server.
	 */
	private boolean isRemoteForClientConnection(){
		return (device instanceof NonProjectDevice) && (!conn.isClient()) && (!conn.isNotCreateByUser());
	}

	/**
	 * True only in the remote-server case when the connection has a local TSAP but the device has
	 * no IP. An empty IP is what storeFieldContents writes when accept-all is ticked, so this
	 * reads that choice back.
	 */
	private boolean isForAcceptAll(){
		if(isRemoteForServerConnection()){
			if(Util.isEmptyString(conn.getLocalTsap())){
				return false;
			}
			
			return Util.isEmptyString( device.getIpAddress());
		}
		return false;
	}
	
	/**
	 * Everything starts read-only. The IP becomes editable only in the remote-client case, or in
	 * the remote-server case without accept-all.
	 */
	private void enableDisableComponents() {
		this.deviceNameTextField.setEditable(false);
		
		this.ipTextField.setEditable(false);
		if((isRemoteForServerConnection() && !isForAcceptAll()) || isRemoteForClientConnection()){
			this.ipTextField.setEditable(true);
			ipTextField.setBackground(Color.white);
		}
		
		// The TSAP is locked and greyed for any LogoDevice, and for a NonProjectDevice outside
		// both remote cases; otherwise it stays editable on white.
		if((device instanceof LogoDevice) || 
				((device instanceof NonProjectDevice) && !(isRemoteForServerConnection() || isRemoteForClientConnection()))){
			this.tsapTextField.setEditable(false);
			this.tsapTextField.setForeground(Color.gray);
			tsap.setForeground(Color.gray);
		} else{
			tsapTextField.setBackground(Color.white);
		}

		// A NonProjectDevice alone disables both role buttons, as does any connection not created
		// by the user.
		if((conn.isNotCreateByUser())
				|| isRemoteForServerConnection() || isForServerConnection() || (device instanceof NonProjectDevice) 
				|| isForClientConnection()){
			clientRadioBtn.setEnabled(false);
			serverRadioBtn.setEnabled(false);
		}
		
		// Dynamic, OP, remote non-project and LOGO-to-LOGO connections also keep a fixed role.
		if(EthernetConnectionUtil
				.isForDynamicConnectionForDevice(device, conn)
				|| EthernetConnectionUtil.isRemoteForDynamic(conn) || EthernetConnectionUtil.isConnectToOP(conn)
				|| EthernetConnectionUtil.isRemoteNonPrjectDevice(conn)
				|| ((device instanceof LogoDevice) && (conn.getRemoteDevice() instanceof LogoDevice))
				) {
			clientRadioBtn.setEnabled(false);
			serverRadioBtn.setEnabled(false);
		}
		
		// On a LOGO device that already has an OP connection, only the connection that goes to the
		// OP keeps a usable OP box.
		if(device instanceof LogoDevice && ((LogoDevice)device).isOPConnected() && !EthernetConnectionUtil.isConnectToOP(conn)){
			opCheckBox.setEnabled(false);
		}
		
	}

	/**
	 * All optional rows start hidden, and each case below only turns rows on.
	 */
	private void showHideComponents() {
		this.opCheckBox.setVisible(false);
		this.acceptAllCheckBox.setVisible(false);

		this.ip.setVisible(false);
		this.ipTextField.setVisible(false);
		// The IP row shows when the device has an IP or either remote case applies, so a remote
		// device with an empty accept-all IP still shows it.
		if(!Util.isEmptyString(device.getIpAddress()) || isRemoteForServerConnection() || isRemoteForClientConnection()){
			this.ip.setVisible(true);
			this.ipTextField.setVisible(true);
		}

		// Non-project or unnamed devices get no name row.
		if((device instanceof NonProjectDevice) || (Util.isEmptyString(device.getName()))){
			this.name.setVisible(false);
			this.deviceNameTextField.setVisible(false);
		}

		// Dynamic and slave connections have no TSAP row.
		if(EthernetConnectionUtil
				.isForDynamicConnectionForDevice(device, conn)
				|| conn.isForSlave()) {
			this.tsap.setVisible(false);
			this.tsapTextField.setVisible(false);
		}
		if(isForServerConnection()){
			this.opCheckBox.setVisible(true);
		}
		
		if(isRemoteForServerConnection()){
			this.acceptAllCheckBox.setVisible(true);
		}

	}

	
	private void initLookAndFeel() {

		// fonts
		this.deviceNameTextField.setFont(this.labelFont);
		this.ipTextField.setFont(this.labelFont);
		this.tsapTextField.setFont(this.labelFont);

		this.clientRadioBtn.setFont(this.labelFont);
		this.serverRadioBtn.setFont(this.labelFont);

		// colors
		this.setBackground(this.bgColor);
		this.deviceNameTextField.setBackground(this.bgColor);
		this.ipTextField.setBackground(this.bgColor);
		this.tsapTextField.setBackground(this.bgColor);
		this.opCheckBox.setBackground(this.bgColor);
		this.acceptAllCheckBox.setBackground(this.bgColor);
		this.clientRadioBtn.setBackground(this.bgColor);
		this.serverRadioBtn.setBackground(this.bgColor);
	}

	/**
	 * name, label ip, textfield acceptAllCheckBox, op
	 */
	private void layoutComponents() {

		// label and text fields
		this.name.setHorizontalAlignment(SwingConstants.RIGHT);
		this.ip.setHorizontalAlignment(SwingConstants.RIGHT);
		this.tsap.setHorizontalAlignment(SwingConstants.RIGHT);

		this.name.setFont(this.labelFont);
		this.ip.setFont(this.labelFont);
		this.tsap.setFont(this.labelFont);

		// The rows are name, accept-all, IP, TSAP, OP and role buttons. gridy starts at -1 and is
		// raised before each row, so the first row is 0. The constraints object is reused, so
		// gridwidth must be reset per row or the previous value carries over.
		this.setLayout(new LogoGridBagLayout());
		LogoGridBagConstraints constraints = new LogoGridBagConstraints();
		constraints.anchor = LogoGridBagConstraints.Anchor.EAST;
		constraints.fill = LogoGridBagConstraints.HORIZONTAL;

		int gridy = -1;
		constraints.gridx = 0;
		gridy++;
		constraints.gridy = gridy;
		this.add(this.name, constraints);

		constraints.gridx = 1;
		constraints.gridwidth = 2;
		this.add(this.deviceNameTextField, constraints);

		// accept all check box
		constraints.gridx = 0;
		gridy++;
		constraints.gridy = gridy;
		constraints.gridwidth = 4;
		this.add(this.acceptAllCheckBox, constraints);

		constraints.gridx = 0;
		gridy++;
		constraints.gridy = gridy;
		// Resets the width of 4 left by the accept-all row.
		constraints.gridwidth = 1;
		this.add(this.ip, constraints);

		constraints.gridx = 1;
		constraints.gridwidth = 2;
		this.add(this.ipTextField, constraints);

		constraints.gridx = 0;
		gridy++;
		constraints.gridy = gridy;
		constraints.gridwidth = 1;
		this.add(this.tsap, constraints);

		constraints.gridx = 1;
		// Unlike the name and IP fields, the TSAP field keeps a width of 1 column.
		this.add(this.tsapTextField, constraints);

		// op check box
		constraints.gridx = 1;
		// The OP box starts in column 1, under the text fields.
		gridy++;
		constraints.gridy = gridy;
		constraints.gridwidth = 4;
		this.add(this.opCheckBox, constraints);

		// client and server radio buttons
		ButtonGroup connectionGroup = new ButtonGroup();
		// The ButtonGroup keeps the two role buttons mutually exclusive.
		connectionGroup.add(this.clientRadioBtn);
		connectionGroup.add(this.serverRadioBtn);

		gridy++;
		constraints.gridy = gridy;

		constraints.gridwidth = 1;
		constraints.gridx = 0;
		// Glue fills column 0 so the radio buttons sit in columns 1 and 2 under the fields.
		this.add(Box.createGlue(), constraints);

		constraints.gridx = 1;
		this.add(this.clientRadioBtn, constraints);

		constraints.gridx = 2;
		this.add(this.serverRadioBtn, constraints);

	}

	@Override
	public void loadFieldContents() throws ProgramException {
		super.loadFieldContents();
		
		String deviceName = device.getName();
		// Names longer than 12 characters are cut to the first 12 plus "...", so a 15-character
		// name shows 12 characters and the dots. The name field is never stored back.
		if(deviceName.length()> 12){
			deviceName = deviceName.substring(0, 12)+"...";
		}

		this.deviceNameTextField.setText(deviceName);

		this.ipTextField.setIP(this.device.getNetworkConfiguration()
				.getIPAddress());

		// Without a connection, the server role is preselected.
		if (conn != null) {
			this.tsapTextField.setText(conn.getLocalTsap());
			this.clientRadioBtn.setSelected(conn.isClient());
			this.serverRadioBtn.setSelected(!conn.isClient());
			// set the op check box and accept all checkbox
			this.opCheckBox.setSelected(OP_TSAP.equals(conn.getLocalTsap()));
			this.acceptAllCheckBox.setSelected(isForAcceptAll());
		} else {
			// initialize the client and server option
			this.clientRadioBtn.setSelected(false);
			this.serverRadioBtn.setSelected(true);
		}
	}

	@Override
	public boolean checkChanged() {
		// && binds tighter than ||, so this reports a change when a client connection no longer
		// has client selected, or when a server connection has accept-all unticked.
		if(((conn.isClient()) && (!clientRadioBtn.isSelected()) 
				|| (isForServerConnection()) && !acceptAllCheckBox.isSelected())){
			return true;
		}
		// A null stored TSAP compares as "", so an untouched empty field does not count as a
		// change.
		if(!tsapTextField.getText().equals(conn.getLocalTsap() == null ? "" : conn.getLocalTsap())){
			return true;
		}
		
		if(!device.getIpAddress().equals(ipTextField.getIP())){
			return true;
		}	
		return false;
	}
	
	/**
	 * Scans the remote device's connections, skipping this connection's counterpart found by its
	 * remote connection id. It returns true if any other slave connection there targets the same
	 * IP.
	 */
	private boolean isSlaveNormalConflict(String ip){
		IEthernetDevice remote = conn.getRemoteDevice();
		if(remote == null){
			return false;
		}
		
		Iterator connIterator = remote.getNetworkConfiguration().getEthernetConnections().iterator();
		EthernetConnection tempConn;
		EthernetConnection remoteConn = NetworkConnectionManager.getInstance().
				getConnectionById(remote, device, conn.getRemoteConnectionID());
		
		while(connIterator.hasNext()){
			tempConn = (EthernetConnection)connIterator.next();
			// This is an identity comparison; if the counterpart lookup finds nothing, no
			// connection is skipped.
			if(tempConn == remoteConn){
				continue;
			}
			if(!Util.isEmptyString(ip) && ip.equals(tempConn.getRemoteIP()) &&
				tempConn.isForSlave() 	){
				return true;
			}
		}
		
		return false;
	}

	@Override
	public boolean checkFieldContents() {
		// check the ip address
		String ipAddress = ipTextField.getIP();

		// The IP is validated only when it differs from the device's current IP, so an unchanged
		// IP passes even when empty. Each check shows its error and returns false at the first
		// failure.
		if (!device.getIpAddress().equals(ipAddress)
				&& (Util.isEmptyString(ipAddress) || (!IPAddressJTextField.isIPAddressLegal(ipAddress)))) {
			new LogoError(
					null,
					"ethernet.ipAndConnectionPanel.wrongAddressInConnection",
					"You must enter a correct IP.", 2,
					0).display();
			return false;
		}

		IEthernetDevice remoteDevice = NetworkProject.getInstance().findDeviceByID(conn.getRemoteDeviceId());
		// The entered IP may not equal the remote device's own IP; the message receives
		// "Connection" plus the connection id.
		if (remoteDevice != null
				&& remoteDevice.getNetworkConfiguration().getIPAddress()
						.equals(ipAddress)) {
			String targetRemote = Language.getString(
					"dialog.options.color.connection", "Connection")
					+ String.valueOf(conn.getID());

			new LogoError(
					null,
					"ethernet.ethernetConfigurePanel.moduleIpConflictWithAcceptIp",
					"The module IP address can't be the same as the accept IP address.",
					new Object[] { targetRemote }, 2,
					0).display();
			return false;
			
		}
		
		if (!Util.isEmptyString(ipAddress)
				&& this.isSlaveNormalConflict(ipAddress)){
			new LogoError(
					null,
					"ethernet.networkConfigPanel.clientServerConflict",
					"You can not specify an IP address as both slave and server, \nPlease choose another IP address.",
					2, 0).display();
			return false;
		}
		
		String tsapNumber = tsapTextField.getText();
		// The TSAP is validated only when visible and editable, so hidden or locked fields pass
		// whatever text they hold. Legality uses the stored client flag, not the radio buttons.
		if (tsapTextField.isVisible() && tsapTextField.isEditable()
				&& !EthernetConnectionUtil.isTSAPLegal(tsapNumber, conn.isClient())) {
			new LogoError(null, "ethernet.connectionConfigurePanel.illegalTsap",
					"You must enter a correct TSAP.", 2,
					0).display();
			return false;
		}
		// The parent's checks run only after all checks here pass.
		return super.checkFieldContents();
	}

	@Override
	public void storeFieldContents() {
		// With accept-all ticked, an empty IP is stored, which isForAcceptAll later reads back as
		// accept-all.
		if (!this.acceptAllCheckBox.isSelected()) {
			this.device.getNetworkConfiguration().setIPAddress(
					this.ipTextField.getIP());
		} else {
			this.device.getNetworkConfiguration().setIPAddress("");
		}
		
		this.conn.setClient(this.clientRadioBtn.isSelected());
		this.conn.setLocalTsap(this.tsapTextField.getText());
		
		super.storeFieldContents();
	}

	/**
	 * Lets outside code react to the accept-all box alongside the internal listener.
	 */
	protected void addAcceptAllOptionChangeHandle(ItemListener lst) {
		this.acceptAllCheckBox.addItemListener(lst);
	}

	protected void addClientServerChangeListner(ClientServerChangeListner lst) {
		this.csOptionChangeLst.add(lst);
	}

	/**
	 * when the client radio button is selected the server radio should also
	 * selected, etc
	 */
	protected ClientServerChangeListner getClientServerChangeListner() {
		return new ClientServerChangeHandle();
	}

	/**
	 * Ignores events from its own device. For another device it selects the opposite role, so a
	 * remote client makes this side a server. It uses setSelected, so no new click event is
	 * broadcast.
	 */
	private class ClientServerChangeHandle extends ClientServerChangeListner {

		@Override
		void stateChanged(ClientServerChangeEvent event) {
			ClientServerChangeSource eventSource = event.getSource();
			String sourceId = eventSource.getDeviceId();
			boolean isClient = eventSource.isClient();

			boolean isLocalSource = device.getID().equals(sourceId);
			// handle for the remote side in device manager
			if (!isLocalSource) {
				if (isClient) {
					clientRadioBtn.setSelected(false);
					serverRadioBtn.setSelected(true);
				} else {
					clientRadioBtn.setSelected(true);
					serverRadioBtn.setSelected(false);
				}
			}
		}

	}

	

	/**
	 * Holds the id of the clicked device, taken at construction, and the role chosen there.
	 */
	protected static class ClientServerChangeSource {
		private String deviceId;

		private boolean isClient;

		public ClientServerChangeSource(IEthernetDevice device, boolean isClient) {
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

	/**
	 * Narrows getSource so listeners get the device id and role without a cast.
	 */
	protected static class ClientServerChangeEvent extends ChangeEvent {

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
	 * The public ChangeListener method is final and forwards only ClientServerChangeEvent
	 * instances to the abstract overload; other ChangeEvents are ignored.
	 */
	protected static abstract class ClientServerChangeListner implements
			ChangeListener {

		abstract void stateChanged(ClientServerChangeEvent event);

		@Override
		public final void stateChanged(ChangeEvent e) {
			if (e instanceof ClientServerChangeEvent)
				this.stateChanged((ClientServerChangeEvent) e);
		}
	}

}
