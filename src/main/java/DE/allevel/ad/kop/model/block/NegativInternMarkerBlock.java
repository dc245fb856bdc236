/*
 * Intern marker whose value is the inverse of the base marker's calculation, stored in fValue on
 * every calculate call.
 */
package DE.allevel.ad.kop.model.block;

import DE.allevel.ad.logo.model.WiringDiagram;

public class NegativInternMarkerBlock extends InternMarkerBlock
{
  static final long serialVersionUID = -6641302956154342593L;
  private int serializedDataVersion = 1;

  public NegativInternMarkerBlock()
  {
  }

  public NegativInternMarkerBlock( WiringDiagram wiringDiagram )
  {
    super( wiringDiagram );
  }

	public boolean isNegativ() {
		return true;
	}

  public boolean calculateBinaryValue()
  {
    fValue = !super.calculateBinaryValue();
    return fValue;
  }

  /**
   * Empty on purpose here: the end of a cycle leaves the marker's value untouched.
   */
  public void endCalculation()
  {
  }

}
