/*
 * Settings form for an Ethernet device, with a device-name field and a destination IP
 * configuration panel. The caller drives a load/check/store cycle: loadFieldContents copies the
 * device's name and network settings into the fields, checkChanged compares them, and
 * checkFieldContents validates them and shows warning dialogs. storeFieldContents renames the
 * device and sends the new IP settings through UDPIPConfigurationHandler, addressed by the
 * device's MAC address. The device's network configuration is updated only when that send
 * succeeds, and each applied change fires a DevicePropertyChangeEvent named "name" or "IP".
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.model.InputIPAddressPanel;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.DeviceIpAddrUtil;
import DE.allevel.ad.net.UDPIPConfigurationHandler;
import DE.allevel.ad.net.event.device.DevicePropertyChangeEvent;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class UnknownDeviceSettingPanel extends DataInputPanel
{
    private static final long serialVersionUID = -185117314514517160L;
    private DeviceNameTextField fDeviceNameTextField = new DeviceNameTextField();
    private InputIPAddressPanel fInputIPAddressPanel = new InputIPAddressPanel(
            false, false);
    private IEthernetDevice fDevice;

    /**
     * The fields stay empty until loadFieldContents is called; the constructor only configures and
     * lays out the components.
     */
    public UnknownDeviceSettingPanel(IEthernetDevice device)
    {
        fDevice = device;
        fDeviceNameTextField.setRasterLength(6);
        fDeviceNameTextField.setColumns(16);

        initComponents();
    }

    private void initComponents()
    {
        setLayout(new BorderLayout(0, 0));
        setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        // A fixed 12-pixel gap sits above the two titled sections.
        add(Box.createVerticalStrut(12), BorderLayout.NORTH);
        VerticalRasterPanel content = new VerticalRasterPanel();
        content.add(getDeviceNamePanel());
        content.add(getInputIpAddressPanel());
        add(content, BorderLayout.CENTER);
    }

    private JPanel getDeviceNamePanel()
    {
        LogoSettingTitlePanel title = new LogoSettingTitlePanel(
                "raster.titlepanel.general", "General", true);

        HorizontalRasterPanel deviceNamePanel = new HorizontalRasterPanel();
        JLabel fDeviceNameLbl = new JLabel(Language.getString(
                "nonLogoDeviceConfigPanel.devicename", "Device name:"));
        deviceNamePanel.add(fDeviceNameLbl);
        deviceNamePanel.add(fDeviceNameTextField);
        title.add(deviceNamePanel);
        return title;
    }

    private JPanel getInputIpAddressPanel()
    {
        LogoSettingTitlePanel title = new LogoSettingTitlePanel(
                "unknownDeviceConfigPanel.networkConfig",
                "Destination Address", true);
        // The IP panel also checks the subnet mask when it validates its own fields.
        fInputIPAddressPanel.setCheckSubnetMaskEnabled(true);
        title.add(fInputIPAddressPanel);
        return title;
    }

    public void loadFieldContents() throws ProgramException
    {
        fDeviceNameTextField.setText(fDevice.getName());
        NetworkConfiguration netConfig = fDevice.getNetworkConfiguration();
        // The MAC address is copied into the IPConfig along with the IP, mask and gateway, so the
        // panel holds the full current configuration.
        TCPSettingPanel.IPConfig ipConfig = new TCPSettingPanel.IPConfig("device", netConfig.getIPAddress(),
                netConfig.getSubnetMask(), netConfig.getGateWay(), netConfig
                        .getMACAddress());
        fInputIPAddressPanel.setIPConfig(ipConfig);
    }

    public boolean checkChanged()
    {
        NetworkConfiguration prevConfig = fDevice.getNetworkConfiguration();
        TCPSettingPanel.IPConfig ipConfig = fInputIPAddressPanel.getIPConfig();

        // The typed name is trimmed before comparison, so added spaces alone don't count as a
        // change. The MAC address is not compared. Any one differing value returns true.
        return ((!fDevice.getName().equals(fDeviceNameTextField.getText().trim())))
                || (!prevConfig.getIPAddress().equals(ipConfig.ip))
                || !prevConfig.getSubnetMask().equals(ipConfig.mask)
                || !prevConfig.getGateWay().equals(ipConfig.gateway);
    }

    public boolean checkFieldContents()
    {
        // Name validity is tested only when the raw, untrimmed text differs from the stored name,
        // so an unchanged name passes even if the validity check would reject it.
        if (!fDeviceNameTextField.getText().equals(fDevice.getName())
                && !fDeviceNameTextField.isDeviceNameValid())
        {
            return false;
        }

        // check IP config
        if (!fInputIPAddressPanel.checkFieldContents())
        {
            return false;
        }

        // Detail checks for IP config
        NetworkConfiguration prevConfig = fDevice.getNetworkConfiguration();
        String ip = fInputIPAddressPanel.getIPConfig().ip;
        String gateway = fInputIPAddressPanel.getIPConfig().gateway;

        // a changed IP must be valid against the previous one; IP and gateway must differ
        if (!prevConfig.getIPAddress().equals(ip)
                && !DeviceIpAddrUtil.isIpAddressValid(ip, prevConfig
                        .getIPAddress()) || ip.equals(gateway))
        {
            new LogoError(
                    null,
                    "selectDevice.device.invalidIp",
                    "The IP address is invalid.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
            return false;
        }

        // A changed gateway is validated against the device's previous IP address, as read from
        // its stored configuration.
        if (!prevConfig.getGateWay().equals(gateway)
                && !DeviceIpAddrUtil.isGatewayAddreeValid(gateway, prevConfig
                        .getIPAddress()))
        {
            new LogoError(null, "selectDevice.device.invalidGateway",
                    "The Gateway address is invalid.", JOptionPane.WARNING_MESSAGE, LogoError.OK)
                    .display();
            return false;
        }

        return true;
    }

    public void storeFieldContents()
    {
        TCPSettingPanel.IPConfig ipConfig = fInputIPAddressPanel.getIPConfig();
        // The MAC address is taken from the device's stored configuration, and configIPAddress
        // below uses it to address the device.
        ipConfig.macaddr = fDevice.getNetworkConfiguration().getMACAddress();

        // set new name
        fDevice.setName(fDeviceNameTextField.getText().trim());
        fDeviceNameTextField.storeNameForDevice((EthernetDevice) fDevice);
        fDevice.fireDevicePropertyChangeEvent(new DevicePropertyChangeEvent(
                fDevice, "name"));

        // set new IP
        boolean ret = UDPIPConfigurationHandler.getInstance()
                .configIPAddress(ipConfig.macaddr, ipConfig.ip, ipConfig.mask,
                        ipConfig.gateway);
        // The device's network configuration is changed, and the "IP" event fired, only when
        // configIPAddress reports success.
        if (ret)
        {
            NetworkConfiguration netConfig = fDevice
                    .getNetworkConfiguration();
            netConfig.setIPAddress(ipConfig.ip);
            netConfig.setSubnetMask(ipConfig.mask);
            netConfig.setGateWay(ipConfig.gateway);

            fDevice.fireDevicePropertyChangeEvent(new DevicePropertyChangeEvent(
                    fDevice, "IP"));
        }
        else
        {
            // On failure the stored IP, mask and gateway stay as they were, and only a warning is
            // shown.
            new LogoError(null, "selectDevice.device.configError",
                    "Ooops! An error ocurrs when setting IP.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
        }
    }

}
