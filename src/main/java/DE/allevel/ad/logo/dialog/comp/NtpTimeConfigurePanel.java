/*
 * Swing settings panel that reads a device's NTP settings, lets the user edit them, writes them
 * back and shows how the device's NTP client is doing. The settings are a server-mode flag, a
 * client server IP and a whole-hour time zone offset. loadFieldContents resets the widgets, opens
 * a data transfer, checks the hardware's network and NTP capability flags, copies the stored
 * config into the widgets and closes the port, then starts last-sync polling if client mode is on.
 * Apply validates the fields, writes the config through storeFieldContents and, if the write
 * completed, triggers a clock sync through doSyncNTP. Every operation reuses the inherited fDT
 * transfer, so each one first stops any running poll, which holds that transfer open until
 * doStopLastSyncNTP closes it.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.dialog.AbstractOnlineSettingPanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NTPConfig;
import DE.allevel.ad.logo.model.hardware.Logo8Update1;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Online setting page for NTP; the widgets are built eagerly in the constructor, while device
 * access happens only in loadFieldContents, storeFieldContents, the two button handlers and the
 * poller.
 */
public class NtpTimeConfigurePanel extends AbstractOnlineSettingPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Destination IP selector; it is built hidden and disabled, so its address only comes from
     * fSocketIpAddr during loading and is read back by checkFieldContents.
     */
    private SelectIPAddressPanel fSelectPanel;
    private LogoSettingTitlePanel fFramePanel, fWrapPanel;

    private JPanel fNtpPanel, fTimeZonePanel, fInfoLabelPanel;
    private JCheckBox fServerModeButton, fClientModeButton;
    private IPAddressJTextField fServerIP;
    private JComboBox<TimeZone> fCombTimeZoneControl;
    private JButton fSyncNowButton;
    private JLabel fInfoLabel;

    /**
     * One poller per panel, created in the constructor after the widgets; its scheduler thread is
     * reused for every start and stop.
     */
    private LastSyncUtil lastSyncUtil; // get last sync info process
    /**
     * Reset to false at the start of every storeFieldContents and set to true only as its last
     * step, so Apply syncs only after a write reached the end.
     */
    private boolean isReadyToSync = false; // used for click "Apply" button, NTP
    // values sync to connect device

    public NtpTimeConfigurePanel(String connectType, String ip, String msk) {
        // initComponents must run before anything else because loadFieldContents, functionDisable
        // and the poller all dereference the widget fields it creates.
        super(connectType, ip, msk);
        initComponents();
        Util.setEnabledRecursive(getSelectPanel(), false);
        lastSyncUtil = new LastSyncUtil();
    }

    private void initComponents() {
        setName(Language.getString("extra.ntpTimeSetting", "NTP Time Setting..."));
        add(getContentPanel());
    }

    private Component getContentPanel() {
        VerticalRasterPanel content = new VerticalRasterPanel();
        content.add(getSelectPanel());
        content.add(getWrapPanel());
        return content;
    }

    /**
     * Lazily built frame holding the destination IP selector; setVisible(false) keeps it out of
     * the layout.
     */
    private LogoSettingTitlePanel getSelectPanel() {
        if (fFramePanel == null) {
            fFramePanel = new LogoSettingTitlePanel("extra.ipConfigure.destinationIP", "Destination IP Address",
                    true);
            fSelectPanel = new SelectIPAddressPanel();
            fFramePanel.add(fSelectPanel);
            fFramePanel.setVisible(false);
        }
        return fFramePanel;
    }

    /**
     * Lazily built group holding the time zone combo; items are added in key order, so a combo
     * index is always key + 12.
     */
    private JPanel getTimeZonePanel() {
        if (fTimeZonePanel == null) {
            fTimeZonePanel = new RasterGroupPanel("tool.ntpConfigurePanel.timeZone", "Time Zone");
            fTimeZonePanel.setPreferredSize(
                    new Dimension(RasterConstants.RASTER_SIZE * 17, RasterConstants.RASTER_SIZE * 3));

            // time zone
            JLabel label_timezone = new JLabel(Language.getString("tool.ntpConfigurePanel.timeZone.hint", "Time Zone:"));
            fCombTimeZoneControl = new JComboBox<>();
            fCombTimeZoneControl.setPreferredSize(
                    new Dimension(RasterConstants.RASTER_SIZE * 4, RasterConstants.JTEXT_COMOBOX_HEIGHT));
            // Builds 25 items from -12 to +12; for example i = -5 gives "UTC(-5)", i = 3 gives
            // "UTC(+3)" and i = 0 gives plain "UTC" at index 12.
            for (int i = -12; i <= 12; i++) {
                String val = "UTC";
                if (i != 0) {
                    val += "(" + ((i > 0 ? "+" : "")) + i + ")";
                }
                fCombTimeZoneControl.addItem(new TimeZone(i, val));
            }
            HorizontalRasterPanel container = new HorizontalRasterPanel();
            container.addHorizontalRasterGap();
            container.add(label_timezone);
            container.add(fCombTimeZoneControl);

            fTimeZonePanel.add(container);
        }
        return fTimeZonePanel;
    }

    /**
     * Lazily built NTP mode group; the two checkboxes are not in a button group, so server and
     * client mode can both be on or both off.
     */
    private JPanel getNtpConfigPanel() {
        if (fNtpPanel == null) {
            fNtpPanel = new RasterGroupPanel("tool.ntpConfigurePanel.mode", "NTP Mode");
            fNtpPanel.setPreferredSize(
                    new Dimension(RasterConstants.RASTER_SIZE * 17, RasterConstants.RASTER_SIZE * 5));

            String clientModeString = Language.getString("tool.ntpConfigurePanel.clientMode", "NTP Client Mode");
            String serverModeString = Language.getString("tool.ntpConfigurePanel.serverMode", "NTP Server Mode");

            fServerModeButton = new JCheckBox(serverModeString);
            fServerModeButton.setSelected(false);
            fServerModeButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
            fServerModeButton.setPreferredSize(
                    new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JCHECK_BOX_HEIGHT));

            fClientModeButton = new JCheckBox(clientModeString);
            fClientModeButton.setSelected(false);
            fClientModeButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
            fClientModeButton.setPreferredSize(
                    new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JCHECK_BOX_HEIGHT));

            // Enables the server IP field only while client mode is checked; fServerIP is created
            // further down, but the listener fires only on later state changes, when the field
            // already exists.
            fClientModeButton.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    fServerIP.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
                }
            });

            JLabel label_serverip = new JLabel(Language.getString("extra.ntpConfigure.serverIP", "NTP Server IP Address:"));
            fServerIP = new IPAddressJTextField();
            fServerIP.setPreferredSize(
                    new Dimension(RasterConstants.RASTER_SIZE * 7, RasterConstants.JTEXT_FIELD_HEIGHT));
            // The field starts disabled to match the unchecked client box, and loopback addresses
            // are not accepted as an NTP server.
            fServerIP.setEnabled(false);
            fServerIP.setLoopBackAddrAccepted(false);

            HorizontalRasterPanel rrp_serverip = new HorizontalRasterPanel();
            rrp_serverip.addHorizontalRasterGap();
            rrp_serverip.add(label_serverip);
            rrp_serverip.add(fServerIP);

            VerticalRasterPanel ntpConfigContent = new VerticalRasterPanel();
            ntpConfigContent.add(fServerModeButton);
            ntpConfigContent.addVerticalRasterGap();
            ntpConfigContent.add(fClientModeButton);
            ntpConfigContent.add(rrp_serverip);

            HorizontalRasterPanel container = new HorizontalRasterPanel();
            container.addHorizontalRasterGap();
            container.add(ntpConfigContent);

            fNtpPanel.add(container);
        }
        return fNtpPanel;
    }

    /**
     * Holds the status label, which the poller, doSyncNTP, loadFieldContents and
     * storeFieldContents overwrite; functionDisable blanks it.
     */
    private JPanel getInfoLabelPanel() {
        if (fInfoLabelPanel == null) {
            fInfoLabelPanel = new LeftHorizontalRasterPanel();

            fInfoLabel = new JLabel();
            fInfoLabel.setPreferredSize(
                    new Dimension(RasterConstants.RASTER_SIZE * 15, RasterConstants.JTEXT_FIELD_HEIGHT));

            fInfoLabelPanel.add(fInfoLabel);
        }
        return fInfoLabelPanel;
    }

    /**
     * Lazily built outer frame that stacks the mode group, the time zone group, the status line
     * and the button row, and creates the inherited fApplyButton.
     */
    private LogoSettingTitlePanel getWrapPanel() {
        if (fWrapPanel == null) {
            fWrapPanel = new LogoSettingTitlePanel("dialog.logoSetting.online.ntpSetting", "NTP Time Setting",
                    true);

            VerticalRasterPanel content = new VerticalRasterPanel();
            content.addVerticalRasterGap();
            content.add(getNtpConfigPanel());
            content.addVerticalRasterGap();
            content.add(getTimeZonePanel());
            content.addVerticalRasterGap();
            content.add(getInfoLabelPanel());

            // apply and sync now buttons

            fApplyButton = new JButton(Language.getString("dialog.okCancelPanel.apply2", "Apply"));
            fApplyButton.setPreferredSize(
                    new Dimension(RasterConstants.RASTER_SIZE * 4 + 1, RasterConstants.BUTTON_HEIGHT));
            fApplyButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // checkChanged comes first, so Apply does nothing when nothing was edited; a
                    // failed check stops before any device access.
                    if (checkChanged() && checkFieldContents()) {
                        storeFieldContents();

                        // perform immediately send NTP config, sync Now at
                        // the same time.
                        if (isReadyToSync) {
                            // isReadyToSync is true only if storeFieldContents wrote the config,
                            // so a failed or skipped write never triggers a sync.
                            doSyncNTP();
                        }
                    }
                }
            });

            fSyncNowButton = new JButton(Language.getString("extra.ntpConfigure.syncNow", "Sync Now"));
            fSyncNowButton.setPreferredSize(
                    new Dimension(RasterConstants.RASTER_SIZE * 4 + 1, RasterConstants.BUTTON_HEIGHT));
            fSyncNowButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Sync Now runs the same sync and poll restart as Apply, but without writing
                    // the config first.
                    doSyncNTP();
                }
            });

            HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
            // Eight horizontal raster gaps push the two buttons to the right edge of the row.
            btnPanel.addHorizontalRasterGaps(8);
            btnPanel.add(fApplyButton);
            btnPanel.add(fSyncNowButton);

            content.addVerticalRasterGap();
            content.add(btnPanel);

            fWrapPanel.getContentPane().add(content);
        }
        return fWrapPanel;
    }

    @Override
    public String toString() {
        return Language.getStringNoTilde("dialog.logoSetting.online.ntpSetting", "NTP Time Setting");
    }

    @Override
    public void loadFieldContents() throws ProgramException {
        // Resets the widgets before reading, so a failed or unsupported read leaves defaults
        // instead of a previous device's values.
        initNTPUI();

        // These flags record which capability warning was already shown, so the later
        // doGetLastSyncNTP call does not show it a second time.
        boolean networkSupPoped = false;
        boolean ntpSupPoped = false;

        try {
            fDT = getDataTransfer();
            // A null transfer disables the panel and throws the marker exception, which the catch
            // below recognises so that it shows no second dialog.
            if (null == fDT) {
                functionDisable();
                throw new ExceptionAlreadyHandledException();
            }

            Hardware hw = fDT.getHardware();

            // The network capability is checked before the NTP one; either failure disables every
            // control and shows one warning.
            if (!hw.supports("supportNetwork")) {
                functionDisable();

                (new LogoError(null, "extra.ipConfigure.doNotSupportNetworkFunction",
                            "The connected BM does not support network function.",
                            JOptionPane.WARNING_MESSAGE, LogoError.OK)).display();
                networkSupPoped = true;
            } else if (!hw.supports("supportNtpProtocol")){
                functionDisable();

                (new LogoError(null, "extra.ntpConfigure.doNotSupportNTPFunction",
                        "The connected BM does not support NTP function.",
                        JOptionPane.WARNING_MESSAGE, LogoError.OK)).display();
                ntpSupPoped = true;

            } else {
                functionEnable();
                fInfoLabel.setText("");
                // Only Logo8Update1 hardware is read; other hardware that passes both checks stays
                // enabled with the initNTPUI defaults.
                if (hw instanceof Logo8Update1) {
                    NTPConfig ntpConfig = readNTPConfig(fDT);
                    updateNTPUI(ntpConfig);

                    TCPSettingPanel.IPConfig ipConfig = ((Logo8Update1) hw).getIPConfig(fDT);
                    // The device's subnet mask is kept for checkIpInput, which needs it to build
                    // the destination's network address.
                    fSocketMskAddr = ipConfig.mask;
                }
            }
        } catch (Exception e) { // read errors disable the panel so defaults cannot be applied
            // The marker exception means a dialog was already shown or none is wanted; any other
            // failure disables the panel and shows the read error.
            if (!(e instanceof ExceptionAlreadyHandledException)) {
                functionDisable();
                (new LogoError(null, "extra.ntpConfigure.readConfigError",
                        "Reading the NTP configuration from the device failed.",
                        JOptionPane.WARNING_MESSAGE, LogoError.OK)).display();
            }
        } finally {
            // The port is always closed after loading, even after the exceptions above.
            // Polling, if started, opens a fresh transfer.
            if (fDT != null) {
                // Closing and nulling fDT here means doGetLastSyncNTP always starts from a fresh
                // transfer.
                fDT.closePort();
                fDT = null;
            }
        }

        // Copies the connection's IP into the hidden selector so that checkFieldContents can
        // compare the server IP against it.
        if (!Util.isEmptyString(fSocketIpAddr))
            fSelectPanel.setIPAddress(fSocketIpAddr);

        // Client mode is checked only after a successful Logo8Update1 read, because initNTPUI
        // clears it and only updateNTPUI can set it again.
        if (fClientModeButton.isSelected()) {
            doGetLastSyncNTP(networkSupPoped, ntpSupPoped);
        }
    }

    /**
     * Assumes the transfer is a TcpLogo8DataTransfer; a failing cast surfaces as an exception
     * inside the callers' catch blocks.
     */
    private NTPConfig readNTPConfig(DataTransfer dt) throws Exception {
        return ((TcpLogo8DataTransfer) dt).readNTPConfig();
    }

    /**
     * Client mode has no flag of its own; it is inferred from a non-empty server IP, which matches
     * how storeFieldContents writes an empty IP to turn it off.
     */
    private void updateNTPUI(NTPConfig ntpConfig) {
        fServerModeButton.setSelected(ntpConfig.isServerEnabled());

        fClientModeButton.setSelected(!Util.isEmptyString(ntpConfig.getServerIp()));

        fSyncNowButton.setEnabled(fClientModeButton.isSelected());

        fServerIP.setEnabled(fClientModeButton.isSelected());
        fSyncNowButton.setEnabled(fClientModeButton.isSelected());
        if (fClientModeButton.isSelected()) {
            fServerIP.setIP(ntpConfig.getServerIp());
        } else {
            fServerIP.setIP("");
        }

        // Converts the offset from seconds to whole hours: 7200 / 60 / 60 = 2 gives index 14,
        // "UTC(+2)"; integer division drops part-hours, so 19800 becomes 5.
        int timeZoneIndex = getTimeZoneCombIndexByKey(ntpConfig.getTimezoneOffset() / 60 / 60);
        fCombTimeZoneControl.setSelectedIndex(timeZoneIndex);
    }

    /**
     * Sets the defaults shown when nothing could be read; index 0 is "UTC(-12)".
     */
    private void initNTPUI() {
        fServerModeButton.setSelected(false);
        fClientModeButton.setSelected(false);
        fServerIP.setEnabled(false);
        fSyncNowButton.setEnabled(false);
        fServerIP.setIP("");
        fCombTimeZoneControl.setSelectedIndex(0);
    }

    /**
     * Opens a transfer for the poller and deliberately leaves it open, because the scheduled task
     * keeps using it; only doStopLastSyncNTP closes it. The two flags suppress warnings the caller
     * has already shown.
     */
    private void doGetLastSyncNTP(boolean netSupPoped, boolean ntpSupPoped) {
        // Closes any transfer left over from an earlier operation so that the poller gets its own.
        if (fDT != null) {
            fDT.closePort();
            fDT = null;
        }

        try {
            fDT = getDataTransfer();
            if (null == fDT) {
                throw new ExceptionAlreadyHandledException();
            }
            Hardware hw = fDT.getHardware();

            if (!hw.supports("supportNetwork") && !netSupPoped) {
                (new LogoError(null, "extra.ipConfigure.doNotSupportNetworkFunction",
                        "The connected BM does not support network function.",
                        JOptionPane.WARNING_MESSAGE, LogoError.OK)).display();

            } else if (!hw.supports("supportNtpProtocol") && !ntpSupPoped){
                (new LogoError(null, "extra.ntpConfigure.doNotSupportNTPFunction",
                        "The connected BM does not support NTP function.",
                        JOptionPane.WARNING_MESSAGE, LogoError.OK)).display();

            } else if (hw instanceof Logo8Update1) {

                lastSyncUtil.startGetLastSync(fDT, fInfoLabel);

            }

        } catch (Exception e) {
            // Failures here are only printed; no dialog is shown and no polling starts.
            e.printStackTrace();
        }
    }

    /**
     * Cancels the poll first and then closes the transfer it was using, so the task cannot read
     * from a closed port.
     */
    private void doStopLastSyncNTP() {
        if (lastSyncUtil.isRunning()) {
            lastSyncUtil.stopGetLastSync();
        }

        if (fDT != null) {
            fDT.closePort();
            fDT = null;
        }
    }

    /*
     * 1. check if NTP is supported by the connected device
     * 2. trigger an NTP clock sync on the device.
     * 3. restart polling the last sync time, unless a client sync is in progress.
     */
    private void doSyncNTP() {
        boolean netSupPoped = false;
        boolean ntpSupPoped = false;
        // Polling holds fDT open, so it must stop before fDT is replaced by a new transfer.
        if (lastSyncUtil.isRunning()) {
            doStopLastSyncNTP();
        }

        try {
            fDT = getDataTransfer();
            if (null == fDT) {
                throw new ExceptionAlreadyHandledException();
            }
            Hardware hw = fDT.getHardware();

            if (!hw.supports("supportNetwork")) {
                (new LogoError(null, "extra.ipConfigure.doNotSupportNetworkFunction",
                        "The connected BM does not support network function.",
                        JOptionPane.WARNING_MESSAGE, LogoError.OK)).display();
                netSupPoped = true;
            } else if (!hw.supports("supportNtpProtocol")) {
                (new LogoError(null, "extra.ntpConfigure.doNotSupportNTPFunction",
                        "The connected BM does not support NTP function.",
                        JOptionPane.WARNING_MESSAGE, LogoError.OK)).display();
                ntpSupPoped = true;
            } else if (hw instanceof Logo8Update1) {
                // syncNTPClock returning -2 means failure; other return values are not used here.
                long lastSync = ((TcpLogo8DataTransfer) fDT).syncNTPClock();
                if (lastSync == -2) {
                    // sync NTP failed.
                    (new LogoError(null, "extra.ntpConfigure.syncNTPFail", "Sync NTP time failed.",
                            JOptionPane.ERROR_MESSAGE, LogoError.OK)).display();
                }
                // Rereads the config: a non-empty server IP means a client sync is running, so the
                // status line says so and the method returns without polling; the finally block
                // still closes the port.
                NTPConfig ntpConfig = readNTPConfig(fDT);
                if (!Util.isEmptyString(ntpConfig.getServerIp())) {
                    fInfoLabel.setText(Language.getString("extra.ntpConfigure.ntpSyncInProgress",
                            "NTP client synchronize clock is in progress ..."));
                    // polling is not restarted while the client sync is in progress
                    return;
                }
            }
        } catch (Exception e) {

        } finally {
            if (fDT != null) {
                fDT.closePort();
                fDT = null;
            }
        }
        // Reached after the unsupported cases, after a config without client mode, and after any
        // exception, in which case both flags are false.
        doGetLastSyncNTP(netSupPoped, ntpSupPoped);
    }

    /**
     * Validation runs in this order: server IP syntax, the destination selector, server IP not
     * equal to the destination IP, and server IP not equal to the destination's network address;
     * the first failure shows its warning and returns false.
     */
    @Override
    public boolean checkFieldContents() {

        // check start and Destination IP address if it's correct
        // check if the Server IP is same as Destination, if in Client Mode
        if (fClientModeButton.isSelected()
                && !IPAddressJTextField.isIPAddressLegal(fServerIP.getIP())) {
            (new LogoError(null, "tool.ipConfigurePanel.incorrectMasterIP",
                    "Please enter a valid master IP address.",
                    JOptionPane.WARNING_MESSAGE, LogoError.OK)).display();
            return false;
        }

        // For serial and DynDNS connections the destination selector is not validated.
        if (!fConnectionType.equals("SerialPortType")
                && !fConnectionType.equals("DynDNSType")) {
            if (!fSelectPanel.checkFieldContents()) {
                return false;
            }
        }

        if (fClientModeButton.isSelected() &&
                fServerIP.getIP().equals(fSelectPanel.getIPAddress())) {
            (new LogoError(null, "tool.ntpConfigurePanel.serverIPCantSelf",
                    "The server's IP should not be the same as the BM's IP.",
                    JOptionPane.WARNING_MESSAGE, LogoError.OK)).display();
            return false;
        }

        // A true result means the server IP equals the destination's network address, which gets
        // the same warning as an invalid IP.
        if (checkIpInput()) {
            (new LogoError(null, "tool.ipConfigurePanel.incorrectMasterIP",
                    "Please enter a valid master IP address.",
                    JOptionPane.WARNING_MESSAGE, LogoError.OK)).display();
            return false;
        }
        return true;
    }

    /**
     * Returns true only in client mode with a legal destination IP whose masked network address
     * equals the server IP text; every other case returns false.
     */
    private boolean checkIpInput() {
        if (!this.fClientModeButton.isSelected()) {
            return false;
        }

        String ipAddress = this.fSocketIpAddr.split("\\:")[0].trim();

        // An illegal destination makes this check pass; its own validation is left to the
        // selector.
        if (!IPAddressJTextField.isIPAddressLegal(ipAddress)) {
            return false;
        }

        String[] ip = ipAddress.split("\\.");
        String[] msk = this.fSocketMskAddr.split("\\.");
        String reservedIp = "";

        for (int i = 0; i < ip.length; ++i) {
            reservedIp += Integer.parseInt(ip[i]) & Integer.parseInt(msk[i]);

            if (i < (ip.length - 1)) {
                reservedIp += ".";
            }
        }

        return (this.fServerIP.getText().equals(reservedIp));
    }

    @Override
    public void storeFieldContents() {
        try {
            isReadyToSync = false; // set to true only after the NTP configuration was written

            // Stops polling so that the transfer it holds open is closed before fDT is reassigned.
            if (lastSyncUtil.isRunning()) {
                doStopLastSyncNTP();
            }

            fDT = getDataTransfer();

            if ((null == fDT) || (!fDT.isTransmissionPossible(
                    (JComponent) getParent()))) {
                throw new ExceptionAlreadyHandledException();
            }

            if (!fDT.getHardware().supports("supportNetwork")) {
                (new LogoError(null, "extra.ipConfigure.doNotSupportNetworkFunction",
                        "The connected BM does not support network function.",
                        JOptionPane.WARNING_MESSAGE, LogoError.OK)).display();
                throw new ExceptionAlreadyHandledException();

            } else if (!fDT.getHardware().supports("supportNtpProtocol")) {
                (new LogoError(null, "extra.ntpConfigure.doNotSupportNTPFunction",
                        "The connected BM does not support NTP function.",
                        JOptionPane.WARNING_MESSAGE, LogoError.OK)).display();
                throw new ExceptionAlreadyHandledException();

            } else if (fDT.getHardware() instanceof Logo8Update1) {
                 // save NTP configure
                NTPConfig ntpConfig = new NTPConfig();
                TimeZone selectedTimeZone = (TimeZone) fCombTimeZoneControl.getSelectedItem();
                // Stores the offset in seconds: "UTC(-5)" gives -5 * 3600 = -18000.
                ntpConfig.setTimezoneOffset(selectedTimeZone.timeZoneKey * 60 * 60);
                ntpConfig.setServerEnabled(fServerModeButton.isSelected());
                // An empty server IP tells the device that client mode is off, which is how
                // updateNTPUI reads it back.
                ntpConfig.setServerIp(fClientModeButton.isSelected() ? fServerIP.getIP() : "");

                ((TcpLogo8DataTransfer) fDT).writeNTPConfig(ntpConfig);
                checkStart(fDT);
                // Sync Now is enabled only for client mode, matching updateNTPUI.
                fSyncNowButton.setEnabled(fClientModeButton.isSelected());
                fInfoLabel.setText("");
                isReadyToSync = true;

            }
        } catch (Exception e) {
            // The marker exception ends the method silently; any other failure shows the write
            // error, and isReadyToSync stays false.
            if (!(e instanceof ExceptionAlreadyHandledException)) {
                (new LogoError(null, "extra.ntpConfigure.writeConfigError",
                        "Writing the NTP configuration to the device failed.",
                        JOptionPane.WARNING_MESSAGE, LogoError.OK)).display();
            }
            return;
        } finally {
            if (fDT != null) {
                fDT.closePort();
                fDT = null;
            }
        }
    }

    @Override
    public void closeEvent() {
        if (lastSyncUtil.isRunning()) {
            doStopLastSyncNTP();
        }

        super.closeEvent();
    }

    @Override
    public boolean functionDisable() {
        fServerIP.setIP("");
        fServerIP.setEnabled(false);
        fServerModeButton.setEnabled(false);
        fClientModeButton.setEnabled(false);
        fApplyButton.setEnabled(false);
        fSyncNowButton.setEnabled(false);
        fCombTimeZoneControl.setEnabled(false);
        fInfoLabel.setText("");
        fInfoLabel.setEnabled(false);
        return true;
    }

    @Override
    public boolean functionEnable() {
        fServerModeButton.setEnabled(true);
        fClientModeButton.setEnabled(true);
        fServerIP.setEnabled(true);
        fApplyButton.setEnabled(true);
        fSyncNowButton.setEnabled(true);
        fCombTimeZoneControl.setEnabled(true);
        fInfoLabel.setEnabled(true);
        return true;
    }

    /**
     * Inverse of the combo construction: key -12 maps to index 0, key 0 to 12, and key 12 to 24.
     */
    private int getTimeZoneCombIndexByKey(int key) {
        return key + 12;
    }

    /**
     * Combo item pairing a whole-hour offset key with its label; the default JComboBox renderer
     * shows toString, so the label is what the user sees.
     */
    public static class TimeZone {
        private int timeZoneKey;
        private String timeZoneValue;

        public TimeZone(int key, String val) {
            timeZoneKey = key;
            timeZoneValue = val;
        }

        public int getTimeZoneKey() {
            return timeZoneKey;
        }

        public void setTimeZoneKey(int timeZoneKey) {
            this.timeZoneKey = timeZoneKey;
        }

        public String getTimeZoneValue() {
            return timeZoneValue;
        }

        public void setTimeZoneValue(String timeZoneValue) {
            this.timeZoneValue = timeZoneValue;
        }

        @Override
        public String toString() {
            return timeZoneValue;
        }

        /**
         * Same conversion as storeFieldContents: key 3 gives 10800 seconds.
         */
        public int getOffsetInSeconds() {
            return timeZoneKey * 60 * 60;
        }
    }

    /*
     * Util for get NTP Last Sync Time
     *
     * --- Used Interval call get last sync time.
     */
    public static class LastSyncUtil {
        /**
         * Single-thread scheduler that runs every poll task, one at a time.
         */
        private ScheduledExecutorService scheduler;

        /**
         * Formats in UTC whatever the JVM's default zone is, and is used only from the scheduler
         * thread.
         */
        private SimpleDateFormat sdf;

        /**
         * Handle of the current periodic task; null when none is scheduled.
         */
        private ScheduledFuture<?> handle;

        /**
         * Set by start and cleared by stop; callers test it to decide whether doStopLastSyncNTP is
         * needed.
         */
        private boolean running;

        public LastSyncUtil() {
            scheduler = Executors.newScheduledThreadPool(1);
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        }

        /**
         * The task runs at once and then every 5 seconds. It reads -1 as client not running (blank
         * label), 0 as not yet synced, and any other value as epoch milliseconds; for example
         * 86400000 shows as "1970-01-02 00:00:00".
         */
        public void startGetLastSync(final DataTransfer dt, final JLabel label) {
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        long lastSync = ((TcpLogo8DataTransfer) dt).getLastNTPSync();
                        if (lastSync == -1) {
                            // not running
                            label.setText("");
                        } else if (lastSync == 0) {
                            // running, but not sync yet.
                            label.setText(Language.getString("extra.ntpConfigure.notSyncYet", "NTP client not synchronized."));
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(lastSync);
                            String lastSyncStr = sdf.format(calendar.getTime());
                            label.setText(Language.getString("extra.ntpConfigure.lastSyncInfo", "NTP client last sync time is %", lastSyncStr));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        label.setText(Language.getString("extra.ntpConfigure.lastSyncInError", "NTP client get last sync time error."));
                    }
                }
            };

            // Fixed rate with zero initial delay, so the label updates right away.
            handle = scheduler.scheduleAtFixedRate(task, 0, 5, TimeUnit.SECONDS);
            running = true;
        }

        public void stopGetLastSync() {
            if (handle != null) {
                // cancel(true) also interrupts a poll that is in progress.
                handle.cancel(true);
                handle = null;
            }
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

    }
}
