/*
 * Provides a dialog panel for editing one Ethernet connection, either as a client that requests
 * data from a remote PLC or as a server that answers remote requests. Radio buttons pick the role
 * and switch which of two sub-panels is visible. The client side holds TSAP fields, a remote IP
 * and a data-transfer table, and the server side holds TSAP fields, an operator-panel check box
 * and an accepted-client IP. loadFieldContents copies the EthernetConnection into the widgets,
 * checkFieldContents validates them with error dialogs, and storeFieldContents writes them back.
 * The shared vector of all connections is scanned to find operator-panel TSAP use and remote-IP
 * clashes.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.DataTransferRasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagConstraints;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ConnectionConfigurePanel extends DataInputPanel {
	/**
	 * Connection being edited; initialize(), the listeners and the load/store methods all read or
	 * write it, so it must be non-null before initialize() runs.
	 */
	protected EthernetConnection fEthernetConnection;

	/**
	 * Data-transfer table, built by initDataTransferTablePanel; only the client role loads or
	 * stores it.
	 */
	protected AbstractDataTransferTablePanel fTablePanel;

	/**
	 * Local TSAP shown for a client; it is read-only and filled from the connection or from a free
	 * TSAP supplied by the network configuration.
	 */
	protected JTextField fClientLocalProperty;

	protected JTextField fClientRemoteProperty;

	/**
	 * Read-only local TSAP for a server; the OP check box listener may overwrite it with the
	 * operator-panel TSAP.
	 */
	protected JTextField fServerLocalProperty;

	protected JTextField fServerRemoteProperty;

	protected IPAddressJTextField fClientRemoteIP;

	protected IPAddressJTextField fAcceptedIP;

	/**
	 * When ticked, the server's local TSAP becomes OP_TSAP; it is disabled when another connection
	 * in fDataVector already holds that TSAP.
	 */
	protected JCheckBox fOPCheckBox;

	/**
	 * When ticked, fAcceptedIP is cleared and disabled, and storeFieldContents records the
	 * accepted IP as an empty string.
	 */
	protected JCheckBox fAcceptAllIP;

	protected JPanel fClientPanel;

	protected JPanel fServerPanel;

	protected JRadioButton fClientButton;

	protected JRadioButton fServerButton;

	private String sLocalProperties = Language.getString(
			"ethernet.connectionConfigurePanel.localProperties",
			"Local Properties");

	private String sRemoteProperties = Language.getString(
			"ethernet.connectionConfigurePanel.remoteProperties",
			"Remote Properties");

	private String sClient = Language.getString(
			"ethernet.connectionConfigurePanel.client", "Client");

	private String sServer = Language.getString(
			"ethernet.connectionConfigurePanel.server", "Server");

	private DataTransferAddressHandler addressHandler;

	/**
	 * IP of the module itself; null or empty turns off both module-IP clash checks in
	 * checkFieldContents.
	 */
	protected String sModuleIPAddress;

	/**
	 * All connections of the module, possibly including fEthernetConnection; scanned by isOPUsed
	 * and isClientServerConflict.
	 */
	protected Vector<EthernetConnection> fDataVector;

	protected NetworkConfiguration networkConfiguration;

	/**
	 * Column count given to each TSAP text field, which sets its width.
	 */
	private static final int TSAP_LENGTH = 5;

	// operator panel
	private static final String OP_TSAP = Global.OP_TSAP;

	private Hardware fHardware;

	private WiringDiagram fWiringDiagram;

	protected JLabel lblRemoteServerProperty;

	protected JLabel lblLocalServerProperty;

	protected JPanel sServerLocalPanel;

	protected JPanel sServerRemotePanel;

	/**
	 * wd is dereferenced at once, so it must not be null. connection is stored before initialize()
	 * because initialize() calls its toString() for the panel name; moduleIPAddress is only needed
	 * later, when checking.
	 */
	public ConnectionConfigurePanel(EthernetConnection connection,
			Vector<EthernetConnection> connVector, WiringDiagram wd,
			String moduleIPAddress) {
		this.fWiringDiagram = wd;
		this.networkConfiguration = wd.getNetworkInfo();
		this.fHardware = wd.getHardware();
		this.addressHandler = new DataTransferAddressHandler(false);
		fDataVector = connVector;
		fEthernetConnection = connection;
		initialize();
		this.sModuleIPAddress = moduleIPAddress;
	}

	public EthernetConnection getEthernetConnection() {
		return fEthernetConnection;
	}

	/**
	 * Swaps the references and the panel name only; the widgets keep their old values until
	 * loadFieldContents runs again.
	 */
	public void setEthernetConnection(EthernetConnection connection,
			Vector<EthernetConnection> connVector, String moduleIPAddress) {
		fDataVector = connVector;
		fEthernetConnection = connection;
		this.setName(this.fEthernetConnection.toString());
		this.sModuleIPAddress = moduleIPAddress;
	}

	/**
	 * Builds both role panels before the radio buttons, so the fields the button listeners touch
	 * already exist. The server panel sits at NORTH and the client panel at CENTER; only one is
	 * visible at a time, set by the listeners or loadFieldContents.
	 */
	protected void initialize() {
		this.setName(this.fEthernetConnection.toString());
		this.setLayout(new BorderLayout());
		this.fClientPanel = getClientPanel();
		this.fServerPanel = getServerPanel();
		this.fClientPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
		this.fServerPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
		this.fClientPanel
				.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		this.fServerPanel
				.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		// The returned panel is not added here; the call is what creates fClientButton and
		// fServerButton, which every load, check and store method reads.
		getConnectionTypePanel();
		this.add(this.fClientPanel, BorderLayout.CENTER);
		this.add(this.fServerPanel, BorderLayout.NORTH);
		this.add(getControlPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Hook for subclasses; here it returns an empty VerticalRasterPanel placed at SOUTH.
	 */
	protected JPanel getControlPanel() {
		VerticalRasterPanel panel = new VerticalRasterPanel();
		return panel;
	}

	protected JPanel getServerPanel() {
		JPanel serverPanel = new JPanel(new LogoGridBagLayout());
		LogoGridBagConstraints constraints = new LogoGridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		serverPanel.add(getServerPropertiesPanel(), constraints);
		return serverPanel;
	}

	/**
	 * Stacks the client TSAP/IP panel in row 0 and the data-transfer table from row 1, spanning
	 * four rows.
	 */
	protected JPanel getClientPanel() {
		JPanel clientPanel = new JPanel();
		clientPanel.setLayout(new LogoGridBagLayout());
		LogoGridBagConstraints constraints = new LogoGridBagConstraints();
		constraints.fill = LogoGridBagConstraints.HORIZONTAL;
		clientPanel.add(getClientPropertiesPanel(), constraints);
		constraints.gridy = 1;
		constraints.gridheight = 4;
		clientPanel.add(getDataTransferPanel(), constraints);
		return clientPanel;
	}

	/**
	 * Creates the client/server radio buttons in one ButtonGroup, so selecting one deselects the
	 * other and only SELECTED events act.
	 */
	protected JPanel getConnectionTypePanel() {
		LogoSettingTitlePanel fConnectionTypePanel = new LogoSettingTitlePanel(
				"ethernet.connectionConfigurePanel.connectionType",
				"Connection Type", true);
		fConnectionTypePanel.getContentPane()
				.setLayout(new LogoGridBagLayout());
		ButtonGroup connectionGroup = new ButtonGroup();

		fClientButton = new JRadioButton(
				Language
						.getString(
								"ethernet.connectionConfigurePanel.clientConnettion",
								"Client Connection: request data transfer between the local PLC and a remote PLC"));
		fServerButton = new JRadioButton(
				Language
						.getString(
								"ethernet.connectionConfigurePanel.serverConnettion",
								"Server Connection: respond to connection requests from remote clients"));
		fClientButton.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// For S7 connections a client must not show the operator-panel TSAP: if the
					// stored local TSAP is null or equals OP_TSAP, a free one is asked from the
					// network configuration; otherwise the stored one is shown.
					if (fEthernetConnection.isS7Connection()) {
						if ((fEthernetConnection.getLocalTsap() == null)
								|| fEthernetConnection.getLocalTsap().equals(
										OP_TSAP)) {
							fClientLocalProperty.setText(networkConfiguration
									.getFreeLocalTsap(fEthernetConnection));
						} else {
							fClientLocalProperty.setText(fEthernetConnection
									.getLocalTsap());
						}
					}
					fClientPanel.setVisible(true);
					fServerPanel.setVisible(false);
					// Re-pack after the visibility swap so the window fits the now visible panel.
					Util.pack(ConnectionConfigurePanel.this);
				}
			}
		});
		fServerButton.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if (fEthernetConnection.isS7Connection()) {
						// A null local TSAP gets a free one. A stored TSAP is shown and drives the
						// OP box: equal to OP_TSAP ticks it, else it is unticked and disabled
						// while another connection holds the OP TSAP. Changing the box state fires
						// its own listener, which may rewrite fServerLocalProperty.
						if (fEthernetConnection.getLocalTsap() == null) {
							fServerLocalProperty
									.setText(networkConfiguration
											.getFreeLocalTsap(fEthernetConnection));
						} else {
							fServerLocalProperty.setText(fEthernetConnection
									.getLocalTsap());
							if (fEthernetConnection.getLocalTsap().equals(
									OP_TSAP)) {
								fOPCheckBox.setSelected(true);
							} else {
								fOPCheckBox.setSelected(false);
								fOPCheckBox.setEnabled(!isOPUsed());
							}
						}
					}
					fClientPanel.setVisible(false);
					fServerPanel.setVisible(true);
					Util.pack(ConnectionConfigurePanel.this);
				}
			}
		});
		connectionGroup.add(fClientButton);
		connectionGroup.add(fServerButton);
		LogoGridBagConstraints constraints = new LogoGridBagConstraints();
		fConnectionTypePanel.getContentPane().add(fClientButton, constraints);
		constraints.gridy = 1;
		fConnectionTypePanel.getContentPane().add(fServerButton, constraints);
		return fConnectionTypePanel;
	}

	protected JPanel getClientPropertiesPanel() {
		JPanel propertiesPanel = new JPanel(new LogoGridBagLayout());
		LogoGridBagConstraints cons = new LogoGridBagConstraints();
		cons.fill = LogoGridBagConstraints.HORIZONTAL;
		propertiesPanel.add(getClientLocalPanel(), cons);
		cons.gridy = 1;
		propertiesPanel.add(getClientRemotePanel(), cons);
		return propertiesPanel;
	}

	/**
	 * Keeps both server sub-panels in fields as well as adding them, so they stay reachable after
	 * construction.
	 */
	protected JPanel getServerPropertiesPanel() {
		JPanel propertiesPanel = new JPanel(new LogoGridBagLayout());
		LogoGridBagConstraints constraints = new LogoGridBagConstraints();
		constraints.fill = LogoGridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		constraints.gridy = 0;
		this.sServerLocalPanel = getServerLocalPanel();
		propertiesPanel.add(this.sServerLocalPanel, constraints);
		constraints.gridx = 0;
		constraints.gridy = 1;
		this.sServerRemotePanel = getServerRemotePanel();
		propertiesPanel.add(this.sServerRemotePanel, constraints);

		return propertiesPanel;
	}

	private LogoSettingTitlePanel getClientLocalPanel() {
		LogoSettingTitlePanel local = new LogoSettingTitlePanel(
				sLocalProperties + " (" + sClient + ")");
		local.getContentPane().setLayout(new LogoGridBagLayout());
		fClientLocalProperty = new JTextField();
		fClientLocalProperty.setColumns(TSAP_LENGTH);
		fClientLocalProperty.setEditable(false);
		LogoGridBagConstraints constraints = new LogoGridBagConstraints();
		constraints.fill = 0;
		constraints.anchor = LogoGridBagConstraints.Anchor.EAST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		local.getContentPane().add(
				new JLabel(Language.getString(
						"ethernet.connectionConfigurePanel.tsap", "TSAP:")),
				constraints);
		constraints.gridx = 1;
		constraints.anchor = LogoGridBagConstraints.Anchor.WEST;
		local.getContentPane().add(fClientLocalProperty, constraints);
		return local;
	}

	/**
	 * Builds the client's remote side: an editable TSAP in row 0 and a 120x20 IP field in row 1,
	 * each with a right-aligned label in column 0.
	 */
	protected LogoSettingTitlePanel getClientRemotePanel() {
		LogoSettingTitlePanel remote = new LogoSettingTitlePanel(
				sRemoteProperties + " (" + sServer + ")");
		remote.getContentPane().setLayout(new LogoGridBagLayout());
		fClientRemoteProperty = new JTextField();
		fClientRemoteProperty.setColumns(TSAP_LENGTH);

		fClientRemoteIP = new IPAddressJTextField();
		Dimension addressDimension = new Dimension(120, 20);
		fClientRemoteIP.setPreferredSize(addressDimension);

		LogoGridBagConstraints constraints = new LogoGridBagConstraints();
		constraints.fill = 0;
		constraints.anchor = LogoGridBagConstraints.Anchor.EAST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		lblRemoteServerProperty = new JLabel(
				Language.getString("ethernet.connectionConfigurePanel.tsap",
						"TSAP:"));
		remote.getContentPane().add(lblRemoteServerProperty, constraints);
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.anchor = LogoGridBagConstraints.Anchor.WEST;
		remote.getContentPane().add(fClientRemoteProperty, constraints);

		// remote IP address
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.anchor = LogoGridBagConstraints.Anchor.EAST;
		remote.getContentPane().add(
				new JLabel(
						Language
								.getString("ethernet.tcpSettingPanel.columnIPAddress",
										"IP Address")
								+ ":"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.anchor = LogoGridBagConstraints.Anchor.WEST;
		remote.getContentPane().add(fClientRemoteIP, constraints);

		return remote;
	}

	/**
	 * Builds the server's local side on a grid: TSAP in row 0, OP box in row 1, accept-all box in
	 * row 2, and the accepted-IP label and field in row 3, columns 1 and 2.
	 */
	protected LogoSettingTitlePanel getServerLocalPanel() {
		LogoSettingTitlePanel server = new LogoSettingTitlePanel(
				sLocalProperties + " (" + sServer + ")");
		server.getContentPane().setLayout(new LogoGridBagLayout());
		fServerLocalProperty = new JTextField();
		fServerLocalProperty.setColumns(TSAP_LENGTH);
		fServerLocalProperty.setEditable(false);
		fOPCheckBox = new JCheckBox(Language.getString(
				"ethernet.connectionConfigurePanel.op",
				"Connect with an Operator Panel (OP)"));
		// Ticking puts OP_TSAP in the field. Unticking restores the stored TSAP, or, when that is
		// null or itself OP_TSAP, a free one from the network configuration, so OP_TSAP is not
		// kept after the box is cleared.
		fOPCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					fServerLocalProperty.setText(OP_TSAP);
				} else {
					if ((fEthernetConnection.getLocalTsap() == null)
							|| fEthernetConnection.getLocalTsap().equals(
									OP_TSAP)) {
						fServerLocalProperty.setText(networkConfiguration
								.getFreeLocalTsap(fEthernetConnection));
					} else {
						fServerLocalProperty.setText(fEthernetConnection
								.getLocalTsap());
					}
				}
			}
		});
		fAcceptAllIP = new JCheckBox(Language.getString(
				"ethernet.connectionConfigurePanel.acceptAllRequests",
				"Accept all connection requests"));
		// fAcceptedIP is created below this listener; that works because the listener only runs on
		// later state changes.
		fAcceptAllIP.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					fAcceptedIP.resetIP();
					fAcceptedIP.setEnabled(false);
				} else {
					fAcceptedIP.setEnabled(true);
				}
			}
		});

		fAcceptedIP = new IPAddressJTextField();
		Dimension addressDimension = new Dimension(120, 20);
		fAcceptedIP.setPreferredSize(addressDimension);

		LogoGridBagConstraints constraints = new LogoGridBagConstraints();
		constraints.fill = 0;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = LogoGridBagConstraints.Anchor.EAST;
		constraints.gridwidth = 1;
		lblLocalServerProperty = new JLabel(
				Language.getString("ethernet.connectionConfigurePanel.tsap",
						"TSAP:"));
		server.getContentPane().add(lblLocalServerProperty, constraints);
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.anchor = LogoGridBagConstraints.Anchor.WEST;
		constraints.gridwidth = 2;
		server.getContentPane().add(fServerLocalProperty, constraints);

		// The OP box is placed only when this Global product check returns false; otherwise it is
		// built but never shown, though the listeners and loadFieldContents still set it.
		if (!Global.isIDECProduct()) {
			constraints.gridx = 1;
			constraints.gridy = 1;
			constraints.gridwidth = 3;
			server.getContentPane().add(fOPCheckBox, constraints);
		}

		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.gridwidth = 3;
		server.getContentPane().add(fAcceptAllIP, constraints);

		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.gridwidth = 1;
		constraints.anchor = LogoGridBagConstraints.Anchor.EAST;
		server.getContentPane().add(
				new JLabel(Language.getString(
						"ethernet.connectionConfigurePanel.acceptOneIP",
						"Accept connection requests from the following client only:")),
				constraints);

		constraints.gridx = 2;
		constraints.gridy = 3;
		constraints.anchor = LogoGridBagConstraints.Anchor.WEST;
		server.getContentPane().add(fAcceptedIP, constraints);

		return server;
	}

	private LogoSettingTitlePanel getServerRemotePanel() {
		LogoSettingTitlePanel remote = new LogoSettingTitlePanel(
				sRemoteProperties + " (" + sClient + ")");
		remote.getContentPane().setLayout(new LogoGridBagLayout());
		fServerRemoteProperty = new JTextField();
		fServerRemoteProperty.setColumns(TSAP_LENGTH);
		LogoGridBagConstraints constraints = new LogoGridBagConstraints();
		constraints.fill = LogoGridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = LogoGridBagConstraints.Anchor.EAST;
		remote.getContentPane().add(
				new JLabel(Language.getString(
						"ethernet.connectionConfigurePanel.tsap", "TSAP:")),
				constraints);
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.anchor = LogoGridBagConstraints.Anchor.WEST;
		remote.getContentPane().add(fServerRemoteProperty, constraints);

		return remote;
	}

	/**
	 * Table width is fixed at 672 and height cut to three quarters of its preferred size; for
	 * example a preferred height of 400 becomes 300.
	 */
	protected LogoSettingTitlePanel getDataTransferPanel() {
		LogoSettingTitlePanel dataTransferPanel = new LogoSettingTitlePanel(
				"ethernet.connectionConfigurePanel.dataTransfer_simple",
				"Data Transfer", true);
		dataTransferPanel.getContentPane().setLayout(new BorderLayout());
		fTablePanel = initDataTransferTablePanel(fHardware, false, fWiringDiagram);
		fTablePanel.setPreferredSize(new Dimension(672, (fTablePanel
				.getPreferredSize().height * 3) / 4));

		dataTransferPanel.getContentPane().add(fTablePanel, BorderLayout.CENTER);

		return dataTransferPanel;
	}

	/**
	 * Factory hook that subclasses can override; the row count comes from the hardware's
	 * "dataTransferNumber" property, and the boolean is passed to a new
	 * DataTransferAddressHandler.
	 */
	protected AbstractDataTransferTablePanel initDataTransferTablePanel(Hardware hardware,
			boolean isAddressHandlerDevtype, WiringDiagram wiringDiagram) {

		AbstractDataTransferTablePanel dataTransferTabelPanel = new NonLogoDataTransferJTablePanel(
				new DataTransferRasterJTable(), hardware.getIntProperty("dataTransferNumber"),
				new DataTransferAddressHandler(isAddressHandlerDevtype), wiringDiagram, null);
		return dataTransferTabelPanel;
	}

	/**
	 * Writes the chosen role, then role-specific data: a client clears the accepted IP and stores
	 * the remote IP and table; a server clears the remote IP and stores the accepted IP. TSAPs are
	 * stored last for both roles.
	 */
	@Override
	public void storeFieldContents() {
		fEthernetConnection.setClient(fClientButton.isSelected());
		if (fClientButton.isSelected()) {
			fEthernetConnection.setAcceptedIP(null);
			fEthernetConnection.setRemoteIP(fClientRemoteIP.getIP());
			fTablePanel.storeFieldContents(fEthernetConnection);
		} else { // server
			fEthernetConnection.setRemoteIP(null);
			if (fAcceptAllIP.isSelected()) {
				// An empty accepted IP is the stored form of accept-all, which loadFieldContents
				// reads back as accept-all when a remote TSAP is set.
				fEthernetConnection.setAcceptedIP("");
			} else {
				fEthernetConnection.setAcceptedIP(fAcceptedIP.getIP());
			}
		}
		storeSpecificProperties();
	}

	@Override
	public void loadFieldContents() {
		// Clear the table first so rows of a previously shown connection do not remain, for
		// example after setEthernetConnection.
		fTablePanel.clearupFieldContents();
		if (fEthernetConnection.isClient()) {
			// Selecting the button fires its listener when the state changes, so the explicit
			// setText calls after it decide the final field values; the server-side fields are
			// reset to defaults.
			fClientButton.setSelected(true);
			fClientLocalProperty.setText(fEthernetConnection.getLocalTsap());
			fClientRemoteProperty.setText(fEthernetConnection.getRemoteTsap());
			fClientRemoteIP.setIP(fEthernetConnection.getRemoteIP());
			fTablePanel.loadFieldContents(fEthernetConnection);
			fServerRemoteProperty.setText("");
			fAcceptAllIP.setSelected(false);
			fAcceptedIP.setEnabled(true);
			fAcceptedIP.setIP("");
			fClientPanel.setVisible(true);
			fServerPanel.setVisible(false);
		} else {
			fServerButton.setSelected(true);
			fServerLocalProperty.setText(fEthernetConnection.getLocalTsap());

			// OP box is ticked only when the local TSAP equals OP_TSAP; it stays enabled in that
			// case, and otherwise only while no connection in fDataVector holds OP_TSAP.
			fOPCheckBox.setSelected(OP_TSAP.equals(
					fEthernetConnection.getLocalTsap()));
			if (OP_TSAP.equals(fEthernetConnection.getLocalTsap())) {
				fOPCheckBox.setEnabled(true);
			} else {
				fOPCheckBox.setEnabled(!isOPUsed());
			}
			fServerRemoteProperty.setText(fEthernetConnection.getRemoteTsap());

			// Accept-all is ticked only when the accepted IP is null or blank and the remote TSAP
			// is not empty. Example: accepted IP "" with remote TSAP set ticks it; the same with
			// an empty remote TSAP leaves it clear with an empty IP field.
			if (((fEthernetConnection.getAcceptedIP() != null)
					&& (fEthernetConnection.getAcceptedIP().trim().length() != 0))
					|| Util.isEmptyString(fEthernetConnection.getRemoteTsap())) {
				fAcceptAllIP.setSelected(false);
				fAcceptedIP.setIP(fEthernetConnection.getAcceptedIP());
			} else {
				fAcceptAllIP.setSelected(true);
				fAcceptedIP.setIP("");
			}
			// Clears the client-side fields so stale values do not show if the user switches role.
			fClientRemoteProperty.setText("");
			fClientRemoteIP.setIP("");
			fClientPanel.setVisible(false);
			fServerPanel.setVisible(true);
		}
		// Runs for both roles, after the table was cleared and, for a client, refilled.
		fTablePanel.checkTheFirstRowOfTable();
		Util.pack(this);
	}

	/**
	 * TSAP checks run first for both roles; the first failing check shows one error dialog and
	 * returns false, so at most one message appears per call.
	 */
	@Override
	public boolean checkFieldContents() {
		// do check
		boolean ret = checkSpecificProperties();
		if (ret == false) {
			return false;
		}

		if (fClientButton.isSelected()) {
			if (!IPAddressJTextField.isIPAddressLegal(fClientRemoteIP.getIP())) {
				new LogoError(
						null,
						"ethernet.ethernetConfigurePanel.wrongAddress",
						"Please enter a valid IP.",
						2,
						0).display();
				return false;
			} else if (isClientServerConflict(fClientRemoteIP.getIP())) {
				// client
				// check if client and server have the same ip
				new LogoError(
						null,
						"ethernet.ethernetConfigurePanel.clientServerConflict",
						"You can not specify an IP address as both slave and server, \nPlease choose another IP address.",
						2,
						0).display();
				return false;
			} else if ((sModuleIPAddress != null)
					&& (!"".equals(sModuleIPAddress))
					&& (sModuleIPAddress.equals(fClientRemoteIP.getIP()))) {
				// check if the module and the server have the same ip
				String targetRemote = Language.getString(
						"dialog.options.color.connection", "Connection")
						+ String.valueOf(fEthernetConnection.getID());
				Object[] info = { targetRemote };
				new LogoError(
						null,
						"ethernet.ethernetConfigurePanel.moduleIpConflictWithServerIp",
						"The module IP address can't be the same as the sever IP address.",
						info, 2,
						0).display();
				return false;
			} else {
				// All IP checks passed, so the result is left to the table's own checks.
				return fTablePanel.checkFieldContents();
			}
		} else {
			// server
			if (!(fAcceptAllIP.isSelected())
					&& !(IPAddressJTextField.isIPAddressLegal(fAcceptedIP
							.getIP()))) {
				new LogoError(
						null,
						"ethernet.ipAndConnectionPanel.wrongAddressInConnection",
						"You must enter a correct IP.",
						2,
						0).display();
				return false;
			} else if ((sModuleIPAddress != null)
					&& (!"".equals(sModuleIPAddress))
					&& (sModuleIPAddress.equals(fAcceptedIP.getIP()))) {
				// check if the module and the accepted client have the same ip
				String targetRemote = Language.getString(
						"dialog.options.color.connection", "Connection")
						+ String.valueOf(fEthernetConnection.getID());
				Object[] info = { targetRemote };
				new LogoError(
						null,
						"ethernet.ethernetConfigurePanel.moduleIpConflictWithAcceptIp",
						"The module IP address can't be the same as the accept IP address.",
						info, 2,
						0).display();
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Only the editable remote TSAP is checked; the local TSAP fields are read-only and filled by
	 * code. The client passes false and the server passes true as the second isTSAPLegal argument.
	 */
	protected boolean checkSpecificProperties() {
		if (fClientButton.isSelected()) {
			if (!EthernetConnectionUtil.isTSAPLegal(fClientRemoteProperty
					.getText(), false)) {
				new LogoError(
						null,
						"ethernet.connectionConfigurePanel.illegalTsap",
						"You must enter a correct TSAP.",
						2,
						0).display();
				return false;
			}
		} else {
			if (!EthernetConnectionUtil.isTSAPLegal(fServerRemoteProperty
					.getText(), true)) {
				new LogoError(
						null,
						"ethernet.connectionConfigurePanel.illegalTsap",
						"You must enter a correct TSAP.",
						2,
						0).display();
				return false;
			}
		}
		return true;
	}

	/**
	 * Remote TSAPs are stored upper-cased, so "0a" is saved as "0A"; local TSAPs are stored as
	 * shown.
	 */
	protected void storeSpecificProperties() {
		if (fClientButton.isSelected()) {
			fEthernetConnection.setLocalTsap(fClientLocalProperty.getText());
			fEthernetConnection.setRemoteTsap(fClientRemoteProperty.getText()
					.toUpperCase());
		} else {
			fEthernetConnection.setLocalTsap(fServerLocalProperty.getText());
			fEthernetConnection.setRemoteTsap(fServerRemoteProperty.getText()
					.toUpperCase());
		}
	}

	// true if another slave connection already uses the given remote IP
	protected boolean isClientServerConflict(String ip) {
		// Connections with a null local TSAP are skipped, and this connection is excluded by
		// reference identity; ip is dereferenced, so it must not be null.
		Iterator<EthernetConnection> connIterator = this.fDataVector.iterator();
		while (connIterator.hasNext()) {
			EthernetConnection conn = (EthernetConnection) connIterator.next();
			if ((conn.getLocalTsap() != null) && (conn != this.fEthernetConnection)
					&& (conn.isForSlave() == true)
					&& ip.equals(conn.getRemoteIP())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans every connection, this one included, so a caller must first handle the case where this
	 * connection holds OP_TSAP itself, as loadFieldContents and the server listener do.
	 */
	private boolean isOPUsed() {
		for (EthernetConnection connection : fDataVector) {
			if ((connection.getLocalTsap() != null)
					&& connection.getLocalTsap().equals(OP_TSAP)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getHelpIdString() {
		// Builds the help key from the role, e.g. "dialog.connectionConfigure.ClientConnection"
		// when the client button is selected.
		StringBuffer buffer = new StringBuffer("dialog.connectionConfigure.");
		if (fClientButton.isSelected()) {
			buffer.append("ClientConnection");
		} else {
			buffer.append("ServerConnection");
		}
		return buffer.toString();
	}

	/**
	 * The panel sizes itself through Util.pack after each role switch or load instead of letting
	 * the user resize it.
	 */
	@Override
	public boolean isResizable() {
		return false;
	}

}
