package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterTooltipJComboBox;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.comm.PortManager;
import DE.allevel.ad.logo.comm.SerialPortDataTransfer;
import DE.allevel.ad.logo.dialog.AbstractOnlineSettingPanel;
import DE.allevel.ad.logo.dialog.DnsSettingPanel;
import DE.allevel.ad.logo.dialog.LogoProgressBar;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.LogoXMLProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterInfoBase;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterUtil;
import DE.allevel.ad.net.scan.DeviceInfo;
import DE.allevel.ad.net.scan.DeviceScannerManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * <p>
 * Title: ConnectionTransferPanel
 * </p>
 * <p>
 * Description: The connection setting panel.
 * <ul>
 * <li>For online settings: should be embedded in the instance of
 * {@link DE.allevel.ad.logo.dialog.comp.AbstractRasterPanel AbstractRasterPanel};
 * <br/>For datalogs setting: it is indepent of other settings.
 * </ul>
 */
public class ConnectionTransferPanel extends AbstractOnlineSettingPanel {

	private static final long serialVersionUID = 1367438965794039629L;

	/**
	 * Index of "communication port type"
	 */
	public static final int INDEX_CHANNEL_COM = 0;

	/**
	 * Index of "IP transfer type"
	 */
	public static final int INDEX_CHANNEL_IP = 1;

	/**
	 * Index of "Dynamic DNS type"
	 */
	public static final int INDEX_CHANNEL_DDNS = 2;
	
	/**
	 * Communication port string
	 */
	protected String portType;

	/**
	 * Selected port name or target address
	 */
	protected String portName;

	/**
	 * Mask of the target
	 */
	protected String portMsk;

	/**
	 * Is communication confirmed?
	 */
	protected boolean confirmComm;

	/**
	 * The Progress indicator
	 */
	protected ProgressIndicator progressListener;

	/**
	 * Communication channel setting panel
	 */
	protected JPanel panelChannelSelection;

	/**
	 * Communication channel configuration panel
	 */
	protected JPanel panelChannelConfig;

	/**
	 * Communication operation confirmative panel
	 */
	protected JPanel panelOperationConfirm;
	
	/**
	 * Cards container for switching among different configuration panels
	 */
	protected JPanel panelChannelConfig_cards;
	
	/**
	 * Is correct mark panel
	 */
	protected JPanel panelCorrectMark;
	
	/**
	 * Title of this panel.<br>
	 * If null or empty, the default title is used.
	 */
	private String strTitle;

	/**
	 * Communication port type selection: "COM port"
	 */
	protected RasterTooltipJComboBox combComSelection;

	/**
	 * Communication port type selection: "Dynamic DNS"
	 */
	protected RasterTooltipJComboBox combUrlSelection;
	
	/**
	 * Select the NIC for communication
	 */
	protected RasterTooltipJComboBox combNicSelection;

	/**
	 * Communication channel selection
	 */
	protected JComboBox combChannelThrough;

	/**
	 * Cpy the data into SD card
	 */
	protected JCheckBox cbxCopy2Sd;

	/**
	 * check box which shows, if an confirmation before communication
	 */
	protected JCheckBox cbxConfirmSelection;

	/**
	 * Text field for IP address
	 */
	protected IPAddressJTextField textIpaddress;

	/**
	 * Text field for Mask address
	 */
	protected SubnetMaskJTextField textMaskaddress;

	/**
	 * Show the accessible PCs/ LOGO! Basic controllers
	 */
	protected AccessibleLogoTable ethSettingPanel;

	/**
	 * Button to open the address book dialog
	 */
	protected JButton buttonEthSelect;

	/**
	 * Button to refresh the logo list
	 */
	protected JButton buttonEthRefresh;
	
	protected Map<Integer, JButton> map_panelIndexConnectionButtons;
	
	private JLabel labelConnectionOK_com;
	private JLabel labelConnectionOK_eth;
	
	private JLabel labelConnectionIndicatorLine_com;
	private JLabel labelConnectionIndicatorLine_eth;
	private JLabel labelConnectionIndicatorLine_ddns;
	
	/**
	 * Reference to the view
	 */
	protected View view;
	
	/**
	 * Used by communication action to decide, whether to display copy to SD card CheckBox
	 */
	protected boolean displayCopy2SD;
	
	/**
	 * used by communication action to decide, whether to display confirm Communication CheckBox
	 */
	protected boolean displayConfirmComm;
	
	/**
	 * Indicate if current dialog is in online settings
	 */
	protected boolean isInOnlineSetting;
	
	/**
	 * Creates the connection panel
	 * @param isInOnlineSetting determine if the panel is placed in online settings
	 * @param displayCopy2SD   determine if the panel should contain copy2SD option
	 * @param displayConfirmComm
	 * 						   determine if the panel should contain confirm communication option
	 */
	public ConnectionTransferPanel(boolean displayCopy2SD, boolean displayConfirmComm, boolean isInOnlineSetting)
	{
		super(null, null, null);
		setLayout(new BorderLayout());
		this.displayConfirmComm = displayConfirmComm;
		this.displayCopy2SD = displayCopy2SD;
		this.isInOnlineSetting = isInOnlineSetting;
		
		// store channel index and test button relationship
		map_panelIndexConnectionButtons = new HashMap<Integer, JButton>();
		
		// initComponent must run before the channel is preselected. setSelectedIndex(1) moves the
		// combo off its default index 0, which fires the channel listener. The listener needs the
		// card panel, and on this first switch to Ethernet it adds the NIC combo to the channel
		// row. panelLogoSetting is still null then, so prepareAction is not reached.
		initComponent();

		// Default set to IP connection
		combChannelThrough.setSelectedIndex(1);

		// Setting checkboxes display states
		getChkConfirmSelection().setVisible(displayConfirmComm);
		// Both getters also reset their boxes to the stored choices here.
		getChkCopy2SdSelection().setVisible(displayCopy2SD);
	}

