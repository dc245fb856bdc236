/*
 * CIM device that reports the CIM type code, declares itself S7-compatible and owns a single CIM
 * connector bound to itself.
 */
package DE.allevel.ad.net.model.device;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.CIMDeviceConnector;
import DE.allevel.ad.net.DeviceConnector;

/**
 * CIM Device.
 *
 */
public class CIMDevice extends NonLogoDevice {

	private static final long serialVersionUID = -8358357813436827573L;

	public CIMDevice() {
		super();
	}

	public int getTypeCode() {
		return Global.CIM_TYPE;
	}
	
	public boolean isS7CompatibleDeviceType() {
		return true;
	}

	@Override
	public void initConnectors() {
		// Overrides the inherited setup with a one-slot array whose connector is created with this
		// device as owner.
		fDeviceConnectors = new DeviceConnector[1];
		fDeviceConnectors[0] = new CIMDeviceConnector(this);
	}
}
