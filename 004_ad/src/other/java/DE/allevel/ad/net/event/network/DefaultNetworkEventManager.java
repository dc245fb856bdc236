package DE.allevel.ad.net.event.network;

import DE.allevel.ad.net.event.INetworkEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * This singleton is used to handle all ethernet events. 
 * 
 *
 */
public class DefaultNetworkEventManager implements INetworkEventManager{
	
	private List<INetworkEventListener> lsts = new ArrayList<INetworkEventListener>();
	
	/**
	 * Created lazily on the first getInstance call. That method is synchronized, so only one
	 * instance is ever built.
	 */
	private static DefaultNetworkEventManager instance = null;
	
	/**
	 * Default constructor.
	 */
	private DefaultNetworkEventManager(){
		
	}
	
	/**
	 * Gets the instance of DefaultNetworkEventManager.
	 * @return The instance of DefaultNetworkEventManager.
	 */
	public synchronized static DefaultNetworkEventManager getInstance(){
		if(instance == null){
			instance = new DefaultNetworkEventManager();
		}
		return instance;
	}
	
	/**
	 * Gets the ethernet event listener, which accepts the event. 
	 * The result will be used to process the event.
	 * @param e The ethernet event.
	 * @return The ethernet event listener, which accepts the event.
	 */
	public INetworkEventListener[] getNetworkEventListener(INetworkEvent e){
		List<INetworkEventListener> listenerList = new ArrayList<INetworkEventListener>();
		// Iterates a copy so that filters or listeners adding or removing listeners do not cause a
		// ConcurrentModificationException.
		List<INetworkEventListener> copyOfList = new ArrayList<INetworkEventListener>(this.lsts);
		for(INetworkEventListener lst:copyOfList){
			if(lst.getNetworkEventFilter().acceptEvent(e)){
				listenerList.add(lst);
			}
		}
		return listenerList.toArray(new INetworkEventListener[0]);
	}
	
	/**
	 * Process the ethernet event.
	 * @param e The ethernet event.
	 * @return Always false.
	 */
	public boolean processNetworkEvent(INetworkEvent e){
		// Recipients are fixed before any of them runs. A listener registered during dispatch does
		// not get this event.
		INetworkEventListener[] listeners = getNetworkEventListener(e);
		for(INetworkEventListener lst : listeners){
			// Listener return values are ignored. Only the event's consumed flag decides whether
			// handleNotConsumed runs.
			lst.processNetworkEvent(e);
		}
		
		if(!e.isConsumed()){
			e.handleNotConsumed();
		}
		
		return false;
	}
	
	/**
	 * Adds a ethernet event listener.
	 * @param lst The ethernet event listener.
	 */
	public void addNetworkEventListener(INetworkEventListener lst){
		// Duplicates are not rejected. A listener added twice processes each accepted event twice.
		this.lsts.add(lst);
	}
	
	/**
	 * Removes a ethernet event listener.
	 * @param lst The ethernet event listener.
	 */
	public void removeNetworkEventListner(INetworkEventListener lst){
		// Removes only the first equal entry.
		this.lsts.remove(lst);
	}
	
	/**
	 * Clear all listeners. This method is typically used, when a project is closed.
	 */
	public void clearNetworkEventListner(){
		this.lsts.clear();
	}
}
