package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferenceRasterGroupPanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogMuxParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Dialog panel for an analog multiplexer block: four values P1 to P4, each a fixed number or a
 * block reference, plus the decimal places of the analog value. The parameter must be a
 * BlockParameter, an AnalogMuxParameter and an Analog at once, because load and store cast it to
 * all three.
 */
public class AnalogMuxPanel extends AbstractProtectionPanel {
    private IntegerOrReferenceRasterGroupPanel fP1;
    private IntegerOrReferenceRasterGroupPanel fP3;
    private IntegerOrReferenceRasterGroupPanel fP2;
    private IntegerOrReferenceRasterGroupPanel fP4;
    
    private DecimalPlacePanel fDecimalPlacesPanel;
    
    /**
     * Constructor
     */
    public AnalogMuxPanel() {
    }
    
    /**
     * Creates a AnalogMuxPanel. 
     *
     * @param panels Panels of the model element.
     * @param parameterReference The parameter the panel edits.
     * @param simulationMode   was the dialog started in Simulation mode
     */
    public AnalogMuxPanel( Vector panels, Parameter parameterReference, boolean simulationMode ) {
        // Components are built only after the superclass has stored the parameter reference. The
        // no-arg constructor builds none of them, so every other method here needs this
        // constructor.
        super( panels, parameterReference, simulationMode );
        initComponents();
    }
    
    /**
     * Initialize the panels components.
     */    
    private void initComponents() {
        VerticalRasterPanel parameterPanel = new VerticalRasterPanel();
        
        // The raster panel is registered first and then filled. The four value groups and the
        // decimal places panel are stacked top to bottom in the order they are added.
        this.addParameterPane( parameterPanel );
        
        this.fP1 = new IntegerOrReferenceRasterGroupPanel( "dialog.parameter.analogMux.p1", "P1" );
        parameterPanel.add( this.fP1.getSecondLevelRasterGroupPanel() );
        this.fP1.setBackground( RasterConstants.RASTER_GROUP_BACKGROUND );
        
        this.fP2 = new IntegerOrReferenceRasterGroupPanel( "dialog.parameter.analogMux.p2", "P2" );
        parameterPanel.add( this.fP2.getSecondLevelRasterGroupPanel() );
        this.fP2.setBackground( RasterConstants.RASTER_GROUP_BACKGROUND );
        
        this.fP3 = new IntegerOrReferenceRasterGroupPanel( "dialog.parameter.analogMux.p3", "P3" );
        parameterPanel.add( this.fP3.getSecondLevelRasterGroupPanel() );
        this.fP3.setBackground( RasterConstants.RASTER_GROUP_BACKGROUND );

        this.fP4 = new IntegerOrReferenceRasterGroupPanel( "dialog.parameter.analogMux.p4", "P4" );
        parameterPanel.add( this.fP4.getSecondLevelRasterGroupPanel() );
        this.fP4.setBackground( RasterConstants.RASTER_GROUP_BACKGROUND );
        
        // All four groups get the same size: 17 raster units wide and two raster units plus 12
        // pixels high, e.g. 170 by 32 pixels for a 10 pixel raster.
        this.fP1.setPreferredSize( new Dimension( RasterConstants.RASTER_SIZE * 17, RasterConstants.RASTER_SIZE * 2 + 12 ));
        this.fP2.setPreferredSize( new Dimension( RasterConstants.RASTER_SIZE * 17, RasterConstants.RASTER_SIZE * 2 + 12 ));
        this.fP3.setPreferredSize( new Dimension( RasterConstants.RASTER_SIZE * 17, RasterConstants.RASTER_SIZE * 2 + 12 ));
        this.fP4.setPreferredSize( new Dimension( RasterConstants.RASTER_SIZE * 17, RasterConstants.RASTER_SIZE * 2 + 12 ));

        this.fDecimalPlacesPanel = new DecimalPlacePanel();
        parameterPanel.add( this.fDecimalPlacesPanel );

    }
    
