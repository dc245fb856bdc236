package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.ConstantBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * Class for the block representing a low.
 */
public class LowBlock extends ConstantBlock {

	static final long serialVersionUID = 7380080977597162906L;
	private int lowBlockSerializedDataVersion = 1; 
  /**
   * Value indicating the first opcode.
   */
  public static final int FIRST_OPCODE = 0xfe;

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
   * Class for the block representing a low.
   */
  public LowBlock() {
    // Unlike HighBlock, no instance counter is kept.
    super();
  }

  /**
   * Class for the block representing a low.
   * 
   * @param initWiringDiagram The wiring diagram the block belongs to
   */
  public LowBlock(WiringDiagram initWiringDiagram) {
    super(initWiringDiagram);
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
	* Returns the number of the block.
	* 
	* @return The number of the block
	*/
   public int getNumber() {
		// Low is always -1
		return -1;
	}

  /**
   * Returns the value of the block. (always false)
   * 
   * @return The value of the block
   */
  public boolean calculateBinaryValue() {
    // The number is fixed at -1, as for HighBlock, and changeNumber does nothing.
    return false;
  }

  /**
   * Returns prefix for the numbering of the block. (default "Low")
   * 
   * @return The prefix to set
   */
  public String getNumberPrefix() {
    return "Low";
  }

  /**
   * Returns the default order of the block.
   */
  protected int getDefaultOrder() {
    // HighBlock uses the same default order.
    return 10700;
  }

  /**
   * The number of the block is fixed, so nothing is initialized.
   */
  protected void initBlockNumber() {
    // Not possible.
  }

  /**
   * Sets fInConnectors to null because the block has no
   * inputs.
   */
  protected void initInConnectors() {
    // This is null rather than an empty array, so callers must check for null before iterating.
    fInConnectors = null;
  }

  /**
   * Checks the given wiring diagram if the needed resources
   * are available.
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
