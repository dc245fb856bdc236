/*
 * Device model for type code LOGO7, with eight normal connectors indexed 1 to 8 and no dynamic
 * connector; name, id and events come from the base class.
 */
package DE.allevel.ad.net.model.device;

import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.NormalConnector;

public class Logo7Device extends LogoDevice{
	/***************************************************************************
	 * Fields
	 **************************************************************************/
	private static final long serialVersionUID = -6099752235684540966L;

	public Logo7Device() {
	}
	
	/***************************************************************************
	 * Method implementations
	 **************************************************************************/
	public int getTypeCode(){
		return TYPE_CODE_LOGO7;
	}
	/**
	 * The base constructor calls this before this class's own constructor runs, so it must not
	 * rely on instance fields; none of the indices is 100.
	 */
	public void initConnectors() {
		fDeviceConnectors = new DeviceConnector[8];
		for (int i = 0; i < fDeviceConnectors.length; i++) {
			fDeviceConnectors[i] = (DeviceConnector) new NormalConnector(this);
			fDeviceConnectors[i].setIndex(i + 1);
		}
	}
}
