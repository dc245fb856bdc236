/*
 * Inverts one binary input: calculateBinaryValue reads connector 0 and returns its negation. The
 * only output connector is flagged as negated. readObject brings data stored before version 2 up
 * to date by setting that flag.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BaseBlock;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.io.IOException;
import java.io.ObjectInputStream;

public class NotBlock extends BaseBlock {

  static final long serialVersionUID = -5168720391019302831L;
  private int notBlockSerializedDataVersion = 2;

  public NotBlock()
  {
    super();
  }

  public NotBlock(WiringDiagram wiringDiagram)
  {
    super(wiringDiagram);
  }

  protected boolean calculateBinaryValue()
  {
    boolean invalue;

    invalue = ((BinaryInBlockConnector) fInConnectors[0])
        .calculateBinaryValue();
    return !invalue;
  }

  protected int getDefaultOrder()
  {
    return 20700;
  }

  protected void initInConnectors()
  {
    fInConnectors = new InBlockConnector[1];
    // The single input created here is the one read as fInConnectors[0] in calculateBinaryValue.
    fInConnectors[0] = new BinaryInBlockConnector(this, true, "1");
  }

  protected void initOutConnectors()
  {
    fOutConnectors = new OutBlockConnector[1];
    fOutConnectors[0] = new BinaryOutBlockConnector(this);
    fOutConnectors[0].setNegated(true);
  }

  private void readObject(ObjectInputStream s)
      throws ClassNotFoundException, IOException
  {
    s.defaultReadObject();

    // A stream without this field leaves it at 0, so the upgrade runs and sets the negated flag
    // that initOutConnectors sets for new blocks.
    if (notBlockSerializedDataVersion < 2)
    {
      notBlockSerializedDataVersion = 2;
      getOutConnector(0).setNegated(true);
    }
  }

}
