package DE.allevel.ad.logo.model.block;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BlockPropertyChangeEvent;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WipingRelayPECParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * This is the class representing a WipingRelay descriptor with an
 * optional reset input, which is only present if the hardware supports it.
 * 
 * It contains all the necessary functionality for the block to be
 * drawn in a <I> wiring diagram </I> and calculates its outcome.
 */
public class WipingRelayPECBlock extends SpecialBlock {

	/**
     * Serial version UID
     */
    static final long serialVersionUID = -2851829847442736964L;

	/**
	 * Wiping Relay PEC block serialized data version (2.0)
	 * 2.0:	Data of lower versions has no reset connector; it is added when such data is read.
	 */
	private int serializedDataVersion = 2;

	
	/**
	 * The wiping relay PEC block parameter.
	 */	
	private transient WipingRelayPECParameter fParameter;	

	/**
	 * The possible inConnector sets. 
	 * - first dimension -> set id
	 * - second dimension -> index of the in connector in the in connectors array. 
	 */
	private InBlockConnector[][] fInConnectorsSet;
	

	public WipingRelayPECBlock() {
	}

	public WipingRelayPECBlock(WiringDiagram wiring) {
		super(wiring);
	}

	/**
	 * Calculates the outcome from the trigger and reset inputs and the block parameter.
	 *
	 * @return	boolean The calculated value
	 */
	protected boolean calculateBinaryValue() {
		
		/* Read trigger input */
		boolean lInValue = ((BinaryInBlockConnector)fInConnectors[0]).calculateBinaryValue();
		
		/* if the in connectors length is more than 2, the reset need to be read*/
		boolean lReset = false;
		// With two connectors there is no reset, so reset counts as false. With three connectors,
		// index 1 is the reset and the parameter sits at index 2.
		if (fInConnectors.length > 2){
			lReset = ((BinaryInBlockConnector)fInConnectors[1]).calculateBinaryValue();
		}
        
		/* Evaluate the parameter. */
		boolean lResult = getParameter().getValue(lInValue, lReset);
		
        return lResult;
	}

	protected int getDefaultOrder() {
		return 800;
	}

	public final int getOpcode() {
		return 51;
	}

	/**
     * Creates the trigger, reset and parameter connectors and selects the
     * connector set that matches the hardware.
     */
	protected void initInConnectors() {
        // All three connectors are built even when the hardware has no reset. A later hardware
        // change then only swaps sets, keeping the same connector objects and their links.
        InBlockConnector lTrigger = new BinaryInBlockConnector(this, false, "Trg");
        InBlockConnector lReset = new BinaryInBlockConnector(this, false, "R");
        final String clazzname = "DE.allevel.ad.logo.model.WipingRelayPECParameter";
        ParameterInBlockConnector lParameterConnector =
        	new ParameterInBlockConnector(this, clazzname, "Par");
        // The parameter is kept in a field because write and read store and restore it directly.
        fParameter =(WipingRelayPECParameter) lParameterConnector.getLinkedParameter();
        this.setInConnectorSet(lTrigger, lReset, lParameterConnector);
        
        // setInConnectorSet always starts with the reset set, and this call narrows it to the set
        // the hardware allows.
        setCorrectInConnectors();
	}
	
	
	/**
	 * Sets the correct inconnectors depending of the set hardware.
	 */
	protected void setCorrectInConnectors(){

		//per default a reset is supported
		boolean lSupported = true;

		// check if a reset input is supported, otherwise a reset connector is removed
		if (this.fWiringDiagram != null){
			// If there is no wiring diagram or no hardware, the reset set stays in place.
			Hardware lHardware = this.fWiringDiagram.getHardware();

			if (lHardware != null){
				lSupported = lHardware.supports("wipingPecR");
			}
		}
		
		if (lSupported){
			// set inconnectors containing reset connector
			this.fInConnectors = this.fInConnectorsSet[1];
		} else {
			// set inconnectors without reset
			this.fInConnectors = this.fInConnectorsSet[0];
		}
	}
	
	
	public void write(StorableOutput aStorable){
		super.write(aStorable);
		// The write order is: parameter, connector count, active connectors, then the five entries
		// of both sets (2 plus 3). read must follow exactly this order. The trigger and parameter
		// connectors are written more than once because both sets hold them.
		aStorable.writeStorable(this.fParameter);
		if (this.fInConnectors != null){
			// write the number of inconnectors
			aStorable.writeInt(this.fInConnectors.length);
						
			// write all inconnctors
			for (int i = 0; i < this.fInConnectors.length; i++) {
				aStorable.writeStorable(this.fInConnectors[i]);
			}	
		} else {
			// write 0 to identify that no inconnectors are saved
			aStorable.writeInt(0);
		}
		// also write all inconnectors
		for (int i = 0; i < this.fInConnectorsSet.length; i++){
			for (int j = 0; j < this.fInConnectorsSet[i].length; j++){
				aStorable.writeStorable(this.fInConnectorsSet[i][j]);				
			}
		}
	}
	
