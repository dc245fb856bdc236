/*
 * Non-LOGO panel device with type code 300. It replaces the inherited NoneLogoConnector with a
 * single SimaticPanelConnector, while link, path, tool name and configuration persistence are
 * still inherited.
 */
package DE.allevel.ad.net.model.device;

import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.SimaticPanelConnector;

public class SimaticPanelDevice extends NonLogoDevice {

	private static final long serialVersionUID = -4447459278859034461L;

	/**
	 * @see DE.allevel.ad.net.model.device.IEthernetDevice#getTypeCode()
	 */
	public int getTypeCode() {
		return 300;
	}

	public void initConnectors() {		
		this.fDeviceConnectors = new DeviceConnector[1];
		fDeviceConnectors[0] = new SimaticPanelConnector(this);
	}
	
	
}
