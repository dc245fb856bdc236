/*
 * Serves as the shared entry point that hands connection work to handler objects built fresh for
 * each call. Device-level create and delete choose a normal or dynamic handler by
 * DeviceConnectionType, while network-block calls use single or double creators, updators and
 * deletors. The handlers share the id helpers, which derive connection ids from a connector pair,
 * and getConnectionById, which they use to find the opposite end of a link.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;

import java.util.Vector;

public class NetworkConnectionManager {
	/**
	 * Created lazily on the first getInstance call, with no locking.
	 */
	private static NetworkConnectionManager ncm = null;

	public static int MAXIMUM_NETWORK_NORMAL_CONNECTIONS = 8;

	public static int MAXIMUM_NETWORK_SERVER_CONNECTIONS = 8;

	/**
	 * SingleConnectionDeletor treats a remote connection id at or above this value as a dynamic
	 * connection.
	 */
	public static int DYNAMIC_SERVER_CONNECTION_ID_START = 100;

	public static String DYNAMIC_CONNECTION_TSAP = "02.10";

	public static int DYNAMIC_CONNECTION_PORT = 510;

	private NetworkConnectionManager() {

	}

	public static NetworkConnectionManager getInstance() {
		if (ncm == null) {
			ncm = new NetworkConnectionManager();
		}
		return ncm;
	}

	public void createDeviceConnection(DeviceConnector clientConnector, DeviceConnector serverConnector,
			DeviceConnectionType deviceConnectionType) throws Exception {
		// Any other type, including null, falls through both tests and nothing happens; comparing
		// with == against null throws no exception.
		if (DeviceConnectionType.Normal == deviceConnectionType) {
			AbsConnectionCreator creator = new NormalConnectionCreator(clientConnector, serverConnector);
			creator.createConnection();
		} else if (DeviceConnectionType.Dynamic == deviceConnectionType) {
			AbsConnectionCreator creator = new DynamicConnectionCreator(clientConnector, serverConnector);
			creator.createConnection();
		}
	}

	public int getLocalConnId(DeviceConnector localConnector, DeviceConnector remoteConnector) {
		return localConnector.calculateConnectionId(remoteConnector);
	}

	public int getRemoteConnId(DeviceConnector localConnector, DeviceConnector remoteConnector) {
		// This is the local-id calculation with roles swapped, so the remote id seen from A equals
		// B's local id for the same pair.
		return getLocalConnId(remoteConnector, localConnector);
	}

	public void deleteDeviceConnection(DeviceConnector clientConnector, DeviceConnector serverConnector,
			DeviceConnectionType deviceConnectionType) {
		if (DeviceConnectionType.Normal == deviceConnectionType) {
			new NormalConnectionDeletor(clientConnector, serverConnector).deleteConnection();
		} else if (DeviceConnectionType.Dynamic == deviceConnectionType) {
			new DynamicConnectionDeletor(clientConnector, serverConnector).deleteConnection();
		}
	}

	/**
	 * Negates the id, for example 5 gives -5.
	 */
	public int getDummyPort(int connId) {
		return 0 - connId;
	}

	public String getTsapForS7Device(int connId) {
		// For example, connId 2 gives "03.10" and connId 1 gives "03.00"; connId 11 gives
		// "03.100", because the digits are concatenated rather than formatted.
		return "03." + (connId - 1) + "0";
	}

	public void createSingleConnection(LogoDevice localDevice, IEthernetDevice remoteDevice, NetworkParameter networkParameter,
			EthernetConnection.Transfer transfer, Object localParam, Object remoteParam) throws Exception {
		SingleConnectionCreator singleCreator = new SingleConnectionCreator(localDevice, remoteDevice, networkParameter, transfer, localParam,
				remoteParam);
		singleCreator.createConnection();
	}

	/**
	 * Returns the first connection on device whose id equals connID and whose remote device is the
	 * same object as remoteDevice. It returns null if either device is null or nothing matches.
	 */
	public EthernetConnection getConnectionById(IEthernetDevice device, IEthernetDevice remoteDevice, int connID) {
		if (device != null && remoteDevice != null) {
			Vector<EthernetConnection> conns = device.getNetworkConfiguration().getEthernetConnections();
			for (EthernetConnection conn : conns) {
				if (conn.getID() == connID && conn.getRemoteDevice() == remoteDevice) {
					return conn;
				}
			}
			return null;
		}
		return null;
	}

	public void udpateDataTransferForSingleConnection(NetworkParameter networkParameter, EthernetConnection.Transfer newTransfer) {
		new SingleConnectionUpdator().updateTransfer(networkParameter, newTransfer);
	}

	public void updateSingleConnection(NetworkParameter networkParameter, IEthernetDevice newDevice, EthernetConnection.Transfer tranfer,
			Object localParam, Object remoteParam) throws Exception {
		SingleConnectionUpdator updator = new SingleConnectionUpdator();
		updator.updateSingleConnection(networkParameter, newDevice, tranfer, localParam, remoteParam);
	}

	public void createDoubleConnection(NetworkNodeParameter ni, SOutputParameter nq) throws Exception {
		DoubleConnectionCreator creator = new DoubleConnectionCreator(ni, nq);
		creator.createConnection();
	}

	/**
	 * A separate creator is built only to run checkResource, so this check creates nothing.
	 */
	public boolean checkDoubleConnectionResource(NetworkNodeParameter ni, SOutputParameter nq) throws Exception {
		DoubleConnectionCreator creator = new DoubleConnectionCreator(ni, nq);
		return creator.checkResource();
	}

	/**
	 * A connection flagged neither single nor double direction is left alone.
	 */
	public void deleteNetworkBlockConnection(EthernetConnection con, NetworkParameter np) {
		if (con.IsSingleDirection()) {
			new SingleConnectionDeletor(np).deleteConnection();
		} else if (con.IsDoubleDirection()) {
			new DoubleConnectionDeletor(np).deleteConnection();
		}
	}

	public void deleteNetworkBlockConnection(NetworkParameter np, NetworkBlockConnectionType conType) {
		if (NetworkBlockConnectionType.Single == conType) {
			new SingleConnectionDeletor(np).deleteConnection();
		} else if (NetworkBlockConnectionType.Double == conType) {
			new DoubleConnectionDeletor(np).deleteConnection();
		}
	}

}
