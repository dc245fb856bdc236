/*
 * Lets the user edit the name and IP settings of an Ethernet device. The constructor builds two
 * titled sections: one holds a name field and the other an IP input panel. loadFieldContents
 * copies the device's name and network configuration into these fields. checkFieldContents
 * validates the input and shows a warning dialog on the first failure, and checkChanged compares
 * the fields with the device's current values. storeFieldContents writes IP address, mask, gateway
 * and name back to the device and marks the network drawing as modified.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 
 * <p>Title: BasicDeviceSettingPanel.java</p>
 * <p>Description:  general setting panel for non Logo!, include device name and IP configuration</p>
 */
public class BasicDeviceSettingPanel  extends DataInputPanel{
	private static final long serialVersionUID = -185117314514517160L;
	private DeviceNameTextField fDeviceNameTextField = new DeviceNameTextField();
	private InputIPAddressPanel fInputIPAddressPanel = new InputIPAddressPanel(false, false);
	/**
	 * Device whose values are loaded, compared and written; its runtime class also selects the
	 * help topic.
	 */
	private IEthernetDevice fDevice;
	
	public BasicDeviceSettingPanel(IEthernetDevice device){
		this.fDevice = device;
		// Set before initComponents adds the field to the layout.
		fDeviceNameTextField.setRasterLength(6);
		initComponents();
	}
	
	private void initComponents(){
		this.setLayout(new BorderLayout(0, 0));
		this.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		// A 12-pixel strut keeps the sections off the top edge; they fill the centre.
		this.add(Box.createVerticalStrut(12),BorderLayout.NORTH);
		VerticalRasterPanel content = new VerticalRasterPanel();
		content.add(getDeviceNamePanel());
		content.add(getInputIpAddressPanel());
		this.add(content,BorderLayout.CENTER);
	}
	
	private JPanel getDeviceNamePanel() {
		LogoSettingTitlePanel title = new LogoSettingTitlePanel("raster.titlepanel.general", "General",
				true);
		HorizontalRasterPanel deviceNamePanel = new HorizontalRasterPanel(); // general
		JLabel fDeviceNameLbl = new JLabel(Language.getString("nonLogoDeviceConfigPanel.devicename",
				"Device name:")); //$NON-NLS-1$
		deviceNamePanel.add(fDeviceNameLbl);
		deviceNamePanel.add(fDeviceNameTextField);
		title.getContentPane().add(deviceNamePanel);
		return title;
	}

	private JPanel getInputIpAddressPanel() {
		VerticalRasterPanel content = new VerticalRasterPanel();
		LogoSettingTitlePanel title = new LogoSettingTitlePanel(
				"nonLogoDeviceConfigPanel.networkConfig", "Network Configuration", true);
		// Subnet-mask checking is switched on before the panel is placed in its titled section.
		fInputIPAddressPanel.setCheckSubnetMaskEnabled(true);
		title.getContentPane().add(fInputIPAddressPanel);
		content.add(title);
		return content;
	}
	
	@Override
	public void loadFieldContents() throws ProgramException {
		fDeviceNameTextField.setText(fDevice.getName());
		NetworkConfiguration netConfig = fDevice.getNetworkConfiguration();
		// The MAC address is passed in so the panel holds the full configuration, but only ip,
		// mask and gateway are compared or written back later.
		TCPSettingPanel.IPConfig ipConfig = new TCPSettingPanel.IPConfig("device", netConfig.getIPAddress(),
				netConfig.getSubnetMask(), netConfig.getGateWay(),netConfig.getMACAddress());
		fInputIPAddressPanel.setIPConfig(ipConfig);
	}

	@Override
	public boolean checkChanged() {
		NetworkConfiguration prevConfig = fDevice.getNetworkConfiguration();
		TCPSettingPanel.IPConfig ipConfig = fInputIPAddressPanel.getIPConfig();
		// Returns true if the name, IP, mask or gateway differs; the MAC is not compared. The name
		// is trimmed first, so stored "PLC1" and typed "PLC1 " count as unchanged.
		return !(fDevice.getName().equals(fDeviceNameTextField.getText().trim())
				&& prevConfig.getIPAddress().equals(ipConfig.ip)
				&& prevConfig.getSubnetMask().equals(ipConfig.mask) && prevConfig.getGateWay()
				.equals(ipConfig.gateway));
	}
	
	@Override
    public boolean checkFieldContents() {
        // The name validator runs only when the untrimmed text differs from the stored name, so an
        // unchanged name passes even if the validator would reject it.
        if (!fDeviceNameTextField.getText().equals(fDevice.getName())
                && !fDeviceNameTextField.isDeviceNameValid()) {
            return false;
        }
        
        // The panel's own format check runs before the ip and gateway strings are read and
        // compared below.
        if (!fInputIPAddressPanel.checkFieldContents()) {
            return false;
        }
        
        NetworkConfiguration prevConfig = fDevice.getNetworkConfiguration();
        String ip = fInputIPAddressPanel.getIPConfig().ip;
        String gateway = fInputIPAddressPanel.getIPConfig().gateway;
        
        // 检查IP地址的有效性
        if (!prevConfig.getIPAddress().equals(ip) && !DeviceIpAddrUtil.isIpAddressValid(ip, prevConfig.getIPAddress())
                || ip.equals(gateway)) {
            // Because && binds tighter than ||, an IP equal to the gateway is rejected even when
            // the IP is unchanged. A new IP is also rejected when the util refuses it against the
            // current address.
            new LogoError(null, "selectDevice.device.invalidIp", "The IP address is invalid.", JOptionPane.WARNING_MESSAGE,
                    JOptionPane.OK_OPTION).display();
            return false;
        }
        
        // 检查Gateway地址的有效性
        if (!prevConfig.getGateWay().equals(gateway)
                && !DeviceIpAddrUtil.isGatewayAddreeValid(gateway, prevConfig.getIPAddress())) {
        	// A gateway is checked only when it was edited, and it is judged against the device's
        	// current IP address.
        	new LogoError(null, "selectDevice.device.invalidGateway", "The Gateway address is invalid.", JOptionPane.WARNING_MESSAGE,
                    JOptionPane.OK_OPTION).display();
            return false;
        }
        
        return true;
    }

	@Override
	public void storeFieldContents() {
		TCPSettingPanel.IPConfig ipConfig = fInputIPAddressPanel.getIPConfig();
		NetworkConfiguration netConfig = fDevice.getNetworkConfiguration();
		// Only IP, mask and gateway are written; the MAC in the configuration stays as loaded.
		netConfig.setIPAddress(ipConfig.ip);
		netConfig.setSubnetMask(ipConfig.mask);
		netConfig.setGateWay(ipConfig.gateway);
		// The device must be an EthernetDevice, or this cast throws ClassCastException.
		fDeviceNameTextField.storeNameForDevice((EthernetDevice) fDevice);
		// Marks the shared network drawing as modified, so the edit counts as an unsaved project
		// change.
		NetworkProject.getInstance().getNetworkDrawingEditor().drawing().setModified(
				true);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// In debug mode a blue 24-pixel grid is drawn over the children; a width of 100 gives
		// vertical lines at 0, 24, 48, 72 and 96.
		if (Global.debug) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setStroke(new BasicStroke(1f));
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
	public String getHelpIdString()
	{
		// The help id comes from the runtime class name, so each device subclass maps to its own
		// help topic.
		return "dialog.device.properties." + fDevice.getClass().getSimpleName(); //$NON-NLS-1$
	}

}
