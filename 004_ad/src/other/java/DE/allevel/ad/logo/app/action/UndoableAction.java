package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.List;

/**
 * Special undo aware actions. To certify this behaviour derive from this class.
 *  <br>
 * For automatic redo/undo use these methods:
 * <OL>
 *  <LI>prepareAction() for push the action on the undo stack
 *  <LI>prepareUndo() to prepare undo
 *  <LI>prepareRedo() to prepare redo
 *  <LI>doIt() to execute this action
 *  <LI>undoIt() to undo this action
 * </OL>
 *
 */
public abstract class UndoableAction extends LogoAction implements Cloneable{

    /** Creates a new instance of UndoableAction */
    public UndoableAction() {
    }

    /**
     * Clone this action.
     * @return a clone of this action.
     */
    public UndoableAction clone() {
        // This is a shallow copy through Object.clone. If it fails, clone stays null and null is
        // returned.
        Object clone = null;
        try {
            clone = super.clone();
        } catch (Exception n) {
        }
        return (UndoableAction) clone;

    }

    /**
     * Shared follow-up for doIt and undoIt. The owner must be a LogoComfort whose view is a
     * LogoDrawingView.
     */
    public boolean doIt() {
        LogoDrawingView view = (LogoDrawingView)((LogoComfort)getOwner()).view();
        LogoDrawing drawing = view.drawing();
        view.getModel().setModified(true);
        view.setPageNumberForSelection();
        drawing.updateConnections();
        drawing.updateCuttedConnectionLabels();
        // Runs after the connection and label updates so that it sees their result.
        view.checkDamage();
        return true;
    }

    /**
     * Undo this action.
     */
    public void undoIt() {
        // Undo repeats the same steps as doIt, so undoing also leaves the model marked modified.
        LogoDrawingView view = (LogoDrawingView)((LogoComfort)getOwner()).view();
        LogoDrawing drawing = view.drawing();
        view.getModel().setModified(true);
        view.setPageNumberForSelection();
        drawing.updateConnections();
        drawing.updateCuttedConnectionLabels();
        view.checkDamage();
    }

    /**
     * Prepares an undo of this action.
     * @return true if this action is the top action on the undo stack
     */
    public boolean prepareUndo() {
        // Only the most recently pushed action can be undone.
        return isTopUndoAction();
    }

    /**
     * Prepares a redo of this action.
     * @return true if this action is the top action on the redo stack
     */
    public boolean prepareRedo() {
        return isTopRedoAction();
    }

    /**
     * Check if this action is the top action on the actionmanagers
     * redo stack.
     * @return true if this is the top redo stack action
     */
    public boolean isTopRedoAction() {
        return isTopAction(false);
    }

    /**
     * Check if this action is the top action on the actionmanagers
     * undo stack.
     * @return true if this is the top undo stack action
     */
    public boolean isTopUndoAction() {
        return isTopAction(true);
    }

    /**
     * Check if this action is the top action on the actionmanagers
     * undo or redo stack.
     * @param undo if true check above undo stack else above the redo stack
     * @return true if this is the top action of the checked stack
     */
    private boolean isTopAction(boolean undo) {
        // The last list element is the top of the stack.
        List list = getOwner().getActionManager().redoList;
        if (undo) {
            list = getOwner().getActionManager().undoList;
        }
        // The comparison is by identity, so an equal clone does not count. A null or empty list
        // gives false.
        if (list != null && list.size() > 0 && list.get(list.size() - 1) == this)
            return true;
        else
            return false;

    }

}
