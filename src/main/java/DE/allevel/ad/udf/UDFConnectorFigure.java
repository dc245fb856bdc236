/*
 * A non-selectable line figure drawn as a gray filled box, whose connectors attach at the last
 * queried point; hit tests widen the box horizontally, and snap points keep the cursor's y on the
 * box's center line.
 */
package DE.allevel.ad.udf;

import CH.ifa.draw.figures.LineFigure;
import CH.ifa.draw.figures.ShortestDistanceConnector;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.util.Geom;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class UDFConnectorFigure extends LineFigure{
	private static final long serialVersionUID = 4294984737564177833L;

	protected transient Point fLastConnectorPosition;
	
	@Override
	public Connector connectorAt(int x, int y) {
		// draw reuses this position, so connectorAt must run before drawing with connectors
		// visible.
		fLastConnectorPosition = new Point(x, y);
		return new ShortestDistanceConnector(this, fLastConnectorPosition);
	}

	@Override
	public void drawSimulation1(Graphics g) {}

	@Override
	public void draw(Graphics g) {
		Rectangle r = displayBox();
		g.setColor(Color.GRAY);
		g.fillRect(r.x, r.y, r.width, r.height);
		if (fConnectorVisibility) {
			connectorAt(fLastConnectorPosition.x, fLastConnectorPosition.y).draw(g);
		}
	}
	
	public boolean isSelectable() {
		return false;
	}

	public Point getSnatchPoint(Point cursorPosition) {
		return new Point(Geom.center(displayBox()).x, cursorPosition.y);
	}
	
	public void connectorVisibility(boolean isVisible){
		fConnectorVisibility = isVisible;
		changed();
	}

	public Point getFLastConnectorPosition() {
		return fLastConnectorPosition;
	}

	public boolean containsPoint(int x, int y) {
		Rectangle bounds = displayBox();
		// Widens by 6 pixels on each side only: a box at x 100 with width 4 accepts x from 94 to
		// 109.
		bounds.grow(6, 0);
		return bounds.contains(x, y);
	}
};
