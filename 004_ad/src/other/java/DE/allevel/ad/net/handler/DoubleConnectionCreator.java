/*
 * Sets up a two-way data link between a local network node parameter and a remote output parameter
 * whose devices are LogoDevice instances. createConnection first reuses a double-direction client
 * connection with free transfer room from either side, swapping local and remote roles when the
 * reusable connection belongs to the remote side. Only when none exists does it take a free
 * connector on each device and create a new pair marked double-direction. It then adds one
 * transfer computed from the block numbers, announces the connection and writes connection and
 * transfer back into both parameters. checkResource runs the same search in advance and shows an
 * error to the user instead of throwing.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.util.Enumeration;

public class DoubleConnectionCreator extends SystemConnectionCreator {
    /**
     * Parameter on the side first treated as local. createConnection may swap its role with
     * remoteOutputParameter in local variables, but never in these fields.
     */
    private NetworkNodeParameter localNodeParameter;
    private SOutputParameter remoteOutputParameter;

    public DoubleConnectionCreator(NetworkNodeParameter localNodeParameter,
                                   SOutputParameter remoteOutputParameter) {
        this.localNodeParameter = localNodeParameter;
        this.remoteOutputParameter = remoteOutputParameter;
    }

    @Override
    public EthernetConnection createConnection() throws Exception {
        NetworkParameter networkParameter = localNodeParameter;
        NetworkParameter remoteNetworkParameter = remoteOutputParameter;

        IEthernetDevice localDevice = networkParameter.getLocalDevice();
        IEthernetDevice remoteDevice = remoteNetworkParameter.getLocalDevice();

        EthernetConnection connection = null;
        // First looks for a reusable connection owned by the local side, then for one owned by the
        // remote side. In the second case parameters and devices are swapped, so networkParameter
        // always belongs to the device whose connection is used.
        EthernetConnection tmpConnection = checkConnectionResource(localNodeParameter,
            remoteOutputParameter);
        if (tmpConnection != null) {
            connection = tmpConnection;
        } else if ( (tmpConnection = checkConnectionResource(remoteOutputParameter,
            localNodeParameter)) != null) {
            connection = tmpConnection;
            networkParameter = remoteOutputParameter;
            remoteNetworkParameter = localNodeParameter;
            localDevice = remoteOutputParameter.getLocalDevice();
            remoteDevice = localNodeParameter.getLocalDevice();
        } else {
            DeviceConnector localConnector = null;
            DeviceConnector remoteConnector = null;
            // A new pair needs a free connector on both devices. Each shortage throws an Exception
            // with a localized message before anything has been created.
            localConnector = EthernetConnectionUtil.getConnectableConnector((LogoDevice)
                localDevice);
            if (localConnector == null) {
                String msg = Language.getString("msg.network.insufficient.local.connection",
                                       "No more connection for local device");
                throw new Exception(msg);
            }
            remoteConnector = EthernetConnectionUtil.getConnectableConnector( (LogoDevice)
                remoteDevice);
            if (remoteConnector == null) {
                String msg = Language.getString("msg.network.insufficient.remote.connection",
                                       "No more connection for remote device");
                throw new Exception(msg);
            }

            connection = createDoubleConnection( (LogoDevice) localDevice, (LogoDevice) remoteDevice,
                                            localConnector.getIndex(), remoteConnector.getIndex());
        }

        // op is 0 when the parameter owning the connection is a read operation and 1 otherwise.
        int op;
        if (networkParameter.isReadOP()) {
            op = 0;
        } else {
            op = 1;
        }
        int dataUnit = 0;
        int localAdd = 0, locaBit = 0, remoteAdd = 0, remoteBit = 0;
        // value type 1: word addressing, otherwise bit addressing
        if (networkParameter.getBlock().getOutConnectorValueType() == 1) {
            // Word case: dataUnit is 4 and each block takes two address units, bit staying 0. For
            // example block number 3 gives address (3 - 1) * 2 = 4.
            dataUnit = 4;
            localAdd = (networkParameter.getBlock().getNumber() - 1) * 2;
            remoteAdd = (remoteNetworkParameter.getBlock().getNumber() - 1) * 2;
        } else {
            // Bit case: dataUnit is 1 and eight blocks share one address. For example block number
            // 11 gives address (11 - 1) / 8 = 1 and bit (11 - 1) % 8 = 2. Block numbers are
            // treated as starting at 1.
            dataUnit = 1;
            localAdd = (networkParameter.getBlock().getNumber() - 1) / 8;
            locaBit = (networkParameter.getBlock().getNumber() - 1) % 8;
            remoteAdd = (remoteNetworkParameter.getBlock().getNumber() - 1) / 8;
            remoteBit = (remoteNetworkParameter.getBlock().getNumber() - 1) % 8;
        }
        // Arguments are ordered as: the owning side's address, bit and range; an empty string; the
        // other side's address, bit and range; and a final 1. Each range comes from
        // Global.getRangeByBlockType applied to that block's number type.
        EthernetConnection.Transfer transfer = new EthernetConnection.Transfer(
            op,
            dataUnit,
            localAdd,
            locaBit,
            Global.getRangeByBlockType(networkParameter.getBlock().getNumberType()),
            "",
            remoteAdd,
            remoteBit,
            Global.getRangeByBlockType(remoteNetworkParameter.getBlock().getNumberType()),
            1
            );

        // The transfer is stored only on the owning connection. The peer connection is fetched
        // through the owner's remote connection ID so its parameter can be updated too.
        connection.addVMTransaction(transfer);
        EthernetConnection remoteConn = NetworkConnectionManager.getInstance()
            .getConnectionById(remoteDevice, localDevice, connection.getRemoteConnectionID());
        fireConnectionAdded(localDevice, connection);

        // Each parameter receives its own device's connection and the opposite parameter. Both
        // receive the same transfer instance.
        setNetworkParameter(networkParameter, remoteNetworkParameter,
                            localDevice, remoteDevice, connection, transfer);
        setNetworkParameter(remoteNetworkParameter, networkParameter,
                                remoteDevice, localDevice, remoteConn, transfer);
        return connection;
    }

    /**
     * Creates the default pair, fetches the peer on the remote device through the local
     * connection's remote ID, and marks both ends double-direction. That mark is what lets
     * checkConnectionResource find and reuse them later.
     */
    private EthernetConnection createDoubleConnection(LogoDevice localDevice,
        LogoDevice remoteDevice, int localConId, int remoteConId) {
        EthernetConnection localConn = createDefaultConnection(localDevice,
            remoteDevice, localConId, remoteConId);

        EthernetConnection remoteConn = NetworkConnectionManager.getInstance()
                                 .getConnectionById(remoteDevice,
                                                    localDevice,
                                                    localConn.getRemoteConnectionID());
        localConn.setDoubleDirection(true);
        remoteConn.setDoubleDirection(true);
        return localConn;
    }

    /**
     * Returns true when a reusable connection exists in either direction, or when both devices
     * still have a connectable connector. The local device is checked first. A LogoError naming
     * the device without a connector is displayed before returning false, so at most one error
     * appears per call.
     */
    public boolean checkResource() {
        if (checkConnectionResource(localNodeParameter, remoteOutputParameter) != null) {
            return true;
        } else if (checkConnectionResource(remoteOutputParameter, localNodeParameter) != null) {
            return true;
        } else {
            IEthernetDevice localDevice = localNodeParameter.getLocalDevice();
            IEthernetDevice remoteDevice = remoteOutputParameter.getLocalDevice();

            DeviceConnector localConnector = EthernetConnectionUtil.
                getConnectableConnector( (LogoDevice) localDevice);
            if (localConnector == null) {
                String name = localDevice.getName();
                Object[] addInfo = new Object[] {name};
                new LogoError(
                    null,
                    "msg.network.insufficient.device.connection",
                    "No more connection for " + name,
                    addInfo,
                    2,
                    0).display();
                return false;
            }

            DeviceConnector remoteConnector = EthernetConnectionUtil.
                getConnectableConnector( (LogoDevice) remoteDevice);
            if (remoteConnector == null) {
                String name = remoteDevice.getName();
                Object[] addInfo = new Object[] {name};
                new LogoError(
                    null,
                    "msg.network.insufficient.device.connection",
                    "No more connection for " + name,
                    addInfo,
                    2,
                    0).display();
                return false;
            }
            return true;
        }
    }

    /**
     * Scans the local device's connections in order for one to this remote device, compared by
     * identity, that is double-direction, a client and not transfer-full. Returns the first match,
     * or null when none matches or the list is empty.
     */
    public EthernetConnection checkConnectionResource(NetworkParameter
        localParameter, NetworkParameter remoteParameter) {
        IEthernetDevice remoteDevice = remoteParameter.getLocalDevice();
        Enumeration enumeration = localParameter.getLocalDevice()
            .getNetworkConfiguration().getEthernetConnections().elements();
        while (enumeration.hasMoreElements()) {
            EthernetConnection connection = (EthernetConnection)
                enumeration.nextElement();
            if (connection.getRemoteDevice() != remoteDevice) {
                continue;
            }
            if (connection.IsDoubleDirection() && connection.isClient() &&
                !connection.isTransferFull()) {
                return connection;
            }
        }
        return null;
    }
}
