/*
 * Edits an analog maths block: four operands P1 to P4, each a number or a reference to another
 * block, three operators that join them, decimal places and output options. initComponents lays
 * these out, with each operator panel placed as the second row of P1, P2 and P3. loadFieldContents
 * first fills every operand's reference list from the block's wiring diagram and then its stored
 * values. storeFieldContents writes the same parts back, and checkChanged reports true as soon as
 * any part differs.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.EnOutputOptionsPanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferenceRasterGroupPanel;
import DE.allevel.ad.logo.dialog.comp.OperatorOptionsPanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogMathsParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class AnalogMathsPanel extends AbstractProtectionPanel {
    private IntegerOrReferenceRasterGroupPanel fP1;
    private IntegerOrReferenceRasterGroupPanel fP3;
    private IntegerOrReferenceRasterGroupPanel fP2;
    private IntegerOrReferenceRasterGroupPanel fP4;
    /**
     * Three operator panels; index i is shown under operand P(i+1), and its constructor receives i
     * and this panel.
     */
    private OperatorOptionsPanel[] fOp = new OperatorOptionsPanel[3];
    private DecimalPlacePanel fDecimalPlacesPanel;
    private EnOutputOptionsPanel fEnOutputOptionsPanel;

    public AnalogMathsPanel() {
    }

    public AnalogMathsPanel(Vector panels, Parameter parameterReference, boolean blockModus) {
        super(panels, parameterReference, blockModus);
        initComponents();

    }

    /**
     * Builds the instruction group with the four operand panels, followed by the decimal places
     * panel and the output title panel, all stacked in one vertical raster.
     */
    private void initComponents() {


        VerticalRasterPanel parameterPanel = new VerticalRasterPanel();
        addParameterPane(parameterPanel);

        LogoSettingTitlePanelWithoutSouthGap instructionTitlePanel = new LogoSettingTitlePanelWithoutSouthGap("raster.titlepanel.instruction", "Instruction");
        VerticalRasterPanel instructionPanel = new VerticalRasterPanel();
        instructionTitlePanel.getContentPane().add(instructionPanel);
        parameterPanel.add(instructionTitlePanel);

        // P1 to P3 are 360x84 to make room for their operator row; P4 has none, so it is 60 high.
        fP1 = new IntegerOrReferenceRasterGroupPanel("dialog.parameter.analogMaths.p1", "P1");
        fP1.setPreforSize(360, 84);
        instructionPanel.add(fP1);

        HorizontalRasterPanel h1 = new HorizontalRasterPanel();
        JLabel op = new JLabel(Language.getString("dialog.parameter.analogMaths.op1", "OP1") + ":");
        // The 2-pixel top border moves the label down a little within its row.
        op.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        h1.add(op);
        h1.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        fOp[0] = new OperatorOptionsPanel(0, this);
        h1.add(fOp[0]);
        fP1.addSecondRow(h1);

        fP2 = new IntegerOrReferenceRasterGroupPanel("dialog.parameter.analogMaths.p2", "P2");
        fP2.setPreforSize(360, 84);
        instructionPanel.add(fP2);

        HorizontalRasterPanel h2 = new HorizontalRasterPanel();
        JLabel op2 = new JLabel(Language.getString("dialog.parameter.analogMaths.op2", "OP2") + ":");
        op2.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        h2.add(op2);
        h2.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        fOp[1] = new OperatorOptionsPanel(1, this);
        h2.add(fOp[1]);
        fP2.addSecondRow(h2);

        fP3 = new IntegerOrReferenceRasterGroupPanel("dialog.parameter.analogMaths.p3", "P3");
        fP3.setPreforSize(360, 84);
        instructionPanel.add(fP3);

        HorizontalRasterPanel h3 = new HorizontalRasterPanel();
        JLabel op3 = new JLabel(Language.getString("dialog.parameter.analogMaths.op3", "OP3") + ":");
        op3.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        h3.add(op3);
        h3.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        fOp[2] = new OperatorOptionsPanel(2, this);
        h3.add(fOp[2]);
        fP3.addSecondRow(h3);

        fP4 = new IntegerOrReferenceRasterGroupPanel("dialog.parameter.analogMaths.p4", "P4");
        fP4.setPreforSize(360, 60);
        instructionPanel.add(fP4);

        fDecimalPlacesPanel = new DecimalPlacePanel();
        parameterPanel.add(fDecimalPlacesPanel);

        LogoSettingTitlePanel OutputTitlePanel = new LogoSettingTitlePanel("raster.titlepanel.output", "Output");
        fEnOutputOptionsPanel = new EnOutputOptionsPanel();
        OutputTitlePanel.getContentPane().add(fEnOutputOptionsPanel);
        parameterPanel.add(OutputTitlePanel);

        // The operand panels get the raster group background, as the operator rows did above.
        fP1.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        fP2.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        fP3.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        fP4.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    }


    /**
     * Only the decimal places panel is relabelled here, besides the base class labels.
     */
    public void setLabels() {
        super.setLabels();
        fDecimalPlacesPanel.setLabels();

    }


    /**
     * super runs first, then the operand data, operator codes, decimal places and output options.
     */
    public void loadFieldContents() {
        super.loadFieldContents();
        WiringDiagram wiringDiagram = ((BlockParameter) fParameterReference).getBlock().getWiringDiagram();
        Block notIncluded = ((BlockParameter) fParameterReference).getBlock();
        // The block being edited is passed as notIncluded, so the list leaves it out, and one list
        // instance is shared by all four operands.
        ArrayList blocksForReference = wiringDiagram.getBlocksForReference(notIncluded, true);
        fP1.setReferenceList(blocksForReference);
        fP2.setReferenceList(blocksForReference);
        fP3.setReferenceList(blocksForReference);
        fP4.setReferenceList(blocksForReference);
        fP1.setProperties(((AnalogMathsParameter) fParameterReference).getP1Properties());
        fP2.setProperties(((AnalogMathsParameter) fParameterReference).getP2Properties());
        fP3.setProperties(((AnalogMathsParameter) fParameterReference).getP3Properties());
        fP4.setProperties(((AnalogMathsParameter) fParameterReference).getP4Properties());
        // The count comes from the parameter; any value above 3 would index past fOp and throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < ((AnalogMathsParameter) fParameterReference).getOpNum(); i++) {
            fOp[i].setCurrentOperatorCode(((AnalogMathsParameter) fParameterReference).getOperator(i));
            fOp[i].setCurrentOpPRICode(((AnalogMathsParameter) fParameterReference).getOpPRI(i));
            // Sets the parent again, though the constructor already passed this.
            fOp[i].setParentPanel(this);
        }
        // The parameter is also cast to Analog, so it must implement both AnalogMathsParameter and
        // Analog.
        fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
        fDecimalPlacesPanel.loadFieldContents();
        fEnOutputOptionsPanel.setAnalog((Analog) fParameterReference);
        fEnOutputOptionsPanel.loadFieldContents();
    }


    /**
     * The || chain stops at the first part that reports a change.
     */
    public boolean checkChanged() {
        return (super.checkChanged())
                || (fP1.checkChanged())
                || (fP2.checkChanged())
                || (fP3.checkChanged())
                || (fP4.checkChanged())
                || (fDecimalPlacesPanel.checkChanged())
                || (fEnOutputOptionsPanel.checkChanged())
                || (fOp[0].checkChanged())
                || (fOp[1].checkChanged())
                || (fOp[2].checkChanged());
    }


    /**
     * Validates the base panel and the four operands, in that order, stopping at the first
     * failure; the decimal places and output panels are not checked here.
     */
    public boolean checkFieldContents() {
        return (super.checkFieldContents() && (fP1.checkValue(true) && fP2.checkValue(true) && fP3.checkValue(true) && fP4.checkValue(true)));
    }


    public void storeFieldContents() {
        super.storeFieldContents();
        ((AnalogMathsParameter) fParameterReference).setP1Properties(fP1.getValue());
        ((AnalogMathsParameter) fParameterReference).setP2Properties(fP2.getValue());
        ((AnalogMathsParameter) fParameterReference).setP3Properties(fP3.getValue());
        ((AnalogMathsParameter) fParameterReference).setP4Properties(fP4.getValue());
        // Uses the same getOpNum bound as loading, so the same limit of three applies.
        for (int i = 0; i < ((AnalogMathsParameter) fParameterReference).getOpNum(); i++) {
            ((AnalogMathsParameter) fParameterReference).setOperator(i, fOp[i].getCurrentOperatorCode());
            ((AnalogMathsParameter) fParameterReference).setOpPRI(i, fOp[i].getCurrentOpPRICode());
        }
        // setAnalog is repeated before storing so each sub-panel writes into the current
        // parameter.
        fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
        fDecimalPlacesPanel.storeFieldContents();
        fEnOutputOptionsPanel.setAnalog((Analog) fParameterReference);
        fEnOutputOptionsPanel.storeFieldContents();
    }

    /**
     * Valid ids are 0 to 2.
     */
    public OperatorOptionsPanel getOperatorOptionsPanel(int id) {
        return fOp[id];
    }

    /**
     * Returns the panel's own array, so changes to its elements affect this panel.
     */
    public OperatorOptionsPanel[] getOperatorOptionsPanel() {
        return fOp;
    }
}
