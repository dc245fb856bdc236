package DE.allevel.ad.logo.app.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;

/**
 * To be used like UndoableAction. It has a vector of child actions. With this vector
 * the undoIt and doIt methods are overwritten.
 * Not all properties of a child action object are copied. Name / value pairs are also missing in
 * the CompositeUndoableAction.
 */

public class CompositeUndoableAction extends UndoableAction
{
    protected Vector children = new Vector();

    // CompositeUndoableAction overrides this method to clone also all
    // children.
    public CompositeUndoableAction clone()
    {
        // using UndoableAction.clone to get clone of
        // this object with other properties
        CompositeUndoableAction clonedAction = (CompositeUndoableAction) super.clone();
        // clone children
        Vector clonedChildActions = (Vector) children.clone();
        clonedAction.setChildActions(clonedChildActions);
        // the children now belong to the clone only
        children.clear();
        return clonedAction;
    }

    public boolean doIt()
    {
        Iterator i = children.iterator();

        while (i.hasNext())
            ((LogoAction) i.next()).doIt();

        super.doIt();
        return true;
    }

    public boolean prepareAction()
    {
        Iterator i = children.iterator();

        while (i.hasNext())
            ((LogoAction) i.next()).prepareAction();
        return true;
    }

    /**
     * Returns a copy of the selection without the comment figures of selected block figures.
     * @param originalSelection
     * @return the modified selection
     */
    protected Vector prepareSelection(Vector originalSelection)
    {
        // The original selection is left unchanged; only the comment figures of selected blocks
        // are dropped from the copy.
        Vector modifiedSelection = (Vector) originalSelection.clone();

        Enumeration e = originalSelection.elements();
        Figure figure = null;
        while (e.hasMoreElements())
        {
            figure = (Figure) e.nextElement();
            if (figure instanceof BlockFigure && ((BlockFigure) figure).getCommentFigure() != null)
            {
                modifiedSelection.remove(((BlockFigure) figure).getCommentFigure());
            }
        }

        return modifiedSelection;
    }

    /**
     * Sets this action childs.
     * @param actionVector the childs action vector
     */
    public void setChildActions(Vector actionVector)
    {
        // The vector is used as given, not copied.
        children = actionVector;
    }

    public void undoIt()
    {
        // The owner must be a LogoComfort whose view is a LogoDrawingView.
        DrawingView view = ((LogoComfort) getOwner()).view();
        Iterator i = children.iterator();
        Action action = null;
        while (i.hasNext())
        {
            action = (Action) i.next();
            // Non-undoable children are skipped. Children are undone in the same order as they
            // were done, and prepareUndo() results are ignored.
            if (action instanceof UndoableAction)
            {
                ((UndoableAction) action).prepareUndo();
                ((UndoableAction) action).undoIt();
            }
        }
        ((LogoDrawingView) view).getModel().setModified(true);
        view.setPageNumberForSelection();
        ((LogoDrawing) view.drawing()).updateConnections();
        view.checkDamage();

        super.undoIt();
    }
}
