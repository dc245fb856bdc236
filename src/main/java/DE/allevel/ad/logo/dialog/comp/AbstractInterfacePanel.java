/*
 * Abstract settings panel for choosing how to reach the device (Ethernet, Dynamic DNS or cable)
 * and which target to use, with a copy-to-SD option and a security warning. loadFieldContents
 * reads LogoProperties and LogoXMLProperties into the connect type combo, the target panel's
 * device table and the URL list. storeFieldContents and closeEvent write them back through
 * saveConnectParams. checkConnection opens a test DataTransfer for the selected channel, updates
 * the status icons and the device table row, then closes it. Subclasses supply the target panel
 * through initTargetPanel, which runs during construction.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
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
import DE.allevel.ad.logo.dialog.DnsSettingPanel;
import DE.allevel.ad.logo.dialog.SecurityWarningPanel;
import DE.allevel.ad.logo.util.DownloadTransferType;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.LogoXMLProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterInfoBase;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.SocketParams;
import DE.allevel.ad.net.model.device.IEthernetDevice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel for selecting the connection interface and target, loading and storing its properties.
 */
public abstract class AbstractInterfacePanel extends DataInputPanel
{

	/**
	 * These are compared with the connect type combo's selected index, so they must follow that
	 * combo's item order.
	 */
	public static final int INDEX_CHANNEL_IP = 0;
	public static final int INDEX_CHANNEL_DDNS = 1;
	public static final int INDEX_CHANNEL_COM = 2;

	/**
	 * Display names are resolved once, when the class loads. getConnectType and saveConnectParams
	 * map them to and from the stored codes "SerialPortType", "Socket" and "DynDNSType".
	 */
	public final static String CHANLE_CABLE = Language.getString("panel.throughoptions.cable","LOGO! Cable");
	public final static String CHANLE_ETHERNET = Language.getString("panel.throughoptions.eth","Ethernet");
	public final static String CHANLE_DDNS = Language.getString("panel.throughoptions.ddns","Dynamic DNS");

	private JCheckBox cbxCopy2Sd;
	private ConnectTypePanel connectTypePanel;
	private TargetPanel targetPanel;
	private IEthernetDevice currentDevice;

	/**
	 * currentDevice is assigned before initComponent, so an initTargetPanel implementation can
	 * already read it through getCurrentDevice.
	 */
	public AbstractInterfacePanel(boolean displayCopy2SD, SocketParams socketParams, IEthernetDevice currentDevice) {
		this.currentDevice = currentDevice;
		initComponent(displayCopy2SD, socketParams);
	}

	public IEthernetDevice getCurrentDevice() {
		return this.currentDevice;
	}

	/**
	 * Rows are stacked top to bottom: interface, target, copy-to-SD, then the security warning
	 * indented by one raster gap. connectTypePanel is created before targetPanel.
	 */
	protected void initComponent(boolean displayCopy2SD, SocketParams socketParams){
		setLayout(new BorderLayout(0,0));
		setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

		VerticalRasterPanel content = new VerticalRasterPanel();
		content.add(initConnectTypePanel());
		content.add(initTargetTitlePanel(socketParams));
		content.add(initCopy2SDPanel(displayCopy2SD));
		LeftHorizontalRasterPanel securityWarning = new LeftHorizontalRasterPanel();
		securityWarning.addHorizontalRasterGaps(1);
		securityWarning.add(initSecurityWarningPanel());
		content.add(securityWarning);

		add(content, BorderLayout.CENTER);
	}

	private JPanel initConnectTypePanel() {
		LogoSettingTitlePanel panelChannelSelection = new LogoSettingTitlePanel(
				"dialog.options.connectionTab.label", "Interface", true);
		connectTypePanel = new ConnectTypePanel(this);
		panelChannelSelection.add(connectTypePanel);

		return panelChannelSelection;
	}

	private JPanel initTargetTitlePanel(SocketParams socketParams) {
		JPanel targetTitlePanel = new LogoSettingTitlePanelWithoutSouthGap(
				"panel.transfer.target", "Target", true);
		HorizontalRasterPanel targetContentPanel = new HorizontalRasterPanel();
		targetContentPanel.addHorizontalRasterGap();
		targetPanel = initTargetPanel(socketParams);
		targetContentPanel.add(targetPanel);
		targetTitlePanel.add(targetContentPanel);

		return targetTitlePanel;
	}

