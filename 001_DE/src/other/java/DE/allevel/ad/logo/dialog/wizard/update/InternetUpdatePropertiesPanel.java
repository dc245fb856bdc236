/*
 * Wizard page for the update server URL and an optional proxy host and port, kept in step with an
 * InternetUpdatePropertiesModel. The constructor builds a GridBag layout from lazily created
 * components, registers one listener on the proxy checkbox, and then copies the model's values
 * into the fields. Ticking or clearing the checkbox enables or disables both proxy labels and both
 * proxy fields together. storeFieldContents writes the fields back to the same model.
 * handleProcessException turns network, URL and catalog-parse failures into a localized error
 * dialog and passes any other exception to the superclass.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.AbstractWizardProgressPanel;
import DE.allevel.ad.logo.dialog.wizard.RotatingWorldProgressPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class InternetUpdatePropertiesPanel extends WizardInputPanel {
  private javax.swing.JPanel ivjJPanel1 = null;
  private javax.swing.JCheckBox ivjchbxUseProxy = null;
  /**
   * The single listener instance, registered on the checkbox in initConnections; it is the only
   * listener this class adds.
   */
  IvjEventHandler ivjEventHandler = new IvjEventHandler();

  /**
   * All four source tests compare against the same checkbox, so any action on it runs all four
   * enable methods in this order, and each reads the checkbox's current selection.
   */
  class IvjEventHandler implements java.awt.event.ActionListener {
    public void actionPerformed(java.awt.event.ActionEvent e) {
      if (e.getSource() == InternetUpdatePropertiesPanel.this.getchbxUseProxy())
        enableProxyHostField(e);
      if (e.getSource() == InternetUpdatePropertiesPanel.this.getchbxUseProxy())
        enableProxyHostLabel(e);
      if (e.getSource() == InternetUpdatePropertiesPanel.this.getchbxUseProxy())
        enableProxyPortLabel(e);
      if (e.getSource() == InternetUpdatePropertiesPanel.this.getchbxUseProxy())
        enableProxyPortField(e);
    }
  };
  private javax.swing.JLabel ivjlblProxyHost = null;
  private javax.swing.JLabel ivjlblProxyPort = null;
  private javax.swing.JLabel ivjlblURL = null;

  private javax.swing.JTextField ivjtfProxyHost = null;

  private javax.swing.JTextField ivjtfProxyPort = null;

  private javax.swing.JTextField ivjtfURL = null;

  public InternetUpdatePropertiesPanel(WizardPanelModel panelModel) {
    super(panelModel);
    initialize();
  }

  /**
   * enableProxyHostField:  (chbxUseProxy.action.actionPerformed(java.awt.event.ActionEvent) --> tfProxyHost.enabled)
   * @param arg1 java.awt.event.ActionEvent
   */

  private void enableProxyHostField(java.awt.event.ActionEvent arg1) {
    try {
      // The enabled state comes from the checkbox itself, not from the event, so the result is the
      // same whatever event is passed.
      this.gettfProxyHost().setEnabled(this.getchbxUseProxy().isSelected());
    } catch (java.lang.Throwable ivjExc) {
      // handleException has an empty body, so a failure here is swallowed and the field keeps its
      // previous enabled state.
      handleException(ivjExc);
    }
  }

  /**
   * enableProxyHostLabel:  (chbxUseProxy.action.actionPerformed(java.awt.event.ActionEvent) --> lblProxyHost.enabled)
   * @param arg1 java.awt.event.ActionEvent
   */

  private void enableProxyHostLabel(java.awt.event.ActionEvent arg1) {
    try {
      this.getlblProxyHost().setEnabled(this.getchbxUseProxy().isSelected());
    } catch (java.lang.Throwable ivjExc) {
      handleException(ivjExc);
    }
  }

  /**
   * enableProxyPortLabel:  (chbxUseProxy.action.actionPerformed(java.awt.event.ActionEvent) --> lblProxyPort.enabled)
   * @param arg1 java.awt.event.ActionEvent
   */

  private void enableProxyPortLabel(java.awt.event.ActionEvent arg1) {
    try {
      this.getlblProxyPort().setEnabled(this.getchbxUseProxy().isSelected());
    } catch (java.lang.Throwable ivjExc) {
      handleException(ivjExc);
    }
  }

  /**
   * enableProxyPortField:  (chbxUseProxy.action.actionPerformed(java.awt.event.ActionEvent) --> tfProxyPort.enabled)
   * @param arg1 java.awt.event.ActionEvent
   */

  private void enableProxyPortField(java.awt.event.ActionEvent arg1) {
    try {
      this.gettfProxyPort().setEnabled(this.getchbxUseProxy().isSelected());
    } catch (java.lang.Throwable ivjExc) {
      handleException(ivjExc);
    }
  }

  /**
   * Return the chbxUseProxy property
   * @return javax.swing.JCheckBox
   */
  private javax.swing.JCheckBox getchbxUseProxy() {
    // Lazily created on first use; later calls return the same instance, so the layout, the
    // listener and the model sync all act on one checkbox.
    if (ivjchbxUseProxy == null) {
      try {
        ivjchbxUseProxy = new javax.swing.JCheckBox();
        ivjchbxUseProxy.setName("chbxUseProxy");
        // This fixed text stays only until setLabels replaces it with the localized string.
        ivjchbxUseProxy.setText("Proxyserver verwenden");
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjchbxUseProxy;
  }

  /**
   * This page has no icon.
   */
  public Icon getIcon() {
    return null;
  }

  /**
   * Return the JPanel1 property
   * @return javax.swing.JPanel
   */
  private javax.swing.JPanel getJPanel1() {
    if (ivjJPanel1 == null) {
      try {
        ivjJPanel1 = new javax.swing.JPanel();
        ivjJPanel1.setName("JPanel1");
        // An empty panel with no layout manager; initialize places it in the last grid row with
        // weights 1.0 so it takes the spare space and keeps the input rows at the top.
        ivjJPanel1.setLayout(null);
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjJPanel1;
  }

  /**
   * Return the lblProxyHost property
   * @return javax.swing.JLabel
   */
  private javax.swing.JLabel getlblProxyHost() {
    if (ivjlblProxyHost == null) {
      try {
        ivjlblProxyHost = new javax.swing.JLabel();
        ivjlblProxyHost.setName("lblProxyHost");
        ivjlblProxyHost.setText("Proxy host");
        // Starts disabled; initializeFieldContents then sets it from the model's proxy flag.
        ivjlblProxyHost.setEnabled(false);
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjlblProxyHost;
  }

  /**
   * Return the lblProxyPort property
   * @return javax.swing.JLabel
   */
  private javax.swing.JLabel getlblProxyPort() {
    if (ivjlblProxyPort == null) {
      try {
        ivjlblProxyPort = new javax.swing.JLabel();
        ivjlblProxyPort.setName("lblProxyPort");
        ivjlblProxyPort.setText("Proxy port");
        ivjlblProxyPort.setEnabled(false);
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjlblProxyPort;
  }

  /**
   * Return the lblURL property
   * @return javax.swing.JLabel
   */
  private javax.swing.JLabel getlblURL() {
    if (ivjlblURL == null) {
      try {
        ivjlblURL = new javax.swing.JLabel();
        ivjlblURL.setName("lblURL");
        ivjlblURL.setText("URL");
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjlblURL;
  }

  /**
   * Each call returns a new progress panel instance.
   */
  public AbstractWizardProgressPanel getProgressPanel() {
    return new RotatingWorldProgressPanel();
  }

  /**
   * Return the tfProxyHost property
   * @return javax.swing.JTextField
   */
  private javax.swing.JTextField gettfProxyHost() {
    if (ivjtfProxyHost == null) {
      try {
        ivjtfProxyHost = new javax.swing.JTextField();
        ivjtfProxyHost.setName("tfProxyHost");
        // Disabled until the proxy checkbox is selected, either by the user or from the model.
        ivjtfProxyHost.setEnabled(false);
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjtfProxyHost;
  }

  /**
   * Return the tfProxyPort property
   * @return javax.swing.JTextField
   */
  private javax.swing.JTextField gettfProxyPort() {
    if (ivjtfProxyPort == null) {
      try {
        ivjtfProxyPort = new javax.swing.JTextField();
        ivjtfProxyPort.setName("tfProxyPort");
        ivjtfProxyPort.setEnabled(false);
        // Sets the preferred width only; the HORIZONTAL fill in initialize still stretches the
        // field to the column width.
        ivjtfProxyPort.setColumns(10);
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjtfProxyPort;
  }

  /**
   * Return the tfURL property
   * @return javax.swing.JTextField
   */
  private javax.swing.JTextField gettfURL() {
    if (ivjtfURL == null) {
      try {
        ivjtfURL = new javax.swing.JTextField();
        ivjtfURL.setName("tfURL");
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjtfURL;
  }

  /**
   * Ignores exceptions raised while building or wiring the components.
   */
  private void handleException(Throwable exception) {
  }

  /**
   * Method to handle exceptions during asychnchronous processes.
   */
  public void handleProcessException(Exception e) {
    // Stays null when the exception matches none of the known cases, which sends it to the
    // superclass at the end.
    String errorText = null;
    // Only this case appends the exception message, for example the host name the lookup failed
    // on, on a second line.
    if (e instanceof java.net.UnknownHostException) {
      errorText = Language.getString("wizard.update.internetUpdatePropertiesPanel.error.connectException", "Connection to host couldn't be established.");
      errorText = errorText + "\n" + e.getMessage();
    }
    if (e instanceof java.net.ConnectException)
      errorText = Language.getString("wizard.update.internetUpdatePropertiesPanel.error.connectException", "Connection to host couldn't be established.");
    // The checks are separate ifs with no else, so when more than one matches, the last match
    // decides the text.
    if (e instanceof java.net.MalformedURLException)
      errorText = Language.getString("wizard.update.internetUpdatePropertiesPanel.error.malformedURL", "The entered URL is malformed.");
    if (e instanceof java.io.FileNotFoundException)
      errorText = Language.getString("wizard.update.internetUpdatePropertiesPanel.error.fileNotFound", "The entered Site couldn't be found on the server.");
    // Raised, among other places, by ModuleInfo when a catalog line has too few fields or a
    // non-numeric size.
    if (e instanceof java.text.ParseException)
      errorText = Language.getString("wizard.update.internetUpdatePropertiesPanel.error.parseCatalog", "Either the specified site contains no update information or an error occured while parsing the update information file.");
    // This test holds for every exception that reaches it, so an exception of any type whose
    // message is exactly no_updates_found gets this text, even over an earlier match.
    if (e instanceof Exception)
      if ("no_updates_found".equals(e.getMessage()))
        errorText = Language.getString("wizard.update.internetUpdatePropertiesPanel.error.noUpdatesFound", "No updates found for your version of LogoSoft!Comfort.");
    if (errorText == null) {
      super.handleProcessException(e);
      return;
    }
    // A modal error dialog whose title defaults to Update Properties, while setLabels uses Server
    // Properties as the default page title.
    JOptionPane.showMessageDialog(this, errorText, Language.getString("wizard.update.internetUpdatePropertiesPanel.title", "Update Properties"), JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Registers the listeners of the components.
   */
  private void initConnections() throws java.lang.Exception {
    // Called once from initialize, so the handler is registered only once per panel.
    getchbxUseProxy().addActionListener(ivjEventHandler);
  }

  /**
   * Initialize the class.
   */

  private void initialize() {
    // Order matters: the components are built and laid out, the listener is attached, and only
    // then are the model values loaded.
    try {
      setName("InternetUpdatePropertiesPanel");
      setLayout(new java.awt.GridBagLayout());
      // This size is what main uses to size its test frame.
      setSize(511, 367);
      java.awt.GridBagConstraints constraintslblURL = new java.awt.GridBagConstraints();
      constraintslblURL.gridx = 0;
      constraintslblURL.gridy = 0;
      constraintslblURL.anchor = java.awt.GridBagConstraints.EAST;
      constraintslblURL.insets = new Insets(4, 4, 4, 4);
      add(getlblURL(), constraintslblURL);
      java.awt.GridBagConstraints constraintschbxUseProxy = new java.awt.GridBagConstraints();
      constraintschbxUseProxy.gridx = 0;
      constraintschbxUseProxy.gridy = 1;
      constraintschbxUseProxy.gridwidth = 2;
      constraintschbxUseProxy.anchor = java.awt.GridBagConstraints.WEST;
      constraintschbxUseProxy.insets = new Insets(4, 4, 4, 4);
      add(getchbxUseProxy(), constraintschbxUseProxy);
      java.awt.GridBagConstraints constraintstfURL = new java.awt.GridBagConstraints();
      constraintstfURL.gridx = 1;
      constraintstfURL.gridy = 0;
      constraintstfURL.fill = java.awt.GridBagConstraints.HORIZONTAL;
      // Column 0 has no weight, so the labels keep their preferred width and all extra horizontal
      // space goes to column 1.
      constraintstfURL.weightx = 3.0;
      constraintstfURL.insets = new Insets(4, 4, 4, 4);
      add(gettfURL(), constraintstfURL);
      java.awt.GridBagConstraints constraintslblProxyHost = new java.awt.GridBagConstraints();
      constraintslblProxyHost.gridx = 0;
      constraintslblProxyHost.gridy = 2;
      constraintslblProxyHost.anchor = java.awt.GridBagConstraints.EAST;
      constraintslblProxyHost.insets = new Insets(4, 4, 4, 4);
      add(getlblProxyHost(), constraintslblProxyHost);
      java.awt.GridBagConstraints constraintstfProxyHost = new java.awt.GridBagConstraints();
      constraintstfProxyHost.gridx = 1;
      constraintstfProxyHost.gridy = 2;
      constraintstfProxyHost.fill = java.awt.GridBagConstraints.HORIZONTAL;
      constraintstfProxyHost.weightx = 3.0;
      constraintstfProxyHost.insets = new Insets(4, 4, 4, 4);
      add(gettfProxyHost(), constraintstfProxyHost);
      java.awt.GridBagConstraints constraintslblProxyPort = new java.awt.GridBagConstraints();
      constraintslblProxyPort.gridx = 0;
      constraintslblProxyPort.gridy = 3;
      constraintslblProxyPort.anchor = java.awt.GridBagConstraints.EAST;
      constraintslblProxyPort.insets = new Insets(4, 4, 4, 4);
      add(getlblProxyPort(), constraintslblProxyPort);
      java.awt.GridBagConstraints constraintstfProxyPort = new java.awt.GridBagConstraints();
      constraintstfProxyPort.gridx = 1;
      constraintstfProxyPort.gridy = 3;
      constraintstfProxyPort.fill = java.awt.GridBagConstraints.HORIZONTAL;
      constraintstfProxyPort.anchor = java.awt.GridBagConstraints.WEST;
      constraintstfProxyPort.weightx = 3.0;
      constraintstfProxyPort.insets = new Insets(4, 4, 4, 4);
      add(gettfProxyPort(), constraintstfProxyPort);
      java.awt.GridBagConstraints constraintsJPanel1 = new java.awt.GridBagConstraints();
      constraintsJPanel1.gridx = 1;
      constraintsJPanel1.gridy = 4;
      // The filler in row 4 takes the spare vertical space below the proxy rows.
      constraintsJPanel1.fill = java.awt.GridBagConstraints.BOTH;
      constraintsJPanel1.weightx = 1.0;
      constraintsJPanel1.weighty = 1.0;
      constraintsJPanel1.insets = new Insets(4, 4, 4, 4);
      add(getJPanel1(), constraintsJPanel1);
      initConnections();
    } catch (java.lang.Throwable ivjExc) {
      // A failure anywhere above is swallowed and leaves a partly built panel; the model values
      // are still loaded below.
      handleException(ivjExc);
    }
    initializeFieldContents();
  }

  /**
   * Handles initialization of the textfields and buttons.
   */
  public void initializeFieldContents() {
    // panelModel must be an InternetUpdatePropertiesModel, or this cast throws ClassCastException.
    InternetUpdatePropertiesModel model = (InternetUpdatePropertiesModel) panelModel;
    gettfURL().setText(model.getURL());
    // setSelected does not fire an ActionEvent, so the listener does not run here and the enabled
    // states are set directly below.
    getchbxUseProxy().setSelected(model.isUseProxy());
    gettfProxyHost().setText(model.getProxyHost());
    // The model must return a non-null port, because equals is called on it.
    String proxyPort = model.getProxyPort();
    if (proxyPort.equals(""))
      proxyPort = "";
    gettfProxyPort().setText(proxyPort);

    // Marks the port field for re-layout after its text changed.
    gettfProxyPort().invalidate();

    // All four proxy components follow the model's flag, matching what the checkbox listener would
    // set.
    getlblProxyHost().setEnabled(model.isUseProxy());
    getlblProxyPort().setEnabled(model.isUseProxy());
    gettfProxyHost().setEnabled(model.isUseProxy());
    gettfProxyPort().setEnabled(model.isUseProxy());
  }

  public void jCheckBox1_ActionEvents() {
    return;
  }

  /**
   * Starts the application.
   * @param args an array of command-line arguments
   */
  public static void main(java.lang.String[] args) {
    try {
      JFrame frame = new JFrame();
      InternetUpdatePropertiesPanel aInternetUpdatePropertiesPanel;
      aInternetUpdatePropertiesPanel = new InternetUpdatePropertiesPanel(null);
      frame.setContentPane(aInternetUpdatePropertiesPanel);
      frame.setSize(aInternetUpdatePropertiesPanel.getSize());
      frame.addWindowListener(new java.awt.event.WindowAdapter() {
        public void windowClosing(java.awt.event.WindowEvent e) {
          System.exit(0);
        }
      })
;
      frame.setVisible(true);
    } catch (java.lang.Throwable exception) {
      System.err.println("Exception occurred in main() of DE.allevel.ad.logo.dialog.wizard.WizardInputPanel");
      exception.printStackTrace(System.out);
    }
  }

  /** 
   * Sets text and mnemonics on all components which have language dependent content..
   */
  public void setLabels() {
    // For every key except the title, the fallback is the key itself, so a missing translation
    // shows the key in the label.
    setTitle(Language.getString("wizard.update.internetUpdatePropertiesPanel.title", "Server Properties"));
    getlblProxyHost().setText(Language.getString("wizard.update.internetUpdatePropertiesPanel.proxyHost", "wizard.update.internetUpdatePropertiesPanel.proxyHost"));
    getlblProxyPort().setText(Language.getString("wizard.update.internetUpdatePropertiesPanel.proxyPort", "wizard.update.internetUpdatePropertiesPanel.proxyPort"));
    getlblURL().setText(Language.getString("wizard.update.internetUpdatePropertiesPanel.serverURL", "wizard.update.internetUpdatePropertiesPanel.serverURL"));
    getchbxUseProxy().setText(Language.getString("wizard.update.internetUpdatePropertiesPanel.useProxy", "wizard.update.internetUpdatePropertiesPanel.useProxy"));
  }

  /**
   * Stores the data from the input panel fields into the panel model.
   */
  public void storeFieldContents() {
    // Copies the raw text without validation; the port is stored as a string, and the host and
    // port are stored even when the proxy checkbox is cleared.
    InternetUpdatePropertiesModel model = (InternetUpdatePropertiesModel) panelModel;
    model.setURL(gettfURL().getText());
    model.setUseProxy(getchbxUseProxy().isSelected());
    model.setProxyHost(gettfProxyHost().getText());
    model.setProxyPort(gettfProxyPort().getText());
  }
}
