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
 * This class contains all the parameter UI of the year clock parameter
 * <type>YearClockParameter</type> </p>
 */
public class YearClockPanel extends AbstractProtectionPanel {

	/**
	 * Item listener which updates the enabled state of the settings on this panel.
	 */
	class SettingsListener implements ItemListener {
		/**
		 * Any change of every month, yearly or pulse recomputes which inputs are enabled.
		 */
		public void itemStateChanged(ItemEvent event) {
			// Call the settings changed method which will take care of the action
			settingsChanged();
		}
	}

	/**
	 * Serialization ID
	 */
	private static final long serialVersionUID = 1l;
	/** Time for the off action */
	private DateParameterJPanel ivjOffTime = null;
	/** Time for the on action */
	private DateParameterJPanel ivjOnTime = null;
	/** Start year of the clock</p> */
	private EditableNumericSpinner fOnYear;
	/** End year of the clock</p> */
	private EditableNumericSpinner fOffYear;
	/** Pane containing the start year and its label</p> */
	private HorizontalRasterPanel fOnYearPane;
	/** Pane containing the end year and its label</p> */
	private HorizontalRasterPanel fOffYearPane;
	/** boolean which indicates whether this year clock is a pulse year clock */
	protected JCheckBox cbPulse;
	/** boolean indicating whether this year clock is yearly */
	protected JRadioButton cbYearly;
	private JRadioButton fEveryMonth;

	/**
	 * Constructor which calls the inherited one and initializes the panel.</p>
	 */
	public YearClockPanel() {
		// This constructor runs only initialize. cbYearly, cbPulse and the year spinners stay
		// null, so settingsChanged, loadFieldContents, storeFieldContents and the checks need the
		// three-argument constructor.
		super();
		initialize();
	}

