/*
 * Maps a pulse relay block into the LOGO data file via CRemOnly: it gets a program line and a
 * remanence state but no parameter line, and supplies its type check and fixed OP codes.
 */
package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.block.PulseRelayBlock;

/**
 * A pulse relay block converted for the LOGO data file.
 *
 */

public class CPulseRelayBlock extends CRemOnly {

    /**
     * Constructor
     */
    public CPulseRelayBlock() {
    	super();
    }
	public CPulseRelayBlock(PulseRelayBlock uebergabeBlock) {
		super(uebergabeBlock);
	}

	public CPulseRelayBlock(Block uebergabeBlock) {
		super(uebergabeBlock);
	}





	public boolean canCreateCBlock(Block block) {
        if (block instanceof PulseRelayBlock) {
            fNewBlock = block;
			return true;
        }

        return false;
    }

	@Override
    public int getComfortOPCode(Hardware hw, int blocknummer) {
		return 0x23;
	}

	@Override
    public int getSoftOPCode() {
		// Written as the first value of its program field line.
		return 0x20;
	}

}
