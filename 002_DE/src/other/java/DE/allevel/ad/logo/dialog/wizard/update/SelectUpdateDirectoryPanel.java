/*
 * Wizard step that lets the user type or browse for the directory holding the update files. The
 * field is filled from SelectUpdateDirectoryModel's last directory, and the entered path is
 * written back to that model as the update directory. The constructor lays out a label row and a
 * row with a text field and a browse button, and wires the button to a listener that opens a
 * directory chooser. checkFieldContents rejects an empty or nonexistent path with a message, and
 * handleProcessException turns a missing-catalog LogoIOException into a user message.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.dialog.DirectoryChooserPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoIOException;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * This panel is used to let the user select the directory which
 * contains the update files.
 */

public class SelectUpdateDirectoryPanel extends WizardInputPanel
{
	/**
	 * The getters create these components lazily, so code must reach them through
	 * getbChooseDirecory, getlblDirectory and gettfDirectoryName rather than through these fields,
	 * which stay null until the first getter call.
	 */
	private JButton ivjbChooseDirecory = null;
	private JLabel ivjlblDirectory = null;
	private JTextField ivjtfDirectoryName = null;

class IvjEventHandler implements ActionListener
{
    public void actionPerformed(ActionEvent e)
    {
      // initConnections registers this handler only on the choose button, and the source check
      // ignores events from anything else.
      if(e.getSource() == SelectUpdateDirectoryPanel.this.getbChooseDirecory())
          runChooseDirectoryAction();
    }
}

