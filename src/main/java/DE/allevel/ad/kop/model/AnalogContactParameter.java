package DE.allevel.ad.kop.model;

import DE.allevel.ad.logo.model.Block;

/**
 * The AnalogContactBlockParameter defines all values to create an
 * AnalogContact Block <br>
 * <pre>
 *    -------------in0------------ out0 -|
 * </pre>
 *
 * @see Contact
 */
public class AnalogContactParameter extends ContactParameter
{
  /**
   * Has the same UID as ContactParameter. Serialization checks each class's UID on its own, so the
   * shared value is harmless.
   */
  static final long serialVersionUID = 401L;
  private int serializedDataVersion = 1;
  
  public AnalogContactParameter() {
    super();
  }
  
  public AnalogContactParameter(Block block) {
    super(block);
  }
}
