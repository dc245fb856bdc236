/*
 * Cuts the selection by running a copy and then a delete as two child actions, which prepareAction
 * builds fresh each time. doIt also reserves the blocks of the cut figures in the wiring diagram,
 * and undoIt releases them after undoing the children. The blocks reserved by the previous cut are
 * released before the list is refilled.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;

/**
 * Komponente Zwischenablage ausschneiden. Cut wird als Copy + Delete ausgefuehrt, daher sind die Vorbereitungen in
 * prepareAction wichtig!
 */

public class CutAction extends CompositeUndoableAction
{
    /**
     * Blocks of the BlockFigures in the selection at the last doIt; it starts empty, so the first
     * release gets an empty array.
     */
    public Block[] lastCutBlocks = new Block[0];

    public CutAction()
    {
        super();
        putValue(Action.NAME, "Ausschneiden");
        putValue("textKey", "edit.cut");
        putValue(Action.SMALL_ICON, Global.getIcon("Cut.png"));
        putValue(Action.SHORT_DESCRIPTION, Language.getStringNoTilde("edit.cut", "cut"));
        // SimulationTool and OnlineTestTool are the two tool classes listed for this action's
        // disabled contexts.
        disabledContextVector = new Vector(2);
        disabledContextVector.add(SimulationTool.class);
        disabledContextVector.add(OnlineTestTool.class);
    }

    @Override
    public boolean doIt()
    {
        LogoDrawing drawing = (LogoDrawing) ((LogoComfort) getOwner()).drawing();
        WiringDiagram wiringDiagram = drawing.getWiringDiagram();
        try
        {
            // Releases the blocks reserved by the previous cut, ignoring any exception, before
            // they are replaced.
            wiringDiagram.releaseBlock(lastCutBlocks);
        }
        catch (Exception e)
        {}
        // The selection is read before super.doIt runs the copy and delete children on it.
        fillLastCutBlocks();
        super.doIt();
        // The newly cut blocks stay reserved until undoIt releases them.
        wiringDiagram.reserveBlock(lastCutBlocks);
        return true;
    }

    /**
     * Fuellt lastCutBlocks mit den BlockFigure - Bloecken des Auswahl - Vektors des View.
     */
    public void fillLastCutBlocks()
    {
        DrawingView view = ((LogoComfort) getOwner()).view();
        // Only BlockFigure entries of the selection add a block; connections and other figures are
        // left out.
        Vector lastCutBlocksVector = new Vector();
        Enumeration figures = view.selectionElements();
        int index = 0;
        Figure f = null;
        while (figures.hasMoreElements())
        {
            f = (Figure) figures.nextElement();
            if (f instanceof BlockFigure)
            {
                lastCutBlocksVector.add(((BlockFigure) f).getBlock());
            }
        }
        lastCutBlocks = new Block[lastCutBlocksVector.size()];
        lastCutBlocksVector.copyInto(lastCutBlocks);
    }

    @Override
    public boolean prepareAction()
    {

        // A new child list each time keeps children from earlier cuts out of this one.
        children = new Vector();

        // Copy
        CopyAction copyAction = new CopyAction();
        // add the owner
        copyAction.setOwner(getOwner());

        // Both children are prepared here, against the same current selection.
        copyAction.prepareAction();
        // DELETE
        DeleteFiguresAction deleteAction = (DeleteFiguresAction) ((DeleteFiguresAction) getOwner().getActionFactory()
                .getAction("DeleteFiguresAction")).clone();
        deleteAction.setOwner(getOwner());

        deleteAction.prepareAction();

        // Copy comes before delete, so the figures are copied before the delete removes them.
        children.add(copyAction);
        children.add(deleteAction);
        return true;
    }

    @Override
    public void undoIt()
    {
        LogoDrawing drawing = (LogoDrawing) ((LogoComfort) getOwner()).drawing();
        WiringDiagram wiringDiagram = drawing.getWiringDiagram();
        // Children are undone first, then the blocks of the last cut are released.
        super.undoIt();
        wiringDiagram.releaseBlock(lastCutBlocks);
    }
}
