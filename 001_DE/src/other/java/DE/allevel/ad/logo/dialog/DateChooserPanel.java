package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.util.CalendarListener;
import DE.allevel.ad.logo.util.Language;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * Panel that is used for choosing a date.
 */
public class DateChooserPanel
    extends DataInputPanel
    implements NumericSpinnerListener
{
    /**
     * Listens at the buttons to set the day
     */
    public class DayButtonListener
        implements ActionListener
    {
        /**
         * An action is performed. Set the day.
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent ae)
        {
            // Buttons were added in day order, so the 0-based index plus one is the day number. A
            // source not in fDayButtons gives -1, so the day would be 0.
            int day = fDayButtons.indexOf(ae.getSource())+1;
            
            setDay(day);
        }
    }
    
    /**
     * Listens at the buttons to set the month
     */
    public class MonthButtonListener
        implements ActionListener
    {
        /**
         * An action is performed. Set the month.
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent ae)
        {
            // The index runs 0 to 11, while setMonth expects 1 to 12.
            int month = fMonthButtons.indexOf(ae.getSource());
            
            setMonth(month+1);
        }
    }
    
    /**
     * Toggle button to choose the day of month
     */
    public class DayToggleButton
        extends JToggleButton
    {
        /**
         * Returns the tooltip with the name of the corresponding week day. 
         * The one that is specified by day+month+year.
         * @see javax.swing.JComponent#getToolTipText()
         */
        public String getToolTipText()
        {
            if (fShowDayOfWeekTooltip)
            {
                // Clearing drops leftover time and field values, so only the set date decides the
                // week day.
                fCalendar.clear();
                int day = fDayButtons.indexOf(this)+1;
                // Calendar months are 0-based, so month 1 maps to 0. The year and month are read
                // from the panel's current fields.
                fCalendar.set(getYear(), getMonth() - 1, day);
                // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), matching the keys filled in
                // setLabels. So setLabels must have run before this tooltip is asked for while the
                // flag is set.
                return (String)fDayLabels.get(new Integer(fCalendar.get(Calendar.DAY_OF_WEEK)));
            }
            return null;
        }
    }
    
    /** boolean which defines whether or not the tooltip of a day button shows 
     * the name of the week day */
    protected boolean fShowDayOfWeekTooltip;
    /** spinner to choose the year */
    protected EditableNumericSpinner fYearSpinner;
    /** border panel containing days buttons */
    protected BorderJPanel fDayBorderPanel;
    /** border  panel containing months buttons */
    protected BorderJPanel fMonthBorderPanel;
    /** border panel containing the year spinner */
    protected BorderJPanel fYearBorderPanel;
    /** list of buttons containing months */
    protected Vector fMonthButtons;
    /** list of buttons containing days */
    protected Vector fDayButtons;
    /** the labels of the days */
    protected Hashtable fDayLabels;
    /** the chosen day */
    protected int fDay;
    /** the chosen month */
    protected int fMonth;
    /** the chosen year */
    protected int fYear;
    /** the components listeners that will be notified about a selection of a date */
    protected Vector fDateListener;
    /** the calendar listeners that will be notified whether a checked date is valid or invalid */
    protected Vector fCalendarListeners;
    /** Calendar for day of week checking etc. */
    protected Calendar fCalendar;
    /** minimal year that can be chosen */
    private final int fMinYear;
    /** maximum year that can be chosen */
    private final int fMaxYear;
    
    /**
     * Creates a new date chooser panel with minimal year 1999 and maximum year 2098.
     */
    public DateChooserPanel()
    {
        this(1999, 2098);
    }
    
    /**
     * Creates a new date chooser panel with specified minimum and maximum year.
     * @param minYear - the minimum year
     * @param maxYear - the maximum year
     */
    public DateChooserPanel(int minYear, int maxYear)
    {
        fMinYear = minYear;
        fMaxYear = maxYear;
        
        // This instance is only a starting value; isDateValid replaces fCalendar on every call.
        fCalendar = Calendar.getInstance();
        
        // fMinYear and fMaxYear must be assigned first, because initComponents passes them to the
        // year spinner.
        initComponents();
    }
    
    /**
     * Adds a calendar listener which will be notified whether 
     * a checked date is valid or invalid 
     * @param cl - the calendar listener which should receive those events
     */
    public void addCalendarListener(CalendarListener cl)
    {
        // Duplicates are ignored, so each listener is notified once per event.
        if (!getCalendarListeners().contains(cl))
        {
            getCalendarListeners().add(cl);
        }
    }
    /**
     * Enables or Disables the buttons for the days depending on the existing days in the month.
     * E.g. in February the buttons for the days 30 and 31 have to be disabled.
     */
    public void enableDisableButtons()
    {
        // There are always 31 buttons. Button i+1 is enabled only if that day exists in the
        // current month and year. Events are suppressed so the scan doesn't notify listeners 31
        // times.
        for (int i = 0; i < fDayButtons.size(); i++)
        {
            ((JToggleButton)fDayButtons.elementAt(i)).setEnabled(isDateValid(getYear(), getMonth(), i+1, false));
        }
    }
    /**
     * Fires an invalid date event for all calendar listeners. 
     * Happens if a checked date does not exist. 
     */
    public void fireInvalidDateEvent()
    {
        // This is the live listener Vector itself, not a copy. Adding or removing a listener
        // during notification changes the list being enumerated.
        Vector clone = getCalendarListeners();
        Enumeration e = clone.elements();
        while (e.hasMoreElements())
        {
            ((CalendarListener)e.nextElement()).invalidDate(this);
        }
    }
    
    /**
     * Fires a valid date event for all calendar listeners. 
     * Happens if a checked date exists. 
     */
    public void fireValidDateEvent()
    {
        Vector clone = getCalendarListeners();
        Enumeration e = clone.elements();
        while (e.hasMoreElements())
        {
            ((CalendarListener)e.nextElement()).validDate(this);
        }
    }
    /**
     * Returns the calendar listeners which will be notified about certain events. 
     * @return Vector - the calendar listeners which will be notified about certain events.
     */
    public Vector getCalendarListeners()
    {
        // The Vector is created on first use, so callers never receive null.
        if (fCalendarListeners == null)
        {
            fCalendarListeners = new Vector();
        }
        return fCalendarListeners;
    }
    /**
     * Returns the chosen day of the month.
     * @return - the chosen day of the month
     */
    public int getDay()
    {
        return fDay;
    }
    /**
     * Returns the chosen month of the year.
     * @return - the chosen month of the year
     */
    public int getMonth()
    {
        return fMonth;
    }
    /**
     * Returns the title for the dialog depending on the current language.
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#getTitle()
     */
    public String getTitle()
    {
        return Language.getString("dialog.calendar.title","Select date");
    }
    /**
     * Returns the chosen year for "picking".
     * @return - the chosen year, as specified by the user.
     */
    public int getYear()
    {
        return fYear;
    }
    /**
     * Returns the awt preferred size of this component.
     * @return the awt preferred size of this component
     */
    public java.awt.Dimension getPreferredSize()
    {
        return super.getPreferredSize();
    }
    /**
     * Builds the component structure of this dialog panel.
     */
    private void initComponents()
    {
        // The panels stack top to bottom: year, month, day.
        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));
        
        // year spinner
        fYearBorderPanel = new BorderJPanel();
        fYearBorderPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT));
        fYearSpinner = new EditableNumericSpinner();
        fYearSpinner.setMin(fMinYear);
        fYearSpinner.setMax(fMaxYear);
        fYearSpinner.addNumericSpinnerListener(this);
        fYearBorderPanel.add(fYearSpinner);
        add(fYearBorderPanel);

        // panel with months
        fMonthBorderPanel = new BorderJPanel();
        MonthButtonListener monthButtonListener = new MonthButtonListener();
        // 2 rows of 6 hold the 12 month buttons.
        fMonthBorderPanel.setLayout(new java.awt.GridLayout(2,6));
        fMonthButtons = new Vector();
        ButtonGroup monthButtonGroup = new ButtonGroup();
        JToggleButton monthButton = null;
        // The insertion order fixes the mapping: index i-1 is month i. MonthButtonListener relies
        // on this.
        for (int i = 1; i <= 12; i++)
        {
            monthButton = new JToggleButton(String.valueOf(i));
            fMonthButtons.add(monthButton);
            fMonthBorderPanel.add(monthButton);
            monthButtonGroup.add(monthButton);
            monthButton.addActionListener(monthButtonListener);
        }
        add(fMonthBorderPanel);
        
        // panel with days
        fDayBorderPanel = new BorderJPanel();
        DayButtonListener dayButtonListener = new DayButtonListener();
        // The 5x7 grid has 35 cells, enough for 31 day buttons.
        fDayBorderPanel.setLayout(new java.awt.GridLayout(5,7));
        fDayButtons = new Vector();
        ButtonGroup dayButtonGroup = new ButtonGroup();
        JToggleButton dayButton = null;
        // The insertion order fixes the mapping: index i-1 is day i. The listeners, the tooltip
        // and setDay rely on this.
        for (int i = 1; i <= 31; i++)
        {
            dayButton = new DayToggleButton();
            // Any non-null tooltip text registers the button with Swing's tooltip manager. Only
            // then is the getToolTipText override consulted; the text itself is replaced by the
            // week day or null.
            dayButton.setToolTipText("day");
            dayButton.setText(String.valueOf(i));
            fDayButtons.add(dayButton);
            fDayBorderPanel.add(dayButton);
            dayButtonGroup.add(dayButton);
            dayButton.addActionListener(dayButtonListener);
        }
        add(fDayBorderPanel);
        // Until these calls, fMonth and fDay are still 0. The lenient default Calendar reads month
        // 0 as December of the previous year, so the checks made in between don't throw. Year,
        // then month, then day leaves 1/1/2000 selected.
        setYear(2000);
        setMonth(1);
        setDay(1);
    }
    /**
     * Will check if the specified date is valid. Further more, maybe an "valid date" event
     * or "invalid date" will be fired, depending on boolean fireEvent. 
     * @param year - the year to be checked
     * @param month - the month to be checked
     * @param day - the day to be checked
     * @param fireEvent - if true, then an event will be fired.
     * @return true if the date exists, false if not.
     */
    public boolean isDateValid(int year, int month, int day, boolean fireEvent)
    {
        // Each call starts a fresh Calendar and drops time fields. Day 1 is set so the month
        // cannot roll over into the next one before its length is read.
        fCalendar = Calendar.getInstance();
        fCalendar.clear();
        fCalendar.set(year, month-1, 1);
        // Only the upper bound is tested. Example: month 2 of 2000 has a maximum of 29, so day 30
        // is invalid; in 2001 the maximum is 28.
        boolean valid = day <= fCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        
        if (fireEvent)
        {
            if (valid)
            {
                fireValidDateEvent();
            }
            else
            {
                fireInvalidDateEvent();
            }
        }
        
        return valid;
    }
    /**
     * Returns true if the year choser is visible else false.
     * @return true if the year choser is visible else false.
     */
    public boolean isYearVisible()
    {
        return fYearBorderPanel.isVisible();
    }
    
    /**
     * Main method
     * @param args - arguments of the main method
     */
    public static void main(String[] args)
    {
        // create frame 
        JFrame f = new JFrame();
        
        try
        {
            // If the Windows look and feel cannot be set, the exception is ignored and the default
            // look and feel stays.
            UIManager.setLookAndFeel(new com.sun.java.swing.plaf.windows.WindowsLookAndFeel());
        }
        catch(Exception exc1){}
        
        DateChooserPanel dcp = new DateChooserPanel();
        dcp.setLabels();
        dcp.setDate(2001, 6, 29);
        f.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
        SplittedDlg sd = SplittedDlg.create(f, dcp, 11);
        
        sd.show();
    }
    /**
     * Removes a calendar listener. 
     * @param cl - the calendar listener which will not be notified anymore 
     * about the validity of checked dates
     */
    public void removeCalendarListener(CalendarListener cl)
    {
        getCalendarListeners().remove(cl);
    }
    
    /**
     * Sets the date for the panel. 
     * Will check for validity of the specified date.
     * @param year - the year of the date
     * @param month - the month of the date
     * @param day - the day of the date
     */
    public void setDate(int year, int month, int day)
    {
        setYear(year);
        setMonth(month);
        setDay(day);
    }
    /**
     * Sets the day of the month and selects its button.
     * @param newDay - the new day to set. Must be between 1 and 31.
     */
    public void setDay(int newDay)
    {
        // The check only serves to fire the valid or invalid event. The day is applied either way.
        if (!isDateValid(getYear(), getMonth(), newDay, true))
        {
        }
        
        // newDay must be 1 to 31, otherwise elementAt throws ArrayIndexOutOfBoundsException.
        JToggleButton button = (JToggleButton)fDayButtons.elementAt(newDay - 1);
        // The ButtonGroup deselects the previous day. setSelected fires no ActionEvent, so
        // DayButtonListener is not called back.
        if (!button.isSelected())
        {
            button.setSelected(true);
        }
        // store the value of day
        fDay = newDay;
        
        // This must come after fDay is stored, because enableDisableButtons reads the panel's
        // current fields.
        enableDisableButtons();
    }
    /**
     * Sets the label depending on choosen language.
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#setLabels()
     */
    public void setLabels()
    {
        fDayBorderPanel.setTitle(Language.getString("dialog.setClock.day", "Day"));
        fMonthBorderPanel.setTitle(Language.getString("dialog.setClock.month", "Month"));
        fYearBorderPanel.setTitle(Language.getString("dialog.setClock.year", "Year"));
        // The keys 1 to 7 equal Calendar.SUNDAY through Calendar.SATURDAY, which the day tooltip
        // uses for lookup.
        fDayLabels = new Hashtable();
        fDayLabels.put(new Integer(1), Language.getString("dialog.parameter.cam.sunday", "Sunday"));
        fDayLabels.put(new Integer(2), Language.getString("dialog.parameter.cam.monday", "Monday"));
        fDayLabels.put(new Integer(3), Language.getString("dialog.parameter.cam.tuesday", "Tuesday"));
        fDayLabels.put(new Integer(4), Language.getString("dialog.parameter.cam.wednesday", "Wednesday"));
        fDayLabels.put(new Integer(5), Language.getString("dialog.parameter.cam.thursday", "Thursday"));
        fDayLabels.put(new Integer(6), Language.getString("dialog.parameter.cam.friday", "Friday"));
        fDayLabels.put(new Integer(7), Language.getString("dialog.parameter.cam.saturday", "Saturday"));
    }
    /**
     * Sets the month of the year and enables/disables changeable days relative
     * to newMonth. For example: Month is February then 30 is invalid.
     * @param newMonth - the new month to set. Must be between 1 and 12.
     */
    public void setMonth(int newMonth)
    {
        // The check only serves to fire the valid or invalid event. The month is applied even if
        // the current day does not exist in it.
        if (!isDateValid(getYear(), newMonth, getDay(), true))
        {
        }
        
        // newMonth must be 1 to 12, otherwise elementAt throws.
        JToggleButton button = (JToggleButton)fMonthButtons.elementAt(newMonth - 1);
        if (!button.isSelected())
        {
            button.setSelected(true);
        }
        // set the value of the month
        fMonth = newMonth;
        
        // This runs after fMonth is stored. Switching to month 2 then disables day 30 and day 31.
        enableDisableButtons();
    }
    /**
     * Sets the year and enables/disables changeable days relative
     * to newYear. For example: 29 February is only valid in leap years.
     * @param newYear - the new year to set.
     */
    public void setYear(int newYear)
    {
        if (!isDateValid(newYear, getMonth(), getDay(), true))
        {
        }
        
        // spinnerChanged calls setYear with the spinner's own value. This guard skips writing back
        // a value the spinner already holds.
        if (fYearSpinner.getValue() != newYear)
        {
            fYearSpinner.setValue(newYear);
        }
        // set the value of the new year
        fYear = newYear;
        
        enableDisableButtons();
    }
    /**
     * Sets the attribute yearVisible. The year chooser is only visible if 
     * parameter yearVisible is equals to true else the year chooser is invisible.
     * The day of week tooltip is shown accordingly.
     * @param newYearVisible parameter specifying whether the year chooser is visible or invisible.
     */
    public void setYearVisible(boolean newYearVisible)
    {
        // The week-day tooltip depends on the year, so it is shown only while the year can be seen
        // and chosen.
        fYearBorderPanel.setVisible(newYearVisible);
        setShowDayOfWeekTooltip(newYearVisible);
        // Revalidate so the layout reflows after the year panel is shown or hidden.
        revalidate();
    }
    /**
     * A spinner has changed state. Adjust the year
     *  
     * @see DE.allevel.ad.logo.app.comp.NumericSpinnerListener#spinnerChanged(DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent)
     */
    public void spinnerChanged(SpinnerChangedEvent se)
    {
        // The year is read from the spinner, not from the event.
        setYear(fYearSpinner.getValue());
    }
    
    /**
     * Gets the ShowDayOfWeekTooltip attribute for the DateChooserPanel object
     * 
     * @return The ShowDayOfWeekTooltip value
     */
    public boolean getShowDayOfWeekTooltip()
    {
        return fShowDayOfWeekTooltip;
    }
    
    /**
     * Sets the ShowDayOfWeekTooltip attribute for the DateChooserPanel object
     * 
     * @param showDayOfWeekTooltip The new ShowDayOfWeekTooltip value
     */
    public void setShowDayOfWeekTooltip(boolean showDayOfWeekTooltip)
    {
        fShowDayOfWeekTooltip = showDayOfWeekTooltip;
    }
}
