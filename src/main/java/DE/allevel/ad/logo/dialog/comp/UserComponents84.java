/*
 * Holds the Swing controls and state for editing one user profile: enable and set-password
 * checkboxes, two password fields with a strength indicator, a warning panel and an apply button.
 * setUserProfile() copies a profile into the controls and shows a ten-asterisk mask in both fields
 * when a stored hash exists. getUserProfile() writes the controls back into the profile, hashing
 * newly typed text. passwd keeps the loaded hash while curPasswd tracks the hash currently in
 * effect; the password getters hand out curPasswd in place of the mask text.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.UserProfile84;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import com.siemens.logo.security.LogoSecurityUtil;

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

/**
 * The user component for 84 series
 */
public class UserComponents84 {

  private final JCheckBox chkEnableUser = new JCheckBox();
  private final JCheckBox chkSetPassword;
  private final WarningPanel pnlWarning;
  private final AsciiPasswordField newPassword;
  private final AsciiPasswordField newPassword1;
  private final PasswordStrengthField passwordStrength;

  // used to record the user state.
  private boolean isEnable;
  private String passwd; // sha256
  private String curPasswd; // sha256 current input
  private UserProfile84 userProfile;
  private final JButton btnApply;


  public UserComponents84() {

    this.chkEnableUser.setPreferredSize(new Dimension(16 * RasterConstants.RASTER_SIZE,
        RasterConstants.JCHECK_BOX_HEIGHT));

    this.chkSetPassword = new JCheckBox();
    this.chkSetPassword.setPreferredSize(new Dimension(16 * RasterConstants.RASTER_SIZE,
        RasterConstants.JCHECK_BOX_HEIGHT));

    this.pnlWarning = new WarningPanel();
    this.pnlWarning.setVisible(false);

    this.newPassword = new AsciiPasswordField(10);
    this.newPassword1 = new AsciiPasswordField(10);

    // The strength indicator is bound to the first password field only, not to the confirmation
    // field.
    this.passwordStrength = new PasswordStrengthField(newPassword);

    this.passwordStrength.setPreferredSize(new Dimension(5 * RasterConstants.RASTER_SIZE,
        RasterConstants.JTEXT_FIELD_HEIGHT));

    this.btnApply = new JButton();

    // chkSetPassword listener
    this.chkSetPassword.addItemListener(new ItemListener() {
      public void itemStateChanged(final ItemEvent e) {
        // Typing is enabled only while the box is checked. Any toggle also resets curPasswd to the
        // loaded passwd, dropping a hash set by an earlier getUserProfile().
        newPassword.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
        newPassword1.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
        curPasswd = passwd;
      }
    });

    // chkEnableUser listener
    this.chkEnableUser.addItemListener(new ItemListener() {
      public void itemStateChanged(final ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {}
      }
    });

    newPassword.addFocusListener(new FocusListener() {

      public void focusGained(FocusEvent e) {
        // On focus the mask is cleared, so the user types a fresh password instead of appending to
        // the asterisks.
        if ("**********".equalsIgnoreCase(newPassword.getText())) {
          newPassword.setText("");
        }
      }


      public void focusLost(FocusEvent e) {}
    });
    newPassword1.addFocusListener(new FocusListener() {

      public void focusGained(FocusEvent e) {
        if ("**********".equalsIgnoreCase(newPassword1.getText())) {
          newPassword1.setText("");
        }
      }


      public void focusLost(FocusEvent e) {}
    });
  }

  public JCheckBox getChkEnableUser() {
    return this.chkEnableUser;
  }

  public JCheckBox getChkSetPassword() {
    return this.chkSetPassword;
  }

  public WarningPanel getWarningPanel() {
    return this.pnlWarning;
  }

  public AsciiPasswordField getNewPassword() {
    // While the field still shows the mask, a new field holding curPasswd is returned instead, so
    // getUserProfile() receives the current hash rather than the asterisks.
    if ("**********".equalsIgnoreCase(this.newPassword.getText())) {
      AsciiPasswordField asciiPasswordField = new AsciiPasswordField(64);
      asciiPasswordField.setText(curPasswd);
      return asciiPasswordField;
    }

    return this.newPassword;
  }

