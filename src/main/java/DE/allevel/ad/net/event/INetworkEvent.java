package DE.allevel.ad.net.event;

import DE.allevel.ad.logo.model.INetworkResource;
import DE.allevel.ad.net.event.network.NetworkEventType;

/**
 * An ethernet event. The ethernet event is fired, when a ethernet connection or device is changed.
 * 
 *
 */
public interface INetworkEvent {
	
	/**
	 * Gets the source.
	 * @return The source.
	 */
	public INetworkResource getSource();
	
	/**
	 * Gets the ethernet event type.
	 * @return The ethernet event type.
	 */
	public NetworkEventType getEventType();
	
	/**
	 * Gets the flag if the event is consumed.
	 * @return The flag if the event is consumed.
	 */
	public boolean isConsumed();
	
	/**
	 * Handles the ethernet event for the case, that no event handler accepts the event.
	 */
	public void handleNotConsumed();
}
