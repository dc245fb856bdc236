/*
 * Exposes the Ethernet device behind a figure.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.net.model.device.IEthernetDevice;

public interface IEthernetDeviceFigure {
	IEthernetDevice getEthernetDevice();
}
