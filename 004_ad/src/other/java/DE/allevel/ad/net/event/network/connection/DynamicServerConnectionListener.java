package DE.allevel.ad.net.event.network.connection;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

/**
 * A connection event listener for 'dynamic server connection' project.
 * In this class it will override the default field for EthernetConnectionEvent. 
 *
 */
public class DynamicServerConnectionListener extends AbsConnectionListener
{
    public DynamicServerConnectionListener(IEthernetDevice device)
    {
        super(device);
    }

    /**
     * Test if the EthernetConnectionEvent can be accepted for local device.
     * Rule:
     * only dynamic client devices can connect to dynamic server devices 
     */
    protected boolean acceptEthernetConnectionEvent(EthernetConnectionEvent evt)
    {
    	EthernetConnection srcConn = evt.getSourceConnection();
    	IEthernetDevice sourceDevice = evt.getSource().getDevice();
        /*
         * The additional condition for dynamic server device
         */
        if (srcConn == null || 
        		srcConn.isNotCreateByUser() ||
        		!srcConn.isForDynamic() ||
        		!sourceDevice.isDynamicSupportDevice()) {
        	// The dynamic checks run before the base check and require the source device to
        	// support dynamic connections.
        	return false;
        }
        
	    // If the base check fails, matchConnection keeps the null set by the filter.
	    if ( super.acceptEthernetConnectionEvent(evt)) {
	        IEthernetDevice localDevice = getLocalDevice();
	        matchConnection = EthernetConnectionUtil.getMatchedConnection(localDevice, sourceDevice, evt.getSourceConnection());
	    }
        return matchConnection!=null;
    }

    /**
     * After the connection is removed, send a DEVICE_ADD event for the source device.
     */
    public void onRemoteConnectionRemoved(EthernetConnectionEvent event)
    {
        // After the base removal, the source device is announced again as DEVICE_ADD. This is sent
        // synchronously through the shared event manager.
        super.onRemoteConnectionRemoved(event);
        DefaultNetworkEventManager.getInstance()
                .processNetworkEvent(new DeviceEvent(event.getSource().getDevice(), NetworkEventType.DEVICE_ADD));
    }
}