	/**
	 * Initialize GUI elements
	 */
	protected void initComponent() {
		// Set main layout
		setLayout(new BorderLayout(0, 0));

		// Set main background color
		setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		
		// add extra gap
		if (!isInOnlineSetting) {
			// The 12-pixel top gap is added only outside online settings.
			add(Box.createVerticalStrut(12), BorderLayout.NORTH);
		}

		// Create main content panel
		VerticalRasterPanel content = new VerticalRasterPanel();

		// Add the panels into content
		content.add(getChannelSelectionPanel());
		content.add(getConfigPanel());
		
		// Add a panel for Copy2SD checkbox
		LeftHorizontalRasterPanel chkCopy2SdPanel = new LeftHorizontalRasterPanel();
		chkCopy2SdPanel.addHorizontalRasterGaps(2);
		chkCopy2SdPanel.add(getChkCopy2SdSelection());
		content.add(chkCopy2SdPanel);
		
		// Add content panel to center
		add(content, BorderLayout.CENTER);

	}
	
	public void setLogoSettingPanel(LogoSettingPanel p){
		panelLogoSetting = p;
	}
	
	private LogoSettingPanel panelLogoSetting;

	public boolean isInOnlineSetting() {
		return isInOnlineSetting;
	}
	
	@Override
	public String getTitle() {
		if (null == strTitle || strTitle.equals(""))
		{
			return Language.getString("dialog.options.connectionTab.label", "Port");
		} else {
			return strTitle;
		}
	}
	
	/**
	 * Set the title of this panel
	 * @param title
	 */
	protected void setTitle(String title) {
		strTitle = title;
	}

	@Override
	public String toString() {
		// Return the title without tilde
		return Language.getStringNoTilde("dialog.logoSetting.online.connToLogo", "Connect to LOGO!");
	}

	protected void doAction() {
		// Does nothing here
	}
	
	@Override
	public boolean checkFieldContents() {
		boolean ret = super.checkFieldContents();

		// Only the Dynamic DNS channel (index 2) adds checks here; COM and Ethernet return the
		// base result unchanged.
		int channel_selection = combChannelThrough.getSelectedIndex();
		
		// check for unset dyndns URL
		if (channel_selection == 2) {
			if (combUrlSelection.getSelectedItem() == null) return false;
			String urlStr = combUrlSelection.getSelectedItem().toString().trim();
			if (urlStr.equals("")) return false;
			
			// Splitting the trimmed text on ":" allows one optional port, so "a:b:c" gives three
			// parts and fails. Text without a colon passes as typed.
			String[] urls = urlStr.split(":");
			if (urls.length > 2) return false;
			
			// check for port
			if (urls.length == 2) {
				// A port passes only as an integer from 1 to 65535 after trimming. "name : 8080"
				// passes, while "name:0", "name:70000" and "name:abc" fail.
				try {
					int p = Integer.parseInt(urls[1].trim());
					if (p > 0 && p <= 65535) {
						return ret;
					}
					return false;
				} catch (Exception e) {
					return false;
				}
			}
		}
		
		return ret;
	}
	

	@Override
	public void loadFieldContents() throws ProgramException {
		// Rows are appended to the table, not replaced. closeEvent empties the table, so each load
		// after a close shows the saved rows once.
		super.loadFieldContents();
		
		/*
		 * Load info of all accessible PCs and LOGO! s, this method will not refresh
		 * the accessible Logo list which is already loaded in the table
		 */
		loadAccessibleLogoTable();
		
		// Set current selection
		setSelectNic(Application.getInstance().getCurrentUsedNetworkAdapterInfo());
		
		// set last used ip/mask
		if (portName != null && portMsk != null) {
			// portName and portMsk come from setAssumeTarget or an earlier prepareAction. Both
			// must be non-null, so a COM or DDNS target, which leaves the mask null, keeps the
			// fields as they are.
			textIpaddress.setIP(portName);
			textMaskaddress.setIP(portMsk);
		}		
	}

	@Override
	public void storeFieldContents() {
		// prepareAction stores the selection before doAction, which does nothing here and can be
		// overridden to act on portType, portName and portMsk.
		super.storeFieldContents();
		
		/*
		 * Store selection config
		 */
		prepareAction();

		// Execute action
		doAction();
	}

	@Override
	public void closeEvent() {
		// Saving must come before clearDatas, otherwise an empty table would be written to the XML
		// properties.
		super.closeEvent();
		
		/*
		 * Save info of accessible PCs and Logos before dispose this panel
		 */
		saveAccessibleLogoTable();
		
		/*
		 * Clear the contents, when dispose this dialog
		 */
		ethSettingPanel.clearDatas();
	}
	

	/**
	 * Prepare the data for communication action
	 */
	protected void prepareAction() {
		// Data transfer through
		int channel_selection = combChannelThrough.getSelectedIndex();

		// Is confirm selected
		confirmComm = cbxConfirmSelection.isSelected();
		// Both check box choices are persisted on every call, whatever channel is selected.
		LogoProperties.instance().setBooleanProperty("ConfirmBeforeComm",
				confirmComm);
		// store communication type
		LogoProperties.instance().setBooleanProperty("CopyToSDCard",
				isCopyToSdCard());
		
		// mask is default null
		portMsk  = null;
		// The mask is cleared before the switch so that only the Ethernet branch sets it. COM and
		// DDNS targets never carry a mask left from an earlier Ethernet selection.
		switch (channel_selection) {
		case INDEX_CHANNEL_COM: {
			// The COM combo exists only after COM has been chosen once in the channel listener.
			// With no port to select, portName keeps its previous value.
			portType = "SerialPortType";
			if (combComSelection.getSelectedItem() != null) {
				portName = combComSelection.getSelectedItem().toString();
				LogoProperties.instance().setProperty("port", portName);
			}
			break;
		}
		case INDEX_CHANNEL_IP: {
			portType = "Socket";
			portName = textIpaddress.getIP();
			portMsk = textMaskaddress.getIP();
			break;
		}
		case INDEX_CHANNEL_DDNS: {
			portType = "DynDNSType";
			// The URL is added to the list before storeDNSSetting runs. That way the stored list
			// includes it, and its selected index resolves to the new entry instead of -1.
			// With no URL to select, portName keeps its previous value.
			if (combUrlSelection.getSelectedItem() != null) {
				portName = combUrlSelection.getSelectedItem().toString();
				// Add new addrees to combo list
				addUrlToList();
			}
			// Store dns setting
			storeDNSSetting();
			break;
		}
		default:
			break;
		}
		// Store last port type selected
		LogoProperties.instance().setProperty("PortTypeSelection", portType);
	}

