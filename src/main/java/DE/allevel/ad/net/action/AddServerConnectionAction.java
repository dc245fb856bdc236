/*
 * Adds an S7 server connection on a LOGO device, plus a matching client connection on a
 * non-project device, as an undoable action. The caller sets the device and connector first.
 * prepareAction then loads the device's diagram, shows the security warning and opens a
 * configuration dialog for a new server connection and a fake client connection. On OK, it points
 * the server connection at the new non-project device. doIt publishes a connection-add event,
 * persists the temporary connection and copies the client's transfers to the remote side; undoIt
 * sends a disconnect event and deletes the server connection.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.comp.AbstractLogo2NonLogoConnectionConfigurePanel;
import DE.allevel.ad.logo.dialog.comp.Logo2NonLogoConnectionConfigurePanelFactory;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.security.SecurityConnectionUtil;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.security.LoadNetworkDiagramUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.awt.Window;
import java.util.Iterator;

/**
 * This class is used to add a server connection of some ethernet device, and a client connection of a related non-project device.
 */

public class AddServerConnectionAction extends UndoableAction
{

	/**
	 * Device that gains the server connection. Redo and undo replace it with the instance the
	 * project currently holds under the same ID.
	 */
	protected LogoDevice fLogoDevice;
	/**
	 * Connector index. It is stored as the server connection's remote connection ID, and undoIt
	 * uses it to find the connection to disconnect.
	 */
	protected int fFreeConnectionId;
	protected DeviceConnector connector;
	/**
	 * Client connection kept across redo. prepareRedo attaches it to a fresh terminal device, and
	 * createServerConnection copies its local TSAP into the server's remote TSAP.
	 */
	protected EthernetConnection clientConn;
	protected EthernetConnection serverConn;

	public AddServerConnectionAction()
	{
		putValue("Name", "CreateS7ServerConnection");
		putValue("textKey", "ethernetDevice.connection.S7");
		putValue("ShortDescription", Language.getString("palette.project.device.addS7ServCon", "Add S7 Server Connection"));

	}

	public boolean doIt()
	{
		// The add event carries the server connection, and the device's temporary connection is
		// persisted only after the event has been processed.
		DefaultNetworkEventManager.getInstance().processNetworkEvent(new EthernetConnectionEvent(fLogoDevice, NetworkEventType.CONNECTION_ADD, serverConn));

		fLogoDevice.getNetworkConfiguration().persistentTempConnection();
		
		// Transfers are copied only when the remote device is a non-project device. cc is that
		// device's connection whose ID equals the server's remote connection ID.
		IEthernetDevice remoteDevice = NetworkProject.getInstance().findDeviceByID(serverConn.getRemoteDevice().getID());
		if(remoteDevice instanceof NonProjectDevice) {
			EthernetConnection cc = NetworkConnectionManager.getInstance().getConnectionById(remoteDevice, fLogoDevice, serverConn.getRemoteConnectionID());
			EthernetConnection.Transfer trans;
			for(Iterator itor = clientConn.getVMTransactions().iterator(); itor.hasNext();) {
				trans = (EthernetConnection.Transfer) itor.next();
				cc.addVMTransaction(trans);
			}
		}

		return true;
	}

	/**
	 * A null argument is ignored and the previous device is kept.
	 */
	public void setLogoDevice(LogoDevice device)
	{
		if (device == null)
			return;
		else
			fLogoDevice = device;
	}

	public void setDeviceConnector(DeviceConnector conn)
	{
		connector = conn;
	}

