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
 * Undoable action composed of a sequence of child actions that are executed
 * in order and undone together in one step, in reverse order.
 */
public class SequenceCompositeUndoableAction extends UndoableAction {
	/**
	 * Protected variable for the composition 'elementary' actions as a vector.
	 */
	protected Vector childActions = new Vector();
	/**
	 * Copy of actions already done, needed to undo unfinished actions made if an action aborted.
	 */
	protected Vector doneActions = new Vector();
	/**
	 * Set when a child action could not be prepared; undo then only reverts the done actions.
	 */
	protected boolean actionAborted = false;

	
	/**
	 * Clone function to be able to use the same text information and appearance as the reference prototype in the menu and toolbar.
	 * Note: Make sure there are no illegally shared objects in the cloned objects! 
	 */
	public UndoableAction clone() {
		SequenceCompositeUndoableAction clonedAction;
		
		// Vector.clone() is shallow. The clone gets its own lists, but both lists still hold the
		// same child action objects as this instance.
		clonedAction = (SequenceCompositeUndoableAction)super.clone();
		clonedAction.setChildActions((Vector)childActions.clone());
		// doneActions is copied as well, so actions done before cloning also count for the clone.
		clonedAction.doneActions = (Vector) doneActions.clone();	
		
		
		return (clonedAction);
	}

	/**
	 * Set the children vector of the CompositeUndoAction. 
	 * @param actionList	The list of child actions that should be set as the new
	 * children vector of the CompositeUndoAction
	 */
	public void setChildActions(Vector actionList) {
		childActions = actionList;
	}

	/**
	 * Always valid; the child actions are prepared one by one in doIt().
	 */
	public boolean prepareAction() {
		return true;
	}
	
	/**
	 * Prepares and executes every child action in order. If a child action cannot be
	 * prepared, the actions already done are undone and false is returned.
	 */
	public boolean doIt() {
		Iterator i;
		LogoAction action;
		boolean sthDone;
		
		// do all child actions
		for (i = childActions.iterator(); i.hasNext(); ){
			action = (LogoAction)i.next();
			actionToStart(action);
			// A child that fails prepareAction() aborts the whole sequence. The children already
			// done are undone at once, in reverse order.
			if (action.prepareAction()) {
				sthDone = action.doIt();
				postAction(sthDone);
				// Recorded after doIt() whatever it returned, so an aborted run also reverts
				// children whose doIt() returned false.
				doneActions.add(action);	// store for undo when aborted later
				actionFinished(action);
			} else {
				// if one child action is not valid, abort processing:
				actionAborted = true;
				undoIt();
				return (false);
			}
		}


		// The base class doIt() runs only when every child was prepared and executed.
		super.doIt();
		return (true);
	}

	
	/**
	 * Method called before the doIt() of a child action is called.
	 * This empty implementation is provided to avoid abstract implementing classes.
	 */
	protected void actionToStart(LogoAction action) {
		// do nothing by default
	}
	/**
	 * Method called after the doIt() of a child action has been called.
	 * This empty implementation is provided to avoid abstract implementing classes.
	 */
	protected void actionFinished(LogoAction action) {
		// do nothing by default
	}
	

	/**
	 * This method un-does the changes to the DrawingModel. 
	 */
	public void undoIt() {
		DrawingView view = ((LogoComfort)getOwner()).view();
		Iterator iter = null;
		LinkedList reversed = new LinkedList();
		
		// reverse the order of all (child) undoAction:
		// - This is done, because all "elementary" actions have to be undone in reverse order of doIt()
		// First decide which vector to use (child actions or done actions), then adding
		// all the elements to a new Linked list, adding at the beginning of the list so
		// that the new list's order is reversed.
		if (actionAborted) {
			// Nothing was done before the abort, so there is nothing to undo. This return also
			// skips the view refresh and the base undoIt().
			if (doneActions.size() == 0)
				return;
			iter = doneActions.iterator();
		} else {
			iter = childActions.iterator();
		}
		while (iter.hasNext()) {
			reversed.addFirst(iter.next());
		}

		// do undo of every child:
		Action undoAction = null;
		for (iter = reversed.iterator(); iter.hasNext(); ) {
			undoAction = (Action) iter.next();
			// Children that are not UndoableAction are skipped and stay in effect.
			if (undoAction instanceof UndoableAction) {
				((UndoableAction) undoAction).undoIt();
			}
		}

		// mark the model modified and refresh the view
		((LogoDrawingView)view).getModel().setModified(true);
		// These refresh steps run once after all children are undone, not after each child.
		view.setPageNumberForSelection();
		((LogoDrawing)view.drawing()).updateConnections();
		
		view.checkDamage();

		super.undoIt();
	}
}
