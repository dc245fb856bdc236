/*
 * Reads a connected device's firmware version and shows it in a read-only field. loadFieldContents
 * opens a data transfer through the inherited getDataTransfer, asks the hardware whether it
 * supports showing the version, and reads the version if so. The port is closed in a finally
 * block. Afterwards the version is logged, or a failure error is shown.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The logo! online general setting
 */
public class LogoOnlineGeneralPanel extends AbstractOnlineSettingPanel {

	// version
	private JTextField fFirmwareVer;
	
	/**
	 * This feature key is passed to Hardware.supports to ask whether the device can report its
	 * firmware version.
	 */
	public static final String SUP_SHOW_FW_VERSION = "supportShowFWVersion";
	
	/**
	 * @param cType
	 *            connection type
	 * @param ip
	 *            IP address
	 * @param msk
	 *            subnet mask
	 */
	public LogoOnlineGeneralPanel(String cType, String ip, String msk) {
		// Connection type, IP address and subnet mask are handed to the superclass, which uses
		// them to open the data transfer.
		super(cType, ip, msk);
		initComponents();
	}


	private void initComponents() {
		setLayout(new BorderLayout(0, 0));
		add(getGeneralPanel());
	}

	private JPanel getGeneralPanel() {
		LogoSettingTitlePanel generalPanel = new LogoSettingTitlePanel(
				"dialog.logoSetting.online.general", "General", true);
		HorizontalRasterPanel content = new HorizontalRasterPanel();
		JLabel firmwareVerLbl = new JLabel(Language.getString(
				"dialog.logoSetting.online.general.firmwareVer", "Firmware version:"));
		fFirmwareVer = new JTextField();
		fFirmwareVer.setPreferredSize(new Dimension(264, 20));
		fFirmwareVer.setEditable(false);
		content.add(firmwareVerLbl);
		content.add(fFirmwareVer);
		generalPanel.getContentPane().add(content);
		return generalPanel;
	}

	/**
	 * Any exception, including the one thrown when no transfer is available, leaves FWVersion null
	 * and leads to the failure error below.
	 */
	public void loadFieldContents() throws ProgramException {
		String FWVersion = null;
		String IPAddr = "";
		String HWName = "";

		// The field is cleared first so that a version from an earlier load is not left showing
		// after a failed read.
		fFirmwareVer.setText("");
		
		try {
			fDT = getDataTransfer();
			if (null == fDT) {
				throw new ExceptionAlreadyHandledException();
			}
			Hardware hw = fDT.getHardware();
			HWName = hw.getLocalizedName(true);
			// Only Logo7 hardware adds an " @" plus remote address suffix, and the suffix appears
			// only in the log line.
			if (hw instanceof Logo7) {
				IPAddr = " @" + fDT.getRemoteAddress();
			}
			if (hw.supports(SUP_SHOW_FW_VERSION)) {
				FWVersion = fDT.getFWVersion();
				fFirmwareVer.setText(HWName + " " + FWVersion);
			} else {
				// On hardware without the feature, FWVersion stays null, so the user sees this
				// message and then the read failure message as well.
				new LogoError(this, "extra.supportShowFWVersion.notAvailable",
						"Function not available", new String[] { HWName },
						2, 0).display();
			}
		} catch (Exception e) {
			// ignored; the port is closed below and a missing version is reported
		} finally {
			// fDT is reset to null after closing, so the inherited field does not keep a closed
			// transfer.
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}

		// The logged line has the form "FW version: <hardware name> <version>", with " @<address>"
		// appended for Logo7.
		if (FWVersion != null) {
			Log.println(Language.getString("extra.supportShowFWVersion.versionTitle",
					"FW version")
					+ ": "
					+ HWName
					+ " "
					+ FWVersion
					+ IPAddr);
		} else {
			new LogoError(this, "extra.supportShowFWVersion.failed",
					"Read FW version failed.", 2, 0).display();
		}

	}

	public String getTitle() {
		return Language.getStringNoTilde("extra.showVersion",
				"FW Version");
	}

	public String toString() {
		return getTitle();
	}


	@Override
	public boolean functionDisable() {
		// Both function hooks return false for this panel.
		return false;
	}


	@Override
	public boolean functionEnable() {
		return false;
	}

}
