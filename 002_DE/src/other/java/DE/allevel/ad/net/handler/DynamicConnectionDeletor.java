/*
 * Removes the link between a client connector and a dynamic server connector. It first loads the
 * diagram of any owning device that has none. It then finds the client's connection by the id the
 * manager derives for that connector pair. Finally it removes the matching dynamic entry from the
 * server's device and fires a removal event with the connection that removal returns.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.model.device.LogoDevice;

public class DynamicConnectionDeletor extends AbsConnectionDeletor {
	private DeviceConnector clientConnetor;

	private DynamicConnector dynamicConnector;

	public DynamicConnectionDeletor(DeviceConnector clientConnetor, DeviceConnector server) {
		this.clientConnetor = clientConnetor;
		// The cast means the server argument must be a DynamicConnector; any other connector fails
		// here with a ClassCastException.
		this.dynamicConnector = (DynamicConnector) server;
	}

	protected void deleteConnection() {
		if ((clientConnetor.getOwner() instanceof LogoDevice) && (!((LogoDevice) clientConnetor.getOwner()).isDrawingSet())) {
			((LogoDevice) clientConnetor.getOwner()).loadDiagram(false);
		}

		if (!dynamicConnector.getOwner().isDrawingSet()) {
			dynamicConnector.getOwner().loadDiagram(false);
		}

		// The client-side connection is looked up first because removeDynamicConnection takes it
		// as its third argument.
		EthernetConnection fromConn = NetworkConnectionManager.getInstance().getConnectionById(clientConnetor.getOwner(),
				dynamicConnector.getOwner(), NetworkConnectionManager.getInstance().getLocalConnId(clientConnetor, dynamicConnector));

		EthernetConnection fakeDynamicConnection = removeDynamicConnection(dynamicConnector.getOwner(), clientConnetor.getOwner(), fromConn);
		fireConnectionRemoved(dynamicConnector.getOwner(), fakeDynamicConnection);

	}
}
