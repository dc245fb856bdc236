/*
 * Reacts to events about the device that owns a network block's wiring diagram. When that device
 * is added, a slave block that still lacks its connection ID gets its connection and transfer IDs
 * from the device's matching connection. When it is removed, all of the block's listeners are
 * unregistered through NetworkBlockResource.
 */
package DE.allevel.ad.net.event.network.block;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.block.INetworkBlock;
import DE.allevel.ad.net.event.network.device.AbsDeviceEventListener;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.Logo7Device;

import java.util.List;

public class DeviceEventLocalBlockListener extends AbsDeviceEventListener {
	
	private INetworkBlock block;
	
	public DeviceEventLocalBlockListener(INetworkBlock block){
		super();
		this.block = block;
	}

	@Override
	protected boolean acceptDeviceEvent(DeviceEvent evt) {
		NetworkParameter np = this.block.getNetworkParameter();
		// Without a wiring diagram nothing is accepted; otherwise the event's device must be the
		// diagram's device object itself.
		if(np.getBlock().getWiringDiagram() != null){
			
			return np.getBlock().getWiringDiagram().getNetworkInfo().getDevice() == evt.getSource().getDevice();
		}
		return false;
	}
	
	private void fixNetowrkParameter(IEthernetDevice device){
		NetworkParameter np = this.block.getNetworkParameter();
		// Only a Logo7Device and a slave block whose connection ID is still 0 are patched.
		if(device instanceof Logo7Device && np.isForSlave() && np.getConnectionId() == 0){
			//not fixed
			List<EthernetConnection> conns = device.getNetworkConfiguration().getEthernetConnections();
			for(EthernetConnection conn : conns){
				// Every slave connection whose remote IP equals the block's IP is taken, so with
				// several matches the last one sets the connection ID.
				if(conn.isForSlave() && conn.getRemoteIP().equals(np.getIPAddress())){
					np.setConnectionId(conn.getID());
					conn.setSingleDirection(true);
					for(EthernetConnection.Transfer tran : conn.getVMTransactions()){
						// Transfers are renumbered to their list positions before being compared.
						tran.id = conn.getVMTransactions().indexOf(tran);
						// The local address packs the number type in the high byte and the block
						// number in the low byte; for example, type 1 and number 5 give 0x105 =
						// 261.
						if(tran.fLocalAddress == ((np.getBlock().getNumberType() << 8) | np.getBlock().getNumber())){
							np.setTransferID(tran.id);
						}
					}
				}
			}
		}
		
	}

	@Override
	protected boolean onDeviceAdd(DeviceEvent evt) {
		fixNetowrkParameter(evt.getSource().getDevice());
		return true;
	}

	@Override
	protected boolean onDeviceRemove(DeviceEvent evt) {
		// Unregistering also removes the block from the resource cache.
		NetworkBlockResource.getBlockResource(this.block).unRegisterNetworkEventListener();
		return true;
	}

	@Override
	protected boolean onDeviceUpdate(DeviceEvent evt) {
		return true;
	}
}
