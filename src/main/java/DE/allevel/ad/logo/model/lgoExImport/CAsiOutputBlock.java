/*
 * Converts an ASi output block. Its soft opcode is 54 plus its number, and its comfort opcode is
 * 0xec plus the given block number.
 */
package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.block.AsiOutputBlock;

public class CAsiOutputBlock extends CConstantBlock {

	public CAsiOutputBlock() {
	}

	
	
	public CAsiOutputBlock(AsiOutputBlock uebergabeBlock) {
		super(uebergabeBlock);
	}

	
	
	public CAsiOutputBlock(Block uebergabeBlock) {
		super(uebergabeBlock);
	}

	
	
	public boolean canCreateCBlock(Block block) {
		if (block instanceof AsiOutputBlock) {
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * Reports the kind "Anker", the same kind the inherited getBlockType(String) accepts.
	 */
	public String getBlockType() {
		return "Anker";
	}

	

	@Override
	public int getComfortOPCode(Hardware hw, int blocknummer) {
		return 0xec + blocknummer;
	}
	
	
	
	public int getNumber() {
		return ((AsiOutputBlock)fNewBlock).getNumber();
	}

	
	
	@Override
	public int getSoftOPCode() {
		return 54 + fNewBlock.getNumber();
	}
	
	
	
	public boolean isRightSoftCode(int softCode) {
		// Accepts 55 to 58, which match output numbers 1 to 4 under getSoftOPCode.
		if (softCode > 54 && softCode < 59) {
			return true;
		}
		return false;
	}


}
