/*
 * Edits a drawing's device name, program name and IP settings in two titled boxes.
 * loadFieldContents fills the fields from the wiring diagram and the network project, and it
 * disables inputs the hardware cannot use. checkChanged compares the fields with the stored
 * values. checkFieldContents validates the name and addresses and shows an error on the first
 * failure. storeFieldContents writes everything back, marks the diagram modified and, when an
 * Ethernet device exists, posts a device update event. Every path reaches the wiring diagram
 * through getWiringDiagram, which falls back to the active drawing when none was given.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DeviceNameTextField;
import DE.allevel.ad.logo.dialog.comp.IPConfigurePanel;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.DeviceIpAddrUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The logo! offline general setting
 */
public class LogoOfflineGeneralPanel extends DataInputPanel {
	/**
	 * When this is null, the active drawing is looked up again on every getWiringDiagram call, so
	 * the diagram used follows whichever drawing is active at that moment.
	 */
	private LogoDrawing fDrawing;

	JLabel devNameLbl;
	private DeviceNameTextField fDeviceNameField;
	private LengthRestrictedJTextField fProgramNameField;
	private IPConfigurePanel.InputIPAddressPanel fInputIPAddressPanel = null;

	/**
	 * @param drawing
	 *            the drawing whose settings are edited, may be null to use the
	 *            active drawing.
	 */
	public LogoOfflineGeneralPanel(LogoDrawing drawing) {
		super();
		fDrawing = drawing;
		initComponents();
	}

	// The general panel will be separated into two sub panels
	// 1. Basic information sub panel: General information, contains
	// information like Device name, Program name
	// 2. IP Setting sub panel, contains information like IP address
	private void initComponents() {
		setLayout(new BorderLayout(0, 0));

		VerticalRasterPanel content = new VerticalRasterPanel();
		content.add(getNameSettingPanel());
		content.add(getIpSettingPanel());
		add(content);
	}