	/**
	 * YearClockPanel constructor comment.
	 * 
	 * @param panels
	 *          <type>Vector</type> referencing all other cams/year clocks, which
	 *          exist in the LOGO!&reg; hardware.
	 * @param parameterReference
	 *          <type>Parameter</type> which will be edit by the parameter UI of
	 *          this panel.
	 * @param simulationMode
	 *          declares, whether the cam should be in simulation mode or not
	 */
	public YearClockPanel(Vector panels, Parameter parameterReference,
			boolean simulationMode) {
		super(panels, parameterReference, simulationMode);

		YearClockParameter param = (YearClockParameter) parameterReference;
		HorizontalRasterPanel hContentPanel = new HorizontalRasterPanel();
		VerticalRasterPanel verPanel = new VerticalRasterPanel();
		hContentPanel.addHorizontalRasterGaps(1);
		hContentPanel.add(verPanel);
		hContentPanel.addHorizontalRasterGaps(1);
		HorizontalRasterPanel row2 = new HorizontalRasterPanel();
		HorizontalRasterPanel row3 = new HorizontalRasterPanel();
		// Rows are added as row1, row3, row2, so the pattern group sits above the range group and
		// the time group comes last.
		HorizontalRasterPanel row1 = new HorizontalRasterPanel();
		verPanel.add(row1);
		verPanel.add(row3);
		verPanel.add(row2);
		addParameterPane(hContentPanel);

		// Recurrence range ---------------------------------------
		RasterGroupPanel rangePenel = new RasterGroupPanel(
				"raster.titlepanel.recurrencerangeyear", "Recurrence range (Year)");
		rangePenel.setPreferredSize(new Dimension(384, 84));

		VerticalRasterPanel rangeVerPanel = new VerticalRasterPanel();
		rangePenel.getContentPane().add(rangeVerPanel);
		rangeVerPanel.add(getOnYearPane());
		rangeVerPanel.add(getOffYearPane());
		row3.add(rangePenel);

		rangeVerPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		rangePenel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

		// Recurrence Pattern ---------------------------------------
		RasterGroupPanel recurrencePenel = new RasterGroupPanel(
				"raster.titlepanel.recurrencepattern", "Recurrence pattern");
		recurrencePenel.setPreferredSize(new Dimension(384, 84));

		VerticalRasterPanel recurrenceVerPanel = new VerticalRasterPanel();
		recurrencePenel.getContentPane().add(recurrenceVerPanel);
		row1.add(recurrencePenel);

		this.cbYearly = new JRadioButton();
		this.cbYearly.setPreferredSize(new Dimension(200, 20));
		recurrenceVerPanel.add(this.cbYearly);
		this.cbYearly.addItemListener(new YearClockPanel.SettingsListener());

		this.cbPulse = new JCheckBox();
		this.cbPulse.addItemListener(new YearClockPanel.SettingsListener());
		// The pulse box goes into the inherited globalParamPane, not the pattern group, so hiding
		// that group at 567 does not remove it.
		this.globalParamPane.add(this.cbPulse);

		getEveryMonth().addItemListener(new YearClockPanel.SettingsListener());
		recurrenceVerPanel.add(getEveryMonth()); 

		// Uses the field directly; this is valid only because getEveryMonth created it at 502.
		this.fEveryMonth.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		this.cbYearly.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		recurrencePenel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

		// - - - - - - - - - - - - - - - - - - - - - - - - - Time - -
		RasterGroupPanel timePenel = new RasterGroupPanel("raster.titlepanel.time",
				"Time");
		timePenel.setPreferredSize(new Dimension(384, 108));

		VerticalRasterPanel timeVerPanel = new VerticalRasterPanel();
		timePenel.getContentPane().add(timeVerPanel);
		row2.add(timePenel);

		// Initialize the on time
		getOnTime().setParameterReference(param.getOnTime());
		// Initialize the off time
		getOffTime().setParameterReference(param.getOffTime());

		// Add a hPanel to describe the content of the on/off time
		HorizontalRasterPanel hPanel = new HorizontalRasterPanel();
		hPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

		timeVerPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

		// Add the description for the time line
		hPanel.addHorizontalRasterGaps(4);

		JLabel monthLabel = new JLabel(Language.getString(
				"dialog.parameter.yearClock.month", "Month"));
		monthLabel.setPreferredSize(new Dimension(96, 16));
		monthLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		monthLabel.setBorder(BorderFactory
				.createLineBorder(RasterConstants.RASTER_GROUP_BACKGROUND));
		JLabel dayLabel = new JLabel(Language.getString(
				"dialog.parameter.yearClock.day", "Day"));
		dayLabel
				.setBorder(BorderFactory
						.createLineBorder(RasterConstants.RASTER_GROUP_BACKGROUND));
		hPanel.add(monthLabel);
		hPanel.addHorizontalRasterGaps(2);
		hPanel.add(dayLabel);

		timeVerPanel.add(hPanel);

		// Add the 2 time(date inputs) to the time sub pane
		timeVerPanel.add(getOnTime()); 
		timeVerPanel.add(getOffTime());

		timePenel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

		// Check whether to disable some parts of the dialog by the hardware
		// prefereneces
		Hardware hw = param.getBlock().getWiringDiagram().getHardware();

		// Check whether 'on every day' is supported
		if (!hw.supports("yearClockEveryDay")) {
			// The control is only hidden; its state is still loaded, checked and stored.
			getEveryMonth().setVisible(false);
		}

		// Show century clock property panel here
		rangePenel.setVisible(hw
				.supports("yearRangePulseYearClock"));
		// The range and pattern groups both depend on the same hardware feature. Hidden controls
		// still take part in checkChanged, checkFieldContents and storeFieldContents.
		recurrencePenel.setVisible(hw
				.supports("yearRangePulseYearClock"));
		this.othersPanel.setVisible(isShowOtherPanel());

		// Limit the day spinners to the days of the selected month
		addDateListenerForDate(getOnTime());
		addDateListenerForDate(getOffTime());
	}
	
	
	
