package DE.allevel.ad.kop.model;

import DE.allevel.ad.logo.model.Block;

/**
 * The CoilBlockParameter defines all values to create an
 * Coil Block <br>
 * <pre>
 *    -------------in0------------ out0 -|
 * </pre>
 *
 * @see Block
 */
public class CoilParameter extends LadderDiagramParameter
{
  /**
   * Fixed UID so stored coil parameters stay readable while the class changes compatibly.
   */
  static final long serialVersionUID = 402L;
  
  private int serializedDataVersion = 1;
  
  public CoilParameter() {
    super();
  }
  
  public CoilParameter(Block block) {
    super(block);
  }
  
}
