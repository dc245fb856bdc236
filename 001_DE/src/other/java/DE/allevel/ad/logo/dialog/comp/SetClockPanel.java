/*
 * Builds a Swing panel that reads the real-time clock of a connected LOGO device, lets the user
 * edit day, month, year, hour and minute in spinners, and writes the clock back. Reading fills the
 * six-slot fValues array over a DataTransfer connection, decodes the two-digit year, passes the
 * values through fCalendar and shows them in the spinners. Writing goes the other way: the spinner
 * values are normalized through fCalendar, the weekday is derived, and fValues is sent. A hardware
 * probe in initialize sets fYearFrom2K, which picks the year range, the year decoding and the
 * calendar dialog range. Widgets are created lazily by getters and placed at absolute positions.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.DateChooserPanel;
import DE.allevel.ad.logo.model.hardware.Logo6;
import DE.allevel.ad.logo.util.CalendarListener;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * User interface class for "set real time clock"
 */
public class SetClockPanel extends DataInputPanel implements java.awt.event.ActionListener {
    static final int SET_HIGH_ADR = 0x43;
    static final int READ_HIGH_ADR = 0x44;
    static final int VALUE_HIGH_ADR = 0xfb;
    static final int LOW_ADR = 0;
    
    /**
     * Scratch calendar in the default time zone. Read, write and current-time actions all route
     * values through it, so out-of-range combinations are normalized and the weekday can be
     * derived.
     */
    protected Calendar fCalendar = new GregorianCalendar();
    
    /**
     * Layout of clock: <br>
     * fValues[0]: day<br>
     * fValues[1]: month<br>
     * fValues[2]: year<br>
     * fValues[3]: minute<br>
     * fValues[4]: hour<br>
     * fValues[5]: day of week
     */
    protected int fValues[] = new int[6];
    private BorderJPanel ivjDatePanelBorder = null;
    private BorderJPanel ivjTimePanelBorder = null;
    private javax.swing.JButton ivjActualTimeBtn = null;
    private EditableNumericSpinner ivjDayField = null;
    private JLabel ivjDayLabel = null;
    private EditableNumericSpinner ivjHourField = null;
    private JLabel ivjHourLabel = null;
    private EditableNumericSpinner
        ivjMinuteField = null;
    private JLabel ivjMinuteLabel = null;
    private EditableNumericSpinner
        ivjMonthField = null;
    private JLabel ivjMonthLabel = null;
    private javax.swing.JButton ivjReadBtn = null;
    private javax.swing.JButton ivjWriteBtn = null;
    private EditableNumericSpinner
        ivjYearField = null;
    private JLabel ivjYearLabel = null;
    private javax.swing.JButton ivjCalendarBtn = null;
    