    @Override
    public void setLabels() {
        super.setLabels();
        // The decimal places panel gets its labels from this call as well.
        this.fDecimalPlacesPanel.setLabels();
    }
    
    /**
     * load all fields in the panel from the paramter
     */
    @Override
    public void loadFieldContents() {
        super.loadFieldContents();

            // One reference list is built from the owning block's wiring diagram and shared by all
            // four value groups. It is rebuilt on every load, so it reflects the diagram at that
            // moment.
            WiringDiagram diagram = ((BlockParameter)this.fParameterReference).getBlock().getWiringDiagram();
            Block blockToNotInculd = ((BlockParameter)this.fParameterReference).getBlock();
            ArrayList listWithAllWithTheParameterReferencedBlocks = diagram.getBlocksForReference( blockToNotInculd, true );
            this.fP1.setReferenceList( listWithAllWithTheParameterReferencedBlocks );
            this.fP2.setReferenceList( listWithAllWithTheParameterReferencedBlocks );
            this.fP3.setReferenceList( listWithAllWithTheParameterReferencedBlocks );
            this.fP4.setReferenceList( listWithAllWithTheParameterReferencedBlocks );

            this.fP1.setProperties( ((AnalogMuxParameter)this.fParameterReference).getP1Properties() );
            this.fP2.setProperties( ((AnalogMuxParameter)this.fParameterReference).getP2Properties() );
            this.fP3.setProperties( ((AnalogMuxParameter)this.fParameterReference).getP3Properties() );
            this.fP4.setProperties( ((AnalogMuxParameter)this.fParameterReference).getP4Properties() );
            // The decimal places panel is bound to this parameter before loading, so it shows this
            // parameter's settings.
            this.fDecimalPlacesPanel.setAnalog( (Analog)this.fParameterReference );
            this.fDecimalPlacesPanel.loadFieldContents();
    }
    
    
    /**
     * Override to Check if the Date has change
     * @return boolean 
     * true if one child panel contains an new value that schuld not lost 
     * false if no child panel contains an new value.
     */
    @Override
    public boolean checkChanged() {
        // no check changed on ref list;
        return super.checkChanged() 
                || this.fP1.checkChanged()
                || this.fP2.checkChanged()
                || this.fP3.checkChanged()
                || this.fP4.checkChanged()
                || this.fDecimalPlacesPanel.checkChanged();
    }
    
    /**
     * Override to Check if the Inputvalues are legal
     * @return boolean 
     * true if all value are legal
     * false if at least one value is illegal
     */
    @Override
    public boolean checkFieldContents() {
        // The superclass checks run first. && stops at the first invalid part, so the groups after
        // it are not checked in that call.
        return super.checkFieldContents() 
                && this.fP1.checkValue( true )
                && this.fP2.checkValue( true )
                && this.fP3.checkValue( true )
                && this.fP4.checkValue( true )
                && this.fDecimalPlacesPanel.checkFieldContents();
    }
    
    /**
     * put all stored data from the Panels in to the parameter abstraction layer
     * this method only succeeed if all values are correct.
     * That is garanteed by the use of the check method above.
     */
    @Override
    public void storeFieldContents() {
        // Superclass values are stored first. P1 to P4 are written without a check here, so
        // callers run checkFieldContents before this.
        super.storeFieldContents();
        ((AnalogMuxParameter)this.fParameterReference).setP1Properties( this.fP1.getValue() );
        ((AnalogMuxParameter)this.fParameterReference).setP2Properties( this.fP2.getValue() );
        ((AnalogMuxParameter)this.fParameterReference).setP3Properties( this.fP3.getValue() );
        ((AnalogMuxParameter)this.fParameterReference).setP4Properties( this.fP4.getValue() );
        // Rebound before storing, so the decimal places go into the current parameter even when
        // loadFieldContents has not run on it.
        this.fDecimalPlacesPanel.setAnalog((Analog)this.fParameterReference);
        this.fDecimalPlacesPanel.storeFieldContents();
    }
    
}
