/*
 * Maps block names to the BlockGroup each block was placed in, while a subclass builds the group
 * tree in getBlockGroupAllocation(filterList) by calling addBlockToGroup. The name table is built
 * on the first lookup by running that build once with no filter.
 */
package DE.allevel.ad.logo.model;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public abstract class BlockGroupAllocation
{
	private Hashtable		fBlockGroupAllocationHashtable;
	private BlockGroup		fBlockGroupRoot;

	public BlockGroup getBlockGroupAllocation()
	{
		return this.getBlockGroupAllocation(null);
	}

	protected boolean addBlockToGroup(BlockGroup blockGroup, Block block, List filterList)
	{
		// The group is recorded even when the filter excludes the block, so getBlockGroup still
		// finds it; a repeated name overwrites the earlier entry.
		this.getAllocationHashtable().put(block.getName(), blockGroup);
		if (filterList == null
		   || filterList.contains(block.getName()))
		{
			blockGroup.addElement(block);
		}
		return true;
	}

	public abstract BlockGroup getBlockGroupAllocation(List filterList);

	public BlockGroup getBlockGroup(Block block)
	{
		return (BlockGroup) this.getAllocationHashtable().get(block.getName());
	}

	protected Hashtable getAllocationHashtable()
	{
		if (this.fBlockGroupAllocationHashtable == null)
		{
			this.createBlockGroupAllocation();
		}

		return this.fBlockGroupAllocationHashtable;
	}

	private void createBlockGroupAllocation()
	{
		// The table is assigned before the build, so the build's own calls to
		// getAllocationHashtable find it non-null and do not start the build again.
		this.fBlockGroupAllocationHashtable = new Hashtable();
		this.fBlockGroupRoot = this.getBlockGroupAllocation(null);
	}

	public Set getBlocks()
	{
		// This reads the field directly and does not trigger the lazy build.
		return this.fBlockGroupAllocationHashtable.keySet();
	}
}
