/*
 * Refreshes one network block when a connection on the device at the other end changes, that is, a
 * connection on the remote device whose peer is the block's local device. The filter checks the
 * event from the remote side: the source device's IP against the parameter, the connection's
 * remote connection ID against the parameter's connection id, and the connection's peer IP against
 * the local device. Accepted events reach, through processNetworkEvent, a handler that copies the
 * remote device's configured IP into the parameter and fires the parameter-set event.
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
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.NetworkBlockUtil;

/**
 * 
 * 
 * NetworkEvent Listener which should be notified if a Ethernet Connection is
 * added/removed/updated/connected/disconnected for an ethernet block as remote
 * connection.
 * 
 */
public class RemoteConnectionEventBlockListener implements
		IEthernetConnectionEventListener {

	private INetworkBlock block;

	/**
	 * Constructor
	 * 
	 * @param block
	 */
	public RemoteConnectionEventBlockListener(INetworkBlock block) {
		this.block = block;
	}

	@Override
	public IEthernetDevice getLocalDevice() {
		return NetworkBlockUtil.getWrapper(
				block.getNetworkParameter()).getLocalDevice();
	}

	@Override
	public void onRemoteConnectionAdded(EthernetConnectionEvent event) {
		resetConnection(event);
	}

	/**
	 * Every connection event type ends here. The IP written is the source device's configured
	 * address, so when a remote device changes its address in its network configuration, the new
	 * address is pushed into the block's parameter.
	 */
	private void resetConnection(EthernetConnectionEvent event) {
		NetworkParameter np = block.getNetworkParameter();
		NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(np);
		((LogoDevice) wrapper.getLocalDevice()).getWiringDiagram().getBlockByNumber(
				np.getBlock().getNumberType(), np.getBlock().getNumber());

		IEthernetDevice remoteDevice = event.getSource().getDevice();
		np.setIPAddress(remoteDevice.getNetworkConfiguration().getIPAddress());

		// notify a parameter set event.
		np.getBlock().getParameter().fireParameterSetEvent();
	}

	@Override
	public void onRemoteConnectionConnected(EthernetConnectionEvent event) {
		resetConnection(event);
	}

	@Override
	public void onRemoteConnectionDisconnected(EthernetConnectionEvent event) {
		resetConnection(event);
	}

	@Override
	public void onRemoteConnectionRemoved(EthernetConnectionEvent event) {
		resetConnection(event);
	}

	@Override
	public void onRemoteConnectionUpdated(EthernetConnectionEvent event) {
		resetConnection(event);
	}

	@Override
	public INetworkEventFilter getNetworkEventFilter() {
		return new INetworkEventFilter() {

			@Override
			public boolean acceptEvent(INetworkEvent evt) {
				// exclude non-ethernetConnectoinEvent.
				if (!(evt instanceof EthernetConnectionEvent)) {
					return false;
				}

				NetworkParameter np = block.getNetworkParameter();
				// A zero or negative connection id rejects every event.
				if (np.getConnectionId() <= 0) {
					return false;
				}

				// Here the event's source device is the remote device, so its IP is compared with
				// the IP stored in the parameter.
				EthernetConnectionEvent cevt = (EthernetConnectionEvent) evt;
				// if the remote IP is not consistent.
				if (!np.getIPAddress().equals(
						cevt.getSource().getDevice().getIpAddress())) {
					return false;
				}

				// The connection belongs to the remote device, so it is matched through
				// getRemoteConnectionID rather than getID as in LocalConnectionEventBlockListener.
				EthernetConnection remoteConn = cevt.getSourceConnection();
				// if the connId is not consistent
				if (remoteConn.getRemoteConnectionID() != np.getConnectionId()) {
					return false;
				}

				NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(np);
				
				// Which IP identifies the peer depends on the connection's role: a client
				// connection is checked by its remote IP, any other connection by its accepted IP.
				// Either one must equal the local device's IP, and a null local device is
				// rejected.
				if(remoteConn.isClient()){
					if (wrapper.getLocalDevice() == null || !remoteConn.getRemoteIP().equals(
							wrapper.getLocalDevice().getIpAddress())) {
							return false;
					}
				}
				else {
					if (wrapper.getLocalDevice() == null || !remoteConn.getAcceptedIP().equals(
							wrapper.getLocalDevice().getIpAddress())) {
							return false;
						
					}
				}
				
				// As a last step, the event is rejected unless
				// NetworkBlockUtil.isNetworkParameterInConsistent returns true for the parameter.
				if (!NetworkBlockUtil.isNetworkParameterInConsistent(np)) {
					return false;
				}

				return true;
			}

		};
	}

	@Override
	public boolean processNetworkEvent(INetworkEvent evt) {
		// The cast relies on the filter having admitted only EthernetConnectionEvent when a
		// filter-checking manager dispatches. All five connection types reach resetConnection, any
		// other type is ignored, and true is returned in every case.
		EthernetConnectionEvent eevt = (EthernetConnectionEvent) evt;

		switch (evt.getEventType()) {
		case CONNECTION_ADD:
			this.onRemoteConnectionAdded(eevt);
			break;
		case CONNECTION_REMOVE:
			this.onRemoteConnectionRemoved(eevt);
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
		// ignore the event, if it is not the connected events.
		}

		// auto consume the event.
		return true;
	}
}
