/*
 * Routes mouse and key input in the drawing view to trackers. A press first gets double-click
 * handling; otherwise it picks a handle tracker, a drag tracker for a selectable figure, or an
 * area selection tracker, keeps it in fInteractor, and forwards the press, drags and release to it
 * until mouseUp clears it. Double clicks on comment texts or negatable input connectors invoke
 * editor actions, and negating a connector shows a tooltip with the connector's new state. Arrow
 * keys with a selection are handed to a temporary drag tracker for the first selected figure.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Handle;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.DragTracker;
import CH.ifa.draw.standard.HandleTracker;
import CH.ifa.draw.standard.SelectAreaTracker;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.action.NegateConnectorAction;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Tool to select figures and handles.
 * This tool checks if a handle was picked.
 * If not, a SelectAreaTracker or a DragTracker is used to interact
 * with the DrawingView.
 */

public class LogoSelectionTool extends LogoAbstractTool implements MouseInteractor {

	private BlockConnectionTool fConnectionInteractor = null;
	/**
	 * Tracker of the interaction in progress; set by a press and cleared on release, so further
	 * presses are ignored meanwhile.
	 */
	private Tool fInteractor = null;

	/**
	 * Select a handle, select an area in the view, or drag a figure.
	 * @see Tool#mouseDown	 **/
	public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
		// A handled double click consumes the press: no tracker is created and the view is not
		// frozen.
		if (handleDoubleClicked(e, view)) {
			return;
		}

		if (fInteractor != null) {
			// an interaction is still in progress
			return;
		}
		view.freezeView();

		// Handles are checked before figures, so a press on a handle adjusts it instead of
		// dragging the figure below.
		Handle handle = view.findHandle(e.getX(), e.getY());
		if (handle != null) {
			fInteractor = new HandleTracker(handle);
		}
		else {
			Figure figure = view.drawing().findFigure(e.getX(), e.getY());
			if (figure != null && figure.isSelectable()) {
				fInteractor = new DragTracker(figure);
			}
			else {
				// With Ctrl held the current selection is kept while the new area is dragged.
				if (! e.isControlDown()){
					view.clearSelection();
				}
				fInteractor = new SelectAreaTracker();
			}
		}
		if (fInteractor != null) {
			fInteractor.mouseDown(e, x, y, view);
		}
	}

	/**
	 * Drag the mouse.
	 * @see Tool#mouseDrag	 **/
	public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {

		checkViewport(x, y, view);
		// checkViewport runs for every drag, but right-button drags stop there and reach no
		// tracker.
		if ( SwingUtilities.isRightMouseButton( e ) ) {
			return;
		}

		if (fInteractor != null) {
			fInteractor.mouseDrag(e, x, y, view);
		}
	}
	/**
	 * Release the mouse.
	 * @see Tool#mouseUp	 **/
	public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
		view.unfreezeView();
		if (fInteractor != null) {
			fInteractor.mouseUp(e, x, y, view);
		}
		// Clearing the tracker lets the next press start a new interaction; right-button handling
		// runs after it.
		fInteractor = null;
		handleRightMouse(e, view);
	}
	/**
	 * Handle a mouse moved event.
	 */
	public void mouseMove(MouseEvent evt, int x, int y, DrawingView view) {
		if (fConnectionInteractor != null) {
			fConnectionInteractor.mouseMove(evt, x, y, view);
		}
	}

	/**
	 * Handle a double click event.
	 */
	public boolean handleDoubleClicked(MouseEvent e, DrawingView view) {
		// Any count of two or more is checked here, so triple clicks also trigger these actions.
		if (e.getClickCount() >= 2) {
			Figure figure = view.drawing().findFigure(e.getX(), e.getY());
			// No return follows this action, so the connector check and the base handling still
			// run.
			if (figure instanceof CommentTextFigure) {
				Editor editor = (Editor) view.editor();
				LogoAction changeFontAction = editor.getActionFactory().getAction("ChangeFiguresFontAttributesAction");
		    	editor.getActionManager().invokeAction(changeFontAction);
			}

			// findFigureInside looks for the innermost figure at the point, so an input connector
			// figure inside a block can be found rather than the block.
			Figure insideFigure = view.drawing().findFigureInside(e.getX(), e.getY());
			if (insideFigure instanceof InputIfcFigure) {
				InputIfcFigure inputFigure = (InputIfcFigure)insideFigure;
				if (inputFigure.getBlockConnector().isNegatable()) {
					view.clearSelection();
					view.addToSelection(inputFigure);

					Editor editor = ((LogoDrawingView)view).getEditor();
					NegateConnectorAction negateConnectorAction = (NegateConnectorAction) editor.getActionFactory().getAction("NegateConnectorAction");
			    	editor.getActionManager().invokeAction(negateConnectorAction);

			    	showConnectorNegatedTooltip(e, view, inputFigure.getBlockConnector());

					view.clearSelection();
					// Returning true skips the base handling, so the block properties action is
					// not also invoked.
					return true;
				}
			}
		}
		return super.handleDoubleClicked(e, view);
	}

	/**
	 * Tooltip reused across double clicks and created on first use.
	 */
	private IconTextTooltip fNegatedTooltip;

    private void showConnectorNegatedTooltip(MouseEvent e, DrawingView view, BlockConnector blockConnector) {
        // Read after the negate action ran, so the text states the new state.
        boolean newNegated = blockConnector.isNegated();

    	if (fNegatedTooltip == null) {
	    	fNegatedTooltip = new IconTextTooltip();
	    }

	    String negatedText = null;
	    if (newNegated) {
	    	negatedText = Language.getString( "global.negated", "negated");
	    }
	    else {
	    	negatedText = Language.getString( "global.notNegated", "not negated");
	    }

	    fNegatedTooltip.setText(blockConnector.getLocalizedName(false) + " " + negatedText);

	    // The click point is converted by the zoom manager and shifted 15 pixels right, e.g. a
	    // converted point (100, 40) places the tooltip at (115, 40).
	    Point tooltipLocation = ((LogoDrawingView)view).getZoomManager().convertModelToDisplayCoordinates(e.getPoint());
        fNegatedTooltip.setLocation(new Point(tooltipLocation.x+15, tooltipLocation.y));
        fNegatedTooltip.pack();
        ((JComponent)view).add(fNegatedTooltip);
        ((JComponent)view).repaint();
        fNegatedTooltip.revalidate();
        // The tooltip is a child component of the view and hides itself after the timeout of 1000
        // set here.
        fNegatedTooltip.setAutoHideTimeout(1000);
        fNegatedTooltip.startAutoHide();
	}

	/**
	 * Handle a key down event.
	 * @see Tool#keyDown	 **/
	public void keyDown(KeyEvent evt, int key, DrawingView view) {
		// The tracker made for arrow keys is local and never stored in fInteractor.
		Tool interactor = fInteractor;
		int code = evt.getKeyCode();

		if (((interactor == null && code == KeyEvent.VK_DOWN) || code == KeyEvent.VK_UP || code == KeyEvent.VK_RIGHT || code == KeyEvent.VK_LEFT) && !view.selection().isEmpty()) {
			Figure anchorFigure = (Figure) view.selection().get(0);
			interactor = new DragTracker(anchorFigure);
		}
		if (interactor != null) {
			interactor.keyDown(evt, key, view);
		}
	}
}
