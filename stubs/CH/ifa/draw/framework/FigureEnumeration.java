/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.framework;

import java.util.Enumeration;

/**
 * An enumeration of figures.
 */
public interface FigureEnumeration extends Enumeration {

	/**
	 * Returns the next figure, like nextElement.
	 */
	Figure nextFigure();
}
