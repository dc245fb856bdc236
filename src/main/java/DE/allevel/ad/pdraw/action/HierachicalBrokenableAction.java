/*
 * Links undoable, breakable actions into a tree so that undoing or redoing one also undoes or
 * redoes its parent and its descendants, each through its own owner's action manager. Subclasses
 * supply the work in processDoIt and processUndoIt; doIt and undoIt wrap it with that propagation,
 * using the status field to skip actions already in the target state. Before undo or redo,
 * prepareUndo and prepareRedo scan the tree from the top action for actions that are neither in
 * the target state nor reported as the top of their own stack. If any are found, a warning lists
 * their owners, the matching buffers are cleared across the tree and the whole tree is marked
 * broken.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.action.BrokenableAction;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Language;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.swing.JOptionPane;

public abstract class HierachicalBrokenableAction extends BrokenableAction {

    private static final long serialVersionUID = 954490721919651361L;
    
    /**
     * Starts as Do; prepareUndo and prepareRedo set it, and related actions read it to avoid
     * triggering this one twice.
     */
    private ActionStatus status = ActionStatus.Do;
    
    protected List<HierachicalBrokenableAction> children = new ArrayList<>();
    
    private HierachicalBrokenableAction parent;
    
    protected abstract boolean processDoIt();
    
    protected abstract void processUndoIt();
    
    public void addChildAction(HierachicalBrokenableAction action) {
        // Adding a child already present does nothing; a new child gets this action as its parent.
        if(!children.contains(action)) {
            children.add(action);
            action.setParent(this);
        }
    }
    
    private void setParent(HierachicalBrokenableAction action) {
        parent = action;
    }
    
    /**
     * Marks this action, its parent and its children as broken and detaches them.
     */
    @Override
    public void broken() {
        super.broken();
        
        // Breaking spreads both up to the parent and down to the children; the isBroken checks
        // stop the calls from bouncing back, and clearing parent and children leaves every broken
        // action detached.
        if (parent != null && !parent.isBroken()) {
            parent.broken();
        }
        
        parent = null;
        
        
        for (HierachicalBrokenableAction action : children) {
            if (!action.isBroken()) {
                action.broken();
            }
        }
        children.clear();
    }
    
    
    /**
     * Undo clears each action's undo buffer and Redo its redo buffer, recursively through all
     * children; Do clears nothing.
     */
    private void cleanUndoRedoBuffer(ActionStatus status) {
        if (status == ActionStatus.Undo) {
            this.getOwner().getActionManager().deleteUndoBuffer();
        } else if (status == ActionStatus.Redo) {
            this.getOwner().getActionManager().deleteRedoBuffer();
        }
        for (HierachicalBrokenableAction action : children) {
            action.cleanUndoRedoBuffer(status);
        }
    }
    
    @Override
    public final boolean doIt() {
        // During a redo the parent is redone first through its owner's manager unless it is
        // already redoing, then this action's work runs, then its children are redone.
        if (status == ActionStatus.Redo) {
            if (parent != null && parent.status != ActionStatus.Redo) {
                parent.getOwner().getActionManager().redo();
            }
            processDoIt();
            processAssociateAction(false);
        } else {
            // A first execution runs only this action's work, with no propagation.
            processDoIt();
        }
        // The returned value comes from super.doIt(); processDoIt's result does not change it.
        return super.doIt();
    }
    
    
    protected enum ActionStatus {
        Do, Redo, Undo
    }


    public ActionStatus getActionStatus() {
        return status;
    }
    
    
    /**
     * Direct children are undone or redone through their own owners' managers unless already in
     * that state; processedList, seeded with this action, lets the recursive overload skip actions
     * already visited.
     */
    private void processAssociateAction(boolean undo) {
        List<HierachicalBrokenableAction> processedList = new ArrayList<>();
        processedList.add(this);
        for (HierachicalBrokenableAction a :children) {
            if (undo && ActionStatus.Undo != a.getActionStatus()) {
                a.getOwner().getActionManager().undo();
            } else  if (!undo && ActionStatus.Redo != a.getActionStatus()) {
                a.getOwner().getActionManager().redo();
            }
            a.processAssociateAction(processedList, undo);
        }
    }
    
    
    /**
     * Descendants already in processedList are skipped, so an action reachable twice is triggered
     * once.
     */
    private void processAssociateAction(List<HierachicalBrokenableAction> processedList,boolean undo) {
        for (HierachicalBrokenableAction a :children) {
            if (!processedList.contains(a)) {
                if (undo && ActionStatus.Undo != a.getActionStatus()) {
                    a.getOwner().getActionManager().undo();
                } else if (!undo && ActionStatus.Redo != a.getActionStatus()) {
                    a.getOwner().getActionManager().redo();
                }
                processedList.add(a);
                a.processAssociateAction(processedList, undo);
            }
        }
    }
    

    @Override
    public void undoIt() {
       
        // Undo runs children first, then this action's own work, then the parent unless the parent
        // is already undoing.
        processAssociateAction(true);

        processUndoIt();
        
        if (parent != null && parent.status !=ActionStatus.Undo) {
            parent.getOwner().getActionManager().undo();
        }

        super.undoIt();
    }
    
    
    @Override
    /**
     * To redo this action, first check the owner state to make sure it is valide.
     *
     */
    public boolean prepareRedo()
    {
        // The scan covers the whole tree from the top action, unless the top action is already
        // redoing, in which case only this subtree is scanned.
        HierachicalBrokenableAction topAction = this.getTopAction();
        List<ActionOwner> changedOwner;
        if (topAction != null && topAction.status != ActionStatus.Redo) {
            changedOwner = topAction.getChangedOwnerList(false);
        } else {
            changedOwner = getChangedOwnerList(false);
        }
        // The status is set before cleanup so cleanUndoRedoBuffer clears redo buffers.
        status = ActionStatus.Redo;

        if (changedOwner.size()>0) {
            warning(changedOwner,false);
            // topAction is never null here, because getTopAction returns this action when it has
            // no parent.
            topAction.cleanUndoRedoBuffer(status);
            broken();
            return false;
        } else {
            return super.prepareRedo();
        }
    }
    
    
    
    /**
     * An action counts as changed when it is not yet in the target state and does not report
     * itself as the top action of its owner's undo or redo stack.
     */
    private boolean isChanged(boolean checkUndo) {
        if ((checkUndo && status!=ActionStatus.Undo && !this.isTopUndoAction()) 
                || (!checkUndo && status!=ActionStatus.Redo && !this.isTopRedoAction())){
            return true;
        } else {
            return false;
        }
    }
    
    private List<ActionOwner> getChangedOwnerList(boolean checkUndo) {
        
        List<ActionOwner> changedOwner = new ArrayList<>();
        // Only a root checks itself; every other action is checked by its parent's loop, and the
        // recursive addAll can repeat owners, which warning removes by name.
        if (parent == null && isChanged(checkUndo)) {
            changedOwner.add(this.getOwner());
        }
        for (HierachicalBrokenableAction a : children) {
            if (a.isChanged(checkUndo) && !changedOwner.contains(a.getOwner())) {
                changedOwner.add(a.getOwner());
            }
            changedOwner.addAll(a.getChangedOwnerList(checkUndo));
        }
        return changedOwner;
    }

    private void warning(List<ActionOwner> changedOwner, boolean checkUndo) {
        Set<String> ownerNamesSet = new HashSet<>();
        for (ActionOwner o : changedOwner) {
            ownerNamesSet.add(o.toString());
        }
        // Owner names are joined with single spaces in the set's iteration order; no owners gives
        // an empty string.
        Optional<String> ownerNamesOptional = ownerNamesSet.stream().reduce((acc,item)->acc +" " + item);
        String title = (checkUndo)?"Undo":"redo";
        String message = Language.getString(
                "dialog.error.broken",
                "The action cannot be done.\nThe content have been changed for %.", 
                new Object[]{ownerNamesOptional.orElse("")});
        JOptionPane.showMessageDialog(null, message,title , JOptionPane.WARNING_MESSAGE);
    }
    
    private HierachicalBrokenableAction getTopAction() {
        if (parent == null) {
            return this;
        } else {
            return parent.getTopAction();
        }
    }
    @Override
    /**
     * To undo this action, first check the owner state to make sure it is valide.
     */
    public boolean prepareUndo() {
        HierachicalBrokenableAction topAction = this.getTopAction();
        List<ActionOwner> changedOwner;
        if (topAction != null && topAction.status != ActionStatus.Undo) {
            changedOwner = topAction.getChangedOwnerList(true);
        } else {
            changedOwner = getChangedOwnerList(true);
        }
        status = ActionStatus.Undo;
        
        if (changedOwner.size()>0) {
            warning(changedOwner,true);
            topAction.cleanUndoRedoBuffer(status);
            broken();
            return false;
        } else {
            return super.prepareUndo();
        }
    }
    
    /**
     *  Return a copy of this action that takes over this action's place in the hierarchy and its children.
     */
    @Override
    public UndoableAction clone()
    {
        // The copy takes this action's place in the parent's children, at the end of the list, and
        // takes over all its children, whose parent now points to the copy; this action is left
        // with none.
        HierachicalBrokenableAction action = (HierachicalBrokenableAction) super.clone();
        if (action != null) {
            action.parent = this.parent;
            
            if (action.parent != null) {
                action.parent.children.remove(this);
                action.parent.addChildAction(action);
            }
            action.children = new ArrayList<>();
            for (HierachicalBrokenableAction child : children) {
                action.addChildAction(child);
            }
            this.children.clear();
        }
         return action;
    }
    
}
