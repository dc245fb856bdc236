/*
 * Edits a year clock parameter: switch-on and switch-off dates (month and day), begin and end
 * years, and the every-month, every-year and pulse-output options. The parameter constructor
 * stacks three titled groups (recurrence pattern, year range, time), hides what the hardware does
 * not support, and adds listeners that cap the day spinners at 28, 29 or 31. Every toggle of the
 * option boxes goes through settingsChanged, which enables or disables the dependent fields;
 * loadFieldContents ends with a settingsChanged call so widget states match the loaded flags.
 * checkFieldContents validates the dates and the year order, and storeFieldContents then writes
 * every widget back to the parameter.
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
 * Panel for the year clock.
 */
public class YearClockPanel extends AbstractProtectionPanel {

    /**
     * Generated serial version UID for this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * One instance is attached to each option box, so any selection change recomputes field
     * enablement through settingsChanged.
     */
    class SettingsListener implements ItemListener {
        public void itemStateChanged(ItemEvent event) {
            settingsChanged();
        }
    }

    /**
     * Created lazily by getOffTime and stays null until the first call.
     */
    private DateParameterJPanel ivjOffTime = null;

    private DateParameterJPanel ivjOnTime = null;

    /**
     * Created inside getOnYearPane and read by both kinds of date listener to choose the February
     * day limit.
     */
    private EditableNumericSpinner fOnYear;

    private EditableNumericSpinner fOffYear;
    
    private HorizontalRasterPanel fOnYearPane;
    private HorizontalRasterPanel fOffYearPane;

    protected JCheckBox cbPulse;

    protected JRadioButton cbYearly;

    private JRadioButton fEveryMonth;

    /**
     * Default constructor
     */
    public YearClockPanel() {
        // This path only runs initialize; it creates no year spinners, option boxes or parameter
        // binding, so methods that use cbPulse, cbYearly or the year spinners need the parameter
        // constructor.
        super();
        initialize();
    }

    /**
     * Constructor with parameters.
     * 
     * @param panels
     *            Parameter panels
     * @param parameterReference
     *            Parameter
     * @param simulationMode
     *            True for simulation
     */
    public YearClockPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
        super(panels, parameterReference, simulationMode);

        YearClockParameter param = (YearClockParameter) parameterReference;

        HorizontalRasterPanel hContentPanel = new HorizontalRasterPanel();
        VerticalRasterPanel verPanel= new VerticalRasterPanel();
        hContentPanel.addHorizontalRasterGaps(1);
        hContentPanel.add(verPanel);
        hContentPanel.addHorizontalRasterGaps(1);
        HorizontalRasterPanel row2 = new HorizontalRasterPanel();
        HorizontalRasterPanel row3 = new HorizontalRasterPanel();
        HorizontalRasterPanel row1 = new HorizontalRasterPanel();
        // The rows are added as row1, row3, row2, so the screen shows the pattern group (row1),
        // then the range group (row3), then the time group (row2).
        verPanel.add(row1);
        verPanel.add(row3);
        verPanel.add(row2);
        addParameterPane(hContentPanel);
        
        // Recurrence range
        RasterGroupPanel rangePenel = new RasterGroupPanel("raster.titlepanel.recurrencerangeyear", "Recurrence range (Year)");
        rangePenel.setPreferredSize(new Dimension(384, 84));
        VerticalRasterPanel rangeVerPanel = new VerticalRasterPanel();
        rangePenel.getContentPane().add(rangeVerPanel);

        // getOnYearPane and getOffYearPane also create fOnYear and fOffYear, so these calls must
        // come before the year listeners are registered below.
        rangeVerPanel.add(this.getOnYearPane());
        rangeVerPanel.add(this.getOffYearPane());
        
        row3.add(rangePenel);
        
        rangeVerPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        rangePenel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        
        // Recurrence pattern
        RasterGroupPanel recurrencePenel = new RasterGroupPanel("raster.titlepanel.recurrencepattern", "Recurrence pattern");
        recurrencePenel.setPreferredSize(new Dimension(384, 84));
        VerticalRasterPanel recurrenceVerPanel = new VerticalRasterPanel();
        recurrencePenel.getContentPane().add(recurrenceVerPanel);
        row1.add(recurrencePenel);
        
