/*
 * Models a single binary output whose state is double-buffered. During a cycle other blocks read
 * the process-image copy through calculateBinaryValue, and endCalculation then loads the new state
 * from the one input connector into both fields. setBinaryValue and reset write both fields
 * directly. The output uses one unit of the memory resource at index getNumberType.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ConstantBlock;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.IOParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutputParameter;
import DE.allevel.ad.logo.model.WiringDiagram;

public class OutputBlock extends ConstantBlock {
    static final long serialVersionUID = 6018934117547604998L;

	

	public OutputBlock() {
	}

	public OutputBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}

	/**
	 * Returns the value latched by the last endCalculation or setBinaryValue, not the live input,
	 * so blocks reading it mid-cycle see the previous cycle's state.
	 */
	public boolean calculateBinaryValue() {
		return fProcessImageValue;
	}

	/**
	 * Must run after the cycle's other calculations. It evaluates input "1" and copies the result
	 * into both fields, so the two fields agree until the next write.
	 */
	public void endCalculation() {
		fValue =
			((BinaryInBlockConnector) fInConnectors[0]).calculateBinaryValue();
		fProcessImageValue = fValue;
	}

	public boolean getBinaryValue() {
		return fValue;
	}

	protected int getDefaultOrder() {
		return 10300;
	}

	/**
	 * Sizes the array by the factory's resource-name count, not by the given hardware, and sets
	 * one unit at index 7 from getNumberType; every other entry stays 0.
	 */
	public int[] getMemoryResources(Hardware hardware) {
		int[] result = new int[HardwareFactory.getInstance().getResourceNames().length];
		result[getNumberType()] = 1;
		return result;
	}

	public String getNumberPrefix() {
		return "Q";
	}

	public int getNumberType() {
		return 7;
	}

	/**
	 * Creates the OutputParameter lazily on first call and returns the same instance afterwards.
	 */
	public BlockParameter getParameter() {
		if (fOutputParameter == null)
			fOutputParameter = new OutputParameter(this);
		return fOutputParameter;
	}

	public int getResourceIndex() {
		return 7;
	}

	protected void initInConnectors() {
		fInConnectors = new InBlockConnector [1];
		fInConnectors[0] = new BinaryInBlockConnector(this, false, "1");
	}

	public boolean isLeftTerminal() {
		return false;
	}

	public void reset() {
		fValue = false;
		fProcessImageValue = false;
	}

	public void setBinaryValue(boolean binaryValue) {
		fValue = binaryValue;
		fProcessImageValue = binaryValue;
	}

	public void setAnalogValue(double analogValue) {
		throw new UnsupportedOperationException(
			"setAnalogValue not defined in " + getClassName());
	}

    
	/**
	 * Transient, so Java serialization does not write the runtime state.
	 */
	protected transient boolean fValue;	
	protected transient boolean fProcessImageValue;
	protected IOParameter fOutputParameter = null;
	/**
	 * Bounds an opcode range of eight values, 0xd8 through 0xdf inclusive.
	 */
	public static final int FIRST_OPCODE = 0xd8;
	public static final int LAST_OPCODE = 0xdf;

    private int outputBlockSerializedDataVersion = 1;
}
