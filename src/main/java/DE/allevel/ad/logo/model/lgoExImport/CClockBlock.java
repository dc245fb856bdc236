/*
 * Converts a clock block with three cams to and from three parameter rows. getParameters2 writes
 * one row per cam: flag 0, soft mode, on time high and low, then off time high and low.
 * setParameters reads the three rows starting at startIndex and applies each row whose flag is 0.
 * A soft mode of 100 or above carries the offset for no protection.
 */
package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CamParameter;
import DE.allevel.ad.logo.model.ClockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Mode;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.block.ClockBlock;

public class CClockBlock extends CSpecialFunctions {
	
	
	public CClockBlock() {
	}
	
	

	public CClockBlock(ClockBlock uebergabeBlock) {
		super(uebergabeBlock);
	}

	
	
	public CClockBlock(Block uebergabeBlock) {
		super(uebergabeBlock);
	}

	
	
	public boolean canCreateCBlock(Block block) {
		if (block instanceof ClockBlock) {
			fNewBlock = block;
			return true;
		}
		return false;
	}


	public boolean canCreateParameters(Block block) {
		if (block instanceof ClockBlock) {
			fNewBlock = block;
			return true;
		}
		return false;
	}



	public int getComfortOPCode(Hardware hw, int blocknummer) {
		return 0x24;
	}
	
	
	// Maps a soft mode (with or without the +100 protection offset) to the comfort mode index
	private int getModeIndex(int mode) {
		int back = 0;
		// Example: 103 becomes 3 and then comfort index 2. Both 0 and 100 map to 6, and values
		// above 6 stay as they are.
		if (mode >= 100) mode = mode - 100;
		if (mode == 0) return 6;
		else if (mode <=6 ) return mode -1;
		else if (mode > 6) return mode;
		return 0;
	}
	
	
	
	public int[][] getParameters2() {
	// Rows take their length from fParaDataArray, which needs at least six slots.
	int[][] back = new int[3][fParaDataArray.length];
		ClockParameter clockPara = null;
		CamParameter cam = null;
		for (int camCounter = 0; camCounter < 3; camCounter++) {
			clockPara = (ClockParameter) fNewBlock.getParameter();
			cam = clockPara.getCam(camCounter);
			//Schutz und Alarm
			back[camCounter][0] = 0;
			//Modus
			boolean pState = cam.getProtection();
			int modeIndex = cam.getLogoMode();
			back[camCounter][1] = this.getSoftMode(modeIndex, pState);
				
			// An inactive time is written as 30 in both its high and its low slot.
			if (cam.getOnTime().isInactive()) {
				back[camCounter][2] = 30;
				back[camCounter][3] = 30;
			} else {
				TimeUnit timeObjektOn = cam.getOnTime();
				back[camCounter][2] = timeObjektOn.getHighValue();
				back[camCounter][3] = timeObjektOn.getLowValue();
			}
			if (cam.getOffTime().isInactive()) {
				back[camCounter][4] = 30;
				back[camCounter][5] = 30;
			} else {
				TimeUnit timeObjektOff = cam.getOffTime();
				back[camCounter][4] = timeObjektOff.getHighValue();
				back[camCounter][5] = timeObjektOff.getLowValue();
			}
		}
		return back;
	}

	
	
	private boolean getProtection(int mode) {
		// A mode below 100 has no protection offset, so protection is on.
		if (mode < 100) return true;
		return false;
	}
	
	
	
	protected int getSoftMode(int comfortModeIndex, boolean pState) {
		int[] softModesAndProtection = {101,102,103,104,105,106,100,107,108,109,110};
		int[] softModesWithoutProtection = {1,2,3,4,5,6,0,7,8,9,10};
		CamParameter cam = new CamParameter();
		Mode[] availableModes = cam.getAvailableModes();
		// The position of the matching mode in the model's mode list picks the table entry.
		// Positions past the table fall back to 6, and no match gives mode 0. Example: a match at
		// position 2 gives 103 without protection and 3 with it.
		for (int index = 0; index < availableModes.length; index++) {
			if (availableModes[index].getLogoMode() == comfortModeIndex) {
				if (!pState) {
					if (index > softModesAndProtection.length -1) {
						index = 6;
					}
					return softModesAndProtection[index];
				} else {
					if (index > softModesWithoutProtection.length -1) {
						index = 6;
					}
					return softModesWithoutProtection[index];
				}
			}
		}
		return softModesWithoutProtection[6];
	}
	
	
	public int getSoftOPCode() {
		return 34;
	}
	
	
	
	public int getUsedParaLine() {
		return 3;
	}

	
	
	/**
	 * Reserves three parameter lines from the export, one per cam. The program line is 64 plus the
	 * block number; the result of getFreeProgNumber is not used.
	 */
	protected void setLineNumbers() {
		fParaZeilen = new int[3];
		fParaZeilen[0] = -1;
		fParaZeilen[1] = -1;
		fParaZeilen[2] = -1;
		if (fProgZeile == -1) {
			fExport.getFreeProgNumber();
			fProgZeile = getBlockNumber() + 64;
		}
		if (fParaZeilen[0] == -1) {
			fParaZeilen[0] = fExport.getFreeParaNumber();
			fParaZeilen[1] = fExport.getFreeParaNumber();
			fParaZeilen[2] = fExport.getFreeParaNumber();
		}
	}
	

	public void setParameters(int startIndex, int[][] parameterArray) {
		ClockParameter clockPara = null;
		CamParameter cam = null;
		for (int camCounter = 0; camCounter < 3; camCounter++) {
			int[] paraZeile = parameterArray[startIndex + camCounter];
			if (paraZeile[0] == 0) {
				int mode = paraZeile[1];
				int onHigh  = paraZeile[2];
				int onLow = paraZeile[3];
				int offHigh = paraZeile[4];
				int offLow = paraZeile[5];
				clockPara = (ClockParameter) fNewBlock.getParameter();
				cam = clockPara.getCam(camCounter);
				cam.setMode(getModeIndex(mode));
				// A high value of 30 marks the time inactive, matching the encoding in
				// getParameters2; the low value is then ignored.
				if (onHigh == 30) {
					cam.getOnTime().setInactive(true);
				} else {
					cam.getOnTime().setInactive(false);
					TimeUnit timeObjekt = cam.getOnTime();
					timeObjekt.setTime(onHigh, onLow);
				}
				if (offHigh  == 30) {
					cam.getOffTime().setInactive(true);
				} else {
					cam.getOffTime().setInactive(false);
					TimeUnit timeObjekt = cam.getOffTime();
					timeObjekt.setTime(offHigh, offLow); }
				
				cam.setProtection(getProtection(mode));
			}
		}
	}

}
