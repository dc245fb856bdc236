package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Enumeration;

import javax.swing.Action;

/** Snaps all figures in the selection to the View's snapGrid.
 * Every figure, being a BlockFigure gets snapped.
 * To achieve that, a CompositeUndoableAction is used. 
 * @see DE.allevel.ad.logo.app.action.CompositeUndoableAction 
 */

public class SnapToGridAction extends CompositeUndoableAction {
	
	public SnapToGridAction() {
		// set properties for the displayed text
		putValue(Action.NAME,
			"Snap to grid" );
		putValue("textKey",
			"format.snapToGrid" );
		putValue(Action.SHORT_DESCRIPTION,
		   Language.getStringNoTilde("format.snapToGrid","Snap to Grid"));		
	}
	
	/** The snap amount for every figure in the selection is computed
	 * and a moveFigureAction is added to the the List-of-all-actions.
	 */
	@Override
	public boolean prepareAction(){
		// The casts require a LogoComfort owner whose view is a LogoDrawingView.
		LogoDrawingView view = (LogoDrawingView) ((LogoComfort)getOwner()).view();
		// remove all stored actions (from a former preparation).
		children.removeAllElements();
		MoveFigureAction moveFigureAction = null;
		// Compute the snap-Vector for each figure and add the moving
		// to the List-of-all-actions.
		Enumeration selectedFigures = view.selection().elements();
		Figure figure = null;
		// Only BlockFigures get a child action. An empty or non-block selection leaves children
		// empty and still returns true.
		while (selectedFigures.hasMoreElements()){
			figure = (Figure) selectedFigures.nextElement();
			// move only BlockFigures
			if (figure instanceof BlockFigure) {
				moveFigureAction = new MoveFigureAction();
				// set needed properties in the moveFigureAction and prepare it.
				moveFigureAction.setOwner (getOwner());
				moveFigureAction.setFigure(figure);
				// Each snap vector is computed from the figure's current position, before any
				// child has run.
				moveFigureAction.setMoveVector(
					view.getSnapVector(figure));
				moveFigureAction.prepareAction();
				// Children keep the selection's enumeration order.
				children.add(moveFigureAction);
			}
		}
		return true;
	}
	
    // doIt and undoIt from CompositeUndoableAction
}
