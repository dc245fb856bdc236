/*
 * Turns Ethernet connection events from a remote device into paired connection lines and terminals
 * on the network view for one local device. The inner filter clears matchConnection and calls
 * acceptEthernetConnectionEvent, which subclasses override to pick the kind of connection they
 * handle and to find the local counterpart. processNetworkEvent then corrects that counterpart and
 * dispatches by event type to the onRemote handlers. Lines are drawn and removed through a
 * per-listener EthernetConnectionPairListenerProxy, and terminals are added or removed through
 * NetworkProject and EthernetConnectionUtil.
 */
package DE.allevel.ad.net.event.network.connection;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.EthernetConnectionPairEvent;
import DE.allevel.ad.logo.model.IEthernetConnectionPairListener;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.INetworkEvent;
import DE.allevel.ad.net.event.network.INetworkEventFilter;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

/**
 * 抽象连接监听器
 *
 */
public abstract class AbsConnectionListener implements IEthernetConnectionEventListener {

    /**
     * 本地设备
     */
    private IEthernetDevice localDevice;

    /**
     * 系统内部的连接对监听器代理
     */
    private IEthernetConnectionPairListener proxy;

    /**
     * 需要处理的匹配连接EthernetConnection
     */
    protected EthernetConnection matchConnection;

    /**
     * Each listener builds its own proxy, so every instance notifies its own set of view handlers.
     */
    public AbsConnectionListener(IEthernetDevice device) {
        localDevice = device;

        proxy = new EthernetConnectionPairListenerProxy();
    }

    /**
     * 处理连接事件，处理后将事件标记为consumed，始终返回false。
     * 单连接、双连接、动态的连接最终都是根据一对匹配的EthernetConnection去弄成视图。
     */
    @Override
    public boolean processNetworkEvent(INetworkEvent evt) {
        // The event is ignored unless the last acceptance check left a counterpart in
        // matchConnection and the event is not already consumed. Every path returns false, and the
        // event is marked consumed only after the handler has run.
        if (evt instanceof EthernetConnectionEvent && (matchConnection != null) && !evt.isConsumed()) {
            EthernetConnectionEvent eevt = (EthernetConnectionEvent) evt;
            // 修正匹配连接
            EthernetConnectionUtil.fixMatchConnection(localDevice, eevt.getSource().getDevice(), matchConnection,
                eevt.getSourceConnection());
            // Dispatch uses virtual calls, so subclass overrides of the onRemote handlers run
            // here.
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
            // 已经处理过,标记consumed
            eevt.setConsumed(true);
            return false;
        } else
            return false;
    }

    /**
     * 获取与源连接相匹配的连接
     */
    public EthernetConnection getMatchConnection() {

        return matchConnection;
    }

    /**
     * Draws the line only when a counterpart is known.
     */
    @Override
    public void onRemoteConnectionConnected(EthernetConnectionEvent event) {
        if (matchConnection != null)
            this.addConnectionLine(event);
    }

    /**
     * Removes the line between the two ends first, then puts a terminal back on the local
     * counterpart so the local end still shows as open.
     */
    @Override
    public void onRemoteConnectionDisconnected(EthernetConnectionEvent event) {
        EthernetConnection sourceConn = event.getSourceConnection();
        // 移除连线
        this.removeConnectionLine(sourceConn, matchConnection);
        // 显示终端
        EthernetConnectionUtil.addTerminalForConnection(localDevice, matchConnection);
    }

    @Override
    public void onRemoteConnectionAdded(EthernetConnectionEvent event) {
        if (matchConnection != null)
            this.addConnectionLine(event);

    }

    @Override
    public void onRemoteConnectionRemoved(EthernetConnectionEvent event) {
        // The local counterpart is deleted from the local device's configuration first, and only
        // then is its line to the source connection removed.
        EthernetConnection localConn = deleteLocalConnection(event);
        this.removeConnectionLine(localConn, event.getSourceConnection());
    }

    /**
     * The counterpart is corrected again, then the line is redrawn through
     * onRemoteConnectionAdded. Because that call dispatches to subclass overrides, an update
     * repeats whatever a subclass does on add.
     */
    @Override
    public void onRemoteConnectionUpdated(EthernetConnectionEvent event) {
        // 修正匹配连接
        EthernetConnectionUtil.fixMatchConnection(this.getLocalDevice(), event.getSource().getDevice(),
            matchConnection, event.getSourceConnection());
        this.onRemoteConnectionAdded(event);
    }

