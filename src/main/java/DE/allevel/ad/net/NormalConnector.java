/*
 * A device connector whose connection limit comes from the normal-connector constant, created with
 * or without an owning Ethernet device.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.net.model.device.EthernetDevice;

public class NormalConnector extends DeviceConnector {

  public NormalConnector() {
    // Chains to the owner constructor with null, so the connection limit is still set.
    this(null);
  }

  public NormalConnector(EthernetDevice aOwner)
  {
    super(aOwner);
    // A single connection.
    maxConnections = NetworkViewConstants.MAX_CONNECTIONS_NORMAL_CONNECTOR;
  }

  @Override
  public EthernetDevice getOwner() {
    return super.getOwner();
  }

  protected DeviceConnector fNextConnector = null;

  private static final long serialVersionUID = 7134937691703186856L;

}
