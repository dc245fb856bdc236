/*
 * Two checks over a network model: whether any in-project device is a Logo8Update2Device or
 * Logo8Update2SlaveDevice, and whether its drawing properties hold a password.
 */
package DE.allevel.ad.net.util;

import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.net.NetworkModel;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.Logo8Update2Device;
import DE.allevel.ad.net.model.device.Logo8Update2SlaveDevice;

public class NetworkUtil {
	public static boolean hasLogo8Update3Device (NetworkModel wdNet ) {
		for (EthernetDevice device : wdNet.getInProjectDeviceList()) {
			if ( device instanceof Logo8Update2Device )
				return true;
			else if( device instanceof Logo8Update2SlaveDevice )
				return true;
		}

		return false;
	}
	/**
	 * A null or empty password counts as no password.
	 */
	public static boolean hasPassword(NetworkModel wdNet) {
		DrawingProperties drawingProperties = wdNet.getDrawingProperties();
		String password = drawingProperties.getPassword();
		if ( password != null && !password.isEmpty() )
			return true;
		else
			return false;
	}

}
