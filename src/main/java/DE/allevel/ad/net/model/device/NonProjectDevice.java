/*
 * Models an outside device that the project knows only through one Ethernet connection, held in a
 * network configuration that is created on first use and linked back to this device. Most getters
 * read the first connection and fall back to "" or 0 when there is none. The ID is rebuilt from
 * that connection on every getID call, and setID parses the type code back out of it. Read and
 * write do nothing, and readOnly reports true.
 */
package DE.allevel.ad.net.model.device;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.NonProjectDeviceConnector;

import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

public class NonProjectDevice extends EthernetDevice {

    private static final long serialVersionUID = 7906249370204391406L;

    /**
     * Created on first call to getNetworkConfiguration and cleared by dispose, so read it through
     * that getter.
     */
    private NetworkConfiguration networkConfig = null;

    /**
     * Type code of the real device behind this entry; it feeds the third ID field and picks ports
     * or TSAPs for the ID.
     */
    private int realTypeCode;

    /**
     * Joins the five ID fields; split must quote it because "+" is a regex metacharacter.
     */
    private static final String ID_SEPERATOR = "+";



    public String getRefDeviceId() {
        EthernetConnection conn = this.getRefEthernetConnection();
        if (conn != null) {
            return conn.getRemoteDeviceId();
        }
        return "";
    }

    /**
     * Does nothing when there is no connection yet; otherwise the remote device is looked up by ID
     * in the project singleton.
     */
    public void setRefDeviceId(String id) {
        EthernetConnection conn = this.getRefEthernetConnection();

        if(conn != null) {
            conn.setRemoteDevice(NetworkProject.getInstance().findDeviceByID(id));
        }
    }

    public String getRemoteTsap() {
        EthernetConnection conn = this.getRefEthernetConnection();
        if (conn != null) {
            return conn.getRemoteTsap();
        }
        return "";
    }

    public String getLocalTsap() {
        EthernetConnection conn = this.getRefEthernetConnection();
        if (conn != null) {
            return conn.getLocalTsap();
        }
        return "";
    }

    public int getLocalPort() {
        EthernetConnection conn = this.getRefEthernetConnection();
        if (conn != null) {
            return conn.getLocalPortNr();
        }
        return 0;
    }

    public int getRemotePort() {
        EthernetConnection conn = this.getRefEthernetConnection();
        if (conn != null) {
            return conn.getRemotePortNr();
        }
        return 0;
    }

    /**
     * Only the first connection counts, and addConnection refuses a second one, so this is the
     * single connection the device describes.
     */
    public EthernetConnection getRefEthernetConnection() {
        Vector<EthernetConnection> conns = this.getNetworkConfiguration().getEthernetConnections();
        if (conns.size() > 0) {
            return conns.get(0);
        }
        return null;
    }


    public NonProjectDevice() {
        super();
        fName = "";
    }

    /**
     * Set before any connection exists, because getID needs it to build the type field.
     */
    public NonProjectDevice(int typeCode) {
        this();
        this.realTypeCode = typeCode;
    }

    @Override
    public String getID() {
        EthernetConnection localConn = this.getRefEthernetConnection();
        if (localConn != null) {
            String newID = getGeneratedID(localConn);
            if (!fID.equals(newID)) {
                setID(newID);
            }
        }
        return fID;
    }

    @Override
    public NetworkConfiguration getNetworkConfiguration() {
        if (null == networkConfig) {
            networkConfig = new NetworkConfiguration();
            networkConfig.setDevice(this);
        }
        return networkConfig;
    }

    @Override
    public void dispose() {
        super.dispose();

        if(networkConfig != null) {
            networkConfig.setDevice(null);
        }
        networkConfig = null;
    }

    @Override
    public int getTypeCode() {
        return TYPE_CODE_NON_PROJECT_DEVICE;
    }

    @Override
    public void initConnectors() {
        fDeviceConnectors = new DeviceConnector[1];

        fDeviceConnectors[0] = new NonProjectDeviceConnector(this);

    }

    @Override
    public void read(StorableInput dr) throws IOException {
    }

    @Override
    public String getIpAddress() {
        // Any address that Util.isEmptyString treats as empty comes back as "", so callers and
        // getName get a string, not a missing value.
        String addr = getNetworkConfiguration().getIPAddress();
        if (!Util.isEmptyString(addr)) {
            return addr;
        }
        return "";
    }

    @Override
    public void write(StorableOutput dw) {
    }

    @Override
    public boolean readOnly() {
        return true;
    }

    @Override
    public String getName() {
        return getIpAddress();
    }

    /**
     * Returns false only when the first connection has VM transfers and isNotCreateByUser is true;
     * no connection, no transfers, or a user-made connection allow removal.
     */
    public boolean isReadyForRemove() {
        Vector<EthernetConnection> connections = this.getNetworkConfiguration().getEthernetConnections();

        if (connections.size() == 0) {
            return true;
        }

        EthernetConnection connection = connections.get(0);
        List<EthernetConnection.Transfer> transfers = connection.getVMTransactions();

        if (transfers.size() != 0 && connection.isNotCreateByUser()) {
            return false;
        }

        return true;
    }

    @Override
    public void setID(String id) {
        super.setID(id);

        // Keeps realTypeCode in step with an ID set from outside, for example when an existing ID
        // is assigned.
        updateRealTypeCode();
    }

    // The ID has the form refDeviceId+ipAddress+typeCode+localProp+remoteProp
    private void updateRealTypeCode() {
        String[] args = fID.split(Pattern.quote(ID_SEPERATOR));

        if (args.length > 2) {
            try {
                this.realTypeCode = Integer.valueOf(args[2]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private String getGeneratedID(EthernetConnection conn) {
        int typeCode = this.getRealTypeCode();
        String refDeviceId = conn.getRemoteDeviceId();
        String ipAddress = getIpAddress();

        String localProp = "";
        String remoteProp = "";

        // Modbus IDs use port numbers as the last two fields, all others use the TSAP strings, so
        // a type code change alters the ID format.
        if (getRealTypeCode() == Global.MODBUS_TYPE) {
            localProp = "" + conn.getLocalPortNr();
            remoteProp = "" + conn.getRemotePortNr();
        } else{
            localProp = conn.getLocalTsap();
            remoteProp = conn.getRemoteTsap();
        }

        return refDeviceId + ID_SEPERATOR + ipAddress + ID_SEPERATOR + typeCode + ID_SEPERATOR + localProp + ID_SEPERATOR + remoteProp;
    }

    public int getRealTypeCode() {
        return realTypeCode;
    }

    @Override
    public void addConnection(EthernetConnection newConnection) {
        // A device holding a connection logs the refusal to stderr and does not add the new one.
        EthernetConnection conn = this.getRefEthernetConnection();
        if(conn == null) {
            super.addConnection(newConnection);
        } else {
            System.err.println("NonProjectDevice: The device already have an Ethernet connection...");
        }
    }

    @Override
    public boolean isS7CompatibleDeviceType() {
        EthernetConnection conn = this.getRefEthernetConnection();
        // A connection marked S7 wins; without one, any type code other than the Modbus constant
        // counts as S7, so exactly one of the two checks is true then.
        if (conn != null && conn.isS7Connection()) {
            return true;
        }
        return (this.realTypeCode != IEthernetDevice.TYPE_CODE_MODBUS);
    }

    @Override
    public boolean isModbusCompatibleDeviceType() {
        EthernetConnection conn = this.getRefEthernetConnection();
        if (conn != null && conn.isModBusConnection()) {
            return true;
        }
        return (this.realTypeCode == IEthernetDevice.TYPE_CODE_MODBUS);
    }


}
