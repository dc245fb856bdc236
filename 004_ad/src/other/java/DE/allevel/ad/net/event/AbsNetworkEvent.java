/*
 * Holds a network event's source resource, its type and a consumed flag;
 * DefaultNetworkEventManager calls handleNotConsumed after all accepting listeners ran if the flag
 * is still false.
 */
package DE.allevel.ad.net.event;

import DE.allevel.ad.logo.model.INetworkResource;
import DE.allevel.ad.net.event.network.NetworkEventType;

/**
 * An abstract ethernet event.
 * 
 *
 */
public class AbsNetworkEvent implements INetworkEvent {
	
	private INetworkResource source;
	
	private NetworkEventType evtType;
	
	/**
	 * Starts false, so unless a listener calls setConsumed(true) the manager falls back to
	 * handleNotConsumed.
	 */
	private boolean isConsumed;
	
	public AbsNetworkEvent(INetworkResource src, NetworkEventType type) {
		this.source = src;
		this.evtType = type;
	}
	
	public NetworkEventType getEventType() {
		return this.evtType;
	}

	public INetworkResource getSource() {
		return this.source;
	}

	public void setConsumed(boolean isConsumed) {
		this.isConsumed = isConsumed;
	}

	public boolean isConsumed() {
		return this.isConsumed;
	}

	/**
	 * Does nothing here; a subclass can override it to react when no listener consumed the event.
	 */
	public void handleNotConsumed() {
	}
}
