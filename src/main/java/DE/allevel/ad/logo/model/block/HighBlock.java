package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.ConstantBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * Class for a block whose value is always high.
 */
public class HighBlock extends ConstantBlock {

	static final long serialVersionUID = 2638588232417430626L;
	private int highBlockSerializedDataVersion = 1; 
  
  public int getLayoutNumber() {
	return layoutNumber;
  }

public void setLayoutNumber(int layoutNumber) {
	this.layoutNumber = layoutNumber;
}

/**
 * Transient, so it is back to 0 after deserialization.
 */
private transient int layoutNumber = 0;
  
  /**
   * Counts the created HighBlock instances, starting at -2.
   */
  private static int blockNumber = -2;

  /**
   * Class for a block whose value is always high.
   */
  public HighBlock() {
    super();
    // This static counter is shared by all instances and never decremented here. It starts at -2,
    // so after three constructions getKeyNumber returns 1.
    blockNumber++;
  }

  /**
   * Class for a block whose value is always high.
   * 
   * @param initWiringDiagram The wiring diagram the block belongs to
   */
  public HighBlock(WiringDiagram initWiringDiagram) {
    super(initWiringDiagram);
    blockNumber++;
  }

  /**
   * Tries to change the number to the given one.
   * 
   * @param newNumber The new number to set
   */
  public void changeNumber(int newNumber) {
    // Not possible.
  }

  /**
   * Returns the value of the block. (always true)
   * 
   * @return The value of the block
   */
  public boolean calculateBinaryValue() {
    return true;
  }

  /**
   * Returns the default order of the block.
   */
  protected int getDefaultOrder() {
    // LowBlock uses the same default order.
    return 10700;
  }

  /**
   * Returns the number of the block.
   * 
   * @return The number of the block
   */
  public int getNumber() {
    // High is always -1
    return -1;
  }

  /**
   * Returns the important number for the task of numbering the block.
   * 
   * @return The number
   */
  public static int getKeyNumber() {
    return blockNumber;
  }

  /**
   * Returns prefix for the numbering of the block. (default "High")
   * 
   * @return The prefix to set
   */
  public String getNumberPrefix() {
    return "High";
  }

  /**
   * The number of the block is fixed, so nothing is initialized.
   */
  protected void initBlockNumber() {
    // Not possible.
  }

  /**
   * Sets fInConnectors to null because the block has no inputs.
   */
  protected void initInConnectors() {
    // This is null rather than an empty array, so callers must check for null before iterating.
    fInConnectors = null;
  }

  /**
   * Checks the given wiring diagram if the needed resources are available.
   * 
   * @param initWD The wiring diagram which is checked.
   * 
   * @return True, if the resources are available, else false
   */
  public boolean isResourceAvailable(WiringDiagram initWD) {
    // Always true.
    return true;
  }
}
