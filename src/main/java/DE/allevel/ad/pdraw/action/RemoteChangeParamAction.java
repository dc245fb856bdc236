/*
 * Edits the parameters of special blocks and UDF blocks while the online test tool is active, and
 * records any change. editBlockProperties snapshots the program memory of the affected blocks and
 * the hardware checksum. It then runs the inherited editor and compares the checksum and the
 * parameter text. When either differs, each snapshot is passed to the wiring diagram as a changed
 * block.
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
import java.util.Iterator;
import java.util.Map;

public class RemoteChangeParamAction extends EditBlockPropertiesAction
{

	private static final long	serialVersionUID	= -4653552045886365667L;

	public RemoteChangeParamAction()
	{
		super();
		putValue("Name", "RemoteParam");
		putValue("textKey", "edit.RemoteParam");
		putValue("SmallIcon", getPlaceholder());
		// No disabled-context list is used; changeContext alone decides when the action is
		// enabled.
		disabledContextVector = null;
	}

	public void changeContext(Class contextClass)
	{
		// Enabled only in the online test tool context and disabled in every other context, the
		// reverse of the other actions here.
		if (contextClass == OnlineTestTool.class)
		{
			setActivated(true);

			setActivatedInCurrentContext(true);
		}
		else
		{
			setActivated(false);
			setActivatedInCurrentContext(false);
		}
	}

	public boolean prepareAction()
	{
		// Besides the inherited checks, the block must be a SpecialBlock or a UDFBlock; any other
		// block makes prepareAction fail.
		if (super.prepareAction() && (fBlock instanceof SpecialBlock || fBlock instanceof UDFBlock))
			return true;
		else
			return false;

	}

	public void editBlockProperties(Block block)
	{
		WiringDiagram wd = block.getWiringDiagram();

		String oldParaText = block.getParameter().getParameterText();

		Map<Block, Memory> blockMemoryMap = new HashMap<Block, Memory>();
		// For a UDF, each exposed parameter item belongs to an inner block, and that inner block's
		// memory is captured instead of the UDF's own; several items on one block collapse into
		// one map entry.
		if (block instanceof UDFBlock)
		{
			UDFBlockParameter UDFParameter = (UDFBlockParameter) block.getParameter();
			ParameterItemList exposedUDFParameters = UDFParameter.getExposedParameterItems();
			for (int i = 0; i < exposedUDFParameters.size(); i++)
			{
				Block rootBlock = ((ParameterItem) exposedUDFParameters.get(i)).getParameter().getBlock();
				blockMemoryMap.put(rootBlock, wd.getProgBytes(rootBlock));
			}

		}
		else
		{
			blockMemoryMap.put(block, wd.getProgBytes(block));
		}

		// The checksums are read before and after the edit so that a change shows up even when the
		// parameter text stays the same.
		int oldChecksum = ((Logo) wd.getHardware()).getChecksum(wd);
		super.editBlockProperties(block);
		int newChecksum = ((Logo) wd.getHardware()).getChecksum(wd);
		String newParaText = block.getParameter().getParameterText();
		// If the dialog is cancelled, or left with equal checksums and text, nothing is recorded.
		// Otherwise each block is recorded with the memory captured before the edit.
		if (oldChecksum != newChecksum || !oldParaText.equals(newParaText))
		{
			Iterator blkIte = blockMemoryMap.keySet().iterator();
			while (blkIte.hasNext())
			{
				Block blk = (Block) blkIte.next();
				Memory memory = blockMemoryMap.get(blk);
				wd.recordChangedBlock(blk, memory);
			}

		}
	}
}
