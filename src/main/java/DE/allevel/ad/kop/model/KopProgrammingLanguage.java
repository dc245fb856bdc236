package DE.allevel.ad.kop.model;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.ProgrammingLanguage;
import DE.allevel.ad.logo.model.block.VirtualOutputBlock;

import java.util.List;

/**
 * Programming language for KOP, reported by getName as "LAD". Block availability is derived from
 * the hardware's FUP block names through FupKopBlockMapping.
 */
public class KopProgrammingLanguage extends ProgrammingLanguage {

    private static KopProgrammingLanguage cSingletonInstance = null;

    protected FupKopBlockMapping fFupKopBlockMapping;

    /**
     * Returning true allows several connections on one binary input.
     */
    public boolean isBinaryInConnectorMultiConnectable() {
        // In KOP a binary input may take several connections.
        return true;
    }

    private KopProgrammingLanguage() {
        fFupKopBlockMapping = new FupKopBlockMapping();
        // Shares the single KopBlockGroupAllocation instance.
        fBlockGroupAllocation = KopBlockGroupAllocation.getInstance();
    }


    public BlockGroup getAvailableBlockGroups(Hardware hardware) {
        // When hardware is null, the name list stays null and getKopBlocks returns null, which
        // selects every KOP block.
        List availableFupBlockNames = null;
        
        // Get all blocks described in the hardware:
        // If no hardware is specified:
        // We have no knownBlock specification, so let's take all kop blocks.
        if (hardware != null) {
            // The "knownBlocks" property must be a String[][], otherwise the cast throws
            // ClassCastException.
            availableFupBlockNames = getAllBlockNames(
                (String[][])hardware.getProperty("knownBlocks")
            );
        }

        List availableKopBlockNames = fFupKopBlockMapping.getKopBlocks(availableFupBlockNames);
        BlockGroup root = 
            fBlockGroupAllocation.getBlockGroupAllocation(availableKopBlockNames);
        // Also called when hardware is null.
        setHardware(root, hardware);
        return root;
    }

    public List getAvailableBlockNames(Hardware hardware) {
        List availableFupBlockNames = null;
        
        // Get all blocks described in the hardware:
        // If no hardware is specified:
        // We have no knownBlock specification, so let's take all kop blocks.
        if (hardware != null) {
            availableFupBlockNames = getAllBlockNames(
                (String[][])hardware.getProperty("knownBlocks")
            );
        }

        return fFupKopBlockMapping.getKopBlocks(availableFupBlockNames);
    }

    public boolean isRightTerminal(Block block) {
        // Virtual outputs count as right terminals whatever group they are in.
        if (block instanceof VirtualOutputBlock) {
            // Virtual Outputs are right terminals
            return true;
        }

        BlockGroup blockGroup = fBlockGroupAllocation.getBlockGroup(block);
        if (blockGroup == null) {
            return false;
        }

        Boolean isRightTerminal = blockGroup.getBlocksAreRightTerminals();
        // A block without a group, or a group whose flag is unset, is not a right terminal.
        if (isRightTerminal == null) {
            return false;
        }

        return isRightTerminal.booleanValue();
    }

    /**
     * Returns the prefix used to automatically number blocks
     * of a certain type.
     * @param block an instance of a block type.
     */
    public String getBlockNumberPrefix(Block block) {
        BlockGroup blockGroup = fBlockGroupAllocation.getBlockGroup(block);
        // "B" is used when the block has no group or the group has no prefix.
        String returnPrefix = "B";
        
        if (blockGroup != null) {
            String numberPrefix = blockGroup.getBlockNamePrefix();
            if (numberPrefix != null) {
                returnPrefix = numberPrefix;
            }
        }
        return returnPrefix;
    }

    public String getName() {
        return "LAD";
    }

    /**
     * Lazily creates the single instance, which also builds the mapping once.
     */
    public static KopProgrammingLanguage getInstance() {
        if (cSingletonInstance == null) {
            cSingletonInstance = new KopProgrammingLanguage();
        }
        return cSingletonInstance;
    }

}
