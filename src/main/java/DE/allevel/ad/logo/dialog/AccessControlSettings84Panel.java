/*
 * Builds a settings panel that reads an AccessControlSettings84 model through the panel's data
 * transfer, shows each access channel's security state, and lets the user change web server
 * access, TDE access and the passwords of four user profiles. Every Apply button first records its
 * section in operatingPanelName. storeFieldContents then copies only that section from the widgets
 * into loadedModel, writes the whole model back, waits on a progress bar and reloads everything.
 * Because storing edits the model from the last load, loadFieldContents must have succeeded before
 * any Apply. Web access over HTTPS first goes through a security protection dialog that may turn
 * off S7, Modbus and TDE access before storing.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.comm.AbstractHttpDataTransfer;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.LogoDataTransferWrapper;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.comp.AsciiPasswordField;
import DE.allevel.ad.logo.dialog.comp.UserComponents84;
import DE.allevel.ad.logo.dialog.comp.WarningPanel;
import DE.allevel.ad.logo.model.AccessControlSettings84;
import DE.allevel.ad.logo.model.ChannelSetting;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Shared state read by the listeners is kept in fields: the model from the last load, the section
 * whose Apply was pressed, and the per-user widget table.
 */
public class AccessControlSettings84Panel extends AbstractOnlineSettingPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Keys into userComponentTbl and values of operatingPanelName; each user key also completes
     * the title key of its password group, e.g. panel.accessControlSettings.lscUser.
     */
    private static final String LSC_USER = "lscUser";

    private static final String WEB_USER = "webUser";

    private static final String WEB_GUEST_USER = "webGuestUser";

    private static final String TDE_ONBOARD_USER = "tdeOnBoardUser";

    /**
     * Names only the web server section for operatingPanelName; it has no entry in
     * userComponentTbl, so lookups with it return null and checkFieldContents then skips all
     * password checks.
     */
    private static final String WEB_ACCESS = "webAccess";

    /**
     * Section whose Apply was pressed last; it stays null until the first Apply, and
     * checkFieldContents calls equals on it, so it must be set before that method runs.
     */
    private String operatingPanelName;

    public AccessControlSettings84Panel(String connectType, String ip,
            String msk)
    {
        super(connectType, ip, msk);
        // All four entries must exist before initComponents, because every builder fetches its
        // widgets by these keys and a missing key would yield null.
        this.userComponentTbl.put(LSC_USER, new UserComponents84());
        this.userComponentTbl.put(WEB_USER, new UserComponents84());
        this.userComponentTbl.put(WEB_GUEST_USER, new UserComponents84());
        this.userComponentTbl.put(TDE_ONBOARD_USER, new UserComponents84());
        initComponents();
    }

    private JCheckBox jcbAllowWebServer = null;

    private JCheckBox jcbAllowTDEAccess = null;

    private JRadioButton jrbAllowHTTP = null;

    private JRadioButton jrbAllowHTTPS = null;

    private WarningPanel webServerWarningPanel = null;

    private WarningPanel tdeWarningPanel = null;

    private JPanel webAccessPanel = null;

    /**
     * Model from the most recent load; stores edit it in place and send it whole, so sections not
     * being applied are resent with their last loaded values.
     */
    private AccessControlSettings84 loadedModel;

    private WarningPanel httpServerWarningPanel = null;

    private WarningPanel httpsServerWarningPanel = null;

    /**
     * Read-only status rows, filled only at the end of a successful loadFieldContents.
     */
    private AccessStatusPanel esPanel;

    private AccessStatusPanel webPanel;

    private AccessStatusPanel tdePanel;

    private AccessStatusPanel s7Panel;

    private AccessStatusPanel modbusPanel;

    private AccessStatusPanel cloudPanel;

    /**
     * Milliseconds the progress bar stays open after the settings are written, before the panel
     * reloads them.
     */
    private static final int BM_RESTART_DURATION = 3000;

    /**
     * The field initializer runs after the super constructor returns, so the table already exists
     * when the constructor body fills it.
     */
    private Hashtable<String, UserComponents84> userComponentTbl = new Hashtable<String, UserComponents84>();

    /**
     * Stacks, top to bottom, the status summary, the remote access user, the web server section
     * and the onboard section into one vertical panel added to this panel.
     */
    private void initComponents()
    {
      
        VerticalRasterPanel mainPanel = new VerticalRasterPanel();
        mainPanel.add(createAccessStatusPanel());

        JPanel lscPanel = createSingleUserPanel(
                LSC_USER,
                Language.getString("panel.userpassword.allowremoteaccess",
                        "Allow remote access"),
                Language.getString("panel.userpassword.enableremoteaccess",
                        "Enable password protection for remote access"), true,
                true);
        LogoSettingTitlePanelWithoutSouthGap lscuserPanel = new LogoSettingTitlePanelWithoutSouthGap(
                Language.getString("panel.userpassword.remoteaccess",
                        "Remote access"), true);
        lscuserPanel.getContentPane().add(lscPanel);
        // The remote access user cannot be switched off here and its password box starts ticked,
        // so for this user only the password fields and Apply stay editable.
        this.userComponentTbl.get(LSC_USER).getChkEnableUser().setEnabled(false);
        this.userComponentTbl.get(LSC_USER).getChkSetPassword()
                .setSelected(true);
        mainPanel.add(lscuserPanel);

        webAccessPanel = createWebServerAccessPanel();
        mainPanel.add(webAccessPanel);

        mainPanel.add(createTDEAccessPanel());

        
        add(mainPanel);

    }

    /**
     * Each row gets a caption and, except Cloud, the message for its insecure case; rows show
     * nothing meaningful until loadFieldContents calls setStatus on them.
     */
    private LogoSettingTitlePanelWithoutSouthGap createAccessStatusPanel()
    {
        LogoSettingTitlePanelWithoutSouthGap statusPanel = new LogoSettingTitlePanelWithoutSouthGap(
                Language.getString(
                        "panel.accessControlSettings.securityStatus",
                        "Access security status"), true);
        VerticalRasterPanel contentPanel = new VerticalRasterPanel();

        esPanel = new AccessStatusPanel(Language.getString(
                "panel.accessControlSettings.lscAccess", "LSC/LWE Access:"),
                Language.getString("panel.accessControlSettings.status.insecured2",
                        "The password protection is disabled."));
        contentPanel.add(esPanel);

        webPanel = new AccessStatusPanel(Language.getString(
                "panel.accessControlSettings.webAccess", "Web Access:"),
                Language.getString("panel.accessControlSettings.status.insecured3",
                        "The HTTP server is enabled."));
        contentPanel.add(webPanel);

        s7Panel = new AccessStatusPanel(Language.getString(
                "panel.accessControlSettings.s7Access", "S7 Access:"),
                Language.getString("panel.accessControlSettings.status.insecured4",
                        "The S7 access is enabled."));
        contentPanel.add(s7Panel);

        modbusPanel = new AccessStatusPanel(Language.getString(
                "panel.accessControlSettings.modBuscAccess", "Modbus Access:"),
                Language.getString("panel.accessControlSettings.status.insecured5",
                        "The Modbus access is enabled."));
        contentPanel.add(modbusPanel);

        tdePanel = new AccessStatusPanel(Language.getString(
                "panel.accessControlSettings.tdeAccess", "TDE Access:"),
                Language.getString("panel.accessControlSettings.status.insecured6",
                        "The TDE access is enabled."));
        contentPanel.add(tdePanel);

        cloudPanel = new AccessStatusPanel(Language.getString("panel.accessControlSettings.cloudAccess", "Cloud Access:"));
        contentPanel.add(cloudPanel);

        statusPanel.getContentPane().add(contentPanel);
        return statusPanel;
    }

    /**
     * The TDE checkbox has no Apply of its own: its state is written only when the Onboard user's
     * Apply runs, and then as a non-secured channel.
     */
    private LogoSettingTitlePanelWithoutSouthGap createTDEAccessPanel()
    {
        VerticalRasterPanel tdeAccessMainPanel = new VerticalRasterPanel();

        jcbAllowTDEAccess = new JCheckBox(Language.getString(
                "panel.accessControlSettings.allowTDE",
                "Allow TDE access"));

        HorizontalRasterPanel allowTDEAccessContainer = new HorizontalRasterPanel();
        allowTDEAccessContainer.addHorizontalRasterGap();
        allowTDEAccessContainer.add(jcbAllowTDEAccess);
        tdeAccessMainPanel.add(allowTDEAccessContainer);

        HorizontalRasterPanel tedWaringHorizontalPanel = new HorizontalRasterPanel();
        tdeWarningPanel = new WarningPanel(
                Language.getString("panel.accessControlSettings.tdeSecurityWarning",
                        "Enable TDE access will open the port 135 which is not secured."),
                new Dimension(RasterConstants.RASTER_SIZE * 10,
                        RasterConstants.RASTER_SIZE * 2));
        // Starts hidden because the checkbox starts unticked; the item listener below keeps it in
        // step afterwards, including when a load changes the box.
        tdeWarningPanel.setVisible(false);
        tedWaringHorizontalPanel.addHorizontalRasterGap();
        tedWaringHorizontalPanel.add(tdeWarningPanel);
        tdeAccessMainPanel.add(tedWaringHorizontalPanel);
        
        
        // Both flags are false, so neither user checkbox is placed; this user's panel holds only
        // its warning, password fields and Apply.
        JPanel tdeUserPanel = createSingleUserPanel(TDE_ONBOARD_USER,
                Language.getString("panel.userpassword.allowtdaccess",
                        "Allow Onboard access"),
                Language.getString("panel.userpassword.enabletdaccess",
                        "Enable password protection for Onboard access"),
                false, false);
        tdeAccessMainPanel.addVerticalRasterGap();
        tdeAccessMainPanel.add(tdeUserPanel);

        LeftHorizontalRasterPanel tedNoteHorizontalPanel = new LeftHorizontalRasterPanel();
        tedNoteHorizontalPanel.addHorizontalRasterGap();
        String tdeNote = Language.getString("panel.accessControlSettings.tdenote","Note: The password is also used for Operator -> Admin in BM");
        JLabel tdeNoteLabel = new JLabel(tdeNote);
        tedNoteHorizontalPanel.add(tdeNoteLabel);
        tdeAccessMainPanel.add(tedNoteHorizontalPanel);
        
        LogoSettingTitlePanelWithoutSouthGap tdeuserPanel = new LogoSettingTitlePanelWithoutSouthGap(Language.getString(
                "panel.userpassword.tdaccess",
                "Onboard access"), true);
        tdeuserPanel.getContentPane().add(tdeAccessMainPanel);

        jcbAllowTDEAccess.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // Follows the checkbox directly: shown on SELECTED, hidden on DESELECTED.
                tdeWarningPanel.setVisible(e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        return tdeuserPanel;
    }

    /**
     * The radio buttons start disabled and stay so until the web server checkbox is ticked; the
     * ButtonGroup keeps at most one of HTTP and HTTPS selected.
     */
    private LogoSettingTitlePanelWithoutSouthGap createWebServerAccessPanel()
    {
        VerticalRasterPanel webAccessMainPanel = new VerticalRasterPanel();

        jcbAllowWebServer = new JCheckBox(Language.getString(
                "panel.userpassword.allowbroaccess",
                "Allow Webserver access"));

        jrbAllowHTTP = new JRadioButton(Language.getString(
                "panel.accessControlSettings.84allowHTTP",
                "Allow HTTP access"));
        jrbAllowHTTP.setEnabled(false);
        jrbAllowHTTP.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 12,
                RasterConstants.JRADIO_BUTTON_HIEGHT));

        jrbAllowHTTPS = new JRadioButton(Language.getString(
                "panel.accessControlSettings.allowHTTPS",
                "Allow HTTPS access"));
        jrbAllowHTTPS.setEnabled(false);
        jrbAllowHTTPS.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 12,
                RasterConstants.JRADIO_BUTTON_HIEGHT));
        ButtonGroup btGroup = new ButtonGroup();
        btGroup.add(jrbAllowHTTP);
        btGroup.add(jrbAllowHTTPS);

        HorizontalRasterPanel allowWebAccessContainer = new HorizontalRasterPanel();
        allowWebAccessContainer.addHorizontalRasterGap();
        allowWebAccessContainer.add(jcbAllowWebServer);
        webAccessMainPanel.add(allowWebAccessContainer);

        HorizontalRasterPanel channelContainer = new HorizontalRasterPanel();
        channelContainer.addHorizontalRasterGaps(2);

        httpServerWarningPanel = new WarningPanel(
                Language.getString("panel.accessControlSettings.httpServerSecurityWarning",
                        "Enabling Http access will open the port 80 and 8080 which are not secured."),
                new Dimension(RasterConstants.RASTER_SIZE * 10,
                        RasterConstants.RASTER_SIZE * 2));
        // Only one of the two channel warnings is visible at a time;
        // updateAppUserPanelStatusByHttps switches between them.
        httpServerWarningPanel.setVisible(false);

        httpsServerWarningPanel = new WarningPanel(
                Language.getString("panel.logoSetting.online.accesscontrol.https.warning",
                        "Enabling HTTPS access needs installing LOGO! Root Certificate in your OS or browsers."),
                new Dimension(RasterConstants.RASTER_SIZE * 10,
                        RasterConstants.RASTER_SIZE * 2));
        httpsServerWarningPanel.setVisible(false);

        VerticalRasterPanel webchannelPanel = new VerticalRasterPanel();
        webchannelPanel.add(jrbAllowHTTP);
        webchannelPanel.add(jrbAllowHTTPS);
        webchannelPanel.add(httpServerWarningPanel);
        webchannelPanel.add(httpsServerWarningPanel);
        // This section's Apply sits under the channel choice and stores web access, unlike the
        // per-user Apply buttons that store profiles.
        webchannelPanel.add(createWebServerApplyButtonPanel());

        channelContainer.add(webchannelPanel);
        webAccessMainPanel.add(channelContainer);
        
        webServerWarningPanel = new WarningPanel(
                Language.getString("panel.accessControlSettings.featureConflictWarning",
                        "Detected the Cloud access is enabled.Due to the resource limitation, you can't enable WebServer access and Cloud access at same time."),
                new Dimension(RasterConstants.RASTER_SIZE * 10,
                        RasterConstants.RASTER_SIZE * 2));
        webServerWarningPanel.setVisible(false);
        webAccessMainPanel.add(webServerWarningPanel);
        
        JPanel webPanel = createSingleUserPanel(
                WEB_USER,
                Language.getString(
                        "panel.userpassword.allowWebUserAccess",
                        "Allow Web User access"),
                Language.getString(
                        "panel.userpassword.enableWebUserAcces",
                        "Enable password protection for Web User access"),
                true, false);

        JPanel webGuestPanel = createSingleUserPanel(
                WEB_GUEST_USER,
                Language.getString(
                        "panel.userpassword.allowWebGusetAccess",
                        "Allow Web Guest User access"),
                Language.getString(
                        "panel.userpassword.enableWebGuestAcces",
                        "Enable password protection for Web Guest User access"),
                true, false);

        // Both web user enable boxes start disabled and are enabled together with the radios by
        // updateWebServerAccessState.
        this.userComponentTbl.get(WEB_USER).getChkEnableUser()
                .setEnabled(false);
        this.userComponentTbl.get(WEB_GUEST_USER).getChkEnableUser()
                .setEnabled(false);

        VerticalRasterPanel userContentPanel = new VerticalRasterPanel();
        userContentPanel.add(webPanel);
        userContentPanel.add(webGuestPanel);

        webAccessMainPanel.addVerticalRasterGap();
        webAccessMainPanel.add(userContentPanel);

        HorizontalRasterPanel container = new HorizontalRasterPanel();
        container.addHorizontalRasterGap();
        container.add(webAccessMainPanel);

        LogoSettingTitlePanelWithoutSouthGap webUserPanel = new LogoSettingTitlePanelWithoutSouthGap(
                Language.getString("panel.userpassword.broaccess",
                        "Webserver access"), true);
        webUserPanel.getContentPane().add(webAccessMainPanel);
        // Ticking the box by hand passes isLoad false, which also forces the HTTPS radio on; a
        // load passes true separately afterwards.
        jcbAllowWebServer.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                updateWebServerAccessState(
                        e.getStateChange() == ItemEvent.SELECTED, false);
            }
        });
        // Neither radio listener checks whether its button was selected or deselected; each event
        // shows its own button's warning, so the warning left visible is the one set by the last
        // event fired.
        jrbAllowHTTPS.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                updateAppUserPanelStatusByHttps(false);
            }
        });
        jrbAllowHTTP.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                updateAppUserPanelStatusByHttps(true);
            }
        });
        return webUserPanel;
    }

    /**
     * The button here is local and is not kept in userComponentTbl, so functionDisable and
     * functionEnable do not reach it.
     */
    private HorizontalRasterPanel createWebServerApplyButtonPanel()
    {
        HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
        btnPanel.addHorizontalRasterGaps(13);
        JButton btnApply = new JButton();
        btnApply.setText(Language.getString("dialog.okCancelPanel.apply2",
                "Apply"));

        btnApply.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 3 + 1,
                RasterConstants.BUTTON_HEIGHT));
        btnApply.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Set before either path, so both the direct store and the one run from
                // applyChanges update web access from the widgets.
                operatingPanelName = WEB_ACCESS;
                // Enabling web access over HTTPS first opens a dialog seeded with the S7, Modbus
                // and TDE states as last loaded, not any unsaved widgets; storing then happens
                // from that dialog's applyChanges. Any other combination, including web access
                // turned off, stores at once and skips checkFieldContents.
                if (jcbAllowWebServer.isSelected()
                        && jrbAllowHTTPS.isSelected())
                {
                    AccessControlSecurityProtectionPanel panel = new AccessControlSecurityProtectionPanel(
                            AccessControlSettings84Panel.this);
                    panel.setS7Status(loadedModel.getS7Access().isEnabled(),
                            loadedModel.getS7Access().isSecured());
                    panel.setModBusStatus(
                            loadedModel.getModbusAccess().isEnabled(),
                            loadedModel.getModbusAccess().isSecured());
                    panel.setTdeStatus(
                            loadedModel.getTDEAccess().isEnabled(),
                            loadedModel.getTDEAccess().isSecured(),
                            loadedModel.getTDEOnBoardUser().isPasswordEnabled());
                    SplittedDlg dlg = SplittedDlg.create(
                            Application.getInstance().getWindow(), panel,
                            ControlPanel.CANCEL);
                    dlg.show();
                }
                else
                    storeFieldContents();

            }
        });
        btnPanel.add(btnApply);
        return btnPanel;
    }

    /**
     * Shows the HTTP warning when isHttp is true and the HTTPS warning otherwise, never both
     * together.
     */
    private void updateAppUserPanelStatusByHttps(boolean isHttp)
    {
        httpServerWarningPanel.setVisible(isHttp);
        this.httpsServerWarningPanel.setVisible(!isHttp);
    }

    /**
     * Enables or disables both radios and both web user enable boxes as one. When a user action
     * turns access on, HTTPS becomes the default selection; during a load the selection already
     * set from the model is left alone.
     */
    private void updateWebServerAccessState(boolean enabled, boolean isLoad)
    {
        jrbAllowHTTP.setEnabled(enabled);
        jrbAllowHTTPS.setEnabled(enabled);
        if (enabled && !isLoad)
        {
            jrbAllowHTTP.setSelected(false);
            jrbAllowHTTPS.setSelected(true);
        }

        this.userComponentTbl.get(WEB_USER).getChkEnableUser()
                .setEnabled(enabled);
        this.userComponentTbl.get(WEB_GUEST_USER).getChkEnableUser()
                .setEnabled(enabled);

    }

    /**
     * allowEnableConfigure places the enable checkbox and allowPwdConfigure the password checkbox,
     * with a gap only when both are placed. Warning, password fields and Apply are always added,
     * and both checkbox texts are set even for a box that is not placed.
     */
    private HorizontalRasterPanel createSingleUserPanel(String userName,
            String userChkTitle, String userPsdTitle, boolean allowEnableConfigure,
            boolean allowPwdConfigure)
    {
        VerticalRasterPanel userContentPanel = new VerticalRasterPanel();

        if(allowEnableConfigure) {
            userContentPanel.add(this.userComponentTbl.get(userName)
                .getChkEnableUser());
        }
        
        if(allowPwdConfigure) {
            userContentPanel.add(this.userComponentTbl.get(userName)
                .getChkSetPassword());
        }
        
        if(allowEnableConfigure && allowPwdConfigure) {
            userContentPanel.addVerticalRasterGap();
        }
        
        // Each user's warning panel sits above its password group; a passing Apply hides it.
        userContentPanel.add(this.userComponentTbl.get(userName).getWarningPanel());
        userContentPanel.add(createPasswordPanel(userName));
        userContentPanel.add(createApplyButtonPanel(userName));

        HorizontalRasterPanel container = new HorizontalRasterPanel();
        container.addHorizontalRasterGap();
        container.add(userContentPanel);

        this.userComponentTbl.get(userName).getChkEnableUser().setText(userChkTitle);
        this.userComponentTbl.get(userName).getChkSetPassword().setText(userPsdTitle);
        
        return container;
    }

    /**
     * The group title comes from the key panel.accessControlSettings plus the user key, falling
     * back to User. Height is four and a half raster units with RASTER_SIZE/2 truncating, e.g. a
     * size of 25 gives 4*25+12 = 112.
     */
    private RasterGroupPanel createPasswordPanel(String userName)
    {
        RasterGroupPanel fPasswordPanel = new RasterGroupPanel(
                Language.getString(
                        "panel.accessControlSettings." + userName,
                        "User"));

        fPasswordPanel.setPreferredSize(new Dimension(
                17 * RasterConstants.RASTER_SIZE, 4
                        * RasterConstants.RASTER_SIZE
                        + RasterConstants.RASTER_SIZE / 2));
        fPasswordPanel.setFont(FontScaleUtil.getScaleFont());

        HorizontalRasterPanel content = new HorizontalRasterPanel();
        VerticalRightRasterPanel labelsPanel = new VerticalRightRasterPanel();
        VerticalRasterPanel inputsPanel = new VerticalRasterPanel();

        JLabel fNewPasswordLabel = new JLabel(Language.getString(
                "dialog.changePassword.newPassword", "New Password:"));

        JLabel fNewPasswordLabel1 = new JLabel(Language.getString(
                "dialog.changePassword.confirmPassword",
                "Confirm New Password:"));

        JLabel fNewPasswordStengthLabel = new JLabel(Language.getString(
                "dialog.changePassword.passwordStrength", "Password Strength:"));

        AsciiPasswordField fNewPassword = this.userComponentTbl.get(userName)
                .getNewPassword();
        fNewPassword.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 5,
                RasterConstants.JTEXT_FIELD_HEIGHT));
        fNewPassword.setToolTipText(Language.getString(
                "dialog.AsciiPassword.tooltip", "Ascii Character"));

        AsciiPasswordField fNewPassword1 = this.userComponentTbl.get(userName)
                .getNewPassword1();
        fNewPassword1.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 5,
                RasterConstants.JTEXT_FIELD_HEIGHT));
        fNewPassword1.setToolTipText(Language.getString(
                "dialog.AsciiPassword.tooltip", "Ascii Character"));

        // Labels and inputs are added in the same order (new, strength, confirm), so each label
        // lines up with its input by row.
        labelsPanel.add(fNewPasswordLabel);
        labelsPanel.add(fNewPasswordStengthLabel);
        labelsPanel.add(fNewPasswordLabel1);
        inputsPanel.add(fNewPassword);
        inputsPanel.add(this.userComponentTbl.get(userName).getPasswordStrength());
        inputsPanel.add(fNewPassword1);

        content.add(labelsPanel);
        content.add(inputsPanel);

        fPasswordPanel.add(content);
        fPasswordPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        return fPasswordPanel;
    }

    /**
     * The button is the one held in userComponentTbl, which is why functionDisable and
     * functionEnable can switch it.
     */
    private HorizontalRasterPanel createApplyButtonPanel(final String userName)
    {
        HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
        btnPanel.addHorizontalRasterGaps(14);
        JButton btnApply = this.userComponentTbl.get(userName).getBtnApply();
        btnApply.setText(Language.getString("dialog.okCancelPanel.apply2",
                "Apply"));
        btnApply.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 3 + 1,
                RasterConstants.BUTTON_HEIGHT));
        btnApply.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Recorded before the checks because checkFieldContents and storeFieldContents
                // both pick the user by this name; the store runs only when checkChanged and the
                // password checks both pass.
                operatingPanelName = userName;
                if (checkChanged() && checkFieldContents())
                {
                    storeFieldContents();
                    userComponentTbl.get(userName).getWarningPanel().setVisible(false);
                }
            }

        });
        btnPanel.add(btnApply);
        return btnPanel;
    }

    /**
     * Throws ExceptionAlreadyHandledException when there is no transfer or it reports it cannot
     * transmit; getParent must be a JComponent for the cast. Any of these failures closes and
     * drops the port and is rethrown as a plain ProgramException.
     */
    @Override
    public void loadFieldContents() throws ProgramException
    {

        try
        {
            fDT = getDataTransfer();
            if (null == fDT
                    || (!fDT
                            .isTransmissionPossible((JComponent) getParent())))
                throw (new ExceptionAlreadyHandledException());

            LogoDataTransferWrapper client = new LogoDataTransferWrapper(fDT);
            loadedModel = client.getAccessControlSettings84();
            // The checkbox must be set before the radios: if its state changes, its listener calls
            // updateWebServerAccessState with isLoad false and selects HTTPS, and the next two
            // lines then restore the loaded channel.
            jcbAllowWebServer.setSelected(loadedModel.getWebAccess()
                    .isEnabled());
            jrbAllowHTTPS.setSelected(loadedModel.getWebAccess().isSecured());
            jrbAllowHTTP.setSelected(!loadedModel.getWebAccess().isSecured());

            // A change of state here also fires the TDE warning listener, so the warning matches
            // the loaded setting.
            jcbAllowTDEAccess.setSelected(loadedModel.getTDEAccess().isEnabled());

            // Each profile goes to the widget set under the same key, which refills that user's
            // controls from the loaded model.
            this.userComponentTbl.get(LSC_USER).setUserProfile(
                    loadedModel.getLscUser());
            this.userComponentTbl.get(WEB_USER).setUserProfile(
                    loadedModel.getWebUser());
            this.userComponentTbl.get(WEB_GUEST_USER).setUserProfile(
                    loadedModel.getWebGuestUser());
            this.userComponentTbl.get(TDE_ONBOARD_USER).setUserProfile(
                    loadedModel.getTDEOnBoardUser());
            
            boolean isCloudEnabled = loadedModel.getCloudAccess().isEnabled();
            // Passing isLoad true enables the dependent controls to match without overriding the
            // radio selection made above.
            updateWebServerAccessState(loadedModel.getWebAccess().isEnabled(),
                    true);
            // update status panel
            s7Panel.setStatus(loadedModel.getS7Access().isEnabled(),
                    loadedModel.getS7Access().isSecured());
            // S7 and Modbus have no editors in this panel; they are only shown here and changed
            // through the security protection dialog.
            modbusPanel.setStatus(loadedModel.getModbusAccess().isEnabled(),
                    loadedModel.getModbusAccess().isSecured());
            // The LSC row always passes true as its second argument, so only its enabled flag and
            // password flag vary.
            esPanel.setStatus(loadedModel.getLscUser().isEnabled(), true,
                    loadedModel.getLscUser().isPasswordEnabled());
            tdePanel.setStatus(loadedModel.getTDEAccess().isEnabled(),
                    loadedModel.getTDEAccess().isSecured(),loadedModel.getTDEOnBoardUser().isPasswordEnabled());
            webPanel.setStatus(loadedModel.getWebAccess().isEnabled(),
                    loadedModel.getWebAccess().isSecured());
            // The Cloud row takes only the enabled flag; no secured state is read for it.
            cloudPanel.setStatus(isCloudEnabled);
            

        } catch (ExceptionAlreadyHandledException
        | TransmissionFailedException e)
        {

            // Closes and clears the transfer so no half-used port is kept after a failed load.
            if (fDT != null)
            {
                fDT.closePort();
                fDT = null;
            }
            throw new ProgramException();
        }

    }

    /**
     * Chooses the mismatch message by section. With no user entry for the section (web access) or
     * an unticked password box, it returns true unchecked. Otherwise both fields are trimmed, an
     * empty new password fails first, then a mismatch; e.g. " abc" and "abc " both trim to abc and
     * pass.
     */
    @Override
    public boolean checkFieldContents()
    {
        String warningKey = "";
        String defaultWarningStr = "";
        if(operatingPanelName.equals(LSC_USER)) {
            warningKey = "warning.userprofile.lsc_pswd";
            defaultWarningStr = "The two new passwords of user lsc don't match.Please retype new password";
            
        }else if(operatingPanelName.equals(WEB_USER) || operatingPanelName.equals(WEB_GUEST_USER)) {
            warningKey = "warning.userprofile.bro_pswd";
            defaultWarningStr = "The two new passwords of user browser don't match.Please retype new password";
        }else if (TDE_ONBOARD_USER.equals(operatingPanelName)) {
            warningKey = "warning.userprofile.td_pswd";
            defaultWarningStr = "The two new passwords for TD screen do not match. Please enter a new password";
        }
        
        UserComponents84  userComponents = this.userComponentTbl.get(operatingPanelName);
        if (userComponents != null && userComponents.getChkSetPassword().isSelected())
        {
            if (userComponents.getChkSetPassword().isSelected())
            {
                String newPwd = userComponents.getNewPassword().getText().trim();
                String comfPwd = userComponents.getNewPassword1().getText().trim();

                if (Util.isEmptyString(newPwd))
                {
                    new LogoError(
                            null,
                            null,
                            Language.getString(
                                    "panel.userprofile.emptyPasswordWarning",
                                    "Empty password is not allowed."),
                            JOptionPane.WARNING_MESSAGE).display();
                    return false;
                }

                if (!newPwd.equals(comfPwd))
                {
                    new LogoError(
                            null,
                            null,
                            Language.getString(
                                    warningKey,
                                    defaultWarningStr),
                            JOptionPane.WARNING_MESSAGE).display();

                    return false;
                }
            }
        }
        return true;

    }

    /**
     * Opens a transfer, copies only the section named by operatingPanelName into loadedModel, then
     * writes the whole model. Failures of the transfer, the write or the reload are caught and end
     * with the port closed; nothing is rethrown and no message is shown here.
     */
    @Override
    public void storeFieldContents()
    {
        final LogoProgressBar progressBar;
        try
        {
            fDT = getDataTransfer();
            if (null == fDT
                    || (!fDT
                            .isTransmissionPossible((JComponent) getParent())))
            {
                throw (new ExceptionAlreadyHandledException());
            }

            // In each branch getUserProfile receives the comparison of the section with its own
            // key, which is true inside that branch.
            if (LSC_USER.equals(operatingPanelName))
            {
                loadedModel.setLscUser(this.userComponentTbl
                        .get(LSC_USER).getUserProfile(LSC_USER.equals(operatingPanelName)));

            }
            else if (WEB_ACCESS.equals(operatingPanelName))
            {
                // Web access is stored as enabled plus secured, where secured means HTTPS is
                // chosen, the same mapping loadFieldContents reads back.
                loadedModel.setWebAccess(new ChannelSetting(
                        jcbAllowWebServer.isSelected(), jrbAllowHTTPS
                                .isSelected()));
            } else if (WEB_USER.equals(operatingPanelName))
            {
                loadedModel.setWebUser(this.userComponentTbl.get(WEB_USER)
                        .getUserProfile(WEB_USER.equals(operatingPanelName)));
            } else if (WEB_GUEST_USER.equals(operatingPanelName))
            {

                loadedModel.setWebGuestUser(this.userComponentTbl.get(
                        WEB_GUEST_USER).getUserProfile(
                                WEB_GUEST_USER.equals(operatingPanelName)));
            }else if (TDE_ONBOARD_USER.equals(operatingPanelName)) {
                // TDE access is written from its checkbox with secured false, together with the
                // Onboard user profile.
                loadedModel.setTDEAccess(new ChannelSetting(
                    jcbAllowTDEAccess.isSelected(), false));

                loadedModel.setTDEOnBoardUser(this.userComponentTbl.get(TDE_ONBOARD_USER)
                        .getUserProfile(TDE_ONBOARD_USER.equals(operatingPanelName)));
            }
            // Tested on the model after the section update, so every store with HTTPS web access
            // enabled compares dates first, whichever section triggered it.
            if (loadedModel.getWebAccess().isEnabled()
                    && loadedModel.getWebAccess().isSecured())
                checkBMDate(loadedModel, fDT);

            LogoDataTransferWrapper client = new LogoDataTransferWrapper(fDT);

            // The whole model is sent, so unapplied sections are resent with their last loaded
            // values.
            client.setAccessControlSettings84(loadedModel);

            progressBar = new LogoProgressBar(Application.getInstance()
                    .getApplicationSurface().getWindow(), true);
            // The progress bar only waits BM_RESTART_DURATION and then disposes itself; nothing in
            // the callable talks to the transfer.
            Callable<Object> callable = new Callable<Object>()
            {
                @Override
                public DataTransfer call() throws Exception
                {
                    Thread.sleep(BM_RESTART_DURATION);
                    progressBar.dispose();
                    return null;
                }

            };
            progressBar.display(callable);
            // The connection's stored authorization is cleared only when the LSC profile was
            // written over an HTTP-based transfer, and before the reload.
            if (LSC_USER.equals(operatingPanelName)
                    && (fDT instanceof AbstractHttpDataTransfer))
            {
                ((AbstractHttpDataTransfer) fDT).clearConnAuthorization();
            }

            // The reload refreshes the widgets and status rows from the written state and assigns
            // its own transfer to fDT.
            loadFieldContents();
            
            checkStart(this.fDT);
        } catch (ExceptionAlreadyHandledException
                | TransmissionFailedException | ProgramException e)
        {
            // A failed load inside this method arrives here as ProgramException after it has
            // already closed its port; this close then sees fDT as null.
            if (fDT != null)
            {
                fDT.closePort();
                fDT = null;
            }
        } finally
        {
            // Runs after success and after the catch; since the catch leaves fDT null, the port is
            // closed at most once.
            System.out.println("finally close");
            if (fDT != null)
            {
                fDT.closePort();
                fDT = null;
            }
        }
    }

    /**
     * Switches only the four per-user Apply buttons held in the table and always reports true.
     */
    @Override
    public boolean functionDisable()
    {
        for (Map.Entry<String, UserComponents84> entry : this.userComponentTbl.entrySet()) {
            entry.getValue().getBtnApply().setEnabled(false);
        }
        return true;
    }

    /**
     * Mirrors functionDisable: re-enables the same four buttons and always reports true.
     */
    @Override
    public boolean functionEnable()
    {
        for (Map.Entry<String, UserComponents84> entry : this.userComponentTbl.entrySet()) {
            entry.getValue().getBtnApply().setEnabled(true);
        }
        return true;
    }

    /**
     * Compares the target's day, month and year with the PC's current date; time of day is
     * ignored. readDate yields day, one-based month and two-digit year at indices 0 to 2, so month
     * 1 becomes 0 to match GregorianCalendar.MONTH and a year yy becomes 2000+yy. On a mismatch
     * the user is asked, and only a dialog result of 2 writes the PC time; the field fDT is the
     * transfer used.
     */
    private void checkBMDate(AccessControlSettings84 model,
            DataTransfer dataTransfer) throws TransmissionFailedException,
            ExceptionAlreadyHandledException
    {
        int[] bmDate = fDT.readDate();
        bmDate[1]--;// 0 - 11 base
        bmDate[2] += 2000;
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());

        if (bmDate[2] != calendar.get(GregorianCalendar.YEAR)
                || bmDate[1] != calendar.get(GregorianCalendar.MONTH)
                || bmDate[0] != calendar
                        .get(GregorianCalendar.DAY_OF_MONTH))
        {
            LogoError dlg = new LogoError(
                    null,
                    "panel.accessControlSettings.date.warning",
                    "The current date of LOGO! is wrong,do you want to apply the PC time to LOGO! ? If not, the HTTPS website may can't be accessed.",
                    JOptionPane.WARNING_MESSAGE, LogoError.YES_NO);
            dlg.setHelpKey("extra.dateWarning");
            int result = dlg.display();
            if (result == 2)
            {
                // Write layout is day, one-based month, two-digit year, minute, hour, weekday;
                // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 to 6
                // with Sunday as 0.
                int[] fValues = new int[6];
                fValues[0] = calendar
                        .get(GregorianCalendar.DAY_OF_MONTH);
                fValues[1] = calendar.get(GregorianCalendar.MONTH) + 1;
                fValues[2] = calendar.get(GregorianCalendar.YEAR) % 100;
                fValues[3] = calendar.get(GregorianCalendar.MINUTE);
                fValues[4] = calendar.get(GregorianCalendar.HOUR_OF_DAY);
                fValues[5] = calendar
                        .get(GregorianCalendar.DAY_OF_WEEK) - 1;
                // The connection is rebuilt first when it reports it cannot transmit, so the date
                // write goes over a usable link.
                if (!fDT.isTransmissionPossible(this))
                {
                    fDT.rebuildConnection();
                }
                fDT.writeDate(fValues);
            }

        }
    }

    /**
     * Dialog content shown by the web Apply; it closes its enclosing SplittedDlg before acting, so
     * it must sit inside one.
     */
    private class AccessControlSecurityProtectionPanel extends AbstractSecurityProtectionPanel
    {

        public AccessControlSecurityProtectionPanel(DataInputPanel parent)
        {
            super(parent);
        }

        @Override
        public void applyChanges(int securitySelection)
        {
            SplittedDlg dlg = (SplittedDlg) SwingUtilities
                    .getAncestorOfClass(SplittedDlg.class, this);
            dlg.close();

            // Selection 0 switches S7, Modbus and TDE access off in the model; any other value
            // keeps them as loaded. Either way the store follows with operatingPanelName still
            // WEB_ACCESS, so web access is written from the widgets too.
            if (0 == securitySelection)
            {
                // disable the S7/Modbus/TDEAccess
                loadedModel.setS7Access(new ChannelSetting(false, false));
                loadedModel.setModbusAccess(new ChannelSetting(false, false));
                loadedModel.setTDEAccess(new ChannelSetting(false, false));
            }
            // store
            parent.storeFieldContents();
        }

    }
}
