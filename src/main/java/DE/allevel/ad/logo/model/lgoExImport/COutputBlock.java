package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.block.OutputBlock;

/**
 * Converts output blocks. The comfort OP code depends on the block number and the soft OP code on
 * the output number, split into two ranges.
 */
public class COutputBlock extends CConstantBlock {

	public COutputBlock() {
		super();
	}

	public COutputBlock(OutputBlock uebergabeBlock) {
		super(uebergabeBlock);
	}

	public COutputBlock(Block uebergabeBlock) {
		super(uebergabeBlock);
	}

	/**
	 * Only checks the type. Unlike the timer converters, a match does not set fNewBlock.
	 */
	public boolean canCreateCBlock(Block block) {
		if (block instanceof OutputBlock)
			return true;

		return false;
	}

	@Override
	public String getBlockType() {
		return "Anker";
	}

	@Override
    public int getComfortOPCode(Hardware hw, int blocknummer) {
		// Offset by the block number, e.g. blocknummer 2 gives 0xDA.
		return 0xD8 + blocknummer;
	}

	@Override
    public int getNumber() {
    	return fNewBlock.getNumber();
	}

	@Override
    public int getSoftOPCode() {
		int outputNumber = fNewBlock.getNumber();
    	// Outputs 1 to 4 map to 0x08 to 0x0B, and outputs 5 to 8 map to 0x33 to 0x36, e.g. output
    	// 5 gives 0x2E + 5 = 0x33.
    	if (outputNumber > 4) {
    		return 0x2E + outputNumber;
    	}
		return 0x07 + outputNumber;
	}

	/**
	 * Returns true if this value is a right value for an output,
	 * otherwise false.
	 *
	 * @param softCode  the value which should be controlled
	 * @return  true corresponding to the right value,
	 *          otherwise false
	 */

	@Override
	public boolean isRightSoftCode(int softCode) {
		// Accepts exactly the two ranges getSoftOPCode produces for outputs 1 to 4 and 5 to 8.
		if (softCode > 0x07 && softCode < 0x0C)
			return true;
		if (softCode > 0x32 && softCode < 0x37)
			return true;

		return false;
	}

}
