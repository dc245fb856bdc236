/*
 * Maps a TriggerBlock into the LOGO data file on top of CFrequencysFunctions, adding its block
 * type checks and its fixed comfort and soft OP codes.
 */
package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.block.TriggerBlock;

/**
 * A trigger block converted for the LOGO data file.
 *
 */

public class CTriggerBlock extends CFrequencysFunctions {

    /**
     * Constructor
     */
    public CTriggerBlock() {
    	super();
    }
	public CTriggerBlock(TriggerBlock uebergabeBlock) {
		super(uebergabeBlock);
	}

	public CTriggerBlock(Block uebergabeBlock) {
		super(uebergabeBlock);
	}





    /**
     * On a match the block is kept in fNewBlock; any other type returns false and leaves the field
     * unchanged.
     */
    public boolean canCBlock(Block block) {
        if (block instanceof TriggerBlock) {
            fNewBlock = block;
			return true;
        }

        return false;
    }


	@Override
    public boolean canCreateParameters(Block block) {
        if (block instanceof TriggerBlock) {
            fNewBlock = block;
			return true;
        }

        return false;
    }

	@Override
    public int getComfortOPCode(Hardware hw, int blocknummer) {
		return 0x2C;
	}

	@Override
    public int getSoftOPCode() {
		// Constant soft OP code, independent of the block number.
		return 0x3B;
	}

}
