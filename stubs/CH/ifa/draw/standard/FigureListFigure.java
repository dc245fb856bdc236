/*
 * Part of this project's replacement for the drawing framework (CH.ifa.draw), which can't be had:
 * not a class of the framework, but the common base of its replacement classes CompositeFigure and
 * StandardDrawing.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureContainer;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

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
 * The common part of CompositeFigure and StandardDrawing: a figure that holds a list of figures in
 * z-order from back to front, observes them and passes their damage on to its own observers. The
 * two can't share CompositeFigure itself, since its remove returns nothing and a drawing's returns
 * the figure; each declares its own remove and implements removeFigure with it.
 */
abstract class FigureListFigure extends AbstractFigure implements FigureContainer, Observer {

	private static final long serialVersionUID = 1L;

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

	/**
	 * Takes the figure out of the list and stops observing it, after announcing the area it
	 * covered; false if it isn't held here. Both forms of remove do their work through this.
	 */
	final boolean removeFromList(Figure figure) {
		if (!fFigures.contains(figure)) {
			return false;
		}
		figure.invalidate();
		fFigures.removeElement(figure);
		figure.deleteObserver(this);
		return true;
	}

	/**
	 * Calls the remove of the subclass (void on a composite figure, returning the figure on a
	 * drawing), so an overriding remove is used by removeAll, removeFromDrawing and replace too.
	 */
	abstract void removeFigure(Figure figure);

	public void removeAll(Vector figures) {
		for (Object figure : new ArrayList(figures)) {
			removeFigure((Figure) figure);
		}
	}

	/**
	 * Removes the figure and detaches it from this container.
	 */
	public Figure removeFromDrawing(Figure figure) {
		if (!fFigures.contains(figure)) {
			return null;
		}
		removeFigure(figure);
		figure.setContainer(null);
		return figure;
	}

	public Figure replace(Figure figure, Figure replacement) {
		int index = fFigures.indexOf(figure);
		if (index != -1) {
			removeFigure(figure);
			add(replacement);
			setIndexOfFigure(replacement, index);
		}
		return replacement;
	}

	public FigureEnumeration figures() {
		// This stub enumerates a copy, so adding or removing figures during the walk does not
		// change it; the framework enumerates the live vector.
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
	 * The innermost figure at the point that isn't the given one, searching from the top. Each
	 * figure is asked first, since its parts may lie outside its own area (a block's connectors).
	 */
	public Figure findFigureInsideWithout(int x, int y, Figure without) {
		for (int i = fFigures.size() - 1; i >= 0; i--) {
			Figure figure = (Figure) fFigures.elementAt(i);
			if (figure != without) {
				Figure inside = figure.findFigureInside(x, y);
				if (inside != null && inside != without) {
					return inside;
				}
				if (figure.containsPoint(x, y)) {
					return figure;
				}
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
		// Unlike the framework's composite, which draws every figure, this stub skips figures
		// whose box lies outside the clip.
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
	 * Passes the damage of a figure on to the observers of this one.
	 */
	public void update(Observable o, Object arg) {
		setChanged();
		notifyObservers(arg);
	}

	public void invalidate(Rectangle r) {
		setChanged();
		notifyObservers(r);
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
		FigureListFigure figure = (FigureListFigure) super.clone();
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
