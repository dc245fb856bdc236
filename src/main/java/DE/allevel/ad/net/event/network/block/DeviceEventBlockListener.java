/*
 * Keeps one network block's parameter in step with the device at the far end of its Ethernet
 * connection. acceptDeviceEvent picks out events for that device, either through the connection
 * the parameter names or, for a slave with no master, by matching IP and device type. The add,
 * remove and update handlers then rewrite fields of that same parameter and fire its parameter-set
 * event so the block sees the change.
 */
package DE.allevel.ad.net.event.network.block;

import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.INetworkBlock;
import DE.allevel.ad.net.event.network.device.AbsDeviceEventListener;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.net.util.NetworkBlockUtil;

/**
 * 
 * 
 * Updates the block's network parameter when its remote device is
 * added, removed or updated.
 *
 */
public class DeviceEventBlockListener extends AbsDeviceEventListener {

	private INetworkBlock block;

	public DeviceEventBlockListener(INetworkBlock block) {
		this.block = block;
	}

	@Override
	protected boolean acceptDeviceEvent(DeviceEvent evt) {
		// The parameter is read from the block on every call, so the check always uses the block's
		// current parameter.
		NetworkParameter parameter = block.getNetworkParameter();
		IEthernetDevice remoteDevice = evt.getSource().getDevice();

		// A block that sits in no wiring diagram has no connection list to search, so every event
		// is rejected.
		WiringDiagram wd = parameter.getBlock()
				.getWiringDiagram();
		if (wd == null) {
			return false;
		}

		EthernetConnection conn = wd.getNetworkInfo().getConnectionById(
				parameter.getConnectionId());
		if (conn == null) {
			return false;
		}

		// accept events of a slave without master that matches the parameter's IP and device type.
		if (conn.isForSlave()
				&& remoteDevice instanceof SlaveDevice
				&& !((SlaveDevice) remoteDevice).isMasterDeviceSet()
				&& remoteDevice.getIpAddress().equals(parameter.getIPAddress())
				&& parameter.getDeviceType() == remoteDevice.getTypeCode()) {
			return true;
		}

		// This match is by identity: only the very object held as the connection's remote device
		// passes, not an equal but distinct one.
		return conn.getRemoteDevice() == remoteDevice;
	}

	@Override
	protected boolean onDeviceAdd(DeviceEvent evt) {
		// The cast to BlockParameter further down assumes the block's parameter is a
		// BlockParameter; any other NetworkParameter would throw ClassCastException.
		NetworkParameter np = block.getNetworkParameter();
		NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(np);

		IEthernetDevice remoteDevice = evt.getSource().getDevice();

		if (remoteDevice instanceof SlaveDevice) {
			SlaveDevice slaveDevice = (SlaveDevice) remoteDevice;
			if (slaveDevice.isMasterDeviceSet()) {
				// A slave that already has a master counts as this block's remote device only when
				// that master's ID equals the local device's ID.
				if (slaveDevice.getMasterDeviceId().equals(
						wrapper.getLocalDevice().getID())) {
					np.setForRemoteDevice(true);
				}
			} else {
				// A slave without a master is always taken as the remote device. If the block has
				// a connection, a fake connection built from it and the local device is added to
				// the slave, and both connections are then passed to fixMatchConnection.
				np.setForRemoteDevice(true);

				IEthernetDevice localDevice = wrapper.getLocalDevice();

				EthernetConnection slaveConn = wrapper.getConnection();
				if (slaveConn != null) {
					EthernetConnection fakeConnection = EthernetConnectionUtil
							.createFakeConnection(slaveConn, localDevice);
					slaveDevice.addConnection(fakeConnection);

					EthernetConnectionUtil.fixMatchConnection(localDevice,
							slaveDevice, slaveConn, fakeConnection);
				}
			}
		}

		// always send this event.
		((BlockParameter) np).fireParameterSetEvent();

		return true;
	}

	@Override
	protected boolean onDeviceRemove(DeviceEvent evt) {
		NetworkParameter np = block.getNetworkParameter();

		IEthernetDevice remoteDevice = evt.getSource().getDevice();
		// The parameter keeps the removed device's last IP address, and a slave also sets the
		// for-slave flag.
		np.setIPAddress(remoteDevice.getIpAddress());

		if (remoteDevice instanceof SlaveDevice) {
			np.setForSlave(true);
		}

		// always send this event.
		((BlockParameter) np).fireParameterSetEvent();

		return true;
	}

	@Override
	protected boolean onDeviceUpdate(DeviceEvent evt) {
		NetworkParameter np = block.getNetworkParameter();

		IEthernetDevice remoteDevice = evt.getSource().getDevice();
		// The IP comes from the device's network configuration rather than getIpAddress as in
		// onDeviceRemove; this handler returns false where add and remove return true.
		np.setIPAddress(remoteDevice.getNetworkConfiguration().getIPAddress());

		// update the device type.
		np.setDeviceType(remoteDevice.getTypeCode());

		// always send this event.
		np.getBlock().getParameter().fireParameterSetEvent();

		return false;
	}

}
