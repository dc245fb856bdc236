/*
 * Edits a comfort switch block: the inherited timing fields plus a pre-warning group. The group
 * holds a "use default" checkbox and two time-or-reference fields, time to warning and warning
 * time. The panel listens to the inherited high time field, and each unit change relabels both
 * warning fields and, when defaults are ticked, resets them to defaults in that unit. fTimeUnit is
 * the shared state: it is set on load and on unit changes, and read when defaults are applied and
 * when the warning timers are stored. The whole pre-warning group is hidden on hardware without
 * "comfortSwitchResetWarning".
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultVerticalRule;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterFlowLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.TimeOrReferenceSycnPanel;
import DE.allevel.ad.logo.dialog.comp.TimeParameterJPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ComfortSwitchParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Language;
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
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * Parameter panel for the comfort switch with its pre-warning settings.
 */
public class ComfortSwitchPanel extends Time2ProtectionPanel implements PropertyChangeListener, ItemListener {

    /**
     * Mirrors the parameter's user default state. Ticking it replaces both warning values with
     * defaults and disables their inputs.
     */
    private JCheckBox fUseDefault;
    
    private TimeOrReferenceSycnPanel fTimeToWarning;
    private TimeOrReferenceSycnPanel fWarningTime;
    /**
     * Unit of the high timer, set by loadFieldContents and by unit change events. It must be
     * non-null before defaults are applied or fields are stored, since both read its unit key.
     */
    private TimeUnit fTimeUnit;
    
    private LogoSettingTitlePanelWithoutSouthGap preTitlePanel;

