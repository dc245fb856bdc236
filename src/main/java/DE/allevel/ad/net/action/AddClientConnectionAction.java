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
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.security.LoadNetworkDiagramUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.awt.Window;

import javax.swing.Action;

/**
 * An internal used action for add new client connection.
 * 
 */
public class AddClientConnectionAction extends UndoableAction {
    /**
     * the serial id
     */
    private static final long serialVersionUID = -501368693626092183L;

    /**
     * The LOGO! device the connection is added to.
     */
    protected LogoDevice fLogoDevice;

    /**
     * The free connection id.
     */
    protected int fFreeConnectionId;

    /**
     * The instance of the connector at connector table in DeviceTableModel
     * reflected from the LogoDevice.
     */
    protected DeviceConnector connector;

    /**
     * Built by prepareAction once the dialog is confirmed, then added by doIt; null before that
     * and after clone.
     */
    private EthernetConnection conn;

    // CONSTRUCTOR

    /**
     * Constructs an <code>AddClientConnectionAction</code>.
     */
    public AddClientConnectionAction() {
        // Subclass constructors run after this one and overwrite these values.
        putValue(Action.NAME, "CreateS7ClientConnection");
        putValue("textKey", "ethernetDevice.connection.S7");
        putValue(Action.SHORT_DESCRIPTION, Language.getString(
                "palette.project.device.addS7ClientCon",
                "Add S7 Client Connection"));
    }

    /**
     * Add new client connection.
     * 
     * @return True if adding new client connection successful
     */
    public boolean doIt() {
        // Requires a successful prepareAction, since conn is set only there. The event is fired
        // after the connection is added, so listeners see it in the configuration.
        IEthernetDevice device = (NetworkProject.getInstance())
                .findDeviceByID(fLogoDevice.getID());
        device.getNetworkConfiguration().addConnection(conn);
        DefaultNetworkEventManager
                .getInstance()
                .processNetworkEvent(
                        new EthernetConnectionEvent(device,
                                NetworkEventType.CONNECTION_ADD, conn));
        return true;
    }

    /**
     * Set the LOGO! device the connection is added to.
     * 
     * @param device
     *            The LOGO! device; ignored if null
     */
    public void setLogoDevice(LogoDevice device) {
        // A null argument keeps the previously set device.
        if (device == null) {
            return;
        }
        fLogoDevice = device;
    }

    /**
     * Set the instance of the connector at connector table in DeviceTableModel
     * reflected from the LogoDevice.
     * 
     * @param conn
     *            The instance of the connector
     */
    public void setDeviceConnector(DeviceConnector conn) {
        connector = conn;
    }

    /**
     * Checks run in order: diagram loaded, connector present, security warning accepted, then the
     * dialog. Any refusal returns false and leaves conn unchanged.
     */
    public boolean prepareAction() {
        if (!LoadNetworkDiagramUtil.loadDiagram(fLogoDevice)) {
            return false;
        }
        if (connector == null) {
            new LogoError(null,
                    "error.addClientConn",
                    "Insufficient resource to add server connection.").display();
            return false;
        }
        if (!SecurityConnectionUtil.showS7AndModbusWarning(fLogoDevice,
                isS7())) {
            return false;
        }

        if ((fLogoDevice == null) || (connector == null)) {
            return false;
        }
        if (connector == null) {
            new LogoError(null,
                    "error.addClientConn",
                    "Insufficient resource to add client connection.").display();
            return false;
        }
        // The connector index becomes the connection ID. It must be set before
        // createClientConnection, which reads fFreeConnectionId.
        fFreeConnectionId = connector.getIndex();
        Window window = (Application.getInstance())
                .getApplicationSurface().getWindow();
        // The NonProjectDevice stands for the remote end, of the subclass's type code, and holds
        // the mirrored server-side connection so the panel can edit both ends.
        NonProjectDevice terminalDevice = new NonProjectDevice(getRealTypeCode());
        EthernetConnection theClientConn = createClientConnection();
        // Set here so that subclass versions of createClientConnection need not do it.
        theClientConn.setClient(true);
        theClientConn.setRemoteConnectionID(fFreeConnectionId);
        EthernetConnection theServerSideConn = EthernetConnectionUtil
                .createFakeConnection(theClientConn, fLogoDevice);
        // add another new connection to the TerminalDevice
        terminalDevice.addConnection(theServerSideConn);
        AbstractLogo2NonLogoConnectionConfigurePanel connectionConfigurePanel = Logo2NonLogoConnectionConfigurePanelFactory
                .createConnectionConfigurePanel(false, fLogoDevice,
                        terminalDevice, theClientConn, theServerSideConn);

        SplittedDlg dialog = SplittedDlg.create(window,
                connectionConfigurePanel, ControlPanel.OK_CANCEL_HELP);

        dialog.show();

        // Only a result of 1 commits the connection.
        if (dialog.getControlPanel().getResult() == ControlPanel.OK) {
            // The remote IP is copied after the dialog because it is edited on the terminal device
            // there.
            theClientConn.setRemoteIP(terminalDevice.getIpAddress());
            theClientConn.setRemoteDevice(terminalDevice);
            conn = theClientConn;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Create a new client connection.
     * 
     * @return the object of a client connection.
     */
    protected EthernetConnection createClientConnection() {
        // The local TSAP comes from the device configuration for this ID. The remote TSAP starts
        // empty.
        EthernetConnection theClientConn = new EthernetConnection(
                fFreeConnectionId, 0);
        IEthernetDevice device = (NetworkProject.getInstance())
                .findDeviceByID(fLogoDevice.getID());
        theClientConn.setLocalTsap(device.getNetworkConfiguration().getTsap(
                fFreeConnectionId));
        theClientConn.setRemoteTsap("");
        return theClientConn;
    }

    /**
     * Get real type code for S7 TerminalDevice as client.
     * 
     * @return real type code for S7 TCP type.
     */
    protected int getRealTypeCode() {
        return IEthernetDevice.TYPE_CODE_S7;
    }

    /**
     * Undo the add client connection action.
     */
    public void undoIt() {
        // The disconnect event is fired before deletion, while the connection can still be found
        // by its ID.
        IEthernetDevice device = (NetworkProject.getInstance())
                .findDeviceByID(fLogoDevice.getID());
        EthernetConnection conn = device.getNetworkConfiguration()
                .getConnectionById(fFreeConnectionId);
        DefaultNetworkEventManager.getInstance().processNetworkEvent(
                new EthernetConnectionEvent(device,
                        NetworkEventType.CONNECTION_DISCONNECT, conn));
        device.getNetworkConfiguration().deleteConnection("", conn.getID());
    }

    /**
     * Make another copy of this action; the copy keeps the state while this
     * action is reset.
     * 
     * @return a cloned action.
     */
    public UndoableAction clone() {
        // The copy keeps the prepared state for undo; this instance is reset for reuse.
        UndoableAction action = super.clone();
        fLogoDevice = null;
        connector = null;
        conn = null;
        return action;
    }

    /**
     * Selects the S7 variant of the security warning.
     */
    public boolean isS7() {
        return true;
    }

}
