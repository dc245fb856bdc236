/*
 * Analog-coil variant of CoilPanel in which only the list filling differs: it offers analog coil
 * blocks, while storing and change detection are inherited.
 */
package DE.allevel.ad.kop.model.panel;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.AnalogCoilBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;

import java.util.List;
import java.util.Vector;

public class AnalogCoilPanel extends CoilPanel
{
	// Default constructor
	public AnalogCoilPanel()
	{
		super();
	}

	// Real constructor is called by parameter
	public AnalogCoilPanel(Vector panels, Parameter parameterReference, boolean simulationMode)
	{
		super(panels, parameterReference, simulationMode);
	}

	public void loadFieldContents()
	{
		AnalogCoilBlock analogCoilBlock =
			(AnalogCoilBlock) ((BlockParameter) fParameterReference).getBlock();
		Block referencedOutputBlock = analogCoilBlock.getReferencedOutputBlock();
		WiringDiagramKop wiringDiagram = (WiringDiagramKop) analogCoilBlock.getWiringDiagram();
		List availableOutputs = wiringDiagram.getAvailableAnalogCoilBlocks(analogCoilBlock);
		// The current output is appended when the candidate list lacks it, so setSelectedBlock
		// below can show the existing choice. For example, candidates A and B with current C
		// become A, B, C.
		if (analogCoilBlock.getReferencedOutputBlock() != null
			&& !availableOutputs.contains(referencedOutputBlock))
			availableOutputs.add(referencedOutputBlock);
		// Blocks are set and loaded before the selection is made, because the selection targets a
		// block in the loaded list.
		fBlockSelectionPanel.setBlocks(availableOutputs);
		fBlockSelectionPanel.loadFieldContents();
		fBlockSelectionPanel.setSelectedBlock(referencedOutputBlock);
	}
}
