package DE.allevel.ad.logo.model.lgoExImport;

/**
 * A parameter field part within a LOGO DAT file content.
 * It could be converted to a LOGO byte array.
 */

public class CParameter extends ConvertToLgo {

    /**
     * The signal word for this element (part of file).
     */

	private String fKennung = "Parameter";

    /**
     * One of the attributes, amount of lines which are used
     * for this element (part of file) for internal
     * information only.
     */

    private int fUsedParaZeilen;

    /**
     * Constructor.
     */
    public CParameter() {
    	super();
    }

    /**
     * Constructor.
     * @param cWD
     */
    public CParameter(ConvertWiringDiagram cWD) {
    	fCWD = cWD;
    	// Sized from the export references here, but createLogParameter allocates a new array on
    	// every build.
    	fLgoArray = new int[ExportToSoft.getReferences().getParameterElements()];
    }


    /**
     * Creates a one dimensional LOGO byte array from the block wiring diagram.
     * Calls for every used block the appropriate LOGO conversion object and concatenate
     * the needed parameter data.
     * Needed elements before the <code>CBlock[]</code> array will be calculated.
     */

    protected void createLogParameter() {

        // Parameter lines are numbered from 121, so used lines = next free number - 121, e.g. free
        // number 125 gives 4 used lines.
        int lastPara = ExportToSoft.getReferences().getFreeParaNumber();
        int lastUnusedPara = 168;
        int firstParaNumber = 121;
        int anzahlBelZeilen = lastPara - firstParaNumber;
        int spaltenElemente = 8;
        int elemente = ExportToSoft.getReferences().getParameterElements();
        fLgoArray = new int[elemente];

        // Null when no block carries the "Parameter" signal word; then only the -1 fill below
        // runs.
        CBlock[] programBlocks = fCWD.getCBlocksForString(fKennung);

        if (programBlocks != null) {
        	int lgoArrayIndex = 0;
        	fUsedParaZeilen = programBlocks.length;

        	for (int i = 0; i < fUsedParaZeilen; i++) {
        		int[][] zwischenSpeicher = programBlocks[i].getParameters2();
        		for (int e = 0; e < zwischenSpeicher.length; e++) {
        			for (int d = 0; d < zwischenSpeicher[e].length; d++) {
        				// The rows of all blocks are concatenated in block order without gaps, so
        				// the array must hold every row.
        				fLgoArray[lgoArrayIndex] = zwischenSpeicher[e][d];
        				lgoArrayIndex++;
        	        }
        		}
        	}
        }

        // unused parameter lines are filled with -1
        int korrekturFaktor = 1;
        // Fills from the first unused line up to and including line 168, 8 entries per line. That
        // is lines up to index 47, so the array needs at least 384 elements; e.g. 4 used lines
        // gives indices 32 to 383.
        for (int zeile = anzahlBelZeilen; zeile < lastUnusedPara - firstParaNumber + korrekturFaktor; zeile++) {
        	for (int spalte = 0; spalte < spaltenElemente; spalte++) {
        		fLgoArray[zeile * spaltenElemente + spalte] = -1;
        	}
        }
    }



    /**
     * Returns the requested part of a data file
     * as a one dimensional LOGO byte array.
     *
     * @return the one dimensional LOGO byte array for the parameter field
     */

    public int[] getCParameter() {
    	// Rebuilds the array on every call, so each call reflects the current wiring diagram.
    	this.createLogParameter();
    	return fLgoArray;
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
     * Returns the LOGO parameter field as a readable <code>String</code>.
     *
     * @return the parameter field as a (multi row) <code>String</code>
     */

    @Override
	public String toString() {
    	// toString triggers a full rebuild.
    	int[] prog = this.getCParameter();

        String back = fKennung + "in 0x";
        back += "\n";
        for (int d = 0; d < prog.length; d++) {
        	back += "\t" + Integer.toHexString(prog[d]) + "\n";
        }

    	return back;
    }
}