    /**
     * True when the probe in initialize finds Logo6 hardware. It must be set before getYearField
     * first runs, because the year spinner range is fixed at creation; initialize probes before
     * adding the date panel for that reason.
     */
    private transient boolean fYearFrom2K = false;
    
/**
 * SetClockPanel constructor.
 */
public SetClockPanel() {
    super();
    initialize();
}
/**
 * Is triggered when pressing the concerning Button
 * @param e
 */
public void actionPerformed(java.awt.event.ActionEvent e) {
    // The getters return the cached button once created, so identity comparison against the event
    // source works; at most one branch matches per event.
    if (e.getSource() == getWriteBtn())
        actionPerformed_WriteButton();
    if (e.getSource() == getActualTimeBtn())
        actionPerformed_TimeButton();
    if (e.getSource() == getReadBtn())
        actionPerformed_ReadButton();
    if (e.getSource() == getCalendarBtn())
        showCalendarDlg();
}
/**
 * Executes the read command
 */
public void actionPerformed_ReadButton() {
    // readDate replaces fValues with the six bytes read from the device. It returns without
    // touching fValues when no connection is possible, and then the old contents are shown.
    readDate();
    int year;
    // The device stores a two-digit year. Without Logo6 hardware, 99 means 1999 and every other
    // value means 20xx; with Logo6, 99 means 2099. Examples: 5 gives 2005, 99 gives 1999 or 2099.
    // This mirrors the year spinner ranges 1999–2098 and 2000–2099.
    if (fValues[2] == 99 && !fYearFrom2K)
        year = fValues[2] + 1900;
    else
        year = fValues[2] + 2000;
    int oldHours = fValues[4];
    // Calendar months are zero-based, hence the minus one. The calendar is lenient by default, so
    // an impossible stored date rolls over (day 31 of month 4 becomes May 1) before it is
    // displayed.
    fCalendar.set(year, fValues[1] - 1, fValues[0], fValues[4], fValues[3]);
    calendarToValues();
    // If the calendar moved the hour, for instance into an hour skipped by a daylight-saving
    // change in the default zone, the hour read from the device is shown instead.
    if (oldHours != ivjHourField.getValue())
        ivjHourField.setValue(oldHours);
}
/**
 * Takes current time from the system clock
 */
public void actionPerformed_TimeButton() {
    // Only updates the spinners from the system time; nothing is sent to the device until the
    // write button is used.
    fCalendar.setTime(new Date());
    calendarToValues();
}
/**
 * Executes the write command
 */
public void actionPerformed_WriteButton() {
    // Passing the spinner values through the lenient calendar turns impossible dates into valid
    // ones before sending. Example: day 31, month 2, year 2001 becomes March 3, 2001, since
    // February 2001 has 28 days.
    int oldHours = ivjHourField.getValue();
    fCalendar.set(ivjYearField.getValue(), ivjMonthField.getValue() - 1, ivjDayField.getValue(), oldHours,
            ivjMinuteField.getValue());
    calendarToValues();
    // Same hour guard as in the read action: the hour the user entered wins over any hour the
    // calendar shifted.
    if (oldHours != ivjHourField.getValue())
        ivjHourField.setValue(oldHours);
    
    // The spinners are read again after calendarToValues, so fValues gets the normalized date, not
    // the raw input.
    fValues[0] = ivjDayField.getValue();
    fValues[1] = ivjMonthField.getValue();
    // Only two year digits are stored. 2005 becomes 5 and 1999 becomes 99, which the read action
    // decodes back to the same year.
    fValues[2] = ivjYearField.getValue() % 100;
    fValues[3] = ivjMinuteField.getValue();
    fValues[4] = ivjHourField.getValue();
    // Keep the day of week consistent with the clock
    fValues[5] = fCalendar.get(Calendar.DAY_OF_WEEK) - 1;
    
    // writeDate sends the whole fValues array, so all six slots must be filled first.
    writeDate();
}
/**
 * Display date and time of fCalendar in the
 * ivjDayField, ivjMonthField, ivjYearField,
 * ivjHourField, ivjMinuteField
 */
protected void calendarToValues() {
    // Updates only the spinners, not fValues. The month is shifted back from zero-based to 1–12.
    getDayField().setValue(fCalendar.get(Calendar.DAY_OF_MONTH));
    getMonthField().setValue(fCalendar.get(Calendar.MONTH) + 1);
    getYearField().setValue(fCalendar.get(Calendar.YEAR));
    getHourField().setValue(fCalendar.get(Calendar.HOUR_OF_DAY));
    getMinuteField().setValue(fCalendar.get(Calendar.MINUTE));
}
/**
 * Return the ActualTimeBtn property value.
 * @return javax.swing.JButton
 */
private javax.swing.JButton getActualTimeBtn() {
    // Lazy creation: the button is built and configured on first call and reused afterwards.
    // handleException has an empty body, so a throwable during setup is dropped.
    if (ivjActualTimeBtn == null) {
        try {
            ivjActualTimeBtn = new javax.swing.JButton();
            ivjActualTimeBtn.setName("ActualTimeBtn");
            // German placeholder text; setLabels replaces it with the localized string.
            ivjActualTimeBtn.setText("Akt. Zeit");
            ivjActualTimeBtn.setMaximumSize(new java.awt.Dimension(81, 25));
            ivjActualTimeBtn.setActionCommand("Akt. Zeit");
            // Absolute bounds take effect because initialize sets a null layout on the panel.
            ivjActualTimeBtn.setBounds(250, 187, 107, 25);
            ivjActualTimeBtn.setMinimumSize(new java.awt.Dimension(81, 25));
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }
    return ivjActualTimeBtn;
}
/**
 * Init button to calendar.
 * @return javax.swing.JButton
 */
private javax.swing.JButton getCalendarBtn() {
    if (ivjCalendarBtn == null) {
        try {
            ivjCalendarBtn = new javax.swing.JButton();
            ivjCalendarBtn.setName("CalendarBtn");
            ivjCalendarBtn.setHorizontalTextPosition(SwingConstants.CENTER);
            ivjCalendarBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
            ivjCalendarBtn.setMinimumSize(new java.awt.Dimension(27, 27));
            // setLabels later gives this button an icon.
            ivjCalendarBtn.setBounds(260, 38, 25, 24);
            ivjCalendarBtn.setText("Calendar");
            ivjCalendarBtn.setMaximumSize(new java.awt.Dimension(27, 27));
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }
    return ivjCalendarBtn;
}
/**
 * Return the DatePanelBorder property value.
 * @return BorderJPanel
 */
private BorderJPanel getDatePanelBorder() {
    if (ivjDatePanelBorder == null) {
        try {
            ivjDatePanelBorder = new BorderJPanel();
            ivjDatePanelBorder.setName("DatePanelBorder");
            ivjDatePanelBorder.setBounds(17, 12, 335, 74);
            // The field was assigned above, so this getter call returns the same instance rather
            // than recursing. The same holds in getTimePanelBorder.
            getDatePanelBorder().add(getDayField(), getDayField().getName());
            getDatePanelBorder().add(getMonthField(), getMonthField().getName());
            getDatePanelBorder().add(getDayLabel(), getDayLabel().getName());
            getDatePanelBorder().add(getMonthLabel(), getMonthLabel().getName());
            getDatePanelBorder().add(getYearLabel(), getYearLabel().getName());
            getDatePanelBorder().add(getYearField(), getYearField().getName());
            getDatePanelBorder().add(getCalendarBtn(), getCalendarBtn().getName());
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }
    return ivjDatePanelBorder;
}
/**
 * Return the DayField property value.
 * @return EditableNumericSpinner
 */
private EditableNumericSpinner getDayField() {
    if (ivjDayField == null) {
        try {
            ivjDayField = new EditableNumericSpinner();
            ivjDayField.setName("DayField");
            ivjDayField.setFirstDelay(400);
            ivjDayField.setValue(12);
            // The range 1–31 does not depend on the month; impossible dates such as 30 February
            // are normalized by the calendar in the write action.
            ivjDayField.setMax(31);
            ivjDayField.setMin(1);
            ivjDayField.setPeriodicDelay(50);
            ivjDayField.setBounds(23, 38, 58, 24);
            ivjDayField.setMinimumSize(new java.awt.Dimension(21, 22));
            ivjDayField.setIncrement(1);
            ivjDayField.setMaximumSize(new java.awt.Dimension(java.lang.Integer.MAX_VALUE, java.lang.Integer.MAX_VALUE));
            ivjDayField.setSliderActive(false);
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }
    return ivjDayField;
}
/**
 * Return the DayLabel property value.
 * @return javax.swing.JLabel
 */
private JLabel getDayLabel() {
    if (ivjDayLabel == null) {
        try {
            ivjDayLabel = new JLabel();
            ivjDayLabel.setName("DayLabel");
            ivjDayLabel.setText("Tag");
            ivjDayLabel.setMaximumSize(new java.awt.Dimension(21, 14));
            ivjDayLabel.setBounds(23, 18, 74, 15);
            ivjDayLabel.setMinimumSize(new java.awt.Dimension(21, 14));
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }
    return ivjDayLabel;
}
/**
 * Return the HourField property value.
 * @return EditableNumericSpinner
 */
private EditableNumericSpinner getHourField() {
    if (ivjHourField == null) {
        try {
            ivjHourField = new EditableNumericSpinner();
            ivjHourField.setName("HourField");
            ivjHourField.setFirstDelay(400);
            ivjHourField.setValue(13);
            ivjHourField.setMax(23);
            ivjHourField.setMin(0);
            ivjHourField.setPeriodicDelay(50);
            // These bounds equal the day field's, but they are relative to the time panel, not the
            // date panel.
            ivjHourField.setBounds(23, 38, 58, 24);
            ivjHourField.setMinimumSize(new java.awt.Dimension(21, 22));
            ivjHourField.setIncrement(1);
            ivjHourField.setMaximumSize(new java.awt.Dimension(java.lang.Integer.MAX_VALUE, java.lang.Integer.MAX_VALUE));
            ivjHourField.setSliderActive(false);
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }
    return ivjHourField;
}
/**
 * Return the HourLabel property value.
 * @return javax.swing.JLabel
 */
private JLabel getHourLabel() {
    if (ivjHourLabel == null) {
        try {
            ivjHourLabel = new JLabel();
            ivjHourLabel.setName("HourLabel");
            ivjHourLabel.setText("Stunden");
            ivjHourLabel.setMaximumSize(new java.awt.Dimension(47, 14));
            ivjHourLabel.setBounds(23, 18, 72, 15);
            ivjHourLabel.setMinimumSize(new java.awt.Dimension(47, 14));
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }
    return ivjHourLabel;
}
/**
 * Return the MinuteField property value.
 * @return EditableNumericSpinner
 */
private EditableNumericSpinner getMinuteField() {
    if (ivjMinuteField == null) {
        try {
            ivjMinuteField = new EditableNumericSpinner();
            ivjMinuteField.setName("MinuteField");
            ivjMinuteField.setFirstDelay(400);
            ivjMinuteField.setValue(0);
            ivjMinuteField.setMax(59);
            ivjMinuteField.setMin(0);
            ivjMinuteField.setPeriodicDelay(50);
            ivjMinuteField.setBounds(99, 38, 58, 24);
            ivjMinuteField.setMinimumSize(new java.awt.Dimension(21, 22));
            ivjMinuteField.setIncrement(1);
            ivjMinuteField.setMaximumSize(new java.awt.Dimension(java.lang.Integer.MAX_VALUE, java.lang.Integer.MAX_VALUE));
            ivjMinuteField.setSliderActive(false);
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }
    return ivjMinuteField;
}
/**
 * Return the MinuteLabel property value.
 * @return javax.swing.JLabel
 */
private JLabel getMinuteLabel() {
    if (ivjMinuteLabel == null) {
        try {
            ivjMinuteLabel = new JLabel();
            ivjMinuteLabel.setName("MinuteLabel");
            ivjMinuteLabel.setText("Minuten");
            ivjMinuteLabel.setMaximumSize(new java.awt.Dimension(45, 14));
            ivjMinuteLabel.setBounds(99, 18, 80, 15);
            ivjMinuteLabel.setMinimumSize(new java.awt.Dimension(45, 14));
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }
    return ivjMinuteLabel;
}
/**
 * Return the MonthField property value.
 * @return EditableNumericSpinner
 */
private EditableNumericSpinner getMonthField() {
    if (ivjMonthField == null) {
        try {
            ivjMonthField = new EditableNumericSpinner();
            ivjMonthField.setName("MonthField");
            ivjMonthField.setFirstDelay(400);
            ivjMonthField.setValue(4);
            ivjMonthField.setMax(12);
            ivjMonthField.setMin(1);
            ivjMonthField.setPeriodicDelay(50);
            ivjMonthField.setBounds(104, 38, 58, 24);
            ivjMonthField.setMinimumSize(new java.awt.Dimension(21, 22));
            ivjMonthField.setIncrement(1);
            ivjMonthField.setMaximumSize(new java.awt.Dimension(java.lang.Integer.MAX_VALUE, java.lang.Integer.MAX_VALUE));
            ivjMonthField.setSliderActive(false);
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }
    return ivjMonthField;
}
/**
 * Return the MonthLabel property value.
 * @return javax.swing.JLabel
 */
private JLabel getMonthLabel() {
    if (ivjMonthLabel == null) {
        try {
            ivjMonthLabel = new JLabel();
            ivjMonthLabel.setName("MonthLabel");
            ivjMonthLabel.setText("Monat");
            ivjMonthLabel.setMaximumSize(new java.awt.Dimension(35, 14));
            ivjMonthLabel.setBounds(104, 18, 85, 15);
            ivjMonthLabel.setMinimumSize(new java.awt.Dimension(35, 14));
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }
    return ivjMonthLabel;
}
/**
 * Get dialog's preferred size.
 * @return java.awt.Dimension
 */
public java.awt.Dimension getPreferredSize() {
    // Fixed size matching the absolute layout built in initialize.
    return new java.awt.Dimension(370, 224);
}
/**
 * Return the ReadBtn property value.
 * @return javax.swing.JButton
 */
private javax.swing.JButton getReadBtn() {
    if (ivjReadBtn == null) {
        try {
            ivjReadBtn = new javax.swing.JButton();
            ivjReadBtn.setName("ReadBtn");
            ivjReadBtn.setText("Lesen");
            ivjReadBtn.setMaximumSize(new java.awt.Dimension(69, 25));
            ivjReadBtn.setActionCommand("Lesen");
            ivjReadBtn.setBounds(12, 187, 107, 25);
            ivjReadBtn.setMinimumSize(new java.awt.Dimension(69, 25));
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }
    return ivjReadBtn;
}
/**
 * Return the TimePanelBorder property value.
 * @return BorderJPanel
 */
private BorderJPanel getTimePanelBorder() {
    if (ivjTimePanelBorder == null) {
        try {
            ivjTimePanelBorder = new BorderJPanel();
            ivjTimePanelBorder.setName("TimePanelBorder");
            ivjTimePanelBorder.setBounds(17, 96, 335, 74);
            getTimePanelBorder().add(getHourLabel(), getHourLabel().getName());
            getTimePanelBorder().add(getMinuteLabel(), getMinuteLabel().getName());
            getTimePanelBorder().add(getMinuteField(), getMinuteField().getName());
            getTimePanelBorder().add(getHourField(), getHourField().getName());
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }
    return ivjTimePanelBorder;
}
/**
 * Returns title of the panel for display in the panel
 * @return Returns title of the panel
 */
public String getTitle() {
    // Language.getString falls back to the second argument when the key has no translation; the
    // same holds in setLabels.
    return Language.getString("dialog.setClock.title", "Set clock");
}
/**
 * Return the WriteBtn property value.
 * @return javax.swing.JButton
 */
private javax.swing.JButton getWriteBtn() {
    if (ivjWriteBtn == null) {
        try {
            ivjWriteBtn = new javax.swing.JButton();
            ivjWriteBtn.setName("WriteBtn");
            ivjWriteBtn.setText("Schreiben");
            ivjWriteBtn.setMaximumSize(new java.awt.Dimension(93, 25));
            ivjWriteBtn.setActionCommand("Schreiben");
            ivjWriteBtn.setBounds(131, 187, 107, 25);
            ivjWriteBtn.setMinimumSize(new java.awt.Dimension(93, 25));
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }
    return ivjWriteBtn;
}
/**
 * Return the YearField property value.
 * @return EditableNumericSpinner
 */
private EditableNumericSpinner getYearField() {
    if (ivjYearField == null) {
        try {
            ivjYearField = new EditableNumericSpinner();
            ivjYearField.setName("YearField");
            ivjYearField.setFirstDelay(400);
            ivjYearField.setValue(2001);
            // Each range covers exactly 100 years, so year % 100 in the write action maps each
            // year to a distinct two-digit value: 1999 becomes 99 and 2000–2098 become 0–98, or
            // 2000–2099 become 0–99 with Logo6.
            if (fYearFrom2K) {
                ivjYearField.setMax(2099);
                ivjYearField.setMin(2000);
            } else {
                ivjYearField.setMax(2098);
                ivjYearField.setMin(1999);
            }
            ivjYearField.setPeriodicDelay(50);
            ivjYearField.setBounds(190, 38, 58, 24);
            ivjYearField.setMinimumSize(new java.awt.Dimension(21, 22));
            ivjYearField.setIncrement(1);
            ivjYearField.setMaximumSize(new java.awt.Dimension(java.lang.Integer.MAX_VALUE, java.lang.Integer.MAX_VALUE));
            ivjYearField.setSliderActive(false);
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }
    return ivjYearField;
}
/**
 * Return the YearLabel property value.
 * @return javax.swing.JLabel
 */
private JLabel getYearLabel() {
    if (ivjYearLabel == null) {
        try {
            ivjYearLabel = new JLabel();
            ivjYearLabel.setName("YearLabel");
            ivjYearLabel.setText("Jahr");
            ivjYearLabel.setMaximumSize(new java.awt.Dimension(26, 14));
            ivjYearLabel.setBounds(190, 18, 80, 15);
            ivjYearLabel.setMinimumSize(new java.awt.Dimension(26, 14));
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }
    return ivjYearLabel;
}
/**
 * Handle all exceptions here; they are ignored.
 */
private void handleException(java.lang.Throwable exception) {
}
/**
 * Build dialog.
 */
private void initialize() {
    try {
        DataTransfer dt;
        try {
            // The connection is opened only to detect the hardware type and is closed at once. If
            // opening throws ExceptionAlreadyHandledException, fYearFrom2K stays false and the
            // non-Logo6 ranges apply.
            dt = DataTransfer.openConnection(false);
            if (dt.getHardware() instanceof Logo6)
                fYearFrom2K = true;
            dt.closePort();
        } catch (ExceptionAlreadyHandledException eahe) {
        }
        setName("SetClockPanel");
        // Null layout: every child is placed by its setBounds call.
        setLayout(null);
        setSize(370, 223);
        add(getDatePanelBorder(), getDatePanelBorder().getName());
        add(getTimePanelBorder(), getTimePanelBorder().getName());
        add(getReadBtn(), getReadBtn().getName());
        add(getWriteBtn(), getWriteBtn().getName());
        add(getActualTimeBtn(), getActualTimeBtn().getName());
    } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
    }
    // Listeners are registered outside the try, so they are attached even if building the layout
    // threw.
    getWriteBtn().addActionListener(this);
    getActualTimeBtn().addActionListener(this);
    getReadBtn().addActionListener(this);
    getCalendarBtn().addActionListener(this);
}
/**
 * main entrypoint - starts the control when it is run as an application.
 * @param args java.lang.String[]
 */
public static void main(java.lang.String[] args) {
    try {
        javax.swing.JFrame frame = new javax.swing.JFrame();
        SetClockPanel aSetClockPanel;
        aSetClockPanel = new SetClockPanel();
        frame.setContentPane(aSetClockPanel);
        frame.setSize(aSetClockPanel.getSize());
        frame.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                System.exit(0);
            }
        });
        // The frame is shown first and then enlarged by its insets, so the content area matches
        // the panel size once the window decorations are known.
        frame.show();
        java.awt.Insets insets = frame.getInsets();
        frame.setSize(frame.getWidth() + insets.left + insets.right, frame.getHeight() + insets.top + insets.bottom);
        frame.setVisible(true);
    } catch (Throwable exception) {
        System.err.println("Exception occurred in main() of DE.allevel.ad.logo.dialog.comp.DataInputPanel");
        exception.printStackTrace(System.out);
    }
}
/**
 * Assemble command and read the clock from the LOGO
 */
protected void readDate() {
    DataTransfer dt = null;
    try {
        // isTransmissionPossible receives the parent cast to JComponent, so this panel must sit
        // inside a JComponent when a read is triggered.
        dt = DataTransfer.openConnection(true);
        if (!dt.isTransmissionPossible((javax.swing.JComponent)getParent())) {
            dt.closePort();
            return;
        }
    } catch (ExceptionAlreadyHandledException eahe) {
        return;
    }
    boolean tryAgain = true;
    boolean printLog = true;
    // Retries until a transfer succeeds or LogoError.checkRepeatTransmission returns false. The
    // failure message is logged only on the first failed attempt.
    while (tryAgain) {
        try {
            dt.reset();
            // do not use block transfer
            dt.setBlockMode(false);
            // A zero byte is written to the read-command address before the six clock bytes are
            // read from the value address; the read follows that command.
            dt.writeByte(getClockAddressGet(dt), 0);
            // The returned array replaces fValues and is laid out as the fValues field documents.
            // On failure, fValues keeps its previous contents.
            fValues = dt.readByteArray(getClockAddress(dt), 6);
            Log.printStartSequence("log.msg.readClockOK", "Read clock successful");
            tryAgain = false;
        } catch (TransmissionFailedException tfe) {
            if (printLog) {
                Log.printStartSequence("log.err.readClockNotOK", "Read clock failed");
                printLog = false;
            }
            tryAgain = LogoError.checkRepeatTransmission(tfe);
        }
    }
    // The port is closed after success and also when retrying stops.
    dt.closePort();
}

private final int getClockAddress(DataTransfer dt) {
    // The middle byte 0xFB equals VALUE_HIGH_ADR and the low byte equals LOW_ADR. Logo6 hardware
    // sets the top byte as well: 0x00FB00 becomes 0xFFFB00.
    int ret = 0x00FB00;
    if (dt.getHardware() instanceof Logo6)
        ret |= 0xFF0000;
    return ret;
}

private final int getClockAddressGet(DataTransfer dt) {
    // Read-command address built like getClockAddress: 0x004400, or 0xFF4400 for Logo6. The middle
    // byte equals READ_HIGH_ADR.
    int ret = 0x004400;
    if (dt.getHardware() instanceof Logo6)
        ret |= 0xFF0000;
    return ret;
}

private final int getClockAddressSet(DataTransfer dt) {
    // Set-command address: 0x004300, or 0xFF4300 for Logo6. The middle byte equals SET_HIGH_ADR.
    int ret = 0x004300;
    if (dt.getHardware() instanceof Logo6)
        ret |= 0xFF0000;
    return ret;
}

/**
 * Internationalizes various controls
 */
public void setLabels() {
    // Replaces the German placeholder texts set in the getters with localized strings and adds the
    // calendar button icon.
    getActualTimeBtn().setText(Language.getString("dialog.setClock.actTimeBtn", "cur. Time"));
    getReadBtn().setText(Language.getString("dialog.setClock.readBtn", "Read"));
    getWriteBtn().setText(Language.getString("dialog.setClock.writeBtn", "Write"));
    getCalendarBtn().setIcon(Global.getIcon("DatePickerIcon.gif"));
    getDayLabel().setText(Language.getString("dialog.setClock.day", "Day"));
    getMonthLabel().setText(Language.getString("dialog.setClock.month", "Month"));
    getYearLabel().setText(Language.getString("dialog.setClock.year", "Year"));
    getMinuteLabel().setText(Language.getString("dialog.setClock.minute", "Minute"));
    getHourLabel().setText(Language.getString("dialog.setClock.hour", "Hour"));
    getTimePanelBorder().setTitle(Language.getString("dialog.setClock.time", "Time"));
    getDatePanelBorder().setTitle(Language.getString("dialog.setClock.date", "Date"));
}
/**
 * Show a calendar dialog for the currently selected date
 *
 */
private void showCalendarDlg() {
    DateChooserPanel dcp;
    // For Logo6 the chooser is limited to 2000–2099, matching the year spinner. Otherwise
    // DateChooserPanel uses its own default range.
    if (fYearFrom2K)
        dcp = new DateChooserPanel(2000, 2099);
    else
        dcp = new DateChooserPanel();
    // If a setter throws ArrayIndexOutOfBoundsException, a message is printed and the dialog still
    // opens with whatever the chooser holds.
    try {
        dcp.setYear(getYearField().getValue());
        dcp.setMonth(getMonthField().getValue());
        dcp.setDay(getDayField().getValue());
    } catch (ArrayIndexOutOfBoundsException e) {
        System.err.println("SetClockPanel.showCalendarDlg() call in error.");
    }
    JFrame frame = (JFrame)SwingUtilities.getAncestorOfClass(javax.swing.JFrame.class, getDayLabel());
    SplittedDlg dialog = SplittedDlg.create(frame, dcp, 3);
    // The listener enables or disables this control button as the chooser reports a valid or
    // invalid date.
    final javax.swing.JButton okButton = dialog.getControlPanel().getControlButton(1);
    dcp.addCalendarListener(new CalendarListener() {
        public void invalidDate(DateChooserPanel dcp) {
            okButton.setEnabled(false);
        }

        public void validDate(DateChooserPanel dcp) {
            okButton.setEnabled(true);
        }
    });
    dialog.show();
    // The result is read after show returns. Only result 1 copies the chosen date into the date
    // spinners; the time spinners and the device stay unchanged.
    if (dialog.getControlPanel().getResult() == 1) {
        getDayField().setValue(dcp.getDay());
        getMonthField().setValue(dcp.getMonth());
        getYearField().setValue(dcp.getYear());
    }
}
/**
 * Assemble command and send to the LOGO
 */
protected void writeDate() {
    DataTransfer dt = null;
    try {
        dt = DataTransfer.openConnection(true);
        // Same connection precondition as in readDate: the parent must be a JComponent.
        if (!dt.isTransmissionPossible((javax.swing.JComponent)getParent())) {
            dt.closePort();
            return;
        }
    } catch (ExceptionAlreadyHandledException eahe) {
        return;
    }
    boolean tryAgain = true;
    boolean printLog = true;
    while (tryAgain) {
        try {
            dt.reset();
            // do not use block transfer
            dt.setBlockMode(false);
            // The six values are written first and the zero byte to the set-command address
            // second, so the set command follows the new values. Retry and logging work as in
            // readDate.
            dt.writeByteArray(getClockAddress(dt), fValues);
            dt.writeByte(getClockAddressSet(dt), 0);
            Log.printStartSequence("log.msg.writeClockOK", "Write clock sucessfull");
            tryAgain = false;
        } catch (TransmissionFailedException tfe) {
            if (printLog) {
                Log.printStartSequence("log.err.writeClockNotOK", "Write clock failed");
                printLog = false;
            }
            tryAgain = LogoError.checkRepeatTransmission(tfe);
        }
    }
    dt.closePort();
}
}
