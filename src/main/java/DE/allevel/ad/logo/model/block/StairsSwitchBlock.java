package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.StairsSwitchParameter;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * This is the class representing a StairsSwitch Block descriptor. It
 * contains all the necessary functionality for the block to be
 * drawn in a <I> wiring diagram </I> and calculates its outcome.
 */
public class StairsSwitchBlock extends SpecialBlock {

	/**
     * Serial version UID
     */
    static final long serialVersionUID = -2851829847442736964L;

	/**
	 * Stairs switch block serialized data version (1.0)
	 */
	private int onDelayBlockSerializedDataVersion = 1;
	
	public StairsSwitchBlock() {
	}

	public StairsSwitchBlock(WiringDiagram wiring) {
		super(wiring);
	}

	/**
     * Creates the connectors that are always on this kind of block
     */
	protected void initInConnectors() {
        // The trigger is at index 0 and the timer parameter at index 1. calculateBinaryValue reads
        // index 0 and casts the parameter to StairsSwitchParameter.
        fInConnectors = new InBlockConnector[2];

		fInConnectors[0] = new BinaryInBlockConnector(this, false, "Trg");
        final String clazzname = "DE.allevel.ad.logo.model.StairsSwitchParameter";
		fInConnectors[1] = new ParameterInBlockConnector(this, clazzname, "T");
	}

	/**
	 * Calculates the outcome from the trigger input and the stairs switch parameter.
	 *
	 * @return	boolean The calculated value
	 */
	protected boolean calculateBinaryValue() {
		boolean lInValue = ((BinaryInBlockConnector)fInConnectors[0]).calculateBinaryValue();
		return ((StairsSwitchParameter)getParameter()).getValue(lInValue);
	}

	protected int getDefaultOrder() {
		return 1900;
	}

	public final int getOpcode() {
		return 49;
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
