/*
 * Lets the user add a client Ethernet connection to a Logo device through a dialog, as an action
 * that can be undone. Callers set the device and the connector first. prepareAction then builds
 * the client connection and a non-project terminal device that holds a paired counterpart
 * connection, shows the configuration dialog and, if it is confirmed, keeps the client connection
 * in conn. doIt adds conn to the device's network configuration and fires an add event. undoIt
 * finds the connection by the same id, fires a disconnect event and removes it.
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
 * Add client connection on Logo device.
 */
public class AddClientConnectionAction extends UndoableAction {

    private static final long serialVersionUID = -501368693626092183L;

    /**
     * doIt and undoIt use only this device's ID, to look up the device instance held by the
     * network project, so changes land on that instance.
     */
    private LogoDevice fLogoDevice;
    /**
     * Taken from the connector index in prepareAction; it serves as the connection id, the remote
     * connection id, the key for the local TSAP and the lookup key in undoIt.
     */
    private int fFreeConnectionId;

    private DeviceConnector connector;
    /**
     * Assigned only when the dialog is confirmed, so doIt depends on a prior successful
     * prepareAction.
     */
    private EthernetConnection conn;

    public AddClientConnectionAction() {
        //  Commands for connection operation
        putValue("Name", "CreateClientConnection");
        putValue("textKey", "palette.project.device.addClientCon");
        putValue("ShortDescription", Language.getString(
                "palette.project.device.addClientCon",
                "Add Client Connection"));
    }

    public boolean doIt() {
        // The connection is added before the event is fired, so listeners already find it in the
        // device's configuration.
        IEthernetDevice device = NetworkProject.getInstance().findDeviceByID(fLogoDevice.getID());
        device.getNetworkConfiguration().addConnection(conn);
        DefaultNetworkEventManager.getInstance().processNetworkEvent(new EthernetConnectionEvent(device, NetworkEventType.CONNECTION_ADD, conn));
        return true;
    }

    public void setLogoDevice(LogoDevice device) {
        // A null device is ignored and any earlier device stays set.
        if (device == null) {
            return;
        }
        fLogoDevice = device;
        // The device's diagram is loaded on demand here, so later steps can work with its diagram
        // link.
        if (!fLogoDevice.isDiagramLinkInitialed()) {
            fLogoDevice.loadDiagram(true);
        }
    }

    public void setDeviceConnector(DeviceConnector conn) {
        this.connector = conn;
    }

    public boolean prepareAction() {
        // Fails when either setter has not been called with a value.
        if (fLogoDevice == null || connector == null) {
            return false;
        }
        // find an id for this client connection with active network project
        if (connector != null) {
            fFreeConnectionId = connector.getIndex();
            Window window = Application.getInstance().getActiveApplicationSurface().getWindow();
            NonProjectDevice terminalDevice = new NonProjectDevice();

            //create a connection
            EthernetConnection clientConn = new EthernetConnection(fFreeConnectionId);
            clientConn.setClient(true);
            // The local TSAP is derived from the connection id by the connection manager.
            clientConn.setLocalTsap(NetworkConnectionManager.getInstance().getTsap(fFreeConnectionId));
            clientConn.setRemoteConnectionID(fFreeConnectionId);
            // The remote TSAP starts empty; whatever it holds after the dialog becomes part of the
            // remote id built below.
            clientConn.setRemoteTsap("");

            // The counterpart is built from the client connection and added to the terminal
            // device, so the panel can edit both ends of the link.
            EthernetConnection serverConn = EthernetConnectionUtil.createFakeConnection(clientConn, fLogoDevice);
            terminalDevice.addConnection(serverConn);
            Logo2NonLogoConnectionConfigurePanel panel = new Logo2NonLogoConnectionConfigurePanel(
                    fLogoDevice, terminalDevice, clientConn, serverConn, clientConn.isClient(), false);

            SplittedDlg dialog = SplittedDlg.create(window, panel, 11);

            dialog.show();

            // Only a result of 1 goes on; any other result returns false and leaves conn
            // unchanged.
            if (dialog.getControlPanel().getResult() == 1) {
                clientConn.setRemoteIP(terminalDevice.getIpAddress());

                // connect remote device with client connection
                // if server is not in same project, a server ip must be set for client connection.
                //create remote id with server information
                String id = fLogoDevice.getID()
                        + "+" + terminalDevice.getIpAddress()
                        + "+" + fLogoDevice.getTypeCode()
                        + "+" + clientConn.getRemoteTsap()
                        + "+" + clientConn.getLocalTsap();
                terminalDevice.setID(id);
                clientConn.setRemoteDevice(terminalDevice);
                conn = clientConn;
            } else {
                return false;
            }
        } else {
            new LogoError(null, "error.addClientConn",
                    "Insufficient resource to add client connection.").display();
            return false;
        }
        return true;
    }

    public void undoIt() {
        IEthernetDevice device = NetworkProject.getInstance().findDeviceByID(fLogoDevice.getID());
        // The local conn shadows the field and is looked up by id again rather than taken from the
        // field.
        EthernetConnection conn = device.getNetworkConfiguration().getConnectionById(fFreeConnectionId);
        // The disconnect event is fired while the connection is still in the list; it is removed
        // only afterwards.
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
