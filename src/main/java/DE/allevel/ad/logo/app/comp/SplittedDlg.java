package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.splitteddialog.SplittedDialogProperties;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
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

import javax.help.DefaultHelpBroker;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Parameter dialog which is separated in an input and a control area.<br>
 * The dialog can be cancled by pressing the ESC key.<br>
 * The dialog bounds are internally stored and restored.
 * @see ControlPanel
 */
public class SplittedDlg extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Default panel with the input fields
	 */
	protected JPanel inputPane;
	/**
	 * The input panel for a concrete input, will be added to the inputPane
	 */
	DataInputPanel fDataInputPanel;
	/**
	 * Panel with action buttons as Help, OK, Apply, ...
	 */
	ControlPanel fControlPanel;
	/**
	 * Default panel to add the control panel to
	 */
	JPanel controlPane;
	/**
	 * should the preferred size of the dialog considered during layout 
	 */
	private boolean fConsiderPreferedSize;

/**
 * Generates a splitted parameter dialog on the basis of a parent JFrame.
 * @param parent JFrame - Parent frame for this dialog.
 */
protected SplittedDlg(JFrame parent) {
	super(parent);
	initDialog();
}

/**
 * Generates a splitted parameter dialog on the basis of a parent JDialog.
 * @param parent JDialog - Parent dialog for this dialog.
 */
protected SplittedDlg(JDialog parent) {
	super(parent);
	initDialog();
}

/**
 * creates a modal splitted dialog
 * @param parent Window
 * @param panel DataInputPanel
 */
public static SplittedDlg create(Window parent, DataInputPanel panel) {
	if (parent == null) {
		parent = Application.getInstance().getWindow();
	}
	SplittedDlg splittedDlg = SplittedDlg.create(parent, true);
	splittedDlg.setDataInputPanel(panel);
	return splittedDlg;
}

/**
 * creates a modal splitted dialog
 * @param parent Window
 * @param panel DataInputPanel
 * @param controlMode int - Mask of the buttons that will be displayed in the control panel
 * @see ControlPanel#OK
 * @see ControlPanel#APPLY
 * @see ControlPanel#CANCEL
 * @see ControlPanel#HELP
 */
public static SplittedDlg create(Window parent, DataInputPanel panel, int controlMode) {

	// This already sets the data input panel. setControlPanel needs it set because it passes the
	// OK button to the panel.
	SplittedDlg splittedDlg = SplittedDlg.create(parent, panel);
	ControlPanel controlPanel = new ControlPanel(controlMode);
	splittedDlg.setControlPanel(controlPanel);
	splittedDlg.setDataInputPanel(panel);
	return splittedDlg;
}

/**
 * creates a not visible splitted dialog
 * @param parent Window
 * @param modal boolean - true = model dialog
 */
public static SplittedDlg create(Window parent, boolean modal) {
	SplittedDlg splittedDlg = null;
	if (parent instanceof JFrame) {
		splittedDlg = new SplittedDlg((JFrame) parent);
	}
	else {
		if (parent instanceof JDialog) {
			splittedDlg = new SplittedDlg((JDialog) parent);
		}
		else {
			// Any other window type, including a null from the application window, is rejected.
			throw new IllegalArgumentException("SplittedDialog can only created with a JFrame or" + "JDialog as parent component.");
		}
	}
	splittedDlg.setModal(modal);

	splittedDlg.setConsiderPreferedSize(false);

	return splittedDlg;
}

/**
 * Shuts down the dialog, thereby also hides the help window, in case it was activated by this dialog.
 */
public void close() {
	// hide the help window again
	try {
		DefaultHelpBroker helpBroker = LogoHelp.getHelpBroker();
		// The help window is hidden only if this dialog opened it. A ProgramException does not
		// stop the dialog from closing.
		if (helpBroker.isDisplayed() && LogoHelp.getInstance().getActivationWindow() == this) {
			helpBroker.setDisplayed(false);
		}
	}
	catch (ProgramException e) {
	}
	// store the bounds
	try {

		SplittedDialogProperties.getInstance().put(getBoundsID(), getBounds());
	}
	catch (NullPointerException e) {
	}
	if (getDataInputPanel() != null) {
		getDataInputPanel().closeEvent();
	}
	dispose();
}

