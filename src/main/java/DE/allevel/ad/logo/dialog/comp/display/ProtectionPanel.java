/*
 * Builds a settings page where the user types the old password, a new password and its
 * confirmation, or clears the password, and moves these entries into a PropertiesIfc model.
 * loadFieldContents sets which fields are enabled, checkFieldContents validates the typed values,
 * and storeFieldContents writes the new password into the model. The clear button writes an empty
 * password straight into the model. When the hardware lacks "supportComplexPwd", the code compares
 * passwords in upper case and stores them in upper case. After a store or a clear, the protection
 * state is passed to the diagram tree or the project tree, depending on the active tab name.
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

/*
 *  Settings panel for the program password.
 */
public class ProtectionPanel extends DataInputPanel
{
	/**
	 * Source of the current password; every check reads it, and store and clear write it.
	 */
	private PropertiesIfc fModel;
	private PasswordFieldWithRestriction fOldPassword;
	private PasswordFieldWithRestriction fNewPassword;
	/**
	 * Confirmation field: checkFieldContents compares it with fNewPassword, but it is never
	 * stored.
	 */
	private PasswordFieldWithRestriction fNewPassword1;
	private LogoSettingTitlePanel fPasswordPanel;
	private JLabel fOldPasswordLabel;
	/**
	 * Must be set before initComponents runs, because initPasswordPanel and every later check
	 * query it for supported features.
	 */
	private Hardware fHardware;
	private JButton clearPWButton;
	
	public ProtectionPanel(PropertiesIfc model, Hardware hardware)
	{
		fModel = model;
		fHardware = hardware;
		initComponents();
	}

	private void initComponents()
	{
        setLayout(new BorderLayout(0, 0));

        initPasswordPanel();
        add(fPasswordPanel);
    }
    
