/*
 * Removes one transfer from a network block's single-direction connection. The parameter is
 * unwrapped into local device, transfer and connection. If that transfer is the only one left, the
 * remote end is removed as well, through the dynamic or the normal path depending on its id, and a
 * removal event fires. The transfer is then removed from the local connection and the network
 * parameter reset.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.NetworkBlockUtil;

public class SingleConnectionDeletor extends SystemConnectionDeletor {
	private NetworkParameter networkParameter;

	public SingleConnectionDeletor(NetworkParameter np) {
		this.networkParameter = np;
	}

	protected void deleteConnection() {
		NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(networkParameter);
		// The cast means the wrapped local device must be a LogoDevice.
		LogoDevice device = (LogoDevice) wrapper.getLocalDevice();
		EthernetConnection.Transfer transfer = wrapper.getTransfer();
		EthernetConnection localConnection = wrapper.getConnection();
		if (localConnection.isTransferOnlyOne()) {
			// remove remote connection if only one transfer use this connection
			// get remote connection
			IEthernetDevice remoteDevice = localConnection.getRemoteDevice();
			int remoteConnectionID = localConnection.getRemoteConnectionID();
			EthernetConnection remoteConnection = null;
			// For example, remote id 100 or above takes the dynamic path, where the remote device
			// must be a LogoDevice, while id 3 is removed by id directly.
			if (remoteConnectionID >= NetworkConnectionManager.DYNAMIC_SERVER_CONNECTION_ID_START) {
				remoteConnection = removeDynamicConnection((LogoDevice) remoteDevice, device, localConnection);
			} else {
				remoteConnection = removeConnection(remoteDevice, device, remoteConnectionID);
			}
			// The event fires only when a remote connection was actually removed.
			if (remoteConnection != null) {
				fireConnectionRemoved(remoteDevice, remoteConnection);
			}
		}
		// remove transfer
		localConnection.removeVMTransaction(transfer);
		resetNetworkParameter(networkParameter);
	}

}
