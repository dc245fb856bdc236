package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.CommunicationSettingPanel;
import DE.allevel.ad.pdraw.app.LogoHelp;
import DE.allevel.ad.pdraw.app.LogoHelpZoomScaleUtil;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

import javax.help.DefaultHelpBroker;
import javax.help.Map;
import javax.help.WindowPresentation;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Utility class that can display an error on the screen. With this class application dlg for errors can be created.
 *
 */
public class LogoError
{
  /**
   * Constant for a transmission dialog.
   */
  public static final int OK_PRESSED = 0;
  /**
   * Constant for a transmission dialog.
   */
  public static final int CANCEL_PRESSED = 1;
  /**
   * Constant for a transmission dialog.
   */
  public static final int YES_PRESSED = 2;
  /**
   * Constant for a transmission dialog.
   */
  public static final int NO_PRESSED = 3;
  /**
   * Constant for a dialog.
   */
  public static final int CLOSE_PRESSED = 4;

  /**
   * Option type for display of the error text.
   */
  public static final int OK = 0;

  /**
   * Option type for display of the error text.
   */
  public static final int OK_CANCEL = 1;

  /**
   * Option type for display of the error text.
   */
  public static final int YES_NO = 2;

  /**
   * Option type for display of the error text.
   */
  public static final int YES_NO_CANCEL = 3;

  /**
   * Option type for display of the error text.
   */
  public static final int CANCEL = 4;

  /**
   * If cutomized option types are set.
   */
  protected boolean customizedOptions;

  /**
   * Reference to the parent component. <br>Used for centering the dialog.
   */
  protected Component parent;

  /**
   * Resource key.
   */
  protected String errorTextKey;

  /**
   * Contains the additional information as array of Object with indices
   * for replacement in the standard string.
   */
  Object[] additionalInformation = null;

  /**
   * Default value error text.
   */
  protected String errorTextDefault;

  /**
   * Message type of the option pane (JOptionPane constant).
   */
  protected int messageType;

  /**
   * The type of options the error provides.
   */
  protected int optionsType;

  /**
   * Used to store customized options.
   */
  protected String[] options;
  
  /**
   * help ID
   */
  protected String fHelpKey = null;
  
  /**
   * When null, display() takes the title from the parent dialog or the main window, and keeps it
   * for later calls.
   */
  private String fTitle;

  /**
   * Default constructor. Sets the errors text.
   * @param parent reference to the parent component or null if there is no parent.
   * @param errorText Text of the error.
   */
  public LogoError(Component parent, String errorText)
  {
    // The text doubles as the resource key.
    this(parent, errorText, errorText, OK);
  }

  /**
   * Default constructor. Sets the errors text.
   * @param parent reference to the parent component or null if there is no parent.
   * @param errorTextKey key to get the text of the error from the Resource.
   * @param errorTextDefault defaultValue for the error text.
   */
  public LogoError(Component parent, String errorTextKey, String errorTextDefault)
  {
    this(parent, errorTextKey, errorTextDefault, OK);
  }
  
  /**
   * Default constructor.
   * @param parent reference to the parent component or null if there is no parent.
   * @param errorTextKey key to get the text of the error from the Resource.
   * @param errorTextDefault defaultValue for the error text.
   * @param additionalInformation array with additional information holding simple data objects (e.g. String) which
   * should appear in the error text defined by the resource key.
   * @param messageType Constant from JOptionPane component (ex. QUESTION_MESSAGE)
   * @param options Array of options for the dialog. (ex. new Object[]{"Yes", "No"})
   */
  public LogoError(
		  Component parent, 
		  String errorTextKey, 
		  String errorTextDefault, 
		  Object[] additionalInformation,
		  int messageType, 
		  String[] options)
  {
    // Delegates first because the chained constructor does not take additionalInformation.
    this(parent, errorTextKey, errorTextDefault, messageType, options);
    this.additionalInformation = additionalInformation;
  }

