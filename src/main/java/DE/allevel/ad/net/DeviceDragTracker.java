/*
 * Handles a mouse drag that starts on a device figure. Mouse down settles the selection and caches
 * the figures to move, and drags are forwarded to a MoveAreaTracker. Mouse up either just ends
 * that tracker or, below the top band, turns the whole gesture into one DeviceMoveAction run
 * through the editor's action manager, then refreshes the drawing's connections.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.MouseTracker;
import CH.ifa.draw.standard.MoveAreaTracker;

import DE.allevel.ad.logo.app.AbstractLogoDrawing;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.net.action.DeviceMoveAction;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceDragTracker extends MouseTracker {

	private Figure fAnchorFigure;

	protected List fFiguresToMove;

	private boolean fMoved = false;

	private MoveAreaTracker fMoveAreaTracker;

	private int fLastX;

	private int fLastY;

	protected Rectangle fSelectionRectangle;

	protected Rectangle fDrawingRectangle;

	public DeviceDragTracker(Figure anchor) {
		fAnchorFigure = anchor;
	}

	public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
		super.mouseDown(e, x, y, view);
		fLastX = x;
		fLastY = y;
		// With Control held, the anchor is toggled in or out of the selection and then cleared, so
		// the move action later receives a null anchor figure. Otherwise a press on an unselected
		// figure replaces the selection, while a press on a selected figure keeps a
		// multi-selection intact.
		if (e.isControlDown()) {
			view.toggleSelection(fAnchorFigure);
			fAnchorFigure = null;
		} else {
			if (!view.selection().contains(fAnchorFigure)) {
				view.clearSelection();
				view.addToSelection(fAnchorFigure);
			}
		}

		// cache view size
		fDrawingRectangle = new Rectangle(((AbstractLogoDrawing) view.drawing())
				.getViewSize100());

		// cache all selected area
		fSelectionRectangle = view.getSelectionBounds();
		fFiguresToMove = determinFiguresToMove(view);

		fMoveAreaTracker = new MoveAreaTracker();
		fMoveAreaTracker.mouseDown(e, x, y, view);

	}

	/**
	 * Bus connections and non-project devices are left out, so they stay in place even when
	 * selected.
	 */
	private List determinFiguresToMove(DrawingView view) {
		List selectedFigures = view.selection();
		// we return a new list containing only the 'selectable' figures
		List figuresToMove = new ArrayList(selectedFigures.size());
		for (Iterator i = selectedFigures.iterator(); i.hasNext();) {
			Figure f = (Figure) i.next();

			if (f instanceof FixedElbowConnectionBus)
				continue;

			if (f instanceof NonProjectDeviceFigure)
				continue;

			figuresToMove.add(f);
		}
		return figuresToMove;
	}

	public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
		super.mouseDrag(e, x, y, view);
		// The tracker is null when no mouseDown came before the drag.
		if (fMoveAreaTracker != null) {
			fMoveAreaTracker.mouseDrag(e, x, y, view);
		}
	}

	public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
		super.mouseUp(e, x, y, view);

		// releasing at or above y = 154 does not move the figures
		if (y <= NetworkViewConstants.DEVICE_FIGURE_INITIAL_VERTICAL_GAP) {
			fMoveAreaTracker.mouseUp(e, x, y, view);

		} else {

			moveFigures(e, x, y, view);

			if (fMoveAreaTracker != null) {
				fMoveAreaTracker.mouseUp(e, x, y, view);
			}

			((AbstractLogoDrawing) view.drawing()).updateConnections();
			((AbstractLogoDrawing) view.drawing()).forceUpdate();
		}

	}

	private void moveFigures(MouseEvent e, int x, int y, DrawingView view) {
		if (fSelectionRectangle == null)
			return;

		// Compares against fAnchor inherited from MouseTracker; any non-zero difference on either
		// axis counts as a move.
		fMoved = Math.abs(x - fAnchor.x) > 0 || Math.abs(y - fAnchor.y) > 0;

		if (fMoved) {
			ActionManager actionManager = ((Editor) view.editor())
					.getActionManager();
			DeviceMoveAction deviceMoveAction = (DeviceMoveAction) actionManager
					.getActionFactory().getAction(
							"DE.allevel.ad.net.action.DeviceMoveAction");

			deviceMoveAction.setView(view);
			// fLastX and fLastY are set only in mouseDown, so the offsets cover the whole gesture:
			// pressing at (100, 200) and releasing at (130, 180) gives dx 30 and dy -20.
			deviceMoveAction.setDx(x - fLastX);
			deviceMoveAction.setDy(y - fLastY);
			deviceMoveAction.setfAnchorFigure(fAnchorFigure);
			deviceMoveAction.setfFiguresToMove(fFiguresToMove);

			actionManager.invokeAction(deviceMoveAction);
		}

	}
}
