package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.AbstractLogoDrawing;
import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.app.AbstractLogoDrawingView;

import java.util.LinkedList;
import java.util.Map;

/**
 * Basisklasse für Actions, die rückgängig gemacht werden können.
 * @see AbstractLogoDrawingEditor
 */

public abstract class UndoableAction extends LogoAction implements Cloneable {
    /**
     * A shallow copy from Object.clone; any exception leaves the result null, so callers must
     * check for null.
     */
    @Override
    public UndoableAction clone() {
      UndoableAction action = null;
      try {
        action = (UndoableAction) super.clone();
      }

      catch (Exception ex){
        // hier wird nichts getan
      }
      return action;
    }

    /**
    * Aktualisiert die View.
    * @return "True".
    */

    @Override
    public boolean doIt() {
        refreshView();
        return true;
    }

    /**
     * The owner must be an AbstractLogoDrawingEditor. The model is marked modified, then
     * connections and their labels are updated, and checkDamage runs last so it sees those
     * updates.
     */
    public void refreshView() {
        AbstractLogoDrawingView view = ((AbstractLogoDrawingEditor)getOwner()).view();
        AbstractLogoDrawing drawing = view.drawing();
        view.getModel().setModified(true);
        view.setPageNumberForSelection();

        drawing.updateConnections();
        drawing.updateCuttedConnectionLabels();



        view.checkDamage();

    }

    /**
    * Macht die Action rückgängig und aktualisiert die View.
    */

	public void undoIt() {
      // Undo runs the same refresh as doIt, so the model is marked modified after undo as well.
      refreshView();
    }

    /**
    * @return true, wenn diese Action zuoberst in der Undo-Liste steht.
    */

	public boolean prepareUndo() {
		return (isTopUndoAction());
	}

    /**
    * @return true, wenn diese Action zuoberst in der Redo-Liste steht.
    */

	public boolean prepareRedo() {
		return (isTopRedoAction());
	}

	/**
	 * Prüft, ob diese Action im letzten Eintrag der Redo-Liste enthalten ist.
	 */
	public boolean isTopRedoAction() {
		return (isTopAction(false));
	}

	/**
	 * Prüft, ob diese Action im letzten Eintrag der Undo-Liste enthalten ist.
	 */
	public boolean isTopUndoAction() {
		return (isTopAction(true));
	}

	private boolean isTopAction(boolean checkUndo) {
		// Each list entry groups the actions recorded under one key; only the last entry counts as
		// top. The redo list is checked unless checkUndo is true.
		LinkedList<Map.Entry<String, LinkedList<UndoableAction>>> actionList = getOwner().getActionManager().redoList;
		if (checkUndo) actionList = getOwner().getActionManager().undoList;

		// A null or empty list means this action is never on top.
		if (actionList == null || actionList.size() <= 0) {
			return false;
		}

		// Membership is tested with contains, that is with equals, in the last group only.
		if (actionList.getLast().getValue().contains(this)) {
			return true;
		}
		return false;
	}


}
