/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.figures;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.AbstractConnector;
import CH.ifa.draw.util.Geom;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Connects at the point of the owner nearest to a given position: on a line the nearest point of
 * its segments, otherwise the nearest point of the display box's border.
 */
public class ShortestDistanceConnector extends AbstractConnector {

	private static final long serialVersionUID = 1L;

	private Point fPosition;

	public ShortestDistanceConnector() {
	}

	public ShortestDistanceConnector(Figure owner, Point position) {
		super(owner);
		fPosition = new Point(position);
	}

	/**
	 * Both ends ignore the connection and return the point nearest the position stored at
	 * creation; JHotDraw's connector instead finds the point nearest the figure at the
	 * connection's other end.
	 */
	public Point findStart(ConnectionFigure connection) {
		return nearestPoint();
	}

	public Point findEnd(ConnectionFigure connection) {
		return nearestPoint();
	}

	private Point nearestPoint() {
		if (owner() instanceof PolyLineFigure) {
			Enumeration points = ((PolyLineFigure) owner()).points();
			Point last = (Point) points.nextElement();
			Point best = last;
			while (points.hasMoreElements()) {
				Point next = (Point) points.nextElement();
				Point p = Geom.nearestPointOnLine(last.x, last.y, next.x, next.y, fPosition.x, fPosition.y);
				if (p.distanceSq(fPosition) < best.distanceSq(fPosition)) {
					best = p;
				}
				last = next;
			}
			return new Point(best);
		}
		Rectangle r = displayBox();
		int x = Geom.range(r.x, r.x + r.width, fPosition.x);
		int y = Geom.range(r.y, r.y + r.height, fPosition.y);
		if (r.contains(x, y) && x != r.x && y != r.y) {
			// inside: move to the nearest edge
			int left = x - r.x, right = r.x + r.width - x, top = y - r.y, bottom = r.y + r.height - y;
			int min = Math.min(Math.min(left, right), Math.min(top, bottom));
			if (min == left) {
				x = r.x;
			} else if (min == right) {
				x = r.x + r.width;
			} else if (min == top) {
				y = r.y;
			} else {
				y = r.y + r.height;
			}
		}
		return new Point(x, y);
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fPosition = new Point(dr.readInt(), dr.readInt());
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeInt(fPosition.x);
		dw.writeInt(fPosition.y);
	}
}
