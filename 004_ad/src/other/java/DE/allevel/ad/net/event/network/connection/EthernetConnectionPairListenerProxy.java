/*
 * Forwards connection-pair added and removed notifications to a handler list built once at
 * construction: a connection line handler, a diagram change handler and, only when the global
 * debug flag is set, a debug info handler.
 */
package DE.allevel.ad.net.event.network.connection;

import DE.allevel.ad.logo.model.DiagramChangedHandler;
import DE.allevel.ad.logo.model.EthernetConnectionPairEvent;
import DE.allevel.ad.logo.model.IEthernetConnectionPairListener;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.handler.ConnectionDebugInfoHandler;
import DE.allevel.ad.net.handler.ConnectionLineHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>A proxy class of EthernetConnectionPairListener.</p>
 * 
 *
 */
public class EthernetConnectionPairListenerProxy implements IEthernetConnectionPairListener
{
    
    private List<IEthernetConnectionPairListener> lstList;
    
    /**
     * <p>Constructor of EthernetConnectionPairListenerProxy.</p>
     */
    public EthernetConnectionPairListenerProxy()
    {
        initProxy();
    }
    
    /**
     * <p>Initialize the proxy.</p>
     */
    private void initProxy()
    {
        lstList = new ArrayList<IEthernetConnectionPairListener>();
        lstList.add(new ConnectionLineHandler());
        lstList.add(new DiagramChangedHandler());
        // The debug flag is read only here, so changing it later does not alter an existing
        // proxy's handlers.
        if (Global.debug) {
            lstList.add(new ConnectionDebugInfoHandler());
        }
    }
    
    /**
     * <p>The connection pair is added.</p>
     * 
     * @param ce EthernetConnectionPairEvent
     * @see EthernetConnectionPairEvent
     */
    public void connectionPairAdded(EthernetConnectionPairEvent ce)
    {
        // Handlers run in insertion order, so the line handler sees each event first; an exception
        // from one handler skips the rest.
        for (IEthernetConnectionPairListener lst : lstList) {
            lst.connectionPairAdded(ce);
        }
    }

    /**
     * <p>The connection pair is removed.</p>
     * 
     * @param ce EthernetConnectionPairEvent
     * @see EthernetConnectionPairEvent
     */
    public void connectionPairRemoved(EthernetConnectionPairEvent ce)
    {
        // Removals reach the same handlers in the same order as additions.
        for (IEthernetConnectionPairListener lst : lstList) {
            lst.connectionPairRemoved(ce);
        }
    }
    
}
