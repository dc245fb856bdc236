/*
 * Lets the user set the offline interpreter's simulation clock from a date chooser and a separate
 * time spinner. loadFieldContents copies the interpreter's clock value into both widgets. getDate
 * merges the chooser's calendar day with the spinner's hour, minute and second, and
 * storeFieldContents hands that merged instant back to the interpreter. The time spinner's
 * listener, the chooser's custom editor and the reset button refresh a bold preview label and,
 * while the apply checkbox is ticked, store at once rather than waiting for storeFieldContents. A
 * boolean property picks 12-hour or 24-hour patterns, which checkTimeFormat applies once both
 * widgets exist.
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

/**
 * A Panel for setting the simulation time of the offline interpreter.
 */
public class DateInputPanel extends DataInputPanel {
    
	/*-------------------------------------------------------------------------*/
	// Constants
	/*-------------------------------------------------------------------------*/
	
	private static final String FULL_DATE_FORMAT_12 = "EEEE, MMMM d, yyyy h:mm:ss a";
	/**
	 * Chosen over the 12-hour pattern when the property simulation.timeFormat is false or absent,
	 * since both checkTimeFormat and the fDateFormat initializer default it to false.
	 */
	private static final String FULL_DATE_FORMAT_24 = "EEEE, MMMM d, yyyy HH:mm:ss";

	/**
	 * Time-only patterns go to the time spinner's editor; the full patterns above serve the
	 * preview label and the date chooser.
	 */
	private static final String MEDIUM_DATE_FORMAT_12 = "h:mm:ss a";
    private static final String MEDIUM_DATE_FORMAT_24 = "HH:mm:ss";

	
    /*-------------------------------------------------------------------------*/
    // Instance variables
    /*-------------------------------------------------------------------------*/
    
	/**
	 * GUI components
	 */
	protected JDateChooser fSpDate;
	protected JSpinner fSpTime;
    protected JLabel fLblDate;
    protected JLabel fLblTime;
    
    /** Offline interpreter to read/set simulation time */
    private OfflineInterpreter fInterpreter;

	/**
	* Simulation time to be set
	*/
	private Date fSimulationTime;
	
	/**
	 * Model for the time spinner
	 */
	private SpinnerDateModel fTimeSpinnerModel;

	/**
	 * Checkbox for immediately applying simulation time to the interpreter
	 */
	private JCheckBox fChxImmediatelyApplyValues;
	
	/**
	 * Label showing current date in long date format
	 */
	private JLabel fLblDatePreview;
    
    /**
     * Listener class for setting the simulation time to the interpreter
     */
    public class SpinnerChangeListener implements ChangeListener {
        /**
         * Runs on each time spinner change. When the checkbox is ticked, the interpreter receives
         * the merged date and time from getDate; the preview is refreshed either way.
         */
        public void stateChanged(ChangeEvent e) {
        	if(fChxImmediatelyApplyValues.isSelected()){
            	storeFieldContents(); // called to set the simulation time of the interpreter          	
        	}
        	fLblDatePreview.setText(fDateFormat.format(getDate()));
        }
    }

	/**
	 * Editor handed to the JDateChooser, so that date edits reach the same store-and-preview logic
	 * as the time spinner. super.stateChanged runs first so the editor has processed the change
	 * before this code reads it.
	 */
	public class LogoJSpinnerDateEditor extends JSpinnerDateEditor {
        public void stateChanged(ChangeEvent arg0) {
        	super.stateChanged(arg0);
        	// fSpDate.setDate in initComponents triggers this before the checkbox and preview
        	// label exist. The checkbox is created after the label, so a non-null checkbox also
        	// means fLblDatePreview is set.
        	if(fChxImmediatelyApplyValues == null) return;
        	if(fChxImmediatelyApplyValues.isSelected()){
            	storeFieldContents();            	
        	}
        	fLblDatePreview.setText(fDateFormat.format(getDate()));
    	}
    }
    
    /**
     * Field initializers run before the constructor body, so this format exists during
     * initComponents; checkTimeFormat then replaces it using the same property test.
     */
    protected SimpleDateFormat fDateFormat = LogoProperties.instance().getBooleanProperty("simulation.timeFormat", false)
        ? new SimpleDateFormat( FULL_DATE_FORMAT_12, Language.getLocale())
        : new SimpleDateFormat( FULL_DATE_FORMAT_24, Language.getLocale());

    /**
     * Built in checkTimeFormat; only its pattern is used, for the time spinner's editor.
     */
    private SimpleDateFormat timeFormat = null;

