/*
 * Swing settings panel that reads a controller's current network settings over a data-transfer
 * connection and lets the user assign a new IP configuration, device name and DNS address. The
 * constructor builds lazily created sub-panels stacked vertically: a disabled "current" section,
 * then new-IP, new-device-name and new-DNS sections, each with its own apply button whose listener
 * validates input before writing to the device. Whether the DNS and device-name parts are visible
 * depends on whether the hardware is a Logo8Update2 or Logo8Update4, taken from the drawing at
 * construction and from the connected hardware on load. Each device action fills the inherited fDT
 * from getDataTransfer and, in a finally block, closes its port and resets it to null, so fDT is
 * non-null only during one such call.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.comm.LogoDataTransferWrapper;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.dialog.AbstractOnlineSettingPanel;
import DE.allevel.ad.logo.dialog.SecurityWarningPanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.InputIPAddressPanel;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8Update2;
import DE.allevel.ad.logo.model.hardware.Logo8Update4;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class IPConfigurePanel extends AbstractOnlineSettingPanel {
	/**
	 * Null when the DeviceType constructor is used; then every hardware-based visibility check
	 * during construction is skipped and visibility is first set in loadFieldContents.
	 */
	private LogoDrawing fDrawing;

	protected InputIPAddressPanel newIpAddressPanel;
	protected InputIPAddressPanel currentIpAddressPanel;
	protected DNSAddressSettingsPanel newDNSAddressPanel;
	protected DNSAddressSettingsPanel currentDNSAddressPanel;

	protected JPanel currentAddressSettingPanel;
	protected LogoSettingTitlePanel fFramePanel;

	protected LogoSettingTitlePanel newIpAddressWraperPanel;
	protected LogoSettingTitlePanel newDNSAddressWraperPanel;

	protected JButton applyIpButton;
	protected JButton applyDNSButton;

	/* set device name related */
	protected DeviceNamePanel readDeviceNamePanel;
	protected LogoSettingTitlePanel newDeviceNameTitlePanel;
	protected DeviceNamePanel newDeviceNamePanel;
	protected JButton applyDeviceNameButton;

	public IPConfigurePanel(LogoDrawing fDrawing, String cType, String ip, String msk, String gateway) {
		super(cType, ip, msk, gateway);
		this.fDrawing = fDrawing;
		initComponents();
		// Runs after initComponents, so the lazy getter returns the already built current section
		// rather than a new one; disabling it recursively leaves those fields for display only,
		// though the check methods still validate the current IP.
		Util.setEnabledRecursive(getCurrentIpPanel(), false);
	}

	public IPConfigurePanel(String cType, String ip, String msk, String gateway, DeviceType deviceType) {
		super(cType, ip, msk, gateway, deviceType);
		initComponents();
		Util.setEnabledRecursive(getCurrentIpPanel(), false);
	}

	private void initComponents() {
		setLayout(new BorderLayout(0, 0));
		// Building all sections here matters because loadFieldContents, functionEnable and
		// functionDisable dereference the sub-panels and buttons without null checks.
		add(getContentPanel());
	}

	private Component getContentPanel() {
		final VerticalRasterPanel content = new VerticalRasterPanel();
		content.add(getCurrentIpPanel());
		content.add(getNewIpAddressWrapPanel());
		content.add(getNewDeviceNamePanel());
		content.add(getNewDNSAddressWrapPanel());
		// Must follow getNewDNSAddressWrapPanel, since it dereferences newDNSAddressWraperPanel,
		// which is null until that getter has run.
		updateDNSWraperPanelStatus();
		content.add(new SecurityWarningPanel());
		return content;
	}

	private LogoSettingTitlePanel getCurrentIpPanel() {
		if (fFramePanel == null) {
			fFramePanel = new LogoSettingTitlePanel("extra.ipConfigure.destinationIP", "Current IP Address", true);
			final HorizontalRasterPanel content = new HorizontalRasterPanel();
			content.addHorizontalRasterGap();
			content.add(getCurrentAddressPanel());
			fFramePanel.getContentPane().add(content);
		}
		return fFramePanel;
	}

	private LogoSettingTitlePanel getNewIpAddressWrapPanel() {
		if (newIpAddressWraperPanel == null) {
			newIpAddressWraperPanel = new LogoSettingTitlePanel("dialog.logoSetting.online.newIpAddr",
					"New IP settings", true);
			final VerticalRightRasterPanel content = new VerticalRightRasterPanel();
			content.add(getNewIpAddressPanel());
			applyIpButton = 
				new JButton(Language.getString("dialog.logoSetting.online.assignIpAddr", "Assign IP address"));
			// Eight raster units plus one pixel wide; the device-name and DNS buttons use the same
			// size so the three buttons line up.
			applyIpButton.setPreferredSize(
					new Dimension(RasterConstants.RASTER_SIZE * 8 + 1, RasterConstants.BUTTON_HEIGHT));
			applyIpButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					if (checkNewIpFieldContents()) {
						// The boolean result is not used here; setIPConfig reports success itself
						// through its own message box.
						IPConfigurePanel.this.setIPConfig();
					}
				}
			});
			content.add(applyIpButton);

			newIpAddressWraperPanel.getContentPane().add(content);
		}
		return newIpAddressWraperPanel;
	}

	private JPanel getNewIpAddressPanel() {
		if (newIpAddressPanel == null) {
			newIpAddressPanel = new InputIPAddressPanel(false);
			newIpAddressPanel.setCheckSubnetMaskEnabled(true);
		}
		return newIpAddressPanel;
	}

	private LogoSettingTitlePanel getNewDeviceNamePanel() {
		// new device name title panel
		if (newDeviceNameTitlePanel != null) {
			return newDeviceNameTitlePanel;
		}
		newDeviceNameTitlePanel = 
			new LogoSettingTitlePanel("dialog.logoSetting.online.new.devicename", "New Device Name", true);

		// new device name panel
		final VerticalRightRasterPanel content = new VerticalRightRasterPanel();
		newDeviceNamePanel = initDeviceNamePanel(true);
		content.add(newDeviceNamePanel);

		// apply device name button
		applyDeviceNameButton = 
			new JButton(Language.getString("dialog.logoSetting.online.assign.devicename", "Assign Device Name"));
		applyDeviceNameButton
			.setPreferredSize(new Dimension(1 + RasterConstants.RASTER_SIZE * 8, RasterConstants.BUTTON_HEIGHT));
		applyDeviceNameButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				if (checkNewDeviceNameFieldContents()) {
					IPConfigurePanel.this.setDeviceName();
				}
			}
		});
		content.add(applyDeviceNameButton);
		newDeviceNameTitlePanel.getContentPane().add(content);

		if (fDrawing != null) {
			// Without a drawing the section stays visible until loadFieldContents sets it from the
			// connected hardware.
			newDeviceNameTitlePanel.setVisible(fDrawing.getWiringDiagram().getHardware() instanceof Logo8Update4);
		}
		return newDeviceNameTitlePanel;
	}

	private LogoSettingTitlePanel getNewDNSAddressWrapPanel() {
		if (newDNSAddressWraperPanel == null) {
			newDNSAddressWraperPanel = 
				new LogoSettingTitlePanel("dialog.logoSetting.online.newDNSAddr", "New DNS settings", true);
			final VerticalRightRasterPanel content = new VerticalRightRasterPanel();
			content.add(getNewDNSPanel());
			applyDNSButton =
				new JButton(Language.getString("dialog.logoSetting.online.assignDNSAddr", "Assign DNS address"));
			applyDNSButton.setPreferredSize(
					new Dimension(1 + RasterConstants.RASTER_SIZE * 8, RasterConstants.BUTTON_HEIGHT));
			applyDNSButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					if (checkNewDNSFieldContents()) {
						// setDNSConfig returns true whenever it gets past all early exits without
						// an exception, so the success message follows any such run.
						final boolean setDNSSuccess = IPConfigurePanel.this.setDNSConfig();
						if (setDNSSuccess) {
							new LogoError(null, "extra.ipConfigure.setDNSSuccess", 
									"Assign DNS address succeeded.", JOptionPane.INFORMATION_MESSAGE, LogoError.OK).display();
						}
					}
				}
			});

			content.add(applyDNSButton);
			newDNSAddressWraperPanel.getContentPane().add(content);
		}
		return newDNSAddressWraperPanel;
	}

	private JPanel getNewDNSPanel() {
		if (newDNSAddressPanel == null) {
			newDNSAddressPanel = new DNSAddressSettingsPanel();
		}
		return newDNSAddressPanel;
	}

	private JPanel getCurrentAddressPanel() {
		if (currentAddressSettingPanel == null) {
			// Holds the read-back IP, device name and DNS panels; the name panel is created
			// non-editable via initDeviceNamePanel(false).
			currentAddressSettingPanel = new VerticalRasterPanel();

			currentIpAddressPanel = new InputIPAddressPanel(false);
			currentAddressSettingPanel.add(currentIpAddressPanel);

			// device name panel
			readDeviceNamePanel = initDeviceNamePanel(false);
			currentAddressSettingPanel.add(readDeviceNamePanel);

			// DNS settings panel
			currentDNSAddressPanel = new DNSAddressSettingsPanel();
			if (fDrawing != null) {
				// The current DNS display is shown only for a Logo8Update2 drawing, matching the
				// rule applied again in loadFieldContents.
				currentDNSAddressPanel.setVisible(fDrawing.getWiringDiagram().getHardware() instanceof Logo8Update2);
			}
			currentAddressSettingPanel.add(currentDNSAddressPanel);
		}
		return currentAddressSettingPanel;
	}

	/**
	 * Shared by the current (non-editable) and new (editable) name panels so both follow the same
	 * Logo8Update4 visibility rule.
	 */
	private DeviceNamePanel initDeviceNamePanel(boolean isEditable) {
		DeviceNamePanel deviceName = new DeviceNamePanel(isEditable);
		if (fDrawing != null) {
			deviceName.setVisible(fDrawing.getWiringDiagram().getHardware() instanceof Logo8Update4);
		}
		return deviceName;
	}

	@Override
	public String getTitle() {
		return Language.getStringNoTilde("tool.ipConfigurePanel.title", "Configure IP Address");
	}

	@Override
	public String toString() {
		return Language.getStringNoTilde("dialog.logoSetting.online.assignIpAddr", "Assign IP address");
	}

	@Override
	public void loadFieldContents() throws ProgramException {
		try {
			fDT = getDataTransfer();
			if (fDT == null) {
				return;
			}

			final Hardware hw = fDT.getHardware();
			if (hw.supports("supportNetwork")) {
				functionEnable();
				try {
					// The cast assumes network-capable hardware is a Logo7; otherwise the
					// ClassCastException lands in the inner catch and is only printed.
					final TCPSettingPanel.IPConfig config = ((Logo7) fDT.getHardware()).getIPConfig(fDT);
					currentIpAddressPanel.setIPConfig(config);

					newDNSAddressWraperPanel.setVisible(hw instanceof Logo8Update2);
					newDNSAddressPanel.setVisible(hw instanceof Logo8Update2);
					currentDNSAddressPanel.setVisible(hw instanceof Logo8Update2);

					// read device name
					readDeviceNamePanel.setVisible(hw instanceof Logo8Update4);
					newDeviceNamePanel.setVisible(hw instanceof Logo8Update4);
					newDeviceNameTitlePanel.setVisible(hw instanceof Logo8Update4);
					// isVisible was just set from the hardware type, so the name is read only for
					// Logo8Update4 hardware reached through a TcpLogo8DataTransfer.
					if (readDeviceNamePanel.isVisible() && fDT instanceof TcpLogo8DataTransfer) {
						// read device name
						TcpLogo8DataTransfer tcpLogo8DataTransfer = (TcpLogo8DataTransfer) fDT;
						// String.trim drops leading and trailing characters up to U+0020, which
						// includes NUL bytes padding a fixed-length name.
						final String deviceNmae = tcpLogo8DataTransfer.getDeviceName().trim();
						readDeviceNamePanel.setDeviceName(deviceNmae);
					}

					if (hw instanceof Logo8Update2) {
						LogoDataTransferWrapper dataTransferWrapper = new LogoDataTransferWrapper(fDT);
						currentDNSAddressPanel.setDNSAddress(dataTransferWrapper.getDNSServerAddress());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				functionDisable();
				new LogoError(
					null,
					"extra.ipConfigure.doNotSupportNetworkFunction",
					"The connected BM does not support network function.",
					JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			}
		} catch (ExceptionAlreadyHandledException e) {
			// Converts the already handled exception into the ProgramException this override
			// declares, so callers see the declared type.
			throw new ProgramException();
		} finally {
			// Runs after the early return too, but fDT is null there, so no port is closed.
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}
	}

	@Override
	public boolean checkFieldContents() {
		// Always true; validation happens per button in the three check methods below.
		return true;
	}

	private boolean checkNewIpFieldContents() {
		// Every check runs even after an earlier one fails, so each panel's own check is invoked
		// on each click.
		boolean result = true;
		if (!newIpAddressPanel.checkFieldContents()) {
			result = false;
		}
		if (!fConnectionType.equals("SerialPortType") && (!fConnectionType.equals("DynDNSType"))) {
			// check for current ip address, only valid for non serial connection and non Dyndns connection
			if (!currentIpAddressPanel.checkFieldContents()) {
				result = false;
			}
		}

		return result;
	}

	private boolean checkNewDeviceNameFieldContents() {
		boolean result = true;
		// new device name
		if (!newDeviceNamePanel.checkFieldContents()) {
			result = false;
		}
		// current ip address
		if ((!fConnectionType.equals("SerialPortType")) && (!fConnectionType.equals("DynDNSType"))) {
			if (!currentIpAddressPanel.checkFieldContents()) {
				result = false;
			}
		}

		return result;
	}

	private boolean checkNewDNSFieldContents() {
		boolean result = true;
		if (!newDNSAddressPanel.checkFieldContents()) {
			result = false;
		}

		if (!fConnectionType.equals("SerialPortType") && (!fConnectionType.equals("DynDNSType"))) {
			// check for current ip address, only valid for non serial connection and non Dyndns connection
			if (!currentIpAddressPanel.checkFieldContents()) {
				result = false;
			}
		}

		return result;
	}

	@Override
	public void storeFieldContents() {
		// Only delegates; nothing of this panel's new values is stored.
		super.storeFieldContents();
	}

	/**
	 * Order of steps: get and refresh the transfer, require "supportNetwork", ask whether
	 * transmission is possible, write, then report. A null transfer or refused transmission throws
	 * ExceptionAlreadyHandledException, which the generic catch turns into false like any other
	 * failure.
	 */
	protected boolean setIPConfig() {
		try {
			fDT = getDataTransfer();
			if (null == fDT) {
				throw new ExceptionAlreadyHandledException();
			}

			if (!refreshDataTransfer(fDT)) {
				return false;
			}

			if (!fDT.getHardware().supports("supportNetwork")) {
				new LogoError(
					null,
					"extra.ipConfigure.doNotSupportNetworkFunction",
					"The connected BM does not support network function.",
					JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				return false;
			}

			if (!fDT.isTransmissionPossible((JComponent) getParent())) {
				throw new ExceptionAlreadyHandledException();
			}

			final TCPSettingPanel.IPConfig config = newIpAddressPanel.getIPConfig();
			Hardware hw = fDT.getHardware();
			((Logo7) hw).setIPConfig(fDT, config, true);

			new LogoError(
				this,
				"extra.ipConfigure.successful",
				"IP configured successfully.",
				JOptionPane.INFORMATION_MESSAGE).display();

			// Runs only after a successful write, so the display and the inherited socket address
			// fields then hold the newly assigned values.
			updateIPConfigInPanel(config);
		} catch (Exception e) {
			return false;
		} finally {
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}

		return true;
	}

	private boolean setDNSConfig() {
		try {
			fDT = getDataTransfer();
			if (null == fDT) {
				throw new ExceptionAlreadyHandledException();
			}

			if (!refreshDataTransfer(fDT)) {
				return false;
			}

			if (!fDT.getHardware().supports("supportNetwork")) {
				new LogoError(
					null,
					"extra.ipConfigure.doNotSupportNetworkFunction",
					"The connected BM does not support network function.",
					JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				return false;
			}

			if (!fDT.isTransmissionPossible((JComponent) getParent())) {
				throw new ExceptionAlreadyHandledException();
			}

			Hardware hw = fDT.getHardware();
			// Only Logo8Update2 hardware receives the DNS write; the current DNS display at the
			// next line is updated in either case.
			if (hw instanceof Logo8Update2) {
				LogoDataTransferWrapper dataTransferWrapper = new LogoDataTransferWrapper(fDT);
				dataTransferWrapper.setDNSServerAddress(this.newDNSAddressPanel.getDNSAddress());	
			}
			this.currentDNSAddressPanel.setDNSAddress(this.newDNSAddressPanel.getDNSAddress());	
		} catch (Exception e) {
			return false;
		} finally {
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}

		return true;
	}

	/**
	 * Unlike the IP and DNS paths there is no "supportNetwork" check; a transfer that is not a
	 * TcpLogo8DataTransfer fails the cast and returns false. The return value reflects only
	 * exceptions, while the device's own result decides whether the current name display is
	 * updated.
	 */
	private boolean setDeviceName() {
		try {
			fDT = getDataTransfer();
			if (null == fDT) {
				throw new ExceptionAlreadyHandledException();
			}

			if (!refreshDataTransfer(fDT)) {
				return false;
			}

			if (!fDT.isTransmissionPossible((JComponent) getParent())) {
				throw new ExceptionAlreadyHandledException();
			}

			final String newDeviceName = newDeviceNamePanel.getDeviceName();
			final byte[] deviceNameBytes = getDeviceNameBytes(newDeviceName);
			TcpLogo8DataTransfer tcpLogo8Transfer = (TcpLogo8DataTransfer) fDT;
			boolean result = tcpLogo8Transfer.setDeviceName(deviceNameBytes);

			if (result) {
				// update the device name on current device name panel
				readDeviceNamePanel.setDeviceName(newDeviceName);
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}

		return true;
	}

	private byte[] getDeviceNameBytes(String deviceName) {
		// Always returns a zero-filled 200-byte buffer; null or empty input gives 200 zeros, and
		// "Plant1" gives its 6 UTF-8 bytes followed by 194 zeros.
		byte[] deviceName200Bytes = new byte[200];
		if (deviceName == null || deviceName.isEmpty()) {
			return deviceName200Bytes;
		}

		try {
			// "UTF8" is an accepted Java alias of UTF-8; non-ASCII characters take several bytes,
			// e.g. "ä" takes 2. An encoded name longer than 200 bytes makes arraycopy throw
			// IndexOutOfBoundsException, which setDeviceName's catch turns into false.
			final byte[] deviceNameBytes = deviceName.getBytes("UTF8");
			System.arraycopy(deviceNameBytes, 0, deviceName200Bytes, 0, deviceNameBytes.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return deviceName200Bytes;
	}

	protected void updateIPConfigInPanel(TCPSettingPanel.IPConfig config) {
		currentIpAddressPanel.setIPConfig(config);

		// Copies the new addresses into the inherited fields so later reads of them match what was
		// just written.
		fSocketIpAddr = config.ip;
		fSocketMskAddr = config.mask;
		fGatewayAddr = config.gateway;
	}

	@Override
	public boolean functionDisable() {
		applyIpButton.setEnabled(false);

		currentIpAddressPanel.getfIPAddressJTextField().setIP("");
		currentIpAddressPanel.getfSubnetMaskJTextField().setIP("");
		currentDNSAddressPanel.setDNSAddress("");

		newIpAddressPanel.getfIPAddressJTextField().setEnabled(false);
		newIpAddressPanel.getfSubnetMaskJTextField().setEnabled(false);
		newIpAddressPanel.getfGatewayJTextField().setEnabled(false);
		newDNSAddressWraperPanel.setVisible(false);
		return true;
	}

	@Override
	public boolean functionEnable() {
		applyIpButton.setEnabled(true);

		newIpAddressPanel.getfIPAddressJTextField().setEnabled(true);
		newIpAddressPanel.getfSubnetMaskJTextField().setEnabled(true);
		newIpAddressPanel.getfGatewayJTextField().setEnabled(true);
		newDNSAddressPanel.setEnabled(true);
		return true;
	}

	/**
	 * Can only hide the DNS section, never show it; with no drawing it changes nothing and
	 * visibility is left to loadFieldContents.
	 */
	private void updateDNSWraperPanelStatus() {
		if (fDrawing != null) {
			final Hardware hardware = fDrawing.getWiringDiagram().getHardware();
			if (!(hardware instanceof Logo8Update2)) {
				newDNSAddressWraperPanel.setVisible(false);
			}
		}
	}

}
