/*
 * Edits a drawing's device name, program name, IP configuration, optional DNS server address and,
 * in some setups, its peer-to-peer Ethernet connections. The constructor builds the stacked
 * sub-panels once. loadFieldContents fills them from the drawing properties, the wiring diagram's
 * network configuration and the matching network-project device. checkChanged and
 * checkFieldContents compare and validate the field values against that same stored state, and
 * storeFieldContents writes them back. The Ethernet sub-panel exists only when initComponents
 * creates it, so each method tests it for null, while the DNS panel is always created even when it
 * is not shown.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DNSAddressSettingsPanel;
import DE.allevel.ad.logo.dialog.comp.DeviceNameTextField;
import DE.allevel.ad.logo.dialog.comp.GeneralEthernetConfigurePanel;
import DE.allevel.ad.logo.model.InputIPAddressPanel;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8Update4;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.security.SecurityUtil;
import DE.allevel.ad.net.DeviceIpAddrUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LogoOfflineGeneralPanel
    extends DataInputPanel
{

    /**
     * Drawing whose properties, wiring diagram and network device this page edits;
     * getWiringDiagram falls back to the active view's model when it is null, but initComponents
     * and storeFieldContents use it directly.
     */
    private LogoDrawing fDrawing;

    JLabel devNameLbl; // label for the device-name
    private DeviceNameTextField fDeviceNameField;

    private LengthRestrictedJTextField fProgramNameField;

    /**
     * Created by getIpSettingPanel during construction; the load, check and store methods rely on
     * it being set.
     */
    private InputIPAddressPanel fInputIPAddressPanel = null;
    /**
     * Stays null when initComponents leaves out the peer-to-peer section, which is why the load,
     * check and store methods test it before use.
     */
    private GeneralEthernetConfigurePanel ethernetPanel;

    // for setting the dns server ip address
    private DNSAddressSettingsPanel dnsAddressSettingsPanel;

    /**
     * Initialize a newly created LogoOfflineGeneralPanel
     */
    public LogoOfflineGeneralPanel(LogoDrawing drawing)
    {
        fDrawing = drawing;
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {

        setLayout(new BorderLayout(0, 0));

        VerticalRasterPanel content = new VerticalRasterPanel();
        // add the name-setting panel
        content.add(getNameSettingPanel());

        // add the ip-setting panel
        content.add(getIpSettingPanel());

        // add ethernet setting panel
        if (!Application.getInstance().isProjectModel()
            || SecurityUtil.isSecurityHardware(fDrawing.getWiringDiagram().getHardware()))
        {
            // The peer-to-peer section is shown outside the project model, and inside it only for
            // security hardware.
            content.add(getEthernetPanel());
        }

        add(content);
    }

    /**
     * Get the name setting panel
     * 
     * @return the panel containing the device and program name panel
     */
    private JPanel getNameSettingPanel()
    {
        LogoSettingTitlePanel basicInfoPanel = new LogoSettingTitlePanel(
                "dialog.logoSetting.offline.general.nameSetting",
                "Name settings", true);

        // name label
        JLabel devNameLbl = new JLabel(Language.getString(
                "dialog.logoSetting.offline.general.deviceName",
                "Device Name:"));
        // Both labels get the same preferred width so that the input column lines up beside them.
        devNameLbl.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6 - 2,
                RasterConstants.LABEL_HEIGHT));

        JLabel devTypeLbl = new JLabel(Language.getString(
                "dialog.logoSetting.offline.general.programName",
                "Program Name:"));
        devTypeLbl.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6 - 2,
                RasterConstants.LABEL_HEIGHT));

        // name input
        fDeviceNameField = new DeviceNameTextField();
        fDeviceNameField.setColumns(20);
        fDeviceNameField.setRasterLength(11);

        // Program name field is built with the limit 16 and an ASCII mask, so the stored program
        // name can only hold what these restrictions let through.
        fProgramNameField = new LengthRestrictedJTextField(16);
        fProgramNameField.setMask(LengthRestrictedJTextField.ASCII);
        fProgramNameField.setRasterLength(11);

        HorizontalRasterPanel content = new HorizontalRasterPanel();
        VerticalRasterPanel labels = new VerticalRasterPanel();
        VerticalRasterPanel inputs = new VerticalRasterPanel();

        labels.add(devNameLbl);
        labels.add(devTypeLbl);
        inputs.add(fDeviceNameField);
        inputs.add(fProgramNameField);

        content.add(labels);
        content.add(inputs);

        basicInfoPanel.getContentPane().add(content);

        return basicInfoPanel;
    }

    /**
     * Get the IP setting panel
     * 
     * @return the panel containing the ip setting panel
     */
    private JPanel getIpSettingPanel()
    {
        LogoSettingTitlePanel ipSettingPanel = new LogoSettingTitlePanel(
                "dialog.logoSetting.offline.general.ipSettings",
                "IP Settings",
                true);

        fInputIPAddressPanel = new InputIPAddressPanel(false, false);
        fInputIPAddressPanel.setCheckSubnetMaskEnabled(true);
        // An empty border avoids a second frame inside the titled section.
        fInputIPAddressPanel.setBorder(BorderFactory.createEmptyBorder());

        // add DNS Address setting
        dnsAddressSettingsPanel = new DNSAddressSettingsPanel();

        VerticalRasterPanel content = new VerticalRasterPanel();
        content.add(fInputIPAddressPanel);

        // The DNS panel is created on every path so that load, check and store can call it without
        // a null test, but it is only added to the layout for security hardware.
        if (SecurityUtil.isSecurityHardware(fDrawing.getWiringDiagram().getHardware()))
        {
            content.add(dnsAddressSettingsPanel);
        }

        ipSettingPanel.getContentPane().add(content);

        return ipSettingPanel;
    }

    /**
     * get Ethernet Panel
     * 
     * @return the panel containing the peer-to-peer connection settings
     */
    private JPanel getEthernetPanel()
    {
        // Assigning the field here is what makes ethernetPanel non-null for the later load, check
        // and store calls.
        ethernetPanel = new GeneralEthernetConfigurePanel(fDrawing);
        LogoSettingTitlePanel connectionPanel = new LogoSettingTitlePanel(
                "ethernet.ethernetConfigurePanel.connectionTitle",
                "Peer-to-Peer Connections",
                true);
        connectionPanel.getContentPane().add(ethernetPanel);

        return connectionPanel;
    }

    @Override
    public void loadFieldContents()
            throws ProgramException
    {
        EthernetDevice device = NetworkProject.getInstance().getEthernetDevice(fDrawing);

        // In the project model the name comes from the network device, or is empty when no device
        // matches the drawing. Offline, only Logo8Update4 hardware keeps a device name in the
        // drawing properties; other hardware gets a disabled field.
        if (Application.getInstance().isProjectModel())
        {
            fDeviceNameField.setText((device == null) ? "" : device.getName());
        }
        else
        {
            if (!Application.getInstance().isProjectModel()
                && fDrawing.getWiringDiagram().getHardware() instanceof Logo8Update4)
            {
                String deviceName = fDrawing.getDrawingProperties().getDeviceName();
                fDeviceNameField.setText(deviceName);
            }
            else
            {
                fDeviceNameField.setEnabled(false);
            }
        }

        String programName = "";

        // Hardware IDs below 8 disable the program name and leave programName empty; for example
        // ID 5 disables it, while ID 80 loads the trimmed stored name and also enables the IP
        // panel below.
        if (getWiringDiagram().getHardware().getID() < 8)
        {
            fProgramNameField.setEnabled(false);
        }
        else
        {
            programName = getWiringDiagram().getDrawingProperties().getProgramName().trim();
            fProgramNameField.setText(programName);
        }

        // IDs below 80 disable the IP panel; otherwise the stored address, mask, gateway and MAC
        // are copied into an IPConfig together with programName.
        if (getWiringDiagram().getHardware().getID() < 80)
        {
            fInputIPAddressPanel.setEnabled(false);
        }
        else
        {
            TCPSettingPanel.IPConfig ipConfig = null;
            NetworkConfiguration config = getWiringDiagram().getNetworkInfo();
            ipConfig = new TCPSettingPanel.IPConfig(programName,
                config.getIPAddress(),
                config.getSubnetMask(),
                config.getGateWay(),
                config.getMACAddress());

            fInputIPAddressPanel.setIPConfig(ipConfig);
        }

        if (ethernetPanel != null)
        {
            // The sub-panel loads its own state from the drawing it was given.
            ethernetPanel.loadFieldContents();
        }

        // for updating the dns server ip address
        dnsAddressSettingsPanel.setDNSAddress(getWiringDiagram()
            .getDrawingProperties()
            .getDNSIPAddress());
    }

    @Override
    public boolean checkChanged()
    {
        // The program name compares the trimmed field text with the stored name as stored; IP
        // address, subnet mask and gateway compare with the stored configuration one by one, and
        // the MAC address is not compared.
        NetworkConfiguration prevConfig = getWiringDiagram().getNetworkInfo();
        TCPSettingPanel.IPConfig ipConfig = fInputIPAddressPanel.getIPConfig();
        String storedname = getWiringDiagram().getDrawingProperties().getProgramName();
         
        boolean changed =
            (!storedname.equals(fProgramNameField.getText().trim()))
                || (!prevConfig.getIPAddress().equals(ipConfig.ip))
                || (!prevConfig.getSubnetMask().equals(ipConfig.mask))
                || (!prevConfig.getGateWay().equals(ipConfig.gateway));
        EthernetDevice device = NetworkProject.getInstance().getEthernetDevice(fDrawing);

        // A device-name edit only counts as a change when the drawing has a network device to
        // compare against.
        if (device != null)
        {
            changed |= !device.getName().equals(fDeviceNameField.getText().trim());
        }

        if (ethernetPanel != null)
        {
            // Using |= keeps any earlier change; the Ethernet panel's changes also mark the page
            // changed.
            changed |= ethernetPanel.checkChanged();
        }

        return changed;
    }

    @Override
    public boolean checkFieldContents()
    {
        EthernetDevice device = NetworkProject.getInstance().getEthernetDevice(fDrawing);

        // The device name is only validated when a device exists and the trimmed text differs from
        // its current name, so an unchanged name always passes.
        if (device != null && !device.getName().equals(fDeviceNameField.getText().trim()))
        {
            if (!fDeviceNameField.isDeviceNameValid())
                return false;
        }

        String ip = fInputIPAddressPanel.getIPConfig().ip;

        // check if ip empty
        if (Application.getInstance().isProjectModel() || !Util.isEmptyString(ip))
        {
            // This block runs in the project model always, and offline only when an IP address was
            // entered; an empty offline address skips every address and gateway check.
            if (!fInputIPAddressPanel.checkFieldContents())
            {
                return false;
            }

            //check ip and gateway
            NetworkConfiguration prevConfig = getWiringDiagram().getNetworkInfo();

            String gateway = fInputIPAddressPanel.getIPConfig().gateway;
            String oldIpAddress = prevConfig.getIPAddress();

            if (!oldIpAddress.equals(ip) && ip.equals(gateway))
            {
                new LogoError(null,
                    "selectDevice.device.invalidIp",
                    "The IP address is invalid.",
                    JOptionPane.WARNING_MESSAGE,
                    LogoError.OK).display();
                return false;
            }

            // In the project model a changed address is also checked by DeviceIpAddrUtil against
            // the old address.
            if (Application.getInstance().isProjectModel()
                && !oldIpAddress.equals(ip))
            {
                if (!DeviceIpAddrUtil.isIpAddressValid(ip, oldIpAddress))
                {
                    new LogoError(null,
                        "selectDevice.device.invalidIp",
                        "The IP address is invalid.",
                        JOptionPane.WARNING_MESSAGE,
                        LogoError.OK).display();
                    return false;
                }
            }

            // The gateway is only validated when it differs from the stored one, and is checked
            // against the old IP address rather than the new one.
            if (!prevConfig.getGateWay().equals(gateway))
            {
                // check gateway valid
                if (!DeviceIpAddrUtil.isGatewayAddreeValid(gateway, oldIpAddress))
                {
                    new LogoError(null,
                        "selectDevice.device.invalidGateway",
                        "The Gateway address is invalid.",
                        JOptionPane.WARNING_MESSAGE,
                        LogoError.OK).display();
                    return false;
                }
            }
        }

        // check the ethernet panel
        if (ethernetPanel != null)
        {
            // The Ethernet panel is checked first; the DNS panel's result then decides the
            // outcome.
            if (!ethernetPanel.checkFieldContents())
            {
                return false;
            }
        }

        return dnsAddressSettingsPanel.checkFieldContents();
    }

    private WiringDiagram getWiringDiagram()
    {
        // Without a drawing, the model of the active top-level view is cast to LogoDrawing and its
        // wiring diagram used.
        if (fDrawing == null)
        {
            return ((LogoDrawing) Application.getInstance()
                .getActiveMDIManager()
                .getActiveTopLevelView()
                .getModel()).getWiringDiagram();
        }
        else
        {
            return fDrawing.getWiringDiagram();
        }
    }

    @Override
    public void storeFieldContents()
    {
        // The trimmed device name goes into the drawing properties for all hardware, even when the
        // field was disabled on load.
        String deviceName = fDeviceNameField.getText();

        if (deviceName != null)
        {
            fDrawing.getDrawingProperties().setDeviceName(deviceName.trim());
        }

        EthernetDevice device = NetworkProject.getInstance().getEthernetDevice(fDrawing);

        if (device != null)
        {
            // The network device itself is renamed through the field's own store method.
            fDeviceNameField.storeNameForDevice(device);
        }

        String newProgramFileName = fProgramNameField.getText().trim();

        getWiringDiagram().getDrawingProperties().setProgramName(newProgramFileName);

        // get the IP-address/subnet-mask/gateway
        TCPSettingPanel.IPConfig ipConfig = fInputIPAddressPanel.getIPConfig();
        // The configuration object from the wiring diagram is updated in place rather than
        // replaced.
        NetworkConfiguration networkConfiguration = getWiringDiagram().getNetworkInfo();
        networkConfiguration.setIPAddress(ipConfig.ip);
        networkConfiguration.setSubnetMask(ipConfig.mask);
        networkConfiguration.setGateWay(ipConfig.gateway);
        // The diagram is marked modified on every store, whether or not any value changed.
        getWiringDiagram().setModified(true);

        if (device != null)
        {
            // A DEVICE_UPDATE event tells network listeners about the renamed or readdressed
            // device, and the network drawing is marked modified too.
            DefaultNetworkEventManager.getInstance().processNetworkEvent(
                new DeviceEvent(device, NetworkEventType.DEVICE_UPDATE));
            NetworkProject.getInstance().getNetworkDrawingEditor().drawing().setModified(true);
        }

        if (ethernetPanel != null)
        {
            ethernetPanel.storeFieldContents();
        }

        // store for the dns server ip address
        storeDNSAddress();
    }

    /**
     * store DNS IP address
     */
    private void storeDNSAddress()
    {
        String dnsAddress = dnsAddressSettingsPanel.getDNSAddress();

        // A non-empty DNS address enables DNS and stores it; null or empty disables DNS and clears
        // the stored address to "".
        if (dnsAddress != null && !dnsAddress.isEmpty())
        {
            getWiringDiagram().getDrawingProperties().setDNSEnable(true);
            getWiringDiagram().getDrawingProperties().setDNSIPAddress(dnsAddress);
        }
        else
        {
            getWiringDiagram().getDrawingProperties().setDNSEnable(false);
            getWiringDiagram().getDrawingProperties().setDNSIPAddress("");
        }
    }

    @Override
    public String getTitle()
    {
        // The same title also serves as toString, so the page shows this text wherever it is
        // rendered as a string.
        return Language.getStringNoTilde("dialog.logoSetting.offline.general", "General");
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return getTitle();
    }
}
