/*
 * Builds and runs a settings panel that reads, edits and writes the enable flags and passwords of
 * four fixed users (remote, app, browser and onboard display) on a connected device. Each user has
 * a UserComponents bundle of checkboxes, two password fields, a warning panel and an Apply button,
 * kept in a table keyed by user name. loadFieldContents fetches a 128-byte profile and
 * parseUserProfileBytes spreads it into the bundles. An Apply click records the user in
 * operatingUserName, validates the fields, then storeFieldContents calls assembleUserProfileBytes
 * to rebuild the whole 128-byte profile, encrypts it and sends it. Only the operating user's
 * record takes values from its fields; the other three are rebuilt from stored state.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.dialog.comp.AsciiPasswordField;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoMath;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Logo! BaseModule online setting dialog panel - User profile panel.
 */
public class LogoUserProfilePanel extends AbstractOnlineSettingPanel {
    /**
     * Placeholder shown in both password fields whenever a stored password exists, so the real
     * text is never displayed; fields holding it (compared ignoring case) are treated as
     * "unchanged" by the getters in UserComponents.
     */
    public static final String DEFAULT_PASSWORD = "**********";

    // user names, used as keys of the component table
    private String lscUserName = "LSC";
    /**
     * These four strings are only used as table keys and to pick the operating user, so changing
     * one only needs to stay unique among them.
     */
    private String appUserName = "Logo!App";
    private String browserUserName = "Browser";
    private String tdUserName = "Onboard";
    /**
     * Set by an Apply button just before checkFieldContents and storeFieldContents run; both, and
     * assembleUserProfileBytes, dereference it, so they must not be called before some Apply click
     * has set it.
     */
    private String operatingUserName;

    // components associated with each user
    private Hashtable<String, UserComponents> userComponentTbl = new Hashtable<String, UserComponents>();

    /**
     * Built once, on first request, by getGeneralPanel.
     */
    private JPanel fUserProfilePanel;
    /**
     * Drives updateMpnlCmpState: false clears and locks every control, true unlocks only the app
     * and browser enable boxes.
     */
    private boolean connectState;

    /**
     * Creates the panel.
     *
     * @param cType General device type of target device.
     * @param ip    Ip address of target device.
     * @param msk   Subnet mask of target device.
     */

    public LogoUserProfilePanel(String cType, String ip, String msk) {
        super(cType, ip, msk);
        // The bundles must exist before initialize runs, because every layout helper fetches its
        // widgets from this table.
        userComponentTbl.put(lscUserName, new UserComponents());
        userComponentTbl.put(appUserName, new UserComponents());
        userComponentTbl.put(browserUserName, new UserComponents());
        userComponentTbl.put(tdUserName, new UserComponents());

        this.fUserProfilePanel = null;
        this.connectState = false;
        initialize();
    }

    /**
     * Initialize this panel.
     */
    private void initialize() {
        // Layout first, then updateMpnlCmpState; connectState is still false here, so the panel
        // starts with all fields cleared and all checkboxes locked.
        setName(Language.getString("panel.userprofile.title", "User profile setting"));
        // init a general panel and add it into this panel;
        add(getGeneralPanel());
        // update module component state
        updateMpnlCmpState();
    }

    /**
     * Get the general panel.
     */
    private JPanel getGeneralPanel() {
        // Lazy creation keeps repeated calls from adding listeners or widgets to the shared
        // bundles a second time.
        if (fUserProfilePanel == null) {
            fUserProfilePanel = getUsersPasswordsPanel();
        }
        return fUserProfilePanel;
    }

    /**
     * Runs from an action event, which fires on user clicks but not on setSelected calls, so
     * loading a profile never shows this dialog. It only asks when the box has just become
     * selected; any dialog result other than 2 puts the box back to unselected, so unchecking
     * never prompts.
     */
    private void warn4WebAccess() {
        JCheckBox webUserChecker = userComponentTbl.get(browserUserName).getChkEnableUser();
        if (webUserChecker.isSelected()) {
            LogoError dlg = new LogoError(this, "panel.userpassword.warnWebAccess",
                    "Allowing Web server access may cause security issues. \nDo you want to continue?", 2, 2);
            dlg.setHelpKey(this.getHelpIdString());
            int selectResult = dlg.display();
            if (selectResult != 2) {
                webUserChecker.setSelected(false);
            }
        }
    }

