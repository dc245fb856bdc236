/*
 * Edits the properties of a non-LOGO device: its name, its IP address, subnet mask and gateway,
 * and engineering-tool details, plus a standard Modbus mapping section when the device is a
 * ModbusDevice. The DataInputPanel overrides form a cycle. loadFieldContents copies device values
 * into the input components. checkChanged and checkFieldContents compare and validate the edits
 * against the device's current values. storeFieldContents writes the edits back and flags the
 * network drawing as modified.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.StandardModbusConfigurationPanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.model.InputIPAddressPanel;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.DeviceIpAddrUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.ModbusDevice;
import DE.allevel.ad.net.model.device.NonLogoDevice;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel for device properties.
 */

public class NonLogoDeviceSettingPanel extends DataInputPanel {
	private static final long serialVersionUID = -185117314514517160L;
	
	/**
	 * Shared between the general section, which lays it out, and the load, check and store steps,
	 * which read and write its text.
	 */
	private DeviceNameTextField            fDeviceNameTextField         = new DeviceNameTextField();
	private EngineerToolPanel              fToolPanel                   = new EngineerToolPanel();
	private InputIPAddressPanel fInputIPAddressPanel = new InputIPAddressPanel(false, false);

	/**
	 * Device being edited; every load, check and store step reads it, and only storeFieldContents
	 * writes to it.
	 */
	private NonLogoDevice fDevice;
	
	/**
	 * Constructor.
	 */
	public NonLogoDeviceSettingPanel(NonLogoDevice device) {
		// Assigned before initComponents, which needs the device to decide whether to add the
		// Modbus section.
		fDevice = device;
		
		fDeviceNameTextField.setRasterLength(6);
		
		this.initComponents();
	}
	
	private void initComponents() {
		setLayout(new BorderLayout(0, 0));
		setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		// Fixed 12-pixel gap above the stacked sections.
		this.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
		
		VerticalRasterPanel content = new VerticalRasterPanel();
		
		content.add(this.getDeviceNamePanel());
		content.add(this.getInputIpAddressPanel());
		// Only a ModbusDevice gets the Modbus mapping section; other device types show just the
		// name and network sections.
		if(fDevice instanceof ModbusDevice)
		{
			content.add(this.getModbusMappingPanel());
		}
		add(content, BorderLayout.CENTER);
	}
	
    private JPanel getDeviceNamePanel() 
    {
        LogoSettingTitlePanel title = new LogoSettingTitlePanel("raster.titlepanel.general", "General", true);
        HorizontalRasterPanel deviceNamePanel = new HorizontalRasterPanel();            
        JLabel fDeviceNameLbl = new JLabel(Language.getString("nonLogoDeviceConfigPanel.devicename", "Device name:"));
        deviceNamePanel.add(fDeviceNameLbl);
        deviceNamePanel.add(fDeviceNameTextField);
        title.getContentPane().add(deviceNamePanel);
        
        return title;
    }
    
    private JPanel getInputIpAddressPanel()
    {
    	LogoSettingTitlePanel title = new LogoSettingTitlePanel("nonLogoDeviceConfigPanel.networkConfig", "Network Configuration", true);
    	// Enables the address panel's subnet mask check, so its checkFieldContents covers the mask
    	// as well.
    	fInputIPAddressPanel.setCheckSubnetMaskEnabled(true);
    	title.add(fInputIPAddressPanel);
    	return title;
    }
    
    private JComponent getModbusMappingPanel()
    {
    	JPanel modMappingPanel = new StandardModbusConfigurationPanel();
    	return modMappingPanel;
    }
    
    private JPanel getEngineerToolPanel() 
    {
        LogoSettingTitlePanel title = new LogoSettingTitlePanel("engineerToolPanel.tool", "Engineering tool", true);
        title.add(fToolPanel); 
        return title;
    }
    
	@Override
	public void loadFieldContents() throws ProgramException {
		// Setting device name
	    this.fDeviceNameTextField.setText(this.fDevice.getName());
	    // Setting IP address
        NetworkConfiguration netConfig = fDevice.getNetworkConfiguration();
        // The label "device" and the MAC address are passed along with the editable IP, mask and
        // gateway, but the MAC is not among the values checkChanged compares or storeFieldContents
        // writes.
        TCPSettingPanel.IPConfig ipConfig = new TCPSettingPanel.IPConfig("device", netConfig.getIPAddress(), netConfig.getSubnetMask(), netConfig.getGateWay(), netConfig.getMACAddress());
        fInputIPAddressPanel.setIPConfig(ipConfig);
	    // Setting engineering tool related information
	    EngineerToolPanel.EngineerToolInfo toolInfo = new EngineerToolPanel.EngineerToolInfo();
	    toolInfo.setToolPath(fDevice.getEngineeringToolLink());
	    toolInfo.setProjectFilePath(fDevice.getDiagramPath());
	    toolInfo.setToolName(fDevice.getToolName());
	    this.fToolPanel.setToolInfo(toolInfo);
	}

