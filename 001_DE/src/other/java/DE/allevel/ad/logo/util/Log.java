package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.comp.BorderPanelPane;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.help.CSH;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Process-wide singleton. Text goes to a lazily created text area, errors go to the static out
 * writer, and the attached border panel's icon blinks when new text arrives.
 */
public class Log implements ActionListener {

	// Print stream to write infos to (system out is default)
	public static PrintWriter out = new PrintWriter(System.out, true);

	private static Log fInstance = new Log();

	protected JTextArea fMessageArea = null;
	
	protected LogoComfort fEditor;
	
	private ImageIcon fAlternativeIcon;
	
	private BorderPanelPane.BorderPanel     fInfoBorderPanel;
	
	private int      fCounter;
	
	private ImageIcon fDefaultBorderIcon;
	
	private javax.swing.Timer      fTimer;

	// ----------------------------------------------------------------

	private Log() {}

	/**
	 * Print an error text and the stack trace of the exception to the current print stream.
	 *
	 * @param     exception    the exception to print
	 * @param     errorText    error text
	 */
	public static void error(Exception exception, String errorText) {
		// This goes to the out writer, not to the info window, so it follows any later
		// setOutputToFile.
		PrintWriter dest = getInstance().getDestination();
		dest.println("LOGOError: " + errorText);
		exception.printStackTrace(dest);
		dest.flush();
	}

	/**
	 * returns the current print stream
	 *
	 * @return    The destination value
	 */
	public PrintWriter getDestination() {
		return out;
	}

	/**
	 * returns the name of the current printing stream (like filename ....)
	 *
	 * @return    The destinationName value
	 */
	public String getDestinationName() {
		return "Systemoutput";
	}

	/**
	 * Gets the editor attribute of the Log object
	 *
	 * @return    The editor value
	 */
	protected LogoComfort getEditor() {
		return fEditor;
	}

	/**
	 * Gets the instance attribute of the Log object
	 *
	 * @return    The instance value
	 */
	public static Log getInstance() {
		return fInstance;
	}

	public JTextArea getMessageArea() {
		if (fMessageArea == null) {
			fMessageArea = new JTextArea();
			fMessageArea.setDragEnabled(true);
		}
		return fMessageArea;
	}

	/**
	 * Print string in the infoWindow.
	 *
	 * @param     text    infotext in a string.
	 */
	public static final void print(String text) {
		JTextArea msgArea = getInstance().getMessageArea();
		try {
			// If appending runs out of memory, the whole area is cleared and this text is dropped.
			msgArea.append(text);
		}
		catch (OutOfMemoryError e) {
	        msgArea.setText("");			
		}

		// Moving the caret to the end keeps the newest text scrolled into view.
		msgArea.setCaretPosition(msgArea.getDocument().getLength());
		getInstance().notifyUser();		
	}

	private void notifyUser() {
        // Blinking happens only once a border panel is attached by initBorderPanel. A notification
        // during a running sequence does not restart it.
        if (fInfoBorderPanel == null)
        	return;
        if (fTimer == null)
        	fTimer = new javax.swing.Timer(200, this);
		if (!fTimer.isRunning())
			fTimer.start();
	}

	//--------------------------------------------------------------------------
	//
	// Interface: ActionListener
	// 
	//--------------------------------------------------------------------------

	public void actionPerformed(ActionEvent event) {
		// Each tick comes 200 ms apart and swaps the border icon. A counter of -1 marks "idle,
		// start over". The field starts at 0, so the very first sequence begins in the alternating
		// branch. On reaching 19 the default icon is restored and the timer stops.
		if (fCounter == -1){
			// first blink !!!!
			fInfoBorderPanel.setImageIcon(getAlternativeBorderIcon());
			fCounter++;
		}else if (fCounter == 19) {
			// last blink !!!
			fInfoBorderPanel.setImageIcon(getDefaultBorderIcon());
			fCounter = -1;
			fTimer.stop();
		} else {
			// other blinks 
			if (fCounter % 2 == 0) 
				fInfoBorderPanel.setImageIcon(getAlternativeBorderIcon());
			else
				fInfoBorderPanel.setImageIcon(getDefaultBorderIcon());
			fCounter++;
		}
	}
	
	private ImageIcon getDefaultBorderIcon() {
	    if (fDefaultBorderIcon == null)
			fDefaultBorderIcon = Global.getIcon("New.gif");
		return fDefaultBorderIcon;
	}

	private ImageIcon getAlternativeBorderIcon() {
	    if (fAlternativeIcon == null)
			fAlternativeIcon = Global.getIcon("Editable.gif");
		return fAlternativeIcon;
	}

	/**
	 * Print string in the infoWindow and use it as key at the same time.
	 *
	 * @param     key    infotext in a string as a key.
	 */
	public static void print(String key, String defaultText) {
		print(Language.getString(key, defaultText));
	}


	/**
	 * Prints the given dictionary of key - > value pairs to the infoWindow.
	 * The key is translated, the value is printed via toString().
	 * 
	 * @param dict Dictionary of key -> value pairs to print
	 * 
	 */
	public void print(Dictionary dict) {

		String key;
		// Keys must be Strings and values non-null. Each translated key and its value go on
		// separate lines.
		for (Enumeration e = dict.keys(); e.hasMoreElements();) {
			key = (String) e.nextElement();
			println(Language.getString(key, key));
			println(dict.get(key).toString());
		}
	}

