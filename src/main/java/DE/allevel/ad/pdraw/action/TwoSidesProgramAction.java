package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Connector;

import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.standard.BlockConnectionTool;
import DE.allevel.ad.pdraw.standard.LeftConnector;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Base class for actions that program the network block through a given network node block.
 */
public abstract class TwoSidesProgramAction extends HierachicalBrokenableAction {
	
	private static final long serialVersionUID = 1431470769136823401L;
	
	/**
	 * The connector through which we program the network block figure.
	 */
	protected Connector conn;
	
	/**
	 * The network block figure that we program.
	 */
	protected BlockFigure networkBlockFigure;
	
	/**
	 * Gather data from block selection dialog.
	 * 
	 * @param	localConn	The connector through which we program the blockfigure.
	 * @param	localFigure	The blockfigure that we program.
	 */
	public void setProgrammingInfo(Connector localConn, BlockFigure localFigure) {
		// Must be called before insertBlock, which reads both fields.
		networkBlockFigure = localFigure;
		conn = localConn;
	}
	
	/**
	 * Insert the blockfigure and create connection.
	 */
	protected void insertBlock() {
		// The order is position, insert, connect, then scroll. The figure already sits at its
		// final place when it is inserted and when the line is attached.
		locateBlockFigure(); // determine the position of the block we're going to insert
		
		insetBlockFigure(getDrawingView(), networkBlockFigure); // insert the block in the diagram
		createBlockConenctionLine(getDrawingView(), networkBlockFigure, conn); // create connection line between network and selected block
		getDrawingView().scrollToFigure(networkBlockFigure);
	}

	/**
	 * Delete the inserted blockfigure again.
	 */
	protected void deleteBlock() {
        LogoDrawingView comp = getDrawingView();
        
        comp.removeFromSelection(networkBlockFigure);
        // The diagram is read before the delete so it can be restored afterwards.
        WiringDiagram wd = networkBlockFigure.getBlock().getWiringDiagram();        
        
	  	ActionManager actionManager = comp.editor().getActionManager();
  		DeleteFigureAction deleteFigureAction = (DeleteFigureAction)actionManager.getActionFactory().getAction("DeleteFigureAction");
	  	deleteFigureAction.setConstraint(networkBlockFigure.getConstraint());	  	
	  	deleteFigureAction.doIt();
	  	
	  	// deleting the figure detaches the block from its wiring diagram, so set it back
	  	networkBlockFigure.getBlock().setWiringDiagram(wd);
	}
	
	/**
	 * Insert the blockfigure in the current diagram.
	 * Without connection.
	 * 
	 * @param	comp	The draw window that we use.
	 * @param	figure	The blockfigure that we insert.
	 */
	private void insetBlockFigure(LogoDrawingView comp, BlockFigure figure) {
	  	ActionManager actionManager = comp.editor().getActionManager();
	  	InsertBlockAction insertAction = (InsertBlockAction)actionManager.getActionFactory().getAction("InsertBlockAction");
	  	insertAction.setBlockFigure(figure);
	  	insertAction.doIt();
	  	
		comp.addToSelection(figure);
	}

