/*
 * Marker I/O parameter whose init, after the inherited initialisation, sets marker number 8 to a
 * true binary value.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.model.block.MarkerBlock;

public class MarkerParameter extends IOParameter {

    static final long serialVersionUID = 7279786502674899342L;
    private int markerParameterSerializedDataVersion = 1;

    public MarkerParameter(Block block) {
	super(block);
    }

    public void init(Interpreter interpreter, boolean forceReset) {
	// The inherited initialisation runs first, so the forced value is set last in this call.
	super.init(interpreter, forceReset);
	// the Marker m8 has to be true all the time
        if( getBlock().getNumber() == 8)
            ((MarkerBlock)getBlock()).setBinaryValue( true);
    }
}
