/*
 * Adds one transfer to a single-direction connection from the local LogoDevice, the active side,
 * to a remote device. An existing connection is reused when one fits; otherwise a new pair is
 * created. createConnection loads the diagrams and searches the local connections for a reusable
 * one. Failing that, it reserves a connector on each side, throwing if none is free, and lets
 * createSingleConnection set TSAPs and direction flags on both ends. The transfer is then added, a
 * new connection is announced, and the block's network parameter is pointed at the connection and
 * transfer.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.S7Device;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Connection creator for the single direction connections. <br>
 * In this connection, <code>localDevice</code> is <b>Active Part</b> and <code>remoteDevice</code> is <b>Passive Part</b>.
 */
public class SingleConnectionCreator extends SystemConnectionCreator {

    private LogoDevice localDevice;

    private IEthernetDevice remoteDevice;

    private NetworkParameter networkParameter;

    private EthernetConnection.Transfer transfer;

    /**
     * The empty string matches any stored TSAP when searching for reuse. For non-project and S7
     * remotes, an empty local TSAP is replaced by a computed one.
     */
    private String localTSAP;

    private String remoteTSAP;

    public SingleConnectionCreator(LogoDevice localDevice, IEthernetDevice remoteDevice, NetworkParameter networkParameter,
            EthernetConnection.Transfer transfer, String localTSAP, String remoteTSAP) {
        super();
        this.localDevice = localDevice;
        this.remoteDevice = remoteDevice;
        this.networkParameter = networkParameter;
        this.transfer = transfer;
        this.localTSAP = localTSAP;
        this.remoteTSAP = remoteTSAP;
    }

    @Override
    public EthernetConnection createConnection() throws Exception {
        // To check if there is an existing single connection for current transfer
        Vector<EthernetConnection> connections = localDevice.getNetworkConfiguration().getEthernetConnections();
        EthernetConnection connection = null;
        EthernetConnection conn = null;
        // Set only when an existing connection is reused; it decides below whether the
        // connection-added event is raised.
        boolean isExisting = false;

        // To load diagram link
        if (!localDevice.isDiagramLinkInitialed()) {
            localDevice.loadDiagram(false);
        }
        // Only LogoDevice remotes have a diagram loaded; other remote kinds are used as they are.
        if ((remoteDevice instanceof LogoDevice) && !((LogoDevice) remoteDevice).isDiagramLinkInitialed()) {
            ((LogoDevice) remoteDevice).loadDiagram(false);
        }

        Enumeration<EthernetConnection> elements = connections.elements();
        while (elements.hasMoreElements()) {
            connection = elements.nextElement();
            // A connection qualifies when it is a client-side, single-direction connection to the
            // same remote object. Each non-empty TSAP argument must also equal the stored one,
            // ignoring case, while an empty argument matches anything. For example, localTSAP ""
            // with remoteTSAP "20.00" accepts any local TSAP but only a remote TSAP of "20.00".
            if (connection.getRemoteDevice() == remoteDevice && connection.IsSingleDirection() && connection.isClient()
                    && ((localTSAP.equals("")) || (!localTSAP.equals("")
                            && connection.getLocalTsap().equalsIgnoreCase(localTSAP)))
                    && ((remoteTSAP.equals("")) || (!remoteTSAP.equals("")
                            && connection.getRemoteTsap().equalsIgnoreCase(remoteTSAP)))) {
                // Full connections are skipped, and so is any connection whose counterpart cannot
                // be found on the remote device by its remote ID. The first connection passing all
                // tests is taken.
                if (!connection.isTransferFull()) {
                    if (NetworkConnectionManager.getInstance().getConnectionById(remoteDevice, localDevice,
                            connection.getRemoteConnectionID()) != null) {
                        conn = connection;
                        isExisting = true;
                        break;
                    }
                }
            }
        }

        DeviceConnector localConnector = null;
        DeviceConnector remoteConnector = null;

        // Without a reusable connection, the local device needs a free connector, and so does the
        // remote device when it is a LogoDevice. Otherwise a localized Exception is thrown before
        // anything changes.
        if (conn == null) {
            localConnector = EthernetConnectionUtil.getConnectableConnector(localDevice);
            if (localConnector == null) {
                String msg = Language.getString("msg.network.insufficient.local.connection", "No more connection for local device");
                throw new Exception(msg);
            } else {
                if (remoteDevice instanceof LogoDevice) {
                    remoteConnector = EthernetConnectionUtil.getConnectableConnector((LogoDevice) remoteDevice);
                    if (remoteConnector == null) {
                        String msg = Language.getString("msg.network.insufficient.remote.connection",
                                "No more connection for remote device");
                        throw new Exception(msg);
                    }
                } else {
                    // Other remote kinds always use their first connector, so no capacity is
                    // checked for them here.
                    remoteConnector = remoteDevice.getDeviceConnectors()[0];
                }
                conn = createSingleConnection(localDevice, remoteDevice,
                        NetworkConnectionManager.getInstance().getLocalConnId(localConnector, remoteConnector),
                        NetworkConnectionManager.getInstance().getRemoteConnId(localConnector, remoteConnector), localTSAP,
                        remoteTSAP);
            }
        }
        // The transfer is added whether the connection was reused or newly created.
        conn.addVMTransaction(transfer);

        // Only a newly created connection raises the connection-added event; the network parameter
        // is then set without a remote parameter.
        if (!isExisting) {
            fireConnectionAdded(localDevice, conn);
        }

        // set up the connection information to block of the diagram
        // in which the blocks are created
        setNetworkParameter(networkParameter, null, localDevice, remoteDevice, conn, transfer);

        return conn;
    }

