/*
 * Abstract base for slave devices with type code 1001 and a single SlaveConnector. It derives its
 * master from a lazily created network configuration: the first Ethernet connection's remote
 * device is taken as the master. Persistence only delegates to EthernetDevice.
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

	public int getTypeCode() {
		return 1001;
	}

	/**
	 * Created on first access and linked back to this device. It is not written by write, so it is
	 * rebuilt empty after loading.
	 */
	public NetworkConfiguration getNetworkConfiguration() {

		if (null == networkConfig) {
			networkConfig = new NetworkConfiguration();
			networkConfig.setDevice(this);
		}
		return networkConfig;
	}

	public void initConnectors() {
		this.fDeviceConnectors = new DeviceConnector[1];
		fDeviceConnectors[0] = new SlaveConnector(this);
	}

	/**
	 * read and write add nothing; the superclass alone decides the stored format.
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
	}

	public void write(StorableOutput dw) {
		super.write(dw);
	}

	/**
	 * Get the Id of Master Device.
	 * 
	 * @return Id string.
	 */
	public String getMasterDeviceId() {
		// Only the first connection counts. With connections to devices "A" and "B", the master id
		// is "A". With no connections, "" is returned.
		if (getNetworkConfiguration().getEthernetConnections().size() > 0) {
			EthernetConnection conn = (EthernetConnection) getNetworkConfiguration()
					.getEthernetConnections().get(0);
			return conn.getRemoteDeviceId(); 		
		} else {
			return "";
		}

	}

	/**
	 * Indicate that the Master Device is set or not.
	 * 
	 * @return true - Master Set.
	 */
	public boolean isMasterDeviceSet() {
		// Uses the same test as getMasterDeviceId, so true exactly when that method reads a
		// connection instead of returning "".
		return getNetworkConfiguration().getEthernetConnections().size() > 0;
	}

}
