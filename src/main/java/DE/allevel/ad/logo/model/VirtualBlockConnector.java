/*
 * A block connector that reports fixed constants for signal type, position, input/output type and
 * linked-connector count.
 */
package DE.allevel.ad.logo.model;

public class VirtualBlockConnector
extends BlockConnector
{
  private static final long serialVersionUID = 2137758370055965677L;

  public VirtualBlockConnector()
  {
    super();
  }

  public int getSignalType()
  {
    return 9;
  }

  public int getConnectorPosition()
  {
    return 0;
  }

  public int getInputOutputType()
  {
    return 9;
  }

  /**
   * Reports zero linked connectors whatever is attached.
   */
  public int getLinkedConnectorsCount()
  {
    return 0;
  }

}
