/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.figures;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.standard.AbstractHandle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Moves one segment of a connection, from point i to point i + 1, across its direction, so the
 * segments stay horizontal and vertical.
 */
public class ElbowHandle extends AbstractHandle {

	private final int fSegment;

	private Point fStart1;
	private Point fStart2;

	public ElbowHandle(LineConnection owner, int segment) {
		super(owner);
		fSegment = segment;
	}

	private LineConnection connection() {
		return (LineConnection) owner();
	}

	public Point locate() {
		LineConnection line = connection();
		int segment = Math.min(fSegment, line.pointCount() - 2);
		Point p1 = line.pointAt(segment);
		Point p2 = line.pointAt(segment + 1);
		return new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
	}

	public void invokeStart(int x, int y, DrawingView view) {
		fStart1 = new Point(connection().pointAt(fSegment));
		fStart2 = new Point(connection().pointAt(fSegment + 1));
	}

	public void invokeStep(int x, int y, int anchorX, int anchorY, DrawingView view) {
		LineConnection line = connection();
		Point p1 = new Point(fStart1);
		Point p2 = new Point(fStart2);
		// JHotDraw also keeps the first and last segments from moving past the edges of the
		// connected figures; this stub moves the segment by the full drag, with no limit.
		if (p1.x == p2.x) {
			p1.x += x - anchorX;
			p2.x += x - anchorX;
		} else {
			p1.y += y - anchorY;
			p2.y += y - anchorY;
		}
		line.setPointAt(p1, fSegment);
		line.setPointAt(p2, fSegment + 1);
	}

	public void draw(Graphics g) {
		Rectangle r = displayBox();
		g.setColor(Color.yellow);
		g.fillOval(r.x, r.y, r.width, r.height);
		g.setColor(Color.black);
		g.drawOval(r.x, r.y, r.width, r.height);
	}
}
