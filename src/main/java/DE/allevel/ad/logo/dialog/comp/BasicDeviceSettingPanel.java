/*
 * Edits the name and IP settings of one Ethernet device that has no connector, in a "General"
 * section and a "Network Configuration" section. loadFieldContents copies the device's name and
 * network configuration into the fields, and checkChanged compares the fields back against them.
 * checkFieldContents validates the fields and shows warning dialogs. storeFieldContents writes IP,
 * mask and gateway into the device's configuration, stores the name and marks the network drawing
 * modified. The store step does no validation of its own, so validation rests on
 * checkFieldContents. In debug mode the panel also paints a 24-pixel grid.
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
 * General network input field panel for devices which don't have any connector, just a general IP address
 *
 */
public class BasicDeviceSettingPanel extends DataInputPanel
{
	private static final long		serialVersionUID	= -185117314514517160L;

	private DeviceNameTextField		fDeviceNameTextField;
	private InputIPAddressPanel		fInputIPAddressPanel;

	/**
	 * The device being edited; its name and NetworkConfiguration are both the source for loading
	 * and the target for storing.
	 */
	private IEthernetDevice				fDevice;

	public BasicDeviceSettingPanel(IEthernetDevice device)
	{
		super();
		
		this.fDeviceNameTextField = new DeviceNameTextField();
		this.fInputIPAddressPanel = new InputIPAddressPanel(false, false);
		
		this.fDevice = device;		
		this.fDeviceNameTextField.setRasterLength(8);
		
		initComponents();	
	}

	private void initComponents()
	{
		this.setLayout(new BorderLayout(0,0));
		this.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);		
		
		this.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
		
		VerticalRasterPanel content = new VerticalRasterPanel();	
		content.add(getDeviceNamePanel());
		content.add(getInputIpAddressPanel());
		
		this.add(content, BorderLayout.CENTER);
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
		VerticalRasterPanel content = new VerticalRasterPanel();		
		LogoSettingTitlePanel title = new LogoSettingTitlePanel("nonLogoDeviceConfigPanel.networkConfig", "Network Configuration", true );
		
		this.fInputIPAddressPanel.setCheckSubnetMaskEnabled(true);
		title.getContentPane().add(this.fInputIPAddressPanel);
		
		content.add(title);
		
		return content;
	}

	@Override
	public void loadFieldContents() throws ProgramException
	{
		this.fDeviceNameTextField.setText(this.fDevice.getName());
		
		NetworkConfiguration netConfig = this.fDevice.getNetworkConfiguration();	
		
		// The MAC address goes in together with IP, mask and gateway, but checkChanged and
		// storeFieldContents use only the other three.
		TCPSettingPanel.IPConfig ipConfig = new TCPSettingPanel.IPConfig("device", netConfig.getIPAddress(), netConfig.getSubnetMask(), netConfig.getGateWay(), netConfig.getMACAddress());
		
		this.fInputIPAddressPanel.setIPConfig(ipConfig);
	}	

	@Override
	public boolean checkChanged()
	{
		NetworkConfiguration prevConfig = this.fDevice.getNetworkConfiguration();	
		TCPSettingPanel.IPConfig ipConfig = this.fInputIPAddressPanel.getIPConfig();
		
		// The name is compared after trimming, so a trailing space alone does not count as a
		// change; the MAC address is not compared at all.
		return !this.fDevice.getName().equals(this.fDeviceNameTextField.getText().trim()) || 
				(!prevConfig.getIPAddress().equals(ipConfig.ip)) || 
				(!prevConfig.getSubnetMask().equals(ipConfig.mask)) || 
				(!prevConfig.getGateWay().equals(ipConfig.gateway));
	}

	@Override
	public boolean checkFieldContents()
	{
		// The name rule is applied only when the untrimmed text differs from the stored name, so
		// an unchanged name passes even if isDeviceNameValid would reject it.
		if(!this.fDeviceNameTextField.getText().equals(this.fDevice.getName()))
		{		
			if(!this.fDeviceNameTextField.isDeviceNameValid())
			{	
				return false;
			}			
		}
		
		// The IP panel's own field checks must pass before the address rules below are tried.
		if(!this.fInputIPAddressPanel.checkFieldContents())
		{
			return false;
		}

		NetworkConfiguration prevConfig = this.fDevice.getNetworkConfiguration();		
		String ip = this.fInputIPAddressPanel.getIPConfig().ip;
		String gateway = this.fInputIPAddressPanel.getIPConfig().gateway;

		if((!prevConfig.getIPAddress().equals(ip) && 
				!DeviceIpAddrUtil.isIpAddressValid(ip, prevConfig.getIPAddress())) ||			
				ip.equals(gateway))
		{
			new LogoError(null,
					"selectDevice.device.invalidIp",
					"The IP address is invalid.",
					JOptionPane.WARNING_MESSAGE,
					LogoError.OK).display();
			return false;
		}

		// The gateway is checked only when it differs from the stored one, and it is checked
		// against the device's stored IP address.
		if(!prevConfig.getGateWay().equals(gateway) && 
				!DeviceIpAddrUtil.isGatewayAddreeValid(gateway, prevConfig.getIPAddress()))
		{
			new LogoError(null,
					"selectDevice.device.invalidGateway",
					"The Gateway address is invalid.",
					JOptionPane.WARNING_MESSAGE,
					LogoError.OK).display();
			return false;
		}

		return true;
	}

	@Override
	public void storeFieldContents()
	{
		// Writes IP, mask and gateway without validating them; the MAC address in the
		// configuration is left as it was.
		TCPSettingPanel.IPConfig ipConfig = this.fInputIPAddressPanel.getIPConfig();
		NetworkConfiguration netConfig = this.fDevice.getNetworkConfiguration();
		
		netConfig.setIPAddress(ipConfig.ip);
		netConfig.setSubnetMask(ipConfig.mask);
		netConfig.setGateWay(ipConfig.gateway);		
		
		// The cast throws a ClassCastException for an IEthernetDevice that is not an
		// EthernetDevice.
		this.fDeviceNameTextField.storeNameForDevice((EthernetDevice)this.fDevice);
		NetworkProject.getInstance().getNetworkDrawingEditor().drawing().setModified(true);
	}
	
	@Override
	public void paint(final Graphics g)
	{
		super.paint(g);

		// Debug-only grid lines every 24 pixels from the origin; for example, a width of 100 gives
		// vertical lines at x = 0, 24, 48, 72 and 96.
		if(Global.debug)
		{
			Graphics2D g2d = (Graphics2D) g;
			g2d.setStroke(new BasicStroke(1));
			g2d.setColor(Color.BLUE);

			for(int i = 0; i < getWidth(); i++)
			{
				if( (i%24) == 0)
				{
					g2d.drawLine(i,0,i,getHeight());
				}
			}

			for(int j = 0; j < getHeight(); j++)
			{
				if( (j%24) == 0)
				{
					g2d.drawLine(0,j,getWidth(),j);
				}
			}
		}

	}
	
	@Override
	public String getHelpIdString()
	{
		// The help id is built from the device's runtime class, so a device class named Foo gives
		// "dialog.device.properties.Foo".
		return "dialog.device.properties." + this.fDevice.getClass().getSimpleName();
	}
}
