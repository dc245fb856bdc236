/*
 * Connector of a non-project device that reports itself connectable yet refuses every connection
 * check, and returns its owner as a NonProjectDevice.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.net.model.device.NonProjectDevice;

public class NonProjectDeviceConnector extends DeviceConnector {

  @Override
  public boolean canConnecteTo(DeviceConnector aDeviceConnector) {
    return false;
  }

  public NonProjectDeviceConnector() {
    this(null);
  }

  public NonProjectDeviceConnector(NonProjectDevice aOwner)
  {
    super(aOwner);
  }

  /**
   * The cast requires the owner to have been passed in as a NonProjectDevice.
   */
  @Override
  public NonProjectDevice getOwner() {
    return((NonProjectDevice)super.getOwner());
  }

  @Override
  public boolean isConnectable()  {
    return true;
  }


  /**
   * The version UID for serialization
   */
  private static final long serialVersionUID = -6527627912797618892L;

}
