/*
 * Builds the device's access-control settings panel and moves an AccessControlSettings model
 * between the panel and the device. The panel has a read-only security status block, remote (LSC)
 * access, web server access with an HTTP/HTTPS choice plus web, guest and app users, and
 * TDE/onboard access. loadFieldContents reads the model and fills every control, and it must run
 * before any Apply, because the apply handlers read and change loadedModel. Each Apply button
 * first records its section key in operatingPanelName. checkFieldContents and storeFieldContents
 * then validate and copy only that section before the whole model is written back, followed by a
 * restart wait and a reload.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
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

public class AccessControlSettingsDialog extends AbstractOnlineSettingPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * These user keys serve three purposes: keys into userComponentTbl, values of
	 * operatingPanelName, and suffixes of the password group title's language key in
	 * createPasswordPanel.
	 */
	private static final String LSC_USER = "lscUser";
	private static final String WEB_USER = "webUser";
	private static final String WEB_GUEST_USER = "webGuestUser";
	private static final String APP_USER = "webAPPUser";
	private static final String TDE_ONBOARD_USER = "tdeOnBoardUser";
	/**
	 * Not a key in userComponentTbl, so checkFieldContents finds no components for it and skips
	 * password validation when the web server section is applied.
	 */
	private static final String WEB_ACCESS = "webAccess";
	/**
	 * Section key of the Apply button pressed last. It is set before
	 * checkFieldContents/storeFieldContents run and stays null until the first Apply.
	 */
	private String operatingPanelName;

	/**
	 * The field initializer for userComponentTbl runs after super() and before this body. The five
	 * entries must be added before initComponents, because every panel builder looks its widgets
	 * up by these keys, and a missing key would yield null.
	 */
	public AccessControlSettingsDialog(String connectType, String ip, String msk) {
		super(connectType, ip, msk);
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

	/**
	 * Disabled by loadFieldContents whenever the device reports cloud access enabled.
	 */
	private JPanel webAccessPanel = null;

	private JPanel appPanel;

	/**
	 * Model read from the device. It is replaced on every load and changed in place by
	 * storeFieldContents and by the security protection panel before being written back.
	 */
	private AccessControlSettings loadedModel;

	private WarningPanel httpServerWarningPanel = null;

	private WarningPanel httpsServerWarningPanel = null;

	/**
	 * Status rows of the security status block, refreshed from loadedModel on every load.
	 */
	private AccessStatusPanel esPanel;

	private AccessStatusPanel webPanel;

	private AccessStatusPanel tdePanel;

	private AccessStatusPanel s7Panel;

	private AccessStatusPanel modbusPanel;

	private AccessStatusPanel cloudPanel;

	/**
	 * Milliseconds the progress bar waits after a write before the settings are read again.
	 */
	private static final int BM_RESTART_DURATION = 3000;

	/**
	 * Holds one UserComponents per user key. The Apply buttons inside them are the ones
	 * functionDisable/functionEnable toggle.
	 */
	private Hashtable<String, UserComponents> userComponentTbl = new Hashtable<>();

	/**
	 * Builds the vertical stack in order: status block, remote access, web server access, TDE
	 * access.
	 */
	private void initComponents() {
		VerticalRasterPanel mainPanel = new VerticalRasterPanel();
		mainPanel.add(createAccessStatusPanel());
		JPanel lscPanel = createSingleUserPanel(LSC_USER,
				Language.getString("panel.userpassword.allowremoteaccess",
						"Allow remote access"),
				Language.getString("panel.userpassword.enableremoteaccess",
						"Enable password protection for remote access"), true, true);
		LogoSettingTitlePanelWithoutSouthGap lscuserPanel = new LogoSettingTitlePanelWithoutSouthGap(
				Language.getString("panel.userpassword.remoteaccess",
						"Remote access"), true);
		lscuserPanel.getContentPane().add(lscPanel);
		// The LSC panel shows both checkboxes, but the enable box is greyed out and set-password
		// starts ticked.
		userComponentTbl.get(LSC_USER).getChkEnableUser().setEnabled(false);
		userComponentTbl.get(LSC_USER).getChkSetPassword().setSelected(true);
		mainPanel.add(lscuserPanel);
		webAccessPanel = createWebServerAccessPanel();
		mainPanel.add(webAccessPanel);
		mainPanel.add(createTDEAccessPanel());
		add(mainPanel);

	}

	/**
	 * Creates one AccessStatusPanel per channel, each with a title and the text used for its
	 * insecure state. The cloud row is built with a title only.
	 */
	private LogoSettingTitlePanelWithoutSouthGap createAccessStatusPanel() {
		LogoSettingTitlePanelWithoutSouthGap statusPanel = new LogoSettingTitlePanelWithoutSouthGap(
				Language.getString("panel.accessControlSettings.securityStatus",
						"Access security status"), true);
		VerticalRasterPanel contentPanel = new VerticalRasterPanel();
		esPanel = new AccessStatusPanel(
				Language.getString("panel.accessControlSettings.lscAccess",
						"LSC/LWE Access:"),
				Language.getString("panel.accessControlSettings.status.insecured2",
						"The password protection is disabled."));
		contentPanel.add(esPanel);

		webPanel = new AccessStatusPanel(
				Language.getString("panel.accessControlSettings.webAccess",
						"Web Access:"),
				Language.getString("panel.accessControlSettings.status.insecured3",
						"The HTTP server is enabled."));
		contentPanel.add(webPanel);

		s7Panel = new AccessStatusPanel(
				Language.getString("panel.accessControlSettings.s7Access",
						"S7 Access:"),
				Language.getString("panel.accessControlSettings.status.insecured4",
						"The S7 access is enabled."));
		contentPanel.add(s7Panel);

		modbusPanel = new AccessStatusPanel(
				Language
						.getString("panel.accessControlSettings.modBuscAccess",
								"Modbus Access:"),
				Language
						.getString("panel.accessControlSettings.status.insecured5",
								"The Modbus access is enabled."));
		contentPanel.add(modbusPanel);

		tdePanel = new AccessStatusPanel(
				Language.getString("panel.accessControlSettings.tdeAccess",
						"TDE Access:"),
				Language.getString("panel.accessControlSettings.status.insecured6",
						"The TDE access is enabled."));
		contentPanel.add(tdePanel);

		cloudPanel = new AccessStatusPanel(
				Language.getString("panel.accessControlSettings.cloudAccess",
						"Cloud Access:"));
		contentPanel.add(cloudPanel);

		statusPanel.getContentPane().add(contentPanel);
		return statusPanel;
	}

	/**
	 * The TDE checkbox has no Apply of its own. Its value is written only when the onboard user's
	 * Apply stores the TDE_ONBOARD_USER section.
	 */
	private LogoSettingTitlePanelWithoutSouthGap createTDEAccessPanel() {
		VerticalRasterPanel tdeAccessMainPanel = new VerticalRasterPanel();
		jcbAllowTDEAccess = new JCheckBox(Language.getString(
				"panel.accessControlSettings.allowTDE", "Allow TDE access"));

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
		tdeWarningPanel.setVisible(false);
		tedWaringHorizontalPanel.addHorizontalRasterGap();
		tedWaringHorizontalPanel.add(tdeWarningPanel);
		tdeAccessMainPanel.add(tedWaringHorizontalPanel);

		// With both flags false, neither checkbox is added, so this section shows only the
		// warning, password fields and Apply button.
		JPanel tdeUserPanel = createSingleUserPanel(TDE_ONBOARD_USER,
				Language.getString("panel.userpassword.allowtdaccess",
						"Allow Onboard access"),
				Language.getString("panel.userpassword.enabletdaccess",
						"Enable password protection for Onboard access"), false, false);
		tdeAccessMainPanel.addVerticalRasterGap();
		tdeAccessMainPanel.add(tdeUserPanel);

		LogoSettingTitlePanelWithoutSouthGap tdeuserPanel = new LogoSettingTitlePanelWithoutSouthGap(
				Language.getString("panel.userpassword.tdaccess", "Onboard access"),
				true);
		tdeuserPanel.getContentPane().add(tdeAccessMainPanel);

		// The port warning simply follows the checkbox: it is shown when ticked and hidden when
		// cleared.
		jcbAllowTDEAccess.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				tdeWarningPanel.setVisible(e.getStateChange() == ItemEvent.SELECTED);
			}
		});
		return tdeuserPanel;
	}

	/**
	 * Builds the web server section: the enable checkbox, the HTTP/HTTPS radios with their
	 * warnings and an Apply button, the cloud conflict warning, and the web, guest and app user
	 * panels.
	 */
	private LogoSettingTitlePanelWithoutSouthGap createWebServerAccessPanel() {
		VerticalRasterPanel webAccessMainPanel = new VerticalRasterPanel();
		jcbAllowWebServer = new JCheckBox(Language.getString(
				"panel.userpassword.allowbroaccess", "Allow Webserver access"));

		// Both radios start disabled and are enabled only through updateWebServerAccessState when
		// the web server box is ticked.
		jrbAllowHTTP = new JRadioButton(Language.getString(
				"panel.accessControlSettings.allowHTTP", "Allow HTTP access"));
		jrbAllowHTTP.setEnabled(false);
		jrbAllowHTTP.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 12,
				RasterConstants.JRADIO_BUTTON_HIEGHT));

		jrbAllowHTTPS = new JRadioButton(Language.getString(
				"panel.accessControlSettings.allowHTTPS", "Allow HTTPS access"));
		jrbAllowHTTPS.setEnabled(false);
		jrbAllowHTTPS.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 12,
				RasterConstants.JRADIO_BUTTON_HIEGHT));

		// The ButtonGroup keeps at most one protocol selected, so deselecting one radio and
		// selecting the other fire separate item events.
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
				Language.getString(
						"panel.accessControlSettings.httpServerSecurityWarning",
						"Enabling Http access will open the port 80 and 8080 which are not secured."),
				new Dimension((RasterConstants.RASTER_SIZE * 10),
						RasterConstants.RASTER_SIZE * 2));
		httpServerWarningPanel.setVisible(false);
		httpsServerWarningPanel = new WarningPanel(
				Language.getString("panel.logoSetting.online.accesscontrol.https.warning",
						"Enabling HTTPS access needs installing LOGO! Root Certificate in your OS or browsers."),
				new Dimension((RasterConstants.RASTER_SIZE * 10),
						RasterConstants.RASTER_SIZE * 2));
		httpsServerWarningPanel.setVisible(false);
		VerticalRasterPanel webchannelPanel = new VerticalRasterPanel();
		webchannelPanel.add(jrbAllowHTTP);
		webchannelPanel.add(jrbAllowHTTPS);
		webchannelPanel.add(httpServerWarningPanel);
		webchannelPanel.add(httpsServerWarningPanel);
		webchannelPanel.add(createWebServerApplyButtonPanel());

		channelContainer.add(webchannelPanel);
		webAccessMainPanel.add(channelContainer);
		// Shown by loadFieldContents only when the device reports cloud access enabled.
		webServerWarningPanel = new WarningPanel(
				Language.getString(
						"panel.accessControlSettings.featureConflictWarning",
						"Detected the Cloud access is enabled.Due to the resource limitation, you can't enable WebServer access and Cloud access at same time."),
				new Dimension((RasterConstants.RASTER_SIZE * 10),
						RasterConstants.RASTER_SIZE * 2));

		webServerWarningPanel.setVisible(false);
		webAccessMainPanel.add(webServerWarningPanel);
		JPanel webPanel = createSingleUserPanel(WEB_USER,
				Language.getString("panel.userpassword.allowWebUserAccess",
						"Allow Web User access"),
				Language.getString("panel.userpassword.enableWebUserAcces",
						"Enable password protection for Web User access"), true, false);
		JPanel webGuestPanel = createSingleUserPanel(WEB_GUEST_USER,
				Language.getString("panel.userpassword.allowWebGusetAccess",
						"Allow Web Guest User access"),
				Language.getString("panel.userpassword.enableWebGuestAcces",
						"Enable password protection for Web Guest User access"),
				true, false);
		appPanel = createSingleUserPanel(APP_USER,
				Language.getString("panel.userpassword.allowappaccess",
						"Allow LOGO!App access"),
				Language.getString("panel.userpassword.enableappaccess",
						"Enable password protection for LOGO!App access"), true, false);

		// The enable boxes for these three users start greyed out. updateWebServerAccessState and
		// updateAppUserPanelStatusByHttps later turn them on.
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
				Language.getString("panel.userpassword.broaccess", "Webserver access"),
				true);
		webUserPanel.getContentPane().add(webAccessMainPanel);

		// Passes isLoad false, so ticking the box by hand forces HTTPS as the default protocol.
		jcbAllowWebServer.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				updateWebServerAccessState(e.getStateChange() == ItemEvent.SELECTED,
						false);
			}
		});
		// Both radio listeners ignore whether the event is SELECTED or DESELECTED and pass a fixed
		// value. During a ButtonGroup switch, the old button's deselect event comes before the new
		// button's select event, so the final state follows the newly selected radio.
		jrbAllowHTTPS.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				updateAppUserPanelStatusByHttps(false);
			}
		});
		jrbAllowHTTP.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				updateAppUserPanelStatusByHttps(true);
			}
		});
		return webUserPanel;
	}

	/**
	 * This Apply button is a new local JButton, not one held in userComponentTbl, so
	 * functionDisable/functionEnable do not affect it.
	 */
	private HorizontalRasterPanel createWebServerApplyButtonPanel() {
		HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
		btnPanel.addHorizontalRasterGaps(13);
		JButton btnApply = new JButton();
		btnApply.setText(Language.getString("dialog.okCancelPanel.apply2", "Apply"));
		btnApply.setPreferredSize(new Dimension((RasterConstants.RASTER_SIZE * 3) + 1,
				RasterConstants.BUTTON_HEIGHT));
		btnApply.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Marks the web server channel as the section for storeFieldContents to copy.
				operatingPanelName = WEB_ACCESS;
				// For HTTPS, a protection dialog prefilled with the loaded S7, Modbus and TDE
				// states is shown first. Its applyChanges performs the store, and loadedModel must
				// already be loaded here.
				if (jcbAllowWebServer.isSelected() && jrbAllowHTTPS.isSelected()) {
					AccessControlSecurityProtectionPanel panel = new AccessControlSecurityProtectionPanel(
							AccessControlSettingsDialog.this);
					panel.setS7Status(loadedModel.getS7Access().isEnabled(),
							loadedModel.getS7Access().isSecured());
					panel.setModBusStatus(loadedModel.getModbusAccess().isEnabled(),
							loadedModel.getModbusAccess().isSecured());
					panel.setTdeStatus(loadedModel.getTDEAccess().isEnabled(),
							loadedModel.getTDEAccess().isSecured(),
							loadedModel.getTDEOnBoardUser().isPasswordEnabled());
					SplittedDlg dlg = SplittedDlg.create(
							Application.getInstance().getWindow(), panel, ControlPanel.CANCEL);
					dlg.show();
				} else {
					// HTTP or a disabled web server is stored directly, without checkChanged or
					// checkFieldContents.
					storeFieldContents();
				}
			}
		});
		btnPanel.add(btnApply);
		return btnPanel;
	}

	/**
	 * Switches the app user controls and the two protocol warnings between the HTTP case (isHttp
	 * true) and the HTTPS case.
	 */
	private void updateAppUserPanelStatusByHttps(boolean isHttp) {
		appPanel.setEnabled(isHttp);
		userComponentTbl.get(APP_USER).getChkEnableUser().setEnabled(isHttp);
		// Also ticks or clears the app user's enable box, so choosing HTTPS always leaves it
		// cleared and disabled.
		userComponentTbl.get(APP_USER).getChkEnableUser().setSelected(isHttp);
		httpServerWarningPanel.setVisible(isHttp);
		httpsServerWarningPanel.setVisible(!isHttp);
	}

	private void updateWebServerAccessState(boolean enabled, boolean isLoad) {
		jrbAllowHTTP.setEnabled(enabled);
		jrbAllowHTTPS.setEnabled(enabled);
		// Enable https check when detect web server enabled
		if (enabled && !isLoad) {
			jrbAllowHTTP.setSelected(false);
			jrbAllowHTTPS.setSelected(true);
		}
		// The user enable boxes follow the web server box. The app box additionally needs HTTP, so
		// it stays disabled when enabled is true but HTTPS is chosen.
		userComponentTbl.get(WEB_USER).getChkEnableUser().setEnabled(enabled);
		userComponentTbl.get(WEB_GUEST_USER).getChkEnableUser().setEnabled(enabled);
		userComponentTbl.get(APP_USER).getChkEnableUser().setEnabled(enabled && jrbAllowHTTP.isSelected());
	}

	/**
	 * allowEnableConfigure and allowPwdConfigure decide which of the two checkboxes are shown.
	 * Both still get their titles, and the warning, password group and Apply button are always
	 * added.
	 */
	private HorizontalRasterPanel createSingleUserPanel(String userName,
			String userChkTitle, String userPsdTitle, boolean allowEnableConfigure,
			boolean allowPwdConfigure) {
		VerticalRasterPanel userContentPanel = new VerticalRasterPanel();
		if (allowEnableConfigure) {
			userContentPanel.add(userComponentTbl.get(userName).getChkEnableUser());
		}
		if (allowPwdConfigure) {
			userContentPanel.add(userComponentTbl.get(userName).getChkSetPassword());
		}
		// The extra gap appears only when both checkboxes are shown, as in the LSC panel.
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
	 * Lays out a titled group with right-aligned labels beside their inputs. The password fields
	 * and strength indicator come from the user's UserComponents, so the group shares their state.
	 */
	private RasterGroupPanel createPasswordPanel(String userName) {

		RasterGroupPanel fPasswordPanel = new RasterGroupPanel(
				Language.getString("panel.accessControlSettings." + userName, "User"));
		// Size is 17 rasters wide and 4.5 rasters high. RASTER_SIZE / 2 is integer division, so an
		// odd raster size loses half a pixel.
		fPasswordPanel.setPreferredSize(new Dimension(17 * RasterConstants.RASTER_SIZE,
				4 * RasterConstants.RASTER_SIZE + RasterConstants.RASTER_SIZE / 2));
		fPasswordPanel.setFont(FontScaleUtil.getScaleFont());

		HorizontalRasterPanel content = new HorizontalRasterPanel();

		VerticalRightRasterPanel labelsPanel = new VerticalRightRasterPanel();
		VerticalRasterPanel inputsPanel = new VerticalRasterPanel();

		JLabel fNewPasswordLabel = new JLabel(
				Language.getString("dialog.changePassword.newPassword", "New Password:"));
		JLabel fNewPasswordLabel1 = new JLabel(
				Language.getString("dialog.changePassword.confirmPassword",
						"Confirm New Password:"));

		JLabel fNewPasswordStengthLabel = new JLabel(Language.getString(
				"dialog.changePassword.passwordStrength", "Password Strength:"));

		AsciiPasswordField fNewPassword = userComponentTbl.get(userName)
				.getNewPassword();
		fNewPassword.setPreferredSize(new Dimension((RasterConstants.RASTER_SIZE * 5),
				RasterConstants.JTEXT_FIELD_HEIGHT));
		fNewPassword.setToolTipText(Language.getString(
				"dialog.AsciiPassword.tooltip", "Ascii Character"));

		AsciiPasswordField fNewPassword1 = userComponentTbl.get(userName)
				.getNewPassword1();
		fNewPassword1.setPreferredSize(new Dimension((RasterConstants.RASTER_SIZE * 5),
				RasterConstants.JTEXT_FIELD_HEIGHT));
		fNewPassword1.setToolTipText(Language.getString(
				"dialog.AsciiPassword.tooltip", "Ascii Character"));

		// Labels and inputs are added in the same order (new password, strength, confirmation) so
		// each label lines up with its input row.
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
		// The button is taken from UserComponents so functionDisable/functionEnable can reach it
		// through the table.
		JButton btnApply = userComponentTbl.get(userName).getBtnApply();
		btnApply.setText(Language.getString("dialog.okCancelPanel.apply2", "Apply"));
		btnApply.setPreferredSize(new Dimension((RasterConstants.RASTER_SIZE * 3) + 1,
				RasterConstants.BUTTON_HEIGHT));
		btnApply.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				operatingPanelName = userName;
				// Stores only when checkChanged reports a change and the password checks pass. The
				// user's warning panel is hidden only after a store attempt.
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
	 * Loads the contents of this instance from the Logo!.
	 */
	public void loadFieldContents() throws ProgramException {
		// On a missing connection or a failed read, the port is closed, fDT is cleared and a
		// ProgramException is thrown instead.
		try {

			fDT = getDataTransfer();
			if (null == fDT
					|| !fDT.isTransmissionPossible((JComponent) getParent())) {
				throw new ExceptionAlreadyHandledException();
			}

			LogoDataTransferWrapper client = new LogoDataTransferWrapper(fDT);
			loadedModel = client.getAccessControlSettings();
			// Order matters: ticking the web box fires its listener, which defaults to HTTPS. The
			// radios are set afterwards, so the loaded protocol overrides that default.
			jcbAllowWebServer.setSelected(loadedModel.getWebAccess().isEnabled());
			jrbAllowHTTPS.setSelected(loadedModel.getWebAccess().isSecured());
			jrbAllowHTTP.setSelected(!loadedModel.getWebAccess().isSecured());
			jcbAllowTDEAccess.setSelected(loadedModel.getTDEAccess().isEnabled());
			userComponentTbl.get(LSC_USER).setUserProfile(loadedModel.getLscUser());
			userComponentTbl.get(WEB_USER).setUserProfile(loadedModel.getWebUser());
			userComponentTbl.get(WEB_GUEST_USER).setUserProfile(
					loadedModel.getWebGuestUser());
			userComponentTbl.get(APP_USER).setUserProfile(loadedModel.getAppUser());
			userComponentTbl.get(TDE_ONBOARD_USER).setUserProfile(
					loadedModel.getTDEOnBoardUser());

			boolean isCloudEnabled = loadedModel.getCloudAccess().isEnabled();
			// Cloud and web server access conflict, so an enabled cloud disables the web section
			// and shows the conflict warning.
			webAccessPanel.setEnabled(!isCloudEnabled);
			webServerWarningPanel.setVisible(isCloudEnabled);
			webServerWarningPanel.setEnabled(true);

			// isLoad true keeps the protocol just loaded instead of forcing HTTPS.
			updateWebServerAccessState(loadedModel.getWebAccess().isEnabled(), true);

			s7Panel.setStatus(loadedModel.getS7Access().isEnabled(),
					loadedModel.getS7Access().isSecured());
			modbusPanel.setStatus(loadedModel.getModbusAccess().isEnabled(),
					loadedModel.getModbusAccess().isSecured());
			// The LSC row is always passed true as its second argument, so only its enabled and
			// password flags vary.
			esPanel.setStatus(loadedModel.getLscUser().isEnabled(), true,
					loadedModel.getLscUser().isPasswordEnabled());
			tdePanel.setStatus(loadedModel.getTDEAccess().isEnabled(),
					loadedModel.getTDEAccess().isSecured(),
					loadedModel.getTDEOnBoardUser().isPasswordEnabled());
			webPanel.setStatus(loadedModel.getWebAccess().isEnabled(),
					loadedModel.getWebAccess().isSecured());
			cloudPanel.setStatus(isCloudEnabled);
			// This call forces the app enable box to match HTTP. The branch below therefore
			// restores the user's stored flag only when the device uses HTTP.
			updateAppUserPanelStatusByHttps(!loadedModel.getWebAccess().isSecured());
			if (!loadedModel.getWebAccess().isSecured()) {
				// Need to update the enable state in http case
				userComponentTbl.get(APP_USER).getChkEnableUser()
						.setSelected(loadedModel.getAppUser().isEnabled());
			}
		} catch (ExceptionAlreadyHandledException
				| TransmissionFailedException exception) {
			// Closes and drops the connection so the next operation obtains a new one.
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
			throw new ProgramException();
		}

	}

	/**
	 * Validates the passwords of the section in operatingPanelName. It returns true when that key
	 * has no UserComponents (for example WEB_ACCESS) or when the set-password box is not ticked.
	 */
	public boolean checkFieldContents() {
		String warningKey = "";
		String defaultWarningStr = "";

		if (operatingPanelName.equals(LSC_USER)) {
			warningKey = "warning.userprofile.lsc_pswd";
			defaultWarningStr = "The two new passwords of user lsc don't match.Please retype new password";
		} else if (operatingPanelName.equals(APP_USER)) {
			warningKey = "warning.userprofile.app_pswd";
			defaultWarningStr = "The two new passwords of user app don't match.Please retype new password";
		} else if (operatingPanelName.equals(WEB_USER)
				|| operatingPanelName.equals(WEB_GUEST_USER)) {
			warningKey = "warning.userprofile.bro_pswd";
			defaultWarningStr = "The two new passwords of user browser don't match.Please retype new password";
		} else if (TDE_ONBOARD_USER.equals(operatingPanelName)) {
			warningKey = "warning.userprofile.td_pswd";
			defaultWarningStr = "The two new passwords for TD screen do not match. Please enter a new password";
		}
		UserComponents userComponents = userComponentTbl.get(operatingPanelName);
		if (userComponents != null
				&& userComponents.getChkSetPassword().isSelected()
				&& userComponents.getChkSetPassword().isSelected()) {
			// Both entries are trimmed before comparison. For example, "abc " and "abc" both
			// become "abc", match and pass, while "   " trims to empty and is rejected.
			String newPwd = userComponents.getNewPassword().getText().trim();
			String comfPwd = userComponents.getNewPassword1().getText().trim();
			if (Util.isEmptyString(newPwd)) {
				new LogoError(null, null, Language.getString(
						"panel.userprofile.emptyPasswordWarning",
						"Empty password is not allowed."), JOptionPane.WARNING_MESSAGE)
								.display();
				return false;
			} else if (!newPwd.equals(comfPwd)) {
				new LogoError(null, null, Language.getString(warningKey,
						defaultWarningStr), JOptionPane.WARNING_MESSAGE).display();
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes the model to the device, waits for the restart and reloads the panel. Any
	 * transmission or load failure is absorbed here: nothing is rethrown, and the port is closed.
	 */
	public void storeFieldContents() {

		try {
			fDT = getDataTransfer();
			if (null == fDT
					|| !fDT.isTransmissionPossible((JComponent) getParent())) {
				throw new ExceptionAlreadyHandledException();
			}
			// Only the section named by operatingPanelName is copied from the widgets; every other
			// part of loadedModel keeps its loaded value.
			if (LSC_USER.equals(operatingPanelName)) {
				loadedModel
						.setLscUser(userComponentTbl.get(LSC_USER).getUserProfile(
								LSC_USER.equals(operatingPanelName)));
			} else if (WEB_ACCESS.equals(operatingPanelName)) {
				loadedModel.setWebAccess(new ChannelSetting(jcbAllowWebServer
						.isSelected(), jrbAllowHTTPS.isSelected()));
			} else if (WEB_USER.equals(operatingPanelName)) {
				loadedModel
						.setWebUser(userComponentTbl.get(WEB_USER).getUserProfile(
								WEB_USER.equals(operatingPanelName)));
			} else if (WEB_GUEST_USER.equals(operatingPanelName)) {
				loadedModel.setWebGuestUser(userComponentTbl.get(WEB_GUEST_USER)
						.getUserProfile(WEB_GUEST_USER.equals(operatingPanelName)));
			} else if (APP_USER.equals(operatingPanelName)) {
				loadedModel.setAppUser(userComponentTbl.get(APP_USER).getUserProfile(
						APP_USER.equals(operatingPanelName)));
			} else if (TDE_ONBOARD_USER.equals(operatingPanelName)) {
				// The TDE channel is always stored as unsecured, with the enabled flag taken from
				// its checkbox.
				loadedModel.setTDEAccess(new ChannelSetting(jcbAllowTDEAccess
						.isSelected(), false));
				loadedModel.setTDEOnBoardUser(userComponentTbl.get(TDE_ONBOARD_USER)
						.getUserProfile(TDE_ONBOARD_USER.equals(operatingPanelName)));
			}
			// The device date is checked only when the model, after the copy above, has the web
			// server enabled with HTTPS.
			if (loadedModel.getWebAccess().isEnabled()
					&& loadedModel.getWebAccess().isSecured())
				checkBMDate(loadedModel, fDT);
			LogoDataTransferWrapper client = new LogoDataTransferWrapper(fDT);
			client.setAccessControlSettings(loadedModel);
			// The callable sleeps BM_RESTART_DURATION (3000 ms) and then closes the progress bar
			// before the settings are read back.
			final LogoProgressBar progressBar = new LogoProgressBar(Application
					.getInstance().getApplicationSurface().getWindow(), true);
			// Wait for the device to restart before reloading the settings
			Callable<Object> callable = new Callable<Object>() {
				public DataTransfer call() throws Exception {
					Thread.sleep(BM_RESTART_DURATION);
					progressBar.dispose();
					return null;
				}
			};
			progressBar.display(callable);
			// Reloading refreshes every control and status row from the device, including sections
			// not stored here.
			loadFieldContents();
			checkStart(fDT);
		} catch (ExceptionAlreadyHandledException
				| TransmissionFailedException | ProgramException exception) {
			// Absorbs the failure after closing the port, so callers such as the Apply handlers
			// see no exception.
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
	 * Dialog content shown before an HTTPS web server store. It can switch off the S7, Modbus and
	 * TDE channels in loadedModel before the write.
	 */
	private class AccessControlSecurityProtectionPanel
			extends AbstractSecurityProtectionPanel {
		public AccessControlSecurityProtectionPanel(DataInputPanel parent) {
			super(parent);
		}

		/**
		 * The hosting SplittedDlg is closed before the store, so the store's progress bar and
		 * messages do not appear over it.
		 */
		public void applyChanges(int securitySelection) {
			SplittedDlg dlg = (SplittedDlg) SwingUtilities.getAncestorOfClass(
					SplittedDlg.class, this);
			dlg.close();
			// Selection 0 disables the S7, Modbus and TDE channels and marks them unsecured; any
			// other value leaves them as loaded.
			if (0 == securitySelection) {
				loadedModel.setS7Access(new ChannelSetting(false, false));
				loadedModel.setModbusAccess(new ChannelSetting(false, false));
				loadedModel.setTDEAccess(new ChannelSetting(false, false));
			}
			// operatingPanelName is still WEB_ACCESS from the Apply button, so the store copies
			// the web channel and writes these channel changes too.
			parent.storeFieldContents();
		}
	}

	/**
	 * Disables only the per-user Apply buttons in userComponentTbl and always returns true.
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
	/*
	 * Checks the LOGO! date when HTTPS web server access is enabled and offers to apply the PC time if it differs.
	 */

	private void checkBMDate(AccessControlSettings model, DataTransfer dataTransfer)
			throws TransmissionFailedException, ExceptionAlreadyHandledException {
		// The date read is indexed as day, month, two-digit year. It is converted to Calendar
		// conventions before comparison with the PC date.
		int[] bmDate = fDT.readDate();
		// Month becomes zero-based and year four-digit, so {5, 3, 24} becomes {5, 2, 2024} to
		// match Calendar.MONTH and Calendar.YEAR.
		bmDate[1] -= 1;
		bmDate[2] += 2000;
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		if (bmDate[2] != calendar.get(Calendar.YEAR)
				|| bmDate[1] != calendar.get(Calendar.MONTH)
				|| bmDate[0] != calendar.get(Calendar.DAY_OF_MONTH)) {
			LogoError dlg = new LogoError(null, "panel.accessControlSettings.date.warning",
					"The current date of LOGO! is wrong,do you want to apply the PC time to LOGO! ? If not, the HTTPS website may can't be accessed.",
					JOptionPane.WARNING_MESSAGE, LogoError.YES_NO);
			dlg.setHelpKey("extra.dateWarning");
			int result = dlg.display();
			// Only the dialog result 2 writes the PC date; any other result leaves the device date
			// unchanged.
			if (result == 2) {
				int[] fValues = new int[6];

				// Reverses the conversion above: one-based month and two-digit year, so 2024 is
				// written as 24. Minute comes before hour in this array.
				fValues[0] = calendar.get(Calendar.DAY_OF_MONTH);
				fValues[1] = calendar.get(Calendar.MONTH) + 1;
				fValues[2] = calendar.get(Calendar.YEAR) % 100;
				fValues[3] = calendar.get(Calendar.MINUTE);
				fValues[4] = calendar.get(Calendar.HOUR_OF_DAY);
				// Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so the value written
				// runs from 0 to 6.
				fValues[5] = calendar.get(Calendar.DAY_OF_WEEK) - 1;
				// Rebuilds the connection if it is not usable before writing.
				if (!fDT.isTransmissionPossible(this)) {
					fDT.rebuildConnection();
				}
				fDT.writeDate(fValues);
			}
		}
	}
}
