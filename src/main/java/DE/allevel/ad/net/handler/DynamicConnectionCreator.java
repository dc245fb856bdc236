/*
 * Builds a client/server Ethernet connection pair in which the server end is a LogoDevice port
 * that accepts dynamic connections. createConnection hands off to createDynamicConnection. That
 * method first makes sure each LogoDevice involved has its diagram loaded and that the S7/Modbus
 * warning was accepted, and throws otherwise. It then takes both connection IDs from the
 * NetworkConnectionManager singleton and builds a server-side and a client-side connection that
 * point at each other. Their TSAPs or port numbers are wired according to the client's connection
 * type.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.security.SecurityConnectionUtil;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.ModbusDevice;
import DE.allevel.ad.net.model.device.S7Device;
import DE.allevel.ad.net.model.device.SimaticPanelDevice;

/**
 * @ClassName: DynamicConnectionCreator
 * @Description:The DynamicConnectionCreator
 */
public class DynamicConnectionCreator extends AbsConnectionCreator {
	// The client connector
	private DeviceConnector clientConnector;
	// The server connector which support dynamic connections
	private DeviceConnector serverConnector;

	/**
	 * The constructor
	 * 
	 * @param clientConnector
	 * @param serverConnector
	 */
	public DynamicConnectionCreator(DeviceConnector clientConnector,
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
		return createDynamicConnection();
	}

	/**
	 * @MethodName: createDynamicConnection
	 * @Description: create a normal connection with dynamic
	 * @Return: EthernetConnection
	 */
	private EthernetConnection createDynamicConnection() throws Exception {
		EthernetDevice normalPortDevice = clientConnector.getOwner();
		// The server owner is cast to LogoDevice without a check, so the server connector must
		// belong to a LogoDevice or a ClassCastException is thrown here.
		LogoDevice dynamicPortDevice = (LogoDevice) serverConnector.getOwner();
		int normalConnectorIndex = clientConnector.getIndex();
		if (normalPortDevice instanceof LogoDevice
				&& !((LogoDevice) normalPortDevice).isDrawingSet()) {
			if (!((LogoDevice) normalPortDevice).loadDiagram(false)) {
				// A message-less exception aborts creation; nothing has been changed on either
				// device at this point, so the caller can abandon the attempt.
				throw new Exception();
			}
		}
		if (!dynamicPortDevice.isDrawingSet()) {
			if (!dynamicPortDevice.loadDiagram(false)) {
				throw new Exception();
			}
		}
		if (!SecurityConnectionUtil.showS7AndModbusWarning(clientConnector,
				serverConnector)) {
			throw new Exception();
		}
		int normalConnId = NetworkConnectionManager.getInstance()
				.getLocalConnId(clientConnector, serverConnector);
		int dynamicConnId = NetworkConnectionManager.getInstance()
				.getRemoteConnId(clientConnector, serverConnector);

		NetworkConfiguration normalNetworkInfo = normalPortDevice
				.getNetworkConfiguration();
		normalNetworkInfo.setDevice(normalPortDevice);
		NetworkConfiguration dynamicNetworkInfo = dynamicPortDevice
				.getNetworkConfiguration();
		dynamicNetworkInfo.setDevice(dynamicPortDevice);

		EthernetConnection dynamicConn = new EthernetConnection(dynamicConnId,
				0);
		dynamicConn.setRemoteDevice(normalPortDevice);
		dynamicConn.setRemoteConnectionID(normalConnId);
		dynamicConn.setClient(false);
		// The client side is built with 1 as the second argument when its owner is a ModbusDevice,
		// otherwise 0, and this choice decides which of the branches below runs.
		EthernetConnection normalConn = new EthernetConnection(normalConnId,
				normalPortDevice instanceof ModbusDevice ? 1 : 0);
		normalConn.setRemoteDevice(dynamicPortDevice);
		normalConn.setClient(true);
		normalConn.setRemoteConnectionID(dynamicConn.getID());
		// For S7, the client's local TSAP is read from its configuration at the connector index,
		// but an S7Device client takes getTsapForS7Device(9) instead. The server side takes
		// Global.OP_TSAP for a SimaticPanelDevice client, otherwise the shared dynamic TSAP. Each
		// side's remote TSAP mirrors the other's local one, so the order of these setters matters.
		if (normalConn.isS7Connection()) {
			String tsap = normalPortDevice.getNetworkConfiguration().getTsap(
					normalConnectorIndex);
			if (normalPortDevice instanceof S7Device) {
				tsap = NetworkConnectionManager.getInstance()
						.getTsapForS7Device(9);
			}
			normalConn.setLocalTsap(tsap);

			dynamicConn.setRemoteTsap(normalConn.getLocalTsap());
			dynamicConn.setLocalTsap(normalPortDevice instanceof SimaticPanelDevice ? Global.OP_TSAP
					: NetworkConnectionManager.DYNAMIC_CONNECTION_TSAP);

			normalConn.setRemoteTsap(dynamicConn.getLocalTsap());
		} else if (normalConn.isModBusConnection()) {
			normalConn.setLocalPortNr(0);
			dynamicConn.setRemotePortNr(normalConn.getLocalPortNr());
			dynamicConn.setLocalPortNr(510);
			normalConn.setRemotePortNr(dynamicConn.getLocalPortNr());
		}
		// Only the client connection is added to a configuration here; the server-side connection
		// is passed to fireConnectionAdded with the dynamic device instead.
		normalNetworkInfo.addConnection(normalConn);
		fireConnectionAdded(dynamicPortDevice, dynamicConn);
		return normalConn;
	}
}
