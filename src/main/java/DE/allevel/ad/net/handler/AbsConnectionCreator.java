/*
 * Base for creating Ethernet connections between two devices. createDefaultConnection builds a
 * matched client/server pair, picks Modbus or S7 from the kinds of device involved, cross-links
 * IDs and TSAPs or ports, and attaches each connection to its device. fireConnectionAdded then
 * announces the result through the DefaultNetworkEventManager singleton.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.ModbusDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.S7Device;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

public abstract class AbsConnectionCreator{
	
	/**
	 * create connection 
	 * @throws Exception 
	 */
	public abstract EthernetConnection createConnection() throws Exception;
	
	/**
	 * Returns the local (client) half; the remote (server) half is reachable only through
	 * remoteDevice's connections. Both devices' NetworkConfigurations are changed as a side
	 * effect, since setDevice is called on each before use.
	 */
	protected EthernetConnection createDefaultConnection(IEthernetDevice localDevice, IEthernetDevice remoteDevice, int localConId, int remoteConId){
		NetworkConfiguration fromNetworkInfo = localDevice.getNetworkConfiguration();
		fromNetworkInfo.setDevice(localDevice);
		
		NetworkConfiguration toNetworkInfo = remoteDevice.getNetworkConfiguration();
		toNetworkInfo.setDevice(remoteDevice);
		
		//connection type: 1 = Modbus, 0 = S7
		EthernetConnection localConn = null;
		// Modbus (type 1) is chosen when either device is a ModbusDevice or a NonProjectDevice
		// reporting a Modbus-compatible type; otherwise S7 (type 0). The identical test below
		// gives the remote half the same type.
		if( (localDevice instanceof ModbusDevice || remoteDevice instanceof ModbusDevice )
				|| ((localDevice instanceof NonProjectDevice && ((NonProjectDevice)localDevice).isModbusCompatibleDeviceType()) ||
					(remoteDevice instanceof NonProjectDevice && ((NonProjectDevice)remoteDevice).isModbusCompatibleDeviceType()))){
			localConn = new EthernetConnection( localConId, 1);
		}else{
			localConn = new EthernetConnection( localConId, 0);
		}
		localConn.setClient(true);
		
		EthernetConnection remoteConn = null;
		if( (localDevice instanceof ModbusDevice || remoteDevice instanceof ModbusDevice )
				|| ((localDevice instanceof NonProjectDevice && ((NonProjectDevice)localDevice).isModbusCompatibleDeviceType()) ||
					(remoteDevice instanceof NonProjectDevice && ((NonProjectDevice)remoteDevice).isModbusCompatibleDeviceType()))){
			remoteConn = new EthernetConnection(remoteConId, 1);
		}else{
			remoteConn = new EthernetConnection( remoteConId, 0);
		}
		//set remote id
		localConn.setRemoteConnectionID( remoteConn.getID() );
		remoteConn.setRemoteConnectionID( localConn.getID() );
		
		//set accept IP
		remoteConn.setClient( false );
		remoteConn.setAcceptedIP( localDevice.getIpAddress() );
		
		// Both local TSAPs start from the local device's configuration and are replaced by the
		// manager's value when that end is an S7Device. The remote TSAPs are copied only after
		// both local TSAPs are set, so each side mirrors the other.
		if( localConn.isS7Connection() ) {
			//set TSAP
			String tsap = fromNetworkInfo.getTsap(localConn.getID());
			if( localDevice instanceof S7Device ) {
				tsap = NetworkConnectionManager.getInstance().getTsapForS7Device( localConn.getID() );
			}
			localConn.setLocalTsap( tsap );
			
			tsap = fromNetworkInfo.getTsap(remoteConn.getID());
			if( remoteDevice instanceof S7Device ) {
				tsap = NetworkConnectionManager.getInstance().getTsapForS7Device( remoteConn.getID() );
			}
			remoteConn.setLocalTsap( tsap );
			
			localConn.setRemoteTsap( remoteConn.getLocalTsap() );
			remoteConn.setRemoteTsap( localConn.getLocalTsap() );
		}else if( localConn.isModBusConnection() ){
			//set port nr
			localConn.setLocalPortNr( fromNetworkInfo.getAssignedModPort(localConId) );
						
			//set remote Port Nr.
			remoteConn.setLocalPortNr( toNetworkInfo.getLocalServerPort( remoteConn ) );
			// The remote connection's local port must be assigned before this, because each side's
			// remote port is copied from the other side's local port.
			localConn.setRemotePortNr( remoteConn.getLocalPortNr() );
			remoteConn.setRemotePortNr(localConn.getLocalPortNr());
		}
		
		//set remote device
		remoteDevice.addConnection( remoteConn );
		remoteConn.setRemoteDevice( localDevice );

		localDevice.addConnection( localConn );
		localConn.setRemoteDevice( remoteDevice );
		
		// The remote IP is stored explicitly only when the project holds no device, or a different
		// object, under remoteDevice's ID.
		if( NetworkProject.getInstance().findDeviceByID( remoteDevice.getID() ) != remoteDevice ){
			localConn.setRemoteIP( remoteDevice.getIpAddress() );
		}
		return localConn;
	}
	
	/**
	 * For a NonProjectDevice the event is reported from the peer's side: a fake connection is
	 * built from conn and the device, and the event carries conn's remote device together with
	 * that fake connection.
	 */
	public void fireConnectionAdded(IEthernetDevice device, EthernetConnection conn){
		if( device instanceof NonProjectDevice ){
			EthernetConnection remoteConn = EthernetConnectionUtil.createFakeConnection(conn, device);
			device = conn.getRemoteDevice();
			conn = remoteConn;
		}
		DefaultNetworkEventManager.getInstance().processNetworkEvent(new EthernetConnectionEvent(device, NetworkEventType.CONNECTION_CONNECT, conn ));
	}
	
}