	/**
	 * Each call re-reads "ConfirmBeforeComm" (default true) and overwrites the box, so a tick made
	 * since the last prepareAction is replaced whenever this getter runs again.
	 */
	public JCheckBox getChkConfirmSelection() {
		if (null == cbxConfirmSelection) {
			cbxConfirmSelection = new JCheckBox(Language.getString(
					 
					"dialog.options.interface.confirmBeforeCommunication", "Confirm before communication?"));
		}

		// Set last user choice
		cbxConfirmSelection.setSelected(LogoProperties.instance()
				.getBooleanProperty("ConfirmBeforeComm", true));

		return cbxConfirmSelection;
	}

	/**
	 * Each call re-reads "CopyToSDCard" (default false) and overwrites the box. The channel
	 * listener calls this getter on every channel change, so each change restores the stored
	 * choice.
	 */
	public JCheckBox getChkCopy2SdSelection() {
		if (null == cbxCopy2Sd) {
			cbxCopy2Sd = new JCheckBox(Language.getString(
					"dialog.confirmIPPanel.copyToSDCard", "Copy to SD card"));
		}
		
		// Set last user choice
		cbxCopy2Sd.setSelected(LogoProperties.instance().getBooleanProperty("CopyToSDCard", false));

		return cbxCopy2Sd;
	}
	
