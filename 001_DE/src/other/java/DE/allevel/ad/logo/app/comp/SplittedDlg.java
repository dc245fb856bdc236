package DE.allevel.ad.logo.app.comp;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.pdraw.app.LogoHelp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.help.DefaultHelpBroker;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
	Splitted Dialog: A modal dialog which is divides in two parts. In the upper part
	a list of entered values is shown, in the lower part control buttons.
*/
public class SplittedDlg extends JDialog {
	private static final long serialVersionUID = 1L;

	protected JPanel inputPane;
	DataInputPanel fDataInputPanel;
	ControlPanel fControlPanel;
	JPanel controlPane;	  				// Buttons ok, apply, close, help
	/**
	 * Maps a dialog's bounds ID (from its data input panel) to the bounds it had when last closed.
	 * It is shared by all dialogs, filled by close() and loadValues(), and written out by
	 * saveValues(). Keys read back from the file are always Strings.
	 */
	protected static HashMap cBoundsDict = new HashMap();
	static {
		// load bounds dictionary
		LogoProperties logoProperties = LogoProperties.instance();
		// Stored bounds are loaded only when this property is set (default false). If the file is
		// missing, the map starts empty.
		if (logoProperties.getBooleanProperty("app.rememberDialogBounds",false)) {
			if (new File(getIniFileName()).exists()) loadValues();
		}
	}
	private boolean fConsiderPreferedSize;
	
/**
 * Path is user.home (or "C:" if unset) + "/." + application file name + major + "." + minor +
 * "/DialogValue.dat". For example, version 6.2 gives ".../.<name>6.2/DialogValue.dat", so each
 * major.minor version keeps its own file.
 */
private static String getIniFileName() {
	Version version = Version.getCurrentVersion();
	StringBuffer buffer = new StringBuffer(System.getProperty("user.home", "C:"))
    	.append("/.")
    	.append(version.getApplicationFileName())
    	.append(version.getMajorVersion())
    	.append(".")
    	.append(version.getMinorVersion())
    	.append("/DialogValue.dat");
	return buffer.toString();
}
protected SplittedDlg(JFrame parent) {
	super(parent);
	initDialog();
}

protected SplittedDlg(JDialog parent) {
	super(parent);
	initDialog();
}
/**
 * A null parent falls back to the application window. The dialog is always modal.
 */
public static SplittedDlg create(Window parent, DataInputPanel panel) {
	// create a dialog which does not have its own data input panel ...
	if (parent == null)
		parent = Application.getInstance().getWindow();
	SplittedDlg splitdlg = create(parent, true);
	// ... instead we set an input panel
	splitdlg.setDataInputPanel(panel);
	return splitdlg;
}
/**
 * setControlPanel needs a data input panel already set when the control panel has an OK button.
 * create(parent, panel) sets it before this call.
 */
public static SplittedDlg create(Window parent, DataInputPanel panel, int controlMode) {
	SplittedDlg splitdlg = create(parent, panel);
	ControlPanel controlPanel = new ControlPanel(controlMode);
	splitdlg.setControlPanel(controlPanel);
	splitdlg.setDataInputPanel(panel);
	return splitdlg;
}
/**
 * Only JFrame or JDialog parents are accepted. Any other parent, including null, throws
 * IllegalArgumentException.
 */
public static SplittedDlg create(Window parent, boolean modal) {
	SplittedDlg splitdlg = null;
	if (parent instanceof JFrame) {
	 	splitdlg = new SplittedDlg((JFrame)parent);
	} else if (parent instanceof JDialog) {
		splitdlg = new SplittedDlg((JDialog)parent);
	} else {
		throw new IllegalArgumentException("SplittedDialog can only created with a JFrame or"
															+ "JDialog as parent component.");
	}
	splitdlg.setModal(modal);
	splitdlg.setConsiderPreferedSize(false);
	return splitdlg;
}
/**
 * Bounds are stored and the panel's closeEvent runs before dispose(). If help is showing, it is
 * re-attached to the parent window.
 */
public void close() {
	try {
		DefaultHelpBroker helpBroker = LogoHelp.getHelpBroker();
		if (helpBroker.isDisplayed()) {
			helpBroker.setActivationWindow((Window)getParent());
			if (isModal()) {
				helpBroker.setDisplayed(true);
			}
		}
	} catch (ProgramException e) {
		// ignore help exception
	}
	try {
		// getBoundsID() throws NullPointerException when no data input panel is set. Swallowing it
		// lets the dialog still close.
		cBoundsDict.put(getBoundsID(), getBounds());
	} catch (NullPointerException e) {
		// ignore if bounds cannot be stored
	}
	// close datainputpanel
	if (getDataInputPanel() != null)
		getDataInputPanel().closeEvent();

	dispose();
}
private String getBoundsID() {
	return getDataInputPanel().getBoundsID();
}
/**
 * File format is an int count, then for each entry a key string and x, y, width, height as
 * doubles. loadValues() reads it back in the same order. Any failure is ignored silently.
 */
public static void saveValues() {
	try {
		FileOutputStream outStream = new FileOutputStream(getIniFileName());
		StorableOutput storable = new StorableOutput(outStream);
		Iterator iter = cBoundsDict.entrySet().iterator();
		storable.writeInt(cBoundsDict.size());
		while (iter.hasNext()) {
			Map.Entry element = (Map.Entry)iter.next();
			Object key = element.getKey();
			// Class keys are written by class name, so after a reload they come back as String
			// keys.
			if (key instanceof String) storable.writeString((String)key);
			else storable.writeString(((Class)key).getName());
			// values here are rectangles
			storable.writeDouble(((Rectangle)element.getValue()).getX());
			storable.writeDouble(((Rectangle)element.getValue()).getY());
			storable.writeDouble(((Rectangle)element.getValue()).getWidth());
			storable.writeDouble(((Rectangle)element.getValue()).getHeight());
 		}
		storable.close();
	} catch(Exception e) {
		/* ignore if values are not stored */
	}
}
/**
 * Doubles are truncated to int. On an error the message is printed, and entries read before the
 * failure stay in the map.
 */
public static void loadValues() {
	try {
		FileInputStream inStream = new FileInputStream(getIniFileName());
		StorableInput storable = new StorableInput(inStream);
		int size = storable.readInt();
		while (size-- > 0) {
			String key = storable.readString();
			Rectangle rect = new Rectangle((int)storable.readDouble(), 
			  			   						   (int)storable.readDouble(),
			  				    			   (int)storable.readDouble(),
			  				    			   (int)storable.readDouble());
												 
			cBoundsDict.put(key, rect);
		}
		inStream.close();
	}
	catch (Exception e) {
	 	System.out.print("SplittedDlg.loadValues(): ");
		System.out.println(e); 
	}
}
/**
	The dialog is closed either by pressing the cancel button, the windows manager 
	close function or the esc key from the keyboard.
	If data in the dialog has changed, the user is asked, if he wants to keep the 
	changes. If he acknowledges this requests, the data is checked for validity:
	Only if the data is valid, the dialog is closed; otherwise the content of error
	fields is marked and the dialog remains open.
*/
public void closeDialogWithQuery() {
	// Only answer 2 validates and stores the values. Any other answer closes the dialog without
	// storing.
	if (getDataInputPanel().checkChanged()) {
		int response = new LogoError(this, "dialog.parameter.error.valueChanged", 
   		"Values have been changed. Do you want to save the changes?",
   		3, 2).display();
    	if (response == 2)	{
    		// Returning before close() keeps the dialog open with the invalid field marked.
    		if (!getDataInputPanel().checkFieldContents()) {
    			// if data is invalid, put dialog again to the front; field is marked by checkFieldContents
    			toFront();
    			return;  // dialog must not be closed
    		}
    		// save changed values in application data structure
    		getDataInputPanel().storeFieldContents();
		}
	}
	close();
}
/**
 * Result 2 is set before close(), the same as the Esc key action.
 */
public void closePressed(WindowEvent event) {
	if (getControlPanel() != null)
		getControlPanel().setResult(2);
	close();
}
public JPanel getControlPane() {
	return controlPane;
}
public ControlPanel getControlPanel() {
	return fControlPanel;
}
public DataInputPanel getDataInputPanel() {
	return fDataInputPanel;
}
public JPanel getInputPane() {
	return inputPane;
}
/**
	We refuse to have dialogs with a size larger than the size of the screen.
*/
@Override
public Dimension getPreferredSize() {
	// Each dimension is clamped on its own to the default screen size. For example, 1400x900 on a
	// 1280x1024 screen gives 1280x900.
	Dimension preferredSize = super.getPreferredSize();
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	preferredSize.width = Math.min(preferredSize.width, screenSize.width);
	preferredSize.height = Math.min(preferredSize.height, screenSize.height);
	return preferredSize;
}
/**
 * Layout is a single column: row 0 is the input pane and takes all extra space, row 1 is the
 * separator, row 2 holds the buttons anchored east without stretching.
 */
private void initDialog() {
	GridBagLayout gridBagLayout = new GridBagLayout();
	getContentPane().setLayout(gridBagLayout);
	GridBagConstraints gbc;

	setVisible(false);
	setSize(288, 346);

	/* Upper area: inputPane */
	inputPane = new JPanel();
	// setDataInputPanel() replaces this null layout with a BorderLayout.
	inputPane.setLayout(null);
	inputPane.setBounds(0, 0, 288, 345);

	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = new Insets(5, 5, 5, 5);
	((GridBagLayout) getContentPane().getLayout()).setConstraints(inputPane, gbc);

	getContentPane().add(inputPane);

	/* Divider between top and the bottom area: sep */
	final JSeparator separator = new JSeparator();
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.anchor = GridBagConstraints.EAST;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = new Insets(0, 0, 0, 0);

	getContentPane().add(separator, gbc);

	/* Lower area: contains the control buttons */
	controlPane = new JPanel(new FlowLayout(FlowLayout.LEADING, 1, 1));

	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.anchor = GridBagConstraints.EAST;
	gbc.fill = GridBagConstraints.NONE;
	((GridBagLayout) getContentPane().getLayout()).setConstraints(controlPane, gbc);

	getContentPane().add(controlPane);

	// The window manager's close goes through closePressed(), so the result is set and the bounds
	// are stored as for the other close paths.
	addWindowListener(new WindowAdapter() {
		@Override
		public void windowClosing(WindowEvent we) {
			closePressed(we);
		}
	});

	/* Register esc key */
	getRootPane().registerKeyboardAction(
		new ActionListener(){
			// Esc acts like closing the window: result 2, then close().
			public void actionPerformed(ActionEvent ae){
				if (getControlPanel() != null) {
					getControlPanel().setResult(2);
				}
				close();
			}
		},
		KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
		JComponent.WHEN_IN_FOCUSED_WINDOW
	);
}
/**
 * Registering a null action for Escape replaces the close action set up in initDialog().
 */
public void disableEscKey() {
	getRootPane().registerKeyboardAction(
		null,
		KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
		JComponent.WHEN_IN_FOCUSED_WINDOW
	);
}
/**
 * Button 1 becomes the root pane's default button (Enter) and is handed to the data input panel.
 */
public void setControlPanel(ControlPanel controlPanel) {
	controlPanel.setSplittedDlg(this);
	getControlPane().add(controlPanel);
	fControlPanel = controlPanel;
	// make ok default button
	if (controlPanel.getControlButton(1) != null) {
		JButton okButton = controlPanel.getControlButton(1);
		getRootPane().setDefaultButton(okButton);
		getDataInputPanel().setOkButton(okButton);
	}
}
/**
 * Any previous panel is removed first, so the input pane holds at most one data input panel.
 */
public void setDataInputPanel(DataInputPanel dip) {
	if (fDataInputPanel != null) {
		// remove old data input panel
		getInputPane().remove(fDataInputPanel);
	}
	getInputPane().setLayout(new BorderLayout());
	getInputPane().add(dip);
	fDataInputPanel = dip;
}
/**
 * Same as show(), but the dialog is not centered when no stored bounds exist. If preparation
 * fails, the user message is shown (if any) and the dialog stays hidden.
 */
public void showNotCenterd() {
	try {	
		prepareDialog();
	} catch (ProgramException e) {
		String s = e.getUser();
		if (s != null)
			new LogoError(this, s).display();
		return;
	}
	
	setBounds(false);
	showDialog();
}
protected void prepareDialog() throws ProgramException {
	if (fDataInputPanel != null) {
		// dialog title is given by data input panel, if not set by user using setTitle
		if (getTitle() == null || getTitle().length() == 0)
			setTitle(fDataInputPanel.getTitle());
		setResizable(fDataInputPanel.isResizable());
	
		fDataInputPanel.setLabels();
		fDataInputPanel.loadFieldContents();
	}
}
/**
 * super.show() bypasses the overridden show(), so preparation and positioning are not run a second
 * time.
 */
protected void showDialog() {
	super.show();
}
@Override
public void show() {	
	try {
		prepareDialog();
	} catch (ProgramException e) {
		String s = e.getUser();
		if (s != null)
			new LogoError(getParent(), s).display();
		return;
	}
	
	setBounds(true);
	showDialog();
}
/**
 * The position of the dialog is determined as follows:
 *  - if last stored bounds are available, they are used
 *  - else bounds are set by pack() and if asked centerd over parent.
 * 
 * If the dialog is larger than the screen, its size is reduced.
 * 
 * In a last step the dialog is moved in the visible screen area.
 */
public void setBounds(boolean center) {
	// Order matters: pack() first so the packed size is known, then stored bounds override it,
	// then the result is pushed into the visible area. Example: visible height 984 (1024 minus a
	// 40 bottom inset), y 900, height 300 gives excess 216, so y becomes 684. With y 0 and height
	// 1100, y stays 0 and height is cut to 984.
	Rectangle bounds = null;

	// set preferred size of dialog
	pack();

	if (getDataInputPanel() != null)
		bounds = (Rectangle)cBoundsDict.get(getBoundsID());

	if (bounds == null) {
		if (center)
			center();
		bounds = getBounds();
	} else if (fConsiderPreferedSize) {
		// consider prefered size of dialog, if bounds when last closed are
		// smaller than the prefered size ...
		bounds = Util.getLarger(getWidth(), getHeight(), bounds);
	}

	Toolkit toolkit  = Toolkit.getDefaultToolkit();
	Rectangle screenBounds = getVirtualBounds();
	// Insets come from the parent's screen only, but they are subtracted from the combined bounds
	// of all monitors.
	Insets insets = toolkit.getScreenInsets(getParent().getGraphicsConfiguration());

	// We only want to fetch the visible screen area: reduce bounds by the insets
	screenBounds.width -= insets.left + insets.right;
	screenBounds.height -= insets.bottom + insets.top;
	// Compared against the visible height as if the screen started at y 0. The horizontal check
	// below does the same with x 0.
	int excessLength = bounds.y 
						+ bounds.height
						- screenBounds.height;
	if (excessLength > 0) {
		// 1. bounds moved up if it has a position below the top of visible screen
		bounds.y = Math.max(0, bounds.y - excessLength);
		if (bounds.y == 0) {
			// 2. now the position of bounds could be <= 0 (top line at top position of screen)
			if (bounds.height > screenBounds.height)
				bounds.height = screenBounds.height; // ... now the bottom line could be out of the strict visible range
		}
	}
	excessLength = bounds.x 
					+ bounds.width
					- screenBounds.width;
	if (excessLength > 0) {
		// 1. bounds moved left if it extends past the right side of visible screen
		bounds.x = Math.max(0, bounds.x - excessLength);
		if (bounds.x == 0) {
			// 2. now the position of bounds could be <= 0 (left side at position 0 of screen)
			if (bounds.width > screenBounds.width)
				bounds.width = screenBounds.width;  // set width to max visible screen width
		}
	}
	// check upper left side of bounds (it may be out of visible screen area for insets > 0
	if (bounds.x < insets.left)
		bounds.x = insets.left;
	if (bounds.y < insets.top)
		bounds.y = insets.top;
	setBounds(bounds);
}
/**
 * Places the dialog over the parent's center, clamped to at least 0. Example: parent (100,100)
 * 800x600 and dialog 300x200 gives (350,300).
 */
public void center() {
	synchronized(this) {
		Rectangle bounds = getParent().getBounds();
		Rectangle abounds = getBounds();
		setLocation(Math.max(0,bounds.x + (bounds.width - abounds.width) / 2),
				Math.max(0, bounds.y + (bounds.height - abounds.height) / 2));
	}
}
/**
 * Only the file is deleted. The in-memory bounds stay, so a later saveValues() writes the file
 * again.
 */
public static void removeIniFile() {
	File file = new File(getIniFileName());
	if (file.exists())
		file.delete();
}
public boolean isConsiderPreferedSize() {
	return fConsiderPreferedSize;
}
public void setConsiderPreferedSize(boolean considerPreferedSize) {
	fConsiderPreferedSize = considerPreferedSize;
}
/**
 * returns rectangle spanned by all multiple monitors.
 */
public static Rectangle getVirtualBounds(){
    // The empty start rectangle at 0,0 keeps the origin in the union. Example: monitors
    // (0,0,1920,1080) and (1920,0,1280,1024) give (0,0,3200,1080).
    Rectangle virtualBounds = new Rectangle();
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] gs = ge.getScreenDevices();
    for (int j = 0; j < gs.length; j++) { 
        GraphicsDevice gd = gs[j];
        GraphicsConfiguration[] gc = gd.getConfigurations();
        for (int i=0; i < gc.length; i++) {
            virtualBounds = virtualBounds.union(gc[i].getBounds());
        }
    }
    return virtualBounds;
}
}
/* end of file */
