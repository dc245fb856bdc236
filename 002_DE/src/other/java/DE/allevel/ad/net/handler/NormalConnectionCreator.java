/*
 * Builds a normal connection between two device connectors. It first puts a panel connector in the
 * client role and loads the diagram of any LogoDevice that lacks one. It then creates the default
 * connection from client to server, using the local and remote ids the manager derives from the
 * connector pair. For a panel client, both ends get the fixed OP TSAP before listeners are told
 * about the new connection.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.SimaticPanelConnector;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;

public class NormalConnectionCreator extends AbsConnectionCreator {

	private DeviceConnector clientConnector;

	private DeviceConnector serverConnector;

	public NormalConnectionCreator(DeviceConnector clientConnector, DeviceConnector serverConnector) {
		this.clientConnector = clientConnector;
		this.serverConnector = serverConnector;
	}

	public EthernetConnection createConnection() throws Exception {
		// a panel connector always takes the client role
		if (serverConnector instanceof SimaticPanelConnector) {
			DeviceConnector conn = clientConnector;
			clientConnector = serverConnector;
			serverConnector = conn;
		}

		EthernetDevice clientDevice = clientConnector.getOwner();
		EthernetDevice serverDevice = serverConnector.getOwner();

		if ((clientDevice instanceof LogoDevice) && (!((LogoDevice) clientDevice).isDrawingSet())) {
			((LogoDevice) clientDevice).loadDiagram(false);
		}

		if ((serverDevice instanceof LogoDevice) && (!((LogoDevice) serverDevice).isDrawingSet())) {
			((LogoDevice) serverDevice).loadDiagram(false);
		}

		// The local id is computed from the client toward the server, and the remote id is the
		// same calculation with the pair reversed.
		EthernetConnection clientConn = createDefaultConnection(clientDevice, serverDevice, NetworkConnectionManager
				.getInstance().getLocalConnId(clientConnector, serverConnector), NetworkConnectionManager.getInstance().getRemoteConnId(
				clientConnector, serverConnector));

		// After the swap above, a panel can only be on the client side, so this test catches a
		// panel that was passed on either side.
		if (clientConnector instanceof SimaticPanelConnector) {
			String fixedTsap = Global.OP_TSAP;
			// The server's end is found through the remote id recorded on the client connection.
			// Its local TSAP and the client's remote TSAP are set to the same fixed value so both
			// ends agree.
			EthernetConnection serverConn = NetworkConnectionManager.getInstance().getConnectionById(serverDevice, clientDevice,
					clientConn.getRemoteConnectionID());
			serverConn.setLocalTsap(fixedTsap);
			clientConn.setRemoteTsap(fixedTsap);
		}
		// Only the client device's connection is announced, and it is also the return value.
		fireConnectionAdded(clientDevice, clientConn);
		return clientConn;
	}
}
