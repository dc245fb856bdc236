/*
 * Shows and edits the summer/winter time (daylight saving) setting of a connected LOGO! device as
 * one of eight preset regions or a user-defined start/end date with a delay. loadFieldContents
 * opens a transfer through the inherited getDataTransfer, fills the mode panel with the radio
 * buttons the hardware supports, and reads the device's six-value setting array into the controls
 * via setSummerWintertime. The Apply button runs checkChanged, then checkFieldContents, then
 * storeFieldContents, which packs the controls back into the same array with getSetting and writes
 * it. Every child component is built lazily by its getter, so getters may be called in any order.
 * fInitialSetting and fSettingString carry state between loading, change detection and logging.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.comp.DateParameterJPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * fDT and getDataTransfer are inherited from AbstractOnlineSettingPanel; every method that opens a
 * transfer here sets fDT back to null once it closes the port.
 */
public class SummerWinterPanel extends AbstractOnlineSettingPanel {

	private static final long serialVersionUID = 3321966515466366377L;

	private EditableNumericSpinner delay = null;
	private JCheckBox timeChangeActive = null;
	private JRadioButton uk = null;
	private JRadioButton us1 = null;
	private JRadioButton us2 = null;
	private JRadioButton aus = null;
	private JRadioButton tas = null;
	private JRadioButton nz = null;
	private JRadioButton userDefined = null;
	private RasterGroupPanel delayBorder = null;
	/**
	 * One listener serves both the activation checkbox and the user-defined radio button;
	 * initConnections registers it on those two only.
	 */
	IvjEventHandler eventHandler = new IvjEventHandler();
	private VerticalRasterPanel summertimeBorder = null;
	private ButtonGroup buttonGroup = null;
	private JRadioButton eu = null;
	private DateParameterJPanel endDate = null;
	private DateParameterJPanel startDate = null;
	private HorizontalRasterPanel modeBorder = null;
	private JButton applyButton = null;
	/**
	 * Setting array last passed to setSummerWintertime, kept as the baseline for checkChanged; it
	 * stays null until a load succeeds.
	 */
	private int[] fInitialSetting;
	/**
	 * Readable summary of the current mode, such as "EU" or a user-defined date string; both
	 * getSetting and setSummerWintertime overwrite it, and loadFieldContents logs it.
	 */
	private String fSettingString;

	/**
	 * Dispatches on the event source's identity, so a single ItemEvent from either registered
	 * component calls exactly one handler.
	 */
	class IvjEventHandler implements java.awt.event.ItemListener {
		public void itemStateChanged(java.awt.event.ItemEvent e) {
			if (e.getSource() == SummerWinterPanel.this.getTimeChangeActive())
				onTimeChangeActiveStateChanged(e);
			if (e.getSource() == SummerWinterPanel.this.getUserDefined())
				onUserDefinedStateChanged(e);
		}
	}

	/**
	 * The three strings go only to the superclass; the radio buttons are not placed in the mode
	 * panel until loadFieldContents runs.
	 */
	public SummerWinterPanel(String cType, String ip, String msk) {
		super(cType, ip, msk);
		initComponents();
	}

	/**
	 * Any difference from the loaded array counts, including date or delay edits made while a
	 * preset region is selected, because getSetting always reads those fields. If nothing was
	 * loaded, fInitialSetting is null and Arrays.equals returns false, so the result is true.
	 * Calling getSetting also refreshes fSettingString.
	 */
	public boolean checkChanged() {
		if (!Arrays.equals(getSetting(), fInitialSetting))
			return true;
		if (getStartDate().checkChanged())
			return true;
		if (getEndDate().checkChanged())
			return true;
		if (getDelay().checkChanged())
			return true;

		return false;
	}

	/**
	 * Checks run in order and stop at the first failure: start date, then end date, then the delay
	 * spinner.
	 */
	public boolean checkFieldContents() {
		boolean result = getStartDate().checkFieldContents();

		if (result) {
			result = getEndDate().checkFieldContents();
		}

		if (result) {
			result = getDelay().checkValue(true);
		}

		return result;
	}

