package DE.allevel.ad.logo.dialog.comp;

import CH.ifa.draw.util.BorderUtil;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.pdraw.standard.FigureTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Swing widget to display either a numeric input field or a reference to an
 * other value.
 * <p>
 * The panel consists of two cards which select the different inputs. They are
 * switched by a <code>javax.swing.JToggleButton</code>.
 */
public class TimeValueOrReferencePanel extends IntegerOrReferenceRasterGroupPanel implements
    PropertyChangeListener {
    
    /**
     * Event Name, which is fired, if custom time units changed.
     */
    public static final String TIME_UNIT_CHANGE_EVENT_NAME =
        TimeParameterJPanel.TIME_UNIT_CHANGE_EVENT_NAME;
    
    /**
     * Creates a TimeValueOrReferencePanel. The two value fields are initialized 
     * with dummy values.
     */
    public TimeValueOrReferencePanel() {
        // fTimer stays null with this constructor. setLabels, loadFieldContents,
        // storeFieldContents and checkChanged all read it, so they need the Timer constructor.
        super(" ", " "); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Creates a TimeValueOrReferencePanel that represents the given timer.
     * 
     * @param timer The timer displayed in the panel.
     */
    public TimeValueOrReferencePanel(Timer timer){
        super(" ", " "); //$NON-NLS-1$ //$NON-NLS-2$
        fTimer = timer;
    }
    
    /**
     * Initialize the panel.
     * 
     * @see IntegerOrReferenceRasterGroupPanel#initialize()
     */   
    @Override
    protected void initialize() {
        BorderUtil.showBorder(this, Color.yellow);
        getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        HorizontalRasterPanel horiPanel = new HorizontalRasterPanel();
        getContentPane().add(horiPanel);
        
        // The card names "Value" and "Reference" used below identify the two cards. Any switching
        // between them must use the same strings.
        fInputManager = new CardLayout(0, 0);
        fInputPanel = new JPanel(fInputManager);
        
        BorderUtil.showBorder(fInputPanel, Color.red);
        
        //timer value
        //---------------------------------------
        JPanel timeInputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
        fTimeParamPanel =new TimeParameterWithoutTitlePanel();
        // Registered so that unit changes in the value card reach propertyChange and are passed on
        // to this panel's own listeners.
        fTimeParamPanel.addPropertyChangeListener(TimeParameterWithoutTitlePanel.TIME_UNIT_CHANGE_EVENT_NAME, this);
        BorderUtil.showBorder(timeInputPanel, Color.blue);
        BorderUtil.showBorder(fTimeParamPanel, Color.cyan);
        timeInputPanel.add(fTimeParamPanel);
        fInputPanel.add(timeInputPanel, "Value");
        //---------------------------------------
        
        //reference
        //---------------------------------------
        fReferencePanel = new HorizontalRasterPanel();
        fInputPanel.add(fReferencePanel, "Reference");
        
        fReferenceList = new JComboBox<ParameterItem>();
        BlockListCellRenderer renderer = new BlockListCellRenderer(true);
        renderer.setScale(0.4f);
        fReferenceList.setRenderer(renderer);
        
        fReferenceList.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*8,
                RasterConstants.JTEXT_COMOBOX_HEIGHT));
        
        BorderUtil.showBorder(fReferencePanel);
        
        //The TimeUnit JComboBox.
        fReferenceTimeUnitCombo = new JComboBox<TimeUnit>(getTimeUnitsForReference());
        fReferenceTimeUnitCombo.setRequestFocusEnabled(false);
        fReferenceTimeUnitCombo.setRenderer(new TimeUnitListCellRenderer(false, "lowValue"));
        fReferenceTimeUnitCombo.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*5,
                                                               RasterConstants.JTEXT_COMOBOX_HEIGHT));

        fReferencePanel.add(fReferenceList);
        fReferencePanel.add(fReferenceTimeUnitCombo);
        
        
        //---------------------------------------
        
        //reference button
        //---------------------------------------
        fReferenceButton = new JToggleButton("Reference"); //$NON-NLS-1$
        fReferenceButton.addActionListener(new ReferenceButtonListener());
        fReferenceButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*3,
                RasterConstants.JTOGGLE_BUTTON_HIEGHT));
        //---------------------------------------
                                                                 
        //Wurde ein bestimmtes Logo gewählt, und keine KOP, so darf der
        //Benutzer keine Referenzen setzen.
        horiPanel.add(fInputPanel);
        // References are offered only when the diagram is not Logo8 hardware, or is a KOP diagram.
        // For Logo8 without KOP, the reference inputs are disabled and the toggle button is never
        // added, so the user cannot switch to the reference card.
        WiringDiagram wd = ((LogoDrawing)Application.getInstance().getActiveMDIManager()
            .getActiveTopLevelView().getModel()).getWiringDiagram();
        if (wd.getHardware() instanceof Logo8
            && ((wd instanceof WiringDiagramKop) == false)){
            
            //References are disabled!
            fReferenceList.setEnabled(false);
            fReferenceTimeUnitCombo.setEnabled(false);
        } else {
            //References are allowed
            horiPanel.add(fReferenceButton);
        }
    }
    
    /**
     * Propery change listener for the TimeParameterWithoutTitlePanel. To get
     * informed, if the time unit changed. The event is forwarded to the
     * listeners of this panel.
     * 
     * @param evt The PropertyChangeEvent sent by a
     *            TimeParameterWithoutTitlePanel.
     * @see java.beans.PropertyChangeListener
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Name and values are passed through unchanged, so listeners of this panel see the same
        // event as listeners of the inner panel.
        firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }
    
    /**
     * Add a new <code>ItemListener</code> to the reference time unit
     * <code>JComboBox</code>.
     * 
     * @param listener The <code>ItemListener</code> to add.
     */
    public void addReferenceTimeUnitChangedListener(ItemListener listener){
        // The combo exists only after initialize(). A listener added before that is dropped, not
        // queued.
        if(fReferenceTimeUnitCombo != null){
            fReferenceTimeUnitCombo.addItemListener(listener);
        }
    }

    /**
     * Get the selectable timeUnits from the wiring diagram.
     * @return The <code>TimeUnit</code> array with all available time units for the timer.
     */
    protected TimeUnit[] getTimeUnitsForReference(){
        WiringDiagram wd = ((LogoDrawing)Application.getInstance().getActiveMDIManager().
                getActiveTopLevelView().getModel()).getWiringDiagram();
        // The hardware property must hold a TimeUnit array, or the cast fails.
        return (TimeUnit[])wd.getHardware().getProperty("availableTimeUnits");
    }
    
    /**
     * Sets the dialog labels.
     * @see IntegerOrReferenceRasterGroupPanel#setLabels()
     */
    @Override
    public void setLabels() {
        super.setLabels();
        String timerName = fTimer.getName();
        // A null or empty timer name falls back to the title key.
        if(timerName == null || timerName.length()==0){
            timerName = "dialog.timeParameter.title";
        }
        updateTitle(timerName, timerName);
    }

    /**
     * Sets the labels of the dialog using the given title.
     * @param title The new title for the dialog.
     */
    public void setLabels(String title) {
        super.setLabels();
        updateTitle(title);
    }
    
    /**
     * Look for actual changes on the dialog data.
     * 
     * @return <code>true</code>, if the data be changed.
     */

    public boolean checkChanged(){
        
        //If the reference button state and the parameter property getReference
        //are different
        if(fValue.isReference() != fReferenceButton.isSelected()){
            //Has changed.
            return true;
        }
        
        //If the reference is selected, check the reference.
        if(fValue.isReference() && (
                !equalItems(fValue.getReference(),
                    (ParameterItem)fReferenceList.getSelectedItem())
                //OK, this reference has changed. But was it the timer time unit?
                ||!fTimer.getParamTime().getUnitKey().
                    equals(((TimeUnit)fReferenceTimeUnitCombo.getSelectedItem()).getUnitKey()))){
            return true;
        }
        
        //Otherwise check the time value.
        return fTimeParamPanel.checkChanged();
    }

    
	/**
	 * Checks the contents of the input fields.
	 * If the reference is set at the moment, then the input fields are not 
	 * checked.
	 * 
	 * @see TimeParameterWithoutTitlePanel#checkFieldContents()
	 */
    public boolean checkFieldContents() {
        // In reference mode the typed time value is not stored, so it is not validated either.
        if(fReferenceButton.isSelected()){
            //Set as reference. Field contents aren't checked.
            return true;
        }
        
        //True, if check was sucessfull.
        return fTimeParamPanel.checkFieldContents();
    }
   
    /**
     * Displays the parameter settings of the timer on the panel.
     */
    public void loadFieldContents() {
        
        fValue = fTimer.getParamTimeProperties();
        boolean reference = fValue.isReference();
        // The time panel gets the timer in both modes, even when only the reference card is
        // filled.
        fTimeParamPanel.setTimer(fTimer);
        
        if (reference){ 
            //This timer is a reference.
            selectItemInReferenceList(fValue);
            // Casts getParamTime() to Reference. This holds only while isReference() and the
            // stored time object agree.
            selectItemInTimeUnitList();
            fReferenceButton.setSelected(true);
        } else {
            fTimeParamPanel.loadFieldContents();
        }

        // Runs in both branches so the card shown matches the loaded value.
        setReference(reference);
    }
    
    /*
     * Set the selection in the time unit list.
     * 
     */
    private void selectItemInTimeUnitList(){

        Reference refTimeUnit = (Reference)fTimer.getParamTime();
        String unitKey = refTimeUnit.getTimeUnit().getUnitKey();
        
        //Search item in list
        ComboBoxModel model = fReferenceTimeUnitCombo.getModel();
        int size = model.getSize();
        // The loop does not stop at the first hit, so the last matching unit key wins. If no key
        // matches, the combo keeps its current selection.
        for(int i=0;i<size;i++){
            if(((TimeUnit)model.getElementAt(i)).getUnitKey().equals(unitKey)){
                fReferenceTimeUnitCombo.setSelectedIndex(i);
            }
        }
     }
    
    /**
     * Stores the displayed settings into the timer and updates the
     * reference line.
     * 
     * @see TimeParameterWithoutTitlePanel#storeFieldContents()
     */
    public void storeFieldContents() {
        // Read before storing, so updateReferenceLine can compare the previous time value with the
        // new one. Both a reference and a plain value pass through it.
        TimeUnit oldValue = fTimer.getParamTime();
        if (fReferenceButton.isSelected()) {
            Reference newValue = new Reference();
            newValue.setTimeUnit((TimeUnit)fReferenceTimeUnitCombo.getSelectedItem());
            newValue.setReference((ParameterItem) fReferenceList.getSelectedItem());
            fTimer.setParamTime(newValue);
        }
        else {
            // In value mode the inner panel writes the time into the timer itself.
            fTimeParamPanel.storeFieldContents();
            
        }
        TimeUnit newValue = fTimer.getParamTime();
        // Called in both modes, since switching between value and reference can add or remove a
        // reference line.
        FigureTool.updateReferenceLine(oldValue, newValue,fTimer.getBlockParameter());
    }

    /**
     * Set the visibility of the reference button (<code>JToggleButton</code>).
     * Normally the button is visable. This allows you to disable this button.
     * 
     * @param visable <code>true</code> - makes the button visible
     * <code>false</code> - hides the button.
     * @see JComponent#setVisible(boolean)
     */
    public void setReferenceVisability(boolean visable){
        fReferenceButton.setVisible(visable);
    }
    
    /**
     * Handle the mode to enable the selection of a reference value or the 
     * input of a time value.
     * @param referenceEnabled <code>boolean</code> Wether the reference mode
     * should be enabled or disabled. 
     */
    @Override
    protected void setReference(boolean referenceEnabled){
        super.setReference(referenceEnabled);
    }
    
    /*
     * Enables the selectging  for a reference time unit by firing an 
     * event to send the selected time unit to the clients. 
     * @see TimeValueOrReferencePanel#TIME_UNIT_CHANGE_EVENT_NAME
     * @see DE.allevel.ad.logo.dialog.IntegerOrReferenceRasterGroupPanel#setReference(boolean)
     */
    @Override
    protected void referenceButtonPressed(boolean pressedOrReleased) {
        super.referenceButtonPressed(pressedOrReleased);
        //Send the time unit after the reference was pressed, but not when
        //it was released.
        if(pressedOrReleased == true){
            // Fired only on press. The old value is null, so the event is sent even if the
            // selected unit has not changed. Listeners get the reference time unit as soon as
            // reference mode is entered.
            firePropertyChange(TIME_UNIT_CHANGE_EVENT_NAME, null, 
                fReferenceTimeUnitCombo.getSelectedItem());
        }
    }

    
    private TimeParameterWithoutTitlePanel fTimeParamPanel;  
    private JComboBox fReferenceTimeUnitCombo;
    private JPanel fReferencePanel;
    private Timer fTimer;

}
