/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;


import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * The drawing: its figures in z-order from back to front. Its views observe it; each damaged
 * rectangle of a figure is passed on to them.
 */
public class StandardDrawing extends AbstractFigure implements Drawing, Observer {

	private static final long serialVersionUID = 1L;

	private String fStorePath;

	protected Vector fFigures = new Vector();

	/**
	 * Adds the figure on top and returns it.
	 */
	public Figure add(Figure figure) {
		if (!fFigures.contains(figure)) {
			fFigures.addElement(figure);
			figure.setContainer(this);
			figure.addObserver(this);
			figure.invalidate();
		}
		return figure;
	}

	public void addAll(Vector figures) {
		for (Object figure : new ArrayList(figures)) {
			add((Figure) figure);
		}
	}

	public Figure remove(Figure figure) {
		if (!fFigures.contains(figure)) {
			return null;
		}
		figure.invalidate();
		fFigures.removeElement(figure);
		figure.deleteObserver(this);
		return figure;
	}

	public void removeAll(Vector figures) {
		for (Object figure : new ArrayList(figures)) {
			remove((Figure) figure);
		}
	}

	/**
	 * Removes the figure and detaches it from this container.
	 */
	public Figure removeFromDrawing(Figure figure) {
		if (!fFigures.contains(figure)) {
			return null;
		}
		remove(figure);
		figure.setContainer(null);
		return figure;
	}

	public Figure replace(Figure figure, Figure replacement) {
		int index = fFigures.indexOf(figure);
		if (index != -1) {
			remove(figure);
			add(replacement);
			setIndexOfFigure(replacement, index);
		}
		return replacement;
	}

	public FigureEnumeration figures() {
		return new FigureEnumerator(new ArrayList(fFigures));
	}

	public FigureEnumeration figuresReverse() {
		return new ReverseFigureEnumerator(new ArrayList(fFigures));
	}

	public Vector getFigures() {
		return fFigures;
	}

	/**
	 * The figures of the given class, from back to front.
	 */
	public List<Figure> getFigure(Class figureClass) {
		List<Figure> result = new ArrayList<Figure>();
		for (Object figure : fFigures) {
			if (figureClass.isInstance(figure)) {
				result.add((Figure) figure);
			}
		}
		return result;
	}

	public int getIndexOfFigure(Figure figure) {
		return fFigures.indexOf(figure);
	}

	/**
	 * Moves the figure to the given place in the z-order.
	 */
	public void setIndexOfFigure(Figure figure, int index) {
		if (fFigures.removeElement(figure)) {
			fFigures.insertElementAt(figure, Math.max(0, Math.min(index, fFigures.size())));
			figure.invalidate();
		}
	}

	public void bringToFront(Figure figure) {
		setIndexOfFigure(figure, fFigures.size());
	}

	public void sendToBack(Figure figure) {
		setIndexOfFigure(figure, 0);
	}

	public Figure findFigure(int x, int y) {
		for (int i = fFigures.size() - 1; i >= 0; i--) {
			Figure figure = (Figure) fFigures.elementAt(i);
			if (figure.containsPoint(x, y)) {
				return figure;
			}
		}
		return null;
	}

	public Figure findFigure(Rectangle r) {
		return findFigure(r, null);
	}

	/**
	 * The topmost figure other than the given one that intersects the rectangle, or null.
	 */
	public Figure findFigure(Rectangle r, Figure without) {
		for (int i = fFigures.size() - 1; i >= 0; i--) {
			Figure figure = (Figure) fFigures.elementAt(i);
			if (figure != without && figure.intersectsRectangle(r)) {
				return figure;
			}
		}
		return null;
	}

	public Figure findFigureInside(int x, int y) {
		return findFigureInsideWithout(x, y, null);
	}

	/**
	 * The innermost figure at the point that isn't the given one, searching from the top.
	 */
	public Figure findFigureInsideWithout(int x, int y, Figure without) {
		for (int i = fFigures.size() - 1; i >= 0; i--) {
			Figure figure = (Figure) fFigures.elementAt(i);
			if (figure != without && figure.containsPoint(x, y)) {
				Figure inside = figure.findFigureInside(x, y);
				return inside != null && inside != without ? inside : figure;
			}
		}
		return null;
	}

	/**
	 * The figures at the point other than the given one, from the top.
	 */
	public Vector<Figure> findFiguresInsideWithout(int x, int y, Figure without) {
		Vector<Figure> found = new Vector<Figure>();
		for (int i = fFigures.size() - 1; i >= 0; i--) {
			Figure figure = (Figure) fFigures.elementAt(i);
			if (figure != without && figure.containsPoint(x, y)) {
				found.addElement(figure);
			}
		}
		return found;
	}

	/**
	 * The topmost figure at the point other than the given one, or null.
	 */
	public Figure findFigureWithout(int x, int y, Figure without) {
		Vector<Figure> found = findFiguresInsideWithout(x, y, without);
		return found.isEmpty() ? null : found.firstElement();
	}

