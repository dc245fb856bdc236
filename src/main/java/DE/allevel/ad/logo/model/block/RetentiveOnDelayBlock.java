package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.RetentiveOnDelayParameter;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * This is the class representing a RetentiveOnDelay descriptor. It
 * contains all the necessary functionality for the block to be
 * drawn in a <I> wiring diagram </I> and calculates its outcome.
 */
public class RetentiveOnDelayBlock extends SpecialBlock {

	/**
     * Serial version UID
     */
    static final long serialVersionUID = 4572170066852501414L;

	/**
	 * Retentive onDelay block serialized data version (1.0)
	 */
	private int retentiveOndelayBlockSerializedDataVersion = 1;
	
	public RetentiveOnDelayBlock() {
	}

	public RetentiveOnDelayBlock(WiringDiagram wiring) {
		super(wiring);
	}

    /**
     * Reads trigger (connector 0) and reset (connector 1), and the parameter at connector 2
     * decides the output. These indices must match initInConnectors.
     */
    protected boolean calculateBinaryValue() {
        boolean lTriggerInput = ((BinaryInBlockConnector)fInConnectors[0]).calculateBinaryValue();
        boolean lResetInput = ((BinaryInBlockConnector)fInConnectors[1]).calculateBinaryValue();
        return ((RetentiveOnDelayParameter)getParameter()).getValue(lTriggerInput, lResetInput);
	}

	protected int getDefaultOrder() {
		return 400;
	}

	public final int getOpcode() {
		return 39;
	}
	protected void initInConnectors() {
        // There are three inputs in a fixed order: trigger, reset, then the timer parameter.
        // calculateBinaryValue relies on this order.
        fInConnectors = new InBlockConnector[3];

		fInConnectors[0] = new BinaryInBlockConnector(this, false, "Trg");
		fInConnectors[1] = new BinaryInBlockConnector(this, false, "R");
		
        final String clazzname = "DE.allevel.ad.logo.model.RetentiveOnDelayParameter";
		fInConnectors[2] = new ParameterInBlockConnector(this, clazzname, "T");
	}
	/**
	 * The event's new value must be a Hardware. The superclass handling runs first, then timer
	 * remanence is set for that hardware.
	 */
	public void hardwareChanged(HardwareChangedEvent event) {
		super.hardwareChanged(event);
		
		setTimerRemanence((Hardware)event.getNewValue());
	}

}
