/*
 * Fills a network parameter from a system connection and its transfer, and copies block type,
 * block number and device type from the remote side when a remote parameter is given.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.util.NetworkBlockUtil;

public abstract class SystemConnectionCreator extends AbsConnectionCreator {

    protected void setNetworkParameter(NetworkParameter networkParameter, NetworkParameter remoteNetworkParameter, IEthernetDevice localDevice, IEthernetDevice remoteDevice, EthernetConnection conn, EthernetConnection.Transfer transfer) {
        if (remoteNetworkParameter != null) {
            networkParameter.setForRemoteDevice(true);
            networkParameter.setBlockType(remoteNetworkParameter.getBlock().getNumberType());
            networkParameter.setBlockNumber(remoteNetworkParameter.getBlock().getNumber());
        } else {
            // Without a remote parameter, block type and block number are both set to -1.
            networkParameter.setBlockType(-1);
            networkParameter.setBlockNumber(-1);
        }

        NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(networkParameter);

        networkParameter.setForVM(false);

        wrapper.setConnection(conn);
        wrapper.setTransfer(transfer);

        networkParameter.setForSlave(conn.isForSlave());
        // The parameter-set event fires after the connection and transfer are on the wrapper, but
        // before the TSAP numbers are copied.
        networkParameter.getBlock().getParameter().fireParameterSetEvent();

        networkParameter.setLocalTsapNumber(conn.getLocalTsap());
        networkParameter.setRemoteTsapNumber(conn.getRemoteTsap());

        // The remote device's type code is copied only when a remote parameter exists.
        if (remoteNetworkParameter != null) {
            networkParameter.setDeviceType(remoteDevice.getTypeCode());
        }

    }
}
