/*
 * Removes the connection pair between an ordinary connector and a DynamicConnector. Both devices'
 * diagrams are loaded first if needed. The client connection is passed with both owners to
 * removeDynamicConnection, and the connection it returns is announced as removed on the
 * dynamic-port device.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.model.device.LogoDevice;

public class DynamicConnectionDeletor
    extends AbsConnectionDeletor {
    private DeviceConnector clientConnetor;
    private DynamicConnector dynamicConnector;

    public DynamicConnectionDeletor(DeviceConnector clientConnetor,
                                    DynamicConnector dynamicConnector) {
        this.clientConnetor = clientConnetor;
        this.dynamicConnector = dynamicConnector;
    }

    @Override
    protected void deleteConnection() {
        if (clientConnetor.getOwner() instanceof LogoDevice) {
            if (!((LogoDevice) clientConnetor.getOwner()).isDiagramLinkInitialed()) {
                ((LogoDevice) clientConnetor.getOwner()).loadDiagram(false);
            }
        }
        if (!dynamicConnector.getOwner().isDiagramLinkInitialed()) {
            dynamicConnector.getOwner().loadDiagram(false);
        }
        // Uses the same getLocalConnId lookup as DynamicConnectionCreator, so it finds the client
        // connection by the ID assigned at creation.
        EthernetConnection fromConn = NetworkConnectionManager.getInstance().getConnectionById(
            clientConnetor.getOwner(), dynamicConnector.getOwner(),
            NetworkConnectionManager.getInstance().getLocalConnId(clientConnetor,
                dynamicConnector));
        EthernetConnection fakeDynamicConnection
            = removeDynamicConnection(dynamicConnector.getOwner(),
                                      clientConnetor.getOwner(), fromConn);
        fireConnectionRemoved(dynamicConnector.getOwner(), fakeDynamicConnection);
    }
}
