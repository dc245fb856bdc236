/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.framework;

import java.awt.Graphics;
import java.io.Serializable;

/**
 * Paints something on a drawing view: an update strategy, a background or a foreground.
 */
public interface Painter extends Serializable {

	void draw(Graphics g, DrawingView view);
}
