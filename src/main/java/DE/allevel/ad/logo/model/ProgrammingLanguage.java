package DE.allevel.ad.logo.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Class that represents a programming language for LOGO programming.
 */
public abstract class ProgrammingLanguage {
	/**
	 * This class never assigns it, so getBlockGroupAllocation returns null unless a subclass sets
	 * it.
	 */
	protected BlockGroupAllocation fBlockGroupAllocation;

	/**
	 * Returns an array of Vectors representing the Block rows of a LOGO! Unit for the given Hardware.
	 * 
	 * @param forHardware
	 *            the hardware which defines the LOGO! Unit
	 * @return the array of Vectors for layout purposes.
	 */
	public Vector[] getAvailableBlocks(Hardware forHardware) {
		return forHardware.getAvailableBlocks();
	}

	/**
	 * Returns a BlockGroups object representing the Block groups of a LOGO software language for a given Hardware.
	 * 
	 * @param forHardware
	 *            required hardware type
	 * 
	 * @return the BlockGroup object which represents the Block groups of a LOGO software language.
	 */
	
	public abstract BlockGroup getAvailableBlockGroups(Hardware forHardware);

	/**
	 * Column 0 of each row is skipped, matching the header skip in getAllBlocks. Names keep their
	 * row-by-row order, and a row with one entry contributes nothing.
	 */
	protected List getAllBlockNames(String[][] blockNames) {
		List blockNameVector = new ArrayList();
		for (int i = 0; i < blockNames.length; i++) {
			for (int j = 1; j < blockNames[i].length; j++) {
				blockNameVector.add(blockNames[i][j]);
			}
		}
		return blockNameVector;
	}
	
	public abstract String getName();

	public abstract List getAvailableBlockNames(Hardware hardware); 

	protected List getAllBlocks(Vector[] blockVectorArray) {
		List blocks = new ArrayList();
		for (int i = 0; i < blockVectorArray.length; i++) {
			Vector blockVector = blockVectorArray[i];
			for (int j = 1; j < blockVector.size(); j++) {
				// always start with index 1 to skip header line in block matrix
				blocks.add(blockVector.elementAt(j));
			}
		}
		return blocks;
	}

	/**
	 * These flags default to false, and subclasses override them to enable the feature.
	 */
	public boolean isRightTerminal(Block checkBlock) 
	{
		return false;
	}
	
	public boolean isBlockAvailable(Block block , Hardware forHardware) {
		// Blocks are matched by name only, against a list fetched again on every call.
		return ((getAvailableBlockNames(forHardware)).contains(block.getName()));
	}

	public boolean isBinaryInConnectorMultiConnectable() {
		return false;
	}

	public boolean isAnalogInConnectorMultiConnectable() {
		return false;
	}

	public boolean isInConnectorNegatable() {
		return false;
	}
	
	/**
	 * Returns the prefix for Block numbers.
	 * 
	 * @param block the Block whose number prefix is requested
	 * @return the block number prefix of the Block
	 */
	public String getBlockNumberPrefix(Block block) {
		return "B";
	}

	/**
	 * Returns the priority allocation of the programming language
	 * 
	 * @return the BlockGroupAllocation object
	 */
	public BlockGroupAllocation getBlockGroupAllocation() {
		return fBlockGroupAllocation;
	}

	public String toString() {
		// Appending Object.toString() keeps the text distinct between instances with the same
		// name.
		return getName() + super.toString();
	}

	/**
	 * recursively sets the hardware-reference of all blocks of a blockGroup and of nested blockGroups
	 * 
	 * @param blockGroup the group whose blocks are updated
	 * @param forHardware the hardware to set
	 */
	protected void setHardware(BlockGroup blockGroup, Hardware forHardware) {
		// Nested groups are handled recursively. An element that is both a group and a block gets
		// both treatments, and elements of other types are ignored.
		Iterator iter = blockGroup.getBlocks().iterator();
		while (iter.hasNext()) {
			Object element = iter.next();
			if (element instanceof BlockGroup) {
				setHardware((BlockGroup) element, forHardware);
			}
			if (element instanceof Block) {
				((Block) element).setHardware(forHardware);
			}
		}
	}
}
