/*
 * Normally closed contact: it passes power only when its referenced output is false and its own
 * input is true.
 */
package DE.allevel.ad.kop.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;

public class NegativContactBlock extends ContactBlock {
	static final long serialVersionUID = 106L;
	private int serializedDataVersion = 1;

	public NegativContactBlock() {
	}

	public NegativContactBlock(WiringDiagram wd) {
		super(wd);
	}

  public NegativContactBlock(WiringDiagram wd, Block newOutputBlock) {
    super(wd, newOutputBlock);
  }
  protected boolean calculateBinaryContactValue() {
    return (!(( BinaryOutBlockConnector )getReferencedOutConnector()).calculateBinaryValue());
  }

	/**
	 * Inverts the connector's stored value instead of recalculating it, unlike
	 * calculateBinaryContactValue.
	 */
	public boolean getBinaryContactValue() {
		return (!((BinaryOutBlockConnector) getReferencedOutConnector())
				.getBinaryValue());
	}

  /**
   * Example: input true with referenced output false gives true; a true referenced output gives
   * false whatever the input.
   */
  public boolean calculateBinaryValue()
  {
    boolean inputValue = (( BinaryInBlockConnector )getInConnector( 0 )).calculateBinaryValue();
    return( calculateBinaryContactValue() && inputValue );
  }
  
  protected int getOrder()
  { return( 10200 ); }
  
	public boolean isNegativ() {
		return true;
	}
}
