/*
 * A settings page that clears the user program and password on a connected device.
 * loadFieldContents opens a transfer with getDataTransfer and checks whether the hardware supports
 * SUP_CLEAR_PROG. If it does not, the whole panel is disabled and a message is shown; if it does,
 * the button is enabled and the target address is displayed. Clicking Clear runs the inherited
 * checks and then storeFieldContents, which opens the transfer again, sends the clear and reports
 * the result. Both methods share the inherited fDT field, and each one closes and nulls it in its
 * finally block.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.Hardware;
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

public class ClearProgPwdPanel extends AbstractOnlineSettingPanel {
    /**
     * Capability key that load and store both pass to Hardware.supports; hardware without it gets
     * the "not available" message instead of the clear.
     */
    public static final String SUP_CLEAR_PROG = "supportClearUserProgram";

    private JButton clearButton;

    /**
     * Shows where the clear will go: functionEnable fills it from the socket address with
     * everything from ':' on removed, and functionDisable blanks it.
     */
    private TargetDevicePanel targetDevicePanel;

    public ClearProgPwdPanel(String cType, String ip, String msk) {
        super(cType, ip, msk);
        initComponents();
    }

    private void initComponents() {
        LogoSettingTitlePanel titleUIPanel = new LogoSettingTitlePanel("dialog.logoSetting.online.clrProAndPwd", "Clear program and password", true);
        VerticalRasterPanel contentPanel = new VerticalRasterPanel();
        JLabel content = new JLabel(Language.getString("extra.clearProg.comfirm",
                "Are you sure?"));
        contentPanel.add(content);

        this.targetDevicePanel = new TargetDevicePanel();
        contentPanel.add(targetDevicePanel);

        HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
        btnPanel.addHorizontalRasterGaps(10);

        clearButton = new JButton(Language.getString(
                "extra.clearProg.clear", "Clear"));
        // Three raster cells wide plus one pixel, the same size ClockSyncEMPanel gives its Apply
        // button.
        clearButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3 + 1,
                RasterConstants.BUTTON_HEIGHT));
        clearButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The clear is sent only when checkChanged and checkFieldContents both return
                // true; if either returns false, the click does nothing.
                if (checkChanged()) {
                    if (checkFieldContents()) {
                        storeFieldContents();
                    }
                }

            }

        });
        btnPanel.add(clearButton);
        contentPanel.add(btnPanel);
        titleUIPanel.getContentPane().add(contentPanel);

        add(titleUIPanel);
    }

    @Override
    public void loadFieldContents() throws ProgramException {
        super.loadFieldContents();
        try {
            // fDT is the inherited shared field; the finally below closes it and resets it to
            // null, so every load opens its own connection.
            fDT = getDataTransfer();

            if (null == fDT) {
                // This is caught by the catch below, so a missing transfer ends the load without
                // changing the panel's enabled state.
                throw new ExceptionAlreadyHandledException();
            }

            Hardware hw = fDT.getHardware();
            if (!hw.supports(ClearProgPwdPanel.SUP_CLEAR_PROG)) {
                // Disables every child component, not just the Clear button, before the message is
                // shown.
                Util.setEnabledRecursive(this, false);
                JOptionPane.showMessageDialog(this, Language.getString(
                        "extra.clearProg.notAvailable", "Function not available", hw.getLocalizedName(false)));
            } else {
                functionEnable();
            }
        } catch (Exception e) {
        } finally {
            // Runs on every exit, including exceptions, so the port is never left open after a
            // load.
            if (fDT != null) {
                fDT.closePort();
                fDT = null;
            }
        }
    }

    @Override
    public void storeFieldContents() {
        // Stays false unless clearProgram returns true, so unsupported hardware or a refused
        // transmission also ends in the failure message; unsupported hardware shows both the "not
        // available" message and the failure message.
        boolean result = false;
        try {
            fDT = getDataTransfer();

            if (null == fDT) {
                throw new ExceptionAlreadyHandledException();
            }

            Hardware hw = fDT.getHardware();

            if (hw.supports(ClearProgPwdPanel.SUP_CLEAR_PROG)) {
                // When isTransmissionPossible returns false, nothing is sent and the failure
                // message follows.
                if (fDT.isTransmissionPossible(this)) {
                    result = clearProg(fDT);
                }
            } else {
                JOptionPane.showMessageDialog(this, Language.getString(
                        "extra.clearProg.notAvailable", "Function not available", hw.getLocalizedName(false)));
            }
            if (result) {
                new LogoError(this, "extra.clearProg.succeed", "Clear user program ok.", JOptionPane.INFORMATION_MESSAGE).display();
            } else {
                new LogoError(this, "extra.clearProg.failed", "Failed to clear user program.").display();
            }
        } catch (Exception e) {
        } finally {
            // Closes the port after the result dialog, whether the clear succeeded, failed or
            // threw.
            if (fDT != null) {
                fDT.closePort();
                fDT = null;
            }
        }
    }

    private boolean clearProg(DataTransfer dt) throws TransmissionFailedException {
        return dt.clearProgram();
    }

    @Override
    public String getTitle() {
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
        // A socket address in the form "host:port" is shown as "host".
        String ip = handleIpTxt(fSocketIpAddr);
        targetDevicePanel.setIpAddr(ip);
        return true;
    }

    // Cuts off anything from the first ':' on (e.g. a port suffix).
    private String handleIpTxt(String originalIp) {
        String ip = originalIp;
        // Without a ':' the text is returned unchanged and untrimmed; a null argument throws
        // NullPointerException from contains.
        if (originalIp.contains(":")) {
            int index = originalIp.indexOf(":");
            ip = originalIp.substring(0, index).trim();
        }
        return ip;
    }

}
