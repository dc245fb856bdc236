/*
 * Base for slave Ethernet devices, reporting the slave type code and neither S7 nor Modbus
 * compatibility. The network configuration is created on first access with a back reference to
 * this device, and dispose breaks that link. Each slave gets exactly one SlaveConnector. The
 * master is whatever device the first Ethernet connection points to, so setting a master means
 * adding a connection.
 */
package DE.allevel.ad.net.model.device;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.SlaveConnector;

import java.io.IOException;

public abstract class SlaveDevice extends EthernetDevice {

    private static final long serialVersionUID = -2925331135012368646L;

    private NetworkConfiguration networkConfig = null;

    @Override
    public int getTypeCode() {
        return TYPE_CODE_SLAVE_DEVICE;
    }

    @Override
    public NetworkConfiguration getNetworkConfiguration() {
        // Created on demand so every caller shares one configuration bound to this device.
        if (null == networkConfig) {
            networkConfig = new NetworkConfiguration();
            networkConfig.setDevice(this);
        }
        return networkConfig;
    }

    @Override
    public void dispose() {
        super.dispose();

        // Clears the back reference before the field is dropped, so the configuration no longer
        // points at a disposed device.
        if(networkConfig != null) {
            networkConfig.setDevice(null);
        }
        networkConfig = null;
    }

    @Override
    public void initConnectors() {
            fDeviceConnectors = new DeviceConnector[1];

            fDeviceConnectors[0] = new SlaveConnector(this);
    }

    @Override
    public void read(StorableInput dr) throws IOException {
        super.read(dr);
    }

    @Override
    public void write(StorableOutput dw) {
        super.write(dw);
    }

    public String getMasterDeviceId() {
        // Only the first connection is read; with none, the method returns "" and not a missing
        // value.
        if (this.getNetworkConfiguration().getEthernetConnections().size() > 0) {
            EthernetConnection conn = this.getNetworkConfiguration().getEthernetConnections().get(0);
            return conn.getRemoteDeviceId();
        }
        return "";
    }

    public boolean isMasterDeviceSet() {
        // True as soon as any connection exists, whatever its remote device ID holds.
        if (this.getNetworkConfiguration().getEthernetConnections().size() > 0) {
            return true;
        }
        return false;
    }

	@Override
	public boolean isModbusCompatibleDeviceType() {
		return false;
	}

	@Override
	public boolean isS7CompatibleDeviceType() {
		return false;
	}

}
