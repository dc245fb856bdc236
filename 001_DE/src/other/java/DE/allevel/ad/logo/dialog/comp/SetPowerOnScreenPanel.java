/*
 * Edits a four-line power-on screen held in a device memory block and moves it to and from the
 * connected hardware. A Memory buffer, fLines and fCharSet are shared by all three buttons. Read
 * uploads the buffer, takes the character-set key from byte 0 and decodes each line from its
 * 16-byte slot into fLines. Write copies the display model into fLines and then into the buffer
 * before downloading it. Clear puts 0xFF into byte 0, empties the display and downloads. Choosing
 * a character set rebuilds fLines and the display model, which discards the current screen
 * content.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.LogoDisplay;
import DE.allevel.ad.logo.dialog.comp.display.OneCharacterCellEditor;
import DE.allevel.ad.logo.dialog.comp.display.PowerOnScreenDisplayModel;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.PowerOnScreenLine;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SetPowerOnScreenPanel extends DataInputPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JButton ivjReadBtn = null;

	private JButton ivjWriteBtn = null;

	private JButton ivjClearBtn = null;

	private BorderJPanel ivjDisplayPanelBorder = null;

	/**
	 * Created by getLogoDisplay through getTD_Screen; initialize calls setDragEnabled on it
	 * directly, so the panel must be built before that point or the call meets null.
	 */
	private LogoDisplay fLogoDisplay = null;
	private JComboBox fMessageLang1 = null;
	
	protected static final String POWER_ON_SCREEN = "Power on screen."; //$NON-NLS-1$
	protected static final int START_ADDRESS = 0x43AC; 
	
	/**
	 * Byte 0 holds the character-set key and the four lines follow from offset 1; 0x41 is 65,
	 * which equals one key byte plus four lines of 16.
	 */
	Memory fMemory = null;
	private MessageGlobalInfo fMessageGlobalInfo = null;

	/**
	 * Key as mapped by MessageGlobalInfo.getCharSetKey and getCharSetName; it starts at 1 and
	 * later follows the combo box selection.
	 */
	protected int fCharSet = 1;
	/**
	 * Reassigned by each getNewModel call and passed to the model built there; read and write
	 * reach the shown lines only through this field, so it must not be replaced apart from the
	 * model.
	 */
	protected PowerOnScreenLine[] fLines;

	/**
	 * The three tests are independent; a given event source matches at most one button.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == getWriteBtn())
			actionPerformed_WriteButton();
		if (e.getSource() == getReadBtn())
			actionPerformed_ReadButton();
		if (e.getSource() == getClearBtn())
			actionPerformed_ClearButton();

	}

	public SetPowerOnScreenPanel() {
		super();
		initialize();
	}

	/**
	 * initialize the connections
	 */
	private void initialize() {
		try {
			setName(Language.getString("dialog.powerOnScreen.title", "Set LOGO! TD Power-on screen")); //$NON-NLS-1$ //$NON-NLS-2$
			// With no layout manager, each child is placed by its own setBounds call.
			setLayout(null);
			setSize(getPreferredSize());

			fMemory = new Memory(POWER_ON_SCREEN, START_ADDRESS, 0x01, 0x41);
			
			// getTD_Screen also creates fLogoDisplay and the combo box, so it must run before the
			// listener and drag setup below.
			add(getTD_Screen(), getTD_Screen().getName());
			add(getReadBtn(), getReadBtn().getName());
			add(getWriteBtn(), getWriteBtn().getName());
			add(getClearBtn(), getClearBtn().getName());
		} catch (java.lang.Throwable exc) {
			handleException(exc);
		}
		getWriteBtn().addActionListener(this);
		getReadBtn().addActionListener(this);
		getClearBtn().addActionListener(this);
		fLogoDisplay.setDragEnabled(true);
		fLogoDisplay.setDropEnabled(true);
	}

	/**
	 * Display Panel created.
	 * 
	 * @return java.awt.Component - the panel with the power-on screen display
	 */
	private java.awt.Component getTD_Screen() {
		if (ivjDisplayPanelBorder == null) {
			try {

				/* Create a initial panel */
				ivjDisplayPanelBorder = new BorderJPanel();
				ivjDisplayPanelBorder.setLayout(new BoxLayout(ivjDisplayPanelBorder, BoxLayout.Y_AXIS));
				ivjDisplayPanelBorder.setName("DatePanelBorder"); //$NON-NLS-1$
				ivjDisplayPanelBorder.add(getLogoDisplay());
				ivjDisplayPanelBorder.add(new JLabel(" ")); //$NON-NLS-1$

				ivjDisplayPanelBorder.add(getCharSetPanel());

				// The border panel sits at (80, 15) and adds 20 px of width and 50 px of height to
				// the display, leaving room for the blank label and the character-set row.
				ivjDisplayPanelBorder.setBounds(80, 15, getLogoDisplay()
						.getWidth()
						+ 20, getLogoDisplay().getHeight() + 50);

			} catch (java.lang.Throwable exc) {
				handleException(exc);
			}
		}
		return ivjDisplayPanelBorder;
	}

	private JPanel getCharSetPanel() {
		// available character sets editor
		JPanel charSetPanel = new JPanel();
		charSetPanel.setLayout(new BoxLayout(charSetPanel, BoxLayout.X_AXIS));

		JLabel label = new JLabel();
		label.setText("Character Set: "); //$NON-NLS-1$

		fMessageLang1 = new JComboBox(getMessageGlobalInfo()
				.getCharSetListAvailable());

		fMessageLang1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// A new model is built for the chosen set, so anything typed before the change is
				// dropped; byte 0 of the buffer is updated to match.
				fCharSet = MessageGlobalInfo.getCharSetKey(fMessageLang1
						.getSelectedItem().toString());
				getLogoDisplay().setModel(getNewModel());
				System.out.println("charset: " + fCharSet); //$NON-NLS-1$
				fMemory.put(0, 0, fCharSet);
			}
		});

		// Preselects the name of the current fCharSet, which is 1 on first build.
		fMessageLang1.setSelectedItem(MessageGlobalInfo.getCharSetName(fCharSet));

		charSetPanel.add(label);
		charSetPanel.add(fMessageLang1);

		return charSetPanel;
	}

	/**
	 * The display for the Panel created.
	 * 
	 * @return LogoDisplay - display for the power-on screen
	 */
	private LogoDisplay getLogoDisplay() {
		if (fLogoDisplay == null) {
			fLogoDisplay = new LogoDisplay();
			fLogoDisplay.setModel(getNewModel());
			// Cells take a single character each through this editor.
			fLogoDisplay.setDefaultCellEditor(new OneCharacterCellEditor());
		}

		return fLogoDisplay;
	}

	private DisplayModel getNewModel() {
		// Four fresh lines in the current character set; they become both fLines and the backing
		// of the new model.
		fLines = new PowerOnScreenLine[4];
		for (int i = 0; i < fLines.length; i++) {
			fLines[i] = new PowerOnScreenLine(fCharSet);
		}
		DisplayModel model = new PowerOnScreenDisplayModel(fLines, fCharSet);
		return model;
	}

	/**
	 * Return the ReadBtn property value.
	 * 
	 * @return javax.swing.JButton - the read button
	 */
	private JButton getReadBtn() {
		if (ivjReadBtn == null) {
			try {
				ivjReadBtn = new JButton();
				ivjReadBtn.setName("ReadBtn"); //$NON-NLS-1$
				// Placeholder text; setLabels replaces it with the localized label.
				ivjReadBtn.setText("unknown"); //$NON-NLS-1$
				ivjReadBtn.setMaximumSize(new java.awt.Dimension(69, 25));
				ivjReadBtn.setActionCommand("Read"); //$NON-NLS-1$
				// Buttons sit at x 12, 131 and 250, each 107 px wide, so the last ends at 357
				// inside the preferred width of 370.
				ivjReadBtn.setBounds(12, 227, 107, 25);
				ivjReadBtn.setMinimumSize(new java.awt.Dimension(69, 25));
			} catch (java.lang.Throwable exc) {
				handleException(exc);
			}
		}
		return ivjReadBtn;
	}

	/**
	 * Return the WriteBtn property value.
	 * 
	 * @return javax.swing.JButton - write button
	 */
	private JButton getWriteBtn() {
		if (ivjWriteBtn == null) {
			try {
				ivjWriteBtn = new JButton();
				ivjWriteBtn.setName("WriteBtn"); //$NON-NLS-1$
				ivjWriteBtn.setText("unknown"); //$NON-NLS-1$
				ivjWriteBtn.setMaximumSize(new java.awt.Dimension(93, 25));
				ivjWriteBtn.setActionCommand("Write"); //$NON-NLS-1$
				ivjWriteBtn.setBounds(131, 227, 107, 25);
				ivjWriteBtn.setMinimumSize(new java.awt.Dimension(93, 25));
			} catch (java.lang.Throwable exc) {
				handleException(exc);
			}
		}
		return ivjWriteBtn;
	}

	/**
	 * Return the ClearBtn property value.
	 * 
	 * @return javax.swing.JButton - clear button
	 */
	private JButton getClearBtn() {
		if (ivjClearBtn == null) {
			try {
				ivjClearBtn = new JButton();
				ivjClearBtn.setName("ClearBtn"); //$NON-NLS-1$
				ivjClearBtn.setText("unknown"); //$NON-NLS-1$
				ivjClearBtn.setMaximumSize(new java.awt.Dimension(93, 25));
				ivjClearBtn.setActionCommand("Clear"); //$NON-NLS-1$
				ivjClearBtn.setBounds(250, 227, 107, 25);
				ivjClearBtn.setMinimumSize(new java.awt.Dimension(93, 25));
			} catch (java.lang.Throwable exc) {
				handleException(exc);
			}
		}
		return ivjClearBtn;
	}

	/**
	 * Button "Read" pressed. We will read the power-on screen from the LOGO!.
	 * After that we will update the display.
	 */
	public void actionPerformed_ReadButton() {
		// readDate may return without uploading, for example when no device is connected; the
		// buffer then keeps its earlier content and the key check below decides whether to go on.
		readDate();
		String charSetName = MessageGlobalInfo.getCharSetName(fMemory.get(0));
		if (charSetName == null) {
			Log
					.println(Language
							.getString(
									"dialog.powerOnScreen.characterError", "No screen read or wrong character set")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		// Selecting the set runs the combo listener, which rebuilds fLines and the model for that
		// set, so the bytes decoded below go into the lines now shown.
		fMessageLang1.setSelectedItem(charSetName);

		for (int i = 0; i < fLines.length; i++) {
			int[] bytes = fMemory.asArray();
			fLines[i].setContentsBytes(bytes, 1 + 16 * i);
		}

		((PowerOnScreenDisplayModel) fLogoDisplay.getModel())
				.updateDisplayElement();
		fLogoDisplay.repaint();

	}

	/**
	 * Fills the buffer as a read would: the key, then 0x40 = 64 characters cycling through the
	 * 31-character string, so i = 31 wraps back to index 0.
	 */
	public void testReadDate() {
		String testString = "hello, this is the test string."; //$NON-NLS-1$

		fMemory.setPosition(0);

		fMemory.put(fCharSet);
		for (int i = 0; i < 0x40; i++) {
			fMemory.put(testString.charAt(i % testString.length()));
		}

	}

	/**
	 * Read the power-on screen from the LOGO!
	 */
	private void readDate() {
		DataTransfer dt = null;
		try {
			dt = DataTransfer.openConnection(true);

			/* Check data transfer && select connected device */
			if (!dt.isTransmissionPossible((JComponent) getParent())
					|| !isAvailable(dt)) {
				dt.closePort();
				System.out.println("No read and return"); //$NON-NLS-1$
				return;
			}
		} catch (ExceptionAlreadyHandledException eahe) {
			// The exception ends the read with no further message from this panel.
			return;
		}

		/* Transmission with repeat option */
		boolean tryAgain = true;
		boolean printLog = true;

		// Each attempt resets the transfer first; the failure is logged only once, and
		// checkRepeatTransmission decides whether to retry.
		while (tryAgain) {
			try {
				dt.reset();
				fMemory.upload(dt);

				Log
						.printStartSequence(
								"log.msg.readpowerOnScreen", "Read LOGO! TD Power-On-Screen successful"); //$NON-NLS-1$//$NON-NLS-2$
				tryAgain = false;
			} catch (TransmissionFailedException tfe) {
				if (printLog) {
					Log
							.printStartSequence(
									"log.err.readpowerOnScreen", "Read LOGO! TD Power-On-Screen failed"); //$NON-NLS-1$ //$NON-NLS-2$
					printLog = false;
				}
				tryAgain = LogoError.checkRepeatTransmission(tfe);
			}
		}

		// Reached after success or when retrying is declined, so the port is closed in both cases.
		dt.closePort();
	}

	/**
	 * Button "Write" pressed. We will write the power-on screen back to the
	 * LOGO!.
	 */
	public void actionPerformed_WriteButton() {

		// Edits live in the display model, so they are copied into fLines before the lines are
		// serialized.
		writeModelToLines();
		
		fMemory.put(0 , 0, fCharSet);
		
		// Lines are written back to back from offset 1, the same layout the read path decodes.
		fMemory.setPosition(1);
		for (int i = 0; i < 4; i++) {
			fMemory.put(fLines[i].getContentsBytes());
		}

		DataTransfer dt = getDataTransfer();

		if (dt != null) {
			// getDataTransfer returned an open connection, so the port is closed here before
			// leaving without writing.
			if (fMessageLang1.getSelectedItem().toString().equals("SJIS") &&  //$NON-NLS-1$ 
					!dt.getHardware().supports("SupportJapaneseLanguage")) { //$NON-NLS-1$ 
				new LogoError(
						Language
								.getString(
										"dialog.powerOnScreen.donotSupportSJIS", "The connected BM don't support SJIS encoding.")).display(); //$NON-NLS-1$//$NON-NLS-2$ 
				dt.closePort();
				return;
			}
			writeDate(dt);
		}
	}

	public void actionPerformed_ClearButton() {
		// Only byte 0 of the buffer is changed here; the display is emptied separately by
		// clearModel.
		fMemory.put(0 , 0, 0xFF);
		clearModel();

		DataTransfer dt = getDataTransfer();
		if(dt!=null)
				writeDate(dt);
	}
	
	private void clearModel(){
		DisplayModel model = getLogoDisplay().getModel();
		// Every cell within the model's dimension is set to null, row by row.
		for (int y = 0; y < model.getDisplayDimension().height; y++) {
			for (int x = 0; x < model.getDisplayDimension().width; x++) {
				model.setElementAt(null, new Point(x, y));
			}
		}	
		getLogoDisplay().repaint();
	}
	
	private void writeModelToLines(){ 
		DisplayModel model = getLogoDisplay().getModel();
		for (int y = 0; y < fLines.length; y++) {
			
			int x = 0;
			// The width of the first line bounds every row.
			while (x < fLines[0].getLineWidth()) {
				DisplayElement displayElement = (DisplayElement) model
						.getElementAt(new Point(x, y));
				
				fLines[y].setDisplayElement(
						(DefaultDisplayElement) displayElement, x);

				// an element may span several cells
				if (displayElement != null) {
					// For example, an element two cells wide at x = 3 makes the next read happen
					// at x = 5, so the cells it covers are not visited.
					x += displayElement.getWidth();
				} else {
					x++;
				}

			}
		}
	}

	/**
	 * Same retry pattern as readDate, but downloads the buffer to the device; the caller passes an
	 * open connection that is closed here.
	 */
	private void writeDate(DataTransfer dt) {
		/* Transmission with repeat option */
		boolean tryAgain = true;
		boolean printLog = true;

		while (tryAgain) {
			try {
				dt.reset();
				fMemory.download(dt);

				Log
						.printStartSequence(
								"log.msg.writePowerOnScreenOK", //$NON-NLS-1$
								"Write LOGO! TD Power-On-Screen sucessfull"); //$NON-NLS-1$
				tryAgain = false;
			} catch (TransmissionFailedException tfe) {
				if (printLog) {
					Log
							.printStartSequence(
									"log.err.writePowerOnScreenFailed", "Write LOGO! TD Power-On-Screen failed"); //$NON-NLS-1$//$NON-NLS-2$
					printLog = false;
				}
				tryAgain = LogoError.checkRepeatTransmission(tfe);
			}
		}

		dt.closePort();
	}

	// -------------------------------------------------------------------
	// DataInputPanel start
	// -------------------------------------------------------------------
	/**
	 * Set the label for the panel via the language file. If the text isn't
	 * found the given default text is set.
	 */
	public void setLabels() {
		// The Read and Write labels use the clock dialog's language keys.
		getReadBtn()
				.setText(
						Language
								.getString("dialog.setClock.readBtn", "Read")); //$NON-NLS-1$ //$NON-NLS-2$

		getWriteBtn().setText(
				Language.getString("dialog.setClock.writeBtn", "Write")); //$NON-NLS-1$//$NON-NLS-2$

		getClearBtn().setText(
				Language.getString("dialog.setPowerOnScreen.clearBtn", "Clear")); //$NON-NLS-1$//$NON-NLS-2$

	}

	/**
	 * Returns the predefined size of the panel ("real" size on screen).
	 * 
	 * @return the real size on the screen
	 */
	public Dimension getPreferredSize() {
		// 370 by 256 px, wide enough for the three buttons laid out at fixed positions.
		return new Dimension(360 + 10, 256);
	}

	/**
	 * Check if the connected hardware supports the start screen.
	 */
	protected boolean isAvailable(DataTransfer dt) {
		if (dt != null) {
			try {
				// Any exception while querying the hardware counts as not supported.
				return dt.getHardware().supports("Start Screen"); //$NON-NLS-1$
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	// -------------------------------------------------------------------
	// DataInputPanel end
	// -------------------------------------------------------------------

	private void handleException(Throwable exception) {
	}
	
	private MessageGlobalInfo getMessageGlobalInfo() {
		if (fMessageGlobalInfo == null) {
			fMessageGlobalInfo = new MessageGlobalInfo();
		}
		return fMessageGlobalInfo;
	}

	/**
	 * Returns an open connection that the caller must close, or null; when the device can't be
	 * used the port is already closed before null is returned.
	 */
	private DataTransfer getDataTransfer() {
		DataTransfer dt = null;
		try {
			dt = DataTransfer.openConnection(true);
			/* Check data transfer && select connected device */
			if (dt.isTransmissionPossible((JComponent) getParent())
					&& isAvailable(dt)) {
				return dt;
			} else {
				dt.closePort();
				return null;
			}
		} catch (ExceptionAlreadyHandledException eahe) {
			return null;
		}
	}
}
