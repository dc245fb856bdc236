/*
 * LOGO 8 style device whose actual kind is kept in a plain integer, deviceType, set by callers.
 * The MAC address is stored in the network configuration, not in a field of its own. Connectors
 * are rebuilt as eight numbered normal ones plus one dynamic one.
 */
package DE.allevel.ad.net.model.device;

import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.NormalConnector;

public class UnknownDevice extends Logo8Device implements IUnknownDevice {

    private static final long serialVersionUID = 7906249370204391406L;

    private int deviceType;

    public UnknownDevice() {
        super();
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String getMacAddress() {
        return getNetworkConfiguration().getMACAddress();
    }

    @Override
    public void setMacAddress(String macAddress) {
        getNetworkConfiguration().setMACAddress(macAddress);
    }

    @Override
    public void initConnectors() {
        fDeviceConnectors = new DeviceConnector[9];

        // eight normal connectors, the last slot holds the dynamic connector
        for (int i = 0 ; i < 8; i++) {
            fDeviceConnectors[ i ] = new NormalConnector(this);
            // Indices run from 1 to 8, while the array slot is one lower; the dynamic connector in
            // slot 8 gets no index here.
            fDeviceConnectors[ i ].setIndex(i + 1);
        }

        fDeviceConnectors[8] = new DynamicConnector(this);
    }
}
