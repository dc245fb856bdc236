/*
 * Opens a configuration dialog for the Ethernet connection line selected in a network drawing.
 * setfView must come first, then prepareAction, which stores the first FixedElbowConnectionNet in
 * the view's selection, then doIt, which opens the dialog and then clears that line, both panels
 * and the view. Editing resolves the interface figures at both line ends to their devices and
 * loads any Logo diagrams not yet linked. It then picks a Logo-to-Logo panel, a Logo-to-non-Logo
 * panel, or, for a line that is not editable, a read-only list of its data transfers.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.comp.DataTransferAddressHandler;
import DE.allevel.ad.logo.dialog.comp.Logo2LogoConnectionConfigurePanel;
import DE.allevel.ad.logo.dialog.comp.Logo2NonLogoConnectionConfigurePanel;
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

import java.util.List;
import java.util.Vector;

public class ConfigEthernetConnectionAction extends LogoAction {

    private static final long serialVersionUID = -8943275346679806777L;
    /**
     * Panel built by the latest Logo-to-Logo open; doIt drops it again.
     */
    private Logo2LogoConnectionConfigurePanel fLogo2LogoConConfigPanel;
    /**
     * Panel built by the latest Logo-to-non-Logo open; doIt drops it again.
     */
    private Logo2NonLogoConnectionConfigurePanel fLogo2NonLogoConConfigPanel;
    /**
     * Line chosen by prepareAction; openDataTransferInfo and getEthernetConnectionPair read it
     * directly instead of taking a parameter.
     */
    protected FixedElbowConnectionNet fConnectionFigureNet;
    /**
     * View whose selection prepareAction scans; it must be set before prepareAction, because that
     * method calls selection() on it.
     */
    private DrawingView fView;

    public DrawingView getfView() {
        return fView;
    }

    public void setfView(DrawingView fView) {
        this.fView = fView;
    }

    @Override
    public boolean prepareAction() {
        // Cleared first so a line from an earlier run cannot survive a selection that holds no
        // connection line; the method then returns false.
        fConnectionFigureNet = null;
        FixedElbowConnectionNet connectionFigure = null;
        Vector selectedFigures = fView.selection();
        for (int i = 0; i < selectedFigures.size(); i++) {
            // Only the first connection line in the selection counts; any other selected figures
            // are ignored.
            if (selectedFigures.elementAt(i) instanceof FixedElbowConnectionNet) {
                connectionFigure = (FixedElbowConnectionNet) selectedFigures.elementAt(i);
                break;
            }
        }
        if (connectionFigure != null) {
            fConnectionFigureNet = connectionFigure;
        }
        return (fConnectionFigureNet != null);
    }

    @Override
    public boolean doIt() {
        // All state is dropped afterwards, so the next run needs setfView and prepareAction again;
        // the result is true whichever dialog, if any, was shown.
        editEthernetConnection(fConnectionFigureNet);
        fConnectionFigureNet = null;
        fLogo2LogoConConfigPanel = null;
        fLogo2NonLogoConConfigPanel = null;
        fView = null;
        return true;
    }

    private void editEthernetConnection(FixedElbowConnectionNet connectionFigureNet) {
        // Both casts require each end of the line to be owned by a DeviceIfcFigure, whose
        // DeviceConnector yields the device.
        DeviceConnector startConnector = ((DeviceIfcFigure) connectionFigureNet.start().owner()).getDeviceConnector();
        DeviceConnector endConnector = ((DeviceIfcFigure) connectionFigureNet.end().owner()).getDeviceConnector();
        EthernetDevice startDevice = startConnector.getOwner();
        EthernetDevice endDevice = endConnector.getOwner();

        // loadDiagram(false) runs only while the diagram link is not yet initialed, so opening the
        // same line again does not reload it.
        if (startDevice instanceof LogoDevice && !((LogoDevice) startDevice).isDiagramLinkInitialed())
            ((LogoDevice) startDevice).loadDiagram(false);
        // Unlike the start end, an end device that is a SlaveDevice is never loaded here, even
        // when it is also a LogoDevice.
        if (endDevice instanceof LogoDevice && !(endDevice instanceof SlaveDevice) && !((LogoDevice) endDevice).isDiagramLinkInitialed())
            ((LogoDevice) endDevice).loadDiagram(false);

        if (connectionFigureNet.isEditable()) {
            // For mixed lines the Logo device and its connector always go first, so the panel sees
            // the same order whichever way the line was drawn. If no pairing matches, no dialog
            // opens.
            if (startDevice instanceof LogoDevice && endDevice instanceof LogoDevice)
                openLogo2LogoConfigPanel((LogoDevice) startDevice, (LogoDevice) endDevice, startConnector, endConnector);
            else if (startDevice instanceof LogoDevice && endDevice instanceof NonLogoDevice)
                openLogo2NonLogoConfigPanel((LogoDevice) startDevice, (NonLogoDevice) endDevice, startConnector, endConnector);
            else if (endDevice instanceof LogoDevice && startDevice instanceof NonLogoDevice)
                openLogo2NonLogoConfigPanel((LogoDevice) endDevice, (NonLogoDevice) startDevice, endConnector, startConnector);
        } else {
            // A line that cannot be edited only shows its configured read and write transfers.
            openDataTransferInfo();
        }

    }

    /**
     * A new panel is built on every call and kept in the field until doIt clears it.
     */
    private Logo2LogoConnectionConfigurePanel getLogo2LogoConConfigPanel(EthernetConnection connection, LogoDevice localDevice, LogoDevice remoteDevice) {
        fLogo2LogoConConfigPanel = new Logo2LogoConnectionConfigurePanel(connection, localDevice, remoteDevice);
        return fLogo2LogoConConfigPanel;

    }

    /**
     * Same pattern as the Logo-to-Logo getter: a fresh panel on every call, remembered until doIt.
     */
    private Logo2NonLogoConnectionConfigurePanel getLogo2NonLogoConConfigPanel(LogoDevice logoDevice, NonLogoDevice nonLogoDevice, EthernetConnection logoConnection,
            EthernetConnection nonLogoConnection, boolean isClient, boolean isDynamic) {
        fLogo2NonLogoConConfigPanel = new Logo2NonLogoConnectionConfigurePanel(logoDevice, nonLogoDevice, logoConnection, nonLogoConnection, isClient, isDynamic);
        return fLogo2NonLogoConConfigPanel;

    }

    /**
     * Looks the connection up by ID in the Logo device's own list. The indexOf call returns the
     * EthernetConnection itself, as its use as a return value shows.
     */
    private EthernetConnection getLogoDeviceEthernetConnection(LogoDevice logoDevice, int conId) {
        NetworkConfiguration networkConfiguration = logoDevice.getNetworkConfiguration();
        Vector<EthernetConnection> ethernetConnections = networkConfiguration.getEthernetConnections();
        return networkConfiguration.indexOf(ethernetConnections, conId);
    }

    /**
     * Searches the list in order. An entry matches only when its ID equals conId and its remote
     * device is this same LogoDevice object, so an entry with ID 3 that points at another Logo
     * still gives null.
     */
    private EthernetConnection getNonLogoDeviceEthernetConnection(NonLogoDevice nonLogoDevice, LogoDevice logoDevice, int conId) {
        NetworkConfiguration networkConfiguration = nonLogoDevice.getNetworkConfiguration();
        Vector<EthernetConnection> ethernetConnections = networkConfiguration.getEthernetConnections();
        for (EthernetConnection connection : ethernetConnections) {
            if (connection.getID() == conId && connection.getRemoteDevice() == logoDevice) {
                return connection;
            }
        }
        return null;
    }

    private void openLogo2NonLogoConfigPanel(LogoDevice logoDevice, NonLogoDevice nonLogoDevice, DeviceConnector logoDeviceConnector, DeviceConnector nonLogoDeviceConnector) {
        Logo2NonLogoConnectionConfigurePanel configurePanel = null;

        // For a normal connector, NetworkConnectionManager supplies the local and remote IDs for
        // this connector pair. The Logo-side entry must exist, since its isClient() decides the
        // client flag.
        if (logoDeviceConnector instanceof NormalConnector) {
            int conId = NetworkConnectionManager.getInstance().getLocalConnId(logoDeviceConnector, nonLogoDeviceConnector);
            EthernetConnection logoConnection = getLogoDeviceEthernetConnection(logoDevice, conId);
            conId = NetworkConnectionManager.getInstance().getRemoteConnId(logoDeviceConnector, nonLogoDeviceConnector);
            EthernetConnection nonLogoConnection = getNonLogoDeviceEthernetConnection(nonLogoDevice, logoDevice, conId);
            configurePanel = getLogo2NonLogoConConfigPanel(logoDevice, nonLogoDevice, logoConnection, nonLogoConnection, logoConnection.isClient(), false);
        } else {
            if (logoDeviceConnector instanceof DynamicConnector) {
                // dynamic connections between Logo! and other Non-Logo!
                // devices
                int conId = logoDevice.getDeviceConnectorIndex(logoDeviceConnector) + nonLogoDevice.getDeviceConnectorIndex(nonLogoDeviceConnector);
                // A dynamic connector has no manager entry, so the ID is the sum of the two
                // connector indices: Logo index 2 plus non-Logo index 0 gives ID 2. The Logo side
                // is then filled by createFakeConnection from the non-Logo entry, with client
                // false and dynamic true.
                EthernetConnection nonLogoConnection = getNonLogoDeviceEthernetConnection(nonLogoDevice, logoDevice, conId);
                EthernetConnection fakeLogoConnection = EthernetConnectionUtil.createFakeConnection(nonLogoConnection, nonLogoDevice);
                configurePanel = getLogo2NonLogoConConfigPanel(logoDevice, nonLogoDevice, fakeLogoConnection, nonLogoConnection, false, true);
            }
        }

        // The dialog has no parent component.
        SplittedDlg dialog = SplittedDlg.create(null, configurePanel, 11);
        dialog.setVisible(true);
    }

    private void openLogo2LogoConfigPanel(LogoDevice startDevice, LogoDevice endDevice, DeviceConnector startConnector, DeviceConnector endConnector) {
        Logo2LogoConnectionConfigurePanel configurePanel = null;

        // With a normal start connector the start device is the local side, and its connection ID
        // is that connector's index on the device.
        if (startConnector instanceof NormalConnector) {
            int startIndex = startDevice.getDeviceConnectorIndex(startConnector);
            EthernetConnection currentConnection = getLogoDeviceEthernetConnection(startDevice, startIndex);

            configurePanel = getLogo2LogoConConfigPanel(currentConnection, startDevice, endDevice);

        } else {
            // With a dynamic start connector the roles swap: the end device becomes local and is
            // searched by the end connector's index.
            if (startConnector instanceof DynamicConnector) {
                int conId = endDevice.getDeviceConnectorIndex(endConnector);
                EthernetConnection currentConnection = getLogoDeviceEthernetConnection(endDevice, conId);
                configurePanel = getLogo2LogoConConfigPanel(currentConnection, endDevice, startDevice);
            }
        }

        SplittedDlg dialog = SplittedDlg.create(null, configurePanel, 11);
        // Unlike the Logo-to-non-Logo dialog, this one sizes itself to the panel's preferred size.
        dialog.setConsiderPreferedSize(true);
        dialog.setVisible(true);
    }

    /**
     * Returns {client, server} for the stored line; either element stays null when no match is
     * found. The client is the start device's entry whose remote device is the end device.
     */
    private EthernetConnection[] getEthernetConnectionPair() {
        EthernetConnection clientEthernetConnection = null;
        EthernetConnection serverEthernetConnection = null;
        DeviceConnector startConnector = ((DeviceIfcFigure) fConnectionFigureNet.start().owner()).getDeviceConnector();
        DeviceConnector endConnector = ((DeviceIfcFigure) fConnectionFigureNet.end().owner()).getDeviceConnector();
        // The device figures are reached from each interface figure's constraint container, not
        // from the connectors.
        DeviceFigure startDeviceFigure = (DeviceFigure) fConnectionFigureNet.start().owner().getConstraint().getContainer().getFigure();
        DeviceFigure endDeviceFigure = (DeviceFigure) fConnectionFigureNet.end().owner().getConstraint().getContainer().getFigure();
        IEthernetDevice startDevice = startDeviceFigure.getEthernetDevice();
        IEthernetDevice endDevice = endDeviceFigure.getEthernetDevice();
        Vector<EthernetConnection> connections = startDevice.getNetworkConfiguration().getEthernetConnections();

        for (EthernetConnection connection : connections) {
            if (connection.getRemoteDevice() != endDevice)
                continue;
            // For a non-Logo or slave end, the first entry pointing at the end device is taken,
            // and the server is the end device's entry at index 0, which requires that list to be
            // non-empty.
            if (endDevice instanceof NonLogoDevice || endDevice instanceof SlaveDevice) {
                clientEthernetConnection = connection;
                serverEthernetConnection = (EthernetConnection) endDevice.getNetworkConfiguration().getEthernetConnections()
                        .elementAt(0);
                break;
            } else {
                // For a Logo end, the client's ID must equal the end connector's index. The server
                // is then the end device's entry that points back at the start device with the
                // start connector's index as its ID.
                if (connection.getID() == endDevice.getDeviceConnectorIndex(endConnector)) {
                    clientEthernetConnection = connection;
                    Vector<EthernetConnection> serverConnections = endDevice.getNetworkConfiguration().getEthernetConnections();

                    for (EthernetConnection serverConnection : serverConnections) {
                        if (serverConnection.getRemoteDevice() == startDevice
                                && serverConnection.getID() == startDevice.getDeviceConnectorIndex(startConnector)) {
                            serverEthernetConnection = serverConnection;
                            break;
                        }

                    }
                    break;
                }
            }

        }
        return new EthernetConnection[] { clientEthernetConnection, serverEthernetConnection };

    }

    /**
     * Builds rows of {local address, READ or WRITE, remote address} for the line's client
     * connection and shows them read-only.
     */
    private void openDataTransferInfo() {
        DeviceFigure startDeviceFigure = (DeviceFigure) fConnectionFigureNet.start().owner().getConstraint().getContainer().getFigure();
        DeviceFigure endDeviceFigure = (DeviceFigure) fConnectionFigureNet.end().owner().getConstraint().getContainer().getFigure();
        IEthernetDevice startDevice = startDeviceFigure.getEthernetDevice();
        IEthernetDevice endDevice = endDeviceFigure.getEthernetDevice();
        EthernetConnection clientEthernetConnection = fConnectionFigureNet.getClientConn();
        List<EthernetConnection.Transfer> readTransfers = clientEthernetConnection.getVMTransactions();
        // The client device is whichever end the connection's remote device is not. The cast
        // requires it to be a LogoDevice.
        LogoDevice clientDevice = (LogoDevice) (clientEthernetConnection.getRemoteDevice() == startDevice ? endDevice : startDevice);

        Vector<String[]> transactions = new Vector<String[]>(10);
        // Each transfer's NetworkParameter is looked up in the client device's wiring diagram by
        // connection ID and transfer id. Operate code 0 gives a READ row and any other code a
        // WRITE row.
        for (EthernetConnection.Transfer transfer : readTransfers) {

            NetworkParameter np = EthernetConnectionLineUtil.getNetworkParameter(clientDevice.getWiringDiagram(), clientEthernetConnection.getID(), transfer.id);
            // A transfer with no matching parameter adds no row.
            if (np != null) {
                String localBlock = EthernetConnectionLineUtil.getLocalAddress(np);
                String remoteBlock = EthernetConnectionLineUtil.getRemoteAddress(np);
                if (transfer.fOperateCode == 0) {
                    transactions.add(new String[] { localBlock, DataTransferAddressHandler.READ, remoteBlock });

                } else {
                    transactions.add(new String[] { localBlock, DataTransferAddressHandler.WRITE, remoteBlock });
                }

            } else {
                if (clientEthernetConnection.IsDoubleDirection()) {
                } else {
                    if (clientEthernetConnection.IsSingleDirection()) {
                    }
                }
            }
        }

        // The slave flag comes from the end device only; the last argument is fixed at false.
        UnEditableConnectionConfigQueryPanel configurePanel = new UnEditableConnectionConfigQueryPanel(startDevice, endDevice, clientEthernetConnection, transactions,
                endDevice instanceof SlaveDevice, false);

        SplittedDlg dialog = SplittedDlg.create(null, configurePanel, 11);

        dialog.setVisible(true);

    }
}
