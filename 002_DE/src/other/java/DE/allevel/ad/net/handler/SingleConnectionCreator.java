/*
 * Adds a one-way data transfer from a LogoDevice to a remote device, reusing an existing
 * connection when it can. createConnection loads missing diagrams, then retrieveConnection looks
 * for a matching client connection that still has room for a transfer and whose remote end exists.
 * If none is found, createNewConnection picks free connectors, derives ids, and
 * createSingleConnection builds and cross-wires both ends. The transfer is then attached and the
 * network parameter set, but the added event fires only for a new connection.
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

public class SingleConnectionCreator extends SystemConnectionCreator {

	private LogoDevice localDevice;

	private IEthernetDevice remoteDevice;

	private NetworkParameter networkParameter;

	private EthernetConnection.Transfer transfer;

	/**
	 * localParam and remoteParam carry a TSAP string for S7 links, where an empty string means
	 * any, or an Integer port for Modbus links, where 0 means any. createSingleConnection may
	 * overwrite localParam with a derived value.
	 */
	private Object localParam;

	private Object remoteParam;

	public SingleConnectionCreator(LogoDevice localDevice, IEthernetDevice remoteDevice, NetworkParameter networkParameter,
			EthernetConnection.Transfer transfer, Object localParam, Object remoteParam) {
		this.localDevice = localDevice;
		this.remoteDevice = remoteDevice;
		this.networkParameter = networkParameter;
		this.transfer = transfer;
		this.localParam = localParam;
		this.remoteParam = remoteParam;
	}

	/**
	 * Returns the first qualifying connection in the order of the local device's list, or null
	 * when none qualifies.
	 */
	private EthernetConnection retrieveConnection() {
		Vector<EthernetConnection> connections = localDevice.getNetworkConfiguration().getEthernetConnections();
		for (EthernetConnection connection : connections) {
			if (isMatchConnection(connection)) {
				if (!connection.isTransferFull()) {
					EthernetConnection remoteConn = NetworkConnectionManager.getInstance().getConnectionById(remoteDevice, localDevice,
							connection.getRemoteConnectionID());
					// A local connection whose counterpart is missing on the remote device is
					// skipped, so a reused link always has both ends.
					if (remoteConn != null) {
						return connection;
					}
				}
			}
		}
		return null;
	}

	private EthernetConnection createNewConnection() throws Exception {
		DeviceConnector localConnector = null;
		DeviceConnector remoteConnector = null;

		// When no free connector is left on the local side, a localized Exception is thrown and
		// nothing is created.
		localConnector = EthernetConnectionUtil.getConnectableConnector(localDevice);
		if (localConnector == null) {
			String msg = Language.getString("msg.network.insufficient.local.connection", "No more connection for local device");
			throw new Exception(msg);
		}
		if (remoteDevice instanceof LogoDevice) {
			remoteConnector = EthernetConnectionUtil.getConnectableConnector((LogoDevice) remoteDevice);
			if (remoteConnector == null) {
				String msg = Language.getString("msg.network.insufficient.remote.connection", "No more connection for remote device");
				throw new Exception(msg);
			}
		} else {
			// A remote device that is not a LogoDevice always uses its first connector, with no
			// check for a free slot; an empty array would throw ArrayIndexOutOfBoundsException.
			remoteConnector = remoteDevice.getDeviceConnectors()[0];
		}

		int localConnId = NetworkConnectionManager.getInstance().getLocalConnId(localConnector, remoteConnector);
		int remoteConnId = NetworkConnectionManager.getInstance().getRemoteConnId(localConnector, remoteConnector);
		return createSingleConnection(localConnId, remoteConnId);
	}

	public EthernetConnection createConnection() throws Exception {
		if (!localDevice.isDrawingSet()) {
			localDevice.loadDiagram(false);
		}

		if (remoteDevice instanceof LogoDevice && !((LogoDevice) remoteDevice).isDrawingSet()) {
			((LogoDevice) remoteDevice).loadDiagram(false);
		}

		// Reuse is tried before creation, so repeated transfers with the same filters share one
		// connection until it is full.
		EthernetConnection localConnection = retrieveConnection();
		if (localConnection == null) {
			localConnection = createNewConnection();
			localConnection.addVMTransaction(transfer);
			// The added event fires only here; on a reused connection the new transfer is attached
			// silently.
			fireConnectionAdded(localDevice, localConnection);
		} else {
			localConnection.addVMTransaction(transfer);
		}
		setNetworkParameter(networkParameter, null, localDevice, remoteDevice, localConnection, transfer);

		return localConnection;
	}

	/**
	 * Requires the same remote device (compared by identity), single but not double direction, and
	 * the client role. After that, S7 links compare TSAPs case-insensitively and Modbus links
	 * compare port numbers, with empty and 0 acting as wildcards. Any other connection kind
	 * returns false.
	 */
	private boolean isMatchConnection(EthernetConnection connection) {
		boolean isConExist = false;
		if (connection.isS7Connection()) {
			// for S7 connection
			if ((connection.getRemoteDevice() == remoteDevice) && connection.IsSingleDirection()
					&& (!connection.IsDoubleDirection()) && connection.isClient()) {
				if (((localParam.equals("")) || (!localParam.equals("") && connection.getLocalTsap().equalsIgnoreCase(localParam.toString())))
						&& ((remoteParam.equals("")) || (!remoteParam.equals("") && connection.getRemoteTsap().equalsIgnoreCase(
								remoteParam.toString())))) {
					isConExist = true;
				}
			}
		} else if (connection.isModBusConnection()) {
			// for Modbus
			if ((connection.getRemoteDevice() == remoteDevice) && connection.IsSingleDirection() && (!connection.IsDoubleDirection())
					&& connection.isClient()) {
				// For example, localParam 0 with remoteParam 7 matches any local port as long as
				// the remote port is 7.
				if (((((Integer) localParam).intValue() == 0) || (((Integer) localParam).intValue() != 0 && connection.getLocalPortNr() == ((Integer) localParam)
						.intValue()))
						&& ((((Integer) remoteParam).intValue() == 0) || (((Integer) remoteParam).intValue() != 0 && connection
								.getRemotePortNr() == ((Integer) remoteParam).intValue()))) {
					isConExist = true;
				}
			}
		}
		return isConExist;
	}

	private EthernetConnection createSingleConnection(int localConId, int remoteConId) {
		// && binds tighter than ||, so this reads as an S7-compatible NonProjectDevice, or any
		// S7Device. An empty localParam is then replaced by the TSAP of the first vacant normal
		// connector's index.
		if (remoteDevice instanceof NonProjectDevice && ((NonProjectDevice) remoteDevice).isS7CompatibleDeviceType() || remoteDevice instanceof S7Device) {
			// Create S7 connection...
			localParam = localParam.equals("") ? localDevice.getNetworkConfiguration().getTsap(
					localDevice.getFirstVacantNormalConnector().getIndex()) : localParam;
		}else if(remoteDevice instanceof NonProjectDevice && ((NonProjectDevice)remoteDevice).isModbusCompatibleDeviceType()){
			// A Modbus-compatible device with port 0 gets the negated index of the first vacant
			// connector, so index 3 gives -3, the same rule as getDummyPort.
			localParam = ((Integer)localParam).intValue() == 0 ?Integer.valueOf(0 - localDevice.getFirstVacantNormalConnector().getIndex()):localParam;
		}

		EthernetConnection localConn = createDefaultConnection(localDevice, remoteDevice, localConId, remoteConId);

		// The counterpart on the remote device is located by the remote connection id recorded on
		// localConn.
		EthernetConnection remoteConn = NetworkConnectionManager.getInstance().getConnectionById(remoteDevice, localDevice,
				localConn.getRemoteConnectionID());

		if (localConn.isModBusConnection()) {
			if (remoteDevice instanceof NonProjectDevice) {
				// Concatenating with "" lets Integer.parseInt accept the parameter whether it
				// holds an Integer or a String.
				localConn.setLocalPortNr(Integer.parseInt("" + localParam));
			}
			remoteConn.setLocalPortNr(Integer.parseInt("" + remoteParam));
		} else if (!(remoteDevice instanceof NonProjectDevice) && !(remoteDevice instanceof S7Device)) {
			if(remoteDevice instanceof SlaveDevice){
				localConn.setLocalTsap(localParam.toString());
				remoteConn.setLocalTsap(remoteParam.toString());
			}
			else{
				localConn.setLocalTsap(localDevice.getNetworkConfiguration().getTsap(localConn.getID()));
				remoteConn.setLocalTsap(remoteDevice.getNetworkConfiguration().getTsap(remoteConn.getID()));
			}
		} else {
			// NonProjectDevice or S7Device over S7: the parameters are used as given, where
			// localParam may be the value derived above.
			localConn.setLocalTsap(localParam.toString());
			remoteConn.setLocalTsap(remoteParam.toString());
		}

		// Cross-wiring: each end's remote port or TSAP is set to the other end's local value, so
		// the two ends mirror each other.
		if (localConn.isModBusConnection()) {
			localConn.setRemotePortNr(remoteConn.getLocalPortNr());
			remoteConn.setRemotePortNr(localConn.getLocalPortNr());
		} else {
			localConn.setRemoteTsap(remoteConn.getLocalTsap());
			remoteConn.setRemoteTsap(localConn.getLocalTsap());
		}

		// Single direction is one of the conditions isMatchConnection checks, so later transfers
		// can reuse this connection.
		localConn.setSingleDirection(true);
		remoteConn.setSingleDirection(true);
		
		// For an out-of-project remote, its IP is copied onto the local connection and the device
		// is registered with the project under the local connection's id.
		if(remoteDevice instanceof NonProjectDevice){
			localConn.setRemoteIP(remoteDevice.getNetworkConfiguration().getIPAddress());
			NetworkProject.getInstance().addNewOutOfProjectDevice(localDevice, localConn.getID(), 
					(NonProjectDevice)remoteDevice);
		}
		
		return localConn;
	}

}
