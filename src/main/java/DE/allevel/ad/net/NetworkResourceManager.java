/*
 * Groups network event listeners by network resource. There is one container per resource, and
 * each container is added to the listener list of DefaultNetworkEventManager. A container acts as
 * a single listener there and passes each event on to the listeners in its group that accept it.
 * Containers for devices with type code 1000 are kept after all other containers. A container is
 * created on the first listener for its resource and taken out only by clearNetworkEventListener.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.model.INetworkResource;
import DE.allevel.ad.net.event.INetworkEvent;
import DE.allevel.ad.net.event.INetworkEventHandler;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.INetworkEventFilter;
import DE.allevel.ad.net.event.network.INetworkEventListener;
import DE.allevel.ad.net.event.network.device.DeviceResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkResourceManager
{

  /**
   * Created when the class loads; getInstance returns this same object on every call.
   */
  private static NetworkResourceManager singleton = new NetworkResourceManager();

  private NetworkResourceManager()
  {

  }

  public static NetworkResourceManager getInstance()
  {
    return singleton;
  }

  /**
   * Maps each resource to its container, found through the resource's equals and hashCode.
   */
  private Map<INetworkResource, NetworkEventListenerContainer> networkLsts = new HashMap<INetworkResource, NetworkEventListenerContainer>();

  public void addNetworkEventListener(INetworkResource addr, INetworkEventListener lst)
  {
    NetworkEventListenerContainer container = networkLsts.get(addr);
    if (container == null)
    {
      container = new NetworkEventListenerContainer(addr);
      networkLsts.put(addr, container);

      List<INetworkEventListener> allListeners = DefaultNetworkEventManager.getInstance()
          .getAllNetworkEventListeners();
      // unknown devices (type code 1000) are appended at the end
      if (addr.getNetworkResourceType() == 1
          && ((DeviceResource) addr).getDevice().getTypeCode() == 1000)
      {
        allListeners.add(container);
      }
      else
      {
        // insert before all unknow IEthernetDevice
        boolean added = false;
        // Example: with [A, B, U], where U is the container of a type-code-1000 device, a new
        // container C is inserted at index 2, giving [A, B, C, U]; with no such container, C is
        // appended.
        for (int i = 0; i < allListeners.size(); i++)
        {
          INetworkEventListener listener = allListeners.get(i);
          if (listener instanceof NetworkEventListenerContainer
              && ((NetworkEventListenerContainer) listener).resource.getNetworkResourceType() == 1
              && ((DeviceResource) ((NetworkEventListenerContainer) listener).resource).getDevice()
                  .getTypeCode() == 1000)
          {
            allListeners.add(i, container);
            added = true;
            break;
          }
        }
        if (!added)
        {
          allListeners.add(container);
        }
      }
    }
    // Runs for new and existing containers; a listener already in the group is not added twice.
    container.addListener(lst);
  }

  public void removeNetworkEventListener(INetworkResource addr, INetworkEventListener lst)
  {
    NetworkEventListenerContainer lsts = networkLsts.get(addr);
    if (lsts != null)
    {
      // Removing the last listener leaves the container registered and mapped; only
      // clearNetworkEventListener drops it.
      lsts.removeListener(lst);
    }
  }

  public void clearNetworkEventListener(INetworkResource addr)
  {
    NetworkEventListenerContainer container = networkLsts.get(addr);
    if (container != null)
    {
      // The container is taken out of the event manager first, then its map entry is removed under
      // its own resource key.
      DefaultNetworkEventManager.getInstance().removeNetworkEventListner(container);
      networkLsts.remove(container.resource);
    }
  }

  private class NetworkEventListenerContainer implements INetworkEventListener
  {
    private INetworkResource resource;

    private List<INetworkEventListener> lsts = new ArrayList<INetworkEventListener>();

    /**
     * Set by getNetworkEventFilter; processNetworkEvent uses whichever filter was returned last,
     * so the filter must be fetched before events are processed.
     */
    private NetworkContainerFilter filter;

    public NetworkEventListenerContainer(INetworkResource resource)
    {
      this.resource = resource;
    }

    @Override
    public boolean processNetworkEvent(INetworkEvent evt)
    {
      return filter.processNetworkEvent(evt);
    }

    @Override
    public INetworkEventFilter getNetworkEventFilter()
    {
      // Each call makes a new filter and replaces the stored one, dropping the listeners accepted
      // through the previous filter.
      return filter = new NetworkContainerFilter();
    }

    private class NetworkContainerFilter implements INetworkEventFilter, INetworkEventHandler
    {
      private List<INetworkEventListener> acceptLsts = new ArrayList<INetworkEventListener>();

      @Override
      public boolean acceptEvent(INetworkEvent evt)
      {
        // The accepted set is rebuilt on each call, and processNetworkEvent delivers to the set
        // from the latest acceptEvent, so both must be called in that order for the same event.
        // Example: if two of three listeners accept, this returns true and only those two get the
        // event.
        acceptLsts.clear();
        for (INetworkEventListener lst : lsts)
        {
          if (lst.getNetworkEventFilter().acceptEvent(evt))
          {
            acceptLsts.add(lst);
          }
        }
        return acceptLsts.size() > 0;
      }

      @Override
      public boolean processNetworkEvent(INetworkEvent evt)
      {
        for (INetworkEventListener lst : acceptLsts)
        {
          lst.processNetworkEvent(evt);
        }
        // Always reports the event as processed, whatever the inner listeners return.
        return true;
      }
    }

    public void addListener(INetworkEventListener lst)
    {
      if (!lsts.contains(lst))
      {
        lsts.add(lst);
      }
    }

    public void removeListener(INetworkEventListener lst)
    {
      if (lsts.contains(lst))
      {
        lsts.remove(lst);
      }
    }

    @Override
    public boolean equals(Object obj)
    {
      if (!(obj instanceof NetworkEventListenerContainer))
      {
        return false;
      }
      else
      {
        // Two containers are equal when they wrap equal resources, whatever listeners they hold.
        return this.resource.equals(((NetworkEventListenerContainer) obj).resource);
      }
    }

    @Override
    public String toString()
    {
      String str = resource.toString();
      // Shows only the listeners that accepted the last event, not every registered one.
      for (INetworkEventListener lst : filter.acceptLsts)
      {
        str += "\n\r\t" + lst.toString();
      }
      return str;
    }
  }
}
