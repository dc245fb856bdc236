/*
 * Builds the access-control page for four device users (LSC, app, web server, onboard), reads
 * their profile from a connected device and writes it back one user at a time. loadFieldContents
 * opens the data transfer and readUserProfile hands the 128-byte profile to parseUserProfileBytes,
 * which fills the UserComponents held in userComponentTbl. Each Apply button records its user in
 * operatingUserName; checkFieldContents then validates that user, and storeFieldContents sends a
 * record built by assembleUserProfileBytes and encrypted with LogoMath.symEncrypt. The port is
 * closed at the end of every load and store, so no connection is kept between calls.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.dialog.comp.AsciiPasswordField;
import DE.allevel.ad.logo.dialog.comp.UserComponents;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoMath;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Online - passwords panel
 * 
 * Display 4 user instances for setting passwords.
 */
public class LogoUserProfilePanel extends AbstractOnlineSettingPanel {
	/**
	 * Placeholder put into both password fields when the device reports a non-empty password, in
	 * place of the stored value.
	 */
	public static final String DEFAULT_PASSWORD = "**********";

	/**
	 * These four names are the keys of userComponentTbl; every lookup and every operatingUserName
	 * comparison uses these exact strings.
	 */
	private String lscUserName = "LSC";
	private String appUserName = "Logo!App";
	private String browserUserName = "Browser";
	private String tdUserName = "Onboard";
	/**
	 * User whose Apply button was pressed last. Only the Apply listener sets it, and
	 * checkFieldContents and assembleUserProfileBytes dereference it, so it is null until the
	 * first Apply.
	 */
	private String operatingUserName;
	private Hashtable<String, UserComponents> userComponentTbl;

	private JPanel fUserProfilePanel;
	/**
	 * Read by updateMpnlCmpState; false clears and disables all user fields.
	 */
	private boolean connectState;

	public LogoUserProfilePanel(final String cType, final String ip, final String msk) {
		super(cType, ip, msk);
		// All four entries must exist before initialize runs, because building the panels and
		// updateMpnlCmpState look up each user and a missing key yields null.
		userComponentTbl = new Hashtable<String, UserComponents>();
		userComponentTbl.put(lscUserName, new UserComponents());
		userComponentTbl.put(appUserName, new UserComponents());
		userComponentTbl.put(browserUserName, new UserComponents());
		userComponentTbl.put(tdUserName, new UserComponents());
		fUserProfilePanel = null;
		connectState = false;
		initialize();
	}

	private void initialize() {
		setName(Language.getString("panel.userprofile.title", "User profile setting"));
		this.add(getGeneralPanel());
		// connectState is still false here, so the page opens with every field cleared and
		// disabled and only the onboard enable box checked.
		updateMpnlCmpState();
	}

	private JPanel getGeneralPanel() {
		// The panel is built once and cached; later calls return the same instance.
		if (null != fUserProfilePanel) {
			return fUserProfilePanel;
		}

		fUserProfilePanel = new VerticalRasterPanel();
		fUserProfilePanel.add(getUsersPasswordsPanel());
		return fUserProfilePanel;
	}

	private void warn4WebAccess() {
		JCheckBox webUserChecker = userComponentTbl.get(browserUserName).getChkEnableUser();
		// Runs after every toggle of the web server box. Unchecking needs no confirmation;
		// checking shows a yes/no warning and reverts the box on any result of display other than
		// 2.
		if (webUserChecker.isSelected()) {
			LogoError dlg = new LogoError(this, "panel.userpassword.warnWebAccess",
					"Allowing Web server access may cause security issues. \nDo you want to continue?", JOptionPane.WARNING_MESSAGE,
					LogoError.YES_NO);
			dlg.setHelpKey(getHelpIdString());
			if (dlg.display() != 2) {
				webUserChecker.setSelected(false);
			}
		}
	}

