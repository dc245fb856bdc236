/*
 * Builds the "General" page of an offline settings dialog for a LogoTDEDevice, with a name section
 * and an IP section stacked vertically. The owning dialog is expected to call loadFieldContents to
 * fill the fields from the device, then checkFieldContents to validate, then storeFieldContents to
 * write the name and network configuration back and mark the network drawing as modified. Whether
 * the application is in the project model decides two things: whether the name can be edited, and
 * how strictly the IP address is checked.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class OfflineTDEGeneralPanel extends DataInputPanel 
{
	/**
	 * The device whose name and NetworkConfiguration this page both reads and writes; it is set
	 * once in the constructor.
	 */
	private LogoTDEDevice		device;
	private DeviceNameTextField	fDeviceNameField;
	/**
	 * Created in getIpSettingPanel while the constructor runs, so it is non-null by the time any
	 * load, check or store method is called.
	 */
	private InputIPAddressPanel	fInputIPAddressPanel = null;

	public OfflineTDEGeneralPanel(LogoTDEDevice device)
	{
		this.device = device;
		// All components are built right away, so the fields exist before the dialog calls
		// loadFieldContents.
		initComponents();
	}
	
	private void initComponents()
	{
        setLayout(new BorderLayout(0, 0));
        VerticalRasterPanel	content = new VerticalRasterPanel();
		content.add(getNameSettingPanel());
		content.add(getIpSettingPanel());
		add(content);
	}

	private JPanel getNameSettingPanel()
	{
		LogoSettingTitlePanel basicInfoPanel = new LogoSettingTitlePanel("dialog.logoSetting.offline.general.nameSetting",
																	"Name settings", true);
		JLabel devNameLbl = new JLabel(Language.getString("dialog.logoSetting.offline.general.deviceName", "Device Name:"));
		// The label is six raster cells wide minus two pixels, which keeps the name field aligned
		// with the raster columns used by the other sections.
		devNameLbl.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6 - 2, RasterConstants.LABEL_HEIGHT));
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
		LogoSettingTitlePanel ipSettingPanel = new LogoSettingTitlePanel("dialog.logoSetting.offline.general.ipSettings",
																			"IP Settings", true);
		// The IP panel parses each field and checks the subnet mask itself; this page only adds
		// cross-checks against the previously stored configuration.
		fInputIPAddressPanel = new InputIPAddressPanel(false, false);
		fInputIPAddressPanel.setCheckSubnetMaskEnabled(true);
		fInputIPAddressPanel.setBorder(BorderFactory.createEmptyBorder());
	    VerticalRasterPanel content = new VerticalRasterPanel();
		content.add(fInputIPAddressPanel);
		ipSettingPanel.getContentPane().add(content);
		return ipSettingPanel;
	}

	/**
	 * Load the all fields content from the corresponding resource in the model.
	 */
	@Override
	public void loadFieldContents() throws ProgramException
	{
		// Outside the project model the name field is disabled and its text is not set here.
		if (Application.getInstance().isProjectModel()){
			fDeviceNameField.setText(device.getName());
		}
		else{
			/* device name is read-only outside the project model */
			fDeviceNameField.setEnabled(false);
		}
		
		NetworkConfiguration config = device.getNetworkConfiguration();
		// Packs the device name and the stored IP, mask, gateway and MAC into the value object
		// that the IP panel displays.
		TCPSettingPanel.IPConfig ipConfig = new TCPSettingPanel.IPConfig(device.getName(),
																			 config.getIPAddress(),
																			 config.getSubnetMask(),
																			 config.getGateWay(),
																			 config.getMACAddress());
		fInputIPAddressPanel.setIPConfig(ipConfig);
	}

	/**
	 * checks the user input:
	 * 
	 * @return true, if all checks are ok, otherwise false.
	 */
	@Override
	public boolean checkFieldContents() 
	{
		// The name is validated only when the trimmed entry differs from the stored name, so an
		// unchanged name passes even if the field would reject it.
		if (!device.getName().equals(fDeviceNameField.getText().trim()) && !fDeviceNameField.isDeviceNameValid()){
			return false;	
		}
		
		String ip = fInputIPAddressPanel.getIPConfig().ip;
		// In the project model the IP block is always validated. Otherwise an empty IP skips every
		// IP and gateway check and the page is accepted.
		if(Application.getInstance().isProjectModel() || !Util.isEmptyString(ip)){
			if (!fInputIPAddressPanel.checkFieldContents()){
	            return false;
			}
            
			NetworkConfiguration prevConfig = device.getNetworkConfiguration();
			String gateway = fInputIPAddressPanel.getIPConfig().gateway;
			
			String oldIpAddress = prevConfig.getIPAddress();
			
			if(!oldIpAddress.equals(ip) && ip.equals(gateway)){
				new LogoError(null, "selectDevice.device.invalidIp", "The IP address is invalid.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				return false;
			}
			
			// A changed IP is also checked by DeviceIpAddrUtil against the old address, but only
			// in the project model.
			if(Application.getInstance().isProjectModel() && !oldIpAddress.equals(ip) && !DeviceIpAddrUtil.isIpAddressValid(ip, oldIpAddress)){
				new LogoError(null, "selectDevice.device.invalidIp", "The IP address is invalid.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				return false;
			}
			
			// The gateway is checked only when it differs from the stored one, and it is judged
			// against the old IP address, not the newly entered one.
			if(!prevConfig.getGateWay().equals(gateway) && !DeviceIpAddrUtil.isGatewayAddreeValid(gateway, oldIpAddress)){
				new LogoError(null, "selectDevice.device.invalidGateway", "The Gateway address is invalid.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				return false;
			}
			
		}
		
		return true;
	}

	@Override
	public void storeFieldContents()
	{
		// The name field itself writes the name to the device.
		fDeviceNameField.storeNameForDevice(device);
		
		TCPSettingPanel.IPConfig ipConfig = fInputIPAddressPanel.getIPConfig();
		NetworkConfiguration networkConfiguration = device.getNetworkConfiguration();
		// Only IP, subnet mask and gateway are written back; the MAC address carried in the IP
		// config is not stored.
		networkConfiguration.setIPAddress(ipConfig.ip);
		networkConfiguration.setSubnetMask(ipConfig.mask);
		networkConfiguration.setGateWay(ipConfig.gateway);
		
		// Flags the network drawing as changed so the edit is treated as unsaved.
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
		return getTitle();
	}
	
    @Override
    public String getHelpIdString() 
    {
        // Shares the same help id as the other offline TDE setting pages.
        return "DE.allevel.ad.logo.dialog.TDEOfflineSetting";
    }
}
