package DE.allevel.ad.net.event.network.connection;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.AbsNetworkEvent;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.device.DeviceResource;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

/**
 * <p>the event represents network connection change notification</p>
 * 
 *
 */
public class EthernetConnectionEvent extends AbsNetworkEvent
{
    
    private EthernetConnection srcConn;
    
    /**
     * constructor
     * 
     * @param sourceDevice event source
     * @param eventType event type
     * @param sourceConnection changed connection
     */
    public EthernetConnectionEvent(IEthernetDevice sourceDevice,
            NetworkEventType eventType, EthernetConnection sourceConnection) {
        // The device is wrapped as a DeviceResource, and getSource casts it back.
        super(DeviceResource.getDeviceResource(sourceDevice), eventType);
        srcConn = sourceConnection;
    }
    
    /**
     * <p>Constructor of EthernetConnectionEvent.
     * 
     * @param sourceDevice the source device
     * @param eventType the event type
     */
    private EthernetConnectionEvent(IEthernetDevice sourceDevice, NetworkEventType eventType) {
        // This constructor leaves srcConn null, so getSourceConnection returns null.
        super(DeviceResource.getDeviceResource(sourceDevice), eventType);
    }
    
    /**
     * Get source connection.
     * 
     * @return source connection of change notification
     */
    public EthernetConnection getSourceConnection()
    {
        return srcConn;
    }
    
    
    /**
     * Get source resource.
     * 
     * @return the source resource for EthernetConnectionEvent
     */
    public DeviceResource getSource()
    {
        // Both constructors pass a DeviceResource, so this cast matches them.
        return (DeviceResource) super.getSource();
    }

    /**
     * <p>Handle the event which is not consumed by listener</p>
     */
    @Override
    public void handleNotConsumed()
    {
        // This is the fallback when no listener consumed the event. It needs a non-null source
        // connection.
        switch (getEventType()) {
        case CONNECTION_ADD:
        case CONNECTION_CONNECT:

        {
            // The out-of-project marker is cleared before the terminal is added, so the connection
            // shows as one open end.
            NetworkProject.getInstance().removeOutOfProjectDevice(getSource().getDevice(), getSourceConnection().getID());
            EthernetConnectionUtil.addTerminalForConnection(getSource().getDevice(),
                    getSourceConnection());
        }
        break;
        case CONNECTION_DISCONNECT:
        case CONNECTION_REMOVE:
            // Removal and disconnection only clear the marker. No terminal is added.
            NetworkProject.getInstance().removeOutOfProjectDevice(getSource().getDevice(), getSourceConnection().getID());
            break;

        default:
            break;
        }
    }
    
}
