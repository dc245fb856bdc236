package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.simulation.OfflineInterpreter;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel to set the date and time of the simulation clock.
 */
public class DateInputPanel extends DataInputPanel
{
    /**
     * A change in one of the date/time spinner controls occured. 
     * Evtl. change the simulation's date/time immediately (if enabled).
     */
    public class SpinnerChangeListener implements ChangeListener
    {
        /**
         * A spinner has changed.
         * Handle the change.
         * 
         * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
         */
        public void stateChanged(final ChangeEvent e)
        {
            // When the box is checked, every spinner step writes the combined date to the
            // interpreter at once.
            if (fChxImmediatelyApplyValues.isSelected())
            {
                // instantly apply values
                storeFieldContents();
            }
            
            // no event -> update label manually
            fLblDatePreview.setText(fDateFormat.format(getDate()));
        }
    }
    
    /**
     * The button to show a calendar has been pressed.
     * Handle the action.
     */
    public class ShowCalendarHandler implements ActionListener
    {
        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(final java.awt.event.ActionEvent e)
        {
            // The calendar dialog needs an owner window. None exists while the panel is not shown,
            // and then nothing happens.
            final Window window = (Window) SwingUtilities.getAncestorOfClass(
                Window.class, DateInputPanel.this);
            
            if (window == null)
            {
                // window cannot be found
                return;
            }
            
            final JCalendarPanel calendarPanel = new JCalendarPanel();
            
            final SplittedDlg splittedDlg = SplittedDlg.create(window, calendarPanel, 11);
            splittedDlg.show();
            
            // The result is read after show returns. Only result 1 copies the picked date.
            final int result = splittedDlg.getControlPanel().getResult();
            if (result == 1)
            {
                // Only the date spinner is changed; getDate still takes the time of day from the
                // time spinner. A changed value makes the spinner fire its change listener, which
                // updates the preview and may apply the date.
                fDateSpinnerModel.setValue(calendarPanel.getCalendar().getTime());
            }
        }
    }
    
    /**
     * Button to show a calendar.
     */
    protected JButton fBtShowCalendar;
    
    /**
     * JSpinner to choose a date.
     */
    protected JSpinner fSpDate;
    
    /**
     * JSpinner to choose a time.
     */
    protected JSpinner fSpTime;
    
    protected JLabel fLblDate;
    
    protected JLabel fLblTime;
    
    /**
     * Format to display the date.
     */
    protected DateFormat fDateFormat;
    
    /**
     * Model for the date spinner.
     */
    private SpinnerDateModel fDateSpinnerModel;
    
    /**
     * Reference to interpreter where the time will be set.
     */
    private OfflineInterpreter fInterpreter;
    
    /**
     * The simulation time loaded from the interpreter.
     */
    private Date fSimulationTime;
    
    /**
     * Model for the time spinner.
     */
    private SpinnerDateModel fTimeSpinnerModel;
    
    /**
     * A checkbox to immediately apply values to simulation.
     */
    private JCheckBox fChxImmediatelyApplyValues;
    
    /**
     * Label to display the date picked so far in one big fat string. 
     */
    private JLabel fLblDatePreview;
    
    public DateInputPanel(OfflineInterpreter interpreter)
    {
        // The preview uses the full date form and the medium time form in the language's locale.
        fDateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL,
            DateFormat.MEDIUM, Language.getLocale());
        fInterpreter = interpreter;
        
        initComponents();
        
