/*
 * Connector that refuses to connect to another NoneLogoConnector and otherwise leaves the decision
 * to DeviceConnector.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.net.model.device.EthernetDevice;

import java.util.Vector;

public class NoneLogoConnector extends DeviceConnector {

  /**
   * Creates a connector with no owner.
   */
  public NoneLogoConnector() {
    this(null);
  }

  public NoneLogoConnector(EthernetDevice aOwner) {
    super(aOwner);
  }

  @Override
  public boolean canConnecteTo(DeviceConnector aDeviceConnector) {
    if (aDeviceConnector instanceof NoneLogoConnector) {
      return false;
    } else {
      return super.canConnecteTo(aDeviceConnector);
    }
  }

  protected Vector      fNextConnectors = null;

  private static final long serialVersionUID = 6138757525398127982L;

}
