/*
 * Simulates an 8-bit shift register whose contents are held by the interpreter. On each rising
 * edge of the trigger, the register is shifted one bit in the direction given by _trigDirection,
 * and the input is fed into the vacated end. The output is the bit selected by fOutputBit. The
 * transient flag fTrgInputLastCycle provides the edge detection. init clears both the flag and the
 * register unless remanence is available and switched on and no reset is forced.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

public class ShiftRegisterParameter extends BlockParameter {
	static final long serialVersionUID = 5275992679348271799L;

	private int blockSerializedDataVersion = 1;
	
	/**
	 * A zero-based bit index; getParameterText shows it with 1 added, as S1, S2 and so on.
	 */
	private int fOutputBit;
	private transient boolean fTrgInputLastCycle;

	public ShiftRegisterParameter() {
		super();
	}

	public ShiftRegisterParameter(Block pBlock) {
		super(pBlock);
		setRemanenceAvailable(true);
	}

	protected boolean calculateValue(
			boolean _input,
			boolean _trigger,
			boolean _trigDirection) {
		byte shiftRegister = fInterpreter.getShiftRegisterValue();
		
		if (! fTrgInputLastCycle && _trigger) {
			fTrgInputLastCycle = true;
			if (_trigDirection) {
				// The byte is promoted to int and shifted with sign extension. For example,
				// 0b1000_0001 becomes 0b1100_0000. Bit 7 is then set or cleared from the input, so
				// the extended sign bit never survives.
				shiftRegister >>= 1;
				if (_input) {
					shiftRegister |= 1 << 7;
				}
				else {
					shiftRegister &= ~(1 << 7);
				}
			}
			else {
				// Bit 7 is dropped, and the input enters at bit 0.
				shiftRegister <<= 1;
				if (_input) {
					shiftRegister |= 1;
				}
				else {
					shiftRegister &= ~1;
				}
			}
			fInterpreter.setShiftRegisterValue(shiftRegister);
		}
		else {
			// The flag clears only when the trigger goes low, so a trigger held high shifts only
			// once.
			if (fTrgInputLastCycle && ! _trigger) {
				fTrgInputLastCycle = false;
			}
		}
		
		// The selected bit is returned on every call, including cycles without a shift.
		return (shiftRegister & (1 << fOutputBit)) != 0;
		
	}

	public boolean getValue(
			boolean _input,
			boolean _trigger,
			boolean _trigDirection) {
		boolean rw = calculateValue(_input, _trigger, _trigDirection);
		fCurrentParameterText=calculateCurrentParameterText();
		fireParameterUpdateEvent();
		return rw;
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fOutputBit=dr.readInt();
	}
	
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeInt(fOutputBit);
	}

	public int getOutputBit() {
		return this.fOutputBit;
	}

	public void setOutputBit(int pOutputBit) {
		this.fOutputBit = pOutputBit;
	}

	public String getParameterText() {
		String text=super.getParameterText();		
		return "Q=S"+(getOutputBit()+1)+"\n"+text;
	}

	public void init(Interpreter _interpreter, boolean forceReset) {
		super.init(_interpreter, forceReset);
		if (!getRemanenceAvailable() || !getRemanenceObject().getRemanence() || forceReset) {
			fTrgInputLastCycle = false;
			_interpreter.setShiftRegisterValue((byte)0);
		}
	}

}
