/*
 * Edits an analog trigger parameter through a measurement range panel, an On and an Off threshold
 * group that each take an integer or a block reference, and a decimal places panel. The
 * constructor builds the layout once through lazy getters. loadFieldContents fills the controls
 * from the parameter and the wiring diagram, checkChanged and checkFieldContents ask each child in
 * turn, and storeFieldContents writes the values back. The superclass is called before the
 * children when loading and storing, and after them when checking.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.DefaultVerticalRule;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterFlowLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferenceRasterGroupPanel;
import DE.allevel.ad.logo.dialog.comp.MeasurementPanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogTriggerParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Vector;

public class AnalogTriggerPanel
        extends AbstractProtectionPanel
         {
    /**
     * Lazily created fields: each getter builds its panel on the first call and returns the same
     * instance afterwards. Construction errors go to handleException, whose body is empty, so a
     * failed creation leaves the field null.
     */
    private LogoSettingTitlePanelWithoutSouthGap ivjBorderJpanel = null;
    /**
     * Created only in getParameterPanel, so it exists once the constructor has run. The check,
     * load and store methods use it directly.
     */
    private DecimalPlacePanel fDecimalPlacesPanel;
    private  VerticalRasterPanel ivjParameterPanel = null;
    private MeasurementPanel ivjMeasurementRange = null;
    private IntegerOrReferenceRasterGroupPanel ivjHighTrigger = null;
    private IntegerOrReferenceRasterGroupPanel ivjLowTrigger = null;
    
    /**
     * Creates an AnalogTriggerPanel.
     */
    public AnalogTriggerPanel( Vector panels, Parameter parameterReference, boolean simulationMode){
        super( panels, parameterReference, simulationMode );
        // The cast requires an AnalogTriggerParameter. getParameterPanel reads its block's
        // hardware, and getMeasurementRange reads fParameterReference, which the super constructor
        // has set before this line.
        this.addParameterPane( getParameterPanel( (AnalogTriggerParameter) parameterReference) );
        // Preferred size is 22 by 30 raster units.
        this.setPreferredSize( new Dimension( RasterConstants.RASTER_SIZE * 22, RasterConstants.RASTER_SIZE * 30 ));
    }
    /**
     * Check if any of the values has changed
     */
    @Override
    public boolean checkChanged(){
        // Returns true at the first child reporting a change, in the order high, low, measurement,
        // decimal places. Only if none has changed is the superclass asked.
        if ( getHighTrigger().checkChanged() ){
            return true;
        }
        if ( getLowTrigger().checkChanged() ){
            return true;
        }
        if ( getMeasurementRange().checkChanged() ){
            return true;
        }
        if (fDecimalPlacesPanel.checkChanged()){
            return true;
        }
        return super.checkChanged();
    }
    /**
     * Checks all values of this component.
     * @return Flag if the input is correct now.
     *
     */
    @Override
    public boolean checkFieldContents(){
        // Stops at the first invalid child, so later children are not checked; the superclass is
        // asked last.
        if ( !getHighTrigger().checkValue( true ) ){
            return false;
        }
        if ( !getLowTrigger().checkValue( true ) ){
            return false;
        }
        if ( !getMeasurementRange().checkValue( true ) ){
            return false;
        }
        if (!fDecimalPlacesPanel.checkFieldContents()){
            return false;
        }
        return super.checkFieldContents();
    }
    /**
     * Return the BorderJpanel property value.
     * @return BorderJpanel The BorderJpanel property value.
     */
    private LogoSettingTitlePanelWithoutSouthGap getTriggerPanel(){
        if( this.ivjBorderJpanel == null ){
            try{
                this.ivjBorderJpanel = new LogoSettingTitlePanelWithoutSouthGap( "raster.titlepanel.trigger", "Trigger" );
                this.ivjBorderJpanel.setName( "BorderJpanel" );
                
                
                // The trigger group stacks the high (On) panel above the low (Off) panel. Calling
                // the getters here creates both, which getParameterPanel relies on.
                VerticalRasterPanel verPanel = new VerticalRasterPanel();
                this.ivjBorderJpanel.getContentPane().add(verPanel);
                verPanel.add(getHighTrigger());
                verPanel.add(getLowTrigger());
            } catch( java.lang.Throwable ivjExc ){
                handleException( ivjExc );
            }
        }
        return this.ivjBorderJpanel;
    }
    /**
     * Returns the HighTrigger property value.
     * @return IntegerOrReferenceRasterGroupPanel The HighTrigger property value.
     */
    private IntegerOrReferenceRasterGroupPanel getHighTrigger(){
        if( this.ivjHighTrigger == null ){
            try{
                this.ivjHighTrigger = new IntegerOrReferenceRasterGroupPanel( "raster.titlepanel.hightrigger", "HighTrigger");
                // Width 18 raster units, height two raster units plus 12 pixels.
                this.ivjHighTrigger.
                        setPreferredSize( new Dimension( RasterConstants.RASTER_SIZE * 18 , RasterConstants.RASTER_SIZE * 2 + 12 ));
                this.ivjHighTrigger.setName( "HighTrigger" );
                
            } catch( java.lang.Throwable ivjExc ){
                handleException( ivjExc );
            }
        }
        // The background is set on every call here, whereas getLowTrigger sets it only when it
        // creates the panel.
        this.ivjHighTrigger.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        return this.ivjHighTrigger;
    }
    
    /**
     * Returns the LowTrigger property value.
     * @return IntegerOrReferenceRasterGroupPanel The LowTrigger property value.
     */
    private IntegerOrReferenceRasterGroupPanel getLowTrigger(){
        if( this.ivjLowTrigger == null ){
            try{
                this.ivjLowTrigger = new IntegerOrReferenceRasterGroupPanel( "raster.titlepanel.lowtrigger", "LowTrigger");
                this.ivjLowTrigger.setPreferredSize( new Dimension( RasterConstants.RASTER_SIZE * 18 , RasterConstants.RASTER_SIZE * 2 + 12 ));
                this.ivjLowTrigger.setName( "LowTrigger" );
                
            } catch( java.lang.Throwable ivjExc ){
                handleException( ivjExc );
            }
            this.ivjLowTrigger.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        }
        return this.ivjLowTrigger;
    }
    
    /**
     * Returns the MeasurementRange property value.
     * @return MeasurementPanel The MeasurementRange property value.
     */
    private MeasurementPanel getMeasurementRange(){
        if( this.ivjMeasurementRange == null ){
            try{
                this.ivjMeasurementRange = new MeasurementPanel();
                this.ivjMeasurementRange.setName( "MeasurementRange" );
                this.ivjMeasurementRange.setLocation(1, 1);
                // The model is taken from the parameter once, when the panel is first created.
                this.ivjMeasurementRange.setModel(((AnalogTriggerParameter)fParameterReference).getMeasurement());
            } catch( java.lang.Throwable ivjExc ){
                handleException( ivjExc );
            }
        }
        return this.ivjMeasurementRange;
    }
    /**
     * Return the ParameterPanel property value.
     * @return VerticalRasterPanel The ParameterPanel property value.
     */
    private VerticalRasterPanel getParameterPanel( AnalogTriggerParameter parameterReference ){
        if( this.ivjParameterPanel == null ){
            try{
                this.ivjParameterPanel = new VerticalRasterPanel();
                this.ivjParameterPanel.setName( "ParameterPanel" );
                // The outer panel's layout is replaced with a raster flow layout using the default
                // vertical rule, and all content goes into one nested vertical panel.
                this.ivjParameterPanel.setLayout(new RasterFlowLayout( new DefaultVerticalRule() ));
                
                VerticalRasterPanel verPanel = new VerticalRasterPanel(); 
                this.ivjParameterPanel.add( verPanel );
                // On-screen order is measurement range, then trigger group, then decimal places.
                verPanel.add(getMeasurementRange());
                verPanel.add(getTriggerPanel());
                
                this.fDecimalPlacesPanel = new DecimalPlacePanel();
                verPanel.add(fDecimalPlacesPanel);
                // If the block's hardware does not support the AnalogTrigger_ref feature, both
                // threshold panels hide their reference option. The fields are used directly
                // because getTriggerPanel above has already created them.
                if (!parameterReference.getBlock().getHardware().supports("AnalogTrigger_ref"))
                {
                    ivjHighTrigger.setReferenceVisability(false);
                    ivjLowTrigger.setReferenceVisability(false);
                }
            } catch (java.lang.Throwable ivjExc){
                handleException( ivjExc );
            }
        }
        return this.ivjParameterPanel;
    }
    /**
     * Called whenever the part throws an exception.
     * @param exception java.lang.Throwable
     */
    private void handleException( java.lang.Throwable exception ){
    }
    /**
     * load the internal values for presentation.
     */
    @Override
    public void loadFieldContents(){
        
        super.loadFieldContents();
        try{
            // A ProgramException from loading the measurement is printed, and loading continues
            // with the triggers and decimal places.
            getMeasurementRange().loadFieldContents( );
        }
        catch (ProgramException e){
            e.printStackTrace();
        }
            
        AnalogTriggerParameter analogTriggerParameter = (AnalogTriggerParameter)fParameterReference;


        WiringDiagram diagram = ((BlockParameter)this.fParameterReference).getBlock().getWiringDiagram();
        Block blockToNotInculd = ((BlockParameter)this.fParameterReference).getBlock();
        // Candidate reference blocks come from the block's wiring diagram, with the edited block
        // itself passed in. Both trigger panels share the same list object.
        ArrayList listWithAllWithTheParameterReferencedBlocks = diagram.getBlocksForReference( blockToNotInculd, true );
        getHighTrigger().setReferenceList(listWithAllWithTheParameterReferencedBlocks);
        getLowTrigger().setReferenceList(listWithAllWithTheParameterReferencedBlocks);

        // The high trigger shows the parameter's On value and the low trigger its Off value;
        // storeFieldContents uses the same mapping.
        getHighTrigger().setProperties( analogTriggerParameter.getOn() );
        getLowTrigger().setProperties( analogTriggerParameter.getOff() );
        // The decimal places panel is rebound to the parameter, viewed as Analog, before each load
        // and each store.
        fDecimalPlacesPanel.setAnalog((Analog)fParameterReference);
        fDecimalPlacesPanel.loadFieldContents();
    }
    /**
     * Sets title and label of panel components.
     */
    @Override
    public void setLabels(){
        super.setLabels();
        getMeasurementRange().setLabels();
        // Titles are set here rather than at construction: the trigger group becomes the threshold
        // border, and the high and low panels become On and Off.
        getTriggerPanel().updateTitle("dialog.parameter.analogTrigger.triggerBorder","Treshold");
        getHighTrigger().updateTitle("dialog.parameter.analog.on","On");
        getLowTrigger().updateTitle("dialog.parameter.analog.off","Off");
        fDecimalPlacesPanel.setLabels();
    }
    /**
     * write the new incomming date to the appropte parameters to hold those changes.
     */
    @Override
    public void storeFieldContents(){
        // No validation happens here. Values are written exactly as the child panels return them,
        // after the superclass has stored its part.
        super.storeFieldContents();
        AnalogTriggerParameter analogTriggerParameter = (AnalogTriggerParameter)fParameterReference;
        
        getMeasurementRange().storeFieldContents();
        // On takes the high trigger's value and Off the low trigger's, matching the load mapping.
        analogTriggerParameter.setOnTriggerProperties(getHighTrigger().getValue());
        analogTriggerParameter.setOffTriggerProperties(getLowTrigger().getValue());
        fDecimalPlacesPanel.setAnalog((Analog)fParameterReference);
        fDecimalPlacesPanel.storeFieldContents();
    }
}
