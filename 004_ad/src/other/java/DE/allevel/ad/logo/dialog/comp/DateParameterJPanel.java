/*
 * Edits a month-and-day value shown as a labelled TimeInputPanel, whose high field holds the month
 * and whose low field holds the day. A Months object passed to setParameter is the model:
 * loadFieldContents copies it into the fields, checkChanged compares against it, and
 * storeFieldContents writes the fields back into it. A calendar button, wired to this panel as its
 * ActionListener, opens a DateChooserPanel in a SplittedDlg and copies the chosen date into the
 * fields when the dialog ends with result 1.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultHorizontalRule;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterFlowLayout;
import DE.allevel.ad.logo.dialog.DateChooserPanel;
import DE.allevel.ad.logo.model.Months;
import DE.allevel.ad.logo.util.CalendarListener;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DateParameterJPanel extends JPanel implements ActionListener{
	private JLabel ivjLabelDate = null;
	private TimeInputPanel ivjTimeInputPanel = null;
	private Months fParameterObj = null;
	private JButton ivjCalendar = null;

/**
 * The label text is the translated string, trimmed, with a colon appended. Because initialize
 * builds the TimeInputPanel here, ivjTimeInputPanel is non-null once the constructor returns.
 */
public DateParameterJPanel(String language_ID,String default_value, boolean isAnalogInput) {
	super();
	String language = Language.getString(language_ID, default_value).trim()+":";
	JLabel nameLabel=new JLabel(language);
	nameLabel.setPreferredSize(new Dimension(166,16));
	initialize(nameLabel);
	setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
}
/**
 * Only events from the calendar button are handled; other sources are ignored.
 */
public void actionPerformed(ActionEvent e) {
	if(e.getSource() == getCalendar()) { 
		connEtoM1(e);
	}
}
/**
 * Compares the fields against fParameterObj, so setParameter must have been called before this is
 * meaningful.
 */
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
 * Opens the date chooser when the calendar button is pressed.
 * @param event java.awt.event.ActionEvent
 */
