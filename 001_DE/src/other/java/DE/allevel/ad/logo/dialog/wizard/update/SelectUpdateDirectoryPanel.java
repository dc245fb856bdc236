package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.DirectoryChooserPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoIOException;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Panel with a text field and a "..." button for the update directory. The text reaches
 * SelectUpdateDirectoryModel only through storeFieldContents.
 */
public class SelectUpdateDirectoryPanel extends WizardInputPanel
{
  private JButton ivjbChooseDirecory = null;
  private JLabel ivjlblDirectory = null;

  private JTextField ivjtfDirectoryName = null;

  IvjEventHandler ivjEventHandler = new IvjEventHandler();

  protected String lastDirectory;
  
  public SelectUpdateDirectoryPanel(WizardPanelModel panelModel)
  {
    super(panelModel);
    initialize();
    // The fields must exist before initializeFieldContents fills the text field from the model.
    initializeFieldContents();
  }
  /**
   * Lets the user choose the update directory in a directory chooser dialog.
   */
  public void bChooseDirecory_ActionEvents()
  {
    // The JDialog Class object is looked up once and cached in jDialogClass. getAncestorOfClass
    // yields null when the panel has no enclosing JDialog.
    Dialog wizardDlg = (Dialog) SwingUtilities.getAncestorOfClass(jDialogClass == null ? (jDialogClass = classForName(
        "javax.swing.JDialog")) : jDialogClass, this);
    DirectoryChooserPanel directoryChooserPanel = new DirectoryChooserPanel();
    // The chooser starts at whatever path is typed, even an empty or nonexistent one.
    directoryChooserPanel.setSelectedFile(new File(gettfDirectoryName().getText()));
    
    SplittedDlg dialog = SplittedDlg.create(wizardDlg, directoryChooserPanel, 3);
    dialog.show();
    if (dialog.getControlPanel().getResult() == 2)
      return;
    
    File selection = directoryChooserPanel.getSelectedFile();
    // A null selection leaves the typed text unchanged.
    if (selection != null)
      gettfDirectoryName().setText(selection.getPath());
  }
  /** 
   * Checks panel contents, like required fields and such other stuff... (Implement in special subclasses !) 
   * @return boolean, true when all is ok to proceed wizard process.*/
  public boolean checkFieldContents()
  {
    // Only the exact empty string is rejected here. Text made of blanks goes on to the existence
    // check.
    if (gettfDirectoryName().getText().equals(""))
    {
      JOptionPane.showMessageDialog(this, 
          Language.getString("wizard.update.selectUpdateDirectory.error.noUpdates",
              "No update directory selected."), getTitle(), JOptionPane.INFORMATION_MESSAGE);
      return false;
    }

    // exists() is true for plain files as well as directories.
    if (!new File(gettfDirectoryName().getText()).exists())
    {
      JOptionPane.showMessageDialog(this, 
          Language.getString("wizard.update.selectUpdateDirectory.error.noUpdates",
              "No valid update directory selected."), getTitle(), JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
    
    return true;
  }
  /**
   * Button clicks reach the chooser through here. Any Throwable goes to handleException, which
   * ignores it.
   */
  private void runChooseDirectoryAction()
  {
    try
    {
      this.bChooseDirecory_ActionEvents();
    }

    catch (Throwable ivjExc)
    {
      handleException(ivjExc);
    }
  }

  /**
   * Return the bChooseDirecory property value.
   * @return javax.swing.JButton
   */
  private JButton getbChooseDirecory()
  {
    // Created on first access and then reused, so every caller gets the same button.
    if (ivjbChooseDirecory == null)
    {
      try
      {
        ivjbChooseDirecory = new JButton();
        ivjbChooseDirecory.setName("bChooseDirecory");
        ivjbChooseDirecory.setText("...");
      }

      catch (Throwable ivjExc)
      {
        handleException(ivjExc);
      }
    }
    return ivjbChooseDirecory;
  }
  /**
   * Gets the icon property (javax.swing.Icon) value.
   * @return The icon property value.
   */
  public Icon getIcon()
  {
    return null;
  }
  /**
   * Return the lblDirectory property value.
   * @return javax.swing.JLabel
   */
  private JLabel getlblDirectory()
  {
    if (ivjlblDirectory == null)
    {
      try
      {
        ivjlblDirectory = new JLabel();
        ivjlblDirectory.setName("lblDirectory");
        // setLabels later replaces this text with a localized string, and replaces the button's
        // "..." with an icon.
        ivjlblDirectory.setText("Verzeichnis das die Updates enth\u00e4lt");
      }

      catch (Throwable ivjExc)
      {
        handleException(ivjExc);
      }
    }
    return ivjlblDirectory;
  }
  /**
   * Return the tfDirectoryName property value.
   * @return javax.swing.JTextField
   */
  private JTextField gettfDirectoryName()
  {
    if (ivjtfDirectoryName == null)
    {
      try
      {
        ivjtfDirectoryName = new JTextField();
        ivjtfDirectoryName.setName("tfDirectoryName");
      }

      catch (Throwable ivjExc)
      {
        handleException(ivjExc);
      }
    }
    return ivjtfDirectoryName;
  }
  /**
   * Method handleException() is called from all try/catch blocks to handle
   * the java exceptions. The exceptions are ignored.
   * @param exception java.lang.Throwable
   */
  private void handleException(Throwable exception)
  {
  }
  /** 
   * Handles the typical exceptions which might occur during process() call in panel model.
   * Shows an error message when no updates were found, otherwise uses the default handling.
   */
  public void handleProcessException(Exception e)
  {
    String errorText = "";
    // Only a LogoIOException whose type equals the model's constant gets the specific message.
    // Every other exception falls through to the default handling.
    if (e instanceof LogoIOException && 
      ((LogoIOException) e).getType().equals(SelectUpdateDirectoryModel.NO_CATALOG_FILE_FOUND))
    {
      errorText = Language.getString("wizard.update.selectUpdateDirectory.error.noUpdates",
                    "No updates found in the specified directory.");
    }
    // errorText stays empty unless the check above matched.
    if (!errorText.equals(""))
      JOptionPane.showMessageDialog(this, errorText, getTitle(), JOptionPane.ERROR_MESSAGE);
    else 
      super.handleProcessException(e);
  }
  /**
   * Method initConnections() 
   */
  private void initConnections() throws Exception
  {
    getbChooseDirecory().addActionListener(ivjEventHandler);
  }
  /**
   * Method initialize() 
   */
  private void initialize()
  {
    try
    {
      setName("SelectUpdateDirectoryPanel");
      setLayout(new GridBagLayout());
      // main also uses this size for its frame.
      setSize(375, 189);

      GridBagConstraints constraintslblDirectory = new GridBagConstraints();
      constraintslblDirectory.gridx = 0;
      constraintslblDirectory.gridy = 0;
      constraintslblDirectory.gridwidth = 2;
      constraintslblDirectory.fill = GridBagConstraints.HORIZONTAL;
      constraintslblDirectory.insets = new Insets(4, 4, 4, 4);
      add(getlblDirectory(), constraintslblDirectory);

      GridBagConstraints constraintstfDirectoryName = new GridBagConstraints();
      constraintstfDirectoryName.gridx = 0;
      constraintstfDirectoryName.gridy = 1;
      constraintstfDirectoryName.fill = GridBagConstraints.HORIZONTAL;
      constraintstfDirectoryName.weightx = 1.0;
      constraintstfDirectoryName.insets = new Insets(4, 4, 4, 4);
      add(gettfDirectoryName(), constraintstfDirectoryName);

      GridBagConstraints constraintsbChooseDirecory = new GridBagConstraints();
      constraintsbChooseDirecory.gridx = 1;
      constraintsbChooseDirecory.gridy = 1;
      constraintsbChooseDirecory.insets = new Insets(4, 4, 4, 4);
      add(getbChooseDirecory(), constraintsbChooseDirecory);
      // Any exception from initConnections is caught below and ignored like the others.
      initConnections();
    }
    catch (Throwable ivjExc)
    {
      handleException(ivjExc);
    }
  }
  /**
   * Initializes the "GUI" fields which are filled with values from the model. When the model
   * was changed externally (not in this panel), the field contents must therefore be refreshed
   * with this method. Most of all, this is used by a wizard during a stepping back process. <p>
   * This method should be overwritten int the subclasses.
   */
  public void initializeFieldContents()
  {
    // Shows the directory that the model's loadData read from the properties.
    gettfDirectoryName().setText(((SelectUpdateDirectoryModel) panelModel).getLastDirectory());
  }
  /**
   * Starts the application.
   * @param args an array of command-line arguments
   */
  public static void main(java.lang.String[] args)
  {
    try
    {
      JFrame frame = new JFrame();
      // Standalone preview without a panel model.
      SelectUpdateDirectoryPanel aSelectUpdateDirectoryPanel = new SelectUpdateDirectoryPanel(null);
      frame.setContentPane(aSelectUpdateDirectoryPanel);
      frame.setSize(aSelectUpdateDirectoryPanel.getSize());
      frame.addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          System.exit(0);
        };
      });
      frame.setVisible(true);
    }

