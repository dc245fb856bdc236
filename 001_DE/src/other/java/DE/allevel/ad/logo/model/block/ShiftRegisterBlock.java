/*
 * Models a block with three binary inputs (In, Trg, Dir), one parameter input and one binary
 * output. On each evaluation it reads the three inputs and passes them to its
 * ShiftRegisterParameter, whose result becomes the block's output.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ShiftRegisterParameter;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * This is the class representing a ShiftRegister descriptor. 
 * It contains all the necessary functionality for the block to be
 * drawn in a <I> wiring diagram </I> and calculates its outcome.
 */
public class ShiftRegisterBlock extends SpecialBlock {
	
	/**
	 * Serial version UID
	 */
	static final long serialVersionUID = -6368271860256819372L;

	private int blockSerializedDataVersion = 1;
	
	public ShiftRegisterBlock() {
	}
	
	public ShiftRegisterBlock(WiringDiagram wiring) {
		super(wiring);
	}

	/**
	 * The connector order sets the indices that calculateBinaryValue reads: 0 is In, 1 is Trg, 2
	 * is Dir, and the parameter is at 3.
	 */
	protected void initInConnectors() {
        fInConnectors = new InBlockConnector[4];

		fInConnectors[0] = new BinaryInBlockConnector(this, false, "In");
		fInConnectors[1] = new BinaryInBlockConnector(this, false, "Trg");
		fInConnectors[2] = new BinaryInBlockConnector(this, false, "Dir");

        final String clazzname = "DE.allevel.ad.logo.model.ShiftRegisterParameter";
		// This class name chooses the parameter type, and calculateBinaryValue casts
		// getParameter() to ShiftRegisterParameter, so the two must agree.
		fInConnectors[3] = new ParameterInBlockConnector(this, clazzname, "Par");
	}
	
	protected void initOutConnectors() {
		fOutConnectors = new OutBlockConnector[1];
		
		fOutConnectors[0] = new BinaryOutBlockConnector(this);
	}	

	public int[] getMemoryResources(Hardware hw) {
        int[] resources = super.getMemoryResources(hw);
        
        // Only entry 18 of the superclass array is set to 1; all other entries keep their
        // superclass values.
        resources[18] = 1;
        
        return resources;
	}	
	
	public boolean calculateBinaryValue() {
		BinaryInBlockConnector lInInput = (BinaryInBlockConnector)getInConnector(0);
		BinaryInBlockConnector lTrgInput = (BinaryInBlockConnector)getInConnector(1);
		BinaryInBlockConnector lDirInput = (BinaryInBlockConnector)getInConnector(2);
		// All three inputs are evaluated on every call, even when the trigger is off.
		boolean lInValue = lInInput.calculateBinaryValue();
		boolean lTrgValue = lTrgInput.calculateBinaryValue();
		boolean lDirValue = lDirInput.calculateBinaryValue();		

		boolean lResult = ((ShiftRegisterParameter)getParameter()).getValue(lInValue, lTrgValue, lDirValue);
		
		return lResult;
	}
}
