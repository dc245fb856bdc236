package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ProtectionParameter;
import DE.allevel.ad.logo.model.TimeParameterInterface;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;

/**
 * Used to convert timer blocks with a time parameter and
 * a protection setting from wiring diagram to LOGO.
 *
 */

public class CSimpleFunctions extends CSpecialFunctions {

    /**
     * Constructor
     */

    public CSimpleFunctions() {
    	super();
    }

	public CSimpleFunctions(Block uebergabeBlock) {
		super(uebergabeBlock);
	}

	/**
	 * Returns the LOGO parameter part of block as an
	 * <code>int[]</code> array.
	 *
	 * @return the LOGO parameter data as an int[] array
	 */
	@Override
	public int[] getParameters() {
		// The parameter must implement both TimeParameterInterface and ProtectionParameter,
		// otherwise the casts throw ClassCastException.
		BlockParameter blockParameter = fNewBlock.getParameter();
		TimeParameterInterface paraObjekt = (TimeParameterInterface)blockParameter;
		Timer timer = paraObjekt.getTimer();
		TimeUnit timeUnit = timer.getParamTime();

		// Layout: [0] 0, [1] high value, [2] low value, [3] time base index, [4] protection.
		// Entries 5 to 7 are not written.
		fParaDataArray[0] = 0;
		fParaDataArray[1] = timeUnit.getHighValue();
		fParaDataArray[2] = timeUnit.getLowValue();

		String timeBase = timeUnit.getUnitKey();
		String [] timeArray = {"dialog.timeParameter.seconds"
					, "dialog.timeParameter.minutes"
					, "dialog.timeParameter.hours"};
		// Seconds give 0, minutes 1 and hours 2. An unknown key leaves [3] at its value from an
		// earlier call, because fParaDataArray is reused.
		for (int i = 0; i < timeArray.length; i++) {
			if (timeArray[i].equals(timeBase))
				fParaDataArray[3] = i;
		}

		ProtectionParameter pP = (ProtectionParameter)paraObjekt;
		boolean[] state = {true,false};
		boolean protection = pP.getProtection();
		// Protection true is written as 0 and false as 1, the mapping setParameters reads back.
		if (protection) {
			fParaDataArray[4] = 0;
		} else {
			fParaDataArray[4] = 1;
		}

		return fParaDataArray;
	}



    /**
     * Returns the LOGO parameter part of block as an
     * <code>int[][]</code> array.
     *
     * @return the LOGO parameter data as an int[][] array
      */

    @Override
	public int[][] getParameters2() {
    	// Row width is 8 from fParaDataArray. Entries 5 to 7 stay 0, and an unknown time unit
    	// leaves [3] at 0.
    	int[][] back = new int[1][fParaDataArray.length];
		BlockParameter blockParameter = fNewBlock.getParameter();
		TimeParameterInterface paraObjekt = (TimeParameterInterface)blockParameter;
		Timer timer = paraObjekt.getTimer();
		TimeUnit timeUnit = timer.getParamTime();

		back[0][0] = 0;
		back[0][1] = timeUnit.getHighValue();
		back[0][2] = timeUnit.getLowValue();

		String timeBase = timeUnit.getUnitKey();
		String [] timeArray = {"dialog.timeParameter.seconds"
							  , "dialog.timeParameter.minutes"
							  , "dialog.timeParameter.hours"};
		for (int i = 0; i < timeArray.length; i++) {
			if (timeArray[i].equals(timeBase))
				back[0][3] = i;
		}

		ProtectionParameter pP = (ProtectionParameter)paraObjekt;
		boolean[] state = {true,false};
		boolean protection = pP.getProtection();
		if (protection) {
			back[0][4] = 0;
		} else {
			back[0][4] = 1;
		}

    	return back;
    }



    /**
     * Returns the program field line number of this element.
     *
     * @return the program field line number of this element
     */

    @Override
	public int getProgLineNumber() {
		// Returns the stored line from setLineNumbers instead of recomputing it.
		return fProgZeile;
	}



	/**
	 * Sets the parameter data of the block
	 * transferred as an <code>int[]</code> array from
	 * a <code>CBlock</code> array.
	 *
	 * @param startIndex the relation dependent line number start
	 * @param parameterArray the parameter array of the LOGO <code>CBlock</code> elements
	*/

	@Override
	public void setParameters(int startIndex, int[][] parameterArray) {
		int[] paraZeile;
		int high, low;
		int timeModus, protection;

		paraZeile = parameterArray[startIndex];

		// Only rows starting with 0 are applied; other rows leave the block unchanged.
		if (paraZeile[0] == 0 ) {
			high = paraZeile[1];
			low = paraZeile[2];
			timeModus = paraZeile[3];
			protection = paraZeile[4];

			BlockParameter blockParameter = fNewBlock.getParameter();
			TimeParameterInterface paraObjekt = (TimeParameterInterface)blockParameter;
			Timer timer = paraObjekt.getTimer();
			// hier die Zeitbasis erkennen und in <String> timeBase umsetzen
			// Ablage der Zeitbasis in paraZeile[3]
			String [] timeArray = {"dialog.timeParameter.seconds"
								  , "dialog.timeParameter.minutes"
								  , "dialog.timeParameter.hours"};
			// timeModus must be 0 to 2, otherwise the index throws.
			timer.setParamTime(high,low,timeArray[timeModus]);

			ProtectionParameter pP = (ProtectionParameter)paraObjekt;
			boolean[] state = {true,false};
			// 0 means protected and 1 not protected. Any other value throws.
			pP.setProtection(state[protection]);
		}
	}
}
