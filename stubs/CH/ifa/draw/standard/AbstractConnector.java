/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.util.Geom;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * Base of the connectors: connects at the centre of the owner's display box and draws nothing.
 */
public abstract class AbstractConnector implements Connector {

	private static final long serialVersionUID = 1L;

	private Figure fOwner;

	/**
	 * For StorableInput, which sets the owner in read.
	 */
	public AbstractConnector() {
	}

	public AbstractConnector(Figure owner) {
		fOwner = owner;
	}

	public Figure owner() {
		return fOwner;
	}

	public Point findStart(ConnectionFigure connection) {
		return Geom.center(displayBox());
	}

	public Point findEnd(ConnectionFigure connection) {
		return Geom.center(displayBox());
	}

	public Rectangle displayBox() {
		return owner().displayBox();
	}

	public boolean containsPoint(int x, int y) {
		return owner().containsPoint(x, y);
	}

	public void draw(Graphics g) {
	}

	public void read(StorableInput dr) throws IOException {
		fOwner = (Figure) dr.readStorable();
	}

	public void write(StorableOutput dw) {
		dw.writeStorable(fOwner);
	}
}
