package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.SimulationParameter;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * Input block reading one bit of the interpreter's shift register.
 */
public class ShiftRegisterInputBlock extends InputBlock {

    /**
     * This field is transient, so after deserialization it is null until init runs. Until then the
     * block reads as false.
     */
    private transient Interpreter fInterpreter;

	public ShiftRegisterInputBlock() {
	}

	public ShiftRegisterInputBlock(WiringDiagram wiring) {
        super(wiring);
        
        fSimulationParameter = null;
	}

    /**
     * Returns the prefix character.
     * 
     * @return String
     */
    public String getNumberPrefix() {
        return "S";
    }

    /**
     * Returns the number type.
     * 
     * @return  int
     */
    public int getNumberType() {
        return 19;
    }

    /**
     * Returns null.
     */
    public SimulationParameter getSimulationParameter() {
        return null;
    }

    /**
     * Returns the binary input value.
     * 
     * @return  boolean
     */
    protected boolean calculateBinaryValue() {
        byte lRegisterValue = 0;
        
        if (fInterpreter != null) {
            lRegisterValue = fInterpreter.getShiftRegisterValue();
        }

        // Block number n tests bit n-1. For example, number 3 with a register value of 0b00000100
        // gives mask 4 and the result true.
        return (lRegisterValue & (1 << (getNumber() - 1))) != 0;
    }

    /**
     * Sets the initial state of the interpreter.
     * 
     * @param interpreter  Interpreter
     * @param resetSimulationValues  boolean
     */
    public void init(Interpreter interpreter, boolean resetSimulationValues) {
        // The superclass init runs first, then the interpreter is kept for later reads.
        super.init(interpreter, resetSimulationValues);
        
        this.fInterpreter = interpreter;
    }
}
