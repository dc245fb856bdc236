/*
 * Shows and sets the simulation clock of an OfflineInterpreter in a Swing panel. The day comes
 * from a date chooser and the time of day comes from a spinner, and getDate merges the two into
 * one instant. loadFieldContents copies the clock into both widgets, and storeFieldContents writes
 * the merged value back. Changes in either widget refresh a bold preview label, and they also
 * store at once when the checkbox is ticked. checkTimeFormat picks 12- or 24-hour patterns from
 * the "simulation.timeFormat" property.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.simulation.OfflineInterpreter;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DateInputPanel extends DataInputPanel {
	/**
	 * Date format used if twelve-hour format is chosen.
	 */
	private static final String FULL_DATE_FORMAT_12 = "EEEE, MMMM d, yyyy h:mm:ss a";

	/**
	 * Date format used if 24-hour format is chosen.
	 */
	private static final String FULL_DATE_FORMAT_24 = "EEEE, MMMM d, yyyy HH:mm:ss";

	/**
	 * Medium date format used if twelve-hour format is chosen.
	 */
	private static final String MEDIUM_DATE_FORMAT_12 = "h:mm:ss a";

	/**
	 * Medium date format used if 24-hour format is chosen.
	 */
	private static final String MEDIUM_DATE_FORMAT_24 = "HH:mm:ss";

	/**
	 * Date field.
	 */
	protected JDateChooser fSpDate;

	/**
	 * Time-of-day spinner. getDate reads only its hour, minute and second, so its day part is
	 * ignored.
	 */
	protected JSpinner fSpTime;

	protected JLabel fLblDate, fLblTime;

	/**
	 * The logic interpreter.
	 */
	private OfflineInterpreter fInterpreter;

	/**
	 * Current simulation time.
	 */
	private Date fSimulationTime;

	/**
	 * The spinner model for the time-field.
	 */
	private SpinnerDateModel fTimeSpinnerModel;

	/**
	 * When ticked, every change in the date editor or the time spinner is written to the
	 * interpreter straight away.
	 */
	private JCheckBox fChxImmediatelyApplyValues;

	/**
	 * Preview of the merged date in fDateFormat. It stays empty until the first change event.
	 */
	private JLabel fLblDatePreview;

	/**
	 * Registered only on the time spinner. Date changes are handled by LogoJSpinnerDateEditor
	 * instead.
	 */
	public class SpinnerChangeListener implements ChangeListener {

		/**
		 * Creates a listener to update dependent ui elements on change.
		 */
		public SpinnerChangeListener() {
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			if (fChxImmediatelyApplyValues.isSelected()) {
				storeFieldContents();
			}
			fLblDatePreview.setText(fDateFormat.format(getDate()));
		}
	}

	/**
	 * Editor placed inside the JDateChooser so that date edits also refresh the preview and can
	 * store values. The null check skips events that arrive while initComponents is still building
	 * the panel, before the checkbox and preview label exist.
	 */
	public class LogoJSpinnerDateEditor extends JSpinnerDateEditor {

		@Override
		public void stateChanged(ChangeEvent arg0) {
			super.stateChanged(arg0);

			if (fChxImmediatelyApplyValues != null) {
				if (fChxImmediatelyApplyValues.isSelected()) {
					storeFieldContents();
				}
				fLblDatePreview.setText(fDateFormat.format(getDate()));
			}
		}
	}

	/**
	 * Format for the date.
	 */
	protected SimpleDateFormat fDateFormat = LogoProperties.instance()
			.getBooleanProperty("simulation.timeFormat", false) ? new SimpleDateFormat(FULL_DATE_FORMAT_12, Language
			.getLocale()) : new SimpleDateFormat(FULL_DATE_FORMAT_24, Language.getLocale());

	/**
	 * Format for the time.
	 */
	private SimpleDateFormat timeFormat = null;

	/**
	 * interpreter may be null, in which case load and store leave the clock alone. initComponents
	 * must run before registerListeners, because it creates fSpTime.
	 */
	public DateInputPanel(OfflineInterpreter interpreter) {
		fInterpreter = interpreter;
		initComponents();
		registerListeners();
	}

	private void registerListeners() {
		SpinnerChangeListener listener = new SpinnerChangeListener();

		// The listener is added only after initComponents has set the initial values, so those
		// settings do not store anything.
		fSpTime.addChangeListener(listener);
	}

	/**
	 * Set all ui components according to current settings.
	 */
	private void initComponents() {
		setLayout(new BorderLayout());
		DefaultTitlePanel titlePanel = new DefaultTitlePanel("dialog.setClock.title", "Set Clock");
		JPanel contentPane = titlePanel.getContentPane();

		// container for logo input elements
		VerticalRasterPanel verticalPanel = new VerticalRasterPanel();

		// date row
		HorizontalRasterPanel row1 = new HorizontalRasterPanel();
		fLblDate = new JLabel("Date");
		row1.add(fLblDate);

		// The custom editor is passed in here so that date edits reach the panel's update logic.
		fSpDate = new JDateChooser(null, null, null, new LogoJSpinnerDateEditor());
		fSpDate.getCalendarButton().setPreferredSize(new Dimension(LayoutUtils.RASTER_1, 20));
		fSpDate.getDateEditor().getUiComponent().setPreferredSize(new Dimension(LayoutUtils.RASTER_7, 20));
		row1.add(fSpDate);

		HorizontalRasterPanel row2 = new HorizontalRasterPanel();
		fLblTime = new JLabel("Time");
		row2.add(fLblTime);

		fTimeSpinnerModel = new SpinnerDateModel();
		// The spinner arrows step the minute field.
		fTimeSpinnerModel.setCalendarField(Calendar.MINUTE);

		fSpTime = new JSpinner(fTimeSpinnerModel);

		// Must follow the creation of both fSpTime and fSpDate, since it replaces the spinner's
		// editor and sets the chooser's pattern and range.
		checkTimeFormat();

		// Starts on the current day. The time spinner's model already defaults to the current
		// time.
		fSpDate.setDate(new Date());
		row2.add(fSpTime);
		fSpTime.setPreferredSize(new Dimension(LayoutUtils.RASTER_7, 20));

		// date preview row
		HorizontalRasterPanel row3 = new HorizontalRasterPanel();
		fLblDatePreview = new JLabel();
		fLblDatePreview.setFont(fLblDatePreview.getFont().deriveFont(Font.BOLD));
		row3.add(fLblDatePreview);

		// immediately apply values row
		HorizontalRasterPanel row4 = new HorizontalRasterPanel();
		fChxImmediatelyApplyValues = new JCheckBox("Immediately apply values");
		row4.add(fChxImmediatelyApplyValues);

		// add rows to container
		verticalPanel.add(row1);
		verticalPanel.add(row2);
		verticalPanel.add(row3);
		verticalPanel.add(row4);

		// add container to default content pane
		contentPane.add(verticalPanel);

		// Wraps the title panel and adds a 12-pixel gap above it.
		JPanel motherContentPane = new JPanel(new BorderLayout(0, 0));
		motherContentPane.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		motherContentPane.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
		motherContentPane.add(titlePanel, BorderLayout.CENTER);

		add(motherContentPane, BorderLayout.CENTER);
	}

	@Override
	public String getTitle() {
		return Language.getString("dialog.setClock.title", "Set clock");
	}

	@Override
	public void setLabels() {
		super.setLabels();

		fLblDate.setText(Language.getString("dialog.setClock.date", "Date"));
		fLblTime.setText(Language.getString("dialog.setClock.time", "Time"));

		fChxImmediatelyApplyValues.setText(Language.getString("dialog.setClock.immediatelyApplyValues",
				"Immediately apply values"));
	}

	@Override
	public void loadFieldContents() throws ProgramException {
		super.loadFieldContents();

		if (fInterpreter != null) {
			// The interpreter's clock is in milliseconds, the unit Date takes.
			fSimulationTime = new Date(fInterpreter.getCurrentSimulationClockTime());
			// The time spinner and the date chooser both take the simulation clock. If a value
			// differs, this fires their listeners, which may store it straight back.
			fTimeSpinnerModel.setValue(fSimulationTime);
			fSpDate.setDate(fSimulationTime);
		}
	}

	@Override
	public void storeFieldContents() {
		super.storeFieldContents();

		if (fInterpreter != null) {
			// Sends the merged day and time as epoch milliseconds.
			fInterpreter.setCurrentSimulationTime(getDate().getTime());
		}
	}

	/**
	 * Takes the calendar day from the chooser and the hour, minute and second from the spinner.
	 * For example, a chooser value of some day at 09:00:00 and a spinner value of 14:30:15 give
	 * that same day at 14:30:15.
	 */
	private Date getDate() {
		// get time
		Calendar timeCalendar = Calendar.getInstance();
		timeCalendar.setTime((Date) fTimeSpinnerModel.getValue());

		// get date and merge the time into it
		Calendar returnCalendar = Calendar.getInstance();
		returnCalendar.setTime(fSpDate.getDate());
		// Milliseconds are not copied, so they keep whatever the chooser's value held.
		returnCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
		returnCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
		returnCalendar.set(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));

		return returnCalendar.getTime();
	}

	/**
	 * Applies the configured 12/24-hour format to the time and date fields.
	 */
	public void checkTimeFormat() {
		/* decide which timeformat to use in gui */
		if (LogoProperties.instance().getBooleanProperty("simulation.timeFormat", false)) {
			timeFormat = new SimpleDateFormat(MEDIUM_DATE_FORMAT_12);
			fDateFormat = new SimpleDateFormat(FULL_DATE_FORMAT_12, Language.getLocale());
		} else {
			timeFormat = new SimpleDateFormat(MEDIUM_DATE_FORMAT_24);
			fDateFormat = new SimpleDateFormat(FULL_DATE_FORMAT_24, Language.getLocale());
		}
		// A fresh editor is needed so the spinner's text uses the chosen pattern. Without it, the
		// default spinner format would show.
		fSpTime.setEditor(new JSpinner.DateEditor(fSpTime, timeFormat.toPattern()));

		fSpDate.setDateFormatString(fDateFormat.toPattern());
		fSpDate.setLocale(Language.getLocale());

		Calendar minCalendar = Calendar.getInstance();
		// set(year, month, day) changes only those fields, so both bounds keep the time of day of
		// this call.
		minCalendar.set(2000, Calendar.JANUARY, 1);

		Calendar maxCalendar = Calendar.getInstance();
		maxCalendar.set(2099, Calendar.DECEMBER, 31);

		// The chooser can only select days from the start of 2000 to the end of 2099.
		fSpDate.setSelectableDateRange(minCalendar.getTime(), maxCalendar.getTime());
	}
}
