/*
 * Edits an offline TDE device's name and its IP address, subnet mask and gateway.
 * loadFieldContents copies the device name and network configuration into a name field and an
 * InputIPAddressPanel. checkFieldContents validates the edits against the device's current values,
 * and storeFieldContents writes name, IP, mask and gateway back and marks the network drawing as
 * modified. The name field is editable only in project model; otherwise it is disabled and left
 * empty on load.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DeviceNameTextField;
import DE.allevel.ad.logo.model.InputIPAddressPanel;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.DeviceIpAddrUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.LogoTDEDevice;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * TDE general setting panel
 * 
 */
public class OfflineTDEGeneralPanel extends DataInputPanel
{
    private LogoTDEDevice device;
    private DeviceNameTextField fDeviceNameField;
    private InputIPAddressPanel fInputIPAddressPanel = null;

    public OfflineTDEGeneralPanel(LogoTDEDevice logoTDEDevice)
    {
        this.device = logoTDEDevice;
        initComponents();
    }

    private void initComponents()
    {
        setLayout(new BorderLayout(0, 0));
        VerticalRasterPanel content = new VerticalRasterPanel();
        content.add(getNameSettingPanel());
        content.add(getIpSettingPanel());
        add(content);
    }

    private JPanel getNameSettingPanel()
    {
        LogoSettingTitlePanel basicInfoPanel = new LogoSettingTitlePanel("dialog.logoSetting.offline.general.nameSetting", "Name settings", true);
        JLabel devNameLbl = new JLabel(Language.getString("dialog.logoSetting.offline.general.deviceName", "Device Name:"));
        devNameLbl.setPreferredSize(new Dimension(142, 16));
        fDeviceNameField = new DeviceNameTextField();
        fDeviceNameField.setColumns(20);
        fDeviceNameField.setRasterLength(11);
        
        HorizontalRasterPanel content = new HorizontalRasterPanel();
        VerticalRasterPanel labels = new VerticalRasterPanel();
        VerticalRasterPanel inputs = new VerticalRasterPanel();
        
        labels.add(devNameLbl);
        inputs.add(fDeviceNameField);
        
        content.add(labels);
        content.add(inputs);
        
        basicInfoPanel.getContentPane().add(content);
        return basicInfoPanel;
    }

    private JPanel getIpSettingPanel()
    {
        LogoSettingTitlePanel ipSettingPanel = new LogoSettingTitlePanel("dialog.logoSetting.offline.general.ipSettings", "IP Settings", true);
        fInputIPAddressPanel = new InputIPAddressPanel(false, false);
        // Turns on subnet-mask checking inside the IP panel's own validation.
        fInputIPAddressPanel.setCheckSubnetMaskEnabled(true);
        fInputIPAddressPanel.setBorder(BorderFactory.createEmptyBorder());
        VerticalRasterPanel content = new VerticalRasterPanel();
        content.add(fInputIPAddressPanel);
        ipSettingPanel.getContentPane().add(content);
        return ipSettingPanel;
    }

    @Override
    public void loadFieldContents() throws ProgramException
    {
        if (Application.getInstance().isProjectModel())
        {
            this.fDeviceNameField.setText(this.device.getName());
        }
        else
        {
            // Outside project model the name is neither shown nor editable.
            this.fDeviceNameField.setEnabled(false);
        }
        NetworkConfiguration config = this.device.getNetworkConfiguration();
        // The MAC address is passed in for display; storeFieldContents never writes it back.
        TCPSettingPanel.IPConfig ipConfig = new TCPSettingPanel.IPConfig(this.device.getName(), 
                config.getIPAddress(), 
                config.getSubnetMask(), 
                config.getGateWay(), 
                config.getMACAddress());
        this.fInputIPAddressPanel.setIPConfig(ipConfig);
    }

    @Override
    public boolean checkFieldContents()
    {
        // Compared after trimming, so " Dev1 " against "Dev1" counts as unchanged; an unchanged
        // name skips isDeviceNameValid entirely.
        if (!this.device.getName().equals(this.fDeviceNameField.getText().trim()))
        {
            if (!this.fDeviceNameField.isDeviceNameValid())
            {
                return false;
            }
        }

        String ip = this.fInputIPAddressPanel.getIPConfig().ip;
        // IP checks always run in project model; otherwise only when an IP was entered, so an
        // empty IP passes outside project model.
        if (Application.getInstance().isProjectModel() || !Util.isEmptyString(ip))
        {
            if (!this.fInputIPAddressPanel.checkFieldContents())
            {
                return false;
            }
            
            NetworkConfiguration prevConfig = this.device.getNetworkConfiguration();
            String gateway = this.fInputIPAddressPanel.getIPConfig().gateway;
            String oldIpAddress = prevConfig.getIPAddress();
            if (!oldIpAddress.equals(ip))
            {
                if (ip.equals(gateway))
                {
                    new LogoError(null, "selectDevice.device.invalidIp", "The IP address is invalid.", 2, 0).display();
                    return false;
                }
            }
            
            // Validation of a changed IP against the old one applies only in project model.
            if (Application.getInstance().isProjectModel() && !oldIpAddress.equals(ip))
            {
                if (!DeviceIpAddrUtil.isIpAddressValid(ip, oldIpAddress))
                {
                    new LogoError(null, "selectDevice.device.invalidIp", "The IP address is invalid.", 2, 0).display();
                    return false;
                }
            }
            
            // A changed gateway is validated against the device's previous IP, not the newly
            // entered one.
            if (!prevConfig.getGateWay().equals(gateway))
            {
                if (!DeviceIpAddrUtil.isGatewayAddreeValid(gateway, oldIpAddress))
                {
                    new LogoError(null, "selectDevice.device.invalidGateway", "The Gateway address is invalid.", 2, 0).display();
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void storeFieldContents()
    {
        // The name field writes its own value to the device.
        this.fDeviceNameField.storeNameForDevice(device);
        TCPSettingPanel.IPConfig ipConfig = this.fInputIPAddressPanel.getIPConfig();
        NetworkConfiguration networkConfiguration = this.device.getNetworkConfiguration();
        networkConfiguration.setIPAddress(ipConfig.ip);
        networkConfiguration.setSubnetMask(ipConfig.mask);
        networkConfiguration.setGateWay(ipConfig.gateway);
        // Marks the drawing modified so the project records the edit.
        NetworkProject.getInstance().getNetworkDrawingEditor().drawing().setModified(true);   
    }

    @Override
    public String getTitle()
    {
        return Language.getStringNoTilde("dialog.logoSetting.offline.general", "General");
    }

    @Override
    public String toString()
    {
        return this.getTitle();
    }

    @Override
    public String getHelpIdString() {
        return "DE.allevel.ad.logo.dialog.TDEOfflineSetting";
    }
}
