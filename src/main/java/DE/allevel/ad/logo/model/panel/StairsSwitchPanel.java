/*
 * Edits a staircase-switch block parameter by adding a pre-warning section under the inherited
 * main time input. The section holds a use-default check box and two time-or-reference inputs: one
 * for the time to warning and one for the remaining warning time. Load, check and store calls each
 * combine the superclass work with the default flag and both warning inputs. fTimeUnit mirrors the
 * main timer's value and is updated from the main panel's unit events. Each update relabels the
 * warning inputs and, while defaults are ticked, refills them with defaults derived from that
 * unit.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.TimeOrReferenceSycnPanel;
import DE.allevel.ad.logo.dialog.comp.TimeValueOrReferencePanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.StairsSwitchParameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.pdraw.standard.FigureTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Dialog panel for staircase switches
 */
public class StairsSwitchPanel
    extends TimeProtectionPanel
    implements PropertyChangeListener, ItemListener 
{

	/*-----------------------------------------------------------------------------
	 Members
	 -----------------------------------------------------------------------------*/

	/**
	 * TimeOrReferencePanel for the time until the warning message
	 */
	private TimeOrReferenceSycnPanel fTimeToWarning;

	/**
	 * TimeOrReferencePanel for the warning time
	 */
	private TimeOrReferenceSycnPanel fWarningTime;

	/**
	 * Label for fTimeToWarning
	 */
	private JLabel fTimeToWarningLabel;

	/**
	 * Label for fWarningTime
	 */
	private JLabel fWarningTimeLabel;
	
	/**
	 * Use default values checkbox
	 */
	private JCheckBox fUseDefault;
	
	/**
	 *Title panel for the warning section 
	 */
	private LogoSettingTitlePanelWithoutSouthGap preTitlePanel;

	/**
	 *TimeUnit selected
	 */
	private TimeUnit fTimeUnit;
	
	/**
	 * Inner Class to listen to events from the use default button
	 */	
	public class UseDefaultButtonListener implements ActionListener
	{
		  /**
		   * Runs on each click of the check box. Ticking it overwrites both warning inputs with
		   * defaults computed from the current fTimeUnit and locks them. Unticking only unlocks
		   * them and keeps whatever values they hold.
		   */
		  public void actionPerformed(ActionEvent ae)
		    {
		        if (fUseDefault.isSelected())
		        {
		        	setDefaultWarningValues();
		        	setWarningInputs(false);
		        }
		        else
		        	//reset the warning inputs to enabled state
		        	setWarningInputs( true); 
		    }
    }
	
	/**
	 * enables/disables the input elements for the warning time values
	 * @param enable whether to enable or disable the inputs 
	 */
	private void setWarningInputs(boolean enable)
	{
		fTimeToWarning.setEnabled(enable);
		fWarningTime.setEnabled(enable);
	}
	
	/**
	 * Set default values on the time to warning inputs
	 */
	protected void setDefaultWarningValues()
	{
		// Defaults are asked of the parameter for the current main time unit, so fTimeUnit must
		// already be set. Both inputs are switched out of reference mode before their times are
		// replaced.
		StairsSwitchParameter param = (StairsSwitchParameter)getParameterReference();
		
		// set values to default time on time inputs
		fTimeToWarning.setReferenceAndButton(false);
		fTimeToWarning.setTimeUnit(param.getDefaultTimeToWarning(fTimeUnit));
		fWarningTime.setReferenceAndButton(false);
		fWarningTime.setTimeUnit(param.getDefaultWarningTime(fTimeUnit));
	}
	
	/**
     * Method listens to property change of the timer unit
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Receives the main time panel's TIME_UNIT_CHANGE_EVENT_NAME event and takes its new value
        // as the main TimeUnit.
        fTimeUnit = (TimeUnit) evt.getNewValue();
        setTimeUnits();
    }
    
    /*
     *  (non-Javadoc)
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    public void itemStateChanged(ItemEvent e) 
    {
        // Only SELECTED events from a combo box count. A JComboBox fires DESELECTED for the old
        // item and SELECTED for the new one, so reacting to both would apply a change twice.
        if(e.getSource() instanceof javax.swing.JComboBox && e.getStateChange() == ItemEvent.SELECTED)
        {
            //cast Item to TimeUnit and assign it to member varaible
            if(e.getItem() instanceof TimeUnit)
            {
                fTimeUnit = (TimeUnit) e.getItem();
                setTimeUnits();
            }  
        }
    }
    
    /**
     * sets the time units
     */
    private void setTimeUnits()
    {
        // Labels always follow the unit, but values are replaced only while the default box is
        // ticked, so user-entered warning times survive a unit change.
        setWarningLabels(fTimeUnit);
        if(fUseDefault.isSelected())
        	setDefaultWarningValues();
    }
    
    /**
     * Passes the unit to both warning inputs so their unit keys match the main timer.
     */
    private void setWarningLabels(TimeUnit value)
    {
        fTimeToWarning.setTimeUnitKey(value);
        fWarningTime.setTimeUnitKey(value);
    }
	
	/*-----------------------------------------------------------------------------
	 Konstruktoren
	 -----------------------------------------------------------------------------*/
    
    /**
     * Constructor for StairsSwitchPanel
     * @param panels
     * @param parameterReference
     */
	public StairsSwitchPanel(java.util.Vector panels, 
                             Parameter parameterReference,
                             boolean simulationMode)
	{
        super(panels, parameterReference, simulationMode);
        
		// Components must exist before the hardware check below, because setAdditionalComponents
		// touches the check box, both warning inputs and the title panel created here.
		addComponents();
		
		// hide the pre-warning parameters if the hardware doesn't support them
		if (!((BlockParameter) parameterReference).getBlock().getWiringDiagram().getHardware().supports("stairsSwitchWarning"))
			setAdditionalComponents(false);
	}
	
	/**
	 * Add Components to Panel
	 */
	private void addComponents()
	{
		// Vertical stack: the inherited main time group first, then the titled pre-warning section
		// holding the check box, a gap and the two warning inputs.
		VerticalRasterPanel verPanel = new VerticalRasterPanel();
		paramPane.add(verPanel);
		
		// top level component is a time panel
		verPanel.add(getTimeOrReferencePanel().getSecondLevelRasterGroupPanel());
		
		// create titled panel containing the warning parameters
		preTitlePanel = new LogoSettingTitlePanelWithoutSouthGap(
				"raster.titlepanel.prewarning", "Pre-warning");
		verPanel.add(preTitlePanel);

		// panel for inner parameter
        VerticalRasterPanel verContentPane = new VerticalRasterPanel();
		preTitlePanel.getContentPane().add(verContentPane);
		
        fUseDefault = new JCheckBox();
        // Width is 5 + 10 = 15 raster cells.
        fUseDefault.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * (5 + 10), RasterConstants.JCHECK_BOX_HEIGHT));
        fUseDefault.addActionListener(new UseDefaultButtonListener());

        verContentPane.add(fUseDefault);

        verContentPane.addVerticalRasterGap();



		StairsSwitchParameter param = (StairsSwitchParameter)fParameterReference;
        Hardware hw = param.getBlock().getHardware();
        // Both warning timers are given the hardware's list of available time units before the
        // panels are built on them.
        TimeUnit avilableTimeUnits[] = (TimeUnit[]) hw.getProperty("availableTimeUnits"); 

		// time to warning
        Timer timerToWarning = param.getTimerToWarning();
		timerToWarning.convertTimerTo(avilableTimeUnits);
		
		Block lBlock = param.getBlock();
		// The reference block list is computed only if still null, and the same list is then
		// shared by both warning inputs.
		if(blocksForReference == null)
			blocksForReference = lBlock.getWiringDiagram().getBlocksForReference(lBlock, true);
		
		fTimeToWarning = new TimeOrReferenceSycnPanel(timerToWarning);
		// 19 raster cells wide and two cells plus 12 pixels high; the remaining-time input below
		// uses the same size.
		fTimeToWarning.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 19, RasterConstants.RASTER_SIZE * 2 + 12));
		fTimeToWarning.setName("TimerToWarning");
		fTimeToWarning.updateTitle("stairsSwitch.timeToWarning.borderTitle", "Pre-warning time (T!)");;
		fTimeToWarning.setReferenceList(blocksForReference);
		// Reference selection is shown only when the parameter allows value-or-reference input.
		fTimeToWarning.setReferenceVisability(fParameterReference.isValueOrReference());
		
        verContentPane.add(fTimeToWarning);

		// warning time remaining
		Timer warningTimer = param.getWarningTimer();
		warningTimer.convertTimerTo(avilableTimeUnits);
		fWarningTime = new TimeOrReferenceSycnPanel(warningTimer);
		fWarningTime.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 19, RasterConstants.RASTER_SIZE * 2 + 12));
		fWarningTime.setName("WarningTimer");
		fWarningTime.updateTitle("stairsSwitch.timeToWarning.borderTitleRest", "Pre-warning time (T!) Remaining");;
		fWarningTime.setReferenceList(blocksForReference);
		fWarningTime.setReferenceVisability(fParameterReference.isValueOrReference());
		
        // The listeners registered after this line must come after both warning inputs exist,
        // because propertyChange and itemStateChanged reach those inputs through setTimeUnits.
        verContentPane.add(fWarningTime);
        //listen to timeunit change event
        getTimeOrReferencePanel().addPropertyChangeListener(TimeValueOrReferencePanel.TIME_UNIT_CHANGE_EVENT_NAME, this);
        //listen to timeunit change in referencefield
        getTimeOrReferencePanel().addReferenceTimeUnitChangedListener(this);
	}
	
	/**
	 * Sets the visibility of the additional parameters (prewarning time)
	 * @param visible
	 */
	private void setAdditionalComponents(boolean visible)
	{
		// Hides or shows the whole pre-warning section; the constructor calls it with false when
		// the hardware lacks the stairsSwitchWarning feature.
		fUseDefault.setVisible(visible);
		fTimeToWarning.setVisible(visible);
		fWarningTime.setVisible(visible);
		preTitlePanel.setVisible(visible);
	}
	
	/**
	 * Fill the panel with the values of the parameter
	 */
	public void loadFieldContents()
	{
		super.loadFieldContents();
		
		fTimeToWarning.loadFieldContents();
		fWarningTime.loadFieldContents();
        
        StairsSwitchParameter param = (StairsSwitchParameter) fParameterReference;
        // fTimeUnit starts from the main timer's stored time, so default calculation and the
        // ordering check in checkFieldContents have a value before any unit event arrives.
        fTimeUnit = param.getTimer().getParamTime();
		boolean useDefaultWarningValues = ((StairsSwitchParameter)
				getParameterReference()).getUserDefaultState();
		fUseDefault.setSelected(useDefaultWarningValues);

		// The warning inputs are read-only while defaults are in use and editable otherwise.
		setWarningInputs(! useDefaultWarningValues); 

		// The hardware test uses the diagram of the active top-level view, not the block's own
		// diagram.
		WiringDiagram wd = ((LogoDrawing) Application.getInstance().
                getActiveMDIManager().getActiveTopLevelView().getModel()).getWiringDiagram();

		// only for LOGO 8 hardware, not for KOP diagrams
		if ((wd.getHardware() instanceof Logo8) && ! (wd instanceof WiringDiagramKop))
		{
			// Example: if the time to warning is a reference and the warning time a plain value,
			// the check box is disabled and only the first reference list is locked. With two
			// plain values the box is enabled.
			if (! useDefaultWarningValues)
			{
				TimeValueProperties value1 = fTimeToWarning.getTimer().getParamTimeProperties();
				TimeValueProperties value2 = fWarningTime.getTimer().getParamTimeProperties();

				// enable the check box if no reference is set
				if (! (value1.isReference() || value2.isReference()))
					fUseDefault.setEnabled(true);
				else
					fUseDefault.setEnabled(false);

				if (value1.isReference())
					fTimeToWarning.getReferenceList().setEnabled(false);
				if (value2.isReference())
					fWarningTime.getReferenceList().setEnabled(false);
			}
		}
	}

	/**
	 * Check if a change has been done.
	 * @return true if something has been changed
	 */
	public boolean checkChanged()
	{                
		// Returns at the first difference found: inherited fields first, then the check box
		// against the stored default state, then each warning input.
		if (super.checkChanged())
			return true;
		
		StairsSwitchParameter param = (StairsSwitchParameter) fParameterReference;
		boolean oldValue = param.getUserDefaultState();

		// various components
		if (fUseDefault.isSelected() != oldValue)
			return true;

		if (fTimeToWarning.checkChanged())
			return true;
		
		if (fWarningTime.checkChanged())
			return true;

		return false;
	}

	/**
	 * Check the contents of the fields, if they are ok
	 * @return true if contents of fields ok. false if error
	 */
	public boolean checkFieldContents()
	{
		// Stops at the first failing check: inherited fields, then the warning time, then the time
		// to warning, then the ordering test below.
		if (! (super.checkFieldContents()))
			return false;

		if (! fWarningTime.checkFieldContents())
			return false;
		
		if (! fTimeToWarning.checkFieldContents())
			return false;

		/* Check time on check the length of the on and off delay.
		 * The off delay needs to be longer than the pre-warning time.
		 */
		if (! (this.getTimeOrReferencePanel().isForReference()) && (! (fTimeToWarning.isForReference()) || fUseDefault.isSelected())
				)
		{
			// The ordering test runs only when the main time is a plain value and the time to
			// warning is either a plain value or replaced by defaults.
			String errorStr = Language.getString("dialog.timeParameter.error.offDelay", "The Off-Delay time should be longer than Pre-warning time.");

			// Compares the high part first and the low part only on a tie. Main 1:30 against
			// warning 1:45 fails on the low part, main 2:00 against 1:45 passes on the high part,
			// and equal times pass.
			if (fTimeUnit.getHighValue() < fTimeToWarning.getHighValue())
			{
				new LogoError(errorStr).display();
				return false;
			}
			else if (fTimeUnit.getHighValue() == fTimeToWarning.getHighValue())
			{
				if (fTimeUnit.getLowValue() < fTimeToWarning.getLowValue())
				{
					new LogoError(errorStr).display();
					return false;
				}
			}
		}
		return true;
	}

    /**
     * Transfers the inputs into the respective attributes of the parameter.
     */
    public void storeFieldContents()
    {
        // various components
        ((StairsSwitchParameter) getParameterReference()).setUserDefaultState(fUseDefault.isSelected());

        // The default flag has already been written to the parameter when the inherited store
        // runs.
        super.storeFieldContents();

        StairsSwitchParameter param = (StairsSwitchParameter) fParameterReference;

        // time to warning        
        Timer timer = param.getTimerToWarning();
        // The time to warning is reset to zero in the main time's unit before its input writes its
        // own value into it. The warning timer instead takes fTimeUnit as a whole.
        timer.setParamTime(0, 0, fTimeUnit.getUnitKey());
        fTimeToWarning.storeFieldContents();

        // warning time remaining
        timer = param.getWarningTimer();
        timer.setParamTime(fTimeUnit);
        // Once both timers are stored, the block's parameter input figures are updated according
        // to the default flag.
        fWarningTime.storeFieldContents();

        // update the parameter input figures of the block
        FigureTool.changeParamInputFigures((StairsSwitchParameter) fParameterReference, fUseDefault.isSelected());
    }

	
	/**
	 * Set the labels of the window elements
	 */
	public void setLabels()
	{
		super.setLabels();

		// various components
        fUseDefault.setText(Language.getString("stairsSwitch.useDefaultWarningproperties", "Use default Warning"));
        
        // These titles replace the ones set in addComponents whenever labels are refreshed; the
        // warning input uses the warningTime key here rather than borderTitleRest.
        fTimeToWarning.updateTitle("stairsSwitch.timeToWarning.borderTitle", "Time to warning");
        fWarningTime.updateTitle("stairsSwitch.warningTime.borderTitle", "Warningtime");
	}
}
