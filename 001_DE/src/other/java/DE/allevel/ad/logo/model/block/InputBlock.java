/*
 * Models an input block whose output comes from an InputSimulationParameter rather than from input
 * connectors. getSimulationBlockType picks binary or analog from the parameter's switch mode, and
 * getOutConnectorValueType maps that to 0 or 1. The two calculate methods read the stored
 * simulation parameter and fall back to false or 0 when none exists yet. getSimulationParameter
 * creates that parameter on first use, and init forwards to it after the superclass init. The
 * block claims one unit of the resource slot given by getNumberType.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.AbstractInputSimulationParameter;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ConstantBlock;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.InputParameter;
import DE.allevel.ad.logo.model.InputSimulationParameter;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.SimulationParameter;
import DE.allevel.ad.logo.model.WiringDiagram;

public class InputBlock extends ConstantBlock {
    static final long        serialVersionUID          = -7082639110170811148L;
    private int              inputBlockSerializedDataVersion = 1;

    public static final int  BINARY_BLOCK              = 0;
    public static final int  ANALOGOUS_BLOCK           = 1;

    protected int            fSimulationType           = BINARY_BLOCK;
    /**
     * Created in both non-default constructors and returned by getParameter; it is
     * package-private, not private.
     */
    InputParameter fInputParameter           = null;

    public InputBlock() {
        super();
        fInputParameter = new InputParameter(this);

    }

    public InputBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram);
        fInputParameter = new InputParameter(this);
    }

    public int getOutConnectorValueType() {
        // 0 = binary connector, 1 = analog connector
        if (getSimulationBlockType() == InputBlock.BINARY_BLOCK) {
            return 0;
        } else {
            return 1;
        }
    }

    public double calculateAnalogValue() {
        // Reads the field directly, so nothing is created here: before getSimulationParameter has
        // run, the analog value is 0.
        if (fSimulationParameter != null) {
            return ((InputSimulationParameter) fSimulationParameter).getInternAnalogValue();
        } else {
            return 0;
        }
    }

    protected boolean calculateBinaryValue() {
        // As in the analog case, a block with no parameter created yet reads false.
        if (fSimulationParameter != null) {
            return ((InputSimulationParameter) fSimulationParameter).getBinaryValue();
        } else {
            return false;
        }
    }

    protected int getDefaultOrder() {
        return 10100;
    }

    public int[] getMemoryResources(Hardware hardware) {
        // The array has one slot per resource name, all zero except the slot at getNumberType;
        // here that is 6, and a subclass returning another number type moves the slot.
        int[] resources = new int[HardwareFactory.getInstance().getResourceNames().length];
        resources[getNumberType()] = 1;
        return resources;
    }

    public String getNumberPrefix() {
        return "I";
    }

    public int getNumberType() {
        return 6;
    }

    public BlockParameter getParameter() {
        return fInputParameter;
    }

    public int getResourceIndex() {
        return 6;
    }

    public int getSimulationBlockType() {
        AbstractInputSimulationParameter p = (AbstractInputSimulationParameter) getSimulationParameter();
        // switch modes 2 and 4 deliver analog values
        if (p != null && (p.getSwitchMode() == 2 || p.getSwitchMode() == 4)) {
            return ANALOGOUS_BLOCK;
        } else {
            return BINARY_BLOCK;
        }
    }

    public SimulationParameter getSimulationParameter() {
        if (fSimulationParameter == null) {
            // Lazily created with both numeric arguments 0, so later calls return the same
            // instance.
            fSimulationParameter = new InputSimulationParameter(this, 0, 0);
        }
        return fSimulationParameter;
    }

    protected void initInConnectors() {
        fInConnectors = null;
    }

    public void setSimulationBlockType(int newType) {
        fSimulationType = newType;
    }

    public void init(Interpreter interpreter, boolean runSimulation) {
        super.init(interpreter, runSimulation);
        // getSimulationParameter creates the parameter if it is missing, so init always reaches
        // one.
        if (getSimulationParameter() != null) {
            getSimulationParameter().init(interpreter, runSimulation);
        }
    }

    public static final int FIRST_OPCODE = 0xc0;
    public static final int LAST_OPCODE  = 0xcb;
}