  /**
   * Default constructor.
   * @param parent reference to the parent component or null if there is no parent.
   * @param errorTextKey key to get the text of the error from the Resource.
   * @param errorTextDefault defaultValue for the error text.
   * @param additionalInformation array with additional information holding simple data objects (e.g. String) which
   * should appear in the error text defined by the resource key.
   * @param messageType Constant from JOptionPane component (ex. QUESTION_MESSAGE)
   * @param optionsType Options constant from this class.
   */
  public LogoError(
		  Component parent, 
		  String errorTextKey, 
		  String errorTextDefault, 
		  Object[] additionalInformation,
		  int messageType, 
		  int optionsType)
  {
    this(parent, errorTextKey, errorTextDefault, messageType, optionsType);
    this.additionalInformation = additionalInformation;
  }

  /**
   * Default constructor.
   * @param parent reference to the parent component or null if there is no parent.
   * @param errorTextKey key to get the text of the error from the Resource.
   * @param errorTextDefault defaultValue for the error text.
   * @param messageType Constant from JOptionPane component (ex. QUESTION_MESSAGE)
   */
  public LogoError(
		  Component parent, 
		  String errorTextKey, 
		  String errorTextDefault, 
		  int messageType)
  {
    this(parent, errorTextKey, errorTextDefault, messageType, OK);
  }

  /**
   * Constructor with customized options. The returned value of {@link #display()} is the index
   * of the selected option.
   * @param parent reference to the parent component or null if there is no parent.
   * @param errorTextKey key to get the text of the error from the Resource.
   * @param errorTextDefault defaultValue for the error text.
   * @param messageType Constant from JOptionPane component (ex. QUESTION_MESSAGE)
   * @param options Array of options for the dialog (ex. new Object[]{"Yes", "No"})
   */
  public LogoError(
		  Component parent, 
		  String errorTextKey, 
		  String errorTextDefault, 
		  int messageType, 
		  String[] options)
  {
    this.parent = parent;
    this.errorTextKey = errorTextKey;
    this.errorTextDefault = errorTextDefault;
    this.messageType = messageType;
    this.options = options;
    // With customized options, display() returns the chosen option's index rather than a *_PRESSED
    // constant.
    customizedOptions = true;
  }

  /**
   * Default constructor
   * @param parent reference to the parent component or null if there is no parent.
   * @param errorTextKey key to get the text of the error from the Resource.
   * @param errorTextDefault defaultValue for the error text.
   * @param messageType Constant from JOptionPane component (ex. QUESTION_MESSAGE)
   * @param optionsType Options constant from this class.
   */
  public LogoError(
		  Component parent, 
		  String errorTextKey, 
		  String errorTextDefault, 
		  int messageType, 
		  int optionsType)
  {
    this.parent = parent;
    this.errorTextKey = errorTextKey;
    this.errorTextDefault = errorTextDefault;
    this.messageType = messageType;
    this.optionsType = optionsType;
    customizedOptions = false;
  }

  /**
   * Default constructor without parent. Sets the errors text.
   * @param errorText Text of the error, also used as resource key.
   */
  public LogoError(String errorText)
  {
    this(null, errorText, errorText);
  }

