package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BlockPropertyChangeEvent;
import DE.allevel.ad.logo.model.CounterParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.HardwareChangedListener;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.RamRemSpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * Class representing a counter.
 */
public class CounterBlock extends RamRemSpecialBlock implements HardwareChangedListener {

  static final long serialVersionUID = 9028788599903627015L;
  private int counterBlockSerializedDataVersion = 1;

  /**
   * Constructor for CounterBlock.
   */
  public CounterBlock () {
    super();
  }

  /**
   * Constructor for CounterBlock.
   * 
   * @param initWiringDiagram The wiring diagram the block belongs to
   */
  public CounterBlock(WiringDiagram initWiringDiagram) {
    super(initWiringDiagram);
    if (initWiringDiagram != null) {
      setWiringDiagram(initWiringDiagram);
    }
  }

  /**
   * Returns a value which tells whether it is possible to create
   * a block object for the given opcode
   * 
   * @param opcode The opcode of the block to instantiate
   * @param variant The variant of the block to instantiate
   * @return true, if it is possible to create such an object, else
   * 				false
   */
  public boolean canCreateInstance(int opcode, int variant) {
	  // Only opcodes 0x2b and 0x28 are accepted; the variant is never consulted, so every variant
	  // of these two opcodes is creatable.
	  if (opcode != 0x2b && opcode != 0x28) {
		  return false;
	  } else {
		  return true;
	  }
  }

  /**
   * Calculates the binary value of the block to create.
   * 
   * @return The value to set
   */
  protected boolean calculateBinaryValue() {
    // reset:
    boolean r = ((BinaryInBlockConnector)fInConnectors[0]).calculateBinaryValue();
    // enable counter
    boolean cnt = ((BinaryInBlockConnector)fInConnectors[1]).calculateBinaryValue();
    // direction:
    boolean dir = ((BinaryInBlockConnector)fInConnectors[2]).calculateBinaryValue();

    // Inputs are read in connector order R, Cnt, Dir, and the CounterParameter turns the three
    // levels into the output value.
    boolean value = ((CounterParameter)getParameter()).getValue(r, cnt, dir);
    return value;
  }

  /**
   * Returns the default order of the block.
   */
  protected int getDefaultOrder() {
    return 1100;
  }

  /**
   * This method implements the HardwareChangedListener.
   * If the hardware changed this block is informed throw this method.
   * In this method all necessary changes based on the new hardware
   * are done.
   */
  public final void hardwareChanged(HardwareChangedEvent event) {
    boolean changed = false;
    
    CounterParameter parameter = (CounterParameter)getParameter();
    boolean currentCounter = parameter.isLongCounter();
    // This assumes fWiringDiagram is set whenever hardware change events arrive.
    boolean newCounter = fWiringDiagram.getHardware().supports("longCounter");
    if (currentCounter != newCounter) {
      parameter.setLongCounter(newCounter);
      changed = true;
    }
    // The parameter is updated before the superclass handler runs. The "param;" event is fired
    // last, and only when the long-counter flag actually flipped.
    super.hardwareChanged(event);
    if (changed) {
      fireBlockPropertyChangeEvent(new BlockPropertyChangeEvent(this, "param;"));
    }
  }

  /**
   * Inits the in connectors depending on the type of block which is used
   */
  protected void initInConnectors() {
    // The order is fixed. calculateBinaryValue reads slots 0 to 2 as R, Cnt and Dir, and slot 3
    // carries the CounterParameter link.
    fInConnectors = new InBlockConnector[4];
    fInConnectors[0] = new BinaryInBlockConnector(this, false, "R");
	  fInConnectors[1] = new BinaryInBlockConnector(this, false, "Cnt");
	  fInConnectors[2] = new BinaryInBlockConnector(this, false, "Dir");
	  String parameterClass = "DE.allevel.ad.logo.model.CounterParameter";
	  fInConnectors[3] = new ParameterInBlockConnector(this, parameterClass, "Par");
  }

  /* (non-Javadoc)
   * @see DE.allevel.ad.logo.model.Block#setHardware(DE.allevel.ad.logo.model.Hardware)
   */
  public void setHardware(Hardware hardware) {
    // The parameter is adapted to the new hardware before fHardware is replaced.
    CounterParameter parameter = (CounterParameter)getParameter();
    parameter.updateValuesByHw(hardware);
    fHardware = hardware;
  }
}
