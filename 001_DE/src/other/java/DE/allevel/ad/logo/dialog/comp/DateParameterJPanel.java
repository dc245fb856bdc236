/*
 * Shows a titled panel for entering a month and a day. A TimeInputPanel holds the two values, with
 * the month as its high field and the day as its low field, and a calendar button opens a date
 * chooser dialog whose confirmed choice is written back into those fields. The panel edits a
 * Months object given through setParameter or setParameterReference. loadFieldContents copies that
 * object into the fields, checkChanged compares the fields against it, and storeFieldContents
 * writes the fields back into it. Until loadFieldContents runs, the fields show the values of a
 * fresh Months.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.DateChooserPanel;
import DE.allevel.ad.logo.model.Months;
import DE.allevel.ad.logo.util.CalendarListener;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class DateParameterJPanel extends BorderJPanel implements ActionListener {

	private javax.swing.JLabel labelDate = null;
	private DE.allevel.ad.logo.dialog.comp.TimeInputPanel timeInputPanel = null;
	/**
	 * The Months object being edited; it stays null until setParameter or setParameterReference
	 * stores one, and storeFieldContents does nothing while it is null.
	 */
	private Months fParameterObj = null;
	private javax.swing.JButton calendar = null;
	public DateParameterJPanel() {
		super();
		initialize();
	}
	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		
		// Only the calendar button registers this listener, in initConnections, so events from any
		// other source are ignored.
		if (e.getSource() == getCalendar())
		{
			showDateChooserAction(e);
		}
		
	} 


    public boolean checkChanged() {
        return getTimeInputPanel().checkChanged(fParameterObj);
    }
    
    public boolean checkFieldContents() {
    	
    	if (!getTimeInputPanel().checkFieldContents()) {
    		return false;
    	}
    	return true;
    }
	/**
	 * Any Throwable raised while building or showing the chooser dialog is passed to
	 * handleException instead of leaving the action handler.
	 */
	private void showDateChooserAction(ActionEvent event)
	{
		try
		{
			showDateChooser();
		}
		catch (java.lang.Throwable aThrowable)
		{
			handleException(aThrowable);
		}
		
	}
	/**
	 * Created on the first call and cached, so every later call returns the same button; its y
	 * position of 42 matches the TimeInputPanel, which places it on the same row to the right of
	 * the fields.
	 */
	private javax.swing.JButton getCalendar() {
		if (calendar == null) {
			try {
				calendar = new javax.swing.JButton();
				calendar.setName("Calendar");
				calendar.setToolTipText(Language.getString("dialog.calendar.calendar","Calendar"));
				calendar.setText("");
				calendar.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
				calendar.setSelected(false);
				calendar.setIcon(Global.getIcon("DatePickerIcon.gif"));
				calendar.setBounds(144, 42, 25, 23);
				calendar.setMargin(new Insets(2, 2, 2, 2));
			} catch (java.lang.Throwable e) {
				Log.error((Exception)e,"Error creating CalendarButton");
				handleException(e); 
			}
		}
		return calendar;
	}
	/**
	 * The day is read from the low field of the TimeInputPanel and the month from its high field,
	 * in the order the Month.Day label shows.
	 */
	public int getDay() {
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
				labelDate.setName("LabelDate");
				labelDate.setText(Language.getString("dialog.parameter.yearClock.monatTag", "Month.Day"));
				labelDate.setBounds(9, 16, 100, 24);
				labelDate.setForeground(java.awt.Color.black);
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return labelDate;
	}
	public int getMonth() {
		return getTimeInputPanel().getHighValue();
	}
	/**
	 * Built once and loaded with a new Months, so the fields hold values before any parameter
	 * object is loaded.
	 */
	private TimeInputPanel getTimeInputPanel() {
		if (timeInputPanel == null) {
			try {
				timeInputPanel = new TimeInputPanel();
				timeInputPanel.setName("TimeInputPanel");
				timeInputPanel.setLocation(9, 42);
				timeInputPanel.loadFieldContents(new Months());
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return timeInputPanel;
	}
	private void handleException(java.lang.Throwable exception) {
	}
	private void initConnections() {
		getCalendar().addActionListener(this);
	}
	/**
	 * The getters cache their components, so the repeated getter calls return the same instances;
	 * initConnections runs after the button is created and added.
	 */
	private void initialize() {
		setName("DateParameterJPanel");
		setTitleColor(java.awt.Color.black);
		setTitle("Datumsparameter");
		add(getTimeInputPanel(), getTimeInputPanel().getName());
		add(getCalendar(), getCalendar().getName());
		add(getLabelDate(), getLabelDate().getName());
		initConnections();
		// Sets the separator between the two fields to a dot, as in the Month.Day label.
		getTimeInputPanel().setSeparator(".");	
	}
	/**
	 * Returns a fixed size that does not depend on the child components.
	 */
	public java.awt.Dimension getPreferredSize() {
		return new java.awt.Dimension(180, 75);
		
	}
	
	  public void loadFieldContents() {
	  	getTimeInputPanel().loadFieldContents(fParameterObj);
	  }
/**
 * Test launcher: it tries to create a test frame class by name and falls back to a plain Frame
 * when that class cannot be loaded.
 */
public static void main(String[] args) {
	try {
		java.awt.Frame frame;
		try {
			Class aFrameClass = Class.forName("com.ibm.uvm.abt.edit.TestFrame");
			frame = (java.awt.Frame)aFrameClass.newInstance();
		} catch (java.lang.Throwable ivjExc) {
			frame = new java.awt.Frame();
		}
		DateParameterJPanel aDateParameterJPanel;
		aDateParameterJPanel = new DateParameterJPanel();
		frame.add("Center", aDateParameterJPanel);
		frame.setSize(aDateParameterJPanel.getSize());
		frame.setVisible(true);
	
	} catch (java.lang.Throwable exception) {
		System.err.println("Exception occurred in main() of DE.allevel.ad.logo.dialog.comp.BorderJPanel");
		exception.printStackTrace(System.out);
	}
}	public void setDateValue(int month, int day)
	{
		// The month goes to the high field and the day to the low field; the field is already set
		// because the constructor calls initialize.
		timeInputPanel.setHighValue(month);
		timeInputPanel.setLowValue(day);
	}	


	public void setParameter(Months paramObj) {
		fParameterObj = paramObj;
	}
	/**
	 * Like setParameter, this only stores the reference, and neither method reloads the fields.
	 */
	public void setParameterReference(Months paramObj) {
		fParameterObj = paramObj;
	}
	
	protected void showDateChooser()
	{		
		DateChooserPanel dcp = new DateChooserPanel();
		// The year is hidden and fixed, so the chooser returns only a month and a day.
		dcp.setYearVisible(false);
		dcp.setYear(2000);

		// Preloads the chooser with the current field values; if it rejects them, a message is
		// printed and the dialog still opens.
		try {
			dcp.setMonth(timeInputPanel.getHighValue());
			dcp.setDay(timeInputPanel.getLowValue());
		} catch (Exception e) {
			System.out.println("DateParameterJPanel: Tried to set wrong date or month");
		}
		SplittedDlg dialog = null;
        // The dialog's parent is the window that contains this panel, found by walking up from the
        // label.
        Window window = (Window)SwingUtilities.getAncestorOfClass(Window.class, getLabelDate());
        dialog = SplittedDlg.create(window, dcp, 3);

		
		// The listener disables control button 1 while the chooser reports an invalid date and
		// enables it again for a valid one.
		final JButton okButton = dialog.getControlPanel().getControlButton(1);
		dcp.addCalendarListener(new CalendarListener(){
			public void invalidDate(DateChooserPanel dcp) {
				okButton.setEnabled(false);
			}
			public void validDate(DateChooserPanel dcp) {
				okButton.setEnabled(true);
			}
		});
		
		dialog.show();
		// The chosen month and day are copied into the fields only when the control panel's result
		// is 1; any other result leaves them unchanged.
		if ( dialog.getControlPanel().getResult() == 1 )
		{
			int month = dcp.getMonth();
			int day   = dcp.getDay();
			setDateValue(month, day);
		}		

	}
	/**
	 * Writes the fields into the Months object, or does nothing when no object has been set.
	 */
	public void storeFieldContents() {
		if (fParameterObj != null) {
			getTimeInputPanel().storeFieldContents(fParameterObj);
		}
	}
}
