package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WipingRelayParameter;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * This is the class representing a WipingRelay descriptor. It
 * contains all the necessary functionality for the block to be
 * drawn in a <I> wiring diagram </I> and calculates its outcome.
 */
public class WipingRelayBlock extends SpecialBlock {

	/**
     * Serial version UID
     */
    static final long serialVersionUID = 2357903156367568268L;

	/**
	 * Wiping Relay block serialized data version (1.0)
	 */
	private int wipingRelayBlockSerializedDataVersion = 1;
	
	public WipingRelayBlock() {
	}

	public WipingRelayBlock(WiringDiagram wiring) {
		super(wiring);
	}

	/**
     * Creates the connectors that are always on this kind of block
     */
	protected void initInConnectors() {
        // The trigger is at index 0 and the parameter at index 1. There is no reset input, unlike
        // WipingRelayPECBlock.
        fInConnectors = new InBlockConnector[2];

		fInConnectors[0] = new BinaryInBlockConnector(this, false, "Trg");
        final String clazzname = "DE.allevel.ad.logo.model.WipingRelayParameter";
		fInConnectors[1] = new ParameterInBlockConnector(this, clazzname, "T");
	}

	/**
	 * Calculates the outcome from the trigger input and the wiping relay parameter.
	 *
	 * @return	boolean The calculated value
	 */
	protected boolean calculateBinaryValue() {
		// Only the trigger is read, and the parameter decides the output from it.
		boolean lInValue = ((BinaryInBlockConnector)fInConnectors[0]).calculateBinaryValue();
        return ((WipingRelayParameter)getParameter()).getValue(lInValue);
	}

	protected int getDefaultOrder() {
		return 700;
	}

	public final int getOpcode() {
		return 42;
	}

	/**
	 * The event's new value must be a Hardware. The superclass handling runs first, then timer
	 * remanence follows the new hardware.
	 */
	public void hardwareChanged(HardwareChangedEvent event) {
        super.hardwareChanged(event);
		
        setTimerRemanence((Hardware)event.getNewValue());
	}
}
