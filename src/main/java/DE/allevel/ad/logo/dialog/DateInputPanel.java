/*
 * Edits the simulation clock of an OfflineInterpreter: a date chooser picks the day, a time
 * spinner picks the time of day, and getDate merges the two into one Date. loadFieldContents
 * copies the interpreter's clock into both fields, and storeFieldContents writes the merged value
 * back. When the "Immediately apply values" checkbox is ticked, every change of either field and
 * every click on the current-time button stores at once. The bold preview label always shows the
 * merged value in fDateFormat. The boolean property "simulation.timeFormat" selects 12-hour
 * patterns when true and 24-hour patterns otherwise.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.pdraw.simulation.OfflineInterpreter;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DateInputPanel extends DataInputPanel {

    /**
     * FULL patterns carry weekday, date and time and drive the chooser and preview; MEDIUM
     * patterns carry only the time and drive the spinner editor; the _12 variants use h and an
     * AM/PM marker, the _24 variants use HH.
     */
    private static final String FULL_DATE_FORMAT_12 = "EEEE, MMMM d, yyyy h:mm:ss a";

    private static final String FULL_DATE_FORMAT_24 = "EEEE, MMMM d, yyyy HH:mm:ss";

    private static final String MEDIUM_DATE_FORMAT_12 = "h:mm:ss a";

    private static final String MEDIUM_DATE_FORMAT_24 = "HH:mm:ss";

    /**
     * the date spinner
     */
    protected JDateChooser fSpDate;

    /**
     * the time spinner
     */
    protected JSpinner fSpTime;

    protected JLabel fLblDate;

    protected JLabel fLblTime;

    /**
     * the simulator
     */
    private OfflineInterpreter fInterpreter;

    private Date fSimulationTime;

    private SpinnerDateModel fTimeSpinnerModel;

    private JCheckBox fChxImmediatelyApplyValues;

    private JLabel fLblDatePreview;

    /**
     * A javax.swing.event.ChangeListener, used to update the model when a
     * JSpinner changes.
     */
    public class SpinnerChangeListener implements ChangeListener {

        /**
         * Stores first when the checkbox is ticked, then refreshes the preview from getDate, which
         * reads both the spinner model and the chooser.
         */
        public void stateChanged(ChangeEvent e) {
            if (fChxImmediatelyApplyValues.isSelected()) {
                storeFieldContents();
            }
            fLblDatePreview.setText(fDateFormat.format(getDate()));
        }
    }

    /**
     * Date editor of the chooser, so day changes get the same store-and-preview handling that
     * SpinnerChangeListener gives the time spinner.
     */
    public class LogoJSpinnerDateEditor extends JSpinnerDateEditor {

        @Override
        public void stateChanged(ChangeEvent e) {
            super.stateChanged(e);
            // initComponents builds the chooser and sets its date before it creates the checkbox
            // and preview label, so change events that arrive before then must be skipped here.
            if (fChxImmediatelyApplyValues != null) {
                if (fChxImmediatelyApplyValues.isSelected()) {
                    storeFieldContents();
                }
                fLblDatePreview.setText(fDateFormat.format(getDate()));
            }
        }

    }

    /**
     * Runs before the constructor body; checkTimeFormat, called from initComponents, rebuilds it
     * from the same property.
     */
    protected SimpleDateFormat fDateFormat =
        (LogoProperties.instance().getBooleanProperty(
            "simulation.timeFormat",
            false)) ? new SimpleDateFormat(
            FULL_DATE_FORMAT_12,
            Language.getLocale()) : new SimpleDateFormat(
            FULL_DATE_FORMAT_24,
            Language.getLocale());

    /**
     * Assigned only in checkTimeFormat, where only its pattern is used, to build the spinner
     * editor.
     */
    private SimpleDateFormat timeFormat = null;

    private JButton currtentTimeButton = null;

    /**
     * @param interpreter
     */
    public DateInputPanel(OfflineInterpreter interpreter) {
        super();
        fInterpreter = interpreter;
        // Must run before registerListeners, which needs the fSpTime created here.
        initComponents();
        registerListeners();
    }

    /**
     * Only the time spinner gets this listener; date changes reach the same logic through
     * LogoJSpinnerDateEditor.
     */
    private void registerListeners() {
        SpinnerChangeListener listener = new SpinnerChangeListener();
        fSpTime.addChangeListener(listener);
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 14, RasterConstants.RASTER_SIZE * 8));

        // initialize title pane
        DefaultTitlePanel titlePanel = new DefaultTitlePanel("dialog.setClock.title", "Set Clock");
        JPanel contentPane = titlePanel.getContentPane();

        VerticalRasterPanel verticalPanel = new VerticalRasterPanel();
        HorizontalRasterPanel row1 = new HorizontalRasterPanel();
        fLblDate = new JLabel("Date");
        row1.add(fLblDate);
        // The LogoJSpinnerDateEditor instance makes day changes apply and preview like time
        // changes.
        fSpDate = new JDateChooser(null, null, null, new LogoJSpinnerDateEditor());

        fSpDate.getCalendarButton().setPreferredSize(
            new Dimension(LayoutUtils.RASTER_1, LayoutUtils.JTEXT_FIELD_HEIGHT));
        fSpDate.getJCalendar().setFont(FontScaleUtil.getScaleFont());

        fSpDate.getDateEditor().getUiComponent().setPreferredSize(
            new Dimension(LayoutUtils.RASTER_7, LayoutUtils.JTEXT_FIELD_HEIGHT));

        row1.add(fSpDate);

        HorizontalRasterPanel row2 = new HorizontalRasterPanel();
        fLblTime = new JLabel("Time");
        row2.add(fLblTime);
        // The no-argument model starts at the current time with no bounds; MINUTE sets the field
        // the spinner arrows step.
        fTimeSpinnerModel = new SpinnerDateModel();
        fTimeSpinnerModel.setCalendarField(Calendar.MINUTE);
        fSpTime = new JSpinner(fTimeSpinnerModel);
        // Needs both fSpTime and fSpDate to exist, since it replaces the spinner editor and sets
        // the chooser's pattern and range.
        checkTimeFormat();
        // Only a starting value; loadFieldContents later overwrites it with the interpreter's
        // clock.
        fSpDate.setDate(new Date());
        row2.add(fSpTime);
        fSpTime.setPreferredSize(new Dimension(LayoutUtils.RASTER_7, LayoutUtils.JTEXT_FIELD_HEIGHT));

        LeftHorizontalRasterPanel row3 = new LeftHorizontalRasterPanel();
        currtentTimeButton =
            new JButton(Language.getString("dialog.setClock.currentTime", "Set to current time"));
        initResetButton();
        row3.addHorizontalRasterGaps(2);
        row3.add(currtentTimeButton);

        LeftHorizontalRasterPanel row4 = new LeftHorizontalRasterPanel();
        fLblDatePreview = new JLabel();
        fLblDatePreview.setFont(fLblDatePreview.getFont().deriveFont(Font.BOLD));
        row4.addHorizontalRasterGaps(2);
        row4.add(fLblDatePreview);

        LeftHorizontalRasterPanel row5 = new LeftHorizontalRasterPanel();
        fChxImmediatelyApplyValues = new JCheckBox("Immediately apply values");
        fChxImmediatelyApplyValues.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JCHECK_BOX_HEIGHT));
        row5.addHorizontalRasterGaps(2);
        row5.add(fChxImmediatelyApplyValues);

        verticalPanel.add(row1);
        verticalPanel.add(row2);
        verticalPanel.add(row3);
        verticalPanel.add(row4);
        verticalPanel.add(row5);

        contentPane.add(verticalPanel);
        // back dialog padding
        JPanel motherContentPane = new JPanel(new BorderLayout(0, 0));
        motherContentPane.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        motherContentPane.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
        motherContentPane.add(titlePanel, BorderLayout.CENTER);
        add(motherContentPane, BorderLayout.CENTER);
    }

    private void initResetButton() {
        currtentTimeButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7,
            RasterConstants.BUTTON_HEIGHT));
        currtentTimeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Runs before the fields change, so it stores the values shown before the click;
                // with the checkbox ticked, the setDate and setValue calls below fire the change
                // listeners, which store again.
                if (fChxImmediatelyApplyValues.isSelected()) {
                    storeFieldContents();
                }
                long current = System.currentTimeMillis();
                fSpDate.setDate(new Date(current));
                fSpTime.setValue(new Date(current));
                // DateFormat.format accepts a Number as epoch milliseconds, so the long is
                // formatted directly.
                fLblDatePreview.setText(fDateFormat.format(current));
            }

        });
    }

    public String getTitle() {
        return Language.getString("dialog.setClock.title", "Set clock");
    }

    public void setLabels() {
        super.setLabels();
        fLblDate.setText(Language.getString("dialog.setClock.date", "Date"));
        fLblTime.setText(Language.getString("dialog.setClock.time", "Time"));
        fChxImmediatelyApplyValues.setText(Language.getString(
            "dialog.setClock.immediatelyApplyValues",
            "Immediately apply values"));
    }

    /**
     * Set the time field to the current simulation clock time.
     */
    public void loadFieldContents() throws ProgramException {
        super.loadFieldContents();
        // Without an interpreter, both fields keep their current values.
        if (fInterpreter != null) {
            // The interpreter's clock is in epoch milliseconds, as is the value written back in
            // storeFieldContents.
            fSimulationTime = new Date(fInterpreter.getCurrentSimulationClockTime());
            fTimeSpinnerModel.setValue(fSimulationTime);
            fSpDate.setDate(fSimulationTime);
        }
    }

    public void storeFieldContents() {
        super.storeFieldContents();
        if (fInterpreter != null) {
            // store time
            fInterpreter.setCurrentSimulationTime(getDate().getTime());
        }
    }

    /**
     * Takes the day from the chooser and hour, minute and second from the spinner; for example, a
     * chooser day D and spinner 14:30:15 give D at 14:30:15, with milliseconds left as they were
     * in the chooser's date.
     */
    private Date getDate() {
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime((Date)fTimeSpinnerModel.getValue());

        Calendar returnCalendar = Calendar.getInstance();
        returnCalendar.setTime(fSpDate.getDate());
        // HOUR_OF_DAY is the 0 to 23 field, so 2:30 PM from a 12-hour editor is copied as 14.
        returnCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
        returnCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
        returnCalendar.set(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));

        return returnCalendar.getTime();
    }

    /**
     * Reads the property on each call, so calling it again picks up a changed setting.
     */
    public void checkTimeFormat() {
        // 24 format is default
        if (LogoProperties.instance().getBooleanProperty(
            "simulation.timeFormat",
            false)) {
            timeFormat = new SimpleDateFormat(MEDIUM_DATE_FORMAT_12);
            fDateFormat =
                new SimpleDateFormat(FULL_DATE_FORMAT_12, Language.getLocale());
        } else {
            timeFormat = new SimpleDateFormat(MEDIUM_DATE_FORMAT_24);
            fDateFormat =
                new SimpleDateFormat(FULL_DATE_FORMAT_24, Language.getLocale());
        }

        // Replaces the spinner's editor so its text follows the chosen 12- or 24-hour pattern.
        fSpTime.setEditor(new JSpinner.DateEditor(fSpTime, timeFormat.toPattern()));
        fSpDate.setDateFormatString(fDateFormat.toPattern());
        fSpDate.setLocale(Language.getLocale());
        Calendar minCalendar = Calendar.getInstance();
        // Calendar.set with year, month and day keeps the current time of day, so the bounds are
        // the first and last days of 2000 through 2099, at the time of the call.
        minCalendar.set(2000, Calendar.JANUARY, 1);
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.set(2099, Calendar.DECEMBER, 31);
        fSpDate.setSelectableDateRange(minCalendar.getTime(), maxCalendar.getTime());
    }
}
