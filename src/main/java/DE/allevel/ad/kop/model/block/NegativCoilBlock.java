/*
 * Coil that writes the inverse of its input. When it references an intern marker, reads invert the
 * input live. Otherwise reads return the value stored by the last endCalculation.
 */
package DE.allevel.ad.kop.model.block;

import DE.allevel.ad.kop.model.CoilParameter;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;

public class NegativCoilBlock extends CoilBlock
{
  static final long serialVersionUID = 105L;
  private int serializedDataVersion = 1;

  public NegativCoilBlock()
  {
  }

  public NegativCoilBlock( WiringDiagram wd )
  {
    super( wd );
    // Only this constructor creates the coil parameter; the no-argument constructor leaves it
    // unset.
    fLadderDiagramCoilParameter = new CoilParameter( this );
  }

  public boolean calculateBinaryValue()
  {
    if ( fReferencedOutputBlock instanceof InternMarkerBlock )
      return !( ( BinaryInBlockConnector )getInConnector( 0 ) ).calculateBinaryValue();
    else
      return fProcessImageValue;
  }

  /**
   * Example: input true stores false in both fValue and the process image value.
   */
  public void endCalculation()
  {
    fValue = !( ( BinaryInBlockConnector )fInConnectors[ 0 ] ).calculateBinaryValue();
    fProcessImageValue = fValue;
  }

  public boolean getBinaryValue()
  {
    boolean binaryValue = false;

    if ( getReferencedOutputBlock() instanceof InternMarkerBlock )
      binaryValue = !( ( BinaryInBlockConnector )getInConnector( 0 ) ).calculateBinaryValue();
    else
      binaryValue = fValue;

    return( binaryValue );
  }

  protected int getDefaultOrder()
  { return( 10400 ); }

	public boolean isNegativ() {
		return true;
	}
}