    @Override
    public IEthernetDevice getLocalDevice() {

        return localDevice;
    }

    /**
     * A new filter is created on each call, and the method is final. The filter writes this
     * listener's matchConnection.
     */
    @Override
    public final INetworkEventFilter getNetworkEventFilter() {

        return new EthernetConnectionFilter();
    }

    /**
     * 需要子类判断当前事件是否产生于子类关注的连接，返回true，处理该类事件，返回false，不处理（啥也不做）
     * 
     * @param evt
     *            监听到的连接事件
     * @return 如果需要处理该事件，返回true，否则返回false
     */
    protected boolean acceptEthernetConnectionEvent(EthernetConnectionEvent evt) {
        // A null event, source or source connection is rejected. Otherwise the event is accepted
        // when the utility marks the source connection as accepting any peer, or when the
        // connection's remote IP string equals this device's IP string.
        if ((evt == null) || (evt.getSource() == null) || (evt.getSourceConnection() == null))
            return false;

        return EthernetConnectionUtil.isAcceptAllConnection(evt.getSourceConnection())
            || this.getLocalDeviceIp()
                .equals(EthernetConnectionUtil.getRemoteIpForConnection(evt.getSourceConnection()));
    }

    /**
     * 获取localDevice的ip地址对应的字符串
     */
    private String getLocalDeviceIp() {

        return localDevice.getIpAddress();
    }

    /**
     * 在视图上增加一个连接
     * 
     * @param event
     *            事件
     */
    protected void addConnectionLine(EthernetConnectionEvent event) {
        // Terminals on both ends are removed first, keyed by device and connection ID. Then a
        // pair-added event carrying both devices and both connections goes to every proxy handler.
        EthernetConnection sourceConn = event.getSourceConnection();
        // 去掉连接两端的终端块
        removeConnectionTerminal(localDevice, matchConnection);
        removeConnectionTerminal(event.getSource().getDevice(), sourceConn);
        // 增加连线
        proxy.connectionPairAdded(new EthernetConnectionPairEvent(localDevice, matchConnection, event.getSource()
            .getDevice(), sourceConn));
    }

    /**
     * 去掉一个连接上的终端
     * 
     * @param device
     *            设备
     * @param conn
     *            需要去掉终端的连接
     */
    protected void removeConnectionTerminal(IEthernetDevice device, EthernetConnection conn) {
        // 终端
        NetworkProject.getInstance().removeOutOfProjectDevice(device, conn.getID());
    }

    /**
     * 移除一个连接
     * 
     * @param source
     *            一端连接
     * @param target
     *            另一端连接
     */
    protected void removeConnectionLine(EthernetConnection source, EthernetConnection target) {
        // The pair event built here carries only the two connections, not their devices.
        proxy.connectionPairRemoved(new EthernetConnectionPairEvent(source, target));
    }

    /**
     * 从localDevice 的NetworkConfiguration 里移除matchConnection
     * 
     * @return 被移除的连接
     */
    protected EthernetConnection deleteLocalConnection(EthernetConnectionEvent event) {
        // Deletes by the counterpart's ID with an empty first argument. The same counterpart is
        // returned, and the remove handler uses it as one end of the line.
        localDevice.getNetworkConfiguration().deleteConnection("", matchConnection.getID());

        return matchConnection;
    }

    /**
     * 以太网连接事件过滤器。 <p/>
     * 子类需要自行判别是否是关注的连接，比如单连接，就需要过滤掉动态连接、双连接等等
     * 
     */
    private class EthernetConnectionFilter implements INetworkEventFilter {

        @Override
        public boolean acceptEvent(INetworkEvent evt) {
            // Null, non-connection and already consumed events are rejected before any state
            // changes. For the rest, matchConnection is cleared so a counterpart from an earlier
            // event cannot carry over, and the subclass check sets it again.
            if ((evt == null) || !(evt instanceof EthernetConnectionEvent) || evt.isConsumed())
                return false;

            // 设置为null
            matchConnection = null;

            // 交给子类判断是否接受
            return acceptEthernetConnectionEvent((EthernetConnectionEvent) evt);
        }
    }
}