    private void initPasswordPanel()
    {
        // Kept as a field so updatePasswordFieldStatus can enable or disable it together with
        // fOldPassword.
        fOldPasswordLabel = new JLabel(Language.getString("dialog.changePassword.oldPassword", "Old Password:"));
        fOldPasswordLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7, RasterConstants.LABEL_HEIGHT));
        JLabel fNewPasswordLabel =  new JLabel(Language.getString("dialog.changePassword.newPassword", "New Password:"));
        fNewPasswordLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7, RasterConstants.LABEL_HEIGHT));
        JLabel fNewPasswordLabel1 =  new JLabel(Language.getString("dialog.changePassword.newPassword1", "New Password:"));
        fNewPasswordLabel1.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7, RasterConstants.LABEL_HEIGHT));
		
		fOldPassword = new PasswordFieldWithRestriction(10, false);
		fNewPassword = new PasswordFieldWithRestriction(10, false);
		// The A..Z tooltip appears only on hardware without complex-password support, which
		// matches the upper-casing done in checkFieldContents and storeFieldContents.
		if(!fHardware.supports("supportComplexPwd"))
		{
			fNewPassword.setToolTipText(Language.getString("dialog.changePassword.tooltip", "A...Z allowed."));
		}
		fNewPassword1 = new PasswordFieldWithRestriction(10, false);
		if(!fHardware.supports("supportComplexPwd"))
		{
			fNewPassword1.setToolTipText(Language.getString("dialog.changePassword.tooltip", "A...Z allowed."));
		}
		JLabel passwordStrengthLabel = new JLabel(Language.getString("dialog.changePassword.passwordStrength", "Password Strength:"));
		// The strength indicator is bound only to fNewPassword, not to the confirmation field.
		PasswordStrengthField passwordStrength =  new PasswordStrengthField(fNewPassword, 0, 10, 0);
		passwordStrength.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JTEXT_FIELD_HEIGHT));
		passwordStrength.setToolTipText(
			Language.getString("dialog.offlinesetting.passwordSrength.tooltip","Lowercase letters and uppercase letters"));
		
		initClearPWButton();
		
		fPasswordPanel =
			new LogoSettingTitlePanel("dialog.pcLogoPropertyPanel.prgPassword", "Program password", true);
		
		HorizontalRasterPanel passwordContent = new HorizontalRasterPanel();
		passwordContent.addHorizontalRasterGaps(1);
		
		// Labels and inputs go into two parallel columns, so row order must match: the strength
		// label is third, level with the strength field. The clear button has no label and sits
		// below the last row.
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
		inputsPanel.add(clearPWButton);
		passwordContent.add(labelsPanel);
		passwordContent.add(inputsPanel);
		
		VerticalRasterPanel allContentsPanel = new VerticalRasterPanel();
		allContentsPanel.add(passwordContent);
		fPasswordPanel.getContentPane().add(allContentsPanel);
    }
    
    private void initClearPWButton()
	{
		clearPWButton = new JButton(Language.getString("extra.clearProg.clear", "Clear"));
		clearPWButton.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 5 + 1,
						RasterConstants.BUTTON_HEIGHT));
		clearPWButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e){
					// Bypasses checkFieldContents and storeFieldContents; the empty model password
					// then disables the old-password input through updatePasswordFieldStatus.
					fModel.setPassword("");
					updatePasswordFieldStatus();
					updateProtectedStatus(fModel.getPassword());
				}
			});
	}

	public void loadFieldContents() throws ProgramException
	{
		// Without "password" support, the whole panel is disabled and the field status is left
		// untouched.
		if(!fHardware.supports("password"))
		{
			fPasswordPanel.setEnabled(false);
		}
		else
		{
			updatePasswordFieldStatus();
		}
	}

	private void updatePasswordFieldStatus()
	{
		// The old-password input is usable only while the model holds a non-empty password,
		// because there is nothing to confirm otherwise.
		boolean visible = fModel.getPassword().length() > 0;
		fOldPassword.setEnabled(visible);
		fOldPasswordLabel.setEnabled(visible);

	}

	public void storeFieldContents()
	{
		// Only the old and new fields are checked here, not the confirmation field; a change in
		// either one writes the current new-password text.
		boolean changed = fOldPassword.checkChanged() || fNewPassword.checkChanged();
		
		if (changed)
		{
			if(fHardware.supports("supportComplexPwd"))
			{
				fModel.setPassword(fNewPassword.getText());
			}
			else
			{
				// On simple hardware the value is upper-cased before storing, so typing "abc"
				// stores "ABC".
				fModel.setPassword(fNewPassword.getText().toUpperCase());
			}
		}
		// Runs even when nothing changed, so the tree always reflects the model password.
		updateProtectedStatus(fModel.getPassword());
	}

	private void updateProtectedStatus(String password) 
	{
		// Only the "Diagrams" and "Project" tab names trigger an update; for any other active tab
		// nothing happens.
		if("Diagrams".equals(Application.getInstance().getActiveTabName()))
		{
			NetworkProject.getInstance().getDiagramTreeTool().updateProtectedStatus(password);
		}
		else if("Project".equals(Application.getInstance().getActiveTabName()))
		{
			NetworkProject.getInstance().getNetworkProjectTreeTool().updateSelectDeviceProtectedStatus();
		}
	}

	public boolean checkChanged()
	{
		// Compares the raw text without upper-casing, so on simple hardware a stored "ABC" against
		// typed "abc" counts as a change.
		return !fModel.getPassword().equals(fNewPassword.getText());
	}

	public boolean checkFieldContents()
	{
		String oldpwd = "";
		String newpwd = "";
		String newpwd1 = "";
		String modelPwd = "";
		// Unlike storeFieldContents, this check includes the confirmation field; when no field
		// changed, validation passes at once.
		boolean changed = fOldPassword.checkChanged() || fNewPassword.checkChanged() || fNewPassword1.checkChanged();
		if (!changed)
		{
			return true;
		}
		
		oldpwd = fOldPassword.getText();
		newpwd = fNewPassword.getText();
		newpwd1 = fNewPassword1.getText();
		modelPwd = fModel.getPassword();
		// Upper-casing all four values makes the comparisons case-insensitive on simple hardware:
		// old "abc" matches model "ABC".
		if(!fHardware.supports("supportComplexPwd"))
		{
			oldpwd = oldpwd.toUpperCase();
			newpwd = newpwd.toUpperCase();
			newpwd1 = newpwd1.toUpperCase();
			modelPwd = modelPwd.toUpperCase();
		}
		
		// The old password must match the model before the two new entries are compared; each
		// mismatch shows its own error and returns false.
		if (oldpwd.equals(modelPwd))
		{
			if (newpwd.equals(newpwd1))
			{
				return true;
			}
			else
			{
				new LogoError(
					this,
					"dialog.password.wrongNewPassword",
					"New Passwords are different").display();
				return false;
			}
		}
		else
		{
			new LogoError(
				this,
				"dialog.password.wrongOldPassword",
				"Old Password is wrong").display();
			return false;
		}
	}

	/** (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#getTitle()
	 */
	public String getTitle()
	{
		return Language.getStringNoTilde("dialog.logoSetting.offline.protection", "Program password");	}

	/** returns the title
	 * @return java.lang.String
	 */
	public String toString()
	{
		return getTitle();
	}
}
