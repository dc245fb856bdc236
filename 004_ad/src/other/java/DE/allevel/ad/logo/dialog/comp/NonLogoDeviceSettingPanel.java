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
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.NonLogoDevice;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Configuration Page for Non - Logo device. <br>
 * It consists of: <br>
 * + the general part with the device name.<br>
 * + the part for IP configuration, includes IP address, subnet mask, and gateway address.<br>
 * + the part for configuration of engineering tool (not shown for TDE devices).
 */
public class NonLogoDeviceSettingPanel extends DataInputPanel {

    private static final long serialVersionUID = -185117314514517160L;

    private DeviceNameTextField fDeviceNameTextField = new DeviceNameTextField();

    private EngineerToolPanel fToolPanel = new EngineerToolPanel();

    private IPConfigurePanel.InputIPAddressPanel fInputIPAddressPanel = new IPConfigurePanel.InputIPAddressPanel(false, false);

    private NonLogoDevice fDevice;

    /**
     * The device must not be null: initComponents checks its type, and the load, check and store
     * methods read it.
     */
    public NonLogoDeviceSettingPanel(NonLogoDevice device) {
	fDevice = device;
	// The raster length is set before initComponents adds the field to the layout.
	fDeviceNameTextField.setRasterLength(6);
	initComponents();
    }

    private void initComponents() {
	this.setLayout(new BorderLayout(0, 0));
	this.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
	this.add(Box.createVerticalStrut(12), BorderLayout.NORTH);

	VerticalRasterPanel content = new VerticalRasterPanel();
	content.add(getDeviceNamePanel());
	content.add(getInputIpAddressPanel());

	// TDE devices get no engineering tool panel.
	if (!(fDevice instanceof LogoTDEDevice)) {
	    content.add(getEngineerToolPanel());
	}
	this.add(content, BorderLayout.CENTER);
    }

    // sub-components
    private JPanel getDeviceNamePanel() {
	// title
	LogoSettingTitlePanel title = new LogoSettingTitlePanel("raster.titlepanel.general", "General", // $NON-NLS-1$
	    true);

	// Device name
	HorizontalRasterPanel deviceNamePanel = new HorizontalRasterPanel();
	JLabel fDeviceNameLbl = new JLabel(Language.getString("nonLogoDeviceConfigPanel.devicename", "Device name:")); //$NON-NLS-1$//$NON-NLS-2$
	deviceNamePanel.add(fDeviceNameLbl);
	deviceNamePanel.add(fDeviceNameTextField);

	title.getContentPane().add(deviceNamePanel);
	// return contents with title
	return title;
    }

    /**
     * New IP address panel, and put in titlePanel. Check Subnet mask.
     */
    private JPanel getInputIpAddressPanel() {
	// title
	LogoSettingTitlePanel title = new LogoSettingTitlePanel("nonLogoDeviceConfigPanel.networkConfig", // $NON-NLS-1$
	    "Network Configuration", // $NON-NLS-1$
	    true);
	// get contents from IpAddress panel
	fInputIPAddressPanel.setCheckSubnetMaskEnabled(true);
	// Added to the title panel directly, while the device name row goes into its content pane.
	title.add(fInputIPAddressPanel);

	return title;
    }

    private JPanel getEngineerToolPanel() {
	// title
	LogoSettingTitlePanel title = new LogoSettingTitlePanel("engineerToolPanel.tool", "Engineering tool", true); // $NON-NLS-1$ //$NON-NLS-2$
	title.add(fToolPanel);
	return title;
    }

    /**
     * Fill in the field at initialization.
     */
    @Override
    public void loadFieldContents() throws ProgramException {
	// General
	fDeviceNameTextField.setText(fDevice.getName());
	// IP Config
	NetworkConfiguration netConfig = fDevice.getNetworkConfiguration();

	// The MAC address is carried into the panel, but checkChanged and storeFieldContents never
	// compare or write it back.
	TCPSettingPanel.IPConfig ipConfig = new TCPSettingPanel.IPConfig("device", // $NON-NLS-1$
	    netConfig.getIPAddress(), netConfig.getSubnetMask(), netConfig.getGateWay(), netConfig.getMACAddress());
	fInputIPAddressPanel.setIPConfig(ipConfig);

	// EngineerToolPanel.EngineerToolInfo
	EngineerToolPanel.EngineerToolInfo toolInfo = new EngineerToolPanel.EngineerToolInfo();
	toolInfo.setToolPath(fDevice.getEngineeringToolLink());
	toolInfo.setProjectFilePath(fDevice.getDiagramPath());
	toolInfo.setToolName(fDevice.getToolName());
	// set Toolinfo
	fToolPanel.setToolInfo(toolInfo);
    }

