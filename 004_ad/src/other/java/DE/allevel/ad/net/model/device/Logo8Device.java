/*
 * Device model for type code LOGO8: eight normal connectors indexed 1 to 8 plus one dynamic
 * connector in the last slot, which lets the dynamic-connector lookup find it.
 */
package DE.allevel.ad.net.model.device;

import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.NormalConnector;

public class Logo8Device extends LogoDevice{
	
	/***************************************************************************
	 * Fields
	 **************************************************************************/
	private static final long serialVersionUID = 9185594978578035743L;
	
	public Logo8Device() {
	}
	
	/***************************************************************************
	 * Method implementations
	 **************************************************************************/

	public int getTypeCode() {
		return TYPE_CODE_LOGO8;
	}
	
	public void initConnectors() {
		fDeviceConnectors = new DeviceConnector[9];
		for (int i = 0; i < 8; i++) {
			fDeviceConnectors[i] = (DeviceConnector) new NormalConnector(this);
			fDeviceConnectors[i].setIndex(i + 1);
		}
		// The index of the dynamic connector is not set here.
		fDeviceConnectors[8] = (DynamicConnector) new DynamicConnector(this);
	}
}
