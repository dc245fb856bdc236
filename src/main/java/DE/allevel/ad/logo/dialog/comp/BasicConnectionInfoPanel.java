/*
 * Builds a panel that shows and edits the basic addressing of one Ethernet connection of one
 * device: the device name, the IP address, an S7 TSAP or a Modbus port, the client/server role and
 * two option check boxes. The constructor runs initUI, which lays out the components, installs
 * listeners, applies grey styling, and then decides from the connection and device kind what is
 * visible and editable. The overridden loadFieldContents, checkFieldContents, checkChanged and
 * storeFieldContents fill the fields, validate them, compare them and write them back into the
 * device's network configuration and the connection. Role clicks are broadcast as
 * ClientServerChangeEvent to registered listeners, and a ClientServerChangeHandle from this panel
 * selects the opposite role when the event comes from another device.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.Logo8Update1Device;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.ModbusDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <h1 class="englishTitle">Basic connection info panel, used to show basic network connection information of the device</h1>
 * <h1 class="chineseTitle">基本连接信息选项卡，包含了设备的IP和Tsap等配置信息</h1>
 */
public class BasicConnectionInfoPanel extends DataInputPanel {

	/** The serial version identifier. */
	private static final long serialVersionUID = -4285036436132019711L;

	/** The connection configuration. */
	private EthernetConnection conn;

	/** The network device which this connection is from. */
	private IEthernetDevice device;

	/** The name label. */
	private JLabel name = new JLabel(
			Language.getString("ethernet.BasicConnectionInfoPanel.deviceName", "Device Name:"));

	/** The ip address label. */
	private JLabel ip = new JLabel(Language.getString("ethernet.ethernetConfigurePanel.ipAddressPanel", "IP Address:"));

	/** The tsap label. */
	private JLabel tsap = new JLabel(Language.getString("ethernet.BasicConnectionInfoPanel.tsap", "TSAP:"));

	/** The port label. */
	private JLabel port = new JLabel(Language.getString("ethernet.BasicConnectionInfoPanel.port", "PORT:"));

	/** The name text field. */
	private JTextField deviceNameTextField = new JTextField();

	/** The TSAP or port text field. */
	private JTextField propertyTextField = new JTextField();

	/** The IP address JTextField. */
	private IPAddressJTextField ipTextField = new IPAddressJTextField();

	/** The client radio button. */
	private JRadioButton clientRadioBtn = new JRadioButton(
			Language.getString("ethernet.connectionConfigurePanel.client", "Client"));

	/** The server radio button. */
	private JRadioButton serverRadioBtn = new JRadioButton(
			Language.getString("ethernet.connectionConfigurePanel.server", "Server"));

	/** The op check box. */
	private JCheckBox opCheckBox = new JCheckBox(
			Language.getString("ethernet.connectionConfigurePanel.op", "Connect with an Operator Panel (OP)"));

	/** The accept all connection. */
	private JCheckBox acceptAllCheckBox = new JCheckBox(Language
			.getString("ethernet.basicConnectionInfo.acceptAllRequests", "Accept all connection request in server side"));

	/** The Constant OP_TSAP. */
	private final String OP_TSAP = Global.OP_TSAP;

	/** The Constant OP PORT. */
	private final String OP_PORT = "502";

	/** The Constant ASSIGNED_PORT. */
	private final String ASSIGNED_PORT = Language.getString("ethernet.BasicConnectionInfoPanel.port.assigned",
			"Assigned");

	/**
	 * Listeners told when the client or server radio button fires an action; while the list is
	 * empty nothing is sent.
	 */
	private List<ClientServerChangeListner> csOptionChangeLst = new ArrayList<ClientServerChangeListner>();

	/**
	 * Light grey marking read-only fields; setEditable and the accept-all listener switch between
	 * it and white.
	 */
	private Color bgColor = new Color(226, 226, 226);

	/**
	 * Scaled font shared by labels and fields, and also used to measure how much of the device
	 * name fits in its field.
	 */
	private Font labelFont = FontScaleUtil.getScaleFont();