    /**
     * check contents changed or not
     */
    @Override
    public boolean checkChanged() {
	NetworkConfiguration prevConfig = fDevice.getNetworkConfiguration();
	TCPSettingPanel.IPConfig ipConfig = fInputIPAddressPanel.getIPConfig();
	// The name is compared after trimming. IP, mask and gateway are compared by exact string
	// equality.
	return (!(fDevice.getName().equals(fDeviceNameTextField.getText().trim()))
	    || !(prevConfig.getIPAddress().equals(ipConfig.ip)) || !(prevConfig.getSubnetMask().equals(ipConfig.mask))
	    || !(prevConfig.getGateWay().equals(ipConfig.gateway)) || fToolPanel.checkChanged());
    }

    /**
     * check content-Input before Applying { @see DeviceNameTextField , IPAddressPanel, EngineerToolPanel }
     */
    @Override
    public boolean checkFieldContents() {
	// General
	if (!(fDeviceNameTextField.getText().equals(fDevice.getName())) && !fDeviceNameTextField.isDeviceNameValid())
	    return false;

	// IP Address
	if (!fInputIPAddressPanel.checkFieldContents())
	    return false;
	NetworkConfiguration prevConfig = fDevice.getNetworkConfiguration();
	String ip = fInputIPAddressPanel.getIPConfig().ip;
	String gateway = fInputIPAddressPanel.getIPConfig().gateway;
	String oldIpAddress = prevConfig.getIPAddress();
	// && binds tighter than ||. So validity is checked only when the IP changed, but an IP equal
	// to the gateway is always rejected.
	if (!(oldIpAddress.equals(ip)) && !DeviceIpAddrUtil.isIpAddressValid(ip, oldIpAddress) || ip.equals(gateway)) {
	    new LogoError(null, "selectDevice.device.invalidIp", // key
		"The IP address is invalid.", // $NON-NLS-1$
		2, 0).display();
	    return false;
	}
	// The gateway is checked only when it changed, and it is validated against the previous IP
	// address.
	if (!(prevConfig.getGateWay().equals(gateway)) && !DeviceIpAddrUtil.isGatewayAddreeValid(gateway, oldIpAddress)) {
	    new LogoError(null, "selectDevice.device.invalidGateway", // key
		"The Gateway address is invalid.", // $NON-NLS-1$
		2, 0).display();
	    return false;
	}

	// EngineerToolPanel
	if (!fToolPanel.checkFieldContents())
	    return false;

	// By default, all the test is passed.
	return true;
    }

    /**
     * save settings to the project
     */
    @Override
    public void storeFieldContents() {
	// IP Address, SubNetMask and gateway
	TCPSettingPanel.IPConfig ipConfig = fInputIPAddressPanel.getIPConfig();
	NetworkConfiguration netConfig = fDevice.getNetworkConfiguration();
	netConfig.setIPAddress(ipConfig.ip);
	netConfig.setSubnetMask(ipConfig.mask);
	netConfig.setGateWay(ipConfig.gateway);

	// set Engineering Tool
	fToolPanel.storeFieldContents();
	EngineerToolPanel.EngineerToolInfo toolInfo = fToolPanel.getToolInfo();
	fDevice.setDiagramPath(toolInfo.getProjectFilePath());
	fDevice.setEngineeringToolLink(toolInfo.getToolPath());
	fDevice.setToolName(toolInfo.getToolName());
	fDeviceNameTextField.storeNameForDevice(fDevice);

	// set status to modified
	NetworkProject.getInstance().getNetEditor().drawing().setModified(true);
    }

    /**
     * HELP-ID depending on the device class.
     */
    @Override
    public String getHelpIdString() {
	// The help id depends on the runtime device class. For example, a LogoTDEDevice yields
	// "dialog.device.properties.LogoTDEDevice".
	return "dialog.device.properties." + fDevice.getClass().getSimpleName();
    }

}
