package DE.allevel.ad.net.util;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.DeviceIfcFigure;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkDrawingView;
import DE.allevel.ad.net.NetworkModel;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.NonProjectDeviceFigure;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;

import com.sun.xml.internal.fastinfoset.stax.events.Util;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EthernetConnectionUtil {

	public static final int MIN_PORT = 1;
	public static final int MAX_PORT = 65535;
	
	/**
	 * get the port number of a device base on the connection id
	 * @param device
	 * @param connId
	 * @return
	 */
	public static int getPortNumberBaseOnConnectionId(IEthernetDevice device, int connId){
		// Logo devices map connection IDs to figure indices from 1, so ID 3 gives index 2; a
		// Logo8Device uses the ID itself, so ID 3 gives index 3. The LogoDevice check runs last,
		// so any non-Logo device always gets index 0.
		int portId = connId - 1;
		
		if(device instanceof Logo8Device){
			portId = connId;
		}
		
		// This method is not for fake connections
		if(!(device instanceof LogoDevice)){
			portId = 0;
		}
		
		return portId;
	}
	
	/**
	 * get the DeviceIfcFigure base on connection id for an Logo Device
	 * @param device
	 * @param connId
	 * @return
	 */
	public static DeviceIfcFigure getDeiveIfcFigureBaseOnConnectionId(IEthernetDevice device, int connId) {
		NetworkDrawingView view = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
		NetworkDrawing drawing = view.drawing();
		
		if(device instanceof NonProjectDevice){
			NonProjectDeviceFigure nonPrjFigure = NetworkProject.getInstance().getNonProjectDeviceFigureByEthernetDevice(
					drawing,(NonProjectDevice) device);
			// Returns null when the device has no figure in the current drawing.
			if(nonPrjFigure == null){
				return null;
			}
			return nonPrjFigure.getIfcFigure();
		}
		else{
			DeviceFigure deviceFigure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(drawing, device);
			if(deviceFigure == null){
				return null;
			}		
			// Here we will get the ifcFigure; For dynamic connection, we always return the first connector
			if(connId >= NetworkConnectionManager.DYNAMIC_SERVER_CONNECTION_ID_START){
				// Every dynamic server connection shares the first interface figure.
				return (DeviceIfcFigure) deviceFigure.getIfcFigures().get(0);
			}
			return (DeviceIfcFigure) deviceFigure.getIfcFigures().get(getPortNumberBaseOnConnectionId(device, connId));
		}
	}

	/**
	 * Get the DeviceIfcFigure from the connector
	 * @param connector
	 * @return
	 */
	public static DeviceIfcFigure getIfcFigureBaseOnConnector(DeviceConnector connector){
		EthernetDevice device = connector.getOwner();
		NetworkDrawingView view = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
		NetworkDrawing drawing = view.drawing();
		
		if(device instanceof NonProjectDevice){
			NonProjectDeviceFigure nonPrjFigure = NetworkProject.getInstance().getNonProjectDeviceFigureByEthernetDevice(
					drawing,(NonProjectDevice) device);
			return nonPrjFigure.getIfcFigure();
		}
		else{
			DeviceFigure deviceFigure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(drawing, device);
			for(Object ifcObj: deviceFigure.getIfcFigures()){
				DeviceIfcFigure ifcFigure = (DeviceIfcFigure) ifcObj;
				if(ifcFigure.getDeviceConnector() == connector){
					return ifcFigure;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * get Ethernet Connection by connector
	 * @param ifcFigure
	 * @return
	 */
	public static EthernetConnection getEthernetConnectionByConnector(DeviceIfcFigure ifcFigure){
		EthernetDevice device = ifcFigure.getDeviceConnector().getOwner();
		
		for(EthernetConnection conn: device.getNetworkConfiguration().getEthernetConnections()){
			DeviceIfcFigure figure = getDeiveIfcFigureBaseOnConnectionId(device, conn.getID());
			// This is an identity comparison. Since dynamic IDs all map to the first figure, the
			// first such connection in vector order wins.
			if(figure != null && figure == ifcFigure){
				return conn;
			}
		}
		
		return null;
	}
	
	/**
	 * get DeviceConenctor which allow the connection.
	 * @param device
	 * @return
	 */
	public static DeviceConnector getConnectableConnector(IEthernetDevice device){
		
		if(device instanceof LogoDevice){
			// Logo devices offer their first vacant normal connector. Other devices offer only
			// their first connector, and only while it is connectable; otherwise null is returned.
			return ((LogoDevice)device).getFirstVacantNormalConnector();
		}
		else{
			DeviceConnector connector = device.getDeviceConnectors()[0];
			
			if(connector.isConnectable()){
				return connector;
			}
		}
		
		return null;
	}
	
	/**
	 * get point from device figure base on connection id
	 * @param device
	 * @param connId
	 * @return
	 */
	public static Point getIfcPointBaseOnConnectionId(IEthernetDevice device, int connId){
		DeviceIfcFigure ifc =  getDeiveIfcFigureBaseOnConnectionId(device, connId);
		Rectangle rectangle = ifc.displayBox();
		// This point is the bottom-left corner of the box, inset by one pixel. A box at (10,20)
		// with height 8 gives (11,27).
		return new Point(rectangle.x + 1, rectangle.y + rectangle.height - 1);
	}
	
	/**
	 * find the connection of the local device which matches the remote connection
	 * 
	 * @param localDev
	 * @param remoteDev
	 * @param remoteConnection
	 * @return
	 */
	public static EthernetConnection getMatchedConnection(IEthernetDevice localDev, IEthernetDevice remoteDev, EthernetConnection remoteConnection){
		if(localDev == null || remoteDev == null || remoteConnection == null){
			return null;
		}
		
		// Check if we need to load the diagram firstly
		if(!loadDeviceDiagram(localDev) || !loadDeviceDiagram(remoteDev)){
			return null;
		}
		
		Vector<EthernetConnection> conns = localDev.getNetworkConfiguration().getEthernetConnections();
		
		String localIp = localDev.getIpAddress();
		String remoteIp = remoteDev.getIpAddress();
		
		for(EthernetConnection conn: conns){
			// Passing false lets accept-all servers match here.
			if(isMatchingConnection(conn, remoteConnection, localIp, remoteIp, false)){
				// Here "local" is the device the remote connection records as its peer. A match is
				// accepted only when each side's recorded peer is unset, is a non-project device,
				// or is the actual device.
				IEthernetDevice local = remoteConnection.getRemoteDevice();
				IEthernetDevice remote = conn.getRemoteDevice();
				
				if((local == null || local instanceof NonProjectDevice) && (remote == null || remote instanceof NonProjectDevice)){
					return conn;
				}
				
				if((local == null || local instanceof NonProjectDevice) && remote == remoteDev){
					return conn;
				}
				
				if((remote == null || remote instanceof NonProjectDevice) && local == localDev){
					return conn;
				}
			
				if((remote == remoteDev) && (local == localDev)){
					return conn;
				}
				
			}
		}
		
		return null;
	}
	
	/**
	 * check if two connections is matched
	 * @param localCon
	 * @param remoteCon
	 * @param localIp
	 * @param remoteIp
	 * @param isIgnoreAcceptAllConnection
	 * @return
	 */
	public static boolean isMatchingConnection(EthernetConnection localCon, EthernetConnection remoteCon, String localIp, String remoteIp, boolean isIgnoreAcceptAllConnection) {
		boolean result = true;
		
		if(remoteCon == null || !checkType(localCon, remoteCon)){
			return false;
		}
		
		if ((localCon.isS7Connection()) || (remoteCon.isS7Connection())) {
			result = checkTsapNum(localCon, remoteCon);
		}
		
		if ((localCon.isModBusConnection()) || (remoteCon.isModBusConnection())) {
			result = checkModbusPort(localCon, remoteCon);
		}
		
		if(result){
			// With the flag set, a server with an empty accepted IP never counts as a match.
			if(isIgnoreAcceptAllConnection && (isAcceptAllConnection(localCon) || isAcceptAllConnection(remoteCon))){
				return false;
			}
			
			// IPs are checked crosswise: each side's peer IP must equal the other device's IP,
			// unless that side is a server with an empty accepted IP.
			result = checkIpAddress(localCon, remoteCon, localIp, remoteIp);
		}

		return result;
	}
	
	public static boolean isMatchingConnection(EthernetConnection localCon, EthernetConnection remoteCon, String localIp, String remoteIp){
		return isMatchingConnection(localCon, remoteCon, localIp, remoteIp, true);
	}
	
	/**
	 * check if a server connection accepts any remote ip address
	 * @param con
	 * @return
	 */
	public static boolean isAcceptAllConnection(EthernetConnection con){
		return con != null && !con.isClient() && Util.isEmptyString(getRemoteIpForConnection(con));
	}

	/**
	 * check if the ip of two connection and server is matched; a server that accepts any remote
	 * ip address matches any peer ip
	 * 
	 * @param localCon
	 * @param remoteCon
	 * @return
	 */
	public static boolean checkIpAddress(EthernetConnection localCon, EthernetConnection remoteCon, String localIp,
			String remoteIp) {
		// Check ip address
		if (!isAcceptAllConnection(localCon) && !getRemoteIpForConnection(localCon).equals(remoteIp)) {
			return false;
		}

		if (!isAcceptAllConnection(remoteCon) && !getRemoteIpForConnection(remoteCon).equals(localIp)) {
			return false;
		}

		return true;
	}

	/**
	 * check if the tsap number of two connection is matched
	 * 
	 * @param localCon
	 * @param remoteCon
	 * @return
	 */
	public static boolean checkTsapNum(EthernetConnection localCon, EthernetConnection remoteCon) {
		// Check remote side
		if(!localCon.getRemoteTsap().equals(remoteCon.getLocalTsap())){
			return false;
		}
		
		// Check local Side
		if(!remoteCon.getRemoteTsap().equals(localCon.getLocalTsap())){
			return false;
		}
		
		return true;		
	}

	/**
	 * check port number of the two modbus connections
	 * 
	 * @param localCon
	 * @param remoteCon
	 * @return
	 */
	public static boolean checkModbusPort(EthernetConnection localCon, EthernetConnection remoteCon) {
		// Ports are compared crosswise as ints, in the same way as TSAPs.
		if (localCon.getRemotePortNr()!= remoteCon.getLocalPortNr()){
			return false;
		}
		
		if (remoteCon.getRemotePortNr()!= localCon.getLocalPortNr()){
			return false;
		}

		return true;
	}

	public static boolean checkType(EthernetConnection source, EthernetConnection target){
		return source.isClient() != target.isClient() && source.getConnectionType() == target.getConnectionType();
	}
	
	public static String getRemoteIpForConnection(EthernetConnection con){
		return con.isClient() ? con.getRemoteIP() : con.getAcceptedIP();
	}
	
	/**
	 * if two connections is recognized as matched, we will modify some info to make sure there has relationship with each other
	 */
	public static void fixMatchConnection(IEthernetDevice localDevice, IEthernetDevice remoteDevice, EthernetConnection localConnection, EthernetConnection remoteConnection){
		// This is applied in both directions so each connection refers to the other. A server side
		// also copies its accepted IP and direction flags from its peer.
		fixConnection(localConnection, remoteConnection, remoteDevice);
		fixConnection(remoteConnection, localConnection, localDevice);		
	}

	private static void fixConnection(EthernetConnection localConnection,
			EthernetConnection remoteConnection,
			IEthernetDevice remoteDevice) {
		localConnection.setRemoteDevice(remoteDevice);
		localConnection.setRemoteConnectionID(remoteConnection.getID());
		
		if (!localConnection.isClient()) {
			localConnection.setAcceptedIP(remoteDevice.getIpAddress());
			localConnection.setSingleDirection(remoteConnection.IsSingleDirection());
			localConnection.setDoubleDirection(remoteConnection.IsDoubleDirection());
		}
	}

	/**
	 * auto set remote device for a connection, if this connection does not set remote device. We will use Non-Project device to add it into NetworkMolde.
	 * @param connection
	 */
	public static void addTerminalForConnection(IEthernetDevice device, EthernetConnection connection) {
		// Only do this for project devices and connections that are not dynamic server connections
		if(!(device instanceof NonProjectDevice) && connection.getID() < NetworkConnectionManager.DYNAMIC_SERVER_CONNECTION_ID_START){
			NetworkModel project = NetworkProject.getInstance().getNetworkDrawingEditor().drawing().getNetworkModel();
			String remoteDeviceIP = connection.getRemoteIP();
			
			int typeCode = connection.isS7Connection() ? IEthernetDevice.TYPE_CODE_S7 : IEthernetDevice.TYPE_CODE_MODBUS;
			
			// Check the exist remote device
			IEthernetDevice existingDevice = connection.getRemoteDevice();
			if(existingDevice == null || existingDevice instanceof NonProjectDevice){
				List<EthernetConnection.Transfer> trans = connection.getVMTransactions();
				if(trans.size() > 0){
					// The type code of the first transfer's network parameter overrides the
					// S7/Modbus default, but only when no project device is linked yet.
					NetworkParameter np = NetworkBlockUtil.getNetworkParameter(((LogoDevice)device).getWiringDiagram(), connection, trans.get(0));
					if(np != null){
						typeCode = np.getDeviceType();
					}
				}
			}
			else{
				typeCode = existingDevice.getTypeCode();
			}			
			 
			// A new non-project device is created on every call, including when the connection
			// already points at one.
			NonProjectDevice remoteDevice = project.createNonProjectDevice(typeCode, remoteDeviceIP);
			NetworkProject.getInstance().addNewOutOfProjectDevice(device, connection.getID(), remoteDevice);
			
			// Create the connection
			NonProjectDeviceFigure remoteConnectorFigure = NetworkProject.getInstance().getNonProjectDeviceFigureByEthernetDevice(
					NetworkProject.getInstance().getNetworkDrawingEditor().drawing(), remoteDevice);
			
			DeviceIfcFigure connectorFigure = getDeiveIfcFigureBaseOnConnectionId(device, connection.getID());
			// This must run after the non-project device and its figure exist, because the ID
			// comes from the remote figure's connector. createFakeConnection reads it back for
			// connections that are not dynamic.
			int remoteConnId = NetworkConnectionManager.getInstance().getRemoteConnId(connectorFigure.getDeviceConnector(), remoteConnectorFigure.getIfcFigure().getDeviceConnector());
			
			// Before add connection, make sure remoteConnId is set.
			connection.setRemoteConnectionID(remoteConnId);
			
			// Add fake connection for remote device
			EthernetConnection remoteConn = createFakeConnection(connection, device);
			remoteDevice.addConnection(remoteConn);
			
			// link the connection to the new remote device
			connection.setRemoteDevice(remoteDevice);
		}
	}

	/**
	 * create a fake connection which send message in the opposite side.
	 * @param srcConn
	 * @param srcDev
	 * @return
	 */
	public static EthernetConnection createFakeConnection(EthernetConnection srcConn, IEthernetDevice srcDev) {
		// Builds the mirror image of the source connection: local and remote TSAPs or ports are
		// swapped, and the client/server role is flipped.
		EthernetConnection fakeConn = new EthernetConnection();
		if(srcConn.isModBusConnection()){
			fakeConn.setConnectionType(1);
			fakeConn.setLocalPortNr(srcConn.getRemotePortNr());
			fakeConn.setRemotePortNr(srcConn.getLocalPortNr());
		}
		else{
			fakeConn.setConnectionType(0);
			fakeConn.setLocalTsap(srcConn.getRemoteTsap());
			fakeConn.setRemoteTsap(srcConn.getLocalTsap());
		}
		
		// Remediate the connection ID if needed
		int connId = srcConn.isForDynamic() ? srcConn.getID() + NetworkConnectionManager.DYNAMIC_SERVER_CONNECTION_ID_START : srcConn.getRemoteConnectionID();
		srcConn.setRemoteConnectionID(connId);
		fakeConn.setID(connId);
		fakeConn.setRemoteConnectionID(srcConn.getID());
		
		fakeConn.setClient(!srcConn.isClient());
		fakeConn.setRemoteDevice(srcDev);
		fakeConn.setDoubleDirection(srcConn.IsDoubleDirection());
		fakeConn.setSingleDirection(srcConn.IsSingleDirection());
		
		// A server mirror accepts only the source device's IP, while a client mirror targets it.
		if(!fakeConn.isClient()){
			fakeConn.setAcceptedIP(srcDev.getIpAddress());
		}
		else{
			fakeConn.setRemoteIP(srcDev.getIpAddress());
		}
		
		return fakeConn;
	}

	public static boolean isTSAPLegal(String tsap, boolean checkDynamic) {
		// the dynamic connection tsap is reserved
		if(checkDynamic && NetworkConnectionManager.DYNAMIC_CONNECTION_TSAP.equals(tsap)){
			return false;
		}
		
		// "19.FF" is rejected in any letter case, while "03.01" is rejected only by exact match.
		// The tsap must not be null, or toUpperCase throws.
		if("19.FF".equals(tsap.toUpperCase())){
			return false;
		}
		
		if("03.01".equals(tsap)){
			return false;
		}

		// Format: a first character 0-9 or A-E, a hex digit, a dot, then two hex digits. "20.01"
		// passes, while "F0.01" and "2.01" fail.
		String tsapPattern = "[0-9[A-E][a-e]][\\d[A-F][a-f]][.][\\d[A-F][a-f]]{2}";
		Pattern pattern = Pattern.compile(tsapPattern);
		Matcher matcher = pattern.matcher(tsap);
		return matcher.matches();
	}
	
	public static boolean isPortNrLegal(int number){
		// The range is inclusive, so 0 is rejected and 65535 is accepted.
		if(number >= MIN_PORT && number <=MAX_PORT){
			return true;
		}
		
		return false;
	}
	
	public static boolean isConnectToOP(EthernetConnection conn){
		return conn.getLocalTsap().equals(Global.OP_TSAP) || conn.getRemoteTsap().equals(Global.OP_TSAP);
	}
	
	/**
	 * check if is the connection for dynamic
	 * @param conn
	 */
	public static boolean isForDynamicConnectionForDevice(IEthernetDevice device, EthernetConnection conn){
		// only devices supporting dynamic connection have them
		if(device.isDynamicSupportDevice() && conn != null){
			// IDs of 100 and above count as dynamic, but only on devices that support dynamic
			// connections.
			return conn.getID() >= 100;
		}
		
		return false;
	}
	
	/**
	 * check if the remote side uses the dynamic connection tsap or port
	 * 
	 * @param conn
	 * @return
	 */
	public static boolean isRemoteForDynamic(EthernetConnection conn){
		boolean result = false;
		// S7 connections compare the remote TSAP, and all others compare the remote port.
		if(conn.isS7Connection()){
			result = conn.getRemoteTsap().equals(NetworkConnectionManager.DYNAMIC_CONNECTION_TSAP);
		}
		else{
			result = conn.getRemotePortNr() == NetworkConnectionManager.DYNAMIC_CONNECTION_PORT;
		}
		
		return result;
	}
	
	/**
	 * check if is remote device is NonProjectDevice
	 * @param conn
	 * @return
	 */
	public static boolean isRemoteNonPrjectDevice(EthernetConnection conn){
		IEthernetDevice remoteDevice = NetworkProject.getInstance().findDeviceByID(conn.getRemoteDeviceId());
		return remoteDevice != null && remoteDevice instanceof NonProjectDevice;
	}
	
	/**
	 * load the diagram of a Logo device if it is not loaded yet.
	 * 
	 * @param device
	 */
	private static boolean loadDeviceDiagram(IEthernetDevice device){
		// Slave devices are never loaded and count as ready, as do non-Logo devices.
		if(device instanceof LogoDevice && !(device instanceof SlaveDevice)){
			if(!((LogoDevice)device).isDrawingSet()){
				return ((LogoDevice)device).loadDiagram(false);
			}
		}
		
		return true;
	}
	
	/**
	 * remediate the connection ids in the diagram of the device
	 * @param device
	 */
	public static void remediateConnectionId(LogoDevice device){
		if (!device.isDrawingSet()){
			return;
		}

		WiringDiagram wiringDiagram = device.getWiringDiagram();
		remediateConnectionId(wiringDiagram);	
	}
	
	/**
	 * remediate the connection ids and transfers of a Logo7 diagram
	 * @param wiringDiagram
	 */
	public static void remediateConnectionId(WiringDiagram wiringDiagram){
		// Only Logo7 diagrams are remediated, and other hardware is left unchanged.
		if(wiringDiagram.getHardware() instanceof Logo7){
			NetworkConfiguration nc = wiringDiagram.getNetworkInfo();
			doRemediateConnection(nc);
			
			// then check the VM				
			Vector<Block> blocks = wiringDiagram.getBlocks();
			NetworkBlockUtil.doRemediateTransfer(nc, blocks);
		}	
	}
	
	/**
	 * Runs in two passes so that every ID already present, or derived from a TSAP, is reserved
	 * before the slave and OP connections get free IDs. Connections that are not S7 and have an ID
	 * of 0 or below are left unchanged.
	 */
	private static void doRemediateConnection(NetworkConfiguration networkConfiguration) {
		ArrayList<Integer> idList = new ArrayList<Integer>();

		// first collect the ids > 0 and derive ids from the local tsap
		for (EthernetConnection conn : networkConfiguration.getEthernetConnections()) {
			if (conn.getID() > 0) {
				idList.add(conn.getID());
			}
			else {
				if (conn.isS7Connection()) {
					String localTsap = conn.getLocalTsap();
					// Derive the connection ID from the first part of the local tsap
					if (!conn.isForSlave() && !localTsap.equals(Global.OP_TSAP)) {
						// The ID is derived from the decimal part before the dot: local TSAP
						// "22.00" gives 22 - 20 + 1 = 3. That part must be decimal digits and the
						// TSAP must contain a dot, or parsing throws.
						int id = Integer.valueOf(localTsap.substring(0, localTsap.indexOf("."))).intValue() - 20 + 1;
						conn.setID(id);
						idList.add(id);
					}
				}
			}
		}
		// the auto assign
		for (EthernetConnection conn : networkConfiguration.getEthernetConnections()) {
			if (conn.getID() <= 0) {
				if (conn.isS7Connection()) {
					String localTsap = conn.getLocalTsap();
					// Assign the first free ID in 1 - 8 to slave and OP connections
					if (conn.isForSlave() || localTsap.equals(Global.OP_TSAP)) {
						// Only IDs 1 to 8 are tried. If all of them are taken, the connection
						// keeps its ID of 0 or below.
						for (int id = 1; id < 9; ++id) {
							if (!idList.contains(id)) {
								conn.setID(id);
								idList.add(id);
								break;
							}
						}
					}
				}
			}
		}
	}
}