	private JPanel getUsersPasswordsPanel() {
		VerticalRasterPanel userPanels = new VerticalRasterPanel();
		JPanel broPanel = null;
		JPanel tdPanel = null;
		try {
			String userTitle = Language.getString("panel.userpassword.remoteaccess", "Remote access");
			String userChkTitle = Language.getString("panel.userpassword.allowremoteaccess", "Allow remote access");
			String userPsdTitle = Language.getString("panel.userpassword.enableremoteaccess", "Enable password protection for remote access");
			JPanel lscPanel = createSingleUserPanel(lscUserName, userTitle, userChkTitle, userPsdTitle);

			userTitle = Language.getString("panel.userpassword.appaccess", "LOGO!App access");
			userChkTitle = Language.getString("panel.userpassword.allowappaccess", "Allow LOGO!App access");
			userPsdTitle = Language.getString("panel.userpassword.enableappaccess", "Enable password protection for LOGO!App access");
			JPanel appPanel = createSingleUserPanel(appUserName, userTitle, userChkTitle, userPsdTitle);

			userTitle = Language.getString("panel.userpassword.broaccess", "Webserver access");
			userChkTitle = Language.getString("panel.userpassword.allowbroaccess", "Allow Webserver access");
			userPsdTitle = Language.getString("panel.userpassword.enablebroaccess", "Enable password protection for Webserver access");
			broPanel = createSingleUserPanel(browserUserName, userTitle, userChkTitle, userPsdTitle);
			// The web access warning is wired only to the web server enable box.
			userComponentTbl.get(browserUserName).getChkEnableUser().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					warn4WebAccess();
				}
			});

			userTitle = Language.getString("panel.userpassword.tdaccess", "Onboard access");
			userChkTitle = Language.getString("panel.userpassword.allowtdaccess", "Allow Onboard access");
			userPsdTitle = Language.getString("panel.userpassword.enabletdaccess", "Enable password protection for Onboard access");
			tdPanel = createSingleUserPanel(tdUserName, userTitle, userChkTitle, userPsdTitle);

			// Panels are added only after all four are built, so if any build throws, the
			// Throwable is printed and an empty panel is returned.
			userPanels.add(lscPanel);
			userPanels.add(appPanel);
			userPanels.add(broPanel);
			userPanels.add(tdPanel);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return userPanels;
	}

	private LogoSettingTitlePanelWithoutSouthGap createSingleUserPanel(final String userName, final String userTitle, final String userChkTitle,
			final String userPsdTitle) {
		LogoSettingTitlePanelWithoutSouthGap userPanel = null;
		if (userName.equals(lscUserName)) {
			userPanel = new LogoSettingTitlePanelWithoutSouthGap(userTitle, true);
		} else {
			userPanel = new LogoSettingTitlePanelWithoutSouthGap(userTitle, true);
		}

		VerticalRasterPanel userContentPanel = new VerticalRasterPanel();
		// Per-user layout from top to bottom: enable box, protection box, gap, missing-password
		// warning, password group, Apply button.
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

		// Captions go onto the checkboxes kept in userComponentTbl, the same instances that the
		// validation and byte assembly read later.
		userComponentTbl.get(userName).getChkEnableUser().setText(userChkTitle);
		userComponentTbl.get(userName).getChkSetPassword().setText(userPsdTitle);
		return userPanel;
	}

	private RasterGroupPanel createPasswordPanel(final String userName) {
		final RasterGroupPanel fPasswordPanel = new RasterGroupPanel("dialog.changePassword.title", "Input New Password:");
		// The group is 17 rasters wide and 4.5 rasters high; for a raster size of 20 that is 340
		// by 90 pixels.
		fPasswordPanel.setPreferredSize(new Dimension(17 * RasterConstants.RASTER_SIZE, 4 * RasterConstants.RASTER_SIZE + RasterConstants.RASTER_SIZE / 2));
		fPasswordPanel.setFont(FontScaleUtil.getScaleFont());
		HorizontalRasterPanel content = new HorizontalRasterPanel();

		VerticalRightRasterPanel labelsPanel = new VerticalRightRasterPanel();
		VerticalRasterPanel inputsPanel = new VerticalRasterPanel();

		JLabel fNewPasswordLabel = new JLabel(Language.getString("dialog.changePassword.newPassword", "New Password:"));
		final JLabel fNewPasswordLabel1 = new JLabel(Language.getString("dialog.changePassword.confirmPassword", "Confirm New Password:"));

		JLabel fNewPasswordStengthLabel = new JLabel(Language.getString("dialog.changePassword.passwordStrength", "Password Strength:"));

		// The fields are the ones held in UserComponents, so checkFieldContents and
		// assembleUserProfileBytes read exactly what is typed here.
		final AsciiPasswordField fNewPassword = userComponentTbl.get(userName).getNewPassword();
		fNewPassword.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JTEXT_FIELD_HEIGHT));
		fNewPassword.setToolTipText(Language.getString("dialog.AsciiPassword.tooltip", "Ascii Character"));

		final AsciiPasswordField fNewPassword1 = userComponentTbl.get(userName).getNewPassword1();
		fNewPassword1.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JTEXT_FIELD_HEIGHT));
		fNewPassword1.setToolTipText(Language.getString("dialog.AsciiPassword.tooltip", "Ascii Character"));

		// Labels and inputs are added in the same order (new, strength, confirm) so that each
		// label lines up with its input row.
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

	private HorizontalRasterPanel createApplyButtonPanel(final String userName) {
		HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
		btnPanel.addHorizontalRasterGaps(14);
		JButton btnApply = userComponentTbl.get(userName).getBtnApply();
		btnApply.setText(Language.getString("dialog.okCancelPanel.apply2", "Apply"));
		btnApply.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3 + 1, RasterConstants.BUTTON_HEIGHT));
		btnApply.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// operatingUserName must be set first, because both the check and the store work
				// on that user. storeFieldContents runs only when checkChanged and
				// checkFieldContents both return true, and the missing-password warning is hidden
				// once it returns.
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

	private void readUserProfile() {

		// Stored passwords are reset before each read, so values from an earlier read do not carry
		// over to this device.
		userComponentTbl.get(lscUserName).setPasswd(null);
		userComponentTbl.get(appUserName).setPasswd(null);
		userComponentTbl.get(browserUserName).setPasswd(null);
		userComponentTbl.get(tdUserName).setPasswd(null);
		// Only a TcpLogo8DataTransfer can read the profile. For any other transfer the Apply
		// buttons are disabled, the port is closed and fDT is set to null, which leaves the
		// finally block in loadFieldContents nothing to close.
		if (!(fDT instanceof TcpLogo8DataTransfer)) {
			updateMpnlInfo(false);
			functionDisable();
			fDT.closePort();
			fDT = null;
			JOptionPane.showMessageDialog(this, Language.getString("extra.userprofile.notAvailable", "Function not available"));
			return;
		}

		functionEnable();

		try {
			byte[] userBytes = ((TcpLogo8DataTransfer) fDT).getUserProfile();
			parseUserProfileBytes(userBytes);
		} catch (Exception exc) {
			updateMpnlInfo(false);
			functionDisable();
		}
	}

	/**
	 * Load field contents of the panel.
	 */
	@Override
	public void loadFieldContents() throws ProgramException {

		super.loadFieldContents();
		try {
			fDT = getDataTransfer();
			// A missing transfer, or one that cannot transmit, is turned into
			// ExceptionAlreadyHandledException. That exception is rethrown as ProgramException
			// after the port is closed.
			if (null == fDT || !fDT.isTransmissionPossible(((JComponent) getParent()))) {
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
			// Runs on every path, so the connection lasts only for this call.
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}
	}

	/**
	 * Store the displayed values on the device.
	 */
	@Override
	public void storeFieldContents() {

		super.storeFieldContents();
		try {
			fDT = getDataTransfer();
			// Check data
			if (!(fDT instanceof TcpLogo8DataTransfer)) {
				return;
			}
			if (!refreshDataTransfer(fDT)) {
				return;
			}
			// Upload data
			byte[] userProfileBytes = assembleUserProfileBytes();
			userProfileBytes = LogoMath.symEncrypt(userProfileBytes, LogoMath.keyForBinFile);
			boolean succ = ((TcpLogo8DataTransfer) fDT).setUserProfile(userProfileBytes);

			// Only after a successful write do the operating user's checkbox state and current
			// password become the committed values that later uploads for other users reuse.
			if (succ) {
				userComponentTbl.get(operatingUserName).setEnable(userComponentTbl.get(operatingUserName).getChkEnableUser().isSelected());
				userComponentTbl.get(operatingUserName).setPasswd(userComponentTbl.get(operatingUserName).getCurPasswd());
			}
			checkStart(fDT);
		} catch (ExceptionAlreadyHandledException e) {
			e.printStackTrace();
			return;
		} finally {
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}

		}

	}

	@Override
	public boolean checkFieldContents() {
		String warningKey = "";
		String defaultWarningStr = "";
		// Only the mismatch message depends on the user; any name other than the first three gets
		// the onboard text.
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
		UserComponents userComponents = userComponentTbl.get(operatingUserName);
		// Fields are checked only while password protection is selected. Then the trimmed new
		// password must be non-empty and equal to the trimmed confirmation. With protection
		// unselected the method returns true without reading the fields.
		if (userComponents.getChkSetPassword().isSelected() && userComponents.getChkSetPassword().isSelected()) {
			final String newPwd = userComponents.getNewPassword().getText().trim();
			final String comfPwd = userComponents.getNewPassword1().getText().trim();
			if (Util.isEmptyString(newPwd)) {

				new LogoError(null, null, Language.getString("panel.userprofile.emptyPasswordWarning", "Empty password is not allowed."),
						JOptionPane.WARNING_MESSAGE).display();
				return false;
			}
			if (!newPwd.equals(comfPwd)) {
				new LogoError(null, null, Language.getString(warningKey, defaultWarningStr), JOptionPane.WARNING_MESSAGE).display();
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the 128-byte record: 4 random bytes at 0–3, four 30-byte user records at 4, 34, 64
	 * and 94, a 16-bit checksum at 124–125, and zeros at 126–127. In each record, byte 0 is the
	 * enable flag, bytes 1 and 2 are 1, the label starts at byte 3 and the password at byte 19.
	 * That leaves 11 bytes for the password, the same limit that parseUserProfileBytes reads back.
	 */
	public byte[] assembleUserProfileBytes() {
		byte[] userProfileBytes = new byte[128];

		int lscStartPosition = 4;
		int appStartPosition = 34;
		int broStartPosition = 64;
		int tdStartPosition = 94;
		int userInfoLength = 30;

		// Random value in [0, 2^32). The shift binds tighter than the &, but the byte cast keeps
		// only the low 8 bits of each shifted result, so index 3 gets bits 24–31 and index 0 gets
		// bits 0–7. For example, 0x12345678 yields 78 56 34 12.
		long magicNumber = (long) (Math.random() * (Math.pow(2, 32)));
		byte[] magicBytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			magicBytes[3 - i] = (byte) (((magicNumber & 0xFF000000 >> i * 8) >> (24 - i * 8)));
		}

		byte[] lscUser = new byte[userInfoLength];

		// The LSC enable flag is written as 1 regardless of its checkbox.
		lscUser[0] = 1;
		lscUser[1] = 1;
		lscUser[2] = 1;
		byte[] username = "LSC User".getBytes();
		for (int i = 0; i < username.length; i++) {
			lscUser[3 + i] = username[i];
		}
		byte[] password;
		// Three-way password choice, repeated for each user. For the operating user with
		// protection selected, the trimmed typed text is sent and remembered through setCurPasswd.
		// With protection unselected, getCurPasswd is sent. Every other user resends getPasswd,
		// the value last read or committed. For example, an Apply for the app user sends the LSC,
		// web and onboard passwords as they were read from the device.
		if (operatingUserName.equals(lscUserName) && userComponentTbl.get(lscUserName).getChkSetPassword().isSelected()) {
			String trim = userComponentTbl.get(lscUserName).getNewPassword().getText().trim();
			password = trim.getBytes();
			userComponentTbl.get(lscUserName).setCurPasswd(trim);
		} else if (operatingUserName.equals(lscUserName) && !userComponentTbl.get(lscUserName).getChkSetPassword().isSelected()) {
			password = userComponentTbl.get(lscUserName).getCurPasswd().getBytes();
		} else {
			password = userComponentTbl.get(lscUserName).getPasswd().getBytes();
		}

		for (int i = 0; i < password.length; i++) {
			lscUser[19 + i] = password[i];
		}

		byte[] appUser = new byte[userInfoLength];
		// Only the operating user's flag comes from its checkbox. The others use the committed
		// isEnable value, so checkbox changes on users that were not applied are not sent.
		if (operatingUserName.equals(appUserName)) {
			appUser[0] = (byte) (userComponentTbl.get(appUserName).getChkEnableUser().isSelected() ? 1 : 0);
		} else {
			appUser[0] = (byte) (userComponentTbl.get(appUserName).isEnable() ? 1 : 0);
		}

		appUser[1] = 1;
		appUser[2] = 1;
		username = "App User".getBytes();
		for (int i = 0; i < username.length; i++) {
			appUser[3 + i] = username[i];
		}
		// Same password choice as for the LSC record, keyed on the app user.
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

		byte[] broUser = new byte[userInfoLength];

		if (operatingUserName.equals(browserUserName)) {
			broUser[0] = (byte) (userComponentTbl.get(browserUserName).getChkEnableUser().isSelected() ? 1 : 0);
		} else {
			broUser[0] = (byte) (userComponentTbl.get(browserUserName).isEnable() ? 1 : 0);
		}

		broUser[1] = 1;
		broUser[2] = 1;
		username = "Web User".getBytes();
		for (int i = 0; i < username.length; i++) {
			broUser[3 + i] = username[i];
		}
		// Same password choice, keyed on the web server user.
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
		byte[] tdUser = new byte[userInfoLength];

		// parseUserProfileBytes and updateMpnlCmpState both leave the onboard box checked and
		// disabled, so this branch reads that forced state rather than a user choice.
		if (operatingUserName.equals(tdUserName)) {
			tdUser[0] = (byte) (userComponentTbl.get(tdUserName).getChkEnableUser().isSelected() ? 1 : 0);
		} else {
			tdUser[0] = (byte) (userComponentTbl.get(tdUserName).isEnable() ? 1 : 0);
		}

		tdUser[1] = 1;
		tdUser[2] = 1;
		username = "TD User".getBytes();
		for (int i = 0; i < username.length; i++) {
			tdUser[3 + i] = username[i];
		}
		// Same password choice, keyed on the onboard user.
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

		// The records do not overlap and end right before the checksum: 4 + 4 × 30 = 124.
		for (int i = 0; i < 4; i++) {
			userProfileBytes[i] = magicBytes[i];
		}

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

		// Unsigned sum of bytes 0–123. It is at most 124 × 255 = 31620, so it fits in 16 bits
		// before the XOR with 0xffff. For example, a sum of 1000 (0x03E8) becomes 0xFC17, stored
		// as 0xFC at 124 and 0x17 at 125.
		int checksum = 0;
		for (int i = 0; i < 124; i++) {
			checksum += userProfileBytes[i] & 0xff;
		}
		checksum = checksum ^ 0xffff;

		userProfileBytes[124] = (byte) ((checksum & 0xff00) >> 8);
		userProfileBytes[125] = (byte) ((checksum & 0xff) >> 0);

		return userProfileBytes;
	}

	private void parseUserProfileBytes(final byte[] userProfileBytes) {
		// Any length other than 128 disables the Apply buttons and leaves all fields as they were.
		if (userProfileBytes.length != 128) {
			functionDisable();
			return;
		}

		StringBuffer pswBuffer = new StringBuffer();
		int lscStartPosition = 4;
		int appStartPosition = 34;
		int broStartPosition = 64;
		int tdStartPosition = 94;
		String pwd;
		// For each record, the enable flag is byte 0 equal to 1. The password is read from offset
		// 19, at most 11 bytes, stopping at the first zero byte, and each byte is cast directly to
		// char.
		int passwordLength = 11;
		boolean isUserEnable = (userProfileBytes[lscStartPosition] == 1);
		for (int i = 0; i < passwordLength; i++) {
			if (userProfileBytes[lscStartPosition + 19 + i] == 0) {
				break;
			}
			pswBuffer.append((char) userProfileBytes[lscStartPosition + 19 + i]);
		}

		pwd = pswBuffer.toString();

		// The decoded password is kept for later uploads while the fields show only the
		// placeholder or nothing. The protection box is then disabled but left selected by
		// updateUserComponentByPassword, so checkFieldContents validates the fields on Apply.
		userComponentTbl.get(lscUserName).setPasswd(pwd);
		updateUserComponentByPassword(userComponentTbl.get(lscUserName), pwd);
		userComponentTbl.get(lscUserName).getChkEnableUser().setSelected(isUserEnable);
		userComponentTbl.get(lscUserName).setEnable(isUserEnable);
		userComponentTbl.get(lscUserName).getChkSetPassword().setEnabled(false);
		pswBuffer = new StringBuffer();

		isUserEnable = userProfileBytes[appStartPosition] == 1;
		for (int i = 0; i < passwordLength; i++) {
			if (userProfileBytes[appStartPosition + 19 + i] == 0) {
				break;
			}
			pswBuffer.append((char) userProfileBytes[appStartPosition + 19 + i]);
		}
		pwd = pswBuffer.toString();

		userComponentTbl.get(appUserName).setPasswd(pwd);
		updateUserComponentByPassword(userComponentTbl.get(appUserName), pwd);
		userComponentTbl.get(appUserName).getChkEnableUser().setSelected(isUserEnable);
		userComponentTbl.get(appUserName).setEnable(isUserEnable);
		// The app and web server users can toggle access after a read; the LSC enable box is not
		// re-enabled here.
		userComponentTbl.get(appUserName).getChkEnableUser().setEnabled(true);
		userComponentTbl.get(appUserName).getChkSetPassword().setEnabled(false);

		pswBuffer = new StringBuffer();
		isUserEnable = userProfileBytes[broStartPosition] == 1;
		for (int i = 0; i < passwordLength; i++) {
			if (userProfileBytes[broStartPosition + 19 + i] == 0) {
				break;
			}
			pswBuffer.append((char) userProfileBytes[broStartPosition + 19 + i]);
		}
		pwd = pswBuffer.toString();

		userComponentTbl.get(browserUserName).setPasswd(pwd);
		updateUserComponentByPassword(userComponentTbl.get(browserUserName), pwd);
		userComponentTbl.get(browserUserName).setEnable(isUserEnable);
		userComponentTbl.get(browserUserName).getChkEnableUser().setSelected(isUserEnable);
		userComponentTbl.get(browserUserName).getChkEnableUser().setEnabled(true);
		userComponentTbl.get(browserUserName).getChkSetPassword().setEnabled(false);

		pswBuffer = new StringBuffer();
		isUserEnable = userProfileBytes[tdStartPosition] == 1;
		for (int i = 0; i < passwordLength; i++) {
			if (userProfileBytes[tdStartPosition + 19 + i] == 0) {
				break;
			}
			pswBuffer.append((char) userProfileBytes[tdStartPosition + 19 + i]);
		}
		pwd = pswBuffer.toString();

		userComponentTbl.get(tdUserName).setPasswd(pwd);
		updateUserComponentByPassword(userComponentTbl.get(tdUserName), pwd);
		// The onboard box is shown checked and locked whatever the device reports, while setEnable
		// still keeps the device flag. assembleUserProfileBytes sends that flag when another user
		// is applied.
		userComponentTbl.get(tdUserName).getChkEnableUser().setSelected(true);
		userComponentTbl.get(tdUserName).getChkEnableUser().setEnabled(false);
		userComponentTbl.get(tdUserName).setEnable(isUserEnable);
		userComponentTbl.get(tdUserName).getChkSetPassword().setEnabled(false);
	}

	/**
	 * With a non-empty password, both fields show DEFAULT_PASSWORD and the warning is hidden. With
	 * an empty one, the fields are cleared and the warning is shown. Both cases leave the
	 * protection box selected and the fields editable.
	 */
	private void updateUserComponentByPassword(final UserComponents userComponents, final String pwd) {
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
			userComponents.getChkSetPassword().setSelected(true);
			userComponents.getWarningPanel().setVisible(true);
		}

	}

	/**
	 * Update mpnl states
	 * 
	 * @param isConnected whether the device is connected
	 */
	private void updateMpnlInfo(final boolean isConnected) {
		// Within this class only false is passed, which clears and disables the user fields.
		setConnectState(isConnected);
		updateMpnlCmpState();
	}

	private void updateMpnlCmpState() {
		UserComponents userComponents = null;
		// Connected: only the app and web server enable boxes are editable. Disconnected: every
		// box and field is cleared and disabled, except that the onboard enable box stays checked.
		if (isConnectState()) {
			userComponents = userComponentTbl.get(lscUserName);
			userComponents.getChkEnableUser().setEnabled(false);
			userComponents.getChkSetPassword().setEnabled(false);
			userComponents = userComponentTbl.get(appUserName);
			userComponents.getChkEnableUser().setEnabled(true);
			userComponents.getChkSetPassword().setEnabled(false);
			userComponents = userComponentTbl.get(browserUserName);
			userComponents.getChkEnableUser().setEnabled(true);
			userComponents.getChkSetPassword().setEnabled(false);
			userComponents = userComponentTbl.get(tdUserName);
			userComponents.getChkEnableUser().setEnabled(false);
			userComponents.getChkSetPassword().setEnabled(false);
		} else {
			userComponents = userComponentTbl.get(lscUserName);
			userComponents.getChkSetPassword().setSelected(false);
			userComponents.getChkSetPassword().setEnabled(false);
			userComponents.getChkEnableUser().setSelected(false);
			userComponents.getChkEnableUser().setEnabled(false);
			userComponents.getNewPassword().setText("");
			userComponents.getNewPassword().setEnabled(false);
			userComponents.getNewPassword1().setText("");
			userComponents.getNewPassword1().setEnabled(false);

			userComponents = userComponentTbl.get(appUserName);
			userComponents.getChkEnableUser().setSelected(false);
			userComponents.getChkEnableUser().setEnabled(false);
			userComponents.getChkSetPassword().setSelected(false);
			userComponents.getChkSetPassword().setEnabled(false);
			userComponents.getNewPassword().setText("");
			userComponents.getNewPassword().setEnabled(false);
			userComponents.getNewPassword1().setText("");
			userComponents.getNewPassword1().setEnabled(false);

			userComponents = userComponentTbl.get(browserUserName);
			userComponents.getChkEnableUser().setSelected(false);
			userComponents.getChkEnableUser().setEnabled(false);
			userComponents.getChkSetPassword().setSelected(false);
			userComponents.getChkSetPassword().setEnabled(false);
			userComponents.getNewPassword().setText("");
			userComponents.getNewPassword().setEnabled(false);
			userComponents.getNewPassword1().setText("");
			userComponents.getNewPassword1().setEnabled(false);

			userComponents = userComponentTbl.get(tdUserName);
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

	public void setConnectState(final boolean connectState) {
		this.connectState = connectState;
	}

	@Override
	public String toString() {
		return Language.getStringNoTilde("panel.userprofile.title", "Access control settings");
	}

	/**
	 * Only the four Apply buttons are switched off; checkboxes and password fields keep their
	 * state. Always returns true.
	 */
	@Override
	public boolean functionDisable() {
		userComponentTbl.get(lscUserName).getBtnApply().setEnabled(false);
		userComponentTbl.get(appUserName).getBtnApply().setEnabled(false);
		userComponentTbl.get(browserUserName).getBtnApply().setEnabled(false);
		userComponentTbl.get(tdUserName).getBtnApply().setEnabled(false);
		return true;
	}

	/**
	 * Re-enables only the four Apply buttons; called when a TcpLogo8DataTransfer is present,
	 * before the profile is read. Always returns true.
	 */
	@Override
	public boolean functionEnable() {
		userComponentTbl.get(lscUserName).getBtnApply().setEnabled(true);
		userComponentTbl.get(appUserName).getBtnApply().setEnabled(true);
		userComponentTbl.get(browserUserName).getBtnApply().setEnabled(true);
		userComponentTbl.get(tdUserName).getBtnApply().setEnabled(true);
		return true;
	}

}
