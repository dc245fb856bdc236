/*
 * Handles connections where a server end meets a client end that runs in one direction. It accepts
 * server sources or one-way client sources whose counterpart is a server or a one-way client. On
 * connect it draws the line without checking for a counterpart. After an add, it flags the network
 * parameters of the client end's VM transactions as remote and fires their change events.
 */
package DE.allevel.ad.net.event.network.connection;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.util.Iterator;
import java.util.List;

public class SingleConnectionListener extends AbsConnectionListener {

    public SingleConnectionListener(IEthernetDevice device) {
        super(device);
    }

    @Override
    public void onRemoteConnectionConnected(EthernetConnectionEvent event) {
        // Unlike the base version, there is no null check on matchConnection here.
        this.addConnectionLine(event);
    }

    /**
     * 判断是否是单连接。
     * 
     * @param evt
     *            监听到的连接事件
     */
    @Override
    protected boolean acceptEthernetConnectionEvent(EthernetConnectionEvent evt) {
        // 获取事件源关联的连接
        EthernetConnection sourceConnection = evt.getSourceConnection();
        // Example: a one-way client source passes, while a two-way client source returns false at
        // once.
        if ((sourceConnection != null) && (!sourceConnection.isClient() || sourceConnection.IsSingleDirection())) {
            if (super.acceptEthernetConnectionEvent(evt)) {
                IEthernetDevice localDevice = this.getLocalDevice();
                IEthernetDevice sourceDevice = evt.getSource().getDevice();

                matchConnection = EthernetConnectionUtil.getMatchedConnection(localDevice, sourceDevice,
                    sourceConnection);
                // 匹配连接是主动端但不是单向连接时，过滤掉
                if ((matchConnection != null) && matchConnection.isClient() && !matchConnection.IsSingleDirection()) {
                    matchConnection = null;
                }
            }
            // Also false when the base check failed, since the filter cleared matchConnection.
            return matchConnection != null;
        }
        return false;
    }

    @Override
    public void onRemoteConnectionAdded(EthernetConnectionEvent event) {
        // The base add draws the line first. Parameters are then restored only on the client end:
        // on the local counterpart if it is the client, otherwise on the source connection of the
        // source device.
        super.onRemoteConnectionAdded(event);
        // 还原主动端参数
        if (matchConnection.isClient())
            this.restoreNiNqParameter(this.getLocalDevice(), matchConnection);
        else
            this.restoreNiNqParameter(event.getSource().getDevice(), event.getSourceConnection());
    }

    @Override
    public void onRemoteConnectionRemoved(EthernetConnectionEvent event) {
        super.onRemoteConnectionRemoved(event);
    }

    /**
     * Ends that are not LogoDevice are left untouched. For each VM transaction, a parameter found
     * in the wiring diagram gets this connection and transfer in its wrapper, is flagged remote
     * and fires a parameter-set event. Transactions without a parameter are skipped.
     */
    protected void restoreNiNqParameter(IEthernetDevice device, EthernetConnection conn) {
        // 如果不是logoDevice
        if (!(device instanceof LogoDevice))
            return;
        LogoDevice logoDev = (LogoDevice) device;
        // VM_transaction
        List<EthernetConnection.Transfer> allTransfer = conn.getVMTransactions();
        Iterator<EthernetConnection.Transfer> transferItr = allTransfer.iterator();
        EthernetConnection.Transfer transfer = null;
        while (transferItr.hasNext()) {
            transfer = transferItr.next();
            // 从CPU中找出NI参数，并配置
            NetworkParameter networkParam = NetworkBlockUtil.getNetworkParameter(logoDev.getWiringDiagram(), conn,
                transfer);
            if (networkParam != null) {
                // 补充临时连接参数
                NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(networkParam);
                wrapper.setConnection(conn);
                wrapper.setTransfer(transfer);

                networkParam.setForRemoteDevice(true);
                // 发出参数变化事件
                networkParam.getBlock().getParameter().fireParameterSetEvent();
            }
        }
    }

}
