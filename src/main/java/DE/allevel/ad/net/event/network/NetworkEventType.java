package DE.allevel.ad.net.event.network;

/**
 * The types of ethernet event.
 * 
 *
 */
public enum NetworkEventType {
	
	/**
	 * Adds connection.
	 */
	CONNECTION_ADD,
	
	/**
	 * Removes connection.
	 */
	CONNECTION_REMOVE,
	
	/**
	 * Updates (modifies) connection.
	 */
	CONNECTION_UPDATE,
	
	/**
	 * Connected connection.
	 */
	CONNECTION_CONNECT,
	
	/**
	 * Disconnected connection.
	 */
	CONNECTION_DISCONNECT,
	
	/**
	 * Adds device.
	 */
	DEVICE_ADD,
	
	/**
	 * Removes device.
	 */
	DEVICE_REMOVE,
	
	/**
	 * Modifies device.
	 */
	DEVICE_UPDATE,
	
	/**
	 * Projects is closed.
	 */
	PROJECT_CLOSED,
}
