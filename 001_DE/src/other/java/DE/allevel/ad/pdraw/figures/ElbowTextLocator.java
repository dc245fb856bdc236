package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.AbstractLocator;

import java.awt.Point;

/**
 * A Locator that locates a figure 10 pixels above the center of its owner.
 */
class ElbowTextLocator extends AbstractLocator {

	/**
	 * Locates a figure.
	 */
	public Point locate(Figure owner) {
		Point p = owner.center();
		owner.displayBox();
		// Screen y grows downward, so subtracting 10 puts the point above the center.
		return new Point(p.x, p.y - 10);
	}
}
