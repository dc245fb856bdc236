/*
 * Output connector of a network block that carries a BlockParameter instead of a signal value. The
 * parameter either comes from the owning block or is built by reflection from a class name, and it
 * is stored right after the superclass connector data. The value accessors and negation throw, so
 * callers reach the node through getLinkedParameter.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.CodeBlock;
import DE.allevel.ad.logo.util.Log;

import java.io.IOException;

public class NetworkOutBlockConnector
    extends OutBlockConnector
    implements NetworkBlockConnector {

  private static final long serialVersionUID = 1L;
  public  BlockParameter fParameter;

  public NetworkOutBlockConnector() {
  };

  public NetworkOutBlockConnector(Block aggregat, String connectorName) {
    super(aggregat);
    this.fConnectorName = connectorName;
    // Shares the block's own parameter object rather than creating a new one.
    this.fParameter = aggregat.getParameter();
  }

  public NetworkOutBlockConnector(Block aggregat,String paramClassName, String connectorName) {
    super(aggregat);
    this.fConnectorName = connectorName;
    try {
      // Calls the named class's constructor that takes a Block, passing the inherited fOwner. If
      // that constructor is not found, the error is logged and fParameter stays null.
      CodeBlock cb = new CodeBlock(paramClassName);
      cb.addParameter("DE.allevel.ad.logo.model.Block", fOwner);
      fParameter = (BlockParameter) cb.execConstructor();
    }
    catch (NoSuchMethodException e) {
      Log.error(e, e.getMessage());
    }
  }

  /*
   @see DE.allevel.ad.logo.model.EssentialConnector#getBinaryValue()
   */
  public boolean getBinaryValue() {
    throw new RuntimeException("ParameterOutBlockConnector: Kein binärer Wert zu ermitteln");
  }

  /*
   @see DE.allevel.ad.logo.model.EssentialConnector#calculateAnalogValue()
   */
  public double calculateAnalogValue() {
    throw new RuntimeException("ParameterOutBlockConnector: Kein analoger Wert zu ermitteln");
  }

  public boolean isConnectable() {
    return true;
  }

  public Block getLinkedBlock() {
    return null;
  }

  public int getSignalType() {
    // A fixed signal type code for this connector kind.
    return 3;
  }

  public void setNegated(boolean negate) {
    throw new UnsupportedOperationException(this.getClass().getName() + " supports no negativing");
  }

  /*
   @see DE.allevel.ad.logo.model.EssentialConnector#getLocalizedName(boolean)
   */
  public String getLocalizedName(boolean longDescription) {
    if (longDescription) {
      // The long form puts the owner's number string before the name, e.g. "<number>/<connector
      // name>".
      return getOwner().getNumberString() + "/" + fConnectorName;
    }
    else {
      return fConnectorName;
    }
  }

  /*
   @see DE.allevel.ad.logo.model.EssentialConnector#getName()
   */
  public String getName() {
    return fConnectorName;
  }

  /*
   @see DE.allevel.ad.logo.model.NetworkBlockConnector#getLinkedParameter()
   */
  public BlockParameter getLinkedParameter() {
    return fParameter;
  }

  /*
   @see DE.allevel.ad.logo.model.NetworkBlockConnector#setParameter(DE.allevel.ad.logo.model.BlockParameter)
   */
  public void setParameter(BlockParameter param) {
    fParameter = param;
  }

  /*
   @see Storable#read(CH.ifa.draw.util.StorableInput)
   */
  public void read(StorableInput dr) throws IOException {
    super.read(dr);
    // The parameter is read after the superclass data, the same order write uses.
    fParameter = (BlockParameter) dr.readStorable();
  }

  /*
   @see Storable#write(CH.ifa.draw.util.StorableOutput)
   */
  public void write(StorableOutput dw) {
    super.write(dw);
    dw.writeStorable(fParameter);
  };
}
