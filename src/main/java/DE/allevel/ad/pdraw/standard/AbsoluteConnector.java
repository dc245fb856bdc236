package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Figure;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A connector that represents an absolute location.
 */

public class AbsoluteConnector extends RightConnector {

	/**
	 * The absolute point for the connector. It cannot move.
	 */
	protected Point fLocation;

	public AbsoluteConnector(Figure owner, Point startPoint) {
		super(owner);
		fLocation = startPoint;
	}

	public Point findStart(ConnectionFigure connection) {
		// Start and end are the same fixed point, whatever connection asks.
		return fLocation;
	}

	public Point findEnd(ConnectionFigure connection) {
		return fLocation;
	}

	public Rectangle displayBox() {
		// The box is 1x1 at the fixed location, so containsPoint matches only that one pixel, e.g.
		// (10,20) and no neighbour.
		return new Rectangle(fLocation, new Dimension(1, 1));
	}

	public boolean containsPoint(int x, int y) {
		return displayBox().contains(x, y);
	}

	/*
	 * @see Connector#draw
	 */
	public void draw(Graphics g) {
		Rectangle r = displayBox();

		r = new Rectangle(fLocation);

		// new Rectangle(Point) has size 0x0, so grow(5,5) gives a 10x10 outline centred on the
		// location, e.g. (10,20) becomes x 5, y 15.
		r.grow(5, 5);
		g.setColor(Color.blue);

		g.drawRect(r.x, r.y, r.width, r.height);
		// Restores black so later drawing with this Graphics does not inherit the blue.
		g.setColor(Color.black);
	}

	/**
	 * Returns the location of the connector.
	 */
	public Point getLocation() {
		return fLocation;
	}

	public void setLocation(Point p) {
		fLocation=p;
	}
}
