/*
 * Shows a localized error or question in a modal option dialog and turns the button pressed into a
 * return code. Construction stores the parent, text key, default text, message type and either a
 * preset options type or custom button labels. A caller may then set a help key, a title or extra
 * information before calling display, which builds the labels, an optional help button and the
 * title, shows the dialog and maps the chosen label to a code. checkRepeatTransmission uses this
 * path to ask whether a failed transfer should be retried, with a third option that opens the port
 * settings.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.CommunicationSettingPanel;
import DE.allevel.ad.pdraw.app.LogoHelp;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This class shows an error or question in a message dialog and returns the
 * option pressed.
 */

public class LogoError {
    /**
     * Return codes of display for preset option types; with custom options display returns the
     * button index instead, so these values then only coincide with indices 0 to 4.
     */
    public static final int OK_PRESSED = 0;

    public static final int CANCEL_PRESSED = 1;

    public static final int YES_PRESSED = 2;

    public static final int NO_PRESSED = 3;

    public static final int CLOSE_PRESSED = 4;

    /**
     * Preset option sets stored in optionsType; they share values with the *_PRESSED codes but are
     * a separate set of constants.
     */
    public static final int OK = 0;

    public static final int OK_CANCEL = 1;

    public static final int YES_NO = 2;

    public static final int YES_NO_CANCEL = 3;

    public static final int CANCEL = 4;

    /**
     * True, if the options are given as param.
     */
    protected boolean customizedOptions;

    /**
     * parent component
     */
    protected Component parent;

    /**
     * the uique string key for the localized error text
     */
    protected String errorTextKey;

    /**
     * Arguments passed along with the key and default text when the message text is localized in
     * getErrorText.
     */
    Object[] additionalInformation = null;

    /**
     * the default text
     */
    protected String errorTextDefault;

    /**
     * type of message dialog
     */
    protected int messageType;

    /**
     * type of options for dialog.
     */
    protected int optionsType;

	/**
	 * Custom button labels, used verbatim by display only when customizedOptions is true.
	 */
	protected String[] options;
    
    /**
     * Dialog title; when still null at display time it is taken from the enclosing dialog or the
     * application window.
     */
    private String fTitle;

    /**
     * When set, display appends a help button bound to this key.
     */
    protected String fHelpKey = null;

