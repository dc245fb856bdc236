/*
 * Edits an analog multiplexer block: four values P1 to P4, each a number or a reference to another
 * block, plus decimal places. Loading first fills every value's reference list with the other
 * blocks of the wiring diagram, then its stored properties. Storing writes the four values and the
 * decimal places back. Change and validity checks include the base panel, all four values and the
 * decimal places.
 */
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

public class AnalogMuxPanel extends AbstractProtectionPanel {
    private IntegerOrReferenceRasterGroupPanel fP1;
    private IntegerOrReferenceRasterGroupPanel fP3;
    private IntegerOrReferenceRasterGroupPanel fP2;
    private IntegerOrReferenceRasterGroupPanel fP4;
    private DecimalPlacePanel fDecimalPlacesPanel;

    public AnalogMuxPanel() {
    }

    public AnalogMuxPanel(Vector panels, Parameter parameterReference, boolean blockModus) {
        super(panels, parameterReference, blockModus);
        initComponents();

    }

    /**
     * Each value group goes into the vertical raster through its second-level raster group panel,
     * not as the group object itself.
     */
    private void initComponents() {


        VerticalRasterPanel parameterPanel = new VerticalRasterPanel();
        addParameterPane(parameterPanel);


        fP1 = new IntegerOrReferenceRasterGroupPanel("dialog.parameter.analogMux.p1", "P1");
        parameterPanel.add(fP1.getSecondLevelRasterGroupPanel());
        fP1.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

        fP2 = new IntegerOrReferenceRasterGroupPanel("dialog.parameter.analogMux.p2", "P2");
        parameterPanel.add(fP2.getSecondLevelRasterGroupPanel());
        fP2.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

        fP3 = new IntegerOrReferenceRasterGroupPanel("dialog.parameter.analogMux.p3", "P3");
        parameterPanel.add(fP3.getSecondLevelRasterGroupPanel());
        fP3.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

        fP4 = new IntegerOrReferenceRasterGroupPanel("dialog.parameter.analogMux.p4", "P4");
        parameterPanel.add(fP4.getSecondLevelRasterGroupPanel());
        fP4.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

        // Gives all four groups the same 408x60 preferred size.
        fP1.setPreferredSize(new Dimension(408, 60));
        fP2.setPreferredSize(new Dimension(408, 60));
        fP3.setPreferredSize(new Dimension(408, 60));
        fP4.setPreferredSize(new Dimension(408, 60));

        fDecimalPlacesPanel = new DecimalPlacePanel();
        parameterPanel.add(fDecimalPlacesPanel);
    }


    public void setLabels() {
        super.setLabels();
        fDecimalPlacesPanel.setLabels();
    }


    /**
     * The edited block is excluded from the reference list, and all four groups share that one
     * list.
     */
    public void loadFieldContents() {
        super.loadFieldContents();
        WiringDiagram wiringDiagram = ((BlockParameter) fParameterReference).getBlock().getWiringDiagram();
        Block notIncluded = ((BlockParameter) fParameterReference).getBlock();
        ArrayList blocksForReference = wiringDiagram.getBlocksForReference(notIncluded, true);
        fP1.setReferenceList(blocksForReference);
        fP2.setReferenceList(blocksForReference);
        fP3.setReferenceList(blocksForReference);
        fP4.setReferenceList(blocksForReference);
        fP1.setProperties(((AnalogMuxParameter) fParameterReference).getP1Properties());
        fP2.setProperties(((AnalogMuxParameter) fParameterReference).getP2Properties());
        fP3.setProperties(((AnalogMuxParameter) fParameterReference).getP3Properties());
        fP4.setProperties(((AnalogMuxParameter) fParameterReference).getP4Properties());
        // The decimal places panel must get the parameter as Analog before loading from it.
        fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
        fDecimalPlacesPanel.loadFieldContents();
    }


    /**
     * Stops at the first part that reports a change.
     */
    public boolean checkChanged() {
        return (super.checkChanged())
                || (fP1.checkChanged())
                || (fP2.checkChanged())
                || (fP3.checkChanged())
                || (fP4.checkChanged())
                || (fDecimalPlacesPanel.checkChanged());
    }


    public boolean checkFieldContents() {
        // Checks in order: base panel, P1 to P4, then decimal places; the first failure ends the
        // check.
        return (super.checkFieldContents() && (fP1.checkValue(true) && fP2.checkValue(true) && fP3.checkValue(true) && fP4.checkValue(true)) && fDecimalPlacesPanel.checkFieldContents());
    }


    /**
     * The decimal places panel is pointed at the parameter again before it stores its value.
     */
    public void storeFieldContents() {
        super.storeFieldContents();
        ((AnalogMuxParameter) fParameterReference).setP1Properties(fP1.getValue());
        ((AnalogMuxParameter) fParameterReference).setP2Properties(fP2.getValue());
        ((AnalogMuxParameter) fParameterReference).setP3Properties(fP3.getValue());
        ((AnalogMuxParameter) fParameterReference).setP4Properties(fP4.getValue());
        fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
        fDecimalPlacesPanel.storeFieldContents();
    }

}
