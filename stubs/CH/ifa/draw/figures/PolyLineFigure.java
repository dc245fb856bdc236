/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.figures;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Locator;
import CH.ifa.draw.standard.AbstractFigure;
import CH.ifa.draw.standard.AbstractLocator;
import CH.ifa.draw.standard.NullHandle;
import CH.ifa.draw.util.Geom;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A line through a list of points, with an optional decoration at its end.
 */
public class PolyLineFigure extends AbstractFigure {

	private static final long serialVersionUID = 1L;

	/**
	 * The distance in pixels at which a point still hits the line.
	 */
	protected static final int LINE_TOLERANCE = 2;

	protected Vector<Point> fPoints;

	protected Color fFrameColor = Color.black;

	protected LineDecoration fEndDecoration;

	public PolyLineFigure() {
		fPoints = new Vector<Point>(4);
	}

	public PolyLineFigure(int x, int y) {
		this();
		fPoints.addElement(new Point(x, y));
	}

	public Rectangle displayBox() {
		if (fPoints.isEmpty()) {
			return new Rectangle();
		}
		Rectangle r = new Rectangle(fPoints.firstElement());
		for (Point p : fPoints) {
			r.add(p);
		}
		return r;
	}

	/**
	 * The line runs from the origin to the corner.
	 */
	public void basicDisplayBox(Point origin, Point corner) {
		fPoints.removeAllElements();
		fPoints.addElement(new Point(origin));
		fPoints.addElement(new Point(corner));
	}

	protected void basicMoveBy(int dx, int dy) {
		for (Point p : fPoints) {
			p.translate(dx, dy);
		}
	}

	public int pointCount() {
		return fPoints.size();
	}

	public Point pointAt(int i) {
		return fPoints.elementAt(i);
	}

	public Enumeration<Point> points() {
		return fPoints.elements();
	}

	public Vector<Point> getPoints() {
		return fPoints;
	}

	public void addPoint(int x, int y) {
		willChange();
		fPoints.addElement(new Point(x, y));
		changed();
	}

	/**
	 * Moves the point with the given index; nothing is announced if it is already there.
	 */
	public void setPointAt(Point p, int i) {
		// JHotDraw stores the given point as it is and always announces the change; this stub
		// stores a copy and skips unchanged points.
		if (p.equals(fPoints.elementAt(i))) {
			return;
		}
		willChange();
		fPoints.setElementAt(new Point(p), i);
		changed();
	}

	public Point startPoint() {
		return new Point(fPoints.firstElement());
	}

	public Point endPoint() {
		return new Point(fPoints.lastElement());
	}

	public void startPoint(int x, int y) {
		if (fPoints.isEmpty()) {
			fPoints.addElement(new Point(x, y));
		} else {
			setPointAt(new Point(x, y), 0);
		}
	}

	public void endPoint(int x, int y) {
		// JHotDraw's startPoint and endPoint only replace existing points; this stub appends a
		// point when the line is too short.
		if (fPoints.size() < 2) {
			addPoint(x, y);
		} else {
			setPointAt(new Point(x, y), fPoints.size() - 1);
		}
	}

	/**
	 * A locator of the point with the given index.
	 */
	public Locator locator(int index) {
		return new PointLocator(index);
	}

	public Vector handles() {
		// JHotDraw gives each point a PolyLineHandle that drags it; this stub uses NullHandle
		// instead.
		Vector handles = new Vector(fPoints.size());
		for (int i = 0; i < fPoints.size(); i++) {
			handles.addElement(new NullHandle(this, locator(i)));
		}
		return handles;
	}

	public Color getFrameColor() {
		return fFrameColor;
	}

	public void setFrameColor(Color color) {
		willChange();
		fFrameColor = color;
		changed();
	}

	/**
	 * Sets the colour the line is drawn in.
	 */
	public void setColor(Color color) {
		setFrameColor(color);
	}

	public Stroke getStroke() {
		return new BasicStroke(1);
	}

	public void setEndDecoration(LineDecoration decoration) {
		willChange();
		fEndDecoration = decoration;
		changed();
	}

	/**
	 * "FrameColor" sets the line colour.
	 */
	public void setAttribute(String name, Object value) {
		// JHotDraw also accepts "ArrowMode" here to set arrow tips, and it has a start decoration
		// as well; this stub has neither.
		if ("FrameColor".equals(name)) {
			setFrameColor((Color) value);
		} else {
			super.setAttribute(name, value);
		}
	}

	public Object getAttribute(String name) {
		return "FrameColor".equals(name) ? getFrameColor() : super.getAttribute(name);
	}

	public void draw(Graphics g) {
		if (fPoints.isEmpty()) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(getFrameColor());
		g2.setStroke(getStroke());
		for (int i = 0; i < fPoints.size() - 1; i++) {
			Point p1 = fPoints.elementAt(i);
			Point p2 = fPoints.elementAt(i + 1);
			g2.drawLine(p1.x, p1.y, p2.x, p2.y);
		}
		g2.dispose();
		if (fPoints.size() > 1) {
			if (fEndDecoration != null) {
				Point p1 = fPoints.elementAt(fPoints.size() - 2);
				Point p2 = fPoints.lastElement();
				fEndDecoration.draw(g, p1.x, p1.y, p2.x, p2.y);
			}
		}
	}

	public boolean containsPoint(int x, int y) {
		for (int i = 0; i < fPoints.size() - 1; i++) {
			Point p1 = fPoints.elementAt(i);
			Point p2 = fPoints.elementAt(i + 1);
			if (Geom.lineContainsPoint(p1.x, p1.y, p2.x, p2.y, x, y)) {
				return true;
			}
		}
		return false;
	}

	public Object clone() {
		PolyLineFigure figure = (PolyLineFigure) super.clone();
		figure.fPoints = new Vector<Point>(fPoints.size());
		for (Point p : fPoints) {
			figure.fPoints.addElement(new Point(p));
		}
		return figure;
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		int size = dr.readInt();
		fPoints = new Vector<Point>(size);
		for (int i = 0; i < size; i++) {
			fPoints.addElement(new Point(dr.readInt(), dr.readInt()));
		}
		fFrameColor = new Color(dr.readInt(), true);
		fEndDecoration = (LineDecoration) dr.readStorable();
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeInt(fPoints.size());
		for (Point p : fPoints) {
			dw.writeInt(p.x);
			dw.writeInt(p.y);
		}
		dw.writeInt(fFrameColor.getRGB());
		dw.writeStorable(fEndDecoration);
	}

	/**
	 * Locates a point of the line by its index.
	 */
	static class PointLocator extends AbstractLocator {

		private static final long serialVersionUID = 1L;

		private int fIndex;

		PointLocator() {
		}

		PointLocator(int index) {
			fIndex = index;
		}

		public Point locate(Figure owner) {
			PolyLineFigure line = (PolyLineFigure) owner;
			return new Point(line.pointAt(Math.min(fIndex, line.pointCount() - 1)));
		}

		public void read(StorableInput dr) throws IOException {
			fIndex = dr.readInt();
		}

		public void write(StorableOutput dw) {
			dw.writeInt(fIndex);
		}
	}
}
