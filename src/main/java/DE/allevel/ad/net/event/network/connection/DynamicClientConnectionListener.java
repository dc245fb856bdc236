/*
 * Handles incoming dynamic connections on a dynamic-capable LogoDevice by giving each one a slot
 * on the local dynamic connector. Acceptance finds an existing counterpart or, when the peer is a
 * different device, creates one numbered after the dynamic slots already in use.
 * processNetworkEvent is replaced so that every connection event is consumed and dispatched
 * without the base counterpart check. On add, a fresh counterpart is created while capacity
 * remains; otherwise a terminal is left on the source device. On disconnect, the line is removed
 * against a fabricated counterpart.
 */
package DE.allevel.ad.net.event.network.connection;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.event.INetworkEvent;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

/**
 * 动态主动端监听器
 * 
 */
public class DynamicClientConnectionListener extends AbsConnectionListener {

    public DynamicClientConnectionListener(IEthernetDevice device) {
        super(device);
    }

    @Override
    protected boolean acceptEthernetConnectionEvent(EthernetConnectionEvent evt) {

        // The base IP check comes first; if it fails, the null left by the filter makes the method
        // return false.
        if (super.acceptEthernetConnectionEvent(evt)) {
            EthernetConnection srcConn = evt.getSourceConnection();
            // Assumes the local device is a LogoDevice. Modbus, non-user and non-dynamic source
            // connections are rejected, as is a local device without dynamic support.
            LogoDevice localDevice = (LogoDevice) this.getLocalDevice();

            // 过滤掉modbus连接、非用户创建的连接、非动态连接以及本地不支持动态的情况
            if ((srcConn == null) || srcConn.isModBusConnection() || srcConn.isNotCreateByUser()
                || !srcConn.isForDynamic() || !localDevice.isDynamicSupportDevice()) {
                return false;
            }

            try {
                matchConnection = EthernetConnectionUtil.getMatchedConnection(this.getLocalDevice(), evt.getSource()
                    .getDevice(), srcConn);
                // 没有匹配连接且不是同一设备时，创建一个动态连接
                if ((matchConnection == null)
                    && !localDevice.getIpAddress().equals(evt.getSource().getDevice().getIpAddress())) {
                    // The new counterpart's ID is the dynamic connector's index plus the count
                    // already in use: for example, index 20 with 3 in use gives ID 23, with 0 as
                    // the second argument. A peer with the same IP gets no counterpart and is
                    // rejected.
                    int number = localDevice.getNumberDynamicConnection();
                    int max = localDevice.getDynamicDeviceConnector().getIndex() + number;
                    matchConnection = new EthernetConnection(max, 0);
                }
            } catch (Exception e) {
                // Any failure during lookup or creation rejects the event.
                return false;
            }
        }

        return matchConnection != null;
    }

    @Override
    public boolean processNetworkEvent(INetworkEvent evt) {
        // Unlike the base version, this needs no counterpart and does not correct one first. The
        // event is consumed before dispatch, so a handler can set it back to unconsumed on
        // failure.
        if (evt instanceof EthernetConnectionEvent && !evt.isConsumed()) {
            EthernetConnectionEvent eevt = (EthernetConnectionEvent) evt;

            // 标记consumed
            eevt.setConsumed(true);
            // 根据不同事件类型,做不同的解析
            switch (evt.getEventType()) {
            case CONNECTION_ADD:
                onRemoteConnectionAdded(eevt);

                break;

            case CONNECTION_REMOVE:
                onRemoteConnectionRemoved(eevt);

                break;

            case CONNECTION_UPDATE:
                onRemoteConnectionUpdated(eevt);

                break;

            case CONNECTION_CONNECT:
                onRemoteConnectionConnected(eevt);

                break;

            case CONNECTION_DISCONNECT:
                onRemoteConnectionDisconnected(eevt);

                break;
            default:
                break;
            }
            // 始终返回false
            return false;
        }
        return false;
    }

    /**
     * 新增主动连接
     * 
     * @param event
     *            监听到的事件
     */
    @Override
    public void onRemoteConnectionAdded(EthernetConnectionEvent event) {
        // Both devices are cast to LogoDevice. If the source connection's connector on the source
        // device is already connected to the local dynamic connector, the event is consumed and
        // nothing is drawn.
        LogoDevice localDevice = (LogoDevice) this.getLocalDevice();
        LogoDevice sourceDevice = ((LogoDevice) event.getSource().getDevice());
        // 源连接已经连接到本地的动态端口时不处理

        if (isConnectToDynamic(localDevice, (LogoDevice) event.getSource().getDevice(), event.getSourceConnection())) {
            event.setConsumed(true);
            return;
        }

        try {

            // number counts the dynamic connections already in use and is compared with the
            // hardware's maxDynamicNetworkConnections property. For example, with a limit of 4,
            // counts 0 to 3 get a new counterpart and a count of 4 takes the terminal branch.
            int number = localDevice.getNumberDynamicConnection();
            // 没有满就添加, 如果满了就创建终端
            if (number < localDevice.getWiringDiagram().getHardware().getIntProperty("maxDynamicNetworkConnections")) {
                // The new counterpart takes the next slot ID and is corrected against the source
                // before the base add draws the line. The base null check passes because
                // matchConnection is now set.
                int max = localDevice.getDynamicDeviceConnector().getIndex() + number;
                matchConnection = new EthernetConnection(max, 0);

                EthernetConnectionUtil.fixMatchConnection(localDevice, event.getSource().getDevice(), matchConnection,
                    event.getSourceConnection());

                // 在视图上添加新连线
                super.onRemoteConnectionAdded(event);

            } else {
                // 连接数已满，在源设备上创建终端
                EthernetConnectionUtil.addTerminalForConnection(sourceDevice, event.getSourceConnection());
            }
        } catch (Exception e) {
            // Any failure marks the event unconsumed, undoing the mark set in processNetworkEvent.
            event.setConsumed(false);
        }
    }

    @Override
    public void onRemoteConnectionDisconnected(EthernetConnectionEvent event) {
        EthernetConnection srcConn = event.getSourceConnection();

        // No stored counterpart is used: a fake one is built from the source connection and
        // device, then corrected with the source device passed first, and the line between the two
        // is removed. Unlike the base handler, no local terminal is added.
        matchConnection = EthernetConnectionUtil.createFakeConnection(srcConn, event.getSource().getDevice());

        EthernetConnectionUtil.fixMatchConnection(event.getSource().getDevice(), this.getLocalDevice(), srcConn,
            matchConnection);
        // 在视图上移除这条连接线
        removeConnectionLine(srcConn, matchConnection);

    }

    /**
     * 判断这个动态client端连接是否连接到了这个dynamic server端上
     * 
     * @param dynServDev
     *            动态server端
     * @param localDevice
     *            client端设备
     * @param localDynClientConn
     *            connection on client
     */
    protected boolean isConnectToDynamic(LogoDevice dynServDev, LogoDevice localDevice,
        EthernetConnection localDynClientConn) {
        // Looks up the connector for the connection's ID on the second device and checks whether
        // it is connected to the first device's dynamic connector. onRemoteConnectionAdded passes
        // the local device first and the source device second.
        DynamicConnector dynServConnector = dynServDev.getDynamicDeviceConnector();
        DeviceConnector devConnConnector = localDevice.getDeviceConnector(localDynClientConn.getID());

        return devConnConnector.isConnected(dynServConnector);
    }
}