    catch (Throwable exception)
    {
      System.err.println("Exception occurred in main() of DE.allevel.ad.logo.dialog.wizard.WizardInputPanel");
      exception.printStackTrace(System.out);
    }
  }
  public void setLabels()
  {
    this.setTitle(Language.getString("wizard.update.selectUpdateDirectoryPanel.title", "Select update directory"));
    getlblDirectory().setText(Language.getString("wizard.update.selectUpdateDirectoryPanel.selectDirectory",
      "Select update directory"));
    getbChooseDirecory().setIcon(Global.getIcon("Open.gif"));
    getbChooseDirecory().setText("");
  }
  /** 
   * Stores the panel field contents in the model. If invalid contents were enterd, <code> checkFieldContents</code> should not
   * return true, therefore, the panel field contents doesn't make it to the model. */
  public void storeFieldContents()
  {
    ((SelectUpdateDirectoryModel) panelModel).setUpdateDirectory(gettfDirectoryName().getText());
  }
  //--------------------------------------------------------------------------------
// The following inner class lets this panel handle the action events of the choose directory button.
//--------------------------------------------------------------------------------
  class IvjEventHandler implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      // Only events whose source is the choose button are acted on.
      if (e.getSource() == SelectUpdateDirectoryPanel.this.getbChooseDirecory())
        runChooseDirectoryAction();
    };
  };
  /**
   * Cache for the JDialog Class object, filled on first use by bChooseDirecory_ActionEvents.
   */
  static Class jDialogClass;
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // Rethrown as an Error, so callers need no throws clause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
