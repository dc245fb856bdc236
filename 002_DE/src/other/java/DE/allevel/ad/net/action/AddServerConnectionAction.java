/*
 * Adds an S7 server connection to a Logo device, with a dialog step, a commit step, redo and undo.
 * After setLogoDevice and setDeviceConnector are called, prepareAction builds the server
 * connection from the connector's index, derives a mirrored client connection on a temporary
 * NonProjectDevice, and shows a configuration dialog. doIt announces the connection, calls
 * persistentTempConnection on the configuration and, for a non-project remote device, copies the
 * client's VM transactions onto the connection the connection manager holds. Redo rebuilds the
 * server connection from the saved pair; undo announces a disconnect and deletes it. Subclasses
 * change the connection that is built and the type code.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.comp.AbstractLogo2NonLogoConnectionConfigurePanel;
import DE.allevel.ad.logo.dialog.comp.Logo2NonLogoConnectionConfigurePanelFactory;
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
 * An action to add a server connection to a Logo device
 * 
 * 
 */
public class AddServerConnectionAction extends UndoableAction {
	protected LogoDevice fLogoDevice;
	protected int fFreeConnectionId;
	protected DeviceConnector connector;
	/**
	 * Mirrored counterpart derived from serverConn. Undo does not clear it, so redo and
	 * createServerConnection can reuse its TSAP and transactions.
	 */
	protected EthernetConnection clientConn;
	/**
	 * createServerConnection reads the previous value of this field for the accepted IP before the
	 * field is replaced.
	 */
	protected EthernetConnection serverConn;

	/**
	 * Constructor
	 * 
	 */
	public AddServerConnectionAction() {
		putValue("Name", "CreateS7ServerConnection");
		putValue("textKey", "ethernetDevice.connection.S7");
		putValue(SHORT_DESCRIPTION,
				Language.getString("palette.project.device.addS7ServCon", "Add S7 Server Connection"));

	}

	/**
	 * The add event fires before persistentTempConnection is called on the device's configuration.
	 */
	public boolean doIt() {
		
		//send connection add event to networkEventManager
		DefaultNetworkEventManager.getInstance().processNetworkEvent(
				new EthernetConnectionEvent(fLogoDevice, NetworkEventType.CONNECTION_ADD,serverConn));	
	
		fLogoDevice.getNetworkConfiguration().persistentTempConnection();

		// get the found project device		
		IEthernetDevice remoteDevice = NetworkProject.getInstance().findDeviceByID(serverConn.getRemoteDevice().getID());
		
		if (remoteDevice instanceof NonProjectDevice) {						

			// Takes the connection the manager holds between the remote device and the Logo device
			// under the server's remote connection ID, then copies each VM transaction of
			// clientConn onto it.
			EthernetConnection cc = NetworkConnectionManager.getInstance().getConnectionById(
					remoteDevice, fLogoDevice, serverConn.getRemoteConnectionID());
			
			for (EthernetConnection.Transfer trans : clientConn.getVMTransactions())
				cc.addVMTransaction(trans);	

			return true;
		}		

		return true;
	}

	/**
	 * @param device the logo Device the server connection belongs to .
	 */
	public void setLogoDevice(LogoDevice device) {
		if (device == null) {
			return;
		}
		fLogoDevice = device;
		if (!fLogoDevice.isDrawingSet()) {
			fLogoDevice.loadDiagram(true);
		}
	}

	/**
	 * @param conn the device connector in the graphic representation of the
	 *            Logo Device that the server connections belongs to.
	 */
	public void setDeviceConnector(DeviceConnector conn) {
		connector = conn;
	}

