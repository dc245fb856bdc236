/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Painter;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Paints the view into an image first and then shows the image, so the view doesn't flicker.
 */
public class BufferedUpdateStrategy implements Painter {

	private static final long serialVersionUID = 1L;

	private transient Image fOffscreen;

	public void draw(Graphics g, DrawingView view) {
		Dimension d = view.getSize();
		if (d.width <= 0 || d.height <= 0) {
			return;
		}
		if (fOffscreen == null || fOffscreen.getWidth(null) != d.width || fOffscreen.getHeight(null) != d.height) {
			fOffscreen = view.createImage(d.width, d.height);
		}
		if (fOffscreen == null) {
			view.drawAll(g);
			return;
		}
		Graphics buffer = fOffscreen.getGraphics();
		buffer.setClip(g.getClip());
		view.drawAll(buffer);
		buffer.dispose();
		g.drawImage(fOffscreen, 0, 0, view);
	}
}