    /**
     * Create the single direction connection between two devices.
     *
     * @return the connection created on the local device.
     */
    private EthernetConnection createSingleConnection(LogoDevice localDevice, IEthernetDevice remoteDevice, int localConId,
            int remoteConId, String localTSAP, String remoteTSAP) {

        // For non-project and S7 remotes, an empty local TSAP is replaced by one computed from the
        // index of the first vacant normal connector; index 1 gives "20.00". A non-empty value is
        // kept.
        if (remoteDevice instanceof NonProjectDevice || remoteDevice instanceof S7Device) {
            localTSAP = (localTSAP.equals("")
                    ? NetworkConnectionManager.getInstance()
                            .getTsap(localDevice.getFirstVacantNormalConnector().getIndex())
                    : localTSAP);
        }

        EthernetConnection localConn = createDefaultConnection(localDevice, remoteDevice, localConId, remoteConId);
        // The counterpart on the remote device is looked up by the remote ID stored on the local
        // connection; the TSAP steps below write to both ends.
        EthernetConnection remoteConn = NetworkConnectionManager.getInstance().getConnectionById(remoteDevice, localDevice,
                localConn.getRemoteConnectionID());

        // Non-project, S7 and slave remotes use the TSAPs passed in. Other remotes get TSAPs
        // computed from each end's own connection ID, so local ID 2 gives "21.00".
        if (remoteDevice instanceof NonProjectDevice || remoteDevice instanceof S7Device) {
            localConn.setLocalTsap(localTSAP);
            remoteConn.setLocalTsap(remoteTSAP);
        } else if (remoteDevice instanceof SlaveDevice) {
            localConn.setLocalTsap(localTSAP);
            remoteConn.setLocalTsap(remoteTSAP);
        } else {
            localConn.setLocalTsap(NetworkConnectionManager.getInstance().getTsap(localConn.getID()));
            remoteConn.setLocalTsap(NetworkConnectionManager.getInstance().getTsap(remoteConn.getID()));
        }
        // Each end's remote TSAP is copied from the other end's local TSAP, so the pair agrees
        // whichever branch ran.
        localConn.setRemoteTsap(remoteConn.getLocalTsap());
        remoteConn.setRemoteTsap(localConn.getLocalTsap());

        // Both ends are flagged; the reuse searches here and in SingleConnectionUpdator test this
        // flag on the local end.
        localConn.setSingleDirection(true);
        remoteConn.setSingleDirection(true);

        // Only non-project remotes have their IP address copied onto the local connection.
        if (remoteDevice instanceof NonProjectDevice) {
            localConn.setRemoteIP(remoteDevice.getNetworkConfiguration().getIPAddress());
        }

        return localConn;
    }

}
