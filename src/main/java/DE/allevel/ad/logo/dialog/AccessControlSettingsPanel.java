/*
 * Builds a panel that reads a device's access-control settings over a data transfer, shows each
 * channel's security status, and lets the user change one section at a time. The constructor
 * registers one UserComponents entry per user key and then builds every widget. loadFieldContents
 * fetches the settings into loadedModel and copies them into the widgets. Each Apply button
 * records its section in operatingPanelName before calling storeFieldContents. storeFieldContents
 * copies just that section into loadedModel, sends the whole model, waits behind a progress bar
 * and reloads. loadedModel, operatingPanelName and the inherited fDT are shared by all these
 * steps, so a load must happen before any store.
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
import DE.allevel.ad.logo.dialog.comp.UserComponents;
import DE.allevel.ad.logo.dialog.comp.WarningPanel;
import DE.allevel.ad.logo.model.AccessControlSettings;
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
import java.util.Calendar;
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

public class AccessControlSettingsPanel extends AbstractOnlineSettingPanel {

    private static final long serialVersionUID = 1L;

    /**
     * These user keys serve as keys of userComponentTbl and as values of operatingPanelName.
     * createPasswordPanel also appends them to a language key to get each group title.
     */
    private static final String LSC_USER = "lscUser";
    private static final String WEB_USER = "webUser";
    private static final String WEB_GUEST_USER = "webGuestUser";
    private static final String APP_USER = "webAPPUser";
    private static final String TDE_ONBOARD_USER = "tdeOnBoardUser";
    /**
     * Names the web-server channel section for storeFieldContents; unlike the user keys, it has no
     * userComponentTbl entry.
     */
    private static final String WEB_ACCESS = "webAccess";
    /**
     * Set by an Apply button just before checkFieldContents and storeFieldContents run, and read
     * by both to decide which section to validate and copy into loadedModel.
     */
    private String operatingPanelName;

    /**
     * The five table entries must exist before initComponents, because createSingleUserPanel and
     * the later setup steps look them up by key.
     */
    public AccessControlSettingsPanel(String connectType, String ip, String msk) {
        super(connectType, ip, msk);
        // userComponentTbl already holds its empty Hashtable here, because field initializers run
        // after super returns and before the rest of the constructor body.
        userComponentTbl.put(LSC_USER, new UserComponents());
        userComponentTbl.put(WEB_USER, new UserComponents());
        userComponentTbl.put(WEB_GUEST_USER, new UserComponents());
        userComponentTbl.put(APP_USER, new UserComponents());
        userComponentTbl.put(TDE_ONBOARD_USER, new UserComponents());
        initComponents();
    }
    
    private JCheckBox jcbAllowWebServer = null;
    private JCheckBox jcbAllowTDEAccess = null;
    private JRadioButton jrbAllowHTTP = null;
    private JRadioButton jrbAllowHTTPS = null;
    private WarningPanel webServerWarningPanel = null;
    private WarningPanel tdeWarningPanel = null;
    private JPanel webAccessPanel = null;
    private JPanel appPanel;
    /**
     * Holds the last settings read from the device. storeFieldContents edits one section of it and
     * sends it whole, so sections left untouched are written back as they were read.
     */
    private AccessControlSettings loadedModel;
    private WarningPanel httpServerWarningPanel = null;
    private WarningPanel httpsServerWarningPanel = null;

    private AccessStatusPanel esPanel;
    private AccessStatusPanel webPanel;
    private AccessStatusPanel tdePanel;
    private AccessStatusPanel s7Panel;
    private AccessStatusPanel modbusPanel;
    private AccessStatusPanel cloudPanel;

    /**
     * Milliseconds the progress bar's task sleeps after the settings are sent, before the panel
     * reloads from the device.
     */
    private static final int BM_RESTART_DURATION = 3000;
    /**
     * Holds the widgets of each user section under one key. functionDisable and functionEnable
     * iterate over it, so they reach only the per-user Apply buttons and not the web-access Apply
     * button.
     */
    private Hashtable<String, UserComponents> userComponentTbl = new Hashtable<String, UserComponents>();
    
    /**
     * Stacks four sections from top to bottom: the status rows, remote (LSC) access, webserver
     * access and onboard (TDE) access.
     */
    private void initComponents() {

         VerticalRasterPanel mainPanel = new VerticalRasterPanel();

        mainPanel.add(createAccessStatusPanel());
        
        JPanel lscPanel = createSingleUserPanel(LSC_USER, Language.getString("panel.userpassword.allowremoteaccess", "Allow remote access"), 
                 Language.getString("panel.userpassword.enableremoteaccess", "Enable password protection for remote access"), true, true);
         LogoSettingTitlePanelWithoutSouthGap lscuserPanel = new LogoSettingTitlePanelWithoutSouthGap(
                 Language.getString("panel.userpassword.remoteaccess", "Remote access"), true);
         lscuserPanel.getContentPane().add(lscPanel);
         // Both boxes are shown for LSC, but its enable box can't be changed and its password box
         // starts selected. As a result, checkFieldContents checks the LSC password fields on
         // every Apply.
         userComponentTbl.get(LSC_USER).getChkEnableUser().setEnabled(false);
         userComponentTbl.get(LSC_USER).getChkSetPassword().setSelected(true);
         mainPanel.add(lscuserPanel);
         
         this.webAccessPanel = createWebServerAccessPanel();
         mainPanel.add(webAccessPanel);

         mainPanel.add(createTDEAccessPanel());
         
         add(mainPanel);
    }    

    /**
     * Keeps each status row in a field so that loadFieldContents can call setStatus on it after
     * every read; the cloud row is the only one built without an insecure-state message.
     */
    private LogoSettingTitlePanelWithoutSouthGap createAccessStatusPanel() {
        LogoSettingTitlePanelWithoutSouthGap statusPanel = new LogoSettingTitlePanelWithoutSouthGap(
                 Language.getString("panel.accessControlSettings.securityStatus", "Access security status"), true);
        VerticalRasterPanel contentPanel = new VerticalRasterPanel();
        esPanel = new AccessStatusPanel(Language.getString("panel.accessControlSettings.lscAccess", "LSC/LWE Access:"), 
                Language.getString("panel.accessControlSettings.status.insecured2", "The password protection is disabled."));
        contentPanel.add(esPanel);
        
        webPanel = new AccessStatusPanel(Language.getString("panel.accessControlSettings.webAccess", "Web Access:"), 
                Language.getString("panel.accessControlSettings.status.insecured3", "The HTTP server is enabled."));
        contentPanel.add(webPanel);
        
        s7Panel = new AccessStatusPanel(Language.getString("panel.accessControlSettings.s7Access", "S7 Access:"), 
                Language.getString("panel.accessControlSettings.status.insecured4","The S7 access is enabled."));
        contentPanel.add(s7Panel);
        
        modbusPanel = new AccessStatusPanel(Language.getString("panel.accessControlSettings.modBuscAccess", "Modbus Access:"),
                Language.getString("panel.accessControlSettings.status.insecured5", "The Modbus access is enabled."));
        contentPanel.add(modbusPanel);
        
        tdePanel = new AccessStatusPanel(Language.getString("panel.accessControlSettings.tdeAccess", "TDE Access:"),
                Language.getString("panel.accessControlSettings.status.insecured6", "The TDE access is enabled."));
        contentPanel.add(tdePanel);

        cloudPanel = new AccessStatusPanel(Language.getString("panel.accessControlSettings.cloudAccess", "Cloud Access:"));

        contentPanel.add(cloudPanel);
        statusPanel.getContentPane().add(contentPanel);
        return statusPanel;
    }

    /**
     * Builds the TDE section: an allow box, a port warning, the onboard user's password group with
     * neither checkbox shown, and a note label.
     */
    private LogoSettingTitlePanelWithoutSouthGap createTDEAccessPanel() {
        VerticalRasterPanel tdeAccessMainPanel = new VerticalRasterPanel();
        this.jcbAllowTDEAccess = new JCheckBox(Language.getString("panel.accessControlSettings.allowTDE", "Allow TDE access"));

        HorizontalRasterPanel allowTDEAccessContainer = new HorizontalRasterPanel();
        allowTDEAccessContainer.addHorizontalRasterGap();
        allowTDEAccessContainer.add(jcbAllowTDEAccess);
        tdeAccessMainPanel.add(allowTDEAccessContainer);
        
        HorizontalRasterPanel tedWaringHorizontalPanel = new HorizontalRasterPanel();
        tdeWarningPanel = new WarningPanel(
                Language.getString("panel.accessControlSettings.tdeSecurityWarning",
                        "Enable TDE access will open the port 135 which is not secured."), 
                new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.RASTER_SIZE * 2));
        tdeWarningPanel.setVisible(false);
        tedWaringHorizontalPanel.addHorizontalRasterGap();
        tedWaringHorizontalPanel.add(tdeWarningPanel);
        tdeAccessMainPanel.add(tedWaringHorizontalPanel);

        // Both flags are false, so only the warning panel, the password fields and the Apply
        // button of the onboard user are added.
        JPanel tdeUserPanel = createSingleUserPanel(TDE_ONBOARD_USER, Language.getString("panel.userpassword.allowtdaccess", "Allow Onboard access"), 
                Language.getString("panel.userpassword.enabletdaccess", "Enable password protection for Onboard access"), false, false);
        tdeAccessMainPanel.addVerticalRasterGap();
        tdeAccessMainPanel.add(tdeUserPanel);
        
        LeftHorizontalRasterPanel tedNoteHorizontalPanel = new LeftHorizontalRasterPanel();
        tedNoteHorizontalPanel.addHorizontalRasterGap();
        String tdeNote = Language.getString("panel.accessControlSettings.tdenote", "Note: The password is also used for Operator -> Admin in BM");
        JLabel tdeNoteLabel = new JLabel(tdeNote);
        tedNoteHorizontalPanel.add(tdeNoteLabel);
        tdeAccessMainPanel.add(tedNoteHorizontalPanel);
        
        LogoSettingTitlePanelWithoutSouthGap tdeuserPanel = new LogoSettingTitlePanelWithoutSouthGap(
                Language.getString("panel.userpassword.tdaccess", "Onboard access"), true);
        tdeuserPanel.getContentPane().add(tdeAccessMainPanel);
        
        // Swing fires item events on programmatic setSelected calls too. When loadFieldContents
        // reads a model with TDE enabled, the port warning therefore appears as well.
        jcbAllowTDEAccess.addItemListener(new ItemListener() {
            
            @Override
            public void itemStateChanged(ItemEvent e) {
                tdeWarningPanel.setVisible(e.getStateChange() == ItemEvent.SELECTED);                
            }
        });
        return tdeuserPanel;
    }

    /**
     * Builds the webserver section. The HTTP and HTTPS radios share a ButtonGroup and stay
     * disabled until the allow box is checked. Below them come the protocol warnings, the channel
     * Apply button, the cloud-conflict warning and the three web-related user groups.
     */
    private LogoSettingTitlePanelWithoutSouthGap createWebServerAccessPanel() {
        VerticalRasterPanel webAccessMainPanel = new VerticalRasterPanel();
        this.jcbAllowWebServer = new JCheckBox(Language.getString("panel.userpassword.allowbroaccess", "Allow Webserver access"));
        this.jrbAllowHTTP = new JRadioButton(Language.getString("panel.accessControlSettings.allowHTTP", "Allow HTTP access"));
        jrbAllowHTTP.setEnabled(false);
        jrbAllowHTTP.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 12, RasterConstants.JRADIO_BUTTON_HIEGHT));
        
        this.jrbAllowHTTPS = new JRadioButton(Language.getString("panel.accessControlSettings.allowHTTPS", "Allow HTTPS access"));
        jrbAllowHTTPS.setEnabled(false);
        jrbAllowHTTPS.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 12, RasterConstants.JRADIO_BUTTON_HIEGHT));
        ButtonGroup btGroup = new ButtonGroup();
        btGroup.add(jrbAllowHTTP);
        btGroup.add(jrbAllowHTTPS);
        
        HorizontalRasterPanel allowWebAccessContainer = new HorizontalRasterPanel();
        allowWebAccessContainer.addHorizontalRasterGap();
        allowWebAccessContainer.add(this.jcbAllowWebServer);
        webAccessMainPanel.add(allowWebAccessContainer);
        
        HorizontalRasterPanel channelContainer = new HorizontalRasterPanel();
        channelContainer.addHorizontalRasterGaps(2);

        this.httpServerWarningPanel = new WarningPanel(
                Language.getString("panel.accessControlSettings.httpServerSecurityWarning",
                        "Enabling Http access will open the port 80 and 8080 which are not secured."), 
                new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.RASTER_SIZE * 2));
        httpServerWarningPanel.setVisible(false);
        
        this.httpsServerWarningPanel = new WarningPanel(
                Language.getString("panel.logoSetting.online.accesscontrol.https.warning",
                        "Enabling HTTPS access needs installing LOGO! Root Certificate in your OS or browsers."), 
                new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.RASTER_SIZE * 2));
        httpsServerWarningPanel.setVisible(false);
        
        VerticalRasterPanel webchannelPanel = new VerticalRasterPanel();
        webchannelPanel.add(jrbAllowHTTP);
        webchannelPanel.add(jrbAllowHTTPS);
        webchannelPanel.add(httpServerWarningPanel);
        webchannelPanel.add(httpsServerWarningPanel);
        
        webchannelPanel.add(createWebServerApplyButtonPanel());
        channelContainer.add(webchannelPanel);
        webAccessMainPanel.add(channelContainer);

        // initialize webServerWarningPanel
        webServerWarningPanel = new WarningPanel(
                Language.getString("panel.accessControlSettings.featureConflictWarning",
                        "Detected the Cloud access is enabled.Due to the resource limitation, you can't enable WebServer access and Cloud access at same time."),
                new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.RASTER_SIZE * 2));
        webServerWarningPanel.setVisible(false);
        webAccessMainPanel.add(webServerWarningPanel);

        JPanel webPanel = createSingleUserPanel(WEB_USER, Language.getString("panel.userpassword.allowWebUserAccess", "Allow Web User access"), 
                Language.getString("panel.userpassword.enableWebUserAcces", "Enable password protection for Web User access"), true, false);

        JPanel webGuestPanel = createSingleUserPanel(WEB_GUEST_USER, Language.getString("panel.userpassword.allowWebGusetAccess", "Allow Web Guest User access"), 
                Language.getString("panel.userpassword.enableWebGuestAcces", "Enable password protection for Web Guest User access"), true, false);

        appPanel = createSingleUserPanel(APP_USER, Language.getString("panel.userpassword.allowappaccess", "Allow LOGO!App access"), 
                Language.getString("panel.userpassword.enableappaccess", "Enable password protection for LOGO!App access"), true, false);
        
        // The three user enable boxes start disabled; updateWebServerAccessState enables them once
        // web access is on.
        userComponentTbl.get(WEB_USER).getChkEnableUser().setEnabled(false);
        userComponentTbl.get(WEB_GUEST_USER).getChkEnableUser().setEnabled(false);
        userComponentTbl.get(APP_USER).getChkEnableUser().setEnabled(false);
        
        
        VerticalRasterPanel userContentPanel = new VerticalRasterPanel();        
        userContentPanel.add(webPanel);
        userContentPanel.add(webGuestPanel);
        userContentPanel.add(appPanel);
        webAccessMainPanel.addVerticalRasterGap();
        webAccessMainPanel.add(userContentPanel);
        
        HorizontalRasterPanel container = new HorizontalRasterPanel();
        container.addHorizontalRasterGap();
        container.add(webAccessMainPanel);
        
        LogoSettingTitlePanelWithoutSouthGap webUserPanel = new LogoSettingTitlePanelWithoutSouthGap(
                Language.getString("panel.userpassword.broaccess", "Webserver access"), true);
        webUserPanel.getContentPane().add(webAccessMainPanel);

        // This also runs when loadFieldContents sets the box, with isLoad false. loadFieldContents
        // therefore sets the radios from the model only after setting the box, so the model's
        // protocol overrides the HTTPS default applied here.
        jcbAllowWebServer.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                updateWebServerAccessState(e.getStateChange() == ItemEvent.SELECTED, false);
            }
        });        
        
        // Runs on both selection and deselection of HTTPS, so a single event does not say which
        // radio ended up selected. loadFieldContents calls updateAppUserPanelStatusByHttps
        // afterwards with the model's value.
        jrbAllowHTTPS.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) { 
                updateAppUserPanelStatusByHttps(false);
            }
        });

        jrbAllowHTTP.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) { 
                updateAppUserPanelStatusByHttps(true);
                
            }
        }); 

        return webUserPanel;
    }    
    
    /**
     * This Apply button sends the web channel setting directly, skipping checkChanged and
     * checkFieldContents, which only concern user password groups.
     */
    private HorizontalRasterPanel createWebServerApplyButtonPanel() {
        HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
        btnPanel.addHorizontalRasterGaps(13);

        JButton btnApply = new JButton();
        btnApply.setText(Language.getString("dialog.okCancelPanel.apply2", "Apply"));
        btnApply.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3 + 1, RasterConstants.BUTTON_HEIGHT));
        btnApply.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                operatingPanelName = WEB_ACCESS;
                // Only enabling the webserver over HTTPS opens the protection dialog, which shows
                // the current S7, Modbus and TDE states from loadedModel. That dialog calls
                // storeFieldContents itself; every other combination is stored at once.
                if (jcbAllowWebServer.isSelected() && jrbAllowHTTPS.isSelected()) {
                    AccessControlSecurityProtectionPanel panel = new AccessControlSecurityProtectionPanel(
                            AccessControlSettingsPanel.this);
                    panel.setS7Status(AccessControlSettingsPanel.this.loadedModel.getS7Access().isEnabled(),
                            AccessControlSettingsPanel.this.loadedModel.getS7Access().isSecured());
                    panel.setModBusStatus(AccessControlSettingsPanel.this.loadedModel.getModbusAccess().isEnabled(),
                            AccessControlSettingsPanel.this.loadedModel.getModbusAccess().isSecured());
                    panel.setTdeStatus(AccessControlSettingsPanel.this.loadedModel.getTDEAccess().isEnabled(),
                            AccessControlSettingsPanel.this.loadedModel.getTDEAccess().isSecured(),
                            AccessControlSettingsPanel.this.loadedModel.getTDEOnBoardUser().isPasswordEnabled());
                    // The dialog gets only a cancel control; storing happens through
                    // AccessControlSecurityProtectionPanel.applyChanges.
                    SplittedDlg dlg = SplittedDlg.create(Application.getInstance().getWindow(), panel, ControlPanel.CANCEL);
                    dlg.show();
                } else {
                    AccessControlSettingsPanel.this.storeFieldContents();
                }
            }
        });
        btnPanel.add(btnApply);
        return btnPanel;
    }
   
    /**
     * Ties the LOGO!App user to plain HTTP. Passing true enables and selects its enable box and
     * shows the HTTP port warning. Passing false disables and clears the box and shows the
     * certificate warning instead. Because this overwrites the box's selection, loadFieldContents
     * restores the model's app-user flag afterwards.
     */
    private void updateAppUserPanelStatusByHttps(boolean isHttp) {
        appPanel.setEnabled(isHttp);
        userComponentTbl.get(APP_USER).getChkEnableUser().setEnabled(isHttp);
        userComponentTbl.get(APP_USER).getChkEnableUser().setSelected(isHttp);
        this.httpServerWarningPanel.setVisible(isHttp);
        httpsServerWarningPanel.setVisible(!isHttp);
    }

    // This is called in 2 cases: one is the page init, another is user clicking on the jCheckBox. 
    private void updateWebServerAccessState(boolean enabled, boolean isLoad) {
        // isLoad separates a load from a user click. When the user turns web access on, the radios
        // switch to HTTPS. A load keeps the protocol the model set.
        jrbAllowHTTP.setEnabled(enabled);
        jrbAllowHTTPS.setEnabled(enabled);
        if (enabled && (!isLoad)) {
            jrbAllowHTTP.setSelected(false);
            jrbAllowHTTPS.setSelected(true);
        }
        
        // The user boxes follow web access, the app user box only over HTTP; the password fields
        // and Apply buttons stay usable either way.
        userComponentTbl.get(WEB_USER).getChkEnableUser().setEnabled(enabled);
        userComponentTbl.get(WEB_GUEST_USER).getChkEnableUser().setEnabled(enabled);
        // For example, web access on with HTTPS selected leaves the app enable box disabled, and
        // web access on with HTTP selected enables it.
        userComponentTbl.get(APP_USER).getChkEnableUser().setEnabled(enabled && jrbAllowHTTP.isSelected());

    }
    
    /**
     * allowEnableConfigure adds the enable box and allowPwdConfigure adds the set-password box. A
     * spacer follows only when both are shown. The checkbox texts are set even when a box is not
     * added to the layout.
     */
    private HorizontalRasterPanel createSingleUserPanel(String userName, String userChkTitle, String userPsdTitle,
            boolean allowEnableConfigure, boolean allowPwdConfigure) {

        VerticalRasterPanel userContentPanel = new VerticalRasterPanel();
        if (allowEnableConfigure) {
            userContentPanel.add(userComponentTbl.get(userName).getChkEnableUser());
        }
        if (allowPwdConfigure) {
            userContentPanel.add(userComponentTbl.get(userName).getChkSetPassword());
        }

        if (allowEnableConfigure && allowPwdConfigure) {
            userContentPanel.addVerticalRasterGap();
        }
        userContentPanel.add(userComponentTbl.get(userName).getWarningPanel());
        userContentPanel.add(createPasswordPanel(userName));
        userContentPanel.add(createApplyButtonPanel(userName));

        HorizontalRasterPanel container = new HorizontalRasterPanel();
        container.addHorizontalRasterGap();
        container.add(userContentPanel);
        userComponentTbl.get(userName).getChkEnableUser().setText(userChkTitle);
        userComponentTbl.get(userName).getChkSetPassword().setText(userPsdTitle);
        return container;
    }
    
    /**
     * The group title comes from "panel.accessControlSettings." plus the user key, so LSC_USER
     * reads "panel.accessControlSettings.lscUser" and falls back to "User".
     */
    private RasterGroupPanel createPasswordPanel(String userName) {
        
         RasterGroupPanel fPasswordPanel = new RasterGroupPanel(Language.getString("panel.accessControlSettings." + userName, "User"));
         fPasswordPanel.setPreferredSize(new Dimension(17 * RasterConstants.RASTER_SIZE, 4
                 * RasterConstants.RASTER_SIZE + RasterConstants.RASTER_SIZE / 2));
         fPasswordPanel.setFont(FontScaleUtil.getScaleFont());
         
             HorizontalRasterPanel content = new HorizontalRasterPanel();
             VerticalRightRasterPanel labelsPanel = new VerticalRightRasterPanel();
             VerticalRasterPanel inputsPanel = new VerticalRasterPanel();
             
             JLabel fNewPasswordLabel = new JLabel(Language.getString("dialog.changePassword.newPassword", "New Password:"));
            JLabel fNewPasswordLabel1 = new JLabel(Language.getString("dialog.changePassword.confirmPassword", "Confirm New Password:"));
            JLabel fNewPasswordStengthLabel = new JLabel(Language.getString("dialog.changePassword.passwordStrength", "Password Strength:"));
            
            AsciiPasswordField fNewPassword = userComponentTbl.get(userName).getNewPassword();
            fNewPassword.setPreferredSize(new Dimension(5 * RasterConstants.RASTER_SIZE,RasterConstants.JTEXT_FIELD_HEIGHT));
            fNewPassword.setToolTipText(Language.getString("dialog.AsciiPassword.tooltip", "Ascii Character"));
   
            AsciiPasswordField fNewPassword1 = userComponentTbl.get(userName).getNewPassword1();
            fNewPassword1.setPreferredSize(new Dimension(5 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
            fNewPassword1.setToolTipText(Language.getString("dialog.AsciiPassword.tooltip", "Ascii Character"));
            
            // The label order (new, strength, confirm) must match the order of the input column so
            // each label sits beside its field.
            labelsPanel.add(fNewPasswordLabel);
            labelsPanel.add(fNewPasswordStengthLabel);
            labelsPanel.add(fNewPasswordLabel1);
            inputsPanel.add(fNewPassword);
            inputsPanel.add(userComponentTbl.get(userName).getPasswordStrength());
            inputsPanel.add(fNewPassword1);
   
            content.add(labelsPanel);
            content.add(inputsPanel);
   
            fPasswordPanel.add(content);
            fPasswordPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);


        return fPasswordPanel;
    
    }
    
    /**
     * The button comes from the user's UserComponents, so functionDisable and functionEnable can
     * reach it. Its listener stores only when checkChanged and checkFieldContents both pass.
     */
    private HorizontalRasterPanel createApplyButtonPanel(String userName) {
        HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
        btnPanel.addHorizontalRasterGaps(14);
        JButton btnApply = userComponentTbl.get(userName).getBtnApply();
        btnApply.setText(Language.getString("dialog.okCancelPanel.apply2", "Apply"));
        btnApply.setPreferredSize(new Dimension((3 * RasterConstants.RASTER_SIZE)+1, RasterConstants.BUTTON_HEIGHT));        
        btnApply.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                operatingPanelName = userName;
                if (checkChanged()) {
                    if (checkFieldContents()) {
                        storeFieldContents();
                        // storeFieldContents reports no result, so the user's warning is hidden as
                        // soon as it returns.
                        userComponentTbl.get(userName).getWarningPanel().setVisible(false);
                    }
                }
            }
        });
        btnPanel.add(btnApply);
        return btnPanel;
    }
    

    /**
     * Throwing ExceptionAlreadyHandledException when no transfer is available sends that case into
     * the same cleanup as a failed transmission. There the port is closed and a ProgramException
     * goes to the caller. After a successful read fDT stays open.
     */
    @Override
    public void loadFieldContents() throws ProgramException {
        try {
            fDT = getDataTransfer();
            if (null == fDT || (!fDT.isTransmissionPossible((JComponent) this.getParent()))) {
                throw new ExceptionAlreadyHandledException();
            }
            LogoDataTransferWrapper client = new LogoDataTransferWrapper(fDT);
            loadedModel = client.getAccessControlSettings();
            // The box is set before the radios on purpose: its listener selects HTTPS, and the
            // next two lines then replace that choice with the model's protocol.
            this.jcbAllowWebServer.setSelected(loadedModel.getWebAccess().isEnabled());
            this.jrbAllowHTTPS.setSelected(loadedModel.getWebAccess().isSecured());
            this.jrbAllowHTTP.setSelected(!(loadedModel.getWebAccess().isSecured()));
            this.jcbAllowTDEAccess.setSelected(loadedModel.getTDEAccess().isEnabled());

            // Each user group gets its own profile from the model, so the widgets of all five
            // users match the device after every load.
            userComponentTbl.get(LSC_USER).setUserProfile(loadedModel.getLscUser());
            userComponentTbl.get(WEB_USER).setUserProfile(loadedModel.getWebUser());
            userComponentTbl.get(WEB_GUEST_USER).setUserProfile(loadedModel.getWebGuestUser());
            userComponentTbl.get(APP_USER).setUserProfile(loadedModel.getAppUser());
            userComponentTbl.get(TDE_ONBOARD_USER).setUserProfile(loadedModel.getTDEOnBoardUser());
            
            // if Cloud access is enabled, the WebServer access can't be enabled
            boolean isCloudEnabled = loadedModel.getCloudAccess().isEnabled();
            // A device with cloud access on gets the webserver section disabled and the conflict
            // warning shown; with cloud off the warning is hidden.
            webAccessPanel.setEnabled(!isCloudEnabled);
            this.webServerWarningPanel.setVisible(isCloudEnabled);
            this.webServerWarningPanel.setEnabled(true);
            
            // Called with isLoad true so the enabled states follow the loaded web flag without
            // changing the protocol selection just read.
            updateWebServerAccessState(loadedModel.getWebAccess().isEnabled(), true);
            
            // the following code contains status init and security related icon,which is in the top
            s7Panel.setStatus(loadedModel.getS7Access().isEnabled(), loadedModel.getS7Access().isSecured());
            modbusPanel.setStatus(loadedModel.getModbusAccess().isEnabled(), loadedModel.getModbusAccess().isSecured());
            // The LSC row is always passed true as its second argument; its password flag comes
            // from the loaded LSC profile.
            esPanel.setStatus(loadedModel.getLscUser().isEnabled(), true, loadedModel.getLscUser().isPasswordEnabled());
            tdePanel.setStatus(loadedModel.getTDEAccess().isEnabled(), loadedModel.getTDEAccess().isSecured(), 
                    loadedModel.getTDEOnBoardUser().isPasswordEnabled());
            webPanel.setStatus(loadedModel.getWebAccess().isEnabled(), loadedModel.getWebAccess().isSecured());
            cloudPanel.setStatus(isCloudEnabled);
            // Over HTTP this call forces the app enable box on, so the next lines put back the
            // model's app-user enabled flag; over HTTPS the box stays cleared.
            updateAppUserPanelStatusByHttps(!loadedModel.getWebAccess().isSecured());
            if (!(loadedModel.getWebAccess().isSecured())) {
                this.userComponentTbl.get(APP_USER).getChkEnableUser().setSelected(loadedModel.getAppUser().isEnabled());
            }

        } catch (ExceptionAlreadyHandledException | TransmissionFailedException e) {
                if (fDT != null) {
                    fDT.closePort();
                    fDT = null;
                }
            throw new ProgramException();
        }
    }

    /**
     * Chooses the mismatch message by operatingPanelName; the web user and web guest user share
     * one message. For WEB_ACCESS the table has no entry, so no password check runs and the result
     * is true.
     */
    @Override
    public boolean checkFieldContents() {
        String warningKey = "";
        String defaultWarningStr = "";
        if (operatingPanelName.equals(LSC_USER)) {
            warningKey = "warning.userprofile.lsc_pswd";
            defaultWarningStr = "The two new passwords of user lsc don't match.Please retype new password";
        } else if (operatingPanelName.equals(APP_USER)) {
            warningKey = "warning.userprofile.app_pswd";
            defaultWarningStr = "The two new passwords of user app don't match.Please retype new password";
        } else if (operatingPanelName.equals(WEB_USER) || operatingPanelName.equals(WEB_GUEST_USER)) {
            warningKey = "warning.userprofile.bro_pswd";
            defaultWarningStr = "The two new passwords of user browser don't match.Please retype new password";
        } else if (TDE_ONBOARD_USER.equals(operatingPanelName)) {
            warningKey = "warning.userprofile.td_pswd";
            defaultWarningStr = "The two new passwords for TD screen do not match. Please enter a new password"; 
        }
        UserComponents userComponents = userComponentTbl.get(operatingPanelName);

        // The fields are checked only while set-password is selected. Both values are trimmed
        // first, so "abc " and "abc" count as equal. An empty first value is rejected before the
        // comparison.
        if (userComponents != null && userComponents.getChkSetPassword().isSelected() &&
                userComponents.getChkSetPassword().isSelected()) {
            String newPwd = userComponents.getNewPassword().getText().trim();
            String comfPwd = userComponents.getNewPassword1().getText().trim();
            if (Util.isEmptyString(newPwd)) {
                new LogoError(
                        null,
                        null,
                        Language.getString("panel.userprofile.emptyPasswordWarning",
                                "Empty password is not allowed."), JOptionPane.WARNING_MESSAGE).display();
                return false;
            }
            if (!newPwd.equals(comfPwd)) {
                new LogoError(null, null, Language.getString(warningKey, defaultWarningStr),
                        JOptionPane.WARNING_MESSAGE).display();
                return false;
            }
        }
        return true;
    }
    
    /**
     * Reopens the transfer, applies only the section named by operatingPanelName to loadedModel,
     * sends the whole model and then reloads the widgets. Failures are caught and only close the
     * port. The finally block closes whichever transfer is still open, including the one opened by
     * the reload.
     */
    @Override
    public void storeFieldContents() {

        try {
            fDT = getDataTransfer();
            if (null == fDT || (!fDT.isTransmissionPossible((JComponent) this.getParent()))) {
                throw new ExceptionAlreadyHandledException();
            }
            // In each branch the equals argument passed to getUserProfile is always true, because
            // the branch was entered under that same test.
            if (LSC_USER.equals(operatingPanelName)) {
                loadedModel.setLscUser(userComponentTbl.get(LSC_USER).getUserProfile(LSC_USER.equals(operatingPanelName)));
            } else if (WEB_ACCESS.equals(operatingPanelName)) {
                loadedModel.setWebAccess(new ChannelSetting(jcbAllowWebServer.isSelected(), jrbAllowHTTPS.isSelected()));
            } else if (WEB_USER.equals(operatingPanelName)) {
                loadedModel.setWebUser(userComponentTbl.get(WEB_USER).getUserProfile(WEB_USER.equals(operatingPanelName)));
            } else if (WEB_GUEST_USER.equals(operatingPanelName)) {
                loadedModel.setWebGuestUser(userComponentTbl.get(WEB_GUEST_USER).getUserProfile(WEB_GUEST_USER.equals(operatingPanelName)));
            } else if (APP_USER.equals(operatingPanelName)) {
                loadedModel.setAppUser(userComponentTbl.get(APP_USER).getUserProfile(APP_USER.equals(operatingPanelName)));
            } else if (TDE_ONBOARD_USER.equals(operatingPanelName)) {
                // The TDE branch also writes the TDE channel from its allow box, always with
                // secured set to false.
                loadedModel.setTDEAccess(new ChannelSetting(jcbAllowTDEAccess.isSelected(), false));
                loadedModel.setTDEOnBoardUser(userComponentTbl.get(TDE_ONBOARD_USER).getUserProfile(TDE_ONBOARD_USER.equals(operatingPanelName)));
            }
            
            // The device date is compared only when the model to be sent has web access enabled
            // over HTTPS.
            if(loadedModel.getWebAccess().isEnabled() && loadedModel.getWebAccess().isSecured() ) {
                checkBMDate(loadedModel, fDT);
            }

            LogoDataTransferWrapper client = new LogoDataTransferWrapper(fDT);
            client.setAccessControlSettings(loadedModel);
            final LogoProgressBar progressBar = new LogoProgressBar(
                    Application.getInstance().getApplicationSurface().getWindow(), true);
            // The task sleeps BM_RESTART_DURATION and then disposes the bar, so the reload below
            // begins about 3000 ms after the send.
            Callable<Object> callable = new Callable<Object>() {
                @Override
                public DataTransfer call() throws Exception {
                    Thread.sleep(BM_RESTART_DURATION);
                    progressBar.dispose();
                    return null;
                }
            };
            progressBar.display(callable);
            // After an LSC change over an HTTP-based transfer, the connection's stored
            // authorization is cleared before the reload.
            if (LSC_USER.equals(operatingPanelName) && fDT instanceof AbstractHttpDataTransfer) {
                ((AbstractHttpDataTransfer) fDT).clearConnAuthorization();
            }
            
            // The reload replaces fDT with a new transfer from getDataTransfer; checkStart then
            // gets that new transfer.
            loadFieldContents();
            checkStart(fDT);

        } catch (ExceptionAlreadyHandledException | TransmissionFailedException | ProgramException e) {
            if (fDT != null) {
                fDT.closePort();
                fDT = null;
            }

        } finally {
            System.out.println("finally close");
            if (fDT != null) {
                fDT.closePort();
                fDT = null;
            }
        }
    }

   /**
    * Disables only the per-user Apply buttons held in userComponentTbl and always returns true.
    */
   @Override
    public boolean functionDisable() {
        for (Map.Entry<String, UserComponents> entry : userComponentTbl.entrySet()) {
            entry.getValue().getBtnApply().setEnabled(false);
        }
       
       return true;
    }

    /**
     * Re-enables the same per-user Apply buttons and always returns true.
     */
    @Override
    public boolean functionEnable() {
        for (Map.Entry<String, UserComponents> entry : userComponentTbl.entrySet()) {
            entry.getValue().getBtnApply().setEnabled(true);
        }
        return true;
    }

    // check the date of BM, if they are different, then ask user if consistent or not.
    private void checkBMDate(AccessControlSettings model, DataTransfer dataTransfer) throws TransmissionFailedException,
            ExceptionAlreadyHandledException {
        // The array read here uses index 0 for day, 1 for a one-based month and 2 for a two-digit
        // year. After the conversion below, a month value of 3 becomes 2, which is Calendar's
        // value for the third month, and a year value y becomes y + 2000.
        int[] bmDate = this.fDT.readDate();
        
        // convert to zero-based month and four-digit year
        bmDate[1]--;
        bmDate[2]+=2000;
        // get date of PC
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        
        // Only the day, month and year are compared, so a difference in the time of day alone does
        // not show the dialog.
        if (bmDate[2] != calendar.get(Calendar.YEAR) || bmDate[1] != calendar.get(Calendar.MONTH) || bmDate[0] != calendar.get(Calendar.DAY_OF_MONTH)) {
            
            LogoError dlg = new LogoError(null, "panel.accessControlSettings.date.warning",
                    "The current date of LOGO! is wrong,do you want to apply the PC time to LOGO! ? If not, the HTTPS website may can't be accessed.", JOptionPane.WARNING_MESSAGE, LogoError.YES_NO);
            dlg.setHelpKey("extra.dateWarning");
            int result = dlg.display();
            
            // Only a display result of 2 leads to writing the PC clock; any other result leaves
            // the device date unchanged.
            if (result == 2) {
                // write the PC's date and time to LOGO!
                int[] fValues = new int[6];
                // The write array reverses the conversion above: day, one-based month, two-digit
                // year, then minute before hour, and a day of week shifted so Calendar.SUNDAY (1)
                // becomes 0.
                fValues[0] = calendar.get(Calendar.DAY_OF_MONTH);
                fValues[1] = calendar.get(Calendar.MONTH)+1;
                fValues[2] = calendar.get(Calendar.YEAR) % 100;
                fValues[3] = calendar.get(Calendar.MINUTE);
                fValues[4] = calendar.get(Calendar.HOUR_OF_DAY);
                fValues[5] = calendar.get(Calendar.DAY_OF_WEEK)-1;
                
                // The connection is rebuilt first if transmission is no longer possible, so the
                // date write goes through a usable connection.
                if (!fDT.isTransmissionPossible(this)) {
                    fDT.rebuildConnection();
                }
                fDT.writeDate(fValues);
            } 
        }
    }

    /**
     * This is the content of the dialog opened by the web-access Apply button when HTTPS is
     * selected; the outer panel is passed in as its parent.
     */
    private class AccessControlSecurityProtectionPanel extends AbstractSecurityProtectionPanel {
        public AccessControlSecurityProtectionPanel(DataInputPanel parent) {
            super(parent);
        }

        /**
         * Finds and closes the SplittedDlg hosting this panel, then stores. A selection of 0 turns
         * off S7, Modbus and TDE in loadedModel before that. operatingPanelName still holds
         * WEB_ACCESS from the Apply click, so the web channel is written together with those
         * changes.
         */
        @Override
        public void applyChanges(int securitySelection) {
            SplittedDlg dlg = (SplittedDlg) SwingUtilities.getAncestorOfClass(SplittedDlg.class, this);
            dlg.close();
            if (0 == securitySelection) {
                loadedModel.setS7Access(new ChannelSetting(false, false));
                loadedModel.setModbusAccess(new ChannelSetting(false, false));
                loadedModel.setTDEAccess(new ChannelSetting(false, false));
            }
            parent.storeFieldContents();
        }
    }    
}
