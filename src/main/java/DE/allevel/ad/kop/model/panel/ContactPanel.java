/*
 * Parameter panel for a binary contact. It lists the blocks the contact may read from, preselects
 * the current source, and on store rewires the contact to the chosen block. Selection changes
 * reach selectionGained through the listener it registers on load. checkChanged compares the
 * selection with the owner of the contact's current source connector.
 */
package DE.allevel.ad.kop.model.panel;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;

import java.util.List;
import java.util.Vector;

public class ContactPanel extends LadderDiagramPanel {
    // Default constructor
    public ContactPanel() {
        super();
    }

    // Real constructor is called by parameter
    public ContactPanel(Vector panels, Parameter parameterReference,
            boolean simulationMode) {
        super(panels, parameterReference, simulationMode);
    }

    public void loadFieldContents() {
        ContactBlock contactBlock = (ContactBlock) ((BlockParameter) fParameterReference)
                .getBlock();
        WiringDiagramKop wiringDiagram = (WiringDiagramKop) contactBlock
                .getWiringDiagram();
        List availableContactBlocks = wiringDiagram
                .getAvailableBinaryContactSourceBlocks(contactBlock);
        fBlockSelectionPanel.setBlocks(availableContactBlocks);
        fBlockSelectionPanel.loadFieldContents();
        // The current source is found through the owner of the referenced out connector, not
        // through a stored block reference.
        fBlockSelectionPanel.setSelectedBlock(contactBlock
                .getReferencedOutConnector().getOwner());
        // Lets selectionGained refresh the help text when a block is picked.
        fBlockSelectionPanel.addBlockSelectionListener(this);
    }

    public void setLabels() {
        super.setLabels();
    }

    public void storeFieldContents() {
        // Connects the contact to output connector 0 of the chosen block, then records that
        // block's number string on the parameter.
        Block referencedBlock = fBlockSelectionPanel.getSelectedBlock();
        ((ContactBlock) ((BlockParameter) fParameterReference).getBlock())
                .connectToValueSource(referencedBlock.getOutConnector(0));
        ((BlockParameter) fParameterReference)
                .setBlockNumberString(referencedBlock.getNumberString());
    }

    public boolean checkChanged() {
        ContactBlock contactBlock = (ContactBlock) ((BlockParameter) fParameterReference)
                .getBlock();
        // Identity comparison against the owner of the current source connector; when they match,
        // the base class decides.
        if (fBlockSelectionPanel.getSelectedBlock() != contactBlock
                .getReferencedOutConnector().getOwner())
            return true;
        return super.checkChanged();
    }
}
