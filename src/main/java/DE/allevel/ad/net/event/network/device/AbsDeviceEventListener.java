/*
 * Base for listeners that react to device add, remove and update events. The filter from
 * getNetworkEventFilter rejects events whose device is an IUnknownDevice and asks the subclass's
 * acceptDeviceEvent about the rest; processNetworkEvent then routes each unconsumed DeviceEvent by
 * its type to the matching abstract hook.
 */
package DE.allevel.ad.net.event.network.device;

import DE.allevel.ad.net.event.INetworkEvent;
import DE.allevel.ad.net.event.network.INetworkEventFilter;
import DE.allevel.ad.net.event.network.INetworkEventListener;
import DE.allevel.ad.net.model.device.IUnknownDevice;

/**
 * this class is an abstract implementation of device event listener
 * 
 */
public abstract class AbsDeviceEventListener implements INetworkEventListener {

	@Override
	public INetworkEventFilter getNetworkEventFilter() {
		// A new filter is built on each call; being an inner class, it can call this listener's
		// acceptDeviceEvent.
		return new EthernetDeviceEventFilter();
	}

	@Override
	public boolean processNetworkEvent(INetworkEvent evt) {
		// Events already consumed by an earlier listener are skipped.
		if (evt instanceof DeviceEvent && !evt.isConsumed()) {
			DeviceEvent de = (DeviceEvent) evt;
			switch (evt.getEventType()) {
			case DEVICE_ADD:
				return onDeviceAdd(de);
			case DEVICE_REMOVE:
				return onDeviceRemove(de);
			case DEVICE_UPDATE:
				return onDeviceUpdate(de);
			}
		}
		// Non-device events, consumed events and unlisted types all end here.
		return false;
	}

	/**
	 * @return true if the task can be done on the DeviceEvent source
	 * */
	protected abstract boolean acceptDeviceEvent(DeviceEvent evt);

	protected abstract boolean onDeviceAdd(DeviceEvent evt);

	protected abstract boolean onDeviceRemove(DeviceEvent evt);

	protected abstract boolean onDeviceUpdate(DeviceEvent evt);

	private class EthernetDeviceEventFilter implements INetworkEventFilter {
		@Override
		public boolean acceptEvent(INetworkEvent evt) {
			if (evt != null && evt instanceof DeviceEvent) {
				if (((DeviceEvent) evt).getSource().getDevice() instanceof IUnknownDevice) {
					return false;
				} else {
					return acceptDeviceEvent((DeviceEvent) evt);
				}
			} else {
				return false;
			}
		}
	}
}
