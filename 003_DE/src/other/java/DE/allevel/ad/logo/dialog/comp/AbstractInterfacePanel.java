/*
 * Builds an abstract settings panel where the user picks a connection channel (Ethernet socket,
 * dynamic DNS address or serial cable), sets a target, and may opt to copy to an SD card. The
 * constructor lays out the channel selector, a target panel supplied by the subclass through
 * initTargetPanel, the SD checkbox and a security warning. After that, every other method can rely
 * on connectTypePanel and targetPanel. loadFieldContents fills these widgets from LogoProperties
 * and LogoXMLProperties, and saveConnectParams writes them back from both storeFieldContents and
 * closeEvent. The index constants, the display names and the stored codes "Socket", "DynDNSType"
 * and "SerialPortType" are mapped to each other by getConnectType, saveConnectParams and
 * getConnectionType.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterTooltipJComboBox;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.comm.PortManager;
import DE.allevel.ad.logo.comm.SerialPortDataTransfer;
import DE.allevel.ad.logo.dialog.DnsSettingPanel;
import DE.allevel.ad.logo.dialog.SecurityWarningPanel;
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
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class creates the connection panel.
 * 
 */
public abstract class AbstractInterfacePanel extends DataInputPanel {

    /**
     * These indexes are compared with the connect-type combo box's selected index throughout, so
     * they must match the order in which that box lists its channels.
     */
    public static final int INDEX_CHANNEL_IP = 0;

    public static final int INDEX_CHANNEL_DDNS = 1;

    public static final int INDEX_CHANNEL_COM = 2;

    /**
     * These localized names are the combo box items themselves: saveConnectParams matches the
     * selected item against them with equals, and loadFieldContents selects one of them through
     * getConnectType.
     */
    public static final String CHANLE_CABLE = Language.getString("panel.throughoptions.cable", "LOGO! Cable");

    public static final String CHANLE_ETHERNET = Language.getString("panel.throughoptions.eth", "Ethernet");

    public static final String CHANLE_DDNS = Language.getString("panel.throughoptions.ddns", "Dynamic DNS");

    private JCheckBox cbxCopy2Sd;

    private ConnectTypePanel connectTypePanel;

    private TargetPanel targetPanel;

    private IEthernetDevice currentDevice;

    /**
     * constructor of the class.
     * 
     * @param currentDevice
     */
    public AbstractInterfacePanel(boolean displayCopy2SD, SocketParams socketParams, IEthernetDevice currentDevice) {
        // Assigned before initComponent so that a subclass's initTargetPanel can already reach the
        // device through getCurrentDevice while construction is still running.
        this.currentDevice = currentDevice;
        initComponent(displayCopy2SD, socketParams);
    }

    public IEthernetDevice getCurrentDevice() {
        return currentDevice;
    }

    /**
     * initialize the GUI components
     */
    protected void initComponent(boolean displayCopy2SD, SocketParams socketParams) {
        setLayout(new BorderLayout(0, 0));
        setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

        // Main Content
        VerticalRasterPanel content = new VerticalRasterPanel();
        content.add(initConnectTypePanel()); // Interface
        content.add(initTargetTitlePanel(socketParams)); // Target
        content.add(initCopy2SDPanel(displayCopy2SD)); // Copy to SDCard
        // The security warning gets a row of its own, indented by one raster gap.
        LeftHorizontalRasterPanel securityWarning = new LeftHorizontalRasterPanel();
        securityWarning.addHorizontalRasterGaps(1);
        securityWarning.add(initSecurityWarningPanel());
        content.add(securityWarning); // Security Warning
        add(content, BorderLayout.CENTER);
    }

    /**
     * Create ChannelSelectionPanel
     */
    private JPanel initConnectTypePanel() {
        LogoSettingTitlePanel panelChannelSelection = new LogoSettingTitlePanel("dialog.options.connectionTab.label", "Interface", true);
        connectTypePanel = new ConnectTypePanel(this);
        panelChannelSelection.add(connectTypePanel);
        return panelChannelSelection;
    }

