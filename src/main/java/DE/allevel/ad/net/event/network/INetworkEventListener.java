package DE.allevel.ad.net.event.network;

import DE.allevel.ad.net.event.INetworkEventHandler;

/**
 * The listener for ethernet events.
 * 
 *
 */
public interface INetworkEventListener extends INetworkEventHandler{
	
	/**
	 * Gets the filter for ethernet events.
	 * @return The filter for ethernet events.
	 */
	public INetworkEventFilter getNetworkEventFilter();
}
