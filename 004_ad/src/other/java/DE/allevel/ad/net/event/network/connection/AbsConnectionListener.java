package DE.allevel.ad.net.event.network.connection;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.EthernetConnectionPairEvent;
import DE.allevel.ad.logo.model.IEthernetConnectionPairListener;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.INetworkEvent;
import DE.allevel.ad.net.event.network.INetworkEventFilter;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

/**
 * A abstract connection event listener.
 * In this class it will override the default method for EthernetConnectionEvent. 
 *
 */
public abstract class AbsConnectionListener implements
        IEthernetConnectionEventListener
{
    
    // local device which contains the connections
    private IEthernetDevice           localDevice;
    
    // match connection: the local connection matching the remote connection
    protected EthernetConnection      matchConnection;
    
    // proxy to a list of IEthernetConnectionPairListener
    private IEthernetConnectionPairListener proxy;
    
    /**
     * Constructor of class AbsConnectionListener.
     * 
     * @param device the local device
     */
    public AbsConnectionListener(IEthernetDevice device)
    {
        localDevice = device;
        // Each listener builds its own proxy, so every listener has its own set of pair handlers.
        proxy = new EthernetConnectionPairListenerProxy();
    }
    
    
    @Override
    public void onRemoteConnectionConnected(EthernetConnectionEvent evt) {
        // matchConnection is set only by the event filter. If it is null, this device did not
        // accept the event and no line is drawn.
        if (matchConnection != null) addConnectionLine(evt);
    }
    
    
    
    @Override
    public void onRemoteConnectionAdded(EthernetConnectionEvent event)
    {
    	if(matchConnection!=null) addConnectionLine(event);
    }
    
    @Override
    public void onRemoteConnectionRemoved(EthernetConnectionEvent event)
    {
        // The local match is taken out of the device's connection list first. The returned
        // reference is then used to remove the line.
        EthernetConnection localConn = deleteLocalConnection(event);
        removeConnectionLine(localConn, event.getSourceConnection());
        
    }
    
    @Override
    public void onRemoteConnectionDisconnected(EthernetConnectionEvent event)
    {
        EthernetConnection sourceConn = event.getSourceConnection();
        // The remote side is gone but the local connection remains, so after the line is removed
        // the local connection gets an open terminal again.
        removeConnectionLine(sourceConn, matchConnection);
        
        // add terminal for local device
        EthernetConnectionUtil.addTerminalForConnection(localDevice, matchConnection);
    }


        @Override
        public void onRemoteConnectionUpdated(EthernetConnectionEvent event)
        {
			// The match is repaired against the updated remote connection, and then the add path
			// runs again. A subclass override of onRemoteConnectionAdded also runs here.
			EthernetConnectionUtil.fixMatchConnection(getLocalDevice(),
            		event.getSource().getDevice(), 
            		matchConnection, 
            		event.getSourceConnection());

		    onRemoteConnectionAdded(event);
        }
    
    
    /**
     * Get local device which included in this listener.
     * 
     * @return local device
     */
    public IEthernetDevice getLocalDevice()
    {
        return localDevice;
    }

    /**
     * Get main event filter. The INetworkEventFilter will work on 
     * CONNECTION_ADD, CONNECTION_REMOVE, CONNECTION_UPDATE, CONNECTION_CONNECT, CONNECTION_DISCONNECT.
     */
    public final INetworkEventFilter getNetworkEventFilter()
    {
        // A new filter is made on each call. It writes this listener's matchConnection.
        return new EthernetConnectionFilter();
    }

    /**
     * Test if the EthernetConnectionEvent can be accepted for local device.
     * (if remote device can connect to local device)
     * 
     * @param evt the EthernetConnectionEvent need to be tested
     * @return true if it can be accepted for local device, otherwise false
     */
    protected boolean acceptEthernetConnectionEvent(EthernetConnectionEvent evt)
    {
        // A null event, source or source connection is never accepted.
        if (evt == null || evt.getSource() == null || evt.getSourceConnection() == null)
            return false;
        // The event is accepted if the remote connection accepts any peer, or if its remote IP
        // equals this device's IP.
        return EthernetConnectionUtil.isAcceptAllConnection(evt.getSourceConnection()) || 
               getLocalDeviceIp().equals(EthernetConnectionUtil.getRemoteIpForConnection(evt.getSourceConnection()));     
    }

    /**
     * Get IP address of local device.
     * 
     * @return IP address of local device.
     */
    private String getLocalDeviceIp()
    {
        return localDevice.getIpAddress();
    }

    /**
     * Add connection line to map.
     * 
     * @param event EthernetConnectionEvent for get the source connection
     */
    protected void addConnectionLine(EthernetConnectionEvent event)
    {
        EthernetConnection sourceConn = event.getSourceConnection();
        
        // remove terminal for devices
        removeConnectionTerminal(localDevice, matchConnection);
        // Both ends lose their open terminals before the pair is announced, because the line
        // replaces them.
        removeConnectionTerminal(event.getSource().getDevice(), sourceConn);
        
        // add connection line to map
        proxy.connectionPairAdded(new EthernetConnectionPairEvent(localDevice, matchConnection, event.getSource().getDevice(), sourceConn));
    }
    
    /**
     * Remove terminal for a given connection in device.
     * 
     * @param device the device of the connection
     * @param conn the connection
     */
    protected void removeConnectionTerminal(IEthernetDevice device, EthernetConnection conn)
    {
        // remove terminal for devices
        NetworkProject.getInstance().removeOutOfProjectDevice(device, conn.getID());
    }


    /**
     * Remove the connection line, which includes two given connections.
     * 
     * @param local a connection of local device
     * @param source a connection of remote device
     */
    protected void removeConnectionLine(EthernetConnection local, EthernetConnection source)
    {
        // create EthernetConnectionPairEvent
        proxy.connectionPairRemoved(new EthernetConnectionPairEvent(local, source));
    }

    /**
     * Delete the match connection from the local device for a given network change event.
     * 
     * @param event a CONNECTION_REMOVE event
     * @return the match connection
     */
    protected EthernetConnection deleteLocalConnection(EthernetConnectionEvent event)
    {
        // The match is removed by reference. It is returned even if the list did not contain it.
        localDevice.getNetworkConfiguration().getEthernetConnections().remove(matchConnection);
        return matchConnection;
    }

    /**
     * A filter for ethernet connection events; resets the match connection before testing an event.
     */
    private class EthernetConnectionFilter implements INetworkEventFilter
    {

        public boolean acceptEvent(INetworkEvent evt)
        {
            if (evt != null && evt instanceof EthernetConnectionEvent && !evt.isConsumed() ){
                // The match is cleared before each test so that a match from an earlier event
                // never carries over. The subclass accept method sets it again.
                matchConnection=null;
                return acceptEthernetConnectionEvent((EthernetConnectionEvent) evt);
            }
            return false;
        }

    }
    
    @Override
    public boolean processNetworkEvent(INetworkEvent evt)
    {
    	
        // deal with the ethernet connection change notifications from the remote device
        if (evt instanceof EthernetConnectionEvent && 
        		matchConnection != null &&
        		!evt.isConsumed())
        {
            EthernetConnectionEvent eevt = (EthernetConnectionEvent) evt;
			// This depends on the filter having just set matchConnection for this same event. For
			// CONNECTION_UPDATE the repair runs again inside onRemoteConnectionUpdated.
			EthernetConnectionUtil.fixMatchConnection(localDevice, 
        		   eevt.getSource().getDevice(), 
        		   matchConnection, 
        		   eevt.getSourceConnection());
           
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
            // Once marked consumed, the event is rejected by every listener's filter and by this
            // method.
            eevt.setConsumed(true);
        }
        
        // This always returns false, whether or not the event was handled.
        return false;
    }


	/**
	 * This returns the match from the last accepted event, or null.
	 */
	public EthernetConnection getMatchConnection() {

		return matchConnection;
	}

}
