package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.AbstractConnector;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Connector that starts a connection at the middle of the right side of the
 * start figure and ends it at the middle of the left side of the end figure.
 */

public class RightOrLeftConnector extends AbstractConnector {

	private static final long serialVersionUID = 21266508912297061L;

	private int rightOrLeftConnectorSerializedDataVersion = 1;

	public RightOrLeftConnector(){
	}

	public RightOrLeftConnector(Figure owner) {
		super(owner);
	}

	/**
	 * Uses the owner of the connection's end connector, not this connector's owner. Example: end
	 * box (100,40,20,20) gives (100,50).
	 */
	public Point findEnd(ConnectionFigure connection) {
		Figure endFigure = connection.end().owner();
	    Rectangle r = endFigure.displayBox();
	    return new Point(r.x, r.y + r.height / 2);
	}

	/**
	 * @see Connector#findStart
	 */
	public Point findStart(ConnectionFigure connection) {
		// Example: start box (10,20,40,30) gives (50,35). Both ends of the connection must be
		// connected.
		Figure startFigure = connection.start().owner();
	    Rectangle r = startFigure.displayBox();
	    return new Point(r.x + r.width, r.y + r.height / 2);
	}
}
