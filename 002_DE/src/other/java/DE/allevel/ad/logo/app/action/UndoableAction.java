/*
 * Base class for undoable actions. Both doIt and undoIt run the same refresh on the owner editor's
 * view and drawing: they mark the model modified, update page numbers for the selection, update
 * connections and cut connection labels, and then check for damage. Undo and redo are prepared
 * only when this action is the last entry of the owner's undo or redo list.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.AbstractLogoDrawing;
import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.app.AbstractLogoDrawingView;

import java.util.List;

public abstract class UndoableAction extends LogoAction implements Cloneable {

	public UndoableAction clone() {

		Object clone = null;

		try {
			// Any failure is swallowed and leaves clone null, so the method then returns null.
			clone = super.clone();
		} catch (Exception e) {
		}

		return (UndoableAction) clone;
	}

	public boolean doIt() {

		AbstractLogoDrawingView view = ((AbstractLogoDrawingEditor) getOwner())
				.view();
		AbstractLogoDrawing drawing = (AbstractLogoDrawing) view.drawing();

		// The owner must be an AbstractLogoDrawingEditor whose view's drawing is an
		// AbstractLogoDrawing; any other owner makes the casts fail.
		view.getModel().setModified(true);
		view.setPageNumberForSelection();
		drawing.updateConnections();
		drawing.updateCuttedConnectionLabels();
		view.checkDamage();

		return true;
	}

	public void undoIt() {

		AbstractLogoDrawingView view = ((AbstractLogoDrawingEditor) getOwner())
				.view();
		AbstractLogoDrawing drawing = (AbstractLogoDrawing) view.drawing();

		view.getModel().setModified(true);
		view.setPageNumberForSelection();
		drawing.updateConnections();
		drawing.updateCuttedConnectionLabels();
		view.checkDamage();
	}

	public boolean prepareUndo() {
		return isTopUndoAction();
	}

	public boolean prepareRedo() {
		return isTopRedoAction();
	}

	public boolean isTopRedoAction() {
		return isTopAction(false);
	}

	public boolean isTopUndoAction() {
		return isTopAction(true);
	}

	/**
	 * Matches by reference only: a clone of this action at the top of the list does not count. A
	 * null or empty list gives false.
	 */
	private boolean isTopAction(boolean checkUndo) {

		List actionList = getOwner().getActionManager().redoList;
		if (checkUndo) {
			actionList = getOwner().getActionManager().undoList;
		}

		if (actionList != null && actionList.size() > 0
				&& actionList.get(actionList.size() - 1) == this)
			return true;

		return false;
	}
}
