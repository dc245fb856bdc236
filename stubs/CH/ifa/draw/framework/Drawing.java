/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.framework;

import CH.ifa.draw.standard.FigureDrawInfo;
import CH.ifa.draw.util.ObservableInterface;
import CH.ifa.draw.util.Storable;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Vector;

/**
 * A container of figures in z-order. Its views observe it and are told of each damaged area.
 */
public interface Drawing extends Storable, ObservableInterface, FigureContainer, Serializable {

	Figure add(Figure figure);

	void addAll(Vector figures);

	Figure remove(Figure figure);

	void removeAll(Vector figures);

	/**
	 * Replaces a figure by another at the same place in the z-order.
	 */
	Figure replace(Figure figure, Figure replacement);

	/**
	 * The figures from back to front.
	 */
	FigureEnumeration figures();

	/**
	 * The figures from front to back.
	 */
	FigureEnumeration figuresReverse();

	Vector getFigures();

	/**
	 * The topmost figure at the point, or null.
	 */
	Figure findFigure(int x, int y);

	/**
	 * The topmost figure that intersects the rectangle, or null.
	 */
	Figure findFigure(Rectangle r);

	Figure findFigureInside(int x, int y);

	Figure findFigureInsideWithout(int x, int y, Figure without);

	/**
	 * The figures at the point other than the given one, from the top.
	 */
	Vector<Figure> findFiguresInsideWithout(int x, int y, Figure without);

	/**
	 * The topmost figure at the point other than the given one, or null.
	 */
	Figure findFigureWithout(int x, int y, Figure without);

	/**
	 * The topmost figure other than the given one that the line crosses, or null.
	 */
	Figure findFigureWithout(int x1, int y1, int x2, int y2, Figure without);

	/**
	 * All figures other than the given one that the line crosses.
	 */
	Vector findMultiFigureWithout(int x1, int y1, int x2, int y2, Figure without);

	void bringToFront(Figure figure);

	void sendToBack(Figure figure);

	/**
	 * The page the point lies on.
	 */
	int getPageNumber(int x, int y);

	/**
	 * The size that shows every figure.
	 */
	Dimension getMinimumSize();

	void draw(Graphics g);

	void draw(Graphics g, FigureDrawInfo drawInfo);

	/**
	 * Tells the views to repair the damaged areas at once.
	 */
	void checkDamage();

	void release();
}
