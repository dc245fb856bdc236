/*
 * Base tracker that only records the press position in fAnchor and leaves drag, release and key
 * handling empty for subclasses to override.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.DrawingView;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class MouseTracker extends AbstractTool {

	protected Point fAnchor;

	public MouseTracker() {
	}

	public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
		// Each press replaces the anchor with a copy of the event's point.
		fAnchor = new Point(e.getPoint());
	}

	public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
	}

	public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
	}

	public void keyDown(KeyEvent evt, int key, DrawingView view) {
	}

}
