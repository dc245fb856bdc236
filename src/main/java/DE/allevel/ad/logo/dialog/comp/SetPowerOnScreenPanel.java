/*
 * Swing panel for editing the power-on screen of a connected device's text display, and for
 * reading it from and writing it to that device. The screen lives in three linked forms: cells in
 * a LogoDisplay backed by a PowerOnScreenDisplayModel, an array of PowerOnScreenLine objects, and
 * a Memory block whose slot 0 holds the character-set key and whose later slots hold the lines in
 * order. loadFieldContents must run before any transfer, because it fetches the hardware that
 * initialize() uses to choose the geometry and to create fMemory. Read, Write and Clear each open
 * a DataTransfer, retry a failed transmission while LogoError.checkRepeatTransmission allows it,
 * and close the port afterwards.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.AbstractOnlineSettingPanel;
import DE.allevel.ad.logo.dialog.comp.display.CharsetDisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.LogoDisplay;
import DE.allevel.ad.logo.dialog.comp.display.NullDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.OneCharacterCellEditor;
import DE.allevel.ad.logo.dialog.comp.display.PowerOnScreenDisplayModel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.PowerOnScreenLine;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.model.device.DeviceType;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel for PowerOnScreen
 */
public class SetPowerOnScreenPanel extends AbstractOnlineSettingPanel implements
		ActionListener {
	private static final long serialVersionUID = 1L;
	protected static final int SCREEN_LINES_FOUR = 4;
	protected static final int SCREEN_LINES_SIX = 6;
	protected static final int SCREEN_WIDTH_12 = 12;
	protected static final int SCREEN_WIDTH_16 = 16;
	protected static final int SCREEN_WIDTH_20 = 20;
	/**
	 * Added to the height, and WIDTHOFFSET to the width, only when the hardware is a Logo8
	 * (six-line screen).
	 */
	protected static final int HEIGHTOFFSET_FOUR2SIX = 45;
	protected static final int WIDTHOFFSET = 120;

	// buttons
	private JButton ivjReadBtn = null;

	private JButton ivjWriteBtn = null;

	private JButton ivjClearBtn = null;

	/**
	 * Built lazily by getLogoDisplay(); initComponent calls that getter before it uses this field
	 * directly.
	 */
	protected LogoDisplay fLogoDisplay = null;

	/**
	 * Built in getCharSetPanel(); its listener is the only place where the user's choice reaches
	 * fCharSet.
	 */
	protected JComboBox fMessageLang1 = null;

	private HorizontalRasterPanel charSetPanel;

	protected static final String POWER_ON_SCREEN = "Power on screen";

	/**
	 * Slot 0 holds the character-set key and line i starts at slot 1 + i * fScreenWidth; Read and
	 * Write both depend on this layout.
	 */
	protected Memory fMemory = null;

	private Hardware hardware;

	protected HorizontalRasterPanel buttonPanel;

	protected MessageGlobalInfo fMessageGlobalInfo = null;

	/**
	 * Character set of the screen content.
	 */
	protected int fCharSet = 1;

	/**
	 * Replaced by initLines() whenever a new model is built or the model is written back.
	 */
	protected PowerOnScreenLine[] fLines;

	// screen geometry, set according to the hardware type in initialize()
	protected int fScreenLines = 4;
	/**
	 * Width of one line in characters. For hardware other than Logo8, initLines() sets it to 12 or
	 * 16 according to the character set.
	 */
	protected int fScreenWidth = 20;
	protected int fHeightOffset = 0;
	protected int fWidthOffset = 0;

	/**
	 * One key slot plus the widest screen: 65 = 1 + 4 * 16 and 121 = 1 + 6 * 20.
	 */
	protected int fMemorySize = 65;

	/**
	 * Builds only the widgets. Geometry, memory and model wait for loadFieldContents().
	 */
	public SetPowerOnScreenPanel(String cType, String ip,
			String msk) {
		super(cType, ip, msk);
		initComponent();
	}

	public SetPowerOnScreenPanel(String cType, String ip,
			String msk, DeviceType deviceType) {
		super(cType, ip, msk, deviceType);
		initComponent();
	}

	/**
	 * callback method called when any button was pressed
	 */
	public void actionPerformed(java.awt.event.ActionEvent e) {
		// Each getter returns its cached button, so comparing by identity picks the right handler.
		// An ExceptionAlreadyHandledException has already been reported, so it is only printed
		// here.
		try {
			if (e.getSource() == getWriteBtn())
				actionPerformed_WriteButton();
			if (e.getSource() == getReadBtn())
				actionPerformed_ReadButton();
			if (e.getSource() == getClearBtn())
				actionPerformed_ClearButton();
		} catch (ExceptionAlreadyHandledException ex) {
			ex.printStackTrace();
		}

	}

	protected void initComponent() {

		LogoSettingTitlePanel panel = getTitlePanel();
		VerticalRasterPanel content = new VerticalRasterPanel();
		panel.getContentPane().add(content);
		add(panel);

		setName(Language.getString("dialog.powerOnScreen.title",
				"TD Power-on screen"));

		RasterGroupPanel tdScreenContent = new RasterGroupPanel(
				"dialog.powerOnScreen.content", "Content");
		// 26 by 13 raster units, plus 12 pixels of height.
		tdScreenContent.setPreferredSize(new Dimension(
				26 * RasterConstants.RASTER_SIZE, 13
						* RasterConstants.RASTER_SIZE + 12));
		VerticalRasterPanel tdScreenContainer = new VerticalRasterPanel();
		tdScreenContainer.add(getLogoDisplay());
		tdScreenContainer.addVerticalRasterGap();
		tdScreenContainer.add(getCharSetPanel());
		tdScreenContent.getContentPane().add(tdScreenContainer);
		tdScreenContent
				.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		content.add(tdScreenContent);

		content.add(getButtonPanel());

		getWriteBtn().addActionListener(this);
		getReadBtn().addActionListener(this);
		getClearBtn().addActionListener(this);

		// Not null here, because getLogoDisplay() ran when the display was added to the container
		// above.
		fLogoDisplay.setDragEnabled(true);
		fLogoDisplay.setDropEnabled(true);
	}

	protected LogoSettingTitlePanel getTitlePanel() {
		return new LogoSettingTitlePanel(
				"dialog.logoSetting.online.tdPowerOnScreen",
				"TD power-on screen", true);
	}

	/**
	 * Logo8 gets 6 lines of 20; other or unknown hardware gets 4 lines of 12. The 65-slot memory
	 * still fits the 16-wide bi-width case.
	 */
	private void initialize() {
		if (hardware != null && hardware instanceof Logo8) {
			fHeightOffset = HEIGHTOFFSET_FOUR2SIX;
			fWidthOffset = WIDTHOFFSET;
			fScreenLines = 6;
			fScreenWidth = 20;
			fMemorySize = 121;
		} else {
			fScreenLines = 4;
			fScreenWidth = 12;
			fMemorySize = 65;
		}
		// Created before the combo selection below. That selection can run the combo listener,
		// which writes into fMemory.
		fMemory = new Memory(POWER_ON_SCREEN, 0, 1, fMemorySize);

		// getNewModel() calls initLines(), so the lines match the geometry just set.
		fLogoDisplay.setModel(getNewModel());

        fMessageLang1.setSelectedItem( MessageGlobalInfo.getCharSetName( fCharSet ));
		updateUI();

	}

	private JPanel getButtonPanel() {
		// Built once; later calls return the same panel.
		if (buttonPanel == null) {
			buttonPanel = new HorizontalRasterPanel();
			buttonPanel.addHorizontalRasterGaps(2);
			buttonPanel.add(getReadBtn());
			buttonPanel.addHorizontalRasterGaps(1);
			buttonPanel.add(getWriteBtn());
			buttonPanel.addHorizontalRasterGaps(1);
			buttonPanel.add(getClearBtn());
		}
		return buttonPanel;
	}

	/**
	 * Returns the panel with the character set selection.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getCharSetPanel() {
		if (charSetPanel == null) {
			charSetPanel = new HorizontalRasterPanel();
			JLabel label = new JLabel(Language.getString(
					"dialog.powerOnScreen.characterSet", "Character set:"));

			// getMessageGlobalInfo caches its first instance, so the offered sets come from
			// whatever hardware was set on that first call.
			fMessageLang1 = new JComboBox(getMessageGlobalInfo(hardware).getCharSetListAvailable());
			fMessageLang1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Changing the set discards the current screen: fresh empty lines and a new
					// model replace the old ones. On non-Logo8 hardware, a bi-width set also
					// widens lines from 12 to 16.
					fCharSet = MessageGlobalInfo.getCharSetKey(fMessageLang1
							.getSelectedItem().toString());
					getLogoDisplay().setModel(getNewModel());
					// Keeps the key in slot 0, which actionPerformed_ReadButton reads back with
					// get(0).
					fMemory.put(0, 0, fCharSet);
					updateUI();
				}
			});

			fMessageLang1
					.setPreferredSize(new Dimension(
							RasterConstants.RASTER_SIZE * 7,
							RasterConstants.JTEXT_COMOBOX_HEIGHT));
			charSetPanel.add(label);
			charSetPanel.add(fMessageLang1);

		}
		return charSetPanel;
	}

	/**
	 * Returns the display showing the screen content.
	 * 
	 * @return LogoDisplay
	 */
	private LogoDisplay getLogoDisplay() {
		if (fLogoDisplay == null) {
			fLogoDisplay = new LogoDisplay();

			// Each cell is edited through a one-character editor.
			fLogoDisplay.setDefaultCellEditor(new OneCharacterCellEditor());
		}
		return fLogoDisplay;
	}

	/**
	 * Creates a new display model for the current lines and character set.
	 * 
	 * @return CharsetDisplayModel
	 */
	private CharsetDisplayModel getNewModel() {

		// The model wraps this exact fLines array, so later changes to these line objects (as
		// after Read) appear once updateDisplayElement is called.
		initLines();
		return new PowerOnScreenDisplayModel(
				fLines, fCharSet);
	}

	/**
	 * Creates empty screen lines for the current character set.
	 */
	private void initLines() {
		// Width depends on the set only for known hardware that is not a Logo8; a Logo8 keeps 20,
		// and null hardware keeps the current width.
		if (hardware != null && !(hardware instanceof Logo8)) {
			if (MessageGlobalInfo.isBiWidthCharSet(fCharSet)) {
				fScreenWidth = SCREEN_WIDTH_16;
			} else {
				fScreenWidth = SCREEN_WIDTH_12;
			}
		}

		fLines = new PowerOnScreenLine[fScreenLines];

		for (int i = 0; i < fLines.length; i++) {

			// Each line gets the character set, its row index and the current width, and starts
			// empty.
			fLines[i] = new PowerOnScreenLine(fCharSet, i, fScreenWidth);
		}

	}

	/**
	 * Return the read button.
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getReadBtn() {
		// Created once, so actionPerformed's identity check matches. handleException ignores
		// creation errors.
		if (ivjReadBtn == null) {
			try {
				ivjReadBtn = new JButton();
				ivjReadBtn.setText(getReadButtonString());
				ivjReadBtn
						.setPreferredSize(new Dimension(
								RasterConstants.RASTER_SIZE * 6,
								RasterConstants.BUTTON_HEIGHT));
				ivjReadBtn.setActionCommand("Read");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjReadBtn;
	}

	/**
	 * Overridable label text.
	 */
	protected String getReadButtonString() {
		return Language.getString("dialog.setPowerOnScreen.readBtn",
				"Read from LOGO!");
	}

	/**
	 * Return the write button.
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getWriteBtn() {
		if (ivjWriteBtn == null) {
			try {
				ivjWriteBtn = new JButton();
				ivjWriteBtn.setText(getWriteButtonString());
				ivjWriteBtn
						.setPreferredSize(new Dimension(
								RasterConstants.RASTER_SIZE * 6,
								RasterConstants.BUTTON_HEIGHT));
				ivjWriteBtn.setActionCommand("Write");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjWriteBtn;
	}

	protected String getWriteButtonString() {
		return Language.getString("dialog.setPowerOnScreen.writeBtn",
				"Write to LOGO!");
	}

	/**
	 * Return the clear button.
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getClearBtn() {
		if (ivjClearBtn == null) {
			try {
				ivjClearBtn = new JButton();
				ivjClearBtn.setText(Language.getString(
						"dialog.setPowerOnScreen.clearBtn", "Clear content"));
				ivjClearBtn.setPreferredSize(new Dimension(
						RasterConstants.RASTER_SIZE * 6 + 1,
						RasterConstants.BUTTON_HEIGHT));
				ivjClearBtn.setActionCommand("Clear");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjClearBtn;
	}

	/**
	 * callback method called when <B>ReadButton</B> was pressed
	 * <p>
	 * transfers the data from the connected LOGO to the LOGOSoft and displays
	 * the data afterwards
	 */
	public void actionPerformed_ReadButton()
			throws ExceptionAlreadyHandledException {

		// readData() returns quietly when no connection is made, and fMemory then keeps its
		// previous content.
		readData();
		String charSetName = MessageGlobalInfo.getCharSetName(fMemory.get(0));
		if (charSetName == null) {
			Log.println(Language.getString("dialog.powerOnScreen.characterError",
					"No screen read or wrong character set"));	
			return;
		}

		// Selecting the set runs the combo listener, which rebuilds fLines and the model for that
		// set. The bytes must therefore be copied afterwards, into the lines the display now
		// shows.
		fMessageLang1.setSelectedItem(charSetName);

		int[] bytes = fMemory.asArray();
		for ( int i = 0 ; i < fLines.length ; i++)
			fLines[i].setContentsBytes( bytes , i * fScreenWidth + 1);

		((PowerOnScreenDisplayModel) fLogoDisplay.getModel())
				.updateDisplayElement();
		fLogoDisplay.repaint();
	}

	// test method
	public void testReadDate() {
		// The string is 31 characters long, so index i % 31 wraps back to its start at i = 31.
		String testString = "hello, this is the test string.";
		fMemory.setPosition(0);
		// writes the first byte as character set.
		fMemory.put(fCharSet);
		// fill the screen bytes with the test string
		for (int i = 0; i < 64; i++) {
			// The 64 characters fill slots 1 to 64, the full 65-slot memory used for four-line
			// screens.
			fMemory.put(testString.charAt(i % testString.length()));
		}
	}

	/**
	 * reads the power-on screen from the connected LOGO into the memory
	 */
	protected void readData() throws ExceptionAlreadyHandledException {

		// Each failure to get or refresh a connection ends the method without a message, because
		// those cases are already reported.
		try {
			fDT = getDataTransfer();
		} catch (ExceptionAlreadyHandledException e) {
			return;
		}

		if (fDT == null)
			return;

		if (!refreshDataTransfer(fDT))
			return;

		boolean tryAgain = true;
		boolean printLog = true;
		// The failure is logged only on the first attempt; later attempts happen only while
		// checkRepeatTransmission allows another try.
		while (tryAgain) {
			try {
				fDT.reset();
				// fMemory is replaced by the returned Memory, which is passed in as the target.
				fMemory = fDT.readPowerOnScreen(fMemory);
				Log
						.printStartSequence("log.msg.readpowerOnScreen",
								"Read LOGO! TD Power-On-Screen successful");
				tryAgain = false;
			} catch (TransmissionFailedException tfe) {
				if (printLog) {
					Log
							.printStartSequence("log.err.readpowerOnScreen",
									"Read LOGO! TD Power-On-Screen failed");
					printLog = false;
				}
				tryAgain = LogoError.checkRepeatTransmission(tfe);
			}
		}
		// Reached after success or after giving up; the port is closed in both cases.
		fDT.closePort();
		fDT = null;
	}

	/**
	 * callback method called when <B>WriteButton</B> was pressed
	 * <p>
	 * transfers the data from the LOGOSoft to the connected LOGO
	 */
	public void actionPerformed_WriteButton()
			throws ExceptionAlreadyHandledException {

		// The display is copied into lines first, then memory is rebuilt: key at slot 0, then
		// lines appended in row order from slot 1, the layout Read expects.
		writeModelToLines();

		fMemory.init();
		fMemory.put(0, 0, fCharSet);
		fMemory.setPosition(1);
		for (int i = 0; i < fLines.length; i++) {
			fMemory.put(fLines[i].getContentsBytes());
		}
		 
		try {
			fDT = getDataTransfer();
		} catch (ExceptionAlreadyHandledException e) {
			return;
		}

		// Filling memory before connecting means a failed connection still leaves fMemory holding
		// the current display.
		if (!refreshDataTransfer(fDT))
			return;

		if (fDT != null) {
			writeData(fDT);
			fDT.closePort();
			fDT = null;
		}
	}

	/**
	 * callback method called when <B>ClearButton</B> was pressed
	 * <p>
	 * clears the screen content and transfers it to the connected LOGO
	 */
	public void actionPerformed_ClearButton()
			throws ExceptionAlreadyHandledException {

		try {
			fDT = getDataTransfer();
		} catch (ExceptionAlreadyHandledException e) {
			return;
		}

		if (!refreshDataTransfer(fDT))
			return;

		// 0xff goes into slot 0 in place of a character-set key; the line slots keep their current
		// bytes.
		fMemory.put(0, 0, 0xff);
		// Clears only the on-screen cells; what is sent is fMemory as set above.
		clearModel();

		if (fDT != null) {
			writeData(fDT);
			fDT.closePort();
			fDT = null;
		}
	}

	/**
	 * Replaces all elements of the display model with empty elements.
	 */
	private void clearModel() {

		DisplayModel model = getLogoDisplay().getModel();

		Point p = null;
		// An empty cell gets a 1-wide empty element. An element N wide gets an N-wide empty
		// element and skips N columns: a 2-wide element at x = 3 is replaced at x = 3, and the
		// scan continues at x = 5.
		for (int y = 0; y < model.getDisplayDimension().height; y++) {
			int x = 0;
			while (x < model.getDisplayDimension().width) {
				p = new Point(x, y);
				DisplayElement element = model.getElementAt(p);
				NullDisplayElement nullDisplayElement = null;
				if (element == null) {
					nullDisplayElement = new NullDisplayElement(1, 1);
					x++;
				} else {
					nullDisplayElement = new NullDisplayElement(element
							.getWidth(), 1);
					x += element.getWidth();
				}

				model.setElementAt(nullDisplayElement, p);
			}
		}

		getLogoDisplay().repaint();
		getLogoDisplay().updateUI();
	}

	/**
	 * convert the model of the LogoDisplay to array of power-on-screen line.
	 * 
	 */
	protected void writeModelToLines() {
		DisplayModel model = fLogoDisplay.getModel();

		// Fresh empty lines are filled, so cells that are empty in the model stay empty.
		initLines();

		for (int y = 0; y < fLines.length; y++) {
			int x = 0;
			// Every non-null element must be a DefaultDisplayElement, or the cast fails. A wide
			// element advances x by its width, so its covered columns are not read again.
			while (x < fLines[0].getLineWidth()) {
				Point p = new Point(x, y);
				DisplayElement displayElement = model.getElementAt(p);
				if (displayElement != null) {
					fLines[y].setDisplayElement(
							(DefaultDisplayElement) displayElement, p);
					x += displayElement.getWidth();
				} else {
					x++;
				}
			}
		}
	}

	/**
	 * transfers the data from the LOGOSoft to the connected LOGO
	 */
	protected void writeData(DataTransfer dt)
			throws ExceptionAlreadyHandledException {
		// Compares the combo's display name with "SJIS". If the hardware lacks Japanese support,
		// an error is shown and nothing is sent.
		if (fMessageLang1.getSelectedItem().toString().equals("SJIS")
				&& !dt.getHardware().supports("SupportJapaneseLanguage")) {
			new LogoError(Language.getString(
					"dialog.powerOnScreen.donotSupportSJIS",
					"The connected BM don't support SJIS encoding."))
					.display();

			return;
		}

		// Same retry rules as readData. The port is left open here, and the callers close it.
		boolean tryAgain = true;
		boolean printLog = true;
		while (tryAgain) {
			try {
				dt.reset();
				dt.setPowerOnScreen(fMemory);
				Log
						.printStartSequence("log.msg.writePowerOnScreenOK",
								"Write LOGO! TD Power-On-Screen sucessfull");
				tryAgain = false;
			} catch (TransmissionFailedException tfe) {
				if (printLog) {
					Log
							.printStartSequence("log.err.writePowerOnScreenFailed",
									"Write LOGO! TD Power-On-Screen failed");
					printLog = false;
				}
				tryAgain = LogoError.checkRepeatTransmission(tfe);
			}
		}

	}

	/**
	 * reads the hardware of the connected LOGO and initializes the elements
	 * of the class
	 */
	public void loadFieldContents() throws ProgramException {
		// A null transfer counts as an already reported error and leads to a ProgramException.
		try {
			// try to get hardware
			fDT = getDataTransfer();
			if (fDT == null) {
				throw new ExceptionAlreadyHandledException();
			}
            			
			hardware = fDT.getHardware();				

			fDT.closePort();
			// When the hardware lacks the feature, the whole panel is disabled, but initialize()
			// still runs so that the geometry, memory and model exist.
			if (!hardware.supports("Start Screen")) {
				Util.setEnabledRecursive(this,  false);
				new LogoError(this, "extra.supportPowerOnScr.notAvailable",
						"Function not available").display();
			} else
				functionEnable();

			initialize();

		} catch (ExceptionAlreadyHandledException e) {
			throw new ProgramException();
		} finally {
			// Closes the port if an exception left fDT set.
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}

	}

	/**
	 * Any exception while asking the hardware counts as not available.
	 */
	protected boolean isAvailable(DataTransfer dt) {
		if (dt != null) {
			try {
				return dt.getHardware().supports("Start Screen");
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * exceptions are ignored
	 * 
	 * @param exception
	 *            java.lang.Throwable
	 */
	private void handleException(Throwable exception) {
	}

	/**
	 * get the messageGlobalInfo according by the hardware.
	 * 
	 * @param hardware
	 */
	private MessageGlobalInfo getMessageGlobalInfo(Hardware hardware) {
		// The first result is cached, so later calls with other hardware get that same instance.
		if (fMessageGlobalInfo == null) {
			fMessageGlobalInfo = new MessageGlobalInfo(hardware);
		}
		return fMessageGlobalInfo;
	}

	/**
	 * title shown for this panel
	 */
	public String toString() {
		// Uses the same text key as the title panel.
		return Language
				.getStringNoTilde("dialog.logoSetting.online.tdPowerOnScreen",
						"TD power-on screen");
	}

	@Override
	public boolean functionDisable() {
		// Uses fMessageLang1 directly, so getCharSetPanel() must already have run, as
		// initComponent ensures.
		getClearBtn().setEnabled(false);
		getWriteBtn().setEnabled(false);
		getReadBtn().setEnabled(false);
		fMessageLang1.setEnabled(false);
		return true;
	}

	@Override
	public boolean functionEnable() {
		// Same requirement on fMessageLang1 as functionDisable.
		getClearBtn().setEnabled(true);
		getWriteBtn().setEnabled(true);
		getReadBtn().setEnabled(true);
		fMessageLang1.setEnabled(true);
		return true;
	}
}
