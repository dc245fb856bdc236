/*
 * Produces the negation of the AND result computed by AndBlock. Its single binary output is marked
 * as negated, both when the block is built and when older serialized data is loaded.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.io.IOException;
import java.io.ObjectInputStream;

public class NandBlock extends AndBlock {

  static final long serialVersionUID = 8767073241165558963L;

  private int nandBlockSerializedDataVersion = 2;

  public NandBlock()
  {
    super();
  }

  public NandBlock(WiringDiagram wiringDiagram)
  {
    super(wiringDiagram);

  }


  public boolean calculateBinaryValue()
  {
    return !super.calculateBinaryValue();
  }

  private void readObject(ObjectInputStream s)
      throws ClassNotFoundException, IOException
  {
    s.defaultReadObject();

    // Java serialization reads a field that is absent from an older stream as 0, not 2. Such a
    // block therefore gets the negated output flag set once and its version raised.
    if (nandBlockSerializedDataVersion < 2)
    {
      nandBlockSerializedDataVersion = 2;
      getOutConnector(0).setNegated(true);
    }
  }

  protected void initOutConnectors()
  {
    fOutConnectors = new OutBlockConnector[1];
    fOutConnectors[0] = new BinaryOutBlockConnector(this);
    fOutConnectors[0].setNegated(true);
  }

  protected int getDefaultOrder()
  {
    return 20200;
  }
}
