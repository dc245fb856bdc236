/*
 * A settings page that shows and changes whether the device's clock is synchronised with the EM
 * switch. loadFieldContents opens a transfer, requires that transmission is possible and that the
 * hardware supports "supportClockSyncEM", and enables or disables the controls. It then reads the
 * current state to select one of the two radio buttons. Apply reads the selected radio button and
 * calls switchSyncState, which repeats the checks and calls switchSync only when the device is not
 * already in the requested state. The outcome is reported in message dialogs. All methods share
 * the inherited fDT field, and the Apply handler's finally closes it.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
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

    private JRadioButton enableButton;
    private JRadioButton disableButton;

    private JButton applyBtn;

    /**
     * State codes returned by getSyncState; any other value leaves the radio selection as it was.
     */
    private static final int SYNC_STATE_OFF = 0;
    private static final int SYNC_STATE_ON = 1;

    public ClockSyncEMPanel(String cType, String ip, String msk) {
        super(cType, ip, msk);
        initComponents();
    }

    private void initComponents() {
        add(getClockSyncPanel());
    }


    private JPanel getClockSyncPanel() {
        LogoSettingTitlePanel clockSyncPanel = new LogoSettingTitlePanel("dialog.logoSetting.online.syncemclock", "Clock Sync with EM Switch",
                true);

        VerticalRightRasterPanel content = new VerticalRightRasterPanel();
        RasterGroupPanel syncEmPanel = new RasterGroupPanel("extra.syncOn",
                "Clock sync with EM");
        syncEmPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 16,
                RasterConstants.RASTER_SIZE * 3 + 12));
        VerticalRasterPanel syncEmContent = new VerticalRasterPanel();

        this.enableButton = new JRadioButton(Language.getString(
                "btn.text.enable", "Enable"));
        this.enableButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3,
                RasterConstants.BUTTON_HEIGHT));

        this.disableButton = new JRadioButton(Language.getString(
                "btn.text.disable", "Disable"));
        this.disableButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3,
                RasterConstants.BUTTON_HEIGHT));

        final ButtonGroup group = new ButtonGroup();
        group.add(enableButton);
        group.add(disableButton);

        syncEmContent.add(enableButton);
        syncEmContent.add(disableButton);
        syncEmPanel.add(syncEmContent);
        content.add(syncEmPanel);

        this.applyBtn = new JButton(Language.getString(
                "dialog.okCancelPanel.apply2", "Apply"));

        this.applyBtn.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3 + 1,
                RasterConstants.BUTTON_HEIGHT));

        applyBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // Read before switching so that every message below describes the requested
                // direction, not the result.
                boolean requireEnable = enableButton.isSelected();
                try {
                    // A false result also covers a missing transfer, a refused transmission and
                    // unsupported hardware, because switchSyncState returns false in all three
                    // cases.
                    boolean result = switchSyncState(requireEnable);
                    if (result) {
                        if (requireEnable) {
                            JOptionPane.showMessageDialog(ClockSyncEMPanel.this,
                                    Language.getString("changeSync.onSuccessfully", "switch to sync on", getTitle()));
                        } else {
                            JOptionPane.showMessageDialog(ClockSyncEMPanel.this,
                                    Language.getString("changeSync.offSuccessfully", "swich to sync off", getTitle()));
                        }
                    } else {
                        if (requireEnable) {
                            JOptionPane.showMessageDialog(ClockSyncEMPanel.this,
                                    Language.getString("changeSync.failedToSwitchSyncOn", "failed to switch to sync on."));
                        } else {
                            JOptionPane.showMessageDialog(ClockSyncEMPanel.this,
                                    Language.getString("changeSync.failedToSwitchSyncOff", "failed to switch to sync off."));
                        }
                    }
                } catch (ExceptionAlreadyHandledException e) {
                    if (Global.debug) {
                        e.printStackTrace();
                    }
                    // the user has already been told that the state was unchanged
                    if (!e.getMessage().contains("exception-supress")) {
                        // switchSyncState throws with this marker when the device already has the
                        // requested state, after showing its own note; any other message leads to
                        // the failure dialog.
                        if (requireEnable) {
                            JOptionPane.showMessageDialog(ClockSyncEMPanel.this,
                                    Language.getString("changeSync.failedToSwitchSyncOn", "failed to switch to sync on."));
                        } else {
                            JOptionPane.showMessageDialog(ClockSyncEMPanel.this,
                                    Language.getString("changeSync.failedToSwitchSyncOff", "failed to switch to sync off."));
                        }
                    }
                    // Returning from the catch still runs the finally, so checkStart and the port
                    // close happen on this path too.
                    return;
                } finally {
                    try {
                        // fDT may already be null here if switchSyncState gave up early. The
                        // exception from checkStart is caught so that the close below still runs.
                        checkStart(fDT);
                    } catch (ExceptionAlreadyHandledException e) {
                    }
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

            // Both a missing transfer and a refused transmission go to the catch below, which
            // turns them into a ProgramException.
            if (null == fDT || !fDT.isTransmissionPossible((JComponent) getParent())) {
                throw new ExceptionAlreadyHandledException();
            }

            Hardware hw = fDT.getHardware();
            if (!hw.supports("supportClockSyncEM")) {
                // The controls are greyed out before the error is shown, and the throw then makes
                // the load fail with a ProgramException.
                functionDisable();
                new LogoError(Language.getString("changeDeviceState.functionNotAvailable",
                        "Function not available", hw.getLocalizedName(true))).display();
                throw new ExceptionAlreadyHandledException();
            } else {
                functionEnable();
            }
        } catch (ExceptionAlreadyHandledException eahe) {
            // The port is closed before the ProgramException is raised, so a failed load does not
            // leave the connection open.
            if (fDT != null) {
                fDT.closePort();
                fDT = null;
            }
            throw new ProgramException();
        }

        try {
            // Reading the sync state needs the TCP transfer subtype, which provides getSyncState.
            int syncState = ((TcpLogo8DataTransfer) fDT).getSyncState();
            if (syncState == SYNC_STATE_OFF) {
                setSyncState(false);
            } else if (syncState == SYNC_STATE_ON) {
                setSyncState(true);
            }
        } catch (TransmissionFailedException e) {
            // On a transmission failure no radio button is changed, and the load still completes
            // normally.
            e.printStackTrace();
        } finally {
            // Closes the port after the state has been read.
            if (fDT != null) {
                fDT.closePort();
                fDT = null;
            }
        }
    }

    /**
     * Returns true only when switchSync reports success. It returns false if the transfer is
     * missing, transmission is refused, the hardware lacks the capability, or transmission fails.
     * It throws with the "exception-supress" marker when no change is needed. On the paths past
     * the first block, fDT is left open, and the caller's finally closes it.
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
                new LogoError(Language.getString("changeDeviceState.functionNotAvailable", "Function not available",
                        hw.getLocalizedName(true))).display();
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
            // switchSync is called only when the current state differs from the request. For
            // example, a request for on with state 0 calls it, while a request for on with state 1
            // shows the "already on" note. A state other than 0 or 1 also calls it.
            if (switchOn && syncState == SYNC_STATE_ON) {
                JOptionPane.showMessageDialog(this, Language.getString("changeSync.alreadyOn",
                        "already switched to sync on", getTitle()));
                // Thrown outside the catch below, so it reaches the Apply handler, which uses the
                // marker to skip the failure dialog.
                throw new ExceptionAlreadyHandledException("exception-supress");
            } else if (!switchOn && syncState == SYNC_STATE_OFF) {
                JOptionPane.showMessageDialog(this, Language.getString("changeSync.alreadyOff",
                        "already switched to sync off", getTitle()));
                throw new ExceptionAlreadyHandledException("exception-supress");
            } else {
                result = ((TcpLogo8DataTransfer) fDT).switchSync();
            }

        } catch (TransmissionFailedException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Both buttons are set explicitly so that each state selects exactly one of them.
     */
    private void setSyncState(boolean enabled) {
        enableButton.setSelected(enabled);
        disableButton.setSelected(!enabled);
    }

    @Override
    public String getTitle() {
        return Language.getStringNoTilde("dialog.logoSetting.online.syncemclock", "Clock Sync with EM Switch");
    }

    @Override
    public String toString() {
        return getTitle();
    }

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
