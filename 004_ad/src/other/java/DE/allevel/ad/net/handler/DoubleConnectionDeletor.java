/*
 * Removes one data transfer between two devices for a given network parameter, as a
 * SystemConnectionDeletor. It first finds which side holds the client connection: either the
 * parameter's own side, or the remote device, using the remote connection ID when the parameter is
 * on the server side. The client connection is dropped from its device's list and announced as
 * removed only when it carries at most one transfer and the transfer, if known, belongs to it.
 * Afterwards the transfer is taken off and the parameters on both sides are reset.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;

import java.util.List;
import java.util.Vector;

public class DoubleConnectionDeletor extends SystemConnectionDeletor {
    private NetworkParameter parameter;

    public DoubleConnectionDeletor(NetworkParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    protected void deleteConnection() {
        NetworkParameter clientNetworkParameter = null, serverNetworkParameter = null;
        IEthernetDevice clientDevice = null;
        EthernetConnection clientConnection = null;
        EthernetConnection.Transfer transfer = null;

        if (parameter.getConnection().isClient()) {
            clientNetworkParameter = parameter;
            // The opposite parameter is followed only when the remote device is a LogoDevice.
            // Otherwise only this side's parameter is reset.
            if (parameter.getConnection().getRemoteDevice() instanceof LogoDevice) {
                serverNetworkParameter = parameter.getRemoteNetworkParamter();
            }
            clientDevice = parameter.getLocalDevice();
            clientConnection = parameter.getConnection();
        } else {
            if (parameter.getConnection().getRemoteDevice() instanceof LogoDevice) {
                clientNetworkParameter = parameter.getRemoteNetworkParamter();
            }
            serverNetworkParameter = parameter;
            clientDevice = parameter.getRemoteDevice();
            IEthernetDevice serverDevice = parameter.getLocalDevice();
            // On the server side, the client connection lives on the remote device. It is found
            // through the server connection's remote ID.
            clientConnection = NetworkConnectionManager.getInstance()
                .getConnectionById(clientDevice, serverDevice,
                                   parameter.getConnection()
                                   .getRemoteConnectionID());
        }

        List<EthernetConnection.Transfer> transactions
            = clientConnection.getVMTransactions();
        if (clientNetworkParameter != null) {
            transfer = clientNetworkParameter.getTransfer();
        }

        // For example, a client connection with two transfers stays in place and only loses this
        // parameter's transfer. With one matching transfer, or none at all, the connection itself
        // is removed as well.
        if ((clientConnection.isTransferOnlyOne() || clientConnection.isTransferEmpty())
            && (transfer == null || transactions.contains(transfer))) {
            NetworkConfiguration networkInfo = clientDevice
                .getNetworkConfiguration();
            Vector<EthernetConnection> connections = networkInfo.getEthernetConnections();
            connections.remove(clientConnection);
            fireConnectionRemoved(clientDevice, clientConnection);
        }

        if (clientNetworkParameter != null) {
            // Runs after the removal step, so the transfer is also taken off a connection that has
            // just left the list.
            clientConnection.removeVMTransaction(transfer);
            resetNetworkParameter(clientNetworkParameter);
        }
        if (serverNetworkParameter != null) {
            resetNetworkParameter(serverNetworkParameter);
        }
    }
}
