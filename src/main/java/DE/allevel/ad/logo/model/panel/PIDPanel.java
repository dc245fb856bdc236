/*
 * Builds the Swing settings panel for a PID block parameter. It holds a measurement group, an
 * output group with set point and manual output (each a value or a block reference), a parameter
 * group (parameter set, loop gain KC, integral time TI with an enable checkbox, and direction),
 * and decimal places. Picking a predefined set copies its values into KC, TI and direction and
 * disables them. Picking the user-defined set enables them again. Turning TI off saves the current
 * time and shows 99:59, and the combo listener reads 99:59 as TI being off. Values move through
 * the same load, check, change and store cycle as the other panels, and loading also disables the
 * remanence field.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.DoubleNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferenceRasterGroupPanel;
import DE.allevel.ad.logo.dialog.comp.MeasurementPanel;
import DE.allevel.ad.logo.dialog.comp.TimeInputPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.PIDParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.DoubleValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * PID panel
 */
public class PIDPanel extends AbstractProtectionPanel {
    private MeasurementPanel fMeasurementPanel; 
    private DecimalPlacePanel fDecimalPlacesPanel; 
    /**
     * Takes either an integer or a reference to another block; its reference list is filled in
     * loadFieldContents.
     */
    private IntegerOrReferenceRasterGroupPanel fSetPoint;
    /**
     * Holds the entries of PIDParameterset.getList(). Its selected index is what the parameter
     * stores as its parameter set number.
     */
    private JComboBox fParamSet;
    private DoubleNumericSpinner fLoopGain;
    /**
     * Shows the integral time as a high and a low value; 99 and 59 together mean TI is switched
     * off.
     */
    private TimeInputPanel fIntegralTime;
    private JRadioButton fUpButton;
    private JRadioButton fDownButton;
    /**
     * Keeps the up and down direction buttons exclusive.
     */
    private ButtonGroup fDirectionGroup;
    private JCheckBox fEnableTI;
	private IntegerOrReferenceRasterGroupPanel fManualOutput;
	private JLabel fIntegralTimeLabel;
	private JLabel fLoopGainLabel;
	private JLabel fDirLabel;
	
