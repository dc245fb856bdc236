/*
 * Binds a network node parameter and an output parameter of two LOGO devices to one transfer on a
 * double-direction connection. It first reuses an existing client connection that still has
 * transfer room, trying the node side as local and then the output side. Otherwise it takes a free
 * connector on each device, creates a default pair and flags both connections as double-direction.
 * The transfer addresses come from the block numbers, after which the connection is announced and
 * both parameters are bound to it. checkResource makes the same reuse-or-free-connector check up
 * front and warns the user when a device has no connector left.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.util.Enumeration;
import javax.swing.JOptionPane;

public class DoubleConnectionCreator extends SystemConnectionCreator {

	private NetworkNodeParameter nodeParameter;
	private SOutputParameter outputParameter;

	public DoubleConnectionCreator(NetworkNodeParameter nodeParameter, SOutputParameter outputParameter) {
		this.nodeParameter = nodeParameter;
		this.outputParameter = outputParameter;
	}

	@Override
	public EthernetConnection createConnection() throws Exception {
		// Starts with the node parameter as the local side. The orientation may be swapped below
		// when the reusable connection belongs to the output side.
		NetworkParameter networkParameter = nodeParameter;
		NetworkParameter remoteNetworkParameter = outputParameter;

		NetworkBlockUtil.NetworkParameterWrapper localWrapper = NetworkBlockUtil.getWrapper(networkParameter);
		NetworkBlockUtil.NetworkParameterWrapper remoteWrapper = NetworkBlockUtil.getWrapper(remoteNetworkParameter);

		IEthernetDevice localDevice = localWrapper.getLocalDevice();
		IEthernetDevice remoteDevice = remoteWrapper.getLocalDevice();

		DeviceConnector localConnector;
		DeviceConnector remoteConnector;

		// Check localDevice out and remote down
		EthernetConnection doubleDirectionConnection = checkConnectionResource(nodeParameter, outputParameter);
		if (doubleDirectionConnection != null) {
			networkParameter = nodeParameter;
			remoteNetworkParameter = outputParameter;
		} else {
			// Check remoteDevice out and local down
			doubleDirectionConnection = checkConnectionResource(outputParameter, nodeParameter);
			// Swapping parameters and devices keeps local always the owner of the reused client
			// connection, so the transfer and fireConnectionAdded refer to the right device.
			if (doubleDirectionConnection != null) {
				networkParameter = outputParameter;
				remoteNetworkParameter = nodeParameter;
				localDevice = remoteWrapper.getLocalDevice();
				remoteDevice = localWrapper.getLocalDevice();
			} else {
				// Create new connection
				localConnector = null;
				remoteConnector = null;
				// Both devices are cast to LogoDevice. A missing connector throws a localized
				// exception before any connection is created.
				localConnector = EthernetConnectionUtil.getConnectableConnector((LogoDevice) localDevice);

				if (localConnector == null) {
					String msg = Language.getString("msg.network.insufficient.local.connection",
							"No more connection for local device");
					throw new Exception(msg);
				}

				remoteConnector = EthernetConnectionUtil.getConnectableConnector((LogoDevice) remoteDevice);
				if (remoteConnector == null) {
					String msg = Language.getString("msg.network.insufficient.remote.connection",
							"No more connection for remote device");
					throw new Exception(msg);
				}
				doubleDirectionConnection = createDoubleConnection((LogoDevice) localDevice, (LogoDevice) remoteDevice,
						localConnector.getIndex(), remoteConnector.getIndex());
			}
		}

		// operation: 0 for read, 1 for write
		int op;
		// The read/write choice follows the local parameter after any swap.
		if (networkParameter.isReadOP()) {
			op = 0;
		} else {
			op = 1;
		}

		// Add transaction for local connection
		int dataUnit = 0, localAdd = 0, locaBit = 0, remoteAdd = 0, remoteBit = 0;
		// For value type 1, addresses step by 2 per block. For example, block number 10 gives
		// address (10-1)*2 = 18 with bit 0.
		if (networkParameter.getBlock().getOutConnectorValueType() == 1) {
			dataUnit = 4;
			localAdd = (networkParameter.getBlock().getNumber() - 1) * 2;
			remoteAdd = (remoteNetworkParameter.getBlock().getNumber() - 1) * 2;
		} else {
			dataUnit = 1;
			// Otherwise each byte holds 8 blocks. For example, block number 10 gives address
			// (10-1)/8 = 1 and bit (10-1)%8 = 1.
			localAdd = (networkParameter.getBlock().getNumber() - 1) / 8;
			locaBit = (networkParameter.getBlock().getNumber() - 1) % 8;
			remoteAdd = (remoteNetworkParameter.getBlock().getNumber() - 1) / 8;
			remoteBit = (remoteNetworkParameter.getBlock().getNumber() - 1) % 8;
		}

		EthernetConnection.Transfer transfer = new EthernetConnection.Transfer(op, dataUnit, localAdd, locaBit,
				Global.getRangeByBlockType(networkParameter.getBlock().getNumberType()), "", remoteAdd, remoteBit,
				Global.getRangeByBlockType(remoteNetworkParameter.getBlock().getNumberType()), 1);
		doubleDirectionConnection.addVMTransaction(transfer);

		// Fetches the counterpart connection on the remote device through the stored remote id; it
		// is bound to the remote parameter below.
		EthernetConnection remoteConn = NetworkConnectionManager.getInstance().getConnectionById(remoteDevice,
				localDevice, doubleDirectionConnection.getRemoteConnectionID());

		fireConnectionAdded(localDevice, doubleDirectionConnection);
		setNetworkParameter(networkParameter, remoteNetworkParameter, localDevice, remoteDevice, doubleDirectionConnection,
				transfer);
		// Both parameters receive the same transfer object, each seen from its own device.
		setNetworkParameter(remoteNetworkParameter, networkParameter, remoteDevice, localDevice, remoteConn, transfer);
		return doubleDirectionConnection;
	}

	/**
	 * createDefaultConnection builds the pair. Both sides get the double-direction flag, which is
	 * what lets checkConnectionResource find them later for reuse.
	 */
	private EthernetConnection createDoubleConnection(LogoDevice localDevice, LogoDevice remoteDevice, int localConId,
			int remoteConId) {
		EthernetConnection localConn = createDefaultConnection(localDevice, remoteDevice, localConId, remoteConId);
		EthernetConnection remoteConn = NetworkConnectionManager.getInstance().getConnectionById(remoteDevice,
				localDevice, localConn.getRemoteConnectionID());

		// upate double-direction flag of connections
		localConn.setDoubleDirection(true);
		remoteConn.setDoubleDirection(true);

		return localConn;
	}

	/**
	 * Returns true when a reusable connection exists in either orientation. Otherwise each device
	 * needs a connectable connector. The local device is checked first, so at most one warning
	 * naming the device is shown before false is returned.
	 */
	public boolean checkResource() {
		// Check localDevice out and remote down
		if (checkConnectionResource(nodeParameter, outputParameter) != null) {
			return true;
		} else {
			// Check remoteDevice out and local down
			if (checkConnectionResource(outputParameter, nodeParameter) != null) {
				return true;
			}
		}
		NetworkBlockUtil.NetworkParameterWrapper niWrapper = NetworkBlockUtil.getWrapper(nodeParameter);
		NetworkBlockUtil.NetworkParameterWrapper nqWrapper = NetworkBlockUtil.getWrapper(outputParameter);

		IEthernetDevice localDevice = niWrapper.getLocalDevice();
		IEthernetDevice remoteDevice = nqWrapper.getLocalDevice();

		DeviceConnector localConnector;
		DeviceConnector remoteConnector;

		localConnector = EthernetConnectionUtil.getConnectableConnector((LogoDevice) localDevice);

		if (localConnector == null) {
			String name = localDevice.getName();
			Object[] addInfo = { name };
			new LogoError(null, "msg.network.insufficient.device.connection",
					"No more connection for " + name, addInfo, JOptionPane.WARNING_MESSAGE, LogoError.OK)
					.display();
			return false;
		}
		remoteConnector = EthernetConnectionUtil.getConnectableConnector((LogoDevice) remoteDevice);
		if (remoteConnector == null) {
			String name = remoteDevice.getName();
			Object[] addInfo = { name };
			new LogoError(null, "msg.network.insufficient.device.connection",
					"No more connection for " + name, addInfo, JOptionPane.WARNING_MESSAGE, LogoError.OK)
					.display();
			return false;
		}
		return true;
	}

	/**
	 * Returns the first connection of the local device, in enumeration order, that is a client and
	 * double-direction, targets the remote device instance, and is not full. Returns null when
	 * none qualifies.
	 */
	public EthernetConnection checkConnectionResource(NetworkParameter localParameter, NetworkParameter remoteParameter) {
		NetworkBlockUtil.NetworkParameterWrapper localWrapper = NetworkBlockUtil.getWrapper(localParameter);
		NetworkBlockUtil.NetworkParameterWrapper remoteWrapper = NetworkBlockUtil.getWrapper(remoteParameter);

		IEthernetDevice remoteDevice = remoteWrapper.getLocalDevice();

		for (Enumeration<EthernetConnection> elements = localWrapper.getLocalDevice().getNetworkConfiguration()
				.getEthernetConnections().elements(); elements.hasMoreElements();) {
			EthernetConnection connection = elements.nextElement();
			if (connection.getRemoteDevice() == remoteDevice && connection.IsDoubleDirection() && connection.isClient()
					&& !connection.isTransferFull()) {
				return connection;
			}
		}
		return null;
	}
}
