/*
 * Changes what a single-direction connection carries. It either swaps the transfer in place or
 * moves it to another remote device and TSAP pair. A move first checks that it can succeed: either
 * a reusable connection to the new device exists, or the resource check passes. Only then is the
 * old connection deleted and a new one created through NetworkConnectionManager, so a refused move
 * changes nothing.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.util.Enumeration;
import java.util.Vector;

public class SingleConnectionUpdator {

    public void updateSingleConnection(NetworkParameter networkParameter, IEthernetDevice newDevice,
            EthernetConnection.Transfer tranfer, String localTSAP, String remoteTSAP) throws Exception {
        // The resource check runs only when no connection can be reused, and it must pass before
        // the delete below.
        if (!hasExistingConnectionForUpdate(networkParameter, newDevice, localTSAP, remoteTSAP)) {
            if (!checkResourceForSingleDirectionUpdate(networkParameter, newDevice)) {
                String msg = Language.getString("msg.network.resource.insufficient",
                        "No more resource is available to create connection.");
                throw new Exception(msg);
            }
        }
        LogoDevice localDevice = (LogoDevice) networkParameter.getLocalDevice();
        // The delete comes first, so the old transfer is gone before the create searches for or
        // reserves a connection.
        NetworkConnectionManager.getInstance().deleteSingleConnection(networkParameter);
        NetworkConnectionManager.getInstance().createSingleConnection(localDevice, newDevice, networkParameter, tranfer, localTSAP,
                remoteTSAP);
    }

    /**
     * Applies the same reuse test as the search in SingleConnectionCreator.createConnection:
     * remote object, direction, client role, TSAP match with empty as wildcard, free capacity and
     * a findable counterpart.
     */
    private boolean hasExistingConnectionForUpdate(NetworkParameter networkParameter, IEthernetDevice newDevice, String localTSAP,
            String remoteTSAP) {
        LogoDevice localDevice = (LogoDevice) networkParameter.getLocalDevice();
        Vector<EthernetConnection> connections = localDevice.getNetworkConfiguration().getEthernetConnections();
        Enumeration<EthernetConnection> elements = connections.elements();
        while (elements.hasMoreElements()) {
            EthernetConnection connection = elements.nextElement();
            if (connection.getRemoteDevice() == newDevice && connection.IsSingleDirection() && connection.isClient()
                    && ((localTSAP.equals("")) || (!localTSAP.equals("")
                            && connection.getLocalTsap().equalsIgnoreCase(localTSAP)))
                    && ((remoteTSAP.equals("")) || (!remoteTSAP.equals("")
                            && connection.getRemoteTsap().equalsIgnoreCase(remoteTSAP)))) {
                if (!connection.isTransferFull()) {
                    if (NetworkConnectionManager.getInstance().getConnectionById(newDevice, localDevice,
                            connection.getRemoteConnectionID()) != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A LogoDevice remote without a free connector fails at once. A non-project remote whose first
     * connection holds fewer than 32 transactions passes without any local check. Otherwise the
     * check passes when the local device has a free connector, or when the current connection
     * holds only this transfer.
     */
    private boolean checkResourceForSingleDirectionUpdate(NetworkParameter networkParameter, IEthernetDevice newDevice) {
        if (newDevice instanceof LogoDevice) {
            DeviceConnector remoteConnector = EthernetConnectionUtil.getConnectableConnector((LogoDevice) newDevice);
            if (remoteConnector == null) {
                return false;
            }
        } else if (newDevice instanceof NonProjectDevice) {
            Vector<EthernetConnection> conns = newDevice.getNetworkConfiguration().getEthernetConnections();
            // A non-project device with no connections, or with a first connection at 32 or more
            // transactions, falls through to the local checks.
            if (conns.size() > 0) {
                EthernetConnection conn = conns.get(0);
                if (conn.getVMTransactions().size() < 32) {
                    return true;
                }
            }
        }
        LogoDevice localDevice = (LogoDevice) networkParameter.getLocalDevice();
        DeviceConnector localConnector = EthernetConnectionUtil.getConnectableConnector(localDevice);
        if (localConnector != null) {
            return true;
        }
        if (networkParameter.getConnection().isTransferOnlyOne()) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the same connection and parameter; the old transfer is removed from the connection
     * before the new one is added, and the parameter is then updated.
     */
    public void updateTransfer(NetworkParameter networkParameter, EthernetConnection.Transfer newTransfer) {
        EthernetConnection.Transfer oldTransfer = networkParameter.getTransfer();
        EthernetConnection connection = networkParameter.getConnection();
        connection.removeVMTransaction(oldTransfer);
        connection.addVMTransaction(newTransfer);
        networkParameter.setTransfer(newTransfer);
    }

}