	/**
     * Listener on the Input spinner (the Low value are high value) and if value
     * changed then the max of the dependent spinner will be re-configed<br/>
     */
    private void addDateListenerForDate(final DateParameterJPanel targetPanel){
    	// The high-value spinner is read as the month and the low-value spinner's maximum is set
    	// as the day limit. February allows 29 because no year is considered; 1, 3, 5, 7, 8, 10
    	// and 12 allow 31; any other value, e.g. 4, allows 30. Only the maximum is set, and only
    	// when the month spinner reports a change.
    	targetPanel.getTimeInputPanel().getHighValueSpinner().addNumericSpinnerListener(new NumericSpinnerListener() {
			

			@Override
			public void spinnerChanged(SpinnerChangedEvent se) {
				int month = ((EditableNumericSpinner)se.getSource()).getNumberField().getValue();
				if(month == 2){
					targetPanel.getTimeInputPanel().getLowValueSpinner().setMax(29);
				}
				else if(month == 1 || month == 3||
						month == 5   || month == 7||
						month == 8 || month == 10|| month == 12){
					targetPanel.getTimeInputPanel().getLowValueSpinner().setMax(31);
				}
				else
					targetPanel.getTimeInputPanel().getLowValueSpinner().setMax(30);
			
				
			}
		});
    }

	/**
	 * checkChanged method comment.
	 * 
	 * @return boolean <code>true</code> if the parameter really changed,
	 *         <code>false</code> otherwise.
	 */
	public boolean checkChanged() {
		YearClockParameter parameter = (YearClockParameter) this.fParameterReference;

		// Check all sub panels
		if (getOnTime().checkChanged()) {
			return true;
		}
		if (getOffTime().checkChanged()) {
			return true;
		}

		// Check the every month
		if (getEveryMonth().isSelected() != parameter.isEveryMonth()) {
			return true;
		}

		if (fOnYear.checkChanged() || fOffYear.checkChanged()) {
			return true;
		}

		// Check the pulse out put
		if (this.cbPulse.isSelected() != parameter.getPulse().booleanValue()) {
			return true;
		}

		// Check whether yearly has changed
		if (this.cbYearly.isSelected() != parameter.isYearly().booleanValue()) {
			return true;
		}

		return (super.checkChanged());
	}

	/**
	 * checkFieldContents method comment.
	 * 
	 * @return boolean <code>true</code> if the field content is ok,
	 *         <code>false</code> otherwise.
	 */
	public boolean checkFieldContents() {
		// Sub-panels and year spinners are validated first; any failure returns false before the
		// order checks. super runs only when all local checks pass.
		if (!getOnTime().checkFieldContents()) {
			return (false);
		}
		if (!getOffTime().checkFieldContents()) {
			return (false);
		}
		if (!fOnYear.checkValue(true)) {
			return false;
		}
		if (!fOffYear.checkValue(true)) {
			return false;
		}
		// The nested if takes the first else, so there are three outcomes. With fOffYear disabled
		// (pulse without yearly, per settingsChanged), no year or date order is checked. With
		// pulse selected, the years must not decrease. Otherwise the full end date must not lie
		// before the start date. The stderr line is reached only in a state settingsChanged does
		// not produce.
		if (!fOffYear.isEnabled())
			if (!cbPulse.isEnabled() || cbYearly.isSelected())
				System.err.println("Error in YearClockPanel.");
			else {
			} else if (cbPulse.isSelected()) {
				// Equal begin and end years are accepted for a pulse clock; only an end year
				// before the begin year is rejected.
				if (fOnYear.getValue() > fOffYear.getValue()) {
					new LogoError(null, "error.dialog.invalidYear",
							"Off-Year should not earlier than On-Year").display();
					return false;
				}
			} else {
				// The years decide when they differ. For equal years the month/day pair decides:
				// on 3/10 with off 3/5 of the same year is rejected, while off 3/10 is accepted.
				// With every month selected, any same-year pair passes.
				boolean validSet = false;
				if (fOffYear.getValue() > fOnYear.getValue())
					validSet = true;
				else if (fOffYear.getValue() == fOnYear.getValue()) {
					Months onTime = new Months();
					onTime.setTime(ivjOnTime.getMonth(), ivjOnTime.getDay());
					Months offTime = new Months();
					offTime.setTime(ivjOffTime.getMonth(), ivjOffTime.getDay());
					if (fEveryMonth.isSelected() || offTime.compare(onTime) >= 0)
						validSet = true;
				}
				if (!validSet) {
					new LogoError(null, "error.dialog.invalidDate",
							"Off-Date should not earlier than On-Date").display();
					return false;
				}
			}
		return super.checkFieldContents();
	}