	/**
	 * Instantiates a new basic connection configure panel.
	 *
	 * @param conn
	 *            The connection configuration.
	 * @param device
	 *            The device which the connection is from.
	 */
	public BasicConnectionInfoPanel(EthernetConnection conn, IEthernetDevice device) {
		// Both fields are read by initUI through showHideComponents and enableDisableComponents,
		// so they must be set first and must not be null.
		this.conn = conn;
		this.device = device;
		initUI();
	}

	/**
	 * True only for a user-created server connection whose remote device ID resolves to nothing in
	 * the project or to a NonProjectDevice.
	 */
	private boolean isForServerConnection() {
		IEthernetDevice remoteDevice = NetworkProject.getInstance().findDeviceByID(this.conn.getRemoteDeviceId());
		if (!this.conn.isClient() && !this.conn.isNotCreateByUser()
				&& (remoteDevice == null || remoteDevice instanceof NonProjectDevice))
			return true;

		return false;
	}

	/**
	 * Narrows the server case to S7 connections; showHideComponents uses it to decide whether the
	 * OP check box appears.
	 */
	private boolean isForS7ServerConnection() {
		boolean result = false;
		if (isForServerConnection() && conn.isS7Connection()) {
			result = true;
		}
		return result;
	}

	/**
	 * Mirror of isForServerConnection for the client role: a user-created client connection whose
	 * partner is missing from the project or is a NonProjectDevice.
	 */
	private boolean isForClientConnection() {
		IEthernetDevice remoteDevice = NetworkProject.getInstance().findDeviceByID(this.conn.getRemoteDeviceId());
		if (this.conn.isClient() && !this.conn.isNotCreateByUser()
				&& (remoteDevice == null || remoteDevice instanceof NonProjectDevice))
			return true;
		return false;
	}

	private boolean isRemoteForServerConnection() {
		// The counterpart connection is built as seen from this.device, so its client flag is the
		// partner's role, not this.conn's.
		EthernetConnection remoteConn = EthernetConnectionUtil.createFakeConnection(conn, this.device);
		return !remoteConn.isClient() && !this.conn.isNotCreateByUser() && this.device instanceof NonProjectDevice;
	}

	/**
	 * Initializes the UI.
	 */
	private void initUI() {
		// Order matters: initLookAndFeel paints every field grey, and enableDisableComponents then
		// repaints the editable ones white.
		initComponents();
		initComponentHandles();
		initLookAndFeel();
		showHideComponents();
		enableDisableComponents();
	}

