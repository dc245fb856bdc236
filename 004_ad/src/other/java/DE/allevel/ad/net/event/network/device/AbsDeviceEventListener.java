/*
 * Dispatches device add, remove and update events to abstract hooks that subclasses implement, and
 * supplies a filter that screens events before they are dispatched. The filter rejects anything
 * that is not a DeviceEvent, and any event whose source device is an UnknownDevice. Otherwise it
 * defers to the subclass's acceptDeviceEvent. processNetworkEvent ignores consumed events and
 * returns the hook's result, or false for any other event type.
 */
package DE.allevel.ad.net.event.network.device;

import DE.allevel.ad.net.event.INetworkEvent;
import DE.allevel.ad.net.event.network.INetworkEventFilter;
import DE.allevel.ad.net.event.network.INetworkEventListener;
import DE.allevel.ad.net.model.device.UnknownDevice;

public abstract class AbsDeviceEventListener implements INetworkEventListener{
    /**
     * A new filter instance is built on each call, and it reaches the subclass hook through the
     * enclosing instance.
     */
    public INetworkEventFilter getNetworkEventFilter() {
        return new EthernetDeviceEventFilter();
    }

    public boolean processNetworkEvent(INetworkEvent evt) {
        // A consumed event falls through to false without reaching any hook.
        if (evt instanceof DeviceEvent &&
            !(evt.isConsumed())) {
            DeviceEvent de = (DeviceEvent) evt;
            switch(evt.getEventType()){
            case DEVICE_ADD:
                return onDeviceAdd(de);
            case DEVICE_REMOVE:
                return onDeviceRemove(de);
                case DEVICE_UPDATE:
                    return onDeviceUpdate(de);
            default:
                return false;
            }
        }
        return false;
    }
    
    protected abstract boolean acceptDeviceEvent(DeviceEvent evt);
    protected abstract boolean onDeviceAdd(DeviceEvent evt);
    protected abstract boolean onDeviceRemove(DeviceEvent evt);
    protected abstract boolean onDeviceUpdate(DeviceEvent evt);

    private class EthernetDeviceEventFilter implements INetworkEventFilter{
        public boolean acceptEvent(INetworkEvent evt){            
            if (evt != null && evt instanceof DeviceEvent) {                
                // UnknownDevice sources are rejected here, so subclass acceptDeviceEvent
                // implementations never see them.
                if(((DeviceEvent)evt).getSource().getDevice() instanceof UnknownDevice) {
                    return false;
                }
                return acceptDeviceEvent((DeviceEvent)evt);
            }
            return false;
        }
    }
}
