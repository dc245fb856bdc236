/*
 * Edits the name and IP settings of one ethernet device. loadFieldContents copies the device's
 * name, IP address, subnet mask, gateway and MAC address into the fields. checkChanged and
 * checkFieldContents compare the edited values with the device's current network configuration.
 * storeFieldContents writes the name, then sends the new IP settings to the device by MAC address,
 * and updates the local configuration only when that request succeeds.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.DeviceIpAddrUtil;
import DE.allevel.ad.net.DeviceNameUtil;
import DE.allevel.ad.net.UDPIPConfigurationHandler;
import DE.allevel.ad.net.event.device.DevicePropertyChangeEvent;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <code>UnknownDeviceSettingPanel</code> is the configure panel of unknown device.
 * 
 */
public class UnknownDeviceSettingPanel extends DataInputPanel
{
	private static final long serialVersionUID = -185117314514517160L;
	
	private DeviceNameTextField fDeviceNameTextField = new DeviceNameTextField();

	private IPConfigurePanel.InputIPAddressPanel fInputIPAddressPanel = new IPConfigurePanel.InputIPAddressPanel(false, false);

	private IEthernetDevice fDevice;

	public UnknownDeviceSettingPanel(IEthernetDevice device)
	{
		fDevice = device;
		// The name field is given a raster length of 6 and room for 16 columns before the layout
		// is built.
		fDeviceNameTextField.setRasterLength(6);
		fDeviceNameTextField.setColumns(16);
		initComponents();
	}

