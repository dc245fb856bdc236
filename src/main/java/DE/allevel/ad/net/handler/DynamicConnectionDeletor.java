/*
 * Removes a connection between a client connector and a DynamicConnector port. deleteConnection
 * returns quietly when the diagram of a LogoDevice client, or of the dynamic port's owner, cannot
 * be loaded. Otherwise it looks up the client-side connection by the manager's local connection ID
 * and passes it to removeDynamicConnection. It then fires a removal event for the dynamic owner
 * with the connection that call returns.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.model.device.LogoDevice;

/**
 * @ClassName: DynamicConnectionDeletor
 * @Description: The DynamicConnectionDeletor
 */
public class DynamicConnectionDeletor extends AbsConnectionDeletor {
	private DeviceConnector clientConnetor;
	private DynamicConnector dynamicConnector;

	/**
	 * The constructor
	 * 
	 * @param clientConnetor
	 * @param dynamicConnector
	 */
	public DynamicConnectionDeletor(DeviceConnector clientConnetor,
			DeviceConnector dynamicConnector) {
		this.clientConnetor = clientConnetor;
		// The cast requires the second argument to be a DynamicConnector; any other connector type
		// throws ClassCastException at construction.
		this.dynamicConnector = (DynamicConnector) dynamicConnector;
	}

	/**
	 * Interface implementation
	 * 
	 * @see DE.allevel.ad.net.handler.AbsConnectionDeletor#deleteConnection()
	 */
	@Override
	protected void deleteConnection() {
		if (clientConnetor.getOwner() instanceof LogoDevice) {
			if (!((LogoDevice) clientConnetor.getOwner()).isDrawingSet()
					&& !((LogoDevice) clientConnetor.getOwner())
							.loadDiagram(false)) {
				return;
			}
		}
		if (!dynamicConnector.getOwner().isDrawingSet()
				&& !dynamicConnector.getOwner().loadDiagram(false)) {
			return;
		}
		EthernetConnection fromConn = NetworkConnectionManager.getInstance()
				.getConnectionById(
						clientConnetor.getOwner(),
						dynamicConnector.getOwner(),
						NetworkConnectionManager.getInstance().getLocalConnId(
								clientConnetor, dynamicConnector));
		EthernetConnection fakeDynamicConnection = removeDynamicConnection(
				dynamicConnector.getOwner(),
				clientConnetor.getOwner(), fromConn);
		fireConnectionRemoved(dynamicConnector.getOwner(),
				fakeDynamicConnection);
	}
}
