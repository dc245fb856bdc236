/*
 * Extends the device interface with reading and setting a MAC address.
 */
package DE.allevel.ad.net.model.device;

public interface IUnknownDevice extends IEthernetDevice {
    String getMacAddress();

    void setMacAddress(String macAddress);
}
