/*
 * Creates an ordinary client/server connection between two device connectors. If the server
 * connector is a SimaticPanelConnector, the two are swapped first, so the panel takes the client
 * role and later checks test only clientConnector. Diagram loading and the S7/Modbus warning must
 * succeed before anything is built. createDefaultConnection then builds the client connection from
 * the manager's local and remote IDs, and for a panel the fixed OP TSAP is written on both ends.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.security.SecurityConnectionUtil;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.SimaticPanelConnector;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;

/**
 * @ClassName: NormalConnectionCreator
 * @Description: The NormalConnectionCreator
 */
public class NormalConnectionCreator extends AbsConnectionCreator {
	private DeviceConnector clientConnector;
	private DeviceConnector serverConnector;

	/**
	 * The constructor
	 * 
	 * @param clientConnector
	 * @param serverConnector
	 */
	public NormalConnectionCreator(DeviceConnector clientConnector,
			DeviceConnector serverConnector) {
		this.clientConnector = clientConnector;
		this.serverConnector = serverConnector;
	}

	/**
	 * Interface implementation
	 * 
	 * @see DE.allevel.ad.net.handler.AbsConnectionCreator#createConnection()
	 */
	@Override
	public EthernetConnection createConnection() throws Exception {
		// The swap rewrites the fields themselves, so it persists for any later call on the same
		// object.
		if (serverConnector instanceof SimaticPanelConnector) {
			DeviceConnector conn = clientConnector;
			clientConnector = serverConnector;
			serverConnector = conn;
		}

		EthernetDevice clientDevice = clientConnector.getOwner();
		EthernetDevice serverDevice = serverConnector.getOwner();
		if (clientDevice instanceof LogoDevice) {
			if (!((LogoDevice) clientDevice).isDrawingSet()
					&& !((LogoDevice) clientDevice).loadDiagram(false)) {
				throw new Exception();
			}
		}
		if (serverDevice instanceof LogoDevice) {
			if (!((LogoDevice) serverDevice).isDrawingSet()
					&& !((LogoDevice) serverDevice).loadDiagram(false)) {
				throw new Exception();
			}
		}
		if (!SecurityConnectionUtil.showS7AndModbusWarning(clientConnector,
				serverConnector)) {
			throw new Exception();
		}
		EthernetConnection clientConn = createDefaultConnection(
				clientDevice,
				serverDevice,
				NetworkConnectionManager.getInstance().getLocalConnId(
						clientConnector, serverConnector),
				NetworkConnectionManager.getInstance().getRemoteConnId(
						clientConnector, serverConnector));

		if (clientConnector instanceof SimaticPanelConnector) {
			String fixedTsap = Global.OP_TSAP;
			// The partner connection on the server device is found under the client's remote ID.
			// Its local TSAP and the client's remote TSAP both become Global.OP_TSAP, so the two
			// ends agree.
			EthernetConnection serverConn = NetworkConnectionManager
					.getInstance().getConnectionById(serverDevice,
							clientDevice, clientConn.getRemoteConnectionID());
			serverConn.setLocalTsap(fixedTsap);
			clientConn.setRemoteTsap(fixedTsap);
		}
		fireConnectionAdded(clientDevice, clientConn);
		return clientConn;
	}
}
