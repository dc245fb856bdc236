/*
 * Deletes an ordinary connection between two connectors and returns silently if a LogoDevice
 * diagram cannot be loaded. As in creation, a SimaticPanelConnector on the server side is swapped
 * into the client role. When the client is a NonProjectDeviceConnector, the connection is removed
 * from the server owner's side, otherwise from the client owner's side. In both cases the
 * manager's local connection ID is used, and a removal event follows for the device owning the
 * reported connection.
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

/**
 * @ClassName: NormalConnectionDeletor
 * @Description: The NormalConnectionDeletor
 */
public class NormalConnectionDeletor extends AbsConnectionDeletor {
	private DeviceConnector clientConnector;
	private DeviceConnector serverConnector;

	/**
	 * The constructor
	 * 
	 * @param clientConnetor
	 * @param dynamicConnector
	 */
	public NormalConnectionDeletor(DeviceConnector clientConnetor,
			DeviceConnector dynamicConnector) {
		this.clientConnector = clientConnetor;
		this.serverConnector = dynamicConnector;
	}

	/**
	 * Interface implementation
	 * 
	 * @see DE.allevel.ad.net.handler.AbsConnectionDeletor#deleteConnection()
	 */
	@Override
	protected void deleteConnection() {
		if (clientConnector.getOwner() instanceof LogoDevice) {
			if (!((LogoDevice) clientConnector.getOwner()).isDrawingSet()
					&& !((LogoDevice) clientConnector.getOwner())
							.loadDiagram(false)) {
				return;
			}
		}
		if (serverConnector.getOwner() instanceof LogoDevice) {
			if (!((LogoDevice) serverConnector.getOwner()).isDrawingSet()
					&& !((LogoDevice) serverConnector.getOwner())
							.loadDiagram(false)) {
				return;
			}
		}
		// The swap happens after the diagram checks, which cover both owners whatever their order,
		// and it rewrites the fields permanently.
		if (serverConnector instanceof SimaticPanelConnector) {
			DeviceConnector conn = clientConnector;
			clientConnector = serverConnector;
			serverConnector = conn;
		}
		// Here the connector order is reversed for both the ID lookup and removeConnection, so the
		// connection is removed from the server owner's configuration.
		if (clientConnector instanceof NonProjectDeviceConnector) {
			EthernetConnection localConn = removeConnection(serverConnector
					.getOwner(), clientConnector.getOwner(),
					NetworkConnectionManager.getInstance().getLocalConnId(
							serverConnector, clientConnector));
			IEthernetDevice device = serverConnector.getOwner();
			EthernetConnection conn = localConn;
			// When the server owner is itself a NonProjectDevice, the event is fired for
			// localConn's remote device with the connection from createFakeConnection rather than
			// with localConn.
			if (device instanceof NonProjectDevice) {
				EthernetConnection remoteConn = EthernetConnectionUtil
						.createFakeConnection(localConn, device);
				device = localConn.getRemoteDevice();
				conn = remoteConn;
			}
			fireConnectionRemoved(device, conn);
		} else {
			EthernetConnection localConn = removeConnection(clientConnector
					.getOwner(), serverConnector.getOwner(),
					NetworkConnectionManager.getInstance().getLocalConnId(
							clientConnector, serverConnector));
			fireConnectionRemoved(clientConnector.getOwner(), localConn);
		}
	}
}
