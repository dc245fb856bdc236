package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.IEthernetDevice;

import javax.swing.Action;

/**
 * An internal used action for add a new Modbus server connection.
 */
public class AddModbusServerConnectionAction extends
        AddServerConnectionAction {

    /**
     * the serial ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an <code>AddModbusServerConnectionAction</code>.
     */
    public AddModbusServerConnectionAction() {
        putValue(Action.NAME, "CreateModbusServerConnection");
        putValue("textKey", "ethernetDevice.connection.modbus");
        putValue(Action.SHORT_DESCRIPTION, Language.getString(
                "palette.project.device.addModServCon",
                "Add ModBus Server Connection"));
    }

    /**
     * Create a new server connection.
     * 
     * @return the object of a server connection.
     */
    protected EthernetConnection createServerConnection() {
        // The ID is re-read from the connector here, so it always follows the current connector.
        fFreeConnectionId = connector.getIndex();
        IEthernetDevice device = (NetworkProject.getInstance())
                .findDeviceByID(fLogoDevice.getID());

        EthernetConnection tmp_serverConn = device.getNetworkConfiguration()
                .createEthernetConnection(
                        1, false, true,
                        fFreeConnectionId);
        // The local port comes from the device configuration for this connection.
        tmp_serverConn.setLocalPortNr(device.getNetworkConfiguration()
                .getLocalServerPort(tmp_serverConn));

        // With a client connection present, its local port becomes the remote port; otherwise the
        // remote port is 0.
        if (clientConn != null) {
            tmp_serverConn.setRemotePortNr(clientConn.getLocalPortNr());
        } else {
            tmp_serverConn.setRemotePortNr(0);
        }

        // An existing server connection passes on its accepted IP.
        if (serverConn != null) {
            tmp_serverConn.setAcceptedIP(serverConn.getAcceptedIP());
        }
        // The remote connection ID equals the local one.
        tmp_serverConn.setRemoteConnectionID(fFreeConnectionId);
        return tmp_serverConn;
    }

    /**
     * Get real type code for Modbus TerminalDevice as client.
     * 
     * @return real type code for Modbus TCP type.
     */
    protected int getRealTypeCode() {
        return IEthernetDevice.TYPE_CODE_MODBUS;
    }

    /**
     * Selects the Modbus variant of the security warning.
     */
    public boolean isS7() {
        return false;
    }

}
