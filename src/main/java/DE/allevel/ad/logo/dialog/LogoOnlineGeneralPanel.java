/*
 * Online settings page that reads the firmware version from the connected device and shows it in a
 * read-only field. loadFieldContents opens the data transfer, reads the hardware and, if it
 * supports this, the version. It always closes the port afterwards, then logs the version or shows
 * a failure warning. Both functionDisable and functionEnable return false.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.model.device.DeviceType;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LogoOnlineGeneralPanel extends AbstractOnlineSettingPanel {

	protected JTextField fFirmwareVer;

	/**
	 * Capability key passed to Hardware.supports to decide whether the firmware version can be
	 * read.
	 */
	public static final String SUP_SHOW_FW_VERSION = "supportShowFWVersion";

	public LogoOnlineGeneralPanel(String cType, String ip, String msk) {
		super(cType, ip, msk);
		initComponents();
	}

	public LogoOnlineGeneralPanel(String cType, String ip, String msk, DeviceType deviceType) {
		super(cType, ip, msk, deviceType);
		initComponents();
	}

	private void initComponents() {
		setLayout(new BorderLayout(0, 0));
		this.add(getGeneralPanel());
	}

	private JPanel getGeneralPanel() {
		LogoSettingTitlePanel generalPanel = new LogoSettingTitlePanel("dialog.logoSetting.online.general", "General", true);
		HorizontalRasterPanel content = new HorizontalRasterPanel();
		JLabel firmwareVerLbl = new JLabel(Language.getString("dialog.logoSetting.online.general.firmwareVer", "Firmware version:"));
		fFirmwareVer = new JTextField();
		fFirmwareVer.setPreferredSize(new Dimension(11 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
		fFirmwareVer.setEditable(false);

		content.add(firmwareVerLbl);
		content.add(fFirmwareVer);
		generalPanel.getContentPane().add(content);
		return generalPanel;
	}

	public void loadFieldContents() throws ProgramException {

		String FWVersion = null;
		String IPAddr = "";
		String HWName = "";

		// The field is cleared first so a failed read never leaves an earlier version on screen.
		fFirmwareVer.setText("");
		
		try {
			fDT = getDataTransfer();
			if (null == fDT) {
				// A missing data transfer is turned into an exception so the catch and finally
				// below handle it like any other failure.
				throw new ExceptionAlreadyHandledException();
			}
			Hardware hw = fDT.getHardware();

			HWName = hw.getLocalizedName(true);
			
			// Only Logo7 hardware adds " @" and the remote address to the log line.
			if (hw instanceof Logo7) {
				IPAddr = " @" + fDT.getRemoteAddress();
			}

			if (hw.supports(SUP_SHOW_FW_VERSION)) {
				FWVersion = fDT.getFWVersion();
				String[] strs = FWVersion.split("\\.");
				FWVersion = strs[0] + "." + strs[1] + "." + strs[2];
				fFirmwareVer.setText(FWVersion);
			} else {
				// Unsupported hardware gets this warning, and since FWVersion stays null, the
				// "read failed" warning below is shown as well.
				new LogoError(this, "extra.supportShowFWVersion.notAvailable", "Function not available", new String[] { HWName }, JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			}
		} catch (Exception ex) {
			// ignore
		} finally {
			// The port is closed and fDT cleared on every path, including after an exception.
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}
		
		// 尝试写日志.
		if (FWVersion != null) {
			// The log line is the localized title, then hardware name, version and, for Logo7, the
			// address.
			Log.println(Language.getString("extra.supportShowFWVersion.versionTitle", "FW version") + ": " + HWName + " " + FWVersion + IPAddr);
		} else {
			new LogoError(this, "extra.supportShowFWVersion.failed", "Read FW version failed.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
		}
		
	}

	public String getTitle() {
		return Language.getStringNoTilde("extra.showVersion", "FW Version");
	}

	public String toString() {
		return getTitle();
	}

	/**
	 * Both function switches report false for this page.
	 */
	public boolean functionDisable() {
		return false;
	}

	public boolean functionEnable() {
		return false;
	}

}
