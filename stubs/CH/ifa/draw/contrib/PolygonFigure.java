/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.contrib;

import CH.ifa.draw.standard.AbstractFigure;
import CH.ifa.draw.util.ColorMap;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * A closed polygon, filled with the "FillColor" attribute and framed with "FrameColor".
 */
public class PolygonFigure extends AbstractFigure {

	private static final long serialVersionUID = 1L;

	protected Polygon fPoly = new Polygon();

	public Rectangle displayBox() {
		return fPoly.getBounds();
	}

	/**
	 * Scales the polygon into the new box.
	 */
	public void basicDisplayBox(Point origin, Point corner) {
		Rectangle r = fPoly.getBounds();
		Rectangle target = new Rectangle(origin);
		target.add(corner);
		double sx = r.width == 0 ? 1.0 : (double) target.width / r.width;
		double sy = r.height == 0 ? 1.0 : (double) target.height / r.height;
		Polygon p = new Polygon();
		for (int i = 0; i < fPoly.npoints; i++) {
			p.addPoint(target.x + (int) Math.round((fPoly.xpoints[i] - r.x) * sx),
					target.y + (int) Math.round((fPoly.ypoints[i] - r.y) * sy));
		}
		fPoly = p;
	}

	protected void basicMoveBy(int dx, int dy) {
		fPoly.translate(dx, dy);
	}

	public Point pointAt(int i) {
		return new Point(fPoly.xpoints[i], fPoly.ypoints[i]);
	}

	public void addPoint(int x, int y) {
		willChange();
		fPoly.addPoint(x, y);
		changed();
	}

	/**
	 * Replaces the points by those of the given polygon.
	 */
	public void substitutePolygon(Polygon polygon) {
		willChange();
		fPoly = new Polygon(polygon.xpoints, polygon.ypoints, polygon.npoints);
		changed();
	}

	public boolean containsPoint(int x, int y) {
		return fPoly.contains(x, y);
	}

	public void draw(Graphics g) {
		drawBackground(g);
		drawFrame(g);
	}

	public void drawBackground(Graphics g) {
		// In JHotDraw, AttributeFigure.draw sets the colours and falls back to a default fill
		// colour; this stub reads the colours itself, skips the fill when none is set and frames
		// in black when no frame colour is set.
		Color fill = (Color) getAttribute("FillColor");
		if (fill != null && !ColorMap.isTransparent(fill)) {
			g.setColor(fill);
			g.fillPolygon(fPoly);
		}
	}

	public void drawFrame(Graphics g) {
		Color frame = (Color) getAttribute("FrameColor");
		if (frame == null || !ColorMap.isTransparent(frame)) {
			g.setColor(frame == null ? Color.black : frame);
			g.drawPolygon(fPoly);
		}
	}

	public Object clone() {
		PolygonFigure figure = (PolygonFigure) super.clone();
		figure.fPoly = new Polygon(fPoly.xpoints, fPoly.ypoints, fPoly.npoints);
		return figure;
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		int size = dr.readInt();
		fPoly = new Polygon();
		for (int i = 0; i < size; i++) {
			fPoly.addPoint(dr.readInt(), dr.readInt());
		}
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeInt(fPoly.npoints);
		for (int i = 0; i < fPoly.npoints; i++) {
			dw.writeInt(fPoly.xpoints[i]);
			dw.writeInt(fPoly.ypoints[i]);
		}
	}
}
