/*
 * Turns each connection request into a creator, deletor or updator object, built for that one
 * operation, and runs it. This covers normal, dynamic, single-direction and double connections. It
 * also supplies the shared arithmetic those helpers rely on: connection IDs derived from a
 * connector pair, TSAP strings derived from an ID, and lookup of an existing connection by ID and
 * peer device. The instance has no instance fields, so every call works only on the devices and
 * parameters passed in.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.NonProjectDeviceConnector;
import DE.allevel.ad.net.NoneLogoConnector;
import DE.allevel.ad.net.NormalConnector;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;

import java.util.Vector;

/**
 * Manager Class for the communication connections of a LOGO! diagram with Networks.<br>
 * It uses connection creators and deletors for the different kinds of connection operations.
 */
public class NetworkConnectionManager {

    /**
     * Created on the first getInstance call and then returned by every later call.
     */
    private static NetworkConnectionManager instance = null;

    public static int MAXIMUM_NETWORK_NORMAL_CONNECTIONS = 8;

    public static int MAXIMUM_NETWORK_SERVER_CONNECTIONS = 8;

    /**
     * SingleConnectionDeletor treats a remote connection ID at or above this value as dynamic and
     * removes it through the dynamic path instead of by ID.
     */
    public static int DYNAMIC_SERVER_CONNECTION_ID_START = 100;

    public static String DYNAMIC_CONNECTION_TSAP = "02.10";

    /**
     * Private, so instances come only from getInstance.
     */
    private NetworkConnectionManager() {
        super();
    }

    public static NetworkConnectionManager getInstance() {
        if (instance == null) {
            instance = new NetworkConnectionManager();
        }
        return instance;
    }

    /**
     * Any Exception thrown while creating reaches the caller unchanged.
     */
    public void createNormalConnection(DeviceConnector clientConnector, DeviceConnector serverConnector)
            throws Exception {
        NormalConnectionCreator creator = new NormalConnectionCreator(clientConnector, serverConnector);
        creator.createConnection();
    }

    public void createDynamicConnection(DeviceConnector clientConnector, DynamicConnector serverConnector)
            throws Exception {
        DynamicConnectionCreator creator = new DynamicConnectionCreator(clientConnector, serverConnector);
        creator.createConnection();
    }

    public void deleteNormalConnection(DeviceConnector clientConnector, DeviceConnector serverConnector) {
        NormalConnectionDeletor deletor = new NormalConnectionDeletor(clientConnector, serverConnector);
        deletor.deleteConnection();
    }

    /**
     * The ID depends on the two connector kinds. By default it is the local connector's own index.
     * It is the remote index when the local side is a NonProjectDeviceConnector, or a
     * NoneLogoConnector facing a NormalConnector. It is the sum of both indexes when the local
     * side is a DynamicConnector, or a NoneLogoConnector facing a DynamicConnector. For example, a
     * local DynamicConnector with index 2 and a remote index of 5 give 7.
     */
    public int getLocalConnId(DeviceConnector localConnector, DeviceConnector remoteConnector) {
        int connId = localConnector.getIndex();
        // A NoneLogoConnector facing any other connector kind keeps its own index.
        if (localConnector instanceof NoneLogoConnector) {
            if (remoteConnector instanceof NormalConnector) {
                connId = remoteConnector.getIndex();
            } else if (remoteConnector instanceof DynamicConnector) {
                connId = remoteConnector.getIndex() + localConnector.getIndex();
            }
        } else if (localConnector instanceof NonProjectDeviceConnector) {
            connId = remoteConnector.getIndex();
        } else if (localConnector instanceof DynamicConnector) {
            connId = remoteConnector.getIndex() + localConnector.getIndex();
        }
        return connId;
    }

    /**
     * Calls getLocalConnId with the roles swapped, so both ends of a pair follow the same rules.
     * For example, a local connector with index 3 of none of the tested kinds, facing a
     * NonProjectDeviceConnector, gets remote ID 3.
     */
    public int getRemoteConnId(DeviceConnector localConnector, DeviceConnector remoteConnector) {
        int connId = getLocalConnId(remoteConnector, localConnector);
        return connId;
    }

    public void deleteDynamicConnection(DeviceConnector clientConnetor, DynamicConnector dynamicConnector) {
        DynamicConnectionDeletor deletor = new DynamicConnectionDeletor(clientConnetor, dynamicConnector);
        deletor.deleteConnection();
    }

    /**
     * Writes 32 + connId - 1 in lowercase hex and appends ".00", so ID 1 gives "20.00" and ID 11
     * gives "2a.00".
     */
    public String getTsap(int connId) {
        String tsap = Integer.toHexString(32 + connId - 1) + ".00";
        return tsap;
    }

    /**
     * Concatenates "03.", connId - 1 and "0", so ID 1 gives "03.00" and ID 3 gives "03.20".
     */
    public String getTsapForS7Device(int connId) {
        String tsap = "03." + (connId - 1) + "0";
        return tsap;
    }

    public void createSingleConnection(LogoDevice localDevice, IEthernetDevice remoteDevice, NetworkParameter networkParameter,
            EthernetConnection.Transfer transfer, String localTSAP, String remoteTSAP) throws Exception {
        SingleConnectionCreator creator = new SingleConnectionCreator(localDevice, remoteDevice, networkParameter, transfer,
                localTSAP, remoteTSAP);
        creator.createConnection();
    }

    /**
     * Returns the first connection in the device's list whose ID equals connID and whose remote
     * device is the same object as remoteDevice. Returns null when either device is null or
     * nothing matches.
     */
    public EthernetConnection getConnectionById(IEthernetDevice device, IEthernetDevice remoteDevice, int connID) {
        if (device == null || remoteDevice == null) {
            return null;
        }

        Vector<EthernetConnection> conns = device.getNetworkConfiguration().getEthernetConnections();
        for (EthernetConnection conn : conns) {
            if (conn.getID() == connID && conn.getRemoteDevice() == remoteDevice) {
                return conn;
            }
        }
        return null;
    }

    /**
     * Swaps the transfer on the parameter's existing connection without creating or removing a
     * connection.
     */
    public void udpateDataTransferForSingleConnection(NetworkParameter networkParameter,
            EthernetConnection.Transfer newTransfer) {
        SingleConnectionUpdator updator = new SingleConnectionUpdator();
        updator.updateTransfer(networkParameter, newTransfer);
    }

    public void deleteSingleConnection(NetworkParameter networkParameter) {
        SingleConnectionDeletor deletor = new SingleConnectionDeletor(networkParameter);
        deletor.deleteConnection();
    }

    /**
     * Throws before anything is removed if the resource check fails; otherwise deletes the old
     * connection and creates the new one.
     */
    public void updateSingleConnection(NetworkParameter networkParameter, IEthernetDevice newDevice,
            EthernetConnection.Transfer tranfer, String localTSAP, String remoteTSAP) throws Exception {
        SingleConnectionUpdator updator = new SingleConnectionUpdator();
        updator.updateSingleConnection(networkParameter, newDevice, tranfer, localTSAP, remoteTSAP);
    }

    public void createDoubleConnection(NetworkNodeParameter networkNodeParameter, SOutputParameter outputParameter)
            throws Exception {
        DoubleConnectionCreator creator = new DoubleConnectionCreator(networkNodeParameter, outputParameter);
        creator.createConnection();
    }

    public void deleteDoubleConnection(NetworkParameter networkParameter) {
        DoubleConnectionDeletor deletor = new DoubleConnectionDeletor(networkParameter);
        deletor.deleteConnection();
    }

}