	public Figure findFigureWithout(int x1, int y1, int x2, int y2, Figure without) {
		Vector found = findMultiFigureWithout(x1, y1, x2, y2, without);
		return found.isEmpty() ? null : (Figure) found.firstElement();
	}

	/**
	 * The figures other than the given one that the line from (x1, y1) to (x2, y2) crosses,
	 * from the top.
	 */
	public Vector findMultiFigureWithout(int x1, int y1, int x2, int y2, Figure without) {
		Vector found = new Vector();
		for (int i = fFigures.size() - 1; i >= 0; i--) {
			Figure figure = (Figure) fFigures.elementAt(i);
			if (figure != without && figure.intersectsLine(x1, y1, x2, y2)) {
				found.addElement(figure);
			}
		}
		return found;
	}

	public boolean containsPoint(int x, int y) {
		return findFigure(x, y) != null;
	}

	public boolean includes(Figure figure) {
		if (figure == this) {
			return true;
		}
		for (Object f : fFigures) {
			if (((Figure) f).includes(figure)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The union of the display boxes of the figures.
	 */
	public Rectangle displayBox() {
		Rectangle box = null;
		for (Object f : fFigures) {
			if (box == null) {
				box = ((Figure) f).displayBox();
			} else {
				box.add(((Figure) f).displayBox());
			}
		}
		return box == null ? new Rectangle() : box;
	}

	/**
	 * Moves the figures so the union of their boxes starts at the origin; the size stays.
	 */
	public void basicDisplayBox(Point origin, Point corner) {
		Rectangle box = displayBox();
		basicMoveBy(origin.x - box.x, origin.y - box.y);
	}

	protected void basicMoveBy(int dx, int dy) {
		for (Object f : fFigures) {
			((Figure) f).moveBy(dx, dy);
		}
	}

	public void draw(Graphics g) {
		Rectangle clip = g.getClipBounds();
		for (Object f : new ArrayList(fFigures)) {
			Figure figure = (Figure) f;
			if (clip == null || clip.intersects(figure.displayBox())) {
				figure.draw(g);
			}
		}
	}

	public void draw(Graphics g, FigureDrawInfo drawInfo) {
		Rectangle clip = g.getClipBounds();
		for (Object f : new ArrayList(fFigures)) {
			Figure figure = (Figure) f;
			if (clip == null || clip.intersects(figure.displayBox())) {
				figure.draw(g, drawInfo);
			}
		}
	}

	public void drawSimulation1(Graphics g) {
		for (Object f : new ArrayList(fFigures)) {
			((Figure) f).drawSimulation1(g);
		}
	}

	public void drawSimulation2(Graphics g) {
		for (Object f : new ArrayList(fFigures)) {
			((Figure) f).drawSimulation2(g);
		}
	}

	/**
	 * Marks the drawing changed, so the next notifyObservers reaches the views.
	 */
	public synchronized void setChanged() {
		super.setChanged();
	}

	/**
	 * Passes the damage of a figure on to the views.
	 */
	public void update(Observable o, Object arg) {
		setChanged();
		notifyObservers(arg);
	}

	public void invalidate(Rectangle r) {
		setChanged();
		notifyObservers(r);
	}

	/**
	 * Makes the views repaint the area from the origin to the far corner of the figures.
	 */
	public void forceUpdate() {
		Rectangle damage = displayBox();
		damage.add(0, 0);
		damage.grow(DAMAGE_MARGIN, DAMAGE_MARGIN);
		invalidate(damage);
	}

	/**
	 * The drawing is its own drawing.
	 */
	public Drawing drawing() {
		return this;
	}

	/**
	 * The damage was announced to the views as it arose; this makes them repair it now.
	 */
	public void checkDamage() {
		setChanged();
		notifyObservers("checkDamage");
	}

	/**
	 * A plain drawing has a single page.
	 */
	public int getPageNumber(int x, int y) {
		return 1;
	}

	/**
	 * The size that shows every figure, measured from the origin.
	 */
	public Dimension getMinimumSize() {
		Rectangle box = displayBox();
		return new Dimension(Math.max(0, box.x + box.width), Math.max(0, box.y + box.height));
	}

	/**
	 * Sets the path the drawing is stored at.
	 */
	public void setStorePath(String path) {
		fStorePath = path;
	}

	public void release() {
		for (Object f : new ArrayList(fFigures)) {
			((Figure) f).release();
		}
		super.release();
	}

	/**
	 * A copy with copies of the figures.
	 */
	public Object clone() {
		StandardDrawing figure = (StandardDrawing) super.clone();
		figure.fFigures = new Vector();
		for (Object f : fFigures) {
			figure.add((Figure) ((Figure) f).clone());
		}
		return figure;
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		int size = dr.readInt();
		fFigures = new Vector(size);
		for (int i = 0; i < size; i++) {
			add((Figure) dr.readStorable());
		}
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeInt(fFigures.size());
		for (Object f : fFigures) {
			dw.writeStorable((Figure) f);
		}
	}
}
