package DE.allevel.ad.net;

import DE.allevel.ad.net.model.device.Logo8Device;

import java.util.Vector;

public class DynamicConnector extends DeviceConnector {

	private static final long serialVersionUID = 2878635305158819934L;
	protected Vector fNextConnectors = null;
	
	/**
	 * A type of connector in Logo8 device, which can connect to any of them.
	 */
	public DynamicConnector() {
		this(null);
	}

	/**
	 * A type of connector in Logo8 device, which can connect to any of them.
	 * @param owner The owner of the connector.
	 */
	public DynamicConnector(Logo8Device owner) {
		super(owner);
		
		// Allows up to eight connections on this connector.
		this.maxConnections = 8;
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.net.DeviceConnector#canConnecteTo(DE.allevel.ad.net.DeviceConnector)
	 */
	@Override
	public boolean canConnecteTo(DeviceConnector connector) {
		// Can not connect to another dynamic connector.
		if (connector instanceof DynamicConnector) {
			return false;
		}
		return super.canConnecteTo(connector);
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.net.DeviceConnector#getIndex()
	 */
	@Override
	public int getIndex() {
		// Every dynamic connector reports index 100, and setIndex has no effect, so the index
		// cannot tell them apart.
		return 100;
	}
	
	/* (non-Javadoc)
	 * @see DE.allevel.ad.net.DeviceConnector#setIndex(int)
	 */
	@Override
	public void setIndex(int index) {
		// Dummy method.
	}
	
	/*
	 * (non-Javadoc)
	 * @see DE.allevel.ad.net.DeviceConnector#connect(DE.allevel.ad.net.DeviceConnector)
	 */
	@Override
	public void connect(DeviceConnector next) {
		// The isConnected check guards the reciprocal call. Without it, the two connectors would
		// keep calling connect on each other.
		if(next instanceof NonProjectDeviceConnector){
			getLinkedConnectorsVar().add(next);
			if(!isConnected(next)){
				next.connect(this);
			}
		} else {
			super.connect(next);
		}
	}
	
	/* (non-Javadoc)
	 * @see DE.allevel.ad.net.DeviceConnector#getOwner()
	 */
	@Override
	public Logo8Device getOwner() {
		// The owner must be a Logo8Device or null; otherwise the cast throws ClassCastException.
		return (Logo8Device) super.getOwner();
	}
}
