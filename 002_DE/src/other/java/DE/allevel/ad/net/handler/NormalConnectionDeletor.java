/*
 * Deletes a normal connection between two connectors. Like the creator, it loads missing diagrams
 * and puts a panel connector in the client role. It then removes the connection from one device
 * and fires a removal event. When the client is a connector of a device outside the project,
 * removal happens on the server side instead. If that server's owner is itself a NonProjectDevice,
 * the event is reported for the connection's remote device with a connection built from the
 * removed one.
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

	private DeviceConnector clientConnector;

	private DeviceConnector serverConnector;

	public NormalConnectionDeletor(DeviceConnector clientConnetor, DeviceConnector dynamicConnector) {
		this.clientConnector = clientConnetor;
		this.serverConnector = dynamicConnector;
	}

	protected void deleteConnection() {
		if ((clientConnector.getOwner() instanceof LogoDevice) && (!((LogoDevice) clientConnector.getOwner()).isDrawingSet())) {
			((LogoDevice) clientConnector.getOwner()).loadDiagram(false);
		}

		if ((serverConnector.getOwner() instanceof LogoDevice) && (!((LogoDevice) serverConnector.getOwner()).isDrawingSet())) {
			((LogoDevice) serverConnector.getOwner()).loadDiagram(false);
		}

		// a panel connector always takes the client role
		if (serverConnector instanceof SimaticPanelConnector) {
			DeviceConnector conn = clientConnector;
			clientConnector = serverConnector;
			serverConnector = conn;
		}
		
		// An out-of-project client has no entry of its own to drop, so the connection is removed
		// from the server owner's list, keyed by the id computed from the server toward the
		// client.
		if(clientConnector instanceof NonProjectDeviceConnector){
			EthernetConnection localConn = removeConnection(serverConnector.getOwner(), clientConnector.getOwner(), 
					NetworkConnectionManager.getInstance().getLocalConnId(serverConnector, clientConnector));
			IEthernetDevice device = serverConnector.getOwner();
			EthernetConnection conn = localConn;
			// For a NonProjectDevice owner, the event goes to localConn's remote device, with a
			// connection produced by createFakeConnection from the removed one, rather than to the
			// NonProjectDevice itself.
			if(device instanceof NonProjectDevice){
				EthernetConnection remoteConn = EthernetConnectionUtil.createFakeConnection(localConn, device);
				device = localConn.getRemoteDevice();
				conn = remoteConn;
			}
			fireConnectionRemoved(device, conn);
		}
		else{
			// Ordinary case: the connection is removed from the client owner, by the id computed
			// from the client toward the server, and reported for that same device.
			EthernetConnection localConn = removeConnection(clientConnector.getOwner(), serverConnector.getOwner(), 
					NetworkConnectionManager.getInstance().getLocalConnId(clientConnector, serverConnector));
			fireConnectionRemoved(clientConnector.getOwner(), localConn);
		}
	}
}
