/*
 * Builds a panel with a confirmation label, a target device panel and a Clear button that erases
 * the user program and password on a connected device. loadFieldContents opens a data transfer,
 * asks the hardware whether it supports the clear extension, and then either disables the whole
 * panel or enables the button. A click runs storeFieldContents only after the inherited
 * checkChanged and checkFieldContents both pass. storeFieldContents refuses slave-mode devices,
 * checks support and whether transmission is possible, calls clearProgram and reports the outcome.
 * Both methods share the inherited fDT field: each opens it, and each closes it and sets it to
 * null in its finally block.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Online setting panel to clear the user program and password of the device.
 */
public class ClearProgPwdPanel extends AbstractOnlineSettingPanel {
	
	 /** firmware support supportClearUserProgram extension. */
    public static final String SUP_CLEAR_PROG             = "supportClearUserProgram";

	/**
	 * Enabled by functionEnable and disabled by functionDisable, so whether it can be clicked
	 * follows the hardware check in loadFieldContents.
	 */
	private JButton clearButton;

    /**
     * Shows the device IP address without a port; functionEnable fills it and functionDisable
     * clears it to an empty string.
     */
    private TargetDevicePanel targetDevicePanel;

	/**
	 * Constructor
	 * 
	 * @param cType
	 *            connection type
	 * @param ip
	 *            IP address
	 * @param msk
	 *            network mask
	 */
	public ClearProgPwdPanel(String cType, String ip, String msk) {
		super(cType, ip, msk);
		initComponents();
	}

	/**
	 * Build GUI
	 */
	private void initComponents() {
		LogoSettingTitlePanel panel = new LogoSettingTitlePanel("dialog.logoSetting.online.clrProAndPwd",
				"Clear program and password", true);
		VerticalRasterPanel content = new VerticalRasterPanel();
		JLabel label = new JLabel(Language.getString("extra.clearProg.comfirm", "Are you sure?"));
		content.add(label);

        targetDevicePanel = new TargetDevicePanel();
        content.add(targetDevicePanel);
        
		HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
		btnPanel.addHorizontalRasterGaps(10);
		clearButton = new JButton(Language.getString("extra.clearProg.clear", "Clear"));
		// Width is three raster cells plus one pixel, and height is the standard button height.
		clearButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3 + 1, RasterConstants.BUTTON_HEIGHT));
		clearButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The checks are nested, so checkFieldContents is not called when checkChanged
				// returns false, and the clear runs only when both return true.
				if (checkChanged()) {
					if (checkFieldContents()) {
						storeFieldContents();
					}
				}
			}
		});
		btnPanel.add(clearButton);
		content.add(btnPanel);
		panel.getContentPane().add(content);
		add(panel);
	}

	@Override
	public void loadFieldContents() throws ProgramException {
		super.loadFieldContents();
		// get hardware information to check if the device supports the specified extension.
		try {
			// Each operation opens its own transfer in fDT; the finally block closes the port and
			// resets fDT so no connection stays open between calls.
			fDT = getDataTransfer();
			if (null == fDT) {
				// Here this exception is swallowed by the general catch below, and the panel stays
				// as it is.
				throw new ExceptionAlreadyHandledException();
			}
			Hardware hw = fDT.getHardware();
			// Without the extension the whole panel is disabled recursively and the user is told
			// the function is missing for the named hardware.
			if (!hw.supports(SUP_CLEAR_PROG)) {
				Util.setEnabledRecursive(this, false);
				JOptionPane.showMessageDialog(this, Language.getString("extra.clearProg.notAvailable", "Function not available", hw.getLocalizedName(false)));
			} else {
			    // now the button and others can be used.
	            functionEnable();
			}
		} catch (Exception e) {
			// errors are ignored, the panel stays as it is.
		} finally {
			// This runs after success, after an exception and after the swallowed error alike; a
			// null fDT means nothing was opened.
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}
	}

	@Override
	public void storeFieldContents() {
		// Stays false unless clearProg runs and returns true, so unsupported hardware and an
		// impossible transmission both end in the failure message.
		boolean result = false;
		try {
			fDT = getDataTransfer();
			if (null == fDT) {
				// Caught by its own empty handler below, so no failure dialog is shown when no
				// transfer could be obtained.
				throw new ExceptionAlreadyHandledException();
			}
			
			// This check comes before the hardware query. The return still runs the finally block,
			// so the port is closed, and neither the success nor the failure message is shown.
			if (isSlaveMode(fDT)) {
			    JOptionPane.showMessageDialog(this, Language.getString("extra.clearProg.slave", "The BM is Slave mode, can not clear program and password!"));
			    return;
			}
			
			Hardware hw = fDT.getHardware();
			if (hw.supports(SUP_CLEAR_PROG)) {
			    if (fDT.isTransmissionPossible(this)) {
	                // can clear the program/password
	                result = clearProg(fDT);
	            }
			} else {
				JOptionPane.showMessageDialog(this, Language.getString("extra.clearProg.notAvailable", "Function not available", hw.getLocalizedName(false)));
			}
			if (result) {
				(new LogoError(this, "extra.clearProg.succeed", "Clear user program ok.", JOptionPane.INFORMATION_MESSAGE)).display();
			} else {
				(new LogoError(this, "extra.clearProg.failed", "Failed to clear user program.")).display();
			}
		} catch (ExceptionAlreadyHandledException e) {
		} catch (Exception e) {
			(new LogoError(this, "extra.clearProg.failed", "Failed to clear user program.")).display();
		} finally {
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}
	}

	/**
	 * clear the user program/password.
	 */
	private boolean clearProg(DataTransfer dt) throws TransmissionFailedException {
		return dt.clearProgram();
	}

	/**
	 * Only a TcpLogo8DataTransfer can report slave mode; any other transfer type gives false.
	 */
	private boolean isSlaveMode(DataTransfer dt) throws TransmissionFailedException {
        boolean result = false;
        if (dt instanceof TcpLogo8DataTransfer) {
            int bmMode = ((TcpLogo8DataTransfer) dt).checkMasterSlaveMode();
            if (bmMode == Logo.SLAVE_DT_FLAG) {
                result = true;
            }
        }
        return result;
    }
	
	@Override
	public String getTitle() {
		// The title is the same key as the title panel, without a tilde. toString returns it, so
		// lists that show this panel display the title.
		return Language.getStringNoTilde("dialog.logoSetting.online.clrProAndPwd", "Clear program and password");
	}

	@Override
	public String toString() {
		return getTitle();
	}
	
	@Override
	public boolean functionDisable() {
	    clearButton.setEnabled(false);
	    targetDevicePanel.setIpAddr("");
	    return true;
	}
	
	@Override
	public boolean functionEnable() {
	    clearButton.setEnabled(true);
        String ip = handleIpTxt(fSocketIpAddr);
        targetDevicePanel.setIpAddr(ip); 
        return true;
	}
	
	private String handleIpTxt(String originalIp) {
		String ip = originalIp;	
		if (originalIp.contains(":")) {
			int index = originalIp.indexOf(":");
			ip = originalIp.substring(0, index).trim();	
		}
		return ip;
	}
}