    private JButton currtentTimeButton = null;
    
    /*-------------------------------------------------------------------------*/
    // Constructors
    /*-------------------------------------------------------------------------*/
    
	/**
	 * Constructor, invokes initComponents()
	 * @param interpreter the offline interpreter to read/set simulation time
	 */
	public DateInputPanel(OfflineInterpreter interpreter) {
		// store the interpreter
		fInterpreter = interpreter;
		// initialize GUI
		initComponents();
		// register listeners to the components
		registerListeners();
	}
	
	/**
	 * Only the time spinner gets a SpinnerChangeListener; date edits arrive through
	 * LogoJSpinnerDateEditor instead. Later setValue calls that change the value, as in
	 * loadFieldContents or the reset button, fire it.
	 */
	private void registerListeners(){
		SpinnerChangeListener listener = new SpinnerChangeListener();
		fSpTime.addChangeListener(listener);
	}

    /*-------------------------------------------------------------------------*/
    // Methods
    /*-------------------------------------------------------------------------*/
    
    /**
     * Initialize the components on this page
     */
    private void initComponents() {
        // top level dimension for placing DefaultTitlePanel and its dependent components
        setLayout(new BorderLayout());
        
        // Create appropriate overview component
        DefaultTitlePanel titlePanel = new DefaultTitlePanel("dialog.setClock.title", "Set Clock");

        JPanel contentPane = titlePanel.getContentPane();
        
        // create a VerticalRasterPanel for holding dependent panels
        VerticalRasterPanel verticalPanel = new VerticalRasterPanel();
        
        // 1st row
        HorizontalRasterPanel row1 = new HorizontalRasterPanel();
        fLblDate = new JLabel("Date");
        row1.add(fLblDate);
        // The null arguments leave the chooser's defaults in place until checkTimeFormat sets its
        // pattern, locale and range. The custom editor is what links date edits to this panel.
        fSpDate = new JDateChooser(null, null, null, new LogoJSpinnerDateEditor());
        fSpDate.getCalendarButton().setPreferredSize(new Dimension(LayoutUtils.RASTER_1,20));
        fSpDate.getDateEditor().getUiComponent().setPreferredSize(new Dimension(LayoutUtils.RASTER_7,20));
        row1.add(fSpDate);
        
        // 2nd row
        HorizontalRasterPanel row2 = new HorizontalRasterPanel();
        fLblTime = new JLabel("Time");
        row2.add(fLblTime);
  		// The model starts at the current instant, and MINUTE as the calendar field makes one
  		// arrow step change the time by a minute.
  		fTimeSpinnerModel = new SpinnerDateModel();
        fTimeSpinnerModel.setCalendarField(Calendar.MINUTE);

        fSpTime = new JSpinner(fTimeSpinnerModel);
        // Needs both fSpTime and fSpDate to exist, since it installs the spinner editor and the
        // chooser's pattern, locale and range.
        checkTimeFormat();
        // Sets today's date after the range is in place; the resulting editor event returns early
        // because the checkbox does not exist yet.
        fSpDate.setDate(new Date());
        row2.add(fSpTime);
       
        fSpTime.setPreferredSize(new Dimension(LayoutUtils.RASTER_7,20));

		LeftHorizontalRasterPanel row3 = new LeftHorizontalRasterPanel();
	    currtentTimeButton = new JButton(Language.getString("dialog.setClock.currentTime", "Set to current time"));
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
		row5.addHorizontalRasterGap();
		row5.add(fChxImmediatelyApplyValues);
		
        // add all rows to vertical panel
		verticalPanel.add(row1);
		verticalPanel.add(row2);
		verticalPanel.add(row3);
		verticalPanel.add(row4);
		verticalPanel.add(row5);
        
		contentPane.add(verticalPanel);
       
        /* LOGO GUI standard handling */
        JPanel motherContentPane = new JPanel(new BorderLayout(0, 0));
        
        motherContentPane.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        
        motherContentPane.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
        motherContentPane.add(titlePanel, BorderLayout.CENTER);
        
        add(motherContentPane, BorderLayout.CENTER);
    }

