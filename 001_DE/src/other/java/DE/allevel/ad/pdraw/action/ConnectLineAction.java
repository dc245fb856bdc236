package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.constraints.CutConnectionFigureConstraint;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionLineConstraint;

import javax.swing.Action;

/**
 * ConnectLineAction to build a new FixedElbowConnection from
 * one of the two connection-parts
 *
 */
public class ConnectLineAction extends UndoableAction {

	/**
	 * Set by prepareAction only when the first selected figure belongs to a cut connection. doIt
	 * and undoIt both rely on it being set.
	 */
	protected CuttedConnectionConstraint cuttedConnectionConstraint;
	protected DrawingView view;


	/**
	 * Constructor of ConnectLineAction. Sets the action keys.
	 */
	public ConnectLineAction() {
		putValue(Action.NAME, "edit.connectLine");
		putValue("textKey", "edit.connectLine");
		putValue(
			Action.SMALL_ICON,
			getPlaceholder()); //UndoableAction
		putValue(
			Action.SHORT_DESCRIPTION,
			Language.getStringNoTilde("edit.connectLine", "edit.connectLine"));

	}
	/**
	 * Replaces the cut connection by its direct connection
	 */
	public boolean doIt(){
		// Clear selection
		view.clearSelection();
		//remove the cut connection
		cuttedConnectionConstraint.delete();
		//add new connection figure
		cuttedConnectionConstraint.getDirectConnection().insert(view.drawing());
		// Runs only after the cut parts are gone and the direct connection is in the drawing.
		super.doIt();
		return true;
	}
	/*
	 * Returns "true" if all values can be determined
	 */
	public boolean prepareAction(){
		// The view is cached here for doIt. undoIt looks it up again from the owner.
		view = ((LogoComfort)getOwner()).view();
		// if no constraint is selected:
		// quit action... nothing to do
		if (view.selectionCount() == 0) {
			return false;
		}

		// Only the first selected figure counts. Its constraint's container is the cut connection
		// as a whole, so either part selects the same pair.
		Figure selected = (Figure)view.selection().elementAt(0);
		if ( (selected.getConstraint() instanceof CuttedConnectionLineConstraint) ||
				selected.getConstraint() instanceof CutConnectionFigureConstraint) {
			cuttedConnectionConstraint = (CuttedConnectionConstraint)
										selected.getConstraint().getContainer();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * UndoIt
	 */
	public void undoIt() {
		DrawingView view = ((LogoComfort)getOwner()).view();
		// Reverses doIt in the opposite order: the direct connection leaves the drawing before the
		// cut parts return.
		cuttedConnectionConstraint.getDirectConnection().delete();
		cuttedConnectionConstraint.insert(view.drawing());
		view.checkDamage();
	}
}