/**
 * get the id used as SplittedDialogBounds identifier in the properties file
 * @return String
 */
private String getBoundsID() {
	return getDataInputPanel().getBoundsID();
}

/**
 * save the window bounds of all splitted dialogs since the application starts
 */
public static void saveValues() {
	SplittedDialogProperties.getInstance().saveValues();
}

/**
 * Closes the dialog, asking first whether changed values should be saved.
 */
public void closeDialogWithQuery() {
	// check the panel for unstored changes
	if (getDataInputPanel().checkChanged()) {
		// Requires a data input panel. It is asked only when checkChanged reports changes.
		LogoError error =
			new LogoError(
				this,
				"dialog.parameter.error.valueChanged",
				"Values have been changed. Do you want to save the changes?",
				JOptionPane.QUESTION_MESSAGE,
				LogoError.YES_NO);
		int result = error.display();

		// Result 2 stores the values. If the fields fail the check, the dialog is brought to the
		// front and stays open. Any other answer closes without storing.
		if (result == 2) {
			if (!getDataInputPanel().checkFieldContents()) {
				toFront();
				return;
			}
			getDataInputPanel().storeFieldContents();
		}
	}
	close();
}

/**
 * Invoked, when the dialog is closed.
 * @param event WindowEvent
 */
public void closePressed(WindowEvent event) {
	if (getControlPanel() != null) {
		// This is the same result value the ESC action sets. Closing by the window button never
		// asks about unsaved changes.
		getControlPanel().setResult(ControlPanel.CANCEL);
	}
	close();
}

/**
  * Returns the control pane containing the control panel.
 */
public JPanel getControlPane() {
	return controlPane;
}

/**
  * Returns the control panel of the dialog.
 */
public ControlPanel getControlPanel() {
	return fControlPanel;
}

/**
  * Returns the input panel
  */
public DataInputPanel getDataInputPanel() {
	return fDataInputPanel;
}

/**
 * Returns the input pane containing the input panel.
 */
public JPanel getInputPane() {
	return inputPane;
}

/**
 * gets the preferred size limited by the screen size
 * @return Dimension in pixels
 */
public Dimension getPreferredSize() {
	// Each dimension is capped by the default screen size: a preferred size of 2000x900 on a
	// 1920x1080 screen becomes 1920x900.
	Dimension preferredSize = super.getPreferredSize();
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	preferredSize.width = Math.min(preferredSize.width, screenSize.width);
	preferredSize.height = Math.min(preferredSize.height, screenSize.height);
	return preferredSize;
}

/**
  * Creates an initially not visible dialog with an input and control pane.
  */
private void initDialog() {
	
	// use a gridbaglayout so that the resize of the dialog can be performed more robust 
	GridBagLayout gridBagLayout = new GridBagLayout();
	getContentPane().setLayout(gridBagLayout);
	
	setVisible(false);
	setSize(288, 346);

	// create the input pane
	inputPane = new JPanel();
	// The null layout is replaced by a BorderLayout as soon as a data input panel is set.
	inputPane.setLayout(null);
	inputPane.setBounds(0, 0, 288, 345);

	// add the input pane to the dialog
	GridBagConstraints gbc = new GridBagConstraints();

	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weightx = 1;
	gbc.weighty = 1;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = new Insets(0, 0, 0, 0);
	gridBagLayout.setConstraints(inputPane, gbc);
	
	getContentPane().add(inputPane);

	// add the control pane to the dialog 
	controlPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 1, 1));
	controlPane.setBackground(RasterConstants.RASTER_CONTROL_BACKGROUND);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	// The control pane has no vertical weight, so all extra height goes to the input pane above
	// it.
	gbc.gridy = 2;
	gbc.anchor = GridBagConstraints.EAST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gridBagLayout.setConstraints(controlPane, gbc);
	getContentPane().add(controlPane);

	// close the dialog when the window close button is pressed
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent we) {
			SplittedDlg.this.closePressed(we);
		}
	});

	// register the action to close the dialog with a single keystroke,
	getRootPane().registerKeyboardAction(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			if (SplittedDlg.this.getControlPanel() != null) {
				SplittedDlg.this.getControlPanel().setResult(ControlPanel.CANCEL);
			}
			SplittedDlg.this.close();
		}
	}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

}

