/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.Figure;

/**
 * A figure made of other figures, kept in z-order from back to front. It observes its figures and
 * passes their damage on to its own observers. The list of figures is kept by FigureListFigure.
 */
public abstract class CompositeFigure extends FigureListFigure {

	private static final long serialVersionUID = 1L;

	public void remove(Figure figure) {
		removeFromList(figure);
	}

	void removeFigure(Figure figure) {
		remove(figure);
	}

	/**
	 * Makes the observers repaint the whole figure.
	 */
	public void forceUpdate() {
		invalidate();
	}
}
