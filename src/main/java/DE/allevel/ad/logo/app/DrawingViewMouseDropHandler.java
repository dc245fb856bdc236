/*
 * Turns a drag of a block connector from one drawing view onto another into either a connection
 * line inside one model or a pair of linked network blocks across two diagrams. onDrag records the
 * source view and start point. Each dragOver looks up both figures, sets isConnectable and caches
 * both connectors. drop then acts on those cached values, so it relies on dragOver having run for
 * the final pointer position. Cross-diagram drops check block resources and a security prompt,
 * then run actions through each editor's action manager. sourceComponent is cleared at the end of
 * drop and in dropActionChanged, so every gesture must begin with onDrag.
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
import DE.allevel.ad.logo.util.security.SecurityConnectionUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;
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
import javax.swing.JOptionPane;

/**
 * Generic over the view type so both drawing panels can share one listener; the fields below carry
 * state across the callbacks of a single drag gesture, so one instance follows one drag at a time.
 */
public class DrawingViewMouseDropHandler<T extends LogoDrawingView> implements
        LogoDropTargetListener<T> {
    /**
     * View the drag started in; dragOver evaluates nothing while this is null.
     */
    private T sourceComponent;

    /**
     * Start of the drag in the source view; it is used again on every dragOver to find the source
     * figure and its connector.
     */
    private Point startPointOnDrag;

    /**
     * Last model-space pointer position evaluated, so repeated events at the same point, e.g.
     * several at (120, 40), are evaluated only once.
     */
    private Point lastMouseLocation;

    /**
     * One validator is reused for every event; it holds the tooltip position and view used for
     * feedback messages.
     */
    private ConnectionValidator validator = new ConnectionValidator();

    /**
     * Result of the latest dragOver evaluation; drop acts only when this is true.
     */
    private boolean isConnectable;

    /**
     * Connectors found by the most recent dragOver; drop may swap or replace them before using
     * them.
     */
    private Connector sourceConnector, targetConnector;

    /**
     * Called by the drag source before any drop-target callback; the point is stored as given and
     * later passed to findFigureInside, so it must be in the source drawing's coordinates.
     */
    public void onDrag(T comp, Point dragLocationOnComponent) {
        sourceComponent = comp;
        startPointOnDrag = dragLocationOnComponent;
    }

    public void dragEnter(DropTargetDragEvent dtde) {
    }

    public void dragExit(DropTargetEvent dte) {
        // Only the feedback is cleared; sourceComponent is kept, so moving back into a view
        // continues the same drag.
        validator.hideTooltip();
    }

    /**
     * An edge in either draw panel was hovered, now check whether this hovered
     * point forms a valid connection with drag source.
     */
    public void dragOver(DropTargetDragEvent dtde) {
        // The cast relies on this listener being installed only on T views.
        T comp = (T) dtde.getDropTargetContext().getComponent();
        Point dropLocation = dtde.getLocation();

        // Hit testing works in model coordinates, so the zoomed display point is converted first.
        dropLocation = comp.getZoomManager().convertDisplayToModelCoordinates(
                dropLocation);
        // lastMouseLocation starts as null, so the first event of a drag is always evaluated.
        if (!dropLocation.equals(lastMouseLocation)) {
            // Hovering over the view the drag started in is never evaluated; views that share one
            // model still pass this test.
            if (sourceComponent != null && comp != sourceComponent) {

                Figure sourceFigure = sourceComponent.drawing()
                        .findFigureInside(startPointOnDrag.x,
                                startPointOnDrag.y);
                Figure targetFigure = comp.drawing().findFigureInside(
                        dropLocation.x, dropLocation.y);
                // Both figures must expose block connectors whose owners differ, so dragging
                // between two connectors of the same block is refused.
                if (targetFigure instanceof BlockConnectorOwner
                        && sourceFigure instanceof BlockConnectorOwner
                        && ((BlockConnectorOwner) targetFigure)
                                .getBlockConnector().getOwner() != ((BlockConnectorOwner) sourceFigure)
                                .getBlockConnector().getOwner()) {

                    // Position and view are set before the checks, so a message shown below
                    // appears at the pointer in this view.
                    validator.setTooltipLocation(dropLocation);
                    validator.setView(comp);
                    BlockConnector conn = ((BlockConnectorOwner) sourceFigure)
                            .getBlockConnector();
                    BlockConnector targetConn = ((BlockConnectorOwner) targetFigure)
                            .getBlockConnector();

                    // connectorAt picks the concrete left or right connector under each point;
                    // drop uses their classes to decide direction.
                    sourceConnector = sourceFigure.connectorAt(
                            startPointOnDrag.x, startPointOnDrag.y);
                    targetConnector = targetFigure.connectorAt(dropLocation.x,
                            dropLocation.y);
                    // If both opened at the same diagram, they should be
                    // compatible.
                    // Don't apply more constraint, since that has been checked
                    // at the
                    // diagram editing stage.
                    if (sourceComponent.getModel() == comp.getModel()) {
                        // Two views of the same model: only each connector's own flag plus
                        // direction and signal-type compatibility decide, with the target passed
                        // first.
                        isConnectable = conn.isConnectable()
                                && targetConn.isConnectable()
                                && validator.checkInputOutputTypeCompatible(
                                        targetConnector, sourceConnector)
                                && validator.checkSignalTypeCompatible(
                                        targetConnector, sourceConnector);

                    } else  if(Application.getInstance().isProjectModel()){
                        /*
                         * Connecting two different diagrams is only supported
                         * when both diagrams use Logo8 hardware.
                         */
                        if (sourceComponent.drawing().getWiringDiagram()
                                .getHardware() instanceof Logo8
                                && comp.drawing().getWiringDiagram()
                                        .getHardware() instanceof Logo8) {
                            // A parameter connector can never be
                            // connected to any blocks from other diagram.
                            if (!(conn instanceof ParameterConnector)) {
                                // Same four conditions as the same-model case, applied only after
                                // the hardware and parameter-connector filters above.
                                isConnectable = conn.isConnectable()
                                        && targetConn.isConnectable()
                                        && validator
                                                .checkInputOutputTypeCompatible(
                                                        targetConnector,
                                                        sourceConnector)
                                        && validator
                                                .checkSignalTypeCompatible(
                                                        targetConnector,
                                                        sourceConnector);
                            } else {
                                isConnectable = false;
                            }

                        } else {
                            // The explanation is shown in the target view; isConnectable stays
                            // false until a later event is evaluated.
                            validator
                                    .showTooltip(
                                            Language
                                                    .getString(
                                                            "msg.incompatibleDiagram",
                                                            "Connecting to other diagrams is not supported in 0BA7."),
                                            2);
                            isConnectable = false;
                        }
                    } else {
                        // Outside a project model, two different models are never connectable.
                        isConnectable = false;
                        validator.checkSignalTypeCompatible(
                                targetConnector, sourceConnector);
                    }

                } else {
                    // Pointer is over empty space, a figure without a block connector, or the
                    // source block itself, so feedback is cleared and the drop is refused.
                    validator.hideTooltip();
                    isConnectable = false;
                }
            }
            // Recorded even when no drag source is set, so unchanged positions are still skipped.
            lastMouseLocation = dropLocation;
        }
    }

    /**
     * Uses the flag and connectors cached by the last dragOver rather than the drop point.
     */
    public void drop(DropTargetDropEvent dtde) {
        T comp = (T) dtde.getDropTargetContext().getComponent();

        validator.hideTooltip();

        // A drop back onto the start view never creates anything, whatever was evaluated earlier.
        if (comp == sourceComponent) {
            isConnectable = false;
        }
        if (isConnectable) {
            // Reset before acting so an early return below leaves no stale true value for the next
            // drag.
            isConnectable = false;
            //Create virtual connections respectively.
            if (sourceComponent.getModel() == comp.getModel()) {

                // Make sure source is the right (output) side and target is the
                // left (input) side if both are from same diagram.
                if (sourceConnector instanceof LeftConnector
                        && targetConnector instanceof RightConnector) {
                    // Swapped so that, e.g., a drag from an input onto an output is handled as
                    // output to input, the order used by connectStart and connectEnd below.
                    Connector temp = targetConnector;
                    targetConnector = sourceConnector;
                    sourceConnector = temp;
                }
                // In this case, When source connector has create a virtible
                // elbow connection.Use the startpoint as connector.
                if(sourceConnector.owner() instanceof FixedElbowConnection) {
                    FixedElbowConnection connection = (FixedElbowConnection)sourceConnector.owner();
                    // The start of the existing line is the output connector it leaves from, so
                    // the new line begins at the same block output.
                    sourceConnector = connection.start();
                }
                //check recursion free
                if(!validator.checkRecursionFree((BlockConnectorOwner)sourceConnector.owner(),
                        (BlockConnectorOwner)targetConnector.owner())) {
                    return;
                }

                // Ends are attached only for an output-to-input pair, which the swap above
                // produces for any left/right mix.
                FixedElbowConnection connection = new FixedElbowConnection();
                if (sourceConnector instanceof RightConnector
                        && targetConnector instanceof LeftConnector) {
                    connection.connectStart(sourceConnector);
                    connection.connectEnd(targetConnector);
                }

                // Routes the line between its attached ends before it is handed to the insert
                // action.
                connection.updateConnection();
                // The insert runs as a named action of the target view's editor rather than by
                // adding the figure directly.
                ActionManager actionManager = comp.editor().getActionManager();
                InsertConnectionAction insertAction = (InsertConnectionAction) actionManager
                        .getActionFactory().getAction(
                                "InsertConnectionAction");

                insertAction.setConnectionFigure(connection);

                comp.editor().getActionManager().invokeAction(insertAction);

            } else {

                // Cross-diagram: the view holding the left (input-side) connector gets the network
                // input block; e.g. a drag from a right connector in view A onto a left connector
                // in view B gives niView = B and nqView = A.
                T niView = sourceConnector instanceof LeftConnector ? sourceComponent
                        : comp;
                T nqView = niView == comp ? sourceComponent : comp;
                // Same rule for connectors: niConn is the source when it is a LeftConnector,
                // otherwise the target.
                Connector niConn = sourceConnector instanceof LeftConnector ? sourceConnector
                        : targetConnector;
                Connector nqConn = niConn == sourceConnector ? targetConnector
                        : sourceConnector;
                if (nqConn instanceof AbsoluteConnector) {
                    //If it's from project diagram, the target connection is first line connection..
                    nqConn = ((LineConnection)((AbsoluteConnector)nqConn).owner()).start();
                }
                // Each block is reached through the figure that contains its connector's owner,
                // which must be a BlockFigure.
                BlockFigure niBlockFigure = (BlockFigure) niConn.owner()
                        .container();
                BlockFigure nqBlockFigure = (BlockFigure) nqConn.owner()
                        .container();
                Block niBlock = niBlockFigure.getBlock();
                Block nqBlock = nqBlockFigure.getBlock();
                // Stays false only when the dropped ends already are a network input block and a
                // network output block; then only the link between them is created.
                boolean isNewCreateNetworkBlock = false;

                niBlock.getWiringDiagram().getNetworkInfo().getDevice();
                // Existing pair: nothing happens if the two are already matched; otherwise each
                // side's current Ethernet connection is removed before relinking.
                if (niBlock instanceof NetworkNodeBlock
                        && nqBlock instanceof SOutputBlock) {
                    if (niBlock instanceof NetworkNodeBlock
                            && nqBlock instanceof SOutputBlock) {
                        if (isMatchingNetworkBlock(
                                (NetworkNodeBlock) niBlock,
                                (SOutputBlock) nqBlock)) {
                            return;
                        }

                        NetworkParameter nip = (NetworkParameter) ((NetworkNodeBlock) niBlock)
                                .getNetworkParameter();
                        // Removing the old links first leaves each block in only the new pair.
                        deleteConnection(nip);

                        NetworkParameter nqp = ((SOutputBlock) nqBlock)
                                .getNetworkParameter();
                        deleteConnection(nqp);
                    }
                } else {
                    // Any other pair gets two new blocks, built at the connectors' positions and
                    // not yet in a diagram; the actions below insert them.
                    isNewCreateNetworkBlock = true;
                    niBlockFigure = getNetworkBlockFigure(niConn);
                    nqBlockFigure = getNetworkBlockFigure(nqConn);
                    niBlock = niBlockFigure.getBlock();
                    nqBlock = nqBlockFigure.getBlock();
                }

                //Check resource
                if (!checkResource(niBlock, nqBlock)) {
                    // Both blocks need free resources in their diagrams and as a pair; a warning
                    // has already been shown when this returns.
                    return;
                }

                // Stops when the security check reports false for the two devices.
                if(!canCreateS7ModbusConnection(niBlock, nqBlock)) {
                	return;
                }

                if (isNewCreateNetworkBlock) {
                    // One program action per side, each taking its own view's editor, connector
                    // and new block figure.
                    CreateTwoSidesProgramAction insertNIAction = insetBlockFigure(
                            niView, niConn, niBlockFigure, nqView, nqConn,
                            nqBlockFigure);
                    CreateTwoSidesProgramAction insertNQAction = insetBlockFigure(
                            nqView, nqConn, nqBlockFigure, niView, niConn,
                            niBlockFigure);
                    CreateTwoSideProgrammingConnection createConnAction = (CreateTwoSideProgrammingConnection) NetworkProject
                            .getInstance()
                            .getNetworkDrawingEditor()
                            .getActionManager()
                            .getActionFactory()
                            .getAction(
                                    "CreateTwoSideProgrammingConnection");
                    // The connection action receives both new figures so it can link them once
                    // both are inserted.
                    createConnAction.setNetworkBlockPair(niBlockFigure,
                            nqBlockFigure);
                    // The three actions are chained as children (input side, then output side,
                    // then connection) and also invoked in that order, each through the action
                    // manager of the editor that owns it.
                    insertNIAction.addChildAction(insertNQAction);
                    insertNQAction.addChildAction(createConnAction);
                    insertNIAction.getOwner().getActionManager()
                            .invokeAction(insertNIAction);
                    insertNQAction.getOwner().getActionManager()
                            .invokeAction(insertNQAction);
                    createConnAction.getOwner().getActionManager()
                            .invokeAction(createConnAction);
                } else {
                    // Both blocks already exist in their diagrams, so only the connection action
                    // is needed.
                    CreateTwoSideProgrammingConnection createConnAction = (CreateTwoSideProgrammingConnection) NetworkProject
                            .getInstance()
                            .getNetworkDrawingEditor()
                            .getActionManager()
                            .getActionFactory()
                            .getAction(
                                    "CreateTwoSideProgrammingConnection");
                    createConnAction.setNetworkBlockPair(niBlockFigure,
                            nqBlockFigure);
                createConnAction.getOwner().getActionManager()
                    .invokeAction(createConnAction);
                }
                
            }
        }
        // Reached after every drop that does not return early, including refused ones.
        sourceComponent = null;
    }

    /**
     * Looks up the Ethernet connection through the parameter's wrapper; with no connection, or
     * with its remote device gone from the project, nothing is deleted.
     */
    private void deleteConnection(NetworkParameter np){
        EthernetConnection conn = NetworkBlockUtil.getWrapper(np).getConnection();
        
        //Exclude the case that two networkblocks are not matching and left one's owner is deleted,
        // currently we still have ethernet connection object, but remote device is deleted. We need to clear this invalid connection object. 
        if (conn != null && NetworkProject.getInstance().findDeviceByID(conn.getRemoteDeviceId()) != null){
            NetworkConnectionManager.getInstance().deleteNetworkBlockConnection(conn, np);
        }
    }
    
    /*
     * If the selected NIBlock and NQBlock has already been connected, donot do the further operation. 
     */
    private boolean isMatchingNetworkBlock(NetworkNodeBlock ni, SOutputBlock nq) {
        // Both parameters are cast to NetworkParameter; whether they match is decided by
        // NetworkBlockUtil.
        NetworkParameter nip = (NetworkParameter) ni.getParameter();
        NetworkParameter nqp = (NetworkParameter) nq.getParameter();

        return NetworkBlockUtil.isMatchingNetworkParameter(nip, nqp);
    }

    /**
     * Checks the input block, then the output block, then the pair; the first failing block shows
     * a warning with its number prefix and device name, and an exception from the pair check is
     * printed and counts as false.
     */
    private boolean checkResource(Block niBlock, Block nqBlock) {
        if (!niBlock.isResourceAvailable(niBlock.getWiringDiagram())) {
            String name = niBlock.getWiringDiagram().getNetworkInfo()
                    .getDevice().getName();
            String type = niBlock.getNumberPrefix();
            // The two values fill the localized message; the English text built from them is the
            // fallback.
            Object[] addInfo = { type, name };
            new LogoError(null, "msg.network.insufficient.networkBlock",
                    "No more " + type + " for " + name, addInfo, JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
            return false;
        }

        if (!nqBlock.isResourceAvailable(nqBlock.getWiringDiagram())) {
            String name = nqBlock.getWiringDiagram().getNetworkInfo()
                    .getDevice().getName();
            String type = nqBlock.getNumberPrefix();
            Object[] addInfo = { type, name };
            new LogoError(null, "msg.network.insufficient.networkBlock",
                    "No more " + type + " for " + name, addInfo, JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
            return false;
        }

        // Starts as false, so an exception below leaves the drop refused.
        boolean result = false;
        try {
            result = NetworkConnectionManager.getInstance()
                    .checkDoubleConnectionResource(
                            (NetworkNodeParameter) niBlock.getParameter(),
                            (SOutputParameter) nqBlock.getParameter());
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return result;
    }

    /**
     * Fetches the program action from the given view's editor and sets only the connector and
     * figure; the remote arguments are not read here, and the action is returned uninvoked so the
     * caller can chain it.
     */
    private CreateTwoSidesProgramAction insetBlockFigure(T comp,
            Connector connector, BlockFigure figure, T remoteComp,
            Connector remoteConn, BlockFigure remoteFigure) {

        ActionManager actionManager = comp.editor().getActionManager();
        CreateTwoSidesProgramAction insertAction = (CreateTwoSidesProgramAction) actionManager
                .getActionFactory().getAction(
                        "CreateTwoSidesProgramAction");
        insertAction.setProgrammingInfo(connector, figure);

        return insertAction;
    }

    /**
     * A left connector gets a new network input block, any other connector a new network output
     * block, placed at the connector's top-left corner.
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
        return new BlockFigure(block, orgPos);
    }

    /**
     * The new block belongs to the diagram of the block that owns the connector, and the analog
     * variant is chosen from the connector's signal type.
     */
    private NetworkNodeBlock getNIBlock(Connector connector) {
        WiringDiagram wd = ((BlockFigure) connector.owner().container())
                .getBlock().getWiringDiagram();
        NetworkNodeBlock block = null;
        BlockConnector bconn = ((BlockConnectorOwner) connector.owner())
                .getBlockConnector();
        // signal type 1: analog
        if (bconn.getSignalType() == 1) {
            block = new AnalogNetworkNodeBlock(wd);
        } else {
            block = new NetworkNodeBlock(wd);
        }

        return block;
    }

    /**
     * Mirrors getNIBlock for the output side, using the same diagram lookup and signal-type
     * choice.
     */
    private SOutputBlock getNQBlock(Connector connector) {
        WiringDiagram wd = ((BlockFigure) connector.owner().container())
                .getBlock().getWiringDiagram();
        SOutputBlock block = null;
        BlockConnector bconn = ((BlockConnectorOwner) connector.owner())
                .getBlockConnector();
        // signal type 1: analog
        if (bconn.getSignalType() == 1) {
            block = new SAnalogOutputBlock(wd);
        } else {
            block = new SOutputBlock(wd);
        }

        return block;
    }

    /**
     * A change of drop action ends the gesture: the next drop does nothing until onDrag is called
     * again.
     */
    public void dropActionChanged(DropTargetDragEvent dtde) {
        validator.hideTooltip();
        sourceComponent = null;
        isConnectable = false;
    }

    /**
     * The flavor is rebuilt on every call; the loop stops at the first offered flavor with the
     * block-connector MIME type, and an empty list yields false.
     */
    public boolean acceptDropTargetDragEvent(DropTargetDragEvent dtde) {
        DataFlavor FLAVOR = new DataFlavor(
                "application/LOGO_blockConnector;class=DE.allevel.ad.logo.model.BlockConnector",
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
    
	/**
	 * Wraps both parameters to find the device hosting each side and returns whatever
	 * showS7AndModbusWarning reports for that device pair.
	 */
	private boolean canCreateS7ModbusConnection(Block niBlock, Block nqBlock) {
		boolean result = true;
		NetworkNodeParameter networkParameter = (NetworkNodeParameter) niBlock
				.getParameter();
		SOutputParameter remoteNetworkParameter = (SOutputParameter) nqBlock
				.getParameter();

		NetworkBlockUtil.NetworkParameterWrapper localWrapper = NetworkBlockUtil
				.getWrapper(networkParameter);
		NetworkBlockUtil.NetworkParameterWrapper remoteWrapper = NetworkBlockUtil
				.getWrapper(remoteNetworkParameter);

		IEthernetDevice localDevice = localWrapper.getLocalDevice();
		IEthernetDevice remoteDevice = remoteWrapper.getLocalDevice();

		if (!SecurityConnectionUtil.showS7AndModbusWarning(localDevice, remoteDevice)) {
			result = false;
		}

		return result;
	}
}
