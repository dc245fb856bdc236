/*
 * A Swing settings panel that lets the user pick how the PC reaches a LOGO! device (Ethernet,
 * Dynamic DNS or LOGO! cable), enter the target and probe the link. The channel combo box drives a
 * CardLayout of three configuration cards and toggles the extra NIC and COM combo boxes in the top
 * row. loadFieldContents fills the widgets from LogoProperties and LogoXMLProperties, and
 * prepareAction and closeEvent write them back. Both resolve the chosen channel into portType,
 * portName and portMsk, which other dialogs read through the getters. The nested
 * AccessibleLogoTable lists scanned or stored devices, and choosing a row copies its IP and mask
 * into the target fields.
 */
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
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.comm.PortManager;
import DE.allevel.ad.logo.comm.SerialPortDataTransfer;
import DE.allevel.ad.logo.dialog.AbstractOnlineSettingPanel;
import DE.allevel.ad.logo.dialog.DnsSettingPanel;
import DE.allevel.ad.logo.dialog.LogoProgressBar;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.logo.dialog.SecurityWarningPanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.LogoXMLProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterInfoBase;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.scan.DeviceInfo;
import DE.allevel.ad.net.scan.DeviceScannerManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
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
import javax.swing.ComboBoxEditor;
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

public class ConnectionTransferPanel extends AbstractOnlineSettingPanel
{
	private static final long			serialVersionUID				= 1367438965794039629L;

	/**
	 * Channel indices match the item order of combChannelThrough (Ethernet, Dynamic DNS, cable),
	 * and the switches in prepareAction, checkConnection and the indicator getters depend on that
	 * order.
	 */
	public static final int				INDEX_CHANNEL_IP				= 0;
	public static final int				INDEX_CHANNEL_DDNS				= 1;
	public static final int				INDEX_CHANNEL_COM				= 2;

	/**
	 * These localized texts are both the combo box items and the CardLayout card names, because
	 * the channel listener shows the card whose name equals the selected item's text.
	 */
	private final String				CHANLE_CABLE					= Language.getString("panel.throughoptions.cable", "LOGO! Cable");
	private final String				CHANLE_ETHERNET					= Language.getString("panel.throughoptions.eth", "Ethernet");
	private final String				CHANLE_DDNS						= Language.getString("panel.throughoptions.ddns", "Dynamic DNS");

	/**
	 * portType, portName and portMsk hold the resolved connection target; prepareAction,
	 * saveConnectType (portName for DDNS) and setAssumeTarget set them, and the getConnection*
	 * getters return them.
	 */
	protected String					portType;
	protected String					portName;
	protected String					portMsk;
	protected boolean					confirmComm;
	protected ProgressIndicator			progressListener;

	protected JPanel					panelChannelSelection; // 01 top channel selection panel
	protected JPanel					panelChannelConfig; // 02 "Target" panel
	protected JPanel					panelOperationConfirm;
	/**
	 * Holds one card per channel, keyed by the same localized texts as the channel combo items.
	 */
	protected JPanel					panelChannelConfig_cards;
	protected JPanel					panelCorrectMark;
	private String						strTitle;

	// online dialog components
	protected RasterTooltipJComboBox		combComSelection;
	protected RasterTooltipJComboBox		combUrlSelection;
	protected RasterTooltipJComboBox		combNicSelection;
	protected JComboBox					combChannelThrough;

	protected JCheckBox					cbxCopy2Sd;
	protected JCheckBox					cbxConfirmSelection;

	protected IPAddressJTextField		textIpaddress;
	protected SubnetMaskJTextField		textMaskaddress;
	protected AccessibleLogoTable		ethSettingPanel;
	protected JButton					buttonEthSelect;
	protected JButton					buttonEthRefresh;

	/**
	 * Filled by getConnectionDiagramPanel with one Connect/Test button per channel index while the
	 * three cards are built.
	 */
	protected Map<Integer, JButton>		map_panelIndexConnectionButtons;

	/**
	 * Mark labels exist only for Ethernet and cable; line labels exist for all three channels, and
	 * getConnectionIndicatorMark/Line create each one on first request.
	 */
	private JLabel						labelConnectionOK_com;
	private JLabel						labelConnectionOK_eth;
	private JLabel						labelConnectionIndicatorLine_com;
	private JLabel						labelConnectionIndicatorLine_eth;
	private JLabel						labelConnectionIndicatorLine_ddns;

	// parent view
	protected View						view;

	/**
	 * displayCopy2SD decides whether the SD checkbox may be shown on the Ethernet and DDNS
	 * channels; isInOnlineSetting switches the button text to "Connect" and lets a successful
	 * probe push its parameters into panelLogoSetting.
	 */
	protected boolean					displayCopy2SD;
	protected boolean					displayConfirmComm;
	protected boolean					isInOnlineSetting;

	private LogoSettingPanel			panelLogoSetting;
	/**
	 * Kept in a field so getNicSelection can detach it while rebuilding the NIC list and attach
	 * the same instance again afterwards.
	 */
	private ItemListener				nicSelectListener;

	public ConnectionTransferPanel( boolean displayCopy2SD, boolean displayConfirmComm, boolean isInOnlineSetting )
	{
		// The map must exist before initComponent runs, since building the cards stores the
		// connection buttons in it.
		super(null, null, null);
		setLayout(new BorderLayout());
		this.displayConfirmComm = displayConfirmComm;
		this.displayCopy2SD = displayCopy2SD;
		this.isInOnlineSetting = isInOnlineSetting;
		this.map_panelIndexConnectionButtons = new HashMap<Integer, JButton>();

		initComponent();

		// Each of these getters also resets its checkbox to the stored property value before the
		// visibility is applied.
		getChkConfirmSelection().setVisible(displayConfirmComm);
		getChkCopy2SdSelection().setVisible(displayCopy2SD);
	}

	protected void initComponent()
	{
		setLayout(new BorderLayout(0, 0));
		setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		// The 12-pixel top strut is added only when the panel is used outside the online setting
		// dialog.
		if (!this.isInOnlineSetting)
		{
			add(Box.createVerticalStrut(12), BorderLayout.NORTH);
		}
		VerticalRasterPanel content = new VerticalRasterPanel();
		content.add(getChannelSelectionPanel());
		content.add(getConfigPanel());

		// add chkCopy2Sd panel
		LeftHorizontalRasterPanel chkCopy2SdPanel = new LeftHorizontalRasterPanel();
		chkCopy2SdPanel.addHorizontalRasterGaps(2);
		chkCopy2SdPanel.add(getChkCopy2SdSelection());
		content.add(chkCopy2SdPanel);

		LeftHorizontalRasterPanel securityWarning = new LeftHorizontalRasterPanel();
		securityWarning.addHorizontalRasterGaps(1);
		securityWarning.add(getSecurityWarningLabel());
		content.add(securityWarning);

		add(content, BorderLayout.CENTER);
	}

