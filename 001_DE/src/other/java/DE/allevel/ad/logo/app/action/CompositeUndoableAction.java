package DE.allevel.ad.logo.app.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.Action;

/**
 * The base class for modifying actions.
 * This is an UndoableAction which has child Actions (Composite-Pattern).
 * doIt() executes all children, undoIt() undoes all undoable children.
 */
public class CompositeUndoableAction extends UndoableAction {

	// the child actions of this class
	protected Vector children;

	/**
	 * CompositeUndoableAction constructor.
	 */
	public CompositeUndoableAction() {
		super();

		children = new Vector();
	}

	/**
	 * Returns a copy of this action. The vector of child actions is copied,
	 * the child actions themselves are shared.
	 */
	public Object clone() {
		CompositeUndoableAction clonedAction;
		Vector clonedChildActions;

		clonedAction = (CompositeUndoableAction) super.clone();
		// Copying the vector keeps the clone's child list separate from this one's; the child
		// actions are shared.
		clonedChildActions = (Vector) children.clone();

		clonedAction.setChildActions(clonedChildActions);
		return clonedAction;
	}

	/**
	 * Executes all child actions.
	 * 
	 * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
	 */
	public boolean doIt() {
		LogoAction action;

		Iterator i = children.iterator();

		while (i.hasNext()) {
			action = (LogoAction) i.next();
			// Child results are ignored; the composite always reports success.
			action.doIt();
		}

		// Runs after all children.
		super.doIt();
		return true;
	}

	public boolean prepareAction() {
		LogoAction action;

		Iterator i = children.iterator();

		while (i.hasNext()) {
			action = (LogoAction) i.next();
			// Child results are ignored, so preparation never stops the composite.
			action.prepareAction();
		}

		return true;
	}

	/**
	 * Takes a copy of the selection and removes the comment figures of
	 * selected block figures from it.
	 * @param originalSelection 
	 * @return Vector
	 */
	protected Vector prepareSelection(Vector originalSelection) {
		Vector modifiedSelection;
		Figure figure;
		Enumeration e;

		// Only the copy is changed; the caller's vector stays intact.
		modifiedSelection = (Vector) originalSelection.clone();
		e = originalSelection.elements();

		figure = null;

		while (e.hasMoreElements()) {
			figure = (Figure) (e.nextElement());

			if (figure instanceof BlockFigure && ((BlockFigure) figure).getCommentFigure() != null) {
				modifiedSelection.remove(((BlockFigure) figure).getCommentFigure());
			}
		}

		return modifiedSelection;
	}

	public void setChildActions(Vector actionVector) {
		children = actionVector;
	}

	/**
	 * Undoes all undoable children and refreshes the drawing view.
	 */
	public void undoIt() {
		// The owner must be a LogoComfort whose view is a LogoDrawingView showing a LogoDrawing.
		DrawingView view = ((LogoComfort) getOwner()).view();

		// at first we undo our child-actions
		ListIterator i = children.listIterator(children.size());
		Action a = null;

		while (i.hasPrevious()) {
			a = (Action) i.previous();

			if (a instanceof UndoableAction) {
				((UndoableAction) a).undoIt();
			}
		}

		((LogoDrawingView) view).getModel().setModified(true);

		// Page numbers, connections and damage are refreshed after all children, before
		// super.undoIt.
		view.setPageNumberForSelection();
		((LogoDrawing) view.drawing()).updateConnections();
		view.checkDamage();

		super.undoIt();
	}
}
