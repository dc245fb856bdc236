/*
 * Settings page for the program password, laid out in a titled raster panel: old, new and
 * confirmation password fields, a strength meter bound to the new field, and a Clear button.
 * loadFieldContents enables the old-password field only when a password is already stored.
 * checkFieldContents compares the old entry with the stored password and the new entry with the
 * confirmation, showing an error dialog on a mismatch. storeFieldContents then writes the new
 * password to the model. When the hardware lacks "supportComplexPwd", comparisons ignore case and
 * the stored password is upper-cased. After storing or clearing, the protection icon in the active
 * tree is refreshed.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.dialog.comp.PasswordFieldWithRestriction;
import DE.allevel.ad.logo.dialog.comp.PasswordStrengthField;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.NetworkProject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Panel for for setting of prgPassword.
 * 
 * 
 */
@SuppressWarnings("serial")
public class ProtectionPanel extends DataInputPanel {

	/**
	 * Source and target of the password; read by the checks and written by store and Clear.
	 */
	private PropertiesIfc fModel;

	private PasswordFieldWithRestriction fOldPassword;

	private PasswordFieldWithRestriction fNewPassword;

	private PasswordFieldWithRestriction fNewPassword1;

	private LogoSettingTitlePanel fPasswordPanel;
	private JLabel fOldPasswordLabel;
	/**
	 * Queried by key strings ("password", "supportComplexPwd") to choose the password rules.
	 */
	private Hardware fHardware;

	private JButton clearPWButton;

	/**
	 * The constructor builds all components, so hardware must be non-null here because
	 * initPasswordPanel queries it.
	 */
	public ProtectionPanel(PropertiesIfc model, Hardware hardware) {

		fModel = model;
		fHardware = hardware;
		initComponents();
	}

	private void initComponents() {

		setLayout(new BorderLayout(0, 0));
		initPasswordPanel();
		add(fPasswordPanel);
	}

