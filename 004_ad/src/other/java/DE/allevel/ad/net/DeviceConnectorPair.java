/*
 * Pairs the two figures at the ends of one ethernet link and looks up, on each call, the live
 * DeviceConnector in the network project by owner device ID and connector index, falling back to
 * the figure's own connector if the device is not found. saveConnection records the
 * EthernetConnection each side holds toward the other. restoreConnection re-adds devices that are
 * outside the project, finds the connections again and copies the saved settings onto them, so a
 * save must come first for anything to be copied. validConnection checks link capacity and whether
 * the client side has been broken.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;

public class DeviceConnectorPair {
	private DeviceConnectorOwner startOwner;
	private DeviceConnectorOwner endOwner;

	private EthernetConnection startConn;
	private EthernetConnection endConn;

	public DeviceConnectorPair(DeviceIfcFigure start, DeviceIfcFigure end) {
		// The figure whose connector carries the start flag becomes the start owner, so the
		// argument order alone does not decide the direction.
		if (start.getDeviceConnector().getStartConnectorFlag()) {
			startOwner = start;
			endOwner = end;
		} else {
			startOwner = end;
			endOwner = start;
		}
	}

	public DeviceConnectorPair(DeviceIfcFigure start, NonProjectDeviceFigure end) {
		startOwner = start;
		endOwner = end;
	}

	public DeviceConnector getStart() {
		// Resolving by ID and index on every call makes the pair follow the device currently in
		// the project rather than the figure's own connector object.
		String deviceId = startOwner.getDeviceConnector().getOwner().getID();
		IEthernetDevice device = NetworkProject.getInstance()
				.findDeviceByID(deviceId);
		if (device != null)
			return device
					.getDeviceConnector(startOwner.getDeviceConnector().getIndex());
		else
			return startOwner.getDeviceConnector();
	}

	public DeviceConnector getEnd() {
		String deviceId = endOwner.getDeviceConnector().getOwner().getID();
		IEthernetDevice device = NetworkProject.getInstance()
				.findDeviceByID(deviceId);
		if (device != null)
			return device.getDeviceConnector(endOwner.getDeviceConnector().getIndex());
		else
			return endOwner.getDeviceConnector();
	}

	public void saveConnection() {
		// Each direction is stored separately: start's connection toward end, and end's toward
		// start; either may be null when nothing matches.
		startConn = getConnection(getStart(), getEnd());
		endConn = getConnection(getEnd(), getStart());
	}

	public void restoreConnection() {

		// add the removed device to device list
		if (getStart() instanceof NonProjectDeviceConnector) {
			// The owner is added back to the wiring diagram before the connections are looked up
			// again below.
			WiringDiagramNet project = NetworkProject.getInstance()
					.getNetEditor().drawing().getWiringDiagramNet();
			project.addEthernetDevice(((NonProjectDeviceConnector) getStart())
					.getOwner());
		}

		if (getEnd() instanceof NonProjectDeviceConnector) {
			WiringDiagramNet project = NetworkProject.getInstance()
					.getNetEditor().drawing().getWiringDiagramNet();
			project.addEthernetDevice(((NonProjectDeviceConnector) getEnd())
					.getOwner());
		}

		// The saved objects are kept so their settings can be copied onto the connections found
		// again.
		EthernetConnection oldStartConn = startConn;
		EthernetConnection oldEndConn = endConn;

		startConn = getConnection(getStart(), getEnd());
		endConn = getConnection(getEnd(), getStart());

		restore(startConn, oldStartConn);
		restore(endConn, oldEndConn);
	}

	private void restore(EthernetConnection newConn, EthernetConnection oldConn) {
		// Nothing is copied when either is null, for example when restore runs without an earlier
		// save.
		if (newConn == null || oldConn == null) {
			return;
		}

		// VM transactions move only onto a client-side connection; the direction flags and IDs are
		// always copied, and the TSAPs only when the old value is non-null.
		if (newConn.isClient()) {

			for (Object tf : oldConn.getVMTransactions()) {
				newConn.addVMTransaction((EthernetConnection.Transfer) tf);
			}
		}
		newConn.setDoubleDirection(oldConn.IsDoubleDirection());
		newConn.setSingleDirection(oldConn.IsSingleDirection());
		newConn.setID(oldConn.getID());
		newConn.setRemoteConnectionID(oldConn.getRemoteConnectionID());
		if (oldConn.getLocalTsap() != null)
			newConn.setLocalTsap(oldConn.getLocalTsap());

		if (oldConn.getRemoteTsap() != null)
			newConn.setRemoteTsap(oldConn.getRemoteTsap());

	}

	private EthernetConnection getConnection(DeviceConnector start,
			DeviceConnector end) {

		if (start instanceof NonProjectDeviceConnector) {
			// The first connection of such a device is taken as the link; Vector.firstElement
			// throws NoSuchElementException if the list is empty.
			return (EthernetConnection) start
					.getOwner().getNetworkConfiguration()
					.getEthernetConnections().firstElement();
		}

		EthernetConnection clientConn = null;
		// The first connection whose ID equals the manager's local ID and whose remote device ID
		// matches the end owner's ID, ignoring case, is returned; otherwise null.
		int localConnId = NetworkConnectionManager.getInstance()
				.getLocalConnId(start, end);
		for (EthernetConnection conn : start.getOwner()
				.getNetworkConfiguration().getEthernetConnections()) {
			if (conn.getID() == localConnId
					&& conn.getRemoteDeviceId().equalsIgnoreCase(
							end.getOwner().getID())) {
				clientConn = conn;
				break;
			}
		}

		return clientConn;
	}

	public boolean validConnection() {
		// Example: if the connectors are linked both ways and start has reached its maximum,
		// isConnected is true and isConnectable is false, so the result is false.
		return (!isConnected() || isConnectable()) && !isConnectionBroken();
	}

	private boolean isConnectable() {
		return getStart().isConnectable() && getEnd().isConnectable();
	}

	private boolean isConnected() {
		// A link counts only if each connector lists the other.
		return getStart().getLinkedConnectorsVar().contains(getEnd())
				&& getEnd().getLinkedConnectorsVar().contains(getStart());
	}

	/**
	 * check whether the corresponding connection is broken by the other side
	 * 
	 * @return true if connection is broken false otherwise
	 */
	private boolean isConnectionBroken() {
		// The client side is startConn if it is a client, otherwise endConn.
		if (startConn == null || endConn == null)
			return false;

		EthernetConnection clientConn = startConn.isClient() ? startConn
				: endConn;
		if (clientConn.isNotCreateByUser()) {
			return true;
		}

		return false;
	}

	public void setStartConn(EthernetConnection startConn) {
		this.startConn = startConn;
	}

	public void setEndConn(EthernetConnection endConn) {
		this.endConn = endConn;
	}

	public boolean isStartClient() {
		if (startConn != null)
			return startConn.isClient();

		// Without a saved connection, start is the client unless it is a DynamicConnector or the
		// end is a SimaticPanelConnector.
		if (getStart() instanceof DynamicConnector) {
			return false;
		}

		if (getEnd() instanceof SimaticPanelConnector) {
			return false;
		}

		return true;
	}
}
