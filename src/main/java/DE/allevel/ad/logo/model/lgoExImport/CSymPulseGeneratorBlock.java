/*
 * Maps a SymPulseGeneratorBlock into the LOGO data file via CSimpleFunctions, which reserves it a
 * program line and a parameter line and fills the latter from its timer time, time base and
 * protection setting.
 */
package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.block.SymPulseGeneratorBlock;

/**
 * A sym pulse generator block converted for the LOGO data file.
 *
 */

public class CSymPulseGeneratorBlock extends CSimpleFunctions {

    /**
     * Constructor
     */
    public CSymPulseGeneratorBlock() {
    	super();
    }
	public CSymPulseGeneratorBlock(SymPulseGeneratorBlock uebergabeBlock) {
		super(uebergabeBlock);
	}

	public CSymPulseGeneratorBlock(Block uebergabeBlock) {
		super(uebergabeBlock);
	}





    public boolean canCreateCBlock(Block block) {
        if (block instanceof SymPulseGeneratorBlock) {
            fNewBlock = block;
			return true;
        }

        return false;
    }


	/**
	 * Stores the block in fNewBlock on a match, since the parameter methods read the timer from
	 * that field.
	 */
	@Override
    public boolean canCreateParameters(Block block) {
        if (block instanceof SymPulseGeneratorBlock) {
            fNewBlock = block;
			return true;
        }

        return false;
    }

	@Override
    public int getComfortOPCode(Hardware hw, int blocknummer) {
		return 0x26;
	}

	@Override
    public int getSoftOPCode() {
		return 0x23;
	}

}
