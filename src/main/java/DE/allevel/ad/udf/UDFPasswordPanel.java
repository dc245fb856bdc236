/*
 * A dialog panel that asks for the password of one UDF file and checks it against a password the
 * caller already holds. The constructor stores the file path and expected password, then builds a
 * prompt, the path and a password field. When the dialog validates, checkFieldContents compares
 * the typed text with the stored password and, on mismatch, shows an error naming the file.
 * checkChanged always reports a change, and storeFieldContents keeps nothing, so the panel only
 * gates access.
 */
package DE.allevel.ad.udf;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LogoJPasswordField;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

public class UDFPasswordPanel extends DataInputPanel {
  private static final long serialVersionUID = 7647164987968307425L;
  private String udfFilePath = null;
  /**
   * Expected password, set once by the constructor and used only for the comparison in
   * checkFieldContents.
   */
  private String password = null;

  private JPasswordField pwdField;

  /**
   * The path must be given here because initComonpents reads it at once to build the path label.
   */
  public UDFPasswordPanel(String udfPath, String udfPwd) {
    this.udfFilePath = udfPath;
    this.password = udfPwd;
    this.initComonpents();
  }

  /**
   * Stacks three left-aligned rows (prompt, file path, password field) between vertical gaps, and
   * makes the field 13 raster units wide.
   */
  private void initComonpents() {
    JLabel infoLabel = new JLabel(
        Language.getString("dialog.info.udf.password.confirm.content",
            "Enter password to open UDF file:"));
    JLabel pathInfoLabel = new JLabel(udfFilePath);
    pwdField = new LogoJPasswordField();
    pwdField.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 13,
      RasterConstants.JTEXT_FIELD_HEIGHT));

    VerticalRasterPanel pwdPanel = new VerticalRasterPanel();
    pwdPanel.addVerticalRasterGap();

    LeftHorizontalRasterPanel infoPanel = new LeftHorizontalRasterPanel();
    infoPanel.addHorizontalRasterGap();
    infoPanel.add(infoLabel);
    pwdPanel.add(infoPanel);

    LeftHorizontalRasterPanel pathPanel = new LeftHorizontalRasterPanel();
    pathPanel.addHorizontalRasterGap();
    pathPanel.add(pathInfoLabel);
    pwdPanel.add(pathPanel);

    LeftHorizontalRasterPanel passwordPanel = new LeftHorizontalRasterPanel();
    passwordPanel.addHorizontalRasterGap();
    passwordPanel.add(pwdField);
    passwordPanel.addHorizontalRasterGap();
    pwdPanel.add(passwordPanel);

    pwdPanel.addVerticalRasterGap();

    this.setLayout(new BorderLayout());
    this.add(pwdPanel);
  }

  @Override
  public boolean checkChanged() {
    return true;
  }

  @Override
  public boolean checkFieldContents() {
    // String.valueOf turns the field's char array into a string, so an empty field compares as an
    // empty string, not null.
    if (Util.isObjectEqual(String.valueOf(pwdField.getPassword()), this.password)) {
      // input password is correct return true to open UDF file
      return true;
    } else {
      // pop up message dialog to show password is incorrect
      Object[] info = new Object[1];
      info[0] = this.udfFilePath;
      // The file path goes in as the message argument, and the built-in English text also names
      // it.
      LogoError err = new LogoError(null,
          "dialog.error.udf.openfile.password",
          "The password is incorrect. LOGO!Soft Comfort can not open the UDF file.(" + udfFilePath
              + ")",
          info, JOptionPane.ERROR_MESSAGE, LogoError.OK);
      err.display();
      // Returning false reports that the input was rejected.
      return false;
    }

  }

  @Override
  public void storeFieldContents() {

  }

}
