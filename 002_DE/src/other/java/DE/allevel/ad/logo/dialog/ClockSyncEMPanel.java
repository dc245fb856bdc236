/*
 * Provides the online settings page that reads and switches whether a device's clock synchronises
 * with an EM switch. loadFieldContents opens a connection into the inherited fDT, checks the
 * supportClockSyncEM feature, and sets the Enable and Disable radio buttons from the state the
 * device reports. The Apply handler calls switchSyncState, which reopens the connection, refuses
 * when the device already has the requested state, and otherwise sends the switch command. The
 * handler then shows a result dialog, calls checkStart with the open transfer and closes the port,
 * so fDT is null again after each path.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ClockSyncEMPanel extends AbstractOnlineSettingPanel {

    private JRadioButton enableButton, disableButton;
    private JButton applyBtn;
    /**
     * Integer codes returned by getSyncState. Any other code leaves the radio buttons unchanged on
     * load and matches neither the already-on nor the already-off check.
     */
    private final static int SYNC_STATE_OFF = 0;
    private final static int SYNC_STATE_ON = 1;

    public ClockSyncEMPanel(String cType, String selNodeIP, String targetSubnetMask) {
        super(cType, selNodeIP, targetSubnetMask);
        initComponents();
    }

    private void initComponents() {
        add(getClockSyncPanel());
    }

    private JPanel getClockSyncPanel() {
        LogoSettingTitlePanel clockSyncPanel = new LogoSettingTitlePanel(
                "dialog.logoSetting.online.syncemclock",
                "Clock Sync with EM Switch", true);

        VerticalRightRasterPanel content = new VerticalRightRasterPanel();

        RasterGroupPanel syncEmPanel = new RasterGroupPanel("extra.syncOn",
                "Clock sync with EM");
        syncEmPanel.setPreferredSize(new Dimension(384, 84));

        VerticalRasterPanel syncEmContent = new VerticalRasterPanel();

        enableButton = new JRadioButton(Language.getString(
                "btn.text.enable", "Enable"));
        enableButton.setPreferredSize(new Dimension(72, 22));

        disableButton = new JRadioButton(Language.getString(
                "btn.text.disable", "Disable"));
        disableButton.setPreferredSize(new Dimension(72, 22));

        // The group keeps at most one of the two radio buttons selected, so
        // enableButton.isSelected alone decides the requested state.
        ButtonGroup group = new ButtonGroup();
        group.add(enableButton);
        group.add(disableButton);

        syncEmContent.add(enableButton);
        syncEmContent.add(disableButton);

        syncEmPanel.add(syncEmContent);

        content.add(syncEmPanel);

        applyBtn = new JButton(Language.getString("dialog.okCancelPanel.apply2",
                "Apply"));
        applyBtn.setPreferredSize(new Dimension(73, 22));
        applyBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // Read before the try so the result branches and the catch both know which
                // direction was requested. If neither button is selected, this counts as a request
                // to switch off.
                boolean requireEnable = enableButton.isSelected();
                try {
                    boolean result = switchSyncState(requireEnable);
                    // A false result comes from a missing connection, an unsupported device, a
                    // transmission failure or a false answer from switchSync, and each of these
                    // leads to a failure dialog here.
                    if (result) {
                        if (requireEnable) {
                            JOptionPane.showMessageDialog(ClockSyncEMPanel.this,
                                    Language.getString("changeSync.onSuccessfully",
                                            "switch to sync on", getTitle()));
                        } else {
                            JOptionPane.showMessageDialog(ClockSyncEMPanel.this,
                                    Language.getString(
                                            "changeSync.offSuccessfully",
                                            "swich to sync off", getTitle()));
                        }
                    } else {
                        if (requireEnable) {
                            JOptionPane.showMessageDialog(ClockSyncEMPanel.this, Language.getString(
                                    "changeSync.failedToSwitchSyncOn",
                                    "failed to switch to sync on."));
                        } else {
                            JOptionPane.showMessageDialog(ClockSyncEMPanel.this, Language.getString(
                                    "changeSync.failedToSwitchSyncOff",
                                    "failed to switch to sync off."));
                        }
                    }
                } catch (ExceptionAlreadyHandledException e) {
                    // switchSyncState throws with the exception-supress message after it has
                    // already told the user the state was set, so the failure dialog is skipped
                    // for that case.
                    if (Global.debug)
                        e.printStackTrace();
                    if (!e.getMessage().contains("exception-supress")) {
                        if (requireEnable) {
                            JOptionPane.showMessageDialog(ClockSyncEMPanel.this,
                                    Language.getString("changeSync.failedToSwitchSyncOn",
                                            "failed to switch to sync on."));
                        } else {
                            JOptionPane.showMessageDialog(ClockSyncEMPanel.this,
                                    Language.getString("changeSync.failedToSwitchSyncOff",
                                            "failed to switch to sync off."));
                        }
                    }
                } finally {
                    // checkStart gets the transfer before the port is closed. An
                    // ExceptionAlreadyHandledException from it is dropped so that the close below
                    // still runs.
                    try {
                        checkStart(fDT);
                    } catch (ExceptionAlreadyHandledException e) {
                    }
                    // switchSyncState closes fDT itself only when its connection check fails;
                    // every other path leaves the port open for this block.
                    if (fDT != null) {
                        fDT.closePort();
                        fDT = null;
                    }
                }

            }
        });

        content.add(applyBtn);

        clockSyncPanel.add(content);

        return clockSyncPanel;
    }

    @Override
    public void loadFieldContents() throws ProgramException {
        super.loadFieldContents();
        try {
            fDT = getDataTransfer();
            // isTransmissionPossible is given the parent cast to JComponent, so the panel must sit
            // inside a JComponent when loading.
            if (null == fDT || !fDT.isTransmissionPossible((JComponent) getParent())) {
                throw new ExceptionAlreadyHandledException();
            }
            Hardware hw = fDT.getHardware();
            if (!hw.supports("supportClockSyncEM")) {
                // Disables the radio buttons and the Apply button before the notice, so an
                // unsupported device leaves the page read-only.
                functionDisable();
                new LogoError(Language.getString(
                        "changeDeviceState.functionNotAvailable",
                        "Function not available",
                        hw.getLocalizedName(true))).display();
                // Thrown so that the catch closes the port and turns it into a ProgramException
                // for the caller.
                throw new ExceptionAlreadyHandledException();
            }
            functionEnable();
        } catch (ExceptionAlreadyHandledException eahe) {
            if (fDT != null) {
                fDT.closePort();
                fDT = null;
            }
            // Loading aborts with a ProgramException, and the sync-state query below is not
            // attempted.
            throw new ProgramException();
        }
        try {
            // The cast requires getDataTransfer to have returned a TcpLogo8DataTransfer. For
            // example, a reported 1 selects Enable and a 0 selects Disable.
            int syncState = ((TcpLogo8DataTransfer) fDT).getSyncState();
            if (syncState == SYNC_STATE_OFF) {
                setSyncState(false);
            } else if (syncState == SYNC_STATE_ON) {
                setSyncState(true);
            }
        } catch (TransmissionFailedException e) {
            // A transmission failure only prints the stack trace; the radio buttons keep their
            // previous selection and the finally still closes the port.
            e.printStackTrace();
            return;
        } finally {
            if (fDT != null) {
                fDT.closePort();
                fDT = null;
            }
        }
    }

    /**
     * Returns true only when the device accepts the switch. It returns false on a missing
     * connection, an unsupported device or a transmission failure, and it throws only for the
     * already-set case. The port is left open for the caller except on the connection-check
     * failure path.
     */
    private boolean switchSyncState(boolean switchOn) throws ExceptionAlreadyHandledException {
        boolean result = false;
        try {
            fDT = getDataTransfer();
            if (null == fDT || !fDT.isTransmissionPossible((JComponent) getParent())) {
                throw new ExceptionAlreadyHandledException();
            }
            Hardware hw = fDT.getHardware();
            if (!hw.supports("supportClockSyncEM")) {
                new LogoError(Language.getString(
                        "changeDeviceState.functionNotAvailable",
                        "Function not available",
                        hw.getLocalizedName(true))).display();
                // Thrown only to reach the catch, which closes the port and returns false after
                // the notice.
                throw new ExceptionAlreadyHandledException();
            }
        } catch (ExceptionAlreadyHandledException eahe) {
            if (fDT != null) {
                fDT.closePort();
                fDT = null;
            }
            return false;
        }
        try {
            int syncState = ((TcpLogo8DataTransfer) fDT).getSyncState();
            // switchSync takes no target state, so these checks make sure it runs only when the
            // device is not already in the requested state. For example, switchOn true with a
            // reported 1 shows the already-on message and stops there.
            if (switchOn && (syncState == SYNC_STATE_ON)) {
                JOptionPane.showMessageDialog(ClockSyncEMPanel.this,
                        Language.getString("changeSync.alreadyOn",
                                "already switched to sync on", getTitle()));
                // The marker message tells the Apply handler not to add a failure dialog after
                // this one. It leaves the method because this try catches only
                // TransmissionFailedException.
                throw new ExceptionAlreadyHandledException("exception-supress");
            } else if ((!switchOn) && (syncState == SYNC_STATE_OFF)) {
                JOptionPane.showMessageDialog(ClockSyncEMPanel.this,
                        Language.getString("changeSync.alreadyOff",
                                "already switched to sync off", getTitle()));
                throw new ExceptionAlreadyHandledException("exception-supress");
            }
            result = ((TcpLogo8DataTransfer) fDT).switchSync();
        } catch (TransmissionFailedException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Sets both buttons explicitly so the pair always reflects the state read from the device.
     */
    private void setSyncState(boolean enabled) {
        enableButton.setSelected(enabled);
        disableButton.setSelected(!enabled);
    }

    public String getTitle() {
        return Language.getStringNoTilde("dialog.logoSetting.online.syncemclock",
                "Clock Sync with EM Switch");
    }

    public String toString() {
        return getTitle();
    }

    /**
     * Disables the inputs so no switch can be requested; functionEnable re-enables exactly these
     * three components.
     */
    @Override
    public boolean functionDisable() {
        enableButton.setEnabled(false);
        disableButton.setEnabled(false);
        applyBtn.setEnabled(false);
        return true;
    }

    @Override
    public boolean functionEnable() {
        enableButton.setEnabled(true);
        disableButton.setEnabled(true);
        applyBtn.setEnabled(true);
        return true;
    }
}
