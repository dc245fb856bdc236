package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.block.XorBlock;

/**
 * An X-or block converted for the LOGO data file.
 *
 */

public class CXorBlock extends CBaseFunctions {

    /**
     * Constructor
     */

    public CXorBlock() {
    	super();
    }
	public CXorBlock(XorBlock uebergabeBlock) {
		super(uebergabeBlock);
	}

	public CXorBlock(Block uebergabeBlock) {
		super(uebergabeBlock);
	}

    /**
     * Returns <code>true</code> if the block could be converted as a LOGO <code>CBlock</code>.
     *
     * @param block the wiring diagram block which should be converted
     * @return the flag <code>true</code>, if the block could be converted,
     *          otherwise <code>false</code>
     */

    public boolean canCreateCBlock(Block block) {
        // Only checks the type. Unlike the timer converters, a match does not set fNewBlock.
        if (block instanceof XorBlock)
            return true;

        return false;
    }


    /**
     * Returns the comfort OP code of the block.
     *
     * @param hw actual Hardware
     * @param blocknummer of the block in the data file
     * @return the invariable LOGO comfort OP code concerning this block class
     */

	@Override
    public int getComfortOPCode(Hardware hw, int blocknummer) {
		// Fixed code. The hw and blocknummer arguments do not affect it.
		return 0x06;
	}

    /**
     * Returns the SoftOp-Code of the block.
     *
     * @return the LOGO Software OPCODE for this element
     */

	@Override
    public int getSoftOPCode() {
		// Fixed soft code, the same for every XOR block.
		return 0x19;
	}
}
