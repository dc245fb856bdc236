/*
 * Removes a normal connection between the owners of two connectors and announces the removal. It
 * first loads both devices' diagrams and moves a SimaticPanelConnector into the client role. It
 * then removes the connection from the server owner when the client is a
 * NonProjectDeviceConnector, and from the client owner otherwise. When the server owner is a
 * NonProjectDevice, the removal is announced through a fake connection built from the removed one.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.NonProjectDeviceConnector;
import DE.allevel.ad.net.SimaticPanelConnector;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

public class NormalConnectionDeletor extends AbsConnectionDeletor {

    /**
     * Not final, because deleteConnection may swap it with serverConnector.
     */
    private DeviceConnector clientConnector;

    private DeviceConnector serverConnector;

    public NormalConnectionDeletor(DeviceConnector clientConnetor, DeviceConnector dynamicConnector) {
        this.clientConnector = clientConnetor;
        this.serverConnector = dynamicConnector;
    }

    @Override
    protected void deleteConnection() {

        // both devices are needed for the following process,
        // so their diagrams must be loaded if necessary.

        if ((clientConnector.getOwner() instanceof LogoDevice)
                && !((LogoDevice) clientConnector.getOwner()).isDiagramLinkInitialed()) {
            ((LogoDevice) clientConnector.getOwner()).loadDiagram(false);
        }
        if ((serverConnector.getOwner() instanceof LogoDevice)
                && !((LogoDevice) serverConnector.getOwner()).isDiagramLinkInitialed()) {
            ((LogoDevice) serverConnector.getOwner()).loadDiagram(false);
        }

        // The swap follows the diagram loading, which treats both connectors alike, and precedes
        // the branch that depends on which connector is the client.
        if (serverConnector instanceof SimaticPanelConnector) {
            DeviceConnector conn = clientConnector;
            clientConnector = serverConnector;
            serverConnector = conn;
        }

        // With a non-project connector as client, the entry is looked up on the server owner's
        // list, using the ID computed from the server's point of view.
        if (clientConnector instanceof NonProjectDeviceConnector) {
            EthernetConnection localConn = removeConnection(serverConnector.getOwner(), clientConnector.getOwner(),
                    NetworkConnectionManager.getInstance().getLocalConnId(serverConnector, clientConnector));
            IEthernetDevice device = serverConnector.getOwner();
            EthernetConnection conn = localConn;
            // In that case the event is raised on the removed connection's remote device, with a
            // fake connection created from the removed one, not on the non-project device itself.
            if (device instanceof NonProjectDevice) {
                EthernetConnection remoteConn = EthernetConnectionUtil.createFakeConnection(localConn, device);
                device = localConn.getRemoteDevice();
                conn = remoteConn;
            }
            fireConnectionRemoved(device, conn);
        } else {
            // Ordinary case: the entry is removed from the client owner's list, keyed by the
            // client-side ID.
            EthernetConnection localConn = removeConnection(clientConnector.getOwner(), serverConnector.getOwner(),
                    NetworkConnectionManager.getInstance().getLocalConnId(clientConnector, serverConnector));
            fireConnectionRemoved(clientConnector.getOwner(), localConn);
        }

    }

}
