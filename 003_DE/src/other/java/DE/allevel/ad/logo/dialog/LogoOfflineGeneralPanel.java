/*
 * Builds the "General" page of the offline device settings, with a name section, an IP section
 * (plus DNS on security hardware) and, in some cases, a peer-to-peer connection section. It moves
 * those values between the page and the drawing's wiring diagram and its Ethernet device in the
 * network project. The expected call order is loadFieldContents to fill the fields, then
 * checkChanged and checkFieldContents, then storeFieldContents to write back. The input components
 * are created once in the constructor and reused by every later call. ethernetPanel can stay null,
 * so each method that uses it checks for null first.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DNSAddressSettingsPanel;
import DE.allevel.ad.logo.dialog.comp.DeviceNameTextField;
import DE.allevel.ad.logo.dialog.comp.GeneralEthernetConfigurePanel;
import DE.allevel.ad.logo.model.InputIPAddressPanel;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.security.SecurityUtil;
import DE.allevel.ad.net.DeviceIpAddrUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LogoOfflineGeneralPanel extends DataInputPanel {
	private LogoDrawing fDrawing;

	JLabel devNameLbl;

	private DeviceNameTextField fDeviceNameField;

	private LengthRestrictedJTextField fProgramNameField;

	private InputIPAddressPanel fInputIPAddressPanel = null;

	private GeneralEthernetConfigurePanel ethernetPanel;

	private DNSAddressSettingsPanel dnsAddressSettingsPanel;

	public LogoOfflineGeneralPanel(LogoDrawing drawing) {
		fDrawing = drawing;
		initComponents();
	}

	/**
	 * initComponents reads fDrawing directly, so a panel built with a null drawing fails here even
	 * though getWiringDiagram has a fallback for null.
	 */
	private void initComponents() {
		setLayout(new BorderLayout(0, 0));

		VerticalRasterPanel content = new VerticalRasterPanel();
		content.add(getNameSettingPanel());

		content.add(getIpSettingPanel());
		// The peer-to-peer section appears outside project mode, or in project mode only for
		// security hardware. When it is skipped, ethernetPanel stays null and the load, check and
		// store methods skip it.
		if (!Application.getInstance().isProjectModel() || SecurityUtil.isSecurityHardware(fDrawing.getWiringDiagram().getHardware())) {
			content.add(getEthernetPanel());
		}

		add(content);
	}

	private JPanel getNameSettingPanel() {
		LogoSettingTitlePanel basicInfoPanel = new LogoSettingTitlePanel("dialog.logoSetting.offline.general.nameSetting",
				"Name settings", true);

		// This local label shadows the devNameLbl field, so the field is not assigned here.
		JLabel devNameLbl = new JLabel(Language.getString("dialog.logoSetting.offline.general.deviceName", "Device Name:"));
		// The width is six raster cells less two pixels, so both labels line up in one column next
		// to the inputs.
		devNameLbl.setPreferredSize(new Dimension(6 * RasterConstants.RASTER_SIZE - 2, RasterConstants.LABEL_HEIGHT));
		JLabel devTypeLbl = new JLabel(Language.getString("dialog.logoSetting.offline.general.programName", "Program Name:"));
		devTypeLbl.setPreferredSize(new Dimension(6 * RasterConstants.RASTER_SIZE - 2, RasterConstants.LABEL_HEIGHT));

		fDeviceNameField = new DeviceNameTextField();
		fDeviceNameField.setColumns(20);
		fDeviceNameField.setRasterLength(11);

		// The program name is limited to 16 characters and masked to ASCII input.
		fProgramNameField = new LengthRestrictedJTextField(16);
		fProgramNameField.setMask(LengthRestrictedJTextField.ASCII);
		fProgramNameField.setRasterLength(11);

		final HorizontalRasterPanel content = new HorizontalRasterPanel();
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
		LogoSettingTitlePanel ipSettingPanel = new LogoSettingTitlePanel("dialog.logoSetting.offline.general.ipSettings", "IP Settings",
				true);
		fInputIPAddressPanel = new InputIPAddressPanel(false, false);

		fInputIPAddressPanel.setCheckSubnetMaskEnabled(true);
		fInputIPAddressPanel.setBorder(BorderFactory.createEmptyBorder());

		// The DNS panel is always created but only added for security hardware. Load, check and
		// store still call it without a null check, so its value is kept even when it is hidden.
		dnsAddressSettingsPanel = new DNSAddressSettingsPanel();

		VerticalRasterPanel content = new VerticalRasterPanel();
		content.add(fInputIPAddressPanel);

		if (SecurityUtil.isSecurityHardware(fDrawing.getWiringDiagram().getHardware())) {
			content.add(dnsAddressSettingsPanel);
		}

		ipSettingPanel.getContentPane().add(content);

		return ipSettingPanel;
	}

	private JPanel getEthernetPanel() {
		ethernetPanel = new GeneralEthernetConfigurePanel(fDrawing);
		LogoSettingTitlePanel connectionPanel = new LogoSettingTitlePanel("ethernet.ethernetConfigurePanel.connectionTitle",
				"Peer-to-Peer Connections", true);
		connectionPanel.getContentPane().add(ethernetPanel);
		return connectionPanel;
	}

	public void loadFieldContents() throws ProgramException {
		EthernetDevice device = NetworkProject.getInstance().getEthernetDevice(fDrawing);
		if (Application.getInstance().isProjectModel()) {
			// In project mode the device name comes from the network project's device, or is left
			// empty if there is none. Otherwise the field is only disabled.
			fDeviceNameField.setText(device == null ? "" : device.getName());
		} else {
			fDeviceNameField.setEnabled(false);
		}
		String programName = "";
		// Hardware IDs below 8 get a disabled program-name field, and programName stays "". Higher
		// IDs load the stored name trimmed.
		if (getWiringDiagram().getHardware().getID() < 8) {
			fProgramNameField.setEnabled(false);
		} else {
			programName = getWiringDiagram().getDrawingProperties().getProgramName().trim();
			fProgramNameField.setText(programName);
		}

		// IDs below 80 disable IP entry. Any ID of 80 or more has already passed the check for 8,
		// so the IPConfig here always gets the trimmed stored program name.
		if (getWiringDiagram().getHardware().getID() < 80) {
			fInputIPAddressPanel.setEnabled(false);
		} else {
			TCPSettingPanel.IPConfig ipConfig = null;
			final NetworkConfiguration config = getWiringDiagram().getNetworkInfo();
			ipConfig = new TCPSettingPanel.IPConfig(programName, config.getIPAddress(), config.getSubnetMask(), config.getGateWay(), config.getMACAddress());
			fInputIPAddressPanel.setIPConfig(ipConfig);
		}

		if (ethernetPanel != null) {
			ethernetPanel.loadFieldContents();
		}

		dnsAddressSettingsPanel.setDNSAddress(getWiringDiagram().getDrawingProperties().getDNSIPAddress());
	}

	/**
	 * Reports whether the page differs from the stored state. The program name, IP, subnet mask
	 * and gateway are always compared. The device name is compared only when a device exists, and
	 * the peer-to-peer panel's own result is ORed in.
	 */
	public boolean checkChanged() {
		final NetworkConfiguration prevConfig = getWiringDiagram().getNetworkInfo();
		final TCPSettingPanel.IPConfig ipConfig = fInputIPAddressPanel.getIPConfig();
		final String storedname = getWiringDiagram().getDrawingProperties().getProgramName();
		// The stored program name is compared as stored, while the field text is trimmed first.
		boolean changed = !storedname.equals(fProgramNameField.getText().trim())
				|| !prevConfig.getIPAddress().equals(ipConfig.ip) || !prevConfig.getSubnetMask().equals(ipConfig.mask)
				|| !prevConfig.getGateWay().equals(ipConfig.gateway);
		EthernetDevice device = NetworkProject.getInstance().getEthernetDevice(fDrawing);
		if (device != null) {
			changed |= !device.getName().equals(fDeviceNameField.getText().trim());
		}

		if (ethernetPanel != null) {
			changed |= ethernetPanel.checkChanged();
		}
		return changed;
	}

	/**
	 * Validates in order: device name, IP settings, peer-to-peer settings, then DNS. It returns
	 * false at the first failure, and each IP failure shows its own error dialog.
	 */
	public boolean checkFieldContents() {
		EthernetDevice device = NetworkProject.getInstance().getEthernetDevice(fDrawing);
		// The name validity check runs only when a device exists and its name was actually edited,
		// so an unchanged name is never rejected.
		if (device != null && !device.getName().equals(fDeviceNameField.getText().trim()) && !fDeviceNameField.isDeviceNameValid()) {
			return false;
		}

		final String ip = fInputIPAddressPanel.getIPConfig().ip;
		// Outside project mode an empty IP is accepted and all IP, gateway and address checks are
		// skipped.
		if (!Application.getInstance().isProjectModel() && Util.isEmptyString(ip)) {
			// do not need check ip
		} else {
			if (!fInputIPAddressPanel.checkFieldContents()) {
				return false;
			}

			final NetworkConfiguration prevConfig = getWiringDiagram().getNetworkInfo();
			final String gateway = fInputIPAddressPanel.getIPConfig().gateway;
			String oldIpAddress = prevConfig.getIPAddress();
			if (!oldIpAddress.equals(ip) && ip.equals(gateway)) {
				new LogoError(null, "selectDevice.device.invalidIp", "The IP address is invalid.", 2, 0).display();
				return false;
			}

			// In project mode a changed IP is also checked by DeviceIpAddrUtil against the old
			// address.
			if (Application.getInstance().isProjectModel() && !oldIpAddress.equals(ip)) {
				if (!DeviceIpAddrUtil.isIpAddressValid(ip, oldIpAddress)) {
					new LogoError(null, "selectDevice.device.invalidIp", "The IP address is invalid.", 2, 0).display();
					return false;
				}
			}

			// The gateway is checked only when it changed, and it is checked against the old IP
			// address, not the newly entered one.
			if (!prevConfig.getGateWay().equals(gateway)) {
				if (!DeviceIpAddrUtil.isGatewayAddreeValid(gateway, oldIpAddress)) {
					new LogoError(null, "selectDevice.device.invalidGateway", "The Gateway address is invalid.", 2, 0).display();
					return false;
				}
			}
		}
		if (ethernetPanel != null && !ethernetPanel.checkFieldContents()) {
			return false;
		}

		// The DNS panel is checked last, and its result decides the outcome once all earlier
		// checks pass.
		return dnsAddressSettingsPanel.checkFieldContents();
	}

	/**
	 * Falls back to the wiring diagram of the active top-level view's model when the panel has no
	 * drawing.
	 */
	private WiringDiagram getWiringDiagram() {
		if (fDrawing == null) {
			return ((LogoDrawing) Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getModel()).getWiringDiagram();
		}
		return fDrawing.getWiringDiagram();
	}

	/**
	 * Writes in order: device name, program name, IP settings, the diagram's modified flag, the
	 * network device update, peer-to-peer settings, then DNS. Nothing here re-validates, so
	 * checkFieldContents should pass first.
	 */
	public void storeFieldContents() {
		EthernetDevice device = NetworkProject.getInstance().getEthernetDevice(fDrawing);
		if (device != null) {
			fDeviceNameField.storeNameForDevice(device);
		}

		final String newProgramFileName = fProgramNameField.getText().trim();
		getWiringDiagram().getDrawingProperties().setProgramName(newProgramFileName);

		// store IP settings
		final TCPSettingPanel.IPConfig ipConfig = fInputIPAddressPanel.getIPConfig();

		final NetworkConfiguration networkConfiguration = getWiringDiagram().getNetworkInfo();
		networkConfiguration.setIPAddress(ipConfig.ip);
		networkConfiguration.setSubnetMask(ipConfig.mask);
		networkConfiguration.setGateWay(ipConfig.gateway);

		getWiringDiagram().setModified(true);

		// With a device present, a DEVICE_UPDATE event is fired and the network drawing is marked
		// modified, so the network view picks up the new name and address.
		if (device != null) {
			DefaultNetworkEventManager.getInstance().processNetworkEvent(new DeviceEvent(device, NetworkEventType.DEVICE_UPDATE));
			NetworkProject.getInstance().getNetworkDrawingEditor().drawing().setModified(true);
		}

		if (ethernetPanel != null) {
			ethernetPanel.storeFieldContents();
		}

		storeDNSAddress();
	}

	private void storeDNSAddress() {
		String dnsAddress = dnsAddressSettingsPanel.getDNSAddress();

		// A null or empty DNS entry turns DNS off and stores "". Any other value turns DNS on and
		// stores it as entered.
		if (dnsAddress == null || dnsAddress.isEmpty()) {
			getWiringDiagram().getDrawingProperties().setDNSEnable(false);
			getWiringDiagram().getDrawingProperties().setDNSIPAddress("");
		} else {
			getWiringDiagram().getDrawingProperties().setDNSEnable(true);
			getWiringDiagram().getDrawingProperties().setDNSIPAddress(dnsAddress);
		}
	}

	public String getTitle() {
		return Language.getStringNoTilde("dialog.logoSetting.offline.general", "General");
	}

	/**
	 * Returns the title so anything that shows this panel through toString shows the localized
	 * page name.
	 */
	public String toString() {
		return getTitle();
	}

}