	/**
	 * Labels and inputs go into two parallel vertical columns, so each label lines up with the
	 * field added at the same position.
	 */
	private JPanel getNameSettingPanel() {
		LogoSettingTitlePanel basicInfoPanel = new LogoSettingTitlePanel(
				"dialog.logoSetting.offline.general.nameSetting",
				"Name settings", true);
		JLabel devNameLbl = new JLabel(Language.getString(
				"dialog.logoSetting.offline.general.deviceName", "Device Name:"));
		// Both labels get the same width so the input column starts at one x position.
		devNameLbl.setPreferredSize(new Dimension(142, 16));
		JLabel devTypeLbl = new JLabel(Language.getString(
				"dialog.logoSetting.offline.general.programName",
				"Program Name:"));
		devTypeLbl.setPreferredSize(new Dimension(142, 16));

		fDeviceNameField = new DeviceNameTextField();
		fDeviceNameField.setColumns(20);
		fDeviceNameField.setRasterLength(11);
		// The program name is limited to 16 characters and to the ASCII mask.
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

	private JPanel getIpSettingPanel() {
		LogoSettingTitlePanel ipSettingPanel = new LogoSettingTitlePanel(
				"dialog.logoSetting.offline.general.ipSettings", "IP Settings",
				true);

		fInputIPAddressPanel = new IPConfigurePanel.InputIPAddressPanel(false, false);
		// Subnet mask checking is switched on so that the panel's own checkFieldContents also
		// validates the mask.
		fInputIPAddressPanel.setCheckSubnetMaskEnabled(true);
		fInputIPAddressPanel.setBorder(BorderFactory.createEmptyBorder());

		VerticalRasterPanel content = new VerticalRasterPanel();
		content.add(fInputIPAddressPanel);
		ipSettingPanel.getContentPane().add(content);
		return ipSettingPanel;
	}

	public void loadFieldContents() throws ProgramException {
		EthernetDevice device = NetworkProject.getInstance()
				.getEthernetDevice(fDrawing);
		// The device name is editable only in project mode. Otherwise the field is disabled and
		// keeps no text.
		if (Application.getInstance().isProjectModel()) {
			fDeviceNameField.setText(device == null ? "" : device.getName());
		} else {
			fDeviceNameField.setEnabled(false);
		}
		// programName stays empty when the hardware is too old for program names, and that empty
		// value is then passed into the IPConfig below.
		String programName = "";

		// no program name on older hardware
		if (getWiringDiagram().getHardware().getID() < 8) {
			// Hardware IDs below 8 get no program name. IDs from 8 to 79 get a program name but no
			// IP input, and IDs of 80 and above get both.
			fProgramNameField.setEnabled(false);
		} else {
			// programName is the status without modification
			programName = getWiringDiagram().getDrawingProperties()
					.getProgramName().trim();
			// The trimmed name is shown, so surrounding spaces in the stored name are not
			// displayed.
			fProgramNameField.setText(programName);
		}

		// no IP settings on older hardware
		if (getWiringDiagram().getHardware().getID() < 80) {
			fInputIPAddressPanel.setEnabled(false);
		} else {
			TCPSettingPanel.IPConfig ipConfig = null;
			NetworkConfiguration config = getWiringDiagram()
					.getNetworkInfo();
			// The IPConfig takes the program name, then the address, mask, gateway and MAC address
			// from the diagram's network configuration.
			ipConfig = new TCPSettingPanel.IPConfig(programName, config.getIPAddress(),
					config.getSubnetMask(), config.getGateWay(), config.getMACAddress());
			fInputIPAddressPanel.setIPConfig(ipConfig);
		}
	}

	public boolean checkChanged() {
		NetworkConfiguration prevConfig = getWiringDiagram().getNetworkInfo();
		TCPSettingPanel.IPConfig ipConfig = fInputIPAddressPanel.getIPConfig();

		String storedname = getWiringDiagram().getDrawingProperties()
				.getProgramName();
		// Only the program field is trimmed before comparing. IP address, mask and gateway are
		// compared exactly, and the MAC address is not compared.
		boolean changed = !storedname.equals(fProgramNameField.getText().trim())
				|| !prevConfig.getIPAddress().equals(ipConfig.ip)
				|| !prevConfig.getSubnetMask().equals(ipConfig.mask)
				|| !prevConfig.getGateWay().equals(ipConfig.gateway);

		EthernetDevice device = NetworkProject.getInstance().getEthernetDevice(
				fDrawing);
		// The device name counts only when the drawing has an Ethernet device in the network
		// project.
		if (device != null) {
			changed |= !device.getName().equals(fDeviceNameField.getText()
					.trim());
		}
		return changed;
	}

	public boolean checkFieldContents() {
		EthernetDevice device = NetworkProject.getInstance().getEthernetDevice(
				fDrawing);
		// The name is validated only if a device exists and the trimmed text differs from its
		// current name, so an unchanged name is never rejected.
		if (device != null
				&& !device.getName().equals(fDeviceNameField.getText().trim())
				&& !fDeviceNameField.isDeviceNameValid()) {
			return false;
		}
		
		String ip = fInputIPAddressPanel.getIPConfig().ip;
		// stand alone, we do not need to check ip, if ip is input, we need to verify it
		if (!Application.getInstance().isProjectModel() && Util.isEmptyString(ip)) {
			return true;
		}

		// The IP panel's own format checks run before the relational checks, so those checks see
		// well-formed addresses.
		if (!fInputIPAddressPanel.checkFieldContents()) {
			return false;
		}

		NetworkConfiguration prevConfig = getWiringDiagram().getNetworkInfo();
		String gateway = fInputIPAddressPanel.getIPConfig().gateway;
		String oldIpAddress = prevConfig.getIPAddress();
		if (!oldIpAddress.equals(ip) && ip.equals(gateway)) {
			new LogoError(null, "selectDevice.device.invalidIp",
					"The IP address is invalid.", 2, 0).display();
			return false;
		}

		// In project mode a changed IP is checked by DeviceIpAddrUtil, which receives the old
		// address as well.
		if (Application.getInstance().isProjectModel()
				&& !oldIpAddress.equals(ip)
				&& !DeviceIpAddrUtil.isIpAddressValid(ip, oldIpAddress)) {
			new LogoError(null, "selectDevice.device.invalidIp",
					"The IP address is invalid.", 2, 0).display();
			return false;
		}

		// The gateway is validated only when it differs from the stored one, again against the old
		// device address.
		if (!prevConfig.getGateWay().equals(gateway)
				&& !DeviceIpAddrUtil.isGatewayAddreeValid(gateway, oldIpAddress)) {
			new LogoError(
					null,
					"selectDevice.device.invalidGateway",
					"The Gateway address is invalid.",
					2, 0).display();

			return false;
		}
		return true;
	}

	/**
	 * This requires the active surface's editor to be a LogoComfort whose drawing is a
	 * LogoDrawing, because both casts are unchecked.
	 */
	private WiringDiagram getWiringDiagram() {
		// without a drawing, use the currently active drawing
		if (fDrawing == null) {
			LogoDrawing activeLogoDrawing = (LogoDrawing) ((LogoComfort) Application
					.getInstance().getActiveApplicationSurface().getEditor())
					.drawing();
			return activeLogoDrawing.getWiringDiagram();
		}
		return fDrawing.getWiringDiagram();
	}

	public void storeFieldContents() {
		EthernetDevice device = NetworkProject.getInstance().getEthernetDevice(
				fDrawing);
		if (device != null) {
			// The device name field writes its value onto the device itself and not into the
			// diagram.
			fDeviceNameField.storeNameForDevice(device);
		}

		// store program name
		String newProgramFileName = fProgramNameField.getText().trim();
		// remove the stored info of the previous IP address
		DeviceIpAddrUtil.removeDeviceIpInfo(getWiringDiagram()
				.getNetworkInfo().getIPAddress());
		// The IP info removal above must run before setIPAddress below, because that call
		// overwrites the only copy of the old address.
		getWiringDiagram().getDrawingProperties().setProgramName(
				newProgramFileName);

		// store ip addresses
		TCPSettingPanel.IPConfig ipConfig = fInputIPAddressPanel.getIPConfig();
		NetworkConfiguration networkConfiguration = getWiringDiagram()
				.getNetworkInfo();
		// Address, mask and gateway are written without trimming, exactly as the IP panel returns
		// them.
		networkConfiguration.setIPAddress(ipConfig.ip);
		networkConfiguration.setSubnetMask(ipConfig.mask);
		networkConfiguration.setGateWay(ipConfig.gateway);
		// The diagram is marked modified even when no value actually changed.
		getWiringDiagram().setModified(true);
		if (device != null) {
			// The update event and the network editor's modified flag are raised only when a
			// device exists, so the network view picks up the new name and addresses.
			DefaultNetworkEventManager.getInstance().processNetworkEvent(
					new DeviceEvent(device, NetworkEventType.DEVICE_UPDATE));
			NetworkProject.getInstance().getNetEditor().drawing()
					.setModified(true);
		}
	}

	public String getTitle() {
		return Language.getStringNoTilde("dialog.logoSetting.offline.general",
				"General");
	}

	public String toString() {
		return getTitle();
	}

}
