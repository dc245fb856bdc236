/*
 * Analog-contact variant of ContactPanel whose list holds analog contact source blocks, shown flat
 * and bound to the block's wiring diagram, while storing and change detection are inherited.
 */
package DE.allevel.ad.kop.model.panel;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.AnalogContactBlock;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;

import java.util.List;
import java.util.Vector;

public class AnalogContactPanel extends ContactPanel {
    // Default constructor
    public AnalogContactPanel() {
        super();
    }

    // Real constructor is called by parameter
    public AnalogContactPanel(Vector panels, Parameter parameterReference,
            boolean simulationMode) {
        super(panels, parameterReference, simulationMode);
    }

    public void loadFieldContents() {
        AnalogContactBlock analogContactBlock = (AnalogContactBlock) ((BlockParameter) fParameterReference)
                .getBlock();
        WiringDiagramKop wiringDiagram = (WiringDiagramKop) analogContactBlock
                .getWiringDiagram();
        List availableAnalogContactBlocks = wiringDiagram
                .getAvailableAnalogContactSourceBlocks(analogContactBlock);
        // Binds the list to this block's diagram, since the constructor's lookup may have left it
        // unbound.
        fBlockSelectionPanel.setWiringDiagram(wiringDiagram);
        fBlockSelectionPanel.setBlocks(availableAnalogContactBlocks);
        fBlockSelectionPanel.setFlat(true);
        fBlockSelectionPanel.loadFieldContents();
        // Preselects the block that owns the connector the contact currently reads from.
        fBlockSelectionPanel.setSelectedBlock(analogContactBlock
                .getReferencedOutConnector().getOwner());
        // Registers this panel so that selectionGained updates the help text whenever a block is
        // picked.
        fBlockSelectionPanel.addBlockSelectionListener(this);
    }
}
