package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;

public class CBaseFunctions extends CBlock {
	
	
	
	public CBaseFunctions() {
	}


	
	public CBaseFunctions(Block uebergabeBlock) {
		super(uebergabeBlock);
		setProgLineNumber();
	}


	
	public boolean getBlockType(String kennung) {
		String blockKennung = "Programm";
		if (kennung.equals(blockKennung)) {
			return true;
		}
		return false;
	}



	public Block[] getInConnectorBlocks() {
		InBlockConnector[] inConn = (fNewBlock.getInConnectors());
		Block[] owner = new Block[inConn.length];
		for (int i = 0; i < inConn.length; i++) {
			// CAnker treats a null entry here as an unconnected input.
			owner[i] = inConn[i].getLinkedBlock();
		}
		return owner;
	}


	
	public int getProgLineNumber() {
		// Gives the same value that setProgLineNumber assigns; for example, block 3 gives 67.
		return getBlockNumber() + 65 -1;
	}
	
	
	
	private void setProgLineNumber() {
		if (fProgZeile == -1) {
			fProgZeile = getBlockNumber() + 64; 
			fExport.getFreeProgNumber();
		}
	}

}
