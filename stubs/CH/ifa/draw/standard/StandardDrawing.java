/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * The drawing: its figures in z-order from back to front. Its views observe it; each damaged
 * rectangle of a figure is passed on to them. The list of figures is kept by FigureListFigure.
 */
public class StandardDrawing extends FigureListFigure implements Drawing {

	private static final long serialVersionUID = 1L;

	private String fStorePath;

	public Figure remove(Figure figure) {
		return removeFromList(figure) ? figure : null;
	}

	void removeFigure(Figure figure) {
		remove(figure);
	}

	/**
	 * Marks the drawing changed, so the next notifyObservers reaches the views.
	 */
	public synchronized void setChanged() {
		super.setChanged();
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
}