    /**
     * initialize the Target Title Panel.
     * @param socketParams
     */
    private JPanel initTargetTitlePanel(SocketParams socketParams) {
        JPanel targetTitlePanel = new LogoSettingTitlePanelWithoutSouthGap("panel.transfer.target", "Target", true);
        HorizontalRasterPanel targetContentPanel = new HorizontalRasterPanel();
        targetContentPanel.addHorizontalRasterGap();
        // The field is set here, during construction, and later methods dereference it without
        // null checks.
        targetPanel = initTargetPanel(socketParams);
        targetContentPanel.add(targetPanel);
        targetTitlePanel.add(targetContentPanel);
        return targetTitlePanel;
    }

    /**
     * Called from the superclass constructor, before the subclass's field initializers and
     * constructor body have run, so an implementation must not depend on them; it must return a
     * non-null panel.
     */
    protected abstract TargetPanel initTargetPanel(SocketParams socketParams);

    /**
     * initialize the Copy2SD Panel
     */
    private JPanel initCopy2SDPanel(boolean displayCopy2SD) {
        LeftHorizontalRasterPanel copy2SDPanel = new LeftHorizontalRasterPanel();
        copy2SDPanel.addHorizontalRasterGaps(2);
        cbxCopy2Sd = new JCheckBox(Language.getString("dialog.confirmIPPanel.copyToSDCard", "Copy to SD card"));
        cbxCopy2Sd.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JCHECK_BOX_HEIGHT));
        // The checkbox is created even when hidden, so isCopyToSdCard and saveConnectParams can
        // still read its state; it starts from the "CopyToSDCard" property, false if unset.
        cbxCopy2Sd.setSelected(LogoProperties.instance().getBooleanProperty("CopyToSDCard", false));
        cbxCopy2Sd.setVisible(displayCopy2SD);
        copy2SDPanel.add(cbxCopy2Sd);
        return copy2SDPanel;
    }

    /**
     * initialize the securityWarningLabel
     */
    private Component initSecurityWarningPanel() {
        SecurityWarningPanel securityWarningLabel = new SecurityWarningPanel();
        return securityWarningLabel;
    }

    /**
     * Checks the input panel.
     */
    @Override
    public boolean checkFieldContents() {
        // The superclass result is returned only when the DNS checks pass, so those checks can
        // turn true into false but never the reverse.
        boolean ret = super.checkFieldContents();

        int channel_selection = connectTypePanel.getCbConnectType().getSelectedIndex();
        if (channel_selection == AbstractInterfacePanel.INDEX_CHANNEL_DDNS) {

            RasterTooltipJComboBox urlCombobox = targetPanel.getCbUrl();

            if (urlCombobox.getSelectedItem() == null) {
                return false;
            }

            // Accepts "host" or "host:port" with a port from 1 to 65535. For example, "host:8080"
            // passes; "host : 8080" passes because both parts are trimmed; "host:" passes because
            // split drops the trailing empty part; "host:0", "host:abc" and "a:b:c" fail.
            String urlStr = urlCombobox.getSelectedItem().toString().trim();

            if (urlStr.equals("")) {
                return false;
            } else {
                String[] urls = urlStr.split(":");
                if (urls.length > 2) {
                    return false;
                } else if (urls.length == 2) {
                    try {
                        int p = Integer.parseInt(urls[1].trim());

                        if (p <= 0 || p > 65535) {
                            return false;
                        }
                    } catch (Exception e) {
                        return false;
                    }

                }
            }
        }

        return ret;
    }

    /**
     * load the information from property files and update the display.
     */
    @Override
    public void loadFieldContents() throws ProgramException {
        super.loadFieldContents();
        //ConnectTypePanel
        connectTypePanel.getCbConnectType().setSelectedItem(null);
        // Defaults to "Socket" when unset; an unknown code shows Ethernet via getConnectType but
        // matches none of the branches below, so no channel data is loaded.
        String connectTypeCode = LogoProperties.instance().getProperty("PortTypeSelection", "Socket");
        connectTypePanel.getCbConnectType().setSelectedItem(getConnectType(connectTypeCode));

        // In project mode a stored serial choice is not restored: the last branch switches the
        // display to Ethernet and loads the Ethernet data instead.
        if ("SerialPortType".equals(connectTypeCode) && !Application.getInstance().isProjectModel()) {
            loadSerialInfo();
        } else if ("Socket".equals(connectTypeCode)) {
            loadEthernetInfo();
        } else if ("DynDNSType".equals(connectTypeCode)) {
            loadDNSSetting();
        }else if("SerialPortType".equals(connectTypeCode) && Application.getInstance().isProjectModel()){
            connectTypePanel.getCbConnectType().setSelectedItem(CHANLE_ETHERNET);
            loadEthernetInfo();
        }
    }

    /**
     * Maps the stored connection type code to the displayed channel name.
     */
    private String getConnectType(String connectTypeCode) {
        // "Socket" and any unrecognised code both fall through to Ethernet.
        String connectType = CHANLE_ETHERNET;
        if ("SerialPortType".equals(connectTypeCode)) {
            connectType = CHANLE_CABLE;
        } else if ("DynDNSType".equals(connectTypeCode)) {
            connectType = CHANLE_DDNS;
        }
        return connectType;
    }

    private void loadSerialInfo() {
        // If the stored port is not available, the first available one is used instead, e.g.
        // stored "COM3" with available [COM1, COM4] selects COM1. With no ports available the
        // stored name (default "COM1") is kept.
        Vector availableComPorts = PortManager.getAvailableComPorts();
        String port = LogoProperties.instance().getProperty("port", "COM1");
        // correct port name, if necessary.
        if (!availableComPorts.isEmpty() && !availableComPorts.contains(port)) {
            port = (String) availableComPorts.get(0);
        }
        connectTypePanel.getCbComPort().setSelectedItem(port);
    }

    private void loadEthernetInfo() {
        // Cleared before reloading so that repeated loads do not duplicate rows.
        targetPanel.getDeviceTablePanel().clearTableDatas();
        loadAccessibleLogoTable();
        // The "port" key is shared: saveConnectParams writes a COM port name into it for the cable
        // channel and an adapter name for Ethernet, so after a channel switch it may match no
        // adapter.
        String netAdapterName = LogoProperties.instance().getProperty("port");
        NetworkAdapterInfoBase savedNetAdapter = Application.getInstance().getCurrentUsedNetworkAdapterInfo();
        List<NetworkAdapterInfoBase> netAdapters = NetworkAdapterUtil.getInstance().getAllAdaptersInfo();
        // The first system adapter whose name equals the stored name wins; with no match, the
        // application's current adapter is kept.
        for (NetworkAdapterInfoBase na : netAdapters) {
            if (na.getName().equals(netAdapterName)) {
                savedNetAdapter = na;
                break;
            }
        }
        setSelectNic(savedNetAdapter);
    }

    /**
     * Rows are appended in stored order, the same order saveAccessibleLogoTable later writes back.
     */
    private void loadAccessibleLogoTable() {
        Object[][] datas = LogoXMLProperties.getInstance().getAccessibleLogos();
        for (int i = 0; i < datas.length; i++) {
            targetPanel.getDeviceTablePanel().addRowData(datas[i]);
        }
    }

    /**
     * Set Network interface card select. Input parameter is the selected network interface info from file.
     * Search this network interface info in current network interface list which loads from system.
     * When find the same one, will set the this info as select.
     * @param nai
     */
    private void setSelectNic(NetworkAdapterInfoBase nai) {
        // Matches by name, since the passed adapter and the combo box items may be different
        // objects. With duplicate names the last match stays selected; with no match the selection
        // and the application's adapter are left unchanged.
        int itemCount = connectTypePanel.getCbNetCard().getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (((NetworkAdapterInfoBase) connectTypePanel.getCbNetCard().getItemAt(i)).getName().equals(nai.getName())) {
                connectTypePanel.getCbNetCard().setSelectedIndex(i);
                //Sets the nai as current used NetworkAdapterInfo.
                Application.getInstance().setNetworkAdapterInfo(nai);
            }
        }
    }

    void loadDNSSetting() {
        // Builds display strings in the form "address : port", keeping the port only when it
        // parses to a positive number. For example, "host" with "8080" gives "host : 8080", while
        // "host" with the "-1" that storeDNSSetting writes gives "host".
        Vector<DnsSettingPanel.DNSConfig> vectorDNSSetting = LogoXMLProperties.getInstance().getDNSAddress();
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        for (DnsSettingPanel.DNSConfig dnsConfig : vectorDNSSetting) {
            int port = -1;
            try {
                port = Integer.parseInt(dnsConfig.port);
            } catch (Exception ex) {
                ;
            }
            String portStr = (port > 0) ? (" : " + port) : "";
            model.addElement(dnsConfig.dnsAddress + portStr);
        }
        RasterTooltipJComboBox urlCombobox = targetPanel.getCbUrl();
        urlCombobox.setModel(model);
        // The stored index must lie within the rebuilt list; -1 leaves nothing selected.
        urlCombobox.setSelectedIndex(LogoXMLProperties.getInstance().getSelectedDNSIndex());
    }

    /**
     * Save the connection parameters and copy to SD card checkbox to property.
     */
    @Override
    public void storeFieldContents() {
        super.storeFieldContents();
        saveConnectParams();
    }

    /**
     * Save connection parameters and the accessible device table, then clear the table.
     */
    @Override
    public void closeEvent() {
        // Order matters: the device table is saved before it is cleared, otherwise an empty table
        // would be stored.
        super.closeEvent();
        saveConnectParams();
        saveAccessibleLogoTable();
        targetPanel.getDeviceTablePanel().clearTableDatas();
    }

    /**
     * Duplicates are detected case-insensitively on the whole string, so "Host:80" matches
     * "host:80" but "host : 80" does not. A new entry is appended and selected; an existing match
     * leaves the selection as it was.
     */
    private void addUrlToList(String dnsAddress) {
        boolean containsItem = false;
        RasterTooltipJComboBox urlCombobox = targetPanel.getCbUrl();
        for (int i = 0; i < urlCombobox.getItemCount(); i++) {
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
     * Reverses loadDNSSetting's format: each item is split at ':' and trimmed, so "host : 8080"
     * gives url "host" and port "8080". A missing or unparsable port is written as "-1". An empty
     * list stores nothing and leaves the previous entries in place.
     */
    private void storeDNSSetting() {
        RasterTooltipJComboBox urlCombobox = targetPanel.getCbUrl();
        int selectedIndex = urlCombobox.getSelectedIndex();
        Vector<DnsSettingPanel.DNSConfig> vectorDNSSetting = new Vector<DnsSettingPanel.DNSConfig>();
        for (int i = 0; i < urlCombobox.getItemCount(); i++) {
            Object object = urlCombobox.getItemAt(i);
            String[] strObject = object.toString().split(":");
            String url = strObject[0].trim();
            int port = -1;
            if (strObject.length == 2) {
                try {
                    port = Integer.parseInt(strObject[1].trim());
                } catch (Exception e) {
                    ;
                }
            }
            DnsSettingPanel.DNSConfig dnsConfig = new DnsSettingPanel.DNSConfig(url, url, "" + port);
            vectorDNSSetting.add(dnsConfig);
        }
        if (vectorDNSSetting.size() > 0) {
            LogoXMLProperties.getInstance().storeDNSAddress(vectorDNSSetting, selectedIndex);
        }
    }

    /**
     * SaveConnectParams
     */
    protected void saveConnectParams() {
        // isCopyToSdCard reports false on the cable channel, so that channel always stores false
        // whatever the checkbox shows.
        LogoProperties.instance().setBooleanProperty("CopyToSDCard", isCopyToSdCard());

        // A null or unmatched selection keeps the "Socket" default.
        String channel = (String) connectTypePanel.getCbConnectType().getSelectedItem();
        String connectType = "Socket";
        // Stays null for the DNS channel, so the "port" key keeps its previous value there.
        String port = null;
        if (CHANLE_CABLE.equals(channel)) {
            connectType = "SerialPortType";
            if (connectTypePanel.getCbComPort().getSelectedItem() != null) {
                port = connectTypePanel.getCbComPort().getSelectedItem().toString();
            }
        } else if (CHANLE_ETHERNET.equals(channel)) {
            connectType = "Socket";
            //Set network adapter name to properties.
            if (connectTypePanel.getCbNetCard().getSelectedItem() != null) {
                port = ((NetworkAdapterInfoBase) connectTypePanel.getCbNetCard().getSelectedItem()).getName();
            }
        } else if (CHANLE_DDNS.equals(channel)) {
            connectType = "DynDNSType";
            // The editor's text is read instead of the selected item, so an address typed but not
            // yet committed is added to the list too.
            ComboBoxEditor urlEditor = targetPanel.getCbUrl().getEditor();
            String url = (String) urlEditor.getItem();
            if (url != null) {
                addUrlToList(url);
            }
        }
        LogoProperties.instance().setProperty("PortTypeSelection", connectType);
        if (port != null) {
            LogoProperties.instance().setProperty("port", port);
        }
        // Runs on every save whatever the channel, so the DNS list is rewritten even when Ethernet
        // or cable is chosen.
        storeDNSSetting();
    }

    /**
     * Checks whether the connection for selected channel is working
     * 
     * @param channelIndex
     */
    void checkConnection(int channelIndex) {
        // Declared outside the try so the finally block can close whatever connection was opened.
        DataTransfer dt = null;
        try {
            switch (channelIndex) {
            case INDEX_CHANNEL_IP:

                String selectIp = targetPanel.getTfIpAddress().getIP();
                String selectMsk = targetPanel.getTfMaskAddress().getIP();
                // Returning early leaves the status icons unchanged; the finally block still runs,
                // with dt null.
                if (selectIp == null || selectIp.equals("")) {
                    return;
                }

                dt = DataTransferManager.getDataTransfer(selectIp, selectMsk, "Socket");
                break;
            case INDEX_CHANNEL_DDNS:
                RasterTooltipJComboBox urlCombobox = targetPanel.getCbUrl();

                if (urlCombobox.getSelectedItem() == null) {
                    return;
                }

                String dnsAddress = urlCombobox.getSelectedItem().toString();
                dt = DataTransferManager.getDataTransfer(dnsAddress, null, "DynDNSType");
                break;
            case INDEX_CHANNEL_COM:
                Object portItem = connectTypePanel.getCbComPort().getSelectedItem();
                if (portItem != null) {
                    String portSelection = portItem.toString();
                    dt = SerialPortDataTransfer.openConnection(portSelection, true, false);
                }
                break;
            default:
                // do nothing
            }
            // Success means only that a transfer object was obtained. A cable check with no port
            // selected, or an unknown index, leaves dt null and shows failure.
            updateConnectionStatus(dt != null);
        } catch (ExceptionAlreadyHandledException e) {
            updateConnectionStatus(false);
            return;
        } finally {
            // Closed in every outcome, so a check never leaves the channel open.
            if (dt != null) {
                dt.closePort();
            }
        }
    }

    /**
     * Sets the label's icon for the connection status.
     */
    void updateConnectionStatus(boolean isConnected) {
        // The labels are chosen by the channel currently selected, not by the index passed to
        // checkConnection. TargetPanel may return a null status label, but the line label is used
        // unchecked.
        JLabel conStatusLabel = targetPanel.getConnectionStatusLable(connectTypePanel.getCbConnectType().getSelectedIndex());
        JLabel conLineLabel = targetPanel.getConnectionLine(connectTypePanel.getCbConnectType().getSelectedIndex());
        if (isConnected) {
            updateConnectOK(conStatusLabel, conLineLabel);
        } else {
            updateConnectFailed(conStatusLabel, conLineLabel);
        }
    }

    protected void updateConnectOK(JLabel conStatusLabel, JLabel conLineLabel) {
        if (null != conStatusLabel) {
            conStatusLabel.setIcon(ImageScaleUtil.getInstance().getScaleIcon("Device_Reachable.png",
             ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL));
        }
        // The DNS channel gets the internet variant of the green line; the other channels get the
        // plain one.
        conLineLabel.setIcon((connectTypePanel.getCbConnectType().getSelectedIndex() == AbstractInterfacePanel.INDEX_CHANNEL_DDNS) ? ImageScaleUtil.getInstance().getScaleIcon("Internet_GreenLine.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_CONNECTION_LINE):
                ImageScaleUtil.getInstance().getScaleIcon("GreenLine.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_CONNECTION_LINE));
    }

    protected void updateConnectFailed(JLabel conStatusLabel, JLabel conLineLabel) {
        if (null != conStatusLabel) {
            conStatusLabel.setIcon(ImageScaleUtil.getInstance().getScaleIcon("NormalStatus_TakePosition.png",
             ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL));
        }
        // Mirrors updateConnectOK with the neutral status icon and gray lines.
        conLineLabel.setIcon((connectTypePanel.getCbConnectType().getSelectedIndex() == AbstractInterfacePanel.INDEX_CHANNEL_DDNS) ? ImageScaleUtil.getInstance().getScaleIcon("Internet_GrayLine.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_CONNECTION_LINE):
                ImageScaleUtil.getInstance().getScaleIcon("GrayLine.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_CONNECTION_LINE));
    }

    public boolean isCopyToSdCard() {
        // The cable channel never copies to the SD card, whatever the checkbox shows.
        if (connectTypePanel.getCbConnectType().getSelectedIndex() == INDEX_CHANNEL_COM) {
            return false;
        }
        return cbxCopy2Sd.isSelected();
    }

    private void saveAccessibleLogoTable() {
        Object[][] datas = targetPanel.getDeviceTablePanel().getTableDatas();
        LogoXMLProperties.getInstance().storeAccessibleLogos(datas);
    }

    public String getConnectionType() {
        String connectType = "Socket";
        // No selection (-1) or an unknown index yields "Socket", matching the default in
        // saveConnectParams.
        int connectTypeIndex = connectTypePanel.getCbConnectType().getSelectedIndex();
        switch (connectTypeIndex) {
        case AbstractInterfacePanel.INDEX_CHANNEL_IP:
            connectType = "Socket";
            break;
        case AbstractInterfacePanel.INDEX_CHANNEL_DDNS:
            connectType = "DynDNSType";
            break;
        case AbstractInterfacePanel.INDEX_CHANNEL_COM:
            connectType = "SerialPortType";
            break;
        default:
            break;
        }
        return connectType;
    }

    public String getConnectionAddress() {
        // Returns null when no channel index matches. For Ethernet it returns the IP field's
        // value, even if empty.
        int connectTypeIndex = connectTypePanel.getCbConnectType().getSelectedIndex();
        String conAddress = null;
        switch (connectTypeIndex) {
        case AbstractInterfacePanel.INDEX_CHANNEL_IP:
            conAddress = targetPanel.getTfIpAddress().getIP();
            break;
        case AbstractInterfacePanel.INDEX_CHANNEL_DDNS:
            conAddress = targetPanel.getCbUrl().getSelectedItem().toString();
            break;
        case AbstractInterfacePanel.INDEX_CHANNEL_COM:
            conAddress = connectTypePanel.getCbComPort().getSelectedItem().toString();
            break;
        default:
            break;
        }
        return conAddress;
    }

    public String getConnectionMaskAddr() {
        // Returned whatever channel is selected; it is meaningful only for Ethernet, where
        // checkConnection uses it as well.
        return targetPanel.getTfMaskAddress().getIP();
    }

    ConnectTypePanel getConnectTypePanel() {
        return connectTypePanel;
    }

    TargetPanel getTargetPanel() {
        return targetPanel;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComponent#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize() {
        // The size is fixed in raster units: 28 wide by 26 high.
        return new Dimension(RasterConstants.RASTER_SIZE * 28, RasterConstants.RASTER_SIZE * 26);
    }

    @Override
    public String getTitle() {
        return Language.getString("dialog.options.connectionTab.label", "Interface");
    }

    @Override
    public String toString() {
        return Language.getStringNoTilde("dialog.logoSetting.online.connToLogo", "Connect to LOGO!");
    }

}
