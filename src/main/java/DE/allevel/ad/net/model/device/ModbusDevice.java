/*
 * A NonLogoDevice that reports the Modbus type code and Modbus compatibility, and whose single
 * connector is a ModbusDeviceConnector instead of the inherited NoneLogoConnector.
 */
package DE.allevel.ad.net.model.device;

import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.ModbusDeviceConnector;

public class ModbusDevice extends NonLogoDevice {

	private static final long serialVersionUID = 1L;

	public int getTypeCode() {
		return IEthernetDevice.TYPE_CODE_MODBUS;
	}

	@Override
	public void initConnectors() {
		fDeviceConnectors = new DeviceConnector[1];
		fDeviceConnectors[0] = new ModbusDeviceConnector(this);
	}
	
	public boolean isS7CompatibleDeviceType() {
		return false;
	}
	
	public boolean isModbusCompatibleDeviceType() {
		return true;
	}
}
