/*
 * Wraps an IEthernetDevice as a network resource, keeping one instance per device in a static pool
 * so repeated lookups return the same object. registerNetworkEventListener rebuilds this
 * resource's listener set in NetworkResourceManager: it clears it, adds connection and device
 * listeners chosen by the device's concrete type, then adds a DefaultProjectEventListener.
 * unRegisterNetworkEventListener clears the listeners and drops the pool entry, so a later
 * getDeviceResource creates a new instance.
 */
package DE.allevel.ad.net.event.network.device;

import DE.allevel.ad.logo.model.INetworkResource;
import DE.allevel.ad.net.NetworkResourceManager;
import DE.allevel.ad.net.event.network.INetworkEventListener;
import DE.allevel.ad.net.event.network.connection.DoubleConnectionListener;
import DE.allevel.ad.net.event.network.connection.DynamicClientConnectionListener;
import DE.allevel.ad.net.event.network.connection.DynamicServerConnectionListener;
import DE.allevel.ad.net.event.network.connection.NormalConnectionListener;
import DE.allevel.ad.net.event.network.connection.SingleConnectionListener;
import DE.allevel.ad.net.event.network.connection.SlaveConnectionListener;
import DE.allevel.ad.net.event.network.project.DefaultProjectEventListener;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonLogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * this class is a network resource related to IEthernetDevice
 * 
 */
public class DeviceResource implements INetworkResource {

	/**
	 * Plain HashMap keyed by the device's equals and hashCode; entries leave only through
	 * unRegisterNetworkEventListener.
	 */
	private static Map<IEthernetDevice, DeviceResource> resoucePool = new HashMap<IEthernetDevice, DeviceResource>();

	private IEthernetDevice device;

	/**
	 * Private, so instances come only from getDeviceResource and stay one per pooled device.
	 */
	private DeviceResource(IEthernetDevice device) {
		this.device = device;
	}

	/**
	 * Returns the pooled resource, creating and storing it on first lookup.
	 */
	public static DeviceResource getDeviceResource(IEthernetDevice device) {
		DeviceResource dr = resoucePool.get(device);
		if (dr == null) {
			dr = new DeviceResource(device);
			resoucePool.put(device, dr);
		}
		return dr;
	}

	/**
	 * add the specific listener to listen the event on this resource
	 * */
	protected void addNetworkEventListener(INetworkEventListener lst) {
		NetworkResourceManager.getInstance().addNetworkEventListener(this, lst);
	}

	@Override
	public final void registerNetworkEventListener() {
		// Clearing first means a repeated call replaces the listeners instead of adding
		// duplicates.
		NetworkResourceManager.getInstance().clearNetworkEventListener(this);
		// An unknown device skips every type-specific listener and gets only the project listener.
		if (!(device instanceof IUnknownDevice)) {
			if (device instanceof LogoDevice) {
				addNetworkEventListener(new NormalConnectionListener(device));
				addNetworkEventListener(new DynamicServerConnectionListener(
						device));
				addNetworkEventListener(new SingleConnectionListener(device));
				addNetworkEventListener(new DynamicServerDeviceListener(device));
				addNetworkEventListener(new SlaveDeviceListener(device));

				// Checked only inside the LogoDevice branch; a Logo8Device gets these two
				// listeners on top of the five above.
				if (device instanceof Logo8Device) {
					addNetworkEventListener(new DynamicClientConnectionListener(
							device));
					addNetworkEventListener(new DoubleConnectionListener(device));
				}
			} else if (device instanceof NonLogoDevice) {
				addNetworkEventListener(new NormalConnectionListener(device));
				addNetworkEventListener(new DynamicServerConnectionListener(
						device));
				addNetworkEventListener(new SingleConnectionListener(device));
			} else if (device instanceof NonProjectDevice) {
				addNetworkEventListener(new SingleConnectionListener(device));
				addNetworkEventListener(new NormalConnectionListener(device));
			} else if (device instanceof SlaveDevice) {
				addNetworkEventListener(new SlaveConnectionListener(
						(SlaveDevice) device));
			}
		}
		// Added for every device, including unknown ones.
		addNetworkEventListener(new DefaultProjectEventListener(this));
	}

	@Override
	public final void unRegisterNetworkEventListener() {
		NetworkResourceManager.getInstance().clearNetworkEventListener(this);
		// Without this the static pool would keep returning this instance.
		resoucePool.remove(device);
	}

	/**
	 * return the network device
	 * 
	 * @return the network device
	 */
	public IEthernetDevice getDevice() {
		return device;
	}

	@Override
	public String toString() {
		String str = device.getName();
		// The IP part is appended only when a network configuration exists, giving "name: ip";
		// otherwise just the name.
		if (device.getNetworkConfiguration() != null) {
			str += ": " + device.getIpAddress();
		}
		return str;
	}

	@Override
	public int getNetworkResourceType() {
		// Fixed type code returned for all device resources.
		return 1;
	}

}
