/*
 * Keeps the network drawing in step with the connection model. As a listener for connection pairs,
 * it turns each added pair into either an out-of-project device entry or a connection line between
 * two device interface figures. Each removed pair becomes the matching deletion. The path depends
 * first on whether either end is a NonProjectDevice. For pairs between two project devices, the
 * line colour depends on whether the client connection was created by the user. Every drawing step
 * fetches the current view through the NetworkProject singleton, so the net editor and its view
 * must exist before events arrive.
 */
package DE.allevel.ad.net.handler;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.EthernetConnectionPairEvent;
import DE.allevel.ad.logo.model.IEthernetConnectionPairListener;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceIfcFigure;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.FixedElbowConnectionNet;
import DE.allevel.ad.net.LogoComfortNet;
import DE.allevel.ad.net.LogoDrawingNet;
import DE.allevel.ad.net.LogoDrawingViewNet;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.NonProjectDeviceConnector;
import DE.allevel.ad.net.NonProjectDeviceFigure;
import DE.allevel.ad.net.action.InsertConnectionNetAction;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.util.EthernetConnectionLineUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

public class ConnectionLineHandler implements IEthernetConnectionPairListener {
    public ConnectionLineHandler() {
    }

    /**
     * The NonProjectDevice may be on either end. The arguments are swapped so
     * addOutOfProjectDeviceFigure always receives the LogoDevice first, with that device's own
     * connection ID as the local one. The other end of such a pair must be a LogoDevice, as the
     * casts require.
     */
    public void connectionPairAdded(EthernetConnectionPairEvent e) {
        EthernetConnection clientConn = e.getClientConnection();
        EthernetConnection serverConn = e.getServerConnection();
        IEthernetDevice clientDevice = e.getClientDevice();
        IEthernetDevice serverDevice = e.getServerDevice();

        if (serverDevice instanceof NonProjectDevice) {
            addOutOfProjectDeviceFigure(
                (LogoDevice) clientDevice, (NonProjectDevice) serverDevice,
                clientConn.getID(), serverConn.getID());
        } else if (clientDevice instanceof NonProjectDevice) {
            addOutOfProjectDeviceFigure(
                (LogoDevice) serverDevice, (NonProjectDevice) clientDevice,
                serverConn.getID(), clientConn.getID());
        } else if (clientConn.isNotCreateByUser()) {
            // Only the client connection's flag is consulted. System-created pairs are drawn with
            // the read-only colour and user-created ones with the default colour, via drawLine's
            // editable flag.
            drawLineForSystemCreateConnection(clientDevice, serverDevice,
                clientConn.getID(), serverConn.getID());
        } else {
            drawLineForUserCreateConnection(clientDevice, serverDevice,
                clientConn.getID(), serverConn.getID());
        }
    }

    /**
     * Mirrors connectionPairAdded. A pair with a NonProjectDevice end removes that device's
     * figure; any other pair removes the line between the two interface figures, whoever created
     * it.
     */
    public void connectionPairRemoved(EthernetConnectionPairEvent e) {
        EthernetConnection clientConn = e.getClientConnection();
        EthernetConnection serverConn = e.getServerConnection();
        IEthernetDevice clientDevice = e.getClientDevice();
        IEthernetDevice serverDevice = e.getServerDevice();

        if (serverDevice instanceof NonProjectDevice) {
            deleteOutOfProjectDeviceFigure((LogoDevice) clientDevice,
                (NonProjectDevice) serverDevice);
        } else if (clientDevice instanceof NonProjectDevice) {
            deleteOutOfProjectDeviceFigure((LogoDevice) serverDevice,
                (NonProjectDevice) clientDevice);
        } else {
            deleteLine(clientDevice, serverDevice,
                clientConn.getID(), serverConn.getID());
        }
    }

