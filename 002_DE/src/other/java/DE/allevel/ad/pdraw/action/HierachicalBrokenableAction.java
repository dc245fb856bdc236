/*
 * Links undoable actions, which may belong to different owners' action managers, into a tree whose
 * undo and redo run together. Before each undo or redo, the tree is checked from the top action
 * down for members that have not reached the requested status and for which isTopUndoAction or
 * isTopRedoAction is false. If any are found, the user is warned, the affected buffers are cleared
 * and the whole tree is marked broken. Otherwise undoIt and doIt drive the other members through
 * their own managers. Each member's status field lets the tree skip members already in the target
 * state. Subclasses supply the real work in processDoIt and processUndoIt.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.action.BrokenableAction;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Language;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Brokenable action that is linked with parent and child actions whose
 * undo and redo are carried out together.
 */
public abstract class HierachicalBrokenableAction extends BrokenableAction {

    private static final long serialVersionUID = 954490721919651361L;

    /**
     * Starts as Do. prepareUndo and prepareRedo set it to Undo or Redo before the tree is
     * processed, and other members read it to avoid triggering this action again.
     */
    private ActionStatus status = ActionStatus.Do;

    /**
     * Protected and replaced with a fresh list in clone; addChildAction refuses duplicates.
     */
    protected List<HierachicalBrokenableAction> children
            = new ArrayList<HierachicalBrokenableAction>();
    private HierachicalBrokenableAction parent;

    protected abstract boolean processDoIt ();
    protected abstract void processUndoIt ();
    
    /**
     * Adding the same child twice is ignored. The child's parent becomes this action, replacing
     * whatever parent field it had.
     */
    public void addChildAction(HierachicalBrokenableAction action) {
        if ( !children.contains(action) ) {
            children.add(action);
            action.setParent(this);
        }
    }

    private void setParent(HierachicalBrokenableAction action) {
        parent = action;
    }

    /**
     * Breaking spreads both ways: up to an unbroken parent, which breaks its own children in turn,
     * and down to every unbroken child. The isBroken checks keep it from revisiting actions
     * already broken. The links are then dropped, so a broken action drives no others.
     */
    public void broken() {
        super.broken();
        if ( parent != null && !parent.isBroken() ) {
            parent.broken();
        }
        parent = null;
        for (HierachicalBrokenableAction action : children) {
            if ( !action.isBroken() ) {
                action.broken();
            }
        }
        children.clear();
    }

    /**
     * Clears the undo or redo buffer of this owner's manager and, recursively, of each
     * descendant's owner; a Do status clears nothing.
     */
    private void cleanUndoRedoBuffer(ActionStatus status) {
        if (status == ActionStatus.Undo) {
            getOwner().getActionManager().deleteUndoBuffer();
        } else if (status == ActionStatus.Redo) {
            getOwner().getActionManager().deleteRedoBuffer();
        }
        for (HierachicalBrokenableAction action : children) {
            action.cleanUndoRedoBuffer(status);
        }

    }

    /**
     * Final, so subclasses put their work in processDoIt. On a redo, the parent's manager is asked
     * to redo first if the parent is not yet redoing; then this action's work runs, then the
     * children are redone. A first-time do only runs the work. The processDoIt result is not used;
     * the return value comes from super.doIt.
     */
    public final boolean doIt() {
        if ( status == ActionStatus.Redo  ) {
            if ( parent != null && parent.status != ActionStatus.Redo ) {
                parent.getOwner().getActionManager().redo();
            } 
            processDoIt();
            processAssociateAction(false);
        } else {
            processDoIt();
        }
        return super.doIt();
    }

    public ActionStatus getActionStatus() {
        return status;
    }
    /**
     * Undoes or redoes each direct child through its owner's manager unless the child already has
     * the target status. It then walks that child's descendants with a shared list, so a
     * descendant reachable along two paths is handled once.
     */
    private void processAssociateAction(boolean undo){
        List<HierachicalBrokenableAction> processedList=new ArrayList<HierachicalBrokenableAction>();
        processedList.add(this);
        for (HierachicalBrokenableAction a : children) {
            if ( undo && ActionStatus.Undo != a.getActionStatus() ) {
                a.getOwner().getActionManager().undo();
            } else if ( !undo && ActionStatus.Redo != a.getActionStatus() ) {
                a.getOwner().getActionManager().redo();
            }
            a.processAssociateAction(processedList,undo);
        }


    }

    /**
     * The recursive step: any action already in processedList is skipped, and each one is recorded
     * before the walk descends into it.
     */
    private void processAssociateAction(List<HierachicalBrokenableAction> processedList,boolean undo){
        for (HierachicalBrokenableAction a : children) {
        	if(!processedList.contains(a)){
                if ( undo && ActionStatus.Undo != a.getActionStatus() ) {
                    a.getOwner().getActionManager().undo();
                } else if ( !undo && ActionStatus.Redo != a.getActionStatus() ) {
                    a.getOwner().getActionManager().redo();
                }
                processedList.add(a);
                a.processAssociateAction(processedList,undo);
            }
        }


    }

