package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.TriggerParameter;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * This is the class representing a Trigger descriptor. It
 * contains all the necessary functionality for the block to be
 * drawn in a <I> wiring diagram </I> and calculates its outcome.
 */
public class TriggerBlock extends SpecialBlock {

	/**
     * Serial version UID
     */
    static final long serialVersionUID = -7582476293377277853L;

	/**
	 * Trigger block serialized data version (1.0)
	 */
	private int triggerBlockSerializedDataVersion = 1;
	
	public TriggerBlock() {
	}

	public TriggerBlock(WiringDiagram wiring) {
		super(wiring);
	}

	/**
	 * The input is read as binary or analog depending on what is linked to connector 0, even
	 * though that connector is always created as a BinaryInBlockConnector.
	 */
	protected boolean calculateBinaryValue() {
        final InBlockConnector lConnector = getInConnector(0);
        
        // value type 0 is binary; an unlinked or multiply linked input counts as binary
        int lLinkCount = lConnector.getLinkedConnectorCount();
        int lLinkedConnectorValueType = lLinkCount != 1 ? 0 : lConnector.getLinkedConnector().getValueTyp();
        
        boolean lResult;
        
        if (lLinkedConnectorValueType == 0) {
            final boolean lInput = ((BinaryInBlockConnector)lConnector).calculateBinaryValue();
            
            lResult = ((TriggerParameter)getParameter()).getValue(lInput);

        } else { /* analog input */
        	// This branch is reached only when exactly one connector is linked and its value type
        	// is nonzero. The parameter's analog overload then decides the output.
        	final double lInput = fInConnectors[0].calculateAnalogValue();

            lResult = ((TriggerParameter)getParameter()).getValue(lInput);
        }      
        
        return lResult;
	}

	protected int getDefaultOrder() {
		return 1600;
	}

	public final int getOpcode() {
		return 44;
	}

	protected void initInConnectors() {
        fInConnectors = new InBlockConnector[2];

		// "Fre" accepts either kind of source. The value type of the link, not this connector's
		// class, selects the branch in calculateBinaryValue.
		fInConnectors[0] = new BinaryInBlockConnector(this, false, "Fre");
        final String clazzname = "DE.allevel.ad.logo.model.TriggerParameter";
		fInConnectors[1] = new ParameterInBlockConnector(this, clazzname, "Par");
	}

}
