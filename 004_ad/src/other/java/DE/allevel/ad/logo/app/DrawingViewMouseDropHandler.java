/*
 * Handles the drop side of dragging a block connector from one drawing view onto another. onDrag
 * records the source view and press point. dragOver judges, at each new model-coordinate mouse
 * position, whether the connectors under the press point and the current point can be joined, and
 * drop acts on that verdict. When both views share a model, drop inserts a FixedElbowConnection
 * through the target editor's InsertConnectionAction. Otherwise it pairs a NetworkNodeBlock with
 * an SOutputBlock across the two diagrams, building new blocks when the hit ones are not already
 * of those kinds, and runs the network editor's CreateTwoSideProgrammingConnection. The fields
 * carry state from dragOver to drop, so drop relies on dragOver having judged the current
 * position.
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
import DE.allevel.ad.net.handler.DoubleConnectionCreator;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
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

public class DrawingViewMouseDropHandler<T extends LogoDrawingView> implements LogoDropTargetListener<T> {
	
	/**
	 * View where the drag started, set by onDrag and cleared by drop and dropActionChanged; while
	 * it is null, dragOver evaluates nothing.
	 */
	private T sourceComponent;
	/**
	 * Press point in the source view, passed unconverted to findFigureInside and connectorAt on
	 * the source drawing.
	 */
	private Point startPointOnDrag;
	/**
	 * Last target position in model coordinates; dragOver skips all work while the mouse stays on
	 * it.
	 */
	private Point lastMouseLocation;
	private ConnectionValidator validator = new ConnectionValidator();
	/**
	 * Verdict of the latest dragOver evaluation; drop acts only when it is true and resets it
	 * before acting.
	 */
	private boolean isConnectable;
	/**
	 * Connectors under the press point and under the current target position, from the last
	 * evaluation that reached the connector lookup; drop may swap or replace them.
	 */
	private Connector sourceConnector;
	private Connector targetConnector;
	
	public DrawingViewMouseDropHandler() {
		
	}
	
	public void onDrag(T comp, Point dragLocationOnComponent) {
		sourceComponent = comp;
		startPointOnDrag = dragLocationOnComponent;
	}

	public void dragEnter(DropTargetDragEvent dtde) {

	}

	public void dragExit(DropTargetEvent dte) {
	    // Leaving the view only removes a tooltip the validator may be showing; the connectability
	    // verdict keeps its value.
	    validator.hideTooltip();
	}

	public void dragOver(DropTargetDragEvent dtde) {
		// Drop events report display coordinates, so the point is converted to model coordinates
		// before the drawing is hit-tested.
		T comp = (T)dtde.getDropTargetContext().getComponent();
		Point dropLocation = dtde.getLocation();
		dropLocation = comp.getZoomManager().convertDisplayToModelCoordinates(dropLocation);
		// Repeated events at the same model point are skipped, so validation and tooltip updates
		// run once per distinct position.
		if (!dropLocation.equals(lastMouseLocation)) {
			// Only drags between two distinct views are evaluated; within the source view
			// isConnectable keeps its previous value.
			if (sourceComponent != null && comp != sourceComponent) {
				Figure sourceFigure = sourceComponent.drawing().findFigureInside(startPointOnDrag.x, startPointOnDrag.y);
				Figure targetFigure = comp.drawing().findFigureInside(dropLocation.x, dropLocation.y);
				// Both points must hit connector-owning figures with different owners; a block
				// dragged onto itself falls to the else branch, which clears the verdict.
				if (targetFigure instanceof BlockConnectorOwner && sourceFigure instanceof BlockConnectorOwner
						&& ((BlockConnectorOwner) targetFigure).getBlockConnector().getOwner() != ((BlockConnectorOwner) sourceFigure).getBlockConnector().getOwner()){
					validator.setTooltipLocation(dropLocation);
					validator.setView(comp);
					BlockConnector conn = ((BlockConnectorOwner) sourceFigure).getBlockConnector();
					BlockConnector targetConn = ((BlockConnectorOwner) targetFigure).getBlockConnector();
					sourceConnector = sourceFigure.connectorAt(startPointOnDrag.x, startPointOnDrag.y);
					targetConnector = targetFigure.connectorAt(dropLocation.x, dropLocation.y);
					// Same model: connectable when both block connectors accept connections and
					// the validator finds direction and signal type compatible.
					if(sourceComponent.getModel() == comp.getModel()){
						isConnectable = conn.isConnectable()
								&& targetConn.isConnectable()
								&& validator.checkInputOutputTypeCompatible(targetConnector, sourceConnector)
								&& validator.checkSignalTypeCompatible(targetConnector, sourceConnector);
					}else{
						// Different models: only in a project model with Logo8 hardware on both
						// diagrams, and never from a ParameterConnector; a hardware mismatch also
						// shows a message tooltip.
						if(Application.getInstance().isProjectModel()){
							if(sourceComponent.drawing().getWiringDiagram().getHardware() instanceof Logo8 && comp.drawing().getWiringDiagram().getHardware() instanceof Logo8){
								if(!(conn instanceof ParameterConnector)){
									isConnectable = conn.isConnectable()
											&& targetConn.isConnectable()
											&& validator.checkInputOutputTypeCompatible(targetConnector, sourceConnector)
											&& validator.checkSignalTypeCompatible(targetConnector, sourceConnector);
								}else{
									isConnectable = false;
								}
							}else{
								validator.showTooltip(Language.getString("msg.incompatibleDiagram","Connecting to other diagrams is not supported in 0BA7."), 2);
								isConnectable = false;
							}
						}else{
							isConnectable = false;
							validator.checkSignalTypeCompatible(targetConnector, sourceConnector);
						}
					}
				}else{
				    validator.hideTooltip();
					isConnectable = false;
				}
			}
			// Updated even when no source view is set, so the next event at the same spot is
			// skipped.
			lastMouseLocation = dropLocation;
		}
	}

	public void drop(DropTargetDropEvent dtde) {
		T comp = (T)dtde.getDropTargetContext().getComponent();
		// Hidden first so the tooltip never outlives the drop, whatever the outcome.
		validator.hideTooltip();
		if (!isConnectable) {
		} else{
			// Reset before acting, so a later drop without a fresh dragOver evaluation does
			// nothing.
			isConnectable = false;
			if(sourceComponent.getModel() == comp.getModel()){
				// Connections run from a RightConnector to a LeftConnector, so a drag that starts
				// on a left side swaps the pair and leaves the right side in sourceConnector.
				if(sourceConnector instanceof LeftConnector && targetConnector instanceof RightConnector){
					Connector temp = targetConnector;
					targetConnector = sourceConnector;
					sourceConnector = temp;
				}
				// When the press hit an existing FixedElbowConnection, that connection's start
				// connector is used, so the new connection starts where the existing one starts.
				if(sourceConnector.owner() instanceof FixedElbowConnection){
					FixedElbowConnection connection = (FixedElbowConnection)sourceConnector.owner();
					sourceConnector = connection.start();
				}
				// The insert is abandoned when the validator's recursion check fails for the two
				// owning figures.
				if(!validator.checkRecursionFree((BlockConnectorOwner)sourceConnector.owner(), (BlockConnectorOwner)targetConnector.owner())){
					return;
				}
				// The new figure is connected and laid out here, then inserted by running
				// InsertConnectionAction through the target editor's action manager.
				FixedElbowConnection connection = new FixedElbowConnection();
				if(sourceConnector instanceof RightConnector && targetConnector instanceof LeftConnector){
					connection.connectStart(sourceConnector);
					connection.connectEnd(targetConnector);
				}
				connection.updateConnection();
				ActionManager actionManager = comp.editor().getActionManager();
				InsertConnectionAction insertAction = (InsertConnectionAction) actionManager
					.getActionFactory().getAction("InsertConnectionAction");
				insertAction.setConnectionFigure(connection);
				comp.editor().getActionManager().invokeAction(insertAction);
			}else{
				// Cross-diagram case: the side whose connector is a LeftConnector takes the ni
				// names and the other side the nq names. Example: a LeftConnector source in view A
				// dropped on a RightConnector in view B gives niView A, niConn the source
				// connector, nqView B and nqConn the target connector.
				T niView = sourceConnector instanceof LeftConnector ? sourceComponent : comp;
				T nqView = (niView == comp) ? sourceComponent : comp;
				Connector niConn = sourceConnector instanceof LeftConnector ? sourceConnector : targetConnector;
				Connector nqConn = (niConn == sourceConnector) ? targetConnector : sourceConnector;
				// An AbsoluteConnector on the nq side is replaced by the start connector of the
				// line that owns it.
				if(nqConn instanceof AbsoluteConnector){
					nqConn = ((LineConnection)((AbsoluteConnector)nqConn).owner()).start();
				}
				// The block figures are the containers of the connector owners.
				BlockFigure niBlockFigure = (BlockFigure)niConn.owner().container();
				BlockFigure nqBlockFigure = (BlockFigure)nqConn.owner().container();
				Block niBlock = niBlockFigure.getBlock();
				Block nqBlock = nqBlockFigure.getBlock();
				boolean isNewCreateNetworkBlock = false;
				niBlock.getWiringDiagram().getNetworkInfo().getDevice();
				// When the ni side is already a NetworkNodeBlock and the nq side an SOutputBlock,
				// the existing blocks are reused. Nothing happens if their parameters already
				// match; otherwise each side's current Ethernet connection is removed before
				// reconnecting.
				if(niBlock instanceof NetworkNodeBlock && nqBlock instanceof SOutputBlock){
					if(niBlock instanceof NetworkNodeBlock && nqBlock instanceof SOutputBlock){
						if(isMatchingNetworkBlock((NetworkNodeBlock)niBlock, (SOutputBlock)nqBlock)){
							return;
						}
						NetworkParameter nip = ((NetworkNodeBlock)niBlock).getNetworkParameter();
						deleteConnection(nip);
						NetworkParameter nqp = ((SOutputBlock)nqBlock).getNetworkParameter();
						deleteConnection(nqp);
					}


				}else{
					// Otherwise new network blocks are built at each connector's display box
					// corner, and the flag records that they still need inserting.
					isNewCreateNetworkBlock = true;
					niBlockFigure = getNetworkBlockFigure(niConn);
					nqBlockFigure = getNetworkBlockFigure(nqConn);
					niBlock = niBlockFigure.getBlock();
					nqBlock = nqBlockFigure.getBlock();
					
				}
				// Both diagrams must have room for the blocks and the pair must pass
				// DoubleConnectionCreator's check; on failure nothing is created.
				if(!checkResource(niBlock, nqBlock)){
					return;
				}
				if(isNewCreateNetworkBlock){
					// Three actions are chained: the ni block insert carries the nq insert as a
					// child, and that carries the connection action. Each action is then invoked
					// through its own owner's action manager.
					CreateTwoSidesProgramAction insertNIAction = insetBlockFigure(niView, niConn, niBlockFigure, nqView, nqConn, nqBlockFigure);
					CreateTwoSidesProgramAction insertNQAction = insetBlockFigure(nqView, nqConn, nqBlockFigure ,niView, niConn, niBlockFigure);
					CreateTwoSideProgrammingConnection createConnAction = (CreateTwoSideProgrammingConnection)
						NetworkProject.getInstance().getNetEditor().getActionManager().getActionFactory()
						.getAction("CreateTwoSideProgrammingConnection");
					createConnAction.setNetworkBlockPair(niBlockFigure, nqBlockFigure);
					
					
					insertNIAction.addChildAction(insertNQAction);
					insertNQAction.addChildAction(createConnAction);
					insertNIAction.getOwner().getActionManager().invokeAction(insertNIAction);
					insertNQAction.getOwner().getActionManager().invokeAction(insertNQAction);
					createConnAction.getOwner().getActionManager().invokeAction(createConnAction);
				}else{
					// Blocks that already exist only need the connection action.
					CreateTwoSideProgrammingConnection createConnAction = (CreateTwoSideProgrammingConnection)
					NetworkProject.getInstance().getNetEditor().getActionManager().getActionFactory()
					.getAction("CreateTwoSideProgrammingConnection");
					createConnAction.setNetworkBlockPair(niBlockFigure, nqBlockFigure);
					createConnAction.getOwner().getActionManager().invokeAction(createConnAction);
				}
			}

		}
		// Cleared on every drop, so dragOver stays idle until the next onDrag.
		sourceComponent = null;
	}
	
	/**
	 * Removes a network parameter's Ethernet connection through NetworkConnectionManager, as a
	 * single or double connection. It acts only when a connection exists and its remote device is
	 * found in the network project; otherwise it does nothing.
	 */
	private void deleteConnection(NetworkParameter np){
		EthernetConnection conn = np.getConnection();
		if(conn != null){
			if(NetworkProject.getInstance().findDeviceByID(conn.getRemoteDeviceId()) != null){
				if(conn.IsSingleDirection()){
					NetworkConnectionManager.getInstance().deleteSingleConnection(np);
				}
				else if(conn.IsDoubleDirection()){
					NetworkConnectionManager.getInstance().deleteDoubleConnection(np);
				}
			}
		}

	}
	
	/**
	 * True when EthernetConnectionUtil finds the two blocks' parameters already matched, which
	 * makes drop leave the blocks as they are.
	 */
	private boolean isMatchingNetworkBlock(NetworkNodeBlock ni, SOutputBlock nq){
		NetworkParameter nip = (NetworkParameter)ni.getParameter();
		NetworkParameter nqp = (NetworkParameter)nq.getParameter();
		if(EthernetConnectionUtil.isMatchingNetworkParameter(nip, nqp)){
			return true;
		}
		return false;
	}
	
	/**
	 * Checks the ni block, then the nq block, against its own wiring diagram. At the first block
	 * without room it displays a LogoError naming the device of that diagram and returns false. If
	 * both have room, the result is DoubleConnectionCreator's verdict on the two parameters.
	 */
	private boolean checkResource(Block niBlock, Block nqBlock) {
		if(!niBlock.isResourceAvailable(niBlock.getWiringDiagram())){
			String name = niBlock.getWiringDiagram().getNetworkInfo().getDevice().getName();
			String type = nqBlock.getNumberPrefix();

			Object[] addInfo = new Object[2];
			addInfo[0] = type;
			addInfo[1] = name;
			new LogoError(null, "msg.network.insufficient.networkBlock", "No more " + type + " for " + name,
							addInfo, 2, 0).display();
			return false;
		}
		if(!nqBlock.isResourceAvailable(nqBlock.getWiringDiagram())){
			String name = nqBlock.getWiringDiagram().getNetworkInfo().getDevice().getName();
			String type = nqBlock.getNumberPrefix();

			Object[] addInfo = new Object[2];
			addInfo[0] = type;
			addInfo[1] = name;
			new LogoError(null, "msg.network.insufficient.networkBlock", "No more " + type + " for " + name,
							addInfo, 2, 0).display();
			return false;
		}

		// The casts require niBlock to hold a NetworkNodeParameter and nqBlock an
		// SOutputParameter.
		NetworkNodeParameter np = 
				(NetworkNodeParameter)niBlock.getParameter();
		return new DoubleConnectionCreator(np, (SOutputParameter)nqBlock.getParameter()).checkResource();
	
	}

	/**
	 * Fetches a CreateTwoSidesProgramAction from the given view's editor and sets its connector
	 * and block figure; it is returned without being invoked so drop can chain it.
	 */
	private CreateTwoSidesProgramAction insetBlockFigure(T comp, Connector connector, BlockFigure figure, T remoteComp, Connector remoteConn, BlockFigure remoteFigure){
		ActionManager actionManager = comp.editor().getActionManager();
		CreateTwoSidesProgramAction insertAction = (CreateTwoSidesProgramAction) actionManager
			.getActionFactory().getAction("CreateTwoSidesProgramAction");
		insertAction.setProgrammingInfo(connector, figure);
		return insertAction;
	}

	
	/**
	 * Builds a block figure that is not yet inserted, at the top-left corner of the connector's
	 * display box. A LeftConnector gets a network node block; any other connector gets an output
	 * block.
	 */
	private BlockFigure getNetworkBlockFigure(Connector connector){
		Block block = null;
		Rectangle displayBox = connector.displayBox();
		Point orgPos = new Point(displayBox.x , displayBox.y);
		if(connector instanceof LeftConnector){
			block = getNIBlock(connector);
		}else{
			block = getNQBlock(connector);
		}
		return new BlockFigure(block, orgPos);
	}
	
	/**
	 * Creates the block in the wiring diagram of the figure that holds the connector; signal type
	 * 1 gets AnalogNetworkNodeBlock, and any other value gets NetworkNodeBlock.
	 */
	private NetworkNodeBlock getNIBlock(Connector connector){
		WiringDiagram wd = ((BlockFigure)connector.owner().container()).getBlock().getWiringDiagram();
		NetworkNodeBlock block = null;
		BlockConnector bconn = ((BlockConnectorOwner)connector.owner()).getBlockConnector();
		if(bconn.getSignalType() == 1){
			block = new AnalogNetworkNodeBlock(wd);
		}else{
			block = new NetworkNodeBlock(wd);
		}
		return block;
	}
	
	/**
	 * Same as getNIBlock for the other side: signal type 1 gets SAnalogOutputBlock, and any other
	 * value gets SOutputBlock.
	 */
	private SOutputBlock getNQBlock(Connector connector){
		WiringDiagram wd = ((BlockFigure)connector.owner().container()).getBlock().getWiringDiagram();
		SOutputBlock block = null;
		BlockConnector bconn = ((BlockConnectorOwner)connector.owner()).getBlockConnector();
		if(bconn.getSignalType() == 1){
			block = new SAnalogOutputBlock(wd);
		}else{
			block = new SOutputBlock(wd);
		}
		return block;
	}

	/**
	 * A changed drop action cancels the attempt: the tooltip is hidden, the verdict cleared and
	 * the source view forgotten, so a following drop does nothing.
	 */
	public void dropActionChanged(DropTargetDragEvent dtde) {
		validator.hideTooltip();
		isConnectable = false;
		sourceComponent = null;
	}

    
    /**
     * Accepts the drag only if its transferable offers a flavor with the same MIME type as the one
     * built here; isMimeTypeEqual ignores parameters such as class.
     */
    public boolean acceptDropTargetDragEvent(DropTargetDragEvent dtde) {
        DataFlavor FLAVOR = new DataFlavor(
                "application/LOGO_blockConnector;class=DE.allevel.ad.logo.model.BlockConnector",
                "TwoSidesProgramming");
        boolean accept = false;
        DataFlavor[] flavors = dtde.getTransferable().getTransferDataFlavors();
        for(int i=0; i<flavors.length; i++){
            if(flavors[i].isMimeTypeEqual(FLAVOR)){
                accept = true;
                break;
            }
        }
        return accept;
    }


}
