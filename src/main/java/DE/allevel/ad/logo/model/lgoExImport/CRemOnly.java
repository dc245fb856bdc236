package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;

/**
 * CBlock converted for the LOGO data file which reserves
 * no parameter field line and only reports a remanence state.
 */

public class CRemOnly extends CSpecialFunctions {

    /**
     * Constructor
     */

    public CRemOnly() {
    	super();
    }

    public CRemOnly(Block uebergabeBlock) {
        super(uebergabeBlock);
    }

    /**
     * Returns the signal word responds to this file content part
     * as a <code>String</code>.
     *
     * @return the signal word
     */

    @Override
	public String getBlockType() {
    	// Reports only "Programm", so the block gets a program line but no parameter line.
    	return "Programm";
    }



    /**
     * Returns <code>true</code> if the signal word
     * corresponds to the block, otherwise <code>false</code>.
     *
     * @param kennung the signal word
     * @return the flag <code>true</code>, if the signal word
     *          corresponds to the block, otherwise <code>false</code>
     */

    @Override
	public boolean getBlockType(String kennung) {
    	String blockKennung = "Programm";
    	// kennung must not be null.
    	if (kennung.equals(blockKennung))
    		return true;
    	else
    		return false;
    }


    /**
     * Returns 1 on "Basic0" hardware, otherwise 0.
     *
     * @return the remanence state
     */

    @Override
	public int getRemanenceState() {
		Hardware hardware = this.getSourceBlock().getWiringDiagram().getHardware();

		// Returns 1 on "Basic0" whatever the parameters are. The parent also requires remanence to
		// be available.
		if (hardware.getName().equals("Basic0")) {
			return 1;
		} else {
			return 0;
		}
    }



    /**
     * Sets the program line number for the program field;
     * no parameter line is reserved.
     */

    @Override
	protected void setLineNumbers() {
		// The single slot stays 0 and no parameter line is reserved, unlike the parent.
		fParaZeilen = new int[1];

		// Assigned only while still -1, as block number + 64, e.g. block 3 gives 67. Repeated
		// calls keep the first value.
		if (fProgZeile == -1) {
			fExport.getFreeProgNumber();
			fProgZeile = this.getBlockNumber() + 64;
		}
    }


}
