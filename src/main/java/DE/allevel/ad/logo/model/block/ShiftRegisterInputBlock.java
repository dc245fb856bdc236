package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.SimulationParameter;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * This class represents the shift register input block
 * 
 */
public class ShiftRegisterInputBlock extends InputBlock {

	private static final long serialVersionUID = 3768756937956771461L;

	/**
	 * Set in init(). It is null before that and after deserialization; calculateBinaryValue then
	 * reads byte 0, so the result is false.
	 */
	private transient Interpreter fInterpreter;

	/**
	 * Constructor 1
	 */
	public ShiftRegisterInputBlock() {
		super();
	}

	/**
	 * Constructor 2
	 * 
	 * @param wiringDiagram
	 *            the WiringDiagram object
	 */
	public ShiftRegisterInputBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
		this.fSimulationParameter = null;
	}

	/**
	 * Returns the block number prefix
	 * 
	 * @return the block number prefix
	 * @see DE.allevel.ad.logo.model.Block#getNumberPrefix
	 */
	public String getNumberPrefix() {
		return "S";
	}

	/**
	 * Returns the block type
	 * 
	 * @return the block type
	 * @see DE.allevel.ad.logo.model.Block#getNumberType
	 */
	public int getNumberType() {
		return 19;
	}

	/**
	 * Returns the block simulation parameter
	 * 
	 * @return the block simulation parameter
	 */
	public SimulationParameter getSimulationParameter() {
		// Always null; the constructor also clears the field.
		return null;
	}

	/**
	 * Calculates the binary value at the input pin of the block
	 * 
	 * @return the binary value at the input pin of the block
	 * @see DE.allevel.ad.logo.model.InputBlock#calculateBinaryValue
	 */
	protected boolean calculateBinaryValue() {
		byte shiftRegisterValue = 0;
		if (fInterpreter != null) {
			// Numbers are 1-based, eight per byte. Example: number 10 reads byte index 1 and tests
			// mask 1 << 1 = 2.
			shiftRegisterValue = fInterpreter.getShiftRegisterValue()[(getNumber() - 1) / 8];
		}
		return (shiftRegisterValue & (1 << ((getNumber() - 1) % 8))) != 0;
	}

	/**
	 * Initializes the block before calculation
	 * 
	 * @param interpreter
	 *            the interpreter that controls the calculation
	 * @param forceReset
	 *            force the block to reset FParameter
	 */
	public void init(Interpreter interpreter, boolean forceReset) {
		super.init(interpreter, forceReset);
		fInterpreter = interpreter;
	}

	/**
	 * Returns the unique number of the block as a string
	 * 
	 * @param blockNumber
	 *            the block number
	 * @return the unique block number
	 * @see DE.allevel.ad.logo.model.InputBlock#getNumberString
	 */
	public String getNumberString(int blockNumber) {
		StringBuffer ret = new StringBuffer();
		ret.append(getNumberPrefix());
		// Example: block number 10 gives "S2.2".
		ret.append((blockNumber - 1) / 8 + 1);
		ret.append('.');
		ret.append((blockNumber - 1) % 8 + 1);
		return ret.toString();
	}

	/**
	 * Changes the block number.
	 * 
	 * @param newNumber
	 *            the new block number
	 * @see DE.allevel.ad.logo.model.Block#setNumberString
	 */
	public void setNumberString(String newNumber)
			throws IllegalArgumentException {
		try {
			int num;
			// "S5" means number 5. The "S2.2" form means (2-1)*8+2 = 10. Only single digits at
			// positions 1 and 3 are read.
			if (newNumber.length() == 2) {
				num = Integer.parseInt(newNumber.substring(1, 2));
				changeNumber(num);
			} else {
				num = (Integer.parseInt(newNumber.substring(1, 2)) - 1) * 8;
				num += Integer.parseInt(newNumber.substring(3, 4));
				changeNumber(num);
			}
		}

		catch (Exception e) {
			e.printStackTrace();
			// Any parse failure becomes IllegalArgumentException, and listeners are not notified.
			throw new IllegalArgumentException(e.getMessage());
		}

		// inform model listener
		fireBlockNameChangedEvent();
	}
}
