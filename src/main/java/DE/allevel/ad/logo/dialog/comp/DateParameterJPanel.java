/*
 * Edits a month/day pair through a TimeInputPanel, where the panel's high value is the month and
 * its low value is the day. The Months object supplied by setParameter or setParameterReference is
 * what loadFieldContents reads, storeFieldContents writes and checkChanged compares against. A
 * listener on the month spinner keeps the day spinner's range within the chosen month. A lazily
 * built calendar button has this panel as its action listener and opens a DateChooserPanel in an
 * OK/Cancel dialog, copying the chosen month and day back on OK.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultHorizontalRule;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterFlowLayout;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.DateChooserPanel;
import DE.allevel.ad.logo.model.Months;
import DE.allevel.ad.logo.util.CalendarListener;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class DateParameterJPanel extends JPanel implements java.awt.event.ActionListener {

	private JLabel labelDate = null;
	private TimeInputPanel timeInputPanel = null;
	private Months parameterObj = null;
	private javax.swing.JButton calendar = null;
	

	public DateParameterJPanel(String title, String defaultTitle, boolean needBorder) {
		super();
	
		// The title is looked up by key with the default as fallback, then trimmed, and a colon is
		// appended.
		JLabel nameLabel = new JLabel(Language.getString(title, defaultTitle).trim() + ":");
		nameLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7 -2, RasterConstants.LABEL_HEIGHT));
		initialize(nameLabel);
		setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
	}

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(java.awt.event.ActionEvent e) {
		// Only the calendar button is handled; actions from any other source are ignored.
		if (e.getSource() == getCalendar()) {
			onCalendarAction(e);
			return;
		}
	}

	public boolean checkChanged(){
		return getTimeInputPanel().checkChanged(parameterObj);
	}
	
	public boolean checkFieldContents(){
		if (!getTimeInputPanel().checkFieldContents()){
			return false;
		}

		return true;
	}

	private void onCalendarAction(java.awt.event.ActionEvent event) {
		// Any failure while showing the chooser is passed to handleException.
		try {
			showDateChooser();
		} catch (Throwable exception) {
			handleException(exception);
		}
	}

	private javax.swing.JButton getCalendar() {

		// Built once, on the first call. Errors during setup are logged and then passed to
		// handleException, and whatever was assigned to calendar is returned.
		if (calendar == null) {
			try {
				calendar = new javax.swing.JButton();
				calendar.setName("Calendar"); // NOI18N
				calendar.setToolTipText(Language.getString("dialog.calendar.calendar", "Calendar"));
				calendar.setHorizontalTextPosition(SwingConstants.CENTER);
				calendar.setSelected(false);
				calendar.setIcon(ImageScaleUtil.getInstance().getScaleIcon("Calendar.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
				calendar.setMargin(new Insets(0,2,0,0));
			} catch (Throwable exception) {
				Log.error((java.lang.Exception) exception, "Error creating CalendarButton");
				handleException(exception);
			}
		}
		return calendar;
	}

	public int getDay()	{
		return getTimeInputPanel().getLowValue();
	}

	public void setDayEnabled(boolean state) {
		getTimeInputPanel().setLowEnabled(state);
	}
	
	public void setMonthEnabled(boolean state) {
		getTimeInputPanel().setHighEnabled(state);
	}

	private javax.swing.JLabel getLabelDate() {

		if (labelDate == null) {
			try {
				labelDate = new javax.swing.JLabel();
				labelDate.setName("LabelDate"); // NOI18N
				labelDate.setText(Language.getString("dialog.parameter.yearClock.monatTag", "Month.Day"));
			} catch (Throwable exception) {
				handleException(exception);
			}
		}
		return labelDate;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only direct children are updated; here that is the single horizontal panel added in
		// initialize.
		for (int i = 0; i < this.getComponentCount(); i++) {
			this.getComponent(i).setEnabled(enabled);
		}
	}

	public int getMonth() {
		return getTimeInputPanel().getHighValue();
	}

	public TimeInputPanel getTimeInputPanel() {

		// Created once, during construction through initialize, so every later caller gets the
		// same instance.
		if (timeInputPanel == null) {
			try {
				timeInputPanel = new TimeInputPanel();
				timeInputPanel.setName("TimeInputPanel"); // NOI18N
				timeInputPanel.contentPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
				
				// Loading a fresh Months gives the spinners starting values before any parameter
				// object is set.
				timeInputPanel.loadFieldContents(new Months());
				// limit the day spinner to the number of days of the selected month
				timeInputPanel.getHighValueSpinner().addNumericSpinnerListener(new NumericSpinnerListener()	{
					public void spinnerChanged(SpinnerChangedEvent se) {
						
						int currrentMonth = timeInputPanel.getHighValueSpinner().getValue();
						// Months are 1-based, so month 4 reads DAYS_PER_MONTH[3]. A month of 0 or
						// less leaves the day range as it was.
						if( currrentMonth > 0){
							// The day range runs from 1 to the month's day count in steps of 1,
							// and it carries the current day as its value so the user's entry is
							// kept.
							IntValueProperties currentIntValueProperties = new IntValueProperties(1, Months.DAYS_PER_MONTH[currrentMonth - 1], 1, timeInputPanel.getLowValueSpinner().getValue(),"error.dialog.invalidValue", "Invalid Value for day.");
							timeInputPanel.getLowValueSpinner().setPropertiesWithoutCurrent(currentIntValueProperties);
						}
					}
				});
			} catch (Throwable exception) {
				handleException(exception);
			}
		}
		return timeInputPanel;
	}

	/**
	 * Called whenever the part throws an exception; exceptions are ignored.
	 */
	private void handleException(java.lang.Throwable exception) {
	}

	/**
	 * Initializes connections
	 */
	private void initConnections() {
		// Registers this panel so actionPerformed receives the calendar button's clicks.
		getCalendar().addActionListener(this);
	}

	/**
	 * Initialize the class.
	 */
	private void initialize(JLabel title) {

		setLayout(new RasterFlowLayout(new DefaultHorizontalRule()));
		setName("DateParameterJPanel");

		HorizontalRasterPanel horPanel = new HorizontalRasterPanel();
		add(horPanel);

		horPanel.add(title);
		horPanel.add(getTimeInputPanel());
		getTimeInputPanel().colon.setIcon(ImageScaleUtil.getInstance().getScaleIcon("dialog-dot.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_THEODOLITE));

		initConnections();

		title.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		horPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
	}

	public void loadFieldContents() {
		
		getTimeInputPanel().loadFieldContents(parameterObj);
	}

	/**
	 * main entrypoint - starts the part when it is run as an application
	 * 
	 * @param args
	 *            java.lang.String[]
	 */
	public static void main(java.lang.String[] args) {
		try {
			java.awt.Frame frame;
			try {
				// When the class is run on its own, a test frame class is loaded by name if
				// present; otherwise a plain AWT Frame is used.
				Class cl = Class.forName("com.ibm.uvm.abt.edit.TestFrame");
				frame = (java.awt.Frame) cl.newInstance();
			} catch (Throwable e) {
				frame = new java.awt.Frame();
			}
			DateParameterJPanel dateParameterPanel = new DateParameterJPanel(null, null, false);
			frame.add("Center", dateParameterPanel);
			frame.setSize(dateParameterPanel.getSize());
			frame.setVisible(true);
		} catch (Throwable exception) {
			System.err.println("Exception occurred in main() of DE.allevel.ad.logo.dialog.comp.BorderJPanel");
			exception.printStackTrace(System.out);
		}
	}
	
	public void setDateValue(int month, int day ) {
		// Uses the field directly, relying on the constructor having created it. The month goes in
		// before the day, so if setting the month fires the spinner listener, the day is applied
		// against the new month's range.
		timeInputPanel.setHighValue(month);
					
		timeInputPanel.setLowValue(day);
		 
	}
	public void setParameter(Months paramObj) {

		// Keeps the reference itself, so storeFieldContents later writes into this same object.
		parameterObj = paramObj;		
	}

	public void setParameterReference(Months paramObj) {

		parameterObj = paramObj;
	}

	protected void showDateChooser() {

		DateChooserPanel dcp = new DateChooserPanel();
		dcp.setYearVisible(false);
		
		// The chooser shows no year, so it is given a fixed year.
		dcp.setYear(2000);
		
		try {
			// A month or day the chooser rejects is reported on standard output, and the dialog
			// still opens.
			dcp.setMonth(timeInputPanel.getHighValue());
			dcp.setDay(timeInputPanel.getLowValue());

		} catch (Exception e) {
			System.out.println("DateParameterJPanel: Tried to set wrong date or month");
		}
		
		final SplittedDlg dialog;
		javax.swing.JButton okButton = null;
		java.awt.Window window = (java.awt.Window)SwingUtilities.getAncestorOfClass(java.awt.Window.class, getLabelDate());
		dialog = SplittedDlg.create(window, dcp, ControlPanel.OK_CANCEL);
		//does not allow the user to push ok button if the date is invalid
		okButton = dialog.getControlPanel().getControlButton(ControlPanel.OK);
		final javax.swing.JButton okButtonRef = okButton;
		
		// The OK button follows the chooser's validity, so OK cannot be pressed while the shown
		// date is invalid.
		dcp.addCalendarListener(new CalendarListener()	{
			public void invalidDate(DateChooserPanel dcp) {
				okButtonRef.setEnabled(false);
			}
			public void validDate(DateChooserPanel dcp) {
				okButtonRef.setEnabled(true);
			}});
		
		
		dialog.show();
		// Only an OK result writes back; Cancel leaves the spinners as they were.
		if (dialog.getControlPanel().getResult() == ControlPanel.OK) {
			int month = dcp.getMonth();
			int day = dcp.getDay();			
			setDateValue(month, day);
		}
	}

	public void storeFieldContents() {

		// Without a parameter object there is nothing to write to, so the call does nothing.
		if (parameterObj != null) {
			getTimeInputPanel().storeFieldContents(parameterObj);

		}

	}

}
