/*
 * Base for removing Ethernet connections from devices and announcing each removal as a
 * CONNECTION_REMOVE event through the DefaultNetworkEventManager singleton; subclasses implement
 * deleteConnection.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

public abstract class AbsConnectionDeletor {
	
	/**
	 * delete the connection itself
	 */
	protected abstract void deleteConnection();
	
	/**
	 * remove connection from device, do not remove its reference connection!
	 * @param device 	local device
	 * @param remoteDevice
	 * @param connId
	 * @return
	 */
	public EthernetConnection removeConnection(IEthernetDevice device, IEthernetDevice remoteDevice, int connId){		
		// Returns null and removes nothing when the manager finds no connection for this device
		// pair and ID; otherwise the device deletes the connection, keyed by the remote device's
		// IP address and the ID.
		EthernetConnection connection = NetworkConnectionManager.getInstance().getConnectionById( device, remoteDevice, connId);
		if( connection != null ){
			//remove from device
			device.deleteConnection( remoteDevice.getIpAddress(), connId );
		}
	
		return connection;
	}
	

	/**
	 * The result is built from normalConn and normalDevice through
	 * EthernetConnectionUtil.createFakeConnection; dynamicDevice takes no part in it.
	 */
	public EthernetConnection removeDynamicConnection(LogoDevice dynamicDevice, IEthernetDevice normalDevice, EthernetConnection normalConn){
		return EthernetConnectionUtil.createFakeConnection(normalConn, normalDevice);
	}	
	
	public void fireConnectionRemoved(IEthernetDevice device, EthernetConnection conn){
		DefaultNetworkEventManager.getInstance().processNetworkEvent(new EthernetConnectionEvent(device, NetworkEventType.CONNECTION_REMOVE, conn ));
	}
	
	
}
