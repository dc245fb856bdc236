package DE.allevel.ad.net.event.network.device;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.EthernetConnectionPairEvent;
import DE.allevel.ad.logo.model.IEthernetConnectionPairListener;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionPairListenerProxy;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * this class is a listener to listen to the event related to slave device (add,
 * remove, update)
 * 
 */
public class SlaveDeviceListener extends AbsDeviceEventListener {
	private IEthernetDevice fLocalDevice;
	private IEthernetConnectionPairListener fProxy;

	public SlaveDeviceListener(IEthernetDevice device) {
		fLocalDevice = device;
		fProxy = new EthernetConnectionPairListenerProxy();
	}

	@Override
	protected boolean acceptDeviceEvent(DeviceEvent evt) {
		// Accepts only slave devices that have no master yet or whose master is this local device.
		IEthernetDevice sourceDevice = evt.getSource().getDevice();
		if (sourceDevice instanceof SlaveDevice) {
			SlaveDevice slaveDev = (SlaveDevice) sourceDevice;
			// check if the master of the slave device is not set or if the
			// master of this slave device is the device itself
			return (!slaveDev.isMasterDeviceSet())
					|| (fLocalDevice.getID()
							.equals(slaveDev.getMasterDeviceId()));
		} else {
			return false;
		}
	}

	@Override
	protected boolean onDeviceAdd(DeviceEvent evt) {
		SlaveDevice slaveDevice = (SlaveDevice) evt.getSource().getDevice();
		Iterator<EthernetConnection> matchedSlaveConnIterator = getMatchedSlaveConnection(
				slaveDevice.getIpAddress()).iterator();
		EthernetConnection matchedSlaveConn = null;
		EthernetConnection fakeConnection = null;
		while (matchedSlaveConnIterator.hasNext()) {
			matchedSlaveConn = matchedSlaveConnIterator.next();
			// check if the master of the slave device is not set or if the
			// master of this slave device is the device itself
			if ((!slaveDevice.isMasterDeviceSet())
					|| (slaveDevice.getMasterDeviceId()
							.equals(fLocalDevice.getID()))) {

				// Only the first transfer is used, so a matched connection must have at least one.
				NetworkParameter np = NetworkBlockUtil.getNetworkParameter(
						((LogoDevice) fLocalDevice).getWiringDiagram(),
						matchedSlaveConn, matchedSlaveConn
								.getVMTransactions().get(0));
				// check for device type
				if (np.getDeviceType() != slaveDevice.getTypeCode()) {
					// A type mismatch ends the whole method, leaving later matched connections
					// unprocessed.
					return false;
				}

				fakeConnection = EthernetConnectionUtil.createFakeConnection(
						matchedSlaveConn, fLocalDevice);
				// Only a slave without a master gets the fake connection attached. When this
				// device is already its master, only the project cleanup and pair event below run.
				if (!slaveDevice.isMasterDeviceSet()) {
					slaveDevice.addConnection(fakeConnection);
					EthernetConnectionUtil.fixMatchConnection(fLocalDevice,
							slaveDevice, matchedSlaveConn, fakeConnection);
				}

				NetworkProject.getInstance().removeOutOfProjectDevice(
						fLocalDevice, matchedSlaveConn.getID());
				fProxy.connectionPairAdded(new EthernetConnectionPairEvent(
						matchedSlaveConn, fakeConnection));
			}
		}

		return false;
	}

	/**
	 * Get the local connection that connect LOGO! with the slave device
	 * 
	 * @param slaveDeviceIp
	 * @return
	 */
	private List<EthernetConnection> getMatchedSlaveConnection(
			String slaveDeviceIp) {
		List<EthernetConnection> result = new ArrayList<EthernetConnection>(8);
		Iterator<EthernetConnection> connIterator = fLocalDevice
				.getNetworkConfiguration().getEthernetConnections().iterator();
		EthernetConnection conn = null;
		while (connIterator.hasNext()) {
			conn = connIterator.next();
			// check if the ethernet connection is a connection to slave
			if (conn != null
					&& conn.isForSlave()
					&& slaveDeviceIp.equals(EthernetConnectionUtil
							.getRemoteIpForConnection(conn))) {
				result.add(conn);
			}
		}
		return result;
	}

	@Override
	protected boolean onDeviceRemove(DeviceEvent evt) {
		// nothing needs to be done here
		return false;
	}

	@Override
	protected boolean onDeviceUpdate(DeviceEvent evt) {
		SlaveDevice slaveDevice = (SlaveDevice) evt.getSource().getDevice();
		Iterator<EthernetConnection> matchedSlaveConnIterator = getMatchedSlaveConnection(
				slaveDevice.getIpAddress()).iterator();
		EthernetConnection matchedSlaveConn = null;
		while (matchedSlaveConnIterator.hasNext()) {
			matchedSlaveConn = matchedSlaveConnIterator.next();
			if ((!slaveDevice.isMasterDeviceSet())
					|| (slaveDevice.getMasterDeviceId()
							.equals(fLocalDevice.getID()))) {
				Iterator<EthernetConnection.Transfer> transferIterator = matchedSlaveConn
						.getVMTransactions().iterator();
				EthernetConnection.Transfer transfer;
				while (transferIterator.hasNext()) {
					transfer = transferIterator.next();
					// Every transfer of the connection is updated, not just the first as in
					// onDeviceAdd.
					NetworkParameter np = NetworkBlockUtil
							.getNetworkParameter(
									((LogoDevice) fLocalDevice)
											.getWiringDiagram(),
									matchedSlaveConn, transfer);
					// check for device type
					if (np.getDeviceType() != slaveDevice.getTypeCode()) {
						// On a mismatch, transfers already updated keep their new values.
						return false;
					}

					np.setIPAddress(slaveDevice.getNetworkConfiguration()
							.getIPAddress());
					np.setDeviceType(slaveDevice.getTypeCode());
					// Notifies the block's parameter listeners of the changed IP.
					np.getBlock().getParameter().fireParameterSetEvent();
				}
			}

		}
		// Unlike add and remove, this returns true, even when no connection matched.
		return true;
	}

}
