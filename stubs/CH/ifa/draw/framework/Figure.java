/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.framework;

import CH.ifa.draw.standard.FigureDrawInfo;
import CH.ifa.draw.util.ObservableInterface;
import CH.ifa.draw.util.Storable;

import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Vector;

/**
 * A graphical element of a drawing. A figure knows its display box, draws itself, offers handles
 * to change it and connectors to attach connections. Its observers learn of every change with
 * the damaged rectangle.
 */
public interface Figure extends Storable, ObservableInterface, Cloneable, Serializable {

	/**
	 * The box that encloses the figure.
	 */
	Rectangle displayBox();

	void displayBox(Rectangle r);

	void displayBox(Point origin, Point corner);

	/**
	 * Sets the display box without announcing the change.
	 */
	void basicDisplayBox(Point origin, Point corner);

	/**
	 * The box that shows the figure as selected.
	 */
	Rectangle selectionBox();

	Dimension size();

	Point center();

	void moveBy(int dx, int dy);

	void draw(Graphics g);

	/**
	 * Draws the figure for the destination the draw information names.
	 */
	void draw(Graphics g, FigureDrawInfo drawInfo);

	/**
	 * Draws the signal states of the simulation.
	 */
	void drawSimulation1(Graphics g);

	/**
	 * Draws the parameter values of the simulation.
	 */
	void drawSimulation2(Graphics g);

	/**
	 * Draws what the simulation shows on top of the rest.
	 */
	void drawSimulation3(Graphics g);

	Vector handles();

	boolean containsPoint(int x, int y);

	boolean intersectsRectangle(Rectangle r);

	boolean intersectsLine(int x1, int y1, int x2, int y2);

	/**
	 * Whether the figure is or contains the given figure.
	 */
	boolean includes(Figure figure);

	/**
	 * Returns the innermost figure at the point, or null.
	 */
	Figure findFigureInside(int x, int y);

	boolean canConnect();

	Connector connectorAt(int x, int y);

	/**
	 * Shows or hides the connectors of the figure.
	 */
	void connectorVisibility(boolean isVisible);

	/**
	 * The point a connection snaps to when it ends near the cursor position.
	 */
	Point getSnatchPoint(Point cursorPosition);

	/**
	 * The point that is aligned to the grid.
	 */
	Point getAlignmentAnchor();

	void moveAlignmentAnchorTo(Point destinationPoint);

	Locator connectedTextLocator(Figure text);

	FigureConstraint getConstraint();

	void setConstraint(FigureConstraint constraint);

	FigureContainer container();

	void setContainer(FigureContainer container);

	Drawing drawing();

	boolean isSelectable();

	boolean isVisible();

	/**
	 * The page of the drawing the figure lies on.
	 */
	int getPageNumber();

	void setAttribute(String name, Object value);

	Object getAttribute(String name);

	/**
	 * Announces that the figure is about to change.
	 */
	void willChange();

	/**
	 * Announces that the figure has changed.
	 */
	void changed();

	/**
	 * Makes the observers repaint the figure.
	 */
	void invalidate();

	/**
	 * Frees the resources of the figure when it is no longer used.
	 */
	void release();

	Object clone();
}
