package DE.allevel.ad.net.event.network;

import DE.allevel.ad.net.event.INetworkEvent;

/**
 * Manages the listener for ethernet events.
 * 
 *
 */
public interface INetworkEventManager {

	/**
	 * Returns all listeners, which would like to process the event
	 * @param event The event.
	 * @return All listeners, which would like to process the event.
	 */
	public INetworkEventListener[] getNetworkEventListener(INetworkEvent event);

	/**
	 * Process the ethernet event.
	 * @param evt The ethernet event.
	 * @return Returns true if the event was successfully processed.
	 */
	public boolean processNetworkEvent(INetworkEvent evt);
	
	/**
	 * Adds a listener for ethernet events.
	 * @param lst The ethernet event listener.
	 */
	public void addNetworkEventListener(INetworkEventListener lst);
	
	/**
	 * Removes a listener for ethernet events.
	 * @param lst The ethernet event listener.
	 */
	public void removeNetworkEventListner(INetworkEventListener lst);
	
	/**
	 * Removes all listeners.
	 */
	public void clearNetworkEventListner();
}
