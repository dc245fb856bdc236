/*
 * Decides whether a block connector dragged from one drawing view may be joined to a connector in
 * another view, then builds the link when it is dropped. onDrag records the source view and start
 * point. dragOver looks up the source and target figures, caches both connectors and sets
 * isConnectable; it skips events that repeat the last model-space location. drop reads that cached
 * state. When both views show one model, drop inserts an elbow connection through the editor's
 * action manager; across models it creates or reuses a pair of network blocks and chains editor
 * actions to link them.
 */
package DE.allevel.ad.logo.app;

import CH.ifa.draw.figures.LineConnection;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.ParameterConnector;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogNetworkNodeBlock;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.SAnalogOutputBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.util.NetworkBlockUtil;
import DE.allevel.ad.pdraw.action.CreateTwoSideProgrammingConnection;
import DE.allevel.ad.pdraw.action.CreateTwoSidesProgramAction;
import DE.allevel.ad.pdraw.action.InsertConnectionAction;
import DE.allevel.ad.pdraw.figures.BlockConnectorOwner;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.standard.AbsoluteConnector;
import DE.allevel.ad.pdraw.standard.ConnectionValidator;
import DE.allevel.ad.pdraw.standard.LeftConnector;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.RightConnector;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

/**
 * T is the concrete view type; the source view and the drop target are both handled as T.
 */
public class DrawingViewMouseDropHandler<T extends LogoDrawingView> implements LogoDropTargetListener<T> {

    /**
     * View where the current drag started, set by onDrag and reset to null by drop and
     * dropActionChanged; while null, dragOver reports nothing as connectable.
     */
    private T sourceComponent;
    /**
     * Drag start in the source view, passed as given to findFigureInside and connectorAt alongside
     * drop locations that have been converted to model coordinates.
     */
    private Point startPointOnDrag;
    /**
     * Last model-space location evaluated by dragOver; events at the same point skip the figure
     * lookups and keep the previous isConnectable. It is not reset by drop.
     */
    private Point lastMouseLocation;
    private ConnectionValidator validator = new ConnectionValidator();
    /**
     * Result of the latest dragOver evaluation; drop acts only when this is true and clears it
     * first, so a second drop without a fresh evaluation does nothing.
     */
    private boolean isConnectable;
    /**
     * Connectors under the drag start and under the current pointer, cached by dragOver for drop,
     * which may swap or replace them.
     */
    private Connector sourceConnector;
    private Connector targetConnector;

