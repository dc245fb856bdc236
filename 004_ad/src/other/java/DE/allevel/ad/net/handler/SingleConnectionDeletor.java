/*
 * Removes one transfer from a single-direction connection and clears the block's network
 * parameter. When that transfer is the connection's only one, the counterpart on the remote device
 * is removed first and its removal announced. A remote ID at or above
 * DYNAMIC_SERVER_CONNECTION_ID_START takes the dynamic path; any other ID is removed by ID.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;

public class SingleConnectionDeletor extends SystemConnectionDeletor {

    private NetworkParameter networkParameter;

    public SingleConnectionDeletor(NetworkParameter np) {
        super();
        this.networkParameter = np;
    }

    @Override
    protected void deleteConnection() {
        LogoDevice device = (LogoDevice) networkParameter.getLocalDevice();
        EthernetConnection.Transfer transfer = networkParameter.getTransfer();
        EthernetConnection localConnection = networkParameter.getConnection();
        if (localConnection.isTransferOnlyOne()) {
            IEthernetDevice remoteDevice = localConnection.getRemoteDevice();
            int remoteConnectionID = localConnection.getRemoteConnectionID();
            EthernetConnection remoteConnection = null;
            // For example, a remote ID of 100 or more takes the dynamic path, which needs the
            // remote device to be a LogoDevice because of the cast.
            if (remoteConnectionID >= NetworkConnectionManager.DYNAMIC_SERVER_CONNECTION_ID_START) {
                remoteConnection = removeDynamicConnection((LogoDevice) remoteDevice, device,
                        localConnection);
            } else {
                remoteConnection = removeConnection(remoteDevice, device,
                        remoteConnectionID);
            }
            fireConnectionRemoved(remoteDevice, remoteConnection);
        }
        // The transfer leaves the local connection in every case, after any remote-side removal.
        localConnection.removeVMTransaction(transfer);
        resetNetworkParameter(networkParameter);
    }
}
