/*
 * Edits a block's parameters during the online test. When the edit really changed something, it
 * records the affected blocks together with their memory from before the edit. changeContext turns
 * the action on only in the online test context, and prepareAction limits it to special and UDF
 * blocks. editBlockProperties wraps the inherited editor and compares the hardware checksum and
 * the parameter text before and after the edit.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Instances of this class allow changing the parameters of a block
 */
public class RemoteChangeParamAction extends EditBlockPropertiesAction {

	private static final long serialVersionUID = -4653552045886365667L;

	public RemoteChangeParamAction() {
		super();
		putValue("Name", "RemoteParam"); //$NON-NLS-0$
		putValue("textKey", "edit.RemoteParam"); //$NON-NLS-0$
		putValue("SmallIcon", getPlaceholder());
		// Clears the disabled-context list; changeContext below sets the activation explicitly
		// instead.
		disabledContextVector = null;
	}

	/**
	 * Any context other than exactly OnlineTestTool.class, subclasses included, turns the action
	 * off, both in general and in the current context.
	 */
	public void changeContext(Class contextClass) {
		if (contextClass == OnlineTestTool.class) {
			setActivated(true);
			setActivatedInCurrentContext(true);
		} else {
			setActivated(false);
			setActivatedInCurrentContext(false);
		}
	}

	/**
	 * Passes only when the inherited check succeeds and fBlock is a SpecialBlock or a UDFBlock.
	 * Any other block type returns false even if the superclass accepted it.
	 */
	public boolean prepareAction() {
		if (super.prepareAction()) {
			if (fBlock instanceof SpecialBlock
					|| fBlock instanceof UDFBlock) {
				return true;
			}
		}
		return false;
	}

	public void editBlockProperties(Block block) {
		// save Hardware-Checksum and Parasum
		WiringDiagram wd = block.getWiringDiagram();
		// Taken before the edit so it can be compared with the value after
		// super.editBlockProperties. A change in either the checksum or the parameter text leads
		// to recording.
		int oldChecksum = ((Logo) wd.getHardware()).getChecksum(wd);
		String oldParaText = block.getParameter().getParameterText();
		
		// save memory layout
		Map<Block, Memory> blockMemoryMap = new HashMap<Block, Memory>();
		// For a UDF block, the memory is read from the block that owns each exposed parameter, not
		// from the UDF block itself. Root blocks that are equal as map keys fold into one entry,
		// and the last getProgBytes result is kept.
		if (block instanceof UDFBlock) {
			UDFBlockParameter UDFParameter = (UDFBlockParameter) block.getParameter();
			ParameterItemList exposedUDFParameters = UDFParameter.getExposedParameterItems();
			for (int i=0; i<exposedUDFParameters.size(); i++) {
				Block rootBlock = ((ParameterItem) exposedUDFParameters.get(i)).getParameter().getBlock();
				blockMemoryMap.put(rootBlock, wd.getProgBytes(rootBlock));
			}
		}
		else {
			blockMemoryMap.put(block, wd.getProgBytes(block));
		}
		super.editBlockProperties(block);
		int newChecksum = ((Logo) wd.getHardware()).getChecksum(wd);
		String newParaText = block.getParameter().getParameterText();
		// If neither the checksum nor the parameter text changed, nothing is recorded. Each
		// recorded block is paired with the memory saved before the edit.
		if (oldChecksum != newChecksum || !oldParaText.equals(newParaText)) {
			// record the changed blocks
			for (Block blk : blockMemoryMap.keySet()) {
				Memory memory = blockMemoryMap.get(blk); 
				wd.recordChangedBlock(blk, memory);
			}
		}
	}

}
