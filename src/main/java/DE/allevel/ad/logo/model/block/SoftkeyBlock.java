package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.RamRemSpecialBlock;
import DE.allevel.ad.logo.model.SoftkeyParameter;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * This is the class representing a SoftKey Block descriptor. It
 * contains all the necessary functionality for the block to be
 * drawn in a <I> wiring diagram </I> and calculates its outcome.
 */
public class SoftkeyBlock extends RamRemSpecialBlock {

	/**
	 * Serial version UID
	 */
	static final long serialVersionUID = 1L;
	
	/**
	 * Softkey blocks serialized data version (1.0)
	 */
	private int serializedDataVersion = 1;
	
	public SoftkeyBlock() {
	}

	public SoftkeyBlock(WiringDiagram wiring) {
		super(wiring);
	}

	/**
	 * Calculates the outcome from the enable input and the softkey parameter.
	 *
	 * @return	boolean The calculated value
	 */
    protected boolean calculateBinaryValue() {
        // Only the En input is read here, and the parameter decides the output from it.
        boolean lEnable = ((BinaryInBlockConnector)fInConnectors[0]).calculateBinaryValue();
        return ((SoftkeyParameter)getParameter()).getValue(lEnable);
	}
	protected int getDefaultOrder() {
		return 2200;
	}
	public final int getOpcode() {
		return 55;
	}
	protected void initInConnectors() {
        // En is at index 0 and the parameter is at index 1.
        fInConnectors = new InBlockConnector[2];
		fInConnectors[0] = new BinaryInBlockConnector(this, false, "En");
        final String clazzname = "DE.allevel.ad.logo.model.SoftkeyParameter";
		fInConnectors[1] = new ParameterInBlockConnector(this, clazzname, "Par");
		
		// This must follow creation of the parameter connector, because it calls getParameter on
		// this block. It marks the parameter so remanence can be chosen for it.
		getParameter().setRemanenceAvailable(true);
	}
}
