/*
 * Builds and shows a modal message dialog whose text comes from a language key with a default text
 * and optional format parameters, then turns the pressed button into a result code. Either a
 * preset button set (optionsType) or a caller-supplied label array (options) is used, and
 * customizedOptions records which one, so display() knows whether to return a constant or a raw
 * button index. setHelpKey and setTitle must be called before display() to take effect. The static
 * checkRepeatTransmission builds such a dialog for a failed transmission and turns the answer into
 * retry, abort or opening a port selection dialog.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.PortSelectionPanel;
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

public class LogoError {

    /**
     * Result codes returned by display() for preset button sets; they share values with the
     * option-type constants below but form a separate set.
     */
    public static final int OK_PRESSED = 0;
    public static final int CANCEL_PRESSED = 1;
    public static final int YES_PRESSED = 2;
    public static final int NO_PRESSED = 3;
    public static final int CLOSE_PRESSED = 4;
    
    /**
     * Preset button sets for optionsType; display() maps them to localized labels in the order
     * listed, for example YES_NO_CANCEL gives Yes, No, Cancel.
     */
    public static final int OK = 0;
    public static final int OK_CANCEL = 1;
    public static final int YES_NO = 2;
    public static final int YES_NO_CANCEL = 3;
    public static final int CANCEL = 4;

    /**
     * True when the options array supplies the labels, in which case display() returns the button
     * index instead of a result code.
     */
    protected boolean customizedOptions;
    
    protected Component parent;
    protected String errorTextKey;
    /**
     * Format parameters handed to Language.getString together with the key and default text; null
     * when none were given.
     */
    Object[] additionalInformation = null;
    protected String errorTextDefault;
    
    protected int messageType;
    protected int optionsType;
    protected String[] options;

	/**
	 * When non-null, display() appends a Help button bound to this help-system key.
	 */
	protected String fHelpKey = null;
    /**
     * Stays null until setTitle is called or display() derives a title, and a derived title is
     * kept for later display() calls.
     */
    private String fTitle;
    
    /**
     * Constructor for LogoError.
     */
    public LogoError(Component parent, String errorText) {
        // The single text serves as both lookup key and default text.
        this(parent, errorText, errorText, JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Constructor for LogoError.
     */
    public LogoError(Component parent, String errorTextKey, String errorTextDefault) {
        this(parent, errorTextKey, errorTextDefault, JOptionPane.ERROR_MESSAGE);
    }

    public LogoError(Component parent, String errorTextKey, String errorTextDefault, Object[] info, int messageType, 
                        String[] options) {
        this(parent, errorTextKey, errorTextDefault, messageType, options);
        // Assigned after delegating, because the delegated constructor does not touch
        // additionalInformation.
        additionalInformation = info;
    }

    public LogoError(Component parent, String errorTextKey, String errorTextDefault, Object[] info, int messageType, 
                        int optionsType) {
        this(parent, errorTextKey, errorTextDefault, messageType, optionsType);
        additionalInformation = info;
    }

    public LogoError(Component parent, String errorTextKey, String errorTextDefault, int messageType) {
        this(parent, errorTextKey, errorTextDefault, messageType, LogoError.OK);
    }

    public LogoError(Component parent, String errorTextKey, String errorTextDefault, int messageType, 
                        String[] options) {
            this.parent = parent;
            this.errorTextKey = errorTextKey;
            this.errorTextDefault = errorTextDefault;
            this.messageType = messageType;
            this.options = options;
            customizedOptions = true;
        }
    
    public LogoError(Component parent, String errorTextKey, String errorTextDefault, int messageType, 
                        int optionsType) {
            this.parent = parent;
            this.errorTextKey = errorTextKey;
            this.errorTextDefault = errorTextDefault;
            this.messageType = messageType;
            this.optionsType = optionsType;
            customizedOptions = false;
        }
    
    /**
     * A null parent makes display() use the active application surface as owner.
     */
    public LogoError(String errorText) {
        this(null, errorText, errorText);
    }

	/**
	 * ask the user to check the transmission
	 */
	public static final boolean checkRepeatTransmission(TransmissionFailedException tfe) {
		
		ApplicationSurface applicationWindow = Application.getInstance().getActiveApplicationSurface();
        boolean result = false;
        
        int tfeError = tfe.getError();
        
        LogoError dlg= null; 
        // Logs the failure before asking, so every failed transmission is recorded whatever the
        // user answers.
        Log.println(Language.getString("error.com.transmissionError",
                                            "Transmissionerror: %",DataTransfer.getErrorString(tfeError)));

		String[] optionString = new String[3];
		String[] shortOptionString = null;

		optionString[0] = Language.getString("dialog.error.yes", "Yes");
		optionString[1] = Language.getString("dialog.error.no", "No");
		optionString[2] = Language.getString("dialog.error.selectPortButton", "Select port...");
		
		shortOptionString = new String[2];
		// The two-entry copy keeps only Yes and No, for the fallback branch that offers no port
		// selection.
		System.arraycopy(optionString, 0, shortOptionString, 0, 2);

		// errors that call for checking device mode, cable and interface
		if ((tfeError == 254) || 
			(tfeError == 244) ||
			(tfeError == 255) ||
			(tfeError == 240)
		   ) {
			dlg = new LogoError(null, "error.com.checkModeYesNo",
								"Please check " +
								"\nDevice in correct mode" +
								"\nThe device PC-cable is connected." +
								"\nInterface is correct" +
								"\nTry again?",
								LogoError.YES_NO_CANCEL, optionString);		
		} else if (tfeError == 176) { //default port not exist
			// The configured port name, or COM2 when none is set, is passed as a message parameter
			// for the error.com.checkMode text.
			String portName = LogoProperties.instance().getProperty("port", "COM2");
			Object [] params = new Object [1];
			params[0] = portName;
			
			dlg = new LogoError(applicationWindow, "error.com.checkMode",
								"Port " +portName + " not available!",
								params,
								LogoError.YES_NO_CANCEL, optionString);		
		}else if (tfeError == 177) { //modem not available
			dlg = new LogoError(applicationWindow, "error.com.noModem",
								"Modem not available!\nRetry?",
								LogoError.YES_NO_CANCEL, optionString);	
		 } else if (!DataTransfer.getErrorString(tfeError).equals(Language.getString("error.com.unknown",""))) {
			// Taken when DataTransfer describes the code with text different from the localized
			// unknown-error string.
			dlg = new LogoError(applicationWindow, "none key",
								DataTransfer.getErrorString(tfeError)+"\nRetry?",
								LogoError.YES_NO_CANCEL, optionString);
		} else {
			// For an undescribed code the hex form is appended, for example 200 gives "Error code:
			// 0xC8".
			dlg = new LogoError(applicationWindow, "none key",
				 				Language.getString("error.com.transmissionFailedYesNo","") +
								". Error code: 0x" +
								Integer.toHexString(tfeError).toUpperCase(),
								LogoError.YES_NO_CANCEL, shortOptionString);
		}

		dlg.setHelpKey("dialog.error.TransmissionError");
		// With custom options display() returns the button index, or CLOSE_PRESSED (4) when the
		// dialog is closed without a choice.
		int answer = dlg.display();
		
		// customized options: the answer is the index of the chosen option
		if (answer == 0) result = true;
		else if (answer == 1) 
			Log.println("error.com.userAbort", "Transmission aborted by user");
		else {			
			// Reached for index 2 (Select port...) and also for 4, so closing the dialog opens the
			// port selection as well.
			SplittedDlg.create(Application.getInstance().getActiveApplicationSurface().getWindow()
							  ,new PortSelectionPanel(),
							  11
							  ).show();		
			result = false;
		}
		return result;
	}
    
    public int display() {
        String[] optionsStrings;
        // Preset option types become localized labels, and an unrecognised type falls back to a
        // single OK button.
        if(!customizedOptions) {
            switch(optionsType) {
                case LogoError.OK:
                    optionsStrings = new String[]{Language.getString("dialog.error.ok", "OK")};
                    break;
                case LogoError.OK_CANCEL:
                    optionsStrings = new String[]{Language.getString("dialog.error.ok", "OK"),
                                                    Language.getString("dialog.error.cancel", "Cancel")};
                    break;
                case LogoError.YES_NO:
                    optionsStrings = new String[]{Language.getString("dialog.error.yes", "Yes"),
                                                    Language.getString("dialog.error.no", "No")};
                    break;
                case LogoError.YES_NO_CANCEL:
                    optionsStrings = new String[]{Language.getString("dialog.error.yes", "Yes"),
                                                    Language.getString("dialog.error.no", "No"),
                                                    Language.getString("dialog.error.cancel", "Cancel")};
                    break;
                case LogoError.CANCEL:
                    optionsStrings = new String[]{Language.getString("dialog.error.cancel", "Cancel")};
                    break;
                default:
                    optionsStrings = new String[]{Language.getString("dialog.error.ok", "OK")};
            }
        } else {
            optionsStrings = options;
        }
        // Without a parent, the active application surface becomes the dialog owner.
        if(parent == null) {
            parent = new JFrame();
	        parent = Application.getInstance().getActiveApplicationSurface();
        }
        // The enclosing dialog, if any, supplies the fallback title and is brought back to front
        // after the message closes.
        JDialog parentDialog = (JDialog)SwingUtilities.getAncestorOfClass(JDialog.class, parent);
        // Title priority: an explicit setTitle value, then the enclosing dialog's title, then the
        // application surface's title.
        if(fTitle == null) {
        	if(parentDialog != null) {
	        	fTitle = parentDialog.getTitle();
		    } else {
	           	fTitle = Application.getInstance().getActiveApplicationSurface().getTitle();
		    }
        }
        
		// if help button is needed, add it as an Object
		Object[] buttons = new JButton[optionsStrings.length];
		// The Help button is appended last as a component, so the indexes of the text options are
		// unchanged.
		if (fHelpKey != null) {
			Object[] s = new Object[optionsStrings.length+1];
			System.arraycopy(optionsStrings, 0, s, 0, optionsStrings.length);
			s[s.length - 1] = new JButton(Language.getString("global.help", "Help"));
			buttons = s;
		} else {
			buttons = optionsStrings;
		}
		
        // Passing an explicit options array makes the pane show those buttons and store the chosen
        // label as its value.
        JOptionPane pane = new JOptionPane(getErrorText(), messageType,
                                   JOptionPane.DEFAULT_OPTION, null,
                                   buttons);
        // set the help system, if needed
        if (fHelpKey != null) {
        	try {
		        // The Help button sits at the last index, and it is disabled when the help system
		        // throws ProgramException.
		        LogoHelp.getHelpBroker().enableHelpOnButton((JButton)buttons[buttons.length - 1], 
															fHelpKey,
															LogoHelp.getHelpSet());
        	} catch (ProgramException e) {
				((JButton)buttons[buttons.length - 1]).setEnabled(false);
			}
		}

        // createDialog returns a modal dialog, so the later show() blocks until the user answers
        // or closes it.
        JDialog dialog = pane.createDialog(parent, parent.getName());
        // center on screen if no valid parent is found
        if(parent == null || parent.isVisible() == false) {
            dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            dialog.setTitle(fTitle);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension frameSize = dialog.getSize();
            // Centers the dialog, e.g. a 1280x1024 screen and a 400x200 dialog give location (440,
            // 412).
            dialog.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
            dialog.show();
        } else {
        	dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            dialog.setTitle(fTitle);
            dialog.show();
        }
        
		// give focus to parent Dialog again
        if(parentDialog != null) parentDialog.toFront();
        
        // The value is null when the window is closed without pressing any button.
        if(pane.getValue() == null) {
            return LogoError.CLOSE_PRESSED;
        }
        
        int rw = 0;
        // Finds the index of the chosen label, where duplicate labels resolve to the last match
        // and a value matching no label leaves 0.
        for(int i = 0; i < optionsStrings.length; i++) {
             if(optionsStrings[i].equals(pane.getValue())) {
                 rw = i;
             }
        }
        
        if(customizedOptions) {
            return rw;
        }
        
        // For example, YES_NO_CANCEL with the third button (rw 2) returns CANCEL_PRESSED.
        if(optionsType == LogoError.OK && rw == 0) {
            return LogoError.OK_PRESSED;
        }
        if(optionsType == LogoError.OK_CANCEL && rw == 0) {
            return LogoError.OK_PRESSED;
        }
        if(optionsType == LogoError.OK_CANCEL && rw == 1) {
            return LogoError.CANCEL_PRESSED;
        }
        if(optionsType == LogoError.YES_NO && rw == 0) {
            return LogoError.YES_PRESSED;
        }
        if(optionsType == LogoError.YES_NO && rw == 1) {
            return LogoError.NO_PRESSED;
        }
        if(optionsType == LogoError.YES_NO_CANCEL && rw == 2) {
            return LogoError.CANCEL_PRESSED;
        }
        if(optionsType == LogoError.YES_NO_CANCEL && rw == 0) {
            return LogoError.YES_PRESSED;
        }
        if(optionsType == LogoError.YES_NO_CANCEL && rw == 1) {
            return LogoError.NO_PRESSED;
        }
        
        // Also reached for the CANCEL type and for unrecognised types, so their single button
        // yields CANCEL_PRESSED.
        return LogoError.CANCEL_PRESSED;
    }
    
    /**
     * Returns the errorText.
     * @return String
     */
    public String getErrorText() {
        // The key, default text and parameters are resolved together at display time, so later
        // setAdditionalInformation calls still take effect.
        return Language.getString(errorTextKey, errorTextDefault, additionalInformation);
    }
    
    /**
     * Sets an additional parameter, that is used to generate the string for 
     * internationalization. 
     */
    public final void setAdditionalInformation(Object obj) {
        // Replaces any earlier parameters with a one-element array.
        Object[] arr = new Object[1];
        arr[0] = obj;
        additionalInformation = arr;
    }

	/**
	 * Sets the helpKey.
	 * @param newHelpKey The helpKey to set
	 */
	public void setHelpKey(String newHelpKey) {
		fHelpKey = newHelpKey;
	}
    
	/**
	 * @param newTitle
	 */
	public void setTitle(String newTitle) {
		fTitle = newTitle;
	}

}
