/*
 * A network event whose source is the pooled DeviceResource for its device, so events about the
 * same device share one resource until it is unregistered; getSource narrows the type to match.
 */
package DE.allevel.ad.net.event.network.device;

import DE.allevel.ad.net.event.AbsNetworkEvent;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.model.device.IEthernetDevice;

public class DeviceEvent extends AbsNetworkEvent{
    public DeviceEvent(IEthernetDevice device, NetworkEventType type){
        super(DeviceResource.getDeviceResource(device), type);
    }

    public DeviceResource getSource() {
        return (DeviceResource)super.getSource();
    }
}