    /**
     * Deletes each NonProjectDeviceFigure bound to this exact device instance, compared by
     * identity. This happens only when the wiring diagram's canRemoveOutOfPojectDevcice agrees;
     * otherwise nothing changes.
     */
    private void deleteOutOfProjectDeviceFigure(LogoDevice logoDevice,
                                                NonProjectDevice device) {
        LogoDrawingViewNet view = (LogoDrawingViewNet) NetworkProject.getInstance()
            .getNetEditor().getView();
        LogoDrawingNet drawing = view.drawing();
        if (drawing.getWiringDiagramNet().canRemoveOutOfPojectDevcice(device)) {
            FigureEnumeration enumeration = drawing.figures();
            while (enumeration.hasMoreElements()) {
                Figure figure = enumeration.nextFigure();
                if (figure instanceof NonProjectDeviceFigure) {
                    if (((NonProjectDeviceFigure) figure).getEthernetDevice() == device) {
                        // The figure is deleted through its constraint rather than removed from
                        // the drawing directly. checkDamage repaints after each removal.
                        figure.getConstraint().doDelete();
                        drawing.checkDamage();
                    }
                }
            }
        }
    }

    /**
     * Public entry for lines created by the system. They are drawn non-editable, so they get
     * READ_ONLY_COLOR.
     */
    public void drawLineForSystemCreateConnection(IEthernetDevice from,
                                                  IEthernetDevice to,
                                                  int fromConnectionId,
                                                  int toConnectionId) {
        drawLine(from, to, fromConnectionId, toConnectionId, false, false);
    }

    private void drawLineForUserCreateConnection(IEthernetDevice from,
                                                 IEthernetDevice to,
                                                 int fromConnectionId,
                                                 int toConnectionId) {
        drawLine(from, to, fromConnectionId, toConnectionId, true, false);
    }

    /**
     * Draws one line between the interface figures that hold the given connection IDs. A new line
     * is made when the two device connectors are not yet connected. It is also made whenever one
     * side is a DynamicConnector and the other a NonProjectDeviceConnector, so such pairs may get
     * several lines.
     */
    public void drawLine(IEthernetDevice from, IEthernetDevice to,
                         int fromConnectionId, int toConnectionId,
                         boolean editable, boolean isDynamic) {
        LogoDrawingViewNet view = (LogoDrawingViewNet) NetworkProject.getInstance()
            .getNetEditor().getView();
        LogoDrawingNet drawing = view.drawing();
        DeviceIfcFigure fromIfcFigure = EthernetConnectionUtil.getDeiveIfcFigureBaseOnConnectionId(from,
            fromConnectionId);
        DeviceIfcFigure toIfcFigure = EthernetConnectionUtil.getDeiveIfcFigureBaseOnConnectionId(to,
            toConnectionId);
        DeviceConnector fromDeviceConnector = fromIfcFigure.getDeviceConnector();
        DeviceConnector toDeviceConnector = toIfcFigure.getDeviceConnector();

        if ((fromDeviceConnector instanceof DynamicConnector &&
             toDeviceConnector instanceof NonProjectDeviceConnector)
            || (toDeviceConnector instanceof DynamicConnector &&
                fromDeviceConnector instanceof NonProjectDeviceConnector)
            || !fromDeviceConnector.isConnected(toDeviceConnector)) {
            FixedElbowConnectionNet connectionFigure = new FixedElbowConnectionNet();
            // The flags mark which connector starts the line. The from side always becomes the
            // start and the to side the end.
            fromDeviceConnector.setStartConnectorFlag(true);
            toDeviceConnector.setStartConnectorFlag(false);
            connectionFigure.connectStart(fromIfcFigure.getConnector());
            connectionFigure.connectEnd(toIfcFigure.getConnector());

            // The line keeps both model connections. The client one is looked up from the from
            // device toward to with fromConnectionId, and the server one from to toward from with
            // toConnectionId.
            connectionFigure.setClientConn(NetworkConnectionManager.getInstance()
                .getConnectionById(from, to, fromConnectionId));
            connectionFigure.setServerConn(NetworkConnectionManager.getInstance()
                .getConnectionById(to, from, toConnectionId));

            // editable true gives DEFAULT_COLOR and false gives READ_ONLY_COLOR.
            connectionFigure.setFrameColor(editable ?
                                               FixedElbowConnectionNet.DEFAULT_COLOR
                                               : FixedElbowConnectionNet.READ_ONLY_COLOR);

            ActionManager manager = ((LogoComfortNet) view.editor())
                .getActionManager();
            // The insert action is fetched from the action factory by its class name and given the
            // figure before it is invoked, so insertion runs through the action manager.
            // optimizeConnection then routes the line already in the drawing, and checkDamage
            // repaints it.
            InsertConnectionNetAction insertAction = (InsertConnectionNetAction)
                manager.getActionFactory().getAction("DE.allevel.ad.net.action.InsertConnectionNetAction");
            insertAction.setConnectionFigure(connectionFigure);
            manager.invokeAction(insertAction);
            EthernetConnectionLineUtil.optimizeConnection(connectionFigure, drawing);
            drawing.checkDamage();
        }
    }

