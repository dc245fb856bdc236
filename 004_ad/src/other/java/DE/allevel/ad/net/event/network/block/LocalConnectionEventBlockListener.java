/*
 * Lets a network block react to changes of connections on its own local device. The filter accepts
 * only connection events whose source is the block's local device object and whose connection ID
 * and remote IP equal the block's parameters. processNetworkEvent dispatches the five connection
 * event types, and each of them just fires the block's parameter-set event.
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

public class LocalConnectionEventBlockListener implements IEthernetConnectionEventListener {

	private INetworkBlock block;
	
	public LocalConnectionEventBlockListener(INetworkBlock block){
		this.block = block;
	}
	
	public IEthernetDevice getLocalDevice() {
		return this.block.getNetworkParameter().getLocalDevice();
	}

	public void onRemoteConnectionAdded(EthernetConnectionEvent event) {
		resetConnection(event);
	}

	public void onRemoteConnectionConnected(EthernetConnectionEvent event) {
		resetConnection(event);
	}

	
	/**
	 * The event itself is not read; the method only fires the parameter-set event on the block's
	 * parameter.
	 */
	private void resetConnection(EthernetConnectionEvent event){
		NetworkParameter np = this.block.getNetworkParameter();
		np.getBlock().getParameter().fireParameterSetEvent();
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
		// A new filter is created on each call, and it reads the block's parameters at the moment
		// an event is tested.
		return new INetworkEventFilter(){
			public boolean acceptEvent(INetworkEvent evt) {
				if(!(evt instanceof EthernetConnectionEvent)){
					return false;
				}
				NetworkParameter np = LocalConnectionEventBlockListener.this.block.getNetworkParameter();
				// A block whose connection ID is 0 or below accepts no connection event.
				if(np.getConnectionId() <= 0){
					return false;
				}
				EthernetConnectionEvent cevt  = (EthernetConnectionEvent)evt;
				// The source must be the local device object itself; for example, with connection
				// ID 3 a source connection with ID 3 and the block's IP passes, while ID 4 is
				// rejected.
				if(np.getLocalDevice() != null &&  np.getLocalDevice() == cevt.getSource().getDevice()){
					EthernetConnection sourceConn = cevt.getSourceConnection();
					if(sourceConn.getID() != np.getConnectionId()){
						return false;
					}
					if(!sourceConn.getRemoteIP().equals(np.getIPAddress())){
						return false;
					}
					return true;
				}
				return false;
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
