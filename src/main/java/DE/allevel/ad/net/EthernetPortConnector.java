package DE.allevel.ad.net;

import DE.allevel.ad.net.model.device.LogoDevice;

/**
 * The connector is used to connect an Ethernet port on the device.
 *
 */
public class EthernetPortConnector extends DeviceConnector {

	private static final long serialVersionUID = 4896859013765494089L;
	protected DeviceConnector fNextConnector = null;
	
	/**
	 * The configurable connector of an Ethernet port.
	 */
	public EthernetPortConnector() {
		this(null);
	}

	/**
	 * The configurable connector of an Ethernet port.
	 * @param owner The owner of the connector.
	 */
	public EthernetPortConnector(LogoDevice owner) {
		super(owner);
	}
}
