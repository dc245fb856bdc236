/*
 * Wraps an Ethernet device as a network resource and keeps one instance per device in a static
 * pool keyed by the device. registerNetworkEventListener clears the listeners already held for
 * this resource by the NetworkResourceManager singleton. It then attaches a set of listeners
 * chosen by the device's concrete type, and every device also gets a DefaultProjectEventListener.
 * unRegisterNetworkEventListener clears the listeners and drops the pool entry, so a later
 * getDeviceResource call for the same device builds a fresh instance. DeviceEvent obtains its
 * source through this pool.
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
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonLogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;

import java.util.HashMap;
import java.util.Map;

public class DeviceResource implements INetworkResource {
    private IEthernetDevice device;

    /**
     * Shared by all callers and keyed by device, so lookups follow the device type's equals and
     * hashCode.
     */
    private static Map<IEthernetDevice, DeviceResource> resoucePool;

    static {
        resoucePool = new HashMap<IEthernetDevice, DeviceResource>();
    }

    /**
     * Private, so instances come only from getDeviceResource and the pool stays the single source.
     */
    private DeviceResource(IEthernetDevice device) {
        this.device = device;
    }

    /**
     * Returns the pooled instance, or creates and stores one on first request, so repeated calls
     * with an equal device yield the same object.
     */
    public static DeviceResource getDeviceResource(IEthernetDevice device) {
        DeviceResource dr = resoucePool.get(device);
        if (dr == null) {
            dr = new DeviceResource(device);
            resoucePool.put(device, dr);
        }
        return dr;
    }

    protected void addNetworkEventListener(INetworkEventListener lst) {
        NetworkResourceManager.getInstance().addNetworkEventListener(this,
                                                                     lst);
    }

    public final void registerNetworkEventListener() {
        // Clearing first makes the method repeatable: calling it again replaces the listener set
        // instead of adding a second copy.
        NetworkResourceManager.getInstance().clearNetworkEventListener(this);

        if (!(device instanceof UnknownDevice)) {
            // LogoDevice is tested before the other types, so only Logo devices get the device
            // listeners for dynamic servers and slaves. A Logo8Device also gets the dynamic-client
            // and double connection listeners.
            if (device instanceof LogoDevice) {
                addNetworkEventListener(new NormalConnectionListener(device));
                addNetworkEventListener(new DynamicServerConnectionListener(device));
                addNetworkEventListener(new SingleConnectionListener(device));
                addNetworkEventListener(new DynamicServerDeviceListener(device));
                addNetworkEventListener(new SlaveDeviceListener(device));
                if (device instanceof Logo8Device) {
                    addNetworkEventListener(new DynamicClientConnectionListener(device));
                    addNetworkEventListener(new DoubleConnectionListener(device));
                }
            } else if (device instanceof NonLogoDevice) {
                addNetworkEventListener(new NormalConnectionListener(device));
                addNetworkEventListener(new DynamicServerConnectionListener(device));
                addNetworkEventListener(new SingleConnectionListener(device));
            } else if (device instanceof NonProjectDevice) {
                // Non-project devices get only the single and normal connection listeners.
                addNetworkEventListener(new SingleConnectionListener(device));
                addNetworkEventListener(new NormalConnectionListener(device));
            } else if (device instanceof SlaveDevice) {
                // The cast follows the instanceof test just above.
                addNetworkEventListener(new SlaveConnectionListener((SlaveDevice) device));
            }
        }
        // Registered last and for every device, UnknownDevice and unmatched types included.
        addNetworkEventListener(new DefaultProjectEventListener(this));
    }

    public final void unRegisterNetworkEventListener() {
        NetworkResourceManager.getInstance().clearNetworkEventListener(this);
        // After this, the pool no longer refers to this instance, and getDeviceResource creates a
        // new one.
        resoucePool.remove(device);
    }

    public IEthernetDevice getDevice() {
        return device;
    }

    public String toString() {
        // Gives the device name, followed by ": " and the IP address only when the device has a
        // network configuration.
        String str = device.getName();

        if (device.getNetworkConfiguration() != null) {
            str += ": " + device.getIpAddress();
        }

        return str;
    }
}