/**
 * disable the ESC key for cancel
 */
public void disableEscKey() {
	// Replaces the ESC binding with one that has no listener, so ESC no longer closes the dialog.
	getRootPane().registerKeyboardAction(null, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
}

/**
 * Sets the parameter dialog's button panel to panel.
 */
public void setControlPanel(ControlPanel controlPanel) {
	controlPanel.setSplittedDlg(this);
	getControlPane().add(controlPanel);
	fControlPanel = controlPanel;
	fControlPanel.setBackground(RasterConstants.RASTER_CONTROL_BACKGROUND);
	// Button 1 becomes the root pane's default button, so Enter triggers it. This requires a data
	// input panel to be set.
	if (controlPanel.getControlButton(ControlPanel.OK) != null) {
		JButton okButton = controlPanel.getControlButton(ControlPanel.OK);
		getRootPane().setDefaultButton(okButton);
		getDataInputPanel().setOkButton(okButton);
	}
}

/**
 * sets the splitted dialogs data panel to <code>dip</code>.
 */
public void setDataInputPanel(DataInputPanel dip) {
	// Only one data input panel is kept in the input pane. A previous one is removed first.
	if (fDataInputPanel != null) {
		getInputPane().remove(fDataInputPanel);
	}
	// use border layout to make the data input panel always fill the whole input pane
	getInputPane().setLayout(new BorderLayout());
	getInputPane().add(dip);
	fDataInputPanel = dip;
}

/**
 * Shows the dialog without centering it on the parent window.
 */
public void showNotCenterd() {
	// prepare and test the data input
	try {
		prepareDialog();
	}
	catch (ProgramException e) {
		// When loading fails, the dialog is not shown. A message appears only if the exception
		// carries user text.
		String s = e.getUser();
		if (s != null) {
			LogoError error = new LogoError(this, s);
			error.display();
		}
		return;
	}
	// set the bounds of the dialog
	setBounds(false);
	showDialog();
}

/**
 * Prepares the dialog.
 */
protected void prepareDialog() throws ProgramException {
	if (fDataInputPanel != null) {
		// The panel's title is used only if no title was set on the dialog.
		if (Util.isEmptyString(getTitle()))
			setTitle(fDataInputPanel.getTitle());
		setResizable(fDataInputPanel.isResizable());
		fDataInputPanel.setLabels();
		fDataInputPanel.loadFieldContents();
	}
}

/**
 * show the dialog
 */
protected void showDialog() {
	super.show();
}

/**
 * Shows the dialog.
 */
public void show() {
	// prepare and test the data input
	try {
		prepareDialog();
	}
	catch (ProgramException e) {
		String s = e.getUser();
		if (s != null) {
			LogoError error = new LogoError(getParent(), s);
			error.display();
		}
		return;
	}
	// set the bounds of the dialog
	setBounds(true);
	showDialog();
}

/**
 * set the bounds of the dialog
 * @param center boolean - true = center the dialog on the parent window
 */
public void setBounds(boolean center) {
	// restore the previous used bounds
	Rectangle bounds = null;
	if (getDataInputPanel() != null) {
		bounds = SplittedDialogProperties.getInstance().get(getBoundsID());
	}
	// Packing and centering happen only when there are no stored bounds and centering is
	// requested. Otherwise the current bounds are used, starting from the initial 288x346 size.
	if (bounds == null) {
		// make the dialog centered on its parent if no properties are found
		if (center) {
			pack();
			center();
		}
		// make the starting width a little bit larger to fit the controls
		bounds = SplittedDialogProperties.getInstance().scaleRectangle(1.05f, getBounds());
	}
	else {
		// When enabled, the current width and height are passed to Util.getLarger together with
		// the stored bounds, so a grown layout is not squeezed into old bounds.
		if (isConsiderPreferedSize()) {

			bounds = Util.getLarger(getWidth(), getHeight(), bounds);
		}
	}

	// make sure the bounds fits the screen,	
	Toolkit toolkit = Toolkit.getDefaultToolkit();

	// The screen whose configuration contains the top-left corner of the target bounds is the one
	// the dialog is fitted to.
	GraphicsConfiguration gc = getGC(bounds);

	Rectangle screenBounds = gc.getBounds();
	Insets insets = toolkit.getScreenInsets(gc);

	screenBounds.width -= insets.left + insets.right;
	screenBounds.height -= insets.bottom + insets.top;

	// Vertical fit: a dialog reaching below the usable screen area is moved up by the overlap.
	// With a usable height of 1040, y=800 and height=400 give an excess of 160, so y becomes 640.
	// If y is pushed to 0 and the height is still larger than the screen, the height is cut to the
	// usable height.
	int excessLength = (bounds.y + bounds.height) - (screenBounds.y + screenBounds.height);
	if (excessLength > 0) {
		bounds.y = Math.max(0, bounds.y - excessLength);
		if ((bounds.y == 0) && (bounds.height > screenBounds.height)) {
			bounds.height = screenBounds.height;
		}
	}

	// Horizontal fit, following the same rule as the vertical fit above.
	excessLength = (bounds.x + bounds.width) - (screenBounds.x + screenBounds.width);
	if (excessLength > 0) {
		bounds.x = Math.max(0, bounds.x - excessLength);
		if ((bounds.x == 0) && (bounds.width > screenBounds.width)) {
			bounds.width = screenBounds.width;
		}
	}

	// Finally, keep the top-left corner out of the inset areas (such as a taskbar) on the left and
	// top.
	final int left = screenBounds.x + insets.left; 
	if (bounds.x < left) {
		bounds.x = left;
	}
	final int top = screenBounds.y + insets.top; 
	if (bounds.y < top) {
		bounds.y = top;
	}

	// restore bounds
	setBounds(bounds);

}

/**
 * get the part of the graphic configuration, where the specified position lies.
 * @param bounds Rectangle
 * @return GraphicsConfiguration
 */
private GraphicsConfiguration getGC(Rectangle bounds) {

	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	GraphicsDevice[] gs = ge.getScreenDevices();

	for (GraphicsDevice gd : gs) {
		GraphicsConfiguration[] gcs = gd.getConfigurations();

		for (GraphicsConfiguration gc : gcs) {
			// Only the location is tested, so a dialog spanning two screens counts for the screen
			// holding its top-left corner. If no screen contains it, the parent's configuration is
			// used.
			if (gc.getBounds().contains(bounds.getLocation())) {
				return gc;
			}
		}
	}

	return getParent().getGraphicsConfiguration();
}

/**
 * Centers the dialog on the frame.
 */
public void center() {
	synchronized (this) {
		Rectangle bounds = getParent().getBounds();
		Rectangle abounds = getBounds();
		// Integer division halves the difference: a parent at x=100 that is 800 wide and a dialog
		// 300 wide give x=350. A dialog larger than its parent gets a smaller x or y than the
		// parent.
		setLocation(bounds.x + (bounds.width - abounds.width) / 2, bounds.y + (bounds.height - abounds.height) / 2);
	}
}

/**
 * remove the ini file
 */
public static void removeIniFile() {
	SplittedDialogProperties.getInstance().removeIniFile();
}

/**
 * @return boolean
 */
public boolean isConsiderPreferedSize() {
	return fConsiderPreferedSize;
}

/**
 * @param considerPreferedSize boolean - true = consider the preferred size, if it's larger than the previous stored size 
 */
public void setConsiderPreferedSize(boolean considerPreferedSize) {
	fConsiderPreferedSize = considerPreferedSize;
}

// set once the virtual bounds have been computed
private static boolean getVirtualBoundsFinished= false;

/**
 * returns the sizes of all available graphics devices
 * @return a rectangle with the virtual desktop size.
 */
public static Rectangle getVirtualBounds() {
	// Starts as an empty rectangle at (0,0), so the union always includes the origin. For screens
	// at (-1920,0) and (0,0), both 1920x1080, the result is (-1920,0) 3840x1080.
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
	getVirtualBoundsFinished = true;
	return virtualBounds;
}

/**
 * visibility of the seperation line between data input section and control;
 * has no effect
 * @param visible boolean
 */
public void setSeperatorVisible(boolean visible) {
}

}