	/**
	 * This is called from the constructor, before the subclass's own field initializers have run.
	 * The result becomes targetPanel, which the load, store and check methods all use.
	 */
	protected abstract TargetPanel initTargetPanel(SocketParams socketParams);

	private JPanel initCopy2SDPanel(boolean displayCopy2SD) {
		LeftHorizontalRasterPanel copy2SDPanel = new LeftHorizontalRasterPanel();
		copy2SDPanel.addHorizontalRasterGaps(2);
		cbxCopy2Sd = new JCheckBox(Language.getString("dialog.confirmIPPanel.copyToSDCard", "Copy to SD card"));
		cbxCopy2Sd.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JCHECK_BOX_HEIGHT));
		// The checkbox is always created and only hidden when displayCopy2SD is false.
		// isCopyToSdCard therefore still reads its stored state.
		cbxCopy2Sd.setSelected(LogoProperties.instance().getBooleanProperty("CopyToSDCard", false));
		cbxCopy2Sd.setVisible(displayCopy2SD);
		copy2SDPanel.add(cbxCopy2Sd);
		return copy2SDPanel;
	}

	private Component initSecurityWarningPanel() {
		return new SecurityWarningPanel();
	}

	/**
	 * Check the contents of entry fields.
	 *
	 * @return true if contents are o.k., otherwise false
	 */
	@Override
	public boolean checkFieldContents()
	{
		boolean ret = super.checkFieldContents();
		// Only the Dynamic DNS channel gets extra checks. A failing check returns false at once,
		// and passing all of them returns the superclass result.
		int channel_selection = connectTypePanel.getCbConnectType().getSelectedIndex();
		if (channel_selection == INDEX_CHANNEL_DDNS) {
			// DDNS field
			RasterTooltipJComboBox urlCombobox = targetPanel.getCbUrl();
			if (urlCombobox.getSelectedItem() == null) {
				return false;
			}
			String urlStr  = urlCombobox.getSelectedItem().toString().trim();
			if (urlStr.equals("")) {
				return false;
			}

			// For example, "host:8080" splits into two parts and is accepted. "a:b:c" has three
			// parts and is rejected. "host:0", "host:70000" and "host:x" fail the port check or
			// the parse.
			String urls[] = urlStr.split(":");
			if (urls.length > 2) {
				return false;
			}
			if (urls.length == 2) {
				try {
					int p = Integer.parseInt(urls[1].trim());
					if (p <=0 || p > 65535) {
						return false;
					}
				}catch (Exception e) {
					return false;
				}
			}

		}
		return ret;
	}

	/**
	 * Load the field contents from property.
	 *
	 * @throws ProgramException in case of an error
	 */

	@Override
	public void loadFieldContents() throws ProgramException
	{
		super.loadFieldContents();
		// clear vector target table
		targetPanel.getDeviceTablePanel().clearTableDatas();

		// load connection parameters [channel and comport/ip-address(for Ethernet and Dynamic DNS)]
		connectTypePanel.getCbConnectType().setSelectedItem(null);
		// The default is "Socket". An unknown code selects Ethernet in getConnectType, but none of
		// the load branches below runs for it.
		String connectTypeCode = LogoProperties.instance().getProperty("PortTypeSelection", "Socket");
		connectTypePanel.getCbConnectType().setSelectedItem(getConnectType(connectTypeCode));

		if ("SerialPortType".equals(connectTypeCode) && !Application.getInstance().isProjectModel()) {
			loadSerialInfo();
		} else if ("Socket".equals(connectTypeCode)) {
			loadEthernetInfo();
		} else if ("DynDNSType".equals(connectTypeCode)) {
			loadDNSSetting();
		} else if ("SerialPortType".equals(connectTypeCode) && Application.getInstance().isProjectModel()){
			connectTypePanel.getCbConnectType().setSelectedItem(AbstractInterfacePanel.CHANLE_ETHERNET);
			loadEthernetInfo();
		}

	}

	private String getConnectType(String connectTypeCode) {
		String connectType = CHANLE_ETHERNET;
		if ("SerialPortType".equals(connectTypeCode))
			connectType = CHANLE_CABLE;
		else if ("DynDNSType".equals(connectTypeCode))
			connectType = CHANLE_DDNS;
		return connectType;
	}

	private void loadSerialInfo() {
		Vector availableComPorts = PortManager.getAvailableComPorts();
		String port = LogoProperties.instance().getProperty("port", "COM1");
		// If the saved port is not among the available ports, the first available one is used.
		// With no ports available, the saved value (default "COM1") is selected as is.
		if(!availableComPorts.isEmpty() && !availableComPorts.contains(port))
		{
			port = (String)availableComPorts.get(0);
		}
		connectTypePanel.getCbComPort().setSelectedItem(port);
	}

	private void loadEthernetInfo() {
		// Clear table first
		targetPanel.getDeviceTablePanel().clearTableDatas();
		loadAccessibleLogoTable();
		// For Ethernet, "port" holds a network adapter name, as written by saveConnectParams. If
		// no adapter has that name, including when the property is absent, the application's
		// current adapter is kept.
		String netAdapterName = LogoProperties.instance().getProperty("port");
		NetworkAdapterInfoBase savedNetAdapter = Application.getInstance().getCurrentUsedNetworkAdapterInfo();
		List<NetworkAdapterInfoBase> netAdapters = NetworkAdapterUtil.getInstance().getAllAdaptersInfo();
		for (NetworkAdapterInfoBase na : netAdapters) {
			if (na.getName().equals(netAdapterName)) {
				savedNetAdapter = na;
				break;
			}
		}
		setSelectNic(savedNetAdapter);

	}

	private void loadAccessibleLogoTable() {
		Object[][] datas = LogoXMLProperties.getInstance().getAccessibleLogos();
		for (int i = 0; i < datas.length; i++) {
			targetPanel.getDeviceTablePanel().addRowData(datas[i]);
		}
	}

	/**
	 * Matches combo items by name and selects each match, so the last match wins. The
	 * application's adapter is set only when some item matches.
	 */
	private void setSelectNic(NetworkAdapterInfoBase nai) {
		int itemCount = connectTypePanel.getCbNetCard().getItemCount();
		for (int i = 0; i < itemCount; i++) {
			if (((NetworkAdapterInfoBase)connectTypePanel.getCbNetCard().getItemAt(i)).getName().equals(nai.getName())) {
				connectTypePanel.getCbNetCard().setSelectedIndex(i);
				Application.getInstance().setNetworkAdapterInfo(nai);
			}
		}
	}

	/**
	 * Builds display strings as address plus " : port" when the port parses to a positive number.
	 * Address "host" with port "8080" gives "host : 8080", while "-1" or unparsable text gives
	 * just "host". The whole combo model is replaced, then the stored selected index is applied.
	 */
	void loadDNSSetting() {
		Vector<DnsSettingPanel.DNSConfig> vectorDNSSetting = LogoXMLProperties.getInstance().getDNSAddress();
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		for (DnsSettingPanel.DNSConfig dnsConfig : vectorDNSSetting) {
			int port = -1;
			try {
				port = Integer.parseInt(dnsConfig.port);
			}catch (Exception e) {
				// Do nothing;
			}
			String portStr = (port > 0) ? (" : " + port) : "";
			model.addElement(dnsConfig.dnsAddress + portStr);
		}
		RasterTooltipJComboBox urlCombobox = targetPanel.getCbUrl();
		urlCombobox.setModel(model);
		urlCombobox.setSelectedIndex(LogoXMLProperties.getInstance().getSelectedDNSIndex());
	}



	/**
	 * Store the field contents into the property.
	 */

	@Override
	public void storeFieldContents()
	{
		super.storeFieldContents();
		saveConnectParams();
	}

	@Override
	public void closeEvent()
	{
		// same as store field content
		super.closeEvent();
		// Unlike storeFieldContents, closing also persists the device table.
		saveConnectParams();
		saveAccessibleLogoTable();
	}

	private void addUrlToList(String dnsAddress) {
		boolean containsItem = false;
		RasterTooltipJComboBox urlCombobox = targetPanel.getCbUrl();
		for (int i = 0; i < urlCombobox.getItemCount(); i++) {
			// Duplicates are detected case-insensitively. Only a newly added entry becomes the
			// selection.
			if (urlCombobox.getItemAt(i).toString().equalsIgnoreCase(dnsAddress)) {
				containsItem = true;
				break;
			}
		}
		if (!containsItem) {
			urlCombobox.addItem(dnsAddress);
			urlCombobox.setSelectedItem(dnsAddress);
		}
	}

	/**
	 * Persists all DNS settings.
	 */
	private void storeDNSSetting() {
		// This reverses loadDNSSetting's format: "host : 8080" becomes url "host" and port 8080.
		// An entry without a port, or with more than one colon, stores "-1", which loadDNSSetting
		// then leaves out. The url is passed for both name fields.
		RasterTooltipJComboBox urlCombobox = targetPanel.getCbUrl();
		int selectedIndex = urlCombobox.getSelectedIndex();
		Vector<DnsSettingPanel.DNSConfig> vectorDNSSetting = new Vector();
		for (int i = 0; i < urlCombobox.getItemCount(); i++) {
			Object object = urlCombobox.getItemAt(i);
			String[] strObject = object.toString().split(":");
			String url = strObject[0].trim();
			int port = -1;
			if (strObject.length == 2) {
				try {
					port = Integer.parseInt(strObject[1].trim());
				}catch(Exception e) {
					// do nothing
				}
			}
			DnsSettingPanel.DNSConfig dnsConfig = new DnsSettingPanel.DNSConfig(url,url,""+port);
			vectorDNSSetting.add(dnsConfig);
		}
		// An empty list writes nothing, so previously stored entries stay in place.
		if (vectorDNSSetting.size() > 0) {
			LogoXMLProperties.getInstance().storeDNSAddress(vectorDNSSetting,selectedIndex);
		}
	}

	protected void saveConnectParams() {
		// store Copy to SD card
		LogoProperties.instance().setBooleanProperty("CopyToSDCard", isCopyToSdCard());
		// store connection parameters [channel and comport/ip-address(for Ethernet and Dynamic DNS)]
		String channel = (String)connectTypePanel.getCbConnectType().getSelectedItem();
		// An unrecognised or null channel is saved as "Socket" without changing "port".
		String connectType = "Socket";
		String port = null;
		if (CHANLE_CABLE.equals(channel)) {
			connectType = "SerialPortType";
			if (connectTypePanel.getCbComPort().getSelectedItem() != null) {
				port = connectTypePanel.getCbComPort().getSelectedItem().toString();
			}
		}else if (CHANLE_ETHERNET.equals(channel)) {
			connectType = "Socket";
			if (connectTypePanel.getCbNetCard().getSelectedItem() != null) {
				port =((NetworkAdapterInfoBase)connectTypePanel.getCbNetCard().getSelectedItem()).getName();
			}
		}else if (CHANLE_DDNS.equals(channel)) {
			connectType = "DynDNSType";
			// The editor text is used rather than the selection, so a URL typed but not yet in the
			// list is added before storeDNSSetting persists it.
			ComboBoxEditor urlEditor = targetPanel.getCbUrl().getEditor();
			String url = (String)urlEditor.getItem();
			if (url != null) {
				addUrlToList(url);
			}
		}
		LogoProperties.instance().setProperty("PortTypeSelection", connectType);
		// "port" is only written for cable and Ethernet. For Dynamic DNS its previous value is
		// kept for the next Ethernet or cable load.
		if (port != null) {
			LogoProperties.instance().setProperty("port", port);
		}
		storeDNSSetting();
	}

	/**
	 * A non-null DataTransfer counts as reachable. An empty IP or a missing DNS selection returns
	 * without touching the status icons, and an unknown index reports failure.
	 */
	void checkConnection(int channelIndex) {
		DataTransfer dt = null;
		String dnsAddress = null;
		String portSelection = null;
		try {
			switch (channelIndex) {
			case INDEX_CHANNEL_IP:
				String selectIp = targetPanel.getTfIpAddress().getIP();
				String selectMsk = targetPanel.getTfMaskAddress().getIP();
				if (selectIp == null || selectIp.equals("")) {
					return;
				}
				dt = DataTransferManager.getDataTransfer(selectIp, selectMsk, "Socket");
				// Only the IP channel marks the matching device table row as available or
				// unavailable.
				refreshAccessibleDeviceTable(selectIp, targetPanel.getDeviceTablePanel().getDownloadTransferType(), dt != null);
				break;
			case INDEX_CHANNEL_DDNS:
				RasterTooltipJComboBox urlCombobox = targetPanel.getCbUrl();

				if (urlCombobox.getSelectedItem() == null) {
					return;
				}

				dnsAddress = urlCombobox.getSelectedItem().toString();
				dt = DataTransferManager.getDataTransfer(dnsAddress, null,"DynDNSType");
				break;
			case INDEX_CHANNEL_COM:
				portSelection = Objects.toString(connectTypePanel.getCbComPort().getSelectedItem(), null);
				dt = SerialPortDataTransfer.openConnection(portSelection, true, false);
				break;
			default:
				break;
			}
			updateConnectionStatus(dt != null);

		} catch (ExceptionAlreadyHandledException e) {
			// On this exception the row for the IP field's address is marked unavailable,
			// whichever channel was checked.
			updateConnectionStatus(false);
			refreshAccessibleDeviceTable(targetPanel.getTfIpAddress().getIP(),
					targetPanel.getDeviceTablePanel().getDownloadTransferType(), false);
			return;
		} finally {
			// This runs on every exit, including early returns, so any connection opened for the
			// test is closed again.
			if (dt != null) {
				dt.closePort();
			}
		}
	}

	/**
	 * @param isConnected
	 */
	void updateConnectionStatus(boolean isConnected) {
		// The labels are picked by the combo's current index, not by the channelIndex argument.
		JLabel conStatusLabel = targetPanel
				.getConnectionStatusLable(connectTypePanel.getCbConnectType().getSelectedIndex());
		JLabel conLineLabel = targetPanel.getConnectionLine(connectTypePanel.getCbConnectType().getSelectedIndex());
		if (isConnected) {
			updateConnectOK(conStatusLabel, conLineLabel);
		} else {
			updateConnectFailed(conStatusLabel, conLineLabel);
		}

	}

	/**
	 * @param conStatusLabel
	 * @param conLineLabel
	 */
	protected void updateConnectOK(JLabel conStatusLabel, JLabel conLineLabel) {
		// The status label may be null and is then skipped, but the line label is always set.
		// Dynamic DNS uses the internet-style line images.
		if(null != conStatusLabel){
			conStatusLabel.setIcon(
					ImageScaleUtil.getInstance().getScaleIcon(
							"Device_Reachable.png",
							ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL));
		}
		conLineLabel.setIcon(
				connectTypePanel.getCbConnectType().getSelectedIndex()
				== INDEX_CHANNEL_DDNS ?
						ImageScaleUtil.getInstance().getScaleIcon(
								"Internet_GreenLine.png",
								ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_CONNECTION_LINE)
								: ImageScaleUtil.getInstance().getScaleIcon(
										"GreenLine.png",
										ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_CONNECTION_LINE));
	}

	/**
	 * @param conStatusLabel
	 * @param conLineLabel
	 */
	protected void updateConnectFailed(JLabel conStatusLabel,
			JLabel conLineLabel) {
		if(null !=conStatusLabel){
			conStatusLabel.setIcon(ImageScaleUtil.getInstance().getScaleIcon(
					"NormalStatus_TakePosition.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL));
		}
		conLineLabel.setIcon(
				connectTypePanel.getCbConnectType().getSelectedIndex()
				== INDEX_CHANNEL_DDNS ?
						ImageScaleUtil.getInstance().getScaleIcon(
								"Internet_GrayLine.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_CONNECTION_LINE)
								: ImageScaleUtil.getInstance().getScaleIcon(
										"GrayLine.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_CONNECTION_LINE));
	}

	public boolean isCopyToSdCard()
	{
		// The cable channel never copies to the SD card, whatever the checkbox shows.
		if (connectTypePanel.getCbConnectType().getSelectedIndex() == INDEX_CHANNEL_COM)
			return false;
		return cbxCopy2Sd.isSelected();
	}

	private void saveAccessibleLogoTable() {
		Object[][] datas = targetPanel.getDeviceTablePanel().getTableDatas();
		LogoXMLProperties.getInstance().storeAccessibleLogos(datas);
	}

	public String getConnectionType() {
		String connectType = "Socket";
		// An index of -1 (no selection) or any other unknown value yields the default "Socket".
		int connectTypeIndex = connectTypePanel.getCbConnectType().getSelectedIndex();
		switch (connectTypeIndex) {
		case INDEX_CHANNEL_IP:
			connectType = "Socket";
			break;
		case INDEX_CHANNEL_DDNS:
			connectType = "DynDNSType";
			break;
		case INDEX_CHANNEL_COM:
			connectType = "SerialPortType";
			break;
		default:
			break;
		}

		return connectType;
	}


	public String getConnectionAddress() {
		int connectTypeIndex = connectTypePanel.getCbConnectType().getSelectedIndex();
		String conAddress = null;
		switch (connectTypeIndex) {
		case INDEX_CHANNEL_IP:
			conAddress = targetPanel.getTfIpAddress().getIP();
			break;
		case INDEX_CHANNEL_DDNS:
			// This returns the list text as shown, so it can include " : port".
			conAddress = targetPanel.getCbUrl().getSelectedItem().toString();
			break;
		case INDEX_CHANNEL_COM:
			conAddress = Objects.toString(connectTypePanel.getCbComPort().getSelectedItem(), null);
			break;
		default:
			break;
		}
		return conAddress;
	}

	public String getConnectionMaskAddr() {
		return targetPanel.getTfMaskAddress().getIP();
	}

	ConnectTypePanel getConnectTypePanel() {
		return connectTypePanel;
	}

	TargetPanel getTargetPanel() {
		return targetPanel;
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize()
	{
		// The preferred size is 29 by 26 raster units.
		return new Dimension(RasterConstants.RASTER_SIZE * 29, RasterConstants.RASTER_SIZE * 26);
	}


	/**
	 * Returns the display name of this
	 *
	 * @return title
	 */
	@Override
	public String getTitle()
	{
		return Language.getString("dialog.options.connectionTab.label", "Interface");
	}

	/**
	 * return panel name
	 * @return name
	 */
	@Override
	public String toString()
	{
		return Language.getStringNoTilde("dialog.logoSetting.online.connToLogo", "Connect to LOGO!");
	}

	/**
	 * Sets the availability status of the table row with the given IP address.
	 *
	 * @param ipAddress
	 * @param downloadTransferType
	 * @param isOk
	 */
	void refreshAccessibleDeviceTable(String ipAddress , DownloadTransferType downloadTransferType , boolean isOk) {
		RasterJTable fTable = targetPanel.getDeviceTablePanel().getfTable();
		int rowCount = fTable.getRowCount();
		int ipColumn = 0 , statusColumn = 0;

		// Multi-target transfer types put the IP in column 2 and the status in column 7. Every
		// other type uses columns 1 and 6.
		switch (downloadTransferType)
		{
		case SINGLE_TO_MULTI:
		case MULTI_TO_MULTI:
			statusColumn = 7;
			ipColumn = 2;
			break;
		default:
			statusColumn = 6;
			ipColumn = 1;
			break;
		}

		for (int i = 0; i < rowCount; i++) {
			String ip = String.valueOf(fTable.getValueAt(i, ipColumn)).replaceAll(" ", "");
			if (ip.equals(ipAddress)) {
				if (isOk) {
					fTable.setValueAt(Language.getString("error.download.statusYes" , "Available"), i, statusColumn);
				}else{
					fTable.setValueAt(Language.getString("error.download.statusNo", "Unavailable"), i, statusColumn);
				}
				break;
			}
		}

	}
}
