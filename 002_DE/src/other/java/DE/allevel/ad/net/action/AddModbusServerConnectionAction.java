/*
 * Modbus variant of the server-connection action: it reuses the parent's dialog, commit, redo and
 * undo flow and replaces how the server connection is built and which remote type code is used.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.IEthernetDevice;

/**
 * An action to add a Modbus server connection to a Logo device
 * 
 * @see DE.allevel.ad.net.action.AddServerConnectionAction
 * 
 */
public class AddModbusServerConnectionAction extends AddServerConnectionAction {
	private static final long serialVersionUID = 1L;

	public AddModbusServerConnectionAction() {
		putValue("Name", "CreateModbusServerConnection");
		putValue("textKey", "ethernetDevice.connection.modbus");
		putValue(SHORT_DESCRIPTION,
				Language.getString("palette.project.device.addModServCon", "Add ModBus Server Connection"));
	}

	@Override
	protected EthernetConnection createServerConnection() {
		// fFreeConnectionId is set first because it is passed to createEthernetConnection.
		// connector must already be set.
		fFreeConnectionId = connector.getIndex();
		IEthernetDevice device = NetworkProject.getInstance().findDeviceByID(fLogoDevice.getID());
		EthernetConnection tmp_serverConn = device.getNetworkConfiguration().createEthernetConnection(
				1, false, true, fFreeConnectionId);
		tmp_serverConn
				.setLocalPortNr(device.getNetworkConfiguration().getLocalServerPort((EthernetConnection) tmp_serverConn));

		// When clientConn and serverConn are still null, the remote port becomes 0 and no accepted
		// IP is copied. On redo, both carry the values from the earlier run, so the client's local
		// port becomes the remote port.
		if (clientConn != null) {
			tmp_serverConn.setRemotePortNr(((EthernetConnection)clientConn).getLocalPortNr());
		} else {
			tmp_serverConn.setRemotePortNr(0);
		}
		if (serverConn != null) {
			tmp_serverConn.setAcceptedIP(((EthernetConnection)serverConn).getAcceptedIP());
		}
		tmp_serverConn.setRemoteConnectionID(fFreeConnectionId);
		return tmp_serverConn;
		
	}

	@Override
	protected int getRealTypeCode() {
		return IEthernetDevice.TYPE_CODE_MODBUS;
	}
}