	public void setLogoSettingPanel( LogoSettingPanel panel )
	{
		panelLogoSetting = panel;
	}

	public boolean isInOnlineSetting()
	{
		return this.isInOnlineSetting;
	}

	@Override
	public String getTitle()
	{
		// A null or empty custom title falls back to the localized "Port" label.
		if (strTitle == null || strTitle.equals(""))
		{
			return Language.getString("dialog.options.connectionTab.label", "Port");
		}
		else
		{
			return strTitle;
		}
	}

	protected void setTitle( String title )
	{
		strTitle = title;
	}

	@Override
	public String toString()
	{
		return Language.getStringNoTilde("dialog.logoSetting.online.connToLogo", "Connect to LOGO!");
	}

	protected void doAction()
	{
	}

	@Override
	public boolean checkFieldContents()
	{
		// check super's return value
		boolean ret = super.checkFieldContents();

		// Index 1 is Dynamic DNS; only that channel gets the extra URL check, and the other
		// channels return the superclass result unchanged.
		int channel_selection = combChannelThrough.getSelectedIndex();
		if (channel_selection == 1)
		{
			// combUrlSelection
			if (combUrlSelection.getSelectedItem() == null)
			{
				return false;
			}
			String urlStr = combUrlSelection.getSelectedItem().toString().trim();
			if (urlStr.equals(""))
			{
				return false;
			}

			// The URL may carry an optional ":port" suffix: "host" passes through, "host : 8080"
			// splits into two parts and the trimmed 8080 lies within 1..65535, while "a:b:c"
			// (three parts), a port of 0, or a non-numeric port returns false.
			String[] urls = urlStr.split(":");
			if (urls.length > 2)
			{
				return false;
			}
			if (urls.length == 2)
			{
				try
				{
					int p = Integer.parseInt(urls[1].trim());
					if (p > 0 && p <= 65535)
					{
						return ret;
					}
					else
					{
						return false;
					}
				}
				catch (Exception e)
				{
					return false;
				}
			}
		}
		return ret;
	}

	@Override
	public void loadFieldContents() throws ProgramException
	{
		super.loadFieldContents();

		// Clearing the selection first makes the following setSelectedItem a real change, so the
		// channel ItemListener fires and builds the matching combo box even when the stored
		// channel equals the current one.
		this.combChannelThrough.setSelectedItem(null);
		// The stored code is turned into its localized channel text; an unknown code falls back to
		// Ethernet in the combo box but then loads none of the three detail blocks below.
		String connectTypeCode = LogoProperties.instance().getProperty("PortTypeSelection", "Socket");
		this.combChannelThrough.setSelectedItem(getConnectType(connectTypeCode));

		// load ip info.
		if ("SerialPortType".equals(connectTypeCode))
		{
			loadSerialInfo();
		}
		else if ("Socket".equals(connectTypeCode))
		{
			loadEthernetInfo();
		}
		else if ("DynDNSType".equals(connectTypeCode))
		{
			loadDNSSetting();
		}
	}

	/**
	 * Maps the persisted code to the combo item text: "SerialPortType" becomes cable, "DynDNSType"
	 * becomes Dynamic DNS, and anything else, including "Socket", becomes Ethernet.
	 */
	private String getConnectType( String connectTypeCode )
	{
		String connectType = CHANLE_ETHERNET;
		if ("SerialPortType".equals(connectTypeCode))
		{
			connectType = CHANLE_CABLE;
		}
		else if ("DynDNSType".equals(connectTypeCode))
		{
			connectType = CHANLE_DDNS;
		}
		return connectType;
	}

	// load serial info.
	private void loadSerialInfo()
	{
		// combComSelection exists here because loadFieldContents selected the cable channel just
		// before, and the listener creates and fills it.
		Vector availableComPorts = PortManager.getAvailableComPorts();

		String port = LogoProperties.instance().getProperty("port", "COM1");
		// A stored port that is no longer present falls back to the first available one; with no
		// ports at all, the stored name (default "COM1") is kept for portName.
		if (!availableComPorts.isEmpty() && !availableComPorts.contains(port))
		{
			port = (String) availableComPorts.get(0);
		}
		combComSelection.setSelectedItem(port);
		portName = port;
	}

	// load ethernet info.
	private void loadEthernetInfo()
	{
		// Table rows are replaced by the rows persisted in XML, so a stale scan result does not
		// survive a reload.
		ethSettingPanel.clearDatas();
		loadAccessibleLogoTable();
		String netAdapterName = LogoProperties.instance().getProperty("port");

		// The adapter currently in use is the fallback; an adapter whose name equals the stored
		// "port" property replaces it, and the first match wins.
		NetworkAdapterInfoBase savedNetAdapter = Application.getInstance().getCurrentUsedNetworkAdapterInfo();
		List<NetworkAdapterInfoBase> netAdapters = NetworkAdapterUtil.getInstance().getAllAdaptersInfo();
		for (NetworkAdapterInfoBase na : netAdapters)
		{
			if (na.getName().equals(netAdapterName))
			{
				savedNetAdapter = na;
				break;
			}
		}
		setSelectNic(savedNetAdapter);
	}

	/**
	 * Stores the superclass fields, then resolves and persists the channel in prepareAction before
	 * calling the overridable doAction hook, which does nothing here.
	 */
	@Override
	public void storeFieldContents()
	{
		super.storeFieldContents();

		prepareAction();
		doAction();
	}

	@Override
	public void closeEvent()
	{
		super.closeEvent();

		// save connect type info
		saveConnectType();
		// Runs after saveConnectType because that method may have just appended the typed DDNS URL
		// to the combo box, which this call then persists.
		storeDNSSetting();
		// The table is saved before it is cleared, so the rows shown when the panel closed are the
		// ones loadAccessibleLogoTable restores next time.
		saveAccessibleLogoTable();

		// clear the table
		ethSettingPanel.clearDatas();
	}

