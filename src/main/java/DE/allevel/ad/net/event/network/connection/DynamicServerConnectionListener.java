/*
 * Handles the server side of dynamic connections and reacts only to user-created dynamic source
 * connections from devices with dynamic support. Removal reuses the base handling and then posts a
 * DEVICE_UPDATE event for the source device through the default event manager.
 */
package DE.allevel.ad.net.event.network.connection;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

/**
 * 动态从站连接被动方监听器，从站通常作为server端，而客户端则是主站。此连接监听器，监听动态的server端监听器。
 * 
 */
public class DynamicServerConnectionListener extends AbsConnectionListener {
    /**
     * 构造函数
     * 
     * @param device
     *            本地设备
     */
    public DynamicServerConnectionListener(IEthernetDevice device) {
        super(device);
    }

    /**
     * 判断是否是动态的连接
     * 
     * @param evt
     *            监听到的连接事件
     */
    @Override
    protected boolean acceptEthernetConnectionEvent(EthernetConnectionEvent evt) {
        EthernetConnection srcConn = evt.getSourceConnection();
        IEthernetDevice sourceDevice = evt.getSource().getDevice();
        // These rejections come before the base IP match. A counterpart is looked up only when
        // both checks pass; otherwise the null left by the filter gives false.
        if ((srcConn == null) || srcConn.isNotCreateByUser() || !srcConn.isForDynamic()
            || !sourceDevice.isDynamicSupportDevice()) {
            return false;
        }

        if (super.acceptEthernetConnectionEvent(evt)) {
            IEthernetDevice localDevice = getLocalDevice();
            matchConnection = EthernetConnectionUtil.getMatchedConnection(localDevice, sourceDevice,
                evt.getSourceConnection());
        }
        return matchConnection != null;
    }

    /**
     * 事件处理。
     * 
     * @param event
     *            接受的事件
     * 
     */
    @Override
    public void onRemoteConnectionRemoved(EthernetConnectionEvent event) {
        // The local counterpart is deleted and its line removed first; only then is the remote
        // device updated.
        super.onRemoteConnectionRemoved(event);
        // 更新远端设备
        DefaultNetworkEventManager.getInstance().processNetworkEvent(
            new DeviceEvent(event.getSource().getDevice(), NetworkEventType.DEVICE_UPDATE));
    }
}
