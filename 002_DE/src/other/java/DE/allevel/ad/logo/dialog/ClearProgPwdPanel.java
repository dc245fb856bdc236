/*
 * Provides the online settings page that clears the user program and password on a connected
 * device. Building the panel wires a Clear button whose handler runs the inherited checkChanged
 * and checkFieldContents checks before storeFieldContents sends the clear command. Both
 * loadFieldContents and storeFieldContents open a connection through getDataTransfer into the
 * inherited fDT field, ask the device's Hardware whether it supports the clear feature, and then
 * close and null fDT in a finally block, so no port stays open between calls. functionEnable and
 * functionDisable toggle the button and show or blank the target IP address.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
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
     * Feature key passed to Hardware.supports by both loading and storing. A device without it
     * gets the panel disabled on load and a notice on store.
     */
    public final static String SUP_CLEAR_PROG = "supportClearUserProgram";
    private JButton clearButton;
    private TargetDevicePanel targetDevicePanel;

    public ClearProgPwdPanel(String cType, String selNodeIP, String targetSubnetMask) {
        super(cType, selNodeIP, targetSubnetMask);
        initComponents();
    }

    private void initComponents() {
        LogoSettingTitlePanel panel = new LogoSettingTitlePanel(
                "dialog.logoSetting.online.clrProAndPwd",
                "Clear program and password", true);

        VerticalRasterPanel content = new VerticalRasterPanel();

        JLabel label = new JLabel(Language.getString("extra.clearProg.comfirm",
                "Are you sure?"));

        content.add(label);

        targetDevicePanel = new AbstractOnlineSettingPanel.TargetDevicePanel();
        content.add(targetDevicePanel);

        HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
        btnPanel.addHorizontalRasterGaps(10);

        clearButton = new JButton(Language.getString("extra.clearProg.clear",
                "Clear"));
        clearButton.setPreferredSize(new Dimension(73, 22));
        clearButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The && short-circuits, so checkFieldContents runs only when checkChanged returns
                // true, and nothing is sent unless both pass.
                boolean chk = checkChanged();
                chk = chk && checkFieldContents();
                if (chk)
                    storeFieldContents();
            }
        });
        btnPanel.add(clearButton);
        content.add(btnPanel);

        panel.getContentPane().add(content);
        add(panel);
    }

    public void loadFieldContents() throws ProgramException {
        // The superclass load runs first, before any connection is opened here.
        super.loadFieldContents();
        try {
            fDT = getDataTransfer();
            if (null == fDT) {
                // A null transfer jumps to the catch below, which returns quietly; the finally
                // then has nothing to close.
                throw new ExceptionAlreadyHandledException();
            }
            Hardware hw = fDT.getHardware();
            if (!hw.supports(SUP_CLEAR_PROG)) {
                // Disables every child component, the Clear button included, so an unsupported
                // clear can't be triggered; functionEnable is skipped in this branch.
                Util.setEnabledRecursive(this, false);
                JOptionPane.showMessageDialog(this, Language.getString(
                        "extra.clearProg.notAvailable",
                        "Function not available", hw
                                .getLocalizedName(false)));
            } else {
                functionEnable();
            }
        } catch (Exception e) {
            // Any failure, including a transmission error or a missing connection, ends loading
            // without an error dialog, and the finally still closes the port.
            return;
        } finally {
            // Runs on every exit path, so the port opened above is released and fDT doesn't keep a
            // closed connection for the next call.
            if (fDT != null) {
                fDT.closePort();
                fDT = null;
            }
        }
    }

    public void storeFieldContents() {
        // Starts false, so when the device lacks the feature or isTransmissionPossible returns
        // false, the failure message below is shown.
        boolean result = false;
        try {
            fDT = getDataTransfer();
            if (null == fDT) {
                throw new ExceptionAlreadyHandledException();
            }
            Hardware hw = fDT.getHardware();
            if (hw.supports(SUP_CLEAR_PROG)) {
                // clearProg is reached only when isTransmissionPossible approves the connection
                // for this panel.
                if (fDT.isTransmissionPossible(this))
                    result = clearProg(fDT);
            } else {
                JOptionPane.showMessageDialog(this, Language.getString(
                        "extra.clearProg.notAvailable",
                        "Function not available", hw
                                .getLocalizedName(false)));
            }
            if (result) {
                new LogoError(this, "extra.clearProg.succeed",
                        "Clear user program ok.", 1).display();
            } else {
                new LogoError(this, "extra.clearProg.failed",
                        "Failed to clear user program.").display();
            }
        } catch (ExceptionAlreadyHandledException e) {
            // A handled exception means there was no connection, so no failure dialog is added
            // here.
            return;
        } catch (Exception e) {
            // Other exceptions, such as a TransmissionFailedException from clearProgram, report
            // the same failure text as a false result.
            new LogoError(this, "extra.clearProg.failed",
                    "Failed to clear user program.").display();
        } finally {
            if (fDT != null) {
                fDT.closePort();
                fDT = null;
            }
        }
    }

    /**
     * Returns the device's answer to the clear command and lets transmission failures propagate to
     * storeFieldContents.
     */
    private boolean clearProg(DataTransfer dt) throws TransmissionFailedException {
        return dt.clearProgram();
    }

    public String getTitle() {
        // Uses the same language key and fallback as the title panel built in initComponents, and
        // toString returns this title.
        return Language.getStringNoTilde("dialog.logoSetting.online.clrProAndPwd",
                "Clear program and password");
    }

    public String toString() {
        return getTitle();
    }

    @Override
    public boolean functionDisable() {
        clearButton.setEnabled(false);
        // The target device panel shows no address while the function is disabled; functionEnable
        // puts back the inherited fSocketIpAddr.
        targetDevicePanel.setIpAddr("");
        return true;
    }


    @Override
    public boolean functionEnable() {
        clearButton.setEnabled(true);
        targetDevicePanel.setIpAddr(fSocketIpAddr);
        return true;
    }
}
