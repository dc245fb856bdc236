package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Panel with one password field. Only getPassword returns data, so loading and storing do nothing.
 */
public class GetPasswordPanel extends DataInputPanel {
  private javax.swing.JLabel labelPassword = null;
  private PasswordField fieldPassword = null;


  public GetPasswordPanel() {
    super();
    initialize();
  }

  /**
   * not used here
   *
   */
  public boolean checkChanged() {
    // Always true, so the caller always sees this panel as changed.
    return true;
  }

  /**
   * not used here
   *
   */
  public boolean checkFieldContents() {
    // Always true, so the entry is never rejected here.
    return true;
  }

  /**
   * @return PasswordField
   */
  private PasswordField getFieldPassword() {
    if (fieldPassword == null) {
      try {
        fieldPassword = new PasswordField();
        fieldPassword.setName("FieldPassword");
      } catch (java.lang.Throwable e) {
        handleException(e);
      }
    }
    return fieldPassword;
  }

  /**
   * @return javax.swing.JLabel
   */
  private javax.swing.JLabel getLabelPassword() {
    if (labelPassword == null) {
      try {
        labelPassword = new javax.swing.JLabel();
        labelPassword.setName("LabelPassword");
        // Initial text only; setLabels replaces it with the localized label.
        labelPassword.setText("Passwort:");
      } catch (java.lang.Throwable e) {
        handleException(e);
      }
    }
    return labelPassword;
  }

  /**
   * Returns the password.
   *
   * @return java.lang.String
   */
  public String getPassword() {
    // Reads the field at the moment of the call, so it returns whatever has been typed so far.
    return getFieldPassword().getText();
  }

  /**
   * Returns the size of this component in the form of a java.awt.Dimension object. The <code>height</code> field of
   * the <code>Dimension</code> object contains this component's height, and the <code>width</code> field of the
   * <code>Dimension</code> object contains this component's width.
   *
   * @return a <code>Dimension</code> object that indicates the size of this component
   * @see #setSize
   */
  public Dimension getPreferredSize() {
    // Layout size of the panel. The size set in initialize only sizes the frame in main.
    return new java.awt.Dimension(240, 60);
  }

  /**
   * Return the title of this panel.
   */
  public String getTitle() {
    return Language.getString("dialog.getPassword.title", "Password eingeben");
  }

  private void handleException(java.lang.Throwable exception) {
  }

  /**
   * Initializes the panel.
   */
  private void initialize() {
    try {
      setName("GetPasswordPanel");
      setLayout(new GridBagLayout());
      setSize(260, 41);

      GridBagConstraints constraintsLabelPassword = new java.awt.GridBagConstraints();
      constraintsLabelPassword.gridx = 0;
      constraintsLabelPassword.gridy = 0;
      constraintsLabelPassword.insets = new java.awt.Insets(5, 5, 5, 15);
      add(getLabelPassword(), constraintsLabelPassword);

      GridBagConstraints constraintsFieldPassword = new java.awt.GridBagConstraints();
      constraintsFieldPassword.gridx = 1;
      constraintsFieldPassword.gridy = 0;
      constraintsFieldPassword.fill = java.awt.GridBagConstraints.HORIZONTAL;
      // The field takes all extra width, while the label keeps its natural width.
      constraintsFieldPassword.weightx = 1.0;
      // Adds 125 pixels to the field's width so a longer entry stays visible.
      constraintsFieldPassword.ipadx = 125;
      constraintsFieldPassword.ipady = 1;
      constraintsFieldPassword.insets = new java.awt.Insets(5, 0, 5, 5);
      add(getFieldPassword(), constraintsFieldPassword);
    } catch (java.lang.Throwable e) {
      handleException(e);
    }
  }


  public void loadFieldContents() {
  }

  /**
   * Starts the application.
   *
   * @param args an array of command-line arguments
   */
  public static void main(java.lang.String[] args) {
    try {
      // create window
      javax.swing.JFrame frame = new javax.swing.JFrame();
      GetPasswordPanel aPasswordPanel;
      aPasswordPanel = new GetPasswordPanel();
      frame.setContentPane(aPasswordPanel);
      frame.setSize(aPasswordPanel.getSize());
      frame.addWindowListener(new java.awt.event.WindowAdapter() {
        public void windowClosing(java.awt.event.WindowEvent e) {
          System.exit(0);
        };
      });

      // show window
      frame.setVisible(true);

    } catch (java.lang.Throwable exception) {
      System.err.println("Exception occurred in main() of javax.swing.JPanel");
      exception.printStackTrace(System.out);
    }
  }

  /**
   * Sets localized labels
   *
   */
  public void setLabels() {
    getLabelPassword().setText(Language.getString("dialog.getPassword.label", "Password:"));
  }

  /**
   * not used here
   *
   */
  public void storeFieldContents() {
  }
}
