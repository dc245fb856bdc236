/*
 * Edits a year-clock parameter in a Swing panel, with a recurrence-pattern group (every year /
 * every month), a begin/end year range, on/off date rows and a pulse check box. The parameterised
 * constructor builds the widgets and binds the date rows to the parameter's on/off times.
 * loadFieldContents copies the parameter into the widgets, checkChanged compares them against it,
 * checkFieldContents validates them and storeFieldContents writes them back. settingsChanged is
 * the one place that derives which inputs are enabled, and it runs after every load and on every
 * toggle of the three mode controls. The year spinners and check boxes exist only after the
 * parameterised constructor has run, so the load, check and store methods depend on it.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DateParameterJPanel;
import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Months;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.YearClockParameter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * Year Clock Panel.
 * 
 */
public class YearClockPanel extends AbstractProtectionPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Created lazily by getOffTime/getOnTime; checkFieldContents reads these fields directly,
	 * which works because the constructor has already called the getters.
	 */
	private DateParameterJPanel ivjOffTime = null;
	private DateParameterJPanel ivjOnTime = null;
	
	private EditableNumericSpinner fOnYear;
	private EditableNumericSpinner fOffYear;
	
	private HorizontalRasterPanel fOnYearPane;
	private HorizontalRasterPanel fOffYearPane;

	/**
	 * Added to the inherited globalParamPane rather than the recurrence group, so it stays visible
	 * even when that group is hidden by the hardware check.
	 */
	protected JCheckBox cbPulse;
	protected JRadioButton cbYearly;
	private JRadioButton fEveryMonth;
	
	/* 
	 * Listener for the radio buttons and the pulse check box
	 */
	class SettingsListener implements ItemListener {
		/**
		 * Also fires when settingsChanged itself changes cbYearly's selection, which re-enters
		 * settingsChanged; the second pass computes the same states, so it settles.
		 */
		public void itemStateChanged(ItemEvent event) {
			settingsChanged();
		}
	}
	
	/**
	 * Creates an empty YearClockPanel.
	 */
	public YearClockPanel() {
		super();
		initialize();
	}
	
	/**
	 * Create a YearClockPanel.
	 */
	public YearClockPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
		YearClockParameter param = (YearClockParameter) parameterReference;
		
		// The single content column sits between one-raster gaps on the left and right.
		HorizontalRasterPanel hContentPanel = new HorizontalRasterPanel();
		VerticalRasterPanel ver_panel = new VerticalRasterPanel();
		hContentPanel.addHorizontalRasterGaps(1);
		hContentPanel.add(ver_panel);
		hContentPanel.addHorizontalRasterGaps(1);
		
		HorizontalRasterPanel row2 = new HorizontalRasterPanel();
		HorizontalRasterPanel row3 = new HorizontalRasterPanel();
		HorizontalRasterPanel row1 = new HorizontalRasterPanel();
		// Rows are stacked in the order row1, row3, row2, so row3 is the middle row and row2 the
		// bottom one.
		ver_panel.add(row1);//top
		ver_panel.add(row3);//middle
		ver_panel.add(row2);//buttom
		
		addParameterPane(hContentPanel);
		
		/*
		 *  Recurrence range
		 */
		RasterGroupPanel rangePenel = new RasterGroupPanel("raster.titlepanel.recurrencerangeyear", "Recurrence range (Year)");
		rangePenel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 16, RasterConstants.RASTER_SIZE * 3 + 12));
		VerticalRasterPanel rangeVerPanel = new VerticalRasterPanel();
		rangePenel.getContentPane().add(rangeVerPanel);
		rangeVerPanel.add(getOnYearPane());
		rangeVerPanel.add(getOffYearPane());
		// add to middle panel
		row3.add(rangePenel);
		// set the same color to all panels
		rangeVerPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		rangePenel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

		/*
		 * Recurrence pattern panel
		 */
		RasterGroupPanel recurrencePenel = new RasterGroupPanel("raster.titlepanel.recurrencepattern", "Recurrence pattern");
		recurrencePenel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 16, RasterConstants.RASTER_SIZE * 3 + 12));
		VerticalRasterPanel recurrenceVerPanel = new VerticalRasterPanel();
		recurrencePenel.getContentPane().add(recurrenceVerPanel);
		// add to top panel
		row1.add(recurrencePenel);
		
		// yearly radio button
		cbYearly = new JRadioButton();
		cbYearly.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9, RasterConstants.JRADIO_BUTTON_HIEGHT));
		recurrenceVerPanel.add(cbYearly);
		cbYearly.addItemListener(new SettingsListener());
		
		// pulse check box
		cbPulse = new JCheckBox();
		cbPulse.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9, RasterConstants.JCHECK_BOX_HEIGHT));
		cbPulse.addItemListener(new SettingsListener());
		// add to global panel
		globalParamPane.add(cbPulse);

		// monthly radio button
		getEveryMonth().addItemListener(new SettingsListener());
		recurrenceVerPanel.add(getEveryMonth());

		// set the same color to all panels
		fEveryMonth.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		cbYearly.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		recurrencePenel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		

		/*
		 * Date panel
		 */
		RasterGroupPanel timePenel = new RasterGroupPanel("raster.titlepanel.date", "Date");
		timePenel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 16, RasterConstants.RASTER_SIZE * 4 + 12));
		VerticalRasterPanel timeVerPanel = new VerticalRasterPanel();
		timePenel.getContentPane().add(timeVerPanel);
		// add to bottom panel
		row2.add(timePenel);
		
		// From here on the date rows read from and write to the parameter's on-time and off-time
		// sub-parameters.
		getOnTime().setParameterReference(param.getOnTime());
		getOffTime().setParameterReference(param.getOffTime());
		
		HorizontalRasterPanel hPanel = new HorizontalRasterPanel();
		// set the same color to all panels
		hPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		timeVerPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

		hPanel.addHorizontalRasterGaps(4);
		
		JLabel monthLabel = new JLabel(Language.getString("dialog.parameter.yearClock.month", "Month"));
		monthLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4, RasterConstants.LABEL_HEIGHT));
		monthLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		monthLabel.setBorder(BorderFactory.createLineBorder(RasterConstants.RASTER_GROUP_BACKGROUND));
		
		JLabel dayLabel = new JLabel(Language.getString("dialog.parameter.yearClock.day", "Day"));
		dayLabel.setBorder(BorderFactory.createLineBorder(RasterConstants.RASTER_GROUP_BACKGROUND));
		
		hPanel.add(monthLabel);
		hPanel.addHorizontalRasterGaps(2);
		hPanel.add(dayLabel);
		
		timeVerPanel.add(hPanel);
		// add onTime 
		timeVerPanel.add(getOnTime());
		// add offTime
		timeVerPanel.add(getOffTime());
		// set the color to date panel
		timePenel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

		// fix the panel visibilities
		Hardware hw = param.getBlock().getWiringDiagram().getHardware();
		// Hardware capabilities decide visibility: the every-month button needs
		// "yearClockEveryDay", and both the range and pattern groups need
		// "yearRangePulseYearClock".
		if (!hw.supports("yearClockEveryDay")) {
			getEveryMonth().setVisible(false);
		}
		rangePenel.setVisible(hw.supports("yearRangePulseYearClock"));
		recurrencePenel.setVisible(hw.supports("yearRangePulseYearClock"));
		
		othersPanel.setVisible(isShowOtherPanel());
		
		// limit the day to the days of the selected month
		addDateListenerForDate(getOnTime());
		addDateListenerForDate(getOffTime());
	}

	/**
	 * add value change listener for the selected panel
	 * @param targetPanel
	 */
	private void addDateListenerForDate(final DateParameterJPanel targetPanel) {
		// The row's high-value spinner is read as the month and its low-value spinner as the day.
		// Month 2 caps the day at 29 for any year, so 29 February can be chosen; for example month
		// 4 gives 30 and month 7 gives 31. The cap changes only when the month spinner fires a
		// change event.
		targetPanel.getTimeInputPanel().getHighValueSpinner().addNumericSpinnerListener(new NumericSpinnerListener() {
			@Override
			public void spinnerChanged(SpinnerChangedEvent se) {
				int month = ((EditableNumericSpinner)se.getSource()).getNumberField().getValue();
				if (month == 2) {
					targetPanel.getTimeInputPanel().getLowValueSpinner().setMax(29);
				} else if(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
					targetPanel.getTimeInputPanel().getLowValueSpinner().setMax(31);
				} else {
					targetPanel.getTimeInputPanel().getLowValueSpinner().setMax(30);
				}
			}
		});
	}
	
	/** 
	 * Checks, if the user changed something during the dialog.
	 * 
	 * @return boolean true, if the Parameter has changed
	 */
	public boolean checkChanged() {

		// Returns true on the first differing field, in the order date rows, every-month, years,
		// pulse, yearly; super.checkChanged is consulted only when none differ.
		YearClockParameter parameter = (YearClockParameter) fParameterReference;
		
		//Ask all date and time JPanels if they have changed
		if( getOnTime().checkChanged() ) { return true; }
		if( getOffTime().checkChanged() ) { return true; }
	
		if( getEveryMonth().isSelected() != parameter.isEveryMonth() ) { return true; }
		if( fOnYear.checkChanged() ) { return true; }
		if( fOffYear.checkChanged() ) { return true; }

		if( cbPulse.isSelected() != parameter.getPulse() ) { return true; }
		if( cbYearly.isSelected() != parameter.isYearly() ) { return true; }
		
		//Ask super
		return super.checkChanged();
	}
	
	/**
	 * Checks all fields of the dialog
	 * @return	true, if all fields are filled with valid values
	 */
	public boolean checkFieldContents() {

		// Per-field checks run first, so the cross-field year/date rule below only ever sees
		// values that passed their own validation.
		if (!getOnTime().checkFieldContents()) {
			return false;
		}
		if( !getOffTime().checkFieldContents() ) {
			return false;
		}
		if( !fOnYear.checkValue(true)){
			return false;
		}
		if( !fOffYear.checkValue(true)){
			return false;
		}
		
		//Check the corresponding year-values. For example, it must contain 'Off'-Year>'On'-Year
		if( !fOffYear.isEnabled() ) {
			if( !cbPulse.isEnabled() || cbYearly.isSelected() ) {
				//Error in the dialog.
				System.err.println("Error in YearClockPanel.");
			}
		}else{
			// In pulse mode only the years are compared, and equal years pass; for example begin
			// 2020 and end 2020 is accepted.
			if( cbPulse.isSelected() ) {
				if( fOnYear.getValue() > fOffYear.getValue() ) {
					new LogoError( null, "error.dialog.invalidYear", "Off-Year should not earlier than On-Year").display();
					return false;
				}
			} else {
				// Without pulse: a later end year is valid; an equal year is valid when
				// every-month is selected or when the off date compares >= the on date; an earlier
				// end year is always rejected. Example: both years 2021, on 15.3, off 10.3, not
				// monthly gives compare < 0 and shows the invalid-date error.
				boolean validSet = false;
				if (fOffYear.getValue()>fOnYear.getValue()) {
					validSet = true;
				} else if (fOffYear.getValue()==fOnYear.getValue()) {
					// Both Months values are built even when every-month makes the comparison
					// unnecessary.
					Months onTime = new Months();
					onTime.setTime(ivjOnTime.getMonth(), ivjOnTime.getDay());
					Months offTime = new Months();
					offTime.setTime(ivjOffTime.getMonth(), ivjOffTime.getDay());
					if (fEveryMonth.isSelected()) {
						validSet = true;
					} else {
						if (offTime.compare(onTime)>=0) {
							validSet = true;
						}
					}
				}	
					
				if (!validSet) {
					new LogoError( null, "error.dialog.invalidDate", "Off-Date should not earlier than On-Date").display();
					return false;
				}
			}
		}
		return super.checkFieldContents(); 
	}
	/** 
	 * Return the OffTime property value.
	 * 
	 * @return DateParameterJPanel
	 */
	private DateParameterJPanel getOffTime() {
		// A construction failure goes to handleException, whose body is empty, and the getter then
		// returns null.
		if (ivjOffTime == null) {
			try {
				ivjOffTime = new DateParameterJPanel("dialog.parameter.cam.offDate", "OFF",true);
				ivjOffTime.setName("OffTime");
				ivjOffTime.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjOffTime;
	}
	
	/** 
	 * Return the OnTime property value.
	 * 
	 * @return DateParameterJPanel
	 */
	private DateParameterJPanel getOnTime() {
		if (ivjOnTime == null) {
			try {
				ivjOnTime = new DateParameterJPanel("dialog.parameter.cam.onDate", "ON",true);
				ivjOnTime.setName("OnTime");
				ivjOnTime.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjOnTime;
	}
	

	/**
	 * Return the pane with the begin year spinner.
	 */
	private HorizontalRasterPanel getOnYearPane() {
		
		if(fOnYearPane == null) {
			fOnYearPane = new HorizontalRasterPanel();
		}
		// The background is reset on every call, while the label and spinner are created and added
		// only once, guarded by fOnYear being null.
		fOnYearPane.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

		if(fOnYear == null) {
			fOnYear = new EditableNumericSpinner();
			JLabel beginLabel = new JLabel(Language.getString("dialog.parameter.yearClock.begin", "Begin") + ":");
			beginLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4 - 2, RasterConstants.LABEL_HEIGHT));
			beginLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			
			fOnYearPane.add( beginLabel );
			fOnYearPane.add( fOnYear );
			fOnYear.setSpinnerWidth( 2 );
			// Registers this pane as the place where the spinner shows that its value is invalid.
			fOnYear.addInvalideValueDisplayer( fOnYearPane );
		}
		return fOnYearPane;
	}


	/**
	 * Return the pane with the end year spinner.
	 */
	private HorizontalRasterPanel getOffYearPane() {
		
		if(fOffYearPane == null) {
			fOffYearPane = new HorizontalRasterPanel();
		}
		
		// Same pattern as getOnYearPane: the background is set on each call and the spinner is
		// built once.
		fOffYearPane.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

		if(fOffYear == null) {
			fOffYear = new EditableNumericSpinner();
			JLabel endLabel = new JLabel(Language.getString("dialog.parameter.yearClock.end", "End") + ":");
			endLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4 - 2, RasterConstants.LABEL_HEIGHT));
			endLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			
			fOffYearPane.add( endLabel );
			fOffYearPane.add( fOffYear );
			fOffYear.setSpinnerWidth( 2 );
			fOffYear.addInvalideValueDisplayer(fOffYearPane );
		}
		return fOffYearPane;
	}


	/**
	 * Return the LabelDate property value.
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getLabelDate() {
		// Builds a new label on every call instead of caching it like the other getters.
		JLabel ret = new JLabel();
		ret.setName("LabelDate");
		ret.setText(Language.getString("dialog.parameter.yearClock.yearTag","Year") + ":");
		ret.setForeground(Color.black);
		return ret;
	}


	/**
	 *Return the everyMonth property value.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getEveryMonth() {
		if (fEveryMonth == null) {
			fEveryMonth = new JRadioButton();
			fEveryMonth.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9, RasterConstants.JRADIO_BUTTON_HIEGHT));
			fEveryMonth.setName("everyMonth");
		}
		return fEveryMonth;
	}

	/**
	 * Usable Input Elements depending on mode.
	 */
	private void settingsChanged() {

		// Rules: every-month forces every-year on and disables it, and it disables both month
		// inputs. Pulse disables the off month and off day. The end year is disabled only when
		// pulse is on and every-year is off. Example: pulse on, yearly off, monthly off leaves the
		// on month enabled and disables the off day and end year.
		boolean monthly = getEveryMonth().isSelected();
		boolean pulse = cbPulse.isSelected();
		
		cbYearly.setEnabled(!monthly);
		if( monthly )
			cbYearly.setSelected(true);
		getOnTime().setMonthEnabled(!monthly);
		getOffTime().setMonthEnabled(!monthly && !pulse);
		getOffTime().setDayEnabled(!pulse);
		boolean offYeardisabled = (!cbYearly.isSelected() && cbPulse.isSelected());
		fOffYear.setEnabled(!offYeardisabled);
	}
	

	/** 
	 * Handle the exception.
	 * 
	 * @param exception java.lang.Throwable
	 */
	private void handleException(java.lang.Throwable exception) {
	}
	

	/** 
	 * Initialize the class.
	 */
	private void initialize() {
		// Used only by the no-argument constructor: it sets a fixed size and adds the two date
		// rows directly, and it builds no year spinners, check boxes or hardware-dependent groups.
		setName("YearClockPanel");
		setSize(324, 242);
		add(getOnTime(), getOnTime().getName());
		add(getOffTime());
	}
	
	/** 
	 * Loads all fields of the userinterface with
	 * the properties of the stored Parameter. 
	 */
	public void loadFieldContents() {
		// Each setSelected below can trigger settingsChanged with partly loaded state; the final
		// explicit call recomputes the enabled states from the complete set of values.
		super.loadFieldContents();
		YearClockParameter parameter = (YearClockParameter) fParameterReference;
		getOnTime().loadFieldContents();
		getOffTime().loadFieldContents();
		getEveryMonth().setSelected(parameter.isEveryMonth());
		fOffYear.setProperties(parameter.getOffYear());
		fOnYear.setProperties(parameter.getOnYear());
		cbPulse.setSelected(parameter.getPulse());
		cbYearly.setSelected(parameter.isYearly());
		
		settingsChanged();
	}

	/** 
	 * Load all the labels of the buttons, etc. which will be used in the dialog.
	 */
	public void setLabels() {
		// The buttons have no text until this runs; the constructor only creates them.
		super.setLabels();
		
		getEveryMonth().setText(Language.getString("dialog.parameter.cam.everyMonth", "Every month"));
		cbYearly.setText(Language.getString("dialog.parameter.cam.yearly", "Every year"));
		cbPulse.setText(Language.getString("dialog.parameter.output.pulse", "Pulse Output"));
		
	}

	/** 
	 * Stores all the Fields of this Dialog back to the model.
	 */
	public void storeFieldContents() {
		// Values are written whether or not their widgets are enabled, so a disabled end year is
		// still stored as whatever the spinner holds.
		super.storeFieldContents();
		
		YearClockParameter parameter = (YearClockParameter) fParameterReference;

		getOnTime().storeFieldContents();
		getOffTime().storeFieldContents();

		parameter.setEveryMonth(getEveryMonth().isSelected());
		parameter.setPulse(cbPulse.isSelected());
		parameter.setYearly(cbYearly.isSelected());
		parameter.setOnYear(fOnYear.getValue());
		parameter.setOffYear(fOffYear.getValue());
	}
}
