/*
 * Lets the user pick a calendar date from a year spinner, twelve month toggle buttons and
 * thirty-one day toggle buttons, holding the choice in fYear, fMonth (1 to 12) and fDay. Changes
 * from the buttons, the spinner callback or setDate go through setYear, setMonth or setDay. Each
 * of these stores the value, checks it with isDateValid while notifying the registered
 * CalendarListeners of a valid or invalid date, selects the matching widget and disables day
 * buttons past the month's length. fCalendar is scratch state shared by isDateValid and the
 * weekday tooltips, and setLabels must run before tooltips are enabled, as it fills the weekday
 * names.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.util.CalendarListener;
import DE.allevel.ad.logo.util.Language;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

public class DateChooserPanel extends DataInputPanel implements NumericSpinnerListener {
    protected EditableNumericSpinner fYearSpinner;
    protected LogoSettingTitlePanel fDayBorderPanel;
    protected LogoSettingTitlePanel fMonthBorderPanel;
    protected LogoSettingTitlePanel fYearBorderPanel;
    /**
     * Both button vectors are filled in day or month order, so a button's index plus one is the
     * value it stands for.
     */
    protected Vector fMonthButtons;
    protected Vector fDayButtons;
    /**
     * Weekday names keyed by Calendar.DAY_OF_WEEK numbers, from 1 for Sunday to 7 for Saturday;
     * null until setLabels runs.
     */
    protected Hashtable fDayLabels;
    protected int fDay;
    protected int fMonth;
    protected int fYear;
    protected Vector fDateListener;
    protected Vector fCalendarListeners;
    /**
     * Scratch calendar: isDateValid replaces it and tooltips clear it, so it holds no lasting
     * state.
     */
    protected Calendar fCalendar;
    
    /**
     * Year bounds applied to the spinner; the no-argument constructor uses 1999 to 2098.
     */
    private final int fMinYear;
    private final int fMaxYear;
    

	public class DayButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            // Buttons were added in order 1 to 31, so index 0 maps to day 1.
            int day = fDayButtons.indexOf(ae.getSource()) + 1;
            setDay(day);
        }
    }

    public class MonthButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            // Index 0 to 11 becomes month 1 to 12.
            int month = fMonthButtons.indexOf(ae.getSource());
            setMonth(month + 1);
        }
    }
    
    protected boolean fShowDayOfWeekTooltip = false;

    public class DayToggleButton extends JToggleButton {
        /**
         * Computed on every tooltip request for this button's day in the shown year and month;
         * Calendar months start at 0, hence getMonth() - 1. Returning null shows no tooltip.
         */
        public String getToolTipText() {
            if (fShowDayOfWeekTooltip) {
            	fCalendar.clear();
                int day = fDayButtons.indexOf(this) + 1;
                fCalendar.set(getYear(), getMonth() - 1, day);
                return (String) fDayLabels.get(new Integer(fCalendar.get(Calendar.DAY_OF_WEEK)));
            }
            return null;
        }
    }
    
    public DateChooserPanel() {
        this(1999,2098);
    }

    public DateChooserPanel(int minYear, int maxYear) {
    	this.fMinYear = minYear;
    	this.fMaxYear = maxYear;
    	
    	this.fCalendar = Calendar.getInstance();
        this.initComponents();
        
    }
    
    public void addCalendarListener(CalendarListener cl) {
        Vector listeners = getCalendarListeners();
        // A listener already registered is not added twice, so it is notified once per event.
        if (!listeners.contains(cl)) {
            listeners.add(cl);
        }
    }
    
    public void enableDisableButtons() {
        // Asks isDateValid without events, so checking all 31 buttons notifies no listener. In
        // February of a non-leap year, buttons 29 to 31 are disabled.
        for (int i = 0; i < fDayButtons.size(); i++) {
            ((JToggleButton) fDayButtons.elementAt(i)).setEnabled(isDateValid(getYear(), getMonth(), i + 1, false));
        }
    }
    
    public void fireInvalidDateEvent() {
        // Notifies the listeners in registration order.
        Vector clone = getCalendarListeners();
        Enumeration e = clone.elements();
        while (e.hasMoreElements()) {
            ((CalendarListener) e.nextElement()).invalidDate(this);
        }
    }
    
    public void fireValidDateEvent() {
        Vector clone = getCalendarListeners();
        Enumeration e = clone.elements();
        while (e.hasMoreElements()) {
            ((CalendarListener) e.nextElement()).validDate(this);
        }
    }

    public Vector getCalendarListeners() {
        // Created on first use, so callers always get a non-null vector.
        if (fCalendarListeners == null) {
            fCalendarListeners = new Vector();
        }
        
        return fCalendarListeners;
    }

    public int getDay() {
        return fDay;
    }
    
    public int getMonth() {
        return fMonth;
    }

    public String getTitle() {
        return Language.getString("dialog.calendar.title", "Select date");
    }

    public int getYear() {
        return fYear;
    }

    public Dimension getPreferredSize() {
        return super.getPreferredSize();
    }
    
    private void initComponents() {
    	VerticalRasterPanel contentPanel = new VerticalRasterPanel();
    	
    	contentPanel.add(getYearPanel());
    	contentPanel.add(getMonPanel());
    	contentPanel.add(getDayPanel());
    	    	
    	this.add(contentPanel);

        // fMonth and fDay are still 0 here, so the first two setters validate with month or day 0.
        // Month 0 rolls to December of the previous year in isDateValid, and day 0 passes the
        // length test, so these calls report a valid date before setDay(1) completes the start
        // value.
        this.setYear(2000);
        this.setMonth(1);
        this.setDay(1);
    }

	private JPanel getYearPanel() {
		fYearBorderPanel = new LogoSettingTitlePanel(
				"dialog.setClock.year", "Year", true);
        fYearSpinner = new EditableNumericSpinner();
        fYearSpinner.setMin(fMinYear);
        fYearSpinner.setMax(fMaxYear);
        fYearSpinner.addNumericSpinnerListener(this);
        fYearBorderPanel.add(fYearSpinner);
        
        return fYearBorderPanel;
	}
	
	private JPanel getMonPanel() {
        fMonthBorderPanel = new LogoSettingTitlePanel(
				 "dialog.setClock.month", "Month", true);

        // Two rows of six hold the 12 months; the ButtonGroup keeps only one month selected.
        JPanel content = new JPanel(new GridLayout(2, 6));
        fMonthButtons = new Vector();
        ButtonGroup monthButtonGroup = new ButtonGroup();
        MonthButtonListener monthButtonListener = new MonthButtonListener();
        JToggleButton monthButton = null;
        
        for (int i = 1; i <= 12; i++) {
            monthButton = new JToggleButton(String.valueOf(i));
            fMonthButtons.add(monthButton);
            monthButtonGroup.add(monthButton);
       		monthButton.addActionListener(monthButtonListener);
            content.add(monthButton);
        }
        
        fMonthBorderPanel.getContentPane().add(content);
        
        return fMonthBorderPanel;
	}
	
	private JPanel getDayPanel() {
        fDayBorderPanel = new LogoSettingTitlePanel(
				 "dialog.setClock.day", "Day", true);
        
        // Five rows of seven give 35 cells, so the 31 days fill in row order and leave four cells
        // empty.
        JPanel content = new JPanel(new GridLayout(5, 7));
        DayButtonListener dayButtonListener = new DayButtonListener();
        fDayButtons = new Vector();
        ButtonGroup dayButtonGroup = new ButtonGroup();
        JToggleButton dayButton = null;
        
        for (int i = 1; i <= 31; i++) {
            dayButton = new DayToggleButton();
            // Setting any tooltip text registers the button with the tooltip manager; the text
            // shown comes from the overridden getToolTipText.
            dayButton.setToolTipText("day");
            dayButton.setText(String.valueOf(i));
            fDayButtons.add(dayButton);
            dayButtonGroup.add(dayButton);
            dayButton.addActionListener(dayButtonListener);
            content.add(dayButton);
        }

        fDayBorderPanel.getContentPane().add(content);
        
        return fDayBorderPanel;
	}

    
    public boolean isDateValid(int year, int month, int day, boolean fireEvent) {
        // Builds the first day of the given month and compares day with that month's length; only
        // the upper bound is tested. Example: year 2000, month 2 gives 29 days, so day 30 is
        // invalid and, with fireEvent, invalidDate goes to each listener.
        fCalendar = Calendar.getInstance();
        fCalendar.clear();

        fCalendar.set(year, month - 1, 1);
        
        boolean valid = day <= fCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        
        if (fireEvent) {        
            if (valid) {
                fireValidDateEvent();
            }
            else {
                fireInvalidDateEvent();
            }
        }

        return valid;
    }
    
    public boolean isYearVisible() {
        return fYearBorderPanel.isVisible();
    }

    public static void main(String[] args) {
        JFrame f = new JFrame();
        
        try {
            // Demo window only: a look-and-feel failure is swallowed, so the panel still shows
            // with the default look.
            UIManager.setLookAndFeel(new WindowsLookAndFeel());
        } 
        catch (Exception e) {}
        
        DateChooserPanel dcp = new DateChooserPanel();
        
        dcp.setLabels();
        dcp.setDate(2001, 6, 29);
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        SplittedDlg sd = SplittedDlg.create(f, dcp, ControlPanel.OK_CANCEL_HELP);
        sd.show();
    }

    public void removeCalendarListener(CalendarListener cl) {
        getCalendarListeners().remove(cl);
    }

    public void setDate(int year, int month, int day) {
        // The order is year, then month, then day, and the intermediate states are validated and
        // reported too. Going from month 1 day 31 to month 2 day 28 fires invalidDate at
        // setMonth(2) while the day is still 31, then validDate at setDay(28).
        this.setYear(year);
        this.setMonth(month);
        this.setDay(day);
    }

    public void setDay(int newDay) {
        this.fDay = newDay;
        if (!isDateValid(getYear(), getMonth(), newDay, true)) {
        }
        
        // newDay must be 1 to 31 or elementAt throws. setSelected on a grouped toggle button fires
        // no ActionEvent, so DayButtonListener is not re-entered.
        JToggleButton button = (JToggleButton) fDayButtons.elementAt(newDay - 1);
        
        if (!button.isSelected()) {
            button.setSelected(true);
        }

        this.fDay = newDay;
        this.enableDisableButtons();
    }


    public void setLabels() {
        // Keys follow Calendar.DAY_OF_WEEK, where Sunday is 1, matching the lookup in
        // DayToggleButton.
        this.fDayLabels = new Hashtable();
        this.fDayLabels.put(new Integer(1), Language.getString("dialog.parameter.cam.sunday", "Sunday"));
        this.fDayLabels.put(new Integer(2), Language.getString("dialog.parameter.cam.monday", "Monday"));
        this.fDayLabels.put(new Integer(3), Language.getString("dialog.parameter.cam.tuesday", "Tuesday"));
        this.fDayLabels.put(new Integer(4), Language.getString("dialog.parameter.cam.wednesday", "Wednesday"));
        this.fDayLabels.put(new Integer(5), Language.getString("dialog.parameter.cam.thursday", "Thursday"));
        this.fDayLabels.put(new Integer(6), Language.getString("dialog.parameter.cam.friday", "Friday"));
        this.fDayLabels.put(new Integer(7), Language.getString("dialog.parameter.cam.saturday", "Saturday"));
    }

    public void setMonth(int newMonth) {
        this.fMonth = newMonth;
        if (!isDateValid(getYear(), newMonth, getDay(), true)) {
        }
        
        // newMonth must be 1 to 12. The selected day button stays selected even if the following
        // enableDisableButtons disables it for the new month.
        JToggleButton button = (JToggleButton) fMonthButtons.elementAt(newMonth - 1);
        
        if (!button.isSelected()) {
            button.setSelected(true);
        }
        
        this.fMonth = newMonth;
        this.enableDisableButtons();
    }

    public void setYear(int newYear) {
    	this.fYear = newYear;
    	if (!isDateValid(newYear, getMonth(), getDay(), true)) {
    	}
        
        // Skipping an equal value keeps a spinner callback from setting the spinner again while
        // setYear is already handling that year.
        if (this.fYearSpinner.getValue() != newYear) {
            this.fYearSpinner.setValue(newYear);
        }
        
        this.fYear = newYear;
        this.enableDisableButtons();
    }
    

    public void setYearVisible(boolean newYearVisible) {
        // Weekday tooltips depend on the year, so they are turned on and off together with the
        // year panel; revalidate re-lays out the panel after the visibility change.
        fYearBorderPanel.setVisible(newYearVisible);
        setShowDayOfWeekTooltip(newYearVisible);
        this.revalidate();
    }

    public void spinnerChanged(SpinnerChangedEvent se) {
        // Spinner edits take the same path as the setters, so the listeners and day buttons follow
        // the new year.
        this.setYear(this.fYearSpinner.getValue());
    }

    /**
     * @return Returns the showDayOfWeekTooltip.
     */
    public boolean getShowDayOfWeekTooltip() {
        return fShowDayOfWeekTooltip;
    }
    /**
     * @param showDayOfWeekTooltip The showDayOfWeekTooltip to set.
     */
    public void setShowDayOfWeekTooltip(boolean showDayOfWeekTooltip) {
        // Read on each tooltip request, so the change applies on the next hover.
        this.fShowDayOfWeekTooltip = showDayOfWeekTooltip;
    }
}
