/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.PointConstrainer;

import java.awt.Point;
import java.io.Serializable;

/**
 * Snaps points to the nearest point of a grid.
 */
public class GridConstrainer implements PointConstrainer, Serializable {

	private static final long serialVersionUID = 1L;

	protected int fGridX;
	protected int fGridY;

	public GridConstrainer(int x, int y) {
		fGridX = Math.max(1, x);
		fGridY = Math.max(1, y);
	}

	public Point constrainPoint(Point p) {
		// Unlike the framework's constrainer, which changes the given point and returns it, this
		// stub returns a new point and leaves the argument alone.
		return new Point(snap(p.x, fGridX), snap(p.y, fGridY));
	}

	public Point constrainX(Point p) {
		return new Point(snap(p.x, fGridX), p.y);
	}

	public Point constrainY(Point p) {
		return new Point(p.x, snap(p.y, fGridY));
	}

	private static int snap(int value, int step) {
		return Math.round((float) value / step) * step;
	}

	public int getStepX() {
		return fGridX;
	}

	public int getStepY() {
		return fGridY;
	}
}
