/*
 * Lets the user add a server Ethernet connection to a Logo device through a dialog, as an action
 * that can be undone. After the device and connector setters are called, prepareAction builds the
 * server connection. It also builds a counterpart client connection on a new non-project terminal
 * device, shows the configuration dialog and, on confirmation, keeps the server connection in
 * conn. doIt adds conn to the project's copy of the device, fires an add event and copies the VM
 * transactions of the counterpart onto the connection the connection manager returns for the
 * remote device. undoIt removes the connection again by id.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.comp.Logo2NonLogoConnectionConfigurePanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.awt.Window;

/**
 * Add server connection on Logo device.
 */
public class AddServerConnectionAction extends UndoableAction {

	private LogoDevice fLogoDevice;
	/**
	 * Comes from the connector index; it serves as the connection id, the remote connection id,
	 * the TSAP key and the lookup key in undoIt.
	 */
	private int fFreeConnectionId;

	private DeviceConnector connector;
	/**
	 * Set only when the dialog is confirmed; doIt relies on it.
	 */
	private EthernetConnection conn;


	public AddServerConnectionAction() {
		//  Commands for connection operation
		putValue("Name", "CreateServerConnection");
		putValue("textKey", "palette.project.device.addServCon");
		putValue("ShortDescription", Language.getString(
				"palette.project.device.addServCon",
				"Add Server Connection"));
	}

        /**
         * Holds the counterpart built in prepareAction, so doIt can read the VM transactions
         * entered for it in the dialog.
         */
        private EthernetConnection clientConn;
	public boolean doIt() {
		IEthernetDevice device = NetworkProject.getInstance().findDeviceByID(fLogoDevice.getID());
		device.getNetworkConfiguration().addConnection(conn);
		DefaultNetworkEventManager.getInstance().processNetworkEvent(new EthernetConnectionEvent(device, NetworkEventType.CONNECTION_ADD, conn));
		IEthernetDevice remoteDevice = conn.getRemoteDevice();
		// The transactions are copied only when the remote end is a non-project device.
		if(remoteDevice instanceof NonProjectDevice)
		{
			// Finds the remote device's connection that has the remote connection id; each
			// transaction of the counterpart is then added to it.
			EthernetConnection cc = NetworkConnectionManager.getInstance().getConnectionById(remoteDevice, device, conn.getRemoteConnectionID());
			for(EthernetConnection.Transfer trans: clientConn.getVMTransactions())
			{
				cc.addVMTransaction(trans);
			}
		}

		return true;
	}

	public void setLogoDevice(LogoDevice device) {
		if (device == null) {
			return;
		}
		fLogoDevice = device;
		if (!fLogoDevice.isDiagramLinkInitialed()) {
			fLogoDevice.loadDiagram(true);
		}

	}

	public void setDeviceConnector(DeviceConnector conn) {
		this.connector = conn;
	}

	public boolean prepareAction() {
		// Fails unless both the device and the connector have been set.
		if (fLogoDevice == null || connector == null) {
			return false;
		}
		// find an id for this server connection with active network project
		if (connector != null) {
			fFreeConnectionId = connector.getIndex();

			Window window = Application.getInstance().
					getActiveApplicationSurface().getWindow();

			//create a connection
			EthernetConnection serverConn = new EthernetConnection(fFreeConnectionId);
			serverConn.setClient(false);
			// The local TSAP comes from the connection manager for this connection id; the remote
			// TSAP starts empty.
			serverConn.setLocalTsap(NetworkConnectionManager.getInstance().getTsap(fFreeConnectionId));
			serverConn.setRemoteTsap("");
			serverConn.setRemoteConnectionID(fFreeConnectionId);
			// The counterpart is built from the server connection and the device, and is placed on
			// the terminal device below.
			clientConn = EthernetConnectionUtil.createFakeConnection(serverConn,
					fLogoDevice);

			NonProjectDevice terminalDevice = new NonProjectDevice();
			terminalDevice.addConnection(clientConn);

			Logo2NonLogoConnectionConfigurePanel panel = new Logo2NonLogoConnectionConfigurePanel(
					fLogoDevice, terminalDevice,serverConn, clientConn, serverConn.isClient(), false );

			SplittedDlg dialog = SplittedDlg.create(window, panel,
					11);

			dialog.pack();

			dialog.show();
			// Only a result of 1 continues; any other result returns false and conn keeps its old
			// value.
			if (dialog.getControlPanel().getResult() == 1) {
				// The remote IP is read from the terminal device after the dialog, so it reflects
				// what was entered there.
				serverConn.setRemoteIP(terminalDevice.getIpAddress());

				// connect remote device with server connection
				//create remote id with terminal device and connection information
				String id = fLogoDevice.getID()
						+ "+" + terminalDevice.getIpAddress()
						+ "+" + fLogoDevice.getTypeCode()
						+"+" + serverConn.getRemoteTsap()
						+"+" + serverConn.getLocalTsap();
				terminalDevice.setID(id);
				serverConn.setRemoteDevice(terminalDevice);
				conn = serverConn;
			} else {
				return false;
			}
		} else {
			new LogoError(null, "error.addServConn",
					"Insufficient resource to add server connection.").display();
			return false;
		}
		return true;
	}

	public void undoIt() {
		IEthernetDevice device = NetworkProject.getInstance().findDeviceByID(fLogoDevice.getID());
		// The connection is found by id in the project's device rather than taken from the field.
		EthernetConnection conn = device.getNetworkConfiguration().getConnectionById(fFreeConnectionId);
		// The disconnect event is fired before removal, so listeners still see the connection in
		// the list.
		DefaultNetworkEventManager.getInstance().processNetworkEvent(new EthernetConnectionEvent(device, NetworkEventType.CONNECTION_DISCONNECT, conn));

		device.getNetworkConfiguration().getEthernetConnections().remove(conn);
	}

	@Override
	public UndoableAction clone() {
		UndoableAction action = super.clone();
		fLogoDevice = null;
		connector = null;
		conn = null;
		return action;
	}

}
