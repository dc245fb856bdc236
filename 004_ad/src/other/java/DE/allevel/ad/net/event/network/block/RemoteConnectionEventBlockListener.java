/*
 * Updates a network block when the matching connection on the remote device changes. The filter
 * accepts a connection event only if it comes from the device at the block's IP, its connection
 * refers back to the block's connection ID, its peer address is the local device's IP, and
 * EthernetConnectionUtil.isNetworkParameterInConsistent returns true for the block's parameters.
 * processNetworkEvent dispatches the five connection types, and each copies the remote device's IP
 * and type code into the parameters and fires a parameter-set event.
 */
package DE.allevel.ad.net.event.network.block;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.block.INetworkBlock;
import DE.allevel.ad.net.event.INetworkEvent;
import DE.allevel.ad.net.event.network.INetworkEventFilter;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.event.network.connection.IEthernetConnectionEventListener;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

public class RemoteConnectionEventBlockListener implements IEthernetConnectionEventListener {

	private INetworkBlock block;
	
	public RemoteConnectionEventBlockListener(INetworkBlock block){
		this.block = block;
	}
	
	public IEthernetDevice getLocalDevice() {
		return this.block.getNetworkParameter().getLocalDevice();
	}

	public void onRemoteConnectionAdded(EthernetConnectionEvent event) {
		resetConnection(event);
	}
	
	private void resetConnection(EthernetConnectionEvent event){
		
		NetworkParameter np = this.block.getNetworkParameter();
		block.getNetworkParameter().getLocalDevice().getNetworkConfiguration().getWiringDiagram()
		.getBlockByNumber( np.getBlock().getNumberType(), 
				np.getBlock().getNumber());
		IEthernetDevice remoteDevice = event.getSource().getDevice();
		// The IP comes from the remote device's network configuration and the type code from the
		// device itself; the event type does not change what is written.
		np.setIPAddress(remoteDevice.getNetworkConfiguration().getIPAddress());
		np.setDeviceType(remoteDevice.getTypeCode());
		np.getBlock().getParameter().fireParameterSetEvent();
	}

	public void onRemoteConnectionConnected(EthernetConnectionEvent event) {
		resetConnection(event);
	}

	public void onRemoteConnectionDisconnected(EthernetConnectionEvent event) {
		resetConnection(event);
	}

	public void onRemoteConnectionRemoved(EthernetConnectionEvent event) {
		resetConnection(event);
	}

	public void onRemoteConnectionUpdated(EthernetConnectionEvent event) {
		resetConnection(event);
	}

	public INetworkEventFilter getNetworkEventFilter() {
		return new INetworkEventFilter(){
			public boolean acceptEvent(INetworkEvent evt) {
				if(!(evt instanceof EthernetConnectionEvent)){
					return false;
				}
				NetworkParameter np = RemoteConnectionEventBlockListener.this.block.getNetworkParameter();
				// A block whose connection ID is 0 or below accepts no connection event.
				if(np.getConnectionId() <= 0){
					return false;
				}
				EthernetConnectionEvent cevt  = (EthernetConnectionEvent)evt;
				// The event's device must have the IP the block stores.
				if(!np.getIPAddress().equals(cevt.getSource().getDevice().getIpAddress())){
					return false;
				}
				
				EthernetConnection remoteConn = cevt.getSourceConnection();
				// The remote connection's peer ID must equal the block's connection ID; for
				// example, block connection 2 accepts a remote connection whose remote connection
				// ID is 2, whatever its own ID.
				if(remoteConn.getRemoteConnectionID() != np.getConnectionId()){
					return false;
				}
				// Client connections are checked by remote IP and others by accepted IP; either
				// must equal the local device's IP, and a null local device rejects the event.
				if(remoteConn.isClient()){
					if(np.getLocalDevice() == null || !remoteConn.getRemoteIP().equals(np.getLocalDevice().getIpAddress())){
						return false;
					}
				}else{
					if(np.getLocalDevice() == null || !remoteConn.getAcceptedIP().equals(np.getLocalDevice().getIpAddress())){
						return false;
					}
				}
				// Passes only when this util call returns true.
				if(!EthernetConnectionUtil.isNetworkParameterInConsistent(np)){
					return false;
				}
				return true;
			}
		};
	}

	public boolean processNetworkEvent(INetworkEvent evt) {
		// The cast relies on the filter having admitted only EthernetConnectionEvent instances.
		EthernetConnectionEvent eevt  = (EthernetConnectionEvent)evt;
		switch(evt.getEventType()){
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
		// Returns true for every type, including those that fall through to default.
		return true;
	}
}
