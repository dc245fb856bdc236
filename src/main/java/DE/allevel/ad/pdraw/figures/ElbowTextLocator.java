/*
 * Places the locator point ten pixels above the owner's center, so a center of (50, 40) gives (50,
 * 30).
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.AbstractLocator;

import java.awt.Point;

class ElbowTextLocator extends AbstractLocator {
	@Override
	public Point locate(Figure owner) {
		Point p = owner.center();
		owner.displayBox();
		return new Point(p.x, p.y - 10);
	}
}
