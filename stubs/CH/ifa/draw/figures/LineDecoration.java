/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.figures;

import CH.ifa.draw.util.Storable;

import java.awt.Graphics;
import java.io.Serializable;

/**
 * Decorates an end of a line, for example with an arrow tip.
 */
public interface LineDecoration extends Storable, Serializable {

	/**
	 * Draws the decoration at (x2, y2) for the line coming from (x1, y1).
	 */
	void draw(Graphics g, int x1, int y1, int x2, int y2);
}