	private void initPasswordPanel() {
		// password panel
		fOldPasswordLabel = new JLabel(Language.getString(
				"dialog.changePassword.oldPassword", "Old Password:"));
		fOldPasswordLabel.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 7, RasterConstants.LABEL_HEIGHT));
		JLabel fNewPasswordLabel = new JLabel(Language.getString(
				"dialog.changePassword.newPassword", "New Password:"));
		fNewPasswordLabel.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 7, RasterConstants.LABEL_HEIGHT));
		JLabel fNewPasswordLabel1 = new JLabel(Language.getString(
				"dialog.changePassword.newPassword1", "New Password:"));
		fNewPasswordLabel1.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 7, RasterConstants.LABEL_HEIGHT));
		fOldPassword = new PasswordFieldWithRestriction(10);
		fNewPassword = new PasswordFieldWithRestriction(10);
		// The hint appears only on hardware without complex-password support, where input is
		// upper-cased anyway.
		if (!fHardware.supports("supportComplexPwd")) {
			fNewPassword.setToolTipText(Language.getString(
					"dialog.changePassword.tooltip",
			"A...Z allowed."));
		}

		fNewPassword1 = new PasswordFieldWithRestriction(10);
		if (!fHardware.supports("supportComplexPwd")) {
			fNewPassword1.setToolTipText(Language.getString(
					"dialog.changePassword.tooltip",
			"A...Z allowed."));
		}

		JLabel passwordStrengthLabel = new JLabel(Language.getString(
				"dialog.changePassword.passwordStrength",
				"Password Strength:"));
		PasswordStrengthField passwordStrength = new PasswordStrengthField(
				fNewPassword, 0, 10, 0);
		passwordStrength.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 5,
				RasterConstants.JTEXT_FIELD_HEIGHT));
		passwordStrength.setToolTipText(Language
				.getString(
						"dialog.offlinesetting.passwordSrength.tooltip",
				"Lowercase letters and uppercase letters"));

		// Clear button
		initClearPWButton();

		fPasswordPanel = new LogoSettingTitlePanel(
				"dialog.pcLogoPropertyPanel.prgPassword", "Program password",
				true);
		HorizontalRasterPanel passwordContent = new HorizontalRasterPanel();
		passwordContent.addHorizontalRasterGaps(1);

		// Labels and inputs are added in the same order (old, new, strength, confirmation) so the
		// two columns line up row by row; the Clear button gets no label.
		VerticalRightRasterPanel labelsPanel = new VerticalRightRasterPanel();
		labelsPanel.add(fOldPasswordLabel);
		labelsPanel.add(fNewPasswordLabel);
		labelsPanel.add(passwordStrengthLabel);
		labelsPanel.add(fNewPasswordLabel1);

		VerticalRasterPanel inputsPanel = new VerticalRasterPanel();
		inputsPanel.add(fOldPassword);
		inputsPanel.add(fNewPassword);
		inputsPanel.add(passwordStrength);
		inputsPanel.add(fNewPassword1);
		// Clear button
		inputsPanel.add(clearPWButton);

		passwordContent.add(labelsPanel);
		passwordContent.add(inputsPanel);

		VerticalRasterPanel allContentsPanel = new VerticalRasterPanel();
		allContentsPanel.add(passwordContent);

		fPasswordPanel.getContentPane().add(allContentsPanel);
	}

	/**
	 * Creates the Clear button which removes the program password.
	 */
	private void initClearPWButton() {
		clearPWButton = new JButton(Language.getString(
				"extra.clearProg.clear", "Clear"));
		clearPWButton
				.setPreferredSize(new Dimension(
						RasterConstants.RASTER_SIZE * 5 + 1,
						RasterConstants.BUTTON_HEIGHT));
		clearPWButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clearing writes an empty password straight to the model without going through
				// checkFieldContents, then disables the old-password field and refreshes the icon.
				fModel.setPassword("");
				updatePasswordFieldStatus();
				updateProtectedStatus(fModel.getPassword());
			}

		});
	}

	@Override
	public void loadFieldContents() throws ProgramException {

		// Without password support the whole titled panel is disabled and the field states are not
		// updated.
		if (!fHardware.supports("password")) {
			fPasswordPanel.setEnabled(false);
		} else {
			updatePasswordFieldStatus();
		}
	}

	private void updatePasswordFieldStatus() {
		// Despite its name, the flag drives enabled state: an old password can only be entered
		// when one is stored, e.g. "" leaves the old field disabled.
		boolean visible = fModel.getPassword().length() > 0;
		fOldPassword.setEnabled(visible);
		fOldPasswordLabel.setEnabled(visible);
	}

	/**
	 * @see DE.allevel.ad.logo.app.comp.PreferencePage#storeFieldContents()
	 */
	@Override
	public void storeFieldContents() {

		// Only changes in the old or new field trigger a store; a change to the confirmation field
		// alone stores nothing. Without complex support, "abc" is stored as "ABC".
		if (fOldPassword.checkChanged() || fNewPassword.checkChanged()) {
			if (fHardware
					.supports("supportComplexPwd")) {
				fModel.setPassword(fNewPassword.getText());
			} else {
				fModel.setPassword(fNewPassword.getText().toUpperCase());
			}
		}
		// The protection icon is refreshed on every store, even when the password did not change.
		updateProtectedStatus(fModel.getPassword());
	}

	// update the protect icon
	private void updateProtectedStatus(String password) {
		// Only the "Diagrams" and "Project" tabs have a tree to update; on any other tab nothing
		// is refreshed.
		if ("Diagrams".equals(Application.getInstance().getActiveTabName())) {
			NetworkProject.getInstance().getDiagramTreeTool()
					.updateProtectedStatus(password);
		} else if ("Project".equals(Application.getInstance().getActiveTabName())) {
			NetworkProject.getInstance().getNetworkProjectTreeTool()
					.updateSelectDeviceProtectedStatus();
		}
	}

	@Override
	public boolean checkChanged() {
		// Compares raw new-field text with the model, so case differences count as a change even
		// without complex support.
		return (!fModel.getPassword().equals(fNewPassword.getText()));
	}

	@Override
	public boolean checkFieldContents() {
		// If no field was touched, validation passes without comparing anything.
		if (fOldPassword.checkChanged() || fNewPassword.checkChanged()
				|| fNewPassword1.checkChanged()) {
			// check password
			String oldpwd = fOldPassword.getText();
			String newpwd = fNewPassword.getText();
			String newpwd1 = fNewPassword1.getText();

			String modelPwd = fModel.getPassword();

			// without complex password support the comparison ignores case
			if (!fHardware
					.supports("supportComplexPwd")) {
				// Example: stored "ABC" and typed old password "abc" both become "ABC" and match.
				oldpwd = oldpwd.toUpperCase();
				newpwd = newpwd.toUpperCase();
				newpwd1 = newpwd1.toUpperCase();
				modelPwd = modelPwd.toUpperCase();
			}

			// With an empty stored password, the old field must also be empty, which matches the
			// old field being disabled in that case.
			if (oldpwd.equals(modelPwd)) {
				if (newpwd.equals(newpwd1)) {
					return true;
				}
				{
					new LogoError(this, "dialog.password.wrongNewPassword",
							"New Passwords are different").display();
					return false;
				}
			} else {
				new LogoError(this, "dialog.password.wrongOldPassword",
						"Old Password is wrong").display();
				return false;
			}
		} else {
			return true;
		}
	}

	@Override
	public String getTitle() {
		// The same localized text serves as page title and as toString, so lists of pages show it.
		return Language.getStringNoTilde(
				"dialog.logoSetting.offline.protection", "Program password");
	}

	@Override
	public String toString() {
		return getTitle();
	}
}