	/**
	 * Any Throwable thrown by the handler goes to handleException, so an error in a listener never
	 * propagates to the Swing event thread.
	 */
	private void onTimeChangeActiveStateChanged(ItemEvent event) {
		try {
			this.timeChangeActive_ItemStateChanged(event);
		} catch (Throwable exc) {
			handleException(exc);
		}
	}

	private void onUserDefinedStateChanged(ItemEvent event) {
		try {
			enableDisableUserDefinedInput();
		} catch (Throwable exc) {
			handleException(exc);
		}
	}

	/**
	 * Only toggles the two container panels; the radio selection and date values are left as they
	 * are.
	 */
	private void disableSummerWintertimeInputs() {
		getModeBorder().setEnabled(false);
		getSummertimeBorder().setEnabled(false);
	}

	/**
	 * The date and delay block follows the user-defined radio button, so it can only be edited in
	 * that mode.
	 */
	private void enableDisableUserDefinedInput() {
		getSummertimeBorder().setEnabled(getUserDefined().isSelected());
	}

	/**
	 * Re-enabling always resets the choice to Europe. Deselecting user-defined that way also
	 * disables the date block, and the explicit call below repeats that in case no event fired.
	 */
	private void enableSummerWintertimeInputs() {
		getModeBorder().setEnabled(true);
		getEU().setSelected(true);
		enableDisableUserDefinedInput();
	}

