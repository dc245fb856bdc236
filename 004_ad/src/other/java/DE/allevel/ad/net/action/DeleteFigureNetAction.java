/*
 * Undoable action that deletes one figure from the network drawing, together with the Ethernet
 * connections attached to it. The figure can be a device figure, a non-project device figure or a
 * connection line, and it comes from the FigureConstraint given to setConstraint. prepareAction
 * and doIt both build a DeleteEthernetConnectionAction that holds the connector pairs to cut. doIt
 * runs that action, removes a project device from events, the project tree and the IP registry,
 * and then deletes the figure through its constraint. Undo re-adds the device or line, moves it
 * back to its old place and recreates the connections through the same helper.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceConnectorPair;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.DeviceIfcFigure;
import DE.allevel.ad.net.DeviceIpAddrUtil;
import DE.allevel.ad.net.DeviceNameUtil;
import DE.allevel.ad.net.FixedElbowConnectionBus;
import DE.allevel.ad.net.FixedElbowConnectionNet;
import DE.allevel.ad.net.LogoDrawingNet;
import DE.allevel.ad.net.LogoDrawingViewNet;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.NonProjectDeviceConnector;
import DE.allevel.ad.net.NonProjectDeviceFigure;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
import DE.allevel.ad.net.util.BusConnectionLineUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class DeleteFigureNetAction extends UndoableAction {

    private static final long serialVersionUID = -7868372404305775810L;

    /**
     * This is the constraint of the figure to delete. doIt and undoIt replace it with the
     * constraint of the figure actually in the drawing, so later redo and undo act on that figure.
     */
    private FigureConstraint figureNetConstraint = null;

    /**
     * Helper that cuts the figure's connections and, on undo, recreates them.
     * initConnectionHandler builds a new one on every call.
     */
    private DeleteEthernetConnectionAction connectionHandler = null;

    public DeleteFigureNetAction() {
        putValue(Action.NAME, "DeleteDevice");
        putValue("textKey", "palette.project.device.delete");
        putValue(Action.SMALL_ICON, Global.getIcon("Delete.png"));
        putValue(Action.SHORT_DESCRIPTION,
                Language.getString("netView.action.delete", "Delete"));
    }

    @Override
    public boolean doIt() {
        // The stored figure may be a different object from the one in the drawing. Device figures
        // are therefore looked up again by their Ethernet device, and the constraint is switched
        // to the figure that is found.
        Figure figure = figureNetConstraint.getFigure();
        final LogoDrawingNet drawing = NetworkProject.getInstance()
                .getNetEditor().drawing();
        if (figure instanceof DeviceFigure) {
            // replace the figure with that inside the drawing
            figure = NetworkProject
                    .getInstance()
                    .getDeviceFigureByEthernetDevice(drawing,
                            ((DeviceFigure) figure).getEthernetDevice());
            figureNetConstraint = figure.getConstraint();
        } else if (figure instanceof NonProjectDeviceFigure) {
            figure = NetworkProject
                    .getInstance()
                    .getNonProjectDeviceFigureByEthernetDevice(drawing,
                            ((NonProjectDeviceFigure) figure)
                                    .getEthernetDevice());
            figureNetConstraint = figure.getConstraint();
        }

        // The handler is rebuilt after the lookup, so its pairs come from the connectors of the
        // figure in the drawing.
        initConnectionHandler();

        if (figure instanceof DeviceFigure
                && ((DeviceFigure) figure).getEthernetDevice() instanceof UnknownDevice)
            return false;

        // Connections are cut before any device bookkeeping. For a non-project figure that the
        // user may not delete, the handler holds no pair list, so this step removes nothing.
        connectionHandler.doIt();

        // Do delete
        if (figure instanceof DeviceFigure) {

            IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();
            // Non-project and unknown devices return false; unknown devices are refused before
            // their connections are removed.
            if (device instanceof NonProjectDevice)
                return false;
            if (device instanceof UnknownDevice)
                return false;

            // The DEVICE_REMOVE event is sent before the project tree, the IP registry and the
            // drawing are updated.
            DefaultNetworkEventManager.getInstance().processNetworkEvent(
                    new DeviceEvent(device, NetworkEventType.DEVICE_REMOVE));

            // tree [delete device from the device tree]
            NetworkProject.getInstance().getNetworkProjectTreeTool()
                    .deleteSelectedDevice(device);

            // remove device IP address
            DeviceIpAddrUtil.removeDeviceIpInfo(device.getIpAddress());

            // redraw all lines
            LogoDrawingViewNet view = (LogoDrawingViewNet) NetworkProject
                    .getInstance().getNetEditor().getView();
            view.repaint();
        } else if (figure instanceof NonProjectDeviceFigure) {
            NonProjectDeviceFigure ndf = (NonProjectDeviceFigure) figure;

            // A non-project figure the user may not delete makes the action return false, and its
            // figure stays in the drawing.
            if (!ndf.isCanBeDeletedByUser())
                return false;
        }

        // Every figure that reaches this point is removed through its constraint, including
        // connection lines and figures of other kinds.
        this.figureNetConstraint.doDelete();

        // Global.fun turns the delete sound on.
        if (Global.fun)
            SoundProxy.getInstance().getClip("Delete.au").play();

        return super.doIt();
    }

    @Override
    public boolean prepareAction() {
        // The handler is built before the base-class checks run, using the figure currently held
        // by the constraint.
        initConnectionHandler();
        return super.prepareAction();
    }

    /**
     * Init the connectionHandler.
     */
    private void initConnectionHandler() {
        // Collects one pair per link. For a device figure, each connector is paired with every
        // connector linked to it. For a connection line, its two end interface figures form the
        // pair. For a deletable non-project figure, its interface figure is paired with the figure
        // itself.
        connectionHandler = new DeleteEthernetConnectionAction();
        Figure figure = figureNetConstraint.getFigure();
        connectionHandler.setOwner(getOwner());
        List<DeviceConnectorPair> pairList = new ArrayList<DeviceConnectorPair>();
        if (figure instanceof DeviceFigure) {
            IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();
            if (!(device instanceof NonProjectDevice)) {
                for (DeviceConnector startConnector : device.getDeviceConnectors()) {
                    // The linked-connector vector is cloned, so the loop reads a snapshot rather
                    // than the connector's own vector.
                    Vector linkedConnectors = (Vector) startConnector
                            .getLinkedConnectorsVar().clone();
                    for (final Object end : linkedConnectors) {
                        final DeviceConnector endConnector = (DeviceConnector) end;
                        DeviceConnectorPair pair = null;
                        // A link to a non-project device is paired with that device's figure in
                        // the drawing instead of with an interface figure.
                        if (endConnector instanceof NonProjectDeviceConnector)
                            pair = new DeviceConnectorPair(
                                    EthernetConnectionUtil
                                            .getIfcFigureBaseOnConnector(startConnector),
                                    NetworkProject
                                            .getInstance()
                                            .getNonProjectDeviceFigureByEthernetDevice(
                                                    NetworkProject.getInstance()
                                                            .getNetEditor()
                                                            .drawing(),
                                                    ((NonProjectDevice) endConnector
                                                            .getOwner())));
                        else
                            pair = new DeviceConnectorPair(
                                    EthernetConnectionUtil
                                            .getIfcFigureBaseOnConnector(startConnector),
                                    EthernetConnectionUtil
                                            .getIfcFigureBaseOnConnector(endConnector));
                        pairList.add(pair);

                    }

                }
            }
        } else if (figure instanceof FixedElbowConnectionNet) {
            FixedElbowConnectionNet lineFigure = (FixedElbowConnectionNet) figure;
            // For a connection line, the pair takes the end owner first and the start owner
            // second, and both are cast to DeviceIfcFigure.
            DeviceConnectorPair pair = new DeviceConnectorPair(
                    (DeviceIfcFigure) lineFigure.end().owner(),
                    (DeviceIfcFigure) lineFigure.start().owner());
            pairList.add(pair);
        } else if (figure instanceof NonProjectDeviceFigure) {
            NonProjectDeviceFigure npFigure = (NonProjectDeviceFigure) figure;
            // A non-deletable non-project figure returns before the list is set, so the handler
            // keeps a null list and its doIt removes nothing.
            if (!npFigure.isCanBeDeletedByUser())
                return;
            pairList.add(new DeviceConnectorPair(npFigure.getIfcFigure(),
                    npFigure));
        }
        // Figures of any other kind leave the handler with an empty list.
        connectionHandler
                .setDeviceConnectorPairList(pairList);
    }

    @Override
    public boolean prepareUndo() {
        // Undo is refused with a message when a device with the deleted device's IP address is
        // already in the project. Only device figures are checked.
        Figure figure = figureNetConstraint.getFigure();
        if (figure instanceof DeviceFigure) {
            IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();
            boolean isCoexistedIP = checkCoexistedIP(device.getIpAddress());
            if (isCoexistedIP) {
                String message = Language
                        .getString("msg.uploadDev.devExisted",
                                "A device with the IP address % exists in the Network Project.",
                                device.getIpAddress());
                JOptionPane.showMessageDialog(Application.getInstance()
                        .getActiveApplicationSurface(), message);
                return false;
            }
        }
        return super.prepareUndo();
    }

    private boolean checkCoexistedIP(final String IP) {
        NetworkProject instance = NetworkProject.getInstance();
        final IEthernetDevice dev = instance.findDeviceByIp(IP);
        // A device found for the address means the IP is already taken.
        return (null != dev);
    }

    @Override
    public void undoIt() {

        // The stored constraint still points to the deleted figure, whose kind decides how it is
        // restored.
        Figure figure = figureNetConstraint.getFigure();
        if (figure instanceof DeviceFigure) { // ethernet device
                                              // figure
            IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();
            if (!(device instanceof NonProjectDevice)) {
                // For a LOGO device, its linked diagram view is added back to its editor and
                // opened through the editor's OpenNetDiagramAction, which is found by class name.
                if (device != null && device instanceof LogoDevice) {
                    // re-open the linked diagram view
                    LogoDrawingView diagramView = ((LogoDevice) device)
                            .getDiagramLink();

                    // add the diagram view to the application surface
                    LogoComfort logoComfort = diagramView.getEditor();
                    logoComfort.addView(diagramView);
                    // open it
                    ActionManager actionManager = logoComfort.getActionManager();
                    OpenNetDiagramAction action = (OpenNetDiagramAction) actionManager
                            .getActionFactory()
                            .getAction(
                                    "DE.allevel.ad.net.action.OpenNetDiagramAction");
                    action.setView(((LogoDevice) device).getDiagramLink());
                    actionManager.invokeAction(action);
                }

                // re-add the figure to drawing
                LogoDrawingViewNet projectView = (LogoDrawingViewNet) NetworkProject
                        .getInstance().getNetEditor().getView();
                // addNewDevice puts a figure for the device back into the drawing. The device name
                // and IP information are then registered again, reversing what the delete removed.
                NetworkProject.getInstance().addNewDevice(device); // add figure to
                                                                   // drawing
                DeviceNameUtil.addDeviceName(device.getName()); // add name to
                                                                // nameList
                DeviceIpAddrUtil.addDeviceIpInfo(device.getNetworkConfiguration()
                        .getIPAddress(), device.getNetworkConfiguration()
                        .getGateWay());

                // set the position of the recreated figure
                LogoDrawingNet drawing = projectView.drawing();
                DeviceFigure myFigure = NetworkProject.getInstance()
                        .getDeviceFigureByEthernetDevice(drawing, device);
                // The new figure is moved by the difference between the old and new locations. For
                // example, an old location of (200,120) and a new one of (40,40) give a move of
                // (160,80).
                final Point origalLocation = figure.displayBox().getLocation();
                final Point currentLocation = myFigure.displayBox().getLocation();
                myFigure.getConstraint().move(
                        new Dimension(origalLocation.x - currentLocation.x,
                                origalLocation.y - currentLocation.y));
                projectView.scrollToFigure(myFigure);
                // Keeping the new figure's constraint lets a later redo delete that figure.
                figureNetConstraint = myFigure.getConstraint();
                projectView.repaint();
            }
        } else if (figure instanceof NonProjectDeviceFigure) {
            LogoDrawingViewNet view = (LogoDrawingViewNet) NetworkProject
                    .getInstance().getNetEditor().getView();
            LogoDrawingNet drawing = view.drawing();
            NonProjectDeviceFigure npFigure = (NonProjectDeviceFigure) figure;
            final DeviceConnector startConnector = npFigure.getIfcFigure()
                    .getDeviceConnector();
            // The non-project device is reattached to the same connector owner and connector index
            // it had before.
            NetworkProject.getInstance().addNewOutOfProjectDevice(
                    startConnector.getOwner(), startConnector.getIndex(),
                    npFigure.getEthernetDevice());
            NonProjectDeviceFigure myFigure = NetworkProject.getInstance()
                    .getNonProjectDeviceFigureByEthernetDevice(drawing,
                            npFigure.getEthernetDevice());
            figureNetConstraint = myFigure.getConstraint();
            view.scrollToFigure(myFigure);
            view.repaint();
        } else if (figure instanceof FixedElbowConnectionBus) {
            FixedElbowConnectionBus fixedElbowConnectionBus = (FixedElbowConnectionBus)figure;
            IEthernetDevice device = fixedElbowConnectionBus.getEthernetPortFigure().getDevice();

            LogoDrawingViewNet projectView = (LogoDrawingViewNet) NetworkProject
                    .getInstance().getNetEditor().getView();
            LogoDrawingNet drawing = projectView.drawing();
            DeviceFigure linkedDeviceFigure = NetworkProject.getInstance()
                    .getDeviceFigureByEthernetDevice(drawing, device);
            // A bus line is inserted again for the device figure that owns the line's Ethernet
            // port. A null result leaves the old constraint in place.
            FixedElbowConnectionBus connectionBus = BusConnectionLineUtil.insertBusConnectionLine(drawing,
                    linkedDeviceFigure);
            if (connectionBus != null) figureNetConstraint = connectionBus.getConstraint();
        }

        // Connections are recreated only after the figures are back. The handler is still null if
        // neither doIt nor prepareAction has run.
        if (connectionHandler != null)
            connectionHandler.undoIt();
        super.undoIt();
    }

    public void setConstraint(FigureConstraint figureNetConstraint) {
        this.figureNetConstraint = figureNetConstraint;
    }

    @Override
    public UndoableAction clone() {
        UndoableAction action = super.clone();
        // This clears the constraint on this instance, not on the returned copy.
        figureNetConstraint = null;
        return action;
    }
}