    /**
     * Registers the remote non-project device with the project under the local connection ID. When
     * the local connection exists, is a client and carries exactly one transfer, the model is
     * otherwise left as is. In every other case, including a null lookup, the local device's
     * connection with localConId is also pointed at remoteDevice.
     */
    public void addOutOfProjectDeviceFigure(LogoDevice localDevice,
                                            NonProjectDevice remoteDevice,
                                            int localConId, int remoteConId) {
        EthernetConnection localConnection = NetworkConnectionManager.getInstance()
            .getConnectionById(localDevice, remoteDevice, localConId);
        if (localConnection != null &&
            localConnection.isClient() &&
            localConnection.isTransferOnlyOne()) {
            NetworkProject.getInstance().addNewOutOfProjectDevice(
                localDevice, localConId, remoteDevice);
        } else {
            NetworkProject.getInstance().addNewOutOfProjectDevice(
                localDevice, localConId, remoteDevice);
            // This lookup goes through the local device's own network configuration, not through
            // NetworkConnectionManager.
            localDevice.getNetworkConfiguration().getConnectionById(localConId)
                .setRemoteDevice(remoteDevice);
        }

    }

    /**
     * Finds the first FixedElbowConnectionNet whose ends are the interface connectors for the
     * given IDs, in either direction, and deletes it through its constraint. The break removes at
     * most one line per call, and nothing happens when no line matches. The view is repainted in
     * every case.
     */
    public void deleteLine(IEthernetDevice from, IEthernetDevice to,
                           int fromConnectionId, int toConnectionId) {
        LogoDrawingViewNet view = (LogoDrawingViewNet) NetworkProject.getInstance()
            .getNetEditor().getView();
        LogoDrawingNet drawing = view.drawing();
        DeviceIfcFigure fromIfcFigure = EthernetConnectionUtil.getDeiveIfcFigureBaseOnConnectionId(from,
            fromConnectionId);
        DeviceIfcFigure toIfcFigure = EthernetConnectionUtil.getDeiveIfcFigureBaseOnConnectionId(to,
            toConnectionId);
        Connector startConnector = fromIfcFigure.getConnector();
        Connector endConnector = toIfcFigure.getConnector();
        FigureEnumeration enumeration = drawing.figures();
        while (enumeration.hasMoreElements()) {
            Figure figure = enumeration.nextFigure();
            if (!(figure instanceof FixedElbowConnectionNet)) {
                continue;
            }
            Connector fixedElbowStart = ((FixedElbowConnectionNet) figure).start();
            Connector fixedElbowEnd = ((FixedElbowConnectionNet) figure).end();
            if ( (fixedElbowStart == startConnector && fixedElbowEnd == endConnector)
                || (fixedElbowStart == endConnector && fixedElbowEnd == startConnector)) {
                ((FixedElbowConnectionNet) figure).getConstraint().doDelete();
                break;
            }
        }
        view.checkDamage();
    }
}
