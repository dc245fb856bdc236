/*
 * Gives a LogoDevice a single-direction client connection to a remote device for one transfer,
 * reusing a fitting connection when one exists. createConnection loads the needed diagrams, then
 * retrieveConnection searches the local connections for one that isMatchConnection accepts, that
 * is not transfer-full and whose partner still exists. If none is found, createNewConnection picks
 * free connectors, takes IDs from the manager and calls createSingleConnection to build and wire
 * the pair. Either way the transfer is added and setNetworkParameter records the parameters.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.S7Device;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.util.Vector;

/**
 * @ClassName: SingleConnectionCreator
 * @Description: Creates or reuses a single-direction connection for a transfer
 */
public class SingleConnectionCreator extends SystemConnectionCreator {

	private LogoDevice localDevice;

	private IEthernetDevice remoteDevice;

	private NetworkParameter networkParameter;

	private EthernetConnection.Transfer transfer;

	/**
	 * For S7 connections a TSAP string and for Modbus an Integer port; an empty string or 0
	 * accepts any value when matching, and createSingleConnection may overwrite it with a default.
	 */
	private Object localParam;

	/**
	 * Same kinds as localParam for the remote end; it is never overwritten and goes directly into
	 * the remote connection's TSAP or port.
	 */
	private Object remoteParam;

	/**
	 * The constructor of SingleConnectionCreator
	 * 
	 * @param localDevice
	 * @param remoteDevice
	 * @param networkParameter
	 * @param transfer
	 * @param localParam
	 * @param remoteParam
	 */
	public SingleConnectionCreator(LogoDevice localDevice,
			IEthernetDevice remoteDevice, NetworkParameter networkParameter,
			EthernetConnection.Transfer transfer, Object localParam, Object remoteParam) {
		this.localDevice = localDevice;
		this.remoteDevice = remoteDevice;
		this.transfer = transfer;
		this.localParam = localParam;
		this.remoteParam = remoteParam;
		this.networkParameter = networkParameter;
	}

	/**
	 * @MethodName: retrieveConnection
	 * @Description: to find out an idle connection
	 * @Return: EthernetConnection
	 */
	private EthernetConnection retrieveConnection() {
		EthernetConnection localConnection = null;
		Vector<EthernetConnection> connections = localDevice
				.getNetworkConfiguration().getEthernetConnections();
		// The first acceptable connection in the vector's order is taken.
		for (EthernetConnection connection : connections) {
			if (isMatchConnection(connection)) {
				// A connection is skipped when the remote device holds no connection under its
				// remote ID, so only complete pairs are reused.
				if (!connection.isTransferFull()
						&& NetworkConnectionManager.getInstance()
								.getConnectionById(remoteDevice, localDevice,
										connection.getRemoteConnectionID()) != null) {
					localConnection = connection;
					break;
				}
			}
		}
		return localConnection;
	}

	/**
	 * @MethodName: createNewConnection
	 * @Description: create a new connection
	 * @Return: EthernetConnection
	 * @throws Exception
	 */
	private EthernetConnection createNewConnection() throws Exception {
		DeviceConnector localConnector = null;
		DeviceConnector remoteConnector = null;
		localConnector = EthernetConnectionUtil
				.getConnectableConnector(localDevice);
		if (localConnector == null) {
			String msg = Language.getString(
					"msg.network.insufficient.local.connection",
					"No more connection for local device");
			throw new Exception(msg);
		}
		if (remoteDevice instanceof LogoDevice) {
			remoteConnector = EthernetConnectionUtil
					.getConnectableConnector((LogoDevice) remoteDevice);
			if (remoteConnector == null) {
				String msg = Language.getString(
						"msg.network.insufficient.remote.connection",
						"No more connection for remote device");
				throw new Exception(msg);
			}
		} else {
			// Devices other than LogoDevice always use their first connector, so their connector
			// array must not be empty.
			remoteConnector = remoteDevice.getDeviceConnectors()[0];
		}
		int localConnId = NetworkConnectionManager.getInstance()
				.getLocalConnId(localConnector, remoteConnector);
		int remoteConnId = NetworkConnectionManager.getInstance()
				.getRemoteConnId(localConnector, remoteConnector);
		return createSingleConnection(localConnId, remoteConnId);
	}

	/**
	 * Interface implementation
	 * 
	 * @see DE.allevel.ad.net.handler.AbsConnectionCreator#createConnection()
	 */
	@Override
	public EthernetConnection createConnection() throws Exception {
		if (!localDevice.isDrawingSet()) {
			if (!localDevice.loadDiagram(false)) {
				throw new Exception();
			}
		}
		if (remoteDevice instanceof LogoDevice) {
			if (!((LogoDevice) remoteDevice).isDrawingSet()
					&& !((LogoDevice) remoteDevice).loadDiagram(false)) {
				throw new Exception();
			}
		}
		// Only a newly built connection is announced with fireConnectionAdded; a reused one just
		// gains the transfer.
		EthernetConnection localConnection = retrieveConnection();
		if (localConnection == null) {
			localConnection = createNewConnection();
			localConnection.addVMTransaction(transfer);
			fireConnectionAdded(localDevice, localConnection);
		} else {
			localConnection.addVMTransaction(transfer);
		}
		setNetworkParameter(networkParameter, null, localDevice, remoteDevice,
				localConnection, transfer);
		return localConnection;
	}

