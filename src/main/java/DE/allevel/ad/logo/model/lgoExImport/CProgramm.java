package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;

/**
 * A program field part within a LOGO DAT file content.
 * It could be converted to a LOGO byte array.
 */

public class CProgramm extends ConvertToLgo {

    /**
     * The signal word for this element (part of file).
     */

    private String fKennung = "Programm";

    /**
     * Program line count of the last build; getCProgramm2 uses it as its row count.
     */
    private int fProgZeilen = 0;


    /**
     * Constructor.
     */
    public CProgramm() {
    	super();
    }

    /**
     * Constructor.
     *
     * @param cWD
     */
    public CProgramm(ConvertWiringDiagram cWD) {
    	fCWD = cWD;
    	fLgoArray = new int[ExportToSoft.getReferences().getProgrammElements()];
    	// Six entries per block number up to the last block, e.g. last block 10 gives 60 elements.
    	fLgoArray = new int[fCWD.getLastBlockNumber() * 6];
    }



    /**
     * Creates a one dimensional LOGO byte array from the block wiring diagram.
     * Calls for every used block the appropriate LOGO conversion object and concatenate
     * the produced program data.
     * Needed elements before the <code>CBlock[]</code> array are calculate by the block wiring diagram.
     */

    protected void createLgoProgramm() {
        // Unlike CParameter there is no null check, so the wiring diagram must return an array,
        // possibly empty.
        CBlock[] programBlocks = fCWD.getCBlocksForString(fKennung);
    	int lgoArrayIndex = 0;
        int zeilen = 0;
        zeilen = programBlocks.length;
        fProgZeilen = zeilen;
        if ( zeilen != 0 ) {
        	// Rows are indexed by block number - 1, so block numbers must lie in 1 to
        	// getLastBlockNumber(). Numbers without a block keep a row of zeros.
        	int progTeil2Dim[][] = new int[fCWD.getLastBlockNumber()][this.getCompleteProgLine(programBlocks[0]).length];
        	for (int i = 0; i < fProgZeilen; i++) {
        		int[] zwischenSpeicher = getCompleteProgLine(programBlocks[i]);
        		progTeil2Dim[programBlocks[i].getBlockNumber()-1] = zwischenSpeicher;
        	}
        	// jetzt den 2dimensionalen Array eineindimensional auslesen und in
        	// Dateigröße ausgeben, Simulation der Ausgabe in der Datei
        	for (int d = 0; d < progTeil2Dim.length; d++) {
        		for (int i = 0; i < progTeil2Dim[0].length; i++) {
        			// Row d, column i goes to index d * 6 + i, e.g. row 2, column 3 goes to 15.
        			fLgoArray[i + progTeil2Dim[0].length * d] = progTeil2Dim[d][i];
        		}
        	}
        }
    }



    /**
     * Returns a block program line as a part of the LOGO
     * program field.
     * Calls every connected block for converting to the LOGO block attributes.
     *
     * @param  sourceBlock  the needed block from the block wiring diagram
     * @return the LOGO line for program field as an <code>int[]</code>
     */

    private int[] getCompleteProgLine(CBlock sourceBlock) {
    	int laenge = 6;
    	// Every line has 6 slots: OP code, remanence, input line numbers, then parameter
    	// references.
    	int pos = 0; 				// separate at line for every elements (order is important)
		int back[] = new int[laenge];

        // 0. softOPCode of the element
		back[pos++] =sourceBlock.getSoftOPCode();

        // 1. remanence state
		BlockParameter pa = sourceBlock.getSourceBlock().getParameter();
		// temporary value
		back[pos] = 0;
		// Defaults to the block's own state. A remanence object overrides it with 2 for retentive
		// and 1 otherwise.
		back[pos] = sourceBlock.getRemanenceState();
		if (pa != null) {
			if (pa.getRemanenceObject() != null) {
	        	boolean rem = pa.getRemanenceObject().getRemanence();
	        	if (rem)
	        		back[pos] = 2;
	        	else
	        		back[pos] = 1;
	        }
		}
        pos++;

        // then the program lines of the connected blocks
		Block[] connectedBlocks = sourceBlock.getInConnectorBlocks();
        CBlock[] allBlocks = fCWD.getAllCBlocks();
        // Each wired input adds the program line of every CBlock created from it, and an unwired
        // input adds 1. More than four entries after the first two overflow the 6 slots.
        for (int i = 0; i < connectedBlocks.length; i++) {
        	if (connectedBlocks[i] != null) {
        		for (int d = 0; d < allBlocks.length; d++) {
        			if (allBlocks[d].isCreatedWith(connectedBlocks[i])) {
        				back[pos++] = allBlocks[d].getProgLineNumber();
        			}
        		}
        	} else {
        		// unwired connectors are written as 1
        		back[pos++] = 1;
        	}
        }

        // then the parameter field lines for elements which use this;
        // only references from line 121 on are taken
        int[] paraVerweise = sourceBlock.getParaLineNumber();
        if (paraVerweise != null) {
        	for (int i = 0; i < paraVerweise.length; i++) {
          		// Values below 121, such as the -1 marker, are skipped.
          		if (paraVerweise[i] >= 121) {
        			back[pos++] = paraVerweise[i];
        		}
        	}
        }

    	return back;
    }



    /**
     * Returns the requested part of a data file
     * as a one dimensional LOGO byte array.
     *
     * @return the one dimensional LOGO byte array for the output data field
     */

    public int[] getCProgramm() {
    	this.createLgoProgramm();
    	return fLgoArray;
    }

    /**
     * Returns the requested part of a data file
     * as a two dimensional LOGO byte array.
     *
     * @return the two dimensional LOGO byte array for the output data field
     */

    public int[][] getCProgramm2() {
    	int[][] back;
    	this.createLgoProgramm();
    	// Reads one row per block number, i.e. the rows of block numbers 1 to the last block.
    	int zeilenAnzahl = (fProgZeilen == 0) ? 0 : fLgoArray.length / 6;
    	back = new int[zeilenAnzahl][6];
    	for (int zeilen = 0; zeilen < zeilenAnzahl; zeilen++) {
    		for (int spalten = 0; spalten < 6; spalten++) {
    			back[zeilen][spalten] = fLgoArray[zeilen * 6 + spalten];
    		}
    	}
    	return back;
    }


    /**
     * Returns the signal word responds to this file content part
     * as a <code>String</code>.
     *
     * @return the signal word
     */

	public String getFilePartType() {
    	return fKennung;
    }



    /**
     * Returns the LOGO program field as a readable <code>String</code>.
     *
     * @return the program field as a (multi row) <code>String</code>
     */

    @Override
	public String toString() {
    	// Triggers a full rebuild.
    	int[][] prog = this.getCProgramm2();
        String back = fKennung + "in 0x";

        for (int i = 0; i < prog.length; i++) {
            back += "\n";
            for (int d = 0; d < prog[0].length; d++) {
            	back += "\t" + Integer.toHexString(prog[i][d]);
            }
        }

    	return back;
    }
}
