/*
 * Device with type code TYPE_CODE_LOGO7 and eight normal connectors with indexes 1 to 8; with no
 * index-100 connector, isDynamicSupportDevice returns false.
 */
package DE.allevel.ad.net.model.device;

import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.NormalConnector;

public class Logo7Device extends LogoDevice {
    private static final long serialVersionUID = -6099752235684540966L;

    @Override
    public int getTypeCode() {
        return TYPE_CODE_LOGO7;
    }

    @Override
    public void initConnectors() {
        fDeviceConnectors = new DeviceConnector[8];
        for (int i = 0; i < fDeviceConnectors.length; i++) {
            fDeviceConnectors[i] = new NormalConnector(this);
            fDeviceConnectors[i].setIndex(i + 1);
        }
    }

}
