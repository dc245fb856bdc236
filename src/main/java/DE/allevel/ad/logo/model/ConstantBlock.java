package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.model.hardware.Logo7;

/**
 * The base class for blocks like constant block, input block, output block
 */

public class ConstantBlock extends Block{
  // for serialization
  static final long serialVersionUID = 6694787466984120702L;

  /**
   * This field is serialized with the object.
   */
  private int constantBlockSerializedDataVersion = 1;

  /**
   * Not serialized. It is set again by init, and until then the sync methods write nothing.
   */
  protected transient Interpreter fInterpreter;
    /**
     * Constructor
     */
    public ConstantBlock() {
    }

  /**
   * @param wiringDiagram WiringDiagram
   */
  public ConstantBlock (WiringDiagram wiringDiagram) {
    super (wiringDiagram);
  }

  /**
   * Returns the default order of constant blocks.
   * @return int
   */
  protected int getDefaultOrder() {
    return 100;
  }

  /**
   * Returns the number of the block as a string.<br>
   * Overwriting the method of the base class Block.
   *
   * @param blockNumber int the number of this block
   * @return String
   */
  public String getNumberString (int blockNumber) {

    String numberString;
    // A number of 0 or below gives the prefix alone.
    if (blockNumber > 0)
      numberString = getNumberPrefix() + Integer.toString(blockNumber);
    else
      numberString = getNumberPrefix();

    return numberString;
  }

  /**
   * Returns the opcode for this block.
   * @return int
   * @throws RuntimeException if the concrete ConstantBlock has no opcode.
   */
  public int getOpcode() throws RuntimeException {
    int opcode = 0;
    try {
      // Only IllegalArgumentException is converted. A failing cast to Logo propagates unchanged.
      opcode = ( (Logo) getWiringDiagram().getHardware()).getOpcodeCO (getName(), getNumber());
      return opcode;
    }
    catch (IllegalArgumentException iae) {
      throw new RuntimeException (getClass() + ">>getOpcode() not implemented");
    }
  }

  /**
   * Returns the opcode for this block.
   * @param hw Hardware
   * @param aBlockNr int the number of the block
   * @return int
   * @throws IllegalArgumentException if the concrete ConstantBlock has no opcode.
   */
  public int getOpcode (Hardware hw, int aBlockNr) throws IllegalArgumentException {
    return ( (Logo) hw).getOpcodeCO (getName(), aBlockNr);
  }


  /**
   * Returns the String "Constant".
   * @see DE.allevel.ad.logo.model.Block#getType()
   */
  public String getType() {
    return "Constant";
  }

  /**
   * @return boolean is allways true;
   */
  public boolean isLeftTerminal() {
    return true;
  }



  public int getVMStartAddress() {
    // Only Logo7 hardware has a VM area. -1 makes both sync methods skip the write.
    if (!(getHardware() instanceof Logo7)) {
      return -1;
    }
    return ((Logo7)getHardware()).getVMStartAddress(getNumberType());
  }

  public void init(Interpreter interpreter, boolean resetOnly) {
      super.init(interpreter, resetOnly);

      fInterpreter = interpreter;
  }
  protected final void synDigitalValueToVM(boolean value) {
    if (getVMStartAddress()>=0 && fInterpreter!=null) {
      // Block numbers start at 1 and use one bit each. Number 10 maps to start + 1, bit 1.
      final int vmAddress = getVMStartAddress() + ((getNumber()-1)/8);
      final int bit = ((getNumber()-1)%8);
      fInterpreter.writeVMBit(vmAddress, bit, value?1:0);
    }
  }

  protected final void synAnalogValueToVM(double dvalue) {
    if (getVMStartAddress()>=0 && fInterpreter!=null) {
      // Each number takes 2 bytes. Number 1 uses start + 0, and number 2 uses start
      // + 2. The value is rounded and written with width 2.
      final int vmAddress = getVMStartAddress() + ((getNumber()-1)*2);
      fInterpreter.writeVM(2, vmAddress, (int)Math.round(dvalue));
    }
  }

}
