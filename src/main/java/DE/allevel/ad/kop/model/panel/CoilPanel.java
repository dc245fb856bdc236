/*
 * Parameter panel for a coil. It lists the output blocks the coil may drive, stores the chosen one
 * back into the coil and the parameter, and reports a change when the choice differs.
 * loadFieldContents should run before storeFieldContents or checkChanged, because both read the
 * selection it sets up. Unlike the contact panels, it does not register itself as a selection
 * listener.
 */
package DE.allevel.ad.kop.model.panel;

import DE.allevel.ad.kop.model.LadderDiagramParameter;
import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.block.OutputBlock;

import java.util.List;
import java.util.Vector;

public class CoilPanel extends LadderDiagramPanel {
    public void setLabels() {
        super.setLabels();
    }

    // Default constructor
    public CoilPanel() {
        super();
    }

    // Real constructor is called by parameter
    public CoilPanel(Vector panels, Parameter refParam, boolean simulationMode) {
        super(panels, refParam, simulationMode);
    }

    public void loadFieldContents() {
        CoilBlock coilBlock = (CoilBlock) ((BlockParameter) fParameterReference)
                .getBlock();
        Block referencedOutputBlock = coilBlock.getReferencedOutputBlock();
        WiringDiagramKop wiringDiagram = (WiringDiagramKop) coilBlock
                .getWiringDiagram();
        // If the coil's current output is missing from the candidates it is appended. For example,
        // candidates Q1 and Q2 with current Q5 become Q1, Q2, Q5, so the preselection below can
        // find it.
        List availableOutputs = wiringDiagram
                .getAvailableBinaryCoilBlocks(coilBlock);
        // Add current selected output if necessary
        if (coilBlock.getReferencedOutputBlock() != null
                && !availableOutputs.contains(referencedOutputBlock))
            availableOutputs.add(referencedOutputBlock);
        fBlockSelectionPanel.setBlocks(availableOutputs);
        fBlockSelectionPanel.loadFieldContents();
        fBlockSelectionPanel.setSelectedBlock(referencedOutputBlock);
    }

    public void storeFieldContents() {
        Block block = ((LadderDiagramParameter) fParameterReference)
                .getBlock();
        // The selection is cast to OutputBlock, so the list is expected to hold only output
        // blocks. Both the coil's output reference and the parameter's block-number string are
        // then updated, keeping the displayed number in step with the referenced block.
        OutputBlock referencedOutputBlock = (OutputBlock) fBlockSelectionPanel
                .getSelectedBlock();
        ((CoilBlock) block).setReferencedOutputBlock(referencedOutputBlock);
        ((BlockParameter) fParameterReference)
                .setBlockNumberString(referencedOutputBlock.getNumberString());
    }

    public boolean checkChanged() {
        CoilBlock coilBlock = (CoilBlock) ((BlockParameter) fParameterReference)
                .getBlock();
        // Compares by identity, so a different block object counts as a change; otherwise the base
        // class decides.
        if (fBlockSelectionPanel.getSelectedBlock() != coilBlock
                .getReferencedOutputBlock())
            return true;
        return super.checkChanged();
    }
}
