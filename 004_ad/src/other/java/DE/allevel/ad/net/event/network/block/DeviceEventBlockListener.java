/*
 * Keeps one network block's parameters in step with events about remote devices. acceptDeviceEvent
 * picks events about the block's recorded remote device, or about a masterless slave device that
 * fits the block's slave connection by IP and type code. The add, remove and update hooks then
 * adjust the block's NetworkParameter and fire a parameter-set event on it.
 */
package DE.allevel.ad.net.event.network.block;

import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.block.INetworkBlock;
import DE.allevel.ad.net.event.network.device.AbsDeviceEventListener;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

/**
 * To handle the event, which is caused by the modification of a device.
 * 
 *
 */
public class DeviceEventBlockListener extends AbsDeviceEventListener {
	
	private INetworkBlock block;
	
	public DeviceEventBlockListener(INetworkBlock block){
		super();
		this.block = block;
	}
	
	@Override
	protected boolean acceptDeviceEvent(DeviceEvent evt) {
		NetworkParameter np = this.block.getNetworkParameter();
		IEthernetDevice remoteDevice = evt.getSource().getDevice();
		EthernetConnection conn = np.getConnection();
		// A block with no connection accepts no device event at all.
		if(conn == null){
			return false;
		}
		// A masterless slave is matched by connection kind, IP and device type rather than by
		// object identity.
		if(conn.isForSlave() 
				&& remoteDevice instanceof SlaveDevice
				&& !((SlaveDevice)remoteDevice).isMasterDeviceSet() 
				&& remoteDevice.getIpAddress().equals(np.getIPAddress())
				&& np.getDeviceType() == remoteDevice.getTypeCode()){
			return true;
		}
		// Otherwise only the very same remote device object, compared by reference, is accepted.
		return np.getRemoteDevice() == remoteDevice;
	}


	@Override
	protected boolean onDeviceAdd(DeviceEvent evt) {
		NetworkParameter np = this.block.getNetworkParameter();
		IEthernetDevice remoteDevice = evt.getSource().getDevice();
		if(remoteDevice instanceof SlaveDevice){
			SlaveDevice slaveDevice = (SlaveDevice)remoteDevice;
			// A slave that already has a master only marks the parameter for the remote device
			// when that master's ID is the block's local device ID.
			if(slaveDevice.isMasterDeviceSet()){
				if(slaveDevice.getMasterDeviceId().equals(np.getLocalDevice().getID())){
					np.setForRemoteDevice(true);
				}
			}else{
				// A masterless slave gets a fake connection built from the block's slave
				// connection and the local device, and the two connections are then matched up.
				np.setForRemoteDevice(true);
				IEthernetDevice localDevice = np.getLocalDevice();
				
				EthernetConnection slaveConn = np.getConnection();
				if(slaveConn != null){
					EthernetConnection fakeConnection = EthernetConnectionUtil.createFakeConnection(slaveConn, localDevice);
					slaveDevice.addConnection(fakeConnection);
					EthernetConnectionUtil.fixMatchConnection(localDevice, slaveDevice, slaveConn, fakeConnection);		
				}
			}
		}
		((BlockParameter)np).fireParameterSetEvent();
		return true;
	}

	@Override
	protected boolean onDeviceRemove(DeviceEvent evt) {
		NetworkParameter np = this.block.getNetworkParameter();
		IEthernetDevice remoteDevice = evt.getSource().getDevice();
		// After a removal the block keeps the removed device's IP, and flags itself for a slave if
		// that device was a slave.
		np.setIPAddress(remoteDevice.getIpAddress());
		if(remoteDevice instanceof SlaveDevice){
			np.setForSlave(true);
		}
		((BlockParameter)np).fireParameterSetEvent();
		return true;
	}

	@Override
	protected boolean onDeviceUpdate(DeviceEvent evt) {
		NetworkParameter np = this.block.getNetworkParameter();
		IEthernetDevice remoteDevice = evt.getSource().getDevice();
		// The IP is read from the device's network configuration here, and the device's type code
		// is copied as well.
		np.setIPAddress(remoteDevice.getNetworkConfiguration().getIPAddress());
		np.setDeviceType(remoteDevice.getTypeCode());
		np.getBlock().getParameter().fireParameterSetEvent();
		return false;
	}
}
