/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Painter;

import java.awt.Graphics;

/**
 * Paints the whole view directly.
 */
public class SimpleUpdateStrategy implements Painter {

	private static final long serialVersionUID = 1L;

	public void draw(Graphics g, DrawingView view) {
		view.drawAll(g);
	}
}
