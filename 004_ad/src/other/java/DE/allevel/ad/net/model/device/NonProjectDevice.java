/*
 * Represents a device that is seen on the network but does not belong to the project. Nothing is
 * persisted and the object is reported as read-only. Its name is always its current IP address,
 * which comes from a lazily created network configuration that is linked back to the device.
 */
package DE.allevel.ad.net.model.device;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.NonProjectDeviceConnector;

import java.io.IOException;

public class NonProjectDevice extends EthernetDevice{

	private static final long serialVersionUID = 7906249370204391406L;

	private NetworkConfiguration networkConfig = null;
	
	/**
	 * Starts with an empty name field, although getName ignores it and returns the IP address.
	 */
	public NonProjectDevice(){
		fName = "";
	}
	public NetworkConfiguration getNetworkConfiguration() {

		if ( null == networkConfig ) {
			networkConfig = new NetworkConfiguration();
			networkConfig.setDevice(this);
		}
		return networkConfig;
	}

	public int getTypeCode() {
		return 1000;
	}

	public void initConnectors() {
		this.fDeviceConnectors = new DeviceConnector[1];
		fDeviceConnectors[0] = new NonProjectDeviceConnector(this);		
	}
	/**
	 * Reading and writing are both no-ops and skip the superclass, so such devices never enter a
	 * saved project.
	 */
	@Override
	public void read(StorableInput dr) throws IOException {
		// Not part of the project, nothing is read.
	}
	@Override
	public String getIpAddress() {

		// An empty address from the configuration is turned into "". Callers therefore get a
		// string and not a blank result.
		String addr = getNetworkConfiguration().getIPAddress();
		if(!Util.isEmptyString(addr)){
		    return addr;
		}
		else{
		    return "";
		}
	}
	@Override
	public void write(StorableOutput dw) {
		// Not part of the project, nothing is written.
	}
	public boolean readOnly(){
        return true;
    }
	@Override
	public String getName() {
		return getIpAddress();
	}
}
