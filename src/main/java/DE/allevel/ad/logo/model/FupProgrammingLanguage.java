/*
 * Describes the FBS language. It builds the block group tree through the shared
 * FupBlockGroupAllocation, using names derived from the hardware's "knownBlocks" property, and
 * takes each block's number prefix from the group the block belongs to. One instance is kept and
 * returned by getInstance.
 */
package DE.allevel.ad.logo.model;

import java.util.List;

/** This class contains the data to programming languages. */
public class FupProgrammingLanguage extends ProgrammingLanguage {

	private FupProgrammingLanguage() {
		fBlockGroupAllocation = FupBlockGroupAllocation.getInstance();
	}

	public BlockGroup getAvailableBlockGroups(Hardware hardware) {

		List availableFupBlockNames = null;
		if (hardware != null) {
			// Without hardware the list stays null and is passed on as null.
			availableFupBlockNames = getAllBlockNames((String[][])hardware.getProperty("knownBlocks"));
		}
		BlockGroup root = fBlockGroupAllocation.getBlockGroupAllocation(availableFupBlockNames);
		setHardware(root, hardware);
		return root;
	}

	public List getAvailableBlockNames(Hardware hardware) {

		List availableFupBlockNames = null;
		// Unlike getAvailableBlockGroups, this method needs a non-null hardware, because
		// getProperty is called on it directly.
		availableFupBlockNames = getAllBlockNames((String[][])hardware.getProperty("knownBlocks"));
		return availableFupBlockNames;
	}

	public String getBlockNumberPrefix(Block block) {
		BlockGroup blockGroup = fBlockGroupAllocation.getBlockGroup(block);
		// Used when no group is found for the block or when its group has no prefix.
		String returnPrefix = "B";
		if (blockGroup != null) {
			String numberPrefix = blockGroup.getBlockNamePrefix();
			if (numberPrefix != null) {
				returnPrefix = numberPrefix;
			}
		}
		return returnPrefix;
	}

	/** @return "FBS" */
	public String getName() {
		return "FBS";
	}

	public static FupProgrammingLanguage getInstance() {
		if (cSingletonInstance == null) {
			cSingletonInstance = new FupProgrammingLanguage();
		}
		return cSingletonInstance;
	}

	public boolean isInConnectorNegatable() {
		return Boolean.TRUE.booleanValue();
	}

	/** Use factory method getInstance() to get the FupProgrammingLanguage */
	private static FupProgrammingLanguage cSingletonInstance;

}