    @Override
    public void onDrag(T comp, Point dragLocationOnComponent) {
        sourceComponent = comp;
        startPointOnDrag = dragLocationOnComponent;
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        // do nothing
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
        // Leaving the view removes any validator message shown during dragOver.
        validator.hideTooltip();
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        T comp = (T) dtde.getDropTargetContext().getComponent();
        Point dropLocation = dtde.getLocation();
        // Display coordinates become model coordinates, so figure lookups and the repeat check
        // hold at any zoom level.
        dropLocation = comp.getZoomManager()
                .convertDisplayToModelCoordinates(dropLocation);
        if (!dropLocation.equals(lastMouseLocation)) {
            // Only drags that started in another view are evaluated. With no onDrag since the last
            // drop, or within the same view, nothing is connectable.
            if ((sourceComponent != null) && (comp != sourceComponent)) {
                Figure sourceFigure = sourceComponent.drawing()
                        .findFigureInside(startPointOnDrag.x, startPointOnDrag.y);
                Figure targetFigure = comp.drawing().findFigureInside(
                        dropLocation.x, dropLocation.y);
                // Both figures must expose block connectors whose owners differ; a drag between
                // two connectors of the same owner falls to the else branch and is rejected.
                if (targetFigure instanceof BlockConnectorOwner
                        && sourceFigure instanceof BlockConnectorOwner
                        && ((BlockConnectorOwner)targetFigure).getBlockConnector().getOwner()
                        != ((BlockConnectorOwner)sourceFigure).getBlockConnector().getOwner()) {
                    // The validator is told where and in which view to place any tooltip its
                    // checks raise.
                    validator.setTooltipLocation(dropLocation);
                    validator.setView(comp);
                    BlockConnector conn = ((BlockConnectorOwner)sourceFigure)
                            .getBlockConnector();
                    BlockConnector targetConn = ((BlockConnectorOwner)targetFigure)
                            .getBlockConnector();
                    // Connector lookups use the same points as the figure lookups, so each
                    // connector is taken from the figure just found.
                    sourceConnector = sourceFigure.connectorAt(
                            startPointOnDrag.x, startPointOnDrag.y);
                    targetConnector = targetFigure.connectorAt(
                            dropLocation.x, dropLocation.y);
                    // Same model: connectable only if both block connectors allow it and the
                    // validator accepts the direction and signal type of the target/source pair;
                    // the checks short-circuit, so a failing check skips the later ones.
                    if (sourceComponent.getModel() == comp.getModel()) {
                        isConnectable = conn.isConnectable()
                                && targetConn.isConnectable()
                                && validator.checkInputOutputTypeCompatible(
                                        targetConnector, sourceConnector)
                                && validator.checkSignalTypeCompatible(
                                        targetConnector, sourceConnector);
                    } else {
                        // Different models are joined only in project mode and only when the
                        // hardware of both diagrams is Logo8.
                        if (Application.getInstance().isProjectModel()) {
                            if ((sourceComponent.drawing()
                                    .getWiringDiagram().getHardware() instanceof Logo8)
                                    && (comp.drawing().getWiringDiagram()
                                    .getHardware() instanceof Logo8)) {
                                // A ParameterConnector source is never joined across diagrams; any
                                // other source goes through the same four checks as the same-model
                                // case.
                                if (!(conn instanceof ParameterConnector)) {
                                    isConnectable = conn.isConnectable()
                                            && targetConn.isConnectable()
                                            && validator.checkInputOutputTypeCompatible(
                                                    targetConnector, sourceConnector)
                                            && validator.checkSignalTypeCompatible(
                                                    targetConnector, sourceConnector);
                                } else {
                                    isConnectable = false;
                                }
                            } else {
                                // If either diagram's hardware is not Logo8, the validator shows
                                // the localized incompatible-diagram message, with the built-in
                                // English text as fallback, and the drop is refused.
                                validator.showTooltip(Language
                                        .getString("msg.incompatibleDiagram",
                                            "Connecting to other diagrams is not supported in 0BA7."),
                                        2);
                                isConnectable = false;
                            }
                        } else {
                            isConnectable = false;
                            validator.checkSignalTypeCompatible(targetConnector, sourceConnector);
                        }
                    }
                } else {
                    // Pointer is not over a connector of another block, so any tooltip left from
                    // an earlier position is cleared.
                    validator.hideTooltip();
                    isConnectable = false;
                }
            } else {
                isConnectable = false;
            }
            // Stored only after a full evaluation, so the next event at the same point reuses this
            // result.
            lastMouseLocation = dropLocation;
        }
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        T comp = (T) dtde.getDropTargetContext().getComponent();
        // The tooltip is hidden on every drop, whether or not anything is connected.
        validator.hideTooltip();
        if (isConnectable) {
            isConnectable = false;
            // The branch is chosen again by whether both views show one model, as in dragOver.
            if (sourceComponent.getModel() == comp.getModel()) {
                // A drag from a LeftConnector onto a RightConnector is swapped, so the new
                // connection starts at the right-side connector.
                if ((sourceConnector instanceof LeftConnector)
                    && (targetConnector instanceof RightConnector)) {
                    Connector temp = targetConnector;
                    targetConnector = sourceConnector;
                    sourceConnector = temp;
                }
                // A drag that started on an existing elbow connection takes that connection's
                // start connector as the source, so the new link begins where the existing one
                // begins.
                if (sourceConnector.owner() instanceof FixedElbowConnection) {
                    FixedElbowConnection connection = (FixedElbowConnection)sourceConnector
                        .owner();
                    sourceConnector = connection.start();
                }
                // Returns when the validator reports that linking these two owners would not be
                // recursion-free.
                if (!validator.checkRecursionFree(
                    (BlockConnectorOwner)sourceConnector.owner(),
                    (BlockConnectorOwner)targetConnector.owner())) {
                    return;
                }
                // Ends are attached only when the source is a RightConnector and the target a
                // LeftConnector, which is the orientation the swap above produces.
                FixedElbowConnection connection = new FixedElbowConnection();
                if ((sourceConnector instanceof RightConnector)
                    && (targetConnector instanceof LeftConnector)) {
                    connection.connectStart(sourceConnector);
                    connection.connectEnd(targetConnector);
                }
                connection.updateConnection();
                // Insertion runs as an editor action: the InsertConnectionAction is fetched from
                // the action factory by class simple name and given the new figure.
                ActionManager actionManager = comp.editor().getActionManager();
                InsertConnectionAction insertAction = (InsertConnectionAction)actionManager
                    .getActionFactory().getAction(
                            InsertConnectionAction.class.getSimpleName());
                insertAction.setConnectionFigure(connection);
                comp.editor().getActionManager().invokeAction(insertAction);
            } else {
                // The side whose connector is a LeftConnector becomes the ni side and the other
                // the nq side. getNetworkBlockFigure fills the ni side with a NetworkNodeBlock and
                // the nq side with an SOutputBlock. The views and the connectors are split the
                // same way.
                T niView = (sourceConnector instanceof LeftConnector) ? sourceComponent
                        : comp;
                T nqView = (niView == comp) ? sourceComponent : comp;
                Connector niConn = (sourceConnector instanceof LeftConnector) ? sourceConnector
                        : targetConnector;
                Connector nqConn = (niConn == sourceConnector) ? targetConnector
                        : sourceConnector;
                // An AbsoluteConnector on the nq side is replaced by the start connector of the
                // LineConnection that owns it.
                if (nqConn instanceof AbsoluteConnector) {
                    nqConn = ((LineConnection)((AbsoluteConnector)nqConn)
                        .owner()).start();
                }

                // Each connector's owner sits inside a BlockFigure, and its block decides below
                // whether new network blocks are needed.
                BlockFigure niBlockFigure = (BlockFigure)niConn.owner()
                    .container();
                BlockFigure nqBlockFigure = (BlockFigure)nqConn.owner()
                    .container();
                Block niBlock = niBlockFigure.getBlock();
                Block nqBlock = nqBlockFigure.getBlock();

                boolean isNewCreateNetworkBlock = false;
                niBlock.getWiringDiagram().getNetworkInfo().getDevice();

                // Unless the ni side already holds a NetworkNodeBlock and the nq side an
                // SOutputBlock, new blocks of matching signal type are built at each connector's
                // position and replace both figures and blocks.
                if (!(niBlock instanceof NetworkNodeBlock && nqBlock instanceof SOutputBlock)) {
                    isNewCreateNetworkBlock = true;
                    niBlockFigure = getNetworkBlockFigure(niConn);
                    nqBlockFigure = getNetworkBlockFigure(nqConn);
                    niBlock = niBlockFigure.getBlock();
                    nqBlock = nqBlockFigure.getBlock();
                } else if (niBlock instanceof NetworkNodeBlock
                        && nqBlock instanceof SOutputBlock) {
                    // Two existing network blocks that already match each other need nothing more.
                    if (isMatchingNetworkBlock(
                        (NetworkNodeBlock)niBlock, (SOutputBlock)nqBlock)) {
                        return;
                    }
                    // Any existing remote link of each of the two existing blocks is removed
                    // before they are paired.
                    NetworkParameter nip = ((NetworkNodeBlock)niBlock)
                        .getNetworkParameter();
                    deleteConnection(nip);

                    NetworkParameter nqp = ((SOutputBlock)nqBlock)
                        .getNetworkParameter();
                    deleteConnection(nqp);
                }
                // The resource check runs in both cases; on failure it shows an error, and no
                // action has been invoked yet.
                if (!checkResource(niBlock, nqBlock)) {
                    return;
                }

                if (isNewCreateNetworkBlock) {
                    // The ni insert action gets the nq insert as a child, and the nq insert gets
                    // the connection action as a child. Each action is then also invoked on its
                    // own owner's action manager, in ni, nq, connection order.
                    CreateTwoSidesProgramAction insertNIAction = insetBlockFigure(
                            niView, niConn, niBlockFigure, nqView, nqConn,
                            nqBlockFigure);
                    CreateTwoSidesProgramAction insertNQAction = insetBlockFigure(
                            nqView, nqConn, nqBlockFigure, niView, niConn,
                            niBlockFigure);
                    // The connection action comes from the network drawing editor of the
                    // NetworkProject singleton, not from either view's editor.
                    CreateTwoSideProgrammingConnection createConnAction = (CreateTwoSideProgrammingConnection)NetworkProject
                        .getInstance()
                        .getNetworkDrawingEditor()
                        .getActionManager()
                        .getActionFactory()
                        .getAction(
                            CreateTwoSideProgrammingConnection.class
                                .getSimpleName());
                    createConnAction.setNetworkBlockPair(niBlockFigure,
                            nqBlockFigure);

                    insertNIAction.addChildAction(insertNQAction);
                    insertNQAction.addChildAction(createConnAction);

                    insertNIAction.getOwner().getActionManager()
                        .invokeAction(insertNIAction);
                    insertNQAction.getOwner().getActionManager()
                        .invokeAction(insertNQAction);
                    createConnAction.getOwner().getActionManager()
                        .invokeAction(createConnAction);
                } else {
                    // Both network blocks already exist, so only the connection action is invoked.
                    CreateTwoSideProgrammingConnection createConnAction = (CreateTwoSideProgrammingConnection)NetworkProject
                        .getInstance()
                        .getNetworkDrawingEditor()
                        .getActionManager()
                        .getActionFactory()
                        .getAction(
                            CreateTwoSideProgrammingConnection.class
                                .getSimpleName());
                    createConnAction.setNetworkBlockPair(niBlockFigure,
                            nqBlockFigure);
                    createConnAction.getOwner().getActionManager()
                        .invokeAction(createConnAction);
                }
            }
        }
        // With the source view cleared, later dragOver events report nothing connectable until the
        // next onDrag.
        sourceComponent = null;
    }

