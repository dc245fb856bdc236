/*
 * Base for actions that add a block figure on one side of an existing connector and wire it to
 * that connector. Subclasses first call setProgrammingInfo to store the connector and block figure
 * in shared fields. insertBlock then places the figure near the connector without overlapping
 * others, inserts it through InsertBlockAction and draws a connection through
 * InsertConnectionAction. deleteBlock removes the same figure again through DeleteFigureAction.
 * All changes go through the editor's action factory, so they are handled by its action manager.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Figure;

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
import java.awt.Point;
import java.awt.Rectangle;

public abstract class TwoSidesProgramAction extends HierachicalBrokenableAction
{

    /**
     * Must be called before insertBlock or deleteBlock. Both read these fields and would fail with
     * null otherwise.
     */
    public void setProgrammingInfo(Connector connector,
            BlockFigure blockFigure)
    {
        networkBlockFigure = blockFigure;
        conn = connector;
    }

    /**
     * Order matters: the figure must have its final position before it is inserted, and it must be
     * inserted before a connection can attach to its interface figures.
     */
    protected void insertBlock()
    {
        locateBlockFigure();
        insetBlockFigure(getDrawingView(), networkBlockFigure);
        createBlockConenctionLine(getDrawingView(), networkBlockFigure, conn);
        getDrawingView().scrollToFigure(networkBlockFigure);
    }

    /**
     * Positions the block 50 pixels below the connector, to its left for a LeftConnector and to
     * its right otherwise, then moves it diagonally until the area is empty.
     */
    private void locateBlockFigure()
    {
        Rectangle rec = conn.displayBox();
        Point point = new Point(rec.x, rec.y);
        Rectangle rec2 = networkBlockFigure.displayBox();
        int step = 50;
        if(conn instanceof LeftConnector)
        {
            // Keeps the block from running past the left edge. Example: connector at x=80 and
            // block width 60. Then 80-50=30 is less than 60, so dx=50+60-80=30 and x becomes 110.
            // With the connector at x=200, 150 is not less than 60, so dx=-50 and x becomes 150.
            int dx = ((point.x - step) < rec2.width) ? (step + rec2.width) - point.x : -step;
            point.translate(dx, step);
        } else
        {
            // On the right side, the offset clears the connector's own width as well as its
            // height.
            point.translate(step + rec.width, step + rec.height);
        }
        // shift further until the target area is free of other figures
        Figure f = ((LogoComfort)getOwner()).getView().drawing().findFigure(new Rectangle(point.x, point.y, rec2.width, rec2.height));
        while(f != null)
        {
            // Each retry moves 50 right and 25 down. The loop ends only once findFigure reports no
            // figure in the target rectangle.
            point.translate(step, step / 2);
            f = ((LogoComfort)getOwner()).getView().drawing().findFigure(new Rectangle(point.x, point.y, rec2.width, rec2.height));
        }

        networkBlockFigure.moveTo(point);
    }

    protected void deleteBlock()
    {
        LogoDrawingView drawView = getDrawingView();
        drawView.removeFromSelection(networkBlockFigure);
        // The block's diagram reference is saved before deletion and restored afterwards. This way
        // the block keeps pointing at its diagram, whatever DeleteFigureAction does to it.
        WiringDiagram wd = networkBlockFigure.getBlock().getWiringDiagram();
        ActionManager actionManager = drawView.editor().getActionManager();
        DeleteFigureAction deleteUndoableAction = (DeleteFigureAction)actionManager.getActionFactory().getAction("DeleteFigureAction");
        deleteUndoableAction.setConstraint(networkBlockFigure.getConstraint());
        deleteUndoableAction.doIt();
        networkBlockFigure.getBlock().setWiringDiagram(wd);
    }

    private void insetBlockFigure(LogoDrawingView drawView, BlockFigure blockFigure)
    {
        ActionManager actionManager = drawView.editor().getActionManager();
        InsertBlockAction insertUndoableAction = (InsertBlockAction)actionManager.getActionFactory().getAction("InsertBlockAction");
        insertUndoableAction.setBlockFigure(blockFigure);
        insertUndoableAction.doIt();
        drawView.addToSelection(blockFigure);
    }

    /**
     * The line direction depends on the block type. A NetworkNodeBlock's first output feeds the
     * connector; any other block's first input is fed by the connector. The chosen block needs at
     * least one interface figure on that side, otherwise get(0) fails.
     */
    private void createBlockConenctionLine(LogoDrawingView drawView, BlockFigure blockFigure, Connector connector)
    {
        Block block = blockFigure.getBlock();
        Connector endConn;
        Connector startConn;
        if(block instanceof NetworkNodeBlock)
        {
            BlockIfcFigure pdrawIfcFigure = (BlockIfcFigure)blockFigure.getOutputIfcFigures().get(0);
            startConn = pdrawIfcFigure.connectorAt(0, 0);
            endConn = connector;
        } else
        {
            BlockIfcFigure pdrawIfcFigure = (BlockIfcFigure)blockFigure.getInputIfcFigures().get(0);
            endConn = pdrawIfcFigure.connectorAt(0, 0);
            startConn = connector;
        }
        FixedElbowConnection connectionFigure = new FixedElbowConnection();
        connectionFigure.connectEnd(endConn);
        connectionFigure.connectStart(startConn);
        connectionFigure.updateConnection();
        ActionManager actionManager = drawView.editor().getActionManager();
        InsertConnectionAction insertConnectionAction = (InsertConnectionAction)actionManager.getActionFactory().getAction("InsertConnectionAction");
        insertConnectionAction.setConnectionFigure(connectionFigure);
        // The connection is fully connected and routed before it is inserted, so
        // InsertConnectionAction receives a complete figure.
        insertConnectionAction.doIt();
        // The new line starts in blue, and a fader is then started on it to highlight the fresh
        // connection.
        connectionFigure.setFrameColor(Color.BLUE);
        new BlockConnectionTool.LineColorFader(1000, 100, connectionFigure, drawView);
    }

    protected Connector conn;

    protected BlockFigure networkBlockFigure;

    private static final long serialVersionUID = 1431470769136823401L;
}
