/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.framework;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A handle lets the user change a figure by dragging it.
 */
public interface Handle {

	/**
	 * The size of a handle in pixels.
	 */
	int HANDLESIZE = 8;

	Point locate();

	void invokeStart(int x, int y, DrawingView view);

	void invokeStep(int x, int y, int anchorX, int anchorY, DrawingView view);

	void invokeEnd(int x, int y, int anchorX, int anchorY, DrawingView view);

	Figure owner();

	Rectangle displayBox();

	boolean containsPoint(int x, int y);

	void draw(Graphics g);
}
