package DE.allevel.ad.net.event.network;

import DE.allevel.ad.net.event.INetworkEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * DefaultNetworkEventManager is responsible for dispatching the network events
 * to the corresponding NetworkEventLisnter.
 * 
 * It is an singleton.
 * 
 */
public class DefaultNetworkEventManager implements INetworkEventManager {

	/**
	 * Used to store all the NetworkEventListeners.
	 */
	private List<INetworkEventListener> lsts = new ArrayList<INetworkEventListener>();

	/**
	 * Singleton instance
	 */
	private static DefaultNetworkEventManager instance;

	/**
	 * Private constructor for singleton
	 */
	private DefaultNetworkEventManager() {
		// don't instantiate this class.
	}

	/**
	 * Get singleton instance.
	 * 
	 * @return NetworkEventManager
	 */
	public static synchronized DefaultNetworkEventManager getInstance() {
		if (instance == null) {
			instance = new DefaultNetworkEventManager();
		}

		return instance;
	}

	@Override
	public INetworkEventListener[] getNetworkEventListener(INetworkEvent e) {
		List<INetworkEventListener> listenerList = new ArrayList<INetworkEventListener>();

		// Iterate over a copy so that a filter that adds or removes listeners during this loop
		// does not cause a ConcurrentModificationException on lsts.
		List<INetworkEventListener> copyOfList = new ArrayList<INetworkEventListener>(
				lsts);
		for (INetworkEventListener lst : copyOfList) {
			if (lst.getNetworkEventFilter().acceptEvent(e)) {
				listenerList.add(lst);
			}
		}

		return listenerList.toArray(new INetworkEventListener[0]);
	}

	@Override
	public boolean processNetworkEvent(INetworkEvent event) {
		INetworkEventListener[] listeners = getNetworkEventListener(event);
		// Listeners run in registration order and their return values are ignored. Consumption is
		// read only from the event afterwards.
		for (INetworkEventListener lst : listeners) {
			lst.processNetworkEvent(event);
		}

		if (!event.isConsumed()) {
			event.handleNotConsumed();
		}

		return false;
	}

	@Override
	public void addNetworkEventListener(INetworkEventListener lst) {
		// Duplicates are not checked, so a listener added twice receives each event twice. remove
		// drops only one occurrence.
		lsts.add(lst);
	}

	@Override
	public void removeNetworkEventListner(INetworkEventListener lst) {
		lsts.remove(lst);
	}

	@Override
	public void clearNetworkEventListner() {
		lsts.clear();
	}

	/**
	 * Get all registered network event listeners.
	 * 
	 * @return
	 */
	public List<INetworkEventListener> getAllNetworkEventListeners() {
		// Returns the live list, not a copy, so changes made through it alter dispatch.
		return this.lsts;
	}
}