        // every year
        cbYearly = new JRadioButton();
        cbYearly.setPreferredSize(new Dimension(200, 20));
        recurrenceVerPanel.add(cbYearly);
        cbYearly.addItemListener(new SettingsListener());

        // Add pulse check box
        cbPulse = new JCheckBox();
        cbPulse.addItemListener(new SettingsListener());
        // The pulse box goes into the inherited global parameter pane rather than into one of the
        // three groups.
        globalParamPane.add(cbPulse);
        
        // getEveryMonth creates fEveryMonth on first call, which is what lets the next lines use
        // the field directly.
        getEveryMonth().addItemListener(new SettingsListener());
        recurrenceVerPanel.add(getEveryMonth());
        
        fEveryMonth.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        cbYearly.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        recurrencePenel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        
        // Time
        RasterGroupPanel timePenel = new RasterGroupPanel("raster.titlepanel.time", "Time");
        timePenel.setPreferredSize(new Dimension(384, 108));
        VerticalRasterPanel timeVerPanel = new VerticalRasterPanel();
        timePenel.getContentPane().add(timeVerPanel);
        row2.add(timePenel);

        // Switch on and off time
        getOnTime().setParameterReference(param.getOnTime());
        getOffTime().setParameterReference(param.getOffTime());
        HorizontalRasterPanel hPanel = new HorizontalRasterPanel();
        hPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        timeVerPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        hPanel.addHorizontalRasterGaps(4);
        JLabel monthLabel = new JLabel(Language.getString("dialog.parameter.yearClock.month", "Month"));
        monthLabel.setPreferredSize(new Dimension(96, 16));
        monthLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        monthLabel.setBorder(BorderFactory.createLineBorder(RasterConstants.RASTER_GROUP_BACKGROUND));
        JLabel dayLabel = new JLabel(Language.getString("dialog.parameter.yearClock.day", "Day"));
        dayLabel.setBorder(BorderFactory.createLineBorder(RasterConstants.RASTER_GROUP_BACKGROUND));
        hPanel.add(monthLabel);
        hPanel.addHorizontalRasterGaps(2);
        hPanel.add(dayLabel);
        timeVerPanel.add(hPanel);
        timeVerPanel.add(getOnTime());
        timeVerPanel.add(getOffTime());

        timePenel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        // hide the options the hardware does not support
        Hardware hw = param.getBlock().getWiringDiagram().getHardware();
        // When "yearClockEveryDay" is not supported, only the every-month button is hidden; the
        // every-year button stays visible.
        if (!hw.supports("yearClockEveryDay")) {
            getEveryMonth().setVisible(false);
        }
        
        // Both the range group and the pattern group depend on the same "yearRangePulseYearClock"
        // feature.
        rangePenel.setVisible(hw.supports("yearRangePulseYearClock"));
        recurrencePenel.setVisible(hw.supports("yearRangePulseYearClock"));
        
        this.othersPanel.setVisible(this.isShowOtherPanel());
        
