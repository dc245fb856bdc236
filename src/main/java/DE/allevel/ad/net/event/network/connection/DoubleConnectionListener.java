/*
 * Handles connections where a server end meets a client end that runs in both directions.
 * Acceptance requires the source connection to be a server or a two-way client, then finds the
 * local counterpart and rejects it if it is a client that is not two-way. On add, the base class
 * draws the line first. The client and server ends are then sorted out, and each VM transaction's
 * network parameters on the two LogoDevice ends are linked to each other and refreshed.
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

/**
 * 双连接监听器
 * 
 */
public class DoubleConnectionListener extends AbsConnectionListener {

    public DoubleConnectionListener(IEthernetDevice device) {
        super(device);
    }

    /**
     * 判断是否是双连接。
     * 
     * @param evt
     *            监听到的连接事件
     */
    @Override
    protected boolean acceptEthernetConnectionEvent(EthernetConnectionEvent evt) {
        // 获取事件源关联的连接
        EthernetConnection sourceConnection = evt.getSourceConnection();
        // Example: a client source connection that is not two-way returns false here without any
        // counterpart lookup, while a server source passes whatever its direction.
        if ((sourceConnection != null) && (!sourceConnection.isClient() || sourceConnection.IsDoubleDirection())) {
            if (super.acceptEthernetConnectionEvent(evt)) {
                IEthernetDevice localDevice = this.getLocalDevice();
                IEthernetDevice sourceDevice = evt.getSource().getDevice();

                matchConnection = EthernetConnectionUtil.getMatchedConnection(localDevice, sourceDevice,
                    sourceConnection);
                // 匹配连接是主动端但不是双向连接时，过滤掉
                if ((matchConnection != null) && matchConnection.isClient() && !matchConnection.IsDoubleDirection()) {
                    matchConnection = null;
                }
            }
            // If the base check fails, matchConnection still holds the null set by the filter, so
            // false is returned.
            return matchConnection != null;
        }
        return false;
    }

    @Override
    public void onRemoteConnectionAdded(EthernetConnectionEvent event) {
        super.onRemoteConnectionAdded(event);

        // 读写设备的NI NQ参数信息，如Connection、VM_Transaction
        IEthernetDevice sourceDev = event.getSource().getDevice();
        IEthernetDevice localDev = this.getLocalDevice();

        // 不是LogoDevice则返回
        if (!((sourceDev instanceof LogoDevice) && (localDev instanceof LogoDevice))) {
            return;
        }

        // The source end is assumed to be the client. If the source connection is not a client,
        // the roles swap, so the local device and its counterpart become the client side.
        LogoDevice clientDev = (LogoDevice) sourceDev;
        LogoDevice serverDev = (LogoDevice) localDev;
        EthernetConnection sourceConn = event.getSourceConnection();
        EthernetConnection clientConn = sourceConn;
        EthernetConnection serverConn = matchConnection;

        // 哪端是主动端
        if (!sourceConn.isClient()) {
            clientDev = (LogoDevice) localDev;
            serverDev = (LogoDevice) sourceDev;
            clientConn = matchConnection;
            serverConn = sourceConn;
        }
        this.restoreDoubleConnNiNqParameter(clientDev, serverDev, clientConn, serverConn);
    }

    /**
     * 还原TCP连接NI\NQ参数等
     * 
     * @param clientDev
     *            主动连接端设备
     * @param serverDev
     *            被动连接端设备
     * @param clientConn
     *            主动连接端连接
     * @param serverConn
     *            被动连接端连接
     */
    private void restoreDoubleConnNiNqParameter(LogoDevice clientDev, LogoDevice serverDev,
        EthernetConnection clientConn, EthernetConnection serverConn) {
        // VM_transaction
        List<EthernetConnection.Transfer> allTransfer = clientConn.getVMTransactions();
        // Iterates the client connection's transactions. Each one is looked up in both wiring
        // diagrams, using that side's own connection.
        Iterator<EthernetConnection.Transfer> transferItr = allTransfer.iterator();
        EthernetConnection.Transfer transfer = null;
        NetworkParameter clientNetworkParam = null;
        NetworkParameter serverNetworkParam = null;
        while (transferItr.hasNext()) {
            transfer = transferItr.next();
            // 从CPU中找出NI参数，并配置
            clientNetworkParam = NetworkBlockUtil.getNetworkParameter(clientDev.getWiringDiagram(), clientConn,
                transfer);
            // 从CPU中找出NQ参数，并配置
            serverNetworkParam = NetworkBlockUtil.getNetworkParameter(serverDev.getWiringDiagram(), serverConn,
                transfer);

            // A transaction missing a parameter on either side is skipped, so only fully matched
            // pairs are linked.
            if ((clientNetworkParam == null) || (serverNetworkParam == null))
                continue;

            // 补充临时连接参数
            NetworkBlockUtil.NetworkParameterWrapper clientWrapper = NetworkBlockUtil.getWrapper(clientNetworkParam);
            // The client wrapper gets its connection, the transfer and the server's parameter. The
            // server wrapper below gets its connection and the client's parameter, but no
            // transfer. Both parameters are flagged as belonging to a remote device and fire a
            // parameter-set event on their block.
            clientWrapper.setConnection(clientConn);
            clientWrapper.setTransfer(transfer);
            // 远程NQ参数
            clientWrapper.setRemoteNetworkParameter(serverNetworkParam);
            // 标记为远程设备的参数
            clientNetworkParam.setForRemoteDevice(true);
            // 发出参数变化事件
            clientNetworkParam.getBlock().getParameter().fireParameterSetEvent();

            NetworkBlockUtil.NetworkParameterWrapper serverWrapper = NetworkBlockUtil.getWrapper(serverNetworkParam);
            serverWrapper.setConnection(serverConn);
            // 远程NI参数
            serverWrapper.setRemoteNetworkParameter(clientNetworkParam);
            serverNetworkParam.setForRemoteDevice(true);
            // 发出参数变化事件
            serverNetworkParam.getBlock().getParameter().fireParameterSetEvent();
        }

    }

}