        // Listeners are registered only after initComponents has created the spinners and the
        // button.
        registerListeners();
    }
    
    private void registerListeners()
    {
        fBtShowCalendar.addActionListener(new ShowCalendarHandler());
        fSpDate.addChangeListener(new SpinnerChangeListener());
        fSpTime.addChangeListener(new SpinnerChangeListener());
    }
    
    /**
     * Initializes the GUI components.
     */
    private void initComponents()
    {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = null;
        
        // Date label
        fLblDate = new JLabel("Date");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(5, 5, 5, 5);
        // label does not grow in WEST direction, but rather
        // the insets do.
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.EAST;
        add(fLblDate, gbc);
        
        // Time label
        fLblTime = new JLabel("Time");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = new Insets(5, 5, 5, 5);
        // label does not grow in WEST direction, but rather
        // the insets do.
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.EAST;
        add(fLblTime, gbc);
        
        // date spinner
        fDateSpinnerModel = new SpinnerDateModel();
        // Each arrow step on the date spinner moves one day.
        fDateSpinnerModel.setCalendarField(Calendar.DAY_OF_YEAR);
        fSpDate = new JSpinner(fDateSpinnerModel);
        
        // Set date spinner pattern
        final SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(
            DateFormat.MEDIUM, Language.getLocale());
        fSpDate.setEditor(new JSpinner.DateEditor(fSpDate,
            dateFormat.toPattern()));
        
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        // This adds 100 pixels to the spinner's minimum width.
        gbc.ipadx = 100;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(fSpDate, gbc);
        
        // time spinner
        fTimeSpinnerModel = new SpinnerDateModel();
        // Each arrow step on the time spinner moves one minute.
        fTimeSpinnerModel.setCalendarField(Calendar.MINUTE);
        fSpTime = new JSpinner(fTimeSpinnerModel);
        
        // Set time spinner pattern
        final SimpleDateFormat timeFormat = (SimpleDateFormat) DateFormat.getTimeInstance(
            DateFormat.MEDIUM, Language.getLocale());
        fSpTime.setEditor(new JSpinner.DateEditor(fSpTime,
            timeFormat.toLocalizedPattern()));
        
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.ipadx = 100;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(fSpTime, gbc);
        
        // calendar button
        fBtShowCalendar = new JButton(Global.getIcon("/com/toedter/calendar/images/JCalendarColor16.gif"));
        fBtShowCalendar.setMargin(new Insets(0, 0, 0, 0));
        
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.NONE;
        add(fBtShowCalendar, gbc);
        
        // Date preview
        fLblDatePreview = new JLabel();
        fLblDatePreview.setFont(fLblDatePreview.getFont().deriveFont(Font.BOLD));
        
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.insets = new Insets(10, 5, 5, 5);
        // The preview spans all three columns: labels, spinners and button.
        gbc.gridwidth = 3;
        // label does not grow in WEST direction, but rather
        // the insets do.
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        add(fLblDatePreview, gbc);
        
        // Immediately apply values
        fChxImmediatelyApplyValues = new JCheckBox("Immediately apply values");
        
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.insets = new Insets(15, 5, 5, 5);
        gbc.gridwidth = 3;
        // label does not grow in WEST direction, but rather
        // the insets do.
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        add(fChxImmediatelyApplyValues, gbc);
    }
    
    /**
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#getTitle()
     */
    public String getTitle()
    {
        return Language.getString("dialog.setClock.title", "Set clock");
    }
    
    /**
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#setLabels()
     */
    public void setLabels()
    {
        super.setLabels();
        
        fBtShowCalendar.setToolTipText(Language.getString(
            "dialog.setClock.calendarButton.tooltip", "Show Calendar"));
        
        fLblDate.setText(Language.getString("dialog.setClock.date", "Date"));
        fLblTime.setText(Language.getString("dialog.setClock.time", "Time"));
        
        fChxImmediatelyApplyValues.setText(Language.getString(
            "dialog.setClock.immediatelyApplyValues",
            "Immediately apply values"));
    }
    
    /**
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#loadFieldContents()
     */
    public void loadFieldContents() throws ProgramException
    {
        super.loadFieldContents();
        
        // Without an interpreter, both spinners keep their models' initial value, and
        // storeFieldContents writes nothing.
        if (fInterpreter != null)
        {
            // Both spinners receive the same instant. Each one shows only its own part, date or
            // time.
            fSimulationTime = new Date(fInterpreter.getCurrentSimulationClockTime());
            
            fDateSpinnerModel.setValue(fSimulationTime);
            fTimeSpinnerModel.setValue(fSimulationTime);
        }
    }
    
    /**
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#storeFieldContents()
     */
    public void storeFieldContents()
    {
        super.storeFieldContents();
        
        if (fInterpreter != null)
        {
            // getDate().getTime() gives milliseconds since the epoch, the same unit that
            // loadFieldContents reads back.
            fInterpreter.setCurrentSimulationTime(getDate().getTime());
        }
    }
    
    /**
     * Combines the day of the date spinner with the time of the time spinner.
     */
    private Date getDate()
    {
        // The day comes from the date spinner and hour, minute and second from the time spinner.
        // Example: a day at 08:00:00 combined with a time of 14:30:15 gives that day at 14:30:15.
        // Milliseconds stay as in the date spinner's value.
        final Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(((Date) fTimeSpinnerModel.getValue()));
        
        final Calendar returnCalendar = Calendar.getInstance();
        returnCalendar.setTime((Date) fDateSpinnerModel.getValue());
        returnCalendar.set(Calendar.HOUR_OF_DAY,
            timeCalendar.get(Calendar.HOUR_OF_DAY));
        returnCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
        returnCalendar.set(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));
        
        return returnCalendar.getTime();
    }
}