    /**
     * The order is children first, then this action's own work, then the parent if it is not
     * already undoing, and last the base undo.
     */
    public void undoIt() {
        processAssociateAction(true);
        processUndoIt();
        if ( parent != null && parent.status != ActionStatus.Undo ) {
            parent.getOwner().getActionManager().undo();
        }
        super.undoIt();
    }

    /**
     * When the top action is not yet redoing, the check covers the whole tree from the top;
     * otherwise it covers this subtree only. The status is set to Redo before any warning, so
     * members triggered later see it. If changed owners are found, the user is warned, the redo
     * buffers across the tree are cleared, the tree is broken, and false cancels the redo.
     */
    public boolean prepareRedo() {
        List<ActionOwner> changedOwner;
        HierachicalBrokenableAction topAction = getTopAction();
        if ( topAction != null && topAction.status != ActionStatus.Redo ) {
            changedOwner = topAction.getChangedOwnerList(false);
        } else {
            changedOwner = getChangedOwnerList(false);
        }
        status = ActionStatus.Redo;
        if ( changedOwner.size() > 0 ) {
            warning(changedOwner, false);
            topAction.cleanUndoRedoBuffer(status);
            broken();
            return false;
        }
        return super.prepareRedo();
    }

    /**
     * A member counts as changed when it has not reached the requested status and the matching
     * isTop check is false for it. A member already in that status is never counted.
     */
    private boolean isChanged(boolean checkUndo) {

        if ( ( checkUndo
               && ( status != ActionStatus.Undo && !isTopUndoAction() ) )
             || ( !checkUndo
                  && ( status != ActionStatus.Redo && !isTopRedoAction() ) ) ) {
            return true ;
        }

        return false;
    }

    /**
     * Collects owners of changed members from this action downward. This action's own owner is
     * checked only when it has no parent, that is, when it is the root.
     */
    private List<ActionOwner> getChangedOwnerList(boolean checkUndo) {
        List<ActionOwner> changedOwner = new ArrayList< ActionOwner >();
        if ( parent == null && isChanged(checkUndo) ) {
            changedOwner.add( getOwner() );
        }
        for (HierachicalBrokenableAction a : children) {
            if ( a.isChanged(checkUndo)
                   && !changedOwner.contains( getOwner() ) ) {
                changedOwner.add(a.getOwner());
            }
            changedOwner.addAll(a.getChangedOwnerList(checkUndo));
        }
        return changedOwner;
    }

    /**
     * The owners' toString values are joined, each after a space, and passed as the single
     * parameter of the localized message, with the English text as fallback. The dialog has no
     * parent window.
     */
    private void warning(List<ActionOwner> changedOwner,boolean checkUndo) {
        String ownerNames = "";
        for (ActionOwner o : changedOwner) {
            ownerNames += " " + o.toString();
        }
        String title = checkUndo ? "Undo" : "redo";
        String message = Language.getString(
            "dialog.error.broken",
            "The action cannot be done.\nThe content have been changed for %.",
            new Object[] {ownerNames});
        JOptionPane.showMessageDialog(null, message,
                              title,
                              JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Follows parent links up to the root; it never returns null.
     */
    private HierachicalBrokenableAction getTopAction() {
        if ( parent == null ) {
            return this;
        } else {
            return parent.getTopAction();
        }
    }

    /**
     * Mirrors prepareRedo for undo: checks from the top, sets Undo, and on any change warns,
     * clears the undo buffers, breaks the tree and returns false.
     */
    public boolean prepareUndo() {
        List<ActionOwner> changedOwner;
        HierachicalBrokenableAction topAction = getTopAction();
        if ( topAction != null && topAction.status != ActionStatus.Undo  ) {
            changedOwner = topAction.getChangedOwnerList(true);
        } else {
            changedOwner = getChangedOwnerList(true);
        }
        status = ActionStatus.Undo;
        if ( changedOwner.size() > 0 ) {
            warning(changedOwner, true);
            topAction.cleanUndoRedoBuffer(status);
            broken();
            return false;
        }
        return super.prepareUndo();
    }

    protected enum ActionStatus {
        Do,
        Redo,
        Undo
    }

    /**
     * The clone takes this action's place in the tree. It replaces this action in the parent's
     * child list and receives all of this action's children. The original keeps its parent field
     * but is left with no children.
     */
    public UndoableAction clone()  {
        HierachicalBrokenableAction action
                = (HierachicalBrokenableAction)super.clone();
        if( action != null ) {
            action.parent=parent;
            if( action.parent != null ) {
                action.parent.children.remove(this);
                action.parent.addChildAction(action);
            }
            action.children=new ArrayList<HierachicalBrokenableAction>();
            for( HierachicalBrokenableAction child:children ) {
                action.addChildAction(child);
            }
            children.clear();
        }

        return action;
    }

}
