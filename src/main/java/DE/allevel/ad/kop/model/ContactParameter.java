package DE.allevel.ad.kop.model;

import DE.allevel.ad.logo.model.Block;

/**
 * The ContactBlockParameter defines all values to create an
 * Contact Block <br>
 * <pre>
 *    -------------in0------------ out0 -|
 * </pre>
 *
 * @see Block
 */
public class ContactParameter extends LadderDiagramParameter
{
  /**
   * Fixed UID so stored contact parameters stay readable while the class changes compatibly.
   */
  static final long serialVersionUID = 401L;
  
  private int serializedDataVersion = 1;
  
  public ContactParameter() {
    super();
  }
  
  public ContactParameter(Block block) {
    super(block);
  }

}
