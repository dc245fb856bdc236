/*
 * Network event that carries the remote device, wrapped as a DeviceResource, together with the
 * Ethernet connection the event is about. When no listener consumes it, handleNotConsumed removes
 * or creates terminals for that connection on the source device, depending on the event type.
 */
package DE.allevel.ad.net.event.network.connection;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.AbsNetworkEvent;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.device.DeviceResource;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

/**
 * 以太网连接事件
 * 
 */
public class EthernetConnectionEvent extends AbsNetworkEvent {

    /**
     * 源连接信息
     */
    private EthernetConnection srcConn;

    /**
     * 构造函数，带源连接
     */
    public EthernetConnectionEvent(IEthernetDevice sourceDevice, NetworkEventType eventType,
        EthernetConnection sourceConnection) {
        super(DeviceResource.getDeviceResource(sourceDevice), eventType);
        srcConn = sourceConnection;
    }

    /**
     * 无源连接的构造函数,不允许使用
     */
    @SuppressWarnings("unused")
    private EthernetConnectionEvent(IEthernetDevice sourceDevice, NetworkEventType eventType) {
        // Leaves the source connection null.
        super(DeviceResource.getDeviceResource(sourceDevice), eventType);
    }

    /**
     * 获取源连接
     * 
     * @return 返回源连接
     */
    public EthernetConnection getSourceConnection() {
        return srcConn;
    }

    @Override
    public DeviceResource getSource() {
        // The cast holds because both constructors pass a DeviceResource to the superclass.
        return (DeviceResource) super.getSource();
    }

    @Override
    public void handleNotConsumed() {
        // Remove and disconnect drop any terminal for the connection ID. Add and connect replace
        // any existing terminal with a new one, so an unhandled link still shows an open end.
        // Other event types do nothing.
        switch (this.getEventType()) {
        case CONNECTION_DISCONNECT:
        case CONNECTION_REMOVE:
            // 如果是断开或删除连接事件，则需要去掉此连接的终端
            if (this.getSourceConnection() != null) {
                // 需要去掉远程侧产生的终端
                NetworkProject.getInstance().removeOutOfProjectDevice(getSource().getDevice(),
                    this.getSourceConnection().getID());
            }
            break;
        // This branch expects a non-null source connection, since its ID is read directly.
        case CONNECTION_ADD:
        case CONNECTION_CONNECT:
            // 如果是 connect/add 一条连线, 且该事件没有被任何监听器处理掉,那么为该连接创建终端
            // 先去除远程设备的终端
            NetworkProject.getInstance().removeOutOfProjectDevice(this.getSource().getDevice(),
                this.getSourceConnection().getID());
            EthernetConnectionUtil.addTerminalForConnection(getSource().getDevice(), getSourceConnection());
            break;
        default:
            break;
        }

    }
}
