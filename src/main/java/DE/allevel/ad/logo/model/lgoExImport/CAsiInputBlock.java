/*
 * Converts an ASi input block, whose soft opcode and program line both equal 46 plus its number.
 */
package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.block.AsiInputBlock;

public class CAsiInputBlock extends CConstantBlock {
	
	
	public CAsiInputBlock() {
	}

	
	
	public CAsiInputBlock(AsiInputBlock uebergabeBlock) {
		super(uebergabeBlock);
	}

	
	
	public CAsiInputBlock(Block uebergabeBlock) {
		super(uebergabeBlock);
	}

	
	
	public boolean canCreateCBlock(Block block) {
		if (block instanceof AsiInputBlock) {
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * Answers only to the kind "Nichts", not to the "Anker" check it would inherit.
	 */
	public boolean getBlockType(String kennung) {
		String blockKennung = "Nichts";
		if (kennung.equals(blockKennung)) {
			return true;
		}
		return false;
	}

	
	
	public int getComfortOPCode(Hardware hw, int blocknummer) {
		return 0xd4+blocknummer;
	}

	
	
	public int getNumber() {
		return ((AsiInputBlock)fNewBlock).getNumber();
	}



	@Override
	public int getProgLineNumber() {
		// An anchor that references this input stores its soft opcode; for example, input 2 gives
		// 48.
		return getSoftOPCode();
	}



	public int getSoftOPCode() {
		return 46+fNewBlock.getNumber();
	}

	
	
	public boolean isRightSoftCode(int softCode) {
		// Accepts 47 to 50, that is input numbers 1 to 4.
		if (softCode > 46 && softCode < 51) {
			return true;
		}
		return false;
	}

}
