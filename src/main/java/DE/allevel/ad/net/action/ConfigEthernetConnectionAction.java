/*
 * Lets the user edit or inspect the Ethernet link behind a connection line selected in the network
 * drawing. The caller sets the view with setfView, prepareAction stores the first
 * FixedElbowConnectionNet of that view's selection in fConnectionFigureNet, and doIt then hands
 * that line to editEthernetConnection, so this order of calls is required. editEthernetConnection
 * resolves the devices at both line ends through their interface figures and loads their logo
 * diagrams. It attaches the client and server connection objects to the line. It then opens a
 * logo-to-logo dialog, a logo-to-non-logo dialog, or a read-only query dialog. The panel fields
 * hold the most recently built panel until a successful doIt clears them.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.comp.AbstractLogo2NonLogoConnectionConfigurePanel;
import DE.allevel.ad.logo.dialog.comp.DataTransferAddressHandler;
import DE.allevel.ad.logo.dialog.comp.Logo2LogoConnectionConfigurePanel;
import DE.allevel.ad.logo.dialog.comp.Logo2NonLogoConnectionConfigurePanelFactory;
import DE.allevel.ad.logo.dialog.comp.UnEditableConnectionConfigQueryPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.DeviceIfcFigure;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.FixedElbowConnectionNet;
import DE.allevel.ad.net.NormalConnector;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonLogoDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.util.EthernetConnectionLineUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ConfigEthernetConnectionAction extends LogoAction {

	private static final long serialVersionUID = -8943275346679806777L;

	/**
	 * Panel built by the latest logo-to-logo dialog; replaced on each getLogo2LogoConConfigPanel
	 * call and set to null after a successful doIt.
	 */
	private Logo2LogoConnectionConfigurePanel fLogo2LogoConConfigPanel;
	private AbstractLogo2NonLogoConnectionConfigurePanel fLogo2NonLogoConConfigPanel;
	private DrawingView fView;

	/**
	 * Connection line chosen by prepareAction and read by editEthernetConnection and
	 * openDataTransferInfo, so it must be set before doIt runs.
	 */
	protected FixedElbowConnectionNet fConnectionFigureNet;

	public ConfigEthernetConnectionAction() {
	}

	public DrawingView getfView() {
		return fView;
	}

	public void setfView(DrawingView fView) {
		this.fView = fView;
	}

	@Override
	public boolean prepareAction() {
		// clear the last one
		fConnectionFigureNet = null;

		// record the selected connection
		FixedElbowConnectionNet connectionFigure = null;
		// fView must have been set through setfView beforehand, since its selection is read
		// without a null check.
		Vector selectedFigures = fView.selection();
		// Figures are scanned in selection order and only the first connection line is kept; any
		// further selected lines are ignored.
		for (int i = 0; i < selectedFigures.size(); i++) {
			if (selectedFigures.elementAt(i) instanceof FixedElbowConnectionNet) {
				connectionFigure = (FixedElbowConnectionNet) selectedFigures
						.elementAt(i);
				break;
			}
		}

		if (connectionFigure != null) {
			fConnectionFigureNet = connectionFigure;
		}
		// A selection with no connection line leaves the field null, so the action reports itself
		// as not ready instead of reusing an earlier line.
		return fConnectionFigureNet != null;
	}

	@Override
	public boolean doIt() {
		// When a device diagram cannot be loaded this returns false before the references below
		// are released.
		if (!editEthernetConnection(fConnectionFigureNet))
			return false;

		// release references
		fConnectionFigureNet = null;
		fLogo2LogoConConfigPanel = null;
		fLogo2NonLogoConConfigPanel = null;
		fView = null;
		return true;
	}

	private boolean editEthernetConnection(
			FixedElbowConnectionNet connectionFigureNet) {
		// Both line ends must be owned by DeviceIfcFigure objects or the casts throw a
		// ClassCastException; the devices owning the two connectors decide which dialog opens.
		DeviceConnector startConnector = ((DeviceIfcFigure) connectionFigureNet
				.start().owner()).getDeviceConnector();
		DeviceConnector endConnector = ((DeviceIfcFigure) connectionFigureNet
				.end().owner()).getDeviceConnector();
		EthernetDevice startDevice = startConnector.getOwner();
		EthernetDevice endDevice = endConnector.getOwner();

		// make sure to load hardware configuration and logo diagram.
		if (startDevice instanceof LogoDevice
				&& !((LogoDevice) startDevice).isDrawingSet()
				&& !((LogoDevice) startDevice).loadDiagram(false)) {
			return false;
		}
		// Unlike the start device, an end device that is a SlaveDevice is excluded, so a slave's
		// diagram is never loaded here.
		if (endDevice instanceof LogoDevice
				&& !(endDevice instanceof SlaveDevice)
				&& !((LogoDevice) endDevice).isDrawingSet()
				&& !((LogoDevice) endDevice).loadDiagram(false)) {
			return false;
		}

		// attach EthernetConnection Object to FixedElbowConnectionNet object
		// this step is needed since when load project, only side is loaded and
		// kept EthernetConnection attached, after CPU when online, different
		// connection on CPU should be found.
		EthernetConnection clientConn = EthernetConnectionLineUtil
				.getConnectionOfConnLine(startDevice, startConnector,
						endDevice, endConnector);
		// The lookup runs start-to-end for the client side and end-to-start for the server side; a
		// null result leaves whatever connection the line already held.
		if (clientConn != null) {
			connectionFigureNet.setClientConn(clientConn);
		}

		EthernetConnection serverConn = EthernetConnectionLineUtil
				.getConnectionOfConnLine(endDevice, endConnector, startDevice,
						startConnector);
		if (serverConn != null) {
			connectionFigureNet.setServerConn(serverConn);
		}

		// Device pairings not matched below, such as non-logo devices at both ends, open no dialog
		// but still make this method return true.
		if (connectionFigureNet.isEditable()) {
			if ((startDevice instanceof LogoDevice)
					&& (endDevice instanceof LogoDevice)) {// logo to logo
				openLogo2LogoConfigPanel((LogoDevice) startDevice,
						(LogoDevice) endDevice, startConnector, endConnector);
			} else if ((startDevice instanceof LogoDevice)
					&& (endDevice instanceof NonLogoDevice)) {

				openLogo2NonLogoConfigPanel((LogoDevice) startDevice,
						(NonLogoDevice) endDevice, startConnector,
						endConnector);
			}

			else if ((endDevice instanceof LogoDevice)
					&& (startDevice instanceof NonLogoDevice)) {
				// Arguments are swapped so the logo device and its connector are passed first
				// whichever end of the line it sits on.
				openLogo2NonLogoConfigPanel((LogoDevice) endDevice,
						(NonLogoDevice) startDevice, endConnector,
						startConnector);
			}
		} else {
			// can't be editable, only does query
			openDataTransferInfo();
		}
		return true;
	}

	/**
	 * return Logo2LogoConnectionConfigurePanel
	 */
	private Logo2LogoConnectionConfigurePanel getLogo2LogoConConfigPanel(
			EthernetConnection connection, LogoDevice localDevice,
			LogoDevice remoteDevice) {
		// A new panel is built on every call; the field keeps only the newest one.
		fLogo2LogoConConfigPanel = new Logo2LogoConnectionConfigurePanel(
				connection, localDevice, remoteDevice);
		return fLogo2LogoConConfigPanel;
	}

	/**
	 * return Logo2NonLogoConnectionConfigurePanel
	 */
	private AbstractLogo2NonLogoConnectionConfigurePanel getLogo2NonLogoConConfigPanel(
			LogoDevice logoDevice, NonLogoDevice nonLogoDevice,
			EthernetConnection logoConnection,
			EthernetConnection nonLogoConnection, boolean isDynamic) {
		// isDynamic tells the factory which panel variant to build for the two devices and their
		// connections.
		fLogo2NonLogoConConfigPanel = Logo2NonLogoConnectionConfigurePanelFactory
				.createConnectionConfigurePanel(isDynamic, logoDevice,
						nonLogoDevice, logoConnection, nonLogoConnection);
		return fLogo2NonLogoConConfigPanel;
	}

	private EthernetConnection getLogoDeviceEthernetConnection(
			LogoDevice logoDevice, int conId) {

		NetworkConfiguration networkConfiguration = logoDevice
				.getNetworkConfiguration();
		Vector<EthernetConnection> ethernetConnections = networkConfiguration
				.getEthernetConnections();
		// The connection is chosen by numeric ID; callers pass a connector index or a
		// manager-supplied connection ID as that ID.
		return networkConfiguration.indexOf(ethernetConnections, conId);
	}

	private EthernetConnection getNonLogoDeviceEthernetConnection(
			NonLogoDevice nonLogoDevice, LogoDevice logoDevice, int conId) {

		NetworkConfiguration networkConfiguration = nonLogoDevice
				.getNetworkConfiguration();
		Vector<EthernetConnection> ethernetConnections = networkConfiguration
				.getEthernetConnections();
		// Both the ID and the identity (==) of the remote device must match, so two links with
		// equal IDs to different logo devices are told apart; the first match wins and null means
		// none.
		for (EthernetConnection connection : ethernetConnections) {
			if (connection.getID() == conId) {
				if (connection.getRemoteDevice() == logoDevice) {
					return connection;
				}
			}
		}

		return null;
	}

	/**
	 * IDs are ignored here: the first connection whose remote device is this exact logo device is
	 * returned, or null.
	 */
	private EthernetConnection getNonLogoDeviceDynamicEthernetConnection(
			NonLogoDevice nonLogoDevice, LogoDevice logoDevice) {
		NetworkConfiguration networkConfiguration = nonLogoDevice
				.getNetworkConfiguration();
		Vector<EthernetConnection> ethernetConnections = networkConfiguration
				.getEthernetConnections();
		for (EthernetConnection connection : ethernetConnections) {
			if (connection.getRemoteDevice() == logoDevice) {
				return connection;
			}
		}

		return null;
	}

	private void openLogo2NonLogoConfigPanel(LogoDevice logoDevice,
			NonLogoDevice nonLogoDevice, DeviceConnector logoDeviceConnector,
			DeviceConnector nonLogoDeviceConnector) {

		AbstractLogo2NonLogoConnectionConfigurePanel configurePanel = null;
		// With a NormalConnector both sides carry IDs known to NetworkConnectionManager, local for
		// the logo side and remote for the non-logo side.
		if (logoDeviceConnector instanceof NormalConnector) {

			int conId = NetworkConnectionManager.getInstance().getLocalConnId(
					logoDeviceConnector, nonLogoDeviceConnector);
			EthernetConnection logoConnection = getLogoDeviceEthernetConnection(
					logoDevice, conId);

			conId = NetworkConnectionManager.getInstance().getRemoteConnId(
					logoDeviceConnector, nonLogoDeviceConnector);
			EthernetConnection nonLogoConnection = getNonLogoDeviceEthernetConnection(
					nonLogoDevice, logoDevice, conId);

			configurePanel = getLogo2NonLogoConConfigPanel(logoDevice,
					nonLogoDevice, logoConnection, nonLogoConnection, false);
		} else if (logoDeviceConnector instanceof DynamicConnector) {

			EthernetConnection nonLogoConnection = getNonLogoDeviceDynamicEthernetConnection(
					nonLogoDevice, logoDevice);

			// With a DynamicConnector the logo-side connection given to the panel is built by
			// EthernetConnectionUtil from the non-logo device's connection.
			EthernetConnection fakeLogoConnection = EthernetConnectionUtil
					.createFakeConnection(nonLogoConnection, nonLogoDevice);

			configurePanel = getLogo2NonLogoConConfigPanel(logoDevice,
					nonLogoDevice, fakeLogoConnection, nonLogoConnection, true);
		}

		SplittedDlg dialog = SplittedDlg.create(null, configurePanel, ControlPanel.OK_CANCEL_HELP);
		dialog.show();

	}

	private void openLogo2LogoConfigPanel(LogoDevice startDevice,
			LogoDevice endDevice, DeviceConnector startConnector,
			DeviceConnector endConnector) {

		Logo2LogoConnectionConfigurePanel configurePanel = null;

		// For a normal start connector the start device is the local side and its connector index
		// selects the connection; for a dynamic start connector the roles flip and the end
		// device's connector index and the end device are used.
		if (startConnector instanceof NormalConnector) {
			// normal connector, bring the panel where startDevice is as client
			int startIndex = startDevice.getDeviceConnectorIndex(startConnector);
			EthernetConnection currentConnection = getLogoDeviceEthernetConnection(startDevice, startIndex);
			configurePanel = getLogo2LogoConConfigPanel(currentConnection, startDevice, endDevice);
		} else if (startConnector instanceof DynamicConnector) {

			// dynamic connector
			int conId = endDevice.getDeviceConnectorIndex(endConnector);
			EthernetConnection currentConnection = getLogoDeviceEthernetConnection(endDevice, conId);
			configurePanel = getLogo2LogoConConfigPanel(currentConnection, endDevice, startDevice);
		}

		SplittedDlg dialog = SplittedDlg.create(null, configurePanel, ControlPanel.OK_CANCEL_HELP);
		// Unlike the logo-to-non-logo dialog, this dialog is told to take the panel's preferred
		// size into account.
		dialog.setConsiderPreferedSize(true);
		dialog.show();
	}

	/**
	 * @return The pair element, the first is client information, the second is
	 *         server information, if any element is null, means no server or no
	 *         client
	 */
	private EthernetConnection[] getEthernetConnectionPair() {

		EthernetConnection clientEthernetConnection = null, serverEthernetConnection = null;

		// select the start device
		DeviceConnector startConnector = ((DeviceIfcFigure) fConnectionFigureNet
				.start().owner()).getDeviceConnector();
		// select the end device
		DeviceConnector endConnector = ((DeviceIfcFigure) fConnectionFigureNet
				.end().owner()).getDeviceConnector();

		// if have more than one connection, make sure to find which conneciton
		DeviceFigure startDeviceFigure = (DeviceFigure) fConnectionFigureNet
				.start().owner().getConstraint().getContainer().getFigure();
		DeviceFigure endDeviceFigure = (DeviceFigure) fConnectionFigureNet
				.end().owner().getConstraint().getContainer().getFigure();

		IEthernetDevice startDevice = startDeviceFigure.getEthernetDevice();
		IEthernetDevice endDevice = endDeviceFigure.getEthernetDevice();

		// find connections
		Vector<EthernetConnection> connections = startDevice
				.getNetworkConfiguration().getEthernetConnections();
		for (EthernetConnection connection : connections) {
			if (connection.getRemoteDevice() == endDevice) {

				// Logo to Logo
				if (!(endDevice instanceof NonLogoDevice || endDevice instanceof SlaveDevice)) {
					if (connection.getID() == endDevice
							.getDeviceConnectorIndex(endConnector)) {
						// client configuration found
						clientEthernetConnection = connection;

						// then find server configuration
						Vector<EthernetConnection> serverConnections = endDevice
								.getNetworkConfiguration()
								.getEthernetConnections();
						for (EthernetConnection serverConnection : serverConnections) {
							if (serverConnection.getRemoteDevice() == startDevice) {
								if (serverConnection.getID() == startDevice
										.getDeviceConnectorIndex(startConnector)) {
									// server configuration found
									serverEthernetConnection = serverConnection;
									break;
								}
							}
						}
						break;
					}
				}

				// end device is non-logo or slave
				else {
					clientEthernetConnection = connection;
					serverEthernetConnection = endDevice
							.getNetworkConfiguration().getEthernetConnections()
							.elementAt(0);
					break;
				}
			}
		}

		return new EthernetConnection[] { clientEthernetConnection,
				serverEthernetConnection };

	}

	/**
	 * open the dialog to show the non-editable connection configuration
	 */
	private void openDataTransferInfo() {

		DeviceFigure startDeviceFigure = (DeviceFigure) fConnectionFigureNet
				.start().owner().getConstraint().getContainer().getFigure();

		DeviceFigure endDeviceFigure = (DeviceFigure) fConnectionFigureNet
				.end().owner().getConstraint().getContainer().getFigure();

		IEthernetDevice startDevice = startDeviceFigure.getEthernetDevice();
		IEthernetDevice endDevice = endDeviceFigure.getEthernetDevice();

		EthernetConnection clientEthernetConnection = fConnectionFigureNet
				.getClientConn();

		List<EthernetConnection.Transfer> trans = clientEthernetConnection
				.getVMTransactions();

		LogoDevice clientDevice;
		// The client device is the end that is not the client connection's remote device; it must
		// be a LogoDevice or the cast fails.
		if (clientEthernetConnection.getRemoteDevice() == startDevice) {
			clientDevice = (LogoDevice) endDevice;
		} else {
			clientDevice = (LogoDevice) startDevice;
		}

		// Each row is {local address, READ or WRITE, remote address, remote unit ID}.
		Vector<String[]> transactions = new Vector<String[]>(10);
		for (EthernetConnection.Transfer transfer : trans) {

			NetworkParameter np = NetworkBlockUtil.getNetworkParameter(
					clientDevice.getWiringDiagram(),
					clientEthernetConnection, transfer);

			// A transfer whose network parameter cannot be found in the client's wiring diagram
			// adds no row.
			if (np != null) {
				String localBlock = NetworkBlockUtil.getLocalAddress(np);
				String remoteBlock = NetworkBlockUtil.getRemoteAddress(np);
				String unitId = String
						.valueOf(transfer.remoteUnitId);

				// Operate code 0 is listed as a read and any other value as a write.
				if (transfer.fOperateCode == 0) {
					transactions.add(new String[] { localBlock,
							DataTransferAddressHandler.READ, remoteBlock,
							unitId });
				} else {
					transactions.add(new String[] { localBlock,
							DataTransferAddressHandler.WRITE, remoteBlock,
							unitId });
				}
			} else if (!clientEthernetConnection.IsDoubleDirection()
					&& clientEthernetConnection.IsSingleDirection()) {

			}
		}
		// The slave flag comes from the end device only, and the last flag is passed as false.
		UnEditableConnectionConfigQueryPanel configurePanel = new UnEditableConnectionConfigQueryPanel(
				startDevice, endDevice, clientEthernetConnection,
				transactions, (endDevice instanceof SlaveDevice), false);

		SplittedDlg dialog = SplittedDlg.create(null, configurePanel, ControlPanel.OK_CANCEL_HELP);
		dialog.show();

	}
}
