package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.util.List;

/**
 * 
 * @see Parameter
 */
public class ShiftRegisterParameter extends BlockParameter {

	static final long serialVersionUID = 5275992679348271799L;

	private int blockSerializedDataVersion = 1;

	private int fOutputBit;

	private int fIndex = -1;
	
	private transient boolean fTrgInputLastCycle;

	/**
	 * Default Constructor.
	 *  
	 */
	public ShiftRegisterParameter() {
	}

	/**
	 * Constructor which sets the block for which this parameter is allocated.
	 * 
	 * @param block
	 *            block for which this parameter is allocated
	 */
	public ShiftRegisterParameter(Block block) {
		super(block);
		// Remanence is enabled only by this constructor, not by the default one.
		setRemanenceAvailable(true);
	}

	/**
	 * Inner method which returns the value of the parameter.
	 * Every high transition on the trigger input shifts the 
	 * shift register (predetermined by fIndex) by one bit.  
	 * With the direction input set the register is shifted towards bit 0 and
	 * the input value enters at bit 7, otherwise it is shifted towards bit 7
	 * and the input value enters at bit 0.
	 * 
	 * @param clockInput
	 *            Value of the data input of block
	 * @param trgInput
	 *            Value of 'Trg'- input of block
	 * @param directionInput
	 *            Value of 'Dir'- input of block
	 * @return boolean
	 */
	protected boolean calculateValue(boolean clockInput, boolean trgInput,
			boolean directionInput) {
		boolean result = false;
		byte shiftReg;
		// fIndex must be set to a valid index before simulation. The default -1 fails here.
		shiftReg = ((Byte)fInterpreter.getShiftRegisterValue()[fIndex]).byteValue();

		// Shifts only on a rising edge of Trg. The edge flag is transient, so it is not saved.
		if (!fTrgInputLastCycle && trgInput) {
			fTrgInputLastCycle = true;
			if (directionInput){
				// Sign extension may copy bit 7, but bit 7 is then set or cleared explicitly. For
				// example 0x81 with input false gives 0x40.
				shiftReg = (byte)(shiftReg >> 1);
				if(clockInput) shiftReg |= (1 << 7);
				else shiftReg &= ~(1 << 7);
			}
			else {
				// The cast drops the bit shifted out of bit 7.
				shiftReg = (byte)(shiftReg << 1);
				if(clockInput) shiftReg |= 1;
				else shiftReg &= ~(1);				
			}
			fInterpreter.setShiftRegisterValue(shiftReg,fIndex);
		} else if (fTrgInputLastCycle && !trgInput) {
			fTrgInputLastCycle = false;
		}
		// The output bit is read every cycle, even without a shift.
		result = (shiftReg & (1 << fOutputBit)) != 0; 

		return result;
	}

	/**
	 * Method which returns the value of the parameter. This parameter has three
	 * inputs so a Boolean flag must be passed for each input.
	 * 
	 * @param clockInput
	 *            Value of the data input of block
	 * @param trgInput
	 *            Value of 'Trg'- input of block
	 * @param directionInput
	 *            Value of 'Dir'- input of block
	 * @return boolean
	 */
	public boolean getValue(boolean clockInput, boolean trgInput,
			boolean directionInput) {
		boolean rw = calculateValue(clockInput, trgInput, directionInput);
		//
		// Text for the parameter
		//
		fCurrentParameterText = calculateCurrentParameterText();

		//
		// Send update event
		//
		fireParameterUpdateEvent();

		return rw;
	}

	/**
	 * Reads data stored previously with write().
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fOutputBit = dr.readInt();
		// Must stay in the same order as write().
		fIndex = dr.readInt();
	}

	/**
	 * Stores its state to a StorableOutput.
	 */
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeInt(fOutputBit);
		dw.writeInt(fIndex);
	}

	/**
	 * Returns the output bit.
	 * 
	 * @return Integer
	 */
	public Integer getOutputBit() {
		return fOutputBit;
	}

	/**
	 * Sets the output bit to the given bit.
	 * 
	 * @param outputBit
	 */
	public void setOutputBit(Integer outputBit) {
		this.fOutputBit = outputBit.intValue();
	}
	
	/**
	 * Returns the index of the ShiftRegister in the
	 * shift register variable memory.
	 * 
	 * @return Integer
	 */
	public Integer getIndex() {                                
		return fIndex;
	}
	
	/**
	 * Sets the index of the shift register and marks it in the resource table,
	 * optionally freeing the old index.
	 * 
	 * @param index
	 */
	public void setIndex(int index, boolean setOldIndexToFree) {
		// An unchanged index touches no resource entry and fires no event.
		if (fIndex == index)
			return;
		int[] resourceArr = getBlock().getWiringDiagram()
				.getNumberResource(18);
		// In resource table 18, 0 marks an index free and 2 marks it taken.
		if (setOldIndexToFree && fIndex >= 0)
			resourceArr[fIndex] = 0;
		fIndex = index;
		if (fIndex >= 0)
			resourceArr[fIndex] = 2;
		fireParameterSetEvent();
	}

	/**
	 * Sets the index of the shift register, freeing the old index.
	 * 
	 * @param index
	 */
	public void setIndex(Integer index) {
		setIndex(index.intValue(), true);
	}

	/**
	 * Returns a String which displays where the parameter is connected to.
	 * 
	 * @return String parameters - name and text of the connected connection
	 */
	public String getParameterText() {
		String text = super.getParameterText();
		// Shown 1-based, so index 0 and bit 7 display as "Q=S1.8".
		return "Q=S" + (fIndex + 1) + "."
		+ (getOutputBit().intValue() + 1) + "\n" + text;
	}

	/**
	 * Resets the trigger state and the shift register unless it is remanent
	 * and no reset is forced.
	 */
	public void init(Interpreter interpreter, boolean forceReset) {
		super.init(interpreter, forceReset);
		// Register and edge state survive only when remanence is available and on, and no reset is
		// forced.
		if (!getRemanenceAvailable() || !getRemanenceObject().getRemanence() || forceReset){
			fTrgInputLastCycle = false;
			interpreter.setShiftRegisterValue((byte)0, fIndex);
		}
	}

	/**
	 * @see Parameter#isAvailable(Hardware, List)
	 */
	public boolean isAvailable(Hardware hardware, List errorList) {
		boolean result = super.isAvailable(hardware, errorList);
		// Hardware with a single shift register accepts only index 0.
		if (fIndex > 0 && hardware.getMaxResource(18) == 1) {
			errorList.add(new ErrorInfo(this,
					"error.convert.shiftRegister.indexOutOfRange",
					hardware));
			result = false;
		}
		return result;
	}
}
