/*
 * Modbus variant of the client-connection action: it keeps the inherited dialog, commit and undo
 * flow and changes only the connection that is built and the remote type code.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;

/**
 * An action to add a Modbus client connection to a Logo device
 * 
 * 
 */
public class AddModbusClientConnectionAction extends AddClientConnectionAction {
	private static final long serialVersionUID = 1L;

	public AddModbusClientConnectionAction() {
		putValue("Name", "CreateModbusClientConnection");
		putValue("textKey", "ethernetDevice.connection.modbus");
		putValue(SHORT_DESCRIPTION,
				Language.getString("palette.project.device.addModClientCon", "Add ModBus Client Connection"));
	}

	@Override
	protected EthernetConnection createClientConnection() {
		// Passes 1 where the S7 version passes 0, and uses ports instead of TSAPs: the local port
		// comes from NetworkConnectionManager for this connection ID, and the remote port is 502,
		// the standard Modbus TCP port.
		EthernetConnection clientConn = new EthernetConnection(fFreeConnectionId, 1);
		clientConn.setLocalPortNr(NetworkConnectionManager.getInstance().getDummyPort(fFreeConnectionId));
		clientConn.setRemotePortNr(502);
		return clientConn;
	}

	@Override
	protected int getRealTypeCode() {
		return IEthernetDevice.TYPE_CODE_MODBUS;
	};
}