  IvjEventHandler ivjEventHandler = new IvjEventHandler();
  protected String lastDirectory;

public SelectUpdateDirectoryPanel(WizardPanelModel panelModel)
{
  // super stores panelModel, which initializeFieldContents then casts to
  // SelectUpdateDirectoryModel. A model of another type fails there with a ClassCastException.
  super(panelModel);
  initialize();
  initializeFieldContents();
}


/**
 * Lets the user choose the update directory and puts it into the text field.
 */
public void bChooseDirecory_ActionEvents()
{
    // The chooser dialog is parented to the enclosing wizard JDialog. getAncestorOfClass yields
    // null when this panel is not inside a JDialog.
    Dialog wizardDlg = (Dialog)SwingUtilities.getAncestorOfClass(JDialog.class, this);
    
    // open a filechooser 
    DirectoryChooserPanel directoryChooserPanel = new DirectoryChooserPanel();
    // The chooser starts at whatever path is currently typed, so it opens on the directory that
    // initializeFieldContents or an earlier choice put there.
    directoryChooserPanel.setSelectedFile(new File(gettfDirectoryName().getText()));
    SplittedDlg dialog = SplittedDlg.create(wizardDlg,directoryChooserPanel,3);
    dialog.show();
    // A control-panel result of 2 returns early and leaves the text field unchanged. A null
    // selection, checked below, also leaves it unchanged.
    if(dialog.getControlPanel().getResult() == 2) return;
    File selection = directoryChooserPanel.getSelectedFile();
    if(selection != null) 
    {
        gettfDirectoryName().setText(selection.getPath());
    }
}

/**
 * Checks that a directory is entered and that it exists.
 */
public boolean checkFieldContents()
{
    // Text made only of spaces is not equal to "", so it skips this message and goes on to the
    // existence check.
    if(gettfDirectoryName().getText().equals(""))
    {
        JOptionPane.showMessageDialog(this,
            Language.getString("wizard.update.selectUpdateDirectory.error.noUpdates",
                                                "No update directory selected."),
            getTitle(),
            JOptionPane.INFORMATION_MESSAGE);
        return false;
    }
    // A relative path is resolved against the working directory, and only exists() is tested.
    if(!new File(gettfDirectoryName().getText()).exists())
    {
        JOptionPane.showMessageDialog(this,
            Language.getString("wizard.update.selectUpdateDirectory.error.noUpdates",
                                                "No valid update directory selected."),
            getTitle(),
            JOptionPane.INFORMATION_MESSAGE);
        return false;
    }
    return true;
}
/**
 * runChooseDirectoryAction:  (bChooseDirecory.action.actionPerformed(java.awt.event.ActionEvent) --> SelectUpdateDirectoryPanel.bChooseDirecory_ActionEvents()V)
 */
private void runChooseDirectoryAction()
{
	// Any Throwable from the chooser goes to handleException instead of propagating out of the
	// Swing event handler.
	try
	{
		this.bChooseDirecory_ActionEvents();
	} catch (Throwable ivjExc) {
		handleException(ivjExc);
	}
}
/**
 * Return the bChooseDirecory property value.
 * @return JButton
 */
private JButton getbChooseDirecory()
{
	if (ivjbChooseDirecory == null)
	{
		try
		{
			ivjbChooseDirecory = new JButton();
			// The width comes from the layout raster constant, while the height is fixed at 22
			// pixels.
			ivjbChooseDirecory.setPreferredSize(new Dimension(LayoutUtils.RASTER_2, 22));
            ivjbChooseDirecory.setName("bChooseDirecory");
			ivjbChooseDirecory.setText("...");
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjbChooseDirecory;
}



/**
 * Method getIcon.
 */
public Icon getIcon()
{
  return null;
}


/**
 * Return the lblDirectory property value.
 * @return JLabel
 */
private JLabel getlblDirectory()
{
	if (ivjlblDirectory == null)
	{
		try
		{
			ivjlblDirectory = new JLabel();
			ivjlblDirectory.setName("lblDirectory");
			// setLabels later overwrites this text with the localized string for the current
			// language.
			ivjlblDirectory.setText("Verzeichnis das die Updates enth\u00E4lt");
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjlblDirectory;
}



/**
 * Return the tfDirectoryName property value.
 * @return JTextField
 */
private JTextField gettfDirectoryName()
{
	if (ivjtfDirectoryName == null)
	{
		try
		{
			ivjtfDirectoryName = new javax.swing.JTextField();
			ivjtfDirectoryName.setName("tfDirectoryName");
			// The preferred width spans RASTER_12 so that the field and the button fit in one
			// HorizontalRasterPanel row.
			ivjtfDirectoryName.setPreferredSize(new Dimension(LayoutUtils.RASTER_12, 20));
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjtfDirectoryName;
}


/**
 * Called whenever the part throws an exception.
 * @param exception java.lang.Throwable
 */
private void handleException(java.lang.Throwable exception)
{
}


/**
 * Shows a message if no updates were found, otherwise passes the exception on.
 */
public void handleProcessException(Exception e)
{
  String errorText = "";
  // Only a LogoIOException whose type equals this exact string gets the localized "no updates"
  // message. Any other exception, including other LogoIOException types, leaves errorText empty
  // and goes to the superclass.
  if(e instanceof LogoIOException && ((LogoIOException)e).getType().equals("not catalog file found"))
  {
    errorText = Language.getString("wizard.update.selectUpdateDirectory.error.noUpdates",
                      "No updates found in the specified directory.");
  }
  if (!errorText.equals(""))
    JOptionPane.showMessageDialog(this, errorText, getTitle(), JOptionPane.ERROR_MESSAGE);
  else
    super.handleProcessException(e);
}


/**
 * Registers the event handler at the components.
 */
private void initConnections() throws java.lang.Exception
{
  // initialize calls this once after adding the button, so each panel instance registers the
  // handler a single time.
  getbChooseDirecory().addActionListener(ivjEventHandler);
}


/**
 * Initialize the class.
 */
private void initialize()
{
   try
   {
      setName("SelectUpdateDirectoryPanel");
      // Because add() is called with no constraint, the single raster panel added below fills the
      // BorderLayout center.
      setLayout(new java.awt.BorderLayout());
      // create a vertical raster panel
      VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();
      verticalRasterPanel.add(getlblDirectory());
      HorizontalRasterPanel row2 = new HorizontalRasterPanel();
	  row2.add(gettfDirectoryName());
      row2.add(getbChooseDirecory());
      verticalRasterPanel.add(row2);
      add(verticalRasterPanel);
      initConnections();
   }
   catch(java.lang.Throwable ivjExc)
   {
      handleException(ivjExc);
   }
}


/**
 * Fills the text field with the last selected directory.
 */
public void initializeFieldContents()
{
  // If the model returns null, JTextField.setText just clears the field.
  gettfDirectoryName().setText(((SelectUpdateDirectoryModel)panelModel).getLastDirectory());
}



/**
 * Main-Methode um dieses Panel zu testen.
 */
public static void main(String[] args)
{
  try
  {
     JFrame frame = new JFrame();
     SelectUpdateDirectoryPanel aSelectUpdateDirectoryPanel;
     aSelectUpdateDirectoryPanel = new SelectUpdateDirectoryPanel(null);
     frame.setContentPane(aSelectUpdateDirectoryPanel);
     frame.setSize(aSelectUpdateDirectoryPanel.getSize());
     frame.addWindowListener(new WindowAdapter()
     {
        public void windowClosing(WindowEvent e)
        {
           System.exit(0);
        }
     });
     frame.setVisible(true);
  }
  catch (Throwable exception)
  {
     System.err.println("Exception occurred in main() of DE.allevel.ad.logo.dialog.wizard.WizardInputPanel");
     exception.printStackTrace(System.out);
  }
}



/**
 * Sets the localized texts and icons.
 */
public void setLabels()
{
  setTitle(Language.getString("wizard.update.selectUpdateDirectoryPanel.title", "Select update directory"));
  getlblDirectory().setText(Language.getString("wizard.update.selectUpdateDirectoryPanel.selectDirectory", "Select update directory"));
  // The icon replaces the "..." text set when the button was created, and clearing the text leaves
  // an icon-only button.
  getbChooseDirecory().setIcon(Global.getIcon("Open.png"));
  getbChooseDirecory().setText("");
}


/**
 * Stores the entered directory in the model.
 */
public void storeFieldContents()
{
  ((SelectUpdateDirectoryModel)panelModel).setUpdateDirectory(gettfDirectoryName().getText());
}
}
