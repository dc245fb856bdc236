/*
 * Implemented by figures that expose the DeviceConnector that connection checks read.
 */
package DE.allevel.ad.net;

public interface DeviceConnectorOwner {
    DeviceConnector getDeviceConnector();
}
