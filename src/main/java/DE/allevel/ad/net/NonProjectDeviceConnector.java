/*
 * Connector of a non-project device that reports itself connectable but answers false to every
 * canConnecteTo check, and hands connection id calculation to the remote connector.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.net.model.device.NonProjectDevice;

/**
 * Description: Connector for other device
 */
public class NonProjectDeviceConnector extends DeviceConnector {

	private static final long serialVersionUID = -6527627912797618892L;

public NonProjectDeviceConnector() {
    this(null);
  }

  public NonProjectDeviceConnector(NonProjectDevice owner) {
    super(owner);
  }

  /**
   * @see boolean DeviceConnector#canConnecteTo
   */
  public boolean canConnecteTo(DeviceConnector connector) {
   return false;
  }

  /**
   * @see boolean DeviceConnector#isConnectable()
   */
  public boolean isConnectable() {
    return true;
  }

  /**
   * @see NonProjectDevice DeviceConnector#getOwner
   */
  public NonProjectDevice getOwner() {
    return (NonProjectDevice) super.getOwner();
  }

  public int calculateConnectionId(DeviceConnector remoteConnector) {
    // Passes itself so the remote connector derives the id from its own configuration.
    return remoteConnector.calculateConnectionId(this);
  }
}
