/*
 * Maps a retentive on delay block into the LOGO data file via CSimpleFunctions, which writes its
 * timer as a parameter row of zero, high and low time values, a time base index and a protection
 * flag, and reads such a row back.
 */
package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.block.RetentiveOnDelayBlock;

/**
 * A retentive on delay block converted for the LOGO data file.
 *
 */

public class CRetentiveOnDelayBlock extends CSimpleFunctions {

    /**
     * Constructor
     */
    public CRetentiveOnDelayBlock() {
    	super();
    }
	public CRetentiveOnDelayBlock(RetentiveOnDelayBlock uebergabeBlock) {
		super(uebergabeBlock);
	}

	public CRetentiveOnDelayBlock(Block uebergabeBlock) {
		super(uebergabeBlock);
	}





    public boolean canCreateCBlock(Block block) {
        if (block instanceof RetentiveOnDelayBlock) {
            fNewBlock = block;
			return true;
        }

        return false;
    }


	@Override
    public boolean canCreateParameters(Block block) {
        if (block instanceof RetentiveOnDelayBlock) {
            fNewBlock = block;
			return true;
        }

        return false;
    }

	@Override
    public int getComfortOPCode(Hardware hw, int blocknummer) {
		// Constant: neither the hardware nor the block number changes it.
		return 0x27;
	}

	@Override
    public int getSoftOPCode() {
		return 0x24;
	}

}
