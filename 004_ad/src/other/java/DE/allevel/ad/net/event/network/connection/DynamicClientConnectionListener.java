package DE.allevel.ad.net.event.network.connection;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.event.INetworkEvent;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

/**
 * A connection event listener for 'dynamic client connection' project.
 * In this class it will override the default method/fields for EthernetConnectionEvent. 
 *
 */
public class DynamicClientConnectionListener extends AbsConnectionListener
{
    public DynamicClientConnectionListener(IEthernetDevice device)
    {
        super(device);
    }

    
    /**
     * Test if the EthernetConnectionEvent can be accepted for local device.
     * Rule:
     * only dynamic server devices can connect to dynamic client devices 
     */
    protected boolean acceptEthernetConnectionEvent(EthernetConnectionEvent evt)
    {
    	// If the base check fails, the result is the null match left by the filter.
    	if ( super.acceptEthernetConnectionEvent(evt)) {
    	
	    	EthernetConnection srcConn = evt.getSourceConnection();
	    	// This cast requires the local device to be a LogoDevice. It runs outside the try
	    	// below.
	    	LogoDevice localDevice = (LogoDevice)getLocalDevice();
	        // Only user-created dynamic connections are accepted, and only on a device that
	        // supports dynamic connections.
	        if (srcConn == null || 
	        		srcConn.isNotCreateByUser() ||
	        		!srcConn.isForDynamic()     ||
	        		!localDevice.isDynamicSupportDevice()) {
	        	return false;
	        }
	        /*
	         * The additional condition for dynamic client device
	         */
	        try {
		        matchConnection = EthernetConnectionUtil.getMatchedConnection(getLocalDevice(), evt.getSource().getDevice(), srcConn);
		        // without a matched connection, create a fake connection for the local device,
		        // unless both devices have the same IP address
		        if (matchConnection == null &&
		        		!localDevice.getIpAddress().equals(evt.getSource().getDevice().getIpAddress()))
		        {
		            // A fake local connection is made only when there is no real match and the two
		            // IPs differ. With equal IPs the match stays null and the event is rejected.
		            int number = localDevice.getNumberDynamicConnection();
		            // The fake id is the dynamic connector index plus the dynamic connection
		            // count. For example, index 10 with 3 connections gives 13.
		            int fakeId = localDevice.getDynamicDeviceConnector().getIndex()+number;
		            matchConnection = new EthernetConnection(fakeId);          
		        }
	        }
	        catch (Exception e) {
	        	// Any exception during matching or fake creation rejects the event.
	        	return false;
	        }
    	} 
        return matchConnection!=null;
    }

    
    
    /**
     * Marks the event as consumed before dispatching it to the handlers.
     */
    public boolean processNetworkEvent(INetworkEvent evt) {
    	
        if (evt instanceof EthernetConnectionEvent && !evt.isConsumed()) {
            EthernetConnectionEvent eevt = (EthernetConnectionEvent) evt;
            // The event is consumed before dispatch, unlike the base class, so a handler can reset
            // it. No match check or repair is done here.
            eevt.setConsumed(true); 
            switch (evt.getEventType()) {
                case CONNECTION_ADD:
                    onRemoteConnectionAdded(eevt);
                    break;
                case CONNECTION_REMOVE:
                    onRemoteConnectionRemoved(eevt);
                    break;
                case CONNECTION_UPDATE:
                    onRemoteConnectionUpdated(eevt);
                    break;
                case CONNECTION_CONNECT:
                    onRemoteConnectionConnected(eevt);
                    break;
                case CONNECTION_DISCONNECT:
                    onRemoteConnectionDisconnected(eevt);
                    break;
                default:
                    break;
            }
        }
        
        return false;
    }
    
    /**
     * Reorganize the parameter of network project after the remote connections are added.
     */
    public void onRemoteConnectionAdded(EthernetConnectionEvent event)
    {
    	LogoDevice localDevice = (LogoDevice)getLocalDevice();
    	// The local device is passed as the dynamic server and the source device as the client
    	// owner. This gives true when the source's connector is already joined to the local
    	// dynamic connector.
    	boolean isServer = isConnectToDynamic(localDevice, (LogoDevice)event.getSource().getDevice(), event.getSourceConnection());
    	/*
    	 * If the devices are already connected, this event will be ignored
    	 */
    	if (isServer) {
    		// The devices are already connected, so the event stays consumed and nothing is drawn.
    		event.setConsumed(true);
    		return;
    	}
    	
    	/*
    	 * Create fake connections for local device
    	 */
    	try {
            // This fake match replaces any match found by the filter, using the same id formula.
            int number = localDevice.getNumberDynamicConnection();
            int fakeId = localDevice.getDynamicDeviceConnector().getIndex() + number;
            matchConnection = new EthernetConnection(fakeId);          
    	}
        catch (Exception e) {
        	// On failure the event goes back to unconsumed, so the event's own not-consumed
        	// handling can apply.
        	event.setConsumed(false);
        	return;
        }
		EthernetConnectionUtil.fixMatchConnection(
				localDevice,  
				event.getSource().getDevice(), 
				matchConnection, 
				event.getSourceConnection());
		
        // The match is now set, so the base class draws the line.
        super.onRemoteConnectionAdded(event);
        
    }
    
    /**
     * Reorganize the parameter of network project after the remote connections are disconnected.
     */
    @Override
    public void onRemoteConnectionDisconnected(EthernetConnectionEvent event)
    {
        EthernetConnection srcConn = event.getSourceConnection();
        
        // remove connection line
        // create fake connection 
        matchConnection = EthernetConnectionUtil.createFakeConnection(srcConn, event.getSource().getDevice());
		// The source device and connection are passed first here, the reverse of the order used in
		// the add path.
		EthernetConnectionUtil.fixMatchConnection(
				event.getSource().getDevice(),
				getLocalDevice(), 
				srcConn, 
				matchConnection);
        
        // Unlike the base class, no terminal is re-added for the local device.
        removeConnectionLine(srcConn, matchConnection);
    }


    /**
     * <p>Judge if the source connection is connected between the destination device and target device in dynamic project.</p>
     * 
     * @param dynServDev the dynamic server device
     * @param localDevice the local device
     * @param localDynClientConn a client connection which supports dynamic connection
     * @return return true if they are connected, otherwise return false 
     */
    protected boolean isConnectToDynamic(LogoDevice dynServDev, LogoDevice localDevice, EthernetConnection localDynClientConn)
    {
        // The source connection's id picks the connector on the device that owns it.
        DynamicConnector dynServConnector = dynServDev.getDynamicDeviceConnector();
        DeviceConnector devConnConnector = localDevice.getDeviceConnector(localDynClientConn.getID());
        return devConnConnector.isConnected(dynServConnector);
    }
    
}
