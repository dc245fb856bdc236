/*
 * Inverts the OR result from OrBlock and keeps its single binary output marked as negated, whether
 * the block is newly built or read from older serialized data.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.io.IOException;
import java.io.ObjectInputStream;

public class NorBlock extends OrBlock {

  static final long serialVersionUID = 933328135117304300L;

  private int norBlockSerializedDataVersion = 2;

  public NorBlock()
  {
    super();
  }

  public NorBlock(WiringDiagram wiringDiagram)
  {
    super(wiringDiagram);
  }


  public boolean calculateBinaryValue()
  {
    return !super.calculateBinaryValue();
  }

  protected int getDefaultOrder()
  {
    return 20500;
  }

  private void readObject(ObjectInputStream s)
      throws ClassNotFoundException, IOException
  {
    s.defaultReadObject();

    // A stream written without this field leaves it at 0. The block then gets the negated flag
    // that initOutConnectors sets on new blocks, and its version is raised to 2.
    if (norBlockSerializedDataVersion < 2)
    {
      norBlockSerializedDataVersion = 2;
      getOutConnector(0).setNegated(true);
    }
  }

  protected void initOutConnectors()
  {
    fOutConnectors = new OutBlockConnector[1];
    fOutConnectors[0] = new BinaryOutBlockConnector(this);
    fOutConnectors[0].setNegated(true);
  }
}