	/**
	 * Persists the selected channel by matching the combo text; the "port" property is written
	 * only for cable (COM name) and Ethernet (adapter name), so the DDNS branch leaves it
	 * untouched.
	 */
	private void saveConnectType()
	{
		String channel = (String) this.combChannelThrough.getSelectedItem();
		String connectType = "Socket";

		// save the port info. if don't save address info.
		String port = null;

		if (CHANLE_CABLE.equals(channel))
		{
			connectType = "SerialPortType";
			if (this.combComSelection.getSelectedItem() != null)
			{
				port = this.combComSelection.getSelectedItem().toString();
			}
		}
		else if (CHANLE_ETHERNET.equals(channel))
		{
			connectType = "Socket";
			if (this.combNicSelection.getSelectedItem() != null)
			{
				port = ((NetworkAdapterInfoBase) this.combNicSelection.getSelectedItem()).getName();
			}
		}
		else if (CHANLE_DDNS.equals(channel))
		{
			// The DDNS branch reads the editor's text rather than the selected item, so a URL that
			// was typed but not yet committed is still captured and added to the list.
			connectType = "DynDNSType";

			ComboBoxEditor url = this.combUrlSelection.getEditor();
			this.portName = (String) url.getItem();
			addUrlToList();
		}
		LogoProperties.instance().setProperty("PortTypeSelection", connectType);
		if (port != null)
		{
			LogoProperties.instance().setProperty("port", port);
		}
	}

	/**
	 * Resolves the selected channel into portType/portName/portMsk and persists the checkbox
	 * states and channel code; updateConnectionResult also calls it after a successful probe so
	 * the parameters it forwards are current.
	 */
	protected void prepareAction()
	{
		int channel_selection = this.combChannelThrough.getSelectedIndex();
		this.confirmComm = this.cbxConfirmSelection.isSelected();
		LogoProperties.instance().setBooleanProperty("ConfirmBeforeComm", this.confirmComm);
		LogoProperties.instance().setBooleanProperty("CopyToSDCard", isCopyToSdCard());
		// Reset so that only the Ethernet case leaves a subnet mask; DDNS and cable targets carry
		// a null mask.
		portMsk = null;
		switch (channel_selection)
		{
			// Unlike saveConnectType, the Ethernet case takes the target IP and mask from the text
			// fields as portName/portMsk and does not write the "port" property.
			case 0:
				this.portType = "Socket";
				this.portName = this.textIpaddress.getIP();
				this.portMsk = this.textMaskaddress.getIP();
			break;

			// The DDNS URL is added to the list before storeDNSSetting, so a newly used address is
			// saved together with the existing entries.
			case 1:
				this.portType = "DynDNSType";
				if (this.combUrlSelection.getSelectedItem() != null)
				{
					this.portName = this.combUrlSelection.getSelectedItem().toString();
					addUrlToList();
				}
				storeDNSSetting();
			break;

			case 2:
				this.portType = "SerialPortType";
				if (this.combComSelection.getSelectedItem() != null)
				{
					this.portName = this.combComSelection.getSelectedItem().toString();
					LogoProperties.instance().setProperty("port", this.portName);
				}
			break;
		}

		LogoProperties.instance().setProperty("PortTypeSelection", this.portType);
	}

	public JCheckBox getChkConfirmSelection()
	{
		if (cbxConfirmSelection == null)
		{
			cbxConfirmSelection = new JCheckBox(Language.getString("dialog.options.interface.confirmBeforeCommunication", "Confirm before communication?"));
		}
		// The selection is reloaded from the property on every call, so any call discards an
		// unsaved click on the box; the default is checked.
		cbxConfirmSelection.setSelected(LogoProperties.instance().getBooleanProperty("ConfirmBeforeComm", true));
		return cbxConfirmSelection;
	}

	public JCheckBox getChkCopy2SdSelection()
	{
		if (cbxCopy2Sd == null)
		{
			cbxCopy2Sd = new JCheckBox(Language.getString("dialog.confirmIPPanel.copyToSDCard", "Copy to SD card"));
		}
		// Same reload on every call, defaulting to unchecked; the channel listener calls this
		// getter on each channel change, which resets the box to the stored value.
		cbxCopy2Sd.setSelected(LogoProperties.instance().getBooleanProperty("CopyToSDCard", false));
		return cbxCopy2Sd;
	}

	/**
	 * A new warning panel is created on each call.
	 */
	public Component getSecurityWarningLabel()
	{
		return new SecurityWarningPanel();
	}

