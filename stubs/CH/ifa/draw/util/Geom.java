/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.util;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Geometry helpers.
 */
public class Geom {

	private Geom() {
	}

	/**
	 * Whether the point (px, py) lies on the line from (x1, y1) to (x2, y2), within 2 pixels.
	 */
	public static boolean lineContainsPoint(int x1, int y1, int x2, int y2, int px, int py) {
		Rectangle r = new Rectangle(new Point(x1, y1));
		r.add(x2, y2);
		r.grow(2, 2);
		if (!r.contains(px, py)) {
			return false;
		}
		// A point is accepted at a true distance of at most 2 pixels from the segment, whereas
		// JHotDraw's Geom compares the horizontal and vertical offsets from the line against a
		// looser limit.
		return nearestPointOnLine(x1, y1, x2, y2, px, py).distanceSq(px, py) <= 4;
	}

	/**
	 * The point of the line from (x1, y1) to (x2, y2) nearest to (px, py).
	 */
	public static Point nearestPointOnLine(int x1, int y1, int x2, int y2, int px, int py) {
		long dx = x2 - x1;
		long dy = y2 - y1;
		long lengthSq = dx * dx + dy * dy;
		if (lengthSq == 0) {
			return new Point(x1, y1);
		}
		double t = ((px - x1) * dx + (py - y1) * dy) / (double) lengthSq;
		t = Math.max(0.0, Math.min(1.0, t));
		return new Point((int) Math.round(x1 + t * dx), (int) Math.round(y1 + t * dy));
	}

	/**
	 * The distance between the two points, rounded down.
	 */
	public static long length(int x1, int y1, int x2, int y2) {
		return (long) Math.sqrt((double) (x2 - x1) * (x2 - x1) + (double) (y2 - y1) * (y2 - y1));
	}

	/**
	 * The value limited to min .. max.
	 */
	public static int range(int min, int max, int value) {
		if (value < min) {
			value = min;
		}
		if (value > max) {
			value = max;
		}
		return value;
	}

	public static Point center(Rectangle r) {
		return new Point(r.x + r.width / 2, r.y + r.height / 2);
	}
}