  public AsciiPasswordField getNewPassword1() {
    if ("**********".equalsIgnoreCase(this.newPassword1.getText())) {
      AsciiPasswordField asciiPasswordField = new AsciiPasswordField(64);
      asciiPasswordField.setText(this.curPasswd);
      return asciiPasswordField;
    }
    return this.newPassword1;
  }

  public PasswordStrengthField getPasswordStrength() {
    return this.passwordStrength;
  }


  public boolean isEnable() {
    return this.isEnable;
  }

  public void setEnable(boolean isEnable) {
    this.isEnable = isEnable;
  }

  public String getPasswd() {
    return this.passwd;
  }

  public final void setPasswd(String passwd) {
    // Both hashes start equal. A non-empty hash is shown only as the mask and never as text, and
    // an empty one clears both fields.
    this.passwd = passwd;
    this.curPasswd = passwd;

    if (Util.isEmptyString(passwd)) {
      newPassword.setText("");
      newPassword1.setText("");
    } else {
      newPassword.setText("**********");
      newPassword1.setText("**********");
    }
  }

  public JButton getBtnApply() {
    return this.btnApply;
  }

  public String getCurPasswd() {
    return curPasswd;
  }

  public void setCurPasswd(String curPasswd) {
    this.curPasswd = curPasswd;
  }

  public void setUserProfile(UserProfile84 userProfile) {
    this.userProfile = userProfile;
    // The checkboxes are set before setPasswd(), so if the set-password listener fires and resets
    // curPasswd, setPasswd() still overwrites it with the profile's hash. The profile must be
    // non-null.
    this.getChkEnableUser().setSelected(this.userProfile.isEnabled());
    this.getChkSetPassword().setSelected(this.userProfile.isPasswordEnabled());
    this.setPasswd(this.userProfile.getPassword());
  }

  public UserProfile84 getUserProfile(boolean isOperatingUser) {
    // With no loaded profile, a new UserProfile84 is created and kept, so repeated calls update
    // the same object.
    if (this.userProfile == null) {
      this.userProfile = new UserProfile84();
    }

    this.userProfile.setEnabled(this.getChkEnableUser().isSelected());
    this.userProfile.setPasswordEnabled(this.getChkSetPassword().isSelected());

    if (this.getChkSetPassword().isSelected()) {
      // Only for the operating user is the typed password read; for any other user the loaded hash
      // is kept.
      if (isOperatingUser) {
        String trimPassword = this.getNewPassword().getText().trim();
        // Text of exactly 64 characters is taken as an already hashed value and stored as is.
        // Anything else, such as a typed 8-character password, is hashed and hex-encoded first.
        if (trimPassword.length() != 64) {
          trimPassword = Util.bytesToHexString(LogoSecurityUtil.calculateLSHA256Hash(trimPassword));
        }
        this.userProfile.setPassword(trimPassword);
        // curPasswd is updated so that later mask substitution returns this new hash.
        this.setCurPasswd(trimPassword);
      } else {
        this.userProfile.setPassword(this.getPasswd());
      }
    } else {
      // With the set-password box unchecked, the current hash is still written, so the profile
      // keeps the last hash in effect.
      this.userProfile.setPassword(this.getCurPasswd());
    }
    return this.userProfile;
  }

  public static class WarningPanel extends LeftHorizontalRasterPanel {

    private static final long serialVersionUID = 1L;

    protected WarningPanel() {
      super();

      ImageIcon img_warning = ImageScaleUtil.getInstance().getScaleIcon("Warn.gif",
          ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL_BY_REFERENCE);

      String warnText = Language.getString("dialog.confirmIPPanel.emptyPasswordWarning",
          "Detected the password is empty. Please set a password and apply it.");

      JTextArea ta_securityWarning = new JTextArea();
      ta_securityWarning.setLineWrap(true);
      ta_securityWarning.setWrapStyleWord(true);
      ta_securityWarning.setEditable(false);
      // Matching the panel background makes the read-only text area look like a plain label.
      ta_securityWarning.setBackground(this.getBackground());
      ta_securityWarning.setColumns(45);

      ta_securityWarning.setForeground(Color.red);

      ta_securityWarning.setText(warnText);
      JLabel lb_warning = new JLabel(img_warning);
      ta_securityWarning.setSize(new Dimension(ta_securityWarning.getWidth(), lb_warning.getHeight()));

      this.add(lb_warning);
      this.add(ta_securityWarning);
    }
  }
}
