/*
 * Edits the name, IP address, subnet mask and gateway of one Ethernet device inside a data input
 * dialog. The constructor builds a "General" section with a name field and a network section
 * holding an IP input panel, and loadFieldContents then copies the device's current values into
 * them. checkChanged compares the trimmed name and the three addresses with the device.
 * checkFieldContents validates the entered values, and storeFieldContents writes them back and
 * marks the network drawing as modified. Every method reads or writes the same device kept in
 * fDevice.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.DeviceIpAddrUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel, shows the basic settings (name and network configuration) of an
 * Ethernet device.
 */
public class BasicDeviceSettingPanel extends DataInputPanel {

	private static final long serialVersionUID = -185117314514517160L;

	private DeviceNameTextField fDeviceNameTextField = new DeviceNameTextField();

	private IPConfigurePanel.InputIPAddressPanel fInputIPAddressPanel = new IPConfigurePanel.InputIPAddressPanel(false,
					false);

	private IEthernetDevice fDevice;

	public BasicDeviceSettingPanel(IEthernetDevice device) {
		this.fDevice = device;

		// Set before initComponents, which adds this field to the device name row.
		this.fDeviceNameTextField.setRasterLength(6);
		initComponents();
	}

	/**
	 * Initiates all UI components.
	 */
	private void initComponents() {
		// Main panel, layout to border layout
		setLayout(new BorderLayout(0, 0));

		setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

		// A 12-pixel strut above the content keeps the sections from touching the top edge.
		add(Box.createVerticalStrut(12), BorderLayout.NORTH);

		VerticalRasterPanel content = new VerticalRasterPanel();
		content.add(getDeviceNamePanel());
		content.add(getInputIpAddressPanel());

		add(content, BorderLayout.CENTER);
	}

	/**
	 * Gets Device name panel.
	 */
	private JPanel getDeviceNamePanel() {
		LogoSettingTitlePanel title = new LogoSettingTitlePanel("raster.titlepanel.general", "General", true);
		HorizontalRasterPanel deviceNamePanel = new HorizontalRasterPanel();

		JLabel fDeviceNameLbl = new JLabel(Language.getString("nonLogoDeviceConfigPanel.devicename", "Device name:"));
		deviceNamePanel.add(fDeviceNameLbl);
		deviceNamePanel.add(this.fDeviceNameTextField);

		title.getContentPane().add(deviceNamePanel);

		return title;
	}

	/**
	 * Gets IP address panel.
	 * 
	 * @return JPanel object
	 */
	private JPanel getInputIpAddressPanel() {
		// Input IP address panel
		VerticalRasterPanel content = new VerticalRasterPanel();
		LogoSettingTitlePanel title = new LogoSettingTitlePanel("nonLogoDeviceConfigPanel.networkConfig",
						"Network Configuration", true);

		// Subnet mask checking is switched on once here, before the IP panel is added to its title
		// panel.
		fInputIPAddressPanel.setCheckSubnetMaskEnabled(true);

		// Add InputIpAddressPanel to title panel
		title.getContentPane().add(fInputIPAddressPanel);

		// Add title panel to content
		content.add(title);

		return content;
	}

	/*
	 * @see
	 * DE.allevel.ad.logo.app.comp.DataInputPanel#loadFieldContents()
	 */
	@Override
	public void loadFieldContents() throws ProgramException {
		// Requires the device to return a non-null name and network configuration; the MAC address
		// is passed into the IP config but is never compared or written back by this class.
		this.fDeviceNameTextField.setText(this.fDevice.getName());

		NetworkConfiguration netConfig = this.fDevice.getNetworkConfiguration();
		TCPSettingPanel.IPConfig ipConfig = new TCPSettingPanel.IPConfig("device", netConfig.getIPAddress(),
						netConfig.getSubnetMask(), netConfig.getGateWay(), netConfig.getMACAddress());
		this.fInputIPAddressPanel.setIPConfig(ipConfig);
	}