    /**
     * Builds the four user sections in a fixed top-to-bottom order. Any Throwable is only printed,
     * and whatever sections were added before it are still returned, so the panel may show fewer
     * than four users.
     */
    private JPanel getUsersPasswordsPanel() {
        VerticalRasterPanel userPanels = new VerticalRasterPanel();
        try {
            // 1. lsc panel
            String userTitle = Language.getString("panel.userpassword.remoteaccess", "Remote access");
            String userChkTitle = Language.getString("panel.userpassword.allowremoteaccess", "Allow remote access");
            String userPsdTitle = Language.getString("panel.userpassword.enableremoteaccess", "Enable password protection for remote access");
            JPanel lscPanel = createSingleUserPanel(lscUserName, userTitle, userChkTitle, userPsdTitle);

            // 2. logo!app panel
            userTitle = Language.getString("panel.userpassword.appaccess", "LOGO!App access");
            userChkTitle = Language.getString("panel.userpassword.allowappaccess", "Allow LOGO!App access");
            userPsdTitle = Language.getString("panel.userpassword.enableappaccess", "Enable password protection for LOGO!App access");
            JPanel appPanel = createSingleUserPanel(appUserName, userTitle, userChkTitle, userPsdTitle);

            // 3. web panel
            userTitle = Language.getString("panel.userpassword.broaccess", "Webserver access");
            userChkTitle = Language.getString("panel.userpassword.allowbroaccess", "Allow Webserver access");
            userPsdTitle = Language.getString("panel.userpassword.enablebroaccess", "Enable password protection for Webserver access");
            JPanel broPanel = createSingleUserPanel(browserUserName, userTitle, userChkTitle, userPsdTitle);
            // Only the browser user gets the confirmation listener; the other enable boxes change
            // without a prompt.
            userComponentTbl.get(browserUserName).getChkEnableUser().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    warn4WebAccess();
                }
            });

            // 4. TD onboard display panel
            userTitle = Language.getString("panel.userpassword.tdaccess", "Onboard access");
            userChkTitle = Language.getString("panel.userpassword.allowtdaccess", "Allow Onboard access");
            userPsdTitle = Language.getString("panel.userpassword.enabletdaccess", "Enable password protection for Onboard access");
            JPanel tdPanel = createSingleUserPanel(tdUserName, userTitle, userChkTitle, userPsdTitle);

            userPanels.add(lscPanel);
            userPanels.add(appPanel);
            userPanels.add(broPanel);
            userPanels.add(tdPanel);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return userPanels;
    }

    /**
     * Builds the titled settings panel of a single user.
     *
     * @param userName key of the user in the component table
     */
    private LogoSettingTitlePanelWithoutSouthGap createSingleUserPanel(String userName, String userTitle, String userChkTitle, String userPsdTitle) {
        // Places the shared widgets of the named user in the order enable box, set-password box,
        // gap, warning, password group, Apply button. The captions are assigned last, directly on
        // the shared checkboxes, so the bundle widgets are the single source for both layout and
        // state.
        LogoSettingTitlePanelWithoutSouthGap userPanel = null;
        if (userName.equals(lscUserName)) {
            userPanel = new LogoSettingTitlePanelWithoutSouthGap(userTitle, true);
        } else {
            userPanel = new LogoSettingTitlePanelWithoutSouthGap(userTitle, true);
        }

        VerticalRasterPanel userContentPanel = new VerticalRasterPanel();
        userContentPanel.add(userComponentTbl.get(userName).getChkEnableUser());
        userContentPanel.add(userComponentTbl.get(userName).getChkSetPassword());
        userContentPanel.addVerticalRasterGap();
        userContentPanel.add(userComponentTbl.get(userName).getWarningPanel());
        userContentPanel.add(createPasswordPanel(userName));
        userContentPanel.add(createApplyButtonPanel(userName));
        HorizontalRasterPanel container = new HorizontalRasterPanel();
        container.addHorizontalRasterGap();
        container.add(userContentPanel);
        userPanel.getContentPane().add(container);

        userComponentTbl.get(userName).getChkEnableUser().setText(userChkTitle);
        userComponentTbl.get(userName).getChkSetPassword().setText(userPsdTitle);
        return userPanel;
    }

    /**
     * Lays out the two password fields beside their labels. It takes the fields through the table
     * getters, which return the real widgets only while the field does not show DEFAULT_PASSWORD;
     * at construction the fields are empty, so the real widgets are the ones placed.
     */
    private RasterGroupPanel createPasswordPanel(String userName) {
        RasterGroupPanel fPasswordPanel = new RasterGroupPanel("dialog.changePassword.title", "Input New Password:");
        Font font = new Font("Arial unicode", Font.PLAIN, 12);
        fPasswordPanel.setPreferredSize(new Dimension(312, 84));
        fPasswordPanel.setFont(font);

        HorizontalRasterPanel content = new HorizontalRasterPanel();
        VerticalRightRasterPanel labelsPanel = new VerticalRightRasterPanel();
        VerticalRasterPanel inputsPanel = new VerticalRasterPanel();

        JLabel fNewPasswordLabel = new JLabel(Language.getString("dialog.changePassword.newPassword", "New Password:"));
        JLabel fNewPasswordLabel1 = new JLabel(Language.getString("dialog.changePassword.confirmPassword", "Confirm New Password:"));
        AsciiPasswordField fNewPassword = userComponentTbl.get(userName).getNewPassword();
        fNewPassword.setPreferredSize(new Dimension(120, 20));
        fNewPassword.setToolTipText(Language.getString("dialog.AsciiPassword.tooltip", "Ascii Character"));
        AsciiPasswordField fNewPassword1 = userComponentTbl.get(userName).getNewPassword1();
        fNewPassword1.setPreferredSize(new Dimension(120, 20));
        fNewPassword1.setToolTipText(Language.getString("dialog.AsciiPassword.tooltip", "Ascii Character"));

        labelsPanel.add(fNewPasswordLabel);
        labelsPanel.add(fNewPasswordLabel1);

        inputsPanel.add(fNewPassword);
        inputsPanel.add(fNewPassword1);

        content.add(labelsPanel);
        content.add(inputsPanel);

        fPasswordPanel.add(content);

        fPasswordPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

        return fPasswordPanel;
    }

    /**
     * The listener captures userName, so each button applies only its own user. The warning panel
     * is hidden after a passed check and a call to storeFieldContents, whether or not the device
     * accepted the write.
     */
    private HorizontalRasterPanel createApplyButtonPanel(final String userName) {
        HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
        btnPanel.addHorizontalRasterGaps(10);
        JButton btnApply = userComponentTbl.get(userName).getBtnApply();
        btnApply.setText(Language.getString("dialog.okCancelPanel.apply2", "Apply"));
        btnApply.setPreferredSize(new Dimension(73, 22));
        btnApply.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Must be set before the checks, because checkFieldContents and
                // assembleUserProfileBytes decide per user by this field.
                operatingUserName = userName;
                if (checkChanged() && checkFieldContents()) {
                    storeFieldContents();
                    userComponentTbl.get(userName).getWarningPanel().setVisible(false);
                }
            }
        });

        btnPanel.add(btnApply);
        return btnPanel;
    }

    /**
     * Clearing all four passwords first resets passwd, curPasswd and the field texts, so a failed
     * read leaves no data from an earlier device. Only the TcpLogo8DataTransfer transfer can read
     * profiles; any other one is closed and nulled here, and the caller's finally block then skips
     * it.
     */
    private void readUserProfile() {
        userComponentTbl.get(lscUserName).setPasswd(null);
        userComponentTbl.get(appUserName).setPasswd(null);
        userComponentTbl.get(browserUserName).setPasswd(null);
        userComponentTbl.get(tdUserName).setPasswd(null);

        if (!(this.fDT instanceof TcpLogo8DataTransfer)) {
            updateMpnlInfo(false);
            this.functionDisable();

            fDT.closePort();
            this.fDT = null;

            JOptionPane.showMessageDialog(this,
                    Language.getString("extra.userprofile.notAvailable", "Function not available"));
            return;
        }
        this.functionEnable();

        try {
            // Any exception from the read or the parse leaves the controls cleared and every Apply
            // button disabled.
            byte[] userBytes = ((TcpLogo8DataTransfer) this.fDT).getUserProfile();
            parseUserProfileBytes(userBytes);
        } catch (Exception exc) {
            updateMpnlInfo(false);
            this.functionDisable();
        }
    }

    /**
     * Opens the transfer, reads the profile and always closes the port again. A missing transfer
     * or one that reports transmission impossible becomes a ProgramException after the port is
     * closed.
     */
    @Override
    public void loadFieldContents() throws ProgramException {
        super.loadFieldContents();

        try {
            fDT = this.getDataTransfer();
            if ((null == fDT) || (!fDT.isTransmissionPossible((JComponent) this.getParent()))) {
                throw new ExceptionAlreadyHandledException();
            }
            readUserProfile();
        } catch (ExceptionAlreadyHandledException eahe) {
            if (fDT != null) {
                fDT.closePort();
                fDT = null;
            }
            throw new ProgramException();
        } finally {
            if (fDT != null) {
                fDT.closePort();
                fDT = null;
            }
        }
    }

    /**
     * Sends the profile only over a TcpLogo8DataTransfer whose refresh succeeds. The assembled
     * bytes are encrypted with LogoMath.symEncrypt before sending, and the port is closed in every
     * case. Errors wrapped in ExceptionAlreadyHandledException are swallowed because they were
     * already reported.
     */
    @Override
    public void storeFieldContents() {
        super.storeFieldContents();

        try {
            fDT = this.getDataTransfer();

            if (fDT instanceof TcpLogo8DataTransfer) {
                if (refreshDataTransfer(fDT)) {
                    byte[] userProfileBytes = assembleUserProfileBytes();
                    userProfileBytes = LogoMath.symEncrypt(userProfileBytes, LogoMath.keyForBinFile);
                    boolean succ = ((TcpLogo8DataTransfer) fDT).setUserProfile(userProfileBytes);
                    // update memory data.
                    if (succ) {
                        // Only after the device accepted the write are the operating user's
                        // checkbox state and curPasswd copied into isEnable and passwd. These are
                        // the values assembleUserProfileBytes uses when a different user is
                        // applied later.
                        userComponentTbl.get(operatingUserName).setEnable(userComponentTbl.get(operatingUserName).getChkEnableUser().isSelected());
                        userComponentTbl.get(operatingUserName).setPasswd(userComponentTbl.get(operatingUserName).getCurPasswd());
                    }
                    checkStart(fDT);
                }
            }
        } catch (ExceptionAlreadyHandledException eahe) {
            // the error has already been reported
        } finally {
            if (fDT != null) {
                fDT.closePort();
                fDT = null;
            }
        }
    }

    /**
     * Check if the panel's field contents are OK for storing. If not the method
     * may inform the user about that fact.
     *
     * @return TRUE if the entered passwords are acceptable, otherwise : FALSE.
     */
    @Override
    public boolean checkFieldContents() {
        // Any name other than the first three falls through to the onboard-display message.
        String warningKey = "";
        String defaultWarningStr = "";
        if (operatingUserName.equals(lscUserName)) {
            warningKey = "warning.userprofile.lsc_pswd";
            defaultWarningStr = "The two new passwords of user lsc don't match.Please retype new password";
        } else if (operatingUserName.equals(appUserName)) {
            warningKey = "warning.userprofile.app_pswd";
            defaultWarningStr = "The two new passwords of user app don't match.Please retype new password";
        } else if (operatingUserName.equals(browserUserName)) {
            warningKey = "warning.userprofile.bro_pswd";
            defaultWarningStr = "The two new passwords of user browser don't match.Please retype new password";
        } else {
            warningKey = "warning.userprofile.td_pswd";
            defaultWarningStr = "The two new passwords for TD screen do not match. Please enter a new password";
        }

        // Nothing is checked when the set-password box is unchecked; storing then writes
        // curPasswd, which the checkbox listener has cleared to "".
        UserComponents userComponents = userComponentTbl.get(operatingUserName);
        if (userComponents.getChkSetPassword().isSelected()) {
            if (userComponents.getChkSetPassword().isSelected()) {
                // getNewPassword and getNewPassword1 return curPasswd for a field still showing
                // DEFAULT_PASSWORD, so an untouched pair compares equal. Both texts are trimmed,
                // so "abc " and "abc" pass as the same password.
                String newPwd = userComponents.getNewPassword().getText().trim();
                String comfPwd = userComponents.getNewPassword1().getText().trim();

                // A password that is empty after trimming is refused even if both fields agree,
                // e.g. two fields holding only spaces.
                if (Util.isEmptyString(newPwd)) {
                    new LogoError(null,
                            null, Language
                            .getString(
                                    "panel.userprofile.emptyPasswordWarning",
                                    "Empty password is not allowed."),
                            2).display();
                    return false;
                }

                if (!newPwd.equals(comfPwd)) {
                    new LogoError(null, null, Language.getString(warningKey,
                            defaultWarningStr), 2)
                            .display();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * dw_VL_UserInfo defination:<br>
     * byte[0:4]: encProtocolID<br>
     * byte[4:34]: User 1<br>
     * byte[34:64]: User 2<br>
     * byte[64:94]: User 3<br>
     * byte[94:124]: User 4<br>
     * byte[124:126]: checksum<br>
     */
    public byte[] assembleUserProfileBytes() {
        // Bytes 126 and 127 are never written and stay 0. Each 30-byte record holds the enable
        // flag in byte 0, the values 1 and 1 in bytes 1 and 2, an ASCII user name from byte 3, and
        // the password from byte 19. That leaves at most 11 password bytes, offsets 19 to 29,
        // which matches the 11 bytes parseUserProfileBytes reads.
        byte[] userProfileBytes = new byte[128];
        int lscStartPosition = 4;
        int appStartPosition = 34;
        int broStartPosition = 64;
        int tdStartPosition = 94;
        int userInfoLength = 30;

        //byte[0:4]: random magic number
        long magicNumber = (long) (Math.random() * 4294967296.0);
        // Bytes 0–3 come from a fresh Math.random value, so two profiles assembled from the same
        // settings differ in this prefix and therefore in the checksum.
        byte[] magicBytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            magicBytes[3 - i] = (byte) (((magicNumber & (0xFF000000 >> (i * 8))) >> (24 - i * 8)));
        }

        //lscUser
        byte[] lscUser = new byte[userInfoLength];
        // The remote user's enable byte is always written as 1, regardless of its checkbox.
        lscUser[0] = 1; //enabled
        lscUser[1] = (byte) 1; //ressource
        lscUser[2] = (byte) 1; //access right
        byte[] username = "LSC User".getBytes(); //user name
        for (int i = 0; i < username.length; i++) {
            lscUser[3 + i] = username[i];
        }
        //get the password of the lsc user.
        byte[] password;
        // Password source, repeated for every user: the operating user with set-password checked
        // uses the new field text, trimmed, and records it as curPasswd so a successful store can
        // copy it into passwd.
        if (operatingUserName.equals(lscUserName) && userComponentTbl.get(lscUserName).getChkSetPassword().isSelected()) {
            String trim = userComponentTbl.get(lscUserName).getNewPassword().getText().trim();
            password = trim.getBytes();
            userComponentTbl.get(lscUserName).setCurPasswd(trim);
        } else if (operatingUserName.equals(lscUserName) && !userComponentTbl.get(lscUserName).getChkSetPassword().isSelected()) {
            // The operating user with set-password unchecked uses curPasswd, which the checkbox
            // listener sets to "" on unchecking, so an empty password is written.
            password = userComponentTbl.get(lscUserName).getCurPasswd().getBytes();
        } else {
            // Any non-operating user keeps the password last read from the device or last stored
            // successfully.
            password = userComponentTbl.get(lscUserName).getPasswd().getBytes();
        }
        // Passwords shorter than 11 bytes leave the rest of the record 0, which is the terminator
        // parseUserProfileBytes stops at.
        for (int i = 0; i < password.length; i++) {
            lscUser[19 + i] = password[i];
        }

        //logo!app
        byte[] appUser = new byte[userInfoLength];
        // Only the operating user's enable byte comes from its checkbox; the others come from
        // isEnable, which is updated only after a successful store of that user (or, for the
        // onboard user, when a profile is parsed).
        if (operatingUserName.equals(appUserName)) {
            appUser[0] = (byte) (userComponentTbl.get(appUserName).getChkEnableUser().isSelected() ? 1 : 0);
        } else {
            appUser[0] = (byte) (userComponentTbl.get(appUserName).isEnable() ? 1 : 0);
        }
        appUser[1] = (byte) 1; //ressource
        appUser[2] = (byte) 1; //access right
        username = "App User".getBytes(); //user name
        for (int i = 0; i < username.length; i++) {
            appUser[3 + i] = username[i];
        }
        //get the password of the app user.
        if (operatingUserName.equals(appUserName) && userComponentTbl.get(appUserName).getChkSetPassword().isSelected()) {
            String trim = userComponentTbl.get(appUserName).getNewPassword().getText().trim();
            password = trim.getBytes();
            userComponentTbl.get(appUserName).setCurPasswd(trim);
        } else if (operatingUserName.equals(appUserName) && !userComponentTbl.get(appUserName).getChkSetPassword().isSelected()) {
            password = userComponentTbl.get(appUserName).getCurPasswd().getBytes();
        } else {
            password = userComponentTbl.get(appUserName).getPasswd().getBytes();
        }
        for (int i = 0; i < password.length; i++) {
            appUser[19 + i] = password[i];
        }

        //webserver
        byte[] broUser = new byte[userInfoLength];
        if (operatingUserName.equals(browserUserName)) {
            broUser[0] = (byte) (userComponentTbl.get(browserUserName).getChkEnableUser().isSelected() ? 1 : 0);
        } else {
            broUser[0] = (byte) (userComponentTbl.get(browserUserName).isEnable() ? 1 : 0);
        }
        broUser[1] = (byte) 1; //ressource
        broUser[2] = (byte) 1; //access right
        username = "Web User".getBytes(); //user name
        for (int i = 0; i < username.length; i++) {
            broUser[3 + i] = username[i];
        }
        //get the password of the web user.
        if (operatingUserName.equals(browserUserName) && userComponentTbl.get(browserUserName).getChkSetPassword().isSelected()) {
            String trim = userComponentTbl.get(browserUserName).getNewPassword().getText().trim();
            password = trim.getBytes();
            userComponentTbl.get(browserUserName).setCurPasswd(trim);
        } else if (operatingUserName.equals(browserUserName) && !userComponentTbl.get(browserUserName).getChkSetPassword().isSelected()) {
            password = userComponentTbl.get(browserUserName).getCurPasswd().getBytes();
        } else {
            password = userComponentTbl.get(browserUserName).getPasswd().getBytes();
        }
        for (int i = 0; i < password.length; i++) {
            broUser[19 + i] = password[i];
        }

        //td panel
        byte[] tdUser = new byte[userInfoLength];
        //set enable value in user profile
        if (operatingUserName.equals(tdUserName)) {
            // parseUserProfileBytes always leaves this checkbox selected, so applying the onboard
            // user writes enable byte 1.
            tdUser[0] = (byte) (userComponentTbl.get(tdUserName).getChkEnableUser().isSelected() ? 1 : 0);
        } else {
            tdUser[0] = (byte) (userComponentTbl.get(tdUserName).isEnable() ? 1 : 0);
        }
        tdUser[1] = (byte) 1; //ressource
        tdUser[2] = (byte) 1; //access right
        username = "TD User".getBytes(); //user name
        for (int i = 0; i < username.length; i++) {
            tdUser[3 + i] = username[i];
        }
        if (operatingUserName.equals(tdUserName) && userComponentTbl.get(tdUserName).getChkSetPassword().isSelected()) {
            String trim = userComponentTbl.get(tdUserName).getNewPassword().getText().trim();
            password = trim.getBytes();
            userComponentTbl.get(tdUserName).setCurPasswd(trim);
        } else if (operatingUserName.equals(tdUserName) && !userComponentTbl.get(tdUserName).getChkSetPassword().isSelected()) {
            password = userComponentTbl.get(tdUserName).getCurPasswd().getBytes();
        } else {
            password = userComponentTbl.get(tdUserName).getPasswd().getBytes();
        }
        for (int i = 0; i < password.length; i++) {
            tdUser[19 + i] = password[i];
        }

        //combine four users into user profile.
        for (int i = 0; i < 4; i++) {
            userProfileBytes[i] = magicBytes[i];
        }
        // Records are copied at offsets 4, 34, 64 and 94, back to back, 30 bytes each, filling
        // bytes 4 to 123.
        for (int i = 0; i < userInfoLength; i++) {
            userProfileBytes[lscStartPosition + i] = lscUser[i];
        }
        for (int i = 0; i < userInfoLength; i++) {
            userProfileBytes[appStartPosition + i] = appUser[i];
        }
        for (int i = 0; i < userInfoLength; i++) {
            userProfileBytes[broStartPosition + i] = broUser[i];
        }
        for (int i = 0; i < userInfoLength; i++) {
            userProfileBytes[tdStartPosition + i] = tdUser[i];
        }
        //calculate the checksum
        int checksum = 0;
        // Sums bytes 0 to 123 as unsigned values. The maximum is 124 × 255 = 31620, so the sum
        // always fits in 16 bits before the XOR.
        for (int i = 0; i < (128 - 4); i++) {
            checksum += (userProfileBytes[i] & 0xff);
        }
        // XOR with 65535 inverts the 16-bit sum. Example: a sum of 0x1234 becomes 0xEDCB, stored
        // big-endian as 0xED in byte 124 and 0xCB in byte 125.
        checksum = checksum ^ 65535;
        userProfileBytes[124] = (byte) ((checksum & 0xff00) >> 8);
        userProfileBytes[125] = (byte) ((checksum & 0x00ff) >> 0);
        return userProfileBytes;
    }

    /**
     * Reads enable flags and passwords of the four users into the components.
     *
     * @param userProfileBytes user profile read from the device
     */
    private void parseUserProfileBytes(byte[] userProfileBytes) {
        // Any other length disables all Apply buttons and leaves the fields as readUserProfile
        // cleared them.
        if (userProfileBytes.length != 128) {
            this.functionDisable();
            return;
        }
        // Reads the same layout assembleUserProfileBytes writes: the enable flag at each record
        // start and the password at record start + 19.
        StringBuffer pswBuffer = new StringBuffer();
        int lscStartPosition = 4;
        int appStartPosition = 34;
        int broStartPosition = 64;
        int tdStartPosition = 94;
        // Each password is read byte by byte as one char per byte, stopping at the first 0 or
        // after 11 bytes.
        int passwordLength = 11;

        //parse lsc user bytes
        boolean isUserEnable = userProfileBytes[lscStartPosition] == (byte) 1;
        for (int i = 0; i < passwordLength; i++) {
            if (userProfileBytes[lscStartPosition + 19 + i] == 0)
                break;
            pswBuffer.append((char) userProfileBytes[lscStartPosition + 19 + i]);
        }

        String pwd = pswBuffer.toString();
        // setPasswd must come before updateUserComponentByPassword: selecting the set-password box
        // there fires the item listener, which copies passwd into curPasswd.
        userComponentTbl.get(lscUserName).setPasswd(pwd);
        updateUserComponentByPassword(userComponentTbl.get(lscUserName), pwd);
        userComponentTbl.get(lscUserName).getChkEnableUser().setSelected(isUserEnable);
        // The set-password box is shown but locked after loading, which also locks its
        // field-clearing listener for that user.
        userComponentTbl.get(lscUserName).getChkSetPassword().setEnabled(false);

        //parse app user bytes
        pswBuffer = new StringBuffer();
        isUserEnable = userProfileBytes[appStartPosition] == (byte) 1;
        for (int i = 0; i < passwordLength; i++) {
            if (userProfileBytes[appStartPosition + 19 + i] == 0)
                break;
            pswBuffer.append((char) userProfileBytes[appStartPosition + 19 + i]);
        }
        pwd = pswBuffer.toString();
        userComponentTbl.get(appUserName).setPasswd(pwd);
        updateUserComponentByPassword(userComponentTbl.get(appUserName), pwd);
        userComponentTbl.get(appUserName).getChkEnableUser().setSelected(isUserEnable);
        // The app and browser enable boxes stay editable; the remote and onboard ones do not.
        userComponentTbl.get(appUserName).getChkEnableUser().setEnabled(true);
        userComponentTbl.get(appUserName).getChkSetPassword().setEnabled(false);

        //parse browser user bytes
        pswBuffer = new StringBuffer();
        isUserEnable = userProfileBytes[broStartPosition] == (byte) 1;
        for (int i = 0; i < passwordLength; i++) {
            if (userProfileBytes[broStartPosition + 19 + i] == 0)
                break;
            pswBuffer.append((char) userProfileBytes[broStartPosition + 19 + i]);
        }
        pwd = pswBuffer.toString();
        userComponentTbl.get(browserUserName).setPasswd(pwd);
        updateUserComponentByPassword(userComponentTbl.get(browserUserName), pwd);
        userComponentTbl.get(browserUserName).getChkEnableUser().setSelected(isUserEnable);
        userComponentTbl.get(browserUserName).getChkEnableUser().setEnabled(true);
        userComponentTbl.get(browserUserName).getChkSetPassword().setEnabled(false);

        //parse td user bytes
        pswBuffer = new StringBuffer();
        isUserEnable = userProfileBytes[tdStartPosition] == (byte) 1;
        for (int i = 0; i < passwordLength; i++) {
            if (userProfileBytes[tdStartPosition + 19 + i] == 0)
                break;
            pswBuffer.append((char) userProfileBytes[tdStartPosition + 19 + i]);
        }
        pwd = pswBuffer.toString();
        userComponentTbl.get(tdUserName).setPasswd(pwd);
        updateUserComponentByPassword(userComponentTbl.get(tdUserName), pwd);
        // The onboard enable box is always shown selected and locked. The device's real flag goes
        // into isEnable, which assembleUserProfileBytes writes back whenever another user is
        // applied.
        userComponentTbl.get(tdUserName).getChkEnableUser().setSelected(true);
        userComponentTbl.get(tdUserName).getChkEnableUser().setEnabled(false);
        userComponentTbl.get(tdUserName).setEnable(isUserEnable);
        userComponentTbl.get(tdUserName).getChkSetPassword().setEnabled(false);
    }

    /**
     * Shows either the masked password or the empty-password warning.
     *
     * @param userComponents components of the user
     */
    private void updateUserComponentByPassword(UserComponents userComponents,
                                               String pwd) {
        // A non-empty password is represented by DEFAULT_PASSWORD in both fields with the warning
        // hidden. An empty one clears the fields and shows the empty-password warning.
        if (!Util.isEmptyString(pwd)) {
            userComponents.getChkSetPassword().setEnabled(true);
            userComponents.getChkSetPassword().setSelected(true);

            userComponents.getNewPassword().setEnabled(true);
            userComponents.getNewPassword().setText(DEFAULT_PASSWORD);

            userComponents.getNewPassword1().setEnabled(true);
            userComponents.getNewPassword1().setText(DEFAULT_PASSWORD);

            userComponents.getWarningPanel().setVisible(false);
        } else {
            userComponents.getChkSetPassword().setEnabled(true);
            userComponents.getNewPassword().setEnabled(true);
            userComponents.getNewPassword1().setEnabled(true);

            userComponents.getNewPassword().setText("");
            userComponents.getNewPassword1().setText("");

            // Selecting the box after clearing fires the listener only if it was unselected, which
            // enables the fields and sets curPasswd to passwd.
            userComponents.getChkSetPassword().setSelected(true);
            userComponents.getWarningPanel().setVisible(true);
        }
    }

    /**
     * Stores the state first, because updateMpnlCmpState reads it through isConnectState.
     */
    private void updateMpnlInfo(boolean isConnected) {
        setConnectState(isConnected);
        updateMpnlCmpState();
    }

    private void updateMpnlCmpState() {
        UserComponents userComponents = null;
        //1. lsc panel
        if (isConnectState()) {
            // Connected: only the app and browser enable boxes become editable; field texts and
            // selections are left as loaded.
            userComponents = userComponentTbl.get(lscUserName);
            userComponents.getChkEnableUser().setEnabled(false);
            userComponents.getChkSetPassword().setEnabled(false);
            //2. logo!app panel
            userComponents = userComponentTbl.get(appUserName);
            userComponents.getChkEnableUser().setEnabled(true);
            userComponents.getChkSetPassword().setEnabled(false);
            //3. web panel
            userComponents = userComponentTbl.get(browserUserName);
            userComponents.getChkEnableUser().setEnabled(true);
            userComponents.getChkSetPassword().setEnabled(false);
            //4. td panel
            userComponents = userComponentTbl.get(tdUserName);
            userComponents.getChkEnableUser().setEnabled(false);
            userComponents.getChkSetPassword().setEnabled(false);
        } else {
            //1. lsc panel
            userComponents = userComponentTbl.get(lscUserName);
            // Disconnected: every box is unselected and locked and every field emptied and locked.
            // Unselecting fires the item listener, which also clears curPasswd.
            userComponents.getChkSetPassword().setSelected(false);
            userComponents.getChkSetPassword().setEnabled(false);
            userComponents.getChkEnableUser().setSelected(false);
            userComponents.getChkEnableUser().setEnabled(false);
            userComponents.getNewPassword().setText("");
            userComponents.getNewPassword().setEnabled(false);
            userComponents.getNewPassword1().setText("");
            userComponents.getNewPassword1().setEnabled(false);


            //2. logo!app panel
            userComponents = userComponentTbl.get(appUserName);
            userComponents.getChkEnableUser().setSelected(false);
            userComponents.getChkEnableUser().setEnabled(false);
            userComponents.getChkSetPassword().setSelected(false);
            userComponents.getChkSetPassword().setEnabled(false);
            userComponents.getNewPassword().setText("");
            userComponents.getNewPassword().setEnabled(false);
            userComponents.getNewPassword1().setText("");
            userComponents.getNewPassword1().setEnabled(false);


            //3. web panel
            userComponents = userComponentTbl.get(browserUserName);
            userComponents.getChkEnableUser().setSelected(false);
            userComponents.getChkEnableUser().setEnabled(false);
            userComponents.getChkSetPassword().setSelected(false);
            userComponents.getChkSetPassword().setEnabled(false);
            userComponents.getNewPassword().setText("");
            userComponents.getNewPassword().setEnabled(false);
            userComponents.getNewPassword1().setText("");
            userComponents.getNewPassword1().setEnabled(false);


            //4. td panel
            userComponents = userComponentTbl.get(tdUserName);
            // The onboard enable box stays selected even when disconnected, matching how
            // parseUserProfileBytes always shows it.
            userComponents.getChkEnableUser().setSelected(true);
            userComponents.getChkEnableUser().setEnabled(false);
            userComponents.getChkSetPassword().setSelected(false);
            userComponents.getChkSetPassword().setEnabled(false);
            userComponents.getNewPassword().setText("");
            userComponents.getNewPassword().setEnabled(false);
            userComponents.getNewPassword1().setText("");
            userComponents.getNewPassword1().setEnabled(false);
        }
    }

    public boolean isConnectState() {
        return connectState;
    }

    public void setConnectState(boolean connectState) {
        this.connectState = connectState;
    }

    @Override
    public String toString() {
        return Language.getStringNoTilde("panel.userprofile.title", "User profile setting");
    }

    /**
     * Holds the widgets and password state of one user. passwd is the value read from the device
     * or last stored successfully. curPasswd is the value written when this user is applied
     * without a new password; it equals passwd while set-password is selected and is "" after
     * unchecking.
     */
    private static class UserComponents {
        final private JCheckBox chkEnableUser;
        final private JCheckBox chkSetPassword;
        final private WarningPanel pnlWarning;
        final private AsciiPasswordField newPassword;
        final private AsciiPasswordField newPassword1;
        /**
         * Enable flag used by assembleUserProfileBytes for users other than the operating one.
         */
        private boolean isEnable;
        private String passwd;
        private String curPasswd;
        final private JButton btnApply;

        public UserComponents() {
            chkEnableUser = new JCheckBox();
            chkSetPassword = new JCheckBox();
            pnlWarning = new WarningPanel();
            pnlWarning.setVisible(false);
            newPassword = new AsciiPasswordField(10);
            newPassword1 = new AsciiPasswordField(10);
            btnApply = new JButton();

            // Enabling follows the checkbox. Unchecking empties both fields and curPasswd, so
            // applying then writes an empty password; rechecking restores curPasswd from passwd.
            chkSetPassword.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    newPassword.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
                    newPassword1.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
                    if (e.getStateChange() != ItemEvent.SELECTED) {
                        newPassword.setText("");
                        newPassword1.setText("");
                        curPasswd = "";
                    } else {
                        curPasswd = passwd;
                    }
                }
            });
            chkEnableUser.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                    }

                }
            });
            // Clearing the placeholder on focus makes the user type a full new password rather
            // than edit the mask; an untouched field keeps DEFAULT_PASSWORD and reads back as
            // curPasswd.
            newPassword.addFocusListener(new FocusListener() {

                @Override
                public void focusLost(FocusEvent e) {
                }

                @Override
                public void focusGained(FocusEvent e) {
                    if (DEFAULT_PASSWORD
                            .equalsIgnoreCase(newPassword.getText())) {
                        newPassword.setText("");
                    }
                }
            });
            newPassword1.addFocusListener(new FocusListener() {

                @Override
                public void focusLost(FocusEvent e) {
                }

                @Override
                public void focusGained(FocusEvent e) {
                    if (DEFAULT_PASSWORD.equalsIgnoreCase(newPassword1.getText())) {
                        newPassword1.setText("");
                    }
                }
            });
        }

        public JCheckBox getChkEnableUser() {
            return chkEnableUser;
        }

        public JCheckBox getChkSetPassword() {
            return chkSetPassword;
        }

        public WarningPanel getWarningPanel() {
            return pnlWarning;
        }

        /**
         * While the field shows DEFAULT_PASSWORD, callers get a new detached field filled with
         * curPasswd instead of the visible widget. Reading its text yields the real current
         * password, but adding it to a layout or changing it does not affect the dialog.
         */
        public AsciiPasswordField getNewPassword() {
            if (DEFAULT_PASSWORD.equalsIgnoreCase(newPassword.getText())) {
                AsciiPasswordField asciiPasswordField = new AsciiPasswordField(10);
                asciiPasswordField.setText(this.curPasswd);
                return asciiPasswordField;
            } else {
                return newPassword;
            }
        }

        public AsciiPasswordField getNewPassword1() {
            if (DEFAULT_PASSWORD.equalsIgnoreCase(newPassword1.getText())) {
                AsciiPasswordField asciiPasswordField = new AsciiPasswordField(10);
                asciiPasswordField.setText(this.curPasswd);
                return asciiPasswordField;
            } else {
                return newPassword1;
            }
        }

        public boolean isEnable() {
            return isEnable;
        }

        public void setEnable(boolean isEnable) {
            this.isEnable = isEnable;
        }

        public String getPasswd() {
            return passwd;
        }

        /**
         * Sets both passwd and curPasswd and shows the placeholder only for a non-empty value. It
         * does not touch the set-password checkbox, so callers adjust that separately.
         */
        public final void setPasswd(String passwd) {
            this.passwd = passwd;
            this.curPasswd = passwd;
            if (Util.isEmptyString(passwd)) {
                newPassword.setText("");
                newPassword1.setText("");
            } else {
                newPassword.setText(DEFAULT_PASSWORD);
                newPassword1.setText(DEFAULT_PASSWORD);
            }
        }

        public JButton getBtnApply() {
            return btnApply;
        }

        protected String getCurPasswd() {
            return curPasswd;
        }

        public void setCurPasswd(String curPasswd) {
            this.curPasswd = curPasswd;
        }

        /**
         * Red, wrapped, read-only text beside a warning icon, shown by
         * updateUserComponentByPassword when the device password is empty.
         */
        private class WarningPanel extends LeftHorizontalRasterPanel {
            protected WarningPanel() {
                ImageIcon img_warning = Global.getIcon("Warn.gif");
                String warnText = Language.getString(
                        "dialog.confirmIPPanel.emptyPasswordWarning",
                        "Detected the password is empty. Please set a password and apply it.");

                JTextArea ta_securityWarning = new JTextArea();
                ta_securityWarning.setFont(RasterConstants.LABEL_FONT);
                ta_securityWarning.setLineWrap(true);
                ta_securityWarning.setWrapStyleWord(true);
                ta_securityWarning.setEditable(false);
                ta_securityWarning.setBackground(this.getBackground());
                ta_securityWarning.setColumns(45);
                ta_securityWarning.setForeground(Color.red);
                ta_securityWarning.setText(warnText);


                JLabel lb_warning = new JLabel(img_warning);
                ta_securityWarning.setSize(new Dimension(ta_securityWarning
                        .getWidth(), lb_warning.getHeight()));

                this.add(lb_warning);
                this.add(ta_securityWarning);

            }
        }
    }

    /**
     * Locks only the four Apply buttons; checkboxes and fields are handled by updateMpnlCmpState.
     */
    @Override
    public boolean functionDisable() {
        // 1. lsc panel
        userComponentTbl.get(lscUserName).getBtnApply().setEnabled(false);

        // 2. logo!app panel
        userComponentTbl.get(appUserName).getBtnApply().setEnabled(false);

        // 3. web panel
        userComponentTbl.get(browserUserName).getBtnApply().setEnabled(false);

        // 4. TD panel
        userComponentTbl.get(tdUserName).getBtnApply().setEnabled(false);
        return true;
    }

    /**
     * Re-enables the four Apply buttons after a profile read started over a TcpLogo8DataTransfer.
     */
    @Override
    public boolean functionEnable() {
        // 1. lsc panel
        userComponentTbl.get(lscUserName).getBtnApply().setEnabled(true);

        // 2. logo!app panel
        userComponentTbl.get(appUserName).getBtnApply().setEnabled(true);

        // 3. web panel
        userComponentTbl.get(browserUserName).getBtnApply().setEnabled(true);

        // 4. TD panel
        userComponentTbl.get(tdUserName).getBtnApply().setEnabled(true);
        return true;
    }

}