	/**
	 * Return the getOffTime property value.
	 * 
	 * @return <type>DateParameterJPanel</type>
	 */
	private DateParameterJPanel getOffTime() {
		// Created on first use. If construction throws, handleException discards the exception and
		// null is returned, so the next call tries again.
		if (this.ivjOffTime == null) {
			try {
				this.ivjOffTime = new DateParameterJPanel(
						"dialog.parameter.cam.offTime", "Switch off time", true);
				this.ivjOffTime.setName("OffTime");
				this.ivjOffTime.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return (this.ivjOffTime);
	}

	/**
	 * Return the getOnTime property value.
	 * 
	 * @return <type>DateParameterJPanel</type>
	 */
	private DateParameterJPanel getOnTime() {
		if (this.ivjOnTime == null) {
			try {
				this.ivjOnTime = new DateParameterJPanel(
						"dialog.parameter.cam.onTime", "Switch on time", true);
				this.ivjOnTime.setName("OnTime");
				this.ivjOnTime.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return (this.ivjOnTime);
	}

	/**
	 * Get the getOnYearPane property value</p>
	 * 
	 * @return <type>HorizontalRasterPanel</type>
	 */
	private HorizontalRasterPanel getOnYearPane() {
		if (fOnYearPane == null) {
			fOnYearPane = new HorizontalRasterPanel();
		}
		// The background is reset on every call, but the label and spinner are added only when the
		// spinner is first created, so repeated calls add nothing twice.
		fOnYearPane.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		if (fOnYear == null) {
			fOnYear = new EditableNumericSpinner();
			JLabel beginLabel = new JLabel(Language.getString(
					"dialog.parameter.yearClock.begin", "Begin")
					+ ":");
			beginLabel.setPreferredSize(new Dimension(94, 16));
			beginLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			fOnYearPane.add(beginLabel);
			fOnYearPane.add(fOnYear);
			fOnYear.setSpinnerWidth(2);
			// Bind year to the invalid value handler
			fOnYear.addInvalideValueDisplayer(fOnYearPane);
		}
		return fOnYearPane;
	}

	/**
	 * Get the getOffYearPane property value</p>
	 * 
	 * @return <type>HorizontalRasterPanel</type>
	 */
	private HorizontalRasterPanel getOffYearPane() {
		if (fOffYearPane == null) {
			fOffYearPane = new HorizontalRasterPanel();
		}
		fOffYearPane.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		if (fOffYear == null) {
			fOffYear = new EditableNumericSpinner();
			JLabel endLabel = new JLabel(Language.getString(
					"dialog.parameter.yearClock.end", "End")
					+ ":");
			endLabel.setPreferredSize(new Dimension(94, 16));
			endLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			fOffYearPane.add(endLabel);
			fOffYearPane.add(fOffYear);
			fOffYear.setSpinnerWidth(2);
			// Bind year to the invalid value handler
			fOffYear.addInvalideValueDisplayer(fOffYearPane);
		}
		return fOffYearPane;
	}

	/**
	 * Return the JLabelDate property value.
	 * 
	 * @return <type>JLabel</type>
	 */
	private JLabel getLabelDate() {
		JLabel ret = new JLabel();
		ret.setName("LabelDate");
		ret.setText(Language.getString("dialog.parameter.yearClock.yearTag", "Year")
				+ ":");
		ret.setForeground(Color.black);
		return ret;
	}

	/**
	 * Get the fEveryMonth property value
	 * 
	 * @return <type>JRadioButton</type>
	 */
	private JRadioButton getEveryMonth() {
		if (fEveryMonth == null) {
			fEveryMonth = new JRadioButton();
			fEveryMonth.setPreferredSize(new Dimension(200, 20));
			fEveryMonth.setName("everyMonth");
		}
		return fEveryMonth;
	}

	/**
	 * Sets the settings changed property value.
	 * 
	 * To enable/disable all sub elements of the dialog
	 */
	private void settingsChanged() {
		// Every month forces and locks yearly and disables both month inputs. Pulse disables the
		// off month and the off day.
		boolean monthly = getEveryMonth().isSelected();
		boolean pulse = this.cbPulse.isSelected();
		this.cbYearly.setEnabled(!monthly);
		// Selecting cbYearly fires its item listener, which runs this method again; the nested run
		// reads the same states and sets the same values.
		if (monthly)
			this.cbYearly.setSelected(true);
		getOnTime().setMonthEnabled(!monthly);
		getOffTime().setMonthEnabled(!monthly && !pulse);
		getOffTime().setDayEnabled(!pulse);
		// Evaluated after yearly may have been forced on above, so selecting every month never
		// disables the end year. The end year is disabled only for a pulse clock that is not
		// yearly.
		boolean offYeardisabled = (!cbYearly.isSelected() && cbPulse.isSelected());
		fOffYear.setEnabled(!offYeardisabled);
	}

	/**
	 * Handles exceptions raised while creating the sub panels (ignored).
	 * 
	 * @param exception
	 *          <type>Throwable</type> which then will be processed by this method.
	 */
	private void handleException(Throwable exception) {
	}

	/**
	 * Initializes the connections
	 */
	private void initialize() {
		// Used only by the no-argument constructor, which adds the on and off time panels straight
		// to this panel.
		setName("YearClockPanel");
		setSize(324, 242);
		add(getOnTime(), getOnTime().getName());
		add(getOffTime());
	}

	/**
	 * loadFieldContents method comment.
	 */
	public void loadFieldContents() {
		super.loadFieldContents();

		// Get the reference to the parameter
		YearClockParameter parameter = (YearClockParameter) this.fParameterReference;

		// Call the childs with the parameter
		getOnTime().loadFieldContents();
		getOffTime().loadFieldContents();

		// Load the every month value
		getEveryMonth().setSelected(parameter.isEveryMonth());
		// Load year fields
		fOffYear.setProperties(parameter.getOffYear());
		fOnYear.setProperties(parameter.getOnYear());

		// Load the pulse output
		this.cbPulse.setSelected(parameter.getPulse());
		this.cbYearly.setSelected(parameter.isYearly());
		// The setSelected calls above fire the item listeners only when a state actually changes,
		// so this call sets the enabled states even when nothing changed. It must come after the
		// years are loaded because it enables or disables fOffYear.
		settingsChanged();
	}

	/**
	 * setLabels method comment.
	 */
	public void setLabels() {
		super.setLabels();
		getEveryMonth().setText(
				Language.getString("dialog.parameter.cam.everyMonth", "Every month"));
		this.cbYearly.setText(Language.getString("dialog.parameter.cam.yearly",
				"Every year"));
		this.cbPulse.setText(Language.getString("dialog.parameter.output.pulse",
				"Pulse Output"));
	}

	/**
	 * storeFieldContents method comment.
	 */
	public void storeFieldContents() {
		// Values are stored even from disabled or hidden controls, e.g. the end year of a
		// non-yearly pulse clock.
		super.storeFieldContents();

		// Get the reference to the parameter
		YearClockParameter parameter = (YearClockParameter) this.fParameterReference;

		// Call the childs to store there data
		getOnTime().storeFieldContents();
		getOffTime().storeFieldContents();

		// Store the every month
		parameter.setEveryMonth(getEveryMonth().isSelected());

		// Store the pulse state
		parameter.setPulse(this.cbPulse.isSelected());

		// Store yearly
		parameter.setYearly(this.cbYearly.isSelected());

		// Store year fields
		parameter.setOnYear(fOnYear.getValue());
		parameter.setOffYear(fOffYear.getValue());
	}
}
