/*
 * Collapses the parameter boxes of the block figures in the drawing, with undo. doIt scans all
 * figures and picks the block figures whose arrow figure is currently shown. It records them in
 * collapsedList and runs a HideShowAction on each arrow. undoIt walks that list and runs the same
 * kind of action for those whose arrow is now hidden. The list is the only state shared by the two
 * calls, so undo depends on the doIt that filled it.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;

/**
 *  To collapse all the elements in PD/FBD mode
 */
public class CollapseParameterBoxAction extends UndoableAction {

    private static final long serialVersionUID = 1L;
    /**
     * Holds the block figures that the latest run collapsed; undoIt acts only on these, so blocks
     * that were already collapsed stay as they are.
     */
    private List<BlockFigure> collapsedList = new ArrayList<BlockFigure>();

    public CollapseParameterBoxAction() {
        putValue(Action.NAME, "CollapseParameterBoxAction");
        putValue("textKey", "parameterBox.collapseParameterBox");
        putValue(Action.SMALL_ICON, Global.getIcon("CollapseParameters.png"));
    }

    @Override
    public boolean doIt() {
        // Cleared first so the list holds only the figures of this run, not of earlier ones.
        collapsedList.clear();
        ArrayList<BlockFigure> blockFigureList = new ArrayList<BlockFigure>();
        LogoComfort logoComfort = (LogoComfort) getOwner();
        Vector<Figure> allFigures = ((LogoDrawing) logoComfort.drawing()).getFigures();
        for (Figure f : allFigures) {
            if (f instanceof BlockFigure) {
                blockFigureList.add((BlockFigure) f);
            }
        }
        if (blockFigureList == null || blockFigureList.isEmpty()) {
            // With no block figures there is nothing to collapse, and the run still returns true.
            return true;
        }
        Iterator<BlockFigure> figureList = blockFigureList.iterator();
        while (figureList.hasNext()) {
            BlockFigure blockFigure = figureList.next();

            // Only shown arrows are acted on: in a drawing with three blocks, one of them already
            // collapsed, two are recorded and passed to the helper.
            if (blockFigure.getArrowFigure() != null && blockFigure.getArrowFigure().isShow()) {
                collapsedList.add(blockFigure);
                ActionManager actionManager = ((Editor) getOwner()).getActionManager();
                HideShowAction hideShowAction = new HideShowAction();
                // The helper action gets the action factory's owner, not this action's owner.
                hideShowAction.setOwner(actionManager.getActionFactory().getOwner());
                hideShowAction.setArrowImageBeforeClick(blockFigure.getArrowFigure());
                hideShowAction.doIt();
            }
        }
        blockFigureList.clear();
        logoComfort.view().checkDamage();
        return true;
    }

    @Override
    public void undoIt() {
        if (collapsedList.isEmpty()) {
            return;
        }
        LogoComfort logoComfort = (LogoComfort) getOwner();
        Iterator<BlockFigure> figureList = collapsedList.iterator();
        while (figureList.hasNext()) {
            BlockFigure blockFigure = figureList.next();
            // Checking isShow() again skips any recorded figure whose arrow is already shown, so
            // the helper is not run on it.
            if (blockFigure.getArrowFigure() != null && !blockFigure.getArrowFigure().isShow()) {
                ActionManager actionManager = ((Editor) getOwner()).getActionManager();
                HideShowAction hideShowAction = new HideShowAction();
                hideShowAction.setOwner(actionManager.getActionFactory().getOwner());
                hideShowAction.setArrowImageBeforeClick(blockFigure.getArrowFigure());
                hideShowAction.doIt();
            }
        }
        logoComfort.view().checkDamage();
    }

}
