/*
 * Connector owned by a slave device; canConnecteTo refuses every connector, whatever the
 * superclass would allow.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.net.model.device.SlaveDevice;

public class SlaveConnector extends NormalConnector {

	private static final long serialVersionUID = -3765799511764619079L;

	public SlaveConnector() {
	}

    public SlaveConnector(SlaveDevice device) {
        super(device);
    }

    public boolean canConnecteTo(DeviceConnector connector) {
        return false;
    }
}
