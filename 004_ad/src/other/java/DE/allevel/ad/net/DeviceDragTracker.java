/*
 * Handles a mouse drag that starts on a device figure in the network drawing. On mouse down it
 * settles the selection around the anchor figure, records the start point and the figures that may
 * move, and hands each event on to a MoveAreaTracker as well. On mouse up, unless the release
 * falls in the top band, it hands the displacement to the shared DeviceMoveAction through the
 * editor's ActionManager and then refreshes the drawing's connections. mouseDown must run first,
 * since it fills the fields that the later calls read.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.MouseTracker;
import CH.ifa.draw.standard.MoveAreaTracker;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.net.action.DeviceMoveAction;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DeviceDragTracker: 拖动
 */
public class DeviceDragTracker extends MouseTracker {
	/**
	 * The Figure to move.
	 */
	protected List fFiguresToMove;

	/**
	 * x coords of last mouse click location.
	 */
	private int fLastX;
	/**
	 * y coords of last mouse click location.
	 */
	private int fLastY;
	/**
	 * 鼠标是否移动过
	 */
	private boolean fMoved = false;

	/**
	 * Created fresh on each mouseDown and then fed every drag and up event, so it runs alongside
	 * this tracker's own move logic.
	 */
	private MoveAreaTracker fMoveAreaTracker;

	protected Rectangle fSelectionRectangle;
	protected Rectangle fDrawingRectangle;

	/**
	 * 被拖动的图元
	 */
	private Figure fAnchorFigure;

	/**
	 * Constructs a drag interaction for the given figure.
	 */
	public DeviceDragTracker(Figure anchor) {
		super();
		fAnchorFigure = anchor;
	}

	public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
		super.mouseDown(e, x, y, view);

		fLastX = x;
		fLastY = y;

		// With Ctrl held, the click only toggles the anchor in the selection and drops the anchor,
		// so a later move action gets a null anchor figure. Otherwise a click on an unselected
		// figure makes it the sole selection, while a click on a selected one keeps a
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

		fDrawingRectangle = new Rectangle(
				((LogoDrawing)view.drawing())
					.getViewSize100());
		// Captured before anything moves; moveFigures does nothing if it is null.
		fSelectionRectangle = view.getSelectionBounds();

		fFiguresToMove = determinFiguresToMove(view);
		fMoveAreaTracker = new MoveAreaTracker();
		fMoveAreaTracker.mouseDown(e, x, y, view);
	}
	
	
	
	/**
	 * Filters the selection so that bus connections and devices not placed in the project stay
	 * put. For example, a selection of two devices and one FixedElbowConnectionBus yields a list
	 * of the two devices.
	 */
	private List determinFiguresToMove(DrawingView view){
		List selectedFigures = view.selection();
		List figuresToMove = new ArrayList(selectedFigures.size());
		for (Iterator i = selectedFigures.iterator(); i.hasNext();) {
			Figure f = (Figure) i.next();
			//连接总线、未被放置的设备，不能移动
			if (f instanceof FixedElbowConnectionBus
					|| f instanceof NonProjectDeviceFigure) {
				continue;
			}
			figuresToMove.add(f);
		}
		return figuresToMove;
	}

	public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
		super.mouseDrag(e, x, y, view);
		if (fMoveAreaTracker != null) {
			fMoveAreaTracker.mouseDrag(e, x, y, view);
		}
	}

	public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
		super.mouseUp(e, x, y, view);

		// A release at y 154 or less only finishes the area tracker; no move action runs and
		// connections are not updated.
		if (y <= 154) {
			// 在编组工具栏里面放开了
			fMoveAreaTracker.mouseUp(e, x, y, view);
			return;
		}
		moveFigures(e, x, y, view);
		if (fMoveAreaTracker != null) {
			fMoveAreaTracker.mouseUp(e, x, y, view);
		}

		((LogoDrawing) view.drawing()).updateConnections();
	}

	/**
	 * move the dragged figure.
	 * 
	 * @param e
	 *            - the mouse event
	 * @param x
	 *            - x coordinate of the mouse
	 * @param y
	 *            - y coordinate of the mouse
	 * @param view
	 *            - the drawing view
	 */
	private void moveFigures(MouseEvent e, int x, int y, DrawingView view) {

		if (fSelectionRectangle == null) {
			return;
		}

		// the user did not move the mouse?
		fMoved = (Math.abs(x - fAnchor.x) > 0)
				|| (Math.abs(y - fAnchor.y) > 0);

		if (fMoved) {

			ActionManager actionManager = ((Editor) view.editor()).getActionManager();

			DeviceMoveAction deviceMoveAction = (DeviceMoveAction) actionManager.getActionFactory().getAction("DE.allevel.ad.net.action.DeviceMoveAction");
			deviceMoveAction.setView(view);
			// The offset is measured from the mouseDown point, so pressing at (100, 200) and
			// releasing at (130, 240) moves by dx 30, dy 40.
			deviceMoveAction.setDx(x - fLastX);
			deviceMoveAction.setDy(y - fLastY);
			deviceMoveAction.setfAnchorFigure(fAnchorFigure);
			deviceMoveAction.setfFiguresToMove(fFiguresToMove);
			actionManager.invokeAction(deviceMoveAction);

		}

	}
}
