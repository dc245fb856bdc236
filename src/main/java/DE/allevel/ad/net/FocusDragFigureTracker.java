package DE.allevel.ad.net;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.MouseTracker;

import java.awt.event.MouseEvent;

/**
 * Keeps one anchor figure (pressed or hovered) and one target figure (hovered during a drag).
 * Figures are invalidated only when their state changes.
 */
public class FocusDragFigureTracker extends MouseTracker {

	private FocusDragFigure fAnchorFigure;

	/**
	 * The target figure during dragging
	 */
	private FocusDragFigure fTargetFigure;

	/**
	 * This method is activated by mouse pressed event, and it is invoked when
	 * user currently selects a DeviceIfcFigure for drawing connection.
	 * 
	 * @param e
	 *            , the source event indicating the mouse pressed
	 * @param x
	 *            , the x coordinate of mouse pressed point
	 * @param y
	 *            , the y coordinate of mouse pressed point
	 * @param view
	 *            , the current drawing view
	 */
	public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
		// The previous anchor is cleared before the pressed figure becomes dragged but unfocused.
		FocusDragFigure newFigure = getFocusDragFigure(e, x, y, view);

		if (fAnchorFigure != null) {
			fAnchorFigure.setOnFocus(false);
			fAnchorFigure.setDragged(false);
			fAnchorFigure.invalidate();
		}

		fAnchorFigure = newFigure;
		if (fAnchorFigure != null) {
			fAnchorFigure.setDragged(true);
			fAnchorFigure.setOnFocus(false);
			fAnchorFigure.invalidate();
		}

	}

	/**
	 * This method is activated by mouse dragged event, and it is invoked when
	 * user currently dragging a DeviceIfcFigure for drawing connection. One
	 * line is drawing and it will change it status based on the
	 * on-focus/unfocused status.
	 * 
	 * @param evt
	 *            , the source event indicating the mouse dragged
	 * @param x
	 *            , the x coordinate of mouse dragged point
	 * @param y
	 *            , the y coordinate of mouse dragged point
	 * @param view
	 *            , the current drawing view
	 */
	public void mouseDrag(MouseEvent evt, int x, int y, DrawingView view) {
		FocusDragFigure newFigure = getFocusDragFigure(evt, x, y, view);

		// Moving back over the anchor changes nothing, and the current target keeps its highlight.
		if (fAnchorFigure == newFigure) {
			return;
		}

		// Only a change of figure clears the old target, so dragging within one figure does not
		// repaint it.
		if (fTargetFigure != null && fTargetFigure != newFigure) {
			fTargetFigure.setDragged(false);
			fTargetFigure.setOnFocus(false);
			fTargetFigure.invalidate();
		}
		if (newFigure != null && fTargetFigure != newFigure) {
			newFigure.setDragged(true);
			newFigure.setOnFocus(true);
			newFigure.invalidate();
		}
		fTargetFigure = newFigure;

	}

	/**
	 * This method is activated by mouse up event, and it is invoked when user
	 * currently draw a dragged line.
	 * 
	 * @param evt
	 *            , the source event indicating the mouse draws the line
	 *            completely
	 * @param x
	 *            , the x coordinate of mouse pressed point
	 * @param y
	 *            , the y coordinate of mouse pressed point
	 * @param view
	 *            , the current drawing view
	 */
	public void mouseUp(MouseEvent evt, int x, int y, DrawingView view) {
		FocusDragFigure newFigure = getFocusDragFigure(evt, x, y, view);

		if (fTargetFigure != null) {
			fTargetFigure.setDragged(false);
			fTargetFigure.setOnFocus(false);
			fTargetFigure.invalidate();
		}
		fTargetFigure = null;

		if (fAnchorFigure != null) {
			fAnchorFigure.setDragged(false);
			fAnchorFigure.setOnFocus(false);
			fAnchorFigure.invalidate();
		}

		// After release, the figure under the pointer becomes the focused anchor, as on hover.
		fAnchorFigure = newFigure;
		if (fAnchorFigure != null) {
			fAnchorFigure.setOnFocus(true);
			fAnchorFigure.setDragged(false);
			fAnchorFigure.invalidate();
		}
	}

	/**
	 * This method is activated by mouse move event, and it is invoked when user
	 * primarily hovers on a DeviceIfcFigure of the drawing panel.
	 * 
	 * @param evt
	 *            , the source event indicating the timing of mouse moves
	 * @param x
	 *            , the x coordinate of mouse hover/move point
	 * @param y
	 *            , the y coordinate of mouse hover/move point
	 * @param view
	 *            , the current drawing view
	 */
	public void mouseMove(MouseEvent evt, int x, int y, DrawingView view) {
		FocusDragFigure newFigure = getFocusDragFigure(evt, x, y, view);

		// Focus follows the pointer: the old anchor is cleared only when the pointer leaves it.
		if (fAnchorFigure != null && fAnchorFigure != newFigure) {
			fAnchorFigure.setOnFocus(false);
			fAnchorFigure.setDragged(false);
			fAnchorFigure.invalidate();
		}

		if (null != newFigure && fAnchorFigure != newFigure) {
			newFigure.setOnFocus(true);
			newFigure.setDragged(false);
			newFigure.invalidate();
		}

		fAnchorFigure = newFigure;
	}

	/**
	 * Get the target Figure which can change the star/end connector status
	 * 
	 * @param e
	 * @param x
	 * @param y
	 * @param view
	 * @return
	 */
	private FocusDragFigure getFocusDragFigure(MouseEvent e, int x, int y,
			DrawingView view) {
		Figure insideFigure = view.drawing()
				.findFigureInside(e.getX(), e.getY());
		// Returns null when the figure under the pointer is not a FocusDragFigure.
		if (insideFigure instanceof FocusDragFigure) {
			return (FocusDragFigure) insideFigure;
		}
		return null;
	}

}
