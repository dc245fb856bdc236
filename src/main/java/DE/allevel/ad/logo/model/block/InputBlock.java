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

/**
 * Class representing an input. An input is like a switch with
 * different states. This state can be set in the simulation.
 */
public class InputBlock extends ConstantBlock {

	static final long serialVersionUID = -7082639110170811148L;
	private int inputBlockSerializedDataVersion = 1;

public static final int BINARY_BLOCK = 0;
  public static final int ANALOGOUS_BLOCK = 1;
  protected int fSimulationType = 0;

  /**
   * InputParameter which contains some attributes of the block.
   */
  InputParameter fInputParameter = null;

  /**
   * Value indicating the first opcode.
   */
  public static final int FIRST_OPCODE = 0xC0;

  /**
   * Value indicating the last opcode.
   */
  public static final int LAST_OPCODE = 0xCB;

  /**
   * Class representing an input. An input is like a switch with
   * different states. This state can be set in the simulation.
   */
  public InputBlock() {
    super();
    fInputParameter = new InputParameter(this);
  }

  /**
   * Class representing an input. An input is like a switch with
   * different states. This state can be set in the simulation.
   * 
   * @param initWiringDiagram The wiring diagram the block belongs to
   */
  public InputBlock(WiringDiagram initWiringDiagram) {
    super(initWiringDiagram);
    
    fInputParameter = new InputParameter(this);
  }

  /**
   * Returns, if the block has some analogous values, the int-Value
   * OUT_SIGNAL_ANALOGOUS otherwise the int-Value OUT_SIGNAL_BINARY.
   * 
   * @return The value which tells whether the output is binary
   * 			or analogous
   */
  public int getOutConnectorValueType() {
    // The returned value reuses the BINARY_BLOCK / ANALOGOUS_BLOCK constants, 0 and 1.
    if (getSimulationBlockType() == BINARY_BLOCK) {
      return BINARY_BLOCK;
    } else {
      return ANALOGOUS_BLOCK;
    }
  }

  /**
   * Calculates the analogous value of the block and returns it.
   * 
   * @return The analogous value of the block
   */
  public double calculateAnalogValue() {
    InputSimulationParameter simulationParameter;
    double value = 0.0;
    // This reads the field directly, so unlike getSimulationParameter it creates nothing; without
    // a parameter the value is 0.0.
    if (fSimulationParameter != null) {
      simulationParameter = (InputSimulationParameter)fSimulationParameter;
      value = simulationParameter.getInternAnalogValue();
    }
    return value;
  }

  /**
   * Calculates the binary value of the block and returns it.
   * 
   * @return The binary value of the block
   */
  protected boolean calculateBinaryValue() {
    InputSimulationParameter simulationParameter;
    boolean value = false;
    
    if (fSimulationParameter != null) {
        simulationParameter = (InputSimulationParameter)fSimulationParameter;
        value = simulationParameter.getBinaryValue();
        // sync the value only if the hardware supports network
        if (getHardware().supports("supportNetwork")) {
          synDigitalValueToVM(value);           
        }
    }    
    return value;
  }

  /**
   * Returns the default order of the block.
   */
  protected int getDefaultOrder() {
    return 10100;
  }

  /**
   * Returns an array containing the number of used resources with
   * the given hardware.
   * 
   * @param hardware The hardware to check
   * @return An array containing the used resources.
   */
  public int[] getMemoryResources(Hardware hardware) {
    int[] result = new int[HardwareFactory.getInstance().getResourceNames().length];

    // One unit is counted at index getNumberType(), which is 6, so the resource-name list must
    // have at least 7 entries.
    result[getNumberType()] = 1;

    return result;
  }

  /**
   * Returns the prefix (default "I") of the block.
   * 
   * @return The prefix of the block
   */
  public String getNumberPrefix() {
    return "I";
  }

  /**
   * Returns the type of the block as int.
   * 
   * @return The type/variant of the block
   */
  public int getNumberType() {
    // Same value as getResourceIndex.
    return 6;
  }

  /**
   * Returns the parameter of the block or null if not existing.
   * 
   * @return The parameter of the block or null, if it does not exist
   */
  public BlockParameter getParameter() {
    return fInputParameter;
  }

  /**
   * Returns the resource index of the block.
   * 
   * @return The index of the block
   */
  public int getResourceIndex() {
    return 6;
  }

  /**
   * Returns the int value of the SimulationType (BINARY_BLOCK OR ANALOGOUS_BLOCK)
   * which indicates the type of simulation.
   * 
   * @return The value indicating the type of simulation
   */
  public int getSimulationBlockType() {
    AbstractInputSimulationParameter simulationParameter =
		  (AbstractInputSimulationParameter)getSimulationParameter();

    // Switch modes 2 and 4 make the block analog; any other mode, or no parameter, makes it
    // binary.
    if (simulationParameter != null
           && (simulationParameter.getSwitchMode() == 2
               || simulationParameter.getSwitchMode() == 4)) {
      return ANALOGOUS_BLOCK;
    }
    return BINARY_BLOCK;    
  }

  /**
   * Returns the used simulation parameter of the block.
   * 
   * @return The simulation parameter of the block
   */
  public SimulationParameter getSimulationParameter() {
    if (fSimulationParameter == null) {
      // The parameter is created lazily with (0, 0); after the first call this never returns null.
      InputSimulationParameter parameter =
        new InputSimulationParameter(this, 0,0);
      fSimulationParameter = parameter;      
    }
    return fSimulationParameter;
  }

  /**
   * Sets fInConnectors to null because the block has no inputs.
   */
  protected void initInConnectors() {
    fInConnectors = null;
  }

  /**
   * Sets the simulation block type (BINARY_BLOCK or ANALOGOUS_BLOCK).
   * 
   * @param newType The type to set
   */
  public void setSimulationBlockType(int newType) {
    fSimulationType = newType;
  }
  
  /*
   * (non-Javadoc)
   */
  public void init(Interpreter interpreter, boolean startup) {
    super.init(interpreter, startup);
    // getSimulationParameter creates the parameter if it is missing, so this call also forces its
    // creation before init.
    if (getSimulationParameter() != null) {
    	getSimulationParameter().init(interpreter, startup);
    }
  }
}
