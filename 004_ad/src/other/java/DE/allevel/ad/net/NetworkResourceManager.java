/*
 * Keeps one process-wide registry that groups event listeners by network resource. Each resource
 * gets one container, registered once with DefaultNetworkEventManager, and the container fans
 * events out to its listeners. Delivery happens in two steps that must run in order. acceptEvent
 * records which listeners accept the event in acceptLsts, and processNetworkEvent then calls only
 * those. The accepted list is shared state, overwritten for each event.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.model.INetworkResource;
import DE.allevel.ad.net.event.INetworkEvent;
import DE.allevel.ad.net.event.INetworkEventHandler;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.INetworkEventFilter;
import DE.allevel.ad.net.event.network.INetworkEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkResourceManager {

	private static NetworkResourceManager singleton = new NetworkResourceManager();

	private NetworkResourceManager() {
	};

	public static NetworkResourceManager getInstance() {
		return singleton;
	}

	/**
	 * Lookup depends on the resource's equals and hashCode.
	 */
	private Map<INetworkResource, NetworkEventListenerContainer> networkLsts = new HashMap<INetworkResource, NetworkEventListenerContainer>();

	/**
	 * Only the first listener for a resource creates and registers its container. Adding a
	 * listener that is already present has no effect.
	 */
	public void addNetworkEventListener(INetworkResource addr,
			INetworkEventListener lst) {

		NetworkEventListenerContainer container;
		container = networkLsts.get(addr);
		if (container == null) {
			container = new NetworkEventListenerContainer(addr);
			networkLsts.put(addr, container);
			DefaultNetworkEventManager.getInstance()
					.addNetworkEventListener(container);
		}
		container.addListener(lst);
	}

	/**
	 * Removing the last listener leaves the container in the map and registered with the event
	 * manager. Only clearNetworkEventListener unregisters it.
	 */
	public void removeNetworkEventListener(INetworkResource addr,
			INetworkEventListener lst) {
		NetworkEventListenerContainer lsts = networkLsts
				.get(addr);
		if (lsts != null) {
			lsts.removeListener(lst);
		}
	}

	public void clearNetworkEventListener(INetworkResource addr) {
		NetworkEventListenerContainer container;
		container = networkLsts.get(addr);
		if (container != null) {
			DefaultNetworkEventManager.getInstance()
					.removeNetworkEventListner(container);
			// This key is the resource the container was created with, which was stored under
			// addr.
			networkLsts.remove(container.resource);
		}
	}

	private class NetworkEventListenerContainer implements
			INetworkEventListener {

		private INetworkResource resource;

		private List<INetworkEventListener> lsts = new ArrayList<INetworkEventListener>();

		private NetworkContainerFilter filter;

		public NetworkEventListenerContainer(INetworkResource resource) {
			this.resource = resource;
		}

		/**
		 * Uses the filter created by the most recent getNetworkEventFilter call.
		 */
		public boolean processNetworkEvent(INetworkEvent evt) {
			return filter.processNetworkEvent(evt);
		}

		/**
		 * Each call replaces the filter, and with it the list of listeners that accepted the last
		 * event.
		 */
		public INetworkEventFilter getNetworkEventFilter() {
			filter = new NetworkContainerFilter();
			return filter;
		}

		private class NetworkContainerFilter implements INetworkEventFilter,
				INetworkEventHandler {

			private List<INetworkEventListener> acceptLsts = new ArrayList<INetworkEventListener>();

			/**
			 * Clears the previous event's acceptors, then asks each listener's own filter. For
			 * example, with listeners A and B where only B accepts, acceptLsts becomes [B] and the
			 * result is true.
			 */
			public boolean acceptEvent(INetworkEvent evt) {
				acceptLsts.clear();
				for (INetworkEventListener lst : lsts) {
					if (lst.getNetworkEventFilter().acceptEvent(evt)) {
						acceptLsts.add(lst);
					}
				}
				return acceptLsts.size() > 0;
			}

			/**
			 * Returns true whatever the member listeners return.
			 */
			public boolean processNetworkEvent(INetworkEvent evt) {
				for (INetworkEventListener lst : acceptLsts) {
					lst.processNetworkEvent(evt);
				}
				return true;
			}
		}

		public void addListener(INetworkEventListener lst) {
			if (!lsts.contains(lst))
				lsts.add(lst);
		}

		public void removeListener(INetworkEventListener lst) {
			if (lsts.contains(lst)) {
				lsts.remove(lst);
			}
		}

		/**
		 * Two containers are equal when their resources are equal.
		 */
		public boolean equals(Object obj) {
			if (!(obj instanceof NetworkEventListenerContainer)) {
				return false;
			}
			return resource
					.equals(((NetworkEventListenerContainer) obj).resource);
		}

		/**
		 * Lists only the listeners that accepted the most recent event, not every registered one.
		 */
		public String toString() {
			String str = resource.toString();
			for (INetworkEventListener lst : filter.acceptLsts) {
				str += "\n\r\t" + lst.toString();
			}
			return str;
		}
	}
}
