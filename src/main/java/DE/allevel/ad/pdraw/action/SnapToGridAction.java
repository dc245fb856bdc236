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
 * SnapToGridAction adds the MoveFigureActions
 * responsible for fitting the selected figures
 * into a predefined grid.
 */
@SuppressWarnings("serial")
public class SnapToGridAction extends CompositeUndoableAction {

	/**
	 * Constructor.
	 */
	public SnapToGridAction() {
		super();
		putValue(Action.NAME, "Snap to grid");
		putValue("textKey", "format.snapToGrid");
		putValue(Action.SHORT_DESCRIPTION, Language.getStringNoTilde("format.snapToGrid", "Snap to Grid"));
		disabledContextVector = new Vector();
		disabledContextVector.add("active_panel_controller_id_info_window");
		disabledContextVector.add("active_panel_controller_id_tool_palette");
	}

	/**
	 * Adds the MoveFigureActions necessary to fit
	 * selected figures into the currently set grid.
	 * 
	 * For each of the selected figures remembers
	 * how much they must be moved to get into the grid.
	 */
	public boolean prepareAction() {
		LogoDrawingView view = ((LogoComfort)getOwner()).view();
		MoveFigureAction moveFigureAction;
		Figure figure;

		// Cleared on every prepare so moves from an earlier selection are not applied again.
		children.removeAllElements();

		for (Enumeration en = view.selection().elements(); en.hasMoreElements();) {
			figure = (Figure) en.nextElement();

			// Only block figures are snapped; other selected figures stay where they are.
			if (figure instanceof BlockFigure) {
				moveFigureAction = new MoveFigureAction();
				moveFigureAction.setOwner(getOwner());
				moveFigureAction.setFigure(figure);
				// The snap vector is taken from the figure's position now, before any child move
				// runs.
				moveFigureAction.setMoveVector(view.getSnapVector(figure));
				moveFigureAction.prepareAction();
				children.add(moveFigureAction);
			}
		}
		// Always true, even with an empty selection, which leaves no child actions.
		return true;
	}
}