    /**
     * Unlike the layout, reference lists and values are not set here; loadFieldContents supplies
     * them.
     */
    public PIDPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
        super(panels, parameterReference,simulationMode);
        initComponents();
    }

    private void initComponents() {
        
        VerticalRasterPanel parameterPanel = new VerticalRasterPanel();
        addParameterPane(parameterPanel);
        
        // Measurement
        fMeasurementPanel = new MeasurementPanel();
        parameterPanel.add(fMeasurementPanel);

        // Output panel
        LogoSettingTitlePanelWithoutSouthGap outputPanel = new LogoSettingTitlePanelWithoutSouthGap("raster.titlepanel.output","Output");
        VerticalRasterPanel outputRasterPanel = new VerticalRasterPanel();
        outputPanel.getContentPane().add(outputRasterPanel);
        parameterPanel.add(outputPanel);

        // Set point
        fSetPoint = new IntegerOrReferenceRasterGroupPanel("dialog.parameter.pid.sp","Set point");
        // Set point and manual output get the same size, 17 raster cells plus 12 pixels wide and 2
        // raster cells plus 12 pixels high.
        fSetPoint.setPreforSize(17*RasterConstants.RASTER_SIZE + 12,2*RasterConstants.RASTER_SIZE + 12);
        outputRasterPanel.add(fSetPoint);
        
        // Manual Output
        fManualOutput = new IntegerOrReferenceRasterGroupPanel("dialog.parameter.pid.mq","Manual Output");
        fManualOutput.setPreforSize(17*RasterConstants.RASTER_SIZE + 12,2*RasterConstants.RASTER_SIZE + 12);
        outputRasterPanel.add(fManualOutput);

        fSetPoint.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        fManualOutput.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

        // Title panel parameter
        LogoSettingTitlePanel pidParameterPanel = new LogoSettingTitlePanel("raster.titlepanel.parameter","Parameter");
        VerticalRasterPanel pidVerPanel = new VerticalRasterPanel();
        pidParameterPanel.getContentPane().add(pidVerPanel);
        parameterPanel.add(pidParameterPanel);
        
        HorizontalRasterPanel parameterSet = new HorizontalRasterPanel();
        pidVerPanel.add(parameterSet);

        // These label texts are looked up once at construction; this class's setLabels does not
        // reset them.
        JLabel lblParamSet = new JLabel(Language.getString("dialog.parameter.pid.paramSet", "Set")+ ":");
        lblParamSet.setPreferredSize(new Dimension(8 * RasterConstants.RASTER_SIZE, RasterConstants.LABEL_HEIGHT));
        lblParamSet.setHorizontalAlignment(SwingConstants.RIGHT);
        parameterSet.add(lblParamSet);

        fParamSet = new JComboBox();
        fParamSet.setPreferredSize(new Dimension(6 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_COMOBOX_HEIGHT));
        parameterSet.add(fParamSet);

        // KC
        HorizontalRasterPanel kcPanel = new HorizontalRasterPanel();
        pidVerPanel.add(kcPanel);
        fLoopGainLabel = new JLabel(Language.getString("dialog.parameter.pid.gain", "KC") + ":");
        fLoopGainLabel.setPreferredSize(new Dimension(8 * RasterConstants.RASTER_SIZE, RasterConstants.LABEL_HEIGHT));
        fLoopGainLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        kcPanel.add(fLoopGainLabel);
        fLoopGain = new DoubleNumericSpinner();
        fLoopGain.setSpinnerWidth(6);
        kcPanel.add(fLoopGain);

        // TI
        LeftHorizontalRasterPanel tiPanel = new LeftHorizontalRasterPanel();
        pidVerPanel.add(tiPanel);
        // The TI checkbox also serves as the row's label. It is 9 raster cells wide, where the
        // plain labels are 8.
        fEnableTI = new JCheckBox(Language.getString("dialog.parameter.pid.integral","TI") + ":");
        fEnableTI.setPreferredSize(new Dimension(9 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_COMOBOX_HEIGHT));
        fEnableTI.setHorizontalAlignment(SwingConstants.RIGHT);
        tiPanel.add(fEnableTI);
        
        fIntegralTime = new TimeInputPanel();

        // Starts empty; setLabels fills it with the unit name of the parameter's integral time.
        fIntegralTimeLabel = new JLabel();
        tiPanel.add(fIntegralTime);
        tiPanel.add(fIntegralTimeLabel);

        // Direction
        fDirLabel = new JLabel(Language.getString("dialog.parameter.pid.dir", "Dir") + ":");
        fDirLabel.setPreferredSize(new Dimension(8 * RasterConstants.RASTER_SIZE, RasterConstants.LABEL_HEIGHT));
        fDirLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // Up is selected at first; loadFieldContents then selects whichever direction the
        // parameter holds.
        fUpButton = new JRadioButton(Language.getString("dialog.parameter.pid.up", "+"),true);
        fUpButton.setPreferredSize(new Dimension(5 * RasterConstants.RASTER_SIZE, RasterConstants.JRADIO_BUTTON_HIEGHT));
        fDownButton = new JRadioButton(Language.getString("dialog.parameter.pid.down", "-"));
        fDownButton.setPreferredSize(new Dimension(5 * RasterConstants.RASTER_SIZE, RasterConstants.JRADIO_BUTTON_HIEGHT));
        fDirectionGroup = new ButtonGroup();
        fDirectionGroup.add(fUpButton);
        fDirectionGroup.add(fDownButton);
                
        HorizontalRasterPanel dirPanel = new HorizontalRasterPanel();
        dirPanel.add(fDirLabel);
        dirPanel.add(fUpButton);
        
        HorizontalRasterPanel secHPanel = new HorizontalRasterPanel();        
        // Nine raster gaps push the down button right, so it sits on its own row below the up
        // button instead of under the label.
        secHPanel.addHorizontalRasterGaps(9);
        secHPanel.add(fDownButton);
        
        VerticalRasterPanel verPanel = new VerticalRasterPanel();
        verPanel.add(dirPanel);
        verPanel.add(secHPanel);
        pidVerPanel.add(verPanel);

        fDecimalPlacesPanel = new DecimalPlacePanel();
        parameterPanel.add(fDecimalPlacesPanel);
        
        setPreferredSize(new Dimension(23 * RasterConstants.RASTER_SIZE,30 * RasterConstants.RASTER_SIZE));
        // Listeners are added last because they use components created above.
        initListener();
    }

    private void initListener(){
        fParamSet.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // For the user-defined set, all PID fields are enabled. TI is then ticked unless
                // the time reads 99:59. At 10:30 the box is ticked; at 99:59 it is unticked and
                // the time field is disabled again. Any other index is cast to a PIDParameterset,
                // copied into the fields, and the fields are disabled.
                if (fParamSet.getSelectedIndex() == PIDParameterset.INDEX_USER_DEFINED_SET) {
                    setEnablePIDParameter(true);

                    //Enable isFunctionUsed
                    if (!((fIntegralTime.getHighValue() == 99) && (fIntegralTime.getLowValue() == 59))) {
                        fEnableTI.setSelected(true);
                    } else {
                        //When time value is 99:59, set "enable TI function" unselected.
                        fEnableTI.setSelected(false);
                        fIntegralTime.setEnabled(false);
                    }
                } else {
                    PIDParameterset paramSet = ((PIDParameterset) fParamSet.getSelectedItem());
                    setParameterset(paramSet);
                    setEnablePIDParameter(false);
                }
            }
        });

        // Unticking saves the current time into a new Minutes object and shows 99:59. Ticking
        // again reloads the time saved by the last untick. The saved value lives only in this
        // listener.
        fEnableTI.addItemListener(new ItemListener(){
            private TimeUnit fOldIntegralTime;
            public void itemStateChanged(ItemEvent e) {
                boolean selected = e.getStateChange()==ItemEvent.SELECTED;
                fIntegralTime.setEnabled(selected);
                if(!selected){
                    fOldIntegralTime = new Minutes();
                    fIntegralTime.storeFieldContents(fOldIntegralTime);
                    fIntegralTime.setHighValue(99);
                    fIntegralTime.setLowValue(59);
                }else{
                    fIntegralTime.loadFieldContents(fOldIntegralTime);
                }
            }
        });
    }

    /**
     * Setting the checkbox may fire the TI listener, which shows 99:59 or restores a saved time.
     * The set's integral time is loaded after it, so the set's value is the one shown. '+' selects
     * the up button and any other character selects down.
     */
    protected void setParameterset(PIDParameterset paramSet) {
        fLoopGain.setValue(paramSet.getLoopGain());
        fEnableTI.setSelected(paramSet.isIFunctionUsed());
        fIntegralTime.loadFieldContents(paramSet.getIntegralTime());
        boolean value = paramSet.getDirection() == '+';
        (value ? fUpButton : fDownButton).setSelected(true);
    }

    /**
     * Only the KC, TI and direction controls change; set point, manual output and the set combo
     * stay as they are.
     */
    private void setEnablePIDParameter(boolean enableFlag){
        fLoopGainLabel.setEnabled(enableFlag);
        fLoopGain.setEnabled(enableFlag);
        fEnableTI.setEnabled(enableFlag);
        fIntegralTime.setEnabled(enableFlag);
        fIntegralTimeLabel.setEnabled(enableFlag);
        fUpButton.setEnabled(enableFlag);
        fDownButton.setEnabled(enableFlag);
        fDirLabel.setEnabled(enableFlag);
    }

    /**
     * The unit label is read from the parameter's integral time. The unit key is translated,
     * falling back to the unit's default string.
     */
    public void setLabels() {        
        super.setLabels(); 
        
        // set labels measurement panel
        fMeasurementPanel.setLabels();

        // Set decimal places panel
        fDecimalPlacesPanel.setLabels();

        // set labels for time fields
        TimeUnit value = ((PIDParameter) getParameterReference()).getIntegralTimer().getParamTime();
        String timeUnitName = Language.getString(value.getUnitKey(), value.getDefaultUnitString());
        fIntegralTimeLabel.setText(timeUnitName);
    }
    
    /**
     * This panel's own fields are compared first, and super.checkChanged runs only if none of them
     * differs. Loop gain is compared with != against the current value of the gain properties.
     */
    public boolean checkChanged() {
        if (fMeasurementPanel.checkChanged() ||
        		fSetPoint.checkChanged()||
        		fManualOutput.checkChanged()||
        		fParamSet.getSelectedIndex() != ((PIDParameter)fParameterReference).getParameterset() ||
        		fLoopGain.getValue() != ((PIDParameter)fParameterReference).getLoopGainProperties().getCurrentValue() ||
        		fIntegralTime.checkChanged(((PIDParameter)getParameterReference()).getIntegralTimer().getParamTime()) ||
        		directionChanged() ||
        		fDecimalPlacesPanel.checkChanged()
        	) return true;	
        return super.checkChanged();
	}

    /**
     * A change is reported when up is selected and the model holds '-', or down is selected and
     * the model holds '+'.
     */
    private boolean directionChanged() {
        if(fUpButton.isSelected()){
            return ((PIDParameter)fParameterReference).getDirection() == '-';
        }
        return ((PIDParameter)fParameterReference).getDirection() == '+';
    }

    /**
     * Validates set point, manual output, loop gain and integral time, and calls the superclass
     * check only if all four pass.
     */
    public boolean checkFieldContents(){
    	if(!(fSetPoint.checkValue(true) && 
    			fManualOutput.checkValue(true) && 
    			fLoopGain.checkValue(true) &&
    			fIntegralTime.checkFieldContents()
    			))
    		return false;
    	
        return super.checkFieldContents();
    }

    /**
     * The same reference list, built from the block's wiring diagram, goes to both set point and
     * manual output.
     */
    public void loadFieldContents(){
        super.loadFieldContents();
        
        PIDParameter param = (PIDParameter) fParameterReference;
        
        // load measurement panel
        fMeasurementPanel.setModel(param.getMeasurement());
        try {
            fMeasurementPanel.loadFieldContents();
        } catch (ProgramException e) {
            e.printStackTrace();
        }
        
        // load reference list and set values in value range field
        Block thisBlock = param.getBlock();
        ArrayList blocksForReference = thisBlock.getWiringDiagram().getBlocksForReference(thisBlock,true);
        
        fSetPoint.setReferenceList(blocksForReference);
        fSetPoint.setProperties( ((PIDParameter)fParameterReference).getSetpoint());
        
        fManualOutput.setReferenceList(blocksForReference);
        fManualOutput.setProperties( ((PIDParameter)fParameterReference).getManualOutput());
        
        fLoopGain.setProperties(param.getLoopGainProperties());
        
        // Time field
        fIntegralTime.loadFieldContents(param.getIntegralTimer().getParamTime());
        // The minimum low value of 1 is set after the time is loaded.
        fIntegralTime.setLowValueMinimum(1);
        
        // Set decimal places
        fDecimalPlacesPanel.setAnalog(param);
        fDecimalPlacesPanel.loadFieldContents();

        // The direction is loaded before the parameter set is selected.
        if(param.getDirection() == '+'){
            fUpButton.setSelected(true);
        }else{
            fDownButton.setSelected(true);
        }
        
        // The combo model is rebuilt on each load. JComboBox fires an action event when an index
        // is selected from code, so the listener runs. For a predefined set, the set's values then
        // replace the gain, integral time and direction loaded above, and those fields are
        // disabled.
        fParamSet.setModel(new DefaultComboBoxModel(PIDParameterset.getList()));
        fParamSet.setSelectedIndex(param.getParameterset());
        
        // Runs at the end of every load.
        getRemanenceField().setEnabled(false);
    }

    /**
     * Stores the selected set index together with whatever KC, TI and direction show, including
     * values that were copied from a predefined set.
     */
    public void storeFieldContents(){
        super.storeFieldContents();
        
        fMeasurementPanel.storeFieldContents();
        fDecimalPlacesPanel.storeFieldContents();

        PIDParameter param = (PIDParameter) fParameterReference;
        param.setSetpoint(fSetPoint.getValue());
        param.setManualOutput(fManualOutput.getValue());
        param.setParameterset(fParamSet.getSelectedIndex());
        DoubleValueProperties loopGainProp = param.getLoopGainProperties();
        loopGainProp.setCurrentValue(fLoopGain.getValue());
        
        // The time is written into the parameter's existing integral time object, which the panel
        // reads back in checkChanged and setLabels.
        fIntegralTime.storeFieldContents((((PIDParameter)fParameterReference).getIntegralTimer().getParamTime()));
                
        if(fUpButton.isSelected()){
            param.setDirection('+');
        }else{
            param.setDirection('-');
        }

    }
}