	private void initComponents()
	{
		setLayout(new BorderLayout(0, 0));
		setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		add(Box.createVerticalStrut(12), BorderLayout.NORTH);

		VerticalRasterPanel content = new VerticalRasterPanel();
		content.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.red));
		content.add(getDeviceNamePanel());
		content.add(getInputIpAddressPanel());

		add(content, BorderLayout.CENTER);
	}

	/**
	 * Get device name panel
	 * 
	 * @return JPanel
	 */
	private JPanel getDeviceNamePanel()
	{
		LogoSettingTitlePanel title = new LogoSettingTitlePanel("raster.titlepanel.general", "General", true);

		HorizontalRasterPanel deviceNamePanel = new HorizontalRasterPanel();
		JLabel fDeviceNameLbl = new JLabel(Language.getString("nonLogoDeviceConfigPanel.devicename", "Device name:"));
		deviceNamePanel.add(fDeviceNameLbl);
		deviceNamePanel.add(fDeviceNameTextField);
		title.add(deviceNamePanel);
		return title;
	}

	/**
	 * Get input IP address panel
	 * 
	 * @return JPanel
	 */
	private JPanel getInputIpAddressPanel()
	{
		LogoSettingTitlePanel title = new LogoSettingTitlePanel("unknownDeviceConfigPanel.networkConfig",
				"Destination Address", true);

		fInputIPAddressPanel.setCheckSubnetMaskEnabled(true);
		title.add(fInputIPAddressPanel);

		return title;
	}

	@Override
	public void loadFieldContents() throws ProgramException
	{
		fDeviceNameTextField.setText(fDevice.getName());
		NetworkConfiguration netConfig = fDevice.getNetworkConfiguration();
		TCPSettingPanel.IPConfig ipConfig = new TCPSettingPanel.IPConfig("device", netConfig.getIPAddress(), netConfig.getSubnetMask(), netConfig
				.getGateWay(), netConfig.getMACAddress());
		fInputIPAddressPanel.setIPConfig(ipConfig);
	}

	@Override
	public boolean checkChanged()
	{
		NetworkConfiguration prevConfig = fDevice.getNetworkConfiguration();
		TCPSettingPanel.IPConfig ipConfig = fInputIPAddressPanel.getIPConfig();

		// The entered name is trimmed before comparing, so surrounding spaces alone do not count
		// as a change; the MAC address is not compared.
		return !fDevice.getName().equals(fDeviceNameTextField.getText().trim())
				|| !prevConfig.getIPAddress().equals(ipConfig.ip)
				|| !prevConfig.getSubnetMask().equals(ipConfig.mask)
				|| !prevConfig.getGateWay().equals(ipConfig.gateway);
	}

	@Override
	public boolean checkFieldContents()
	{
		// Name validity is checked only when the raw text differs from the current name, and
		// unlike checkChanged this comparison does not trim.
		if (!fDeviceNameTextField.getText().equals(fDevice.getName()) && !fDeviceNameTextField.isDeviceNameValid())
		{
			return false;
		}

		if (!fInputIPAddressPanel.checkFieldContents())
		{
			return false;
		}

		NetworkConfiguration prevConfig = fDevice.getNetworkConfiguration();

		String ip = fInputIPAddressPanel.getIPConfig().ip;
		String gateway = fInputIPAddressPanel.getIPConfig().gateway;

		// A changed IP must pass the validity check against the old address, and the IP may never
		// equal the gateway, even when neither changed. Example: setting IP and gateway to the
		// same address fails here and shows the invalid-IP error.
		if (((!prevConfig.getIPAddress().equals(ip) && !DeviceIpAddrUtil.isIpAddressValid(ip, prevConfig
				.getIPAddress()))) || ip.equals(gateway))
		{
			
		    new LogoError(null, "selectDevice.device.invalidIp", "The IP address is invalid.", 2, 0).display();
			
			return false;
		}

		// An unchanged gateway is accepted as it is; a changed one is validated against the
		// device's previous IP, not the newly entered one.
		if (!prevConfig.getGateWay().equals(gateway) && !DeviceIpAddrUtil.isGatewayAddreeValid(gateway, prevConfig.getIPAddress()))
		{
		  
		  new LogoError(null, "selectDevice.device.invalidGateway", "The Gateway address is invalid.", 2, 0).display();
		  
			return false;
		}

		return true;
	}

	@Override
	public void storeFieldContents()
	{
		// The MAC address comes from the stored configuration and is passed as the first argument
		// of the configuration request.
		TCPSettingPanel.IPConfig ipConfig = fInputIPAddressPanel.getIPConfig();
		ipConfig.macaddr = fDevice.getNetworkConfiguration().getMACAddress();
		// The name change is applied, registered and announced before the IP request, so it stays
		// in place even when the IP update fails.
		fDevice.setName(fDeviceNameTextField.getText().trim());
		DeviceNameUtil.addDeviceName(fDevice.getName());
		fDeviceNameTextField.storeNameForDevice((EthernetDevice) fDevice);
		fDevice.fireDevicePropertyChangeEvent(new DevicePropertyChangeEvent(fDevice, "name"));

		// Only on success does the local configuration take the new values; the old IP's stored
		// info is removed after listeners receive the IP event.
		boolean ret = UDPIPConfigurationHandler.getInstance().configIPAddress(ipConfig.macaddr, ipConfig.ip,
				ipConfig.mask, ipConfig.gateway);

		if (ret)
		{
			NetworkConfiguration netConfig = fDevice.getNetworkConfiguration();
			String oldIPAddr = netConfig.getIPAddress();
			netConfig.setIPAddress(ipConfig.ip);
			netConfig.setSubnetMask(ipConfig.mask);
			netConfig.setGateWay(ipConfig.gateway);
			fDevice.fireDevicePropertyChangeEvent(new DevicePropertyChangeEvent(fDevice, "IP"));
			DeviceIpAddrUtil.removeDeviceIpInfo(oldIPAddr);
		}
		else
		{
		    
		    // On failure, the local IP settings stay unchanged and only this error dialog is
		    // shown.
		    new LogoError(null, "selectDevice.device.configError", "Ooops! An error ocurrs when setting IP.", 2, 0).display();
		}
	}
}