	private void initComponentHandles() {
		// Checking puts OP_TSAP into the field; unchecking restores the stored TSAP, or asks the
		// network configuration for one when the stored TSAP is null or is OP_TSAP itself, so the
		// OP value does not linger.
		this.opCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					propertyTextField.setText(OP_TSAP);
				} else {
					if (conn.getLocalTsap() == null || conn.getLocalTsap().equals(OP_TSAP)) {
						propertyTextField
								.setText(device.getNetworkConfiguration().getTsap(BasicConnectionInfoPanel.this.conn.getID()));
					} else {
						propertyTextField.setText(conn.getLocalTsap());
					}
				}
			};
		});
		// Accept-all mode locks and greys the IP field; storeFieldContents then writes a null IP
		// and checkFieldContents skips the IP check.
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
			};
		});

		// Each registered listener receives an event naming this device with client = true; the
		// size test only avoids building an unused event.
		this.clientRadioBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (csOptionChangeLst.size() > 0) {
					ClientServerChangeEvent event = new ClientServerChangeEvent(
							new ClientServerChangeSource(device, true));
					for (ClientServerChangeListner lst : csOptionChangeLst) {
						lst.stateChanged(event);
					}
				}
			}
		});

		// Same broadcast as the client button, with client = false.
		this.serverRadioBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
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

	private boolean isRemoteForClientConnection() {
		// Unlike isRemoteForServerConnection, this tests this.conn's own role directly rather than
		// a counterpart connection.
		return (this.device instanceof NonProjectDevice && !this.conn.isClient() && !this.conn.isNotCreateByUser());
	}

	private boolean isForAcceptAll() {
		// Accept-all applies only in the remote-server case: an S7 connection without a local
		// TSAP, or a Modbus connection with an accepted IP, is never accept-all; otherwise the
		// device having no IP means accept-all. Example: a remote-server S7 connection with a TSAP
		// set and an empty device IP yields true.
		if (isRemoteForServerConnection()) {
			if (conn.isS7Connection() && (Util.isEmptyString(conn.getLocalTsap()))) {
				return false;
			} else if (conn.isModBusConnection() && !Util.isEmptyString(conn.getAcceptedIP())) {
				return false;
			} else
				return Util.isEmptyString(device.getIpAddress());
		}

		return false;
	}

	/**
	 * Enables or disables UI components.
	 */
	private void enableDisableComponents() {
		// Name and IP start read-only; the IP opens only for a remote-server partner outside
		// accept-all mode, or for the remote-client case.
		this.deviceNameTextField.setEditable(false);
		this.ipTextField.setEditable(false);
		if ((isRemoteForServerConnection() && !isForAcceptAll()) || isRemoteForClientConnection()) {
			this.ipTextField.setEditable(true);
			this.ipTextField.setBackground(Color.white);
		}

		// LOGO devices, and non-project devices outside both remote cases, get a greyed read-only
		// TSAP/port field; other devices keep the default editable field and only need the white
		// background restored.
		if (this.device instanceof LogoDevice || (this.device instanceof NonProjectDevice
				&& !isRemoteForServerConnection() && !isRemoteForClientConnection())) {
			this.propertyTextField.setEditable(false);
			this.propertyTextField.setForeground(Color.GRAY);
			this.tsap.setForeground(Color.GRAY);
		} else
			this.propertyTextField.setBackground(Color.white);

		// Both role buttons are disabled, so within this class they only display the connection's
		// role.
		this.clientRadioBtn.setEnabled(false);
		this.serverRadioBtn.setEnabled(false);

		// When a LOGO device already has an OP connection, only that connection keeps the OP box
		// enabled, so no second connection can claim OP_TSAP.
		if ((this.device instanceof LogoDevice) && ((LogoDevice) this.device).isOPConnected()) {
			if (!EthernetConnectionUtil.isConnectToOP(this.conn))
				this.opCheckBox.setEnabled(false);
		}
	}

	/**
	 * Shows or hides UI components.
	 */
	private void showHideComponents() {
		// Optional parts start hidden and are revealed per case; exactly one of the port and TSAP
		// labels shows, and both share a row with the same text field.
		this.opCheckBox.setVisible(false);

		this.acceptAllCheckBox.setVisible(false);
		this.ip.setVisible(false);
		this.ipTextField.setVisible(false);
		this.port.setVisible(this.conn.isModBusConnection());

		this.tsap.setVisible(!this.conn.isModBusConnection());

		// The IP row appears when the device has an address or in either remote case, where the
		// address may still be entered.
		if ((!Util.isEmptyString(device.getIpAddress()))
				|| isRemoteForServerConnection() || isRemoteForClientConnection()) {
			this.ip.setVisible(true);
			this.ipTextField.setVisible(true);
		}

		// The name row is hidden for non-project and unnamed devices; the accept-all box shares
		// that row and is unaffected.
		if (device instanceof NonProjectDevice || Util.isEmptyString(device.getName())) {
			this.name.setVisible(false);
			this.deviceNameTextField.setVisible(false);
		}

		// Dynamic and slave connections hide the whole TSAP/port row; checkFieldContents then
		// skips the TSAP check because the field is invisible.
		if (EthernetConnectionUtil.isForDynamicConnectionForDevice(this.device, this.conn) || this.conn.isForSlave()) {
			this.tsap.setVisible(false);
			this.propertyTextField.setVisible(false);
			this.port.setVisible(false);
		}

		// The OP box appears only for S7 server connections outside IDEC products; in IDEC
		// products initComponents never adds its row.
		if (this.isForS7ServerConnection() && !Global.isIDECProduct()) {
			this.opCheckBox.setVisible(true);
		}

		// Elsewhere the box stays hidden, and loadFieldContents leaves it unselected because
		// isForAcceptAll is false outside this case, so the IP check always runs.
		if (isRemoteForServerConnection()) {
			this.acceptAllCheckBox.setVisible(true);
		}

	}

	/**
	 * Initializes the look and feel.
	 */
	private void initLookAndFeel() {
		// Every field starts grey here; enableDisableComponents later restores white where input
		// is allowed.
		this.deviceNameTextField.setFont(labelFont);
		this.ipTextField.setFont(labelFont);
		this.propertyTextField.setFont(labelFont);
		this.clientRadioBtn.setFont(labelFont);
		this.serverRadioBtn.setFont(labelFont);

		this.setBackground(bgColor);
		this.deviceNameTextField.setBackground(bgColor);
		this.ipTextField.setBackground(bgColor);
		this.propertyTextField.setBackground(bgColor);

		this.opCheckBox.setBackground(bgColor);
		this.acceptAllCheckBox.setBackground(bgColor);

		this.clientRadioBtn.setBackground(bgColor);
		this.serverRadioBtn.setBackground(bgColor);
	}

	/**
	 * Initializes UI components (text fields, checkboxes etc.).
	 */
	private void initComponents() {
		// Labels are right-aligned so their text ends next to the field in the same row.
		this.name.setHorizontalAlignment(SwingConstants.RIGHT);
		this.ip.setHorizontalAlignment(SwingConstants.RIGHT);
		this.tsap.setHorizontalAlignment(SwingConstants.RIGHT);
		this.port.setHorizontalAlignment(SwingConstants.RIGHT);

		this.port.setFont(labelFont);
		this.name.setFont(labelFont);
		this.ip.setFont(labelFont);
		this.tsap.setFont(labelFont);

		// Sizes are in raster units: labels 4 units minus 2 pixels, text fields 6, check boxes 9
		// and 13, radio buttons 3.
		this.name.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 4 - 2, RasterConstants.LABEL_HEIGHT));
		this.ip.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 4 - 2, RasterConstants.LABEL_HEIGHT));
		this.tsap.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 4 - 2, RasterConstants.LABEL_HEIGHT));
		this.port.setPreferredSize(
		        new Dimension(RasterConstants.RASTER_SIZE *4 - 2, RasterConstants.LABEL_HEIGHT));
		this.opCheckBox.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 9, RasterConstants.JCHECK_BOX_HEIGHT));
		this.acceptAllCheckBox.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 13, RasterConstants.JCHECK_BOX_HEIGHT));

		this.deviceNameTextField.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JTEXT_FIELD_HEIGHT));
		this.ipTextField.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JTEXT_FIELD_HEIGHT));
		this.propertyTextField.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JTEXT_FIELD_HEIGHT));

		this.clientRadioBtn.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 3, RasterConstants.JRADIO_BUTTON_HIEGHT));
		this.serverRadioBtn.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 3, RasterConstants.JRADIO_BUTTON_HIEGHT));

		// Rows stack top to bottom: name with accept-all, IP, TSAP/port, roles, then the optional
		// OP row.
		this.setLayout(new BorderLayout());
		VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();

		HorizontalRasterPanel deviceHorizontalRasterPanel = new HorizontalRasterPanel();
		deviceHorizontalRasterPanel.add(this.name);
		deviceHorizontalRasterPanel.add(this.deviceNameTextField);
		deviceHorizontalRasterPanel.add(this.acceptAllCheckBox);

		HorizontalRasterPanel ipHorizontalRasterPanel = new HorizontalRasterPanel();
		ipHorizontalRasterPanel.add(this.ip);
		ipHorizontalRasterPanel.add(this.ipTextField);

		HorizontalRasterPanel tsapHorizontalRasterPanel = new HorizontalRasterPanel();
		tsapHorizontalRasterPanel.add(this.tsap);
		tsapHorizontalRasterPanel.add(this.port);
		tsapHorizontalRasterPanel.add(this.propertyTextField);

		verticalRasterPanel.add(deviceHorizontalRasterPanel);
		verticalRasterPanel.add(ipHorizontalRasterPanel);
		verticalRasterPanel.add(tsapHorizontalRasterPanel);

		ButtonGroup connectionGroup = new ButtonGroup();
		connectionGroup.add(clientRadioBtn);
		connectionGroup.add(serverRadioBtn);

		HorizontalRasterPanel radionBtnHorizontalRasterPanel = new HorizontalRasterPanel();
		// Four raster gaps, about the width of the four-unit labels, shift the buttons into the
		// field column.
		radionBtnHorizontalRasterPanel.addHorizontalRasterGaps(4);
		radionBtnHorizontalRasterPanel.add(clientRadioBtn);
		radionBtnHorizontalRasterPanel.add(serverRadioBtn);
		verticalRasterPanel.add(radionBtnHorizontalRasterPanel);

		if (!Global.isIDECProduct()) {
			HorizontalRasterPanel opHorizontalRasterPanel = new HorizontalRasterPanel();
			opHorizontalRasterPanel.addHorizontalRasterGaps(4);
			opHorizontalRasterPanel.add(opCheckBox);
			verticalRasterPanel.add(opHorizontalRasterPanel);
		}
		add(verticalRasterPanel);
	}

	/**
	 * Load the field contents.
	 * 
	 * @throws ProgramException
	 *             the program exception
	 */
	@Override
	public void loadFieldContents() throws ProgramException {
		// The full device name goes into the tooltip while the field shows a version shortened by
		// Util.getDisplayText to the field's preferred width.
		super.loadFieldContents();

		String deviceName = device.getName();
		deviceNameTextField.setToolTipText(deviceName);
		deviceNameTextField
				.setText(Util.getDisplayText(deviceName, labelFont, deviceNameTextField.getPreferredSize().width));
		ipTextField.setIP(device.getNetworkConfiguration().getIPAddress());

		if (conn != null) {
			// For Modbus connections this TSAP text is replaced below by updateModbusStatus.
			this.propertyTextField.setText(conn.getLocalTsap());
			this.clientRadioBtn.setSelected(conn.isClient());
			this.serverRadioBtn.setSelected(!conn.isClient());
			// Selecting the box fires its item listener, which writes OP_TSAP, the same value
			// already in the field.
			this.opCheckBox.setSelected(OP_TSAP.equals(conn.getLocalTsap()));
			// Selecting accept-all fires its listener, which locks and greys the IP field.
			this.acceptAllCheckBox.setSelected(isForAcceptAll());

			if (conn.isModBusConnection()) {
				this.updateModbusStatus();
			}
		} else {
			// Without a connection the panel defaults to the server role.
			this.clientRadioBtn.setSelected(false);
			this.serverRadioBtn.setSelected(true);
		}
	}

	/**
	 * Checks whether some fields are changed or not.
	 * 
	 * @return true, if some fields are changed.
	 */
	@Override
	public boolean checkChanged() {

		// Returns at the first difference found; the checks run role, accept-all, IP, then TSAP or
		// port.
		if (conn.isClient() && !clientRadioBtn.isSelected()) {
			return true;
		}

		if (this.isForServerConnection() && !this.acceptAllCheckBox.isSelected()) {
			return true;
		}

		if (!device.getIpAddress().equals(ipTextField.getIP())) {
			return true;
		}

		// A null TSAP counts as "", so an empty field over a null TSAP is unchanged.
		if (conn.isS7Connection() && !Objects.toString(conn.getLocalTsap(), "").equals(propertyTextField.getText())) {
			return true;
		} else if (conn.isModBusConnection() && !propertyTextField.getText().equals(ASSIGNED_PORT)) {
			if (!("" + conn.getLocalPortNr()).equals(propertyTextField.getText()))
				return true;
		}

		return false;
	}

	private boolean isSlaveNormalConflict(String ip) {
		boolean result = false;
		// With no remote device, or an empty IP, the result is false.
		IEthernetDevice remote = conn.getRemoteDevice();

		if (remote == null) {
			return result;
		}

		Iterator<EthernetConnection> connIterator = remote.getNetworkConfiguration().getEthernetConnections()
				.iterator();

		NetworkConnectionManager handler = NetworkConnectionManager.getInstance();
		// The partner's own counterpart connection is found by remote connection ID and excluded
		// from the scan.
		EthernetConnection remoteConn = handler.getConnectionById(remote, this.device, conn.getRemoteConnectionID());
		while (connIterator.hasNext()) {
			// This loop variable shadows the field, so inside the loop conn is one of the remote
			// device's connections.
			EthernetConnection conn = connIterator.next();
			if (conn != remoteConn) {
				if ((!Util.isEmptyString(ip))) {
					// Conflict means another remote connection is a slave connection whose remote
					// IP equals the entered IP.
					if (ip.equals(conn.getRemoteIP()) && (conn.isForSlave())) {
						return true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Checks the field contents (IP address, TSAP or port).
	 *
	 * @return true, if the field contents are legal.
	 */
	@Override
	public boolean checkFieldContents() {
		// Each check shows a warning dialog and returns false on failure, so later checks and the
		// base check run only after earlier ones pass.
		String ipAddress = this.ipTextField.getIP();
		if (!this.acceptAllCheckBox.isSelected()) {
			if (Util.isEmptyString(ipAddress) || (!IPAddressJTextField.isIPAddressLegal(ipAddress))) {
				new LogoError(null, "ethernet.ipAndConnectionPanel.wrongAddressInConnection",
						"You must enter a correct IP.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				return false;
			}
		}
		
		// The entered IP must differ from the partner's own address when the partner is a project
		// device.
		IEthernetDevice remoteDevice = NetworkProject.getInstance().findDeviceByID(this.conn.getRemoteDeviceId());
		if (remoteDevice != null && remoteDevice.getNetworkConfiguration().getIPAddress().equals(ipAddress)) {
			// The message argument joins the localized word and the ID without a space, e.g. ID 3
			// gives "Connection3".
			String targetRemote = Language.getString("dialog.options.color.connection", "Connection") + conn.getID();
			new LogoError(null, "ethernet.ethernetConfigurePanel.moduleIpConflictWithAcceptIp", "The module IP address can't be the same as the accept IP address.",
					new Object[] { targetRemote }, JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			return false;
		}

		if (!Util.isEmptyString(ipAddress) && isSlaveNormalConflict(ipAddress)) {
			new LogoError(null, "ethernet.networkConfigPanel.clientServerConflict",
					"You can not specify an IP address as both slave and server, \nPlease choose another IP address.",
					JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			return false;
		}

		String propertyVal = this.propertyTextField.getText();
		if (conn.isS7Connection()) {
			// TSAP legality, which depends on the client flag, is checked only when the field is
			// visible and editable.
			if (this.propertyTextField.isVisible()
					&& this.propertyTextField.isEditable()
					&& !EthernetConnectionUtil.isTSAPLegal(propertyVal, conn.isClient())) {
				new LogoError(null, "ethernet.connectionConfigurePanel.illegalTsap",
						"You must enter a correct TSAP.",
						JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				return false;
			}
		} else if (conn.isModBusConnection() && !propertyVal.equals(ASSIGNED_PORT)) {
			try {
				// The text is parsed without trimming; any parse failure is caught below and
				// reported with the same port message.
				int portnumber = Integer.parseInt(propertyVal);
				if (!EthernetConnectionUtil.isPortNrLegal(portnumber)) {
					new LogoError(null, "ethernet.modbusConnectionConfigurePanel.illegalPort",
							"You must enter a correct port number.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
					return false;
				}
			} catch (Exception e) {
				new LogoError(null, "ethernet.modbusConnectionConfigurePanel.illegalPort",
						"You must enter a correct port number.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				return false;
			}
		}

		// The base class is consulted only after this panel's own checks pass.
		return super.checkFieldContents();
	}

	/**
	 * Stores the field contents to the connection configuration.
	 */
	@Override
	public void storeFieldContents() {
		// store the field contents

		if (!this.acceptAllCheckBox.isSelected())
			device.getNetworkConfiguration().setIPAddress(ipTextField.getIP());
		else
			device.getNetworkConfiguration().setIPAddress(null);
		// The IP has already been written, as null in accept-all mode; the role comes from the
		// radio buttons.
		conn.setClient(clientRadioBtn.isSelected());

		if (conn.isS7Connection()) {
			conn.setLocalTsap(propertyTextField.getText());
		} else if (conn.isModBusConnection()) {
			// Trimmed before parsing; this relies on checkFieldContents having passed, or parseInt
			// throws. "Assigned" leaves the stored port unchanged.
			String propertyVal = propertyTextField.getText().trim();
			if (!propertyVal.equals(ASSIGNED_PORT)) {
				conn.setLocalPortNr(Integer.parseInt(propertyVal));
			}
		}

		super.storeFieldContents();
	}

	/**
	 * Lets a caller react to accept-all toggles as well; its listener runs alongside the one
	 * installed in initComponentHandles.
	 */
	protected void addAcceptAllOptionChangeHandle(ItemListener lst) {
		this.acceptAllCheckBox.addItemListener(lst);
	}

	protected void addClientServerChangeListner(ClientServerChangeListner lst) {
		// No duplicate check, so a listener added twice is notified twice per click.
		this.csOptionChangeLst.add(lst);
	}

	protected ClientServerChangeListner getClientServerChangeListner() {
		// Each call gives a new handler bound to this panel; registered with another panel, that
		// panel's role clicks set this panel's buttons.
		return new ClientServerChangeHandle();
	}

	private class ClientServerChangeHandle extends ClientServerChangeListner {

		@Override
		void stateChanged(ClientServerChangeEvent event) {
			ClientServerChangeSource eventSource = event.getSource();
			String sourceId = eventSource.getDeviceId();
			boolean isClient = eventSource.isClient();
			// Events from this panel's own device are ignored; otherwise the opposite role is
			// chosen, so a peer becoming client makes this side server.
			boolean isLocalSource = device.getID().equals(sourceId);
			if (!isLocalSource) {
				if (isClient) {
					// setSelected fires no action event, so this update does not rebroadcast and
					// cause a loop.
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
	 * Editable fields get a white background and deviceNameTextField's text colour; locked ones
	 * get bgColor and grey text.
	 */
	private void setEditable(JTextField comp, boolean editable) {
		comp.setEditable(editable);
		comp.setBackground(editable ? Color.WHITE : bgColor);
		comp.setForeground(editable ? deviceNameTextField.getForeground() : Color.GRAY);

	}

	/**
	 * Holds a copy of the device ID taken at construction, plus the role chosen on that device's
	 * panel.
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

	protected static class ClientServerChangeEvent extends ChangeEvent {
		/**
		 * For Serializable.
		 */
		private static final long serialVersionUID = -7900888080547437059L;

		public ClientServerChangeEvent(ClientServerChangeSource source) {
			super(source);
		}

		@Override
		public ClientServerChangeSource getSource() {
			// The only constructor takes a ClientServerChangeSource, so this cast holds.
			return (ClientServerChangeSource) super.getSource();
		}
	}

	/**
	 * Adapts ChangeListener to the typed event; any other ChangeEvent is ignored.
	 */
	protected static abstract class ClientServerChangeListner implements ChangeListener {
		abstract void stateChanged(ClientServerChangeEvent event);

		@Override
		public final void stateChanged(ChangeEvent e) {
			if (e instanceof ClientServerChangeEvent) {
				stateChanged((ClientServerChangeEvent) e);
			}
		}
	}

	/**
	 * Refreshes the port field for Modbus and does nothing for S7. The client role shows
	 * "Assigned" and is locked; the server role shows a port chosen by device type, and
	 * connections not created by the user end up locked.
	 */
	public void updateModbusStatus() {
		if (conn.isS7Connection()) {
			return;
		}
		if (this.clientRadioBtn.isSelected()) {
			this.propertyTextField.setText(ASSIGNED_PORT);
			setEditable(this.propertyTextField, false);
		} else {
			setEditable(propertyTextField, true);
			if (device instanceof Logo8Update1Device) {
				NetworkConfiguration nc = device.getNetworkConfiguration();
				// A stored port above 0xFFFF (65535) does not fit in 16 bits, so the
				// configuration's local server port is shown instead; the field stays locked for
				// this device type.
				this.propertyTextField.setText(conn.getLocalPortNr() > 0X0000FFFF ?
				        (""+nc.getLocalServerPort(conn)) : ("" + conn.getLocalPortNr()));
				setEditable(this.propertyTextField, false);
			} else if (device instanceof ModbusDevice || device instanceof NonProjectDevice) {
				// For these devices, a stored port above 0xFFFF shows OP_PORT, so e.g. 70000
				// displays as 502, and the field stays editable.
				propertyTextField
						.setText(conn.getLocalPortNr() > 0X0000FFFF ? OP_PORT : ("" + conn.getLocalPortNr()));
			} else {
				// Any other device type is rejected with an unchecked exception, which also
				// reaches loadFieldContents.
				throw new RuntimeException("Not support");
			}
			if (this.conn.isNotCreateByUser()) {
				setEditable(this.propertyTextField, false);
			}
		}
	}
}
