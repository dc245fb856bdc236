package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.util.List;

/**
 * Removes one parameter's transfer from a double-direction connection. The connection itself goes
 * when that was its only transfer.
 */
public class DoubleConnectionDeletor extends SystemConnectionDeletor {

	private NetworkParameter parameter;

	public DoubleConnectionDeletor(NetworkParameter parameter) {
		this.parameter = parameter;
	}

	@Override
	protected void deleteConnection() {

		NetworkBlockUtil.NetworkParameterWrapper clientNetworkParameter = null;
		NetworkBlockUtil.NetworkParameterWrapper serverNetworkParameter = null;
		IEthernetDevice clientDevice = null;
		EthernetConnection clientConnection = null;
		EthernetConnection.Transfer transfer = null;

		NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(parameter);

		// step 1:get the client networkparameter for the parameter
		if (wrapper.getConnection().isClient()) {
			clientNetworkParameter = wrapper;

			// the network parameter of the remote device is available if it is
			// a LOGO device
			if (wrapper.getConnection().getRemoteDevice() instanceof LogoDevice
					&& wrapper.getRemoteNetworkParamter() != null) {
				serverNetworkParameter = NetworkBlockUtil.getWrapper(wrapper.getRemoteNetworkParamter());
			}

			clientDevice = wrapper.getLocalDevice();
			clientConnection = wrapper.getConnection();
		} else {
			// the network parameter of the remote device is available if it is
			// a LOGO device
			if (wrapper.getConnection().getRemoteDevice() instanceof LogoDevice) {
				// A server-side parameter has a client wrapper only when the remote is a LOGO
				// device. Otherwise the transfer stays null.
				clientNetworkParameter = NetworkBlockUtil.getWrapper(wrapper.getRemoteNetworkParamter());
			}

			serverNetworkParameter = wrapper;

			clientDevice = wrapper.getRemoteDevice();

			IEthernetDevice serverDevice = wrapper.getLocalDevice();

			// The client connection lives on the remote device and is found through the remote
			// connection id.
			clientConnection = NetworkConnectionManager.getInstance().getConnectionById(clientDevice, serverDevice,
					wrapper.getConnection().getRemoteConnectionID());

		}

		// step 2:delete the connection if the client has at most one transfer
		// and that transfer belongs to this parameter

		List<EthernetConnection.Transfer> transactions = clientConnection.getVMTransactions();
		if (clientNetworkParameter != null) {
			transfer = clientNetworkParameter.getTransfer();
		}

		// The connection is deleted only when it holds at most one transfer and that transfer is
		// unknown or still in the list.
		if (clientConnection.isTransferOnlyOne() || clientConnection.isTransferEmpty()) {
			if (transfer == null || transactions.contains(transfer)) {
				NetworkConfiguration networkInfo = clientDevice.getNetworkConfiguration();
				// delete EthernetConnection from ConnectionInfo
				networkInfo.deleteConnection(clientConnection);

				fireConnectionRemoved(clientDevice, clientConnection);
			}
		}

		// Both parameters are reset whether or not the connection was deleted.
		if (clientNetworkParameter != null) {
			clientConnection.removeVMTransaction(transfer);
			resetNetworkParameter(clientNetworkParameter.getNetworkParameter());
		}

		if (serverNetworkParameter != null)
			resetNetworkParameter(serverNetworkParameter.getNetworkParameter());

	}

}
