/*
 * Refreshes one network block when a connection on the block's own local device changes. The
 * filter admits only Ethernet connection events whose source device is the block's local device
 * and whose connection matches both the parameter's connection id and its remote IP.
 * processNetworkEvent routes each of the five connection event types to its handler, and every
 * handler ends in the same step of firing the block's parameter-set event.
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
import DE.allevel.ad.net.util.NetworkBlockUtil;

/**
 * NetworkEvent Listener which should be notified if a Ethernet Connection is
 * added/removed/updated/connected/disconnected for an ethernet block.
 * 
 */
public class LocalConnectionEventBlockListener implements
		IEthernetConnectionEventListener {

	private INetworkBlock block;

	/**
	 * Constructor
	 * 
	 * @param block
	 */
	public LocalConnectionEventBlockListener(INetworkBlock block) {
		this.block = block;
	}

	@Override
	public IEthernetDevice getLocalDevice() {
		// Goes through NetworkBlockUtil's wrapper of the current parameter, so the result follows
		// changes to that parameter; it may be null, which the filter checks.
		return NetworkBlockUtil.getWrapper(
				block.getNetworkParameter()).getLocalDevice();
	}

	@Override
	public void onRemoteConnectionAdded(EthernetConnectionEvent event) {
		resetConnection(event);
	}

	@Override
	public void onRemoteConnectionConnected(EthernetConnectionEvent event) {
		resetConnection(event);
	}

	/**
	 * The parameter values are left unchanged here; the block's listeners only get a parameter-set
	 * event, whatever kind of connection change occurred.
	 */
	private void resetConnection(EthernetConnectionEvent event) {
		NetworkParameter np = block.getNetworkParameter();

		// notify a parameter set event.
		np.getBlock().getParameter().fireParameterSetEvent();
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
		// A new filter object is made on each call, and it reads the block's parameter when an
		// event is tested, not when the filter is made.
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

				NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(np);

				EthernetConnectionEvent cevt = (EthernetConnectionEvent) evt;
				
				// The source device must be the same object as the local device; a null local
				// device is rejected before the identity test.
				if(wrapper.getLocalDevice() == null || wrapper.getLocalDevice() != cevt.getSource().getDevice()){
					return false;
				}

				// For example, a parameter with connection id 3 and IP A accepts only a connection
				// whose ID is 3 and whose remote IP equals A.
				EthernetConnection sourceConn = cevt.getSourceConnection();
				// if the connId is not consistent
				if (sourceConn.getID() != np.getConnectionId()) {
					return false;
				}

				// if the remote IP is not consistent.
				if (!sourceConn.getRemoteIP().equals(np.getIPAddress())) {
					return false;
				}

				
				return true;
			}

		};
	}

	@Override
	public boolean processNetworkEvent(INetworkEvent evt) {
		// The cast holds when the manager dispatches only to listeners whose filter accepted the
		// event, as DefaultNetworkEventManager does; called directly with another event class it
		// throws ClassCastException.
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
		// Other event types do nothing, yet the method still returns true.
		default:
			break;
		// ignore the event, if it is not the connected events.
		}

		// auto consume the event.
		return true;
	}

}