        // The listeners are registered last, after both date panels and both year spinners exist.
        addDateListenerForDate(getOnTime());
        addDateListenerForDate(getOffTime());
        addDateListenerForYear(fOnYear);
        addDateListenerForYear(fOffYear);
        
        
    }
    
    /**
     * When either year changes, both date panels get a new day limit: if a panel's month is 2, the
     * limit is 29 when the on and off years are equal and the changed year is divisible by 4,
     * otherwise 28; any other month gets 31. For example, on 2024 and off 2024 gives February 29
     * days, while on 2024 and off 2025 gives 28.
     */
    private void addDateListenerForYear(final EditableNumericSpinner targetSpinner) {
        targetSpinner.addNumericSpinnerListener(new NumericSpinnerListener() {
            public void spinnerChanged(SpinnerChangedEvent se) {
                if (getOnTime().getTimeInputPanel().getHighValueSpinner().getValue()==2) {
                    // Because the years must be equal to get here, testing the changed spinner is
                    // the same as testing either year.
                    if (fOnYear.getValue() == fOffYear.getValue() && targetSpinner.getValue()%4 == 0) {
                        getOnTime().getTimeInputPanel().getLowValueSpinner().setMax(29);
                    } else {
                        getOnTime().getTimeInputPanel().getLowValueSpinner().setMax(28);
                    }
                } else {
                    getOnTime().getTimeInputPanel().getLowValueSpinner().setMax(31);
                }
                
                if (getOffTime().getTimeInputPanel().getHighValueSpinner().getValue()==2) {
                    if (fOnYear.getValue() == fOffYear.getValue() && targetSpinner.getValue()%4 == 0) {
                        getOffTime().getTimeInputPanel().getLowValueSpinner().setMax(29);
                    } else {
                        getOffTime().getTimeInputPanel().getLowValueSpinner().setMax(28);
                    }
                } else {
                    getOffTime().getTimeInputPanel().getLowValueSpinner().setMax(31);
                }
            }
        });
    }
    /**
     * Watches only the month spinner of the given panel and resets that panel's own day limit,
     * reading the month from the event source and the year from fOnYear.
     */
    private void addDateListenerForDate(final DateParameterJPanel targetPanel) {
        targetPanel.getTimeInputPanel().getHighValueSpinner().addNumericSpinnerListener(new NumericSpinnerListener() {
            public void spinnerChanged(SpinnerChangedEvent se) {
                int month = ((EditableNumericSpinner)se.getSource()).getNumberField().getValue();

                // For February, 29 requires equal on and off years divisible by 4, for example
                // both 2028; months other than 2 get 31.
                if (month == 2) {
                    if (fOnYear.getValue() == fOffYear.getValue() && fOnYear.getValue()%4 == 0) {
                        targetPanel.getTimeInputPanel().getLowValueSpinner().setMax(29);
                    } else {
                        targetPanel.getTimeInputPanel().getLowValueSpinner().setMax(28);
                    }
                } else {
                    targetPanel.getTimeInputPanel().getLowValueSpinner().setMax(31);
                }
            }});
    }

    /**
     * The fields are compared in order against the parameter, and the first difference returns
     * true; the superclass check runs only when every field here matches.
     */
    @Override
    public boolean checkChanged() {
        YearClockParameter parameter = (YearClockParameter) fParameterReference;

        if (this.getOnTime().checkChanged()) {
            return true;
        }
        if (this.getOffTime().checkChanged()) {
            return true;
        }
        
        if (this.getEveryMonth().isSelected() != parameter.isEveryMonth()) {
            return true;
        }
        
        if (fOnYear.checkChanged() || fOffYear.checkChanged()) {
            return true;
        }
        
        if (cbPulse.isSelected() != parameter.getPulse().booleanValue()) {
            return true;
        }
        if (cbYearly.isSelected() != parameter.isYearly().booleanValue()) {
            return true;
        }

        return super.checkChanged();
    }

    @Override
    public boolean checkFieldContents() {
        if (!this.getOnTime().checkFieldContents()) {
            return false;
        }
        if (!this.getOffTime().checkFieldContents()) {
            return false;
        }
        // checkValue(true) validates each year spinner on its own before the years are compared
        // with each other.
        if (!fOnYear.checkValue(true)) {
            return false;
        }
        if (!fOffYear.checkValue(true)) {
            return false;
        }
        
        // settingsChanged disables the off year only when pulse is on and every year is off; in
        // that case no year order is enforced, and the inner test only writes to standard error.
        if (!fOffYear.isEnabled()) {
            if (!cbPulse.isEnabled() || cbYearly.isSelected()) {
                System.err.println("Error in YearClockPanel.");
            }
        }
        else {  // off-year enabled
            // With pulse on, only the years are compared: on 2025 and off 2024 shows an error,
            // while equal years pass whatever the dates.
            if (cbPulse.isSelected()) {
                if (fOnYear.getValue() > fOffYear.getValue()) {
                    new LogoError(null, "error.dialog.invalidYear", "Off-Year should not earlier than On-Year").display();
                    return false;    
                }
            } else {
                // Without pulse, a later off year passes; equal years pass if every month is
                // selected or the off date is not before the on date; an earlier off year fails.
                boolean validSet = false;
                if (fOffYear.getValue() > fOnYear.getValue()) {
                    validSet = true;
                } else if (fOffYear.getValue() == fOnYear.getValue()) {
                    // Both dates are turned into Months values so they can be compared; for
                    // example, 10 May on and 1 March off in the same year compares negative and is
                    // rejected unless every month is selected.
                    Months onTime = new Months();
                    onTime.setTime(ivjOnTime.getMonth(), ivjOnTime.getDay());
                    
                    Months offTime = new Months();
                    offTime.setTime(ivjOffTime.getMonth(), ivjOffTime.getDay());
                    
                    if (fEveryMonth.isSelected()) {
                        validSet = true;
                    } else if (offTime.compare(onTime) >= 0) {
                        validSet = true;
                    }
                }
                if (!validSet) {
                    new LogoError(null, "error.dialog.invalidDate", "Off-Date should not earlier than On-Date").display();
                    return false;
                }
            }
        }

        return super.checkFieldContents();
    }

    /**
     * Return the OffTime property value.
     * 
     * @return DE.allevel.ad.logo.dialog.comp.DateParameterJPanel
     */
    private DateParameterJPanel getOffTime() {
        // Any Throwable from construction goes to handleException, whose body is empty, so in that
        // case the getter returns null.
        if (ivjOffTime == null) {
            try {
                ivjOffTime = new DateParameterJPanel("dialog.parameter.cam.offTime", "Switch off time", true);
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
     * @return DE.allevel.ad.logo.dialog.comp.DateParameterJPanel
     */
    private DateParameterJPanel getOnTime() {
        // Built the same way as getOffTime, with the on-time label key and the name "OnTime".
        if (ivjOnTime == null) {
            try {
                ivjOnTime = new DateParameterJPanel("dialog.parameter.cam.onTime", "Switch on time", true);
                ivjOnTime.setName("OnTime");
                ivjOnTime.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }

        return ivjOnTime;
    }
    
    private HorizontalRasterPanel getOnYearPane() {
        // The pane and the spinner are created separately; the label and spinner are added only
        // when the spinner is first created, so repeated calls add no duplicates, while the
        // background is reset on every call.
        if (fOnYearPane == null) { 
            fOnYearPane = new HorizontalRasterPanel();
            
        }
        fOnYearPane.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        if (fOnYear == null) {
            fOnYear = new EditableNumericSpinner();
            JLabel beginLabel = new JLabel(Language.getString("dialog.parameter.yearClock.begin", "Begin") + ":");
            beginLabel.setPreferredSize(new Dimension(94, 16));
            beginLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            fOnYearPane.add(beginLabel);
            fOnYearPane.add(fOnYear);
            fOnYear.setSpinnerWidth(2);
        }
        return fOnYearPane;
    }
    
    private HorizontalRasterPanel getOffYearPane() {
        if (fOffYearPane == null) { 
            fOffYearPane = new HorizontalRasterPanel();

            
        }
        fOffYearPane.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        // This mirrors getOnYearPane with the "End" label.
        if (fOffYear == null) {
            fOffYear = new EditableNumericSpinner();
            JLabel endLabel = new JLabel(Language.getString("dialog.parameter.yearClock.end", "End") + ":");
            endLabel.setPreferredSize(new Dimension(94, 16));
            endLabel.setHorizontalAlignment(SwingConstants.RIGHT);

            fOffYearPane.add(endLabel);
            fOffYearPane.add(fOffYear);
            
            fOffYear.setSpinnerWidth(2);
        }

        return fOffYearPane;
    }

    /**
     * Return the LabelDate property value.
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getLabelDate() {
        // Each call returns a new label with a localized "Year" text instead of caching one.
        JLabel ret = new JLabel();
        ret.setName("LabelDate");
        ret.setText(Language.getString("dialog.parameter.yearClock.yearTag", "Year") + ":");
        ret.setForeground(Color.black);

        return ret;
    }

    private JRadioButton getEveryMonth() {
        // Created once and then reused, so listeners and visibility set on it apply to the same
        // button.
        if (fEveryMonth == null) {
            fEveryMonth = new JRadioButton();
            fEveryMonth.setPreferredSize(new Dimension(200, 20));
            fEveryMonth.setName("everyMonth");
            
        }
        return fEveryMonth;
    }

    /**
     * Every month forces every year on and disables that button; the on month is disabled by every
     * month, the off month by every month or pulse, and the off day by pulse. For example, pulse
     * on with every year off disables the off day, the off month and the off year.
     */
    private void settingsChanged() {
        boolean monthly = this.getEveryMonth().isSelected();
        boolean pulse = cbPulse.isSelected();

        // grey out "every year"
        cbYearly.setEnabled(!monthly);
        if (monthly) {
            // setSelected fires cbYearly's own listener, which calls this method once more; by
            // then every year is already selected, so that second call changes nothing further.
            cbYearly.setSelected(true);
        }

        // grey out day and month
        this.getOnTime().setMonthEnabled(!monthly);
        this.getOffTime().setMonthEnabled(!monthly && !pulse);
        this.getOffTime().setDayEnabled(!pulse);

        /*
         * Enable the off-year box, if one of the following condition is met
         * 1. cbYearly is selected or
         * 2. cbPulse is not selected.
         */
        
        boolean offYeardisabled = !cbYearly.isSelected() && cbPulse.isSelected();
        fOffYear.setEnabled(!offYeardisabled);
    }

    /**
     * Exception handling.
     * 
     * @param exception
     *            The exception occurred.
     */
    private void handleException(java.lang.Throwable exception) {
    }

    /**
     * Initialize the class.
     */
    private void initialize() {
        // Only the default constructor calls this; it adds the two date panels straight to this
        // panel, without the group layout.
        setName("YearClockPanel");
        setSize(324, 242);
        add(getOnTime(), getOnTime().getName());
        add(getOffTime());
    }

    @Override
    public void loadFieldContents() {
        super.loadFieldContents();

        YearClockParameter parameter = (YearClockParameter) fParameterReference;
        // Switch on time
        this.getOnTime().loadFieldContents();

        // Switch off time
        this.getOffTime().loadFieldContents();

        // Each setSelected below can fire settingsChanged partway through the load, before all
        // flags are set.
        getEveryMonth().setSelected(parameter.isEveryMonth());
        fOffYear.setProperties(parameter.getOffYear());
        fOnYear.setProperties(parameter.getOnYear());
        
        cbPulse.setSelected(parameter.getPulse());
        cbYearly.setSelected(parameter.isYearly());

        // The final call is needed because setSelected fires no event when a box already has the
        // loaded state, which would leave enablement out of date.
        settingsChanged();
    }

    @Override
    public void setLabels() {
        super.setLabels();

        // Every-month and every-year reuse the cam dialog's text keys, and pulse reuses the output
        // dialog's key.
        this.getEveryMonth().setText(Language.getString("dialog.parameter.cam.everyMonth", "Every month"));

        cbYearly.setText(Language.getString("dialog.parameter.cam.yearly", "Every year"));

        cbPulse.setText(Language.getString("dialog.parameter.output.pulse", "Pulse Output"));
    }

    @Override
    public void storeFieldContents() {
        super.storeFieldContents();

        YearClockParameter parameter = (YearClockParameter) fParameterReference;
        // Switch on time
        this.getOnTime().storeFieldContents();

        // Switch off time
        this.getOffTime().storeFieldContents();

        // The flags and both years are written even when their widgets are disabled, so a disabled
        // off year still stores whatever value its spinner holds.
        parameter.setEveryMonth(getEveryMonth().isSelected());

        parameter.setPulse(cbPulse.isSelected());

        parameter.setYearly(cbYearly.isSelected());
        
        parameter.setOnYear(fOnYear.getValue());
        
        parameter.setOffYear(fOffYear.getValue());
    }

}
