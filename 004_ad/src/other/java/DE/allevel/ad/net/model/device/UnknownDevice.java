/*
 * Device found on the network whose type is held only as an int set by the caller. It extends the
 * LOGO 8 model, keeps its MAC address in the inherited network configuration and uses its own
 * layout of nine connectors.
 */
package DE.allevel.ad.net.model.device;

import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.NormalConnector;

public class UnknownDevice extends Logo8Device {

	private static final long serialVersionUID = 7906249370204391406L;

	private int deviceType;

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	
	public String getMacAddress() {
		return this.getNetworkConfiguration().getMACAddress();
	}

	public void setMacAddress(String macAddress) {
		this.getNetworkConfiguration().setMACAddress(macAddress);
	}
	
	/**
	 * Slots 0 to 7 hold normal connectors with indexes 1 to 8. Slot 8 holds a dynamic connector
	 * without an index set here.
	 */
	public void initConnectors() {
		this.fDeviceConnectors = new DeviceConnector[9];
		for (int i = 0; i < 8; i++) {
			fDeviceConnectors[i] = new NormalConnector(this);
			this.fDeviceConnectors[i].setIndex(i + 1);
		}

		fDeviceConnectors[8] = new DynamicConnector(this);
	}
}
