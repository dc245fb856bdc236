/*
 * Creates a connection pair between a device's ordinary connector and a LogoDevice's
 * DynamicConnector. The client end is added to the ordinary device's connection list and returned.
 * The server end on the dynamic-port device is only passed to fireConnectionAdded here. TSAPs are
 * crossed over so each end's remote TSAP equals the other end's local one.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.S7Device;
import DE.allevel.ad.net.model.device.SimaticPanelDevice;

public class DynamicConnectionCreator
    extends AbsConnectionCreator {
    private DeviceConnector clientConnector;
    private DeviceConnector serverConnector;

    public DynamicConnectionCreator(DeviceConnector clientConnector,
                                    DynamicConnector serverConnector) {
        this.clientConnector = clientConnector;
        this.serverConnector = serverConnector;
    }

    @Override
    public EthernetConnection createConnection() throws Exception {
        return createDynamicConnection();
    }

    private EthernetConnection createDynamicConnection() throws Exception {
        EthernetDevice normalPortDevice = clientConnector.getOwner();
        LogoDevice dynamicPortDevice = (LogoDevice) serverConnector.getOwner();
        int normalConnectorIndex = clientConnector.getIndex();

        // Both devices must have their diagram loaded before connection IDs are assigned.
        // loadDiagram(false) runs only when the link is not yet initialised.
        if (normalPortDevice instanceof LogoDevice) {
            if (!((LogoDevice) normalPortDevice).isDiagramLinkInitialed()) {
                ((LogoDevice) normalPortDevice).loadDiagram(false);
            }
        }

        if (!dynamicPortDevice.isDiagramLinkInitialed()) {
            dynamicPortDevice.loadDiagram(false);
        }
        // Both IDs come from NetworkConnectionManager for this pair of connectors, and each end
        // later records the other's ID as its remote connection ID.
        int normalConnId = NetworkConnectionManager.getInstance().getLocalConnId(
            clientConnector, serverConnector);
        int dynamicConnId = NetworkConnectionManager.getInstance().getRemoteConnId(
            clientConnector, serverConnector);

        NetworkConfiguration normalNetworkInfo = normalPortDevice.getNetworkConfiguration();
        normalNetworkInfo.setDevice(normalPortDevice);
        NetworkConfiguration dynamicNetworkInfo = dynamicPortDevice.getNetworkConfiguration();
        dynamicNetworkInfo.setDevice(dynamicPortDevice);

        EthernetConnection normalConn = new EthernetConnection(normalConnId);
        normalConn.setRemoteDevice(dynamicPortDevice);
        normalConn.setClient(true);
        // By default the client's local TSAP depends on its connector index.
        String tsap=NetworkConnectionManager.getInstance().getTsap(normalConnectorIndex);
        // S7 devices always use the TSAP of connector 9
        if(normalPortDevice instanceof S7Device){
        	tsap =NetworkConnectionManager.getInstance().getTsapForS7Device(9);
        }
        normalConn.setLocalTsap(tsap);
        normalNetworkInfo.getEthernetConnections().add(normalConn);

        EthernetConnection dynamicConn = new EthernetConnection(dynamicConnId);
        dynamicConn.setRemoteDevice(normalPortDevice);
        dynamicConn.setRemoteConnectionID(normalConnId);
        dynamicConn.setRemoteTsap(normalConn.getLocalTsap());
        dynamicConn.setClient(false);
        // A SimaticPanelDevice client makes the server end use Global.OP_TSAP; any other client
        // gives it DYNAMIC_CONNECTION_TSAP.
        dynamicConn.setLocalTsap( (normalPortDevice instanceof SimaticPanelDevice) ? Global.OP_TSAP :
                                 NetworkConnectionManager.DYNAMIC_CONNECTION_TSAP);
        // The client's remote fields are filled only after the server end exists, since they take
        // its ID and local TSAP.
        normalConn.setRemoteConnectionID(dynamicConn.getID());
        normalConn.setRemoteTsap(dynamicConn.getLocalTsap());

        fireConnectionAdded(dynamicPortDevice, dynamicConn);
        return normalConn;
    }
}
