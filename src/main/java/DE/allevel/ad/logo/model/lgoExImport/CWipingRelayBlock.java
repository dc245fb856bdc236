/*
 * Maps a WipingRelayBlock into the LOGO data file via CSimpleFunctions, so it takes a program line
 * and a parameter line holding its timer and protection values; this class only adds type checks
 * and fixed OP codes.
 */
package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.block.WipingRelayBlock;

/**
 * A wiping relay block converted for the LOGO data file.
 *
 */

public class CWipingRelayBlock extends CSimpleFunctions {

    /**
     * Constructor
     */
    public CWipingRelayBlock() {
    	super();
    }
	public CWipingRelayBlock(WipingRelayBlock uebergabeBlock) {
		super(uebergabeBlock);
	}

	public CWipingRelayBlock(Block uebergabeBlock) {
		super(uebergabeBlock);
	}





    public boolean canCreateCBlock(Block block) {
        if (block instanceof WipingRelayBlock) {
            fNewBlock = block;
			return true;
        }

        return false;
    }


	@Override
    public boolean canCreateParameters(Block block) {
        if (block instanceof WipingRelayBlock) {
            fNewBlock = block;
			return true;
        }

        return false;
    }

	@Override
    public int getComfortOPCode(Hardware hw, int blocknummer) {
		return 0x2A;
	}

	@Override
    public int getSoftOPCode() {
		// Becomes the first entry of its program field line, ahead of the remanence state.
		return 0x27;
	}

}