  /**
   * Checks repeat transmission
   * @param tfe transmission failed exception
   * @return Returns if the transmission should be repeated as boolean.
   */
  public static final boolean checkRepeatTransmission(TransmissionFailedException tfe)
  {
	  
    // Every dialog here uses customized options, so display() returns an index. OK_PRESSED (0) is
    // "Yes" and means retry, and CANCEL_PRESSED (1) is "No". CLOSE_PRESSED (4) means the window
    // was closed. Index 2, the port button, reaches the last branch.
    ApplicationSurface applicationWindow = Application.getInstance().getApplicationSurface();
    boolean result = false;
    int tfeError = tfe.getError();
    LogoError dlg = null;
    
    // Code 245 is neither logged nor, in the fallback branch, shown.
    if (tfeError != DataTransfer.ERROR_USER_CANCEL)
    {
      Log.println(Language.getString("error.com.transmissionError", "Transmissionerror: %", 
	      DataTransfer.getErrorString(tfeError)));
    }

    String[] optionString = {
    		Language.getString("dialog.error.yes", "Yes"),
    		Language.getString("dialog.error.no", "No"),
    		Language.getString("dialog.error.selectPortButton", "Select port...")
    };

    // The two-button copy is used only by the fallback dialog, which has no port button.
    String[] shortOptionString = new String[2];
    System.arraycopy(optionString, 0, shortOptionString, 0, 2);

    if (tfeError == DataTransfer.ERROR_UNKNOWN ||
        tfeError == DataTransfer.ERROR_READ_TIMEOUT ||
        tfeError == DataTransfer.ERROR_NO_STREAM ||
        tfeError == DataTransfer.ERROR_RCV_BUFFER_EMPTY ||
        tfeError == DataTransfer.ERROR_ILLEGAL_ACCESS)
    {
      // A null parent makes display() fall back to the application surface.
      dlg = new LogoError(
    		  null,
    		  "error.com.checkModeYesNo", 
    		  "Please check \nDevice in correct mode\nThe device PC-cable is connected.\nInterface is correct\nTry again?", 
    		  JOptionPane.QUESTION_MESSAGE,
    		  optionString);
    }
    else if (tfeError == DataTransfer.ERROR_COMPORT_NOT_AVAILABLE)
    {
      // "COM2" is used when no port is configured. It is also passed as a parameter for the
      // resource text.
      String portName = LogoProperties.instance().getProperty("port", "COM2");

      Object[] params = {portName};

      dlg = new LogoError(applicationWindow, "error.com.checkMode", "Port "+portName+" not available!", 
    		  params, JOptionPane.QUESTION_MESSAGE, optionString);
    }
    else if (tfeError == DataTransfer.ERROR_MODEM_NOT_AVAILABLE)
    {
      dlg = new LogoError(applicationWindow, "error.com.noModem", "Modem not available!\nRetry?", 
    		  JOptionPane.QUESTION_MESSAGE, optionString);
    }
    else
    {
    	// These codes end the check with false and show no dialog.
    	if( 300 == tfeError ||
        	301 == tfeError || 
        	302 == tfeError)
    	{
    		//	no need to show the information here.
    		return false;
    	}
    	else if (!DataTransfer.getErrorString(tfeError).equals(Language.getString("error.com.unknown", "")))
      {
    		dlg = new LogoError(applicationWindow, "none key", 
    				DataTransfer.getErrorString(tfeError)+"\nRetry?", 
        			JOptionPane.QUESTION_MESSAGE, optionString);
      }
      else
      {
    	  // error 0xF5 is not reported
    	  if(tfeError == DataTransfer.ERROR_USER_CANCEL)
    		  return false;
    		  
        // The code is shown in upper-case hex; for example 200 gives "Error code: 0xC8".
        dlg = new LogoError(applicationWindow, "none key", 
        		Language.getString("error.com.transmissionFailedYesNo", "") + 
        			". Error code: 0x"+Integer.toHexString(tfeError).toUpperCase(), 
        			JOptionPane.QUESTION_MESSAGE, shortOptionString);
      }
    }

    //associate a help key with the error dialog
    dlg.setHelpKey("dialog.error.TransmissionError");

    int answer = dlg.display();
    if (answer == LogoError.OK_PRESSED)
    {
      result = true;
    }
    else if(answer == LogoError.CANCEL_PRESSED || answer == CLOSE_PRESSED)
    {
      result = false;
    }
    else
    {
      // Show the communication settings dialog to select another port
      CommunicationSettingPanel panel = CommunicationSettingPanel.getInstance(false,false);
      panel.setTableSize(new Dimension(410, 117));
      SplittedDlg dl = SplittedDlg.create(Application.getInstance().getApplicationSurface().getWindow(), panel, 
    		  ControlPanel.OK_CANCEL);
      dl.setPreferredSize(new Dimension(433, 270));
      dl.show();
      // Only a control-panel result of 1 leads to a retry. Anything else leaves result false.
      if (dl.getControlPanel().getResult() == ControlPanel.OK)
      {
        result = true;
      }
    }
    return result;
  }

