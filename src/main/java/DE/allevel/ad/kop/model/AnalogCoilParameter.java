package DE.allevel.ad.kop.model;

import DE.allevel.ad.logo.model.Block;

/**
 * The AnalogCoilBlockParameter defines all values to create an
 * AnalogCoil Block <br>
 * <pre>
 *   -------------in0------------ out0 -|
 * </pre>
 *
 * @see Coil
 */
public class AnalogCoilParameter extends CoilParameter
{
  /**
   * Adds no values of its own. Both constructors hand everything to CoilParameter.
   */
  public AnalogCoilParameter() {
    super();
  }
  
  public AnalogCoilParameter(Block block) {
    super(block);
  }
}
