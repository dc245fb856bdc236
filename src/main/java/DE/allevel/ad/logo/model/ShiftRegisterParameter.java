package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.util.List;

/**
 * Herein the parameters of ShiftRegisterBlock are defined.
 * 
 * The constructor ({@link #ShiftRegisterParameter()}) is needed in terms of
 * Serialization<br>
 */
public class ShiftRegisterParameter extends BlockParameter {

	/**
	 * The no-arg constructor leaves fIndex at -1 and no block; read or setIndex must set them
	 * before the parameter is used.
	 */
	static final long serialVersionUID = 5275992679348271799L;

	/**
	 * version of the serialized data of this class
	 */
	private int blockSerializedDataVersion = 1;

	private int fOutputBit;

	/**
	 * -1 means no register is assigned. setIndex skips the resource table for negative values.
	 */
	private int fIndex = -1;

	/**
	 * Transient, so edge detection is never saved; init clears it when the register is not kept.
	 */
	private transient boolean fTrgInputLastCycle;

	/**
	 * empty constructor in order to be able to use
	 * <code>CH.ifa.draw.util.Storable</code><br>
	 */
	public ShiftRegisterParameter() {
	}

	/**
	 * Constructor for a new ShiftRegisterParameter related to a ShiftRegisterBlock
	 * 
	 * @param block
	 *            the related ShiftRegisterBlock
	 */
	public ShiftRegisterParameter(Block block) {
		super(block);
		this.setRemanenceAvailable(true);
	}

	/**
	 * Calculates the shift register output.
	 * 
	 * @return Output of the current cycle
	 */
	protected boolean calculateValue(boolean in, boolean trg, boolean dir,
			boolean reset) {
		// fIndex must be a valid index into the interpreter array; the default -1 would throw
		// here.
		byte[] shiftRegisterValues = this.fInterpreter.getShiftRegisterValue();
		byte shiftRegisterValue = shiftRegisterValues[this.fIndex];

		// Reset wins over a trigger edge. The stored edge state is left untouched, so holding trg
		// through a reset does not shift afterwards.
		if (reset) {
			shiftRegisterValue = 0;
			this.fInterpreter.setShiftRegisterValue(
					shiftRegisterValue, this.fIndex);
		} else if ((!this.fTrgInputLastCycle) & (trg == true)) {
			this.fTrgInputLastCycle = true;
			if (dir) {
				// The byte is widened to int with its sign, so bit 7 is copied. It is then
				// overwritten from in: 0x81 >> 1 gives 0xC0, and in=false gives 0x40.
				shiftRegisterValue = (byte) (shiftRegisterValue >> 1);
				if (in) {
					shiftRegisterValue = (byte) (shiftRegisterValue | 0x80);
				} else {
					shiftRegisterValue = (byte) (shiftRegisterValue & ~0x80);
				}
			} else {
				// Bit 7 drops out when cast back to a byte: 0x81 << 1 gives 0x02, and in=true
				// gives 0x03.
				shiftRegisterValue = (byte) (shiftRegisterValue << 1);
				if (in) {
					shiftRegisterValue = (byte) (shiftRegisterValue | 0x01);
				} else {
					shiftRegisterValue = (byte) (shiftRegisterValue & ~0x01);
				}
			}
			this.fInterpreter.setShiftRegisterValue(
					shiftRegisterValue, this.fIndex);
		} else if ((this.fTrgInputLastCycle) & (trg == false)) {
			this.fTrgInputLastCycle = false;
		}
		// mask the output bit
		return (shiftRegisterValue & (1 << this.fOutputBit)) != 0;
	}

	/**
	 * Get the shift register output. The output will be calculated from the
	 * given parameters and the internal state of the shift register.
	 * 
	 * @return the value of the output
	 */
	public boolean getValue(boolean in, boolean trg, boolean dir, boolean reset) {
		boolean rw = this.calculateValue(in, trg, dir, reset);
		// The text is refreshed before the event fires, so listeners see this cycle's value.
		this.fCurrentParameterText = this.calculateCurrentParameterText();

		// create ParameterUpdateEvent
		this.fireParameterUpdateEvent();
		return rw;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see CH.ifa.draw.util.Storable#read(CH.ifa.draw.util.StorableInput)
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		this.fOutputBit = dr.readInt();
		this.fIndex = dr.readInt();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see CH.ifa.draw.util.Storable#write(CH.ifa.draw.util.StorableOutput)
	 */
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeInt(this.fOutputBit);
		dw.writeInt(this.fIndex);
	}

	/**
	 * @return Returns the fOutputBit.
	 */
	public Integer getOutputBit() {
		return this.fOutputBit;
	}

	/**
	 * @param outputBit
	 *            The fOutputBit to set.
	 */
	public void setOutputBit(Integer outputBit) {
		this.fOutputBit = outputBit.intValue();
	}

	/**
	 * @return Returns the fIndex.
	 */
	public Integer getIndex() {
		return this.fIndex;
	}

	/**
	 * Sets the register of the block. If <code>setOldIndexToFree</code> this
	 * method will set the old register to free before.
	 * 
	 * @param index
	 *            The index of the new register to set.
	 * @param setOldIndexToFree
	 *            If true, frees the old register (set value to 0).
	 */
	public void setIndex(int index, boolean setOldIndexToFree) {
		if (this.fIndex != index) {
			// Resource table for kind 18. This code marks 0 as free and 2 as occupied.
			int[] resourceArr = this.getBlock().getWiringDiagram()
					.getNumberResource(LogoConstants.RES_SHIFT_REGISTER);
			// clear the old register resource
			if (setOldIndexToFree) {
				// The old register is freed only when asked, and only if one was assigned.
				if (this.fIndex >= 0) {
					resourceArr[this.fIndex] = WiringDiagram.RES_FREE;
				}
			}
			this.fIndex = index;
			// register the new register resource as occupied
			if (this.fIndex >= 0) {
				resourceArr[this.fIndex] = WiringDiagram.RES_ALLOCATED;
			}
			this.fireParameterSetEvent();
		}
	}

	/**
	 * @param index
	 *            The fIndex to set.
	 */
	public void setIndex(Integer index) {
		this.setIndex(index.intValue(), true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * DE.allevel.ad.logo.model.Parameter#getParameterText()
	 */
	public String getParameterText() {
		String text = super.getParameterText();
		// Register and bit are shown one-based: index 0 and bit 2 give "Q=S1.3".
		return "Q=S" + (this.fIndex + 1) + "." + (this.getOutputBit() + 1) + "\n"+text;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * DE.allevel.ad.logo.model.SimulationParameter#init(DE.allevel.ad.logo.model.Interpreter, boolean)
	 */
	public void init(Interpreter interpreter, boolean forceReset) {
		super.init(interpreter, forceReset);
		// The register is cleared unless remanence is available and switched on; forceReset always
		// clears it.
		if (!this.getRemanenceAvailable() || !this.getRemanenceObject().getRemanence()
				|| forceReset) {

			this.fTrgInputLastCycle = false;
			interpreter.setShiftRegisterValue((byte) 0,
					this.fIndex);
		}
	}

	public boolean isAvailable(Hardware hw, List compia) {
		boolean result = super.isAvailable(hw, compia);

		// Any register past the first is rejected on hardware whose kind-18 maximum is 1.
		if (this.fIndex > 0) {
			if (hw.getMaxResource(LogoConstants.RES_SHIFT_REGISTER) == 1) {
				compia.add(new ErrorInfo(this,
						"error.convert.shiftRegister.indexOutOfRange", hw));
				result = false;
			}
		}

		return result;
	}
}