    /**
     * Handles clicks on fUseDefault. When ticked, both warning fields are reset to defaults and
     * disabled; when cleared, they are only re-enabled and keep the values they currently show.
     */
    public class UseDefaultButtonListener implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            
            if (fUseDefault.isSelected()) {
                setDefaultWarningValues();
                setWarningInputs(false);
            } else {
                setWarningInputs(true);
            }

        }
    }
    
    public ComfortSwitchPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
        super(panels, parameterReference, simulationMode);
        // Runs right after the inherited setup, because addComponents uses paramPane and
        // getHighTime() from the superclass.
        addComponents();
        
        // Hide the pre-warning parameters on hardware without reset warning support
        if (!((BlockParameter)parameterReference).getBlock().getWiringDiagram().getHardware().supports("comfortSwitchResetWarning"))
            setAdditionalComponents(false);
    }

    private void addComponents() {
        // paramPane gets a raster flow layout before the pre-warning group is added to it.
        paramPane.setLayout(new RasterFlowLayout(new DefaultVerticalRule()));
        
        preTitlePanel = new LogoSettingTitlePanelWithoutSouthGap("raster.titlepanel.prewarning", "Pre-warning");
        VerticalRasterPanel verContentPane = new VerticalRasterPanel();
        preTitlePanel.getContentPane().add(verContentPane);

        fUseDefault = new JCheckBox();
        fUseDefault.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 15, RasterConstants.JCHECK_BOX_HEIGHT));
        fUseDefault.addActionListener(new UseDefaultButtonListener());
        verContentPane.add(fUseDefault);
        verContentPane.addVerticalRasterGap();
        paramPane.add(preTitlePanel);
        
        ComfortSwitchParameter param = (ComfortSwitchParameter) fParameterReference;
        
        // The allowed units come from the hardware's "availableTimeUnits" property, and both
        // warning timers are converted to them before their panels are built.
        Hardware hw = param.getBlock().getHardware();
        TimeUnit[] availableTimeUnits =
            (TimeUnit[]) hw.getProperty("availableTimeUnits");

        Timer timerToWarning = param.getTimerToWarning();
        timerToWarning.convertTimerTo(availableTimeUnits);
        Block lBlock=param.getBlock();
        // blocksForReference is filled only on first use, passing this block and true, and the
        // same list is then given to both warning fields.
        if(blocksForReference==null){
          blocksForReference = lBlock.getWiringDiagram().getBlocksForReference(lBlock,true);
        }
        fTimeToWarning = new TimeOrReferenceSycnPanel(timerToWarning);
        fTimeToWarning.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 19, RasterConstants.RASTER_SIZE * 2 + 12));
        fTimeToWarning.setName("TimerToWarning");
        fTimeToWarning.setReferenceList(blocksForReference);
        // Whether the reference option is offered follows param.isValueOrReference(), identically
        // for both fields.
        fTimeToWarning.setReferenceVisability(param.isValueOrReference());
        verContentPane.add(fTimeToWarning);

        Timer warningTimer = param.getWarningTimer();
        warningTimer.convertTimerTo(availableTimeUnits);
        fWarningTime = new TimeOrReferenceSycnPanel(warningTimer);
        fWarningTime.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 19, RasterConstants.RASTER_SIZE * 2 + 12));
        fWarningTime.setName("WarningTimer");
        fWarningTime.setReferenceList(blocksForReference);
        fWarningTime.setReferenceVisability(param.isValueOrReference());
        verContentPane.add(fWarningTime);
        // Registers for both the time unit property event and the reference unit event of the high
        // time field, so the warning fields follow the high timer's unit.
        getHighTime().addPropertyChangeListener(TimeParameterJPanel.TIME_UNIT_CHANGE_EVENT_NAME, this);
        getHighTime().addReferenceTimeUnitChangedListener(this);
    }

    @Override
    public boolean checkChanged() {
        // The inherited fields are checked first, then the default flag, then time to warning,
        // then warning time; the method returns on the first difference.
        if (super.checkChanged()) {
            return true;
        }
        ComfortSwitchParameter param = (ComfortSwitchParameter) fParameterReference;
        boolean oldValue = param.getUserDefaultState();
        if (fUseDefault.isSelected() != oldValue) {
            return true;
        }

        if (fTimeToWarning.checkChanged()) {
            return true;
        }
        if (fWarningTime.checkChanged()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean checkFieldContents() {
        if (!super.checkFieldContents()) {
            return false;
        }
        
        // Warning time is validated before time to warning, and the first failing field decides
        // the result.
        if (!fWarningTime.checkFieldContents()) {
            return false;
        }

        if (!fTimeToWarning.checkFieldContents()) {
            return false;
        }
        return true;
    }

    /**
     * loads the data from the parameter to the visual parts
     */
    @Override
    public void loadFieldContents() {
        super.loadFieldContents();
        ComfortSwitchParameter param = (ComfortSwitchParameter) fParameterReference;
        
        // The warning subpanels load their own timers before fTimeUnit is refreshed from the high
        // timer.
        fTimeToWarning.loadFieldContents();
        fWarningTime.loadFieldContents();
        
        fTimeUnit = param.getHTimer().getParamTime();
        
        // In default pre-warning mode the warning inputs are disabled
        boolean useDefaultWarningValues = ((ComfortSwitchParameter) getParameterReference()).getUserDefaultState();
        fUseDefault.setSelected(useDefaultWarningValues);
        // The inputs are enabled exactly when defaults are not used.
        setWarningInputs(!useDefaultWarningValues);
        // Lock the default option and reference lists when references are used
        WiringDiagram wd = ((LogoDrawing) Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getModel()).getWiringDiagram();
        // The diagram comes from the active top-level view, not from this block. The locking below
        // applies only to Logo8 hardware in a diagram that is not a WiringDiagramKop, and only
        // when defaults are off; otherwise fUseDefault keeps its current enabled state.
        if ((wd.getHardware() instanceof Logo8) && (!(wd instanceof WiringDiagramKop))) {
        	if(!useDefaultWarningValues) {
	            TimeValueProperties value1 = fTimeToWarning.getTimer().getParamTimeProperties();
	            TimeValueProperties value2 = fWarningTime.getTimer().getParamTimeProperties();
	            
	            // If either timer holds a reference the default option is disabled; with two plain
	            // values it stays usable.
	            if(!value1.isReference() && !value2.isReference()) {
	                fUseDefault.setEnabled(true);
	            } else {
	                fUseDefault.setEnabled(false);
	            }
	            
	            // A timer that already refers to another block gets its reference list locked.
	            if(value1.isReference()) {
	                fTimeToWarning.getReferenceList().setEnabled(false);
	            }
	            if(value2.isReference()) {
	                fWarningTime.getReferenceList().setEnabled(false);
	            }
        	}
        }
    }

    /**
     * Takes over the new time unit and applies the defaults when the
     * fUseDefault button is selected.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Casts the event's new value to TimeUnit without checking its type.
        fTimeUnit = (TimeUnit) evt.getNewValue();
        setTimeUnits();
        
    }

    /**
     * listener to the time unit Combo
     */
    public void itemStateChanged(ItemEvent e) {
        // Only SELECTED events from a combo box whose item is a TimeUnit count. The DESELECTED
        // event of the same switch is ignored, so each change is handled once.
        if (e.getSource() instanceof JComboBox) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                if (e.getItem() instanceof TimeUnit) {
                    
                    fTimeUnit = (TimeUnit)e.getItem();
                    setTimeUnits();
                }
            }
        }
        
    }

    private void setTimeUnits() {
        /* we need to propagate the change to subpanel of warning times. */
        setWarningLabels(fTimeUnit);
        // Defaults are reapplied only while the option is ticked; otherwise the user's warning
        // values stay and only their unit labels change.
        if (fUseDefault.isSelected()) {
            setDefaultWarningValues();
        }        
    }
    
    /**
     * Shows or hides the whole pre-warning group; the constructor uses it to hide the group on
     * hardware without reset warning support.
     */
    private void setAdditionalComponents(boolean visible) {
        fUseDefault.setVisible(visible);
        fTimeToWarning.setVisible(visible);
        fWarningTime.setVisible(visible);
        preTitlePanel.setVisible(visible);
    }
    
    protected void setDefaultWarningValues() {
        // Always reset the reference if required
        fTimeToWarning.setReferenceAndButton(false);
        fTimeToWarning.setTimeUnit(getDefaultTimeUnit());

        // Always reset the reference if required
        fWarningTime.setReferenceAndButton(false);
        // getDefaultTimeUnit() is called again here, so each field receives its own newly created
        // TimeUnit.
        fWarningTime.setTimeUnit(getDefaultTimeUnit());
    }
    
    @Override
    public void setLabels() {
        super.setLabels();
        // The text keys are the ones under the "stairsSwitch" prefix.
        fUseDefault.setText(Language.getString("stairsSwitch.useDefaultWarningproperties",
            "Use default Warning"));
        
        fTimeToWarning.updateTitle("stairsSwitch.timeToWarning.borderTitle",
            "Time to warning");
        fWarningTime.updateTitle("stairsSwitch.warningTime.borderTitle",
            "Warningtime");

    }

    private void setWarningInputs(boolean enable) {
        // Only the two warning fields are toggled; fUseDefault keeps its own enabled state.
        fTimeToWarning.setEnabled(enable);
        fWarningTime.setEnabled(enable);
    }

    private void setWarningLabels(TimeUnit value) {
        fTimeToWarning.setTimeUnitKey(value);
        fWarningTime.setTimeUnitKey(value);
    }

    @Override
    public void storeFieldContents() {
        ((ComfortSwitchParameter) getParameterReference()).setUserDefaultState(fUseDefault.isSelected());
        // The default flag is written before the inherited fields are stored.
        super.storeFieldContents();
        ComfortSwitchParameter param = (ComfortSwitchParameter) fParameterReference;
        
        Timer timer = param.getTimerToWarning();
        // Before its subpanel writes, the time-to-warning timer's param time is set to 0, 0 with
        // fTimeUnit's unit key. The warning timer below is instead given fTimeUnit itself.
        timer.setParamTime(0,0,fTimeUnit.getUnitKey());
        
        fTimeToWarning.storeFieldContents();
        timer =    param.getWarningTimer();
        timer.setParamTime(fTimeUnit);
        fWarningTime.storeFieldContents();
        // Once both timers are stored, FigureTool updates the parameter's input figures using the
        // default flag.
        FigureTool.changeParamInputFigures((ComfortSwitchParameter)fParameterReference,fUseDefault.isSelected());
    }

    private TimeUnit getDefaultTimeUnit() {
        // Builds a new TimeUnit from fTimeUnit's key instead of handing out fTimeUnit itself.
        return TimeUnit.getNewTimeObject(fTimeUnit.getUnitKey());
    }
}