	public boolean prepareAction()
	{
		// Any failed precondition returns false before a dialog appears: the diagram fails to
		// load, no device is set, no connector is set (an error is shown) or the security warning
		// is declined.
		if (!LoadNetworkDiagramUtil.loadDiagram(fLogoDevice))
			return false;
		if (fLogoDevice == null)
			return false;
		if (connector == null)
		{
			new LogoError(null, "error.addServConn", "Insufficient resource to add server connection.").display();
			return false;
		}
		
		if(!SecurityConnectionUtil.showS7AndModbusWarning(fLogoDevice, isS7())) {
			return false;
		}
		
		Window window = Application.getInstance().getApplicationSurface().getWindow();
		// The server connection is built first because the fake client connection is derived from
		// it. While clientConn is still null, the server's remote TSAP is left empty.
		serverConn = createServerConnection();
		clientConn = EthernetConnectionUtil.createFakeConnection(serverConn, fLogoDevice);
		NonProjectDevice terminalDevice = new NonProjectDevice(getRealTypeCode());
		terminalDevice.addConnection(clientConn);
		AbstractLogo2NonLogoConnectionConfigurePanel panel = Logo2NonLogoConnectionConfigurePanelFactory
				.createConnectionConfigurePanel(false, fLogoDevice, terminalDevice, serverConn, clientConn);

		SplittedDlg dialog = SplittedDlg.create(window, panel, ControlPanel.OK_CANCEL_HELP);
		dialog.show();

		if (dialog.getControlPanel().getResult() == ControlPanel.OK)
		{
			// First update the remote device information.
			serverConn.setRemoteIP(terminalDevice.getIpAddress());
			serverConn.setRemoteDevice(terminalDevice);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Rebuilds the server connection, reusing clientConn's TSAP and the previous accepted IP, and
	 * creates a fresh terminal device holding the kept client connection. The remote IP is then
	 * taken from that terminal device.
	 */
	public boolean prepareRedo() {
		IEthernetDevice device = NetworkProject.getInstance().findDeviceByID(fLogoDevice.getID());
		if(device != null && device instanceof LogoDevice) {
			fLogoDevice = (LogoDevice)device;
		}
		
		serverConn = createServerConnection();
		NonProjectDevice terminalDevice = new NonProjectDevice(getRealTypeCode());
		terminalDevice.addConnection(clientConn);
		serverConn.setRemoteIP(terminalDevice.getIpAddress());
		serverConn.setRemoteDevice(terminalDevice);	
		return super.prepareRedo();
	}
	
	/**
	 * Creates the connection through the device's network configuration using the connector index.
	 * The local TSAP is looked up by the new connection's ID. The remote connection ID is the
	 * connector index, and the accepted IP is carried over from any previous server connection.
	 */
	protected EthernetConnection createServerConnection() {
		IEthernetDevice device = NetworkProject.getInstance().findDeviceByID(fLogoDevice.getID());
		EthernetConnection tmp_serverConn = device.getNetworkConfiguration()
		.createEthernetConnection(0, false, true, connector.getIndex());
		tmp_serverConn.setLocalTsap(device.getNetworkConfiguration().getTsap(tmp_serverConn.getID()));

		fFreeConnectionId = connector.getIndex();
		tmp_serverConn.setRemoteConnectionID(fFreeConnectionId);
		if(clientConn != null) {
			tmp_serverConn.setRemoteTsap(clientConn.getLocalTsap());
		} else {
			tmp_serverConn.setRemoteTsap("");
		}
		if(serverConn != null) {
			tmp_serverConn.setAcceptedIP(serverConn.getAcceptedIP());
		}
		return tmp_serverConn;
	}

	/**
	 * Hook for the type of the created non-project device; this class always uses the S7 type.
	 */
	protected int getRealTypeCode()
	{
		return IEthernetDevice.TYPE_CODE_S7;
	}

	/**
	 * Looks up the connection by fFreeConnectionId to send the disconnect event, then deletes it
	 * by serverConn's ID.
	 */
	public void undoIt()
	{
		IEthernetDevice device = NetworkProject.getInstance().findDeviceByID(fLogoDevice.getID());
		if(device != null && device instanceof LogoDevice) {
			fLogoDevice = (LogoDevice)device;
		}
		EthernetConnection conn = device.getNetworkConfiguration().getConnectionById(
				fFreeConnectionId);
		DefaultNetworkEventManager.getInstance().processNetworkEvent(new EthernetConnectionEvent(device,
				NetworkEventType.CONNECTION_DISCONNECT, conn));
		
		device.getNetworkConfiguration().deleteConnection("", serverConn.getID());
	}

	public UndoableAction clone()
	{
		UndoableAction action = super.clone();
		fLogoDevice = null;
		connector = null;
		serverConn = null;
		clientConn = null;
		return action;
	}
	
	/**
	 * Passed to the S7/Modbus security warning in prepareAction; this class always answers true.
	 */
	public boolean isS7() {
		return true;
	}
}