private void connEtoM1(ActionEvent event) {
	try {
		showDateChooser();
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
}
/**
 * Return the Calendar property value.
 * @return javax.swing.JButton
 */
private JButton getCalendar() {
	// Built once and then reused, so the listener added in initConnections stays on the same
	// button instance.
	if (ivjCalendar == null) {
		try {
			
			ivjCalendar = new JButton();
			
			ivjCalendar.setName("Calendar");
			ivjCalendar.setToolTipText(Language.getString("dialog.calendar.calendar","Calendar"));
			ivjCalendar.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
			ivjCalendar.setSelected(false);
			ivjCalendar.setIcon(Global.getIcon("Calendar.png"));
			ivjCalendar.setMargin(new Insets(0,2,0,0));
			
		} catch (Throwable ivjExc) {
			Log.error((Exception)ivjExc,"Error creating CalendarButton");
			handleException(ivjExc);
		}
	}
	return ivjCalendar;
}
/**
 * The day is the low value of the time input panel.
 */
public int getDay() {
	return getTimeInputPanel().getLowValue();
}
/**
 * Day maps to the low field and month to the high field, matching getDay and getMonth.
 */
public void setDayEnabled(boolean state) {
	getTimeInputPanel().setLowEnabled(state);
}
public void setMonthEnabled(boolean state) {
	getTimeInputPanel().setHighEnabled(state);
}
/**
 * Return the ivjLabelDate property value.
 * @return javax.swing.JLabel
 */
private JLabel getLabelDate() {
	if (ivjLabelDate == null) {
		try {
			ivjLabelDate = new javax.swing.JLabel();
			ivjLabelDate.setName("LabelDate");
			ivjLabelDate.setText(Language.getString("dialog.parameter.yearClock.monatTag","Month.Day"));
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjLabelDate;
}
/**
 * Enables or disables the panel and all of its child components.
 * @param enabled boolean
 */
public void setEnabled(boolean enabled) {
	super.setEnabled(enabled);
	// Only direct children are switched; nested components follow only if those children pass the
	// state on themselves.
	for (int i=0; i<getComponentCount(); i++) {
		getComponent(i).setEnabled(enabled);
	}
}
public int getMonth() {
	return getTimeInputPanel().getHighValue();
}
public TimeInputPanel getTimeInputPanel()
{

	if (ivjTimeInputPanel == null)
	{
		try
		{
			ivjTimeInputPanel = new TimeInputPanel();
			ivjTimeInputPanel.setName("TimeInputPanel");
			
			ivjTimeInputPanel.contentPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

			// Loaded with a new Months object so the fields hold initial values before any
			// parameter is set.
			ivjTimeInputPanel.loadFieldContents(new Months());
			
		}
		catch (Throwable ivjExc)
		{
			handleException(ivjExc);
		}
	}
		return ivjTimeInputPanel;
}
/**
 * Exceptions raised while building the components are ignored.
 * @param exception java.lang.Throwable
 */
private void handleException(Throwable exception) {
}
private void initConnections() {
	getCalendar().addActionListener(this);
}
private void initialize(JLabel title) {

		setLayout(new RasterFlowLayout(new DefaultHorizontalRule()));

		// Customized GUI Components
		setName("DateParameterJPanel");
        HorizontalRasterPanel horPanel=new HorizontalRasterPanel()    ;
        
        add(horPanel);
        horPanel.add(title);
        horPanel.add(getTimeInputPanel());
        // Swaps the colon icon of the time input panel for a dot, so month and day read as
        // Month.Day.
        getTimeInputPanel().colon.setIcon(Global.getIcon("dialog-dot.png"));
		initConnections();
        
        title.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        horPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
}
/**
 * Passes fParameterObj as it is, so setParameter should be called first; storeFieldContents checks
 * for null, but this method does not.
 */
public void loadFieldContents() {
	// Fill the TextFields with values from the ParameterObject
	getTimeInputPanel().loadFieldContents(fParameterObj);
}
/**
 * Starts the application.
 * @param args an array of command-line arguments
 */
public static void main(java.lang.String[] args) {
	try {
		java.awt.Frame aFrame;
		//falls back to a plain Frame if the test frame class is not on the classpath
		try {
			Class aFrameClass = Class.forName("com.ibm.uvm.abt.edit.TestFrame");
			aFrame = (java.awt.Frame) aFrameClass.newInstance();
		}
		catch (java.lang.Throwable ivjExc) {
			aFrame = new java.awt.Frame();
		}
		DateParameterJPanel aDateParameterJPanel = new DateParameterJPanel(null,null,false);
		aFrame.add("Center", aDateParameterJPanel);
		aFrame.setSize(aDateParameterJPanel.getSize());
		aFrame.setVisible(true);
	} catch (java.lang.Throwable exception) {
		System.err.println("Exception occurred in main() of DE.allevel.ad.logo.dialog.comp.BorderJPanel");
		exception.printStackTrace(System.out);
	}
}
/**
 * Writes directly to ivjTimeInputPanel instead of calling the getter, which depends on the
 * constructor having already created it.
 */
public void setDateValue(int month,int day) {
	ivjTimeInputPanel.setHighValue(month);
	ivjTimeInputPanel.setLowValue(day);
}
/**
 * Both setters store the given reference itself, so storeFieldContents later writes into the
 * caller's object.
 */
public void setParameter(Months paramObj) {
	fParameterObj=paramObj;
}
public void setParameterReference(Months paramObj) {
	fParameterObj=paramObj;
}
protected void showDateChooser(){

	DateChooserPanel dcp = new DateChooserPanel();
	dcp.setYearVisible(false);
	// The year field is hidden and set to a fixed year, so only the month and day chosen in the
	// dialog are used.
	dcp.setYear(2000);
	
	try
	{
		// If setting an invalid month or day throws, the exception is caught and a message is
		// printed, and the dialog still opens.
		dcp.setMonth(ivjTimeInputPanel.getHighValue());
		dcp.setDay(ivjTimeInputPanel.getLowValue());
	}
	catch (Exception e)
	{
		System.out.println("DateParameterJPanel: Tried to set wrong date or month");
	}

	SplittedDlg dialog = null;
	// The dialog's owner is the window that contains the date label.
	Window window = (Window) SwingUtilities.getAncestorOfClass(Window.class, getLabelDate());
	dialog = SplittedDlg.create(window, dcp, 3);
	
    // The control button at index 1 is enabled or disabled as the chooser reports a valid or
    // invalid date, so it cannot be pressed while the date is invalid.
    final JButton okButton = dialog.getControlPanel().getControlButton(1);
    dcp.addCalendarListener(new CalendarListener() 
        {
    
                public void invalidDate(DateChooserPanel dcp) 
                {
                    okButton.setEnabled(false);
                }
    
                public void validDate(DateChooserPanel dcp) 
                {
                    okButton.setEnabled(true);
                }
        });

	dialog.show();
	
	// The result is read after show returns; only result 1 copies the chosen month and day into
	// the fields, and any other result leaves them unchanged.
	if (dialog.getControlPanel().getResult()==1)
	{
		int month = dcp.getMonth();
		int day=dcp.getDay();
		setDateValue(month,day);
	}
}
public void storeFieldContents() {
	// Without a parameter object there is nothing to write into, so the call does nothing.
	if (fParameterObj != null) {
		// Write the TextField values into the ParameterObject
		getTimeInputPanel().storeFieldContents(fParameterObj);
	}
}
}
