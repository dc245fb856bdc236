/*
 * Builds the anchor table of an export. For each output, ASi output and marker among the converted
 * blocks, it stores the program line of the block wired to that block's first input. The table is
 * an int array sized by the export references and filled in three passes over the same block list.
 */
package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;

public class CAnker extends ConvertToLgo {
	
	private String fKennung = "Anker";

	
	
	public CAnker() {
	}
	
	
	
	public CAnker(ConvertWiringDiagram cWD) {
		fCWD = cWD;
		fLgoArray = new int[ExportToSoft.getReferences().getAnkerElements()];
	}
	
	
	
	protected void createLgoAnker() {
		CBlock[] ankerBlocks = fCWD.getCBlocksForString(fKennung);
		int bereich = 0;
		// Start of each section in the table, in pass order: outputs, ASi outputs, markers.
		int[] startIndex = {ExportToSoft.getReferences().getFirstOutputIndex(), ExportToSoft.getReferences().getFirstAsiOutputIndex(), ExportToSoft.getReferences().getFirstMarkerIndex()};
		bereich = 0;
		
		for (int i = 0; i < ankerBlocks.length; i++) {
			if (ankerBlocks[i] instanceof COutputBlock) {
				int start = ankerBlocks[i].getNumber();
				// Block numbers count from 1, so output 1 with a section start of 0 lands in slot
				// 0.
				fLgoArray[start + startIndex[bereich] - 1] = getValueOfInConnector(ankerBlocks[i]);
			}
		}

		bereich = 1;
		for (int i = 0; i < ankerBlocks.length; i++) {
			if (ankerBlocks[i] instanceof CAsiOutputBlock) {
				int start = ankerBlocks[i].getNumber();
				fLgoArray[start + startIndex[bereich] - 1] = getValueOfInConnector(ankerBlocks[i]);
			}
		}

		bereich = 2;
		for (int i = 0; i < ankerBlocks.length; i++) {
			if (ankerBlocks[i] instanceof CMarkerBlock) {
				int start = ankerBlocks[i].getNumber();
				fLgoArray[start + startIndex[bereich] -1] = getValueOfInConnector(ankerBlocks[i]);
			}
		}
	}
	
	
	
	public int[] getCAnker() {
		// Each call refills the same array, so slots that no block matches keep their earlier
		// values.
		createLgoAnker();
		return fLgoArray;
	}
	
	
	
	public String getFilePartType() {
		return fKennung;
	}
	

	
	/**
	 * Returns 1 when the first input is unconnected and -1 when no converted block was made from
	 * the linked block. Otherwise it returns that block's program line; if several match, the last
	 * one wins.
	 */
	private int getValueOfInConnector(CBlock cBlock) {
		int value = -1;
		CBlock[] allBlocks = fCWD.getAllCBlocks();
		Block[] inConnBlocks = cBlock.getInConnectorBlocks();
		Block inConnBlock = inConnBlocks[0];
		if (inConnBlock == null) return 1;
		for (int d = 0; d < allBlocks.length; d++) {
			if (allBlocks[d].isCreatedWith(inConnBlock)) {
				value = allBlocks[d].getProgLineNumber();
			}
		}
		return value;
	}

	
	
	public String toString() {
		int[] prog = getCAnker();
		String back = fKennung + "in 0x";
		back = back + "\n";
		for (int d = 0; d < prog.length; d++) {
			back = back + "\t" + Integer.toHexString(prog[d]) + "\n";
		}
		return back;
	}

}
