/*
 * Builds the editor panel for a max/min parameter: a mode field that takes an integer or a
 * reference to another block, plus a checkbox for resetting min/max while Enable is 0. The widgets
 * are built only by the three-argument constructor. loadFieldContents copies the parameter into
 * the widgets, checkChanged and checkFieldContents compare and validate them, and
 * storeFieldContents writes them back. fParameterReference is cast to both BlockParameter and
 * MaxMinParameter, so it must be an instance of both.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferenceRasterGroupPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.MaxMinParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class MaxMinPanel extends AbstractProtectionPanel {

    private static final long serialVersionUID = 123244239L;
    /**
     * Mode input; it is assigned only in initComponents, so the field methods need the
     * three-argument constructor.
     */
    private IntegerOrReferenceRasterGroupPanel fP;
    private JCheckBox outputCheckBox = new JCheckBox(Language.getString("panel.maxMinPanel.resetMaxMin",
            "When Enable=0,reset Min/Max"));

    public MaxMinPanel() {
        super();
    }

    public MaxMinPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
        super(panels, parameterReference, simulationMode);
        initComponents();
    }

    private void initComponents() {
        VerticalRasterPanel parameterPanel = new VerticalRasterPanel();
        fP = new IntegerOrReferenceRasterGroupPanel("panel.maxMinPanel.mode", "Mode");
        // 15 raster units wide; height is two raster units plus 12 pixels.
        fP.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 15, RasterConstants.RASTER_SIZE * 2 + 12));
        parameterPanel.add(fP.getSecondLevelRasterGroupPanel());
        
        RasterGroupPanel titlePanel = new RasterGroupPanel("raster.titlepanel.maxmin", "Max/Min");
        outputCheckBox.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9,
                RasterConstants.JCHECK_BOX_HEIGHT));
        VerticalRasterPanel verpan = new VerticalRasterPanel();
        // The title group is six raster units plus 12 pixels tall, enough for the rule label and
        // the checkbox stacked in verpan.
        titlePanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*15,RasterConstants.RASTER_SIZE*6+12));
        titlePanel.getContentPane().add(verpan);
        
        LeftHorizontalRasterPanel laftHorPanel = new LeftHorizontalRasterPanel();
        laftHorPanel.add(new JLabel(Language.getString("panel.maxMinPanel.rule")));
        verpan.add(laftHorPanel);
        verpan.add(outputCheckBox);
        parameterPanel.add(titlePanel.getSecondLevelRasterGroupPanel());
        // Hands the finished column of groups to the inherited parameter area.
        addParameterPane(parameterPanel);
        
        outputCheckBox.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        fP.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        titlePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);


    }

    public void loadFieldContents() {
        super.loadFieldContents();
		WiringDiagram wiringDiagram = ((BlockParameter) fParameterReference).getBlock().getWiringDiagram();
		// The edited block itself is passed as the one to leave out, so the mode cannot reference
		// its own block.
		Block notIncluded = ((BlockParameter) fParameterReference).getBlock();
		ArrayList blocksForReference = wiringDiagram.getBlocksForReference(notIncluded, true);
    	// The candidate references are set before the stored mode properties are loaded into fP.
    	fP.setReferenceList(blocksForReference);        
        fP.setProperties(((MaxMinParameter) fParameterReference).getModeProperties());
        outputCheckBox.setSelected(((MaxMinParameter) fParameterReference).isResetMaxMin());
    }

    public boolean checkChanged() {

        // True as soon as the base fields, the mode field or the checkbox differ from the stored
        // values; later checks are skipped.
        return super.checkChanged() || fP.checkChanged()
                || ((MaxMinParameter) fParameterReference).isResetMaxMin() != outputCheckBox.isSelected();
    }

    public boolean checkFieldContents() {
        // Both the base fields and the mode value must pass for the input to be accepted.
        return super.checkFieldContents() && fP.checkValue(true);
    }

    public void storeFieldContents() {
        // Base fields are stored first, then the mode properties and reset flag are written to the
        // MaxMinParameter.
        super.storeFieldContents();
        ((MaxMinParameter) fParameterReference).setModeProperties(fP.getValue());
        ((MaxMinParameter) fParameterReference).setResetMaxMin(outputCheckBox.isSelected());

    }
}
