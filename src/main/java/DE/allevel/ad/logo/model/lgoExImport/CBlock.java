/*
 * Base of the export converters. It wraps one model block and supplies defaults for subclasses to
 * override: -1 means no opcode or line, and null means no parameters or inputs. The export object
 * comes from ExportToSoft.getReferences() in the wrapping constructor or from addExportObjekt.
 */
package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Remanence;

public class CBlock {
	
	protected Block fNewBlock = null;
	
	/**
	 * Program line; stays -1 until a subclass assigns one.
	 */
	protected int fProgZeile = -1;
	
	protected int[] fParaZeilen = null;
	
	protected int fAnkerZeile = -1;
	
	protected ExportToSoft fExport = null;
	
	public CBlock() {}
	

	public CBlock(Block uebergabeBlock) {
		fNewBlock = uebergabeBlock;
		fExport = ExportToSoft.getReferences();
	}


	public void addExportObjekt(ExportToSoft export) {
		fExport = export;
	}


	public int getBlockNumber() {
		return fNewBlock.getNumber();
	}


	public String getBlockType() {
		return "Programm";
	}


	public boolean getBlockType(String kennung) {
		return false;
	}


	public int getComfortOPCode(Hardware hw, int blocknummer) {
		return 0xfc;
	}



	public Block[] getInConnectorBlocks() {
		return null;
	}


	public int getNumber() {
		// Uses the block's number type; the ASi subclasses override this to return the block
		// number.
		return fNewBlock.getNumberType();
	}



	public int[] getParaLineNumber() {
		return fParaZeilen;
	}


	public int[] getParameters() {
		int[] leerePara = null;
		return leerePara;
	}
	
	
	public int[][] getParameters2() {
		int[][] leerePara = null;
		return leerePara;
	}



	public int getProgLineNumber() {
		return -1;
	}



	public boolean getRemanenceAvailable() {
		return fNewBlock.getParameter().getRemanenceAvailable();
	}



	public Remanence getRemanenceObject() {
		return fNewBlock.getParameter().getRemanenceObject();
	}





	public int getRemanenceState() {
		return 0;
	}


	
	public int getSoftOPCode() {
		return -1;
	}


	public Block getSourceBlock() {
		return fNewBlock;
	}



	public int getUsedParaLine() {
		return 0;
	}



	/**
	 * Compares by reference, so only the exact block instance this converter wraps matches.
	 */
	public boolean isCreatedWith(Block sourceBlock) {
		if (fNewBlock == sourceBlock) {
			return true;
		}
		return false;
	}



	/**
	 * Works for subclasses with a single fixed soft opcode; the ASi blocks override it to accept a
	 * range.
	 */
	public boolean isRightSoftCode(int softCode) {
		int ownSoft = this.getSoftOPCode();
		if (ownSoft == softCode) {
			return true;
		}
		return false;
	}



	public void setBlock(Block newBlock) {
		fNewBlock = newBlock;
	}



	public void setParameters(int startIndex, int[][] parameterArray) {
	}



	public String toString() {
		String back2 = "";
		if (fNewBlock != null) {
			String zwischen = fNewBlock.toString();
			back2 = back2 + "C" + zwischen;
		} else {
			// Returns null rather than text when no block is wrapped.
			back2 = null;
		}
		return back2;
	}

}
