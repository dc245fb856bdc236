/*
 * Panel device that differs from NonLogoDevice only in the type code it reports and in how it sets
 * up its connectors.
 */
package DE.allevel.ad.net.model.device;

import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.SimaticPanelConnector;

public class SimaticPanelDevice extends NonLogoDevice {

    private static final long serialVersionUID = -4447459278859034461L;


    @Override
    public int getTypeCode() {
        return TYPE_CODE_HMI;
    }

    /**
     * A panel has a single connector slot, held by a SimaticPanelConnector.
     */
    @Override
    public void initConnectors() {
        // Each call builds a new array, which replaces any connectors set up before.
        fDeviceConnectors = new DeviceConnector[1];

        fDeviceConnectors[0] = new SimaticPanelConnector(this);

    }
}