	/*
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#checkChanged()
	 */
	@Override
	public boolean checkChanged() {
		NetworkConfiguration prevConfig = this.fDevice.getNetworkConfiguration();
		TCPSettingPanel.IPConfig ipConfig = this.fInputIPAddressPanel.getIPConfig();

		// Only the name is trimmed before comparing, so a device named "Dev1" with " Dev1 " in the
		// field counts as unchanged. The MAC address is not part of the comparison.
		return !this.fDevice.getName().equals(this.fDeviceNameTextField.getText().trim())
						|| !prevConfig.getIPAddress().equals(ipConfig.ip)
						|| !prevConfig.getSubnetMask().equals(ipConfig.mask)
						|| !prevConfig.getGateWay().equals(ipConfig.gateway);
	}

	/*
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#checkFieldContents()
	 */
	@Override
	public boolean checkFieldContents() {
		// This comparison is not trimmed, so " Dev1 " for a device named "Dev1" still goes through
		// the name validity check.
		if (!this.fDeviceNameTextField.getText().equals(this.fDevice.getName())) {
			if (!this.fDeviceNameTextField.isDeviceNameValid()) {
				return false;
			}
		}

		// The IP panel's own field check runs on every call, whether or not anything was edited.
		if (!this.fInputIPAddressPanel.checkFieldContents())
			return false;

		NetworkConfiguration prevConfig = this.fDevice.getNetworkConfiguration();
		String ip = this.fInputIPAddressPanel.getIPConfig().ip;
		String gateway = this.fInputIPAddressPanel.getIPConfig().gateway;

		// A changed IP is validated with the stored IP as reference; an unchanged IP skips this
		// check.
		if (!prevConfig.getIPAddress().equals(ip)) {
			if (!DeviceIpAddrUtil.isIpAddressValid(ip, prevConfig.getIPAddress())) {
				new LogoError(null, "selectDevice.device.invalidIp", "The IP address is invalid.", 2, 0).display();
				return false;
			}
		}

		// Runs even when neither value was edited, so a stored configuration whose IP equals its
		// gateway is also rejected; the error text names the IP address.
		if (ip.equals(gateway)) {
			new LogoError(null, "selectDevice.device.invalidIp", "The IP address is invalid.", 2, 0).display();
			return false;
		}

		// A changed gateway is validated against the stored IP address; an unchanged gateway is
		// not checked.
		if (!prevConfig.getGateWay().equals(gateway)) {
			if (!DeviceIpAddrUtil.isGatewayAddreeValid(gateway, prevConfig.getIPAddress())) {
				new LogoError(null, "selectDevice.device.invalidGateway", "The Gateway address is invalid.", 2, 0)
								.display();
				return false;
			}
		}

		return true;
	}

	/*
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#storeFieldContents()
	 */
	@Override
	public void storeFieldContents() {
		TCPSettingPanel.IPConfig ipConfig = this.fInputIPAddressPanel.getIPConfig();
		NetworkConfiguration netConfig = this.fDevice.getNetworkConfiguration();
		// The values are written into the configuration object returned by the device, so no
		// separate store call is needed for the addresses.
		netConfig.setIPAddress(ipConfig.ip);
		netConfig.setSubnetMask(ipConfig.mask);
		netConfig.setGateWay(ipConfig.gateway);

		// The cast requires the device to be an EthernetDevice; any other IEthernetDevice
		// implementation throws ClassCastException here.
		this.fDeviceNameTextField.storeNameForDevice((EthernetDevice) this.fDevice);

		// Set drawing as modified
		NetworkProject.getInstance().getNetEditor().drawing().setModified(true);
	}

	/**
	 * For testing the horizontal and vertical raster.
	 * 
	 * @param g
	 *            the graphics context
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// In debug mode, blue grid lines are drawn every 24 pixels (at x and y = 0, 24, 48, …)
		// over the painted panel.
		if (Global.debug) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setStroke(new BasicStroke(1));
			g2d.setColor(Color.BLUE);
			for (int i = 0; i < getWidth(); i++) {
				if (i % 24 == 0)
					g2d.drawLine(i, 0, i, getHeight());
			}
			for (int j = 0; j < getHeight(); j++) {
				if (j % 24 == 0)
					g2d.drawLine(0, j, getWidth(), j);
			}
		}
	}

	@Override
	public String getHelpIdString() {
		// The help id follows the device's runtime class, for example
		// "dialog.device.properties.EthernetDevice" for an EthernetDevice.
		return "dialog.device.properties." + this.fDevice.getClass().getSimpleName();
	}
}
