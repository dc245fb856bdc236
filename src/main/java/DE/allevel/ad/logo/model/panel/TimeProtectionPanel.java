package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.dialog.comp.TimeValueOrReferencePanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.TimeProtectionParameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Protection panel for time parameters. First time box is used for value or reference.
 *
 */
public class TimeProtectionPanel extends AbstractProtectionPanel {

    private TimeValueOrReferencePanel fTimeOrReferencePanel;

    /**
     * List of blocks that can be used as a value reference. It is kept in a protected field so that
     * subclasses with further value or reference boxes can share it instead of creating it again.
     */
    protected ArrayList blocksForReference = null;

    /**
     * Creates a TimeProtectionPanel.
     */
    public TimeProtectionPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {

        super(panels, parameterReference, simulationMode);

        Timer timer = ((TimeProtectionParameter) fParameterReference).getTimer();
        Hardware hw = ((BlockParameter) fParameterReference).getBlock().getHardware();
        TimeUnit[] availableTimeUnits = (TimeUnit[]) hw.getProperty("availableTimeUnits");
        // The timer is converted to the hardware's available time units before the panel is built
        // from it, so the panel starts from units this hardware offers.
        timer.convertTimerTo(availableTimeUnits);

        fTimeOrReferencePanel = new TimeValueOrReferencePanel(timer);
        fTimeOrReferencePanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 19, 2 * RasterConstants.RASTER_SIZE + 12));

        Block block = ((TimeProtectionParameter) fParameterReference).getBlock();
        // The list is kept in a field so that subclasses can hand the same list to their own value
        // or reference boxes.
        blocksForReference = block.getWiringDiagram().getBlocksForReference(block,true);
        fTimeOrReferencePanel.setReferenceList(blocksForReference);

        // Reference selection is shown only when the parameter accepts a value or a reference.
        fTimeOrReferencePanel.setReferenceVisability(parameterReference.isValueOrReference());

        paramPane.add(fTimeOrReferencePanel.getSecondLevelRasterGroupPanel());
        fTimeOrReferencePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

    }


    /**
     * Returns the time or reference panel.
     */
    protected TimeValueOrReferencePanel getTimeOrReferencePanel() {
        return fTimeOrReferencePanel;
    }


    // ------------------ Itf method

    public boolean checkChanged() {

        // The time box is checked first; a change there reports true without asking the base
        // class.
        if (fTimeOrReferencePanel.checkChanged()) {
            return true;
        }

        return super.checkChanged();
    }

    public boolean checkFieldContents() {

        if (!fTimeOrReferencePanel.checkFieldContents()) {
            return false;
        }

        return super.checkFieldContents();
    }

    public void loadFieldContents() {
        // Base fields are handled before the time box, the same order as in storeFieldContents and
        // setLabels.
        super.loadFieldContents();
        fTimeOrReferencePanel.loadFieldContents();
    }

    public void setLabels() {
        super.setLabels();
        fTimeOrReferencePanel.setLabels();
    }

    public void storeFieldContents() {
        super.storeFieldContents();
        fTimeOrReferencePanel.storeFieldContents();
    }


}
