/*
 * Device with type code TYPE_CODE_LOGO8. Its connector array holds eight normal connectors with
 * indexes 1 to 8 at positions 0 to 7, then one DynamicConnector in the last slot, where the
 * backward search in getDynamicDeviceConnector looks first.
 */
package DE.allevel.ad.net.model.device;

import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.NormalConnector;

public class Logo8Device extends LogoDevice {
    private static final long serialVersionUID = 9185594978578035743L;

    @Override
    public int getTypeCode() {
        return TYPE_CODE_LOGO8;
    }

    @Override
    public void initConnectors() {
        fDeviceConnectors = new DeviceConnector[9];
        for (int i = 0; i < 8; i++) {
            fDeviceConnectors[i] = new NormalConnector(this);
            fDeviceConnectors[i].setIndex(i + 1);
        }
        fDeviceConnectors[8] = new DynamicConnector(this);
    }
}
