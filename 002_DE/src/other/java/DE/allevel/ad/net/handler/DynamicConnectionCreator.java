package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.ModbusDevice;
import DE.allevel.ad.net.model.device.S7Device;
import DE.allevel.ad.net.model.device.SimaticPanelDevice;

/**
 * Builds a pair between a normal-port client and a dynamic-port server. The server's owner is cast
 * to LogoDevice, so it must be a LOGO device.
 */
public class DynamicConnectionCreator extends AbsConnectionCreator {

	private DeviceConnector clientConnector;
	private DeviceConnector serverConnector;

	public DynamicConnectionCreator(DeviceConnector clientConnector, DeviceConnector serverConnector) {
		this.clientConnector = clientConnector;
		this.serverConnector = serverConnector;
	}

	@Override
	public EthernetConnection createConnection() throws Exception {
		return createDynamicConnection();
	}

	/**
	 * Creates the connection pair between the normal port device (client) and the dynamic port device (server).
	 * 
	 * @return the connection of the normal port device
	 */
	private EthernetConnection createDynamicConnection() throws Exception {

		EthernetDevice normalPortDevice = clientConnector.getOwner();
		LogoDevice dynamicPortDevice = (LogoDevice) serverConnector.getOwner();
		int normalConnectorIndex = clientConnector.getIndex();

		NetworkConfiguration normalNetworkInfo;

		// Diagrams are loaded for LOGO devices that have none set, before any connection ids are
		// taken.
		if (normalPortDevice instanceof LogoDevice && ((LogoDevice) normalPortDevice).isDrawingSet() == false) {
			((LogoDevice) normalPortDevice).loadDiagram(false);
		}

		if (!dynamicPortDevice.isDrawingSet()) {
			dynamicPortDevice.loadDiagram(false);
		}

		// get the first available connection ID
		int normalConnId = NetworkConnectionManager.getInstance().getLocalConnId(clientConnector, serverConnector);

		// get the first available connection ID of destination device
		int dynamicConnId = NetworkConnectionManager.getInstance().getRemoteConnId(clientConnector, serverConnector);

		// get or create networkInfo of the current local device
		normalNetworkInfo = normalPortDevice.getNetworkConfiguration();
		normalNetworkInfo.setDevice(normalPortDevice);

		NetworkConfiguration dynamicNetworkInfo = dynamicPortDevice.getNetworkConfiguration();
		dynamicNetworkInfo.setDevice(dynamicPortDevice);

		// create EthernetConnection
		// !!!!! set the dataUnitType of dynamic connection as 0, when the remote device is Modbus device
		// connection, the remote network parameter for dynamic connection will use the dataunit type of normal
		// connection
		EthernetConnection dynamicConn = new EthernetConnection(dynamicConnId, 0);
		dynamicConn.setRemoteDevice(normalPortDevice);
		dynamicConn.setRemoteConnectionID(normalConnId);
		dynamicConn.setClient(false);

		// Modbus client devices get data unit type 1, and all others get 0.
		EthernetConnection normalConn = new EthernetConnection(normalConnId,
				(normalPortDevice instanceof ModbusDevice) ? 1 : 0);
		normalConn.setRemoteDevice(dynamicPortDevice);
		normalConn.setClient(true);
		normalConn.setRemoteConnectionID(dynamicConn.getID());

		if (normalConn.isS7Connection()) {
			// the normal port device is the client here
			String tsap = normalPortDevice.getNetworkConfiguration().getTsap(normalConnectorIndex);

			// S7 devices get their TSAP from the connection manager
			if (normalPortDevice instanceof S7Device) {
				// For an S7 client, the TSAP read from the connector index is replaced by one from
				// the connection manager.
				tsap = NetworkConnectionManager.getInstance().getTsapForS7Device(9);
			}
			normalConn.setLocalTsap(tsap);
			// Each side's remote TSAP copies the other side's local TSAP, so the two ends stay
			// consistent.
			dynamicConn.setRemoteTsap(normalConn.getLocalTsap());
			// for dynamic connection, the dynamic device has a predefined TSAP
			dynamicConn.setLocalTsap(
					(normalPortDevice instanceof SimaticPanelDevice) ? Global.OP_TSAP : NetworkConnectionManager.DYNAMIC_CONNECTION_TSAP);
			normalConn.setRemoteTsap(dynamicConn.getLocalTsap());
		} else if (normalConn.isModBusConnection()) {
			// the port of the modbus client is 0
			normalConn.setLocalPortNr(0);
			// Remote ports mirror the other end's local port: the server sees 0 and the client
			// sees 510.
			dynamicConn.setRemotePortNr(normalConn.getLocalPortNr());
			// the default value is 510(0x01FE) for logo devices
			dynamicConn.setLocalPortNr(510);
			normalConn.setRemotePortNr(dynamicConn.getLocalPortNr());
		}

		// Only the normal connection is added to a configuration here. The dynamic end is passed
		// to the listeners together with its device.
		normalNetworkInfo.addConnection(normalConn);
		fireConnectionAdded(dynamicPortDevice, dynamicConn);
		
		return normalConn;
	}
}
