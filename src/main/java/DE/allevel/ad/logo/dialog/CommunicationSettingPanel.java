package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Dialog to set up the LOGO! communication.<br>
 * 
 */
public class CommunicationSettingPanel extends DataInputPanel
		implements ActionListener {

	private static final long serialVersionUID = 1L;

	/** Port selection panel */
	private PortSelectionPanel		fPortSelectionPanel;

	/** Set up the IP address */
	private TCPSettingPanel			fTCPSettingPanel;
	/** Set up the DNS address */
	private DnsSettingPanel			fDnsSettingPanel;

	/** Panel for the Detailed Information, selected by the connection type radio buttons */
	private JPanel					fCommSettingPanel;

	/**
	 * All three share one ButtonGroup, so at most one is selected, and each selection switches the
	 * card through actionPerformed.
	 */
	protected JRadioButton			fPCCable, fSocket, fDynDns;

	/**
	 * The single shared panel that getInstance creates. Its field values and radio selection
	 * persist between uses.
	 */
	private static CommunicationSettingPanel fInstance;

	private JCheckBox fChkConfirmSelection;

	/**
	 * Creates a new CommunicationSettingPanel.
	 */
	private CommunicationSettingPanel() {
		// Private, so instances come only from getInstance.
		initComponents();
	}

	/**
	 * Creates the panel with the type selection of the communication
	 * 
	 * @return The panel with the type selection of the communication
	 */
	private JPanel getTypeSelectionPanel() {
		JPanel commTypePanel = new JPanel();
		commTypePanel.setLayout(new BoxLayout(commTypePanel, BoxLayout.X_AXIS));
		fPCCable = new JRadioButton(Language.getString(
				"dialog.options.connectionTab.cabel", "LOGO! Cable"));
		commTypePanel.add(fPCCable);
		fSocket = new JRadioButton(Language.getString(
				"dialog.options.connectionTab.network", "Ethernet"));
		commTypePanel.add(fSocket);
		fDynDns = new JRadioButton(Language.getString(
				"tool.confirmIPPanel.dynDNS", "Dyn DNS"));
		commTypePanel.add(fDynDns);
		ButtonGroup bg = new ButtonGroup();
		bg.add(fPCCable);
		bg.add(fSocket);
		bg.add(fDynDns);
		fPCCable.addActionListener(this);
		fSocket.addActionListener(this);
		fDynDns.addActionListener(this);
		return commTypePanel;
	}

	/**
	 * Returns the port selection panel.
	 * 
	 * @return PortSelectionPanel
	 */
	private PortSelectionPanel getPortSelectionPanel() {
		if (fPortSelectionPanel == null) {
			fPortSelectionPanel = new PortSelectionPanel();
		}

		return fPortSelectionPanel;
	}

	/**
	 * Returns the Panel for the IP address settings
	 * 
	 * @return The panel for the IP address settings
	 */
	public TCPSettingPanel getTCPSettingPanel() {
		if (fTCPSettingPanel == null) {
			fTCPSettingPanel = new TCPSettingPanel();
			// The SD card check boxes of the TCP and DNS panels mirror each other. setSelected
			// fires no action event, so the copied state does not bounce back.
			fTCPSettingPanel.getCopyToSDCardChx().addActionListener (new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Uses the getter because the DNS panel may not exist yet while the TCP panel
					// is being built, and the getter creates it.
					getDnsSettingPanel().getCopyToSDCardChx().setSelected(
							fTCPSettingPanel.getCopyToSDCardChx().isSelected());
				}
			});
		}
		return fTCPSettingPanel;
	}

	/**
	 * Returns the Panel for the DNS address settings
	 * 
	 * @return The panel for the DNS address settings
	 */
	public DnsSettingPanel getDnsSettingPanel() {
		if (fDnsSettingPanel == null) {
			fDnsSettingPanel = new DnsSettingPanel();
			fDnsSettingPanel.getCopyToSDCardChx().addActionListener (new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Same mirroring in the other direction. It goes through the getter for the
					// same reason.
					getTCPSettingPanel().getCopyToSDCardChx().setSelected(
							fDnsSettingPanel.getCopyToSDCardChx().isSelected());
				}
			});
		}
		return fDnsSettingPanel;
	}

	/**
	 * Initializes the components.
	 * 
	 */
	private void initComponents() {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(0, 2, 0, 2);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(getTypeSelectionPanel(), gbc);

		// These card names must match the strings shown in updateActiveSettingPanel.
		fCommSettingPanel = new JPanel(new CardLayout());
		fCommSettingPanel.add(getPortSelectionPanel(), "Cable");
		fCommSettingPanel.add(getTCPSettingPanel(), "Socket");
		fCommSettingPanel.add(getDnsSettingPanel(), "DNS");
		gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(0, 2, 0, 2);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(fCommSettingPanel, gbc);

		// Reusing this constraints object for the next row is fine because GridBagLayout copies
		// the constraints on add.
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(0, 2, 0, 2);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(getChkConfirmSelection(), gbc);
	}

	/**
	 * Returns if the values are ok.
	 * 
	 * @return <code>true</code> if the values are ok.
	 */
	public boolean checkFieldContents() {
		// Short-circuits, so once a panel fails the later panels are not checked.
		return getPortSelectionPanel().checkFieldContents()
				&& getTCPSettingPanel().checkFieldContents()
				&& getDnsSettingPanel().checkFieldContents();
	}

	/**
	 * Loads the content of the fields.
	 * 
	 * @exception ProgramException
	 *                If there is a problem with loading the properties.
	 */
	public void loadFieldContents() throws ProgramException {
		// A missing property falls back to "SerialPortType", so the cable is the default. The
		// second lookup runs only when the property exists. Any other value, including
		// "DynDNSType", selects Dyn DNS.
		if (LogoProperties.instance().getProperty("PortTypeSelection",
				"SerialPortType").equals("SerialPortType")) {
			fPCCable.setSelected(true);
		} else if (LogoProperties.instance()
				.getProperty("PortTypeSelection").equals("Socket")) {
			fSocket.setSelected(true);
		} else {
			// by default "dyn dns"
			fDynDns.setSelected(true);
		}
		// setSelected fires no action event, so the card matching the restored selection has to be
		// shown explicitly here.
		updateActiveSettingPanel();
		getPortSelectionPanel().loadFieldContents();
		getTCPSettingPanel().loadFieldContents();
		getDnsSettingPanel().loadFieldContents();
		// Confirmation before communication is on unless the property stores false.
		fChkConfirmSelection.setSelected(LogoProperties.instance().getBooleanProperty("ConfirmBeforeComm", true));
	}

	/**
	 * Stores the contents of the fields.
	 */
	public void storeFieldContents() {
		// The stored strings must match those read in loadFieldContents. "DynDNSType" is read back
		// through the else branch.
		if (fPCCable.isSelected()) {
			LogoProperties.instance().setProperty("PortTypeSelection",
					"SerialPortType");
		} else if (fSocket.isSelected()) {
			LogoProperties.instance().setProperty("PortTypeSelection",
					"Socket");
		} else {
			// store the default selection of the dialog
			LogoProperties.instance().setProperty("PortTypeSelection",
					"DynDNSType");
		}
		getPortSelectionPanel().storeFieldContents();
		getTCPSettingPanel().storeFieldContents();
		getDnsSettingPanel().storeFieldContents();
		LogoProperties.instance().setBooleanProperty("ConfirmBeforeComm", fChkConfirmSelection.isSelected());
	}

	/**
	 * Calls the same method on the port and TCP panels so that the labels
	 * are localized according to the selected language.
	 * 
	 * 
	 */
	public void setLabels() {
		// Only the port and TCP panels are relabeled here.
		getPortSelectionPanel().setLabels();
		getTCPSettingPanel().setLabels();
	}

	/**
	 * Reacts on the change of type of connection specification.
	 */
	public void actionPerformed(ActionEvent e) {
		updateActiveSettingPanel();
	}

	/**
	 * Update the shown setting panel depending on the user selection.
	 */
	private void updateActiveSettingPanel() {
		// With neither the cable nor Ethernet selected, the DNS card is shown.
		if (fPCCable.isSelected()) {
			((CardLayout) fCommSettingPanel.getLayout()).show(fCommSettingPanel,
					"Cable");
		} else if (fSocket.isSelected()) {
			((CardLayout) fCommSettingPanel.getLayout()).show(fCommSettingPanel,
					"Socket");
		} else {
			((CardLayout) fCommSettingPanel.getLayout()).show(fCommSettingPanel,
					"DNS");
		}
	}

	/**
	 * Returns the title of this panel.
	 * 
	 * @return String title for this panel.
	 */
	public String getTitle() {
		return Language.getString("dialog.options.connectionTab.label",
				"Port");
	}

	/**
	 * Returns the ID of the help.
	 * 
	 * @return String the ID of the help
	 */
	public String getHelpIdString() {
		StringBuffer buffer = new StringBuffer("dialog.CommunicationSetting");
		// Both Ethernet and Dyn DNS map to the TCP help ID, e.g.
		// "dialog.CommunicationSetting.TCPSetting". Only the cable gets ".PortSelection".
		if (fPCCable.isSelected()) {
			buffer.append(".PortSelection");
		} else {
			buffer.append(".TCPSetting");
		}
		return buffer.toString();
	}

	/**
	 * Returns the dialog instance.
	 * 
	 * @param withSDCardSetting TRUE if the copy to SD card settings are to be displayed
	 * @param withConfirmSetting TRUE if the option for requesting a confirmation before the communication has to be displayed
	 * @return The communication settings dialog
	 */
	public static CommunicationSettingPanel getInstance (boolean withSDCardSetting, boolean withConfirmSetting) {
		// The first call creates the panel. Every call reapplies the visibility of the SD card and
		// confirm check boxes, so the flags of the latest call win.
		if (fInstance == null) {
			fInstance = new CommunicationSettingPanel();
		}
		fInstance.getTCPSettingPanel().getCopyToSDCardChx().setVisible(withSDCardSetting);
		fInstance.getDnsSettingPanel().getCopyToSDCardChx().setVisible(withSDCardSetting);
		fInstance.getChkConfirmSelection().setVisible(withConfirmSetting);
		return fInstance;
	}

	/**
	 * @return the local IP address of the PC that should be used for the communication
	 */
	public String getSelectedIPAddress() {
		return getTCPSettingPanel().getSelectedIPConfig().ip;
	}

	/**
	 * @return the DNS address that should be used for the communication
	 */
	public String getSelectedDnsAddress() {
		return getDnsSettingPanel().getSelectedDNSConfig().dnsAddress;
	}

	/**
	 * @return the port that should be used for the communication with dyn DNS
	 */
	public String getSelectedDnsPort() {
		return getDnsSettingPanel().getSelectedDNSConfig().port;
	}

	/**
	 * @return TRUE if the download by dyn DNS is selected
	 */
	public boolean isDownloadByDynDNS() {
		return fDynDns.isSelected();
	}

	/**
	 * @return TRUE if the download by IP is selected
	 */
	public boolean isDownloadByIP() {
		return fSocket.isSelected();
	}

	/**
	 * @return TRUE if the download by cable is selected
	 */
	public boolean isDownloadByCable() {
		return fPCCable.isSelected();
	}

	/**
	 * Sets the preferred size of the selection panels.
	 * 
	 * @param size
	 *            new preferred size of the panels.
	 */
	public void setTableSize(Dimension size) {
		getTCPSettingPanel().setTablePanelSize(size);
		getDnsSettingPanel().setTablePanelSize(size);
	}

	/**
	 * @return the check box to confirm the communication selection
	 */
	public JCheckBox getChkConfirmSelection() {
		if (fChkConfirmSelection == null) {
			fChkConfirmSelection = new JCheckBox(Language.getString(
					"dialog.options.interface.confirmBeforeCommunication", "Confirm before communication?"));
		}
		return fChkConfirmSelection;
	}
}
