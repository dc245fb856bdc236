/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.framework;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.Observer;
import java.util.Vector;

/**
 * Shows a drawing, keeps the selection and passes the user's input to the current tool of its
 * editor. It observes its drawing to repaint what changed.
 */
public interface DrawingView extends ImageObserver, Observer {

	void setEditor(DrawingEditor editor);

	DrawingEditor editor();

	Tool tool();

	Drawing drawing();

	void setDrawing(Drawing d);

	/**
	 * Sets the strategy that paints the view.
	 */
	void setDisplayUpdate(Painter updateStrategy);

	/**
	 * Adds a figure to the drawing and returns the figure the drawing holds.
	 */
	Figure add(Figure figure);

	Figure remove(Figure figure);

	void addAll(Vector figures);

	/**
	 * The selected figures, in the order they were selected.
	 */
	Vector selection();

	FigureEnumeration selectionElements();

	/**
	 * The selected figures, in the order they have in the drawing.
	 */
	Vector selectionZOrdered();

	int selectionCount();

	boolean selectionContainsFigure(Figure figure);

	void addToSelection(Figure figure);

	void addToSelectionAll(Vector figures);

	void removeFromSelection(Figure figure);

	/**
	 * Adds the figure to the selection if it isn't selected, otherwise removes it.
	 */
	void toggleSelection(Figure figure);

	void clearSelection();

	/**
	 * Shows the pages the selected figures lie on.
	 */
	void setPageNumberForSelection();

	FigureSelection getFigureSelection();

	Rectangle getSelectionBounds();

	Point getAlignSelectionBounds();

	Handle findHandle(int x, int y);

	/**
	 * Returns every handle of the selection at the point; by default the one findHandle finds.
	 */
	default Vector<Handle> findHandles(int x, int y) {
		Vector<Handle> handles = new Vector<Handle>();
		Handle handle = findHandle(x, y);
		if (handle != null) {
			handles.addElement(handle);
		}
		return handles;
	}

	/**
	 * The point of the last mouse press.
	 */
	Point lastClick();

	void setConstrainer(PointConstrainer p);

	PointConstrainer getConstrainer();

	/**
	 * Repairs the damaged areas of the view at once.
	 */
	void checkDamage();

	void freezeView();

	void unfreezeView();

	void paint(Graphics g);

	void drawAll(Graphics g);

	void drawBackground(Graphics g);

	void drawDrawing(Graphics g);

	void drawHandles(Graphics g);

	Image createImage(int width, int height);

	Graphics getGraphics();

	Color getBackground();

	void setBackground(Color c);

	void setCursor(Cursor c);

	Dimension getSize();

	Dimension getMinimumSize();

	Dimension getPreferredSize();
}
