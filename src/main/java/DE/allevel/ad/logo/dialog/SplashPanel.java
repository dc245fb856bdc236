package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.ApplicationUtil;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The outer GridBagLayout stacks three rows in one column: the logo in row 0, the text block in
 * row 1 and the picture in row 2.
 */
public class SplashPanel extends DataInputPanel {

  protected JPanel javaPanel;

  protected JLabel applicationNameLbl;

  protected JLabel versionLbl;

  protected JLabel additionalLbl;

  protected JLabel copyrightLbl;

  protected JLabel imageLbl;

  protected JLabel companyLogo;
  protected JLabel buildTimeLbl;

  public SplashPanel() {
    super();

    setLayout(new GridBagLayout());
    setBackground(Color.white);

    JPanel textPanel = new JPanel(new GridBagLayout());
    // An alpha of 172 makes the light blue fill of the text block partly see-through, so the white
    // panel background shows through it.
    textPanel.setBackground(new Color(200, 216, 232, 172));
    this.applicationNameLbl = new JLabel("LOGO!Soft-Comfort");
    this.applicationNameLbl.setFont(new Font("dialog", Font.BOLD, 18));
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    textPanel.add(this.applicationNameLbl, gbc);

    // The version and the build time sit side by side in a horizontal box, so the build time reads
    // as a suffix of the version, for example "V1.0 (build)".
    Box versionPanel = new Box(BoxLayout.X_AXIS);
    this.versionLbl = new JLabel("Beta V0.0.0");
    this.versionLbl.setFont(new Font("dialog", Font.BOLD, 14));
    versionPanel.add(this.versionLbl);
    buildTimeLbl = new JLabel();
    buildTimeLbl.setFont(new Font("dialog", Font.BOLD, 14));
    versionPanel.add(buildTimeLbl);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    textPanel.add(versionPanel, gbc);

    this.additionalLbl = new JLabel("Beta");
    this.additionalLbl.setFont(new Font("dialog", Font.BOLD, 14));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    textPanel.add(this.additionalLbl, gbc);

    // This text is only a placeholder; setLabels replaces it with the text built from the company
    // name and the year.
    this.copyrightLbl = new JLabel("© Example Company 2000");
    this.copyrightLbl.setFont(new Font("dialog", Font.ITALIC, 12));
    gbc = new GridBagConstraints();
    gbc.insets = new Insets(5, 0, 0, 0);
    gbc.gridx = 0;
    gbc.gridy = 4;
    textPanel.add(this.copyrightLbl, gbc);

    this.companyLogo = new JLabel();
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.insets = new Insets(10, 10, 10, 10);
    // EAST anchoring together with weightx 1.0 pushes the logo against the right edge of the
    // full-width column.
    gbc.anchor = GridBagConstraints.EAST;
    add(this.companyLogo, gbc);

    // add textpanel
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.CENTER;
    // HORIZONTAL fill stretches the text block to the full panel width, so its coloured background
    // forms a band across the panel.
    gbc.fill = GridBagConstraints.HORIZONTAL;
    add(textPanel, gbc);

    gbc = new GridBagConstraints();
    this.imageLbl = new JLabel();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    add(this.imageLbl, gbc);

  }

  /**
   * Replaces every placeholder with values from the current Version, the Language texts and
   * ApplicationUtil. The build-time label is filled only when a build time exists; otherwise it
   * keeps its empty text.
   */
  public final void setLabels() {
    Version version = Version.getCurrentVersion();
    this.versionLbl.setText(version.toString());

    // Ctrl-clicking the version label switches between the normal and the debug version text. It
    // decides by comparing the current text with version.toString(), so if both texts are equal
    // the label never changes.
    this.versionLbl.addMouseListener(new MouseAdapter() {

      public void mouseClicked(final MouseEvent e) {
        if (e.isControlDown()) {
          if (versionLbl.getText().equals(version.toString())) {
            versionLbl.setText(version.getDebugVersion());
          } else {
            versionLbl.setText(version.toString());
          }
          repaint();
        }
      }
    });
    String buildTime = version.getBuildTime();
    buildTimeLbl.setVerifyInputWhenFocusTarget(buildTime != null);
    if (buildTime != null) {
      buildTimeLbl.setText(" (" + buildTime + ")");
    }

    additionalLbl.setText(version.getVersionAddon());
    companyLogo.setIcon(ImageScaleUtil.getInstance().getScaleIcon(Language.getString("app.companyLogo", "Empty.gif"), ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100, "Empty.gif"));
    applicationNameLbl.setText(ApplicationUtil.getName());

    // Hier wird nun versucht mittels dem letzten Modify Datum der classes.jar festzulegen,
    // welches Jahr im Copyright auftauchen soll
    File file = new File("./lib/classes.jar");
    GregorianCalendar date = new GregorianCalendar();
    date.setTime(new java.util.Date(file.lastModified()));
    String year = Language.getString("copyright.year", date.get(GregorianCalendar.YEAR) + "");

    StringBuffer copyright = new StringBuffer(40);
    // If the company-name text is missing, its default is empty, so the line reads "©  " followed
    // by the year, with two spaces.
    copyright.append("© ").append(Language.getString("app.companyName.long", "")).append(" ").append(year);
    this.copyrightLbl.setText(copyright.toString());

    try {
      ImageIcon imageIcon = ImageScaleUtil.getInstance().getScaleIcon(Language.getString("app.aboutPicture", "Empty.gif"), ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100, "Empty.gif");
      this.imageLbl.setIcon(imageIcon);
    }
    catch (Exception e1) {
      // the label stays without an image
    }

  }

  /**
   * Shows or hides the copyright label.
   */
  public void setShowCopyright(final boolean newValue) {
    // Only the visibility changes; the text set by setLabels is kept.
    this.copyrightLbl.setVisible(newValue);
  }
}
