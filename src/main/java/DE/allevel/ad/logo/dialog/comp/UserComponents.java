/*
 * Holds the Swing controls for editing one user's access settings and copies data between them and
 * a UserProfile. setUserProfile loads a profile into the controls, and getUserProfile writes the
 * controls back into that same profile object. A loaded non-empty password is not put into the
 * fields. Both fields show a fixed mask, and the password getters swap the mask back to the stored
 * password.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.UserProfile;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class UserComponents
{
	private final JCheckBox chkEnableUser;
	private final JCheckBox chkSetPassword;
	/**
	 * Within this class, the simple name WarningPanel refers to the nested class below, not to the
	 * top-level class of the same name in this package.
	 */
	private final WarningPanel pnlWarning;
	private final AsciiPasswordField newPassword ;
	private final AsciiPasswordField newPassword1;
	private final PasswordStrengthField passwordStrength;
	private boolean isEnable;
	/**
	 * Keeps the password as last loaded by setPasswd. curPasswd starts equal to it but can later
	 * be replaced by setCurPasswd or getUserProfile.
	 */
	private String passwd;
	private String curPasswd;
	private String userName;
	
	private UserProfile userProfile;
	
	private final JButton btnApply;
	
	
	public UserComponents()
	{
		chkEnableUser = new JCheckBox();
		chkEnableUser.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 16, RasterConstants.JCHECK_BOX_HEIGHT));
		
		chkSetPassword = new JCheckBox();
		chkSetPassword.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 16, RasterConstants.JCHECK_BOX_HEIGHT));

		pnlWarning = new WarningPanel();
		pnlWarning.setVisible(false);
		
		
		newPassword =  new AsciiPasswordField(10);
		newPassword1 = new AsciiPasswordField(10);
		// password strength field
		passwordStrength = new PasswordStrengthField(newPassword);
		passwordStrength.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JTEXT_FIELD_HEIGHT));

		btnApply = new JButton();
		
		chkSetPassword.addItemListener(new java.awt.event.ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// The two fields are editable only while the password checkbox is selected. Each
				// toggle also resets curPasswd to the loaded passwd, dropping any value saved
				// since.
				newPassword.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
				newPassword1.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
				//记录当前最新的
				curPasswd = passwd;
			}
		});
		
	    chkEnableUser.addItemListener(new ItemListener() {
	        public void itemStateChanged(ItemEvent e) {
	            if (e.getStateChange() == ItemEvent.SELECTED) {
	            	
	            }
	        }
	    });

		
		newPassword.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				// Clears the mask on focus so the user types into an empty field. Once the mask is
				// cleared, getNewPassword returns this live field instead of the stored password.
				if("**********".equalsIgnoreCase(newPassword.getText()))
				{
					newPassword.setText("");
				}
			}

			@Override
			public void focusLost(FocusEvent e)
			{
			}
		});
		
		
		newPassword1.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				if("**********".equalsIgnoreCase(newPassword1.getText()))
				{
					newPassword1.setText("");
				}
			}

			@Override
			public void focusLost(FocusEvent e)
			{
				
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

	public AsciiPasswordField getNewPassword() 
	{
		//若是********则说明没有改写
		if("**********".equalsIgnoreCase(newPassword.getText()))
		{
			// The mask is still shown, so no new password was typed, and a detached field holding
			// curPasswd is returned instead. Text set on that field does not reach the dialog.
			AsciiPasswordField asciiPasswordField = new AsciiPasswordField(10);
			asciiPasswordField.setText(curPasswd);
			return asciiPasswordField;
		}
		
		return newPassword;
	}

	public AsciiPasswordField getNewPassword1() 
	{
		//若是********则说明没有改写
		if("**********".equalsIgnoreCase(newPassword1.getText()))
		{
			AsciiPasswordField asciiPasswordField = new AsciiPasswordField(10);
			asciiPasswordField.setText(curPasswd);
			return asciiPasswordField;
		}
		
		
		return newPassword1;
	}

	public PasswordStrengthField getPasswordStrength() {
		return passwordStrength;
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

	public final void setPasswd(String passwd) {
		this.passwd = passwd;	
		//记录当前密码
		this.curPasswd = passwd;
		
		// An empty password leaves both fields blank; any other value shows the mask in both, so
		// the real text stays only in passwd and curPasswd.
		if(Util.isEmptyString(passwd))
		{
			newPassword.setText("");
			newPassword1.setText("");
		}
		else
		{
			//使用占位符保密
			newPassword.setText("**********");
			newPassword1.setText("**********");
		}
	}

	public JButton getBtnApply() {
		return btnApply;
	}

	public String getCurPasswd() 
	{
		return curPasswd;
	}

	public void setCurPasswd(String curPasswd) 
	{
		this.curPasswd = curPasswd;
	}
	
	public void setUserProfile(UserProfile userProfile)
	{
		this.userProfile = userProfile;
		
		// The profile must not be null. setPasswd runs after the checkbox calls because selecting
		// chkSetPassword can fire its listener, which copies the old passwd into curPasswd;
		// setPasswd then overwrites both.
		this.getChkEnableUser().setSelected(this.userProfile.isEnabled());
		this.getChkSetPassword().setSelected(this.userProfile.isPasswordEnabled());
		
		/**
		 * 重设密码
		 */
		setPasswd(this.userProfile.getPassword());
		setUserName(this.userProfile.getUserName());
	}

	public String getUserName() {
		return userName;
	}

	private void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * 
	 * @param isOperatingUser  是否为当前操作用户
	 * @return
	 */
	public UserProfile getUserProfile(boolean isOperatingUser)
	{
		// Updates and returns the stored profile object itself, and creates a new one only when
		// none was loaded.
		if(null == userProfile)
		{
			userProfile = new UserProfile();
		}
		
		userProfile.setUserName(this.getUserName());
		userProfile.setEnabled(this.getChkEnableUser().isSelected());
		userProfile.setPasswordEnabled(this.getChkSetPassword().isSelected());
		
		if(this.getChkSetPassword().isSelected())
		{
			// The typed password is taken only for the operating user. Example: "abc" was loaded
			// and the operating user types " xyz ". The profile and curPasswd become "xyz", while
			// passwd stays "abc". For another user, the profile keeps "abc".
			if(isOperatingUser)
			{
				String trimPassword = this.getNewPassword().getText().trim();
				userProfile.setPassword(trimPassword);
				this.setCurPasswd(trimPassword);
			}
			else
			{
				userProfile.setPassword(this.getPasswd());
			}
		}
		else
		{						
			// With the checkbox cleared, the profile still carries curPasswd, so the last known
			// password is kept.
			userProfile.setPassword(this.getCurPasswd());
		}
		
		return userProfile;
	}

	/**
	 * 警告面板。
	 */
	public class WarningPanel extends LeftHorizontalRasterPanel 
	{

		private static final long serialVersionUID = 1L;

		protected   WarningPanel() 
		{
			super();
			// Builds the empty-password warning: an icon, then red, word-wrapped, read-only text
			// on the panel's background. The text is looked up by key, with an English fallback.
			ImageIcon img_warning = ImageScaleUtil.getInstance().getScaleIcon(
					"Warn.gif",
					ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL_BY_REFERENCE);

			String warnText = Language.getString(
					"dialog.confirmIPPanel.emptyPasswordWarning",
					"Detected the password is empty. Please set a password and apply it.");

			JTextArea ta_securityWarning = new JTextArea();
			ta_securityWarning.setLineWrap(true);
			ta_securityWarning.setWrapStyleWord(true);
			ta_securityWarning.setEditable(false);
			ta_securityWarning.setBackground(this.getBackground());
			ta_securityWarning.setColumns(45);
			ta_securityWarning.setForeground(Color.red);
			ta_securityWarning.setText(warnText);

			JLabel lb_warning = new JLabel(img_warning);
			ta_securityWarning.setSize(new Dimension(
					ta_securityWarning.getWidth(), lb_warning.getHeight()));
			this.add(lb_warning);
			this.add(ta_securityWarning);
		}

	
	}

}