	/**
	 * Returns the NIC combo box, creating it only while Ethernet is the selected channel, and
	 * otherwise returns the existing box or null; every call rebuilds its items from the current
	 * adapter list.
	 */
	private JComboBox getNicSelection()
	{
		String channel = (String) this.combChannelThrough.getSelectedItem();
		if (this.combNicSelection == null && CHANLE_ETHERNET.equals(channel))
		{
			nicSelectListener = new ItemListener()
			{
				public void itemStateChanged( ItemEvent e )
				{
					if (e.getStateChange() == ItemEvent.SELECTED)
					{
						Application.getInstance().setNetworkAdapterInfo((NetworkAdapterInfoBase) e.getItem());
					}
				}
			};

			this.combNicSelection = new RasterTooltipJComboBox();
			this.combNicSelection.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 14, RasterConstants.JTEXT_COMOBOX_HEIGHT));
		}

		if (this.combNicSelection != null)
		{
			Object selectedNic = this.combNicSelection.getSelectedItem();
			// The listener is detached during the rebuild so that removing and re-adding items
			// does not push each adapter to Application as the one in use.
			this.combNicSelection.removeItemListener(nicSelectListener);
			this.combNicSelection.removeAllItems();

			List<NetworkAdapterInfoBase> list_nics = NetworkAdapterUtil.getInstance().getAllAdaptersInfo();
			for (int i = 0; i < list_nics.size(); i++)
			{
				this.combNicSelection.addItem(list_nics.get(i));
				// The previous selection is restored by adapter name, since the rebuilt list holds
				// new adapter objects.
				if (selectedNic != null && list_nics.get(i).getName().equals(((NetworkAdapterInfoBase) selectedNic).getName()))
				{
					this.combNicSelection.setSelectedIndex(i);
				}
			}

			this.combNicSelection.addItemListener(nicSelectListener);
		}
		return this.combNicSelection;
	}

	/**
	 * Selects the NIC whose name equals the given adapter's name; when none matches, the selection
	 * left by getNicSelection stays.
	 */
	private void setSelectNic( NetworkAdapterInfoBase nai )
	{
		int itemCount = getNicSelection().getItemCount();
		for (int i = 0; i < itemCount; i++)
		{
			if (((NetworkAdapterInfoBase) this.combNicSelection.getItemAt(i)).getName().equals(nai.getName()))
			{
				this.combNicSelection.setSelectedIndex(i);
			}
		}
	}

	/**
	 * Created once; its click clears the accessible table and rescans the network for devices.
	 */
	public JButton getEthIPRefreshButton()
	{
		if (buttonEthRefresh == null)
		{
			buttonEthRefresh = new RolloverButton(ImageScaleUtil.getInstance().getScaleIcon("EthRefresh.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
			buttonEthRefresh.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					try
					{
						// Scan failures are only printed, so the table stays empty or partly
						// filled.
						ethSettingPanel.detectAllDevices();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
		}
		return buttonEthRefresh;
	}

	@SuppressWarnings( "unchecked" )
	private JPanel getChannelSelectionPanel()
	{
		if (null == panelChannelSelection)
		{
			panelChannelSelection = new LogoSettingTitlePanel("dialog.options.connectionTab.label", "Interface", true);

			final HorizontalRasterPanel channelSelectionContent = new HorizontalRasterPanel();
			channelSelectionContent.addHorizontalRasterGap();

			String channelThroughLabel = Language.getString("panel.transfer.through", "Transfer through:");
			channelSelectionContent.add(new JLabel(channelThroughLabel));
			// The order here defines the INDEX_CHANNEL_* values: Ethernet 0, Dynamic DNS 1, cable
			// 2.
			String combo_channel[] = new String[] { CHANLE_ETHERNET, CHANLE_DDNS, CHANLE_CABLE };
			this.combChannelThrough = new JComboBox(combo_channel);
			this.combChannelThrough.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JTEXT_COMOBOX_HEIGHT));
			this.combChannelThrough.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged( ItemEvent e )
				{
					if (e.getStateChange() == ItemEvent.SELECTED)
					{
						// Switches the card whose name equals the selected item's text, so the
						// cards added in getConfigPanel must use the same localized strings.
						CardLayout cardLayout = (CardLayout) panelChannelConfig_cards.getLayout();
						cardLayout.show(panelChannelConfig_cards, combChannelThrough.getSelectedItem().toString());

						// For the cable channel the COM combo box is created on first use and
						// appended to this top row, and its port list is re-read on each selection
						// so newly attached ports appear.
						if (combChannelThrough.getSelectedIndex() == INDEX_CHANNEL_COM)
						{
							if (combComSelection == null)
							{
								combComSelection = new RasterTooltipJComboBox();
								combComSelection.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.JTEXT_COMOBOX_HEIGHT));

								channelSelectionContent.add(combComSelection);

							}
							Vector availableComPorts = PortManager.getAvailableComPorts();
							combComSelection.setModel(new DefaultComboBoxModel<String>(availableComPorts));
							combComSelection.setVisible(true);
							if (combNicSelection != null)
							{
								getNicSelection().setVisible(false);
							}

							// hide buttonEthRefresh button
							getEthIPRefreshButton().setVisible(false);

							// hide Copy to sd card
							getChkCopy2SdSelection().setVisible(false);
						}
						else if (combChannelThrough.getSelectedIndex() == INDEX_CHANNEL_IP)
						{
							if (combNicSelection == null)
							{
								channelSelectionContent.add(getNicSelection());
							}
							// getNicSelection both creates the Ethernet adapter box on first use
							// and refreshes its adapter list each time Ethernet is chosen.
							getNicSelection().setVisible(true);

							if (combComSelection != null)
							{
								combComSelection.setVisible(false);
							}

							// show buttonEthRefresh button
							getEthIPRefreshButton().setVisible(true);

							// display Copy to sd card
							getChkCopy2SdSelection().setVisible(displayCopy2SD);
						}
						else if (combChannelThrough.getSelectedIndex() == INDEX_CHANNEL_DDNS)
						{
							if (combComSelection != null)
							{
								combComSelection.setVisible(false);
							}
							if (combNicSelection != null)
							{
								getNicSelection().setVisible(false);
							}

							// hide buttonEthRefresh button
							getEthIPRefreshButton().setVisible(false);

							// display Copy to sd card
							getChkCopy2SdSelection().setVisible(displayCopy2SD);
						}

						// hide the correct mark if select different connection type
						updateConnectionResult(false);
					}
				}
			});
			channelSelectionContent.add(this.combChannelThrough);

			channelSelectionContent.addHorizontalRasterGap();
			panelChannelSelection.add(channelSelectionContent);
		}
		return panelChannelSelection;
	}

	/**
	 * Built once; each card is keyed by the same localized text as its combo item.
	 */
	private JPanel getConfigPanel()
	{
		if (null == panelChannelConfig)
		{
			panelChannelConfig = new LogoSettingTitlePanelWithoutSouthGap("panel.transfer.target", "Target", true);

			HorizontalRasterPanel configContentPanel = new HorizontalRasterPanel();
			configContentPanel.addHorizontalRasterGap();

			// Building the three cards also fills map_panelIndexConnectionButtons and the
			// indicator labels, so this runs before any connection test.
			panelChannelConfig_cards = new JPanel(new CardLayout());
			panelChannelConfig_cards.add(getConfigSubPanel_Com(), Language.getString("panel.throughoptions.cable", "LOGO! Cable"));
			panelChannelConfig_cards.add(getConfigSubPanel_Eth(), Language.getString("panel.throughoptions.eth", "Ethernet"));
			panelChannelConfig_cards.add(getConfigSubPanel_Ddns(), Language.getString("panel.throughoptions.ddns", "Dynamic DNS"));
			configContentPanel.add(panelChannelConfig_cards);
			panelChannelConfig.add(configContentPanel);
		}
		return panelChannelConfig;
	}

	/**
	 * The cable card shows only the connection diagram with its test button.
	 */
	private JPanel getConfigSubPanel_Com()
	{
		VerticalRasterPanel panel = new VerticalRasterPanel();
		panel.addVerticalRasterGaps(3);

		// add transfer diagram part
		JPanel transferDiagramPanel = getConnectionDiagramPanel(INDEX_CHANNEL_COM);
		panel.add(transferDiagramPanel);
		return panel;
	}

	/**
	 * The Ethernet card holds the diagram, the target IP field with an address-book button, and
	 * the table of accessible devices that feeds the IP and mask fields.
	 */
	private JPanel getConfigSubPanel_Eth()
	{
		VerticalRasterPanel panel = new VerticalRasterPanel();
		panel.addVerticalRasterGap();

		// add transfer diagram part
		JPanel transferDiagramPanel = getConnectionDiagramPanel(INDEX_CHANNEL_IP);
		panel.add(transferDiagramPanel);

		String opToTargetText = Language.getString("panel.eth.transfer.target", "Connect to target IP address:");
		String opSelectTargetText = Language.getString("panel.eth.transfer.selecttarget", "Accessible LOGO!:");

		// add ip address and mask address text field
		HorizontalRasterPanel connectToPanel = new HorizontalRasterPanel();

		JLabel targetIpLabel = new JLabel(opToTargetText);
		targetIpLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7, RasterConstants.LABEL_HEIGHT));
		connectToPanel.add(targetIpLabel);

		this.textIpaddress = new IPAddressJTextField();
		this.textIpaddress.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JTEXT_FIELD_HEIGHT));

		// Clearing the table selection on focus makes the next click on any row a new selection,
		// so the table listener copies that row into the fields again even if it was selected
		// before.
		this.textIpaddress.addFocusListener(new FocusListener()
		{
			@Override
			public void focusLost( FocusEvent e )
			{
			}

			@Override
			public void focusGained( FocusEvent e )
			{
				ethSettingPanel.fTable.clearSelection();
			}
		});
		this.textMaskaddress = new SubnetMaskJTextField();
		this.textMaskaddress.setMaxFirstSegmentValue(255);
		connectToPanel.add(textIpaddress);

		this.textIpaddress.setIP(LogoProperties.instance().getProperty("LOGOIpAddress", ""));
		this.textMaskaddress.setIP(LogoProperties.instance().getProperty("LOGOMaskAddress", "255.255.255.0"));

		connectToPanel.addHorizontalRasterGap();
		// add address book button
		this.buttonEthSelect = new JButton(Language.getString("panel.eth.transfer.addressbook", "Address book"));
		this.buttonEthSelect.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.BUTTON_HEIGHT));

		// Opens an IP selection dialog without the SD option; on OK the indicator is reset to gray
		// and the chosen IP and mask replace the target fields.
		this.buttonEthSelect.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				TCPSettingPanel panel = new TCPSettingPanel();
				panel.getCopyToSDCardChx().setVisible(false);
				panel.setTablePanelSize(new Dimension(576, 250));
				SplittedDlg dlg = SplittedDlg.create(null, panel, ControlPanel.OK_CANCEL);
				dlg.setTitle(Language.getString("ethernet.tcpSettingPanel.title", "Select IP address"));
				dlg.show();

				if (dlg.getControlPanel().getResult() == ControlPanel.OK)
				{
					updateConnectionResult(false);
					TCPSettingPanel.IPConfig ipConfig = panel.getSelectedIPConfig();
					textIpaddress.setIP(ipConfig.ip);
					textMaskaddress.setIP(ipConfig.mask);
				}
			}
		});
		connectToPanel.add(this.buttonEthSelect);

		panel.add(connectToPanel);

		// add accessible logo and toolbar
		LeftHorizontalRasterPanel acc_topPanel = new LeftHorizontalRasterPanel();
		JLabel accessabelLogoLabel = new JLabel(opSelectTargetText);
		accessabelLogoLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7 - 2, RasterConstants.LABEL_HEIGHT));

		acc_topPanel.add(accessabelLogoLabel);

		acc_topPanel.addHorizontalRasterGaps(16);

		// ethSettingPanel, created just below, is the table that the focus listener above and the
		// refresh button both work on.
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		toolbar.add(getEthIPRefreshButton());
		acc_topPanel.add(toolbar);

		panel.add(acc_topPanel);

		// add accessible logo table panel
		this.ethSettingPanel = new AccessibleLogoTable(this);
		panel.add(this.ethSettingPanel);

		return panel;
	}

	/**
	 * The DDNS card shows the diagram and an editable URL combo box, so a user may type an address
	 * not yet in the list.
	 */
	private JPanel getConfigSubPanel_Ddns()
	{
		VerticalRasterPanel panel = new VerticalRasterPanel();
		panel.addVerticalRasterGaps(4);

		// add transfer diagram part
		JPanel transferDiagramPanel = getConnectionDiagramPanel(INDEX_CHANNEL_DDNS);
		panel.add(transferDiagramPanel);

		LeftHorizontalRasterPanel panelUrl = new LeftHorizontalRasterPanel();
		panelUrl.add(new JLabel(Language.getString("panel.ddns.url", "url:")));
		this.combUrlSelection = new RasterTooltipJComboBox();
		this.combUrlSelection.setEditable(true);
		this.combUrlSelection.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.JTEXT_FIELD_HEIGHT));
		panelUrl.add(this.combUrlSelection);
		// The stored URLs are loaded here so the combo box already holds them before
		// loadFieldContents runs.
		loadDNSSetting();
		panel.addVerticalRasterGaps(4);
		panel.add(panelUrl);

		return panel;
	}

	/**
	 * Builds the PC icon, status mark, connection line, test button and LOGO icon row for one
	 * channel; the channel index is captured for the button's click and used as the key in the
	 * button map.
	 */
	private JPanel getConnectionDiagramPanel( final int channelIndex )
	{
		// Inside the online setting dialog the button reads "Connect"; elsewhere it reads "Test".
		String btnText = this.isInOnlineSetting ? Language.getString("button.connect", "Connect") : Language.getString("panel.testconnection", "Test");

		// add transfer diagram part
		LeftHorizontalRasterPanel panelConnectionDiagram = new LeftHorizontalRasterPanel();

		JLabel devicePcIcon = new JLabel(ImageScaleUtil.getInstance().getScaleIcon("DevicePCIcon.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN));
		JLabel deviceLogoIcon = new JLabel(ImageScaleUtil.getInstance().getScaleIcon("DeviceLogo8Icon.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN));

		panelConnectionDiagram.add(devicePcIcon);

		VerticalRasterPanel panelConnectionTest = new VerticalRasterPanel();

		// Dynamic DNS has no status mark, so this is null for that channel and the mark row is
		// omitted.
		final JLabel labelConnectionIndicatorMark = getConnectionIndicatorMark(channelIndex);
		if (null != labelConnectionIndicatorMark)
		{
			HorizontalRasterPanel indicatorMarkPanel = new HorizontalRasterPanel();
			indicatorMarkPanel.addHorizontalRasterGaps(8);
			indicatorMarkPanel.add(labelConnectionIndicatorMark);
			panelConnectionTest.add(indicatorMarkPanel);
		}

		final JLabel labelConnectionIndicatorLine = getConnectionIndicatorLine(channelIndex);

		LeftHorizontalRasterPanel indicatorLinePanel = new LeftHorizontalRasterPanel();
		indicatorLinePanel.add(labelConnectionIndicatorLine);
		panelConnectionTest.add(indicatorLinePanel);

		HorizontalRasterPanel buttonPanel = new HorizontalRasterPanel();
		buttonPanel.addHorizontalRasterGaps(6);
		JButton buttonTestConnection = new JButton(btnText);
		buttonTestConnection.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.BUTTON_HEIGHT));
		buttonPanel.add(buttonTestConnection);

		panelConnectionTest.add(buttonPanel);
		panelConnectionTest.addVerticalRasterGaps(1);

		buttonTestConnection.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				checkConnection(channelIndex);
			}
		});

		this.map_panelIndexConnectionButtons.put(channelIndex, buttonTestConnection);

		panelConnectionDiagram.add(panelConnectionTest);
		panelConnectionDiagram.addHorizontalRasterGap();
		panelConnectionDiagram.add(deviceLogoIcon);
		return panelConnectionDiagram;
	}

	/**
	 * Returns null for an index with no card; the map is filled only for the three channel
	 * indices.
	 */
	public JButton getTestConnectionBtn( int channelIndex )
	{
		return this.map_panelIndexConnectionButtons.get(channelIndex);
	}

	/**
	 * Opens a connection to the given channel's target only to probe it, shows the result through
	 * updateConnectionResult, and always closes the port in finally.
	 */
	private void checkConnection( int channelIndex )
	{
		DataTransfer dt = null;
		try
		{
			switch (channelIndex)
			{
				case INDEX_CHANNEL_IP:
					String selectIp = this.textIpaddress.getIP();
					String selectMsk = this.textMaskaddress.getIP();
					// An empty IP returns without changing the indicator; finally still runs but
					// has nothing to close.
					if (selectIp == null || selectIp.equals(""))
					{
						return;
					}
					dt = DataTransferManager.getDataTransfer(selectIp, selectMsk, "Socket");
				break;
				case INDEX_CHANNEL_DDNS:
					if (this.combUrlSelection.getSelectedItem() == null)
					{
						return;
					}
					String dnsAddress = this.combUrlSelection.getSelectedItem().toString();
					dt = DataTransferManager.getDataTransfer(dnsAddress, null, "DynDNSType");
				break;
				case INDEX_CHANNEL_COM:
					if (this.combComSelection.getSelectedItem() == null)
					{
						return;
					}
					String portSelection = this.combComSelection.getSelectedItem().toString();
					dt = SerialPortDataTransfer.openConnection(portSelection, true, false);
				break;
			}

			// A null transfer from the factory counts as failure and shows the gray indicator.
			updateConnectionResult(dt != null);
		}
		catch (ExceptionAlreadyHandledException e)
		{
			updateConnectionResult(false);
		}
		finally
		{
			// The probe never keeps the connection open, whether it succeeded or ended with an
			// exception.
			if (dt != null)
			{
				dt.closePort();
			}
		}
	}

	/**
	 * Sets the icons for the currently selected channel, not for the channel that was probed; the
	 * probed button sits on the card that is shown, so the two match in normal use.
	 */
	public void updateConnectionResult( boolean succ )
	{
		// The mark is null for DDNS, hence the null checks below; the line label exists for
		// indices 0 to 2.
		JLabel labelConnectionIndicatorMark = getConnectionIndicatorMark(this.combChannelThrough.getSelectedIndex());
		JLabel labelConnectionIndicatorLine = getConnectionIndicatorLine(this.combChannelThrough.getSelectedIndex());
		if (succ)
		{
			if (null != labelConnectionIndicatorMark)
			{
				labelConnectionIndicatorMark.setIcon(ImageScaleUtil.getInstance().getScaleIcon("Device_Reachable.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN));
			}
			labelConnectionIndicatorLine.setIcon((this.combChannelThrough.getSelectedIndex() == INDEX_CHANNEL_DDNS)
					? ImageScaleUtil.getInstance().getScaleIcon("Internet_GreenLine.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN)
					: ImageScaleUtil.getInstance().getScaleIcon("GreenLine.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN));

			// In the online setting a success also enables the navigation tree and, after
			// prepareAction refreshes the target fields, hands the connection type, address and
			// mask to the setting panel.
			if (this.isInOnlineSetting && null != panelLogoSetting)
			{
				panelLogoSetting.setNavigationTreeStatus(true);
				prepareAction();
				panelLogoSetting.setConnectionParams(getConnectionTypeString(), getConnectionAddress(), getConnectionMaskAddr());
			}
		}
		else
		{
			if (null != labelConnectionIndicatorMark)
			{
				labelConnectionIndicatorMark
						.setIcon(ImageScaleUtil.getInstance().getScaleIcon("NormalStatus_TakePosition.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN));
			}
			labelConnectionIndicatorLine.setIcon((this.combChannelThrough.getSelectedIndex() == INDEX_CHANNEL_DDNS)
					? ImageScaleUtil.getInstance().getScaleIcon("Internet_GrayLine.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN)
					: ImageScaleUtil.getInstance().getScaleIcon("GrayLine.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN));

			if (this.isInOnlineSetting && null != panelLogoSetting)
			{
				panelLogoSetting.setNavigationTreeStatus(false);
			}
		}
	}

	/**
	 * Lazily creates the shared status mark for Ethernet or cable and returns null for any other
	 * index, including Dynamic DNS.
	 */
	private JLabel getConnectionIndicatorMark( int channelIndex )
	{
		JLabel result = null;

		switch (channelIndex)
		{
			case INDEX_CHANNEL_IP:
				if (this.labelConnectionOK_eth == null)
				{
					this.labelConnectionOK_eth = new JLabel(ImageScaleUtil.getInstance().getScaleIcon("NormalStatus_TakePosition.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN));
				}
				result = this.labelConnectionOK_eth;
			break;
			case INDEX_CHANNEL_COM:
				if (this.labelConnectionOK_com == null)
				{
					this.labelConnectionOK_com = new JLabel(ImageScaleUtil.getInstance().getScaleIcon("NormalStatus_TakePosition.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN));
				}
				result = this.labelConnectionOK_com;
			break;
		}

		return result;
	}

	/**
	 * Lazily creates the gray connection line for each channel; DDNS uses the internet-style line,
	 * and any other index gives null.
	 */
	private JLabel getConnectionIndicatorLine( int channelIndex )
	{
		JLabel result = null;

		switch (channelIndex)
		{
			case INDEX_CHANNEL_IP:
				if (this.labelConnectionIndicatorLine_eth == null)
				{
					this.labelConnectionIndicatorLine_eth = new JLabel(ImageScaleUtil.getInstance().getScaleIcon("GrayLine.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN));
				}
				result = this.labelConnectionIndicatorLine_eth;
			break;
			case INDEX_CHANNEL_DDNS:
				if (this.labelConnectionIndicatorLine_ddns == null)
				{
					this.labelConnectionIndicatorLine_ddns = new JLabel(ImageScaleUtil.getInstance().getScaleIcon("Internet_GrayLine.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN));
				}
				result = this.labelConnectionIndicatorLine_ddns;
			break;
			case INDEX_CHANNEL_COM:
				if (this.labelConnectionIndicatorLine_com == null)
				{
					this.labelConnectionIndicatorLine_com = new JLabel(ImageScaleUtil.getInstance().getScaleIcon("GrayLine.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN));
				}
				result = this.labelConnectionIndicatorLine_com;
			break;
		}

		return result;
	}

	/**
	 * Rebuilds the DNS list from every combo entry and stores it with the selected index; nothing
	 * is stored when the list is empty.
	 */
	private void storeDNSSetting()
	{
		int selectedIndex = this.combUrlSelection.getSelectedIndex();
		Vector<DnsSettingPanel.DNSConfig> vectorDNSSetting = new Vector<DnsSettingPanel.DNSConfig>();
		for (int i = 0; i < this.combUrlSelection.getItemCount(); i++)
		{
			Object object = combUrlSelection.getItemAt(i);
			// Entries are "url" or "url : port" as loadDNSSetting formats them: "host : 80" yields
			// url "host" and port 80, while "host" alone or a non-numeric port keeps -1.
			String[] strObject = object.toString().split(":");
			String url = strObject[0].trim();
			int port = -1;
			if (strObject.length == 2)
			{
				try
				{
					port = Integer.parseInt(strObject[1].trim());
				}
				catch (Exception e)
				{
					// keep -1 for an invalid port
				}
			}

			// The URL fills both name fields of the config, and the port is stored as text, so a
			// missing port is saved as "-1".
			DnsSettingPanel.DNSConfig dnsConfig = new DnsSettingPanel.DNSConfig(url, url, "" + port);
			vectorDNSSetting.add(dnsConfig);
		}
		if (vectorDNSSetting.size() > 0)
		{
			LogoXMLProperties.getInstance().storeDNSAddress(vectorDNSSetting, selectedIndex);
		}
	}

	/**
	 * copy to SD card is never selected for the cable channel
	 */
	protected boolean isCopyToSDCardSelected()
	{
		// Index 2 is the cable channel.
		if (this.combChannelThrough.getSelectedIndex() == 2)
			return false;
		return cbxCopy2Sd.isSelected();
	}

	/**
	 * Fills the URL combo box from the stored DNS list, appending " : port" only for a positive
	 * port, so an entry saved with "-1" comes back as the bare address.
	 */
	private void loadDNSSetting()
	{
		Vector<DnsSettingPanel.DNSConfig> vectorDNSSetting = LogoXMLProperties.getInstance().getDNSAddress();

		DefaultComboBoxModel model = new DefaultComboBoxModel();
		for (DnsSettingPanel.DNSConfig dnsConfig : vectorDNSSetting)
		{
			int port = -1;
			try
			{
				port = Integer.parseInt(dnsConfig.port);
			}
			catch (Exception e)
			{
				// keep -1 for an invalid port
			}

			String portStr = (port > 0) ? (" : " + port) : "";
			model.addElement(dnsConfig.dnsAddress + portStr);
		}
		this.combUrlSelection.setModel(model);
		// The stored index -1 clears the selection; an index outside the list makes JComboBox
		// throw IllegalArgumentException.
		this.combUrlSelection.setSelectedIndex(LogoXMLProperties.getInstance().getSelectedDNSIndex());
	}

	public void setView( View view )
	{
		this.view = view;
	}

	/**
	 * same result as "isCopyToSDCardSelected()"
	 */
	public boolean isCopyToSdCard()
	{
		return isCopyToSDCardSelected();
	}

	/**
	 * add DynDns's URL to url list
	 */
	protected void addUrlToList()
	{
		// Appends portName only if no existing entry matches it ignoring case, so "Host" is not
		// added when "host" is already listed.
		boolean containsItem = false;
		for (int i = 0; i < this.combUrlSelection.getItemCount(); i++)
		{
			if (combUrlSelection.getItemAt(i).toString().equalsIgnoreCase(portName))
			{
				containsItem = true;
				break;
			}
		}
		if (!containsItem)
		{
			this.combUrlSelection.addItem(portName);
		}
	}

	// save AccessibleLogo Table to file(XML)
	private void saveAccessibleLogoTable()
	{
		// Only the first five columns are saved, as collected by getDatas; the status column is
		// not persisted.
		Object[][] datas = this.ethSettingPanel.getDatas();
		LogoXMLProperties.getInstance().storeAccessibleLogos(datas);
	}

	// load AccessibleLogo Table from file(XML)
	private void loadAccessibleLogoTable()
	{
		// Each stored row is appended as is; rows with five values get an empty status cell
		// because DefaultTableModel pads rows to the column count.
		Object[][] datas = LogoXMLProperties.getInstance().getAccessibleLogos();
		for (int i = 0; i < datas.length; i++)
		{
			this.ethSettingPanel.addData(datas[i]);
		}
	}

	/*******************************************************************************************************************************
	 * define getters for other objects
	 */
	public String getConnectionTypeString()
	{
		// Holds the code set by the last prepareAction call, or null before it has run.
		return this.portType;
	}

	public int getConnectionTypeIndex()
	{
		return combChannelThrough.getSelectedIndex();
	}

	public String getConnectionAddress()
	{
		return this.portName;
	}

	public String getConnectionMaskAddr()
	{
		return this.portMsk;
	}

	/**
	 * Overrides the target address and mask without touching the widgets; a later prepareAction
	 * replaces them again.
	 */
	public void setAssumeTarget( String ip, String msk )
	{
		this.portName = ip;
		this.portMsk = msk;
	}

	/**
	 * The size is fixed at 28 by 20 raster units regardless of content.
	 */
	@Override
	public Dimension getPreferredSize()
	{
		int prefSizeX = RasterConstants.RASTER_SIZE * 28;
		int prefSizeY = RasterConstants.RASTER_SIZE * 20;
		return new Dimension(prefSizeX, prefSizeY);
	}

	/**
	 * Read-only single-selection table of LOGO! devices found by a network scan or loaded from
	 * XML; selecting a row writes its IP and mask into the parent panel's target fields.
	 */
	public static class AccessibleLogoTable extends LeftHorizontalRasterPanel
	{
		private static final long	serialVersionUID	= 3412886964115580393L;
		/**
		 * Column indices of the table model; getDatas persists columns 0 to 4, and only
		 * INDEX_STATUS is left out.
		 */
		public static final int		INDEX_NAME			= 0;
		public static final int		INDEX_IP			= 1;
		public static final int		INDEX_MASK			= 2;
		public static final int		INDEX_GATE			= 3;
		public static final int		INDEX_MAC			= 4;
		public static final int		INDEX_STATUS		= 5;

		private RasterJTable		fTable;

		private ConnectionTransferPanel	parentPanel;

		public AccessibleLogoTable(ConnectionTransferPanel parentPanel)
		{
			this.parentPanel = parentPanel;
			initComponents();
		}

		private void initComponents()
		{
			String[] fColumnName = { Language.getString("ethernet.tcpSettingPanel.columnName", "Name"),
					Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address"),
					Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", "Subnet Mask"),
					Language.getString("ethernet.tcpSettingPanel.columnGateway", "Gateway"),
					Language.getString("ethernet.tcpSettingPanel.columnMac", "Mac Addr"),
					Language.getString("ethernet.tcpSettingPanel.columnStatus", "Status") };

			// Cells are never editable, so rows change only through scans, addData and clearDatas.
			DefaultTableModel model = new DefaultTableModel(fColumnName, 0)
			{
				public boolean isCellEditable( int row, int col )
				{
					return false;
				}
			};

			fTable = new RasterJTable(model);
			Dimension preferedSize = new Dimension(RasterConstants.RASTER_SIZE * 24, RasterConstants.RASTER_SIZE * 7 + 12);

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

			fTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged( ListSelectionEvent e )
				{
					// Intermediate events while the selection is still changing are skipped, so
					// the fields are set once per finished selection.
					if (e.getValueIsAdjusting())
					{
						return;
					}
					// A cleared selection (-1) leaves the fields and indicator alone; a real row
					// first resets the indicator, since the target is about to change.
					int selectedRow = fTable.getSelectedRow();
					if (selectedRow >= 0)
					{
						parentPanel.updateConnectionResult(false);
						parentPanel.textIpaddress.setIP((String) fTable.getValueAt(selectedRow, INDEX_IP));
						parentPanel.textMaskaddress.setIP((String) fTable.getValueAt(selectedRow, INDEX_MASK));
					}
				}
			});

			JScrollPane container = new JScrollPane(fTable);
			container.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 24, RasterConstants.RASTER_SIZE * 7 + 12));

			this.add(container);
		}

		/**
		 * Clears the table first so a rescan replaces the previous rows instead of adding to them.
		 */
		public void detectAllDevices()
		{
			this.clearDatas();
			detectDevicesV8();
			detectDevicesV7();
		}

		/**
		 * Runs the network scan inside a progress bar and appends one row per device found,
		 * marking each as reachable with a localized "Yes".
		 */
		public void detectDevicesV8()
		{
			final LogoProgressBar bar = new LogoProgressBar(this, true);

			Callable<Object> callable = new Callable<Object>()
			{
				public Object call() throws Exception
				{
					List<DeviceInfo> list_devicesV8 = DeviceScannerManager.getInstance().scan();
					// The callable closes the bar itself once the scan returns, before handing
					// back the device list.
					bar.dispose();
					return list_devicesV8;
				}
			};

			bar.display(callable);

			@SuppressWarnings( "unchecked" )
			List<DeviceInfo> list_devicesV8 = null;
			try
			{
				list_devicesV8 = (List) bar.getResult();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (ExecutionException e)
			{
				e.printStackTrace();
			}

			// Each DeviceInfo fills name, IP, mask, gateway and MAC in the column order given by
			// the INDEX_* constants.
			for (DeviceInfo di : list_devicesV8)
			{
				{
					Object[] rowData = { di.getDeviceName(), di.getIp(), di.getMask(), di.getGateway(), di.getMac(), Language.getString("dialog.error.yes", "Yes") };
					((DefaultTableModel) fTable.getModel()).addRow(rowData);
				}
			}
		}

		public void detectDevicesV7()
		{
		}

		/**
		 * Copies the first five cells of every row into a new array; with no rows it returns an
		 * empty array, so storing it saves an empty list.
		 */
		public Object[][] getDatas()
		{
			int dataCount = fTable.getRowCount();
			Object[][] datas = new Object[dataCount][5];
			for (int i = 0; i < dataCount; ++i)
			{
				for (int j = 0; j < 5; ++j)
				{
					datas[i][j] = fTable.getValueAt(i, j);
				}
			}

			return datas;
		}

		/**
		 * A shorter row is padded with empty cells by DefaultTableModel to match the six columns.
		 */
		public void addData( Object[] rowdata )
		{
			((DefaultTableModel) fTable.getModel()).addRow(rowdata);
		}

		public void clearDatas()
		{
			// The selection is cleared before rows are removed so the selection listener never
			// copies a row's IP into the parent while the rows shift.
			fTable.clearSelection();
			while (fTable.getRowCount() > 0)
			{
				((DefaultTableModel) fTable.getModel()).removeRow(0);
			}
		}
	}

	@Override
	public boolean functionDisable()
	{
		return false;
	}

	@Override
	public boolean functionEnable()
	{
		return false;
	}
}
