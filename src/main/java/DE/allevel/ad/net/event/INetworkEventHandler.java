package DE.allevel.ad.net.event;

/**
 * The handler to process ethernet event.
 * 
 *
 */
public interface INetworkEventHandler {

	/**
	 * Processes the ethernet event.
	 * @param evt The ethernet event.
	 * @return Returns <code>true</code>, if the event is processed correct, else false.
	 */
	public boolean processNetworkEvent(INetworkEvent evt);
}
