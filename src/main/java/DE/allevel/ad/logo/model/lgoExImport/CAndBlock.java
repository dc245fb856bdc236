/*
 * Converts an AND block for export. It accepts only AndBlock instances and returns fixed opcodes,
 * and CBaseFunctions assigns the program line.
 */
package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.block.AndBlock;

public class CAndBlock extends CBaseFunctions {

	public CAndBlock() {
	}

	
	
	public CAndBlock(AndBlock uebergabeBlock) {
		super(uebergabeBlock);
	}

	
	
	public CAndBlock(Block uebergabeBlock) {
		super(uebergabeBlock);
	}

	
	
	public boolean canCreateCBlock(Block block) {
		if (block instanceof AndBlock) {
			return true;
		}
		return false;
	}

	
	
	/**
	 * Fixed code; the hardware and block number are ignored.
	 */
	public int getComfortOPCode(Hardware hw, int blocknummer) {
		return 0x01;
	}

	
	
	public int getSoftOPCode() {
		return 20;
	}

}
