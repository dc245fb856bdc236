/*
 * Moves each selected block figure onto the grid as one undoable composite. prepareAction rebuilds
 * the child list from the current selection, giving each block its own MoveFigureAction with the
 * snap vector reported by the view. Selected figures that are not BlockFigure are left where they
 * are. The action is disabled in the info window and tool palette contexts.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;

/**
 * figure are put on gridpoint
 */
public class SnapToGridAction extends CompositeUndoableAction {
	public SnapToGridAction() {
		putValue(Action.NAME, "Snap to grid");
		putValue("textKey", "format.snapToGrid");
		putValue(Action.SHORT_DESCRIPTION, Language.getStringNoTilde(
						"format.snapToGrid", "Snap to Grid"));
		disabledContextVector = new Vector<>();
		disabledContextVector.add("active_panel_controller_id_info_window");
		disabledContextVector.add("active_panel_controller_id_tool_palette");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see DE.allevel.ad.logo.app.action.CompositeUndoableAction#prepareAction()
	 */
	public boolean prepareAction() {
		LogoDrawingView view = (LogoDrawingView) ((LogoComfort) getOwner())
				.view();
		// Clearing the children first means the composite holds only moves for the current
		// selection, not those of an earlier run.
		children.removeAllElements();
		MoveFigureAction moveFigureAction = null;
		Enumeration figures = view.selection().elements();
		Figure figure = null;
		while (figures.hasMoreElements()) {
			figure = (Figure) figures.nextElement();
			if (figure instanceof BlockFigure) {
				moveFigureAction = new MoveFigureAction(true);
				moveFigureAction.setOwner(getOwner());
				moveFigureAction.setFigure(figure);
				// Each snap vector is computed from the figure's current position, and each child
				// is prepared at once. If no block is selected, an empty composite is still
				// accepted with true.
				moveFigureAction.setMoveVector(view.getSnapVector(figure));
				moveFigureAction.prepareAction();
				children.add(moveFigureAction);
			}
		}
		return true;
	}
}