	@Override
	public boolean prepareAction() {
		// With no device, the action stops silently; a missing connector shows an error instead.
		if (fLogoDevice == null) {
			return false;
		}
		if (connector == null) {
			new LogoError(null, "error.addServConn", "Insufficient resource to add server connection.").display();
			return false;
		}
		Window window = Application.getInstance().getApplicationSurface().getWindow();	

		// The server connection must exist before the mirrored client is derived from it. While
		// both fields are null, createServerConnection leaves the remote TSAP empty and copies no
		// accepted IP.
		this.serverConn = this.createServerConnection();
		this.clientConn = EthernetConnectionUtil.createFakeConnection(serverConn, fLogoDevice);		
		NonProjectDevice terminalDevice = new NonProjectDevice(this.getRealTypeCode());
		terminalDevice.addConnection(clientConn);
		AbstractLogo2NonLogoConnectionConfigurePanel panel = Logo2NonLogoConnectionConfigurePanelFactory
				.createConnectionConfigurePanel(false, this.fLogoDevice, terminalDevice, serverConn, clientConn);
		SplittedDlg dialog = SplittedDlg.create(window, panel, 11);
		dialog.pack(); 
		dialog.show();
		// Only result 1 keeps the connection. The server connection then points at the terminal
		// device and takes its IP.
		if (dialog.getControlPanel().getResult() == 1) {  			
			serverConn.setRemoteIP(terminalDevice.getIpAddress());
			serverConn.setRemoteDevice(terminalDevice);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean prepareRedo() {
		// Redo switches to the device instance currently in the project, then builds a fresh
		// server connection. The kept clientConn and the previous serverConn now supply the remote
		// TSAP and the accepted IP.
		IEthernetDevice device = NetworkProject.getInstance().findDeviceByID(fLogoDevice.getID());
		if (device != null && device instanceof LogoDevice) {
			fLogoDevice = (LogoDevice) device;
		}
		this.serverConn = this.createServerConnection();		
		// A new NonProjectDevice wraps the kept clientConn and serves again as the remote device.
		NonProjectDevice terminalDevice = new NonProjectDevice(this.getRealTypeCode());
		terminalDevice.addConnection(clientConn);		
		serverConn.setRemoteIP(terminalDevice.getIpAddress());
		serverConn.setRemoteDevice(terminalDevice);		
		return super.prepareRedo();
	}

	/**
	 * Example: connector index 2 creates a connection for index 2, whose local TSAP is looked up
	 * by its own ID, with fFreeConnectionId and the remote connection ID both set to 2.
	 */
	protected EthernetConnection createServerConnection() {
		IEthernetDevice device = NetworkProject.getInstance().findDeviceByID(fLogoDevice.getID());		
		EthernetConnection tmp_serverConn = device.getNetworkConfiguration().createEthernetConnection(
				0, false, true, connector.getIndex());
		tmp_serverConn.setLocalTsap(device.getNetworkConfiguration().getTsap(tmp_serverConn.getID()));
		fFreeConnectionId = connector.getIndex();
		tmp_serverConn.setRemoteConnectionID(fFreeConnectionId);
		if (clientConn != null) {
			tmp_serverConn.setRemoteTsap(clientConn.getLocalTsap());
		} else {
			tmp_serverConn.setRemoteTsap("");
		}
		if (serverConn != null) {
			tmp_serverConn.setAcceptedIP(serverConn.getAcceptedIP());
		}
		return tmp_serverConn;		
	}

	protected int getRealTypeCode() {
		return IEthernetDevice.TYPE_CODE_S7;
	}

	@Override
	public void undoIt() {         	
		// The connection looked up by fFreeConnectionId is used for the disconnect event, which is
		// sent before deletion. The deletion itself uses serverConn's ID.
		IEthernetDevice device = NetworkProject.getInstance().findDeviceByID(fLogoDevice.getID());
		if (device != null && device instanceof LogoDevice) {
			fLogoDevice = (LogoDevice) device;
		}
		EthernetConnection conn = device.getNetworkConfiguration().getConnectionById(fFreeConnectionId);	
		// send connection disconnect event to networkEventManager
		DefaultNetworkEventManager.getInstance().processNetworkEvent(
				new EthernetConnectionEvent(device,NetworkEventType.CONNECTION_DISCONNECT, conn));		
		device.getNetworkConfiguration().deleteConnection("", serverConn.getID());
	}

	@Override
	public UndoableAction clone() {
		UndoableAction action = super.clone();
		fLogoDevice = null;
		connector = null;
		serverConn = null;
		clientConn = null;
		return action;
	}

}
