package DE.allevel.ad.net.event.network.device;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.EthernetConnectionPairEvent;
import DE.allevel.ad.logo.model.IEthernetConnectionPairListener;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionPairListenerProxy;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * this class is a listener to listen to the event related to dynamic server
 * 
 */
public class DynamicServerDeviceListener extends AbsDeviceEventListener {
	private IEthernetDevice localDevice;
	private IEthernetConnectionPairListener proxy;

	public DynamicServerDeviceListener(IEthernetDevice device) {
		localDevice = device;
		proxy = new EthernetConnectionPairListenerProxy();
	}

	@Override
	protected boolean acceptDeviceEvent(DeviceEvent evt) {
		// Accepts only dynamic-capable sources whose IP differs from the local device's, so the
		// local device is never paired with itself.
		IEthernetDevice sourceDevice = evt.getSource().getDevice();
		// Check if the source device is a dynamic server and if it is not
		// itself
		return sourceDevice.isDynamicSupportDevice()
				&& !sourceDevice.getIpAddress().equals(
						localDevice.getIpAddress());
	}

	@Override
	protected boolean onDeviceAdd(DeviceEvent evt) {
		// Assumes every accepted source is a LogoDevice; other types fail on this cast.
		LogoDevice dynamicServerDev = (LogoDevice) evt.getSource().getDevice();
		// A server at the connection limit is marked consumed so later listeners skip it, and
		// nothing is paired.
		if (dynamicServerDev.getNumberDynamicConnection() >= NetworkConnectionManager.MAXIMUM_NETWORK_SERVER_CONNECTIONS) {
			evt.setConsumed(true);
			return false;
		}
		List<EthernetConnection> matchConnList = getMatchedConnections(dynamicServerDev
				.getIpAddress());
		for (EthernetConnection conn : matchConnList) {
			try {
				// Only connections not yet linked to the server's dynamic connector get a fake
				// counterpart.
				if (!isConnectToDynamic(dynamicServerDev,
						(LogoDevice) localDevice, conn)) {
					// generate a fake connection
					int number = dynamicServerDev.getNumberDynamicConnection();
					// The count is read on each pass, so the ID follows any change made by the
					// previous pass. For example, connector index 10 with 2 connections gives ID
					// 12.
					int fakeId = dynamicServerDev.getDynamicDeviceConnector()
							.getIndex()
							+ number;
					EthernetConnection dynServerFakeCon = new EthernetConnection(
							fakeId, 0);
					EthernetConnectionUtil.fixMatchConnection(localDevice,
							dynamicServerDev, conn, dynServerFakeCon);
					NetworkProject.getInstance().removeOutOfProjectDevice(
							localDevice, conn.getID());
					proxy.connectionPairAdded(new EthernetConnectionPairEvent(
							conn, dynServerFakeCon));
				}
			} catch (Exception ex) {
				// Any failure marks the event consumed and leaves the remaining matched
				// connections unprocessed.
				evt.setConsumed(true);
				break;
			}
		}
		return false;
	}

	@Override
	protected boolean onDeviceRemove(DeviceEvent evt) {
		LogoDevice dynamicServerDev = (LogoDevice) evt.getSource().getDevice();
		List<EthernetConnection> matchConnList = getMatchedConnections(dynamicServerDev
				.getIpAddress());
		for (EthernetConnection conn : matchConnList) {
			// Only connections still linked to the server are undone, and the fake counterpart
			// reuses the remote connection ID.
			if (isConnectToDynamic(dynamicServerDev, (LogoDevice) localDevice,
					conn)) {
				// Remove the connection that handles the removal of the dynamic
				// server
				EthernetConnection dynServerFakeCon = new EthernetConnection(
						conn.getRemoteConnectionID(),
						0);
				EthernetConnectionUtil.fixMatchConnection(localDevice,
						dynamicServerDev, conn, dynServerFakeCon);
				NetworkProject.getInstance().removeOutOfProjectDevice(localDevice,
						conn.getID());
				proxy.connectionPairRemoved(new EthernetConnectionPairEvent(
						conn, dynServerFakeCon));
				// Runs after the pair-removed event for each undone connection.
				EthernetConnectionUtil.addTerminalForConnection(localDevice,
						conn);
			}
		}
		return false;
	}

	@Override
	protected boolean onDeviceUpdate(DeviceEvent evt) {
		return false;
	}

	/**
	 * Get all ethernet connections that are dynamic connection and connect to
	 * the given dynamic server ip address
	 * 
	 * @param dynamicServerIp
	 * @return
	 */
	protected List<EthernetConnection> getMatchedConnections(
			String dynamicServerIp) {
		Vector<EthernetConnection> ethConns = localDevice
				.getNetworkConfiguration().getEthernetConnections();
		List<EthernetConnection> matchConnList = new ArrayList<EthernetConnection>(
				8);
		for (EthernetConnection conn : ethConns) {
			// Null entries and connections without a remote IP are skipped.
			if (conn != null
					&& isDynamicClientConnection(conn)
					&& EthernetConnectionUtil.getRemoteIpForConnection(conn) != null
					&& EthernetConnectionUtil.getRemoteIpForConnection(conn)
							.equals(dynamicServerIp)) {
				matchConnList.add(conn);
			}
		}
		return matchConnList;
	}

	/**
	 * True if this connection is a dynamic client connection, which means that
	 * it is connected to a dynamic server
	 * 
	 * @param conn
	 * @return
	 */
	protected boolean isDynamicClientConnection(EthernetConnection conn) {
		return conn.isForDynamic();
	}

	/**
	 * Determine if the connection of the local device is already connected to
	 * the given server.
	 * 
	 * @param dynServDev
	 * @param localDevice
	 * @param localDynClientConn
	 * @return
	 */
	protected boolean isConnectToDynamic(LogoDevice dynServDev,
			LogoDevice localDevice, EthernetConnection localDynClientConn) {
		DynamicConnector dynServConnector = dynServDev
				.getDynamicDeviceConnector();
		DeviceConnector devConnConnector = localDevice
				.getDeviceConnector(localDynClientConn.getID());
		// A connection counts as linked when the connector for the local connection's ID reports a
		// connection to the server's dynamic connector.
		return devConnConnector.isConnected(dynServConnector);
	}
}
