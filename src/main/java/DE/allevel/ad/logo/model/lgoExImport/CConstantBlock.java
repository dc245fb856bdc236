/*
 * Base for the ASi block converters. It resolves the linked block on each input and uses the soft
 * opcode in place of a program line.
 */
package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;

public class CConstantBlock extends CBlock {
	
	
	public CConstantBlock() {
	}
	
	
	
	public CConstantBlock(Block uebergabeBlock) {
		super(uebergabeBlock);
	}

	
	
	protected int getAnkerLine() {
		return fAnkerZeile;
	}
	
	
	
	/**
	 * The kind reported here, "Nichts", differs from the kind accepted by getBlockType(String),
	 * "Anker".
	 */
	public String getBlockType() {
		return "Nichts";
	}



	public boolean getBlockType(String kennung) {
		String blockKennung = "Anker";
		if (kennung.equals(blockKennung)) {
			return true;
		}
		return false;
	}


	
	public Block[] getInConnectorBlocks() {
		InBlockConnector[] inConn = fNewBlock.getInConnectors();
		Block[] owner = new Block[inConn.length];
		for (int i = 0; i < inConn.length; i++) {
			owner[i] = inConn[i].getLinkedBlock();
		}
		return owner;
	}

	
	
	protected int getParaNumberLine() {
		return -1;
	}

	
	
	public int getProgLineNumber() {
		// Blocks that reference this one in the anchor table therefore store its soft opcode.
		return getSoftOPCode();
	}
	
	
	
	protected int getProgNumberLine() {
		return fProgZeile;
	}


	
	public int getSoftCodeWithPosition(int position) {
		// Positions 0 to 15 are valid; any other position throws ArrayIndexOutOfBoundsException.
		int[] opcodes = {0x08,0x09,0x0a,0x0b,0x33,0x34,0x35,0x36,0x37,0x38,0x39,0x3a,0x0e,0x0f,0x10,0x11};
		return opcodes[position];
	}
	
	
	
	private void setPositionNumber() {
	}
	
}
