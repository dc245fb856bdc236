/*
 * Runs a list of LogoActions in order, recording each finished one in doneActions, and undoes them
 * in reverse order. If a child's prepareAction fails, actionAborted is set and only the children
 * already done are undone. Otherwise undoIt reverts every child. The actionToStart and
 * actionFinished hooks bracket each child, and after undoing, the view's model, page numbers,
 * connections and damaged areas are refreshed.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.Action;

/**
 * This action takes a vector of UndoableActions and invokes them sequentially, one after another.
 */
public class SequenceCompositeUndoableAction extends UndoableAction {

  /**
   * Each element must be a LogoAction, since doIt casts every entry. The list is replaced
   * wholesale through setChildActions.
   */
  protected Vector childActions = new Vector();
  protected Vector doneActions = new Vector();
  /**
   * Chooses which list undoIt walks: doneActions after a failed prepareAction, childActions
   * otherwise.
   */
  protected boolean actionAborted = false;
  
   /**
   * cloning
   */
  public SequenceCompositeUndoableAction clone () {
    final SequenceCompositeUndoableAction clonedAction = (SequenceCompositeUndoableAction) super.clone();
    // Both vectors are copied shallowly, so the clone has its own lists but shares the child
    // action objects.
    clonedAction.setChildActions((Vector)childActions.clone());    
    clonedAction.doneActions = (Vector) doneActions.clone();
    return clonedAction;
  }
  
  public void setChildActions(final Vector actionList) {
    childActions = actionList;
  }

  public boolean prepareAction() {
    return true;
  }

  public boolean doIt() {
    LogoAction action;

    // Example: with children A, B and C, if B.prepareAction fails, A has already run, undoIt
    // reverts only A, doIt returns false, and C never starts.
    for (final Iterator i = childActions.iterator(); i.hasNext();) {

      action = (LogoAction) i.next();
      actionToStart(action);  // hook for notifying before the action starts

      if (!action.prepareAction()) {
        actionAborted = true;
        undoIt(); // undo all done actions
        return false;
      }
      // The child's result is passed to postAction, but the child is recorded in doneActions
      // whether or not it reports a change.
      final boolean sthDone = action.doIt();
      postAction(sthDone);

      doneActions.add(action);

      actionFinished(action);     // hook for notifying after action finished
    } // for

    // Reached only when every child passed prepareAction.
    super.doIt();

    return true;
  } // doIt

	protected void actionToStart(LogoAction action) { }
  protected void actionFinished(LogoAction action) { }

  /**
   * Undoes all executed actions.
   */
  public void undoIt() {

    final DrawingView view = ((LogoComfort)getOwner()).view();

    Iterator iter = null;
    // addFirst reverses the order, so children [A, B, C] are undone as C, B, A.
    final LinkedList ll = new LinkedList(); // used to undo in reverse order
    if (actionAborted) {
      // With nothing done there is nothing to revert, and the view refresh and super.undoIt are
      // skipped as well.
      if (doneActions.size() == 0) { // nothing done, nothing undone, we are ready
        return;
      }
      iter = doneActions.iterator();
    } else {
      iter = childActions.iterator();
    }
    while (iter.hasNext()) {
      ll.addFirst(iter.next());
    }

    Action a = null;
    for (iter = ll.iterator(); iter.hasNext();) {
      a = (Action)iter.next();
      // Only UndoableAction children are reverted; plain LogoActions in the list are passed over.
      if (a instanceof UndoableAction) {
        ((UndoableAction)a).undoIt();
      }
    } // for

    ((LogoDrawingView)view).getModel().setModified(true);
    // These refresh steps run once after all children are undone, not after each child.
    view.setPageNumberForSelection();
    ((LogoDrawing)view.drawing()).updateConnections();
    view.checkDamage();

    super.undoIt();
  }

}
