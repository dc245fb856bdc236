/*
 * Opens the configuration dialog for the Ethernet connection line selected in a network drawing.
 * prepareAction picks the first FixedElbowConnectionNet in the view's selection and stores it, and
 * doIt then works on that stored figure, so prepareAction must run first. The figure's two end
 * connectors lead to the two devices, and the device types and connector kinds decide which dialog
 * opens: an editable LOGO-to-LOGO panel, an editable LOGO-to-non-LOGO panel, or a read-only list
 * of data transfers. doIt clears the view, the figure and the panel fields afterwards, so setfView
 * must be called again before the next prepareAction.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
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
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ConfigEthernetConnectionAction extends LogoAction {
	private static final long serialVersionUID = -8943275346679806777L;
	
	/**
	 * Holds the panel built by the latest LOGO-to-LOGO dialog; doIt resets it to null.
	 */
	private Logo2LogoConnectionConfigurePanel fLogo2LogoConConfigPanel;
	private AbstractLogo2NonLogoConnectionConfigurePanel fLogo2NonLogoConConfigPanel;
	
	/**
	 * Source of the selection read in prepareAction; doIt sets it to null, so prepareAction throws
	 * a NullPointerException unless setfView is called again first.
	 */
	private DrawingView	fView;

	public DrawingView getfView() {
		return fView;
	}
	
	public void setfView(DrawingView fView) {
		this.fView = fView;
	}

	protected FixedElbowConnectionNet fConnectionFigureNet; // store the selected figure by focus change
	
	/**
	 * Keeps only the first connection figure in selection order and ignores any others; returns
	 * false when none is selected, leaving the stored figure null.
	 */
	@Override
	public boolean prepareAction() {
		fConnectionFigureNet=null;
		FixedElbowConnectionNet connectionFigure = null;
		Vector selectedFigures = fView.selection();
		
		Object figure = null;
		for (int i = 0; i < selectedFigures.size(); i++) {
			figure = selectedFigures.elementAt(i);
			if(figure instanceof FixedElbowConnectionNet){
				connectionFigure = (FixedElbowConnectionNet)figure;
				break;
			}
		}
		
		if (connectionFigure != null) {
			fConnectionFigureNet = connectionFigure;
		}
		return fConnectionFigureNet != null;
	}

	/**
	 * Always returns true, whichever dialog opened and even when none did.
	 */
	@Override
	public boolean doIt() {
		editEthernetConnection(fConnectionFigureNet);		
		//recycling
		fConnectionFigureNet=null;
		fLogo2LogoConConfigPanel = null;
		fLogo2NonLogoConConfigPanel = null;
		fView = null;  
		return true;
	}
	
	/**
	 * Both ends of the line are cast to DeviceIfcFigure, so a connection whose end owners are of
	 * another figure type fails here with a ClassCastException.
	 */
	private void editEthernetConnection(FixedElbowConnectionNet connectionFigureNet) {
		DeviceConnector startConnector = ((DeviceIfcFigure)connectionFigureNet.start().owner()).getDeviceConnector();
		DeviceConnector endConnector = ((DeviceIfcFigure)connectionFigureNet.end().owner()).getDeviceConnector();
		
		EthernetDevice startDevice = startConnector.getOwner();
		EthernetDevice endDevice = endConnector.getOwner();
		
		// A LOGO device's diagram is loaded when it is not set yet; the end device is skipped when
		// it is a SlaveDevice. This may be needed because the panels and openDataTransferInfo read
		// this device data.
		if (startDevice instanceof LogoDevice) {
			if (!((LogoDevice)startDevice).isDrawingSet()) {
				((LogoDevice)startDevice).loadDiagram(false);
			}
		}	
		if (endDevice instanceof LogoDevice && !(endDevice instanceof SlaveDevice)) 	{
			if (!((LogoDevice)endDevice).isDrawingSet()) {
				((LogoDevice)endDevice).loadDiagram(false);
			}
		}
		
		
		// Uneditable connections open the read-only transfer view instead. When the line is
		// editable but neither end is a LOGO device, no dialog opens.
		if (connectionFigureNet.isEditable()) {
			if (startDevice instanceof LogoDevice && endDevice instanceof LogoDevice) {
				openLogo2LogoConfigPanel((LogoDevice)startDevice, (LogoDevice)endDevice, startConnector, endConnector);
			} else if (startDevice instanceof LogoDevice && endDevice instanceof NonLogoDevice) {
				openLogo2NonLogoConfigPanel((LogoDevice)startDevice, (NonLogoDevice)endDevice, startConnector, endConnector);
			} else if (endDevice instanceof LogoDevice && startDevice instanceof NonLogoDevice)	{
				openLogo2NonLogoConfigPanel((LogoDevice)endDevice, (NonLogoDevice)startDevice, endConnector, startConnector);
			}
		} else {
			openDataTransferInfo();
		}
	}
	
	private Logo2LogoConnectionConfigurePanel getLogo2LogoConConfigPanel(EthernetConnection connection, LogoDevice localDevice, LogoDevice remoteDevice) {
		fLogo2LogoConConfigPanel = new Logo2LogoConnectionConfigurePanel(connection, localDevice, remoteDevice);
		return fLogo2LogoConConfigPanel;
	}
	
	private AbstractLogo2NonLogoConnectionConfigurePanel getLogo2NonLogoConConfigPanel(LogoDevice logoDevice, NonLogoDevice nonLogoDevice, EthernetConnection logoConnection, EthernetConnection nonLogoConnection, boolean isDynamic) {
		fLogo2NonLogoConConfigPanel = Logo2NonLogoConnectionConfigurePanelFactory.createConnectionConfigurePanel(isDynamic, logoDevice, nonLogoDevice, logoConnection, nonLogoConnection);
		return fLogo2NonLogoConConfigPanel;
	}
	
	/**
	 * The connection is looked up through NetworkConfiguration.indexOf, with conId as the key.
	 */
	private EthernetConnection getLogoDeviceEthernetConnection(LogoDevice logoDevice, int conId) {
		NetworkConfiguration networkConfiguration = logoDevice.getNetworkConfiguration();
		Vector<EthernetConnection> ethernetConnections = networkConfiguration.getEthernetConnections();
		return networkConfiguration.indexOf(ethernetConnections, conId);
	}
	
	/**
	 * A match needs both the ID and the same remote LOGO device instance (reference comparison);
	 * the method returns null when there is none.
	 */
	private EthernetConnection getNonLogoDeviceEthernetConnection(NonLogoDevice nonLogoDevice, LogoDevice logoDevice, int conId) {
		NetworkConfiguration networkConfiguration = nonLogoDevice.getNetworkConfiguration();
		Vector<EthernetConnection> ethernetConnections = networkConfiguration.getEthernetConnections();
		for (EthernetConnection connection:ethernetConnections) {
			if (connection.getID() == conId && connection.getRemoteDevice() == logoDevice) {
				return connection;
			}
		}
		return null;
	}
	
	/**
	 * Ignores connection IDs and returns the first connection whose remote is this LOGO device, or
	 * null.
	 */
	private EthernetConnection getNonLogoDeviceDynamicEthernetConnection(NonLogoDevice nonLogoDevice, LogoDevice logoDevice) {
		NetworkConfiguration networkConfiguration = nonLogoDevice.getNetworkConfiguration();
		Vector<EthernetConnection> ethernetConnections = networkConfiguration.getEthernetConnections();
		for (EthernetConnection connection:ethernetConnections) {
			if (connection.getRemoteDevice() == logoDevice) {
				return connection;
			}
		}
		return null;
	}
	
	private void openLogo2NonLogoConfigPanel(LogoDevice logoDevice, NonLogoDevice nonLogoDevice, DeviceConnector logoDeviceConnector, DeviceConnector nonLogoDeviceConnector) {		
		AbstractLogo2NonLogoConnectionConfigurePanel configurePanel = null;
		int conId;
		// A NormalConnector on the LOGO side has fixed IDs, so the connection manager gives the
		// local ID for the LOGO device and the remote ID for the non-LOGO device, and each side's
		// connection is looked up separately.
		if (logoDeviceConnector instanceof NormalConnector) {
			conId = NetworkConnectionManager.getInstance().getLocalConnId(logoDeviceConnector, nonLogoDeviceConnector);			
			EthernetConnection logoConnection = getLogoDeviceEthernetConnection(logoDevice, conId);
			conId = NetworkConnectionManager.getInstance().getRemoteConnId(logoDeviceConnector, nonLogoDeviceConnector);
			EthernetConnection nonLogoConnection = getNonLogoDeviceEthernetConnection(nonLogoDevice, logoDevice, conId);			
			configurePanel = getLogo2NonLogoConConfigPanel(logoDevice, nonLogoDevice, logoConnection, nonLogoConnection, false);
		} else if (logoDeviceConnector instanceof DynamicConnector) {
			EthernetConnection nonLogoConnection = getNonLogoDeviceDynamicEthernetConnection(nonLogoDevice, logoDevice);			
			EthernetConnection fakeLogoConnection = EthernetConnectionUtil.createFakeConnection(nonLogoConnection, nonLogoDevice);
			configurePanel = getLogo2NonLogoConConfigPanel(logoDevice, nonLogoDevice, fakeLogoConnection, nonLogoConnection, true);
		}
		
		SplittedDlg dialog = SplittedDlg.create(null, configurePanel, 11);
		dialog.setVisible(true);
	}
	
	/**
	 * Only the connector kind of the start end decides which device counts as local.
	 */
	private void openLogo2LogoConfigPanel(LogoDevice startDevice, LogoDevice endDevice, DeviceConnector startConnector, DeviceConnector endConnector) {
		Logo2LogoConnectionConfigurePanel configurePanel = null;
		EthernetConnection currentConnection;
		
		// With a normal start connector, the start device's connector index serves as the
		// connection ID, and the start device is local.
		if (startConnector instanceof NormalConnector) {
			int startIndex = startDevice.getDeviceConnectorIndex(startConnector);
			currentConnection = getLogoDeviceEthernetConnection(startDevice, startIndex);
			configurePanel = getLogo2LogoConConfigPanel(currentConnection, startDevice, endDevice);
		} else if (startConnector instanceof DynamicConnector) {
			int conId = endDevice.getDeviceConnectorIndex(endConnector);
			currentConnection = getLogoDeviceEthernetConnection(endDevice, conId);
			configurePanel = getLogo2LogoConConfigPanel(currentConnection, endDevice, startDevice);
		}
		
		SplittedDlg dialog = SplittedDlg.create(null, configurePanel, 11);
		dialog.setConsiderPreferedSize(true);
		
		dialog.setVisible(true);
	}

	/**
	 * Returns {client, server}, and either may be null when no connection matches. It matches the
	 * start device's connections by remote device first. For a non-LOGO or slave end device, the
	 * server is simply the end device's first connection, which throws when that list is empty.
	 * For other end devices, the client ID must also equal the end connector's index, and the
	 * server must point back at the start device with the start connector's index.
	 */
	private EthernetConnection [] getEthernetConnectionPair() {
		EthernetConnection clientEthernetConnection = null;
		EthernetConnection serverEthernetConnection = null;
		DeviceConnector startConnector = ((DeviceIfcFigure)fConnectionFigureNet.start().owner()).getDeviceConnector();
		DeviceConnector endConnector = ((DeviceIfcFigure)fConnectionFigureNet.end().owner()).getDeviceConnector();
		DeviceFigure startDeviceFigure = (DeviceFigure)fConnectionFigureNet.start().owner().getConstraint().getContainer().getFigure();
		DeviceFigure endDeviceFigure = (DeviceFigure)fConnectionFigureNet.end().owner().getConstraint().getContainer().getFigure();
		IEthernetDevice startDevice = startDeviceFigure.getEthernetDevice();
		IEthernetDevice endDevice = endDeviceFigure.getEthernetDevice();
		Vector<EthernetConnection> connections = startDevice.getNetworkConfiguration().getEthernetConnections();
		for (EthernetConnection connection:connections) {
			if (connection.getRemoteDevice() == endDevice) { // JUST check the devices here.
				if (endDevice instanceof NonLogoDevice || endDevice instanceof SlaveDevice) {
					clientEthernetConnection = connection;
					serverEthernetConnection = (EthernetConnection)endDevice.getNetworkConfiguration().getEthernetConnections().elementAt(0);
					break;
				} else {
					if ((connection.getID() == endDevice.getDeviceConnectorIndex(endConnector))) { //Connector Id is assured here.
						clientEthernetConnection = connection;
						Vector<EthernetConnection> serverConnections = endDevice.getNetworkConfiguration().getEthernetConnections();
						for (EthernetConnection serverConnection:serverConnections) {
							if (serverConnection.getRemoteDevice() == startDevice && (serverConnection.getID() == startDevice.getDeviceConnectorIndex(startConnector)) ) {
								serverEthernetConnection = serverConnection;
								break;
							}
						}
						break;
					}
				}
			}
		}
		return new EthernetConnection [] {clientEthernetConnection, serverEthernetConnection};
	}
	
	/**
	 * Lists the client connection's transfers as rows of local address, direction, remote address
	 * and remote unit ID, then shows them in a read-only panel.
	 */
	private void openDataTransferInfo() {
		DeviceFigure startDeviceFigure = (DeviceFigure)fConnectionFigureNet.start().owner().getConstraint().getContainer().getFigure();
		DeviceFigure endDeviceFigure = (DeviceFigure)fConnectionFigureNet.end().owner().getConstraint().getContainer().getFigure();
		IEthernetDevice startDevice = startDeviceFigure.getEthernetDevice();
		IEthernetDevice endDevice = endDeviceFigure.getEthernetDevice();
		
		EthernetConnection clientEthernetConnection = fConnectionFigureNet.getClientConn();
		List<EthernetConnection.Transfer> trans = clientEthernetConnection.getVMTransactions();
		
		// The client connection names the other device as its remote, so the client is whichever
		// device that remote is not.
		LogoDevice clientDevice = (LogoDevice)(clientEthernetConnection.getRemoteDevice() == startDevice ? endDevice : startDevice); 
		Vector<String[]> transactions = new Vector<String[]>(10);
		NetworkParameter np;
		String localBlock;
		String remoteBlock;
		String unitId;
		for (Iterator<EthernetConnection.Transfer> it = trans.iterator(); it.hasNext();) {
			EthernetConnection.Transfer transfer = it.next();
			// Addresses come from the client device's wiring diagram; a transfer with no matching
			// network parameter adds no row.
			np = NetworkBlockUtil.getNetworkParameter(clientDevice.getWiringDiagram(),clientEthernetConnection, transfer);
			if (np != null) {
				localBlock = NetworkBlockUtil.getLocalAddress(np);
				remoteBlock = NetworkBlockUtil.getRemoteAddress(np);
				unitId = String.valueOf(transfer.remoteUnitId);
				// An operate code of 0 marks a read; any other value marks a write. For example, a
				// transfer with code 1 and remoteUnitId 3 becomes {local, WRITE, remote, "3"}.
				if (transfer.fOperateCode == 0){
					transactions.add(new String[]{localBlock, DataTransferAddressHandler.READ, remoteBlock, unitId});
				} else {
					transactions.add(new String[]{localBlock, DataTransferAddressHandler.WRITE, remoteBlock, unitId});
				}
			} else {
				if (clientEthernetConnection.IsDoubleDirection()) {
					
				} else if (clientEthernetConnection.IsSingleDirection()){
					
				}
			}
		}
		
		// The slave flag is taken from the end device only; the last argument is always false
		// here.
		UnEditableConnectionConfigQueryPanel configurePanel = new UnEditableConnectionConfigQueryPanel(startDevice, endDevice, clientEthernetConnection, transactions, (endDevice instanceof SlaveDevice), false);
		SplittedDlg dialog = SplittedDlg.create(null, configurePanel, 11);
		dialog.setVisible(true);
	}
}
