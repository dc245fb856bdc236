/*
 * Connector fixed at the middle of the right edge of its owner figure. Both ends of a connection
 * attached to it resolve to that same point, and draw marks the point with a blue square.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.AbstractConnector;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Connector located at the middle of the right side of its owner figure.
 */

public class RightConnector extends AbstractConnector {

	private static final long serialVersionUID = -5557061870811552003L;

	public void draw(Graphics g) {
		Figure figure = owner();
		Rectangle r = figure.displayBox();
		// E.g. a display box at (10, 20) of size 40 by 30 gives the point (50, 35); odd heights
		// round down.
		Point location = new Point(r.x + r.width, r.y + r.height / 2);
		Rectangle rect = new Rectangle(location);
		// The rectangle starts with zero size at the point, so growing by 5 each way gives a 10 by
		// 10 square centred on it.
		rect.grow(5, 5);

		g.setColor(Color.blue);
		g.drawRect(rect.x, rect.y, rect.width, rect.height);
		// Restores black for later drawing on the same graphics.
		g.setColor(Color.black);
	}

	private int rightConnectorSerializedDataVersion = 1;

	public RightConnector(){

	}

	public RightConnector(Figure owner) {
		super(owner);
	}

	public Point findEnd(ConnectionFigure connection) {
		return findStart(connection);
	}

	/**
		* @see Connector#findStart
		*/
	public Point findStart(ConnectionFigure connection) {
		Point result;
		Figure figure = owner();
		Rectangle r = figure.displayBox();
		result = new Point(r.x + r.width,
		r.y + r.height / 2);
		return result;
	}
}