	/**
	 * Print string with linefeed in the infoWindow.
	 *
	 * @param     text    infotext in a string.
	 */
	public static final void println(String text) {
		print(text + "\n");
	}

	/**
	 * Print string with linefeed in the infoWindow and use it as key at the
	 * same time.
	 *
	 * @param     key    infotext in a string as a key.
	 */
	public static void println(String key, String defaultText) {
		println(Language.getString(key, defaultText));
	}

	/**
	 * Writes a start into the log and returns the text, which should be printed.
	 * used to print log text into a log file
	 * 
	 * @param String text  that should be printed
	 * @return String text
	 */
	public static String printStartSequence(String text) {

		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,  DateFormat.SHORT,  Language.getLocale());
		StringBuffer buffer	  = new StringBuffer(60);
		buffer.append("\n*** ").append(dateFormat.format(new Date())).append(" ");
		try {
			// Any null link in the chain to the file name is caught, and then the name is simply
			// left out.
			Editor editor = getInstance().getEditor();
			if (editor != null)
				buffer.append(editor.getView().getModel().getFile().getName());
		} catch (NullPointerException e) {
		}			
		buffer.append("\n*** ").append(text);			
		println(buffer.toString());
		return text;
	}

	/**
	 * Writes a start into the log and returns the text, which should be printed.
	 * used to print log text into a log file
	 * 
	 * @param String key	for the message
	 * @param String text  that should be printed
	 * @return String text
	 */
	public static String printStartSequence(String key,String text) {
		return printStartSequence(Language.getString(key, text));
	}

	/**
	 * Sets the editor attribute of the Log object
	 *
	 * @param     newEditor    The new editor value
	 */
	public void setEditor(LogoComfort newEditor) {
		fEditor = newEditor;
	}

	/**
	 * Creates a output-log into a file with the given file name.
	 *
	 * @param     fileName	name of the log file
	 */
	public void setOutputToFile(String fileName) {

		String[] arr = new String[1];
		arr[0] = fileName;

		try {
			// This replaces out for all later error() calls, while the confirmation below still
			// goes to the info window. A PrintWriter built this way has no auto-flush, so text
			// reaches the file only when flushed or closed.
			out = new PrintWriter(new FileWriter(fileName));
			String s = Language.getString("log.fileLogOn", "Write to Logfile " + fileName + " started.", arr);
			println(s);
		} catch (IOException e) {
			String errString = Language.getString("error.openFile", "ERROR: Opening file: " + fileName, arr);
			println(errString);
		}
	}

	/**
	 * Returns a description of the log and its output.
	 *
	 * @return    A string description of the Object
	 */
	public String toString() {
		return Language.getString("util.log.LogBook", "LogBook with Outputport") + getDestinationName();
	}

    /** 
     * Initializes/connects the given BorderPanel with the InfoWindow -instance
     *
     * @param	infoBorderPanel	BorderPanel for the Infowindow
     */
    
    public void initBorderPanel(BorderPanelPane.BorderPanel infoBorderPanel) {

        fInfoBorderPanel = infoBorderPanel;
		
		// Set the title of the Infowindow
            
		infoBorderPanel.setTitle(Language.getString("dialog.messageWindow.title", "Info window"));
        // Clear the panel so the shared message area's scroll pane is its only content.
        infoBorderPanel.removeAll();
		
		// Set the help for the InfoWindow
		CSH.setHelpIDString(infoBorderPanel, "window.Message");
		CSH.setHelpIDString(infoBorderPanel.getTitlePanel(), "window.Message");

        infoBorderPanel.add(new JScrollPane(getMessageArea()));
		infoBorderPanel.setImageIcon(Global.getIcon("New.gif"));


		JComponent toolbarPanel = infoBorderPanel.getToolbarPanel();

		
		JButton copyButton = new RolloverButton(Global.getIcon("Copy.gif"));
		copyButton.setToolTipText(Language.getString("infoWindow.copy"));
		copyButton.setMargin(new Insets(0, 0, 0, 0));
		toolbarPanel.add(copyButton);;
		
		copyButton.addActionListener(
			new ActionListener() {
			
				public void actionPerformed(ActionEvent ae){
					// With no selection, everything is selected and copied, and it stays selected
					// afterwards.
					String selection = getMessageArea().getSelectedText();
					if (selection == null || selection.equals(""))
						getMessageArea().selectAll();
					getMessageArea().copy();
				}
			}
		);

		JButton deleteButton = new RolloverButton(Global.getIcon("Clear.gif"));

		deleteButton.setToolTipText(Language.getString("infoWindow.clear"));
		deleteButton.setMargin(new Insets(0, 0, 0, 0));
		deleteButton.setVerticalAlignment(SwingConstants.CENTER);
		toolbarPanel.add(deleteButton);;
		
		deleteButton.addActionListener(
			new ActionListener() {
			
				public void actionPerformed(ActionEvent ae){
					getMessageArea().setText("");
				}
			}
		);
			
	
	infoBorderPanel.addBorderPanelListener(
		new BorderPanelPane.BorderPanelListener() {
			public void borderPanelClosed(BorderPanelPane.BorderPanel bp) {}
			public void borderPanelOpened(BorderPanelPane.BorderPanel bp) {}
			public void borderPanelMoved(BorderPanelPane.BorderPanel bp) {
				bp.getBorderPanelPane().requestFocus();
				bp.requestFocus();
			}
		}
	);
    
	}
}
