package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.pdraw.figures.CutConnectFigure;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * A connection splitter that searches a free position for a cut connect
 * figure near a block connector.
 */
public class AdvancedConnectionSplitter extends ConnectionSplitter {

	/**
	 * Step on the y axis when we search for an optimal position.
	 */
	public static final transient int DISTANCE_Y = 20;

	/**
	 * Step on the x axis when we search for an optimal position.
	 */
	public static final transient int DISTANCE_X = 17;

	public AdvancedConnectionSplitter() {

	}

	/*
	 * @see ConnectionSplitter#determinCutConnectFigurePosition
	 */
	public Point determinCutConnectFigurePosition(CutConnectFigure cutConnectFigure, Point point, int signum, DrawingView view) {
		/*
		 * Try to find an empty space while shifting the position of the end of
		 * connection. When a place was found that does not intersect any other
		 * figure or a connection store the new upper left corner of the
		 * rectangle and return it later.
		 */
		Point p1 = new Point(point.x + (signum * cutConnectFigure.displayBox().width), point.y);
		// testPoint shifts this rectangle for each probe and shifts it back on both paths, so
		// between probes it always stays at this starting position.
		Rectangle testRectangle = cutConnectFigure.displayBox();
		testRectangle.translate(p1.x, p1.y);
		Vector figures = new Vector();
		Point p = null;
		// Ring search: ring i lies i steps away, at most 8 steps (136 px in x, 160 px in y). For
		// each j up to i it tries (j,-i), (j,i), (i,-j) and (i,j). x offsets only go in the signum
		// direction, and the first free point wins, so nearer rings come first.
		for (int i = 0; i <= 8; i++) { // distance in steps
			for (int j = 0; j <= i; j++) {
				if ((p = testPoint(p1, j, -i, signum, testRectangle, view)) != null) {
					// This break leaves only the inner loop; the check on p below leaves the outer
					// one.
					break;
				}
				if ((p = testPoint(p1, j, i, signum, testRectangle, view)) != null) {
					break;
				}
				if ((p = testPoint(p1, i, -j, signum, testRectangle, view)) != null) {
					break;
				}
				if ((p = testPoint(p1, i, j, signum, testRectangle, view)) != null) {
					break;
				}
			}
			if (p != null) {
				break;
			}
		}
		// If no free spot is found within 8 rings, p1 is used even if it overlaps other figures.
		if (p == null) {
			p = p1;
		}
		/*
		 * Move the cut connect figure by the newly determined point.
		 */
		cutConnectFigure.moveBy(p.x, p.y);

		return p;
	}

	/**
	 * Implemented to return true if all intersected figures are connections or
	 * if intersectedFigures is empty. Else return false.
	 */
	protected boolean justContainsLines(Vector intersectedFigures) {
		Enumeration e = intersectedFigures.elements();
		boolean justBlockIfcFigures = true;
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			if (!(o instanceof ConnectionFigure)) {
				justBlockIfcFigures = false;
				break;
			}
		}
		return justBlockIfcFigures;
	}

	/**
	 * Tests whether the given rectangle intersects no figure of the drawing.
	 */
	public boolean testArea(Rectangle r, Drawing d) {
		// The drawing must be a LogoDrawing. Any intersected figure, connections included, makes
		// the area count as occupied.
		LogoDrawing logoDrawing = (LogoDrawing) d;
		Vector figures = null;
		figures = logoDrawing.getFiguresIntersectRectangle(r);
		return figures.isEmpty();
	}

	/**
	 * Test if the figure rectangle lies completely within the area of the
	 * DrawingView.
	 * 
	 * @param r
	 *            The current bounding rectangle of the figure.
	 * @param view
	 *            The DrawingView
	 * @return true if the rectangle is within the bounds of the view.
	 */
	protected boolean testBounds(Rectangle r, DrawingView view) {
		// The view rectangle starts at 0,0 with the view's size, so a test rectangle reaching past
		// any edge is rejected.
		Rectangle viewportRect = new Rectangle(0, 0, view.getSize().width, view.getSize().height);
		return SwingUtilities.isRectangleContainingRectangle(viewportRect, r);

	}

	/**
	 * Tests if there is an empty line between the old position and the new
	 * position defined by point and endPoint.
	 * 
	 * @returns always true.
	 */
	public boolean testLine(Point point, Point endPoint, Drawing d) {
		return true;
	}

	/**
	 * Tests if the point is a good point to put the figure at into.
	 * 
	 * @param p1
	 *            reference point that is not changed
	 * @param i
	 *            offset in steps on x axis to apply to point
	 * @param j
	 *            offset in steps on y axis to apply to point
	 * @param signum
	 *            1 places the testrectangle to the right of the reference point
	 *            -1 places the testrectangle to the left of the reference point
	 * @param testRectangle
	 *            test rectangle to move through the test area
	 * @param view
	 * 
	 * @return the shifted point if the test rectangle at this position is
	 *         within the view and free; null otherwise.
	 */
	public Point testPoint(Point p1, int i, int j, int signum, Rectangle testRectangle, DrawingView view) {
		// Offsets are in steps: i=2, j=-1, signum=-1 gives (-34,-20) from p1.
		Point p = new Point(p1.x + (i * DISTANCE_X * signum), p1.y + (j * DISTANCE_Y));
		testRectangle.translate(i * DISTANCE_X * signum, j * DISTANCE_Y);
		if (testBounds(testRectangle, view) && (testArea(testRectangle, view.drawing())) && testLine(p1, p, view.drawing())) {
			testRectangle.translate(-i * DISTANCE_X * signum, -j * DISTANCE_Y);
			return p;
		}
		testRectangle.translate(-i * DISTANCE_X * signum, -j * DISTANCE_Y);
		return null;
	}
}
