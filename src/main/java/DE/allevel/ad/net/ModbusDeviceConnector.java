/*
 * Connector that narrows its parent's connection rule: a connection is allowed only when the
 * parent allows it and the other connector's owning device has a type code of at least
 * Global.LOGO8Update1_TYPE.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.model.device.EthernetDevice;

public class ModbusDeviceConnector extends NoneLogoConnector{
	private static final long serialVersionUID = 1L;
	
	public ModbusDeviceConnector(){
		this(null);
	}

	public ModbusDeviceConnector(EthernetDevice device) {
		super(device);
	}

	@Override
	public boolean canConnecteTo(DeviceConnector connector) {
		boolean ret=super.canConnecteTo(connector);
		if(ret){
			if(connector.getOwner().getTypeCode()<Global.LOGO8Update1_TYPE)
				ret=false;
		}
		return ret;
	}
}