	@Override
	public boolean checkChanged()
	{
		NetworkConfiguration prevConfig = fDevice.getNetworkConfiguration();
		TCPSettingPanel.IPConfig ipConfig = fInputIPAddressPanel.getIPConfig();
		// Reports a change when the trimmed name text differs from the device name, when IP, mask
		// or gateway differ from the stored network configuration, or when the tool panel reports
		// its own change.
		return 
				!fDevice.getName().equals(fDeviceNameTextField.getText().trim()) || 
				!prevConfig.getIPAddress().equals(ipConfig.ip) || 
				!prevConfig.getSubnetMask().equals(ipConfig.mask) ||
				!prevConfig.getGateWay().equals(ipConfig.gateway) ||
				fToolPanel.checkChanged();
	}
	
	
	@Override
	public boolean checkFieldContents()
	{
	    // The name is validated only when the untrimmed text differs from the current name, so an
	    // unchanged name passes without being checked.
	    if (!this.fDeviceNameTextField.getText().equals(fDevice.getName()))
	    	if(!this.fDeviceNameTextField.isDeviceNameValid())
	    	{
		        return false;
	    	}
	    if(!fInputIPAddressPanel.checkFieldContents())
	    {
	    	return false;
	    }
	    NetworkConfiguration prevConfig = fDevice.getNetworkConfiguration();
	    String ip = fInputIPAddressPanel.getIPConfig().ip;
	    String gateway = fInputIPAddressPanel.getIPConfig().gateway;
	    String oldIpAddress = prevConfig.getIPAddress();
	    // Because && binds tighter than ||, the IP is rejected in two cases: when it was changed
	    // and fails DeviceIpAddrUtil's check against the old address, or whenever it equals the
	    // gateway. For example, identical IP and gateway strings fail even if neither was edited.
	    if (!oldIpAddress.equals(ip) && !DeviceIpAddrUtil.isIpAddressValid(ip, oldIpAddress) || ip.equals(gateway))
	    {
	        new LogoError(null, "selectDevice.device.invalidIp",     //$NON-NLS-1$
	                "The IP address is invalid.",                   //$NON-NLS-1$
	                2, 0).display();
	        return false;
	    }
	    // The gateway is checked against the old IP address, and only when it differs from the
	    // stored gateway.
	    if (!prevConfig.getGateWay().equals(gateway) && !DeviceIpAddrUtil.isGatewayAddreeValid(gateway, oldIpAddress))
	    {
	        new LogoError(null, "selectDevice.device.invalidGateway",//$NON-NLS-1$
	                "The Gateway address is invalid.",               //$NON-NLS-1$
	                2, 0).display();
	        return false;
	    }
	    if(!fToolPanel.checkFieldContents())
	    {
	    	return false;
	    }

	    return true;
	  }
	
	@Override
	  public void storeFieldContents() {
	
	    // Writes IP, mask and gateway through the NetworkConfiguration returned by the device
	    // without validating them here; checkFieldContents is the step that rejects bad input.
	    TCPSettingPanel.IPConfig ipConfig = fInputIPAddressPanel.getIPConfig();
	    NetworkConfiguration netConfig = fDevice.getNetworkConfiguration();
	    

	    netConfig.setIPAddress(ipConfig.ip);
	    netConfig.setSubnetMask(ipConfig.mask);
	    netConfig.setGateWay(ipConfig.gateway);
	    
	    
	    // The tool panel stores its own fields before its tool info is read and copied onto the
	    // device.
	    this.fToolPanel.storeFieldContents();
	    EngineerToolPanel.EngineerToolInfo toolInfo = this.fToolPanel.getToolInfo();
	    this.fDevice.setDiagramPath(toolInfo.getProjectFilePath());
	    this.fDevice.setEngineeringToolLink(toolInfo.getToolPath());
	    this.fDevice.setToolName(toolInfo.getToolName());
	    

	    // The name is written last, through the text field rather than a direct setter on the
	    // device, and the shared network drawing is then flagged as modified.
	    this.fDeviceNameTextField.storeNameForDevice(this.fDevice);
	    
	    // mark the network drawing as modified
      NetworkProject.getInstance().getNetworkDrawingEditor().drawing().setModified(true);
	  }
	
	@Override
	public String getHelpIdString()
	{		
		// The help ID is built from the runtime class, so a ModbusDevice yields
		// "dialog.device.properties.ModbusDevice" and each subclass gets its own help topic.
		return "dialog.device.properties." + fDevice.getClass().getSimpleName(); //$NON-NLS-1$
	}
}