	/**
	 * The NIC combo is built once, with a listener that pushes each newly selected adapter into
	 * Application. Its item list is refilled from all adapters on every call.
	 */
	private JComboBox getNicSelection() {
		if (null == combNicSelection) {
			nicSelectListener = new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						Application.getInstance().setNetworkAdapterInfo((NetworkAdapterInfoBase)e.getItem());
					}
				}
			};

			combNicSelection = new RasterTooltipJComboBox();
			combNicSelection.setPreferredSize(new Dimension(336, 20));
		}

		// The listener is detached while the list is rebuilt. Adding the first item to an empty
		// combo selects it, which would otherwise overwrite the application's adapter with
		// whichever adapter comes first.
		combNicSelection.removeItemListener(nicSelectListener);
		combNicSelection.removeAllItems();
		List<NetworkAdapterInfoBase> list_nics = NetworkAdapterUtil
				.getInstance().getAllAdaptersInfo();
		for (int i = 0; i < list_nics.size(); i++) {
			combNicSelection.addItem(list_nics.get(i));
		}
		combNicSelection.addItemListener(nicSelectListener);
		
		return combNicSelection;
	}
	
	private ItemListener nicSelectListener;
	 
	/**
	 * nai must not be null. Adapters match by name, and with no break the last match wins when
	 * names repeat. The list is rebuilt first, and the final selection, made with the listener
	 * attached, passes the adapter back to Application.
	 */
	private void setSelectNic(NetworkAdapterInfoBase nai) {
		int itemCount = getNicSelection().getItemCount();
		for (int i = 0; i < itemCount; i++) {
			if (((NetworkAdapterInfoBase)combNicSelection.getItemAt(i)).getName().equals(nai.getName())){
				combNicSelection.setSelectedIndex(i);
			}
		}
	}
	
	public JButton getEthIPRefreshButton() {
		if (null == buttonEthRefresh) {
			buttonEthRefresh = new RolloverButton(
					Global.getIcon("EthRefresh.png"));
			// initially disabled
			buttonEthRefresh.setEnabled(false);
			buttonEthRefresh.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// A failure during the scan is only printed; the table may already have been
					// cleared by then.
					try {
						ethSettingPanel.detectAllDevices();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
		return buttonEthRefresh;
	}

	/**
	 * Gets the channel selection panel
	 * 
	 * @return the channel selection panel
	 */
	private JPanel getChannelSelectionPanel() {
		// Create container panel
		if (null == panelChannelSelection) {
			panelChannelSelection = new LogoSettingTitlePanel("dialog.options.connectionTab.label", "Interface", true);
			
			// Create content panel
			final HorizontalRasterPanel channelSelectionContent = new HorizontalRasterPanel();
			channelSelectionContent.addHorizontalRasterGap();
			
			// Add transfer through label
			String channelThroughLabel = Language.getString("panel.transfer.through", "Transfer through:");
			channelSelectionContent.add(new JLabel(channelThroughLabel));
			
			// Add channel selection combo box
			combChannelThrough = new JComboBox(new String[] { 
					Language.getString("panel.throughoptions.cable", "LOGO! Cable"),
					Language.getString("panel.throughoptions.eth", "Ethernet"), 
					Language.getString("panel.throughoptions.ddns", "Dynamic DNS")});
			combChannelThrough.setPreferredSize(new Dimension(120, 20));
			combChannelThrough.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						// Replace the content panel by different card panel
						CardLayout cardLayout = (CardLayout) panelChannelConfig_cards.getLayout();
						// Cards are registered under the same localized strings that fill this
						// combo, so the selected item's text names the card to show. The two lists
						// must stay in step.
						cardLayout.show(panelChannelConfig_cards, combChannelThrough.getSelectedItem().toString());
						
						// Show comm port selection or ethernet adapter selection
						if (combChannelThrough.getSelectedIndex() == INDEX_CHANNEL_COM)  {
							// create comm port selection combo box if not done yet
							if (null == combComSelection) {
								// The COM combo is created on the first COM selection and appended
								// after the row's trailing gap. The port list is re-read on every
								// COM selection.
								combComSelection = new RasterTooltipJComboBox();
								combComSelection.setPreferredSize(new Dimension(240, 20));
								channelSelectionContent.add(combComSelection);
							}
							Vector availableComPorts = PortManager.getAvailableComPorts();
							combComSelection.setModel(new DefaultComboBoxModel(availableComPorts));
							combComSelection.setVisible(true);
							getNicSelection().setVisible(false);
							getEthIPRefreshButton().setVisible(false);
							// COM hides the SD box, and isCopyToSDCardSelected also answers false
							// for COM.
							getChkCopy2SdSelection().setVisible(false);
						} else if (combChannelThrough.getSelectedIndex() == INDEX_CHANNEL_IP) {
							// The null check keeps the NIC combo from being added to the row
							// twice; getNicSelection creates it on first use and refills it on
							// each call.
							if(null == combNicSelection){
								channelSelectionContent.add(getNicSelection());
							}							
							getNicSelection().setVisible(true);
							
							if (null != combComSelection) {
								combComSelection.setVisible(false);
							}
							getEthIPRefreshButton().setVisible(true);
							getChkCopy2SdSelection().setVisible(displayCopy2SD);
						} else if(combChannelThrough.getSelectedIndex() == INDEX_CHANNEL_DDNS) {
							// Hide unnecessary components
							if (null != combComSelection) {
								combComSelection.setVisible(false);
							}
							getNicSelection().setVisible(false);
							getEthIPRefreshButton().setVisible(false);
							getChkCopy2SdSelection().setVisible(displayCopy2SD);
						}
						// update connection result
						updateConnectionResult(false);
					} 		
				}
			});
			channelSelectionContent.add(combChannelThrough);
			channelSelectionContent.addHorizontalRasterGap();
			panelChannelSelection.add(channelSelectionContent);
		}
		return panelChannelSelection;
	}

	/**
	 * Get communication port configuration panel.
	 * @return the main configuration panel
	 */
	private JPanel getConfigPanel() {
		// Create communication port configuration panel
		if (null == panelChannelConfig) {
			panelChannelConfig = new LogoSettingTitlePanelWithoutSouthGap(
					"panel.transfer.target", "Target", true);
			
			// Create content panel
			HorizontalRasterPanel configContentPanel = new HorizontalRasterPanel();
			configContentPanel.addHorizontalRasterGap();
			
			// Create instance of card layout
			panelChannelConfig_cards = new JPanel(new CardLayout());
			
			// Add sub card panel
			panelChannelConfig_cards.add(getConfigSubPanel_Com(), Language.getString("panel.throughoptions.cable", "LOGO! Cable"));
			panelChannelConfig_cards.add(getConfigSubPanel_Eth(), Language.getString("panel.throughoptions.eth", "Ethernet"));
			panelChannelConfig_cards.add(getConfigSubPanel_Ddns(), Language.getString("panel.throughoptions.ddns", "Dynamic DNS"));
			
			configContentPanel.add(panelChannelConfig_cards);
			panelChannelConfig.add(configContentPanel);
		}
		return panelChannelConfig;
	}

	/**
	 * Get communication config sub panel for COM type connections
	 * @return
	 */
	private JPanel getConfigSubPanel_Com() {
		// Create panel
		VerticalRasterPanel panel = new VerticalRasterPanel();
		panel.addVerticalRasterGaps(3);
	
		// Create transfer diagram for COM connection
		JPanel transferDiagramPanel = getConnectionDiagramPanel(INDEX_CHANNEL_COM);
		panel.add(transferDiagramPanel);
		
		return panel;
	}
	
	/**
	 * Get communication config sub panel for TCPIP connections
	 * @return
	 */
	private JPanel getConfigSubPanel_Eth() {
		// Create panel
		VerticalRasterPanel panel = new VerticalRasterPanel();
		panel.addVerticalRasterGap();
		
		// Create transfer diagram for Ethernet connection
		JPanel transferDiagramPanel = getConnectionDiagramPanel(INDEX_CHANNEL_IP);
		panel.add(transferDiagramPanel);
		
		// Get label texts
		String opToTargetText = Language.getString(
				 
				"panel.eth.transfer.target", "Connect to target IP address:");
		String opSelectTargetText = Language.getString(
				 
				"panel.eth.transfer.selecttarget", "Accessible LOGO!:");
		
		// Create connection-to panel
		HorizontalRasterPanel connectToPanel = new HorizontalRasterPanel();
		
		// Add connection to label
		final JLabel targetIpLabel = new JLabel(opToTargetText);		
		targetIpLabel.setPreferredSize(new Dimension(168, 16));
		connectToPanel.add(targetIpLabel);
				 
		// Create IP address panel
		textIpaddress = new IPAddressJTextField();
		textIpaddress.setPreferredSize(new Dimension(120, 20));		
		textIpaddress.addFocusListener(new FocusListener() {			
			@Override
			public void focusLost(FocusEvent arg0) {				
			}
			@Override
			public void focusGained(FocusEvent arg0) {				
				// Clearing the table selection when the IP field gains focus lets a later click on
				// the same row fire the selection listener again and reload both fields.
				ethSettingPanel.fTable.clearSelection();				
			}
		});		
		
		// Create mask adress panel
		textMaskaddress = new SubnetMaskJTextField();
		textMaskaddress.setMaxFirstSegmentValue(0xFF); // limit the first mask segment to 255
		connectToPanel.add(textIpaddress);
				
		// When nothing is stored, the IP field starts empty and the mask starts as 255.255.255.0.
		textIpaddress.setIP(LogoProperties.instance().getProperty("LOGOIpAddress", ""));
		textMaskaddress.setIP(LogoProperties.instance().getProperty("LOGOMaskAddress", "255.255.255.0"));
				
		connectToPanel.addHorizontalRasterGap();
		
		// Create address-book button
		buttonEthSelect = new JButton(Language.getString(
				 
				"panel.eth.transfer.addressbook", "Address book"));
		buttonEthSelect.setPreferredSize(new Dimension(144, 22));
		buttonEthSelect.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Load the target data from address book
				TCPSettingPanel panel = new TCPSettingPanel();
				panel.getCopyToSDCardChx().setVisible(false);
				panel.setTablePanelSize(new Dimension(576, 250));
				SplittedDlg dlg = SplittedDlg.create(null, panel, 3);
				dlg.setTitle(Language.getString("ethernet.tcpSettingPanel.title", "Select IP address"));
				dlg.show();
				
				// The fields are overwritten only when the address book closes with result 1. The
				// indicator is reset first because the target changes.
				if (dlg.getControlPanel().getResult() == 1) {
					// Update connection state
					updateConnectionResult(false);
					
					// Get selected ip from address book
					TCPSettingPanel.IPConfig ipConfig = panel.getSelectedIPConfig();
					textIpaddress.setIP(ipConfig.ip);
					textMaskaddress.setIP(ipConfig.mask);
				}
				
			}
		});
		connectToPanel.add(buttonEthSelect);
		
		// Add connect-to panel to main panel
		panel.add(connectToPanel);
				
		// Create Refresh panel (top-toolbar)
		LeftHorizontalRasterPanel acc_topPanel = new LeftHorizontalRasterPanel();
		
		// add the title info
		JLabel accessabelLogoLabel = new JLabel(opSelectTargetText);
		accessabelLogoLabel.setPreferredSize(new Dimension(118, 16));
		acc_topPanel.add(accessabelLogoLabel);
		
		// add some gaps
		acc_topPanel.addHorizontalRasterGaps(18);
		
		// Create tool bar and add refresh button
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		toolbar.add(getEthIPRefreshButton());
		acc_topPanel.add(toolbar);
		
		// Add top panel to main panel
		panel.add(acc_topPanel);
		
		// Add table content panel to main panel
		ethSettingPanel = new AccessibleLogoTable(this);
		panel.add(ethSettingPanel);
		
		return panel;
	}
	
	/**
	 * Get communication config sub panel for DDNS connections
	 * @return built sub panel
	 */
	private JPanel getConfigSubPanel_Ddns() {
		// Create panel
		VerticalRasterPanel panel = new VerticalRasterPanel();
		panel.addVerticalRasterGaps(4);
		
		// Create transfer diagram for DDNS connection
		JPanel transferDiagramPanel = getConnectionDiagramPanel(INDEX_CHANNEL_DDNS);
		panel.add(transferDiagramPanel);
		
		// Create url panel
		LeftHorizontalRasterPanel panelUrl = new LeftHorizontalRasterPanel();
		panelUrl.add(new JLabel(Language.getString("panel.ddns.url", "url:")));
		
		// Create url combo box
		combUrlSelection = new RasterTooltipJComboBox();
		combUrlSelection.setEditable(true);
		combUrlSelection.setPreferredSize(new Dimension(240, 20));
		// The combo is editable so a URL can be typed. loadDNSSetting, called next, replaces its
		// model and needs it to exist.
		panelUrl.add(combUrlSelection);
		
		// Add auto configs to ddns setting panel
		loadDNSSetting();
		
		panel.addVerticalRasterGaps(4);
		panel.add(panelUrl);
		
		return panel;
	}
	
	/**
	 * Build a communication transfer diagram panel
	 * @param channelIndex define the connection type index
	 * @return build panel
	 */
	private JPanel getConnectionDiagramPanel(final int channelIndex) {
		// In online settings the button reads "Connect", elsewhere "Test"; both run the same
		// connection check.
		String btnText = (isInOnlineSetting ? 
				Language.getString("button.connect", "Connect")
				 : 
				Language.getString("panel.testconnection", "Test"));
				
		// Create connection diagram panel
		LeftHorizontalRasterPanel panelConnectionDiagram = new LeftHorizontalRasterPanel();
		
		// Add PC
		JLabel devicePcIcon = new JLabel(Global.getIcon("DevicePCIcon.png"));
		JLabel deviceLogoIcon = new JLabel(Global.getIcon("DeviceLogo8Icon.png")); 
		
		panelConnectionDiagram.add(devicePcIcon);
				
		// Create connection test panel
		VerticalRasterPanel panelConnectionTest = new VerticalRasterPanel();
		
		// Create connecton indicator mark (absent for DDNS)
		JLabel labelConnectionIndicatorMark = getConnectionIndicatorMark(channelIndex);
		// Only COM and Ethernet get a mark label; DDNS shows the line alone.
		if (null != labelConnectionIndicatorMark) {
			HorizontalRasterPanel indicatorMarkPanel = new HorizontalRasterPanel();
			indicatorMarkPanel.addHorizontalRasterGaps(8);
			indicatorMarkPanel.add(labelConnectionIndicatorMark);
			panelConnectionTest.add(indicatorMarkPanel);
		}
		
		// Create connecton indicator line
		JLabel labelConnectionIndicatorLine = getConnectionIndicatorLine(channelIndex);
		LeftHorizontalRasterPanel indicatorLinePanel = new LeftHorizontalRasterPanel();
		indicatorLinePanel.add(labelConnectionIndicatorLine);
		panelConnectionTest.add(indicatorLinePanel);
		
		// Create test connection button
		HorizontalRasterPanel buttonPanel = new HorizontalRasterPanel();
		buttonPanel.addHorizontalRasterGaps(6);
		JButton buttonTestConnection = new JButton(btnText);
		// Each test button starts disabled. getTestConnectionBtn reaches it by channel index and
		// returns null for an index without a card.
		buttonTestConnection.setEnabled(false);
		buttonTestConnection.setPreferredSize(new Dimension(120, 22));
		buttonPanel.add(buttonTestConnection);
		
		panelConnectionTest.add(buttonPanel);
		panelConnectionTest.addVerticalRasterGaps(1);
		
		// Add action linstener to button
		buttonTestConnection.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				checkConnection(channelIndex);		
			}
		});
		
		// Add test button to collection arrays
		map_panelIndexConnectionButtons.put(channelIndex, buttonTestConnection);
		
		// Add the test panel to diagram panel
		panelConnectionDiagram.add(panelConnectionTest);
		
		// Add LOGO! Icon 
		panelConnectionDiagram.addHorizontalRasterGap();
		panelConnectionDiagram.add(deviceLogoIcon);
		
		return panelConnectionDiagram;
	}
	
	public JButton getTestConnectionBtn(int channelIndex) {
		return map_panelIndexConnectionButtons.get(channelIndex);
	}

	/**
	 * Check if there is an established connection to LOGO!.
	 * It used varies data transfer object to decide the connection is available or not<br>
	 * <b>Note</b>: the device must be closed after connection test succeed.
	 */
	private void checkConnection(int channelIndex) {
		// Any transfer opened here is only a probe and is closed in the finally block, whether the
		// check succeeds or fails.
		DataTransfer dt = null;
		try {
			switch (channelIndex) {
			case INDEX_CHANNEL_COM:
				// Get current selected combo box item
				if (combComSelection.getSelectedItem() == null) {
					return;
				}
				String portSelection = combComSelection.getSelectedItem().toString();
				dt = SerialPortDataTransfer.openConnection(portSelection, true, false);
				break;
			case INDEX_CHANNEL_IP:
				// An empty IP address, or a missing DDNS URL, returns before any indicator update,
				// so the previous state stays visible.
				String selectIp = textIpaddress.getIP();
				String selectMsk = textMaskaddress.getIP();
				if (selectIp != null && !selectIp.equals("")) {
					dt = DataTransferManager.getDataTransfer(selectIp, selectMsk, "Socket");
				} else {
					return;
				}
				break;
			case INDEX_CHANNEL_DDNS:
				if (combUrlSelection.getSelectedItem() == null) {
					return;
				}
				String dnsAddress = combUrlSelection.getSelectedItem()
						.toString();
				dt = DataTransferManager.getDataTransfer(dnsAddress, null,
						"DynDNSType");
				break;
			// An unknown index leaves dt null, which shows as a failed connection.
			default:
				break;
			}
			// Update GUI
			updateConnectionResult(dt != null);
		} catch (ExceptionAlreadyHandledException e) {
			// exception has been already handled
			// Update GUI
			updateConnectionResult(false);
		} finally {
			if (dt != null) {
				dt.closePort();
			}
		}
	}
	
	/**
	 * Update connection state according to communication result
	 * @param succ indicates if the connection has been established
	 */
	public void updateConnectionResult(boolean succ) {
		// Get current components
		JLabel labelConnectionIndicatorMark = getConnectionIndicatorMark(combChannelThrough.getSelectedIndex());
		// The mark is null for DDNS; the line label exists for all three channels.
		JLabel labelConnectionIndicatorLine = getConnectionIndicatorLine(combChannelThrough.getSelectedIndex());
		
		if (succ) {						
			// Update connection state icons						
			// Set the connection mark
			if (null != labelConnectionIndicatorMark){
				labelConnectionIndicatorMark.setIcon(Global.getIcon("Device_Reachable.png"));
			}		
			
			// Set the connection Line
			labelConnectionIndicatorLine.setIcon((combChannelThrough.getSelectedIndex() == INDEX_CHANNEL_DDNS ? Global.getIcon("Internet_GreenLine.png") : Global.getIcon("GreenLine.png")));	
			
			// Change TreeNode icon in main window
			if (isInOnlineSetting && null != panelLogoSetting){
				// set green
				panelLogoSetting.setNavigationTreeStatus(true);
				
				// Update logo panel name & address
				prepareAction();
				// In online settings both outcomes refresh the navigation tree and push the target
				// through prepareAction. For DDNS this also adds the URL to the list and persists
				// the DNS settings on every state change.
				panelLogoSetting.setConnectionParams(getConnectionTypeString(), 
						getConnectionAddress(), getConnectionMaskAddr());
			}
		} else {		
			// Update connection state icons						
			// Set the connection mark
			if (null != labelConnectionIndicatorMark){
				labelConnectionIndicatorMark.setIcon(Global.getIcon("NormalStatus_TakePosition.png"));
			}		
			
			// Set the connection Line
			labelConnectionIndicatorLine.setIcon((combChannelThrough.getSelectedIndex() == INDEX_CHANNEL_DDNS ? Global.getIcon("Internet_GrayLine.png") : Global.getIcon("GrayLine.png")));	
			
			// Change TreeNode icon in main window
			if (isInOnlineSetting && null != panelLogoSetting){
				// set red
				panelLogoSetting.setNavigationTreeStatus(false);
				
				// Update logo panel name & address
				prepareAction();
				panelLogoSetting.setConnectionParams(getConnectionTypeString(), 
						getConnectionAddress(), getConnectionMaskAddr());				
			}
		}
	}
	
	/**
	 * Get current connection indicat mark of the designated type
	 * @param channelIndex define the connection type
	 * @return One of establishment establishment indicators
	 */
	private JLabel getConnectionIndicatorMark(int channelIndex) {
		JLabel result = null;
		
		switch (channelIndex) {
		case INDEX_CHANNEL_COM:
			if (labelConnectionOK_com == null) {
				labelConnectionOK_com = new JLabel(Global.getIcon("NormalStatus_TakePosition.png"));
			}
			result = labelConnectionOK_com;
			break;
		case INDEX_CHANNEL_IP:
			if (labelConnectionOK_eth == null) {
				labelConnectionOK_eth = new JLabel(Global.getIcon("NormalStatus_TakePosition.png"));
			}
			result = labelConnectionOK_eth;
			break;
		case INDEX_CHANNEL_DDNS:
			// DDNS has no reachability mark, only a line.
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * Get current connection indicat line of the designated type
	 * @param channelIndex define the connection type
	 * @return One of establishment line indicators
	 */
	private JLabel getConnectionIndicatorLine(int channelIndex) {
		JLabel result = null;
		
		switch (channelIndex) {
		case INDEX_CHANNEL_COM:
			if (labelConnectionIndicatorLine_com == null) {
				labelConnectionIndicatorLine_com = new JLabel(Global.getIcon("GrayLine.png"));
			}
			result = labelConnectionIndicatorLine_com;
			break;
		case INDEX_CHANNEL_IP:
			if (labelConnectionIndicatorLine_eth == null) {
				labelConnectionIndicatorLine_eth = new JLabel(Global.getIcon("GrayLine.png"));
			}
			result = labelConnectionIndicatorLine_eth;
			break;
		case INDEX_CHANNEL_DDNS:
			if (labelConnectionIndicatorLine_ddns == null) {
				labelConnectionIndicatorLine_ddns = new JLabel(Global.getIcon("Internet_GrayLine.png"));
			}
			result = labelConnectionIndicatorLine_ddns;
			break;
		default:
			break;
		}
		
		return result;
	}

	/**
	 * Store DNS system data.
	 */
	private void storeDNSSetting() {
		// Get selected index
		int selectedIndex = combUrlSelection.getSelectedIndex();
		// The whole DNS list is rebuilt from the combo entries and stored with the selected index;
		// an empty combo stores nothing.
		Vector<DnsSettingPanel.DNSConfig> vectorDNSSetting = new Vector<DnsSettingPanel.DNSConfig>();

		for (int i = 0; i < combUrlSelection.getItemCount(); i++) {
			Object object = combUrlSelection.getItemAt(i);
			// remove port if it is contained in URL
			String strObject[] = object.toString().split(":");
			// Text before the first colon is the URL, and a port is read only when there are
			// exactly two parts. "name : 8080" gives "name" and 8080, while "name" alone or an
			// unparsable port gives -1.
			String url = strObject[0].trim();
			
			// parse port if present
			int port = -1;
			if (strObject.length == 2) {
				try {
					port = Integer.parseInt(strObject[1].trim());
				} catch (Exception e) {
					// ignore this exception
				}
			}
			
			// The port is stored as text, so a missing port is written as "-1". loadDNSSetting
			// later hides it because it is not positive.
			DnsSettingPanel.DNSConfig dnsConfig = new DnsSettingPanel.DNSConfig(url, url, "" + port);
			vectorDNSSetting.add(dnsConfig);
		}
		if (vectorDNSSetting.size() > 0) {
			LogoXMLProperties.getInstance().storeDNSAddress(vectorDNSSetting,
					selectedIndex);
		}
	}

	/**
	 * Is copy to SD card selected
	 * 
	 * @return is copy to SD card selected
	 */
	protected boolean isCopyToSDCardSelected() {
		// If serial port is selected
		if (combChannelThrough.getSelectedIndex() == INDEX_CHANNEL_COM) {
			// Return false
			return false;
		}
		
		// For COM this always returns false, whatever the box shows.
		return cbxCopy2Sd.isSelected();
	}
	
	/**
	 * Load auto-config dns configurations from the XML properties
	 */
	private void loadDNSSetting() {
		// Get dns setting from the XML properties
		Vector<DnsSettingPanel.DNSConfig> vectorDNSSetting = LogoXMLProperties.getInstance().getDNSAddress();
		
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		for (DnsSettingPanel.DNSConfig dnsConfig : vectorDNSSetting) {
			int port = -1;
			try {
				port = Integer.parseInt(dnsConfig.port);
			} catch (Exception e) {}
			
			// only show port when it is valid
			String portStr = (port > 0 ? " : " + port  : "");
			
			// Positive ports are shown as " : 8080", a form that checkFieldContents and
			// storeDNSSetting split and trim back into URL and port.
			model.addElement(dnsConfig.dnsAddress+ portStr);
		}
		combUrlSelection.setModel(model);
		// The stored index must be -1 or within the list, since JComboBox rejects anything else
		// with IllegalArgumentException.
		combUrlSelection.setSelectedIndex(LogoXMLProperties.getInstance().getSelectedDNSIndex());
	}

	/**
	 * Set the reference to the view
	 * 
	 * @param view
	 *            The view to use
	 */
	public void setView(View view) {
		this.view = view;
	}

	/**
	 * Is the content copy to SD card?
	 * 
	 * @return Is the content copy to SD card?
	 */
	public boolean isCopyToSdCard() {
		return isCopyToSDCardSelected();
	}

	/**
	 * Add a new url to the url combo box list if it is not existing
	 */
	protected void addUrlToList() {
		// Verify that new address not existing
		boolean containsItem = false;
		for (int i = 0; i < combUrlSelection.getItemCount(); i++) {
			// The comparison ignores case, so "Name" is not added when "name" is already listed.
			if (combUrlSelection.getItemAt(i).toString()
					.equalsIgnoreCase(portName)) {
				// Find item in list
				containsItem = true;
				break;
			}
		}
		if (!containsItem) {
			combUrlSelection.addItem(portName);
		}
	}
	
	//--------------------------------
	// Accessible LOGO! table panel
	//--------------------------------
	public static class AccessibleLogoTable extends LeftHorizontalRasterPanel {

		private static final long serialVersionUID = 3412886964115580393L;
		
		// Column indexes
		public static final int INDEX_NAME = 0;
		public static final int INDEX_IP = 1;
		public static final int INDEX_MASK = 2;
		public static final int INDEX_GATE = 3;
		public static final int INDEX_MAC = 4;
		public static final int INDEX_STATUS = 5;
		
		private RasterJTable fTable;
		
		private ConnectionTransferPanel parentPanel;
		
		/**
		 * The table keeps its parent panel so that picking a row can reset the indicator and fill
		 * the IP and mask fields.
		 */
		public AccessibleLogoTable(ConnectionTransferPanel parentPanel) {
			this.parentPanel = parentPanel;
			initComponents();
		}
	
		//------------------------------
		// Initialize the table
		//------------------------------
		private void initComponents() {			
			String[] fColumnName = {
					Language.getString("ethernet.tcpSettingPanel.columnName", "Name"),
					Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address"), 
					Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", "Subnet Mask"),
					Language.getString("ethernet.tcpSettingPanel.columnGateway", "Gateway"), 
					Language.getString("ethernet.tcpSettingPanel.columnMac", "Mac Addr"),
					Language.getString("ethernet.tcpSettingPanel.columnStatus", "Status")
			};		

			DefaultTableModel model = new DefaultTableModel(fColumnName, 0) {

				@Override
				public boolean isCellEditable(int row, int col) {
					// Cells are read-only; rows only offer targets to pick.
					return false;
				}
			};

			fTable = new RasterJTable(model);
			Dimension preferedSize = new Dimension(576, 180);
			fTable.setPreferredScrollableViewportSize(preferedSize);
			fTable.setFillsViewportHeight(true);
			fTable.setCellSelectionEnabled(false);
			fTable.setRowSelectionAllowed(true);
			fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			fTable.setEnabled(true);
			TableColumnModel columnModel = fTable.getColumnModel();
			columnModel.getColumn(INDEX_NAME).setPreferredWidth(30);
			columnModel.getColumn(INDEX_IP).setPreferredWidth(75);
			columnModel.getColumn(INDEX_MASK).setPreferredWidth(80);
			columnModel.getColumn(INDEX_GATE).setPreferredWidth(85);
			columnModel.getColumn(INDEX_MAC).setPreferredWidth(115);
			columnModel.getColumn(INDEX_STATUS).setPreferredWidth(25);
			
			fTable.getTableHeader().setReorderingAllowed(false);
			
			fTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {				
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Intermediate events are skipped so the fields update once per selection.
					if (e.getValueIsAdjusting())
			            return;
					
					int selectedRow = fTable.getSelectedRow();

					// -1 means no row is selected, as after clearSelection or clearDatas, and the
					// fields then keep their text. The IP and mask cells must hold Strings.
					if (selectedRow >= 0) {
						// Update connection state
						parentPanel.updateConnectionResult(false);
						
						// Update text address
						parentPanel.textIpaddress.setIP((String) fTable.getValueAt(selectedRow, INDEX_IP));
						parentPanel.textMaskaddress.setIP((String) fTable.getValueAt(selectedRow, INDEX_MASK));
					}					
				}
			});
						
			// content pane
			JScrollPane container = new JScrollPane(fTable);
			container.setPreferredSize(new Dimension(576, 180));
			this.add(container);
		}
				
		//------------------------------
		// Fill all accessible Logo
		//------------------------------
		public void detectAllDevices() {	
			// First clear all rows
			clearDatas();
			
			// Query Logo devices and refresh the table
			detectDevicesV8();
			detectDevicesV7();
		}
		
		//------------------------------
		// Detect all LOGO! V8
		//------------------------------
		public void detectDevicesV8() {						
			final LogoProgressBar bar = new LogoProgressBar(this, true);			
			
			// Create an instance of callable class
			Callable<Object> callable = new Callable<Object>() {
				public Object call() throws Exception {
					// Search for all devices
					List<DeviceInfo> list_devicesV8 = DeviceScannerManager.getInstance().scan();
					
					// Dispose process dialog
					bar.dispose();
					
					// The callable closes the progress bar itself after the scan, and its return
					// value reaches the table through bar.getResult.
					return list_devicesV8;
				}
			};		
			// Display progress bar
			bar.display(callable);
			
			List<DeviceInfo> list_devicesV8 = null;
			try {
				list_devicesV8 = (List<DeviceInfo>) bar.getResult();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}	
			
			// Display all found devices
			for (DeviceInfo di : list_devicesV8) {				
				 // Scanned devices fill all six columns, with the status set to the localized
				 // "Yes".
				 Object[] rowData = {
						 di.getDeviceName(), di.getIp(), di.getMask(),
						 di.getGateway(), di.getMac(),
						 Language.getString("dialog.error.yes", "Yes")};				
				 ((DefaultTableModel) fTable.getModel()).addRow(rowData);
			}
		}
		
		
		//------------------------------
		// Detect all LOGO! V7 (currently does nothing)
		//------------------------------
		public void detectDevicesV7() {
		}
		
		//------------------------------
		// Get all existing datas in the table
		//------------------------------
		public Object[][] getDatas() {
			int dataCount = fTable.getRowCount();			
            // Only the first five columns are copied, so the status is not saved. Rows loaded back
            // through addData have fewer values than columns, and DefaultTableModel fills the
            // status cell with null.
            Object[][] datas = new Object[dataCount][5];
			
            for (int i = 0; i < dataCount; i++) {
            	for (int j = 0; j < 5; j++) {
            		datas[i][j] = fTable.getValueAt(i, j);
            	}
            }
			return datas;
		}
		
		//------------------------------
		// Fill one row with specific data
		//------------------------------
		public void addData(Object[] rowdata) {
			// No need to check if it has been already added, 
			// because it is the first time adding it (newly loading)
	        ((DefaultTableModel) fTable.getModel()).addRow(rowdata);			
		}
		
		//------------------------------
		// Delete all rows
		//------------------------------
		public void clearDatas() {
			// Selection is cleared first, so the selection listener sees row -1 while rows are
			// removed and leaves the IP and mask fields untouched.
			fTable.clearSelection();
			while(fTable.getRowCount() > 0) {
				((DefaultTableModel) fTable.getModel()).removeRow(0);
			}
		}
	}
	
	/**
	 * Save the accessible Logo table datas into the XML properties
	 */
	public void saveAccessibleLogoTable() {
		Object[][] datas = this.ethSettingPanel.getDatas();
					
		// Store the logo list field
		LogoXMLProperties.getInstance().storeAccessibleLogos(datas);
	}
	
	/**
	 * Load all the accessible PCs and LOGO! s but not refresh them.<br>
	 * In order to refresh them, call "detecAllDevices" from AccessibleLogoTable
	 */
	public void loadAccessibleLogoTable() {
		// Add column data
		Object[][] datas = LogoXMLProperties.getInstance().getAccessibleLogos();
        // Saved rows are appended as they are, without a new scan.
        for (int i = 0; i < datas.length; i++) {
        	// loading does not need to reresh the table list.
        	ethSettingPanel.addData(datas[i]);	
		}
	}
	
	public String getConnectionTypeString() {
		return portType;
	}
	
	public int getConnectionTypeIndex() {
		return combChannelThrough.getSelectedIndex();
	}

	public String getConnectionAddress() {
		return portName;
	}
	
	public String getConnectionMaskAddr() {
		return portMsk;
	}
	
	public void setAssumeTarget(String ip, String msk) {
		// This sets the target that loadFieldContents writes into the fields; the next
		// prepareAction replaces both values.
		portName = ip;
		portMsk = msk;
	}
	
	/**
	 * Get the preferred size of this panel
	 */
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(672, 480);
	}
	
	@Override
	public boolean functionDisable() {
		return false;
	}

	@Override
	public boolean functionEnable() {
		return false;
	}
}
