/*
 * Pairs two connector owners as the start and end of one Ethernet connection and carries the
 * connection settings across changes. getStart and getEnd resolve each side to the connector of
 * the NetworkProject device with the same ID and index, falling back to the figure's own
 * connector. saveConnection captures the connection in both directions. restoreConnection looks
 * them up again and copies the captured settings onto the new objects, so nothing is copied unless
 * saving happened first. validConnection combines link state, free capacity and whether the client
 * side was user-created.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;

public class DeviceConnectorPair {
	private DeviceConnectorOwner startOwner;
	private DeviceConnectorOwner endOwner;
	private int connectionType;
	private EthernetConnection startConn;
	private EthernetConnection endConn;
	
	/**
	 * The figure whose connector carries the start flag becomes the start. If the end figure was
	 * the one pressed, the two are swapped.
	 */
	public DeviceConnectorPair(DeviceIfcFigure start, DeviceIfcFigure end, int conType){
		if(start.getDeviceConnector().getStartConnectorFlag()){
			startOwner = start;
			endOwner = end;
		} else {
			startOwner = end;
			endOwner = start;
		}
			
		connectionType = conType;
	}
	
	public DeviceConnectorPair(DeviceIfcFigure start, NonProjectDeviceFigure end, int conType){
		startOwner = start;
		endOwner = end;
		connectionType = conType;
	}
	
	/**
	 * Prefers the project's registered device, so the pair reads the live connector at the same
	 * index rather than the figure's copy.
	 */
	public DeviceConnector getStart(){
		String deviceId = startOwner.getDeviceConnector().getOwner().getID();
		IEthernetDevice device = NetworkProject.getInstance().findDeviceByID(deviceId);
		if(device != null){
			return device.getDeviceConnector(startOwner.getDeviceConnector().getIndex());
		} else {
			return startOwner.getDeviceConnector();
		}			
	}
	
	public DeviceConnector getEnd(){
		String deviceId = endOwner.getDeviceConnector().getOwner().getID();
		IEthernetDevice device = NetworkProject.getInstance().findDeviceByID(deviceId);
		if(device != null){
			return device.getDeviceConnector(endOwner.getDeviceConnector().getIndex());
		} else {
			return endOwner.getDeviceConnector();
		}
		
	}
	
	public void saveConnection(){
		startConn = getConnection(getStart(), getEnd());
		endConn = getConnection(getEnd(), getStart());
	}
	
	public void restoreConnection(){
		EthernetConnection oldStartConn = startConn;
		EthernetConnection oldEndConn = endConn;
		
		startConn = getConnection(getStart(), getEnd());
		endConn = getConnection(getEnd(), getStart());
		
		restore(startConn, oldStartConn);
		restore(endConn, oldEndConn);
	}
	
	/**
	 * Does nothing if either side is null. VM transactions are copied only to a client connection,
	 * and TSAPs only when they are set; Modbus connections get their port numbers copied instead.
	 */
	private void restore(EthernetConnection newConn, EthernetConnection oldConn){
		if(newConn == null || oldConn ==null){
			return;
		}
		
		if(newConn.isClient()){
			for(Object tf : oldConn.getVMTransactions()){
				newConn.addVMTransaction((EthernetConnection.Transfer)tf);
			}
		}
		newConn.setDoubleDirection(oldConn.IsDoubleDirection());
		newConn.setSingleDirection(oldConn.IsSingleDirection());
		newConn.setID(oldConn.getID());
		newConn.setRemoteConnectionID(oldConn.getRemoteConnectionID());
		newConn.setSyncInterval(oldConn.getSyncInterval());
		newConn.setCustomizedInterval(oldConn.isCustomizedInterval());
		
		if (oldConn.isS7Connection()){			
			if(oldConn.getLocalTsap() != null){				
				newConn.setLocalTsap(oldConn.getLocalTsap());
			}
			
			if(oldConn.getRemoteTsap() != null){				
				newConn.setRemoteTsap(oldConn.getRemoteTsap());
			}
		} else if (oldConn.isModBusConnection()){
			newConn.setLocalPortNr(oldConn.getLocalPortNr());
			newConn.setRemotePortNr(oldConn.getRemotePortNr());
		}
	}
	
	/**
	 * A non-project connector uses the first connection of its owner. Otherwise the result must
	 * match the local id from NetworkConnectionManager and the remote device ID, ignoring case. If
	 * none matches, it returns null. A type other than -1 is written into the connection it finds.
	 */
	private EthernetConnection getConnection(DeviceConnector start, DeviceConnector end){
		
		if(start instanceof NonProjectDeviceConnector){
			EthernetConnection ethernetConnection = start.getOwner().getNetworkConfiguration().getEthernetConnections().firstElement();
			if(connectionType != -1)
				ethernetConnection.setConnectionType(connectionType);
			return ethernetConnection;
		}
		EthernetConnection clientConn = null;
		int localConnId = NetworkConnectionManager.getInstance().getLocalConnId(start, end);
		
		for(EthernetConnection conn :start.getOwner().getNetworkConfiguration().getEthernetConnections()){
			if(conn.getID() == localConnId && 
				conn.getRemoteDeviceId().equalsIgnoreCase(end.getOwner().getID())){
				clientConn = conn;
				if(connectionType != -1)
					clientConn.setConnectionType(connectionType);
				break;
			}
		}
		return clientConn;
	}
	
	/**
	 * Valid if the pair is not linked both ways or both sides still have room, and the connection
	 * is not broken. For example, if the sides are linked both ways and one is full, the result is
	 * false.
	 */
	public boolean validConnection(){
		return  (!isConnected() || isConnectable()) && !isConnectionBroken();
	}
	
	private boolean isConnectable(){
		return (getStart().isConnectable() && getEnd().isConnectable()) ? true : false;
	}
	
	private boolean isConnected(){
		return (getStart().isConnected(getEnd()) && getEnd().isConnected(getStart()))? true : false;
	}
	
	/**
	 * Until both connections are saved, the pair counts as intact. After that, it is broken when
	 * the client-side connection is flagged as not created by the user.
	 */
	private boolean isConnectionBroken(){
		if(startConn == null || endConn == null){
			return false;
		}
		EthernetConnection clientConn = startConn.isClient() ? startConn:endConn;

		if(clientConn.isNotCreateByUser()){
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
	
	/**
	 * Uses the saved start connection when there is one. Otherwise a dynamic start or a Simatic
	 * panel end makes the start a non-client.
	 */
	public boolean isStartClient() {
		if (startConn != null) 
			return startConn.isClient(); 
		if (getStart() instanceof DynamicConnector) 
			return false;
		if (getEnd() instanceof SimaticPanelConnector) {
			return false;
		}
		return true;
	}

	/**
	 * Requires startConn to be set, either by saveConnection or by setStartConn.
	 */
	public int getConnectionType() {
		return startConn.getConnectionType();
	}
}
