/*
 * Points a network parameter's single-direction S7 connection at a new remote device, or swaps the
 * transfer it carries. updateSingleConnection first checks that the change can be served, either
 * by a reusable client connection already linked to the new device or by free connectors. Only
 * after that check does it delete the parameter's current single connection and create a new one
 * through NetworkConnectionManager. updateTransfer changes only the transfer on the existing
 * connection.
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
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.util.Enumeration;
import java.util.Vector;

public class SingleConnectionUpdator {

    public void updateSingleConnection(NetworkParameter networkParameter, IEthernetDevice newDevice, EthernetConnection.Transfer tranfer, Object localParam, Object remoteParam) throws Exception {

        NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(networkParameter);

        // The check runs before the delete, so a refused update throws with the localized message
        // and leaves the current connection in place.
        if (!hasExistingConnectionForUpdate(networkParameter, newDevice, localParam, remoteParam) && !checkResourceForSingleDirectionUpdate(networkParameter, newDevice)) {
            String msg = Language.getString("msg.network.resource.insufficient", "No more resource is available to create connection."); //$NON-NLS-1$
            throw new Exception(msg);
        }

        LogoDevice localDevice = (LogoDevice) wrapper.getLocalDevice();

        NetworkConnectionManager.getInstance().deleteNetworkBlockConnection(networkParameter, NetworkBlockConnectionType.Single);

        NetworkConnectionManager.getInstance().createSingleConnection(localDevice, newDevice, networkParameter, tranfer, localParam, remoteParam);
    }

    private boolean hasExistingConnectionForUpdate(NetworkParameter networkParameter, IEthernetDevice newDevice, Object localParam, Object remoteParam) {
        NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(networkParameter);

        LogoDevice localDevice = (LogoDevice) wrapper.getLocalDevice();
        Vector<EthernetConnection> ethernetConnections = localDevice.getNetworkConfiguration().getEthernetConnections();

        Enumeration<EthernetConnection> originalConnections = ethernetConnections.elements();
        while (originalConnections.hasMoreElements()) {
            EthernetConnection connection = originalConnections.nextElement();
            // A candidate is an S7 client connection in single direction to this exact device
            // instance. An empty localParam or remoteParam matches any TSAP; otherwise the TSAP
            // must match ignoring case, e.g. remoteParam "03.01" matches only "03.01". Both params
            // must be non-null.
            if (connection.isS7Connection() && connection.getRemoteDevice() == newDevice && connection.IsSingleDirection() && connection.isClient() && (localParam.equals("") || //$NON-NLS-1$
                    (!localParam.equals("") && connection.getLocalTsap().equalsIgnoreCase(localParam.toString()))) && (remoteParam.equals("") || (!remoteParam.equals("") && connection.getRemoteTsap().equalsIgnoreCase(remoteParam.toString())))) { //$NON-NLS-1$ //$NON-NLS-2$

                // A connection that can take no more transfers cannot be reused.
                if (connection.isTransferFull()) {
                    continue;
                }
                // The candidate counts only if its peer connection still exists on the new device.
                EthernetConnection remoteConnection = NetworkConnectionManager.getInstance().getConnectionById(newDevice, localDevice, connection.getRemoteConnectionID());
                if (remoteConnection != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkResourceForSingleDirectionUpdate(NetworkParameter networkParameter, IEthernetDevice newDevice) {

        NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(networkParameter);

        // A LogoDevice peer needs a free connector of its own; otherwise the update is refused at
        // once.
        if (newDevice instanceof LogoDevice) {
            DeviceConnector remoteConId = EthernetConnectionUtil.getConnectableConnector((LogoDevice) newDevice);
            if (remoteConId == null) {
                return false;
            }
        } else if (newDevice instanceof NonProjectDevice) {
            // A non-project peer is served by its first connection while that connection holds
            // fewer than 32 transfers, and the local side is not checked; with no connection, or
            // with 32 or more transfers, the local checks below decide.
            Vector<EthernetConnection> conns = newDevice.getNetworkConfiguration().getEthernetConnections();
            if (conns.size() > 0) {
                EthernetConnection conn = conns.get(0);
                if (conn.getVMTransactions().size() < 32) {
                    return true;
                }
            }
        }
        // check for a free connector on the local device
        LogoDevice localDevice = (LogoDevice) wrapper.getLocalDevice();
        DeviceConnector localConId = EthernetConnectionUtil.getConnectableConnector(localDevice);
        if (localConId != null) {
            return true;
        }
        EthernetConnection conn = wrapper.getConnection();
        // When the current connection carries just one transfer, the update is accepted even
        // without a free local connector.
        if (conn.isTransferOnlyOne()) {
            return true;
        }
        return false;
    }

    public void updateTransfer(NetworkParameter networkParameter, EthernetConnection.Transfer newTransfer) {
        NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(networkParameter);
        EthernetConnection.Transfer oldTransfer = wrapper.getTransfer();
        EthernetConnection connection = wrapper.getConnection();
        // The old transfer is removed before the new one is added, then the wrapper is pointed at
        // the new transfer so the parameter and the connection agree.
        connection.removeVMTransaction(oldTransfer);
        connection.addVMTransaction(newTransfer);

        wrapper.setTransfer(newTransfer);
    }

}
