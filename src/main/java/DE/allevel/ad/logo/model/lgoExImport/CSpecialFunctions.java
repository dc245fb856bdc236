package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ProtectionParameter;

/**
 * CBlocks converted for the LOGO data file which use a program line
 * and a parameter field line.
 * Could be given several parameters of his parent <code>CBlock</code>.
 */

public class CSpecialFunctions extends CBlock {

    /**
     * Parameter data field for attributes of wiring diagram objeckt
     */
    protected int[] fParaDataArray = new int[8];

    /**
     * Constructor
     */

    public CSpecialFunctions() {
    	super();
    }
    public CSpecialFunctions(Block uebergabeBlock) {
		super(uebergabeBlock);
		// Called from the constructor, so subclass overrides run before the subclass's own field
		// initializers.
		setLineNumbers();
	}


    /**
     * Returns <code>true</code> if the block is a block
     * all CBlocks which want to use this method.
     *
     * @param block the wiring diagram block which should a parameter per CBlock got
     * @return the flag <code>true</code>, if the block is correct block,
     *          otherwise <code>false</code>
     */


    public boolean canCreateParameters(Block block) {
        // Default is no parameter conversion. Subclasses return true for their own block type.
        return false;
    }

    /**
     * Returns the signal word for this element.
     *
     * @return the signal word for this element
     */

    @Override
	public String getBlockType() {
    	return "Parameter";
    }



    /**
     * Returns <code>true</code> if this CBlock has kennung
     * for parameter or Programm.
     *
     * @param kennung the signal word that will test for
     * @return <code>true</code> when the kennung string
     *         fits with the page type, otherwise <code>false</code>
     */

    @Override
	public boolean getBlockType (String kennung) {
    	String blockKennung = "Parameter";
    	String blockKennung2 = "Programm";
    	// kennung must not be null. Such blocks appear in both the parameter and the program
    	// field.
    	if (kennung.equals(blockKennung) || kennung.equals(blockKennung2))
    		return true;
    	else
    		return false;
    }



    /**
     * Returns the converted block.
     *
     * @return the converted block
     */

	public Block getCreatedBlock() {
    	return fNewBlock;
    }

	@Override
	public Block[] getInConnectorBlocks() {
        InBlockConnector[] inConn = fNewBlock.getInConnectors();
        Block[] owner = new Block[inConn.length];
        int anzahl = 0;

        for (int i = 0; i < inConn.length; i++) {
            // Parameter connectors are left out. An unlinked regular connector still counts and
            // yields a null entry, which CProgramm writes as 1.
            if (!(inConn[i] instanceof ParameterInBlockConnector)) {
                owner[i] = inConn[i].getLinkedBlock();
                anzahl++;
            }
        }

        Block[] back = new Block[anzahl];
        for (int i = 0; i < anzahl; i++) {
        	back[i] = owner[i];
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
		// Block number + 64, e.g. block 1 gives line 65, matching the value setLineNumbers
		// assigns.
		return this.getBlockNumber() + 65 - 1;
	}



    /**
     * Returns the messages of the internal remanence attributes.
     * Remanence values will be displayed in a data structure
     * (available in the data file) on the LOGO software side.
     * Such element with remanence containing data block
     * will be created if the block got remanence data.
     * This could only happen for LOGO Basic using.
     *
     * @return message whether the block has remanence data (room)
     */

    @Override
    public int getRemanenceState() {
		Hardware hardware = this.getSourceBlock().getWiringDiagram().getHardware();

		// 1 only on "Basic0" with a parameter that reports remanence available. Otherwise 0,
		// including a null parameter.
		if (hardware.getName().equals("Basic0")) {
			BlockParameter pa = this.getSourceBlock().getParameter();
			if (pa != null) {
				if (pa.getRemanenceAvailable()) {
					return 1;
				}
			}
		}
		return 0;
    }

    /**
     * Returns the usage state of the parameter data number;
     * return always 1.
     *
     * @return Message if parameter field will be used
     */

    @Override
    public int getUsedParaLine() {
    	return 1;
    }



    /**
     * Sets the program and parameter line numbers for
     * the program field and parameter field.
     */

    protected void setLineNumbers() {
		// -1 marks a parameter line not yet assigned; it is then taken from the next free
		// parameter number.
		fParaZeilen = new int[1];
		fParaZeilen[0] = -1;

		// Assigned only while still -1, as block number + 64.
		if (fProgZeile == -1) {
			fExport.getFreeProgNumber();
			fProgZeile = this.getBlockNumber() + 64;
		}
		if (fParaZeilen[0] == -1) {
    		fParaZeilen[0] = fExport.getFreeParaNumber();
    	}
    }


    /**
	 * Doesn't set parameters in CSpecial Blocks.
	 *
	 * @param startIndex the relation dependent line number start
	 * @param parameterArray the parameter element as an <code>int[][]</code>
	*/
	@Override
	public void setParameters(int startIndex, int[][] parameterArray) {
	}

	/**
	 * Sets the protection data of the block
	 * with an <code>int</code> value.
	 *
	 * @param para the parameter element of the <code>Block<code>
	 * @param state the <code>int</code> value
	*/
	protected void setProtection(BlockParameter para, int state) {
		// Non-protection parameters are ignored. State 0 sets true and 1 sets false; other values
		// throw.
		if (para instanceof ProtectionParameter) {
			ProtectionParameter pP = (ProtectionParameter)para;
			boolean[] stateBool = {true,false};
			pP.setProtection(stateBool[state]);
		}
	}
}
