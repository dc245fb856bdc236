/*
 * A password prompt that holds no expected password and so does not check the input itself.
 * getInputPassword places the panel in an OK/Cancel dialog, shows it and, once show returns, reads
 * the result. The typed text is returned only when the result is OK; any other outcome gives null.
 * checkFieldContents accepts every input, so whoever calls getInputPassword must decide whether
 * the password is right.
 */
package DE.allevel.ad.udf;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LogoJPasswordField;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class UDFSecurityPasswordPanel extends DataInputPanel {

  private static final long serialVersionUID = 1546013268242810504L;
  private JPasswordField pwdField;

  public UDFSecurityPasswordPanel() {
    this.initComonpents();
  }

  /**
   * Same layout as the other password panel, without the row for the file path.
   */
  private void initComonpents() {
    JLabel infoLabel = new JLabel(Language.getString("dialog.info.udf.password.confirm.content",
        "Enter password to open UDF file"));
    pwdField = new LogoJPasswordField();
    pwdField.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 13,
      RasterConstants.JTEXT_FIELD_HEIGHT));
    VerticalRasterPanel pwdPanel = new VerticalRasterPanel();
    pwdPanel.addVerticalRasterGap();

    LeftHorizontalRasterPanel infoPanel = new LeftHorizontalRasterPanel();
    infoPanel.addHorizontalRasterGap();
    infoPanel.add(infoLabel);
    pwdPanel.add(infoPanel);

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
    return true;
  }

  /**
   * Null means the dialog was not confirmed. A confirmed but empty field returns an empty string,
   * so callers can tell these two cases apart.
   */
  public String getInputPassword() {
    SplittedDlg dlg = SplittedDlg.create(null, this, ControlPanel.OK_CANCEL);
    dlg.setTitle(Language.getString("dialog.info.udf.password.confirm.title", "UDF password"));
    dlg.show();
    // result 1: dialog confirmed
    if (dlg.getControlPanel().getResult() == ControlPanel.OK) {
      return String.valueOf(pwdField.getPassword());
    }
    return null;
  }

  @Override
  public void storeFieldContents() {
  }
}