  /**
   * Displays the error dialog.
   * @return Constant for the pressed button. <br>Has a values from 0 to 4 according to the options type,
   * or the index of the selected option if customized options are set.
   */
  public int display()
  {
    String[] optionsStrings;
    
    if (!customizedOptions)
    {
      // Cases match OK=0, OK_CANCEL=1, YES_NO=2, YES_NO_CANCEL=3, CANCEL=4. An unknown type shows
      // a single OK button.
      switch (optionsType)
      {
        case YES_NO_CANCEL :
          optionsStrings = new String[] 
        		            { Language.getString("dialog.error.yes", "Yes"), 
        					Language.getString("dialog.error.no", "No"), 
        					Language.getString("dialog.error.cancel", "Cancel")};
          break;
        case YES_NO :
          optionsStrings = new String[] 
        		            { Language.getString("dialog.error.yes", "Yes"), 
        					Language.getString("dialog.error.no", "No")};
          break;
        case OK_CANCEL :
          optionsStrings = new String[] 
        		            { Language.getString("dialog.error.ok", "OK"), 
        					Language.getString("dialog.error.cancel", "Cancel")};
          break;
        case CANCEL :
            optionsStrings = new String[] 
          		            { Language.getString("dialog.error.cancel", "Cancel")};
            break;
        case OK :
        default :
            optionsStrings = new String[] 
          		            { Language.getString("dialog.error.ok", "OK")};
      }
    }
    else
    {
      optionsStrings = options;
    }
    
    // The replacement is stored in the field, so later calls keep the application surface as
    // parent.
    if( parent == null)
    {
    	parent = new JFrame();
    	parent = Application.getInstance().getApplicationSurface();
    }
    //	find out the parent dialog
    JDialog parentDialog = (JDialog)SwingUtilities.getAncestorOfClass( JDialog.class, parent);
    
    if(fTitle == null)
    {
    	if (parentDialog != null)
    		fTitle = parentDialog.getTitle();
    	else
    		fTitle = Application.getInstance().getApplicationSurface().getWindow().getTitle();
    }

    // The Help button goes last so the option indexes stay unchanged. The index search below
    // checks only optionsStrings, so Help never counts as a choice.
    Object[] buttons = new JButton[optionsStrings.length];
	if (fHelpKey != null) 
	{
	    Object[] optionsWithHelp = new Object[optionsStrings.length + 1];
	    System.arraycopy(optionsStrings, 0, optionsWithHelp, 0, optionsStrings.length);
	    JButton optionHelp = new JButton(Language.getString("global.help", "Help"));
	    optionsWithHelp[optionsWithHelp.length - 1] = optionHelp;
	    buttons = optionsWithHelp;
	} 
	else 
	{
		buttons = optionsStrings;
	}
    
	//create the option pane
	JOptionPane pane = new JOptionPane(getErrorText(), messageType, JOptionPane.DEFAULT_OPTION, null,
		  buttons);
	
	//enable the help on the newly created JButton
	if (fHelpKey != null)
	{
		try 
		{
			// A ProgramException disables the Help button. Any other exception is only printed,
			// and the button stays enabled.
			LogoHelp.getHelpBroker().enableHelpOnButton((JButton) buttons[buttons.length - 1], fHelpKey, 
					LogoHelp.getHelpSet());
			setHelpWindowZoomScale();
		} 
		catch (ProgramException e) 
		{
			JButton helpButton = (JButton) buttons[buttons.length - 1];
			helpButton.setEnabled(false);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }
	
	// createDialog gives a modal dialog, so show() below blocks until closed and getValue then
	// holds the choice.
	JDialog dialog = pane.createDialog(parent, parent.getName());
	
	if( parent != null && parent.isVisible())
	{
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		dialog.setTitle( fTitle);
		
		dialog.setAlwaysOnTop( ! dialog.isAlwaysOnTop());
		
		dialog.show();
	}
	else
	{
		//	the parent is not visible, so show the dialog centered on the screen.
		dialog.setTitle(fTitle);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = dialog.getSize();
		dialog.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);														
		dialog.show();
	}
	//	dialog has be displayed. previous parent dialog has lost the focus. Call parent dialog to toFront.
	if(parentDialog != null)
	    parentDialog.toFront();

    // Closing the window without choosing leaves the value null.
    if (pane.getValue() == null)
    {
      return LogoError.CLOSE_PRESSED;
    }

    // Stays 0 when the value matches no option string.
    int selectedIndex = 0;
    for (int i = 0; i < optionsStrings.length; i++)
    {
      // Labels are compared with equals, so duplicate labels resolve to the last match.
      if (optionsStrings[i].equals(pane.getValue()))
      {
        selectedIndex = i;
      }
    }
    
    if(this.customizedOptions)
    {
    	return selectedIndex;
    }

    // Standard types map their index to a constant. Anything not listed, including the CANCEL type
    // and unknown types, falls through to CANCEL_PRESSED.
    if (optionsType == OK && selectedIndex == 0)
    {
      return LogoError.OK_PRESSED;
    }

    if (optionsType == OK_CANCEL && selectedIndex == 0)
    {
      return LogoError.OK_PRESSED;
    }
    if (optionsType == OK_CANCEL && selectedIndex == 1)
    {
      return LogoError.CANCEL_PRESSED;
    }
    if (optionsType == YES_NO && selectedIndex == 0)
    {
      return LogoError.YES_PRESSED;
    }
    if (optionsType == YES_NO && selectedIndex == 1)
    {
      return LogoError.NO_PRESSED;
    }
    if (optionsType == YES_NO_CANCEL && selectedIndex == 2)
    {
      return LogoError.CANCEL_PRESSED;
    }
    if (optionsType == YES_NO_CANCEL && selectedIndex == 0)
    {
      return LogoError.YES_PRESSED;
    }
    if (optionsType == YES_NO_CANCEL && selectedIndex == 1)
    {
      return LogoError.NO_PRESSED;
    }
    return LogoError.CANCEL_PRESSED;
  }
  /**
   * tries to display the dialog in the event dispatch thread.
   */
  public void displayInEDT()
  {
    try
    {
      Runnable r = new Runnable()
      {
        public void run()
        {
          display();
        }
      };
      // Runs directly on the event dispatch thread, because invokeAndWait cannot be called from
      // it. The result of display() is discarded.
      if(SwingUtilities.isEventDispatchThread())
      {
        r.run();
      }
      else
      {
        SwingUtilities.invokeAndWait(r);
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  /**
   * Getter for the error text.
   * @return Returns the error text from the ressource with additional information.
   */
  public String getErrorText()
  {
    // additionalInformation fills the placeholders of the resource text.
    return Language.getString(errorTextKey, errorTextDefault, additionalInformation);
  }

  /**
   * setter for additional information for this error.
   * @param obj object to set as additonal information. 
   */
  public final void setAdditionalInformation(Object obj)
  {
     // Replaces any earlier array with a single element.
     Object[] arr = new Object[1];
     arr[0] = obj; 
     this.additionalInformation = arr;
  }

  /**
   * Sets the help key.
   * @param newHelpKey The new id of the key to set as a String
   */
  public void setHelpKey(String newHelpKey)
  {
    fHelpKey = newHelpKey;
  }
  
  public void setTitle(String newTitle)
  {
	  fTitle = newTitle;
  }

  public void showErrorMessage() {
      // Always an error message with one OK button; messageType, options, help key and fTitle are
      // not used.
      JOptionPane.showMessageDialog(parent,
              getErrorText(),
              Language.getString("app.name.long", "LOGO!Soft Comfort"),
              JOptionPane.ERROR_MESSAGE);
  }
  
  private void setHelpWindowZoomScale() throws Exception
  {
	DefaultHelpBroker hb = LogoHelp.getHelpBroker(); 
	Map.ID id = LogoHelp.getHelpSet().getHomeID();
	hb.setActivationWindow(Application.getInstance().getWindow());
    hb.setCurrentID(id);

    WindowPresentation windowPresentation = hb.getWindowPresentation();
    windowPresentation.createHelpWindow(); 
    Window helpWindow = windowPresentation.getHelpWindow();
    // Excluded from modality so the help window stays usable while the modal error dialog is open.
    helpWindow.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
    //apply the configured zoom scale to the help window
    String zoomScale = LogoProperties.instance().getProperty("zoomScale", "100%");
    // Zoom is applied only when the configured scale is not "100%".
    if(!"100%".equals(zoomScale))
    {
        LogoHelpZoomScaleUtil.zoomScale(hb);
    }
  }
}
