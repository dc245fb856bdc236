/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.figures;

import java.awt.Point;

/**
 * A straight line between two points.
 */
public class LineFigure extends PolyLineFigure {

	private static final long serialVersionUID = 1L;

	public LineFigure() {
		addPoint(0, 0);
		addPoint(0, 0);
	}

	/**
	 * Sets both ends of the line.
	 */
	public void setPoints(Point start, Point end) {
		willChange();
		basicDisplayBox(start, end);
		changed();
	}
}
