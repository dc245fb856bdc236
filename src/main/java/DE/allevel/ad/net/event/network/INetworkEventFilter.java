package DE.allevel.ad.net.event.network;

import DE.allevel.ad.net.event.INetworkEvent;

/**
 * The filter for ethernet event to decide, if a ethernet event listener should process the event.
 * 
 *
 */
public interface INetworkEventFilter {
	
	/**
	 * Decides, if the event can be processed through the ethernet event listener.
	 * @param event The ethernet event.
	 * @return <code>true</code>, if the ethernet event can be processed, otherwise false.
	 */
	public boolean acceptEvent(INetworkEvent event);
}
