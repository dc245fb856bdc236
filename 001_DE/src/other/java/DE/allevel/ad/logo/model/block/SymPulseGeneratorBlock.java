package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.SymPulseGeneratorParameter;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * This is the class representing a SymPulseGenerator descriptor. It
 * contains all the necessary functionality for the block to be
 * drawn in a <I> wiring diagram </I> and calculates its outcome.
 */
public class SymPulseGeneratorBlock extends SpecialBlock {

	/**
     * Serial version UID
     */
    static final long serialVersionUID = 2820321774690461909L;

	/**
	 * SymPulseGenerator block serialized data version (1.0)
	 */
	private int symPulseGeneratorBlockSerializedDataVersion = 1;
	
	public SymPulseGeneratorBlock() {
	}

	public SymPulseGeneratorBlock(WiringDiagram wiring) {
		super(wiring);
	}

	/**
     * Creates the connectors that are always on this kind of block
     */
	protected void initInConnectors() {
        // Enable is at index 0 and the parameter at index 1. calculateBinaryValue reads only index
        // 0 as a binary input.
        fInConnectors = new InBlockConnector[2];

		fInConnectors[0] = new BinaryInBlockConnector(this, false, "En");
        final String clazzname = "DE.allevel.ad.logo.model.SymPulseGeneratorParameter";
		fInConnectors[1] = new ParameterInBlockConnector(this, clazzname, "T");
	}

	/**
	 * Calculates the outcome from the enable input and the pulse generator parameter.
	 *
	 * @return	boolean The calculated value
	 */
	protected boolean calculateBinaryValue() {
		boolean lInValue = ((BinaryInBlockConnector)fInConnectors[0]).calculateBinaryValue();
		boolean lResult = ((SymPulseGeneratorParameter)getParameter()).getValue(lInValue);
		
		return lResult;
	}

	protected int getDefaultOrder() {
		return 1300;
	}

	public final int getOpcode() {
		return 38;
	}

	/**
	 * The new value is read as a Logo, which may return another block for this one. If it does,
	 * the block is swapped in the wiring diagram and the old-to-new pair is recorded in the
	 * event's substitution dictionary. If the same block comes back, nothing changes.
	 */
	public void hardwareChanged(HardwareChangedEvent event) {
		Block lSubstBlock = ((Logo)event.getNewValue()).getSubstitutionBlock(this);
		if(lSubstBlock != this) {
			getWiringDiagram().substituteBlock(this, lSubstBlock);
			
			// memorize substitution
			event.getSubstitutedBlocksDictionary().put(this, lSubstBlock);
		}
	}

}