	public void read(StorableInput aStorable) throws IOException{
		super.read(aStorable);
		this.fParameter = (WipingRelayPECParameter)aStorable.readStorable();
		//read the number of inconnectors
		int lCount = aStorable.readInt();
		// A count of 0 leaves fInConnectors as it was.
		if (lCount > 0){
			// read the correct inconnectors
			this.fInConnectors = new InBlockConnector[lCount];
			for (int i = 0; i < lCount; i++){
				this.fInConnectors[i] = (InBlockConnector)aStorable.readStorable();
			}
		}
		//also read all inconnectors
		for (int i = 0; i < this.fInConnectorsSet.length; i++){
			for (int j = 0; j < this.fInConnectorsSet[i].length; j++){
				this.fInConnectorsSet[i][j] = (InBlockConnector)aStorable.readStorable();				
			}
		}		
	}
	
	/**
	 * Sets the in connector set.
	 *
	 * @param aTrigger The trigger connector to use.
	 * @param aReset The reset connector to use.
	 * @param aParameterConnector The parameter connector to use.
	 */
	protected void setInConnectorSet(InBlockConnector aTrigger, InBlockConnector aReset, ParameterInBlockConnector aParameterConnector) {
		// Both sets share the same trigger and parameter objects; only the reset connector is
		// extra.
		this.fInConnectorsSet = new InBlockConnector[2][];
		
		// The first inConnector set with 2 connectors aka without reset
		this.fInConnectorsSet[0] = new InBlockConnector[2];
		this.fInConnectorsSet[0][0] = aTrigger;
		this.fInConnectorsSet[0][1] = aParameterConnector;

		// The second inConnector set with 3 connectors aka with reset
		this.fInConnectorsSet[1] = new InBlockConnector[3];
		this.fInConnectorsSet[1][0] = aTrigger;
		this.fInConnectorsSet[1][1] = aReset;
		this.fInConnectorsSet[1][2] = aParameterConnector;
		
		// use initial the second (with reset)
		this.fInConnectors = this.fInConnectorsSet[1];
	}


	/**
	 * Checks the availability on the given hardware. A used reset input is
	 * reported as an error if the hardware does not support it.
	 * 
	 * @see DE.allevel.ad.logo.model.Block#isAvailable(hardware)
	 */
	public boolean isAvailable(Hardware aHardware, List aErrors) {
		boolean lResult = super.isAvailable(aHardware, aErrors);
		//a reset is used by connections or negation but not supported => error
		if (isResetInputNeeded() && !aHardware.supports("comfortSwitchResetWarning")) {
			aErrors.add(new ErrorInfo(this, "error.convert.comfortSwitch.resetUsed", aHardware));
			lResult &= false;
		}
		
		return lResult;
	}
	
	/**
	 * There is a reset, if we have more than 2 input connectors (we have a reset connector) and
	 * the reset connector is used via connections or negation.
	 */
	public boolean isResetInputNeeded() {
		//We have no reset connector => no reset is possible
		if (getInConnectorCount() > 2 == false) {
			return false;
		}
		
		InBlockConnector lInConnector = getInConnector(1);
		//if we have connections the reset is used
		if (lInConnector.getLinkedConnectorCount() > 0) {
			return true;
		}
				
		if (lInConnector.isNegated()) {
			return true;
		}
		
		return false;
	}


	public void hardwareChanged(HardwareChangedEvent event) {
        super.hardwareChanged(event);

        setTimerRemanence((Hardware)event.getNewValue());

        // reset tooltiptext
        fToolTipText = null;        

        // Comparing the count before and after shows whether the set changed (2 versus 3
        // connectors). Only then is the event fired.
        int lConnectorCount = getInConnectorCount();
        setCorrectInConnectors();

        // notify listeners if the connector set changed
        if(lConnectorCount != getInConnectorCount()) {
            fireBlockPropertyChangeEvent(new BlockPropertyChangeEvent(this, "inConnector"));
        }
	}
	
	   /**
     * Maps the serialized data to the attached objects.
     * 
     * @param      in   ObjectInputStream
     * @exception  IOException
     * @exception  ClassNotFoundException
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        //Data of version lower than 2 has no reset connector, so the connector sets are built again.
        if (this.serializedDataVersion<2){
        	this.serializedDataVersion=2;
        	
            InBlockConnector lTrigger = getInConnector(0);
            ParameterInBlockConnector lParameterConnector = (ParameterInBlockConnector)getInConnector(1);
            InBlockConnector lReset = new BinaryInBlockConnector(this, false, "R");

            this.setInConnectorSet(lTrigger,lReset,lParameterConnector);
            
            // This call is needed because setInConnectorSet leaves the reset set active.
            setCorrectInConnectors();
        	
        }        
    }

}