	/**
	 * Configures the button that sets date and time to the current time.
	 *
	 */
	private void initResetButton() {
		currtentTimeButton.setPreferredSize(new Dimension(170, 20));
		currtentTimeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
            	// The currently shown time is stored before the widgets move, so the interpreter
            	// first receives the old value. The setters below then fire the field listeners,
            	// which store again while the checkbox is ticked, ending with the current time.
            	if(fChxImmediatelyApplyValues.isSelected()){
                	storeFieldContents();
            	}
				// One timestamp feeds both widgets and the label, so date and time cannot straddle
				// a clock tick.
				long current = System.currentTimeMillis();
				fSpDate.setDate(new Date(current));
				fSpTime.setValue(new Date(current));
		    	// format receives a Long, which SimpleDateFormat treats as epoch milliseconds.
		    	fLblDatePreview.setText(fDateFormat.format(Long.valueOf(current)));
			}
		});
	}
	
	public String getTitle() {
        return Language.getString("dialog.setClock.title", "Set clock");
    }
    
    /**
     * set labels for all the components on this page
     */
    public void setLabels() {
        // Only the labels and the checkbox are translated here; the reset button text is read once
        // at construction, and the preview label is filled by the listeners.
        super.setLabels();
       
        // date label
        fLblDate.setText(Language.getString("dialog.setClock.date", "Date"));
        // time label
        fLblTime.setText(Language.getString("dialog.setClock.time", "Time"));
        // checkbox label
        fChxImmediatelyApplyValues.setText(Language.getString("dialog.setClock.immediatelyApplyValues", "Immediately apply values"));
    }

	public void loadFieldContents() throws ProgramException
	{
		super.loadFieldContents();
    		// display the current simulation time provided by the interpreter
    		if(fInterpreter != null){
    			// The clock value is passed to new Date as epoch milliseconds. Both the spinner
    			// model and the chooser get the same Date, and while the checkbox is ticked their
    			// change events store it straight back.
    			fSimulationTime = new Date(fInterpreter.getCurrentSimulationClockTime());
    			fTimeSpinnerModel.setValue(fSimulationTime);
    			fSpDate.setDate(fSimulationTime);
    		}
	}
	
	public void storeFieldContents(){
		super.storeFieldContents();
		// set the simulation time if the interpreter exists
		if(fInterpreter != null){
			// Sends the merged instant from getDate as epoch milliseconds.
			fInterpreter.setCurrentSimulationTime(getDate().getTime());
		}
	}
	
	/**
	 * Combines the chooser's calendar day with the spinner's time of day, while the chooser's
	 * milliseconds stay as they were. Example: the chooser at day D 09:00:00.250 and the spinner
	 * at 14:30:15 give day D at 14:30:15.250. HOUR_OF_DAY keeps the result independent of 12-hour
	 * or 24-hour display.
	 */
	private Date getDate(){
		Calendar timeCalendar = Calendar.getInstance();
		timeCalendar.setTime((Date)fTimeSpinnerModel.getValue());
		Calendar returnCalendar = Calendar.getInstance();
		returnCalendar.setTime(fSpDate.getDate());
		returnCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
		returnCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
		returnCalendar.set(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));
		return returnCalendar.getTime();
	}

	public void checkTimeFormat(){
		// Rebuilds both formats, so calling this again after the property changes also updates the
		// fDateFormat used by the preview label, which shows the new pattern on its next refresh.
		if(LogoProperties.instance().getBooleanProperty("simulation.timeFormat", false)){
			timeFormat = new SimpleDateFormat(MEDIUM_DATE_FORMAT_12);
			fDateFormat = new SimpleDateFormat( FULL_DATE_FORMAT_12, Language.getLocale());
		} else {
			timeFormat = new SimpleDateFormat(MEDIUM_DATE_FORMAT_24);
			fDateFormat = new SimpleDateFormat( FULL_DATE_FORMAT_24, Language.getLocale());
		}
		// The time editor gets only the pattern, so it formats with the default locale, while the
		// chooser uses Language's locale.
		fSpTime.setEditor(new JSpinner.DateEditor(fSpTime, timeFormat.toPattern()));
		fSpDate.setDateFormatString(fDateFormat.toPattern());
		fSpDate.setLocale(Language.getLocale());
    	// Calendar.set(year, month, day) keeps the current time of day, so the bounds run from the
    	// first day of 2000 to the last day of 2099 at the hour of this call.
    	Calendar minCalendar = Calendar.getInstance();
    	minCalendar.set(2000, Calendar.JANUARY, 1);
    	Calendar maxCalendar = Calendar.getInstance();
    	maxCalendar.set(2099, Calendar.DECEMBER, 31);
    	fSpDate.setSelectableDateRange(minCalendar.getTime(), maxCalendar.getTime());
	}
}
