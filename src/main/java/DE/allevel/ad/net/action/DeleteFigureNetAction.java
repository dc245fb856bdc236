/*
 * Deletes one figure from the network view as an undoable step: a device figure, a non-project
 * device figure, or a connection line. The constraint supplied through setConstraint identifies
 * the target. initConnectionHandler turns the target's links into connector pairs and hands them
 * to a DeleteEthernetConnectionAction, so the connections are removed before the figure itself.
 * prepareAction builds that helper once to check the action can run, and doIt rebuilds it after
 * re-resolving the target in the live network drawing. undoIt puts the device or line back, moves
 * it to its old position, repoints the constraint at the new figure and then undoes the connection
 * deletion.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceConnectorPair;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.DeviceIfcFigure;
import DE.allevel.ad.net.FixedElbowConnectionBus;
import DE.allevel.ad.net.FixedElbowConnectionNet;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkDrawingView;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.NonProjectDeviceConnector;
import DE.allevel.ad.net.NonProjectDeviceFigure;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.security.LoadNetworkDiagramUtil;
import DE.allevel.ad.net.util.BusConnectionLineUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

public class DeleteFigureNetAction extends UndoableAction {

    private static final long serialVersionUID = -7868372404305775810L;
    
    /**
     * Target of the deletion; doIt and undoIt reassign it to the figure that currently lives in
     * the network drawing, so a later undo or redo acts on the live figure rather than a stale
     * one.
     */
    private FigureConstraint figureNetConstraint = null;
    /**
     * Child action that removes the target's Ethernet connections; it is rebuilt on each call of
     * initConnectionHandler and reused by undoIt.
     */
    private DeleteEthernetConnectionAction connectionHandler = null;

    public DeleteFigureNetAction() {
        super();
        putValue("Name", "DeleteDevice");
        putValue("textKey", "palette.project.device.delete");
        putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon("Delete.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
        putValue("ShortDescription", Language.getString("netView.action.delete", "Delete"));
    }

    @Override
    public boolean doIt() {

        // 去寻找对应的实际的DeviceFigure
        Figure figure = figureNetConstraint.getFigure();
        NetworkDrawing drawing = NetworkProject.getInstance().getNetworkDrawingEditor().drawing();
        // 在网络视图中找对应的Figure
        if (figure instanceof DeviceFigure) {
            figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(drawing, ((DeviceFigure) figure).getEthernetDevice());
            figureNetConstraint = figure.getConstraint();
        } else if (figure instanceof NonProjectDeviceFigure) {
            figure = NetworkProject.getInstance().getNonProjectDeviceFigureByEthernetDevice(drawing, ((NonProjectDeviceFigure) figure).getEthernetDevice());
            figureNetConstraint = figure.getConstraint();
        }

        // Figures of unknown devices are never deleted here; returning false stops the action
        // before any connection is touched.
        if (figure instanceof DeviceFigure && ((DeviceFigure) figure).getEthernetDevice() instanceof IUnknownDevice) {
            return false;
        }
        // 处理相关连接
        if (!initConnectionHandler()) {
            return false;
        }
        // Connections go first, while both ends of each link still exist in the drawing.
        connectionHandler.doIt();

        if (figure instanceof DeviceFigure) {
            IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();

            if (device instanceof NonProjectDevice) {
                // 新设计非工程设备只能由未知设备上传得来，不允许用户手动删除也不允许用户手动添加
                return false;
            } else {
                // Other listeners learn of the removal through the network event manager before
                // the device leaves the project tree.
                DefaultNetworkEventManager.getInstance().processNetworkEvent(new DeviceEvent(device, NetworkEventType.DEVICE_REMOVE));

                // 删除网络视图界面树中设备数据
                NetworkProject.getInstance().getNetworkProjectTreeTool().deleteSelectedDevice(device);
                NetworkDrawingView view = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
                view.repaint();
            }
        } else {
            // Non-project figures not marked as deletable by the user are refused, so doDelete is
            // skipped for them.
            if ((figure instanceof NonProjectDeviceFigure) && !((NonProjectDeviceFigure) figure).isCanBeDeletedByUser()) {
                return false;
            }
        }

        figureNetConstraint.doDelete();

        // The delete sound plays only when the global fun flag is set.
        if (Global.fun) {
            SoundProxy.getInstance().getClip("Delete.au").play();
        }
        return super.doIt();
    }

    @Override
    public boolean prepareAction() {
        if (!initConnectionHandler()) {
            return false;
        }
        return super.prepareAction();
    }

    @SuppressWarnings("unchecked")
    private boolean initConnectionHandler() {

        connectionHandler = new DeleteEthernetConnectionAction();
        Figure figure = figureNetConstraint.getFigure();
        connectionHandler.setOwner(this.getOwner());

        List<DeviceConnectorPair> pairList = new ArrayList<DeviceConnectorPair>();

        if (figure instanceof DeviceFigure) {
            IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();
            // The device diagram must be loaded, because the connection lookups below depend on
            // it.
            if (!LoadNetworkDiagramUtil.loadLogoDeviceDiagram(device)) {
                return false;
            }
            if (!(device instanceof NonProjectDevice)) {
                // Every connector is checked against every connector linked to it, so a device
                // with two ports, each linked once, yields two pairs.
                for (Iterator<DeviceConnector> iterator = Arrays.asList(device.getDeviceConnectors()).iterator(); iterator.hasNext();) {
                    DeviceConnector startConnector = iterator.next();
                    Vector<DeviceConnector> linkedConnectors = startConnector.getLinkedConnectors();
                    for (Iterator<DeviceConnector> iterator2 = linkedConnectors.iterator(); iterator2.hasNext();) {
                        DeviceConnector endConnector = iterator2.next();
                        // A link to a non-project device pairs the start interface with the whole
                        // non-project device figure. The connection type comes from the start
                        // device's network configuration, looked up by the start connector's
                        // index.
                        if (endConnector instanceof NonProjectDeviceConnector) {
                            // 非工程设备
                            pairList
                                    .add(new DeviceConnectorPair(EthernetConnectionUtil.getIfcFigureBaseOnConnector(startConnector), 
                                    NetworkProject.getInstance().getNonProjectDeviceFigureByEthernetDevice(
                                    NetworkProject.getInstance().getNetworkDrawingEditor().drawing(),
                                                    (NonProjectDevice) endConnector.getOwner()), startConnector.getOwner().getNetworkConfiguration().getConnectionById(
                                                            startConnector.getIndex()).getConnectionType()));
                            // The non-project link is complete here, so the interface-to-interface
                            // handling below is skipped.
                            continue;
                        }
                        DeviceIfcFigure startIfcFigure = EthernetConnectionUtil.getIfcFigureBaseOnConnector(startConnector);
                        DeviceIfcFigure endIfcFigure = EthernetConnectionUtil.getIfcFigureBaseOnConnector(endConnector);
                        EthernetConnection ethCon = EthernetConnectionUtil.getEthernetConnectionByConnector(startIfcFigure);
                        // The connection may be recorded on either end, so the end interface is
                        // tried when the start interface has none.
                        ethCon = ethCon != null ? ethCon : EthernetConnectionUtil.getEthernetConnectionByConnector(endIfcFigure);
                        // No connection on either side means the other device's diagram lacks it;
                        // the user is told which device to open and the whole action fails.
                        if (ethCon == null) {
                            showWarningMessage(endIfcFigure);
                            return false;
                        }
                        pairList.add(new DeviceConnectorPair(startIfcFigure, endIfcFigure, ethCon.getConnectionType()));
                    }
                }
            }
        } else if (figure instanceof FixedElbowConnectionNet) {
            FixedElbowConnectionNet lineFigure = (FixedElbowConnectionNet) figure;
            // A line with no client connection cannot be resolved to its devices, so the action is
            // refused.
            if (lineFigure.getClientConn() == null) {
                return false;
            }
            // The line's end owner goes first in the pair and its start owner second, each cast to
            // an interface figure.
            pairList.add(new DeviceConnectorPair((DeviceIfcFigure) lineFigure.end().owner(), (DeviceIfcFigure) lineFigure.start().owner(), lineFigure
                    .getConnectionType()));
        } else if (figure instanceof NonProjectDeviceFigure) {
            NonProjectDeviceFigure npFigure = (NonProjectDeviceFigure) figure;
            if (!npFigure.isCanBeDeletedByUser()) {
                return false;
            }
            // The connection type is read from the project device that owns the interface the
            // non-project figure hangs on, so that device's diagram has to be loaded first.
            IEthernetDevice ethernetDevice = npFigure.getIfcFigure().getDeviceConnector().getOwner();
            if (!LoadNetworkDiagramUtil.loadLogoDeviceDiagram(ethernetDevice)) {
                return false;
            }
            NetworkConfiguration tempNf = ethernetDevice.getNetworkConfiguration();
            pairList.add(new DeviceConnectorPair(npFigure.getIfcFigure(), npFigure, tempNf.getConnectionById(npFigure.getIfcFigure().getDeviceConnector()
                    .getIndex()).getConnectionType()));
        }

        connectionHandler.setDeviceConnectorPairList(pairList);

        return true;
    }

    /**
     * Warns that the device at the far end of a link must have its diagram opened; that device's
     * IP address is passed to the localized text for its placeholder.
     */
    private void showWarningMessage(DeviceIfcFigure endIfcFigure) {
        EthernetDevice endDevice = endIfcFigure.getDeviceConnector().getOwner();
        String endDeviceIP = endDevice.getIpAddress();
        String errorInfo = Language.getString("ethernet.device.delete.wrong", "Please open diagram of device: %", endDeviceIP);
        new LogoError(Application.getInstance().getApplicationSurface(), errorInfo, errorInfo, JOptionPane.WARNING_MESSAGE).display();
    }
    
    @Override
    public boolean prepareUndo() {
        Figure figure = figureNetConstraint.getFigure();
        // 对于工程设备，如果其IP已经在网络视图中存在，则无法Undo
        if (figure instanceof DeviceFigure) {
            IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();
            boolean isCoexistedIP = checkCoexistedIP(device.getIpAddress());
            if (isCoexistedIP) {
                String message = Language.getString("msg.uploadDev.devExisted", "A device with the IP address % exists in the Network Project.", device.getIpAddress());
                JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message);
                return false;
            }
        }
        return super.prepareUndo();
    }

    private boolean checkCoexistedIP(String IP) {
        NetworkProject instance = NetworkProject.getInstance();
        return instance.findDeviceByIp(IP) != null;
    }

    @Override
    public void undoIt() {
        Figure figure = figureNetConstraint.getFigure();
        if (figure instanceof DeviceFigure) {
            IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();
            // Non-project devices cannot be restored by hand, so this branch does nothing on
            // purpose.
            if (device instanceof NonProjectDevice) {
                // 新设计非工程设备只能由未知设备上传得来，不允许用户手动删除也不允许用户手动添加
            } else {
                if (null != device && device instanceof LogoDevice) {
                    LogoDrawingView diagramView = ((LogoDevice) device).getDrawingView();
                    // A null device name is replaced by an empty string before it is written into
                    // the diagram's drawing properties.
                    String deviceName = device.getName() == null ? "" : device.getName();
                    diagramView.drawing().getWiringDiagram().getDrawingProperties().setDeviceName(
                            deviceName);
                    // The diagram view is re-added to its editor and reopened through the
                    // registered OpenNetDiagramAction, so the device's diagram becomes visible
                    // again.
                    LogoComfort logoComfort = diagramView.getEditor();
                    logoComfort.addView(diagramView);
                    ActionManager actionManager = logoComfort.getActionManager();
                    OpenNetDiagramAction action = (OpenNetDiagramAction) actionManager.getActionFactory().getAction("DE.allevel.ad.net.action.OpenNetDiagramAction");
                    action.setView(diagramView);
                    actionManager.invokeAction(action);
                }
                //将设备加入网络工程
                NetworkDrawingView projectView = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
                // Adding the device creates a new figure at a default position, which is why it is
                // fetched from the drawing afterwards.
                NetworkProject.getInstance().addNewDevice(device);
                NetworkDrawing drawing = projectView.drawing();
                DeviceFigure myFigure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(drawing, device);
                // 使新加入的图形的位置与原图形位置一致
                Point origalLocation = figure.displayBox().getLocation();
                Point currentLocation = myFigure.displayBox().getLocation();
                // The new figure is moved by the difference between the two locations. For
                // example, an old position of (100, 50) and a new one of (20, 20) gives a move of
                // (80, 30), which puts it back at (100, 50).
                myFigure.getConstraint().move(new Dimension(origalLocation.x - currentLocation.x, origalLocation.y - currentLocation.y));
                projectView.scrollToFigure(myFigure);
                // The constraint now refers to the new figure, so a redo deletes the figure that
                // is actually shown.
                figureNetConstraint = myFigure.getConstraint();
                projectView.repaint();
                if (device instanceof LogoDevice) {
                    NetworkProject.getInstance().getNetworkProjectTreeTool().updateProtectedStatusByView((LogoDevice) device);
                }
            }
        } else if (figure instanceof NonProjectDeviceFigure) {
            NetworkDrawingView view = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
            NetworkDrawing drawing = view.drawing();
            
            NonProjectDeviceFigure npFigure = (NonProjectDeviceFigure) figure;
            DeviceConnector startConnector = npFigure.getIfcFigure().getDeviceConnector();
            
            // The non-project device is re-attached at the same owner device and connector index
            // it hung on before.
            NetworkProject.getInstance().addNewOutOfProjectDevice(startConnector.getOwner(), startConnector.getIndex(), npFigure
                    .getEthernetDevice());
            
            NonProjectDeviceFigure myFigure = NetworkProject.getInstance().getNonProjectDeviceFigureByEthernetDevice(drawing, npFigure.getEthernetDevice());
            figureNetConstraint = myFigure.getConstraint();
            view.scrollToFigure(myFigure);
            view.repaint();
        } else if (figure instanceof FixedElbowConnectionBus){
        	FixedElbowConnectionBus fixedElbowConnectionBus = (FixedElbowConnectionBus) figure;
        	IEthernetDevice device = fixedElbowConnectionBus.getEthernetPortFigure().getDevice();
            NetworkDrawingView projectView = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
            NetworkDrawing drawing = projectView.drawing();
            DeviceFigure linkedDeviceFigure = 
            	NetworkProject.getInstance().getDeviceFigureByEthernetDevice(drawing, device);
            // A bus line is re-inserted for the device that owns the port; the constraint is
            // updated only when insertion returned a line.
            FixedElbowConnectionBus connectionBus = BusConnectionLineUtil.insertBusConnectionLine(drawing, linkedDeviceFigure);
            if(connectionBus != null){
            	figureNetConstraint = connectionBus.getConstraint();
            }
        }
        
        // connectionHandler is null only if initConnectionHandler never ran for this instance.
        if (connectionHandler != null) {
            connectionHandler.undoIt();
        }
        super.undoIt();
    }

    public void setConstraint(FigureConstraint figureNetConstraint) {
        this.figureNetConstraint = figureNetConstraint;
    }

    @Override
    public UndoableAction clone() {
        UndoableAction action = super.clone();
        // This clears the constraint on this instance, not on the copy returned from
        // super.clone().
        this.figureNetConstraint = null;

        return action;
    }
}
