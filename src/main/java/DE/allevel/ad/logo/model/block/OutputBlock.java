/*
 * Binary output block with one binary input and a cached result. endCalculation pulls the input
 * value into both fValue and fProcessImageValue. calculateBinaryValue returns the process-image
 * value and, on hardware supporting networks, pushes it to the VM. setBinaryValue overwrites both
 * values directly and always syncs to the VM.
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

	private int outputBlockSerializedDataVersion = 1;

	/**
	 * Both values are transient, so they are not serialized and restart at false after
	 * deserialization.
	 */
	protected transient boolean fValue;
	protected IOParameter fOutputParameter = null;

	public static final int FIRST_OPCODE = 216;
	public static final int LAST_OPCODE = 223;

	protected transient boolean fProcessImageValue;

	public OutputBlock() {}

	public OutputBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}

	public boolean calculateBinaryValue() {
		if (getHardware().supports("supportNetwork")) {
			/** notify the out block modify the process image */
			synDigitalValueToVM(fProcessImageValue);
		}
		return fProcessImageValue;
	}

	public void endCalculation() {
		/*
		 * Store the new result in the process image, but return it at the next
		 * request only. This way the online-tool can distinguish between
		 * current and next state.
		 */
		fValue = ((BinaryInBlockConnector) fInConnectors[0]).calculateBinaryValue();
		// Both fields get the same value, so getBinaryValue and calculateBinaryValue agree until
		// the next reset or setBinaryValue.
		fProcessImageValue = fValue;
	}

	public boolean getBinaryValue() {
		return fValue;
	}

	protected int getDefaultOrder() {
		return 10300;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * DE.allevel.ad.logo.model.Block#getMemoryResources(DE.allevel.ad.logo
	 * .model.Hardware)
	 */
	@Override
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

	public BlockParameter getParameter() {
		// Created lazily on first request, so this never returns null.
		if (fOutputParameter == null) {
			fOutputParameter = new OutputParameter(this);
		}
		return fOutputParameter;
	}

	public int getResourceIndex() {
		return 7;
	}

	protected void initInConnectors() {
		fInConnectors = new InBlockConnector[1];

		fInConnectors[0] = new BinaryInBlockConnector(this, false, "1");
	}

	public boolean isLeftTerminal() {
		return false;
	}

	public void reset() {
		// Clears both values without syncing anything to the VM.
		fValue = false;
		fProcessImageValue = false;
	}

	public void setBinaryValue(boolean binaryValue) {
		fValue = binaryValue;
		fProcessImageValue = binaryValue;
		synDigitalValueToVM(binaryValue);
	}

	public void setAnalogValue(double analogValue) {
		// The block is binary only, so analog writes are rejected.
		throw new UnsupportedOperationException("setAnalogValue not defined in "
		        + this.getClassName());
	}

	public int getOutConnectorValueType() {
		return 0;
	}
}
