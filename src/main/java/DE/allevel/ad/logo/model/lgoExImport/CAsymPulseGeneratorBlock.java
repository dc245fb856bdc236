/*
 * Converts an asymmetric pulse generator between the model and a parameter row. getParameters
 * writes the row into the shared fParaDataArray, and getParameters2 writes it into a new one-row
 * array. setParameters reads such a row back into the block's high and low timers and its
 * protection. A row holds a flag in slot 0, the pulse time as high and low values in slots 1 and
 * 2, a time base index in slot 3, protection in slot 4 and the pause time in slots 5 and 6.
 */
package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.AsymPulseGeneratorParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock;

public class CAsymPulseGeneratorBlock extends CSpecialFunctions {
	
	public CAsymPulseGeneratorBlock() {
	}
	
	

	public CAsymPulseGeneratorBlock(AsymPulseGeneratorBlock uebergabeBlock) {
		super(uebergabeBlock);
	}

	
	
	public CAsymPulseGeneratorBlock(Block uebergabeBlock) {
		super(uebergabeBlock);
	}

	
	
	public boolean canCreateCBlock(Block block) {
		if (block instanceof AsymPulseGeneratorBlock) {
			// Keeping the block here lets the parameter methods run on an instance built with the
			// no-argument constructor.
			fNewBlock = block;
			return true;
		}
		return false;
	}


	public boolean canCreateParameters(Block block) {
		if (block instanceof AsymPulseGeneratorBlock) {
			fNewBlock = block;
			return true;
		}
		return false;
	}



	/**
	 * Fixed code for every hardware and block number.
	 */
	public int getComfortOPCode(Hardware hw, int blocknummer) {
		return 0x2d;
	}
	
	
	
	public int[] getParameters() {
		AsymPulseGeneratorParameter asymPara = (AsymPulseGeneratorParameter) fNewBlock.getParameter();
		// Slot 0 is the flag that setParameters requires to be 0 before it applies a row.
		fParaDataArray[0] = 0;
		//HTimer
			//Impulsdauer
		TimeUnit timeUnitImpuls = asymPara.getHTimer().getParamTime();
		fParaDataArray[1] = timeUnitImpuls.getHighValue();
		fParaDataArray[2] = timeUnitImpuls.getLowValue(); 
			//Mode
		String timeBaseImpuls = timeUnitImpuls.getUnitKey();
		// The index of the matching unit key is the stored time base: 0 for seconds, 1 for
		// minutes, 2 for hours. An unknown key leaves the slot as it was.
		String[] timeArrayImpulse = {"dialog.timeParameter.seconds", "dialog.timeParameter.minutes","dialog.timeParameter.hours"};
		for (int i = 0; i < timeArrayImpulse.length; i++) {
			if (timeArrayImpulse[i].equals(timeBaseImpuls)) {
				fParaDataArray[3] = i;
			}
		}
			//Schutz
		boolean[] state = {true, false};
		boolean protection = asymPara.getProtection();
		// Protection is stored inverted: on is 0 and off is 1.
		if
			(protection)
		{
			fParaDataArray[4] = 0;
		}
		else
		{
			fParaDataArray[4] = 1;
		}
		
		//LTimer
			//Pausedauer
		TimeUnit timeUnitPause = asymPara.getLTimer().getParamTime();
		fParaDataArray[5] = timeUnitPause.getHighValue();
		fParaDataArray[6] = timeUnitPause.getLowValue();
			//Mode
		String timeBasePause = timeUnitPause.getUnitKey();
		String[] timeArrayPause = {"dialog.timeParameter.seconds", "dialog.timeParameter.minutes","dialog.timeParameter.hours"};
		for (int i = 0; i < timeArrayPause.length; i++) {
			if (timeArrayPause[i].equals(timeBasePause)) {
				fParaDataArray[3] = i;
			}
		}
		return fParaDataArray;
	}
	
	
	
	public int[][] getParameters2() {
		// The row length follows fParaDataArray, so that array needs at least seven slots. A unit
		// key that is not found leaves slot 3 at 0, which is read back as seconds.
		int[][] back = new int[1][fParaDataArray.length];
		AsymPulseGeneratorParameter asymPara = (AsymPulseGeneratorParameter) fNewBlock.getParameter();
		back[0][0] = 0;
		//HTimer
			//Impulsdauer
		TimeUnit timeUnitImpuls = asymPara.getHTimer().getParamTime();
		back[0][1] = timeUnitImpuls.getHighValue();
		back[0][2] = timeUnitImpuls.getLowValue(); 
			//Mode
		String timeBaseImpuls = timeUnitImpuls.getUnitKey();
		String[] timeArrayImpulse = {"dialog.timeParameter.seconds", "dialog.timeParameter.minutes","dialog.timeParameter.hours"};
		for (int i = 0; i < timeArrayImpulse.length; i++) {
			if (timeArrayImpulse[i].equals(timeBaseImpuls)) {
				back[0][3] = i;
			}
		}
			//Schutz
		boolean[] state = {true, false};
		boolean protection = asymPara.getProtection();
		if
			(protection)
		{
			back[0][4] = 0;
		}
		else
		{
			back[0][4] = 1;
		}
		
		//LTimer
			//Pausedauer
		TimeUnit timeUnitPause = asymPara.getLTimer().getParamTime();
		back[0][5] = timeUnitPause.getHighValue();
		back[0][6] = timeUnitPause.getLowValue();
			//Mode
		String timeBasePause = timeUnitPause.getUnitKey();
		String[] timeArrayPause = {"dialog.timeParameter.seconds", "dialog.timeParameter.minutes","dialog.timeParameter.hours"};
		for (int i = 0; i < timeArrayPause.length; i++) {
			if (timeArrayPause[i].equals(timeBasePause)) {
				back[0][3] = i;
			}
		}
		return back;
	}

	
	
	public int getSoftOPCode() {
		return 61;
	}
	
	


	public void setParameters(int startIndex, int[][] parameterArray) {
			int[] paraZeile = parameterArray[startIndex];
			// Rows with a nonzero flag are skipped, and the block keeps its current values.
			if (paraZeile[0] == 0) {
				String[] timeArray = { "dialog.timeParameter.seconds", "dialog.timeParameter.minutes", "dialog.timeParameter.hours"};
				// HTimer
				int impulseHigh = paraZeile[1];
				int impulseLow = paraZeile[2];
				int impulseTimeModus = paraZeile[3];
				// Schutz
				int protection = paraZeile[4];
				int pauseHigh = paraZeile[5];
				int pauseLow = paraZeile[6];
				// LTimer
				int pauseTimeModus = paraZeile[3];
				
				// A time base index outside 0 to 2 makes the timeArray lookup throw
				// ArrayIndexOutOfBoundsException.
				AsymPulseGeneratorParameter asymPara = (AsymPulseGeneratorParameter)fNewBlock.getParameter();
				//Impulsdauer
				asymPara.getHTimer().setParamTime(impulseHigh, impulseLow, timeArray[impulseTimeModus]);
				//Pausedauer
				asymPara.getLTimer().setParamTime(pauseHigh, pauseLow, timeArray[pauseTimeModus]);
				// Schutz
				setProtection(asymPara, protection);
			}
	}

}
