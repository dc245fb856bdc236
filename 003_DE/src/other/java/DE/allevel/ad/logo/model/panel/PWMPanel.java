/*
 * Builds the Swing settings panel for a PWM block parameter and moves values between its widgets
 * and the parameter in fParameterReference. The constructor lays out a measurement group, range
 * min/max spinners, a period-time pane that takes a value or a block reference, and decimal
 * places. loadFieldContents copies model values into the widgets, checkFieldContents validates
 * them, checkChanged compares them with the model, and storeFieldContents writes them back.
 * fParameterReference is cast to BlockParameter, PWMParameter and Analog, so the referenced object
 * must be all three.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.MeasurementPanel;
import DE.allevel.ad.logo.dialog.comp.TimeValueOrReferencePanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.PWMParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JLabel;

public class PWMPanel extends AbstractProtectionPanel {

	private static final long serialVersionUID = -8630107789200439630L;
	private MeasurementPanel fMeasurementPanel;
    private DecimalPlacePanel fDecimalPlacesPanel;
    private TimeValueOrReferencePanel fPeriodTimePane;
    
    private JLabel fLblRangeMin;
    private EditableNumericSpinner fRangeMinSpinner;
    private JLabel fLblRangeMax;
    private EditableNumericSpinner fRangeMaxSpinner;

    /**
     * initComponents must run first because it creates fPeriodTimePane. The pane's reference list
     * comes from the block's wiring diagram. Whether the reference choice is shown follows the
     * parameter's isValueOrReference flag.
     */
    public PWMPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
        super(panels, parameterReference,simulationMode);
        initComponents();
        
        // set reference list
        Block block = ((BlockParameter)fParameterReference).getBlock();
        fPeriodTimePane.setReferenceList(
        block.getWiringDiagram().getBlocksForReference( block, true ));
        fPeriodTimePane.setReferenceVisability(parameterReference.isValueOrReference());
        fPeriodTimePane.setLabels();
    }

    private void initComponents() {
        VerticalRasterPanel parameterPanel = new VerticalRasterPanel();

        // Measurement
        fMeasurementPanel = new MeasurementPanel();
        parameterPanel.add(fMeasurementPanel);
        
        // These placeholder texts are replaced in setLabels by translated strings.
        fLblRangeMin = new JLabel("(default)Range Min:");
        fRangeMinSpinner = new EditableNumericSpinner();
        fRangeMinSpinner.setColumns(6);
        fLblRangeMax = new JLabel("(default)Range Max:");
        fRangeMaxSpinner = new EditableNumericSpinner();
        fRangeMaxSpinner.setColumns(6);

        // Both labels get the same fixed width of four raster cells, so the min and max spinners
        // line up in one column.
        fLblRangeMin.setPreferredSize(new Dimension(4*RasterConstants.RASTER_SIZE, RasterConstants.LABEL_HEIGHT));
        fLblRangeMax.setPreferredSize(new Dimension(4*RasterConstants.RASTER_SIZE, RasterConstants.LABEL_HEIGHT));
        
        LogoSettingTitlePanel triggerBorder = new LogoSettingTitlePanel("raster.titlepanel.range","Range");
        VerticalRasterPanel verpan = new VerticalRasterPanel();
        triggerBorder.getContentPane().add(verpan);
        
        HorizontalRasterPanel minPan = new HorizontalRasterPanel();
        HorizontalRasterPanel maxPan = new HorizontalRasterPanel();
        verpan.add(minPan);
        verpan.add(maxPan);

        minPan.add(fLblRangeMin);
        minPan.add(fRangeMinSpinner);
        maxPan.add(fLblRangeMax);
        maxPan.add(fRangeMaxSpinner);
        
        parameterPanel.add(triggerBorder);

        // Period time panel
        Timer timer = ((PWMParameter) fParameterReference).getTimer();
        Hardware hw = ((BlockParameter) fParameterReference).getBlock().getHardware();
        TimeUnit[] availableTimeUnits = (TimeUnit[]) ((TimeUnit[]) hw.getProperty("availableTimeUnits"));
        // The timer is converted to the time units the block's hardware lists under
        // "availableTimeUnits" before the pane is built around it, so the pane starts from the
        // converted timer.
        timer.convertTimerTo(availableTimeUnits);
        fPeriodTimePane = new TimeValueOrReferencePanel(timer);
        
        fPeriodTimePane.setPreferredSize(new Dimension(19 * RasterConstants.RASTER_SIZE,(int) (2.5 * RasterConstants.RASTER_SIZE)));
        // The pane's second-level raster group panel is what goes into the layout, while the size
        // and background are set on the pane itself.
        parameterPanel.add(fPeriodTimePane.getSecondLevelRasterGroupPanel());
        fPeriodTimePane.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

        // Decimal places
        fDecimalPlacesPanel = new DecimalPlacePanel();
        parameterPanel.add(fDecimalPlacesPanel);
        
        // Called once all groups are added; the final size is 22 by 30 raster cells.
        addParameterPane(parameterPanel);

        setPreferredSize(new Dimension(22 * RasterConstants.RASTER_SIZE,30 * RasterConstants.RASTER_SIZE));
    }
    
    /**
     * The period pane loads before the casts below, and the measurement panel first gets its model
     * from the parameter.
     */
    public void loadFieldContents() {
        super.loadFieldContents();
        
        // load the period time   
        fPeriodTimePane.loadFieldContents();

        PWMParameter pwmParameter = (PWMParameter) fParameterReference;
        
        // load measurement panel
        fMeasurementPanel.setModel(pwmParameter.getMeasurement());
        try {
            // A ProgramException here is only printed, so the range spinners and decimal places
            // still load.
            fMeasurementPanel.loadFieldContents();
        }
        catch (ProgramException e) {
            e.printStackTrace();
        }
        
        //Load range min/max to spinner.
        fRangeMinSpinner.setProperties(pwmParameter.getRangeMinProperties());
        fRangeMaxSpinner.setProperties(pwmParameter.getRangeMaxProperties());
        
        // load the decimal places
        fDecimalPlacesPanel.setAnalog((Analog)fParameterReference);
        fDecimalPlacesPanel.loadFieldContents();
    }
    
    /**
     * Sub-panels store first, then the range values. notifyParamUpdated comes last, so it follows
     * every write.
     */
    public void storeFieldContents() {
        super.storeFieldContents();
        
        // save measurements
        fMeasurementPanel.storeFieldContents();
        //save decimal places
        fDecimalPlacesPanel.storeFieldContents();
        // store the period time
        fPeriodTimePane.storeFieldContents();       
        
        ((PWMParameter)fParameterReference).setRangeMin(fRangeMinSpinner.getValue());
        ((PWMParameter)fParameterReference).setRangeMax(fRangeMaxSpinner.getValue());
        
        ((PWMParameter)fParameterReference).notifyParamUpdated();
    }
    
    /**
     * Replaces the placeholder range labels with language strings, using "Range Min:" and "Range
     * Max:" when no translation is found.
     */
    public void setLabels() {
        super.setLabels();
        fMeasurementPanel.setLabels();
        fDecimalPlacesPanel.setLabels();
        
        fLblRangeMin.setText(Language.getString("dialog.parameter.PWM.RangeMin","Range Min:"));
        fLblRangeMax.setText(Language.getString("dialog.parameter.PWM.RangeMax","Range Max:"));
    }
    /**
     * The || chain short-circuits, so panels later in the chain are not asked once a change is
     * found. The range values are compared with != against the stored min and max.
     */
    public boolean checkChanged(){
        PWMParameter pwmParameter = (PWMParameter) fParameterReference;
    	return super.checkChanged() ||
        fRangeMinSpinner.getValue()!=pwmParameter.getRangeMin() ||
        fRangeMaxSpinner.getValue()!=pwmParameter.getRangeMax() ||
    	fPeriodTimePane.checkChanged() ||
    	fMeasurementPanel.checkChanged() ||
    	fDecimalPlacesPanel.checkChanged();
    }
    
    /**
     * Every check must pass. The && chain stops at the first failure, so later fields are not
     * checked.
     */
    public boolean checkFieldContents() {
        return super.checkFieldContents() && 
        fPeriodTimePane.checkFieldContents() &&
        fMeasurementPanel.checkFieldContents() && 
        fDecimalPlacesPanel.checkFieldContents() &&
        fRangeMinSpinner.checkValue(true)&& 
        fRangeMaxSpinner.checkValue(true); 
    }
}