	private ButtonGroup getButtonGroup() {
		if (buttonGroup == null) {
			try {
				buttonGroup = new ButtonGroup();
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return buttonGroup;
	}

	/**
	 * Return the Delay property value.
	 * 
	 * @return EditableNumericSpinner
	 */
	private EditableNumericSpinner getDelay() {
		// The delay is limited to at most 180 by setMax; the getDelayBorder label shows it in
		// minutes.
		if (delay == null) {
			try {
				delay = new EditableNumericSpinner();
				delay.setName("Delay");
				delay.setMax(180);

			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return delay;
	}

	/**
	 * Return the Delay_Border property value.
	 * 
	 * @return RasterGroupPanel
	 */
	private RasterGroupPanel getDelayBorder() {
		// The group is 16 raster units wide and 3 high; its content row holds the spinner followed
		// by a localized "Minutes" label.
		if (delayBorder == null) {
			try {
				delayBorder = new RasterGroupPanel("panel.swt.delay",
						"Time-Delay (minutes)");
				delayBorder.setPreferredSize(new java.awt.Dimension(
						RasterConstants.RASTER_SIZE * 16,
						RasterConstants.RASTER_SIZE * 3));
				delayBorder.setName("DelayBorder");
				HorizontalRasterPanel content = new HorizontalRasterPanel();
				content.add(getDelay());
				content.add(new JLabel(Language.getString(
						"dialog.parameter.timebase.minutes", "Minutes")));
				delayBorder.add(content);
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return delayBorder;
	}

	/**
	 * Return the EndDate property value.
	 * 
	 * @return DateParameterJPanel
	 */
	private DateParameterJPanel getEndDate() {
		if (endDate == null) {
			try {
				endDate = new DateParameterJPanel("panel.swt.end", "End", true);
				endDate.setName("EndDate");
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return endDate;
	}

	/**
	 * Return the EU property value.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getEU() {
		// Each region radio button follows the same pattern: created once, given a name, a
		// fallback English text that setLabels replaces, an unselected and a selected icon, and a
		// size of 7 raster units by the radio button height constant.
		if (eu == null) {
			try {
				eu = new JRadioButton();
				eu.setName("EU");
				eu.setText("Europe");
				// The first icon is drawn while the button is unselected, the second while it is
				// selected; ImageScaleUtil scales both for this radio button type.
				eu.setIcon(ImageScaleUtil.getInstance().getScaleIcon("EUns.gif",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SUMMERWINTER_JRADIOBUTTON));
				eu.setSelectedIcon(ImageScaleUtil.getInstance().getScaleIcon("EU.gif",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SUMMERWINTER_JRADIOBUTTON));
				eu.setPreferredSize(new java.awt.Dimension(
						RasterConstants.RASTER_SIZE * 7,
						RasterConstants.JRADIO_BUTTON_HIEGHT));
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return eu;
	}

	/**
	 * Return the ModeBorder property value.
	 * 
	 * @return HorizontalRasterPanel
	 */
	private HorizontalRasterPanel getModeBorder() {
		if (modeBorder == null) {
			try {
				modeBorder = new HorizontalRasterPanel();
				modeBorder.setName("ModeBorder");
				// The panel stays empty after construction; loadFieldContents adds the left and
				// right button columns.
				modeBorder.setMinimumSize(new java.awt.Dimension(300, 100));
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return modeBorder;
	}

	public java.awt.Dimension getPreferredSize() {
		return super.getPreferredSize();
	}

	/**
	 * Returns the current settings
	 * 
	 * @return int Mode, int EndMonth, int EndDay, int StartMonth, int StartDay,
	 *         int Delay
	 */
	private int[] getSetting() {
		// Layout of the returned array: [0] mode, [1] end month, [2] end day, [3] start month, [4]
		// start day, [5] delay. Mode codes are 0 off, 1 EU, 2 UK, 3 US1, 4 user defined, 5 AUS, 6
		// TAS, 7 NZ, 8 US2, the same mapping setSummerWintertime decodes.
		int[] result = new int[6];
		// Dates and delay are filled in for every mode, not just user defined, so the array always
		// has all six values.
		result[1] = getEndDate().getMonth();
		result[2] = getEndDate().getDay();
		result[3] = getStartDate().getMonth();
		result[4] = getStartDate().getDay();
		result[5] = getDelay().getValue();

		// The order of this chain does not matter, because the ButtonGroup allows at most one
		// selected model.
		if (getTimeChangeActive().isSelected()) {
			ButtonGroup group = getButtonGroup();
			if (group.isSelected(getEU().getModel())) {
				result[0] = 1;
				fSettingString = "EU";
			} else if (group.isSelected(getUK().getModel())) {
				result[0] = 2;
				fSettingString = "UK";
			} else if (group.isSelected(getUS1().getModel())) {
				result[0] = 3;
				fSettingString = "US1";
			} else if (group.isSelected(getUserDefined().getModel())) {
				result[0] = 4;
				// Day comes before month. For example start 31 March, end 27 October and delay 60
				// give "31.3 - 27.10 / 60".
				fSettingString = result[4] + "." + result[3] + " - " + result[2]
						+ "." + result[1] + " / " + result[5];
			} else if (group.isSelected(getAUS().getModel())) {
				result[0] = 5;
				fSettingString = "AUS";
			} else if (group.isSelected(getTAS().getModel())) {
				result[0] = 6;
				fSettingString = "TAS";
			} else if (group.isSelected(getNZ().getModel())) {
				result[0] = 7;
				fSettingString = "NZ";
			} else if (group.isSelected(getUS2().getModel())) {
				result[0] = 8;
				fSettingString = "US2";
			} else {
				fSettingString = Language.getString(
						"error.internalError", "Internal error %",
						"SummerWinterPanel.getSetting()");
				Log.println(fSettingString);
				new LogoError(fSettingString).display();
			}
		} else {
			// With time change off, code 0 is sent, and the dates and delay read above are still
			// part of the array.
			result[0] = 0;
			fSettingString = Language.getString("msg.noSWT",
					"Summer-/Wintertime deactivated");
		}

		return result;
	}

	/**
	 * Return the StartDate property value.
	 * 
	 * @return DateParameterJPanel
	 */
	private DateParameterJPanel getStartDate() {
		if (startDate == null) {
			try {
				startDate = new DateParameterJPanel("panel.swt.start", "Start",
						true);
				startDate.setName("StartDate");
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return startDate;
	}

	/**
	 * Return the SummertimeBorder property value.
	 * 
	 * @return VerticalRasterPanel
	 */
	private VerticalRasterPanel getSummertimeBorder() {
		if (summertimeBorder == null) {
			// The panel is created outside the try, so this getter returns a non-null panel even
			// if building its contents fails.
			summertimeBorder = new VerticalRasterPanel();
			summertimeBorder.setName("SummertimeBorder");
			try {
				RasterGroupPanel startEndDatePanel = new RasterGroupPanel(
						"panel.swt.summertimeBorder", "Summertime");
				startEndDatePanel.setPreferredSize(new java.awt.Dimension(
						RasterConstants.RASTER_SIZE * 16,
						RasterConstants.RASTER_SIZE * 4));
				VerticalRasterPanel content = new VerticalRasterPanel();
				content.add(getStartDate());
				content.add(getEndDate());
				startEndDatePanel.add(content);
				summertimeBorder.add(startEndDatePanel);
				summertimeBorder.addVerticalRasterGap();

				summertimeBorder.add(getDelayBorder());
				// It starts disabled; only selecting the user-defined radio button enables it,
				// through enableDisableUserDefinedInput.
				summertimeBorder.setEnabled(false);
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return summertimeBorder;
	}

	/**
	 * Return the TimeChangeActive property value.
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getTimeChangeActive() {
		if (timeChangeActive == null) {
			try {
				timeChangeActive = new JCheckBox();
				// Starts checked. Because of that, functionEnable during a load enables the region
				// choice before the device setting is applied.
				timeChangeActive.setSelected(true);
				timeChangeActive.setPreferredSize(new Dimension(
						RasterConstants.RASTER_SIZE * 12,
						RasterConstants.JCHECK_BOX_HEIGHT));
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return timeChangeActive;
	}

	public String getTitle() {
		return Language.getString("dialog.summerWinter.title",
				"Summer-/Wintertime");
	}
	
	/**
	 * Returns a label from a separate language key, fetched with getStringNoTilde rather than the
	 * getString used by getTitle.
	 */
	public String toString() {
		return Language.getStringNoTilde("dialog.logoSetting.online.swTime", "Summer/Winter time");
	}

	/**
	 * Return the UK property value.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getUK() {
		if (uk == null) {
			try {
				uk = new JRadioButton();
				uk.setName("UK");
				uk.setText("United Kingdom");
				uk.setIcon(ImageScaleUtil.getInstance().getScaleIcon("UKns.gif",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SUMMERWINTER_JRADIOBUTTON));
				uk.setSelectedIcon(ImageScaleUtil.getInstance().getScaleIcon("UK.gif",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SUMMERWINTER_JRADIOBUTTON));
				uk.setPreferredSize(new java.awt.Dimension(
						RasterConstants.RASTER_SIZE * 7,
						RasterConstants.JRADIO_BUTTON_HIEGHT));
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return uk;
	}

	/**
	 * Return the US1 property value.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getUS1() {
		if (us1 == null) {
			try {
				us1 = new JRadioButton();
				us1.setName("US1");
				us1.setText("United States");
				us1.setIcon(ImageScaleUtil.getInstance().getScaleIcon("USns.gif",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SUMMERWINTER_JRADIOBUTTON));
				us1.setSelectedIcon(ImageScaleUtil.getInstance().getScaleIcon("US.gif",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SUMMERWINTER_JRADIOBUTTON));
				us1.setPreferredSize(new java.awt.Dimension(
						RasterConstants.RASTER_SIZE * 7,
						RasterConstants.JRADIO_BUTTON_HIEGHT));
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return us1;
	}

	/**
	 * Return the US2 property value.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getUS2() {
		if (us2 == null) {
			try {
				us2 = new JRadioButton();
				us2.setName("US2");
				// Until setLabels runs, this shows the same text and icons as US1; the two differ
				// only by their localized labels and tooltips.
				us2.setText("United States");
				us2.setIcon(ImageScaleUtil.getInstance().getScaleIcon("USns.gif",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SUMMERWINTER_JRADIOBUTTON));
				us2.setSelectedIcon(ImageScaleUtil.getInstance().getScaleIcon("US.gif",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SUMMERWINTER_JRADIOBUTTON));
				us2.setPreferredSize(new java.awt.Dimension(
						RasterConstants.RASTER_SIZE * 7,
						RasterConstants.JRADIO_BUTTON_HIEGHT));
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return us2;
	}

	/**
	 * Return the AUS property value.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getAUS() {
		if (aus == null) {
			try {
				aus = new JRadioButton();
				aus.setName("AUS");
				aus.setText("Australia");
				aus.setIcon(ImageScaleUtil.getInstance().getScaleIcon("AUSns.gif",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SUMMERWINTER_JRADIOBUTTON));
				aus.setSelectedIcon(ImageScaleUtil.getInstance().getScaleIcon("AUS.gif",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SUMMERWINTER_JRADIOBUTTON));
				aus.setPreferredSize(new java.awt.Dimension(
						RasterConstants.RASTER_SIZE * 7,
						RasterConstants.JRADIO_BUTTON_HIEGHT));
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return aus;
	}

	/**
	 * Return the TAS property value.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getTAS() {
		if (tas == null) {
			try {
				tas = new JRadioButton();
				tas.setName("TAS");
				tas.setText("Tasmania");
				tas.setIcon(ImageScaleUtil.getInstance().getScaleIcon("TASns.gif",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SUMMERWINTER_JRADIOBUTTON));
				tas.setSelectedIcon(ImageScaleUtil.getInstance().getScaleIcon("TAS.gif",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SUMMERWINTER_JRADIOBUTTON));
				tas.setPreferredSize(new java.awt.Dimension(
						RasterConstants.RASTER_SIZE * 7,
						RasterConstants.JRADIO_BUTTON_HIEGHT));
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return tas;
	}

	/**
	 * Return the NZ property value.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getNZ() {
		if (nz == null) {
			try {
				nz = new JRadioButton();
				nz.setName("NZ");
				nz.setText("New Zealand");
				nz.setIcon(ImageScaleUtil.getInstance().getScaleIcon("NZns.gif",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SUMMERWINTER_JRADIOBUTTON));
				nz.setSelectedIcon(ImageScaleUtil.getInstance().getScaleIcon("NZ.gif",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SUMMERWINTER_JRADIOBUTTON));
				nz.setPreferredSize(new java.awt.Dimension(RasterConstants.RASTER_SIZE*7,RasterConstants.JRADIO_BUTTON_HIEGHT));
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return nz;
	}

	/**
	 * Return the UserDefined property value.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getUserDefined() {
		if (userDefined == null) {
			try {
				userDefined = new JRadioButton();
				userDefined.setName("UserDefined");
				userDefined.setText("User defined");
				userDefined.setIcon(ImageScaleUtil.getInstance().getScaleIcon("UCns.gif",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SUMMERWINTER_JRADIOBUTTON));
				userDefined.setSelectedIcon(ImageScaleUtil.getInstance().getScaleIcon("UC.gif",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SUMMERWINTER_JRADIOBUTTON));
				userDefined.setPreferredSize(new java.awt.Dimension(
						RasterConstants.RASTER_SIZE * 7,
						RasterConstants.JRADIO_BUTTON_HIEGHT));
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return userDefined;
	}

	// Exceptions during component setup are ignored.
	private void handleException(Throwable exception) {
	}

	/**
	 * Must run after the checkbox and user-defined button exist; their getters create them on
	 * demand, so calling it last in initComponents is enough.
	 */
	private void initConnections() throws Exception {
		getTimeChangeActive().addItemListener(eventHandler);
		getUserDefined().addItemListener(eventHandler);
	}

	/**
	 * Builds the fixed frame: the activation checkbox, the still empty mode panel, the date/delay
	 * block and the Apply button, one under another, inside a titled panel. Any Throwable goes to
	 * handleException, which ends the setup silently.
	 */
	private void initComponents() {
		try {
			setName("SummerWinterPanel");
			LogoSettingTitlePanel mainPanel = new LogoSettingTitlePanel(
					"dialog.summerWinter.title", "Summer-/Wintertime", true);
			VerticalRightRasterPanel contentParent = new VerticalRightRasterPanel();
			VerticalRasterPanel content = new VerticalRasterPanel();
			content.add(getTimeChangeActive());
			content.add(getModeBorder());
			content.addVerticalRasterGaps(1);
			content.add(getSummertimeBorder());
			content.addVerticalRasterGaps(1);
			contentParent.add(content);

			// applyButton is created only here and has no lazy getter, so functionEnable and
			// functionDisable rely on this method having run.
			applyButton = new JButton(Language.getString(
					"dialog.okCancelPanel.apply2", "Apply"));
			applyButton.setPreferredSize(new java.awt.Dimension(
					RasterConstants.RASTER_SIZE * 3 + 1,
					RasterConstants.BUTTON_HEIGHT));
			// Short-circuits: nothing is written unless something changed and every field
			// validates.
			applyButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (checkChanged())
						if (checkFieldContents())
							storeFieldContents();
				}
			});
			contentParent.add(applyButton);

			mainPanel.add(contentParent);
			add(mainPanel);
			initConnections();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * Opens a transfer, builds the region buttons for the connected hardware, reads the current
	 * setting and shows it. It throws ProgramException if no transfer can be made or a failed
	 * transmission is not retried. If the device reports UnsupportedOperationException, the panel
	 * is disabled and a message is shown instead. The port is closed on every exit path.
	 */
	public void loadFieldContents() throws ProgramException {
		Log.printStartSequence("log.msg.readSWT",
				"Read Summer-/Wintertimeparameter");
		// create connection to LOGO!
		try {
			fDT = getDataTransfer();
			// A null transfer and a refused transmission are both turned into
			// ExceptionAlreadyHandledException, so the catch below handles them in one place.
			if (null == fDT
					|| !fDT.isTransmissionPossible((JComponent) getParent()))
				throw new ExceptionAlreadyHandledException();
		} catch (ExceptionAlreadyHandledException eahe) {
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
			throw new ProgramException();
		}

		// Repeats the whole read while LogoError.checkRepeatTransmission asks for another try
		// after a TransmissionFailedException.
		boolean tryAgain = true;
		while (tryAgain) {
			tryAgain = false;
			try {
				fDT.reset();

				Hardware hw = fDT.getHardware();
				Log.println(hw.getLocalizedPath() + hw.getLocalizedName());

				// All eight buttons join the group even when the hardware hides some, so selecting
				// any one always deselects the rest.
				getButtonGroup().add(getEU());
				getButtonGroup().add(getUS1());
				getButtonGroup().add(getUS2());
				getButtonGroup().add(getUK());
				getButtonGroup().add(getTAS());
				getButtonGroup().add(getNZ());
				getButtonGroup().add(getAUS());
				getButtonGroup().add(getUserDefined());

				VerticalRasterPanel leftPanel = new VerticalRasterPanel();
				leftPanel.add(getEU());
				leftPanel.add(getUS1());
				// Layout depends on the hardware: when "swtExt" is supported the left column is
				// EU, US1, AUS, NZ, otherwise just EU and US1. The right column is UK, then US2 if
				// "newRuleUsaDst" is supported, then TAS if "swtExt" is supported, and always User
				// defined.
				if (hw.supports("swtExt")) {
					leftPanel.add(getAUS());
					leftPanel.add(getNZ());
				}

				VerticalRasterPanel rightPanel = new VerticalRasterPanel();
				rightPanel.add(getUK());
				if (hw.supports("newRuleUsaDst")) {
					rightPanel.add(getUS2());
				}
				if (hw.supports("swtExt")) {
					rightPanel.add(getTAS());
				}
				rightPanel.add(getUserDefined());

				getModeBorder().add(leftPanel);
				getModeBorder().add(rightPanel);

				// Called before the device value is applied. With the checkbox still checked, this
				// first selects EU, which setSummerWintertime then overrides with the real mode.
				functionEnable();

				// The hardware object is cast to Logo to read the six-value setting array that
				// setSummerWintertime decodes.
				setSummerWintertime(((Logo) fDT.getHardware())
						.uploadSummerWintertime(fDT));

				Log.println(fSettingString);
				Log.println(Language.getString("msg.readSuccessful",
						"Reading successful"));
				updateUI();
			} catch (TransmissionFailedException tfe) {
				// On a final failure, the port is closed here before throwing, because the closing
				// code after the loop is not reached.
				tryAgain = LogoError.checkRepeatTransmission(tfe);
				if (!tryAgain) {
					Log.printStartSequence("log.err.readSummerWintertimeNotOK",
							"Read Summer-/Wintertimeparameter failed");
					if (fDT != null) {
						fDT.closePort();
						fDT = null;
					}
					throw new ProgramException();
				}
			} catch (UnsupportedOperationException e) {
				// The hardware name and path are put into the localized message; the panel stays
				// disabled but the method returns normally.
				Hardware hw = fDT.getHardware();
				String s1 = Language
						.getString("err.hardwareNoSummerWintertime",
								"% doesn't support Summer-/Wintertime", hw
										.getLocalizedPath()
										+ hw.getLocalizedName());

				if (fDT != null) {
					fDT.closePort();
					fDT = null;
				}
				this.functionDisable();
				Log.println(s1);
				JOptionPane.showMessageDialog(this, s1);
			}
		}
		// Closes the port after a successful read or after the unsupported-hardware case.
		if (fDT != null) {
			fDT.closePort();
			fDT = null;
		}
	}

	/**
	 * Standalone test frame: the panel is built with null connection strings and never loaded, so
	 * only the static layout appears; closing the window exits the JVM.
	 */
	public static void main(java.lang.String[] args) {
		try {
			JFrame frame = new javax.swing.JFrame();
			SummerWinterPanel aSummerWinterPanel;
			aSummerWinterPanel = new SummerWinterPanel(null, null, null);
			frame.setContentPane(aSummerWinterPanel);
			frame.setSize(aSummerWinterPanel.getSize());
			frame.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					System.exit(0);
				}
			});
			frame.setVisible(true);
		} catch (Throwable exception) {
			System.err
					.println("Exception occurred in main() of DE.allevel.ad.logo.dialog.SplittedDlgEditPanel");
			exception.printStackTrace(System.out);
		}
	}

	/**
	 * Replaces the fallback English texts set in the getters with localized labels and tooltips;
	 * this is where US1 and US2 get different labels.
	 */
	public void setLabels() {
		getTimeChangeActive().setText(
				Language.getString("panel.swt.activate",
						"Activate Summer-/Wintertime"));
		getEU().setText(Language.getString("panel.swt.eu", "Europe"));
		getUK().setText(
				Language.getString("panel.swt.uk", "United Kingdom"));
		getUS1().setText(Language.getString("panel.swt.us1", "US1"));
		getUS2().setText(Language.getString("panel.swt.us2", "US2"));
		getAUS().setText(Language.getString("panel.swt.aus", "Australia"));
		getTAS().setText(Language.getString("panel.swt.tas", "Tasmania"));
		getNZ().setText(Language.getString("panel.swt.nz", "New Zealand"));
		getUserDefined().setText(
				Language.getString("panel.swt.ud", "User defined"));

		getEU().setToolTipText(
				Language.getString("panel.swt.eu.tooltip",
						"Last sunday in march till fourth sunday in oktober"));
		getUK().setToolTipText(
				Language.getString("panel.swt.uk.tooltip",
						"Last sunday in march till last sunday in oktober"));
		getUS1().setToolTipText(
				Language.getString("panel.swt.us1.tooltip",
						"First sunday in april till last sunday in oktober"));
		getUS2().setToolTipText(
				Language.getString("panel.swt.us2.tooltip",
						"Second Sunday in March till first Sunday in November"));
		getAUS().setToolTipText(
				Language.getString("panel.swt.aus.tooltip",
						"Last sunday in october till last sunday in march"));
		getTAS().setToolTipText(
				Language.getString("panel.swt.tas.tooltip",
						"First sunday in october till last sunday in march"));
		getNZ().setToolTipText(
				Language
						.getString("panel.swt.nz.tooltip",
								"First sunday in october till third sunday in march"));
		getUserDefined().setToolTipText(
				Language.getString("panel.swt.ud.tooltip",
						"Define your own settings"));
	}

	/**
	 * Decodes the array layout described at getSetting and sets the controls to match; the array
	 * itself becomes the checkChanged baseline. Date and delay fields change only in mode 4; other
	 * modes leave them as they were.
	 */
	public void setSummerWintertime(int[] setting) {
		fInitialSetting = setting;
		switch (setting[0]) {
		case 0:
			// Unchecking fires the checkbox listener, which disables the mode and date panels; the
			// return skips the selection logic.
			getTimeChangeActive().setSelected(false);
			fSettingString = Language.getString("msg.noSWT",
					"Summer-/Wintertime deactivated");
			return;
		case 1:
			// The checkbox must be set before the radio button: changing it from off to on makes
			// enableSummerWintertimeInputs select EU, and the next line then sets the intended
			// region.
			getTimeChangeActive().setSelected(true);
			getEU().setSelected(true);
			fSettingString = "EU";
			break;
		case 2:
			getTimeChangeActive().setSelected(true);
			getUK().setSelected(true);
			fSettingString = "UK";
			break;
		case 3:
			getTimeChangeActive().setSelected(true);
			getUS1().setSelected(true);
			fSettingString = "US1";
			break;
		case 4:
			getTimeChangeActive().setSelected(true);
			getUserDefined().setSelected(true);
			// The array stores month before day, while setDateValue also takes month first, hence
			// indexes 1,2 for the end and 3,4 for the start.
			getEndDate().setDateValue(setting[1], setting[2]);
			getStartDate().setDateValue(setting[3], setting[4]);
			getDelay().setValue(setting[5]);
			fSettingString = setting[4] + "." + setting[3] + " - " + setting[2]
					+ "." + setting[1] + " / " + setting[5];
			break;

		case 5:
			getTimeChangeActive().setSelected(true);
			getAUS().setSelected(true);
			fSettingString = "AUS";
			break;
		case 6:
			getTimeChangeActive().setSelected(true);
			getTAS().setSelected(true);
			fSettingString = "TAS";
			break;
		case 7:
			getTimeChangeActive().setSelected(true);
			getNZ().setSelected(true);
			fSettingString = "NZ";
			break;
		case 8:
			getTimeChangeActive().setSelected(true);
			getUS2().setSelected(true);
			fSettingString = "US2";
			break;

		// An unknown mode code is shown as an error and logged with its raw value; the controls
		// keep their previous state.
		default:
			fSettingString = Language.getString(
					"err.summerWinterSettingUnknown",
					"Hardware-Settings are Unknown");
			new LogoError(fSettingString).display();
			Log.println(fSettingString + " SY_SW_Time_Setting: " + setting[0]);
			return;
		}
	}

	/**
	 * Writes the current controls as one six-value array through the Logo hardware object; the
	 * finally block closes the port on success, handled error or exception.
	 */
	public void storeFieldContents() {
		Log.printStartSequence("log.msg.writeSWT",
				"Write Summer-/Wintertimeparameter");
		try {
			fDT = getDataTransfer();

			((Logo) fDT.getHardware()).storeSummerWintertime(fDT,
					getSetting());
		} catch (ExceptionAlreadyHandledException e) {
			return; // Transfer-Error is handled by getDataTransfer
		} finally {
			if (null != fDT) {
				fDT.closePort();
				fDT = null;
			}
		}
	}

	/**
	 * Reads the new state from the checkbox itself: unchecked disables the mode and date panels,
	 * checked re-enables them and resets the choice to EU.
	 */
	public void timeChangeActive_ItemStateChanged(ItemEvent itemEvent) {
		if (!((JCheckBox) itemEvent.getItem()).isSelected()) {
			disableSummerWintertimeInputs();
		} else {
			enableSummerWintertimeInputs();
		}
	}

	/**
	 * Locks the whole panel, including the checkbox and Apply button; the return value is always
	 * true.
	 */
	public boolean functionDisable() {
		getTimeChangeActive().setEnabled(false);
		disableSummerWintertimeInputs();
		applyButton.setEnabled(false);
		return true;
	}

	/**
	 * Unlocks the checkbox and Apply button and restores the panels to match the checkbox. When it
	 * is checked, this also resets the region choice to EU through enableSummerWintertimeInputs.
	 */
	public boolean functionEnable() {
		getTimeChangeActive().setEnabled(true);
		if (getTimeChangeActive().isSelected()) {
			enableSummerWintertimeInputs();
		} else {
			disableSummerWintertimeInputs();
		}
		applyButton.setEnabled(true);
		return true;
	}

}