	/**
	 * Create a connection line between the blockfigure and the selected
	 * network node block.
	 * 
	 * @param	comp	The current drawing window.
	 * @param	figure	The blockfigure that we insert.
	 * @param	conn	The connector to which the new blockfigure should connect.
	 */
	private void createBlockConenctionLine(LogoDrawingView comp, BlockFigure figure, Connector conn) {
		Block   block = figure.getBlock(); // the block that we're inserting
		Connector startConn;
		Connector endConn;

		// A network node block is the source of the line, running from its first output to conn.
		// Any other block is the target, with the line running from conn to its first input. The
		// block needs at least one such interface figure, or get(0) fails.
		if (block instanceof NetworkNodeBlock) { // the block that we inserted is a network node
			BlockIfcFigure ifcFigure = (BlockIfcFigure)figure.getOutputIfcFigures().get(0);
			startConn = ifcFigure.connectorAt(0, 0); // start of the connection, end of inserted block
			endConn   = conn;                        // the connector that was passed as parameter
		} else { // the block that we inserted is not a network node
			BlockIfcFigure ifcFigure = (BlockIfcFigure)figure.getInputIfcFigures().get(0);
			endConn   = ifcFigure.connectorAt(0, 0); // end of the connection, start of inserted block
			startConn = conn;                        // the connector that was passed as parameter
		}

		FixedElbowConnection connection = new FixedElbowConnection();
		connection.connectEnd(endConn);
		connection.connectStart(startConn);
		connection.updateConnection();

	  	ActionManager actionManager = comp.editor().getActionManager();
	  	InsertConnectionAction insertAction = (InsertConnectionAction)actionManager.getActionFactory().getAction("InsertConnectionAction");
	  	insertAction.setConnectionFigure(connection);
	  	insertAction.doIt();

		// connection line animation
		connection.setFrameColor(Color.BLUE);
		// The fader is not kept; only its effect on the line's colour is used.
		new BlockConnectionTool.LineColorFader(1000, 100, connection, comp);
	}

	/**
	 * Calculate position of the blockfigure by repositioning it close to the
	 * network block on the left or the right side of the network block.
	 */
	private void locateBlockFigure() {
		// Connector and block boxes are read once, before any move.
		Rectangle displayBox    = conn.displayBox();
		java.awt.Point orgPos   = new java.awt.Point(displayBox.x, displayBox.y);
		Rectangle bockDisplayBox = networkBlockFigure.displayBox();

		int offset = 50; // an offset value from the connection, we dont just put the block on the connection
		
		int offsetX = 0; // the x offset, calculated first
		int offsetY = 5; // the y offset, always stays the same
		
		if (conn instanceof LeftConnector) { // is the connection on the left side of the network block?
			// Left side: for a connector at x=30 and a block 60 wide, 30-60=-30 < 40, so
			// offsetX=60 and the block goes right. At x=200 the test gives 140, so offsetX is the
			// connector width minus 50. Y always moves down 5.
			offsetX = (orgPos.x - bockDisplayBox.width) < (offset - 10) ?
					   bockDisplayBox.width :			 // no space on the left side of network block, place block on the right side
					  (displayBox.width - offset);		 // normal situation: block placed left of network block, it still fits
			
			orgPos.translate(offsetX, offsetY);
			networkBlockFigure.moveTo(orgPos);			

		} else																						
		{	
			// Right side: for a view 800 wide, a connector at x=770 and a block 60 wide,
			// 800-770=30 <= 60, so offsetX=-60; otherwise it is -40. Y moves up 50.
			offsetX = (	((LogoComfort)getOwner()).getView().getWidth() - orgPos.x ) <= bockDisplayBox.width ?
						-bockDisplayBox.width  : // the new block doesnt fit, place it on the left and move whole diagram right
						-40;								 // the new block fits, but the normal offset doenst fit

			// translate and move figure into place 
			orgPos.translate(offsetX, -offset);								// calculate ideal position
			networkBlockFigure.moveTo(orgPos);								// move figure tentatively into place

			// prepare move action
			Vector list = new Vector();
			list.add(networkBlockFigure);

			MoveFiguresAction  moveAction = new MoveFiguresAction();
			moveAction.setOwner(((LogoComfort)getOwner()).getView().editor());
			// The figure is then moved again by its own width and height through a
			// MoveFiguresAction, which is prepared first and then run.
			moveAction.setMoveVector(new Dimension(bockDisplayBox.width, bockDisplayBox.height));
			moveAction.setSelectedFigures(list);

			moveAction.prepareAction();
			moveAction.doIt();
		}

	}

    /**
     * Perform a bit of overriding to make sure we use a LogoDrawingView instead
     * of just a DrawingView.
     */
    public LogoDrawingView getDrawingView() {
        return (LogoDrawingView)super.getDrawingView();
    }

}