    /**
     * This creates an error that you can display on screen.
     */
    public LogoError(Component parent, String errorText) {
        // The same text serves as both lookup key and default text, shown as an error with a
        // single OK button.
        this(parent, errorText, errorText, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * This creates an error that can be displayed on screen.
     */
    public LogoError(Component parent, String errorTextKey,
            String errorTextDefault) {
        // Defaults the message type to an error message.
        this(parent, errorTextKey, errorTextDefault,
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * This creates an error that can be displayed on screen.
     */
    public LogoError(Component parent, String errorTextKey,
            String errorTextDefault, Object[] additionalInformation,
            int messageType, String[] options) {
        this(parent, errorTextKey, errorTextDefault, messageType, options);

        // Set after delegation because the delegated constructor does not take the extra
        // information.
        this.additionalInformation = additionalInformation;
    }

    /**
     * This creates an error that can be displayed on screen.
     */
    public LogoError(Component parent, String errorTextKey,
            String errorTextDefault, Object[] additionalInformation,
            int messageType, int optionsType) {
        this(parent, errorTextKey, errorTextDefault,
                messageType, optionsType);
        this.additionalInformation = additionalInformation;
    }

    /**
     * This creates an error that can be displayed on screen.
     */
    public LogoError(Component parent, String errorTextKey,
            String errorTextDefault, int messageType) {
        // Defaults to the single OK button set.
        this(parent, errorTextKey, errorTextDefault, messageType,
                OK);
    }

    /**
     * This creates an error that can be displayed on screen.
     */
    public LogoError(Component parent, String errorTextKey,
            String errorTextDefault, int messageType,
            String[] options) {
        super();
        this.parent = parent;
        this.errorTextKey = errorTextKey;
        this.errorTextDefault = errorTextDefault;
        this.messageType = messageType;
        this.options = options;

        // Makes display use the given labels and return the index of the pressed one instead of
        // mapping it to a *_PRESSED code.
        this.customizedOptions = true;
    }

    /**
     * This creates an error that can be displayed on screen.
     */
    public LogoError(Component parent, String errorTextKey,
            String errorTextDefault, int messageType,
            int optionsType) {
        super();
        this.parent = parent;
        this.errorTextKey = errorTextKey;
        this.errorTextDefault = errorTextDefault;
        this.messageType = messageType;
        this.optionsType = optionsType;

        // Makes display build its labels from optionsType and map the pressed index to a *_PRESSED
        // code.
        this.customizedOptions = false;
    }

    /**
     * This creates an error that can be displayed on screen.
     */
    public LogoError(String errorText) {
        // With no parent, display falls back to the application surface as parent.
        this(null, errorText, errorText);
    }

    /**
     * Asks the user whether a failed transmission should be repeated and
     * returns true if it should.
     */
    public final static boolean checkRepeatTransmission(
            TransmissionFailedException tfe) {
        ApplicationSurface applicationWindow = Application
                .getInstance().getApplicationSurface();
        
        
        // Stays false unless the user answers Yes, or confirms the port settings dialog.
        boolean result = false;
        
        int tfeError = tfe.getError();
        
        LogoError dlg = null;
        
        // Code 245 is never logged; it may still reach a dialog below when its error string is not
        // the unknown-error text.
        if (tfeError != 245) {
            Log.println(Language.getString(
                    "error.com.transmissionError", "Transmissionerror: %",
                    DataTransfer.getErrorString(tfeError)));
        }

        String[] optionString = {
                Language.getString("dialog.error.yes", "Yes"),
                Language.getString("dialog.error.no", "No"),
                Language.getString("dialog.error.selectPortButton", "Select port...") };
        // Only the Yes and No labels, used for the unknown-error dialog so it offers no port
        // button.
        String[] shortOptionString = new String[2];//same as { "Yes", "No"}
        System.arraycopy(optionString, 0, shortOptionString, 0, 2);
        
        // check the communication
        if (tfeError == 254
            || tfeError == 244
            || tfeError == 255
            || tfeError == 240
            || tfeError == 3) {
            // These five codes share a check-the-connection question without a parent component,
            // so display places it on the application surface.
            dlg = new LogoError(null,
                    "error.com.checkModeYesNo",
                    "Please check \nDevice in correct mode\nThe device PC-cable is connected.\nInterface is correct\nTry again?", JOptionPane.QUESTION_MESSAGE,
                    optionString);
        } else if (tfeError == 176) {
            // The configured port name, or COM2 if none is set, appears in the message and is also
            // passed as the localization argument.
            String portName = LogoProperties.instance()
                    .getProperty("port", "COM2");
            Object[] params = { portName };
            dlg = new LogoError(applicationWindow,
                    "error.com.checkMode",
                    "Port " + portName + " not available!", params,
                    JOptionPane.QUESTION_MESSAGE, optionString);
        } else if (tfeError == 177) {
            dlg = new LogoError(applicationWindow,
                    "error.com.noModem", "Modem not available!\nRetry?",
                    JOptionPane.QUESTION_MESSAGE, optionString);
        }
        else if (!DataTransfer.getErrorString(tfeError).equals(Language.getString("error.com.unknown", ""))){
            dlg = new LogoError(applicationWindow, "none key",
            		 DataTransfer.getErrorString(tfeError) + "\nRetry?", JOptionPane.QUESTION_MESSAGE, optionString);
        } 
        else {
        	// Code 245 with no specific error string returns false without asking.
        	if (tfeError == 245){
        		return false;
        	}
            // The code is shown in upper-case hex, for example 200 becomes 0xC8.
            dlg = new LogoError(applicationWindow,
            		"none key",
                    Language.getString("error.com.transmissionFailedYesNo", "") + ". Error code: 0x" + Integer.toHexString(tfeError).toUpperCase(),
            		 JOptionPane.QUESTION_MESSAGE, shortOptionString);
        }
        dlg.setHelpKey("dialog.error.TransmissionError");
        // Every dialog here uses custom labels, so answer is the pressed index or CLOSE_PRESSED.
        int answer = dlg.display();
        
        // Index 0 is Yes, which equals OK_PRESSED, so only Yes sets the result directly.
        if (answer == LogoError.OK_PRESSED) {
           	result = true;
        } else if (answer == LogoError.CANCEL_PRESSED
                || answer == LogoError.CLOSE_PRESSED){
        } else {
            // Any other answer here is index 2, the port button, which only the three-label
            // dialogs offer; the retry proceeds only if the settings dialog's control panel
            // reports result 1.
            CommunicationSettingPanel panel = CommunicationSettingPanel.getInstance(false, false);
    		panel.setTableSize(new Dimension(410, 117));
    		SplittedDlg dl = SplittedDlg.create(Application.getInstance().getApplicationSurface().getWindow(),
               panel, 3);
    		dl.setPreferredSize(new Dimension(433, 270));
    		dl.show();
            if (dl.getControlPanel().getResult() == 1) {
            	result = true;
            }
        }
        
        return result;
    }
    

    /**
     * displays this error message and returns option pressed
     * 
     * @return LogoError.OK_PRESSED, LogoError.CANCEL_PRESSED,
     *         LogoError.YES_PRESSED, LogoError.NO_PRESSED,
     *         LogoError.CLOSE_PRESSED
     */
    public int display() 
    {
        String[] optionsStrings;

        // Preset types are turned into localized labels here; their order fixes the indices the
        // mapping at the end relies on.
        if (!customizedOptions) 
        {
            switch (optionsType) 
            {
	            case OK:
	            	optionsStrings = new String[]{ Language.getString("dialog.error.ok", "OK") };
	            	break;
	            case OK_CANCEL:
	            	optionsStrings = new String[]{ Language.getString("dialog.error.ok", "OK"),
	            			Language.getString("dialog.error.cancel", "Cancel") };
	            	break;
	            case YES_NO:
	            	optionsStrings = new String[]{ Language.getString("dialog.error.yes", "Yes"),
	            			Language.getString("dialog.error.no", "No") };
	            	break;
	            case YES_NO_CANCEL:
	            	optionsStrings = new String[] {
		                    Language.getString("dialog.error.yes", "Yes"),
		                    Language.getString("dialog.error.no", "No"),
		                    Language.getString("dialog.error.cancel", "Cancel") };
	            	break;
	            case CANCEL:
	            	optionsStrings = new String[] { Language.getString("dialog.error.cancel", "Cancel") };
	            	break;
	            // Unknown option types still show a single OK button.
	            default:
	            	optionsStrings = new String[]{ Language.getString("dialog.error.ok", "OK") };
            }
        } 
        else 
        {
        	optionsStrings = options;
        }

        // Without a parent the dialog is attached to the application surface.
        if (parent == null) {
            parent = new JFrame();
            parent = Application.getInstance()
            .getApplicationSurface();
        }

        // The nearest enclosing dialog, if any, supplies the title and is brought back to front
        // after the message closes.
        JDialog parentDialog = (JDialog) SwingUtilities
                .getAncestorOfClass(JDialog.class, parent);
        
        // A title set through setTitle takes precedence over both fallbacks.
        if (fTitle == null) {
            if (parentDialog != null){
        		fTitle = parentDialog.getTitle();
            }
        	else {
        		fTitle = Application.getInstance()
        								.getApplicationSurface()
        								.getWindow().
        								getTitle();
        	}
        }

        Object[] buttons = new JButton[optionsStrings.length];
        
        if (fHelpKey != null) {
        	// The help button goes after all labels, so the labels keep indices 0 to n-1 and the
        	// matching below still works.
        	Object[] s = new Object[optionsStrings.length + 1];
        	System.arraycopy(optionsStrings, 0, s, 0, optionsStrings.length);
        	JButton helpButton = new JButton(Language.getString(
        			"global.help", "Help"));
        	s[s.length - 1] = helpButton;
        	buttons = s;
        }
        else {
        	buttons = optionsStrings;
        }

        // DEFAULT_OPTION with an explicit button array makes the pane show exactly these buttons,
        // and the null icon lets it use the icon of the message type.
        JOptionPane pane = new JOptionPane(getErrorText(),
        									messageType, 
	        								JOptionPane.DEFAULT_OPTION,
	        								null,
											buttons);


        // If the help system fails with a ProgramException, the help button is kept but disabled.
        if (fHelpKey != null) {
        	 try{
	        	LogoHelp.getHelpBroker().enableHelpOnButton(
        			 	(JButton) buttons[buttons.length - 1],
	        			fHelpKey,
	        			LogoHelp.getHelpSet());
    		} catch (ProgramException e) {
    			((JButton)buttons[buttons.length - 1]).setEnabled(false);
    		}
        }

        JDialog dialog = pane.createDialog(parent, parent.getName());

        // a visible parent gets the modal dialog, otherwise the modal dialog is centered on the screen
        if (parent != null && parent.isVisible()) {
            dialog.setCursor(Cursor
                    .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            dialog.setTitle(fTitle);
            dialog.show();
        } else {
        	JDialog frame = dialog;
            frame.setTitle(fTitle);
            // center frame
            Dimension screenSize = Toolkit
            .getDefaultToolkit().getScreenSize();
    
            // Get the size of the window
            Dimension frameSize = frame.getSize();
    
            // Determine the new location of the window
            int x = (screenSize.width - frameSize.width) / 2;
            // Centering example: a 1280 by 1024 screen and a 400 by 200 dialog give the location
            // 440, 412.
            int y = (screenSize.height - frameSize.height) / 2;
    
            // Move the window
            frame.setLocation(x, y);
            frame.show();
        }

        if (parentDialog != null) {
            parentDialog.toFront();
        }

        // A null value means the dialog was closed without pressing a labelled button.
        if (pane.getValue() == null) {
            return LogoError.CLOSE_PRESSED;
        } else {
            int rw = 0;
            // The loop does not stop at the first match, so with duplicate labels the last equal
            // index wins; with no match rw stays 0.
            for (int i = 0; i < optionsStrings.length; i++) {
                if (optionsStrings[i].equals(pane.getValue())) {
                    rw = i;
                }
            }
            if (customizedOptions) {
                return rw;
            }
            
            // Each preset type maps its button positions to codes; every other combination,
            // including the single CANCEL button, yields CANCEL_PRESSED.
            if (optionsType == OK && rw == 0) {
                return LogoError.OK_PRESSED;
            } else if (optionsType == OK_CANCEL && rw == 0) {
                return LogoError.OK_PRESSED;
            } else if (optionsType == OK_CANCEL && rw == 1) {
                return LogoError.CANCEL_PRESSED;
            } else if (optionsType == YES_NO && rw == 0) {
                return LogoError.YES_PRESSED;
            } else if (optionsType == YES_NO && rw == 1) {
                return LogoError.NO_PRESSED;
            } else if (optionsType == YES_NO_CANCEL && rw == 0) {
                return LogoError.YES_PRESSED;
            } else if (optionsType == YES_NO_CANCEL && rw == 1) {
                return LogoError.NO_PRESSED;
            } else if (optionsType == YES_NO_CANCEL && rw == 2) {
                return LogoError.CANCEL_PRESSED;
            } else {
                return LogoError.CANCEL_PRESSED;
            }
        }

    }

    /**
     * The text is resolved by key, falling back to the default text, with the additional
     * information as arguments.
     */
    public String getErrorText() {
        // get the text and display it on screen
        return Language.getString(errorTextKey, errorTextDefault,
                additionalInformation);
    }

    /**
     * Use this if you only want to add one object
     */
    public final void setAdditionalInformation(Object obj) {
        // Replaces any previous extra information with a one-element array.
        Object[] arr = new Object[1];
        arr[0] = obj;
        additionalInformation = arr;
    }

    /**
     * Must be called before display to add the help button.
     */
    public void setHelpKey(String newHelpKey) {
    	fHelpKey  = newHelpKey;
    }
    
    /**
     * Must be called before display to take effect; otherwise a title is derived there.
     */
    public void setTitle(String newTitle) {
    	fTitle = newTitle;
    }

    /**
     * Ignores the options, help key and custom title: a plain error dialog with one button and the
     * application's long name as title.
     */
    public void showErrorMessage() {
        // get the text and display it on screen
        JOptionPane.showMessageDialog(parent, getErrorText(), Language
                .getString("app.name.long", "LOGO!Soft Comfort"),
                JOptionPane.ERROR_MESSAGE);

    }

}
