/*
 * Connector type for CIM devices that keeps every connection rule of NoneLogoConnector and only
 * narrows the owner's return type to CIMDevice.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.net.model.device.CIMDevice;
import DE.allevel.ad.net.model.device.EthernetDevice;

public class CIMDeviceConnector extends NoneLogoConnector {

	private static final long serialVersionUID = 4627655503614257288L;

	public CIMDeviceConnector() {
		this(null);
	}
	
	public CIMDeviceConnector(EthernetDevice device) {
		super(device);
	}

	@Override
	public CIMDevice getOwner() {
		// The cast throws ClassCastException if the owner is not a CIMDevice, although the
		// constructor accepts any EthernetDevice.
		return (CIMDevice)super.getOwner();
	}
	
	@Override
	public boolean canConnecteTo(DeviceConnector connector) {
		return super.canConnecteTo(connector);
	}
	
	@Override
	public boolean isConnectable() {
		return super.isConnectable();
	}
}
