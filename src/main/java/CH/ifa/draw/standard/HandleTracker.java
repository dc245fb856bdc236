/*
 * Forwards a press, drag and release gesture to a single handle. Each event passes the pointer
 * position, and after the press it also passes the anchor point the superclass stored.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Handle;

import java.awt.event.MouseEvent;

public class HandleTracker extends MouseTracker {

	private Handle fAnchorHandle;

	public HandleTracker (Handle anchorHandle) {
		fAnchorHandle = anchorHandle;
	}

	public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
		super.mouseDown(e,x,y,view);
		fAnchorHandle.invokeStart(e.getX(), e.getY(), view);
	}

	public void mouseDrag (MouseEvent e, int x, int y, DrawingView view) {
		super.mouseDrag(e,x,y,view);
		// fAnchor is the press point, so each step can measure the full offset from where the
		// gesture began.
		fAnchorHandle.invokeStep(e.getX(), e.getY(), fAnchor.x, fAnchor.y, view);
	}

	public void mouseUp (MouseEvent e, int x, int y, DrawingView view) {
		super.mouseDrag(e,x,y,view);
		fAnchorHandle.invokeEnd(e.getX(), e.getY(), fAnchor.x, fAnchor.y, view);
	}
}