	/**
	 * @MethodName: isMatchConnection
	 * @Description: To judge if the connection is what it needs
	 * @Parameter: EthernetConnection connection
	 * @Return: boolean
	 */
	private boolean isMatchConnection(EthernetConnection connection) {
		boolean isConExist = false;
		if (connection.isS7Connection()) {
			if (connection.getRemoteDevice() == remoteDevice
					&& connection.IsSingleDirection()
					&& !connection.IsDoubleDirection() && connection.isClient()) {
				// An empty param matches any TSAP; a non-empty one must equal the connection's
				// TSAP ignoring case. For example, localParam "" with a remoteParam equal to the
				// remote TSAP accepts any single-direction client connection to remoteDevice with
				// that remote TSAP.
				if ((localParam.equals(""))
						|| (!localParam.equals(""))
						&& connection.getLocalTsap().equalsIgnoreCase(
								localParam.toString())) {
					if ((remoteParam.equals(""))
							|| (!remoteParam.equals("")
									&& connection.getRemoteTsap()
											.equalsIgnoreCase(
													remoteParam.toString()))) {
						isConExist = true;
					}
				}
			}
		} else if (connection.isModBusConnection()) {
			if (connection.getRemoteDevice() == remoteDevice
					&& connection.IsSingleDirection()
					&& !connection.IsDoubleDirection() && connection.isClient()) {
				// Both params are cast to Integer here, so they must be Integers for Modbus
				// connections. A value of 0 matches any port; for example localParam 0 with
				// remoteParam 502 accepts only connections whose remote port is 502.
				if ((((Integer) localParam).intValue() == 0)
						|| (((Integer) localParam).intValue() != 0)
						&& connection.getLocalPortNr() == ((Integer) localParam)
								.intValue()) {
					if ((((Integer) remoteParam).intValue() == 0)
							|| (((Integer) remoteParam).intValue() != 0
									&& connection.getRemotePortNr() == ((Integer) remoteParam)
											.intValue())) {
						isConExist = true;
					}
				}
			}
		}
		return isConExist;
	}

	/**
	 * @MethodName: createSingleConnection
	 * @Description: create a single-direction connection pair between the local and remote device
	 * @Parameter: int localConId
	 * @Parameter: int remoteConId
	 * @Return: EthernetConnection
	 */
	private EthernetConnection createSingleConnection(int localConId,
			int remoteConId) {
		if ((remoteDevice instanceof NonProjectDevice && ((NonProjectDevice) remoteDevice)
				.isS7CompatibleDeviceType())
				|| remoteDevice instanceof S7Device) {
			// When no local TSAP was given, the TSAP at the first vacant normal connector's index
			// is used. This overwrites the field, so later uses on this object see the chosen
			// value.
			localParam = (localParam.equals("")) ? localDevice
					.getNetworkConfiguration().getTsap(
							localDevice.getFirstVacantNormalConnector()
									.getIndex()) : localParam;
		} else if (remoteDevice instanceof NonProjectDevice
				&& ((NonProjectDevice) remoteDevice)
						.isModbusCompatibleDeviceType()) {
			// A local port of 0 becomes the negated index of the first vacant normal connector,
			// for example index 2 gives -2.
			localParam = ((Integer) localParam).intValue() == 0 ? (Integer) (0 - localDevice
					.getFirstVacantNormalConnector().getIndex())
					: localParam;
		}
		EthernetConnection localConn = createDefaultConnection(localDevice,
				remoteDevice, localConId, remoteConId);
		// The remote-side connection is fetched by the local connection's remote ID, so it must
		// already exist on the remote device for the setters below to work.
		EthernetConnection remoteConn = NetworkConnectionManager.getInstance()
				.getConnectionById(remoteDevice, localDevice,
						localConn.getRemoteConnectionID());

		if (localConn.isModBusConnection()) {
			if (remoteDevice instanceof NonProjectDevice) {
				// Only a NonProjectDevice remote takes its local port from localParam; otherwise
				// the local connection's port is left as it is.
				localConn.setLocalPortNr(Integer.parseInt(localParam + ""));
			}
			remoteConn.setLocalPortNr(Integer.parseInt(remoteParam + ""));
		} else if (remoteDevice instanceof NonProjectDevice
				|| remoteDevice instanceof S7Device) {
			localConn.setLocalTsap(localParam.toString());
			remoteConn.setLocalTsap(remoteParam.toString());
		} else if (remoteDevice instanceof SlaveDevice) {
			localConn.setLocalTsap(localParam.toString());
			remoteConn.setLocalTsap(remoteParam.toString());
		} else {
			// Remaining remote devices take both TSAPs from their own configurations, indexed by
			// each connection's ID rather than a connector index.
			localConn.setLocalTsap(localDevice.getNetworkConfiguration()
					.getTsap(localConn.getID()));
			remoteConn.setLocalTsap(remoteDevice.getNetworkConfiguration()
					.getTsap(remoteConn.getID()));
		}
		// Each side's remote port or TSAP mirrors the other side's local value, so this must run
		// after the local values are set.
		if (localConn.isModBusConnection()) {
			localConn.setRemotePortNr(remoteConn.getLocalPortNr());
			remoteConn.setRemotePortNr(localConn.getLocalPortNr());
		} else {
			localConn.setRemoteTsap(remoteConn.getLocalTsap());
			remoteConn.setRemoteTsap(localConn.getLocalTsap());
		}
		localConn.setSingleDirection(true);
		remoteConn.setSingleDirection(true);
		// For a NonProjectDevice, the local connection's remote IP is set from that device's
		// configuration, and the device is registered with the project under the local
		// connection's ID.
		if (remoteDevice instanceof NonProjectDevice) {
			localConn.setRemoteIP(remoteDevice.getNetworkConfiguration()
					.getIPAddress());
			NetworkProject.getInstance().addNewOutOfProjectDevice(localDevice,
					localConn.getID(), (NonProjectDevice) remoteDevice);
		}
		return localConn;
	}
}
