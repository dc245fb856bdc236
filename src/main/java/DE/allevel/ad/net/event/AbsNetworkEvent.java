package DE.allevel.ad.net.event;

import DE.allevel.ad.logo.model.INetworkResource;
import DE.allevel.ad.net.event.network.NetworkEventType;

/**
 * Default implement of INetworkEvent
 * 
 */
public class AbsNetworkEvent implements INetworkEvent {

	/**
	 * The event source
	 */
	private INetworkResource source;

	/**
	 * Type of the event
	 */
	private NetworkEventType evtType;

	/**
	 * Is the event consumed?
	 */
	private boolean isConsumed;

	/**
	 * Constructor
	 * 
	 * @param src
	 * @param type
	 */
	public AbsNetworkEvent(INetworkResource src, NetworkEventType type) {
		// The consumed flag starts false here. Only setConsumed changes it, and it is not part of
		// the interface.
		this.source = src;
		this.evtType = type;
	}

	@Override
	public NetworkEventType getEventType() {
		return evtType;
	}

	@Override
	public INetworkResource getSource() {
		return source;
	}

	public void setConsumed(boolean isConsumed) {
		this.isConsumed = isConsumed;
	}

	@Override
	public boolean isConsumed() {
		return this.isConsumed;
	}

	/**
	 * Empty by default. The manager calls this after dispatch when no listener consumed the event,
	 * so subclasses override it to react.
	 */
	@Override
	public void handleNotConsumed() {
	}

}