    /**
     * Deletes the parameter's Ethernet connection through NetworkConnectionManager only when such
     * a connection exists and the project still knows its remote device; otherwise nothing
     * happens.
     */
    private void deleteConnection(NetworkParameter np) {
        EthernetConnection conn = NetworkBlockUtil.getWrapper(np)
            .getConnection();
        if (conn != null && NetworkProject.getInstance().findDeviceByID(conn.getRemoteDeviceId()) != null) {
            NetworkConnectionManager.getInstance().deleteNetworkBlockConnection(conn, np);
        }
    }

    /**
     * True when NetworkBlockUtil reports the two blocks' parameters as matching, so the existing
     * link is kept as it is.
     */
    private boolean isMatchingNetworkBlock(NetworkNodeBlock ni, SOutputBlock nq) {
        NetworkParameter nip = (NetworkParameter)ni.getParameter();
        NetworkParameter nqp = (NetworkParameter)nq.getParameter();
        if (NetworkBlockUtil.isMatchingNetworkParameter(nip, nqp)) {
            // there is already a connection between this two network
            // parameters.
            return true;
        }
        return false;
    }

    /**
     * Checks the ni block first, then the nq block. The first whose diagram has no free resource
     * shows a LogoError naming the block's number prefix and device, so at most one error appears
     * and the result is false. Otherwise the result comes from the double-connection check; any
     * exception there is printed and counts as false.
     */
    private boolean checkResource(Block niBlock, Block nqBlock) {
        if (!niBlock.isResourceAvailable(niBlock.getWiringDiagram())) {
            String name = niBlock.getWiringDiagram()
                .getNetworkInfo().getDevice().getName();
            String type = niBlock.getNumberPrefix();
            Object[] addInfo = new Object[] {type, name};
            new LogoError(null, "msg.network.insufficient.networkBlock",
                "No more " + type + " for " + name, addInfo,
                2, 0).display();
            return false;
        }

        if (!nqBlock.isResourceAvailable(nqBlock.getWiringDiagram())) {
            String name = nqBlock.getWiringDiagram()
                .getNetworkInfo().getDevice().getName();
            String type = nqBlock.getNumberPrefix();
            Object[] addInfo = new Object[] {type, name};
            new LogoError(null, "msg.network.insufficient.networkBlock",
                "No more " + type + " for " + name, addInfo,
                2, 0).display();
            return false;
        }

        boolean result = false;
        try {
            result = NetworkConnectionManager.getInstance()
                .checkDoubleConnectionResource((NetworkNodeParameter)niBlock.getParameter(),
                (SOutputParameter)nqBlock.getParameter());
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return result;
    }

    /**
     * Fetches the CreateTwoSidesProgramAction from comp's editor and gives it the connector and
     * figure; the action is returned without being invoked, so drop can chain and invoke it.
     */
    private CreateTwoSidesProgramAction insetBlockFigure(T comp,
        Connector connector, BlockFigure figure, T remoteComp,
        Connector remoteConn, BlockFigure remoteFigure) {

        ActionManager actionManager = comp.editor().getActionManager();
        CreateTwoSidesProgramAction insertAction = (CreateTwoSidesProgramAction)actionManager
            .getActionFactory().getAction(
                CreateTwoSidesProgramAction.class.getSimpleName());
        insertAction.setProgrammingInfo(connector, figure);
        return insertAction;
    }

    /**
     * Builds a new block figure at the top-left corner of the connector's display box: a
     * LeftConnector yields a node block, and any other connector an output block.
     */
    private BlockFigure getNetworkBlockFigure(Connector connector) {
        Block block = null;
        Rectangle displayBox = connector.displayBox();
        Point orgPos = new Point(displayBox.x, displayBox.y);

        if (connector instanceof LeftConnector) {
            block = getNIBlock(connector);
        } else {
            block = getNQBlock(connector);
        }

        BlockFigure figure = new BlockFigure(block, orgPos);
        return figure;
    }

    /**
     * Creates the block in the wiring diagram of the block that owns the connector, choosing the
     * AnalogNetworkNodeBlock variant for the signal type tested below.
     */
    private NetworkNodeBlock getNIBlock(Connector connector) {
        WiringDiagram wd = ((BlockFigure)(connector.owner().container()))
            .getBlock().getWiringDiagram();
        NetworkNodeBlock block = null;
        BlockConnector bconn = ((BlockConnectorOwner)connector.owner())
            .getBlockConnector();
        // signal type 1 is analog
        if (bconn.getSignalType() == 1) {
            block = new AnalogNetworkNodeBlock(wd);
        } else {
            block = new NetworkNodeBlock(wd);
        }
        return block;
    }

    /**
     * Works like getNIBlock but yields an SOutputBlock, or an SAnalogOutputBlock for the tested
     * signal type.
     */
    private SOutputBlock getNQBlock(Connector connector) {
        WiringDiagram wd = ((BlockFigure)(connector.owner().container()))
            .getBlock().getWiringDiagram();
        SOutputBlock block = null;
        BlockConnector bconn = ((BlockConnectorOwner)connector.owner())
            .getBlockConnector();
        // signal type 1 is analog
        if (bconn.getSignalType() == 1) {
            block = new SAnalogOutputBlock(wd);
        } else {
            block = new SOutputBlock(wd);
        }
        return block;
    }

    /**
     * A changed drop action cancels the drag: the tooltip is hidden, the source view cleared and
     * isConnectable reset, so a following drop does nothing.
     */
    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
        validator.hideTooltip();
        sourceComponent = null;
        isConnectable = false;
    }

    /**
     * Accepts a drag only if the transferable offers a flavor whose MIME type equals the
     * block-connector flavor's; isMimeTypeEqual compares primary and sub type only, so parameters
     * such as the class do not count.
     */
    @Override
    public boolean acceptDropTargetDragEvent(DropTargetDragEvent dtde) {
        final DataFlavor FLAVOR =
            new DataFlavor("application/LOGO_blockConnector;class=DE.allevel.ad.logo.model.BlockConnector",
                    "TwoSidesProgramming");
        boolean accept = false;
        DataFlavor[] flavors = dtde.getTransferable().getTransferDataFlavors();
        for (int i = 0; i < flavors.length; i++) {
            if (flavors[i].isMimeTypeEqual(FLAVOR)) {
                accept = true;
                break;
            }
        }
        return accept;
    }
}
