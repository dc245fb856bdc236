package DE.allevel.ad.net.event.network.connection;

import DE.allevel.ad.net.event.network.INetworkEventListener;
import DE.allevel.ad.net.model.device.IEthernetDevice;

/**
 * Ethernet connection event listener interface
 * 
 *
 */
public interface IEthernetConnectionEventListener extends INetworkEventListener
{
    
    /**
     * Get the local device.
     * 
     * @return local device
     */
    IEthernetDevice getLocalDevice();
    
    /**
     * Called when the connection of a remote device is removed.
     * 
     * @param evt the remote connection removed event
     */
    void onRemoteConnectionRemoved(EthernetConnectionEvent evt);

    /**
     * Called when the connection of a remote device is added.
     * 
     * @param evt the remote connection added event
     */
    void onRemoteConnectionAdded(EthernetConnectionEvent evt);

    /**
     * <p>Called when the connection of a remote device is updated.</p>
     * 
     * @param evt the connection changed event
     */
    void onRemoteConnectionUpdated(EthernetConnectionEvent evt);
    
    /**
     * <p>Called when the connection of a remote device is connected.</p>
     * 
     * @param evt the connection changed event
     */
    void onRemoteConnectionConnected(EthernetConnectionEvent evt);
    
    /**
     * <p>Called when the connection of a remote device is disconnected.</p>
     * 
     * @param evt the connection changed event
     */
    void onRemoteConnectionDisconnected(EthernetConnectionEvent evt);
    
}
