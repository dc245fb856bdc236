package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;

import javax.swing.Action;

/**
 * An internal used action for add new modbus client connection.
 */

public class AddModbusClientConnectionAction extends
        AddClientConnectionAction {

    /**
     * the serial id
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an <code>AddModbusClientConnectionAction</code>.
     */
    public AddModbusClientConnectionAction() {
        putValue(Action.NAME, "CreateModbusClientConnection");
        putValue("textKey", "ethernetDevice.connection.modbus");
        putValue(Action.SHORT_DESCRIPTION, Language.getString(
                "palette.project.device.addModClientCon",
                "Add ModBus Client Connection"));
    }

    /**
     * Create a new client connection.
     * 
     * @return the object of a client connection.
     */
    protected EthernetConnection createClientConnection() {
        // Same ID as the S7 variant, but with type argument 1 and no TSAPs.
        EthernetConnection theClientConn = new EthernetConnection(
                fFreeConnectionId, 1);
        // TerminalDevice remote port number is specified.
        theClientConn.setLocalPortNr(NetworkConnectionManager.getInstance()
                .getDummyPort(fFreeConnectionId));
        // 502 is the standard Modbus TCP port, used as the remote server port.
        theClientConn.setRemotePortNr(NetworkConfiguration.MODPORT_INITIA_VALUE);
        return theClientConn;
    }

    /**
     * Get real type code for modbus TerminalDevice as client.
     * 
     * @return real type code for modbus terminal device as client.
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
