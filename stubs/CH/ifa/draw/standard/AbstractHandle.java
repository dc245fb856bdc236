/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Handle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Base of the handles: a small square at the located point. Dragging it does nothing unless a
 * subclass says so.
 */
public abstract class AbstractHandle implements Handle {

	private final Figure fOwner;

	public AbstractHandle(Figure owner) {
		fOwner = owner;
	}

	public abstract Point locate();

	public void invokeStart(int x, int y, DrawingView view) {
	}

	public void invokeStep(int x, int y, int anchorX, int anchorY, DrawingView view) {
	}

	public void invokeEnd(int x, int y, int anchorX, int anchorY, DrawingView view) {
	}

	public Figure owner() {
		return fOwner;
	}

	public Rectangle displayBox() {
		Point p = locate();
		return new Rectangle(p.x - HANDLESIZE / 2, p.y - HANDLESIZE / 2, HANDLESIZE, HANDLESIZE);
	}

	public boolean containsPoint(int x, int y) {
		return displayBox().contains(x, y);
	}

	public void draw(Graphics g) {
		Rectangle r = displayBox();
		g.setColor(Color.white);
		g.fillRect(r.x, r.y, r.width, r.height);
		g.setColor(Color.black);
		g.drawRect(r.x, r.y, r.width, r.height);
	}
}
