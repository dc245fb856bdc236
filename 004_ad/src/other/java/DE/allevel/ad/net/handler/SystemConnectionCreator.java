/*
 * Base for creators that link a diagram block's network parameter to a connection.
 * setNetworkParameter stores the connection, transfer, remote parameter and slave flag, clears the
 * VM flag and fires the block's parameter-set event. The remote-device flag and the device type
 * are set only when a remote parameter is given; SingleConnectionCreator passes null.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.net.model.device.IEthernetDevice;

public abstract class SystemConnectionCreator extends AbsConnectionCreator {

    protected void setNetworkParameter(NetworkParameter networkParameter, NetworkParameter remoteNetworkParameter,
            IEthernetDevice localDevice, IEthernetDevice remoteDevice, EthernetConnection conn, EthernetConnection.Transfer transfer) {

        if (remoteNetworkParameter != null) {
            networkParameter.setForRemoteDevice(true);
        }

        networkParameter.setForVM(false);
        networkParameter.setConnection(conn);
        networkParameter.setRemoteNetworkParameter(remoteNetworkParameter);
        networkParameter.setTransfer(transfer);
        networkParameter.setForSlave(conn.isForSlave());

        networkParameter.getBlock().getParameter().fireParameterSetEvent();

        if (remoteNetworkParameter != null) {
            networkParameter.setDeviceType(remoteDevice.getTypeCode());
        }

    }

}
