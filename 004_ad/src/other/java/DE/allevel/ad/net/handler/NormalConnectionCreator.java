/*
 * Creates a normal connection between the owners of two connectors and announces it on the client
 * device. The roles are first arranged so that a SimaticPanelConnector is always the client. Both
 * devices' diagrams are then loaded, and the default connection is created with IDs from
 * NetworkConnectionManager. For a panel client, both sides then receive the fixed Global.OP_TSAP
 * instead of their existing TSAPs.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.SimaticPanelConnector;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;

/**
 * Connection creator for the normal connections.
 */
public class NormalConnectionCreator extends AbsConnectionCreator {

    private DeviceConnector clientConnector;

    private DeviceConnector serverConnector;

    public NormalConnectionCreator(DeviceConnector clientConnector, DeviceConnector serverConnector) {
        this.clientConnector = clientConnector;
        this.serverConnector = serverConnector;
    }

    @Override
    public EthernetConnection createConnection() throws Exception {

        // Swaps the roles when the panel is on the server side, so later steps only test the
        // client for a panel.
        if (serverConnector instanceof SimaticPanelConnector) {
            DeviceConnector conn = clientConnector;
            clientConnector = serverConnector;
            serverConnector = conn;
        }

        EthernetDevice clientDevice = clientConnector.getOwner();
        EthernetDevice serverDevice = serverConnector.getOwner();

        // both devices are needed for the following process,
        // so their diagrams must be loaded if necessary.
        if ((clientDevice instanceof LogoDevice) && !((LogoDevice) clientDevice).isDiagramLinkInitialed()) {
            ((LogoDevice) clientDevice).loadDiagram(false);
        }
        if ((serverDevice instanceof LogoDevice) && !((LogoDevice) serverDevice).isDiagramLinkInitialed()) {
            ((LogoDevice) serverDevice).loadDiagram(false);
        }

        // Both IDs are computed from the client's point of view; the stored remote ID is used
        // below to find the server-side connection.
        EthernetConnection clientConn = createDefaultConnection(clientDevice, serverDevice,
                NetworkConnectionManager.getInstance().getLocalConnId(clientConnector, serverConnector),
                NetworkConnectionManager.getInstance().getRemoteConnId(clientConnector, serverConnector));

        if (this.clientConnector instanceof SimaticPanelConnector) {
            String fixedTsap = Global.OP_TSAP;
            // The server-side counterpart is found through the remote ID held by the client
            // connection. Its local TSAP and the client's remote TSAP get the same fixed value, so
            // the two sides agree.
            EthernetConnection serverConn = NetworkConnectionManager.getInstance().getConnectionById(serverDevice, clientDevice,
                    clientConn.getRemoteConnectionID());
            serverConn.setLocalTsap(fixedTsap);
            clientConn.setRemoteTsap(fixedTsap);
        }

        // Only the client device is announced, and the client-side connection is what callers
        // receive.
        fireConnectionAdded(clientDevice, clientConn);
        return clientConn;
    }

}
