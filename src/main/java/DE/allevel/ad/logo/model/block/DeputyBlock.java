package DE.allevel.ad.logo.model.block;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.ConstantBlock;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.udf.UDFBlock;

import java.io.IOException;
import java.util.List;

/**
 * Represents a block used in UDF as input or output substitute.
 * <p>
 * The input/output property of the deputy block is stored in <code>fIsInputType
 * </code>, which is <code>true</code> for inputs and <code>false</code> for outputs.
 * </p>
 * <p>
 * The binary/analog property of the deputy block is given by the signal type
 * of its input connector.
 * </p>
 *
 * @see UDFBlock
 */

public class DeputyBlock extends ConstantBlock implements AnalogBlock {

	private static final long serialVersionUID = 8750795244727154522L;
	private UDFBlock fUDFBlock;
	/**
	 * This is true for an input deputy and false for an output deputy, and it is persisted by
	 * write and read.
	 */
	private boolean fIsInputType;

	public DeputyBlock() {
		super();
	}

	public DeputyBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}

	/**
	* No underlying block function number is available
	*/
	protected void initBlockNumber() {
		//do nothing here because we don't want to get a block number
	}

	protected int getDefaultOrder() {
		return 0;
	}

	public int[] getMemoryResources(Hardware hardware) {
		// The array is all zeros, with one entry per resource name, so a deputy uses no memory
		// resources.
		return new int[HardwareFactory.getInstance().getResourceNames().length];
	}

	/**
	 * Creates prefix for deputy block:      <br>
	 *      "AD" for analog or "DB" for binary, followed by
	 *      "I" for an input or "Q" for an output deputy
	 */
	public String getNumberPrefix() {
		StringBuffer ret = new StringBuffer();

		// Signal type 1 means analog. For example, an analog input deputy gets "ADI" and a binary
		// output deputy gets "DBQ".
		if (getBinaryAnalogType() == 1) {
			ret.append( "AD" );
		} else {
			ret.append("DB");
		}
		if (isInputType()) {
			ret.append( "I" );
		} else {
			ret.append( "Q" );
		}
		return ret.toString();
	}

	/** 
	 * Prefixes the number string with the number string of the parent UDF, if any.
	 */
	public String getNumberString() {
		StringBuilder ret = new StringBuilder();
		if (getParent() != null) {
			// The parent's number string and "-" come before this block's own number.
			ret.append( getParent().getNumberString()).append("-");
		} 
		return ret.append( super.getNumberString()).toString();
	}

	public int getNumberType() {
		return -2;
	}

	public int getResourceIndex() {
		return -2;
	}

	protected void initInConnectors() {
		// Slot 0 stays null until setBinaryAnalogType or setInconnector fills it. Until then
		// getBinaryAnalogType, getNumberPrefix and both calculate methods throw
		// NullPointerException.
		fInConnectors = new InBlockConnector[1];
	}

	protected void initOutConnectors() {
		// Slot 0 stays null until setBinaryAnalogType fills it.
		fOutConnectors = new OutBlockConnector[1];
	}

	/** 
     * {@inheritDoc}<br>
     */
	public double calculateAnalogValue() {
		// The value is passed straight through from the inner input. This works only when slot 0
		// holds an analog connector.
		return ((AnalogInBlockConnector) fInConnectors[0]).calculateAnalogValue();
	}

	/** 
     * {@inheritDoc}<br>
     */
	protected boolean calculateBinaryValue() {
		return ((BinaryInBlockConnector) fInConnectors[0]).calculateBinaryValue();
	}

	/**
	 * Sets parent udf block. wich is the target block of this deputy
	 */
	public void setParent(UDFBlock udfBlock) {
		fUDFBlock = udfBlock;
	}

	/**
	 * Gets the parent UDF block, or null if none is set.
	 */
	public UDFBlock getParent() {
		return fUDFBlock;
	}

	/**
	 * Sets binary (0) or analog connectors into the deputy block
	 * 
	 * @param type 0 for binary, any other value for analog
	 */
	public void setBinaryAnalogType(int type) {
		// Both slots are replaced together, so input and output share one signal type.
		if (type == 0) {
			fInConnectors[0] = new BinaryInBlockConnector(this, false);
			fOutConnectors[0] = new BinaryOutBlockConnector(this);
		} else {
			fInConnectors[0] = new AnalogInBlockConnector(this, 0.0);
			fOutConnectors[0] = new AnalogOutBlockConnector(this);
		}
	} 

	/**
	 * The binary analog type of a deputy block depends on it's underlying real inner connector.
	 * 
	 * @return the signal type of the inner input connector
	 */
	public int getBinaryAnalogType() {
		return fInConnectors[0].getSignalType();
	}

	/**
	 * Substitutes the new inConnector as underlying inner connector
	 * 
	 * @param inConnector
	 */
	public void setInconnector (InBlockConnector inConnector) {
		// Only the input slot is replaced, and the output connector is left as it is.
		fInConnectors[0] = inConnector;
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		// The field order here must match read: parent UDF first, then the input/output flag.
		dw.writeStorable(fUDFBlock);
		dw.writeBoolean(fIsInputType);
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fUDFBlock = (UDFBlock) dr.readStorable();
		setInputType(dr.readBoolean());
	}

	public int getOpcode() throws RuntimeException {
		// The hardware must be Logo7, otherwise the cast throws ClassCastException. The opcode is
		// looked up by the block name.
		return ((Logo7)getHardware()).getUDFRelatedOpcode(getName());
	}

	public int getOpcode(Hardware hw, int blockNr)
		throws IllegalArgumentException {
		return ((Logo7)hw).getUDFRelatedOpcode(getName());
	}

	/**
	 * Tells if this deputy is input or output of the UDF
	 * @return true for an input deputy, false for an output deputy.
	 */
	public boolean isInputType() {
		return fIsInputType;
	}

	/**
	 * Sets this deputy as input or output of the UDF
	 * @param isInputType
	 *		true for an input deputy, false for an output deputy.
	 */
	public void setInputType(boolean isInputType) {
		fIsInputType = isInputType;
	}

	/** 
	 * {@inheritDoc} <br>
	 * Only stores the new block number.
	 */
	public void setNumber(int newNumber) {
		// The new number is stored directly, without calling the superclass.
		fBlockNumber = newNumber;
	}

	/**
	 *  Get index of input/otput deputy block in its parent UDF
	 * @return the index among the input or output deputies, -1 if not found
	 */
	public int getIndexOfParentUDF() {
		UDFBlock parent = getParent();
		// A parent must be set, otherwise this throws NullPointerException. Blocks are matched by
		// identity, input deputies first, and the index is the position within whichever list
		// holds this block.
		DeputyBlock[] inDeputies = parent.getInputDeputies();
		DeputyBlock[] outDeputies = parent.getOutputDeputies();
		for (int i = 0; i < inDeputies.length; i++) {
			if (inDeputies[i] == this) {
				return i;
			}
		}

		for (int i = 0; i < outDeputies.length; i++) {
			if (outDeputies[i] == this) {
				return i;
			}
		}
		return -1;
	}

	/** 
	 * {@inheritDoc}<br>
	 * Only the block types are compared.
	 */
	public boolean compareTo(Block otherBlock, DifferenceTableModel differences) { 
		boolean result = true;
		// Only the classes are compared. Parent, direction and number differences are never
		// reported.
		if (getClass() != otherBlock.getClass()) {
			String[] texts =
				{
					Language.getString("compare.differentBlockType", "Different Blocktype"),
					getLocalizedName(true),
					otherBlock.getLocalizedName(true)};
			Object[] objects = { this, otherBlock };
			differences.add(texts, objects);
			result = false;
		}

		return result;
	}
	
	/**
	 * Deputies have no measurement or sensor, so this method and the two below do nothing.
	 */
	public void addMeasurementBoundsChangedListener(ParameterSetListener listener) {
		// nothing to do
	}
	
	public void collectSensors(List sensorContainer) {
		// nothing to do
	}

	public void removeMeasurementBoundsChangedListener(ParameterSetListener listener) {
		// nothing to do
	}

}
